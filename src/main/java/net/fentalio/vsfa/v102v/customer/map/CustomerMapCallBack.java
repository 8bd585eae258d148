/*
 * Carries events between the customer map and the screen that opened it as local broadcasts, with
 * the event type stored in an int extra. registerCallBackReceiver wraps a single
 * CustomerMapCallBack subclass in a static receiver. On a click event the receiver parses the
 * customer JSON and calls onCustomerClick. On a refresh event it asks onCustomerListNeedRefresh
 * for data, stores the result through CustomerMapActivity.setCustomerList and broadcasts the
 * refresh-complete action, which the map screens listen for so they can reload. Each static slot
 * holds at most one receiver, and registering again first unregisters the previous one.
 */
package net.fentalio.vsfa.v102v.customer.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**店点分布地图页面的点击回调接口
 */
public abstract class CustomerMapCallBack {
    /**位置分布地图的回调广播*/
    public final static String INTENT_FILTER_ACTION_NAME="OnCustomerClickListener";
    /**回调广播中的Extra的Key：int类型的回调类型*/
    public final static String EXTRA_KEY_INT_CALL_BACK_TYPE="CALL_BACK_TYPE";
    /**
     * Used only with CALL_BACK_TYPE_CLICKED.
     */
    public final static String EXTRA_KEY_STR_CLICKED_CUSTOMER_ENTITY_JSON="ClickedCustomerEntityJSON";

    public final static int CALL_BACK_TYPE_CLICKED=1;
    public final static int CALL_BACK_TYPE_REFRESH=2;

    /**重新载入数据完成广播*/
    public final static String INTENT_FILTER_ACTION_NAME_REFRESH_COMPLETE_EVENT="数据源刷新事件";
    /**
     * Static, so a single registration is shared by every map screen instance.
     */
    private static BroadcastReceiver sInnerCallBackBroadcastReceiver;
    private static BroadcastReceiver sInnerOnRefreshCompleteBroadcastReceiver;

    /**发送客户点击事件广播*/
    public static void invokeOnCustomerClickEvent(CustomerEntity _val) {
        // The entity travels as a JSON string, so the receiver parses its own copy rather than
        // getting the same object.
        Intent intent = new Intent(INTENT_FILTER_ACTION_NAME);
        intent.putExtra(EXTRA_KEY_INT_CALL_BACK_TYPE,CALL_BACK_TYPE_CLICKED);
        intent.putExtra(EXTRA_KEY_STR_CLICKED_CUSTOMER_ENTITY_JSON,JsonUtils.toJson(_val));
        LocalBroadcastUtils.sendBroadcast(intent);
    }

    public static void invokeRefreshEvent() {
        // Carries no data; the receiver pulls the new list from the registered callback.
        Intent intent = new Intent(INTENT_FILTER_ACTION_NAME);
        intent.putExtra(EXTRA_KEY_INT_CALL_BACK_TYPE,CALL_BACK_TYPE_REFRESH);
        LocalBroadcastUtils.sendBroadcast(intent);
    }

    /**注册回调广播接收器
     * @param callBack 为null时仅取消之前的注册*/
    public static void registerCallBackReceiver(final CustomerMapCallBack callBack) {
        // With no earlier receiver, the unregister step does nothing.
        unregisterCallBackReceiver();
        if(callBack == null)
        {
            return;
        }
        sInnerCallBackBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing type extra reads as -1, matches no case and is ignored.
                int callBackType = intent.getIntExtra(EXTRA_KEY_INT_CALL_BACK_TYPE,-1);
                switch (callBackType){
                    case CALL_BACK_TYPE_CLICKED:
                        CustomerEntity customerEntity = JsonUtils.fromJson(intent.getStringExtra(EXTRA_KEY_STR_CLICKED_CUSTOMER_ENTITY_JSON), CustomerEntity.class);
                        // When parsing yields null, onCustomerClick is not called.
                        if(customerEntity == null){
                            return;
                        }
                        callBack.onCustomerClick(customerEntity);
                        break;
                    case CALL_BACK_TYPE_REFRESH:
                        Intent broadcastIntent = new Intent(INTENT_FILTER_ACTION_NAME_REFRESH_COMPLETE_EVENT);
                        // The list is stored before the completion broadcast is sent, so a reload
                        // triggered by that broadcast reads the new data; a null list empties the
                        // map.
                        List<CustomerEntity> list = callBack.onCustomerListNeedRefresh();
                        CustomerMapActivity.setCustomerList(list);
                        LocalBroadcastUtils.sendBroadcast(broadcastIntent);
                        break;
                }
            }
        };
        LocalBroadcastUtils.registerReceiver(sInnerCallBackBroadcastReceiver, new IntentFilter(
                INTENT_FILTER_ACTION_NAME));
    }

    public static void registerOnRefreshCompleteReceiver(BroadcastReceiver onRefreshCompleteBroadcastReceiver) {
        // Passing null only removes the previous receiver.
        unregisterOnRefreshCompleteBroadcastReceiver();
        if(onRefreshCompleteBroadcastReceiver == null)
        {
            return;
        }
        sInnerOnRefreshCompleteBroadcastReceiver = onRefreshCompleteBroadcastReceiver;
        LocalBroadcastUtils.registerReceiver(sInnerOnRefreshCompleteBroadcastReceiver, new IntentFilter(
                INTENT_FILTER_ACTION_NAME_REFRESH_COMPLETE_EVENT));
    }

    /**取消注册回调广播接收器*/
    public static void unregisterCallBackReceiver() {
        if(sInnerCallBackBroadcastReceiver != null) {
            LocalBroadcastUtils.unregisterReceiver(sInnerCallBackBroadcastReceiver);
        }
        // Reset to null, so calling this more than once does nothing further.
        sInnerCallBackBroadcastReceiver = null;
    }

    public static void unregisterOnRefreshCompleteBroadcastReceiver() {
        if(sInnerOnRefreshCompleteBroadcastReceiver != null) {
            LocalBroadcastUtils.unregisterReceiver(sInnerOnRefreshCompleteBroadcastReceiver);
        }
        sInnerOnRefreshCompleteBroadcastReceiver = null;
    }

    public CustomerMapCallBack(){
    }

    /**当位置分布地图里一个客户点被点击时执行的回调
     */
    public abstract void onCustomerClick(CustomerEntity customerEntity);

    /**
     * The returned list replaces all map data through setCustomerList.
     */
    public abstract List<CustomerEntity> onCustomerListNeedRefresh();
}
