/*
 * Keeps the working state of one delivery visit (customer, visit ID, delivery orders, each order's
 * product details, total amount and an error list) as strings or JSON under fixed keys in the
 * keyed store that WorkBaseStateManager provides, and turns that state into sale notes on save.
 * Orders and their details are stored under two separate keys and joined again by order TID. check
 * reports the stored error list. save reads only what the setters stored earlier, so they must run
 * first; it then writes a sale note with detail rows for each stored order, queues both for
 * upload, and records each order's status and next delivery.
 */
package net.fentalio.vsfa.v110v.vehicle.delivery;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;
import net.fentalio.vsfa.v104v.work.entity.MS06_Product_Entity;
import net.fentalio.vsfa.v104v.work.entity.MS31_SaleNoteEntity;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v104v.work.entity.TS09_SaleNoteDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.MS93_DeliveryOrderStatusEntity;

public class DeliveryManager_MPU extends WorkBaseStateManager {
    /**
     * Keys in the base store. Each setter below removes its key for blank or empty input and
     * otherwise writes and commits, so a getter's empty default means "not set".
     */
    private static final String SP_KEY_CUSTOMER_ID = "SP_KEY_CUSTOMER_ID";
    private static final String SP_KEY_CUSTOMER_NAME = "SP_KEY_CUSTOMER_NAME";
    private static final String SP_KEY_VISIT_ID = "SP_KEY_VISIT_ID";
    private static final String SP_KEY_DELIVERY_DATA = "SP_KEY_DELIVERY_DATA";
    private static final String SP_KEY_DELIVERY_DATA_DETAIL = "SP_KEY_DELIVERY_DATA_DETAIL";
    private static final String SP_KEY_DELIVERY_TOTAL_AMOUNT = "SP_KEY_DELIVERY_TOTAL_AMOUNT";
    private static final String SP_KEY_ERROR_LIST = "SP_KEY_ERROR_LIST";

    public DeliveryManager_MPU(String spName) {
        super(spName, "DeliveryData");
    }

    public DeliveryManager_MPU() {
        super("DeliveryData");
    }

    @Override
    public List<String> check(Context currentActivity, Bundle args) {
        // getErrorList returns null rather than an empty list when nothing is stored, so callers
        // get null when there are no errors.
        return getErrorList();
    }

    /**
     * 客户ID
     */
    public String getCustomerID() {
        return this.getString(SP_KEY_CUSTOMER_ID, "");
    }

