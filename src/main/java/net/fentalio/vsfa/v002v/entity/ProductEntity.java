/*
 * Wraps one product row in the base entity's key/value store, with typed getters and setters over
 * column names, derived current prices and a lazily cached pinyin form of the name. Beside the row
 * values it carries a linked big-pack product, a unit-conversion entity and four promotion strings
 * in plain fields. writeToParcel and CREATOR move all of these across a Parcel in one fixed order.
 * The nested ProductEntityDao builds product lists from SQL resources or inline SQL. It binds the
 * current language code and, where needed, the vehicle warehouse, the last login person and the
 * current date-time taken from VSfaConfig and VSfaInnerClock.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * Row values live in the base entity keyed by column name; the fields further down hold only what
 * is not a column, so they are written to and read from the Parcel separately.
 */
public class ProductEntity extends BaseObjectEntity implements Parcelable {
    @Override
    public String getTID() {
        return getValueNoNull("TID");
    }

    public String getProductName() {
        return getValueNoNull("ProductName");
    }
    public void setProductName(String value) {
        setValue("ProductName", value);
    }

    private String mProductNamePinYin;
    public String getProductNamePinYin() {
        // The name is converted on the first call only and kept in mProductNamePinYin; later calls
        // return the kept value without converting again.
        if(mProductNamePinYin == null){
            mProductNamePinYin = HanziToPinyinUtils.converHanZiToPinYin(getProductName());
        }
        return mProductNamePinYin;
    }



    //==商品状态
    public String getStockSatus() {
        return getValueNoNull("StockSatus");
    }
    public void setStockSatus(String value) {
        setValue("StockSatus", value);
    }
    /**是否标准商品*/
    public boolean isGood() {
        // Tests the StockSatus column against "01", not the IsGood column that getIsGoodAsBoolean
        // reads.
        return "01".equals(getStockSatus());
    }
    /**是否标准商品*/
    public String getIsGood() {
        return getValueNoNull("IsGood");
    }
    public void setIsGood(String value) {
        setValue("IsGood", value);
    }
    /**是否标准商品*/
    public boolean getIsGoodAsBoolean() {
        // Only the exact string "1" counts as true; an empty value, "0" or "true" all give false.
        return "1".equals(getIsGood());
    }

    public String getProductNumber() {
        return getValueNoNull("ProductNumber");
    }
    public void setProductNumber(String value) {
        setValue("ProductNumber", value);
    }
    /**商品分类标识*/
    public String getProductTypeKey() {
        return getValueNoNull("ProductTypeKey");
    }
    public void setProductTypeKey(String value) {
        setValue("ProductTypeKey", value);
    }
    /**商品品类标识*/
    public String getProductCategoryKey() {
        return getValueNoNull("ProductCategoryKey");
    }
    public void setProductCategoryKey(String value) {
        setValue("ProductCategoryKey", value);
    }
    /**商品品类名字*/
    public String getProductCategoryValue() {
        return getValueNoNull("ProductCategoryValue");
    }
    /**中文简称*/
    public String getOrigin() {
        return getValueNoNull("Origin");
    }
    /**商品品牌标识*/
    public String getProductBelongKey() {
        return getValueNoNull("ProductBelongKey");
    }
    public void setProductBelongKey(String value) {
        setValue("ProductBelongKey", value);
    }
    /**商品品牌名字*/
    public String getProductBelongValue() {
        return getValueNoNull("ProductBelongValue");
    }
    /**商品单位名字*/
    public String getProductUnit() {
        return getValueNoNull("ProductUnit");
    }
    public void setProductUnit(String value) {
        setValue("ProductUnit", value);
    }
    /**商品单位标识*/
    public String getProductUnitID() {
        return getValueNoNull("ProductUnitID");
    }
    /**换算比例*/
    public String getRate() {
        // The conversion rate is read from column F16, which the RXSB query below selects as
        // p.F16.
        return getValueNoNull("F16");
    }
    /**条形码*/
    public String getBarCode() {
        return getValueNoNull("BarCode");
    }
    public void setBarCode(String value) {
        setValue("BarCode", value);
    }
    /**商品规格*/
    public String getSpec() {
        return getValueNoNull("Spec");
    }
    public void setSpec(String value) {
        setValue("Spec", value);
    }
    /**图片地址*/
    public String getImageUrl() {
        return getValueNoNull("ImageUrl");
    }

