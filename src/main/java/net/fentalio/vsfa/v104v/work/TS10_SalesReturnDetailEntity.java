/*
 * Describes a row of the TS10_SalesReturnDetail table. Column values are read through
 * getValueNoNull and written through setValue under the constant column names. The big-pack entity
 * and the product name are plain fields held only in memory. The nested DAO saves a list of rows
 * after renumbering their Sort values by position.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

public class TS10_SalesReturnDetailEntity extends BaseEntity {

    public static final String TABLE_NAME = "TS10_SalesReturnDetail";

    /**
     * 申请金额
     */
    private final static String COLUMN_NAME_Amount = "Amount";

    public String getAmount() {
        return getValueNoNull(COLUMN_NAME_Amount);
    }

    public void setAmount(String value) {
        setValue(COLUMN_NAME_Amount, value);
    }

    /**
     * 条码
     */
    private final static String COLUMN_NAME_BarCode = "BarCode";

    public String getBarCode() {
        return getValueNoNull(COLUMN_NAME_BarCode);
    }

    public void setBarCode(String value) {
        setValue(COLUMN_NAME_BarCode, value);
    }

    /**
     * 批次
     */
    private final static String COLUMN_NAME_Batch = "Batch";

    public String getBatch() {
        return getValueNoNull(COLUMN_NAME_Batch);
    }

    public void setBatch(String value) {
        setValue(COLUMN_NAME_Batch, value);
    }

    /**
     * Plain field holding a nested entity of the same type; it is not written through setValue
     * like the column values.
     */
    private TS10_SalesReturnDetailEntity mBigPackEntity;

    /**
     * 大包装明细的详情
     */
    public TS10_SalesReturnDetailEntity getBigPackEntity() {
        return mBigPackEntity;
    }

    /**
     * 大包装明细的详情
     */
    public void setBigPackEntity(TS10_SalesReturnDetailEntity mBigPackEntity) {
        this.mBigPackEntity = mBigPackEntity;
    }

    /**
     * 成本价
     */
    private final static String COLUMN_NAME_CostPrice = "CostPrice";

    public String getCostPrice() {
        return getValueNoNull(COLUMN_NAME_CostPrice);
    }

    public void setCostPrice(String value) {
        setValue(COLUMN_NAME_CostPrice, value);
    }

    /**
     * 是否删除
     */
    private static final String COLUMN_NAME_IsDelete = "IsDelete";

    /**
     * True only when the stored value is exactly "1"; any other value, including one never set,
     * reads as false.
     */
    public boolean getIsDelete() {
        return "1".equals(getValueNoNull(COLUMN_NAME_IsDelete));
    }

    public void setIsDelete(boolean value) {
        setValue(COLUMN_NAME_IsDelete, value ? "1" : "0");
    }

    /**
     * 好品或次品
     */
    private final static String COLUMN_NAME_IsGood = "IsGood";

    /**
     * Returns the stored text itself, which is "1" or "0" when it was set through setIsGood.
     */
    public String getIsGood() {
        return getValueNoNull(COLUMN_NAME_IsGood);
    }

    public void setIsGood(boolean value) {
        setValue(COLUMN_NAME_IsGood, value ? "1" : "0");
    }

    /**
     * 商品ID
     */
    private final static String COLUMN_NAME_ProductID = "ProductID";

    public String getProductID() {
        return getValueNoNull(COLUMN_NAME_ProductID);
    }

    public void setProductID(String value) {
        setValue(COLUMN_NAME_ProductID, value);
    }

    /**
     * 商品名（自定义）
     */
    private String mProductName;

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String value) {
        mProductName = value;
    }

    /**
     * 申请数量
     */
    private final static String COLUMN_NAME_ReturnNum = "ReturnNum";

    public String getReturnNum() {
        return getValueNoNull(COLUMN_NAME_ReturnNum);
    }

    public void setReturnNum(String value) {
        setValue(COLUMN_NAME_ReturnNum, value);
    }

    /**
     * 申请价格
     */
    private final static String COLUMN_NAME_ReturnPice = "ReturnPice";

    public String getReturnPice() {
        return getValueNoNull(COLUMN_NAME_ReturnPice);
    }

    public void setReturnPice(String value) {
        setValue(COLUMN_NAME_ReturnPice, value);
    }

    /**
     * 申请类型CODE
     */
    private static final String COLUMN_NAME_ReturnTypeKey = "ReturnTypeKey";

    public String getReturnTypeKey() {
        return getValueNoNull(COLUMN_NAME_ReturnTypeKey);
    }

    public void setReturnTypeKey(String value) {
        setValue(COLUMN_NAME_ReturnTypeKey, value);
    }


    /**
     * 退货单ID
     */
    private final static String COLUMN_NAME_SalesReturnID = "SalesReturnID";

    public String getSalesReturnID() {
        return getValueNoNull(COLUMN_NAME_SalesReturnID);
    }

    public void setSalesReturnID(String value) {
        setValue(COLUMN_NAME_SalesReturnID, value);
    }

    /**
     * 排序字段值
     */
    private final static String COLUMN_NAME_Sort = "Sort";

    public String getSort() {
        return getValueNoNull(COLUMN_NAME_Sort);
    }

    public void setSort(String value) {
        setValue(COLUMN_NAME_Sort, value);
    }

    /**
     * 规格
     */
    private final static String COLUMN_NAME_Spec = "Spec";

    public String getSpec() {
        return getValueNoNull(COLUMN_NAME_Spec);
    }

    public void setSpec(String value) {
        setValue(COLUMN_NAME_Spec, value);
    }

    /**
     * 库存状态CODE
     */
    private final static String COLUMN_NAME_StockSatus = "StockSatus";

    public String getStockSatus() {
        return getValueNoNull(COLUMN_NAME_StockSatus);
    }

    public void setStockSatus(String value) {
        setValue(COLUMN_NAME_StockSatus, value);
    }

    /**
     * 主键
     */
    private final static String COLUMN_NAME_TID = "TID";

    public String getTID() {
        return getValueNoNull(COLUMN_NAME_TID);
    }

    public void setTID(String value) {
        setValue(COLUMN_NAME_TID, value);
    }

    /**
     * 单位标准
     */
    private final static String COLUMN_NAME_UnitName = "UnitName";

    public String getUnitName() {
        return getValueNoNull(COLUMN_NAME_UnitName);
    }

    public void setUnitName(String value) {
        setValue(COLUMN_NAME_UnitName, value);
    }

    public static class DAO extends BaseEntityDao<TS10_SalesReturnDetailEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * Overwrites each entity's Sort with its list index, so a list of three saves Sort 0, 1
         * and 2 and earlier Sort values are lost. Entities are saved one at a time, so an
         * exception stops the loop and later entities stay unsaved.
         */
        public void sortSave(List<TS10_SalesReturnDetailEntity> dataList) throws Exception {
            TS10_SalesReturnDetailEntity entity;
            for (int sort = 0, total = dataList.size(); sort < total; sort++) {
                entity = dataList.get(sort);
                entity.setSort(String.valueOf(sort));
                save(TABLE_NAME, entity);
            }
        }
    }
}
