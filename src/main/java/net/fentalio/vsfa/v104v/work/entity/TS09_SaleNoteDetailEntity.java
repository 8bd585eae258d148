/*
 * Builds and stores sale note detail rows for the table TS09_SaleNoteDetail. Three static
 * factories copy product data into a new row from one of three sources: an MPU product with one of
 * its ProductUnits, a regular product, or the big-pack fields of a regular product. Each factory
 * then computes price, amount and cost price and gives the row a TID built from the sale note ID
 * and a start index. Columns are read and written by name through BaseEntity, while the big-pack
 * link is kept in a plain field. The nested DAO renumbers Sort by list position as it saves, which
 * replaces any sort a factory set.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v006v.scan.ScannedSkuHolder;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * Each instance is one detail line of a sale note, keyed by TID and tied to its note through
 * SaleNoteID.
 */
public class TS09_SaleNoteDetailEntity extends BaseEntity{
    public static final String TABLE_NAME = "TS09_SaleNoteDetail";
    /**
     * 表明如果使用UUID生成机制时,下面指定的TID值的开始序号
     */
    public static final int FIXED_TID_START_INDEX_SELL=6;
    /**
     * 表明如果使用UUID生成机制时,下面指定的TID值的开始序号
     */
    public static final int FIXED_TID_START_INDEX_DELIVERY=700;