    public String getUseTypeKey() {
        return getValueNoNull("UseTypeKey");
    }
    public void setUseTypeKey(String value) {
        setValue("UseTypeKey", value);
    }
    //==所属经销商=======
    public String getDealerID() {
        return getValueNoNull("DealerID");
    }

    public String getDealerName() {
        return getValueNoNull("DealerName");
    }

    public String getRemark(){
        return getValueNoNull("Remark");
    }

    //==销售价格
    public String getMaxPrice() {
        return getValueNoNull("MaxPrice");
    }
    /**
     * Private: MaxPrice2 and MinPrce2 are read only by getNewMaxPrice and getNewMinPrice, and only
     * once a ProductPrice is set.
     */
    private String getMaxPrice2() {
        return getValueNoNull("MaxPrice2");
    }

    public String getMinPrce() {
        return getValueNoNull("MinPrce");
    }

    private String getMinPrce2() {
        return getValueNoNull("MinPrce2");
    }

    /**标准价*/
    public String getStandardPrice() {
        return getValueNoNull("StandardPrice");
    }
    /**销售价*/
    private String getProductPrice() {
        // Private: callers get the price through getNewPrice, which falls back to StandardPrice
        // when this value is empty.
        return getValueNoNull("ProductPrice");
    }
    public void setProductPrice(String value) {
        setValue("ProductPrice", value);
    }
    //==库存SKU
    public String getSKU() {
        return getValueNoNull("SKU");
    }
    /**批次**/
    public String getBatch() {
        return getValueNoNull("Batch");
    }
    public void setBatch(String value) {
        setValue("Batch", value);
    }
    /**历史采购价格***/
    public String getLastOrderPrice() {
        return getValueNoNull("LastOrderPrice");
    }
    public void setLastOrderPrice(String value) {
        setValue("LastOrderPrice", value);
    }

    /**退货类型*/
    public String getReturnTypeKey() {
        return getValueNoNull("ReturnTypeKey");
    }
    public void setReturnTypeKey(String value) {
        setValue("ReturnTypeKey", value);
    }
    /**数量*/
    public String getCount(){
        return getValueNoNull("Count");
    }
    public void setCount(String value){
        setValue("Count", value);
    }
    /**成本价*/
    public String getCostPrice(){
        return getValueNoNull("CostPrice");
    }
    public void setCostPrice(String value){
        setValue("CostPrice", value);
    }

    public String getProductStockCount() {
        // Reads the same Count column as getCount.
        return getValueNoNull("Count");
    }
    public String getVehicleCount(){
        // Uses getValue, not getValueNoNull as the other getters here do.
        return getValue("VehicleCount");
    }

    /** 现价*/
    public String getNewPrice(){
        // A set ProductPrice wins; e.g. with ProductPrice empty and StandardPrice "12.5" this
        // returns NumberUtils.getPrice("12.5"), while with ProductPrice "11" it returns
        // NumberUtils.getPrice("11").
        if(TextUtils.isEmpty(getProductPrice())){
            return NumberUtils.getPrice(getStandardPrice());
        }else{
            return NumberUtils.getPrice(getProductPrice());
        }
    }

    /** 最小现价*/
    public String getNewMinPrice(){
        // Follows the same switch as getNewPrice: with no ProductPrice the MinPrce column is used,
        // and once ProductPrice is set the MinPrce2 column is used instead.
        if(TextUtils.isEmpty(getProductPrice())){
            return NumberUtils.getPrice(getMinPrce());
        }else{
            return NumberUtils.getPrice(getMinPrce2());
        }
    }

