/*
 * Holds one line of a delivery order as a row of the TS34_DeliveryOrderDetail table. Most columns
 * go through BaseEntity's setValue/getValue store, while a few values live only in plain Java
 * fields: the promotion values, the DuiHuanTypeKey value and a linked big-pack entity. getEntity
 * seeds a new line from a product record, and callers then fill in the count, sum and order link.
 * The nested DAO writes lines to the table either as a batch or one at a time, with a Sort index
 * taken from list position.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;

/**
 * Description     配送要货单详情
 * MainFormTable   TS34_DeliveryOrderDetail
 */

public class DeliveryOrderDetailEntity_TS34 extends BaseEntity {
    /**
     * Table name passed to every save call in the nested DAO.
     */
    public final static String TABLE_NAME = "TS34_DeliveryOrderDetail";

    public DeliveryOrderDetailEntity_TS34() {
        super();
        setIsDelete("0");
    }

    /**
     * Builds a fresh, unlinked line from a product. It gets a new random TID, copies the product's
     * ID, name, unit and spec, and takes the product's NewPrice as its price. Count and sum start
     * at "0", and the order link, promotion and type keys are cleared for the caller to set later.
     */
    public static DeliveryOrderDetailEntity_TS34 getEntity(net.fentalio.vsfa.v002v.entity.ProductEntity entityMS03) {
        DeliveryOrderDetailEntity_TS34 entity = new DeliveryOrderDetailEntity_TS34();
        entity.setIsDelete("0");
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setProductID( entityMS03.getTID());
        entity.setProductName(entityMS03.getProductName());
        entity.setProductUnit(entityMS03.getProductUnit());
        entity.setSpec(entityMS03.getSpec());
        entity.setSum("0");
        entity.setCount("0");
        entity.setPrice(entityMS03.getNewPrice());
        entity.setSalePromotionID(null);
        // Goes through setDeliveryOrderID, which writes the same OrderID column as setOrderID.
        entity.setDeliveryOrderID(null);
        entity.setUseTypeKey(null);
        entity.setDuiHuanTypeKey(null);
        return entity;
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String IsDelete) {
        setValue("IsDelete", IsDelete);
    }

    public String getOrderID() {
        return getValue("OrderID");
    }

    public void setOrderID(String orderID) {
        setValue("OrderID", orderID);
    }

    public String getProductID() {
        return getValue("ProductID");
    }

    public void setProductID(String ProductID) {
        setValue("ProductID", ProductID);
    }

    public String getProductName() {
        return getValueNoNull("ProductName");
    }

    public void setProductName(String ProductName) {
        setValue("ProductName", ProductName);
    }

    public String getProductUnit() {
        return getValueNoNull("ProductUnit");
    }

    public void setProductUnit(String ProductUnit) {
        setValue("ProductUnit", ProductUnit);
    }

    public String getStockSatus() {
        return getValue("StockSatus");
    }

    public void setStockSatus(String StockSatus) {
        setValue("StockSatus", StockSatus);
    }

    public String getUseTypeKey() {
        return getValue("UseTypeKey");
    }

    public void setUseTypeKey(String useTypeKey) {
        setValue("UseTypeKey", useTypeKey);
    }
    /**
     * Kept in a Java field rather than through setValue, so it is not among the column values the
     * other accessors share; the getter turns null into an empty string.
     */
    private String mDuiHuanTypeKey;
    public String getDuiHuanTypeKey() {
        return mDuiHuanTypeKey==null?"":mDuiHuanTypeKey;
    }

    public void setDuiHuanTypeKey(String duiHuanTypeKey) {
        mDuiHuanTypeKey = duiHuanTypeKey;
    }

    public String getSpec() {
        return getValueNoNull("Spec");
    }
    public void setSpec(String Spec) {
        setValue("Spec", Spec);
    }

    public String getPrice() {
        return getValue("Price");
    }

