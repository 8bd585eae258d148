/*
 * Reads product rows from MS06_Product as the units of an SKU; each row is one unit, with its
 * price bounds, barcode, package level and conversion ratio. Some getters run a query when the row
 * lacks a column, then store the result on the entity with setValue, so the query runs again only
 * while the stored value is blank. The nested Dao loads all units with one string-resource query
 * and groups them by SKU into a map held in WhenFullInitSyncThenAutoClearCache. Per-SKU lists and
 * ID-keyed maps are derived from that map, while the two single-row lookups use their own SQL
 * template.
 */
package net.fentalio.vsfa.v002v.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v020v.sync.WhenFullInitSyncThenAutoClearCache;

/**
 * 商品单位信息
 *
 * 用于查询SKU对应的各个商品单位的相关信息
 */
@SuppressWarnings("WeakerAccess")
public class ProductUnitEntity extends BaseEntity {

    public String getBarCode() {
        return getValueNoNull("BarCode");
    }
    public String getConvertRatio() {
        return getValueNoNull("ConvertRatio");
    }

    public int getConvertRatioAsInt() {
        return Utils.obj2int(getConvertRatio(),0);
    }
    public String getCostPrice() {
        return getValueNoNull("CostPrice");
    }
    public String getMaxPrice() {
        return getValueNoNull("MaxPrice");
    }
    public String getMinPrice() {
        return getValueNoNull("MinPrice");
    }
    public String getPackageLevel() {
        return getValueNoNull("PackageLevel");
    }
    public int getPackageLevelAsInt() {
        return Utils.obj2int(getPackageLevel(),0);
    }
    public String getProductBelongKey() {
        String productBelongKey = getValueNoNull("ProductBelongKey");
        // Rows loaded without this column get it from MS06_Product by ProductID. The value is
        // written back so the next call skips the query; a blank result is written back too, and
        // the next call queries again.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(productBelongKey)){
            productBelongKey = DBHelper.getStringByArgs("SELECT ProductBelongKey FROM MS06_Product WHERE TID=?1",
                    new String[]{getProductID()});
            setValue("ProductBelongKey",productBelongKey);
        }
        return productBelongKey;
    }

    public String getProductBelongName() {
        String productBelongName = getValueNoNull("ProductBelongName");
        // The name is resolved from the belong key under code category "C402" and cached on the
        // entity the same way. Resolving it may first trigger the belong-key query above.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(productBelongName)){
            productBelongName = SCM05_LesseeTreeKey.getValueByKey("C402",getProductBelongKey());
            setValue("ProductBelongName",productBelongName);
        }
        return productBelongName;
    }
    public String getProductID() {
        return getValueNoNull("ProductID");
    }
    public String getProductNumber() {
        return getValueNoNull("ProductNumber");
    }
    public String getProductTypeKey() {
        String productTypeKey = getValueNoNull("ProductTypeKey");
        // Same lazy load and write-back as getProductBelongKey, reading ProductTypeKey from
        // MS06_Product.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(productTypeKey)){
            productTypeKey = DBHelper.getStringByArgs("SELECT ProductTypeKey FROM MS06_Product WHERE TID=?1",
                    new String[]{getProductID()});
            setValue("ProductTypeKey",productTypeKey);
        }
        return productTypeKey;
    }
    public String getProductName() {
        return getValueNoNull("ProductName");
    }
    public String getSKU() {
        return getValueNoNull("SKU");
    }
    public String getSpec() {
        return getValueNoNull("Spec");
    }
    public String getStandardPrice() {
        return getValueNoNull("StandardPrice");
    }

    public String getUnit() {
        return getValueNoNull("Unit");
    }

    public boolean isGiftProductType(){
        // True only when the type key, loaded lazily as above, equals "02".
        return TextUtils.valueOfNoNull(getProductTypeKey()).equals("02");
    }

    public static class Dao extends BaseEntityDao<ProductUnitEntity> {
        public Dao() {
            // The DAO binds itself to the application instance, so callers need no Context to
            // create it.
            super(VSfaApplication.getInstance());
        }


        public ProductUnitEntity getProductEntityByProductId(String productID) {
            // Fills the template's %s slot with a TID filter bound to ?1. The template already
            // restricts results to rows that are not deleted and are enabled, and returns at most
            // one row.
            return super.getItemByArgs(
                    String.format(SQL_SELECT_SINGLE_ITEM_WITH_WHERE,
                            "AND MS06.TID = ?1"
                    ),
                    new String[]{TextUtils.valueOfNoNull(productID)}
            );
        }
        public ProductUnitEntity getProductEntityByProductNumber(String productNumber) {
            // Uses the same template filtered on ProductNumber. If several enabled rows share the
            // number, LIMIT 1 keeps one of them.
            return super.getItemByArgs(
                    String.format(SQL_SELECT_SINGLE_ITEM_WITH_WHERE,
                            "AND MS06.ProductNumber = ?1"
                    ),
                    new String[]{TextUtils.valueOfNoNull(productNumber)}
            );
        }

        /**
         * Columns are aliased to the keys the getters read, including MinPrce read back as
         * MinPrice. The unit name comes from a LEFT JOIN on SCM04_LesseeKey in category C210 and
         * language CN, so a product with no matching key row is still returned, with no Unit
         * value. The %s slot must receive an AND clause whose only parameter is ?1.
         */
        private static final String SQL_SELECT_SINGLE_ITEM_WITH_WHERE =
                //region SQL_SELECT_SINGLE_ITEM_WITH_WHERE
                "\n" +
                "SELECT DISTINCT MS06.SKU,\n" +
                "                MS06.TID           AS ProductID,\n" +
                "                MS06.ProductTypeKey AS ProductTypeKey,\n" +
                "                MS06.ProductName,\n" +
                "                SCM04.Value        AS Unit,\n" +
                "                MS06.BarCode,\n" +
                "                MS06.Spec,\n" +
                "\n" +
                "                MS06.PackageLevel,\n" +
                "                MS06.ConvertRatio,\n" +
                "\n" +
                "                MS06.MaxPrice      AS MaxPrice,\n" +
                "                MS06.MinPrce       AS MinPrice,\n" +
                "\n" +
                "                MS06.CostPrice     AS CostPrice,\n" +
                "                MS06.StandardPrice AS StandardPrice\n" +
                "FROM MS06_Product AS MS06\n" +
                "         LEFT JOIN SCM04_LesseeKey AS SCM04\n" +
                "                   ON SCM04.[KEY] = MS06.ProductUnitID\n" +
                "                       AND SCM04.LanguageKey = 'CN'\n" +
                "                       AND SCM04.CodeCategory = 'C210'\n" +
                "WHERE MS06.IsDelete = 0\n" +
                "  AND MS06.IsEnabled = 1\n" +
                "  %s\n" +
                "LIMIT 1";
                    //endregion

        public Map<String,Map<String,ProductUnitEntity>> getSKUAndUnitIdAndUnitMaps(){
            //SKU,UnitId,Unit
            Map<String,Map<String,ProductUnitEntity>> skuAndUnitIdAndUnitMapMap = new HashMap<>();
            // Rebuilt on every call from the grouped SKU map, so the nested maps are new objects
            // and edits to them are not kept. The entities inside are the same objects as in the
            // grouped map.
            for (Map.Entry<String, List<ProductUnitEntity>> entry : getSKUAndUnitsListMap().entrySet()) {
                Map<String, ProductUnitEntity> productUnitMap = skuAndUnitIdAndUnitMapMap.get(entry.getKey());
                if(productUnitMap == null){
                    productUnitMap = new HashMap<>();
                    skuAndUnitIdAndUnitMapMap.put(entry.getKey(),productUnitMap);
                }
                for (ProductUnitEntity productUnitEntity : entry.getValue()) {
                    // Inner keys are product IDs, since each unit is its own product row. A
                    // repeated ID within one SKU keeps the last entity.
                    productUnitMap.put(productUnitEntity.getProductID(),productUnitEntity);
                }
            }
            return skuAndUnitIdAndUnitMapMap;
        }
        public Map<String,List<ProductUnitEntity>> getSKUAndUnitsListMap(){
            // After the first load, the grouped map is served from the cache under this fixed key,
            // so later calls run no SQL while the cache holds it.
            if(WhenFullInitSyncThenAutoClearCache.containsKey("ProductUnitEntity.Dao.getSKUAndUnitsListMap")){
                return (Map<String,List<ProductUnitEntity>>)WhenFullInitSyncThenAutoClearCache.get("ProductUnitEntity.Dao.getSKUAndUnitsListMap");
            }
            Map<String,List<ProductUnitEntity>> skuAndUnitsListMap = new HashMap<>();
            //SKU,Units
            List<ProductUnitEntity> productInfoV1EntityList = getListByArgs(R.string.sql_getAllProductUnits, new String[] {});
            // Groups rows by SKU and keeps query order within each list. For example, rows P1/S1,
            // P2/S1 and P3/S2 give S1 → [P1, P2] and S2 → [P3].
            for (ProductUnitEntity productUnitEntity : productInfoV1EntityList) {
                List<ProductUnitEntity> productUnitList = skuAndUnitsListMap.get(productUnitEntity.getSKU());
                if(productUnitList == null){
                    productUnitList = new ArrayList<>();
                    skuAndUnitsListMap.put(productUnitEntity.getSKU(),productUnitList);
                }
                productUnitList.add(productUnitEntity);
            }
            // Callers receive the map that the cache's put returns, not the local map built above.
            skuAndUnitsListMap = WhenFullInitSyncThenAutoClearCache.put("ProductUnitEntity.Dao.getSKUAndUnitsListMap",skuAndUnitsListMap);
            return skuAndUnitsListMap;
        }

        /**
         * 根据SKU获取此SKU下对应的产品单位ID -> 产品单位信息Map信息
         * @param SKU SKU
         * @return Map<UnitId,Unit>，此SKU下没有产品单位时为空Map
         */
        public Map<String,ProductUnitEntity> getUnitIdAndUnitMap(String SKU){
            // Builds the ID-keyed maps for all SKUs and takes this SKU's entry. An unknown SKU
            // gets a new empty map that is not stored anywhere.
            Map<String,ProductUnitEntity> unitIdAndUnitMap = getSKUAndUnitIdAndUnitMaps().get(SKU);
            if(unitIdAndUnitMap == null){
                unitIdAndUnitMap = new HashMap<>();
            }
            return unitIdAndUnitMap;
        }

        /**
         * 根据SKU获取此SKU下对应的产品单位列表的副本
         * @param SKU SKU
         * @return 此SKU下没有产品单位时为空List
         */
        public List<ProductUnitEntity> getUnitList(String SKU){
            Map<String,List<ProductUnitEntity>> skuAndUnitsListMap = getSKUAndUnitsListMap();
            List<ProductUnitEntity> unitList = skuAndUnitsListMap.get(SKU);
            // For a missing SKU, an empty list is stored under it in the grouped map and that same
            // list is returned. A known SKU returns a new ArrayList, so callers can reorder or
            // remove items without touching the grouped map, though the entities are shared.
            if(unitList == null){
                unitList = new ArrayList<>();
                skuAndUnitsListMap.put(SKU,unitList);
            }else{
                unitList = new ArrayList<>(unitList);
            }
            return unitList;
        }

    }
}
