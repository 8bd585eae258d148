/*
 * Wraps a product query row that carries plain columns and a parallel set of Big-prefixed columns
 * (ID, name, number, unit, barcode, prices). Setters store values through setValue under the same
 * keys the getters read. The New-prefixed price getters choose between two column sets depending
 * on whether the row has a ProductPrice, and format the chosen value with
 * NumberFormatUtils.getPrice. The nested Dao picks a SQL string resource and inserts a join
 * fragment only when CM01_LesseeCM reports the RS11 product customer group feature as enabled. It
 * then indexes the rows, in query order, by SKU or by SKU plus stock status.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;

/**
 * Batch, BigBatch, Spec and BigSpec have getters only. MaxPrice2, MinPrce, MinPrce2 and
 * ProductPrice are read only inside this class, by the New-prefixed price getters.
 */
@SuppressWarnings("WeakerAccess")
public class ProductV1Entity  extends BaseEntity{

        public String getBarCode() {
            return getValueNoNull("BarCode");
        }

        public void setBarCode(String BarCode) {
            setValue("BarCode", BarCode);
        }

        public String getBatch() {
            return getValueNoNull("Batch");
        }

        public String getBigBarCode() {
            return getValueNoNull("BigBarCode");
        }

        public void setBigBarCode(String BigBarCode) {
            setValue("BigBarCode", BigBarCode);
        }

        public String getBigBatch() {
            return getValueNoNull("BigBatch");
        }

        public String getBigCostPrice() {
            return getValueNoNull("BigCostPrice");
        }

        public void setBigCostPrice(String BigCostPrice) {
            setValue("BigCostPrice", BigCostPrice);
        }

        public String getBigMaxPrice() {
            return getValueNoNull("BigMaxPrice");
        }

        public void setBigMaxPrice(String BigMaxPrice) {
            setValue("BigMaxPrice",BigMaxPrice);
        }

        public String getBigMinPrice() {
            return getValueNoNull("BigMinPrice");
        }

        public void setBigMinPrice(String BigMinPrice) {
            setValue("BigMinPrice", BigMinPrice);
        }

        public String getBigProductID() {
            return getValueNoNull("BigProductID");
        }

        public void setBigProductID(String BigProductID) {
            setValue("BigProductID", BigProductID);
        }

        public String getBigProductName() {
            return getValueNoNull("BigProductName");
        }

        public void setBigProductName(String BigProductName) {
            setValue("BigProductName", BigProductName);
        }

        public String getBigProductNumber() {
            return getValueNoNull("BigProductNumber");
        }

        public void setBigProductNumber(String BigProductNumber) {
            setValue("BigProductNumber", BigProductNumber);
        }

        public String getBigProductUnit() {
            return getValueNoNull("BigProductUnit");
        }

        public void setBigProductUnit(String BigProductUnit) {
            setValue("BigProductUnit", BigProductUnit);
        }

        public String getBigSpec() {
            return getValueNoNull("BigSpec");
        }

        public String getBigStandardPrice() {
            return getValueNoNull("BigStandardPrice");
        }

        public void setBigStandardPrice(String BigStandardPrice) {
            setValue("BigStandardPrice", BigStandardPrice);
        }

        public String getCostPrice() {
            return getValueNoNull("CostPrice");
        }

        public void setCostPrice(String CostPrice) {
            setValue("CostPrice", CostPrice);
        }

        public String getMaxPrice() {
            return getValueNoNull("MaxPrice");
        }

        public void setMaxPrice(String MaxPrice) {
            setValue("MaxPrice", MaxPrice);
        }

        /**
         * Read only by getNewMaxPrice, for rows that carry a ProductPrice.
         */
        private String getMaxPrice2() {
            return getValueNoNull("MaxPrice2");
        }

        /**
         * Read by getNewMinPrice. This is the MinPrce key, separate from the MinPrice key used by
         * getMinPrice and setMinPrice.
         */
        private String getMinPrce() {
            return getValueNoNull("MinPrce");
        }

        private String getMinPrce2() {
            return getValueNoNull("MinPrce2");
        }

        public String getMinPrice() {
            return getValueNoNull("MinPrice");
        }

        public void setMinPrice(String MinPrice) {
            setValue("MinPrice", MinPrice);
        }

        public String getNewMaxPrice() {
            // With no ProductPrice the MaxPrice column is used, otherwise MaxPrice2. setMaxPrice
            // therefore changes this result only for rows without a ProductPrice.
            if(TextUtils.isEmpty(getProductPrice())){
                return NumberFormatUtils.getPrice(getMaxPrice());
            }
            return NumberFormatUtils.getPrice(getMaxPrice2());
        }

