/*
 * Base screen for one route's detail. It reads the route change ID, name and ID from the launching
 * Intent, then builds a two-page ViewPager: a draggable customer list and a web map. It also
 * starts a single location fix and asks the subclass to load customers. Subclasses supply the
 * title, the right-button setup, the save action and the online customer request. The shared
 * mCustomerListUsed list backs both the list adapter and the map's JavaScript bridge, so a change
 * in customer count reloads the map page, which reads the list again through
 * getCutomerIdAndLoctionList.
 */
package net.fentalio.vsfa.v112v.routemanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v003v.component.RecyclerViewItemDecorationHelper;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.WebJavascriptBridge;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v112v.routemanage.adapter.RouteCustomerAdapter;
import net.fentalio.vsfa.v112v.routemanage.adapter.RouteViewPageAdapter;
import net.fentalio.vsfa.v112v.routemanage.entity.RouteCustomerEntity;

public abstract class BaseRouteDetailActivity extends VSfaBaseActivity implements LocationReceivedListener {
    /**
     * Intent extra keys that initData reads; whoever starts a subclass puts the route change ID,
     * display name and route ID under these keys.
     */
    public static final String EXTRA_KEY_STR_ROUTE_CHANGE_ID = "RouteChangeID";
    public static final String EXTRA_KEY_STR_ROUTE_NAME = "RouteIDName";
    public static final String EXTRA_KEY_STR_ROUTE_ID = "RouteID";

    protected String mRouteChangeID;
    protected String mRouteIDName;
    protected String mRouteID;

    protected TextView edtRouteName;
    protected Button btnAddCustomer;
    protected ViewPager mViewPager;

    protected RouteCustomerAdapter mAdapter;
    protected RadioButton rbtnList;
    protected RadioButton rbtnMap;

    protected TextViewEx txvCustomerUsedCount;
    protected TextViewEx txvDragTips;

    /**
     * Final, so the adapter and the map bridge keep referring to this one instance; the count
     * label uses its size, and the bridge serializes its contents.
     */
    protected final List<RouteCustomerEntity.RouteCustomers> mCustomerListUsed = new ArrayList<>();

    protected WebLayout mWebLayout;

