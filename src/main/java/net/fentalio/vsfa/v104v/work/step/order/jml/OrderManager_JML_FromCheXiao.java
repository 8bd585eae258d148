/*
 * Keeps a delivery-order draft per customer in the base manager's preferences and writes it to the
 * database when the work step is saved. Each key is the customer ID, a dot and a name, and each
 * value except the order number is stored as JSON. Setters remove the key for null or empty input
 * and commit at once; getters return null when the key is absent. save reads the heads and details
 * back, stores them through their DAOs and queues each list for upload under the visit record ID;
 * check returns the error list stored by setErrorList.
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
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

public class OrderManager_JML_FromCheXiao extends WorkBaseStateManager
{
    /**
     * Key suffixes for the order-head list and the detail list; the head key is protected so
     * subclasses can use it.
     */
    protected static final String SP_KEY_ORDER = "订单头";
    private static final String SP_KEY_ORDER_DETAIL = "订单明细列表";

    public OrderManager_JML_FromCheXiao(String stateModelName)
    {
        // Passes the caller's state model name through together with this class's fixed name.
        super(stateModelName, "OrderManager_JML_FromCheXiao");
    }

    @Override
    public List<String> check(Context context, Bundle workStepData)
    {
        // The customer comes from the work-step bundle, and the result is the list setErrorList
        // last stored for that customer.
        WorkCustomerEntity customerEntity = JsonUtils.fromJson(workStepData.getString("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)"), WorkCustomerEntity.class);
        return getStringList(customerEntity.getCustomerID() + ".ErrorList");
    }

    @Override
    public void clear(Context context)
    {
        // Ignores the context and defers to the base class's clear().
        clear();
    }

    public List<DeliveryOrderDetailEntity_TS34> getOrderDetailEntityList(String customerId)
    {
        String value = mPreferences.getString(customerId + "." + SP_KEY_ORDER_DETAIL, null);
        if (value == null) return null;
        // The TypeToken keeps the generic element type, so Gson builds a list of detail entities
        // rather than generic maps.
        return JsonUtils.fromJson(value, new TypeToken<ArrayList<DeliveryOrderDetailEntity_TS34>>()
        {
        }.getType());
    }

    public List<DeliveryOrderEntity_MS92> getOrderEntityList(String customerId)
    {
        String value = mPreferences.getString(customerId + "." + SP_KEY_ORDER, null);
        if (value == null) return null;
        return JsonUtils.fromJson(value, new TypeToken<ArrayList<DeliveryOrderEntity_MS92>>()
        {
        }.getType());
    }

    public String getOrderNumber(String customerId)
    {
        return mPreferences.getString(customerId + ".OrderNumber", null);
    }

    /**
     * Counts are keyed by product ID with BigDecimal values, so decimal quantities are kept as
     * stored.
     */
    public Map<String, java.math.BigDecimal> getProductIdAndCountMap(String customerId)
    {
        String value = mPreferences.getString(customerId + ".ProductIdAndCountMap", null);
        if (value == null) return null;
        return JsonUtils.fromJson(value, new TypeToken<HashMap<String, BigDecimal>>()
        {
        }.getType());
    }

    public Map<String, java.math.BigDecimal> getProductIdAndPriceMap(String customerId)
    {
        String value = mPreferences.getString(customerId + ".ProductIdAndPriceMap", null);
        if (value == null) return null;
        return JsonUtils.fromJson(value, new TypeToken<HashMap<String, java.math.BigDecimal>>()
        {
        }.getType());
    }

    public List<String> getProductIdSelectedList(String customerId)
    {
        String value = mPreferences.getString(customerId + ".ProductIdSelectedList", null);
        if (value == null) return null;
        return JsonUtils.fromJson(value, new TypeToken<ArrayList<String>>()
        {
        }.getType());
    }

    @Override
    public Boolean save(Context context, Bundle workStepData) throws Exception
    {
        WorkCustomerEntity customerEntity = JsonUtils.fromJson(workStepData.getString("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)"), WorkCustomerEntity.class);
        List<DeliveryOrderEntity_MS92> orderEntityList = getOrderEntityList(customerEntity.getCustomerID());
        // Null signals that there is nothing to save: a missing or empty head list or detail list
        // skips the whole step, so neither table is written.
        if (orderEntityList == null || orderEntityList.size() == 0) return null;
        List<DeliveryOrderDetailEntity_TS34> orderDetailEntityList = getOrderDetailEntityList(customerEntity.getCustomerID());
        if (orderDetailEntityList == null || orderDetailEntityList.size() == 0) return null;
        // The visit record ID ties both upload tasks to the current visit.
        String visitRecordID = workStepData.getString("通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY");

        // Heads are saved and queued before details; each upload task names its table and uses TID
        // as the key column.
        new DeliveryOrderEntity_MS92.DAO(context).save(orderEntityList);
        SyncTaskManager.createUploadData(visitRecordID, "MS92_DeliveryOrder", "TID", orderEntityList);

        new DeliveryOrderDetailEntity_TS34.DAO(context).save(orderDetailEntityList);
        SyncTaskManager.createUploadData(visitRecordID, "TS34_DeliveryOrderDetail", "TID", orderDetailEntityList);

        return true;
    }

    public void setErrorList(String customerId, List<String> errorList)
    {
        // An empty list removes the key rather than storing an empty JSON array.
        if (errorList == null || errorList.size() == 0)
        {
            remove(customerId + ".ErrorList").commit();
        } else
        {
            putString(customerId + ".ErrorList", JsonUtils.toJson(errorList)).commit();
        }
    }

    public void setOrderDetailEntityList(String customerId, List<DeliveryOrderDetailEntity_TS34> orderDetailEntityList)
    {
        if (orderDetailEntityList == null || orderDetailEntityList.size() == 0)
        {
            remove(customerId + "." + SP_KEY_ORDER_DETAIL).commit();
        } else
        {
            putString(customerId + "." + SP_KEY_ORDER_DETAIL, JsonUtils.toJson(orderDetailEntityList)).commit();
        }
    }

    /**
     * This setter takes an ArrayList of heads, while the detail setter takes any List.
     */
    public void setOrderEntity(String customerId, ArrayList<DeliveryOrderEntity_MS92> orderEntityList)
    {
        if (orderEntityList == null || orderEntityList.size() == 0)
        {

            remove(customerId + "." + SP_KEY_ORDER).commit();
        } else
        {
            putString(customerId + "." + SP_KEY_ORDER, JsonUtils.toJson(orderEntityList)).commit();
        }
    }

    public void setOrderNumber(String customerId, String orderNumber)
    {
        // Blank or whitespace-only numbers clear the key; a valid number is stored as plain text,
        // not JSON.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(orderNumber))
        {
            remove(customerId + ".OrderNumber").commit();
        } else
        {
            putString(customerId + ".OrderNumber", orderNumber).commit();
        }
    }

    public void setProductIdAndCountMap(String customerId, Map<String, java.math.BigDecimal> productIdAndCountMap)
    {
        if (productIdAndCountMap == null || productIdAndCountMap.size() == 0)
        {
            remove(customerId + ".ProductIdAndCountMap").commit();
        } else
        {
            putString(customerId + ".ProductIdAndCountMap", JsonUtils.toJson(productIdAndCountMap)).commit();
        }
    }

    public void setProductIdAndPriceMap(String customerId, Map<String, java.math.BigDecimal> productIdAndPriceMap)
    {
        if (productIdAndPriceMap == null || productIdAndPriceMap.size() == 0)
        {
            remove(customerId + ".ProductIdAndPriceMap").commit();
        } else
        {
            putString(customerId + ".ProductIdAndPriceMap", JsonUtils.toJson(productIdAndPriceMap)).commit();
        }
    }

    public void setProductIdSelectedList(String customerId, List<String> productIdSelectedList)
    {
        if (productIdSelectedList == null || productIdSelectedList.size() == 0)
        {
            remove(customerId + ".ProductIdSelectedList").commit();
        } else
        {
            putString(customerId + ".ProductIdSelectedList", JsonUtils.toJson(productIdSelectedList)).commit();
        }
    }
}