        public String getNewMinPrice() {
            // Same switch as getNewMaxPrice, between MinPrce and MinPrce2, so setMinPrice never
            // changes this result.
            if(TextUtils.isEmpty(getProductPrice())){
                return NumberFormatUtils.getPrice(getMinPrce());
            }
            return NumberFormatUtils.getPrice(getMinPrce2());
        }
        public String getNewPrice() {
            // Falls back to StandardPrice when ProductPrice is empty. For example, ProductPrice ""
            // with StandardPrice "12.5" formats "12.5", while ProductPrice "10" formats "10"
            // whatever StandardPrice holds.
            if(TextUtils.isEmpty(getProductPrice())){
                return NumberFormatUtils.getPrice(getStandardPrice());
            }
            return NumberFormatUtils.getPrice(getProductPrice());
        }

        public String getProductBelongKey() {
            return getValueNoNull("ProductBelongKey");
        }

        public void setProductBelongKey(String ProductBelongKey) {
            setValue("ProductBelongKey", ProductBelongKey);
        }

        public String getProductCategoryKey() {
            return getValueNoNull("ProductCategoryKey");
        }

        public void setProductCategoryKey(String ProductCategoryKey) {
            setValue("ProductCategoryKey", ProductCategoryKey);
        }

        public String getProductID() {
            // A blank or whitespace-only ProductID makes this read the TID column instead, so rows
            // that return the product's TID without a ProductID alias still yield an ID. A value
            // written by setProductID takes precedence unless it is blank.
            return getValueNoNull(TextUtils.isEmptyOrOnlyWhiteSpace(getValueNoNull("ProductID")) ? "TID" : "ProductID");
        }

        public void setProductID(String ProductID) {
            setValue("ProductID", ProductID);
        }

        public String getProductName() {
            return getValueNoNull("ProductName");
        }

        public void setProductName(String ProductName) {
            setValue("ProductName", ProductName);
        }

        private String mProductNamePinYin;
        public String getProductNamePinYin() {
            // Converted on the first call and kept in this field. setProductName afterwards does
            // not reset it, so the pinyin still reflects the earlier name.
            if(mProductNamePinYin == null){
                mProductNamePinYin = HanziToPinyinUtils.converHanZiToPinYin(getProductName());
            }
            return mProductNamePinYin;
        }

        public String getProductNumber() {
            return getValueNoNull("ProductNumber");
        }

        public void setProductNumber(String ProductNumber) {
            setValue("ProductNumber", ProductNumber);
        }

        private String getProductPrice() {
            return getValueNoNull("ProductPrice");
        }

        public String getProductTypeKey() {
            return getValueNoNull("ProductTypeKey");
        }

        public void setProductTypeKey(String ProductTypeKey) {
            setValue("ProductTypeKey", ProductTypeKey);
        }

        public String getProductUnit() {
            return getValueNoNull("ProductUnit");
        }

        public void setProductUnit(String ProductUnit) {
            setValue("ProductUnit", ProductUnit);
        }

        public String getPromotionContent() {
            return getValueNoNull("PromotionContent");
        }

        public void setPromotionContent(String PromotionContent) {
            setValue("PromotionContent", PromotionContent);
        }

        public String getSKU() {
            return getValueNoNull("SKU");
        }

        public void setSKU(String SKU) {
            setValue("SKU", SKU);
        }

        public String getScaleFactor() {
            return getValueNoNull("ScaleFactor");
        }

        public void setScaleFactor(String ScaleFactor) {
            setValue("ScaleFactor", ScaleFactor);
        }
        public String getSpec() {
            return getValueNoNull("Spec");
        }

        public String getStandardPrice() {
            return getValueNoNull("StandardPrice");
        }

        public void setStandardPrice(String StandardPrice) {
            setValue("StandardPrice", StandardPrice);
        }

        public String getStockSatus() {
            return getValueNoNull("StockSatus");
        }

        public void setStockSatus(String StockSatus) {
            setValue("StockSatus", StockSatus);
        }

        public boolean isEnableBigPriceLimits(){
            // True when either Big bound parses above zero, with 0 passed as the default. The
            // small-unit check below reads MaxPrice and MinPrice the same way.
            return  Utils.obj2double(getBigMaxPrice(),0d) > 0 || Utils.obj2double(getBigMinPrice(),0d) > 0;
        }
        public boolean isEnableSmallPriceLimits(){
            return  Utils.obj2double(getMaxPrice(),0d) > 0 || Utils.obj2double(getMinPrice(),0d) > 0;
        }

        public boolean isGiftProductType(){
            // True only when ProductTypeKey equals "02", the same rule as in ProductUnitEntity.
            return TextUtils.valueOfNoNull(getProductTypeKey()).equals("02");
        }

        public static class Dao extends BaseEntityDao<ProductV1Entity> {
            /**
             * Unlike ProductUnitEntity.Dao, this DAO takes its Context from the caller.
             */
            public Dao(Context context) {
                super(context);
            }

