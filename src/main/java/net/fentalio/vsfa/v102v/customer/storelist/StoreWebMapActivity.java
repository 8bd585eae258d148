/*
 * Shows nearby customers as clustered markers on a map page inside a WebView and opens a
 * customer's details from the map. A tap on llStart asks for a Baidu location fix. The fix loads
 * the local map page with the user's coordinates and posts a customer-list request using the
 * current radius. The response fills customerLists, which the page reads through the JavaScript
 * bridge, and customerMaps, which resolves marker taps. A marker tap goes through updateHandler to
 * a bottom panel, and a tap in that panel opens StoreInfoViewActivity. customerLists is shared
 * with the bridge's thread, so reads and writes lock on the activity instance.
 */
package net.fentalio.vsfa.v102v.customer.storelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.framework.widget.ImageButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.WebJavascriptBridge;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v102v.customer.storelist.CustomersMapListEntity.CustomersEntity;

/**
 * Acts as its own click, location and list-item listener, so onClick, onReceivedValidLocation and
 * onItemClick below are the entry points for those events.
 */
public class StoreWebMapActivity extends VSfaBaseActivity implements View.OnClickListener, LocationReceivedListener, AdapterView.OnItemClickListener {
    /**
     * Interface name handed to AsyncGetInterface for the customer-list request.
     */
    private static final String URL_GET_CUSTOMER_LIST = "BaseData.Customer.CustomerList";
    private LinearLayout activityMain;
    private WebLayout mWebLayout;// 显示地图相关
	
	private TextViewEx txvTitle;
	private ImageButtonEx btnLeft;
	private ButtonEx btnRight;
	        
    private BaiduLocation mBaiduLocation;

    private AlertDialog netErrorDialog;
    private LocationEx currentUserLocatoin;

    private LinearLayout llCustomerInfo;
    private LinearLayout llStart;
    private TextView txvCustomerTitle;
    private ListView lvCustomer;
    private CustomerInfoAdapter mInfoAdapter;
    /**
     * Holds at most one entry, the customer whose marker was last tapped; it backs lvCustomer and
     * gives onItemClick its position lookup.
     */
    List<CustomersEntity> showCustomerList = new ArrayList<CustomersEntity>();
    /**
     * Read by the bridge on the WebView's thread and written on the UI thread, so every access
     * shown locks on StoreWebMapActivity.this.
     */
    private List<CustomersEntity> customerLists = new ArrayList<CustomersEntity>();
    /**
     * Keyed by CustomerID so a marker tap can be resolved to its entity; the shown code only puts
     * into it and never clears it.
     */
    private Map<String, CustomersEntity> customerMaps = new HashMap<String, CustomersEntity>();
	/**
	 * The request always sends PageSize 50 and PageIndex 1, because nothing shown changes these
	 * values.
	 */
	private int mPageSize = 50;
	private int mPageIndex = 1;
    /**
     * Search radius in kilometres sent as Distance; 20000 is the value used when "全部" is chosen.
     */
    private float mRadius = 5;
    /**
     * Touch-down point and latest move point, compared on ACTION_UP to detect a vertical swipe on
     * the panel.
     */
    private float mPosX, mPosY, mCurPosX, mCurPosY;

    /**
     * Concrete subclass that fixes the generic type, so the class object passed to
     * AsyncGetInterface can describe a CustomersMapListEntity payload.
     */
    public static class AsyncResponseDetail extends AsyncBaseEntity<CustomersMapListEntity> {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_web_map);
    	