    /**
     * Price string formatted by NumberFormatUtils.getPrice for display, while getPrice returns the
     * stored value unchanged.
     */
    public String getShowPrice() {
        return NumberFormatUtils.getPrice(getPrice());
    }

    public void setPrice(String Price) {
        setValue("Price", Price);
    }

    /**
     * Returns the stored Count after NumberFormatUtils.getInt, so callers see the formatted form,
     * not the raw stored string.
     */
    public String getCount() {
        return NumberFormatUtils.getInt(getValue("Count"));
    }

    public void setCount(String Count) {
        setValue("Count", Count);
    }

    public String getSum() {
        return getValue("Sum");
    }

    public void setSum(String Sum) {
        setValue("Sum", Sum);
    }

    public String getSort() {
        return getValueNoNull("Sort");
    }
    public void setSort(String Sort) {
        setValue("Sort", Sort);
    }

    public String getRemark() {
        return getValueNoNull("Remark");
    }
    public void setRemark(String Remark) {
        setValue("Remark", Remark);
    }

    public String getSalePromotionID() {
        return getValue("SalePromotionID");
    }

    public void setSalePromotionID(String SalePromotionID) {
        setValue("SalePromotionID", SalePromotionID);
    }

    public static class DAO extends BaseEntityDao<DeliveryOrderDetailEntity_TS34> {

        public DAO(Context context) {
            super(context);
        }

        public void save(List<DeliveryOrderDetailEntity_TS34> entitys) throws Exception {
            save(TABLE_NAME, entitys);
        }
        /**
         * Saves each entity on its own after writing its list index into Sort, so list order
         * becomes stored order: a list of three gets Sort "0", "1" and "2". The passed entities
         * are changed in place, any earlier Sort values are replaced, and an empty list saves
         * nothing.
         */
        public void sortSave(List<DeliveryOrderDetailEntity_TS34> entitys)throws Exception{
//        单独保存
             for (int i =0,j=entitys.size();i<j;i++){
                 DeliveryOrderDetailEntity_TS34 entity = entitys.get(i);
                 entity.setSort(i+"");
                 save(TABLE_NAME,entity);
            }
        }

    }

    /**
     * The four promotion values below are held only in fields of this object, next to the
     * SalePromotionID column kept in the value store.
     */
    private String mPromotionContent;

    public String getPromotion_Content() {
        return mPromotionContent;
    }

    public void setPromotion_Content(String promotionContent) {
        mPromotionContent = promotionContent;
    }

    private String mPromotionIsEnabled;

    public String getPromotion_IsEnabled() {
        return mPromotionIsEnabled;
    }

    public void setPromotion_IsEnabled(String promotionIsEnabled) {
        mPromotionIsEnabled = promotionIsEnabled;
    }

    private String mPromotionStartDateTime;

    public String getPromotion_StartDateTime() {
        return mPromotionStartDateTime;
    }

    public void setPromotion_StartDateTime(String promotionStartDateTime) {
        mPromotionStartDateTime = promotionStartDateTime;
    }

    private String mPromotionEndDateTime;

    public String getPromotion_EndDateTime() {
        return mPromotionEndDateTime;
    }

    public void setPromotion_EndDateTime(String promotionEndDateTime) {
        mPromotionEndDateTime = promotionEndDateTime;
    }

    /**
     * Writes the OrderID column, the same one setOrderID and getOrderID use; this class has no
     * separate delivery order column.
     */
    public void setDeliveryOrderID(String deliveryOrderID) {
        setValue("OrderID", deliveryOrderID);
    }

    /**
     * Another detail line linked to this one, held only in this object's field.
     */
    private DeliveryOrderDetailEntity_TS34 mBigPackEntity;

    public DeliveryOrderDetailEntity_TS34 getBigPackEntity() {
        return mBigPackEntity;
    }

    public void setBigPackEntity(DeliveryOrderDetailEntity_TS34 bigPackEntity) {
        mBigPackEntity = bigPackEntity;
    }

}
