/*
 * Holds a customer's draft sale note for an order step: one SaleNoteEntity_MS31 header and a list
 * of SaleNoteDetailEntity_TS09 lines, stored as JSON under keys made of the customer ID, a dot and
 * a constant, plus a per-customer error list returned by check(). Setters store or remove these
 * keys, and getters parse them or return null when a key is absent. save() takes the customer and
 * the visit record ID from the bundle. Only when a header and at least one detail line exist does
 * it save both through their DAOs and queue upload data for each, header first.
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
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;
import net.fentalio.vsfa.v104v.work.entity.SaleNoteDetailEntity_TS09;
import net.fentalio.vsfa.v104v.work.entity.SaleNoteEntity_MS31;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

/**
 * 单据的数据管理类（保存时生成与拜访记录关联的上传数据）
 */
public class OrderManager_JML extends WorkBaseStateManager {
    /**
     * 存储 单据表头SaleNoteEntity_MS31*
     */
    protected static final String SP_KEY_MS31_ORDER = "订单头";
    /**
     * 存储 单据表明细SaleNoteDetailEntity_TS09 *
     */
    private static final String SP_KEY_TS09_ORDER_DETAIL = "订单明细列表";

    public OrderManager_JML(String activityUid) {
        // Passes its own second argument to the base class, while the key strings match those of
        // OrderManager.
        super(activityUid, "OrderJMLData");
    }

    @Override
    public List<String> check(Context context, Bundle bundle) {
        // For customer C1 this returns what setErrorList stored under "C1.ErrorList".
        WorkCustomerEntity mCurrentCustomerEntity = JsonUtils.fromJson(bundle.getString("\u5f53\u524d\u9009\u62e9\u5ba2\u6237Entity\u5bf9\u5e94\u7684JSON(\u901a\u5e38\u7528\u4e8e\u4fdd\u5b58\u5728\u7ebf\u9009\u62e9\u5ba2\u6237\u4fdd\u5b58)"), WorkCustomerEntity.class);
        return getStringList(mCurrentCustomerEntity.getCustomerID() + ".ErrorList");
    }

    @Override
    public void clear(Context context) {
        clear();
    }

    /**
     * 获取 MS31订单表数据
     */
    public SaleNoteEntity_MS31 getMS31OrderEntity(String customerID) {
        // The header here is one object rather than a list. It is null when it was never stored or
        // was removed by setOrderEntity(customerID, null).
        String mMS30_OrderEntity_MonthPlanEntity_Json = mPreferences.getString(customerID + "." + SP_KEY_MS31_ORDER, null);
        if (mMS30_OrderEntity_MonthPlanEntity_Json == null) {
            return null;
        } else {
            return JsonUtils.fromJson(mMS30_OrderEntity_MonthPlanEntity_Json, new TypeToken<SaleNoteEntity_MS31>() {
            }.getType());
        }
    }

    /**
     * 获取当前门店数据TS09订单明细 list
     */
    public List<SaleNoteDetailEntity_TS09> getOrderDetailEntityList(String customerID) {
        // Returns null when no detail key exists; setOrderDetailEntityList never stores an empty
        // list.
        String mTS08_OrderDetailEntityListJson = mPreferences.getString(customerID + "." + SP_KEY_TS09_ORDER_DETAIL, null);
        if (mTS08_OrderDetailEntityListJson == null) {
            return null;
        } else {
            return JsonUtils.fromJson(mTS08_OrderDetailEntityListJson, new TypeToken<ArrayList<SaleNoteDetailEntity_TS09>>() {
            }.getType());
        }
    }

    /**
     * 保存单据数据并生成上传数据
     */
    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        WorkCustomerEntity mCurrentCustomerEntity = JsonUtils.fromJson(bundle.getString("\u5f53\u524d\u9009\u62e9\u5ba2\u6237Entity\u5bf9\u5e94\u7684JSON(\u901a\u5e38\u7528\u4e8e\u4fdd\u5b58\u5728\u7ebf\u9009\u62e9\u5ba2\u6237\u4fdd\u5b58)"), WorkCustomerEntity.class);
        String json = mPreferences.getString(mCurrentCustomerEntity.getCustomerID() + "." + SP_KEY_MS31_ORDER, null);
        // Null means nothing was written: the header JSON is blank, the header parses to null, or
        // the detail list is missing or empty.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
            return null;
        } else {
            SaleNoteEntity_MS31 MS31OrderEntity = JsonUtils.fromJson(json, new TypeToken<SaleNoteEntity_MS31>() {
            }.getType());
            if (MS31OrderEntity == null) {
                return null;
            }
            List<SaleNoteDetailEntity_TS09> ts09OrderDetailEntityList = getOrderDetailEntityList(mCurrentCustomerEntity.getCustomerID());
            if (ts09OrderDetailEntityList == null || ts09OrderDetailEntityList.size() == 0)
                return null;
            // Both upload entries below are tied to this visit record ID.
            String mVisitRecordTID = bundle.getString("\u901a\u8fc7getArguments()\u4f20\u9012\u8fc7\u6765\u7684\u62dc\u8bbf\u8bb0\u5f55\uff08VisitRecord\uff09\u5bf9\u5e94KEY");
            SaleNoteEntity_MS31.DAO ms31OrderDao = new SaleNoteEntity_MS31.DAO(context);
            //保存ms31数据
            ms31OrderDao.save(MS31OrderEntity);

            // The header's upload entry is built from its own TID, while the detail entry below
            // passes the column name "TID" and the whole list.
            SyncTaskManager.createUploadData(context, mVisitRecordTID, "MS31_SaleNote", MS31OrderEntity.getTID());
            SaleNoteDetailEntity_TS09.DAO ts09DetailOrderDao = new SaleNoteDetailEntity_TS09.DAO(context);
            //保存ts09订单明细数据
            ts09DetailOrderDao.save(ts09OrderDetailEntityList);
            // An exception from either DAO or from createUploadData leaves save() before this
            // point, so true is returned only after all four steps have run.
            SyncTaskManager.createUploadData(context, mVisitRecordTID, "TS09_SaleNoteDetail", "TID", ts09OrderDetailEntityList);

            return true;
        }
    }

    public void setErrorList(String customerID, List<String> list) {
        if (list == null || list.size() == 0) {
            // A null or empty list removes the key instead of storing an empty JSON array.
            remove(customerID + ".ErrorList").commit();
        } else {
            putString(customerID + ".ErrorList", JsonUtils.toJson(list)).commit();
        }
    }

    /**
     * 保存单据明细表数据
     *
     * @param customerID 用于区分客户
     */
    public void setOrderDetailEntityList(String customerID, List<SaleNoteDetailEntity_TS09> list) {
        if (list == null || list.size() == 0) {
            remove(customerID + "." + SP_KEY_TS09_ORDER_DETAIL).commit();
        } else {
            putString(customerID + "." + SP_KEY_TS09_ORDER_DETAIL, JsonUtils.toJson(list)).commit();
        }
    }

    /**
     * Only null removes the header; any non-null entity is stored, and save() then relies on the
     * detail list to decide whether to write anything.
     */
    public void setOrderEntity(String customerID, SaleNoteEntity_MS31 MS31OrderEntity) {
        if (MS31OrderEntity == null) {
            remove(customerID + "." + SP_KEY_MS31_ORDER).commit();
        } else {
            putString(customerID + "." + SP_KEY_MS31_ORDER, JsonUtils.toJson(MS31OrderEntity)).commit();
        }
    }
}
