/*
 * Keeps a return-sales draft (the product detail list and the total amount) in the
 * "ReturnSalesData_MPU" store, and on save turns it into one return header with its detail lines,
 * raises stock counts and queues the upload. save reads the stored details, expands them into
 * detail lines and builds the header from the bundle and the login config. It then hands both to
 * two stock writers. The first links the lines to the header, adds every line's quantity to the
 * vehicle warehouse and writes the header and lines. The second adds lines with return type key
 * "02" to the customer's warehouse. setDetailList and setTotalAmount must run before save, because
 * save reads only what they stored.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.RS53_CustomerWarehouseEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;

public class ReturnSalesManager_MPU extends WorkBaseStateManager {
    private static final String SP_KEY_DATA_DETAIL = "DATA_DETAIL";
    private static final String SP_KEY_TOTAL_AMOUNT = "SP_KEY_TOTAL_AMOUNT";
    public ReturnSalesManager_MPU(String visitRecordID) {
        super(visitRecordID, "ReturnSalesData_MPU");
    }
    public ReturnSalesManager_MPU() {
        super("ReturnSalesData_MPU");
    }

    /**
     * An empty stored value, whitespace-only JSON and a JSON array with no elements all come back
     * as null, so callers test for null rather than for size.
     */
    public List<OrderDetailProductEntity_MPU> getDetailList() {
        String json = getString(SP_KEY_DATA_DETAIL,null);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(json))
        {
            return null;
        }
        List<OrderDetailProductEntity_MPU> list = JsonUtils.fromJson(json, new TypeToken<ArrayList<OrderDetailProductEntity_MPU>>(){}.getType());
        return list == null || list.isEmpty() ? null : list;
    }
    /**
     * A null or empty list clears the key instead of storing an empty array, which matches
     * getDetailList returning null for both; the change is committed at once.
     */
    public void setDetailList(List<OrderDetailProductEntity_MPU> detailList) {
        if(detailList == null || detailList.size() == 0)
        {
            remove(SP_KEY_DATA_DETAIL);
        }
        else{
            putString(SP_KEY_DATA_DETAIL,JsonUtils.toJson(detailList));
        }
        commit();
    }

    /**
     * The stored value was already run through NumberUtils.getPrice by setTotalAmount and passes
     * through it again on read; when nothing is stored, getPrice receives null.
     */
    public String getTotalAmount() {
        return NumberUtils.getPrice(getString(SP_KEY_TOTAL_AMOUNT,null));
    }
    /**
     * Blank input removes the key; any other value is stored after NumberUtils.getPrice
     * formatting, and each branch commits.
     */
    public void setTotalAmount(String totalAmount) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(totalAmount))
        {
            remove(SP_KEY_TOTAL_AMOUNT).commit();
        }
        else {
            putString(SP_KEY_TOTAL_AMOUNT, NumberUtils.getPrice(totalAmount)).commit();
        }
    }

    /**
     * Returns null, not false, when there are no stored details or no unit has a count of at least
     * 1, so nothing is written; otherwise both stock writers run and true is returned.
     */
    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        List<OrderDetailProductEntity_MPU> detailList = getDetailList();
        if(detailList==null || detailList.isEmpty())return null;
        List<TS10_SalesReturnDetailEntity> ts10List = save_getTS10List(getVisitRecordID(bundle), detailList);
        if(ts10List.isEmpty())return  null;
        MS32_SalesReturnEntity ms32 = save_getMs32(bundle);
        saveMS32AndTS10List(context,getVisitRecordID(bundle),ms32,ts10List);
        saveMS118AndTS44List(context,getVisitRecordID(bundle),ms32,ts10List);
        return  true;
    }

    /**
     * Adds returned quantities back into the customer's warehouse stock, but only for lines whose
     * return type key is "02". Rows are matched on product ID plus batch plus the fixed status
     * "01", whatever status the line itself carries; for example, stock count 10 plus a return of
     * 3 gives 13.
     */
    private void saveMS118AndTS44List( Context context, String visitRecordID, MS32_SalesReturnEntity ms32, List<TS10_SalesReturnDetailEntity> ts10List) throws Exception {
        String warehouseId = RS53_CustomerWarehouseEntity.DAO.getWarehouseID(ms32.getCustomerID());
        Map<String, StockEntity> stockEntityMap = new StockEntity.Dao(context).getSaleProductStockCount(warehouseId);
        ArrayList<StockEntity> saveList = new ArrayList<>(ts10List.size());
        for(TS10_SalesReturnDetailEntity ts10 : ts10List) {
            if("02".equals(ts10.getReturnTypeKey())) {
                StockEntity item = save_getCustomerStockEntity(stockEntityMap, ts10);
                item.setWarehouseID(warehouseId);
                saveList.add(item);
                item.setCount(NumberUtils.getInt(Utils.obj2int(item.getCount(), 0) + Utils.obj2int(ts10.getReturnNum(), 0)));
            }
        }
        new StockEntity.Dao(context).save(saveList);
    }

    /**
     * Every line, whatever its return type, adds its quantity to the vehicle warehouse stock row
     * keyed by product, batch and the line's own stock status. The header and lines are written
     * before the stock rows, then two upload tasks are queued: one for the header by its TID and
     * one for the lines keyed on their TID column.
     */
    private void saveMS32AndTS10List(Context context, String visitRecordID, MS32_SalesReturnEntity ms32, List<TS10_SalesReturnDetailEntity> ts10List) throws Exception {
        String warehouseId = VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance());
        Map<String, StockEntity> stockEntityMap = new StockEntity.Dao(context).getSaleProductStockCount(warehouseId);
        ms32.setWarehouseID(warehouseId);
        ArrayList<StockEntity> saveList = new ArrayList<>(ts10List.size());
        for(TS10_SalesReturnDetailEntity ts10 : ts10List) {
            // The header's TID is the visit record ID, so every line points back to this visit's
            // return.
            ts10.setSalesReturnID(ms32.getTID());
            StockEntity item = save_getStockEntity(stockEntityMap, ts10);
            // Lines with the same product, batch and status share one map entry; the contains
            // check keeps it in saveList once while both quantities add onto it, e.g. returns of 2
            // and 5 on stock 0 give 7.
            if(!saveList.contains(item)) saveList.add(item);
            item.setCount(NumberUtils.getInt(Utils.obj2int(item.getCount(), 0) + Utils.obj2int(ts10.getReturnNum(), 0)));
        }
        new MS32_SalesReturnEntity.DAO(context).save(ms32);
        new TS10_SalesReturnDetailEntity.DAO(context).sortSave(ts10List);
        new StockEntity.Dao(context).save(saveList);
        SyncTaskManager.createUploadData(visitRecordID, "MS32_SalesReturn", ms32.getTID());
        SyncTaskManager.createUploadData(visitRecordID, "TS10_SalesReturnDetail", "TID", ts10List);
    }

    /**
     * Looks up or creates the status "01" stock row for a line; a new row is also put into the
     * map, so later lines with the same key add onto it instead of creating another.
     */
    private StockEntity save_getCustomerStockEntity(Map<String, StockEntity> stockEntityMap, TS10_SalesReturnDetailEntity ts10LocalReturn) {
        StockEntity stockItem = stockEntityMap.get(ts10LocalReturn.getProductID() + ts10LocalReturn.getBatch()+"01");
        if(stockItem == null) {
            stockItem = StockEntity.getEntity();
            stockItem.setProductID(ts10LocalReturn.getProductID());
            stockItem.setBatch(ts10LocalReturn.getBatch());
            stockItem.setStockSatus("01");
            stockEntityMap.put(ts10LocalReturn.getProductID() + ts10LocalReturn.getBatch()+"01", stockItem);
        }
        return stockItem;
    }

    /**
     * Builds the header from the bundle, the last login and the current clock; the logged-in
     * person is applicant, approver and maker, and the approval time equals the return time. The
     * total comes from the stored amount, not from summing the line amounts.
     */
    private MS32_SalesReturnEntity save_getMs32(Bundle bundle) {
        MS32_SalesReturnEntity entity = new MS32_SalesReturnEntity();
        entity.setIsDelete("0");
        entity.setTID(getVisitRecordID(bundle));//退货单主表与拜访记录主表的TID相同
        entity.setSalesReturnNO(VSfaConfig.getSerialNumber());
        entity.setReturnDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setReturnDateTime(VSfaInnerClock.getCurrentDateTime4DB());

        entity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());

        entity.setCustomerID(getCustomerId(bundle));//客户ID
        entity.setCustomerName(getCustomerName(bundle));
        entity.setSalesAccountID(entity.getAccountID());//申请人
        entity.setSalesPersonName(VSfaConfig.getLastLoginEntity().getPersonName());//申请人姓名
        entity.setStatus(CM01_LesseeCM.getDefaultStatus4Ms32());
        entity.setApprovalAccountID(entity.getAccountID());
        entity.setApprovalPersonID(entity.getPersonID());
        entity.setApprovalPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        entity.setApprovalDateTime(entity.getReturnDateTime());
        entity.setMakerAccountID(entity.getAccountID());
        entity.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        entity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());

        entity.setVisitID(getVisitRecordID(bundle));
        entity.setDeliveryTaskID(VSfaConfig.getDeliveryTaskID());
        entity.setVechileID(VSfaConfig.getVehicleID(VSfaApplication.getInstance()));
        entity.setNumberTypeKey("01");
        entity.setRemark("");
        entity.setTotalSum(NumberUtils.getPrice(getTotalAmount()));
        entity.setCollectionStauts("0");
        entity.setVerification("0.00");
        return entity;
    }

    /**
     * Same lookup as save_getCustomerStockEntity, but keyed on the line's own stock status.
     * Because batch is always empty here, the key is product ID plus status, e.g. "P1" and "01"
     * give "P101".
     */
    private StockEntity save_getStockEntity(Map<String, StockEntity> stockEntityMap, TS10_SalesReturnDetailEntity ts10LocalReturn) {
        StockEntity stockItem = stockEntityMap.get(ts10LocalReturn.getProductID() + ts10LocalReturn.getBatch() + ts10LocalReturn.getStockSatus());
        if(stockItem == null) {
            stockItem = StockEntity.getEntity();
            stockItem.setProductID(ts10LocalReturn.getProductID());
            stockItem.setBatch(ts10LocalReturn.getBatch());
            stockItem.setStockSatus(ts10LocalReturn.getStockSatus());
            stockEntityMap.put(ts10LocalReturn.getProductID() + ts10LocalReturn.getBatch() + ts10LocalReturn.getStockSatus(), stockItem);
        }
        return stockItem;
    }

    /**
     * Flattens detail product, then use-type sub-items, then units into one line per unit with a
     * count of at least 1. Products without sub-items and units with zero, negative or unparsable
     * counts are skipped. Line TIDs come from RandomUtils.getFixedUUID with the visit record ID
     * and an index that advances only for kept units.
     */
    private List<TS10_SalesReturnDetailEntity> save_getTS10List(String recordID, List<OrderDetailProductEntity_MPU> detailList) {
        List<TS10_SalesReturnDetailEntity> ts10List = new ArrayList<TS10_SalesReturnDetailEntity>();
        int index=0;
        for (OrderDetailProductEntity_MPU detailProduct : detailList) {
            List<OrderUseTypeDetailProduct_MPU> subItems = detailProduct.getSubItems();
            if(subItems == null || subItems.isEmpty()) continue;
            for (OrderUseTypeDetailProduct_MPU productUse : subItems) {
                for (ProductUnit unit : productUse.getUnits()) {
                    if(Utils.obj2int(unit.getProductCount(), 0)<1) continue;
                    TS10_SalesReturnDetailEntity ts10LocalReturn = new TS10_SalesReturnDetailEntity();
                    ts10LocalReturn.setTID(RandomUtils.getFixedUUID(recordID, index++));
                    ts10LocalReturn.setIsDelete(false);
                    ts10LocalReturn.setProductID(unit.getProductID());
                    ts10LocalReturn.setProductName(unit.getProductName());
                    ts10LocalReturn.setUnitName(unit.getProductUnit());
                    ts10LocalReturn.setBarCode(unit.getBarCode());
                    ts10LocalReturn.setSpec(unit.getSpec());
                    ts10LocalReturn.setBatch("");
                    ts10LocalReturn.setReturnNum(unit.getProductCount());
                    // Lines with use type key "02" carry price "0", so their amount is 0 while
                    // their quantity still counts toward stock.
                    ts10LocalReturn.setReturnPice("02".equals(productUse.getUseTypeKey()) ? "0" : unit.getProductPrice());
                    // Amount is quantity times price as BigDecimal, with unparsable values read as
                    // 0; e.g. 3 at "2.50" gives 7.50 before NumberUtils.getPrice formats it.
                    ts10LocalReturn.setAmount(NumberUtils.getPrice(Utils.obj2BigDecimal(ts10LocalReturn.getReturnNum(), 0d)
                            .multiply(Utils.obj2BigDecimal(ts10LocalReturn.getReturnPice(), 0d))));
                    ts10LocalReturn.setCostPrice(unit.getCostPrice());
                    // Left empty here; saveMS32AndTS10List fills it with the header TID.
                    ts10LocalReturn.setSalesReturnID("");

                    // Stock status comes from the parent detail product, so all units under one
                    // product share it, and it decides which vehicle stock row they update.
                    ts10LocalReturn.setStockSatus(detailProduct.getStockStatus());
                    ts10LocalReturn.setReturnTypeKey(productUse.getUseTypeKey());
                    ts10List.add(ts10LocalReturn);
                }
            }
        }
        return ts10List;
    }
}
