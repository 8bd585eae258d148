/*
 * Lets the user pick customers that are not yet on the route, from a searchable list or a map, and
 * returns the picks. initData takes the total and used lists from RouteCustomerState and keeps the
 * customers whose ID is not in use. The list adapter and the map bridge both read
 * mRouteInfoEntityList; marker taps toggle selection on the adapter's items. The OK button returns
 * the selected customers under "selectCustomer" with RESULT_OK. The radio group and the pager keep
 * each other on the same page.
 */
package net.fentalio.vsfa.v112v.routemanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.framework.widget.ImageButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.WebJavascriptBridge;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v112v.routemanage.adapter.RouteViewPageAdapter;
import net.fentalio.vsfa.v112v.routemanage.adapter.SelectCustomerAdapter;
import net.fentalio.vsfa.v112v.routemanage.entity.RouteCustomerEntity;

public class RouteAllCustomerActivity extends VSfaBaseActivity implements View.OnClickListener, LocationReceivedListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Pages in pager order. initView calls initCustomerView and then initMapView, which makes the
     * list index 0 and the map index 1.
     */
    private List<View> mViewList = new LinkedList<>();
    private ViewPager vpListMap;
    private WebLayout mWebLayout;
    private BaiduLocation mBaiduLocation;
    private SelectCustomerAdapter routeCustomerAdapter;
    private RadioGroup rgShowType;
    private EditText edtCustomerName;
    /**
     * Replaced in initData by the list from getCustomerListTotal and then refilled. The adapter
     * and bridge must be created after that, or they would hold this first empty list.
     */
    private List<RouteCustomerEntity.RouteCustomers> mRouteInfoEntityList = new ArrayList<>();
    private LocationEx currentLocatoin;

    private void initCustomerView() {
        View listView = getLayoutInflater().inflate(R.layout.vehicle_show_list_view, null);
        ListView lv_vehicle_out_or_in_show = (ListView) listView.findViewById(R.id.lv_vehicle_out_or_in_show);

        lv_vehicle_out_or_in_show.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) lv_vehicle_out_or_in_show.getParent(), false));
        routeCustomerAdapter = new SelectCustomerAdapter(this, mRouteInfoEntityList);
        lv_vehicle_out_or_in_show.setAdapter(routeCustomerAdapter);
        mViewList.add(listView);
    }

    private void initData() {
        RouteCustomerState routeCustomerStateEntity = new RouteCustomerState();
        List<RouteCustomerEntity.RouteCustomers> mCustomerListTotal = routeCustomerStateEntity.getCustomerListTotal();
        mRouteInfoEntityList = routeCustomerStateEntity.getCustomerListTotal();
        List<RouteCustomerEntity.RouteCustomers> mCustomerListUsed = routeCustomerStateEntity.getCustomerListUsed();

        // Keying by customer ID means a duplicate ID in the total list keeps its last entry.
        // Removing each used ID leaves only candidates: with total A, B, C and used B, the map
        // holds A and C. Every candidate is marked onlyShow.
        Map<String, RouteCustomerEntity.RouteCustomers> map = new HashMap<>();
        for (RouteCustomerEntity.RouteCustomers routeCustomers : mCustomerListTotal) {
            routeCustomers.setOnlyShow(true);
            map.put(routeCustomers.getCustomerID(), routeCustomers);
        }
        for (RouteCustomerEntity.RouteCustomers routeCustomers : mCustomerListUsed) {
            map.remove(routeCustomers.getCustomerID());
        }
        // Cleared only after both loops have finished reading the total list. The refilled order
        // follows the HashMap's key order, not the order of the total list.
        mRouteInfoEntityList.clear();
        for (String id : map.keySet()) {
            RouteCustomerEntity.RouteCustomers routeCustomers = map.get(id);
            mRouteInfoEntityList.add(routeCustomers);
        }
    }

    private void initMapView() {
        final View mapView = getLayoutInflater().inflate(R.layout.route_store_web_map, null);
        mWebLayout = (WebLayout) mapView.findViewById(R.id.webLayout);
        new WebLayoutConfig(this, mWebLayout)
                .setDefaultWebJavascriptBridge(new WebJavascriptBridge(this, mWebLayout) {
                    @JavascriptInterface
                    public String getCutomerIdAndLoctionList() {
                        return JsonUtils.toJson(mRouteInfoEntityList);
                    }

                    @SuppressWarnings("unused")
                    @JavascriptInterface
                    public void showCutomerInfo(String customerId) {
                        // Toggles selection from a map marker and reports the new state in a
                        // toast. The list adapter's items change too, on the main thread, and the
                        // list is refreshed.
                        runOnUiThread(() -> {
                            // With no adapter items, a marker tap changes nothing and shows no
                            // toast.
                            if (routeCustomerAdapter.getOriginaItems() == null) {
                                return;
                            }
                            // Only the first customer with a matching ID is toggled; the loop
                            // stops there.
                            for (RouteCustomerEntity.RouteCustomers customers : routeCustomerAdapter.getOriginaItems()) {
                                if (customers.getCustomerID().equals(customerId)) {
                                    customers.setSelected(!customers.isSelected());
                                    ToastEx.show(customers.getCustomerName() + (customers.isSelected() ? " 已选中" : " 已取消"));
                                    routeCustomerAdapter.refresh();
                                    break;
                                }
                            }
                        });
                    }
                })
                .init();

        // Same start-button rule as the route detail screen, with one extra condition: no new fix
        // is requested while CM01_LesseeCM.getGPSIsHidden() is true.
        mapView.findViewById(R.id.llStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocatoin != null) {
                    mWebLayout.loadUrl(String.format("file:///android_asset/html/routeMarkerClusterer.html#%s,%s",
                            currentLocatoin.getLongitude(),
                            currentLocatoin.getLatitude()));
                } else if (mBaiduLocation != null && !CM01_LesseeCM.getGPSIsHidden()){
                    mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), RouteAllCustomerActivity.this);
                }
            }
        });
        mViewList.add(mapView);
    }

    /**
     * The list and map pages are built before the pager adapter takes mViewList. Location starts
     * last, after mWebLayout exists for the callback.
     */
    private void initView() {
        ((TextViewEx) findViewById(R.id.txvTitle)).setText(R.string.text_label_AddCustomer);
        ((ImageButtonEx) findViewById(R.id.btnLeft)).setOnClickListener(this);
        ButtonEx btnRight = (ButtonEx) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_ok);
        btnRight.setOnClickListener(this);
        rgShowType = (RadioGroup) findViewById(R.id.rgShowType);
        rgShowType.setOnCheckedChangeListener(this);
        edtCustomerName = (EditText) findViewById(R.id.edtCustomerName);
        // The filter runs from afterTextChangedEx of the DebounceHelper watcher; the other two
        // TextWatcher methods are required but do nothing.
        edtCustomerName.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                routeCustomerAdapter.filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        vpListMap = (ViewPager) findViewById(R.id.viewPager);
        initCustomerView();
        initMapView();
        RouteViewPageAdapter pageAdapter = new RouteViewPageAdapter(mViewList);
        vpListMap.setAdapter(pageAdapter);
        vpListMap.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking a radio button here triggers onCheckedChanged, which sets the pager to
                // the page it already shows.
                switch (position) {
                    case 0:
                        rgShowType.check(R.id.rbtnList);
                        break;
                    case 1:
                        rgShowType.check(R.id.rbtnMap);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);
        // mBaiduLocation was just constructed, so the deciding test is the GPS-hidden flag. When
        // that flag is set, the map gets no position at all, because the start button applies the
        // same check.
        if (mBaiduLocation != null && !CM01_LesseeCM.getGPSIsHidden()) {
            mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), RouteAllCustomerActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation; "yes" finishes without setting a result, and "no" just
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.info_route_exit_infomation)
                .setNegativeButton(R.string.answer_no, null).setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RouteAllCustomerActivity.this.finish();
            }
        }).show();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rbtnList:
                vpListMap.setCurrentItem(0);
                findViewById(R.id.llSearch).setVisibility(View.VISIBLE);
                break;
            // The map tab hides the search bar and clears the search text, which the text watcher
            // passes on to the adapter's filter.
            case R.id.rbtnMap:
                vpListMap.setCurrentItem(1);
                findViewById(R.id.llSearch).setVisibility(View.GONE);
                edtCustomerName.setText(null);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // Collects the selected customers from the adapter's items, clears onlyShow on
                // each, and returns them as a Parcelable list under "selectCustomer".
                ArrayList<RouteCustomerEntity.RouteCustomers> arrayList = new ArrayList<>();
                for (RouteCustomerEntity.RouteCustomers customers : routeCustomerAdapter.getOriginaItems()) {
                    if (customers.isSelected()) {
                        customers.setOnlyShow(false);
                        arrayList.add(customers);
                    }
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectCustomer", arrayList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_apply_add_customer);
        // initData must come before initView, because the adapter and bridge take
        // mRouteInfoEntityList, which initData replaces.
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        // Location is closed on pause and not restarted on resume; only the start button on the
        // map page requests a new fix.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onPause();
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx currentLoaction) {
        // The first valid fix closes the client, is kept for the start button, and loads the map
        // page at that position.
        BaiduLocation.closeSilently(mBaiduLocation);
        currentLocatoin = currentLoaction;
        mWebLayout.loadUrl(String.format("file:///android_asset/html/routeMarkerClusterer.html#%s,%s",
                currentLoaction.getLongitude(),
                currentLoaction.getLatitude()));
    }
}