    /**
     * 客户ID
     */
    public void setCustomerID(String customerID) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(customerID)) {
            remove(SP_KEY_CUSTOMER_ID).commit();
        }else {
            this.putString(SP_KEY_CUSTOMER_ID, customerID).commit();
        }
    }

    /**
     * 客户名称
     */
    public String getCustomerName() {
        return this.getString(SP_KEY_CUSTOMER_NAME, "");
    }

    /**
     * 客户名称
     */
    public void setCustomerName(String customerName) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(customerName)) {
            remove(SP_KEY_CUSTOMER_NAME).commit();
        }else {
            this.putString(SP_KEY_CUSTOMER_NAME, customerName).commit();
        }
    }

    /**
     * 获取配送订单数据
     */
    public List<MS92_DeliveryOrderEntity> getDeliveryData() {
        // An empty list is returned only when nothing is stored; otherwise the list comes straight
        // from the JSON parse.
        LinkedList<MS92_DeliveryOrderEntity> resultList = new LinkedList<>();
        String json = getString(SP_KEY_DELIVERY_DATA, null);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(json)){
            return resultList;
        }
        Type type = new TypeToken<List<MS92_DeliveryOrderEntity>>(){}.getType();
        return JsonUtils.fromJson(json, type);
    }

    /**
     * 设置配送订单数据
     */
    public void setDeliveryData(List<MS92_DeliveryOrderEntity> deliveryOrder){
        if(deliveryOrder == null || deliveryOrder.size() == 0){
            remove(SP_KEY_DELIVERY_DATA).commit();
        }else{
            putString(SP_KEY_DELIVERY_DATA, JsonUtils.toJson(deliveryOrder)).commit();
        }
    }

    /**
     * 获取订单明细数据
     */
    public Map<String, LinkedList<OrderDetailProductEntity_MPU>> getDeliveryDataDetailNew() {
        // The map is keyed by delivery order TID; getOrderAndOrderDetailMapNew relies on that key
        // to find each order's details.
        HashMap<String, LinkedList<OrderDetailProductEntity_MPU>> resultMap = new HashMap<>();
        String json = getString(SP_KEY_DELIVERY_DATA_DETAIL, null);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(json)){
            return resultMap;
        }
        Type type = new TypeToken<HashMap<String, LinkedList<OrderDetailProductEntity_MPU>>>(){}.getType();
        return JsonUtils.fromJson(json, type);
    }

    /**
     * 设置订单明细数据
     */
    public void setDeliveryDataDetailNew(Map<String, List<OrderDetailProductEntity_MPU>> deliveryOrderDetail){
        if(deliveryOrderDetail == null || deliveryOrderDetail.size() == 0){
            remove(SP_KEY_DELIVERY_DATA_DETAIL).commit();
        }else{
            putString(SP_KEY_DELIVERY_DATA_DETAIL, JsonUtils.toJson(deliveryOrderDetail)).commit();
        }
    }

    /**
     * 配送总金额
     */
    public String getDliveryTotalAmount() {
        // The stored value may be absent here, in which case null is passed to
        // NumberUtils.getPrice.
        return NumberUtils.getPrice(getString(SP_KEY_DELIVERY_TOTAL_AMOUNT,null));
    }

    /**
     * 配送总金额
     */
    public void setDliveryTotalAmount(String value) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(value)) {
            remove(SP_KEY_DELIVERY_TOTAL_AMOUNT).commit();
        }else {
            // The amount is normalized by NumberUtils.getPrice before storing, so the getter
            // formats an already formatted value.
            this.putString(SP_KEY_DELIVERY_TOTAL_AMOUNT, NumberUtils.getPrice(value)).commit();
        }
    }

    /**获取附加说明数据*/
    public List<String> getErrorList(){
        String json = getString(SP_KEY_ERROR_LIST, null);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
            return null;
        }
        List<String> mapList = JsonUtils.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        if(mapList == null || mapList.isEmpty()){
            return null;
        }
        return mapList;
    }

    /**设置附加说明数据*/
    public void setErrorList(List<String> errorList){
        if(errorList == null || errorList.size() == 0){
            remove(SP_KEY_ERROR_LIST).commit();
        }else{
            putString(SP_KEY_ERROR_LIST, JsonUtils.toJson(errorList)).commit();
        }
    }

    /**
     * 获取销售单和明细<br>
     * 外部不允许修改其子项
     */
    public Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> getOrderAndOrderDetailMapNew() {
        // A LinkedHashMap keeps the orders in their stored sequence, which is the order save
        // processes them in.
        Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> deliveryOrderListMap = new LinkedHashMap<>();
        List<MS92_DeliveryOrderEntity> deliveryOrderList = getDeliveryData();
        Map<String, LinkedList<OrderDetailProductEntity_MPU>> deliveryOrderDetailMap = getDeliveryDataDetailNew();
        for (MS92_DeliveryOrderEntity deliveryOrder : deliveryOrderList) {
            // An order whose TID has no entry in the detail map is mapped to null, not to an empty
            // list.
            deliveryOrderListMap.put(deliveryOrder,deliveryOrderDetailMap.get(deliveryOrder.getTID()));
        }
        return deliveryOrderListMap;
    }

    /**
     * Splits the joined map back into the order list and a TID-keyed detail map. If two orders
     * share a TID, the later one's details overwrite the earlier ones. An empty map removes both
     * keys.
     */
    public void setOrderAndOrderDetailMapNew(Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> deliveryOrderListMap) {
        List<MS92_DeliveryOrderEntity> deliveryOrderList = new LinkedList<>();
        Map<String, List<OrderDetailProductEntity_MPU>> deliveryOrderDetailMap = new LinkedHashMap<>();
        for (Map.Entry<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> objectListEntry :
                deliveryOrderListMap.entrySet()) {
            deliveryOrderList.add(objectListEntry.getKey());
            deliveryOrderDetailMap.put(objectListEntry.getKey().getTID(),objectListEntry.getValue());
        }
        setDeliveryData(deliveryOrderList);
        setDeliveryDataDetailNew(deliveryOrderDetailMap);
    }


    /**
     * 本次拜访的ID
     */
    public String getVisitID() {
        return this.getString(SP_KEY_VISIT_ID, "");
    }

    /**
     * 本次拜访的ID
     */
    public void setVisitID(String visitID) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(visitID)) {
            remove(SP_KEY_VISIT_ID).commit();
        }else {
            this.putString(SP_KEY_VISIT_ID, visitID).commit();
        }
    }

    @Override
    public Boolean save(Context currentActivity, Bundle args) throws Exception {
        // The visit record ID from the arguments is used only to tag upload tasks; the sale notes
        // themselves carry the stored visit ID. Exceptions from saving propagate, and true is
        // returned only when no exception is thrown.
        String visitRecordID = getVisitRecordID(args);

        saveMS31AndTS09(visitRecordID);

        return true;
    }

    /**
     * 保存销售单
     */
    private void saveMS31AndTS09(String visitRecordID) throws Exception{
        // When no orders are stored, nothing is written and no upload or status task is created.
        Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> orderAndOrderDetailMap = getOrderAndOrderDetailMapNew();

        if(orderAndOrderDetailMap.isEmpty()){
            return;
        }

        // All products are loaded once, keyed for lookup, and shared by every detail row built
        // below.
        Map<String, MS06_Product_Entity> productEntityMap = new MS06_Product_Entity.Dao(mContext).getAllProductMap();

        MS31_SaleNoteEntity.DAO ms31Dao = new MS31_SaleNoteEntity.DAO(mContext);
        TS09_SaleNoteDetailEntity.DAO ts09Dao = new TS09_SaleNoteDetailEntity.DAO(mContext);

        // One running index serves both sale notes and detail rows. With it at 700, the first note
        // gets 700 and the counter moves to 701. If that order has two non-zero units, they
        // receive 701 and 702. The counter then ends at 703, which the next order's note gets.
        int ms31Indez=700;
        for (Map.Entry<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> objectListEntry :
                orderAndOrderDetailMap.entrySet()) {
            MS92_DeliveryOrderEntity deliveryOrder = objectListEntry.getKey();
            MS31_SaleNoteEntity saleNoteEntity =  saveMS31AndTS09_getMS31(deliveryOrder,ms31Indez);
            List<TS09_SaleNoteDetailEntity> ts09List = new LinkedList<>();

            // The detail list for every order is stored under its TID. An order with no
            // stored entry maps to null here and is treated as having no detail rows.
            List<OrderDetailProductEntity_MPU> orderDetailProductList = objectListEntry.getValue();
            if(orderDetailProductList == null){
                orderDetailProductList = new LinkedList<>();
            }
            // Advanced after the note takes its index, so that note's first detail row starts one
            // higher.
            ms31Indez++;
            for (OrderDetailProductEntity_MPU orderDetailProduct : orderDetailProductList) {
                // Products without sub-items add no rows but still let the order reach the status
                // update below.
                if(orderDetailProduct.getSubItems() == null || orderDetailProduct.getSubItems().isEmpty()){
                    continue;
                }
                // Row positions restart at 0 for each product, so positions are numbered per
                // product, not per sale note.
                int ts09Index = 0;
                for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProductMPU : orderDetailProduct.getSubItems()) {
                    for (ProductUnit productUnit : orderUseTypeDetailProductMPU.getUnits()) {
                        // Only units whose count converts to a non-zero int become rows; obj2int
                        // falls back to 0 here.
                        int count = Utils.obj2int(productUnit.getProductCount(),0);
                        if(count == 0){
                            continue;
                        }
                        ts09List.add(TS09_SaleNoteDetailEntity.newEntity( saleNoteEntity.getTID(),
                                productEntityMap, orderUseTypeDetailProductMPU,productUnit,
                                null,count,ts09Index,ms31Indez));
                        ts09Index++;
                        ms31Indez++;
                    }
                }
            }
            // The sale note and its rows are saved and queued only when at least one unit had a
            // non-zero count. The status key is set first, so the status call below receives the
            // changed order.
            if(!ts09List.isEmpty()) {
                deliveryOrder.setOrderStatusKey("04");
                ms31Dao.save(saleNoteEntity);
                SyncTaskManager.createUploadData(visitRecordID, "MS31_SaleNote", saleNoteEntity.getTID());
                // Detail rows are saved through sortSave and queued together, keyed by their TID
                // column.
                ts09Dao.sortSave(ts09List);
                SyncTaskManager.createUploadData(visitRecordID, "TS09_SaleNoteDetail", "TID", ts09List);
            }
            // The status update and the next-delivery check run for every order, including orders
            // that produced no sale note.
            new MS93_DeliveryOrderStatusEntity.Dao(mContext).changeDeliveryOrderStatusAndUploadData(deliveryOrder,visitRecordID);
            DeliveryExpectedDeliveryDateModel.saveWhenNeedNextDelivery(deliveryOrder,visitRecordID);
        }
    }

    /**
     * Builds the sale note header from the delivery order, from the stored visit and customer
     * values, and from the vehicle and warehouse configured for the application.
     */
    private MS31_SaleNoteEntity saveMS31AndTS09_getMS31(MS92_DeliveryOrderEntity deliveryOrderEntity,int index) {
        MS31_SaleNoteEntity saleNoteEntity = MS31_SaleNoteEntity.newEntity4Delivery(getVisitID(),deliveryOrderEntity.getTID(),index);
        saleNoteEntity.setVisit(getVisitID());
        saleNoteEntity.setSaleNumber(deliveryOrderEntity.getOrderNumber());
        saleNoteEntity.setCustomer(getCustomerID());
        saleNoteEntity.setCustomerName(getCustomerName());
        saleNoteEntity.setSalesAccountID(deliveryOrderEntity.getAccountID());
        saleNoteEntity.setSalesPersonName(deliveryOrderEntity.getPersonName());
        saleNoteEntity.setWarehouseID(VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance()));
        saleNoteEntity.setVechileID(VSfaConfig.getVehicleID(VSfaApplication.getInstance()));
        String deliveryMoney = deliveryOrderEntity.getDeliveryMoney();
        // Both the total and the receivable equal the order's delivery money, because the
        // privilege is fixed at zero and nothing is collected yet.
        saleNoteEntity.setTotalSum(deliveryMoney);
        // The remark is read from the MS92_DeliveryOrder table by TID at save time, not from the
        // entity held in the store.
        String remark = DBHelper.getStringByArgs("SELECT Remark FROM MS92_DeliveryOrder WHERE TID = ?1", new String[]{deliveryOrderEntity.getTID()});
        saleNoteEntity.setRemark(remark);
        saleNoteEntity.setPrivilege("0.00");
        saleNoteEntity.setReceivable(deliveryMoney);
        saleNoteEntity.setCollectionStauts("0");
        saleNoteEntity.setVerification("0.00");
        return saleNoteEntity;
    }
}
