/*
 * Represents one product SKU as a key-value entity and reads SKU data from the MS06_Product table.
 * Getters read stored values by column name. The two belong getters fill a blank value lazily,
 * first from the product table and then from SCM05_LesseeTreeKey, and store each result in the
 * entity. The nested Dao finds SKUs by barcode, product number, free text or TID. It builds
 * SKU-keyed entity maps from one SQL template whose join, type list and ORDER BY are chosen per
 * call, and keeps two unfiltered maps in WhenFullInitSyncThenAutoClearCache.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v020v.sync.WhenFullInitSyncThenAutoClearCache;

public class ProductSKUEntity extends BaseEntity {
    /**
     * Only when the stored value is blank does this query the product row whose TID equals this
     * entity's SKU; the result is stored so later calls read it directly.
     */
    public String getProductBelongKey() {//为空时从产品表中补取
        String value = getValueNoNull("ProductBelongKey");
        if(TextUtils.isEmptyOrOnlyWhiteSpace(value)){
            value = DBHelper.getStringByArgs("SELECT ProductBelongKey FROM MS06_Product WHERE TID=?1",new String[]{getSKU()});
            setValue("ProductBelongKey",value);
        }
        return value;
    }
    protected void setProductBelongKey(String value){
        setValue("ProductBelongKey",value);
    }
    /**
     * Goes through getProductBelongKey, so one call can run both the product-table lookup and the
     * SCM05_LesseeTreeKey lookup under "C402"; the name is then stored like the key.
     */
    public String getProductBelongName() {
        String value = getValueNoNull("ProductBelongName");
        if(TextUtils.isEmptyOrOnlyWhiteSpace(value)){
            value = SCM05_LesseeTreeKey.getValueByKey("C402",getProductBelongKey());
            setValue("ProductBelongName",value);
        }
        return value;
    }

    public String getProductCategoryKey() {
        return getValueNoNull("ProductCategoryKey");
    }
    protected void setProductCategoryKey(String value){
        setValue("ProductCategoryKey",value);
    }

    public String getProductTypeKey() {
        return getValueNoNull("ProductTypeKey");
    }
    protected void setProductTypeKey(String value){
        setValue("ProductTypeKey",value);
    }

    public String getSKU() {
        return getValueNoNull("SKU");
    }
    protected void setSKU(String value){
        setValue("SKU",value);
    }

    public String getSKUName() {
        return getValueNoNull("SKUName");
    }
    protected void setSKUName(String value){
        setValue("SKUName",value);
    }

    /**本产品是否赠品*/
    public boolean isGiftProductType(){
        // Exact match on type key "02"; any other key, including a blank one, gives false.
        return TextUtils.valueOfNoNull(getProductTypeKey()).equals("02");
    }

    public static class Dao extends BaseEntityDao<ProductSKUEntity> {
        /**
         * Filled by String.format with positional arguments: %1$s is the ORDER BY clause, %2$s an
         * optional join placed before the MS221 join, and %3$s extra entries appended to the type
         * list. MS06.TID = MS06.SKU keeps only the row whose TID is the SKU itself. Only MS06
         * columns are selected, so DISTINCT folds rows repeated by several matching MS221 rows.
         */
        private static final String sql_getAllProductSkuItemsWithCustomerId =
                "SELECT DISTINCT\n" +
                        "\tMS06.SKU,\n" +
                        "\tMS06.ProductName AS SKUName,\n" +
                        "\tMS06.ProductTypeKey,\n" +
                        "\tMS06.ProductCategoryKey,\n" +
                        "\tMS06.ProductBelongKey\n" +
                        "FROM\n" +
                        "\tMS06_Product AS MS06\n" +
                        "%2$s\n" +
                        "LEFT JOIN MS221_AccountOftenProduct AS MS221 ON MS221.SKU = MS06.SKU\n" +
                        "AND MS221.IsDelete = 0\n" +
                        "WHERE\n" +
                        "\tMS06.TID = MS06.SKU\n" +
                        "AND MS06.ProductTypeKey in ('01', '02' %3$s)\n" +
                        "AND MS06.IsDelete = 0\n" +
                        "AND MS06.IsEnabled = 1\n" +
                        "%1$s";

        /**
         * Returns TID as key and SKU as value for an exact barcode match, highest PackageLevel
         * first.
         */
        public static List<KeyValueEntity> getMatchedProductTidAndSkuListByBarCode(String barCode) {
            return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs("select distinct TID, SKU\n" +
                    "from MS06_Product\n" +
                    "where IsDelete = 0\n" +
                    "  and IsEnabled = 1\n" +
                    "  and BarCode = ?1\n" +
                    "order by PackageLevel desc\n", new String[]{TextUtils.valueOfNoNull(barCode)}));
        }

        /**
         * 通过产品编码找到唯一产品SKU编码，由于可能有误，所以允许有多个，则返回第1个
         * @param code 产品编码
         * @return 当前isEnable=1,isDelet=0时，找到的第1个SKU；找不到时返回null
         */
        public static String getMatchedSKUByNumber(String code) {
            List<String> matchedSKUList =
                    DBHelper.getStringList(DBHelper.getCursorByArgs(
                            "SELECT DISTINCT\n" +
                                    "\tMS06.SKU \n" +
                                    "FROM\n" +
                                    "\tMS06_Product AS MS06 \n" +
                                    "WHERE\n" +
                                    "\tMS06.IsDelete = 0 \n" +
                                    "\tAND MS06.IsEnabled = 1 \n" +
                                    "\tAND (\n" +
                                    "\t\tMS06.ProductNumber = ?1 \n" +
                                    ")"
                            , new String[]{
                                    TextUtils.valueOfNoNull(code),
                            }));
            // No match is logged and returns null, which callers must check.
            if (matchedSKUList.isEmpty()) {
                LogEx.w("getMatchedSKUListByNumber",
                        "通过产品编码找不到其对应的SKU",
                        "产品编码=",code);
                return null;
            } else if (matchedSKUList.size() > 1) {
                LogEx.w("getMatchedSKUListByNumber",
                        "通过产品编码居然找到了多个SKU",
                        "产品编码=",code);
            }
            return matchedSKUList.get(0);
        }

        /**
         * Substring search: the value is wrapped as %value%, e.g. "123" becomes "%123%", and the
         * single ?1 is matched against barcode, product name and product number alike.
         */
        public static List<String> getMatchedSKUList(String value) {
            return DBHelper.getStringList(DBHelper.getCursorByArgs(
                    "SELECT DISTINCT\n" +
                            "\tMS06.SKU \n" +
                            "FROM\n" +
                            "\tMS06_Product AS MS06 \n" +
                            "WHERE\n" +
                            "\tMS06.IsDelete = 0 \n" +
                            "\tAND MS06.IsEnabled = 1 \n" +
                            "\tAND (\n" +
                            "\t\tMS06.BarCode LIKE ?1 \n" +
                            "\tOR MS06.ProductName LIKE ?1 \n" +
                            "\tOR MS06.ProductNumber LIKE ?1)"
                    , new String[]{
                            String.format("%%%s%%", value),
                    }));
        }

        /**
         * 查询与给定条码匹配的SKU
         * @param barCode 要查询的条码
         * @return 因为存在多个商品用同一个条码的情况，所以返回SKU列表
         */
        public static List<String> getMatchedSKUListByBarCode(String barCode) {
            return DBHelper.getStringList(DBHelper.getCursorByArgs(
                    "SELECT DISTINCT\n" +
                            "\tMS06.SKU \n" +
                            "FROM\n" +
                            "\tMS06_Product AS MS06 \n" +
                            "WHERE\n" +
                            "\tMS06.IsDelete = 0 \n" +
                            "\tAND MS06.IsEnabled = 1 \n" +
                            "\tAND (\n" +
                            "\t\tMS06.BarCode = ?1 \n" +
                            ")"
                    , new String[]{
                            barCode,
                    }));
        }

        /**
         * Accepts any product row TID, not only SKU rows, limited to enabled, non-deleted rows.
         */
        public static String getSkuByTid(String value) {
            return DBHelper.getStringByArgs("SELECT SKU FROM MS06_Product WHERE IsDelete = 0 AND IsEnabled = 1 AND TID=?1",new String[]{value});
        }

        public Map<String, ProductSKUEntity> getAllSkuAndEntityMap(String customerGroupId,String customerId){
            // Uses the default sort and leaves type 03 out of the type list.
            return getAllSkuAndEntityMap("Default",customerGroupId,customerId,false);
        }
        public Map<String, ProductSKUEntity> getAllSkuAndEntityMap(String sortType,String customerGroupId,String customerId,boolean isShowType03) {
            // Becomes the %3$s argument, giving ('01', '02' , '03') when true and ('01', '02' )
            // otherwise.
            String FIELD_Type03 = isShowType03?", '03'":"";
            String sql = sql_getAllProductSkuItemsWithCustomerId;
            // sortType must not be null since equals is called on it; any value other than "Name",
            // including "Default", takes the else branch.
            String sortKey;
            //按产品名称升序
            if(sortType.equals("Name")){
                sortKey = " ORDER BY\n" +
                        "\t MS06.ProductName ASC";
            }
            else//默认：常用产品顺序优先，再按产品顺序和名称
            {
                // MS221.[ORDER] ISNULL is 0 for SKUs with a non-null MS221 order and 1 otherwise,
                // so those SKUs come first. They are followed by MS221 order, MS06 order and name;
                // the CASTs make "10" sort after "9".
                sortKey =  "ORDER BY\n" +
                        "\tMS221.[ORDER] ISNULL,\n" +
                        "\tCAST (MS221.[ORDER] AS INTEGER),\n" +
                        "\tCAST (MS06.[ORDER] AS INTEGER),\n" +
                        "\tMS06.ProductName";
            }

            // The customer restriction applies only while
            // CM01_LesseeCM.isEnableRS11_Product_CustomerGroup() is true and at least one id is
            // non-blank; a non-blank customerId wins over customerGroupId.
            if (CM01_LesseeCM.isEnableRS11_Product_CustomerGroup() && (!TextUtils.isEmptyOrOnlyWhiteSpace(customerGroupId)||!TextUtils.isEmptyOrOnlyWhiteSpace(customerId))) {
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(customerId)){
                    // Only the customer id is bound, so every ?2 in the assembled SQL is rewritten
                    // to ?1 before the query runs.
                    return getMapByArgs("SKU", String.format(sql, sortKey, TextUtils.getString(R.string.sql_getStockProductInfo_InnerJoinRs11, "MS06.TID"), FIELD_Type03).replace("?2","?1"), new String[]{customerId});
                }else{
                    // Binds customerGroupId as the only argument and uses the SQL text unchanged.
                    return getMapByArgs("SKU", String.format(sql, sortKey, TextUtils.getString(R.string.sql_getStockProductInfo_InnerJoinRs11AndRs09, "MS06.TID"), FIELD_Type03), new String[]{customerGroupId});
                }
            } else {
                // The join slot is left empty and no arguments are bound.
                return getMapByArgs("SKU", String.format(sql, sortKey, "", FIELD_Type03), new String[0]);
            }
        }

        public Map<String, ProductSKUEntity> getAllSkuAndEntityMapWithNoCusGroupLimitAndNoTypeLimit() {
            // The map is built on the first call for this key and afterwards read from
            // WhenFullInitSyncThenAutoClearCache; the value returned by put becomes the result.
            String key = "ProductSKUEntity.DAO."+"getAllSkuAndEntityMapWithNoCusGroupLimitAndNoTypeLimit";
            if(WhenFullInitSyncThenAutoClearCache.containsKey(key)){
                return (Map<String, ProductSKUEntity>) WhenFullInitSyncThenAutoClearCache.get(key);
            }
            else{
                return WhenFullInitSyncThenAutoClearCache.put(key,getMapByArgs("SKU",R.string.sql_getAllProductSkuItemsNoTypeLimit, new String[0]));
            }
        }

        public Map<String, ProductSKUEntity> getAllSkuAndEntityMapWithNoLimit() {
            // Same caching as the method above, over R.string.sql_getAllProductSkuItems and under
            // its own key, so the two maps are cached separately.
            String key = "ProductSKUEntity.DAO."+"getAllSkuAndEntityMapWithNoLimit";
            if(WhenFullInitSyncThenAutoClearCache.containsKey(key)){
                return (Map<String, ProductSKUEntity>) WhenFullInitSyncThenAutoClearCache.get(key);
            }
            else{
                return WhenFullInitSyncThenAutoClearCache.put(key,getMapByArgs("SKU",R.string.sql_getAllProductSkuItems, new String[0]));
            }
        }
        public ProductSKUEntity getEntity(String sku) {
            return getItemByArgs(R.string.sql_getProductSku, new String[]{sku});
        }

        public Dao() {
            super(VSfaApplication.getInstance());
        }
        public Dao(Context context) {
            super(context);
        }
    }
}