    /**
     * Builds a row from an MPU product and one of its units. Product ID, name, barcode, unit, spec
     * and price come from productUnit, while remark, use type key and stock status come from
     * product. Batch is set to null here, unlike in the other two factories. product and
     * productUnit must be non-null, and productEntityMAp must also be non-null whenever
     * IS_DEV_FOR_JMLMF is false, because each is dereferenced.
     */
    public static TS09_SaleNoteDetailEntity newEntity(String saleNoteID,Map<String,MS06_Product_Entity> productEntityMAp
            , OrderUseTypeDetailProduct_MPU product,ProductUnit productUnit,ScannedSkuHolder scannedSkuHolder, int count, int sort,int fixedTIDStartIndex){
        // The int count goes through Utils.obj2BigDecimal with a 0.0 fallback argument so that it
        // can be multiplied by the price as a BigDecimal.
        BigDecimal bigCount = Utils.obj2BigDecimal(count,0.0);
        final BigDecimal bigInPrice = Utils.obj2BigDecimal(productUnit.getProductPrice(), 0.0);
        // When IS_DEV_FOR_JMLMF is set, cost price comes straight from the unit and the map is not
        // read. Otherwise it is looked up by product ID in productEntityMAp, and a product absent
        // from the map gets "0.00".
        final String costPrice = BuildConfig.IS_DEV_FOR_JMLMF?productUnit.getCostPrice():productEntityMAp.get(productUnit.getProductID())==null?"0.00":productEntityMAp.get(productUnit.getProductID()).getCostPrice();
        TS09_SaleNoteDetailEntity saleNoteDetail = new TS09_SaleNoteDetailEntity();

        // TID comes from RandomUtils.getFixedUUID, given the sale note ID and the caller's start
        // index, such as FIXED_TID_START_INDEX_SELL or FIXED_TID_START_INDEX_DELIVERY.
        saleNoteDetail.setTID(RandomUtils.getFixedUUID(saleNoteID,fixedTIDStartIndex));
        saleNoteDetail.setIsDelete("0");
        saleNoteDetail.setSaleNoteID(saleNoteID);
        saleNoteDetail.setProductID(productUnit.getProductID());
        saleNoteDetail.setProduct(productUnit.getProductName());
        saleNoteDetail.setBarCode(productUnit.getBarCode());
        saleNoteDetail.setUnit(productUnit.getProductUnit());
        saleNoteDetail.setSpec(productUnit.getSpec());
        saleNoteDetail.setBatch(null);
        saleNoteDetail.setRemark(product.getRemark());
        saleNoteDetail.setUseTypeKey(product.getUseTypeKey());
        saleNoteDetail.setStockSatus(product.getStockStatus());
        // Count and price are stored as strings produced by NumberUtils.getInt and
        // NumberUtils.getPrice.
        saleNoteDetail.setCount(NumberUtils.getInt(bigCount));
        saleNoteDetail.setPrice(NumberUtils.getPrice(bigInPrice));
        // Amount is count times unit price, passed through NumberUtils.getPrice. For example,
        // count 3 at price 2.50 gives a product of 7.50.
        saleNoteDetail.setAmount(NumberUtils.getPrice(bigCount.multiply(bigInPrice)));
        saleNoteDetail.setCostPrice(NumberUtils.getPrice(costPrice));
        // Sort is stored as a decimal string, so 4 becomes "4". DAO.sortSave later overwrites it
        // with the row's list position.
        saleNoteDetail.setSort(String.valueOf(sort));
        saleNoteDetail.setOrderID(null);
        saleNoteDetail.setOrderDetailID(null);
        saleNoteDetail.setManufacture(null);
        saleNoteDetail.setAwardTypeKey(null);
        // SourceType is "1" only when a scan holder is given and it contains this unit's SKU, and
        // "0" otherwise. A null holder always yields "0".
        saleNoteDetail.setSourceType(scannedSkuHolder!=null && scannedSkuHolder.contains(productUnit.getSKU())?"1":"0");
        return saleNoteDetail;
    }
    /**
     * Builds a row from a regular product alone, taking every product field, batch included, from
     * it. Cost price always comes from productEntityMAp here, regardless of IS_DEV_FOR_JMLMF, so
     * the map must be non-null. A product missing from the map gets "0.00".
     */
    public static TS09_SaleNoteDetailEntity newEntity(String saleNoteID,Map<String,MS06_Product_Entity> productEntityMAp
            , OrderUseTypeDetailProduct product,ScannedSkuHolder scannedSkuHolder, int count, int sort,int fixedTIDStartIndex){
        BigDecimal bigCount = Utils.obj2BigDecimal(count,0.0);
        final BigDecimal bigInPrice = Utils.obj2BigDecimal(product.getProductPrice(), 0.0);
        final String costPrice = productEntityMAp.get(product.getProductID())==null?"0.00":productEntityMAp.get(product.getProductID()).getCostPrice();
        TS09_SaleNoteDetailEntity saleNoteDetail = new TS09_SaleNoteDetailEntity();

        saleNoteDetail.setTID(RandomUtils.getFixedUUID(saleNoteID,fixedTIDStartIndex));
        saleNoteDetail.setIsDelete("0");
        saleNoteDetail.setSaleNoteID(saleNoteID);
        saleNoteDetail.setProductID(product.getProductID());
        saleNoteDetail.setProduct(product.getProductName());
        saleNoteDetail.setBarCode(product.getBarCode());
        saleNoteDetail.setUnit(product.getProductUnit());
        saleNoteDetail.setSpec(product.getSpec());
        saleNoteDetail.setBatch(product.getBatch());
        saleNoteDetail.setRemark(product.getRemark());
        saleNoteDetail.setUseTypeKey(product.getUseTypeKey());
        saleNoteDetail.setStockSatus(product.getStockSatus());
        saleNoteDetail.setCount(NumberUtils.getInt(bigCount));
        saleNoteDetail.setPrice(NumberUtils.getPrice(bigInPrice));
        saleNoteDetail.setAmount(NumberUtils.getPrice(bigCount.multiply(bigInPrice)));
        saleNoteDetail.setCostPrice(NumberUtils.getPrice(costPrice));
        saleNoteDetail.setSort(String.valueOf(sort));
        saleNoteDetail.setOrderID(null);
        saleNoteDetail.setOrderDetailID(null);
        saleNoteDetail.setManufacture(null);
        saleNoteDetail.setAwardTypeKey(null);
        // In this factory the scan holder is checked against the product ID, not a SKU.
        saleNoteDetail.setSourceType(scannedSkuHolder!=null && scannedSkuHolder.contains(product.getProductID())?"1":"0");
        return saleNoteDetail;
    }
    /**
     * Builds the big-pack row for a product. ID, name, barcode, unit, spec, batch, price and the
     * cost lookup all use the Big-prefixed getters. Remark, use type key and stock status are
     * shared with the base product. The result has the same type that setBigPackEntity accepts.
     */
    public static TS09_SaleNoteDetailEntity newEntity_Big(String saleNoteID,Map<String,MS06_Product_Entity> productEntityMAp
        , OrderUseTypeDetailProduct product,ScannedSkuHolder scannedSkuHolder, int count, int sort,int fixedTIDStartIndex){
        BigDecimal bigCount = Utils.obj2BigDecimal(count,0.0);
        final BigDecimal bigInPrice = Utils.obj2BigDecimal(product.getBigProductPrice(), 0.0);
        // Cost price is looked up by the big-pack product ID, so a big pack with no map entry gets
        // "0.00" even when its base product has an entry.
        final String costPrice = productEntityMAp.get(product.getBigProductID())==null?"0.00":productEntityMAp.get(product.getBigProductID()).getCostPrice();
        TS09_SaleNoteDetailEntity saleNoteDetail = new TS09_SaleNoteDetailEntity();

        saleNoteDetail.setTID(RandomUtils.getFixedUUID(saleNoteID,fixedTIDStartIndex));
        saleNoteDetail.setIsDelete("0");
        saleNoteDetail.setSaleNoteID(saleNoteID);
        saleNoteDetail.setProductID(product.getBigProductID());
        saleNoteDetail.setProduct(product.getBigProductName());
        saleNoteDetail.setBarCode(product.getBigBarCode());
        saleNoteDetail.setUnit(product.getBigProductUnit());
        saleNoteDetail.setSpec(product.getBigSpec());
        saleNoteDetail.setBatch(product.getBigBatch());
        saleNoteDetail.setRemark(product.getRemark());
        saleNoteDetail.setUseTypeKey(product.getUseTypeKey());
        saleNoteDetail.setStockSatus(product.getStockSatus());
        saleNoteDetail.setCount(NumberUtils.getInt(bigCount));
        saleNoteDetail.setPrice(NumberUtils.getPrice(bigInPrice));
        saleNoteDetail.setAmount(NumberUtils.getPrice(bigCount.multiply(bigInPrice)));
        saleNoteDetail.setCostPrice(NumberUtils.getPrice(costPrice));
        saleNoteDetail.setSort(String.valueOf(sort));
        saleNoteDetail.setOrderID(null);
        saleNoteDetail.setOrderDetailID(null);
        saleNoteDetail.setManufacture(null);
        saleNoteDetail.setAwardTypeKey(null);
        // The scan check uses the base getProductID, not getBigProductID. A big-pack row is
        // therefore flagged "1" when the holder contains the base product ID.
        saleNoteDetail.setSourceType(scannedSkuHolder!=null && scannedSkuHolder.contains(product.getProductID())?"1":"0");
        return saleNoteDetail;
    }

