/*
 * Shows the downloaded customers as markers on a local HTML map page inside a WebLayout. The page
 * URL carries the current longitude and latitude after '#', and the page is reloaded whenever a
 * location is received or set. The page pulls the customer list as JSON through a JavaScript
 * bridge and reports marker clicks back. A Handler moves those clicks onto its own thread, where
 * the matching customer is passed to CustomerInfoDialog. One location fix is requested per resume,
 * and the location service is closed after a fix or on pause.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v003v.component.WebJavascriptBridge;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.storelist.CustomersMapListEntity;

/**
 * Marked deprecated.
 */
@Deprecated
public class CustomerMapFragment extends VSfaBaseFragment implements LocationReceivedListener {

    private BaiduLocation mBaiduLocation;
    private WebLayout mWebLayout;

    /**
     * Starts as null until a fix arrives, setCurrentLocationEx is called, or onCreateViewEx
     * applies its fallback. Every URL built below reads it.
     */
    private LocationEx currentLocationEx;

    /**
     * Also used as the lock object by the bridge and the refresh button.
     */
    private List<CustomersMapListEntity.CustomersEntity> mRouteInfoEntityList = new ArrayList<>();

    /**
     * Created without a looper argument, so it runs messages on the looper of the thread that
     * builds the fragment. JavascriptInterface methods are called off the WebView's UI thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 1 is handled; showCutomerInfo sends it with the clicked customer
            // ID as obj.
            if (1 == msg.what){
                String customerId = (String)msg.obj;
                CustomersMapListEntity.CustomersEntity currentCustomerEntity = null;
                for (int i = 0; i < mRouteInfoEntityList.size(); i++){
                    // valueOfNoNull keeps null IDs from throwing. The scan does not stop early, so
                    // if IDs repeat, the last match wins.
                    if (TextUtils.valueOfNoNull(customerId).equals(TextUtils.valueOfNoNull(mRouteInfoEntityList.get(i).getCustomerID()))){
                        currentCustomerEntity = mRouteInfoEntityList.get(i);
                    }
                }
                if (currentCustomerEntity != null){
                    new CustomerInfoDialog(getActivity(), currentCustomerEntity) ;

                }
            }
        }
    };

    /**
     * Builds a fresh list on each call, so callers can swap contents without sharing entries with
     * the previous list.
     */
    private List<CustomersMapListEntity.CustomersEntity> getListEntity() {
        List<CustomersMapListEntity.CustomersEntity> customers = new ArrayList<>();

        //计算客户要显示的渠道字段数据
        Map<String, String> YWYRCH = CustomerEntity.CustomerDao.getChannel();

        List<CustomerEntity> customerList = InterfaceDownCustomer.getInstance().getDownloadedCustomers();
        for (CustomerEntity temp : customerList) {
            // The channel display name is set only when the channel code is in the lookup; other
            // customers keep their existing name.
            if(YWYRCH.containsKey(temp.getChannel())) {
                temp.setCustomerChannelName(YWYRCH.get(temp.getChannel()));
            }
            CustomersMapListEntity.CustomersEntity tempCustomerEntity = new CustomersMapListEntity.CustomersEntity();
            tempCustomerEntity.setCustomerID(temp.getTID());
            tempCustomerEntity.setCustomerName(temp.getCustomerName());
            tempCustomerEntity.setChannel(temp.getChannel());
            // The same customer image value feeds both image setters.
            tempCustomerEntity.setCustomerImages(temp.getCustormerImage());
            tempCustomerEntity.setContactorPhone(temp.getContactorPhone());
            tempCustomerEntity.setCustormerImage(temp.getCustormerImage());
            tempCustomerEntity.setContactorTel(temp.getContactorTel());
            tempCustomerEntity.setLNG(temp.getLNG());
            tempCustomerEntity.setLAT(temp.getLAT());
            tempCustomerEntity.setAddress(temp.getAddress());
            tempCustomerEntity.setContactor(temp.getContactor());
            // On the first build in onCreateViewEx this runs before the fallback location is
            // applied. Entries therefore get null unless a location was received or set earlier.
            tempCustomerEntity.setCurrentLocation(currentLocationEx);
            tempCustomerEntity.setLastVisitTime(temp.getLastVisitTime());

            customers.add(tempCustomerEntity);
        }
        return customers;
    }


    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取地址位置。
        mBaiduLocation = new BaiduLocation(getActivity());//获取定位服务。
        // setEnableGps(false) just below turns off high-accuracy mode.
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());//错误信息是否提示
        mBaiduLocation.setEnableGps(false);//将产品高精度模式关闭

        // Fills the list before the page is configured, so the first JSON request from the page
        // finds data.
        mRouteInfoEntityList = getListEntity();

        // Fallback coordinates for the launch URL and the later reloads when no location has been received yet.
        if (currentLocationEx == null) {
            currentLocationEx = new LocationEx(116.4048605545, 39.9140173126);
        }
        View view = inflater.inflate(R.layout.route_store_web_map, container, false);

        mWebLayout = (WebLayout) view.findViewById(R.id.webLayout);
        // The fragment carries the location after '#', e.g. longitude 120.5 and latitude 30.25
        // give routeMarkerClusterer.html#120.5,30.25.
        new WebLayoutConfig(CustomerMapFragment.this, mWebLayout)
                .setLaunchUrl(String.format("file:///android_asset/html/routeMarkerClusterer.html#%s,%s",
                        currentLocationEx.getLongitude(), currentLocationEx.getLatitude()))
                .setDefaultWebJavascriptBridge(new WebJavascriptBridge(CustomerMapFragment.this, mWebLayout) {
                    @SuppressWarnings("unused")
                    @JavascriptInterface
                    public String getCutomerIdAndLoctionList(){
                        // Serializes under the same lock the refresh button takes, so the page
                        // never gets a list mid-replace.
                        synchronized (mRouteInfoEntityList) {
                            return JsonUtils.toJson(mRouteInfoEntityList);
                        }
                    }


                    @SuppressWarnings("unused")
                    @JavascriptInterface
                    public void showCutomerInfo(String customerId){
                        // The ID "00" is not looked up; it only shows a toast.
                        if ("00".equals(customerId)){
                            ToastEx.show("markerClusterer Click!");
                            return;
                        }

                        // Goes through updateHandler so that the dialog is constructed on the
                        // handler's thread and not on the bridge thread.
                        Message msg = updateHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = customerId;
                        updateHandler.sendMessage(msg);
                    }

                })
                .init();

        (view.findViewById(R.id.llStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new list is built outside the lock, then copied into the existing list
                // object rather than assigned, so the object the bridge locks on stays the same.
                List<CustomersMapListEntity.CustomersEntity> newList = getListEntity();
                synchronized (mRouteInfoEntityList) {
                    mRouteInfoEntityList.clear();
                    mRouteInfoEntityList.addAll(newList);
                }
                mWebLayout.loadUrl(String.format("file:///android_asset/html/routeMarkerClusterer.html#%s,%s",
                        currentLocationEx.getLongitude(), currentLocationEx.getLatitude()));
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        // Stops location updates while the fragment is hidden; onResume starts them again.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onPause();
    }

    @Override
    public void onReceivedValidLocation(Object reference, LocationEx locationInfo) {
        // Stored even when null; a null value skips the reload, and null is still copied onto each
        // entry below.
        this.currentLocationEx = locationInfo;
        if (this.currentLocationEx != null){
            if (mWebLayout != null) {
                mWebLayout.loadUrl(String.format("file:///android_asset/html/routeMarkerClusterer.html#%s,%s",
                        currentLocationEx.getLongitude(), currentLocationEx.getLatitude()));
            }
        }
        for (CustomersMapListEntity.CustomersEntity temp : mRouteInfoEntityList){
            temp.setCurrentLocation(currentLocationEx);
        }

        // Closes after the first valid fix, so each resume yields at most one location update.
        BaiduLocation.closeSilently(mBaiduLocation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the tenant setting hides GPS, no location is requested and the page keeps whatever
        // location it already has.
        boolean GPSIsHidden = CM01_LesseeCM.getGPSIsHidden();
        // mBaiduLocation is created in onCreateViewEx; before that there is nothing to start.
        if (mBaiduLocation == null) return;
        if (!GPSIsHidden) {
            //开始获取地址信息
            mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
        }
    }

    /**
     * Lets callers supply a location from outside. It reloads the page but does not update the
     * location on the customer entries.
     */
    public void setCurrentLocationEx(LocationEx currentLocationEx) {
        this.currentLocationEx = currentLocationEx;
        if (this.currentLocationEx != null){
            if (mWebLayout != null) {
                mWebLayout.loadUrl(String.format("file:///android_asset/html/routeMarkerClusterer.html#%s,%s",
                        currentLocationEx.getLongitude(), currentLocationEx.getLatitude()));
            }
        }
    }


}