    /**
     * With no Intent the three fields stay null, and an absent extra also gives null from
     * getStringExtra; edtRouteName is then set with that null.
     */
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mRouteChangeID=intent.getStringExtra(EXTRA_KEY_STR_ROUTE_CHANGE_ID);
            mRouteIDName=intent.getStringExtra(EXTRA_KEY_STR_ROUTE_NAME);
            mRouteID=intent.getStringExtra(EXTRA_KEY_STR_ROUTE_ID);
        }
    }

    protected BaiduLocation mBaiduLocation;
    /**
     * Last valid fix, null until onReceivedValidLocation runs; while it is null, the map's start
     * button requests a new fix instead of loading the page.
     */
    protected LocationEx mCurrentLocatoin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, because the route name view is filled from
        // mRouteIDName. initView must run before location starts, because the location callback
        // loads into mWebLayout, which the map page creates. The subclass request goes last, after
        // mAdapter exists.
        initData();
        initView();
        mBaiduLocation = new BaiduLocation(this);
        // Error toasts follow the GPS-detail setting, and GPS is turned off, so the fix is
        // requested with the base precision from GPSConfigEntity and this activity as listener.
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
        requestCustomerListOnline();
    }

    protected abstract void requestCustomerListOnline();

    @Override
    protected void onDestroy() {
        // Closes the location client before teardown, so a pending fix does not reach views of a
        // destroyed activity.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx currentLoaction) {
        // The client is closed on the first valid fix, so any later position needs a new
        // beginGetLocation call, which the map's start button makes.
        BaiduLocation.closeSilently(mBaiduLocation);
        mCurrentLocatoin = currentLoaction;
        // The position travels in the URL fragment, longitude first: a longitude of 116.4 and a
        // latitude of 39.9 give routeMarkerClusterer.html#116.4,39.9.
        mWebLayout.loadUrl(String.format("file:///android_asset/html/routeMarkerClusterer.html#%s,%s",
                currentLoaction.getLongitude(),
                currentLoaction.getLatitude()));
    }

    protected void initView() {
        setContentView(R.layout.activity_route_apply);
        initView_TitleBar();
        initView_Tabs();
        initView_RouteNameAndActionBar();
        initView_ViewPager();

        // Looked up after the pager is built; the page-selection and count-change listeners that
        // use these two views must not fire before this point.
        txvCustomerUsedCount = (TextViewEx) findViewById(R.id.txvReadyCustomers);
        txvDragTips = (TextViewEx) findViewById(R.id.txvTips);
    }

    protected void initView_RouteNameAndActionBar() {
        edtRouteName = (TextView) findViewById(R.id.edtRouteName);
        edtRouteName.setText(mRouteIDName);
        btnAddCustomer = (Button) findViewById(R.id.btnAddCustomer);
    }

    protected void initView_Tabs() {
        rbtnList = (RadioButton) findViewById(R.id.rbtnList);
        // The list tab starts checked to match page 0, which the pager shows first.
        rbtnList.setChecked(true);
        rbtnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab sets both buttons explicitly; onPageSelected applies the same states
                // when the user swipes instead of tapping.
                mViewPager.setCurrentItem(0);
                rbtnList.setChecked(true);
                rbtnMap.setChecked(false);
            }
        });

        rbtnMap = (RadioButton) findViewById(R.id.rbtnMap);
        rbtnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
                rbtnList.setChecked(false);
                rbtnMap.setChecked(true);
            }
        });
    }

    protected void initView_TitleBar() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(initView_TitleBar_getTitle());
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });
        // Called after the click listener is attached, so a subclass that sets its own listener
        // replaces the one that calls onSaveClick.
        initView_TitleBar_initButtonRight(btnRight);
    }

    protected abstract void initView_TitleBar_initButtonRight(Button btnRight);

    protected abstract CharSequence initView_TitleBar_getTitle();

    protected abstract void onSaveClick();


    protected void initView_ViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new RouteViewPageAdapter(initView_ViewPager_getPageList()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0, the list, shows the drag tips. Page 1, the map, hides them with
                // INVISIBLE, which keeps their layout space. Other positions change nothing.
                switch (position) {
                    case 0:
                        txvDragTips.setVisibility(View.VISIBLE);
                        rbtnList.setChecked(true);
                        rbtnMap.setChecked(false);
                        break;
                    case 1:
                        txvDragTips.setVisibility(View.INVISIBLE);
                        rbtnList.setChecked(false);
                        rbtnMap.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The add order fixes the page indexes used by the tab handlers and onPageSelected: 0 is the
     * list and 1 is the map.
     */
    protected List<View> initView_ViewPager_getPageList() {
        List<View> listViewPager = new LinkedList<>();
        // The list page's count listener calls mWebLayout.reload(), but mWebLayout is only set
        // when the map page is built next. The count must therefore not change before both pages
        // exist.
        listViewPager.add(initView_ViewPager_getPageList_getCustomerListView());
        listViewPager.add(initView_ViewPager_getPageList_getMapView());
        return listViewPager;
    }

    protected View initView_ViewPager_getPageList_getCustomerListView() {
        View view = getLayoutInflater().inflate(R.layout.route_store_list, null);
        RecyclerView rvRouteCustomer = (RecyclerView) view.findViewById(R.id.rvRouteCustomer);
        rvRouteCustomer.addItemDecoration(RecyclerViewItemDecorationHelper.getItemsSeparatorLine(mContext));//添加分割线

        mAdapter = new RouteCustomerAdapter(mContext, mCustomerListUsed);
        // The empty view is inflated against the RecyclerView's parent for layout parameters but
        // is not attached to it.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) rvRouteCustomer.getParent(), false));
        mAdapter.setOnDataChangeListener(new RouteCustomerAdapter.DataChangeListener() {
            @Override
            public void onCustomerCountChanged(List<RouteCustomerEntity.RouteCustomers> data) {
                // The label shows the size of the shared list rather than the data argument. The
                // reload makes the map page fetch the customers again through the bridge.
                txvCustomerUsedCount.setText(TextUtils.valueOfNoNull(mCustomerListUsed.size()));
                mWebLayout.reload();
            }
        });
        // Drag support is wired before the adapter is set on the RecyclerView.
        initView_ViewPager_getPageList_getCustomerListView_EnableDrag(rvRouteCustomer);
        rvRouteCustomer.setAdapter(mAdapter);
        return view;
    }

    protected void initView_ViewPager_getPageList_getCustomerListView_EnableDrag(final RecyclerView recyclerView) {
        // The callback lets ItemTouchHelper move items through the adapter, and enableDragItem
        // hands the helper to the adapter so that rows can start drags.
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(mAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        // 开启拖拽
        mAdapter.enableDragItem(helper);
        OnItemDragListener onItemDragListener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // After a drop, every row is rebound and the list scrolls so the dropped item at
                // pos stays in view.
                mAdapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(pos);
            }
        };
        mAdapter.setOnItemDragListener(onItemDragListener);
    }

    protected View initView_ViewPager_getPageList_getMapView() {
        View view = getLayoutInflater().inflate(R.layout.route_store_web_map, null);
        view.findViewById(R.id.llStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the last fix if there is one; otherwise it restarts location, and the
                // callback then loads the page. If both are null, the tap does nothing.
                if (mCurrentLocatoin != null) {
                    mWebLayout.loadUrl(String.format("file:///android_asset/html/routeMarkerClusterer.html#%s,%s",
                            mCurrentLocatoin.getLongitude(),
                            mCurrentLocatoin.getLatitude()));
                } else if (mBaiduLocation != null) {
                    mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), BaseRouteDetailActivity.this);
                }
            }
        });
        mWebLayout = (WebLayout) view.findViewById(R.id.webLayout);
        // Methods marked @JavascriptInterface are callable from the page's JavaScript. Android
        // runs them on a WebView background thread, not the main thread.
        new WebLayoutConfig(this, mWebLayout)
                .setDefaultWebJavascriptBridge(new WebJavascriptBridge(this, mWebLayout) {
                    @JavascriptInterface
                    public String getCutomerIdAndLoctionList() {
                        // Serializes the whole shared list, which the page uses to place its
                        // markers.
                        return JsonUtils.toJson(mCustomerListUsed);
                    }

                    @SuppressWarnings("unused")
                    @JavascriptInterface
                    public void showCutomerInfo(String customerId) {
                        // The ID "00" is handled as a click on a cluster rather than a customer:
                        // it shows a fixed toast and returns.
                        if ("00".equals(customerId)) {
                            ToastEx.show("markerClusterer" + " Click!");
                            return;
                        }
                        // Shows the name of the first customer whose ID matches, with both sides
                        // passed through valueOfNoNull; if nothing matches, no toast appears.
                        for (RouteCustomerEntity.RouteCustomers customers : mCustomerListUsed) {
                            if (TextUtils.valueOfNoNull(customerId).equals(TextUtils.valueOfNoNull(customers.getCustomerID()))) {
                                ToastEx.show(customers.getCustomerName());
                                break;
                            }
                        }
                    }
                })
                .init();

        return view;
    }

    /**
     * Gives the AsyncBaseEntity<RouteCustomerEntity> response type a concrete, non-generic class.
     */
    public static class AsyncResponseRouteCustomer extends AsyncBaseEntity<RouteCustomerEntity> {

    }
}