            /**
             * @param CustomerID 为空时则获取全部，而不是只获取没绑定的
             */
            public  List<ProductV1Entity> getAllSkuAndProductEntityList(String CustomerID,String customerTypeID) {
                // A blank or whitespace-only CustomerID selects all products through
                // sql_getProductInfo4all and ignores customerTypeID.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(CustomerID)) {
                    return getList(R.string.sql_getProductInfo4all, new Object[]{});
                } else {
                    // With the customer group feature off, the customer query gets an empty
                    // fragment and binds one argument, CustomerID.
                    if(!CM01_LesseeCM.isEnableRS11_Product_CustomerGroup()) {
                        return getListByArgs(TextUtils.getString(R.string.sql_getProductInfoByCustomerId,
                                ""), new String[]{CustomerID});
                    } else {
                        // With the feature on, a non-blank customerTypeID adds the RS11 join on
                        // MS06.TID and binds two arguments, CustomerID then customerTypeID.
                        // Otherwise the RS11 and RS09 join is used with CustomerID alone. Each
                        // argument array must match the placeholders in its string resource.
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(customerTypeID)) {
                            return getListByArgs(TextUtils.getString(R.string.sql_getProductInfoByCustomerId,
                                    TextUtils.getString(R.string.sql_getStockProductInfo_InnerJoinRs11, "MS06.TID")), new String[]{CustomerID,customerTypeID});
                        } else {
                            return getListByArgs(TextUtils.getString(R.string.sql_getProductInfoByCustomerId,
                                    TextUtils.getString(R.string.sql_getStockProductInfo_InnerJoinRs11AndRs09, "MS06.TID")), new String[]{CustomerID});
                        }
                    }
                }
            }
            /**
             * 获取全部商品
             * @return key:SKU
             */
            public Map<String, ProductV1Entity> getAllSkuAndProductEntityMap() {
                // Empty strings for both arguments take the all-products branch of
                // getAllSkuAndProductEntityList.
                return getAllSkuAndProductEntityMap("","");
            }


            /**
             * @param CustomerID 为空时则获取全部，而不是只获取没绑定的
             * @return key:SKU
             */
            public Map<String, ProductV1Entity> getAllSkuAndProductEntityMap(String CustomerID,String customerTypeID) {
                Map<String, ProductV1Entity> productEntityMap = new LinkedHashMap<>();
                List<ProductV1Entity> list = getAllSkuAndProductEntityList(CustomerID,customerTypeID);
                // LinkedHashMap keeps rows in query order. A repeated SKU replaces the earlier
                // entity but keeps the position where that SKU first appeared.
                for (ProductV1Entity productInfoEntity : list) {
                    productEntityMap.put(productInfoEntity.getSKU(), productInfoEntity);
                }
                return productEntityMap;
            }

            public  List<ProductV1Entity> getStockProductInfoList(String CustomerID, String StockStatusKey) {
                // Branches like getAllSkuAndProductEntityList, but the fragment is keyed on
                // Product.SKU and there is no all-products branch, so CustomerID is always bound.
                // With the feature on, a non-blank StockStatusKey selects the RS11 join and binds
                // it as the second argument; otherwise the RS11 and RS09 join is used with
                // CustomerID alone.
                if(!CM01_LesseeCM.isEnableRS11_Product_CustomerGroup()) {
                    return getListByArgs(TextUtils.getString(R.string.sql_getStockProductInfo,
                            ""), new String[]{CustomerID});
                } else {
                    if(!TextUtils.isEmptyOrOnlyWhiteSpace(StockStatusKey)) {
                        return getListByArgs(TextUtils.getString(R.string.sql_getStockProductInfo,
                                TextUtils.getString(R.string.sql_getStockProductInfo_InnerJoinRs11, "Product.SKU")), new String[]{CustomerID,StockStatusKey});
                    } else {
                        return getListByArgs(TextUtils.getString(R.string.sql_getStockProductInfo,
                                TextUtils.getString(R.string.sql_getStockProductInfo_InnerJoinRs11AndRs09, "Product.SKU")), new String[]{CustomerID});
                    }
                }
            }

            /**
             * @return key:SKU + StockSatus
             */
            public Map<String, ProductV1Entity> getStockProductInfoMap(String CustomerID, String StockStatusKey) {
                Map<String, ProductV1Entity> skuAndStockProductInfoMap = new LinkedHashMap<>();
                List<ProductV1Entity> list = getStockProductInfoList(CustomerID,StockStatusKey);
                for (ProductV1Entity productInfoEntity : list) {
                    // The key is the SKU followed directly by the stock status, with no separator.
                    // For example, SKU "P100" with status "2" gives "P1002", so one SKU can appear
                    // once per status.
                    skuAndStockProductInfoMap.put(productInfoEntity.getSKU()+productInfoEntity.getStockSatus(), productInfoEntity);
                }
                return skuAndStockProductInfoMap;
            }
    }
}
