/*
 * Shows customers on an H5 map page hosted in WebActivity and opens a detail dialog when the page
 * reports a tapped customer. start turns the given list into CustomerEntity objects, registers the
 * caller's CustomerMapCallBack, fills the two static collections and then launches this activity.
 * The page later pulls the markers as JSON through the JavaScript bridge. Because the data sits in
 * static fields rather than in the Intent, CustomerMapCallBack's refresh path can refill it
 * through setCustomerList before the page is told to reload. onDestroy unregisters both receivers
 * and empties the collections.
 */
package net.fentalio.vsfa.v102v.customer.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v003v.component.WebJavascriptBridge;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class CustomerMapActivity extends WebActivity{
    /**
     * Markers serialized for the page; rebuilt together with the lookup map below by
     * setCustomerList.
     */
    public static final List<CustomerMapItem> sCustomerMapItemList = new ArrayList<>();
    public static final Map<String, CustomerEntity> sCustomerIdAndEntityMap = new HashMap<>();

    /**
     * The element type is judged from the first item only. WorkCustomerEntity lists are converted,
     * CustomerEntity lists are used as they are, and any other type throws into the catch below.
     */
    public static void start(Context context, List<?> list, CustomerMapCallBack listener){
        try{
            // A null or empty list shows a toast and neither registers a callback nor launches the
            // screen.
            if(list == null || list.isEmpty()){
                ToastEx.show("没有需要显示的内容.");
                return;
            }

            List<CustomerEntity> customerEntityList;
            if(list.get(0) instanceof WorkCustomerEntity){
                customerEntityList = WorkCustomerEntity.change2CustomerEntityList((List<WorkCustomerEntity>) list);
            }else if(list.get(0) instanceof CustomerEntity){
                customerEntityList =  (List<CustomerEntity>)list;
            } else {
                throw new IllegalArgumentException("不支持的客户列表类型.");
            }
            // Registering replaces any earlier callback receiver, so only the latest caller gets
            // click and refresh events.
            CustomerMapCallBack.registerCallBackReceiver(listener);
            Intent webIntent = new Intent(context,CustomerMapActivity.class);
            // The data is filled before startActivity, so it is already there when the page asks
            // for it.
            setCustomerList(customerEntityList);
            context.startActivity(webIntent);
        }catch (Throwable e){
            // An error whose message contains "data parcel size" produces a toast with the list
            // size; any other error is logged along with the size.
            if(TextUtils.valueOfNoNull(e.getMessage()).contains("data parcel size"))
            {
                ToastEx.showLong(list==null?0:(list.size()+"数量过多无法显示"));
            }else{
                LogEx.e("CustomerMapActivity.start","list.size=",list==null?0:list.size(),e);
            }
        }
    }

    public static void setCustomerList(List<CustomerEntity> customerEntityList) {
        // Both collections are cleared first, so a null or empty list leaves the map empty. With
        // duplicate TIDs the map keeps the last entity, but each duplicate still adds a marker.
        sCustomerIdAndEntityMap.clear();
        sCustomerMapItemList.clear();
        if(customerEntityList != null && !customerEntityList.isEmpty()) {
            for (CustomerEntity entity : customerEntityList) {
                sCustomerIdAndEntityMap.put(entity.getTID(), entity); //在showCustomerDetail时用到，显示具体信息
                sCustomerMapItemList.add(new CustomerMapItem(entity)); //构建全部customerMapItem，并传给前台，标注label
            }
        }
    }

    public Map<String, CustomerEntity> getCustomerIdAndEntityMap() {
        return sCustomerIdAndEntityMap;
    }

    @Override
    protected void initViewTitleBar() {
        super.initViewTitleBar();
        getTextView(R.id.txvTitle).setText("位置分布地图");
    }

    @Override
    protected void initWebView() {
        super.initWebView();

        // After a refresh completes, the page is reloaded so it reads the new markers through
        // getCutomerIdAndLoctionList.
        CustomerMapCallBack.registerOnRefreshCompleteReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(CustomerMapActivity.this.mWebLayout != null){
                    CustomerMapActivity.this.mWebLayout.reload();
                }
            }
        });

        WebLayoutConfig config = new WebLayoutConfig(this,mWebLayout);
        config.setLaunchUrl(ServerConfig.getWebServiceUrl("/H5/Module/map/customer/index.html",null))
                .setDefaultWebJavascriptBridge(new WebJavascriptBridge(this,mWebLayout){

                    @JavascriptInterface
                    public String getCutomerIdAndLoctionList(){
                        return JsonUtils.toJson(sCustomerMapItemList);
                    }

                    @Override
                    @JavascriptInterface
                    public void showCustomerDetail(String customerId) {
                        // A blank id or an id missing from the lookup map is ignored without any
                        // message.
                        if(TextUtils.isEmptyOrOnlyWhiteSpace(customerId)){
                            return;
                        }
                        CustomerEntity entity = CustomerMapActivity.this.getCustomerIdAndEntityMap().get(customerId);
                        if(entity==null){
                            return;
                        }
                        // Stores mLastLocation on the entity before the dialog is built from it.
                        entity.setCurrentLocation(mLastLocation);
                        // JavascriptInterface methods are called off the UI thread, so the dialog
                        // is posted to it.
                        runOnUiThread(() -> new CustomerMapItemDetailDialog(getContext(),entity).show());
                    }
                })
                .init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomerMapCallBack.unregisterCallBackReceiver();
        CustomerMapCallBack.unregisterOnRefreshCompleteBroadcastReceiver();
        // Clears the static data so the entities are not held after the screen is gone.
        setCustomerList(null);
    }

    /**
     * Marker sent to the page; the public field names are the JSON keys the page reads.
     */
    public static class CustomerMapItem {
        public String CustomerID;
        public String LNG;
        public String LAT;
        public String isHadVisited;
        public CustomerMapItem(){

        }
        public CustomerMapItem(CustomerEntity entity) {
            this.CustomerID=entity.getTID();
            this.LNG=entity.getLNG();
            this.LAT=entity.getLAT();
            // A visit status code of 3 gives "1"; any other code, such as 2, gives "0".
            this.isHadVisited=entity.getVisitStatusCode()==3?"1":"0";
        }
    }
}
