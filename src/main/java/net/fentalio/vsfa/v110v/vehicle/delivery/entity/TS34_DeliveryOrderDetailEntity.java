package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 提货单(订单)明细
 */
public class TS34_DeliveryOrderDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS34_DeliveryOrderDetail";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public String getOrderID() {
        return this.getValueNoNull("OrderID");
    }

    public void setOrderID(String orderID) {
        this.setValue("OrderID", orderID);
    }

    public String getProductID() {
        return this.getValueNoNull("ProductID");
    }

    public void setProductID(String productID) {
        this.setValue("ProductID", productID);
    }

    public String getProductName() {
        return this.getValueNoNull("ProductName");
    }

    public void setProductName(String productName) {
        this.setValue("ProductName", productName);
    }

    public String getProductUnit() {
        return this.getValueNoNull("ProductUnit");
    }

    public void setProductUnit(String productUnit) {
        this.setValue("ProductUnit", productUnit);
    }

    public String getSpec() {
        return this.getValueNoNull("Spec");
    }

    public void setSpec(String spec) {
        this.setValue("Spec", spec);
    }

    public String getCount() {
        return this.getValueNoNull("Count");
    }

    public void setCount(String count) {
        this.setValue("Count", count);
    }

    public String getPrice() {
        return this.getValueNoNull("Price");
    }

    public void setPrice(String price) {
        this.setValue("Price", price);
    }

    public String getSum() {
        return this.getValueNoNull("Sum");
    }

    public void setSum(String sum) {
        this.setValue("Sum", sum);
    }

    public String getStockSatus() {
        return this.getValueNoNull("StockSatus");
    }

    public void setStockSatus(String stockSatus) {
        this.setValue("StockSatus", stockSatus);
    }

    public String getUseTypeKey() {
        return this.getValueNoNull("UseTypeKey");
    }

    public void setUseTypeKey(String useTypeKey) {
        this.setValue("UseTypeKey", useTypeKey);
    }

    public String getSourceType() {
        return this.getValueNoNull("SourceType");
    }

    public void setSourceType(String sourceType) {
        this.setValue("SourceType", sourceType);
    }

    public String getRemark() {
        return this.getValueNoNull("Remark");
    }

    public void setRemark(String remark) {
        this.setValue("Remark", remark);
    }

    public String getSort() {
        return this.getValueNoNull("Sort");
    }

    public void setSort(String sort) {
        this.setValue("Sort", sort);
    }

    public String getIsDelete() {
        return this.getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        this.setValue("IsDelete", isDelete);
    }

    public static class DAO extends BaseEntityDao<TS34_DeliveryOrderDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(List<TS34_DeliveryOrderDetailEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }

        /**
         * Saves the lines with their list position as Sort.
         */
        public void sortSave(List<TS34_DeliveryOrderDetailEntity> list) throws Exception {
            for (int i = 0, size = list.size(); i < size; i++) {
                TS34_DeliveryOrderDetailEntity item = list.get(i);
                item.setSort(String.valueOf(i));
                save(TABLE_NAME, item);
            }
        }
    }
}
