/*
 * Keeps the in-progress sale of a route visit in key-value storage under the "SellData_MPU" group:
 * customer, visit, order type, remark, two product lists, scanned SKUs, totals and validation
 * errors. Each setter writes text or JSON and commits. check runs count and price rules over every
 * unit of the sale list and adds messages to the stored errors. save turns the stored lists into
 * database rows in two steps. First the also-list becomes an MS118 order with TS44 details and
 * lowers customer-warehouse stock. Then the sale and also lists together become one MS31 note with
 * TS09 details, and both steps queue upload tasks under the visit record ID.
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
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper;
import net.fentalio.vsfa.v006v.scan.ScannedSkuHolder;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS06_Product_Entity;
import net.fentalio.vsfa.v104v.work.entity.MS118_OrderGoodsEntity;
import net.fentalio.vsfa.v104v.work.entity.MS31_SaleNoteEntity;
import net.fentalio.vsfa.v104v.work.entity.RS53_CustomerWarehouseEntity;
import net.fentalio.vsfa.v104v.work.entity.TS09_SaleNoteDetailEntity;
import net.fentalio.vsfa.v104v.work.entity.TS44_OrderGoodsDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;

//线路执行-销售开单-销售管理
public class SellManager_MPU extends WorkBaseStateManager {
    /**
     * Both constructors bind this manager to the "SellData_MPU" storage group; this one also hands
     * a state key to the base class.
     */
    public SellManager_MPU(String stateKey) {
        super(stateKey, "SellData_MPU");
    }

    public SellManager_MPU() {
        super( "SellData_MPU");
    }

    @Override
    public List<String> check(Context context, Bundle data){
        // Starts from errors already stored through setErrorList; getErrorList gives null when
        // none are stored, hence the fresh list. New messages are only added to the returned list,
        // not written back.
        List<String> errorList = getErrorList();
        if(errorList == null)
            errorList = new ArrayList<>();
        // When this build flag is false, the stored errors come back without any product checks.
        if (!BuildConfig.IS_DEV_FOR_JMLMF) {
            return errorList;
        }
        List<OrderDetailProductEntity_MPU> saleList = getSaleDataAndDetail();
        StringBuilder stringBuilder = new StringBuilder();
        final String fmt = "\n　　　　";
        // Products without sub-items are skipped, so only units that actually exist are checked.
        for (OrderDetailProductEntity_MPU orderDetailSaleGetProduct : saleList) {
            if (orderDetailSaleGetProduct.getSubItems() == null || orderDetailSaleGetProduct.getSubItems().isEmpty()) {
                continue;
            }
            for(OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct : orderDetailSaleGetProduct.getSubItems()){
                for(ProductUnit product:orderUseTypeDetailProduct.getUnits()){
                    // One builder is reused for every unit, so it is cleared first to keep one
                    // unit's messages from leaking into the next.
                    stringBuilder.delete(0,stringBuilder.length());
                    // A missing or non-numeric count falls back to 0 and is reported like an
                    // explicit zero.
                    if(Utils.obj2int(product.getProductCount(),0) == 0){
                        stringBuilder.append(fmt);
                        stringBuilder.append("数量需要大于0");
                    }
                    BigDecimal iPrice = Utils.obj2BigDecimal(product.getProductPrice());
                    if (iPrice.compareTo(BigDecimal.ZERO) <= 0) {
                        stringBuilder.append(fmt);
                        stringBuilder.append("销售价需要大于0");
                    }
                    BigDecimal iCostPrice = Utils.obj2BigDecimal(product.getCostPrice());
                    if (iCostPrice.compareTo(BigDecimal.ZERO) <= 0) {
                        stringBuilder.append(fmt);
                        stringBuilder.append("成本价需要大于0");
                    }
                    // Compared separately from the zero checks: price 5 with cost 6 adds this
                    // message, while price 5 with cost 0 only adds the cost message, because 5 is
                    // not below 0.
                    if (iPrice.compareTo(iCostPrice) < 0){
                        stringBuilder.append(fmt);
                        stringBuilder.append("销售价");
                        stringBuilder.append(NumberUtils.getPrice(iPrice));
                        stringBuilder.append("需要≥成本价");
                        stringBuilder.append(NumberUtils.getPrice(iCostPrice));
                    }
                    // The product name is prefixed only when some rule failed. Each message
                    // already starts with a line break plus full-width spaces, so the failures
                    // list under the name.
                    if(stringBuilder.length() > 0){
                        stringBuilder.insert(0,product.getProductName());
                        errorList.add(stringBuilder.toString());
                    }
                }
            }
        }
        return errorList;
    }

    private static final String SP_KEY_AlSO_DATA_DETAIL = "还货商品数据";

    //获取退货商品数据及详情
    public List<OrderDetailProductEntity_MPU> getAlsoDataAndDetail() {
        // A missing key falls back to the empty LinkedList passed here, which lets save call
        // isEmpty on the result without a null check.
        return JsonUtils.fromJson(getString(SP_KEY_AlSO_DATA_DETAIL, null),
                new TypeToken<ArrayList<OrderDetailProductEntity_MPU>>() {}.getType(), new LinkedList<OrderDetailProductEntity_MPU>());
    }

    //设置退货商品数据及详情
    public void setAlsoDataAndDetail(List<OrderDetailProductEntity_MPU> cachedStatusList) {
        // A null or empty list removes the key rather than storing an empty array, so the getter
        // returns its fallback.
        if (cachedStatusList == null || cachedStatusList.isEmpty())
            remove(SP_KEY_AlSO_DATA_DETAIL);
        else
            putString(SP_KEY_AlSO_DATA_DETAIL, JsonUtils.toJson(cachedStatusList));
        commit();
    }

    private static final String SP_KEY_CUSTOMER_ID = "SP_KEY_CUSTOMER_ID";
    public String getCustomerID() {
        return getString(SP_KEY_CUSTOMER_ID, "");
    }
    public void setCustomerID(String customerID) {
        // A blank ID removes the key, so getCustomerID then returns "".
        if (TextUtils.isEmptyOrOnlyWhiteSpace(customerID)) {
            remove(SP_KEY_CUSTOMER_ID).commit();
        } else {
            putString(SP_KEY_CUSTOMER_ID, customerID).commit();
        }
    }

    private static final String SP_KEY_CUSTOMER_NAME = "SP_KEY_CUSTOMER_NAME";
    public String getCustomerName() {
        return getString(SP_KEY_CUSTOMER_NAME, "");
    }
    public void setCustomerName(String customerName) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(customerName)) {
            remove(SP_KEY_CUSTOMER_NAME).commit();
        } else {
            putString(SP_KEY_CUSTOMER_NAME, customerName).commit();
        }

    }

    final private static String SP_KEY_ERROR_LIST = "错误信息";
    public List<String> getErrorList() {
        String json = getString(SP_KEY_ERROR_LIST, null);
        // Both a missing entry and an empty decoded list come back as null, never as an empty
        // list.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
            return null;
        }
        List<String> list = JsonUtils.fromJson(json,
                new TypeToken<ArrayList<String>>() {}.getType());
        if(list == null || list.isEmpty())
            return null;
        else
            return list;
    }

    public void setErrorList(List<String> value){
        // An empty list clears the entry, which keeps getErrorList returning null instead of an
        // empty list.
        if ((value == null || value.size() == 0))
            remove(SP_KEY_ERROR_LIST).commit();
        else
            putString(SP_KEY_ERROR_LIST, JsonUtils.toJson(value)).commit();
    }

    private static final String SP_KEY_ORDER_TYPE = "OrderType";

    /**
     * 获取订单类型
     *
     * @return 订单类型，默认01
     */
    public String getOrderType() {
        // With nothing stored, or after setOrderType was given a blank value, the type is "01".
        return getString(SP_KEY_ORDER_TYPE, "01");
    }

    /**
     * 设置订单类型
     *
     * @param value 订单类型，为空时清除
     */
    public void setOrderType(String value) {
        // Clearing rather than storing blank makes getOrderType fall back to "01".
        if (TextUtils.isEmptyOrOnlyWhiteSpace(value))
            remove(SP_KEY_ORDER_TYPE);
        else
            putString(SP_KEY_ORDER_TYPE, value);
        commit();
    }

    private static final String SP_KEY_REMARK = "Remark";

    public String getRemark() {
        return getString(SP_KEY_REMARK, "");
    }

    public void setRemark(String value) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(value))
            remove(SP_KEY_REMARK);
        else
            putString(SP_KEY_REMARK, value);
        commit();
    }

    private static final String SP_KEY_SELL_DATA_DETAIL = "销售商品数据";

    //获取销售商品数据及详情
    public List<OrderDetailProductEntity_MPU> getSaleDataAndDetail() {
        return JsonUtils.fromJson(getString(SP_KEY_SELL_DATA_DETAIL, null),
                new TypeToken<ArrayList<OrderDetailProductEntity_MPU>>() {}.getType(), new LinkedList<OrderDetailProductEntity_MPU>());
    }

    //设置销售商品数据及详情
    public void setSaleDataAndDetail(List<OrderDetailProductEntity_MPU> cachedStatusList) {
        if (cachedStatusList == null || cachedStatusList.isEmpty())
            remove(SP_KEY_SELL_DATA_DETAIL);
        else
            putString(SP_KEY_SELL_DATA_DETAIL, JsonUtils.toJson(cachedStatusList));
        commit();
    }

    public ScannedSkuHolder getScannedSkuHolder() {
        // Read back in save and handed to every TS09 detail it builds.
        return getObjectFromJson("ScannedSkuHolder", ScannedSkuHolder.class);
    }

    public void setScannedSkuHolder(ScannedSkuHolder value) {
        putObjectAsJson("ScannedSkuHolder", value).commit();
    }

    /**
     * Looks up stock by product ID joined with stock status. When absent, it creates an entity
     * carrying this detail's product, batch and status and puts it in the map. Later details with
     * the same product and status then keep lowering the same object.
     */
    private StockEntity getStockEntity(Map<String, StockEntity> stockEntityMap, TS44_OrderGoodsDetailEntity detailEntity) {
        String key = detailEntity.getProductID() + detailEntity.getStockSatus();
        StockEntity stockEntity = stockEntityMap.get(key);
        if (stockEntity == null) {
            stockEntity = StockEntity.getEntity();
            stockEntity.setProductID(detailEntity.getProductID());
            stockEntity.setBatch(detailEntity.getBatch());
            stockEntity.setStockSatus(detailEntity.getStockSatus());
            stockEntityMap.put(key, stockEntity);
        }
        return stockEntity;
    }


    final private static String SP_KEY_TOTAL = "今日销售总金额";

    public String getTotalAmount() {
        // The setter already stores a formatted value; this formats again on read, so a missing
        // entry also passes through NumberUtils.getPrice.
        return NumberUtils.getPrice(getString(SP_KEY_TOTAL, null));
    }

    public void setTotalAmount(String value) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(value))
            remove(SP_KEY_TOTAL);
        else
            putString(SP_KEY_TOTAL, NumberUtils.getPrice(value));
        commit();
    }

    /**
     * In-memory copy of the stored total info, read from storage on first access.
     */
    private ProductTotalInfoHelper.TotalInfo4All mTotalInfo;

    public ProductTotalInfoHelper.TotalInfo4All getTotalInfo() {
        if (mTotalInfo == null) {
            mTotalInfo = getObjectFromJson("TotalInfo", ProductTotalInfoHelper.TotalInfo4All.class);
        }
        return mTotalInfo;
    }

    /**
     * Updates the cache and storage together so getTotalInfo never returns a stale cached value
     * after a set.
     */
    public void setTotalInfo(ProductTotalInfoHelper.TotalInfo4All value) {
        mTotalInfo = value;
        putObjectAsJson("TotalInfo", value).commit();
    }

    private static final String SP_KEY_VISIT_ID = "SP_KEY_VISIT_ID";

    public String getVisitID() {
        return getString(SP_KEY_VISIT_ID, "");
    }

    public void setVisitID(String visitID) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(visitID)) {
            remove(SP_KEY_VISIT_ID).commit();
        } else {
            putString(SP_KEY_VISIT_ID, visitID).commit();
        }

    }


    //保存
    @Override
    public Boolean save(Context context, Bundle data) throws Exception {
        // The visit record ID from the bundle numbers the new entities and keys their upload
        // tasks. The MS118/TS44 step runs before the MS31/TS09 step.
        String visitRecordID = getVisitRecordID(data);
        //保存MS118和TS44
        saveMS118AndTS44List(context, visitRecordID);

        //保存MS31和TS09
        saveMS31AndTS09(context, visitRecordID);

        return true;

    }

    /**
     * 保存还货订单(MS118)及其明细(TS44)，并扣减客户仓库库存
     *
     * @param context       context
     * @param visitRecordID visitRecordID
     * @throws Exception e
     */
    private void saveMS118AndTS44List(Context context, String visitRecordID) throws Exception {
        List<OrderDetailProductEntity_MPU> list04 = getAlsoDataAndDetail();
        if (list04.isEmpty()) {
            return;
        }
        // The MS118 header takes sort 700 and its details count up from 701; three kept details
        // get 701, 702 and 703.
        int nextGoodsDetailSort = 701;
        MS118_OrderGoodsEntity ms118 = MS118_OrderGoodsEntity.getEntity(visitRecordID, 700);
        // Use type "07" and a total of "0.00" are fixed for this order; detail prices are not
        // summed into it.
        ms118.setUseTypeKey("07");
        ms118.setCustomerID(getCustomerID());
        ms118.setCustomerName(getCustomerName());
        ms118.setVisitID(getVisitID());
        ms118.setTotalSum("0.00");
        ms118.setVehicleID(VSfaConfig.getVehicleID(VSfaApplication.getInstance()));

        List<TS44_OrderGoodsDetailEntity> ts44List = new LinkedList<>();
        //筛选掉已经删除的明细（即数量为0）
        for (OrderDetailProductEntity_MPU returnProduct : list04) {
            if (returnProduct.getSubItems() == null || returnProduct.getSubItems().isEmpty()) {
                continue;
            }
            for(OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct : returnProduct.getSubItems()) {
                for(ProductUnit units :orderUseTypeDetailProduct.getUnits()) {
                    // A count that is zero or not numeric marks a deleted detail and produces no
                    // TS44 row or sort number.
                    int count = Utils.obj2int(units.getProductCount(),0);
                    if (count == 0)
                        continue;
                    TS44_OrderGoodsDetailEntity ts44 = TS44_OrderGoodsDetailEntity.getEntity(visitRecordID, nextGoodsDetailSort);
                    ts44.setOrderGoodsID(ms118.getTID());
                    ts44.setProductName(units.getProductName());
                    ts44.setProductID(units.getProductID());
                    ts44.setUnit(units.getProductUnit());
                    ts44.setUseTypeKey(orderUseTypeDetailProduct.getUseTypeKey());
                    ts44.setStockSatus(orderUseTypeDetailProduct.getStockStatus());
                    // Batch is always blank here, so stock entities that getStockEntity creates
                    // from these details also get a blank batch.
                    ts44.setBatch("");
                    ts44.setCount(NumberUtils.getInt(count));
                    ts44.setPrice(NumberUtils.getPrice(units.getProductPrice()));
                    ts44List.add(ts44);
                    nextGoodsDetailSort++;
                }
            }
        }
        // If every unit had a zero count, nothing is saved and no stock is changed.
        if (ts44List.isEmpty()) {
            return;
        }

        // 根据订单取该客户仓库ID用于修改库存
        String warehouseID = RS53_CustomerWarehouseEntity.DAO.getWarehouseID(ms118.getCustomerID());
        //根据客户仓库ID取当前其下各商品正常库存
        StockEntity.Dao dao = new StockEntity.Dao(context);
        // The map is keyed by product ID plus stock status, the same key getStockEntity builds.
        Map<String, StockEntity> stockEntityMap = dao.getSaleProductStockCount(warehouseID);
        List<StockEntity> lastStockList = new ArrayList<>();
        for (TS44_OrderGoodsDetailEntity entityDetail : ts44List) {
            entityDetail.setOrderGoodsID(ms118.getTID());
            StockEntity stockEntity = getStockEntity(stockEntityMap, entityDetail);
            stockEntity.setWarehouseID(warehouseID);
            lastStockList.add(stockEntity);
            // Subtracts each detail's count from the warehouse stock; stock 10 with two details of
            // 3 and 2 for the same product and status ends at 5, because both hit the same object.
            stockEntity.setCount(NumberUtils.getInt(Utils.obj2int(stockEntity.getCount(), 0) - Utils.obj2int(entityDetail.getCount(), 0)));
        }
        // Header, details and stock are written first, then the header and details are queued for
        // upload.
        new MS118_OrderGoodsEntity.DAO(context).save(ms118);
        new TS44_OrderGoodsDetailEntity.DAO(context).save(ts44List);
        new StockEntity.Dao(context).save(lastStockList);
        SyncTaskManager.createUploadData(visitRecordID, "MS118_OrderGoods", ms118.getTID());
        SyncTaskManager.createUploadData(visitRecordID, "TS44_OrderGoodsDetail", "TID", ts44List);
    }

    /**
     * 保存销售单
     *
     * @param context       context
     * @param visitRecordID visitRecordID
     * @throws Exception e
     */
    private void saveMS31AndTS09(Context context, String visitRecordID) throws Exception {
        // Sale items come first, then also-items; the also-items saved above as MS118/TS44 are
        // counted again in this sale note.
        List<OrderDetailProductEntity_MPU> allData = new LinkedList<>();
        allData.addAll(getSaleDataAndDetail());
        allData.addAll(getAlsoDataAndDetail());

        if (allData.isEmpty()) {
            return;
        }
        ScannedSkuHolder scannedSkuHolder = getScannedSkuHolder();
        MS31_SaleNoteEntity ms31 = MS31_SaleNoteEntity.newEntity4Sell(getVisitID());
        ms31.setVisit(getVisitID());
        ms31.setCustomer(getCustomerID());
        ms31.setCustomerName(getCustomerName());
        ms31.setWarehouseID(VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance()));
        ms31.setVechileID(VSfaConfig.getVehicleID(VSfaApplication.getInstance()));
        // Account and person are copied from the values the new entity already carries after
        // newEntity4Sell.
        ms31.setSalesAccountID(ms31.getAccountID());
        ms31.setSalesPersonName(ms31.getPersonName());
        ms31.setOrderType(getOrderType());
        ms31.setRemark(getRemark());

        List<TS09_SaleNoteDetailEntity> ts09List = new LinkedList<>();
        // Product data is loaded once for all details, through the base class's mContext rather
        // than the context argument.
        Map<String, MS06_Product_Entity> productDictionary = new MS06_Product_Entity.Dao(mContext).getAllProductMap();
        BigDecimal productsAmountSum = new BigDecimal(0);
        // Sort numbers start at 6 and run across all products, while unitsSort restarts at 0 for
        // each product. Two products with 2 and 1 kept units give sorts 6 and 7 (unitsSort 0 and
        // 1), then 8 (unitsSort 0).
        int nextSaleDetailSort = 6;
        for (OrderDetailProductEntity_MPU offlineSaleGetProduct : allData) {
            if (offlineSaleGetProduct.getSubItems() == null || offlineSaleGetProduct.getSubItems().isEmpty()) {
                continue;
            }
            int unitsSort = 0;
            for (OrderUseTypeDetailProduct_MPU useTypeDetailList : offlineSaleGetProduct.getSubItems()) {
                for (ProductUnit offlineProduct : useTypeDetailList.getUnits()) {
                    //筛选掉已经删除的明细（即数量为0）
                    int count = Utils.obj2int(offlineProduct.getProductCount(), 0);
                    if (count == 0)
                        continue;
                    TS09_SaleNoteDetailEntity ts09 = TS09_SaleNoteDetailEntity.newEntity(ms31.getTID(), productDictionary,
                            useTypeDetailList, offlineProduct, scannedSkuHolder, count, unitsSort, nextSaleDetailSort);
                    ts09List.add(ts09);
                    // Each detail amount is parsed with a 0.0 fallback, so an unparseable amount
                    // adds nothing to the sum.
                    productsAmountSum = productsAmountSum.add(Utils.obj2BigDecimal(ts09.getAmount(), 0.0));
                    unitsSort++;
                    nextSaleDetailSort++;
                }
            }
        }
        // No note is saved when every count was zero.
        if (ts09List.isEmpty()) {
            return;
        }

        // Total and receivable both take the summed detail amounts. Discount rate "0", collection
        // status "0" and verification "0.00" are fixed starting values.
        ms31.setTotalSum(NumberUtils.getPrice(productsAmountSum));//TotalAmount
        ms31.setPrivilege("0");//折扣率
        ms31.setReceivable(NumberUtils.getPrice(productsAmountSum));//实收 与销售商品合计一致
        ms31.setCollectionStauts("0");//收款状态默认为0未收款
        ms31.setVerification("0.00");
        // The header is saved and queued before its details are stored and queued.
        new MS31_SaleNoteEntity.DAO(context).save(ms31);
        SyncTaskManager.createUploadData(visitRecordID, "MS31_SaleNote", ms31.getTID());
        new TS09_SaleNoteDetailEntity.DAO(context).sortSave(ts09List);
        SyncTaskManager.createUploadData(visitRecordID, "TS09_SaleNoteDetail", "TID", ts09List);
    }
}
