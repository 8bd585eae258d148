/*
 * Keeps a per-customer draft of an order step in the base class's preferences store and, on save,
 * writes that draft to the local database and queues it for upload. Every value is stored as JSON
 * under a key of the form customerId + "." + suffix, which keeps each customer's entries apart.
 * The setters record the draft as it is edited, and save reads the header list and detail list
 * back through the getters, so those two must have been set beforehand. check returns the error
 * list that setErrorList stored. clear wipes this manager's state together with the customer-state
 * cache.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_StateManager;

public class OrderManager_JML_XLSB extends WorkBaseStateManager
{
    /**
     * Key suffixes are joined to the customer ID with a dot, so customer C01 gives "C01." followed
     * by the suffix; the header key is built the same way from SP_KEY_ORDER.
     */
    private static final String SP_KEY_ORDER_DETAIL = "订单明细列表";
    protected static final String SP_KEY_ORDER = "订单头";

    public OrderManager_JML_XLSB(String instanceName)
    {
        super(instanceName, "OrderManager_JML_XLSB");
    }

    @Override
    public List<String> check(Context context, Bundle bundle)
    {
        // Deserializes the selected customer from the bundle's JSON and reads the list under
        // "<customerId>.ErrorList", the same key setErrorList writes; the bundle must carry that
        // JSON for a customer ID to be found.
        return getStringList(JsonUtils.fromJson(bundle.getString("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)"), WorkCustomerEntity.class).getCustomerID() + ".ErrorList");
    }

    @Override
    public void clear(Context context)
    {
        // Clears this manager's own stored state first, then the static cache held by
        // JMLXLSB_StateManager, so both are empty after the call.
        clear();

        //同时清除客户状态缓存
        JMLXLSB_StateManager.cleanCache();
    }

    /**
     * Each getter returns null rather than an empty collection when its key is absent, which is
     * also the state a matching setter leaves after being given null or an empty value; the
     * anonymous TypeToken subclass keeps the generic type so Gson can build the element class.
     */
    public List<TS08_OrderDetailEntity> getOrderDetailEntityList(String customerId)
    {
        String key = customerId + "." + SP_KEY_ORDER_DETAIL;
        String orderDetailJson = mPreferences.getString(key, null);
        if (orderDetailJson == null)
            return null;
        return JsonUtils.fromJson(orderDetailJson, new TypeToken<ArrayList<TS08_OrderDetailEntity>>()
        {
        }.getType());
    }

    public List<MS30_Order> getOrderEntityList(String customerId)
    {
        String key = customerId + "." + SP_KEY_ORDER;
        String orderJson = mPreferences.getString(key, null);
        if (orderJson == null)
            return null;
        return JsonUtils.fromJson(orderJson, new TypeToken<ArrayList<MS30_Order>>()
        {
        }.getType());
    }

    /**
     * The map type token makes counts come back as BigDecimal values keyed by product ID; the
     * price map below works the same way.
     */
    public Map<String, BigDecimal> getProductIdAndCountMap(String customerId)
    {
        String key = customerId + ".ProductIdAndCountMap";
        String json = mPreferences.getString(key, null);
        if (json == null)
            return null;
        return JsonUtils.fromJson(json, new TypeToken<HashMap<String, BigDecimal>>()
        {
        }.getType());
    }

    public Map<String, BigDecimal> getProductIdAndPriceMap(String customerId)
    {
        String key = customerId + ".ProductIdAndPriceMap";
        String json = mPreferences.getString(key, null);
        if (json == null)
            return null;
        return JsonUtils.fromJson(json, new TypeToken<HashMap<String, BigDecimal>>()
        {
        }.getType());
    }

    public List<String> getProductIdSelectedList(String customerId)
    {
        String key = customerId + ".ProductIdSelectedList";
        String json = mPreferences.getString(key, null);
        if (json == null)
            return null;
        return JsonUtils.fromJson(json, new TypeToken<ArrayList<String>>()
        {
        }.getType());
    }

    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception
    {
        // The customer ID from the bundle selects which cached header and detail lists get
        // persisted.
        String customerId = JsonUtils.fromJson(bundle.getString("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)"), WorkCustomerEntity.class).getCustomerID();
        List<MS30_Order> orderList = getOrderEntityList(customerId);
        // Returns null, not false, when either the header list or the detail list is missing or
        // empty, and nothing reaches the database or the upload queue in that case.
        if (orderList == null || orderList.size() == 0)
            return null;

        List<TS08_OrderDetailEntity> orderDetailList = getOrderDetailEntityList(customerId);
        if (orderDetailList == null || orderDetailList.size() == 0)
            return null;

        // Upload records are tied to the visit record key passed in the bundle.
        final String visitKey = bundle.getString("通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY");
        // Headers are saved and queued before details, and each queue entry names its table and
        // the TID key column. Exceptions propagate, so if a later step throws, the earlier steps
        // have already been written.
        new MS30_Order.OrderDao(context).saveOrder(orderList);
        SyncTaskManager.createUploadData(context, visitKey, "MS30_Order", "TID", orderList);
        new TS08_OrderDetailEntity.OrderDetailEntityDao(context).save(orderDetailList);
        SyncTaskManager.createUploadData(context, visitKey, "TS08_OrderDetail", "TID", orderDetailList);
        // Reached only after all four writes finish without throwing.
        return true;
    }

    public void setErrorList(String customerId, List<String> errorList)
    {
        // Every setter follows one rule: a null or empty value removes the key, anything else is
        // stored as JSON, and the change is committed before the method returns. For example,
        // setErrorList("C01", emptyList) deletes "C01.ErrorList".
        String key = customerId + ".ErrorList";
        if (errorList == null || errorList.size() == 0)
            remove(key).commit();
        else
            putString(key, JsonUtils.toJson(errorList)).commit();
    }

    public void setOrderDetailEntityList(String customerId, List<TS08_OrderDetailEntity> entityList)
    {
        String key = customerId + "." + SP_KEY_ORDER_DETAIL;
        if (entityList == null || entityList.size() == 0)
            remove(key).commit();
        else
            putString(key, JsonUtils.toJson(entityList)).commit();
    }

    /**
     * Stores the whole header list under the SP_KEY_ORDER key, and save reads it back as a list.
     */
    public void setOrderEntity(String customerId, List<MS30_Order> orderList)
    {
        String key = customerId + "." + SP_KEY_ORDER;
        if (orderList == null || orderList.size() == 0)
            remove(key).commit();
        else
            putString(key, JsonUtils.toJson(orderList)).commit();
    }

    public void setProductIdAndCountMap(String customerId, Map<String, BigDecimal> productIdAndCountMap)
    {
        String key = customerId + ".ProductIdAndCountMap";
        if (productIdAndCountMap == null || productIdAndCountMap.size() == 0)
            remove(key).commit();
        else
            putString(key, JsonUtils.toJson(productIdAndCountMap)).commit();
    }

    public void setProductIdAndPriceMap(String customerId, Map<String, BigDecimal> productIdAndPriceMap)
    {
        String key = customerId + ".ProductIdAndPriceMap";
        if (productIdAndPriceMap == null || productIdAndPriceMap.size() == 0)
            remove(key).commit();
        else
            putString(key, JsonUtils.toJson(productIdAndPriceMap)).commit();
    }

    public void setProductIdSelectedList(String customerId, List<String> productIdSelectedList)
    {
        String key = customerId + ".ProductIdSelectedList";
        if (productIdSelectedList == null || productIdSelectedList.size() == 0)
            remove(key).commit();
        else
            putString(key, JsonUtils.toJson(productIdSelectedList)).commit();
    }
}