    /**
     * Column accessors read through getValueNoNull and write through setValue under a fixed key.
     * Each key must match the column name exactly as written, for example "StockSatus".
     */
    public String getAmount() {
        return getValueNoNull("Amount");
    }

    public void setAmount(String amount) {
        setValue("Amount", amount);
    }

    public String getAwardTypeKey() {
        return getValueNoNull("AwardTypeKey");
    }

    public void setAwardTypeKey(String awardTypeKey) {
        setValue("AwardTypeKey", awardTypeKey);
    }

    public String getBarCode() {
        return getValueNoNull("BarCode");
    }

    public void setBarCode(String barCode) {
        setValue("BarCode", barCode);
    }

    public String getBatch() {
        return getValueNoNull("Batch");
    }

    public void setBatch(String batch) {
        setValue("Batch", batch);
    }

    /**
     * Links a detail row to its big-pack counterpart. The link is held in a plain field rather
     * than set through setValue like the columns, and it starts null.
     */
    private TS09_SaleNoteDetailEntity mBigPackEntity = null;

    public TS09_SaleNoteDetailEntity getBigPackEntity() {
        return mBigPackEntity;
    }

    public void setBigPackEntity(TS09_SaleNoteDetailEntity bigPackEntity) {
        mBigPackEntity = bigPackEntity;
    }

