/*
 * Defines the detail row of a replace-in order, stored in table TS91_ReplaceInDetail. Each field
 * is a string column kept through the base entity's getValue/setValue under a fixed column name.
 * New rows come from createTableEntity, and the nested DAO writes single rows or lists to the same
 * table.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.v002v.entity.BaseObjectEntity;

public class TS91_ReplaceInDetailEntity extends BaseObjectEntity {
    public static final String TABLE_NAME = "TS91_ReplaceInDetail";//替入单详情表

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

    public String getPrice() {
        // Price alone is read through getValueNoNull; every other getter here uses getValue.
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

    /** 创建替入单详情 */
    public static TS91_ReplaceInDetailEntity createTableEntity(String replaceID, int number) {
        TS91_ReplaceInDetailEntity table = new TS91_ReplaceInDetailEntity();
        // The TID comes from RandomUtils.getFixedUUID with the parent replaceID and the caller's
        // row number as its only inputs.
        table.setTID(RandomUtils.getFixedUUID(replaceID, number));
        // New rows start live with IsDelete "0", the value the document's queries filter on.
        table.setIsDelete("0");
        table.setReplaceID(replaceID);
        return table;
    }

    public static class DAO extends BaseEntityDao<TS91_ReplaceInDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS91_ReplaceInDetailEntity entity) {
            this.save(TABLE_NAME, entity);
        }

        /**
         * The list overload declares a checked Exception and the single-row overload does not, so
         * batch callers must handle it.
         */
        public void save(List<TS91_ReplaceInDetailEntity> entity) throws Exception {
            this.save(TABLE_NAME, entity);
        }
    }
}