    /** 最大现价*/
    public String getNewMaxPrice(){
        // Same switch as getNewMinPrice, between the MaxPrice and MaxPrice2 columns.
        if(TextUtils.isEmpty(getProductPrice())){
            return NumberUtils.getPrice(getMaxPrice());
        }else{
            return NumberUtils.getPrice(getMaxPrice2());
        }
    }

    /**
     * 仓库ID
     * @return
     */
    public String getWarehouseID() {
        return getValueNoNull("WarehouseID");
    }

    public void setWarehouseID(String value) {
        setValue("WarehouseID", value);
    }

    public void setOrder(String value){
        // The key keeps its brackets as "[Order]"; saveCommonProductList reads the order back with
        // this same key, so the two must match.
        setValue("[Order]", value);
    }

    public static final Creator<ProductEntity> CREATOR = new Creator<ProductEntity>() {
        @Override
        public ProductEntity createFromParcel(Parcel in) {
            ProductEntity entity = new ProductEntity();
            // Reads in exactly the order writeToParcel writes: base values first, then the
            // big-pack entity, the convert values and the four promotion strings; a change to one
            // side must be made to the other.
            entity.setValues(in);
            // The big-pack product is itself a ProductEntity, read back through this same CREATOR;
            // it is null when none was linked.
            entity.setBigPackProductEntity(in.<ProductEntity>readParcelable(ProductEntity.class.getClassLoader()));
            // The convert entity travels as its bare ContentValues; a null marks that none was
            // set, and then mProductConvertEntity stays null.
            ContentValues convert = in.readParcelable(RS06_ProductConvertEntity.class.getClassLoader());
            if (convert != null) {
                RS06_ProductConvertEntity convertEntity = new RS06_ProductConvertEntity();
                convertEntity.setValues(convert);
                entity.setProductConvertEntity(convertEntity);
            }
            // The promotion fields are not row values, so they are restored directly instead of
            // through setValues.
            entity.mPromotionContent = in.readString();
            entity.mPromotionStartDateTime = in.readString();
            entity.mPromotionEndDateTime = in.readString();
            entity.mPromotionIsEnabled = in.readString();
            return entity;
        }

        @Override
        public ProductEntity[] newArray(int size) {
            return new ProductEntity[size];
        }
    };

    /**
     * Linked big-pack form of this product; it is not a row value and crosses a Parcel only
     * through the explicit write and read.
     */
    private ProductEntity mBigPackProductEntity;
    public ProductEntity getBigPackProductEntity(){
        return mBigPackProductEntity;
    }
    public void setBigPackProductEntity(ProductEntity bigPackProductEntity){
        mBigPackProductEntity = bigPackProductEntity;
    }

    private RS06_ProductConvertEntity mProductConvertEntity;
    public RS06_ProductConvertEntity getProductConvertEntity() {
        return mProductConvertEntity;
    }

    public void setProductConvertEntity(RS06_ProductConvertEntity productConvertEntity) {
        mProductConvertEntity = productConvertEntity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Null is written as is when no big pack is linked, and readParcelable gives null back.
        dest.writeParcelable(getBigPackProductEntity(),flags);
        // Writes only the convert entity's values, not the object, and null when absent, matching
        // the null check in createFromParcel.
        dest.writeParcelable(getProductConvertEntity() == null?null:getProductConvertEntity().getValues(),flags);
        dest.writeString(mPromotionContent);
        dest.writeString(mPromotionStartDateTime);
        dest.writeString(mPromotionEndDateTime);
        dest.writeString(mPromotionIsEnabled);
    }

    /**
     * Promotion details held outside the row values, set only through the setters below or
     * restored from a Parcel.
     */
    private String mPromotionContent;
    private String mPromotionStartDateTime;
    private String mPromotionEndDateTime;
    private String mPromotionIsEnabled;
    public String getPromotion_Content() {
        return mPromotionContent;
    }

    public void setPromotion_Content(String content) {
        mPromotionContent = content;
    }

    public String getPromotion_StartDateTime() {
        return mPromotionStartDateTime;
    }

