/*
 * Provides the same per-customer order draft store as OrderManager: MS30_Order headers and
 * TS08_OrderDetailEntity lines are kept as JSON lists under keys made of the customer ID, a dot
 * and a constant, and each customer has an error list that check() returns. It also keeps a map of
 * product category counts under the single key "cateCount", which has no customer prefix, so every
 * customer in this store shares one map until it is replaced or removed. save() takes the customer
 * and visit record ID from the bundle. It writes headers and then details through their DAOs and
 * queues upload data for each, but only when both lists are non-empty; otherwise it returns null.
 */
package net.fentalio.vsfa.v104v.work.step;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

public class OrderNewManager extends WorkBaseStateManager {
    /** 存储 单据表头MS30_Order *  */
    protected static final String SP_KEY_ORDER = "订单头";
    /** 存储 单据表明细TS08_OrderDetailEntity *  */
    private static final String SP_KEY_ORDER_DETAIL = "订单明细列表";

    public OrderNewManager(String activityUid)
    {
        // Its second argument differs from the ones OrderManager and OrderManager_JML pass, though
        // all three use the same key strings.
        super(activityUid, "OrderNewData");
    }

    @Override
    public List<String> check(Context context, Bundle bundle) {
        // For customer C1 the list comes from key "C1.ErrorList", as written by setErrorList.
        WorkCustomerEntity mCurrentCustomerEntity = JsonUtils.fromJson(bundle.getString("\u5f53\u524d\u9009\u62e9\u5ba2\u6237Entity\u5bf9\u5e94\u7684JSON(\u901a\u5e38\u7528\u4e8e\u4fdd\u5b58\u5728\u7ebf\u9009\u62e9\u5ba2\u6237\u4fdd\u5b58)"),WorkCustomerEntity.class);
        return getStringList(mCurrentCustomerEntity.getCustomerID() + ".ErrorList");
    }

    @Override
    public void clear(Context context) {
        clear();
    }

    /**
     * 根据门店获取订单明细数据(门店下所有订单)
     */
    public List<TS08_OrderDetailEntity> getOrderDetailEntityList(String customerID){
        // Gives null when the key is absent; because an empty list is removed rather than stored,
        // null is the only "no details" result.
        String mTS08_OrderDetailEntityListJson = mPreferences.getString(customerID + "." + SP_KEY_ORDER_DETAIL, null);
        if(mTS08_OrderDetailEntityListJson==null){
            return null;
        }else{
            return JsonUtils.fromJson(mTS08_OrderDetailEntityListJson,new TypeToken<ArrayList<TS08_OrderDetailEntity>>(){}.getType());
        }
    }

    /**
     * 根据门店获取订单头数据(门店下所有订单)
     */
    public List<MS30_Order> getOrderEntityList(String customerID) {
        // Returns every header stored for the customer, or null when none is stored.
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
        // A blank header JSON, an empty header list or an empty detail list each return null
        // instead of false, and nothing is written to the database or queued.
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
        // Both upload entries created below carry this visit record ID.
        String mVisitRecordTID = bundle.getString("\u901a\u8fc7getArguments()\u4f20\u9012\u8fc7\u6765\u7684\u62dc\u8bbf\u8bb0\u5f55\uff08VisitRecord\uff09\u5bf9\u5e94KEY");
        MS30_Order.OrderDao mMS30_OrderDao = new MS30_Order.OrderDao(context);
        // Headers are saved and queued before details; an exception from any step leaves save()
        // and skips the steps after it.
        mMS30_OrderDao.saveOrder(MS30_OrderList);
        SyncTaskManager.createUploadData(context,mVisitRecordTID,"MS30_Order","TID",MS30_OrderList);
        TS08_OrderDetailEntity.OrderDetailEntityDao mTS08_OrderDetailEntityDao = new TS08_OrderDetailEntity.OrderDetailEntityDao(context);
        mTS08_OrderDetailEntityDao.save(mTS08_OrderDetailEntityList);
        SyncTaskManager.createUploadData(context,mVisitRecordTID,"TS08_OrderDetail","TID",mTS08_OrderDetailEntityList);
        return true;

    }

    public void setErrorList(String customerID, List<String> list) {
        if(list==null || list.size()==0){
            // A null or empty list clears the stored errors, so check() then finds no entry for
            // the customer.
            remove(customerID + ".ErrorList").commit();
        }else{
            putString(customerID + ".ErrorList",JsonUtils.toJson(list)).commit();
        }
    }

    /**
     * 根据门店ID关联存储订单明细测数据
     */
    public void setOrderDetailEntityList(String customerID,List<TS08_OrderDetailEntity> list){
        if(list==null||list.size()==0){
            // Removing the key here is what makes save() return null for a customer with no detail
            // lines.
            remove(customerID + "." + SP_KEY_ORDER_DETAIL).commit();
        }else
        {
            putString(customerID + "." + SP_KEY_ORDER_DETAIL,JsonUtils.toJson(list)).commit();
        }
    }

    /**
     * 根据门店ID关联存储订单主表数据
     */
    public void setOrderEntity(String customerID, ArrayList<MS30_Order> list) {
        if(list==null || list.size()==0){
            // The stored list replaces any earlier one for the customer.
            remove(customerID + "." + SP_KEY_ORDER).commit();
        }else {
            putString(customerID + "." + SP_KEY_ORDER, JsonUtils.toJson(list)).commit();
        }
    }

    /**
     * 保存品种数量统计
     * 键值：key :品种code value：品种数量
     *
     * @param map 品种码的map
     */
    public void setProductCategoryTypeCount(Map<String, Integer> map){
        if(map == null || map.size() == 0){
            // The key has no customer prefix, so clearing it clears the counts for every customer
            // in this store.
            remove("cateCount").commit();
        }else {
            putString("cateCount", JsonUtils.toJson(map)).commit();
        }
    }

    public Map<String, Integer> getProDuctCategoryTypeCount(){
        String json = mPreferences.getString("cateCount", null);
        if (json == null){
            return null;
        }else {
            // The map is rebuilt as a HashMap from category code to quantity, e.g. {"A": 2} gives
            // a count of 2 for code A. It is null when no map is stored.
            return JsonUtils.fromJson(json, new TypeToken<HashMap<String, Integer>>(){}.getType());
        }
    }
}
