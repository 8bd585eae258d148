/*
 * Gives typed String access to one product-stock record held in BaseEntity's key-value store,
 * covering price, count, unit, barcode and ID fields in plain and Big-prefixed forms, plus
 * promotion fields and a stock status. The nested Dao runs SQL kept as string resources and
 * returns lists of this entity. Its sale-product queries pick one of three SQL shapes from a
 * lessee setting and an optional model06ID. The vehicle-stock query is reshaped into a map keyed
 * by product ID plus stock status.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

public class StockProductEntity extends BaseEntity{

    public String getBarCode(){
        return this.getValue("BarCode");
    }

    public void setBarCode(String barCode){
        this.setValue("BarCode", barCode);
    }

    public String getBatch(){
        // Batch, BigBatch and BigSpec have getters but no setters in this class.
        return this.getValue("Batch");
    }

    public String getBigBarCode(){
        return this.getValue("BigBarCode");
    }

    public void setBigBarCode(String bigBarCode){
        this.setValue("BigBarCode", bigBarCode);
    }

    public String getBigBatch(){
        return this.getValue("BigBatch");
    }

    public String getBigCostPrice(){
        return this.getValue("BigCostPrice");
    }

    public void setBigCostPrice(String bigCostPrice){
        this.setValue("BigCostPrice", bigCostPrice);
    }

    public String getBigMaxPrice(){
        return this.getValue("BigMaxPrice");
    }

    public void setBigMaxPrice(String bigMaxPrice){
        this.setValue("BigMaxPrice", bigMaxPrice);
    }

    public String getBigMinPrice(){
        return this.getValue("BigMinPrice");
    }

    public void setBigMinPrice(String bigMinPrice){
        this.setValue("BigMinPrice", bigMinPrice);
    }

    public String getBigProductCount(){
        return this.getValue("BigProductCount");
    }

    public void setBigProductCount(String bigProductCount){
        this.setValue("BigProductCount", bigProductCount);
    }

    public String getBigProductID(){
        return this.getValue("BigProductID");
    }

    public void setBigProductID(String bigProductID){
        this.setValue("BigProductID", bigProductID);
    }

    public String getBigProductName(){
        return this.getValue("BigProductName");
    }

    public void setBigProductName(String bigProductName){
        this.setValue("BigProductName", bigProductName);
    }

    public String getBigProductNumber(){
        // Reads through getValueNoNull rather than getValue. The same holds for the number,
        // promotion, SKU, Spec and stock status getters; the other getters here use getValue.
        return getValueNoNull("BigProductNumber");
    }

    public void setBigProductNumber(String bigProductNumber){
        this.setValue("BigProductNumber", bigProductNumber);
    }

    public String getBigProductUnit(){
        return this.getValue("BigProductUnit");
    }

    public void setBigProductUnit(String bigProductUnit){
        this.setValue("BigProductUnit", bigProductUnit);
    }

    public String getBigSpec(){
        return this.getValue("BigSpec");
    }

    public String getBigStandardPrice(){
        return this.getValue("BigStandardPrice");
    }

    public void setBigStandardPrice(String bigStandardPrice){
        this.setValue("BigStandardPrice", bigStandardPrice);
    }

    public String getCostPrice(){
        return this.getValue("CostPrice");
    }

    public void setCostPrice(String costPrice){
        this.setValue("CostPrice", costPrice);
    }

    public String getMaxPrice(){
        return this.getValue("MaxPrice");
    }

    public void setMaxPrice(String maxPrice){
        this.setValue("MaxPrice", maxPrice);
    }

    public String getMinPrice(){
        return this.getValue("MinPrice");
    }

    public void setMinPrice(String minPrice){
        this.setValue("MinPrice", minPrice);
    }

    public String getProductBelongKey(){
        return this.getValue("ProductBelongKey");
    }

    public void setProductBelongKey(String productBelongKey){
        this.setValue("ProductBelongKey", productBelongKey);
    }

    public String getProductCategoryKey(){
        return this.getValue("ProductCategoryKey");
    }

    public void setProductCategoryKey(String productCategoryKey){
        this.setValue("ProductCategoryKey", productCategoryKey);
    }

    public String getProductCount(){
        return this.getValue("ProductCount");
    }

    public void setProductCount(String productCount){
        this.setValue("ProductCount", productCount);
    }

    public String getProductID(){
        return this.getValue("ProductID");
    }

    public void setProductID(String productID){
        this.setValue("ProductID", productID);
    }

    public String getProductName(){
        return this.getValue("ProductName");
    }

    public void setProductName(String productName){
        this.setValue("ProductName", productName);
    }

    public String getProductNumber(){
        return getValueNoNull("ProductNumber");
    }

    public void setProductNumber(String productNumber){
        this.setValue("ProductNumber", productNumber);
    }

    public String getProductTypeKey(){
        return this.getValue("ProductTypeKey");
    }

    public void setProductTypeKey(String productTypeKey){
        this.setValue("ProductTypeKey", productTypeKey);
    }

    public String getProductUnit(){
        return this.getValue("ProductUnit");
    }

    public void setProductUnit(String productUnit){
        this.setValue("ProductUnit", productUnit);
    }

    public String getPromotion_Content(){
        // The Promotion_ accessors read and write bare keys (Content, EndDateTime, IsEnabled,
        // StartDateTime), not keys with a Promotion prefix.
        return this.getValueNoNull("Content");
    }

    public void setPromotion_Content(String content){
        this.setValue("Content", content);
    }

    public String getPromotion_EndDateTime(){
        return this.getValueNoNull("EndDateTime");
    }

    public void setPromotion_EndDateTime(String endDateTime){
        this.setValue("EndDateTime", endDateTime);
    }

    public String getPromotion_IsEnabled(){
        return this.getValueNoNull("IsEnabled");
    }

    public void setPromotion_IsEnabled(String isEnabled){
        this.setValue("IsEnabled", isEnabled);
    }

    public String getPromotion_StartDateTime(){
        return this.getValueNoNull("StartDateTime");
    }

    public void setPromotion_StartDateTime(String startDateTime){
        this.setValue("StartDateTime", startDateTime);
    }

    public String getSKU(){
        return this.getValueNoNull("SKU");
    }

    public void setSKU(String SKU){
        this.setValue("SKU", SKU);
    }

    ///<summary>
    ///大单位到小单位的转换系数
    ///</summary>
    public String getScaleFactor(){
        // Held as a String like every field here, so callers must parse it before using it as a
        // number.
        return this.getValue("ScaleFactor");
    }

    ///<summary>
    ///大单位到小单位的转换系数
    ///</summary>
    public void setScaleFactor(String ScaleFactor){
        this.setValue("ScaleFactor", ScaleFactor);
    }

    public String getSpec(){
        return this.getValueNoNull("Spec");
    }

    public void setSpec(String spec){
        this.setValue("Spec", spec);
    }

    public String getStandardPrice(){
        return this.getValue("StandardPrice");
    }

    public void setStandardPrice(String standardPrice){
        this.setValue("StandardPrice", standardPrice);
    }


    public String getStockSatus(){
        // The key keeps the spelling StockSatus, and the getter, the setter, isGood and the map
        // key built in getVehicleStockProductMap all depend on it.
        return getValueNoNull("StockSatus");
    }

    public void setStockSatus(String satus){
        this.setValue("StockSatus", satus);
    }

    public boolean isGood(){
        // Calling equals on the literal means a missing status yields false instead of throwing.
        // Any value other than exactly 01 counts as not good.
        return "01".equals(getStockSatus());
    }

    /**
     * Each query method passes a string-resource SQL id, plus any bind arguments, to the
     * BaseEntityDao helpers and gets back entities of the enclosing class.
     */
    public static class Dao extends BaseEntityDao<StockProductEntity> {
        public Dao(Context context) {
            super(context);
        }

        ///<summary>
        //返回关注产品列表
        ///</summary>
        public List<StockProductEntity> getAllFavoriteProductList()
        {
            // Binds the last logged-in account ID as the only argument, so a null from
            // getLastLoginEntity throws NullPointerException here.
            return getList(R.string.sql_get_all_favorite_product,
                    new Object[]{VSfaConfig.getLastLoginEntity().getAccountID()});
        }
        ///<summary>
        //返回未关注的产品列表
        ///</summary>
        public List<StockProductEntity> getAllNotFavoriteProductList()
        {
            // Runs with no bind arguments, so unlike the favourites query this call does not scope
            // it to the logged-in account.
            return getList(R.string.sql_get_all_not_favorite_product);
        }

        ///<summary>
        //查询全部的销售产品
        ///</summary>
        public List<StockProductEntity> getAllSaleProductList()
        {
            return getList(R.string.get_all_product);
        }

        /**
         * The template sql_getAllProductForCustomer has one slot that is filled with an extra join
         * fragment. Which fragment is used, and how many arguments are bound, depends on the
         * branch taken.
         */
        public List<StockProductEntity> getAllSaleProductList(String customerID, String model06ID) {
            // When the lessee's RS11 customer-group setting is off, the slot is filled with an
            // empty string and only customerID is bound.
            if(!CM01_LesseeCM.isEnableRS11_Product_CustomerGroup())
            {
                return getListByArgs(TextUtils.getString(R.string.sql_getAllProductForCustomer,""),
                        new String[]{customerID});
            }else  if(!TextUtils.isEmptyOrOnlyWhiteSpace(model06ID)) {
                // Setting on and model06ID not blank: the RS11 join fragment is built against
                // Product.SKU and the arguments are customerID then model06ID, e.g. {C1, M1}.
                String sql = TextUtils.getString(R.string.sql_getStockProductInfo_InnerJoinRs11,
                        "Product.SKU");
                return getListByArgs(TextUtils.getString(R.string.sql_getAllProductForCustomer,sql),
                        new String[]{customerID, model06ID});
            }else {
                // Setting on but model06ID null, empty or only whitespace: the RS11-and-RS09
                // fragment is used and only customerID is bound.
                String sql = TextUtils.getString(R.string.sql_getStockProductInfo_InnerJoinRs11AndRs09,
                        "Product.SKU");
                return getListByArgs(TextUtils.getString(R.string.sql_getAllProductForCustomer,sql),
                        new String[]{customerID});
            }
        }


        ///<summary>
        //查询全部的销售产品
        ///</summary>
        @Deprecated
        public List<StockProductEntity> getAllSaleProductListForCustomer(String customerID, String model06ID)
        {
            // Same three branches as getAllSaleProductList, but over
            // sql_getAllSaleProductListForCustomer. That query takes the current DB-format time
            // from VSfaInnerClock as its second argument.
            if(!CM01_LesseeCM.isEnableRS11_Product_CustomerGroup())
            {
                return getListByArgs(TextUtils.getString(R.string.sql_getAllSaleProductListForCustomer,""),
                        new String[]{customerID, VSfaInnerClock.getCurrentDateTime4DB()});
            }else  if(!TextUtils.isEmptyOrOnlyWhiteSpace(model06ID)) {
                // The fragment's ?2 is rewritten to ?3 because argument two is now the current
                // time. This lets model06ID, passed third, bind where the fragment expects it.
                String sql = TextUtils.getString(R.string.sql_getStockProductInfo_InnerJoinRs11,
                        "MS06.TID").replace("?2","?3");
                return getListByArgs(TextUtils.getString(R.string.sql_getAllSaleProductListForCustomer,sql),
                        new String[]{customerID, VSfaInnerClock.getCurrentDateTime4DB(), model06ID});
            }else {
                // No renumbering is done in this branch, and only customerID and the time are
                // passed.
                String sql = TextUtils.getString(R.string.sql_getStockProductInfo_InnerJoinRs11AndRs09,
                        "MS06.TID");
               return getListByArgs(TextUtils.getString(R.string.sql_getAllSaleProductListForCustomer,sql),
                       new String[]{customerID, VSfaInnerClock.getCurrentDateTime4DB()});
            }
        }

        /**获取车上产品*/
        public Map<String, StockProductEntity> getVehicleStockProductMap() {
            // A LinkedHashMap keeps the entries in the order the query returned them.
            Map<String, StockProductEntity> mapInfoId = new LinkedHashMap<>();
            List<StockProductEntity> list = getList(R.string.sql_get_vechile_stock);
            for (StockProductEntity entity : list) {
                // The key is product ID and status joined with no separator, e.g. P1 with status
                // 01 gives P101, so one product in two statuses gets two entries. A repeated key
                // keeps the later row but stays in the first row's position.
                mapInfoId.put(entity.getProductID()+entity.getStockSatus(), entity);
            }
            return mapInfoId;
        }
    }
}