    public String getCostPrice() {
        return getValueNoNull("CostPrice");
    }

    public void setCostPrice(String costPrice) {
        setValue("CostPrice", costPrice);
    }

    public String getCount() {
        return getValueNoNull("Count");
    }

    public void setCount(String count) {
        setValue("Count", count);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getManufacture() {
        return getValueNoNull("Manufacture");
    }

    public void setManufacture(String manufacture) {
        setValue("Manufacture", manufacture);
    }

    public String getOrderDetailID() {
        return getValueNoNull("OrderDetailID");
    }

    public void setOrderDetailID(String orderDetailID) {
        setValue("OrderDetailID", orderDetailID);
    }

    public String getOrderID() {
        return getValueNoNull("OrderID");
    }

    public void setOrderID(String orderID) {
        setValue("OrderID", orderID);
    }

    public String getPrice() {
        return getValueNoNull("Price");
    }

    public void setPrice(String price) {
        setValue("Price", price);
    }

    public String getProduct() {
        return getValueNoNull("Product");
    }

    public void setProduct(String product) {
        setValue("Product", product);
    }

    public String getProductID() {
        return getValueNoNull("ProductID");
    }

    public void setProductID(String productID) {
        setValue("ProductID", productID);
    }

    public String getRemark() {
        return getValueNoNull("Remark");
    }

    public void setRemark(String remark) {
        setValue("Remark", remark);
    }

    public String getSaleNoteID() {
        return getValueNoNull("SaleNoteID");
    }

    public void setSaleNoteID(String saleNoteID) {
        setValue("SaleNoteID", saleNoteID);
    }

    public String getSort() {
        return getValueNoNull("Sort");
    }

    public void setSort(String sort) {
        setValue("Sort", sort);
    }

    public String getSpec() {
        return getValueNoNull("Spec");
    }

    public void setSpec(String spec) {
        setValue("Spec", spec);
    }

    public String getStockSatus() {
        return getValueNoNull("StockSatus");
    }

    public void setStockSatus(String stockSatus) {
        setValue("StockSatus", stockSatus);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String tID) {
        setValue("TID", tID);
    }

    public String getUnit() {
        return getValueNoNull("Unit");
    }

    public void setUnit(String unit) {
        setValue("Unit", unit);
    }

    public String getUseTypeKey() {
        return getValueNoNull("UseTypeKey");
    }

    public void setUseTypeKey(String useTypeKey) {
        setValue("UseTypeKey", useTypeKey);
    }

    /**
     * SourceType has only a setter here. The factories use it to store the scan flag "1" or "0".
     */
    public void setSourceType(String useTypeKey) {
        setValue("SourceType", useTypeKey);
    }

    /**
     * DAO bound to a Context. Rows are written to TABLE_NAME through BaseEntityDao.save.
     */
    public static class DAO extends BaseEntityDao<TS09_SaleNoteDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * Sets each row's Sort to its index in the list, then saves the rows one by one in list
         * order. For example, three rows get "0", "1" and "2", whatever sort they had before. The
         * items are changed in place, and an empty list saves nothing. An exception from save
         * stops the loop, after the earlier rows have already been passed to save.
         */
        public void sortSave(List<TS09_SaleNoteDetailEntity> list) throws Exception {
            for (int i = 0,size = list.size(); i < size; i++) {
                TS09_SaleNoteDetailEntity item = list.get(i);
                item.setSort(String.valueOf(i));
                save(TABLE_NAME, item);
            }
        }
    }

}
