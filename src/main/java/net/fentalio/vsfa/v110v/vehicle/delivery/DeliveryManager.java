/*
 * Keeps the state of a delivery visit step under fixed keys through the base state manager:
 * customer, visit ID, delivery orders, their product detail lines, total amount and an error list.
 * Lists and maps are stored as JSON, and blank or empty input removes the key instead of storing
 * it. Orders and their detail lines are kept apart and joined again by order TID. On save, it
 * loads product stock for one warehouse and hands that map to the stock presentation. For each
 * stored order it then builds and saves a sale note (MS31) with detail lines (TS09), queues upload
 * records, subtracts the delivered counts from the same stock map, updates the order status and
 * records the next expected delivery.
 */
package net.fentalio.vsfa.v110v.vehicle.delivery;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;
import net.fentalio.vsfa.v104v.work.entity.MS06_Product_Entity;
import net.fentalio.vsfa.v104v.work.entity.MS31_SaleNoteEntity;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v104v.work.entity.TS09_SaleNoteDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.MS93_DeliveryOrderStatusEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;

public class DeliveryManager extends WorkBaseStateManager {
    /**
     * Orders and details are stored under separate keys below, so each setter can clear its own
     * key without touching the others.
     */
    private static final String SP_KEY_CUSTOMER_ID = "SP_KEY_CUSTOMER_ID";
    private static final String SP_KEY_CUSTOMER_NAME = "SP_KEY_CUSTOMER_NAME";
    private static final String SP_KEY_DELIVERY_DATA = "SP_KEY_DELIVERY_DATA";
    private static final String SP_KEY_DELIVERY_DATA_DETAIL = "SP_KEY_DELIVERY_DATA_DETAIL";
    private static final String SP_KEY_ERROR_LIST = "SP_KEY_ERROR_LIST";
    private static final String SP_KEY_DELIVERY_TOTAL_AMOUNT = "SP_KEY_DELIVERY_TOTAL_AMOUNT";
    private static final String SP_KEY_VISIT_ID = "SP_KEY_VISIT_ID";

    public DeliveryManager(String strVisitTemplateID){
        super(strVisitTemplateID, "DeliveryData");
    }

    public DeliveryManager(){
        super("DeliveryData");
    }

    @Override
    public List<String> check(Context context, Bundle bundle) {
        return getErrorList();
    }

