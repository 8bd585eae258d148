/*
 * A deprecated fragment version of the customer map that loads the same H5 page and JavaScript
 * bridge as CustomerMapActivity, but keeps its own static marker list and lookup map. When its
 * view is created it registers for the refresh-complete broadcast and reloads the page on each
 * one. On every resume it sends a refresh event, and onDestroy unregisters the receiver and
 * empties its data.
 */
package net.fentalio.vsfa.v102v.customer.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.WebFragment;
import net.fentalio.vsfa.v003v.component.WebJavascriptBridge;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

@Deprecated
public class CustomerMapFragment extends WebFragment {
    public static final List<CustomerMapItem> sCustomerMapItemList = new ArrayList<>();
    public static final Map<String, CustomerEntity> sCustomerIdAndEntityMap = new HashMap<>();

    /**
     * Clears both collections first; a null or empty list leaves the map empty, and duplicate TIDs
     * keep the last entity in the map while each one adds a marker.
     */
    public static void setCustomerList(List<CustomerEntity> customerEntityList) {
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
    protected void initWebView() {
        // Finds the WebLayout here and assigns it before the config uses it, because
        // super.initWebView is not called.
        mWebLayout = (WebLayout) getView(R.id.webLayout);
        WebLayoutConfig config = new WebLayoutConfig(this,mWebLayout);
        config.setLaunchUrl(ServerConfig.getWebServiceUrl("/H5/Module/map/customer/index.html",null))
                .setDefaultWebJavascriptBridge(new WebJavascriptBridge(this,mWebLayout){

                    @JavascriptInterface
                    public String getCutomerIdAndLoctionList(){
                        // Serializes this fragment's own marker list, not the activity's one.
                        return JsonUtils.toJson(sCustomerMapItemList);
                    }

                    @Override
                    @JavascriptInterface
                    public void showCustomerDetail(String customerId) {
                        // A blank id or an id missing from the lookup map is ignored.
                        if(TextUtils.isEmptyOrOnlyWhiteSpace(customerId)){
                            return;
                        }
                        CustomerEntity entity = CustomerMapFragment.this.getCustomerIdAndEntityMap().get(customerId);
                        if(entity==null){
                            return;
                        }
                        entity.setCurrentLocation(mLastLocation);
                        // Bridge calls arrive off the UI thread, so the dialog is posted to it.
                        runOnUiThread(() -> new CustomerMapItemDetailDialog(getContext(),entity).show());
                    }
                })
                .init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the web layout whenever the layout exists.
        if(mWebLayout != null){
            mWebLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The refresh-complete slot is shared, so this replaces any receiver registered there
        // before, including CustomerMapActivity's.
        CustomerMapCallBack.registerOnRefreshCompleteReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(CustomerMapFragment.this.mWebLayout != null){
                    CustomerMapFragment.this.mWebLayout.reload();
                }
            }
        });
        return super.onCreateViewEx(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the refresh-complete receiver is removed; the callback receiver stays as
        // registered.
        CustomerMapCallBack.unregisterOnRefreshCompleteBroadcastReceiver();
        setCustomerList(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks the registered callback for fresh data; with no callback registered,
        // the broadcast has no listener.
        CustomerMapCallBack.invokeRefreshEvent();
    }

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
            // Status code 3 gives "1"; any other code gives "0".
            this.isHadVisited=entity.getVisitStatusCode()==3?"1":"0";
        }
    }
}
