package net.fentalio.vsfa.v002v.entity;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.Utils;

/**
 * 订单明细: one product line of an order; a small-unit line may carry the big-unit line of the same product.
 */
public class OrderDetailsEntity extends BaseEntity {
    public String getProductID() {
        return getValueNoNull("ProductID");
    }

    public void setProductID(String value) {
        setValue("ProductID", value);
    }

    public String getSKU() {
        return getValueNoNull("SKU");
    }

    public void setSKU(String value) {
        setValue("SKU", value);
    }

    public String getProductName() {
        return getValueNoNull("ProductName");
    }

    public void setProductName(String value) {
        setValue("ProductName", value);
    }

    public String getProductTypeKey() {
        return getValueNoNull("ProductTypeKey");
    }

    public void setProductTypeKey(String value) {
        setValue("ProductTypeKey", value);
    }

    public String getProductUnit() {
        return getValueNoNull("ProductUnit");
    }

    public void setProductUnit(String value) {
        setValue("ProductUnit", value);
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

    public String getSpec() {
        return getValueNoNull("Spec");
    }

    public void setSpec(String value) {
        setValue("Spec", value);
    }

    public String getCount() {
        return getValueNoNull("Count");
    }

    public void setCount(String value) {
        setValue("Count", value);
    }

    public String getPrice() {
        return getValueNoNull("Price");
    }

    public void setPrice(String value) {
        setValue("Price", value);
    }

    /** The line's amount; 0 when not given. */
    public double getSum() {
        return Utils.obj2double(getValue("Sum"), 0);
    }

    public void setSum(double value) {
        setValue("Sum", value);
    }

    public String getStockSatus() {
        return getValueNoNull("StockSatus");
    }

    public void setStockSatus(String value) {
        setValue("StockSatus", value);
    }

    public String getUseType() {
        return getValueNoNull("UseType");
    }

    public void setUseType(String value) {
        setValue("UseType", value);
    }

    public String getUseTypeKey() {
        return getValueNoNull("UseTypeKey");
    }

    public void setUseTypeKey(String value) {
        setValue("UseTypeKey", value);
    }

    public String getRemark() {
        return getValueNoNull("Remark");
    }

    public void setRemark(String value) {
        setValue("Remark", value);
    }

    public String getIsBig() {
        return getValueNoNull("IsBig");
    }

    public void setIsBig(String value) {
        setValue("IsBig", value);
    }

    private OrderDetailsEntity mBigOrderDetailsEntity;

    public OrderDetailsEntity getBigOrderDetailsEntity() {
        return mBigOrderDetailsEntity;
    }

    public void setBigOrderDetailsEntity(OrderDetailsEntity bigOrderDetailsEntity) {
        mBigOrderDetailsEntity = bigOrderDetailsEntity;
    }

    public boolean isBig() {
        return "1".equals(getIsBig()) || "true".equalsIgnoreCase(getIsBig());
    }

    /** Whether the line is of a priced use type and its product is not a gift (see UseTypeHelper). */
    public boolean isHadValidPriceAndNotGiftType() {
        return UseTypeHelper.isHadValidPriceAndNotGiftType(getUseTypeKey(), getProductTypeKey());
    }
}
