/*
 * Defines the detail row of a replace-out order, stored in table TS92_ReplaceOutDetail. It has the
 * same string columns as the replace-in detail plus ReplaceInDetailID, which points each outgoing
 * row at its incoming counterpart. createTableEntity fills the keys and the live flag, and the
 * nested DAO saves one row or a list into the table.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.v002v.entity.BaseObjectEntity;

public class TS92_ReplaceOutDetailEntity extends BaseObjectEntity {
    public static final String TABLE_NAME = "TS92_ReplaceOutDetail";

    public String getBatch() {
        return getValue("Batch");
    }

    public void setBatch(String batch) {
        setValue("Batch", batch);
    }

    public String getCount() {
        return getValue("Count");
    }

    public void setCount(String count) {
        setValue("Count", count);
    }

    /**
     * Price is read through getValueNoNull, unlike the other columns, which use getValue.
     */
    public String getPrice() {
        return getValueNoNull("Price");
    }

    public void setPrice(String price) {
        setValue("Price", price);
    }

    public String getProductID() {
        return getValue("ProductID");
    }

    public void setProductID(String productID) {
        setValue("ProductID", productID);
    }

    public String getProductName() {
        return getValue("ProductName");
    }

    public void setProductName(String productName) {
        setValue("ProductName", productName);
    }

    public String getReplaceID() {
        return getValue("ReplaceID");
    }

    public void setReplaceID(String replaceID) {
        setValue("ReplaceID", replaceID);
    }

    /**
     * Holds the TID of the matching TS91_ReplaceInDetail row, which createTableEntity sets.
     */
    public String getReplaceInDetailID() {
        return getValue("ReplaceInDetailID");
    }

    public void setReplaceInDetailID(String replaceInDetailID) {
        setValue("ReplaceInDetailID", replaceInDetailID);
    }

    public String getSpec() {
        return getValue("Spec");
    }

    public void setSpec(String spec) {
        setValue("Spec", spec);
    }

    public String getStockSatus() {
        return getValue("StockSatus");
    }

    public void setStockSatus(String stockSatus) {
        setValue("StockSatus", stockSatus);
    }

    public String getUnit() {
        return getValue("Unit");
    }

    public void setUnit(String unit) {
        setValue("Unit", unit);
    }

    /** 创建替出单详情 */
    public static TS92_ReplaceOutDetailEntity createTableEntity(String replaceID, String replaceInDetailID, int number) {
        TS92_ReplaceOutDetailEntity table = new TS92_ReplaceOutDetailEntity();
        // Only replaceID and number go into the TID; replaceInDetailID does not affect it.
        table.setTID(RandomUtils.getFixedUUID(replaceID, number));
        // Starts the row as live, with IsDelete "0".
        table.setIsDelete("0");
        table.setReplaceID(replaceID);
        table.setReplaceInDetailID(replaceInDetailID);
        return table;
    }

    public static class DAO extends BaseEntityDao<TS92_ReplaceOutDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS92_ReplaceOutDetailEntity entity) {
            this.save(TABLE_NAME, entity);
        }

        /**
         * Saving a list can throw a checked Exception, while saving a single row declares none.
         */
        public void save(List<TS92_ReplaceOutDetailEntity> entity) throws Exception {
            this.save(TABLE_NAME, entity);
        }
    }
}
