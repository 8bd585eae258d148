/*
 * Keeps a customer's draft order headers (a list of MS30_Order) and order detail lines as JSON
 * strings in the base class's preferences, each under a key made of the customer ID, a dot and a
 * key constant, plus a per-customer error list that check() reads back. Setters store or remove
 * these keys, and getters parse them, returning null when a key is absent. save() takes the
 * customer and the visit record ID from the bundle. Only when both the header list and the detail
 * list are non-empty does it write them through their DAOs and queue upload data for each, headers
 * first.
 */
package net.fentalio.vsfa.v104v.work.step;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

public class OrderManager extends WorkBaseStateManager {
    /** 存储 单据表头MS30_Order *  */
    protected static final String SP_KEY_ORDER = "订单头";
    /** 存储 单据表明细TS08_OrderDetailEntity *  */
    private static final String SP_KEY_ORDER_DETAIL = "订单明细列表";
    public OrderManager(String activityUid)
    {
        // OrderNewManager and OrderManager_JML use the same key strings but pass a different
        // second argument here.
        super(activityUid, "OrderData");
    }

    @Override
    public List<String> check(Context context, Bundle bundle) {
        // The customer comes from a JSON string in the bundle, so the bundle must carry it. For
        // customer C1 the list is read from key "C1.ErrorList", which is where setErrorList
        // writes.
        WorkCustomerEntity mCurrentCustomerEntity = JsonUtils.fromJson(bundle.getString("\u5f53\u524d\u9009\u62e9\u5ba2\u6237Entity\u5bf9\u5e94\u7684JSON(\u901a\u5e38\u7528\u4e8e\u4fdd\u5b58\u5728\u7ebf\u9009\u62e9\u5ba2\u6237\u4fdd\u5b58)"),WorkCustomerEntity.class);
        return getStringList(mCurrentCustomerEntity.getCustomerID() + ".ErrorList");
    }

    @Override
    public void clear(Context context) {
        clear();
    }
    public List<TS08_OrderDetailEntity> getOrderDetailEntityList(String customerID){
        // A missing key gives null rather than an empty list, because setOrderDetailEntityList
        // removes the key instead of storing an empty array.
        String mTS08_OrderDetailEntityListJson = mPreferences.getString(customerID + "." + SP_KEY_ORDER_DETAIL, null);
        if(mTS08_OrderDetailEntityListJson==null){
            return null;
        }else{
         return JsonUtils.fromJson(mTS08_OrderDetailEntityListJson,new TypeToken<ArrayList<TS08_OrderDetailEntity>>(){}.getType());
        }
    }

    public List<MS30_Order> getOrderEntityList(String customerID) {
        String mMS30_OrderEntity_MonthPlanEntity_Json = mPreferences.getString(customerID + "." + SP_KEY_ORDER, null);
        if(mMS30_OrderEntity_MonthPlanEntity_Json==null){
            return null;
        }else {
            return JsonUtils.fromJson(mMS30_OrderEntity_MonthPlanEntity_Json, new TypeToken<ArrayList<MS30_Order>>(){}.getType());
        }
    }


    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        WorkCustomerEntity mCurrentCustomerEntity = JsonUtils.fromJson(bundle.getString("\u5f53\u524d\u9009\u62e9\u5ba2\u6237Entity\u5bf9\u5e94\u7684JSON(\u901a\u5e38\u7528\u4e8e\u4fdd\u5b58\u5728\u7ebf\u9009\u62e9\u5ba2\u6237\u4fdd\u5b58)"),WorkCustomerEntity.class);
        String mMS30_OrderEntity_MonthPlanEntity_Json = mPreferences.getString(mCurrentCustomerEntity.getCustomerID() + "." + SP_KEY_ORDER, null);
        // Returns null, not false, when there is nothing to save: a blank header JSON, an empty
        // header list or no detail lines all end here, before any database write or upload entry.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mMS30_OrderEntity_MonthPlanEntity_Json)) {
            return null;
        }
        ArrayList<MS30_Order> MS30_OrderList = JsonUtils.fromJson(mMS30_OrderEntity_MonthPlanEntity_Json, new TypeToken<ArrayList<MS30_Order>>() {
        }.getType());
        if (MS30_OrderList == null || MS30_OrderList.size()==0) {
            return null;
        }
        List<TS08_OrderDetailEntity> mTS08_OrderDetailEntityList = getOrderDetailEntityList(mCurrentCustomerEntity.getCustomerID()) ;
        if(mTS08_OrderDetailEntityList == null ||mTS08_OrderDetailEntityList.size()==0) return null;
        // The same visit record ID is attached to the upload entries for both headers and details.
        String mVisitRecordTID = bundle.getString("\u901a\u8fc7getArguments()\u4f20\u9012\u8fc7\u6765\u7684\u62dc\u8bbf\u8bb0\u5f55\uff08VisitRecord\uff09\u5bf9\u5e94KEY");
        MS30_Order.OrderDao mMS30_OrderDao = new MS30_Order.OrderDao(context);
        // Headers are saved and queued before details; if a DAO call or createUploadData throws,
        // the exception leaves save() and the later steps do not run.
        mMS30_OrderDao.saveOrder(MS30_OrderList);
        SyncTaskManager.createUploadData(context,mVisitRecordTID,"MS30_Order","TID",MS30_OrderList);
        TS08_OrderDetailEntity.OrderDetailEntityDao mTS08_OrderDetailEntityDao = new TS08_OrderDetailEntity.OrderDetailEntityDao(context);
        mTS08_OrderDetailEntityDao.save(mTS08_OrderDetailEntityList);
        SyncTaskManager.createUploadData(context,mVisitRecordTID,"TS08_OrderDetail","TID",mTS08_OrderDetailEntityList);
        return true;

    }

    /**
     * A null or empty list removes the key, so check() then finds no stored errors for that
     * customer.
     */
    public void setErrorList(String customerID, List<String> list) {
        if(list==null || list.size()==0){
            remove(customerID + ".ErrorList").commit();
        }else{
            putString(customerID + ".ErrorList",JsonUtils.toJson(list)).commit();
        }
    }
    /**
     * Storing nothing for an empty list is what lets save() treat a missing key as "no details"
     * and return null.
     */
    public void setOrderDetailEntityList(String customerID,List<TS08_OrderDetailEntity> list){
        if(list==null||list.size()==0){
            remove(customerID + "." + SP_KEY_ORDER_DETAIL).commit();
        }else
        {
            putString(customerID + "." + SP_KEY_ORDER_DETAIL,JsonUtils.toJson(list)).commit();
        }
    }
    /**
     * The whole header list is replaced on each call; save() later reads exactly what was last
     * stored here.
     */
    public void setOrderEntity(String customerID, ArrayList<MS30_Order> list) {
        if(list==null || list.size()==0){
            remove(customerID + "." + SP_KEY_ORDER).commit();
        }else {
            putString(customerID + "." + SP_KEY_ORDER, JsonUtils.toJson(list)).commit();
        }
    }
}
