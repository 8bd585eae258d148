/*
 * Represents a row of the MS33_Stock table, with each column read and written as a named value
 * through BaseEntity. getEntity builds a new row marked IsDelete "0", with a random UUID as TID
 * and the configured vehicle warehouse as WarehouseID. The nested Dao reads the stock rows of one
 * warehouse into a map keyed by product, batch and status. It also saves single rows or lists into
 * this table.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

//MS33_Stock（库存表）
public class StockEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS33_Stock";

    public static StockEntity getEntity() {
        StockEntity entity = new StockEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setWarehouseID(VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance()));
        return entity;
    }
    /**
     * Batch, ProductName and StockSatus are read with getValueNoNull, unlike the other getters.
     * Batch and StockSatus form part of the map key in getSaleProductStockCount.
     */
    public String getBatch() {
        return getValueNoNull("Batch");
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

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getIsGood() {
        return getValue("IsGood");
    }

    public void setIsGood(String isGood) {
        setValue("IsGood", isGood);
    }

    public String getProductID() {
        return getValue("ProductID");
    }

    public void setProductID(String productID) {
        setValue("ProductID", productID);
    }

    public String getProductName() {
        return getValueNoNull("ProductName");
    }

    public String getStockSatus() {
        return getValueNoNull("StockSatus");
    }

    public void setStockSatus(String stockSatus) {
        setValue("StockSatus", stockSatus);
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public String getWarehouseID() {
        return getValue("WarehouseID");
    }

    public void setWarehouseID(String warehouseID) {
        setValue("WarehouseID", warehouseID);
    }

    public static class Dao extends BaseEntityDao<StockEntity> {

        public Dao(Context context) {
            super(context);
        }

        /**
         * @return Key为ProductID + Batch + StockSatus
         */
        public Map<String, StockEntity> getSaleProductStockCount(String warehouseID) {
            // The query text comes from the string resource, with the warehouse ID as its only
            // argument.
            List<StockEntity> stockList = getListByArgs(R.string.sql_work_stock_all_product_count, new String[]{warehouseID});
            Map<String, StockEntity> stockMap = new HashMap<>(stockList.size());
            for (StockEntity stockEntity : stockList) {
                // Keys are plain concatenation with no separator. Product P1, batch B2 and status
                // 1 give P1B21. When two rows produce the same key, the later row in the result
                // replaces the earlier one.
                stockMap.put(stockEntity.getProductID() + stockEntity.getBatch() + stockEntity.getStockSatus(), stockEntity);
            }
            return stockMap;
        }

        /**
         * Returns whatever BaseEntityDao.save returns for the single row.
         */
        public String save(StockEntity entity){
            return save(TABLE_NAME,entity);
        }

        /**
         * Saves the whole list in one call, and any exception goes to the caller.
         */
        public void save(List<StockEntity> entity) throws Exception{
            super.save(TABLE_NAME,entity);
        }

    }
}
