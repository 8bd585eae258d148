/*
 * Holds and saves order goods detail rows for the table TS44_OrderGoodsDetail. getEntity starts a
 * row with a TID built from a root order goods ID and a start index, and marks it not deleted. The
 * caller fills the other columns through setters that write by column name. Promotion values and
 * the big-pack link are kept in plain fields beside the column values. The nested DAO saves either
 * a single row or a list to the same table.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;

public class TS44_OrderGoodsDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS44_OrderGoodsDetail";
    /**
     * Start indexes passed to getFixedUUID. Their values, 700 and 6, equal TS09's
     * FIXED_TID_START_INDEX_DELIVERY and FIXED_TID_START_INDEX_SELL.
     */
    public static final int FIXED_TID_START_INDEX_USE_TYPE_KEY_07_Huan=700;
    public static final int FIXED_TID_START_INDEX_USE_TYPE_KEY_06_Ding=6;

    /**
     * Sets only TID and IsDelete, with IsDelete "0". Every other column stays unset until the
     * caller assigns it.
     */
    public static TS44_OrderGoodsDetailEntity getEntity(String rootOrderGoodsId,int fixedTidStartIndex){
        TS44_OrderGoodsDetailEntity order_goodsDetailEntity = new TS44_OrderGoodsDetailEntity();
        order_goodsDetailEntity.setTID(RandomUtils.getFixedUUID(rootOrderGoodsId,fixedTidStartIndex));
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

    /**
     * Optional link to the big-pack counterpart row. It is a plain field, not a column value, and
     * starts null.
     */
    private TS44_OrderGoodsDetailEntity mBigPackEntity = null;

    public TS44_OrderGoodsDetailEntity getBigPackEntity() {
        return mBigPackEntity;
    }

    public void setBigPackEntity(TS44_OrderGoodsDetailEntity bigPackEntity) {
        mBigPackEntity = bigPackEntity;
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
     * Promotion data lives in instance fields rather than going through setValue. Each field is
     * null until its setter runs.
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
     * A row is a gift only when UseTypeKey is exactly "02". Any other key, including an empty one,
     * is not a gift.
     */
    public boolean isGift(){
        return "02".equals(getUseTypeKey());
    }

    /**
     * DAO for TABLE_NAME, constructed with a Context that it passes to BaseEntityDao.
     */
    public static class DAO extends BaseEntityDao<TS44_OrderGoodsDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * Saves one row to TABLE_NAME. Unlike the list overload, it declares no checked exception.
         */
        public void save(TS44_OrderGoodsDetailEntity orderGoodsDetailEntity) {
            save(TABLE_NAME, orderGoodsDetailEntity);
        }

        /**
         * Saves the whole list in a single call to BaseEntityDao.save and passes on any exception
         * that call throws.
         */
        public void save(List<TS44_OrderGoodsDetailEntity> items) throws Exception {
            save(TABLE_NAME, items);
        }
    }

}
