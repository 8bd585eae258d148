/*
 * Adds a stock status and per-unit stock counts to product SKU entities and reads stock from the
 * MS33_Stock table. The vehicle listing collects each SKU's distinct statuses in vehicle
 * warehouses. It then loads product entities through ProductSKUEntity.Dao with the caller's
 * customer and type filters and emits one entity per SKU and status, keyed by SKU followed by
 * status. The count maps key each nonzero stock row by SKU, status and unit TID joined into one
 * string, for a customer's warehouses or for vehicle warehouses.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

public class ProductSKUStockEntity extends ProductSKUEntity {
    /**
     * Copies every value of item first and then writes StockStatus, so the given status replaces
     * any StockStatus item already held.
     */
    public ProductSKUStockEntity(ProductSKUEntity item,String stockStatus) {
        setValues(item.getValues());
        setStockStatus(stockStatus);
    }
    private void setStockStatus(String value) {
        setValue("StockStatus",value);
    }

    public String getStockStatus() {
        return getValueNoNull("StockStatus");
    }

    /**
     * Counts live in the entity's own values under the prefix plus the unit TID, e.g. unit "T9" is
     * stored as "StockCountWithMS06TidT9".
     */
    public String getStockCountByProductUnitId(String productUnitId){
        return getValue(STOCK_COUNT_WITH_MS06_TID+productUnitId);
    }
    private static final String STOCK_COUNT_WITH_MS06_TID = "StockCountWithMS06Tid";
    public void setStockCountByProductUnitId(String productUnitId,String value){
        setValue(STOCK_COUNT_WITH_MS06_TID+productUnitId,value);
    }
    public static class Dao extends BaseEntityDao<ProductSKUStockEntity>{
        public Dao() {
            super(VSfaApplication.getInstance());
        }
        public Dao(Context context) {
            super(context);
        }

        public Collection<ProductSKUStockEntity> getAllSkuAndProductEntityList_MPU(String customerGroupId,String customerId) {
            // Every product allowed for the customer is wrapped with status "01"; stock tables are
            // not read here, so products without stock are included.
            Map<String, ProductSKUEntity> allSkuItemMap = new ProductSKUEntity.Dao(VSfaApplication.getInstance()).getAllSkuAndEntityMap(customerGroupId,customerId);
            List<ProductSKUStockEntity> result = new ArrayList<>(allSkuItemMap.size());
            for(ProductSKUEntity productSKUEntity:allSkuItemMap.values()){
                result.add(new ProductSKUStockEntity(productSKUEntity,"01"));
            }
            return result;
        }
        private static final String TAG = "ProductSKUStockEntity";
        /**
         * 获取车库中有库存的SKU对应的商品，每个SKU按其每种库存状态各生成一条
         * @param sortType SKU排序方式，为"StockStatus"时按库存状态重新排序
         * @return 以SKU+库存状态为KEY的数据列表
         */
        private static Map<String, ProductSKUStockEntity> getSkuStatusAndEtityMapInVehicle(String sortType,String customerGroupId,String customerId,boolean isShowType03){
            // Insertion order is kept, so the result follows the product query's order or, after
            // the status sort, the sorted order.
            Map<String, ProductSKUStockEntity> skuStatusAndEntityMap = new LinkedHashMap<String, ProductSKUStockEntity>();
            // Distinct SKU and status pairs with a nonzero integer count in any warehouse linked
            // to an enabled vehicle.
            List<KeyValueEntity> skuStatusAndWIteomList =
                    DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs("SELECT DISTINCT\n" +
                            "\tMS06.SKU,\n" +
                            "\tMS33.StockSatus \n" +
                            "FROM\n" +
                            "\tMS33_Stock AS MS33\n" +
                            "\tINNER JOIN MS06_Product AS MS06 ON MS06.IsDelete = 0 \n" +
                            "\tAND MS06.IsEnabled = 1 \n" +
                            "\tAND MS06.TID = MS33.ProductID\n" +
                            "\tINNER JOIN MS09_Vehicle AS MS09 ON MS09.IsDelete = 0 \n" +
                            "\tAND MS09.IsEnabled = 1 \n" +
                            "\tAND MS09.WarehouseID = MS33.WarehouseID \n" +
                            "WHERE\n" +
                            "\tMS33.IsDelete = 0 \n" +
                            "\tAND CAST ( MS33.Count AS INTEGER ) != 0", new String[0]));

            // With no stock the product query is skipped and the caller gets an empty map.
            if(skuStatusAndWIteomList.isEmpty()) {
                return skuStatusAndEntityMap;//没有库存，直接返回空数据
            }

            // Groups statuses by SKU, e.g. rows (A,01), (A,02), (B,01) become A with [01,02] and B
            // with [01].
            Map<String, List<String>> skuAndStatusListMap = new HashMap<>();
            for(KeyValueEntity kve:skuStatusAndWIteomList){
                String sku = kve.getKey();
                String status = kve.getValue();
                List<String> statusList = skuAndStatusListMap.get(sku);
                if(statusList == null){
                    statusList = new ArrayList<>();
                    skuAndStatusListMap.put(sku,statusList);
                }
                statusList.add(status);
            }

            //产品本身不能按库存状态排序，此时先按默认排序取出
            String productSortType = "StockStatus".equals(sortType) ? "Default" : sortType;
            // The product query knows only "Name" and its default order, so a status sort first
            // loads products in default order.
            Map<String, ProductSKUEntity> productSKUEntityMap = new ProductSKUEntity.Dao().getAllSkuAndEntityMap(productSortType,customerGroupId,customerId,isShowType03);
            for(Map.Entry<String, ProductSKUEntity> entry :productSKUEntityMap.entrySet()){
                String sku = entry.getKey();
                ProductSKUEntity productSKUEntity = entry.getValue();
                List<String> statusList = skuAndStatusListMap.get(sku);
                // Products without vehicle stock are skipped; stocked SKUs that the product query
                // did not return are logged below.
                if(statusList == null || statusList.isEmpty())
                    continue;
                // One entity per status, keyed SKU+status, e.g. "A"+"01" gives "A01"; each copies
                // the same productSKUEntity values.
                for(String status : statusList)
                    skuStatusAndEntityMap.put(sku + status, new ProductSKUStockEntity(productSKUEntity,status));
            }

            //如果要按车库库存状态进行排序的话,需要重新排序
            if("StockStatus".equals(sortType)){
                // Status order is the key order of the map built from
                // R.string.sql_get_stock_statu_keys.
                List<String> stockStatusList = new ArrayList<>(DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_stock_statu_keys, new Object[0])).keySet());

                ArrayList<ProductSKUStockEntity> productSKUStockEntityList = new ArrayList<>(skuStatusAndEntityMap.values());
                // A status missing from that list has index -1 and sorts first. Collections.sort
                // is stable, so items with the same status keep the product order.
                Collections.sort(productSKUStockEntityList, (left, right) -> Integer.compare(stockStatusList.indexOf(left.getStockStatus()), stockStatusList.indexOf(right.getStockStatus())));
                // The map is cleared and refilled in sorted order because a LinkedHashMap cannot
                // be reordered in place.
                skuStatusAndEntityMap.clear();
                for(ProductSKUStockEntity item:productSKUStockEntityList){
                    skuStatusAndEntityMap.put(item.getSKU()+item.getStockStatus(),item);
                }
            }
            // Sizes differ when a stocked SKU has no row in the product query. That query's type
            // list or customer filter can also leave a stocked SKU out. Each such pair is logged
            // but not added.
            if(skuStatusAndWIteomList.size() != skuStatusAndEntityMap.size()) {
                LogEx.w(TAG, "理论上应该不存在只有库存却没有MS06产品表元数据的情况.",
                        "库存表有数量=", skuStatusAndWIteomList.size(),
                        "生成的结果列表数量=", skuStatusAndEntityMap.size());
                for(KeyValueEntity kve:skuStatusAndWIteomList){
                    String sku = kve.getKey();
                    String status = kve.getValue();
                    if(skuStatusAndEntityMap.containsKey(sku+status))
                        continue;
                    LogEx.w(TAG, "理论上应该不存在只有库存却没有MS06产品表元数据的情况.",
                                                     "sku=", sku,
                                                 "status=", status);
                }
            }
            return skuStatusAndEntityMap;
        }

        public static Map<String, String> getSkuStatusUPidAndCountMapInCustomerWarehouse(String customerId) {
            // Keys join SKU, status and unit TID with no separator, e.g. "A", "01", "T9" give
            // "A01T9"; counts stay strings.
            return DBHelper.getStringMap(DBHelper.getCursorByArgs("SELECT\n" +
                    "\tMS06.SKU || MS33.StockSatus || MS06.TID,\n" +
                    "\tMS33.Count \n" +
                    "FROM\n" +
                    "\tMS33_Stock AS MS33\n" +
                    "\tINNER JOIN MS06_Product AS MS06 ON MS06.IsDelete = 0 \n" +
                    "\tAND MS06.IsEnabled = 1 \n" +
                    "\tAND MS06.TID = MS33.ProductID\n" +
                    "\tINNER JOIN RS53_CustomerWarehouse AS RS53 ON RS53.IsDelete = 0 \n" +
                    "\tAND RS53.CustomerID = ?1 \n" +
                    "\tAND RS53.WarehouseID = MS33.WarehouseID \n" +
                    "WHERE\n" +
                    "\tMS33.IsDelete = 0 \n" +
                    "\tAND CAST ( MS33.Count AS INTEGER ) != 0",new String[]{customerId}));
        }

        public static Map<String, Integer> getSkuStatusUPidAndCountMapInVehicle() {
            Map<String, Integer> StockCountMap = new HashMap<>();
            // Same key scheme as the customer-warehouse map, over warehouses linked to enabled
            // vehicles.
            Map<String, String> skuStatusAndUpidCountMapOrigin =
                    DBHelper.getStringMap(DBHelper.getCursorByArgs("SELECT\n" +
                            "\tMS06.SKU || MS33.StockSatus || MS06.TID,\n" +
                            "\tMS33.Count \n" +
                            "FROM\n" +
                            "\tMS33_Stock AS MS33\n" +
                            "\tINNER JOIN MS06_Product AS MS06 ON MS06.IsDelete = 0 \n" +
                            "\tAND MS06.IsEnabled = 1 \n" +
                            "\tAND MS06.TID = MS33.ProductID\n" +
                            "\tINNER JOIN MS09_Vehicle AS MS09 ON MS09.IsDelete = 0 \n" +
                            "\tAND MS09.IsEnabled = 1 \n" +
                            "\tAND MS09.WarehouseID = MS33.WarehouseID \n" +
                            "WHERE\n" +
                            "\tMS33.IsDelete = 0 \n" +
                            "\tAND CAST ( MS33.Count AS INTEGER ) != 0", new String[0]));
            for(Map.Entry<String, String> me: skuStatusAndUpidCountMapOrigin.entrySet()) {
                // Each count is converted with Utils.obj2int using 0 as the default.
                StockCountMap.put(me.getKey(), Utils.obj2int(me.getValue(), 0));
            }
            return StockCountMap;
        }

        public static Map<String, ProductSKUStockEntity> getSkuStatusAndEtityMapInVehicleWithAllType(String sortType){
            // Asks for all types, including 03, with a null group and an empty customer id.
            return getSkuStatusAndEtityMapInVehicle(sortType,null,"",true);
        }
        /**
         * 获取车库中有库存的商品信息，不含03类型的商品
         * @param customerGroupId 客户组ID
         * @param customerId 客户ID
         * @return 以SKU+库存状态为KEY的商品列表
         */
        public static Map<String, ProductSKUStockEntity> getSkuStatusAndEtityMapInVehicleWithNoType03TicketCard(String sortType,String customerGroupId,String customerId){
            // Same vehicle listing with type 03 left out and the customer filters passed through.
            return getSkuStatusAndEtityMapInVehicle(sortType,customerGroupId,customerId,false);
        }
    }
}
