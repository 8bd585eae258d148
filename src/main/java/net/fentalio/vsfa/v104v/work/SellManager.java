/*
 * Keeps the in-progress sell step of a visit as strings in the base class's store named
 * "SellData": customer, visit ID, order type, remark, total, an error list, and the sold and also
 * product lists, with the lists kept as JSON. Each setter removes its key when given a null, empty
 * or blank value, so later reads see the key as unset. save first writes an order with detail
 * lines for the also goods against the customer's warehouse. It then writes a sale note with
 * detail lines against the vehicle warehouse. Each step lowers the matching stock counts and
 * queues its new rows for upload, so the setters must have stored the lists before save runs.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS06_Product_Entity;
import net.fentalio.vsfa.v104v.work.entity.MS118_OrderGoodsEntity;
import net.fentalio.vsfa.v104v.work.entity.MS31_SaleNoteEntity;
import net.fentalio.vsfa.v104v.work.entity.RS53_CustomerWarehouseEntity;
import net.fentalio.vsfa.v104v.work.entity.TS09_SaleNoteDetailEntity;
import net.fentalio.vsfa.v104v.work.entity.TS44_OrderGoodsDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;

public class SellManager extends WorkBaseStateManager {
    /**
     * The first three keys and the total key are literal Chinese text used as store keys; renaming
     * any of them leaves values saved under the old key unreadable.
     */
    private final static String SP_KEY_ERROR_LIST = "错误信息";
    private final static String SP_KEY_SELL_DATA_DETAIL = "销售商品数据";
    private final static String SP_KEY_AlSO_DATA_DETAIL = "还货商品数据";

    private final static String SP_KEY_CUSTOMER_ID = "SP_KEY_CUSTOMER_ID";
    private final static String SP_KEY_VISIT_ID = "SP_KEY_VISIT_ID";
    private final static String SP_KEY_CUSTOMER_NAME = "SP_KEY_CUSTOMER_NAME";
    private final static String SP_KEY_TOTAL = "今日销售总金额";
    private final static String SP_KEY_REMARK = "Remark";


    /**
     * The first constructor also passes the work ID to the base class along with the "SellData"
     * store name.
     */
    public SellManager(String workID) {
        super(workID, "SellData");
    }
    public SellManager() {
        super("SellData");
    }

    @Override
    public List<String> check(Context context, Bundle BundleIn) {
        return getErrorList();
    }

    /**
     * Returns a new mutable list on each call, and an empty one rather than null when nothing is
     * stored, which lets both save paths test isEmpty directly.
     */
    public List<OrderDetailProductEntity> getAlsoDataAndDetail() {
        List<OrderDetailProductEntity> result = new LinkedList<OrderDetailProductEntity>();
        String json = getString(SP_KEY_AlSO_DATA_DETAIL, null);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
            return result;
        }
        result.addAll(JsonUtils.<List<OrderDetailProductEntity>>fromJson(json, new TypeToken<ArrayList<OrderDetailProductEntity>>() {
        }.getType()));
        return result;
    }

    /**
     * A null or empty list deletes the key, so the next read returns an empty list; the change is
     * committed before returning.
     */
    public void setAlsoDataAndDetail(List<OrderDetailProductEntity> list) {
        if (list == null || list.isEmpty()) {
            remove(SP_KEY_AlSO_DATA_DETAIL);
        } else {
            putString(SP_KEY_AlSO_DATA_DETAIL, JsonUtils.toJson(list));
        }
        commit();
    }

    /**
     * Returns an empty string when unset; the value is copied into both the also-goods order
     * header and the sale note header.
     */
    public String getCustomerID() {
        return getString(SP_KEY_CUSTOMER_ID,"");
    }

    public void setCustomerID(String value) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(value)) {
            remove(SP_KEY_CUSTOMER_ID).commit();
        } else {
            putString(SP_KEY_CUSTOMER_ID, value).commit();
        }
    }

    public String getCustomerName() {
        return getString(SP_KEY_CUSTOMER_NAME,"");
    }

    public void setCustomerName(String value) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(value)) {
            remove(SP_KEY_CUSTOMER_NAME).commit();
        } else {
            putString(SP_KEY_CUSTOMER_NAME, value).commit();
        }
    }

    /**
     * Returns null, not an empty list, both when nothing is stored and when the stored JSON parses
     * to null or an empty list, so callers such as check must handle null.
     */
    public List<String> getErrorList() {
        String json = getString(SP_KEY_ERROR_LIST, null);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
            return null;
        }
        List<String> result = JsonUtils.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result;
    }

    public void setErrorList(List<String> value) {
        if (value == null || value.size() == 0) {
            remove(SP_KEY_ERROR_LIST).commit();
            return;
        }
        putString(SP_KEY_ERROR_LIST, JsonUtils.toJson(value)).commit();
    }

    /**
     * Defaults to "01" when no type is stored; saveMS31AndTS09 copies it into the sale note.
     */
    public String getOrderType()
    {
        return getString("OrderType","01");
    }

    public void setOrderType(String type)
    {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(type)) {
            remove("OrderType");
        } else {
            putString("OrderType",type);
        }
        commit();
    }

    public String getRemark()
    {
        return getString(SP_KEY_REMARK,"");
    }

    public void setRemark(String remark)
    {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(remark)) {
            remove(SP_KEY_REMARK);
        } else {
            putString(SP_KEY_REMARK,remark);
        }
        commit();
    }

    public List<OrderDetailProductEntity> getSaleDataAndDetail() {
        List<OrderDetailProductEntity> result = new LinkedList<OrderDetailProductEntity>();

        String json = getString(SP_KEY_SELL_DATA_DETAIL, null);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
            return result;
        }
        result.addAll(JsonUtils.<List<OrderDetailProductEntity>>fromJson(json, new TypeToken<ArrayList<OrderDetailProductEntity>>() {
        }.getType()));

        return result;
    }

    public void setSaleDataAndDetail(List<OrderDetailProductEntity> entities) {
        if (entities == null || entities.isEmpty()) {
            remove(SP_KEY_SELL_DATA_DETAIL);
        } else {
            putString(SP_KEY_SELL_DATA_DETAIL, JsonUtils.toJson(entities));
        }
        commit();
    }

    /**
     * Finds or creates the stock row for a detail line, keyed by product ID joined with stock
     * status, for example "P1" and "0" giving "P10". Batch is not part of the key, so a new row
     * takes the batch of the first line that creates it. The new row is put into the caller's map,
     * so later lines with the same key share that object and keep lowering its count.
     */
    private StockEntity getStockEntity(Map<String, StockEntity> stockMap, TS44_OrderGoodsDetailEntity detail) {
        String key = detail.getProductID() + detail.getStockSatus();
        StockEntity stock = stockMap.get(key);
        if (stock == null) {
            stock = StockEntity.getEntity();
            stock.setProductID(detail.getProductID());
            stock.setBatch(detail.getBatch());
            stock.setStockSatus(detail.getStockSatus());
            stockMap.put(key, stock);
        }
        return stock;
    }
    /**
     * Same lookup as the overload above, for sale note lines.
     */
    private StockEntity getStockEntity(Map<String, StockEntity> stockMap, TS09_SaleNoteDetailEntity detail) {
        String key = detail.getProductID() + detail.getStockSatus();
        StockEntity stock = stockMap.get(key);
        if (stock == null) {
            stock = StockEntity.getEntity();
            stock.setProductID(detail.getProductID());
            stock.setBatch(detail.getBatch());
            stock.setStockSatus(detail.getStockSatus());
            stockMap.put(key, stock);
        }
        return stock;
    }

    /**
     * NumberUtils.getPrice normalises the stored total on both write and read.
     */
    public String getTotalAmount() {
        String totalSum = getString(SP_KEY_TOTAL, null);
        return NumberUtils.getPrice(totalSum);
    }

    public void setTotalAmount(String totalAmount) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(totalAmount)) {
            remove(SP_KEY_TOTAL);
        } else {
            putString(SP_KEY_TOTAL, NumberUtils.getPrice(totalAmount));
        }
        commit();
    }

    public String getVisitID() {
        return getString(SP_KEY_VISIT_ID,"");
    }

    public void setVisitID(String value) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(value)) {
            remove(SP_KEY_VISIT_ID).commit();
        } else {
            putString(SP_KEY_VISIT_ID, value).commit();
        }
    }

    @Override
    public Boolean save(Context contextIn, Bundle BundleIn) throws Exception {
        String warehouseID = VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance());
        Map<String, StockEntity> stockMap = new StockEntity.Dao(contextIn).getSaleProductStockCount(warehouseID);
        StockOperationPresentation.getInstance().saveUnpackData(stockMap);

        // Both writers get the visit record ID taken from the incoming bundle, and it tags every
        // upload task they queue.
        saveMS118AndTS44List(contextIn, getVisitRecordID(BundleIn));
        saveMS31AndTS09(contextIn, getVisitRecordID(BundleIn), stockMap);
        return true;
    }

    private void saveMS118AndTS44List(Context contextIn, String visitRecordID) throws Exception {
        // With no also goods stored, nothing is written and no stock changes.
        List<OrderDetailProductEntity> backList = getAlsoDataAndDetail();
        if (backList.isEmpty()) {
            return;
        }
        //-----------------------------------------保存订单 ----------------------------//
        MS118_OrderGoodsEntity orderGoodsEntity = MS118_OrderGoodsEntity.getEntity(visitRecordID, 700);
        // The header uses use type "07" and a zero total; the 700 given to getEntity is also the
        // starting detail sequence below.
        orderGoodsEntity.setUseTypeKey("07");
        orderGoodsEntity.setCustomerID(getCustomerID());
        orderGoodsEntity.setCustomerName(getCustomerName());
        orderGoodsEntity.setVisitID(getVisitID());
        orderGoodsEntity.setTotalSum("0.00");
        orderGoodsEntity.setVehicleID(VSfaConfig.getVehicleID(VSfaApplication.getInstance()));

        //---------------------------------------保存明细数据-----------------------------------------///
        int detailID = 700;
        List<TS44_OrderGoodsDetailEntity> TS4Entities = new LinkedList<TS44_OrderGoodsDetailEntity>();
        for (OrderDetailProductEntity e : backList) {
            if (e.getSubItems() == null || e.getSubItems().isEmpty()) {
                continue;
            }
            for (OrderUseTypeDetailProduct u : e.getSubItems()) {
                // A count that cannot be read as an int becomes 0 and produces no line; negative
                // counts are non-zero and still produce one.
                int productCount = Utils.obj2int(u.getProductCount(), 0);
                if (productCount != 0) {
                    TS44_OrderGoodsDetailEntity detail = TS44_OrderGoodsDetailEntity.getEntity(visitRecordID, ++detailID);
                    detail.setProductName(e.getProductName());
                    detail.setProductID(e.getProductID());
                    detail.setUnit(u.getProductUnit());
                    detail.setUseTypeKey(u.getUseTypeKey());
                    detail.setStockSatus(u.getStockSatus());
                    detail.setBatch("");
                    detail.setCount(NumberUtils.getInt(productCount));
                    detail.setPrice(NumberUtils.getPrice(u.getProductPrice()));

                    TS4Entities.add(detail);
                }
                int bigProductCount = Utils.obj2int(u.getBigProductCount(), 0);
                if (bigProductCount != 0) {
                    TS44_OrderGoodsDetailEntity detail = TS44_OrderGoodsDetailEntity.getEntity(visitRecordID, ++detailID);
                    detail.setOrderGoodsID(orderGoodsEntity.getTID());
                    detail.setProductName(e.getBigProductName());
                    detail.setProductID(e.getBigProductID());
                    detail.setUnit(u.getBigProductUnit());
                    detail.setUseTypeKey(u.getUseTypeKey());
                    detail.setStockSatus(u.getStockSatus());
                    detail.setBatch("");
                    detail.setCount(NumberUtils.getInt(bigProductCount));
                    detail.setPrice(NumberUtils.getPrice(u.getBigProductPrice()));

                    TS4Entities.add(detail);
                }
            }
        }
        // If every count was zero, no header, lines or stock changes are saved.
        if (TS4Entities.isEmpty()) {
            return;
        }
        // Stock comes from the customer's own warehouse, found by the header's customer ID, not
        // from the vehicle map built in save.
        String customerWarehouseID = RS53_CustomerWarehouseEntity.DAO.getWarehouseID(orderGoodsEntity.getCustomerID());
        Map<String, StockEntity> stockMap = new StockEntity.Dao(contextIn).getSaleProductStockCount(customerWarehouseID);
        List<StockEntity> stockEntities = new ArrayList<StockEntity>();
        for (TS44_OrderGoodsDetailEntity detail : TS4Entities) {
            // Every line gets the header's TID here, including small-unit lines, which did not set
            // it in the loop above.
            detail.setOrderGoodsID(orderGoodsEntity.getTID());

            // Each line lowers its stock row by its own count, with an unreadable count taken as
            // 0. Example: a row at 10 and a line of 3 leave 7.
            StockEntity stockEntity = getStockEntity(stockMap, detail);
            stockEntity.setWarehouseID(customerWarehouseID);
            stockEntities.add(stockEntity);

            //客户仓库对还货商品出库
            stockEntity.setCount(NumberUtils.getInt(Utils.obj2int(stockEntity.getCount(), 0) - Utils.obj2int(detail.getCount(), 0)));
        }
        //----------------------------保存 还货商品----------------------------//
        new MS118_OrderGoodsEntity.DAO(contextIn).save(orderGoodsEntity);
        // The header, lines and stock rows are all saved before any upload task is queued.
        new TS44_OrderGoodsDetailEntity.DAO(contextIn).save(TS4Entities);

        //---------------------------更新库存信息-----------------------------//

        new StockEntity.Dao(contextIn).save(stockEntities);

        // The header is queued by its TID and the lines by their TID column; the changed stock
        // rows get no upload task here.
        SyncTaskManager.createUploadData(visitRecordID, "MS118_OrderGoods", orderGoodsEntity.getTID());
        SyncTaskManager.createUploadData(visitRecordID, "TS44_OrderGoodsDetail", "TID", TS4Entities);
    }

    private void saveMS31AndTS09(Context contextIn, String visitRecordID, Map<String, StockEntity> stockMap) throws Exception {
        // The also list is appended after the sold list, so also goods appear on this sale note as
        // well as on the order written by saveMS118AndTS44List.
        List<OrderDetailProductEntity> saleList = new LinkedList<OrderDetailProductEntity>();
        saleList.addAll(getSaleDataAndDetail());
        saleList.addAll(getAlsoDataAndDetail());
        if (saleList.isEmpty()) {
            return;
        }
        //-----------------------------------------保存订单 ----------------------------//
        MS31_SaleNoteEntity MS31Entity = MS31_SaleNoteEntity.newEntity4Sell(getVisitID());
        MS31Entity.setVisit(getVisitID());
        MS31Entity.setCustomer(getCustomerID());
        MS31Entity.setCustomerName(getCustomerName());
        //注意这里是用的车仓
        MS31Entity.setWarehouseID(VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance()));
        MS31Entity.setVechileID(VSfaConfig.getVehicleID(VSfaApplication.getInstance()));
        // Sales account and person are copied from the header's own AccountID and PersonName
        // values.
        MS31Entity.setSalesAccountID(MS31Entity.getAccountID());
        MS31Entity.setSalesPersonName(MS31Entity.getPersonName());
        MS31Entity.setOrderType(getOrderType());
        MS31Entity.setRemark(getRemark());

        List<TS09_SaleNoteDetailEntity> TS09Entities = new LinkedList<TS09_SaleNoteDetailEntity>();
        // Product data is loaded through mContext, the base class's context, not through
        // contextIn.
        Map<String, MS06_Product_Entity> productMap = new MS06_Product_Entity.Dao(mContext).getAllProductMap();
        BigDecimal totalSum = new BigDecimal(0);
        // i is the note-wide line sequence, pre-incremented so the first line gets 6; j counts
        // emitted lines within one product and restarts at 0 for each product. Example: two
        // products, each with one small and one big line, give (j, i) pairs of (0,6), (1,7),
        // (0,8), (1,9).
        int i = 5;
        for (OrderDetailProductEntity e : saleList) {
            if (e.getSubItems() == null || e.getSubItems().isEmpty()) {
                continue;
            }
            int j = 0;
            for (OrderUseTypeDetailProduct u : e.getSubItems()) {
                int productCount = Utils.obj2int(u.getProductCount(), 0);
                if (productCount != 0) {
                    TS09_SaleNoteDetailEntity detail = TS09_SaleNoteDetailEntity.newEntity(MS31Entity.getTID(), productMap, u, null, productCount, j, ++i);
                    TS09Entities.add(detail);
                    // BigDecimal keeps the sum exact; a missing or unparsable amount adds 0.
                    totalSum = totalSum.add(Utils.obj2BigDecimal(detail.getAmount(), 0.0));
                    j++;
                }
                int bigProductCount = Utils.obj2int(u.getBigProductCount(), 0);
                if (bigProductCount != 0) {
                    TS09_SaleNoteDetailEntity detail = TS09_SaleNoteDetailEntity.newEntity_Big(MS31Entity.getTID(), productMap, u, null, bigProductCount, j, ++i);
                    TS09Entities.add(detail);
                    totalSum = totalSum.add(Utils.obj2BigDecimal(detail.getAmount(), 0.0));
                    j++;
                }
            }
        }
        // If no sub item had a non-zero count, no note is saved and stock is untouched.
        if (TS09Entities.isEmpty()) {
            return;
        }
        // Total and receivable are both the summed line amounts, and discount, collection status
        // and write-off are zeroed. Example: lines of 12.50 and 7.50 give a sum of 20.00 for both.
        MS31Entity.setTotalSum(NumberUtils.getPrice(totalSum));
        MS31Entity.setPrivilege("0");//优惠
        MS31Entity.setReceivable(NumberUtils.getPrice(totalSum));//应收款
        MS31Entity.setCollectionStauts("0");//是否收款
        MS31Entity.setVerification("0.00");//核销
        //----------------------------保存订单和明细数据----------------------------//

        new MS31_SaleNoteEntity.DAO(contextIn).save(MS31Entity);
        SyncTaskManager.createUploadData(visitRecordID, "MS31_SaleNote", MS31Entity.getTID());
        new TS09_SaleNoteDetailEntity.DAO(contextIn).sortSave(TS09Entities);
        SyncTaskManager.createUploadData(visitRecordID, "TS09_SaleNoteDetail", "TID", TS09Entities);

        //-----------------------修改StockEntity------------------------//

        List<StockEntity> stockEntities = new ArrayList<StockEntity>(TS09Entities.size());
        // Lines sharing a product and status reuse one row from the map, and the contains check
        // lists that row once, so it is saved once with every decrement applied. Example: a row at
        // 10 with lines of 2 and 3 ends as one row at 5.
        for (TS09_SaleNoteDetailEntity detail : TS09Entities) {

            StockEntity stockEntity = getStockEntity(stockMap, detail);

            if (!stockEntities.contains(stockEntity)) {
                stockEntities.add(stockEntity);
            }

            //注意这里是车仓，所以直接修改的stockEntity
            stockEntity.setCount(NumberUtils.getInt(Utils.obj2int(stockEntity.getCount(), 0) - Utils.obj2int(detail.getCount(), 0)));
        }

        // Saves the changed entries of the shared vehicle map; this method queues no upload task
        // for them.
        new StockEntity.Dao(contextIn).save(stockEntities);
    }
}