    public void setPromotion_StartDateTime(String startDateTime) {
        mPromotionStartDateTime = startDateTime;
    }

    public String getPromotion_EndDateTime() {
        return mPromotionEndDateTime;
    }

    public void setPromotion_EndDateTime(String endDateTime) {
        mPromotionEndDateTime = endDateTime;
    }

    public String getPromotion_IsEnabled() {
        return mPromotionIsEnabled;
    }

    public void setPromotion_IsEnabled(String isEnabled) {
        mPromotionIsEnabled = isEnabled;
    }

    public String getIsEnabled() {
        return getValueNoNull("IsEnabled");
    }

    public static class ProductEntityDao extends BaseEntityDao<ProductEntity> {
        public ProductEntityDao(Context context) {
            super(context);
        }

        public List<ProductEntity> getProductList() {
            // Binds the current language code as the only argument of sql_get_product_list.
            return super.getList(R.string.sql_get_product_list, new Object[]{VSfaConfig.getLanguageCode()});
        }

        /** All products, the candidates of the common-product setting. */
        public List<ProductEntity> getProductLists() {
            return getProductList();
        }

        /** The common products set by the user, in their set order. */
        public List<ProductEntity> getCommonProductList() {
            // Passes an empty argument array, so the SQL resource is run without bound parameters.
            return super.getListByArgs(R.string.sql_get_common_product_list, new String[0]);
        }

        /** Replaces the common products by the list; each product keeps the order set on it (setOrder). */
        public void saveCommonProductList(final List<ProductEntity> list) throws Exception {
            // The delete and every insert run inside the one DBHelper.runInTransaction call; an
            // exception from any step leaves this method as its declared Exception.
            DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable<Void>() {
                @Override
                public void runInTransaction() throws Exception {
                    // Deletes every existing common product first, so an empty list clears the
                    // setting and a non-empty one fully replaces it.
                    DBHelper.execSQLByArgs(R.string.sql_delete_common_products);
                    for (ProductEntity entity : list) {
                        // One insert per entity, binding its TID and the value stored by setOrder.
                        // Entities never given setOrder pass whatever getValue returns for
                        // "[Order]", and a product listed twice is inserted twice.
                        DBHelper.execSQLByArgs(R.string.sql_insert_common_product, entity.getTID(), entity.getValue("[Order]"));
                    }
                }
            });
        }

        /**
         * Products the customer may order, priced by its price group. With no product customer
         * group given, both are looked up by the customer ID and the price group passed is unused.
         */
        public List<ProductEntity> getCouldOrderProductList(String sCustomerID, String sProductCustomerGroupID, String sPriceCustomerGroupID) {
            if (TextUtils.isEmpty(sProductCustomerGroupID)) {
                // The product-ID query is formatted as text into sql_get_could_order_product_list,
                // then the language code and a price group ID are bound; here that group ID comes
                // from a separate query on the customer ID.
                return super.getListByArgs(TextUtils.getString(R.string.sql_get_could_order_product_list,
                        TextUtils.getString(R.string.sql_work_get_could_order_products_id_by_customer_id, sCustomerID)), VSfaConfig.getLanguageCode(),
                        DBHelper.getStringByArgs(R.string.sql_work_get_could_product_price_groupId_by_customer_id, sCustomerID));
            } else {
                // With a product customer group given, the IDs come from the group query and
                // sPriceCustomerGroupID is bound as passed, even when empty.
                return super.getListByArgs(TextUtils.getString(R.string.sql_get_could_order_product_list,
                        TextUtils.getString(R.string.sql_work_get_could_order_products_id_by_customer_group_id, sProductCustomerGroupID)), VSfaConfig.getLanguageCode(),
                        sPriceCustomerGroupID);
            }
        }

        public ProductEntity getProductDetail(String productID) {
            List<ProductEntity> list = getList(R.string.get_product_detail, new Object[]{productID, VSfaConfig.getLanguageCode()});
            // When several rows match, only the first is used; no rows gives null.
            if (list.isEmpty()) {
                return null;
            } else {
                return list.get(0);
            }
        }