    public String getCustomerID() {
        return getString(SP_KEY_CUSTOMER_ID, "");
    }
    public void setCustomerID(String strID) {
        // Blank or whitespace-only IDs clear the key, so getCustomerID then falls back to the
        // empty string.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(strID)){
            remove(SP_KEY_CUSTOMER_ID).commit();
        }else{
            putString(SP_KEY_CUSTOMER_ID, strID).commit();
        }
    }
    public String getCustomerName() {
        return getString(SP_KEY_CUSTOMER_NAME, "");
    }
    public void setCustomerName(String strName) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(strName)){
            remove(SP_KEY_CUSTOMER_NAME).commit();
        }else{
            putString(SP_KEY_CUSTOMER_NAME, strName).commit();
        }
    }

    public List<MS92_DeliveryOrderEntity> getDeliveryData() {
        LinkedList<MS92_DeliveryOrderEntity> result = new LinkedList<>();
        // The null default lets the blank check return a fresh empty list instead of parsing
        // anything.
        String strValue = getString(SP_KEY_DELIVERY_DATA, null);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(strValue)) {
            return result;
        }
        return JsonUtils.fromJson(strValue, new TypeToken<List<MS92_DeliveryOrderEntity>>() {
        }.getType());
    }

    public void setDeliveryData(List<MS92_DeliveryOrderEntity> deliveryOrderList) {
        // Null or empty lists remove the key, so a later getDeliveryData returns an empty list.
        if ((deliveryOrderList == null) || (deliveryOrderList.size() == 0)) {
            remove(SP_KEY_DELIVERY_DATA).commit();
        } else {
            putString(SP_KEY_DELIVERY_DATA,JsonUtils.toJson(deliveryOrderList)).commit();
        }
    }
    /**
     * The detail map is keyed by delivery order TID, matching the keys written by
     * setOrderAndOrderDetailMapNew.
     */
    public Map<String, LinkedList<OrderDetailProductEntity>> getDeliveryDataDetailNew() {
        HashMap<String, LinkedList<OrderDetailProductEntity>> result = new HashMap<>();
        String strValue = getString(SP_KEY_DELIVERY_DATA_DETAIL, null);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(strValue)) {
            return result;
        }
        // The TypeToken makes Gson rebuild each value as a LinkedList, even though the setter
        // accepts any List.
        return JsonUtils.fromJson(strValue, new TypeToken<HashMap<String, LinkedList<OrderDetailProductEntity>>>() {
        }.getType());
    }

    public void setDeliveryDataDetailNew(Map<String, List<OrderDetailProductEntity>> deliveryOrderDetailMap) {
        if ((deliveryOrderDetailMap == null) || (deliveryOrderDetailMap.size() == 0)) {
            remove(SP_KEY_DELIVERY_DATA_DETAIL).commit();
        } else {
            putString(SP_KEY_DELIVERY_DATA_DETAIL,JsonUtils.toJson(deliveryOrderDetailMap)).commit();
        }
    }

    public String getDliveryTotalAmount() {
        // The amount is passed through NumberUtils.getPrice on read as well as on write, so
        // callers always see it in that price format.
        return NumberUtils.getPrice(getString(SP_KEY_DELIVERY_TOTAL_AMOUNT, null));
    }
    public void setDliveryTotalAmount(String strAmount) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(strAmount)) {
            remove(SP_KEY_DELIVERY_TOTAL_AMOUNT).commit();
        } else {
            putString(SP_KEY_DELIVERY_TOTAL_AMOUNT, NumberUtils.getPrice(strAmount)).commit();
        }
    }

    public List<String> getErrorList() {
        String strValue = getString(SP_KEY_ERROR_LIST, null);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(strValue)) {
            // Callers get null rather than an empty list, both here and when the stored array
            // parses to nothing.
            return null;
        }
        List<String> list = JsonUtils.fromJson(strValue, new TypeToken<ArrayList<String>>() {
        }.getType());

        if (list == null || list.isEmpty()) {
            return null;
        }
        return list;
    }

    public void setErrorList(List<String> errorList) {
        if ((errorList == null) || (errorList.size() == 0)) {
            remove(SP_KEY_ERROR_LIST).commit();
        } else {
            putString(SP_KEY_ERROR_LIST, JsonUtils.toJson(errorList)).commit();
        }
    }

    /**
     * Rebuilds the pairing in stored order using a LinkedHashMap. An order with no detail entry
     * maps to null, and detail entries whose TID matches no stored order are dropped.
     */
    public Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity>> getOrderAndOrderDetailMapNew() {
        Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity>> map = new LinkedHashMap<>();
        List<MS92_DeliveryOrderEntity> orderList = getDeliveryData();
        Map<String, LinkedList<OrderDetailProductEntity>> orderDetailMap = getDeliveryDataDetailNew();
        for (MS92_DeliveryOrderEntity deliveryOrderEntity: orderList) {
            map.put(deliveryOrderEntity, orderDetailMap.get(deliveryOrderEntity.getTID()));
        }
        return map;
    }

    /**
     * The map must be non-null. Its iteration order becomes the stored order, and an empty map
     * removes both the order key and the detail key.
     */
    public void setOrderAndOrderDetailMapNew(Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity>> orderAndOrderDetailMap) {
        List<MS92_DeliveryOrderEntity> deliveryOrderList = new LinkedList<>();
        LinkedHashMap<String, List<OrderDetailProductEntity>> orderAndOrderDetailNewMap = new LinkedHashMap<>();

        for (Map.Entry<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity>> entry: orderAndOrderDetailMap.entrySet()) {
            deliveryOrderList.add(entry.getKey());
            orderAndOrderDetailNewMap.put(entry.getKey().getTID(), entry.getValue());
        }
        setDeliveryData(deliveryOrderList);
        setDeliveryDataDetailNew(orderAndOrderDetailNewMap);
    }

    public String getVisitID() {
        return getString(SP_KEY_VISIT_ID, "");
    }

    public void setVisitID(String strID) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(strID)){
            remove(SP_KEY_VISIT_ID).commit();
        }else{
            putString(SP_KEY_VISIT_ID, strID).commit();
        }
    }

    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        // This map is read once. It is handed to saveUnpackData before any sale note is built, and
        // the same instance is later decremented per detail line.
        // Without the stock limit the stock is the virtual vehicle's, whose warehouse is the account
        // (StockOperationPresentation_MPU.initFakeStockProduct empties the others).
        Map<String, StockEntity> unPackStockMap = new StockEntity.Dao(context).getSaleProductStockCount(CM01_LesseeCM.isEnableStockLimit()
                ? VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance()) : VSfaConfig.getLastLoginEntity().getAccountID());
        // The stock map is loaded once for the whole save, so deductions from one order are
        // visible to the next.
        StockOperationPresentation.getInstance().saveUnpackData(unPackStockMap);
        String strVisitRecordID = getVisitRecordID(bundle);
        saveMS31AndTS09(strVisitRecordID, unPackStockMap);
        return true;
    }

    /**
     * Does nothing when no orders are stored. Each order is processed in turn, and an exception
     * part-way through leaves the earlier orders already saved.
     */
    private void saveMS31AndTS09(String strVisitRecordID, Map<String, StockEntity> unPackStockMap) throws Exception {
        Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity>> orderMapFromSp = getOrderAndOrderDetailMapNew();
        if(orderMapFromSp.isEmpty()){
            return;
        }

        Map<String, MS06_Product_Entity> allProductMapForTS06 = new MS06_Product_Entity.Dao(mContext).getAllProductMap();
        MS31_SaleNoteEntity.DAO ms31Dao = new MS31_SaleNoteEntity.DAO(mContext);
        TS09_SaleNoteDetailEntity.DAO ts09Dao = new TS09_SaleNoteDetailEntity.DAO(mContext);
        // One counter numbers sale notes and detail lines together. For example, the first order
        // gets 700. A sub-item with both a small and a big count then gets 701 and 702, and the
        // next order starts at 703.
        int seraialNumber=700;
        for (Map.Entry<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity>> entry : orderMapFromSp.entrySet()){
            MS92_DeliveryOrderEntity deliveryOrderEntity = entry.getKey();
            MS31_SaleNoteEntity ms31Item = saveMS31AndTS09_getMS31(deliveryOrderEntity,seraialNumber);
            List<TS09_SaleNoteDetailEntity> listDetail = new LinkedList<>();
            seraialNumber++;
            // A null detail list is treated as empty, so the order still gets its status and
            // delivery-date updates below.
            for (OrderDetailProductEntity detailItem : entry.getValue() == null ? new LinkedList<OrderDetailProductEntity>() : entry.getValue()) {
                List<OrderUseTypeDetailProduct> orderUseTypeDetailProductEntityList = detailItem.getSubItems();
                if (orderUseTypeDetailProductEntityList == null || orderUseTypeDetailProductEntityList.isEmpty()) {
                    continue;
                }
                // The line index restarts at 0 for each product detail, not for each sale note.
                int iDetailIndex = 0;
                for (OrderUseTypeDetailProduct orderUseTypeDetailProductEntity : orderUseTypeDetailProductEntityList) {
                    // A missing or non-numeric count falls back to 0, which produces no line.
                    int iProductCount = Utils.obj2int(orderUseTypeDetailProductEntity.getProductCount(), 0);
                    // A sub-item yields at most two lines, the small-unit line first and then the
                    // big-unit line from newEntity_Big. Each line advances both the line index and
                    // the serial number.
                    if(iProductCount!=0) {
                        listDetail.add(TS09_SaleNoteDetailEntity.newEntity(ms31Item.getTID(),allProductMapForTS06,orderUseTypeDetailProductEntity,null,iProductCount,iDetailIndex,seraialNumber));
                        iDetailIndex++;
                        seraialNumber++;
                    }
                    int iBigProductCount = Utils.obj2int(orderUseTypeDetailProductEntity.getBigProductCount(), 0);
                    if(iBigProductCount!=0){
                        listDetail.add(TS09_SaleNoteDetailEntity.newEntity_Big(ms31Item.getTID(),allProductMapForTS06,orderUseTypeDetailProductEntity,null,iBigProductCount,iDetailIndex,seraialNumber));
                        iDetailIndex++;
                        seraialNumber++;
                    }
                }//for in subItems
            }//for in detail

            // A sale note is written only if at least one non-zero line exists. Status "04" is set
            // on the in-memory order that the status DAO call below receives.
            if(!listDetail.isEmpty()) {
                deliveryOrderEntity.setOrderStatusKey("04");
                //保存数据
                ms31Dao.save(ms31Item);
                //保存数据成功后，将数据保存到数据同步管理器
                SyncTaskManager.createUploadData(strVisitRecordID, "MS31_SaleNote", ms31Item.getTID());
                // The header is saved and queued for upload before its lines, and stock is
                // deducted only after both have been saved.
                ts09Dao.sortSave(listDetail);
                //保存数据成功后，将数据保存到数据同步管理器
                SyncTaskManager.createUploadData(strVisitRecordID, "TS09_SaleNoteDetail", "TID", listDetail);
                // Deducts from the shared map, so when two orders deliver the same product, the
                // second deduction starts from the first one's result.
                saveMS31AndTS09_saveStock(unPackStockMap, listDetail);
            }
            // Runs for every order, including those that produced no sale note.
            new MS93_DeliveryOrderStatusEntity.Dao(mContext)
                    .changeDeliveryOrderStatusAndUploadData(deliveryOrderEntity, strVisitRecordID);
            DeliveryExpectedDeliveryDateModel.saveWhenNeedNextDelivery(deliveryOrderEntity, strVisitRecordID);
        }//for in orderMapFromSp
    }

    /**
     * The visit and customer come from this manager's stored state, and the warehouse and vehicle
     * come from config. Total and receivable both equal the order's delivery money, and privilege
     * and verification start at "0.00".
     */
    private MS31_SaleNoteEntity saveMS31AndTS09_getMS31(MS92_DeliveryOrderEntity deliveryOrderEntity,int seraialNumber) {
        MS31_SaleNoteEntity ms31Item = MS31_SaleNoteEntity.newEntity4Delivery(getVisitID(), deliveryOrderEntity.getTID(),seraialNumber);
        ms31Item.setVisit(getVisitID());
        ms31Item.setSaleNumber(deliveryOrderEntity.getOrderNumber());
        ms31Item.setCustomer(getCustomerID());
        ms31Item.setCustomerName(getCustomerName());
        ms31Item.setSalesAccountID(deliveryOrderEntity.getAccountID());
        ms31Item.setSalesPersonName(deliveryOrderEntity.getPersonName());
        ms31Item.setWarehouseID(VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance()));
        ms31Item.setVechileID(VSfaConfig.getVehicleID(VSfaApplication.getInstance()));
        String strDeliveryMoney = deliveryOrderEntity.getDeliveryMoney();
        ms31Item.setTotalSum(strDeliveryMoney);
        // The remark is read straight from the MS92_DeliveryOrder table by order TID, not from the
        // stored entity.
        ms31Item.setRemark(DBHelper.getStringByArgs("SELECT Remark FROM MS92_DeliveryOrder WHERE TID = ?1", new String[]{deliveryOrderEntity.getTID()}));
        ms31Item.setPrivilege("0.00");
        ms31Item.setReceivable(strDeliveryMoney);
        ms31Item.setCollectionStauts("0");
        ms31Item.setVerification("0.00");
        return ms31Item;
    }

    /**
     * Only the stock entries touched by these lines are saved, each one once.
     */
    private void saveMS31AndTS09_saveStock(Map<String, StockEntity> unPackStockMap, List<TS09_SaleNoteDetailEntity> listDetail) throws Exception {
        ArrayList<StockEntity> listStock = new ArrayList<>();
        for (TS09_SaleNoteDetailEntity entity:
                listDetail) {
            StockEntity stockEntity;
            // The lookup key is the product ID concatenated with the stock status. A missing entry
            // is logged and thrown as a RuntimeException, after this order's sale note and lines
            // have already been saved.
            if((stockEntity = unPackStockMap.get(entity.getProductID()+entity.getStockSatus())) == null){
                LogEx.e("DeliveryManager", "配送设置最新库存时获取到的产品的库存==null"
                        ,"理论上不存在,除非库存数据有异常"
                        ,"name",entity.getProduct()
                        ,"ProductID",entity.getProductID()
                        ,"StockSatus",entity.getStockSatus()
                        ,"ts64.Count",entity.getCount()
                );
                throw new RuntimeException(String.format("配送设置最新库存时获取不到名为“%s”状态为%s的库存数据!",entity.getProduct(),entity.getStockSatus()));
            }
            // contains relies on StockEntity equality, so several lines for the same product and
            // status add one entry.
            if(!listStock.contains(stockEntity)){
                listStock.add(stockEntity);
            }
            // For example, a stored count of 10 and a line count of 3 leave 7. Non-numeric values
            // are read as 0.
            stockEntity.setCount(NumberUtils.getInt(Utils.obj2int(stockEntity.getCount(), 0) - Utils.obj2int(entity.getCount(), 0)));
        }
        new StockEntity.Dao(mContext).save(listStock);
    }
}
