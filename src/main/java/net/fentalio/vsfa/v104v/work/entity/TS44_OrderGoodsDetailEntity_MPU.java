/*
 * Maps the same TS44_OrderGoodsDetail table as TS44_OrderGoodsDetailEntity, with the same column
 * accessors, gift check and DAO, but starts new rows differently. getEntity takes no input: it
 * sets TID from RandomUtils.getRrandomUUID, so the TID is not tied to an order goods ID or a start
 * index, and it marks the row not deleted. This class has no big-pack link field. Promotion values
 * are held in plain fields beside the columns.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;

public class TS44_OrderGoodsDetailEntity_MPU extends BaseEntity {
    /**
     * This is the same table name as in TS44_OrderGoodsDetailEntity, so rows saved by either
     * class's DAO go to one table.
     */
    public static final String TABLE_NAME = "TS44_OrderGoodsDetail";

    /**
     * Unlike the other entity's getEntity, this needs no root ID or start index. Only TID and
     * IsDelete ("0") are set, and the caller fills the rest.
     */
    public static TS44_OrderGoodsDetailEntity_MPU getEntity(){
        TS44_OrderGoodsDetailEntity_MPU order_goodsDetailEntity = new TS44_OrderGoodsDetailEntity_MPU();
        order_goodsDetailEntity.setTID(RandomUtils.getRrandomUUID());
        order_goodsDetailEntity.setIsDelete("0");
        return order_goodsDetailEntity;
    }

    public String getAwardTypeKey() {
        return getValueNoNull("AwardTypeKey");
    }

    public void setAwardTypeKey(String value) {
        setValue("AwardTypeKey", value);
    }

    public String getBarCode() {
        return getValueNoNull("BarCode");
    }

    public void setBarCode(String value) {
        setValue("BarCode", value);
    }

    public String getBatch() {
        return getValueNoNull("Batch");
    }

    public void setBatch(String value) {
        setValue("Batch", value);
    }

    public String getCount() {
        return getValueNoNull("Count");
    }

    public void setCount(String value) {
        setValue("Count", value);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getOrderGoodsID() {
        return getValueNoNull("OrderGoodsID");
    }

    public void setOrderGoodsID(String value) {
        setValue("OrderGoodsID", value);
    }

    public String getPrice() {
        return getValueNoNull("Price");
    }

    public void setPrice(String value) {
        setValue("Price", value);
    }

    public String getProductID() {
        return getValueNoNull("ProductID");
    }

    public void setProductID(String value) {
        setValue("ProductID", value);
    }

    public String getProductName() {
        return getValueNoNull("ProductName");
    }

    public void setProductName(String value) {
        setValue("ProductName", value);
    }

    /**
     * Promotion data is kept in instance fields, not through setValue, and each field stays null
     * until it is set.
     */
    private String mPromotionContent;
    private String mPromotionEndDateTime;
    private String mPromotionIsEnabled;
    private String mPromotionStartDateTime;

    public String getPromotion_Content() {
        return mPromotionContent;
    }

    public void setPromotion_Content(String promotion_Content) {
        mPromotionContent = promotion_Content;
    }

    public String getPromotion_EndDateTime() {
        return mPromotionEndDateTime;
    }

    public void setPromotion_EndDateTime(String promotion_EndDateTime) {
        mPromotionEndDateTime = promotion_EndDateTime;
    }

    public String getPromotion_IsEnabled() {
        return mPromotionIsEnabled;
    }

    public void setPromotion_IsEnabled(String promotion_IsEnabled) {
        mPromotionIsEnabled = promotion_IsEnabled;
    }

    public String getPromotion_StartDateTime() {
        return mPromotionStartDateTime;
    }

    public void setPromotion_StartDateTime(String promotion_StartDateTime) {
        mPromotionStartDateTime = promotion_StartDateTime;
    }

    public String getSpec() {
        return getValueNoNull("Spec");
    }

    public void setSpec(String value) {
        setValue("Spec", value);
    }

    public String getStockSatus() {
        return getValueNoNull("StockSatus");
    }

    public void setStockSatus(String value) {
        setValue("StockSatus", value);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getUnit() {
        return getValueNoNull("Unit");
    }

    public void setUnit(String value) {
        setValue("Unit", value);
    }

    public String getUseTypeKey() {
        return getValueNoNull("UseTypeKey");
    }

    public void setUseTypeKey(String value) {
        setValue("UseTypeKey", value);
    }

    /**
     * True only when UseTypeKey is exactly "02". Every other value returns false.
     */
    public boolean isGift(){
        return "02".equals(getUseTypeKey());
    }

    /**
     * DAO for TABLE_NAME, constructed with a Context that it passes to BaseEntityDao.
     */
    public static class DAO extends BaseEntityDao<TS44_OrderGoodsDetailEntity_MPU> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * Saves one row. Unlike the list overload, this declares no checked exception.
         */
        public void save(TS44_OrderGoodsDetailEntity_MPU orderGoodsDetailEntity) {
            save(TABLE_NAME, orderGoodsDetailEntity);
        }

        /**
         * Saves the list in one call to BaseEntityDao.save and passes on any exception it throws.
         */
        public void save(List<TS44_OrderGoodsDetailEntity_MPU> items) throws Exception {
            save(TABLE_NAME, items);
        }
    }

}