        public ProductEntity getFakeCouldSellProductById(String productId){
            List<ProductEntity> list = super.getListByArgs(R.string.sql_get_fake_cold_sell_product_by_id, new String[]{VSfaConfig.getLanguageCode(), productId});
            // Null is checked as well as empty; the returned entity's warehouse is then set to the
            // app's vehicle warehouse, replacing whatever the row held.
            if (list == null || list.isEmpty()) return null;
            ProductEntity entity = list.get(0);
            entity.setWarehouseID(VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance()));
            return entity;
        }

        /**
         * 获取选货商品
         * @return
         */
        public List<ProductEntity> getWarehouseProductList() {
            // "Default" matches no case, so it falls into the switch's default branch below.
            return getWarehouseProductList("Default");
        }

        /**
         * 获取选货商品
         * @param sortType 排序类型
         * @return
         */
        public List<ProductEntity> getWarehouseProductList(String sortType) {
            // The default ordering: PCORDER and then MS06.[Order], each cast to an integer, then
            // category key and product name, all ascending.
            String sort = " ORDER BY\n\t CAST (PCORDER AS INTEGER) ASC,\n\t CAST (MS06.[Order] AS INTEGER) ASC,\n\t MS06.ProductCategoryKey ASC,\n\t MS06.ProductName ASC";
            // Only "Name" changes the ordering, to product name alone; any other value keeps the
            // default clause.
            switch (sortType) {
                case "Name":
                    sort = " ORDER BY\n\t MS06.ProductName ASC";
                    break;
                default:
                    break;
            }
            String vehicleWarehouseId = VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance());
            // The chosen ORDER BY clause is formatted into the SQL resource text, then the
            // language code and vehicle warehouse ID are bound in that order.
            sort = TextUtils.getString(R.string.sql_get_warehouse_product_lists, sort);
            return getListByArgs(sort, new String[]{VSfaConfig.getLanguageCode(), vehicleWarehouseId});

        }


        /**
         * 新的选货方式（品牌选货，包括 品牌，商品列表）
         * @param belongKey 品牌ID
         * @return
         */
        public List<ProductEntity> getProductList4JML_XLSB(String belongKey){
            // Binds the language code, the brand key and the current date-time from
            // VSfaInnerClock, in that order.
            return super.getListByArgs(R.string.sql_get_product_list_by_orgId, new String[]{VSfaConfig.getLanguageCode(), belongKey, VSfaInnerClock.getCurrentDateTime4DB()});
        }

        /**
         * 促销返利商品获取
         * @param orgID 机构ID
         * @return 符合促销返利要求的商品
         */
        public List<ProductEntity> getProductList4JML_RXSB(String orgID) {
            // The rules are matched to the last logged-in person as owner (?1); the organisation
            // ID is bound as ?2 and the current date-time as ?3.
            String personID = VSfaConfig.getLastLoginEntity().getPersonID();
            String todayDate = VSfaInnerClock.getCurrentDateTime4DB();
            // Picks products under the owner's rules of RuleType '01' whose start date, compared
            // by its first ten characters, is not after today. A config row matches a product by
            // product ID (ConfigObject '01') or by brand (ConfigObject '02'). Rate, CostPrice,
            // Profit and StandardPrice come from the config row. PCORDER is the common-product
            // order when above zero, else 100000. E.g. a product with common Order "3" sorts
            // before one absent from t_common_product, whose NULL order gives 100000. Category and
            // name sort descending here.
            String sql = "\n" +
                    "    SELECT C.Rate,\n" +
                    "           C.CostPrice,\n" +
                    "           C.Profit,\n" +
                    "           C.StandardPrice,\n" +
                    "\n" +
                    "           P.TID,\n" +
                    "           P.ProductNumber,\n" +
                    "           P.ProductName,\n" +
                    "           P.ProductTypeKey,\n" +
                    "           P.ProductBelongKey,\n" +
                    "           p.Origin,\n" +
                    "           P.ProductCategoryKey,\n" +
                    "           P.Spec,\n" +
                    "           P.BarCode,\n" +
                    "           /*p.StandardPrice,*/\n" +
                    "           p.MaxPrice,\n" +
                    "           p.MinPrce,\n" +
                    "           p.SKU,\n" +
                    "           /*p.CostPrice,*/\n" +
                    "           p.F16,\n" +
                    "           P.ProductUnitID AS ProductUnitID,\n" +
                    "           (\n" +
                    "               SELECT S.Value\n" +
                    "               FROM SCM04_LesseeKey AS S\n" +
                    "               WHERE S.IsEnabled = 1\n" +
                    "                 AND S.IsDelete = 0\n" +
                    "                 AND S.LanguageKey = 'CN'\n" +
                    "                 AND S.CodeCategory = 'C210'\n" +
                    "                 AND P.ProductUnitID = S.[KEY]\n" +
                    "           )               AS ProductUnit,\n" +
                    "           (\n" +
                    "               SELECT PhotoURL\n" +
                    "               FROM TS01_ProductPic\n" +
                    "               WHERE ProductID = p.TID\n" +
                    "                 AND IsDelete = 0\n" +
                    "               LIMIT 1\n" +
                    "           )               AS ImageUrl,\n" +
                    "           (\n" +
                    "               CASE\n" +
                    "                   WHEN CAST(PC.[Order] AS INTEGER) > 0 THEN\n" +
                    "                       PC.[Order]\n" +
                    "                   ELSE\n" +
                    "                       100000\n" +
                    "                   END\n" +
                    "               )           AS PCORDER\n" +
                    "    from RS115_DayCoinRules_Ower OW\n" +
                    "             INNER JOIN MS281_DayCoinRules R\n" +
                    "                        ON R.IsDelete = 0\n" +
                    "                            AND R.TID = OW.DayCoinRulesID\n" +
                    "                            AND R.RuleType = '01'\n" +
                    "             INNER JOIN TS117_DayCoinConfig C\n" +
                    "                        ON C.IsDelete = 0\n" +
                    "                            AND C.MS281ID = R.TID\n" +
                    "             INNER JOIN MS06_Product P\n" +
                    "                        ON P.IsDelete = 0\n" +
                    "                            AND P.IsEnabled = 1\n" +
                    "                            AND\n" +
                    "                              (\n" +
                    "                                (C.ConfigObject= '01' AND C.ProductID = P.TID)\n" +
                    "                                OR\n" +
                    "                                (C.ConfigObject= '02' AND C.ProductID = P.ProductBelongKey)\n" +
                    "                              )\n" +
                    "                            AND P.ProductTypeKey in ('01', '02')\n" +
                    "             LEFT JOIN t_common_product AS PC\n" +
                    "                       ON PC.TID = P.TID\n" +
                    "    where OW.OwerID = ?1\n" +
                    "      AND R.OrgID = ?2\n" +
                    "      AND date(substr(R.StartDate, 1, 10)) <= date(substr(?3, 1, 10))\n" +
                    "        /*AND C.Channel = //WeiGe Said:No Need At ALL On APP.*/\n" +
                    "\n" +
                    "    ORDER BY CAST(PCORDER AS INTEGER),\n" +
                    "             CAST(p.[Order] AS INTEGER),\n" +
                    "             P.ProductCategoryKey desc,\n" +
                    "             P.ProductName desc";
            return super.getListByArgs(sql,
                    new String[]{personID, orgID, todayDate});
        }

        public static BigDecimal getStandardPrice(String productId){
            // Only enabled, undeleted products are read.
            String sql = "SELECT StandardPrice FROM MS06_Product WHERE IsDelete=0 AND IsEnabled=1 AND TID=?1";
            String standardPriceString = DBHelper.getStringByArgs(sql, new String[]{productId});
            // 0.0 is passed as the default to Utils.obj2BigDecimal along with the looked-up
            // string.
            return Utils.obj2BigDecimal(standardPriceString, 0.0);
        }
    }
}