        initView();
        // Location must exist before the performClick below, because the llStart listener skips
        // the request when mBaiduLocation is null.
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);
        // Starts the first location request; the customer list is only fetched once a fix arrives.
        llStart.performClick();
    }

    private void initView() {
  	  	txvTitle = (TextViewEx) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_text_CustomerMap);
  	  
  	  	btnLeft = (ImageButtonEx)findViewById(R.id.btnLeft);
  	  	btnLeft.setOnClickListener(this);

  	  	btnRight = (ButtonEx)findViewById(R.id.btnRight);
  	  	btnRight.setText("搜索范围");
  	  	btnRight.setOnClickListener(this);

        activityMain = (LinearLayout) this.findViewById(R.id.activity_main);
        mWebLayout = (WebLayout) findViewById(R.id.webLayout);

        // The launch URL is empty because the real map page needs the user's coordinates and is
        // loaded in onReceivedValidLocation.
        new WebLayoutConfig(this,mWebLayout )
                .setLaunchUrl("")
                .setDefaultWebJavascriptBridge(new WebJavascriptBridge(this, mWebLayout) {

                    @JavascriptInterface
                    public String getCutomerIdAndLoctionList(){
                        // JavascriptInterface methods run on a WebView background thread, so the
                        // list is serialised under the same lock the UI thread uses to replace it.
                        synchronized (StoreWebMapActivity.this) {
                            return JsonUtils.toJson(customerLists);
                        }
                    }

                    @JavascriptInterface
                    public void showCutomerInfo(String customerId) {
                        // The id "00" is treated as a tap on a cluster rather than on a single
                        // customer, so it only shows a toast.
                        if ("00".equals(customerId)) {
                            ToastEx.show("markerClusterer Click!");
                            return;
                        }
                        // 显示客户信息
                        Message msg = updateHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = customerId;
                        updateHandler.sendMessage(msg);
                    }
                }).init();

        lvCustomer = (ListView) findViewById(R.id.lvCustomer);
        lvCustomer.setOnItemClickListener(this);
        llCustomerInfo = (LinearLayout) findViewById(R.id.llCustomerInfo);
        setGestureListener(llCustomerInfo);
        // The panel starts hidden and only appears after a marker tap or an upward swipe.
        llCustomerInfo.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_push_bottom_out));
        llCustomerInfo.setVisibility(View.GONE);

        txvCustomerTitle = (TextView) findViewById(R.id.txvCustomerTitle);
        llStart = (LinearLayout) findViewById(R.id.llStart);

        llStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 // No location is requested when the lessee configuration hides GPS, so in that
				 // case no map page or customer list is loaded.
				 if(null != mBaiduLocation && !(CM01_LesseeCM.getGPSIsHidden()))
					 mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), StoreWebMapActivity.this);
			}
		});
    }
    
    @Override
  	protected void onPause() {
  		// Stops location updates while the screen is not in the foreground; llStart must be tapped
  		// again to restart them.
  		BaiduLocation.closeSilently(mBaiduLocation);
  		super.onPause();
  	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:					// 返回
                onBackPressed();
                break;
            case R.id.btnRight:                 // 搜索范围
                showSelectDistanceDialog();
                break;
        }
    }

    @Override
    public void onReceivedValidLocation(Object source, LocationEx vsfaLocation) {
        // Only the first valid fix is used: updates stop at once, and the fix becomes the centre
        // for both the map and the request.
        BaiduLocation.closeSilently(mBaiduLocation);
        currentUserLocatoin = vsfaLocation;
        // The longitude and latitude are passed to the page in the URL fragment, in that order,
        // separated by a comma.
        mWebLayout.loadUrl(
                String.format("file:///android_asset/html/markerClusterer.html#%s,%s",currentUserLocatoin.getLongitude(), currentUserLocatoin.getLatitude()));
        requesetCustomerList(0);
    }

    private void requesetCustomerList(final int type) {
        // The network check runs before the location check, so with no network the retry dialog
        // appears even if no fix exists yet.
        if (!NetUtils.checkNetworkIsAvailable(this)) {
            showNetErrorDialog(type);
            return;
        }

        if (currentUserLocatoin == null) {
            ToastEx.show(R.string.label_info_NotGotLocation);
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Lng", currentUserLocatoin.getLongitude());
        jsonObject.addProperty("Lat", currentUserLocatoin.getLatitude());
        jsonObject.addProperty("PageSize", mPageSize);
        jsonObject.addProperty("PageIndex", mPageIndex);
        jsonObject.addProperty("ShowType", "02");
        jsonObject.addProperty("Distance", mRadius);

        new AsyncGetInterface<>(this, URL_GET_CUSTOMER_LIST, jsonObject, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseDetail>(){

            @Override
            public void onAsyncGetInterfaceCompleted(AsyncResponseDetail result) throws Exception {
                // A null result is treated like a network failure and offers the same retry with
                // the same type.
                if(result == null){
                    showNetErrorDialog(type);
                    return;
                }
                if (result.isResultHadError()) {
                    MessageUtils.showErrorMessageBox(StoreWebMapActivity.this, getString(R.string.label_warning_infomation), result.Message, true);
                    return;
                }

                // An empty serialised Data counts as "no customers" and leaves customerLists and
                // the map unchanged.
                if (TextUtils.isEmpty(result.Data.toString())) {
                    ToastEx.makeTextAndShowShort(R.string.label_info_NotGetCustomerInfo);
                    return;
                }else{
                    List<CustomersEntity> tmpLists = result.Data.getCustomers();
                    // Type 0 copies into the existing list, and type 1 swaps in the response's
                    // list object; the shown callers pass 0, and the retry dialog passes on
                    // whatever type it received.
                    synchronized (StoreWebMapActivity.this) {
                    customerLists.clear();
                	switch (type) {
                    case 0:
                    	customerLists.addAll(tmpLists);
                        break;
                    case 1:
                    	customerLists = tmpLists;
                        break;
                	}
                    }
                	
                    if(customerLists != null && !customerLists.isEmpty()){
                        // With PageIndex fixed at 1, this toast appears when the server reports a
                        // single page in total.
                        if(result.Data.getPageMax() == mPageIndex){
                            ToastEx.makeTextAndShowShort(R.string.xlistview_footer_hint_nomore);
                        }
                        initCustomerData();
                    }else{
                        ToastEx.makeTextAndShowShort(R.string.label_info_NotGetCustomerInfo);
                    }

                }
            }
        }, AsyncResponseDetail.class).execute();
    }

    /**
     * Gives every customer of the same channel one shared random colour and indexes each customer
     * by id. For example, channels A, B, A get colours c1, c2, c1. Then it tells the page to
     * redraw if the page is already loaded.
     */
    private void initCustomerData() {
        if (customerLists == null || customerLists.isEmpty()) {
            ToastEx.makeTextAndShowShort(R.string.label_info_NotGetCustomerInfo);
            return;
        }
        Map<String, String> channelToColor = new HashMap<String, String>();
        // Locks while colours are set, so the bridge never serialises a list whose entries are
        // only half coloured.
        synchronized (this) {
        for (CustomersEntity customersEntity : customerLists) {
            String colorStr = channelToColor.get(customersEntity.getChannel());
            if (TextUtils.isEmptyOrOnlyWhiteSpace(colorStr)) {
                colorStr = getRandomColor();
                customersEntity.setColor(colorStr);
                channelToColor.put(customersEntity.getChannel(), colorStr);
            } else {
                customersEntity.setColor(colorStr);
            }
            customerMaps.put(customersEntity.getCustomerID(), customersEntity);
        }
        }
        // showAll() is only run once the map page has loaded; before that, nothing is pushed to
        // the page from here.
        if (mWebLayout.isHadLoadedDefaultUrl()) {
            mWebLayout.executeJavascript("showAll();");
        }
    }

    /**
     * Builds a "#RRGGBB" string from three random bytes, padding single hex digits. For example,
     * 10, 255, 0 gives "A", "FF", "0", which become "#0AFF00".
     */
    private String getRandomColor() {
        Random random = new Random();
        String R, G, B;
        R = Integer.toHexString(random.nextInt(256)).toUpperCase();
        G = Integer.toHexString(random.nextInt(256)).toUpperCase();
        B = Integer.toHexString(random.nextInt(256)).toUpperCase();

        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;
        return "#" + R + G + B;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the UI
     * thread, so handleMessage can update views.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                String customerId = (String) msg.obj;
                // Cleared before the lookup, so an unknown id leaves the list empty while the
                // panel keeps its earlier adapter.
                showCustomerList.clear();
                CustomersEntity customerInfo = customerMaps.get(customerId);
                if (customerInfo == null) {
                    return;
                }
                showCustomerList.add(customerInfo);

                llCustomerInfo.setAnimation(AnimationUtils.loadAnimation(StoreWebMapActivity.this, R.anim.anim_push_bottom_in));
                llCustomerInfo.setVisibility(View.VISIBLE);
                txvCustomerTitle.setVisibility(View.VISIBLE);
                lvCustomer.setVisibility(View.VISIBLE);

                // A new adapter is built on every tap, with the user's location passed in before
                // refresh() is called.
                mInfoAdapter = new CustomerInfoAdapter(StoreWebMapActivity.this, showCustomerList);
                mInfoAdapter.setCurrentUserLocatoin(currentUserLocatoin);
                lvCustomer.setAdapter(mInfoAdapter);
                mInfoAdapter.refresh();
                ToastEx.show(customerInfo.getCustomerName());
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(StoreWebMapActivity.this, StoreInfoViewActivity.class);
        // Positions index showCustomerList, which holds only the tapped customer, so only position
        // 0 can occur.
        CustomersEntity info = showCustomerList.get(position);
        if (info == null) {
            ToastEx.show(R.string.label_info_ReChooseLocation);
            return;
        }
        intent.putExtra("CUSTOMER_ID", TextUtils.valueOfNoNull(info.getCustomerID()));
        intent.putExtra("Customer_IMAGES", info.getCustomerImages());
        startActivity(intent);
    }

    /**
     * Turns vertical swipes on the panel into show/hide, using a 25-pixel threshold. For example,
     * down at y=100 and up at y=140 gives a change of +40, so the panel slides out; up at y=60
     * gives -40, so it slides back in.
     */
    private void setGestureListener(final View myView) {

        myView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        // The move point is reset to the down point, so a tap with no ACTION_MOVE
                        // has a change of 0 and does nothing.
                        mCurPosX = mPosX;
                        mCurPosY = mPosY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mCurPosY - mPosY > 0 && (Math.abs(mCurPosY - mPosY) > 25)) {
                            myView.setAnimation(AnimationUtils.loadAnimation(StoreWebMapActivity.this, R.anim.anim_push_bottom_out));
                            myView.setVisibility(View.GONE);
                        } else if (mCurPosY - mPosY < 0 && (Math.abs(mCurPosY - mPosY) > 25)) {
                            myView.setAnimation(AnimationUtils.loadAnimation(StoreWebMapActivity.this, R.anim.anim_push_bottom_in));
                            myView.setVisibility(View.VISIBLE);
                            txvCustomerTitle.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                // Consuming every event keeps the MOVE and UP events of the same gesture coming to
                // this listener.
                return true;
            }
        });

    }

    /**
     * The dialog is created once, so its retry button keeps the type from the first call; later
     * calls only show it again.
     */
    private void showNetErrorDialog(final int type) {
        if (netErrorDialog == null) {
            netErrorDialog = new AlertDialog.Builder(this).setTitle(R.string.label_warning_infomation).setCancelable(false)
                    .setMessage(R.string.label_Net_error_info_message).setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requesetCustomerList(type);
                        }
                    }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancelling leaves the screen, since the map cannot work without
                            // customer data.
                            StoreWebMapActivity.this.onBackPressed();
                        }
                    })
                    .create();
        }
        netErrorDialog.show();
    }

    /**
     * Lets the user pick a radius, then repeats the whole location, map and request cycle with it.
     */
    private void showSelectDistanceDialog() {
        final List<String> distanceList = new ArrayList<String>();
        distanceList.add("5公里");
        distanceList.add("8公里");
        distanceList.add("10公里");
        distanceList.add("15公里");
        distanceList.add("20公里");
        distanceList.add("全部");
        // Turns the current radius into the label to preselect, so 20000 maps back to "全部" and any
        // other value to "<n>公里".
        int distanceKm = Utils.obj2int(mRadius, 5);
        String distanceTxt = distanceKm != 20000 ? distanceKm + "公里" : "全部";
        MessageUtils.showSingleChoiceListDialog(this, "搜索范围(公里)",
                distanceList,
                distanceTxt, new MessageUtils.OnItemEqualsListener<String>() {
                    @Override
                    public boolean equals(String item1, String item2) {
                        if (item1.equals(item2))
                            return true;
                        return false;
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<String>() {
                    @Override
                    public void OnSingleItemsSelected(String item) {
                        if (item == null) return;   // the range already chosen tapped again: it stays
                         btnRight.setText(item);
                        
                        // The label is cut before its two-character unit. For example, "15公里" has
                        // length 4, so substring(0, 2) gives "15", and mRadius becomes 15.
                        int num = item.length();
                        String result = "";
                        if(item.contains("公里")){
                        	int km = num - 2;
                        	result = item.substring(0, km);
                        	mRadius = Utils.obj2float(result, 5);
                        }else{
                        	mRadius = 20000;
                        }
                        // A new fix is requested rather than re-sending the request, so the page
                        // reloads and the list is fetched again with the new radius.
                        llStart.performClick();
                        
                    }
                });
    }
}
