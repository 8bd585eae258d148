/*
 * Holds one product row for order entry as a map of string values keyed by column names, read and
 * written through the accessors that BaseEntity provides. Prices, counts and the scale factor are
 * all kept as strings, so callers format or parse them themselves. isGood turns the stock status
 * text into a yes or no answer. The nested Dao's customer query first looks up a price group id
 * for the customer with a single-value query. It then passes that id, the current database time
 * and the language code to the sale product query.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * Each getter and setter pair reads and writes the same key, so renaming a key means changing both
 * methods and the query column that fills it.
 */
public class StockProductEntity extends BaseEntity {
    public String getBarCode() { return getValue("BarCode");}
    public void setBarCode(String barCode) {
        setValue("BarCode", barCode);
    }
    public String getBigBarCode() { return getValue("BigBarCode");}
    public void setBigBarCode(String bigBarCode) {
        setValue("BigBarCode", bigBarCode);
    }
    public String getBigCostPrice() { return getValue("BigCostPrice");}
    public void setBigCostPrice(String bigCostPrice) {
        setValue("BigCostPrice", bigCostPrice);
    }
    /**
     * This getter goes through getValueNoNull rather than getValue, as do the number, SKU, spec,
     * promotion and stock status getters; callers of these getters may depend on that difference,
     * so keep the choice when editing.
     */
    public String getBigLastSalesPrice() { return getValueNoNull("BigLastSalesPrice");}
    public void setBigLastSalesPrice(String bigLastSalesPrice) {
        setValue("BigLastSalesPrice", bigLastSalesPrice);
    }
    public String getBigMaxPrice() { return getValue("BigMaxPrice");}
    public void setBigMaxPrice(String bigMaxPrice) {
        setValue("BigMaxPrice", bigMaxPrice);
    }
    public String getBigMinPrice() { return getValue("BigMinPrice");}
    public void setBigMinPrice(String bigMinPrice) {
        setValue("BigMinPrice", bigMinPrice);
    }
    public String getBigProductCount() { return getValue("BigProductCount");}
    public void setBigProductCount(String bigProductCount) {
        setValue("BigProductCount", bigProductCount);
    }
    public String getBigProductID() { return getValue("BigProductID");}
    public void setBigProductID(String bigProductID) {
        setValue("BigProductID", bigProductID);
    }
    public String getBigProductName() { return getValue("BigProductName");}
    public void setBigProductName(String bigProductName) {
        setValue("BigProductName", bigProductName);
    }
    public String getBigProductNumber() { return getValueNoNull("BigProductNumber");}
    public void setBigProductNumber(String bigProductNumber) {
        setValue("BigProductNumber", bigProductNumber);
    }
    public String getBigProductUnit() { return getValue("BigProductUnit");}
    public void setBigProductUnit(String bigProductUnit) {
        setValue("BigProductUnit", bigProductUnit);
    }
    public String getBigStandardPrice() { return getValue("BigStandardPrice");}
    public void setBigStandardPrice(String bigStandardPrice) {
        setValue("BigStandardPrice", bigStandardPrice);
    }
    public String getCostPrice() { return getValue("CostPrice");}
    public void setCostPrice(String costPrice) {
        setValue("CostPrice", costPrice);
    }
    public String getLastSalesPrice() { return getValueNoNull("LastSalesPrice");}
    public void setLastSalesPrice(String lastSalesPrice) {
        setValue("LastSalesPrice", lastSalesPrice);
    }
    public String getMaxPrice() { return getValue("MaxPrice");}
    public void setMaxPrice(String maxPrice) {
        setValue("MaxPrice", maxPrice);
    }
    public String getMinPrice() { return getValue("MinPrice");}
    public void setMinPrice(String minPrice) {
        setValue("MinPrice", minPrice);
    }
    public String getProductBelongKey() { return getValue("ProductBelongKey");}
    public void setProductBelongKey(String productBelongKey) {
        setValue("ProductBelongKey", productBelongKey);
    }
    public String getProductCategoryKey() { return getValue("ProductCategoryKey");}
    public void setProductCategoryKey(String productCategoryKey) {
        setValue("ProductCategoryKey", productCategoryKey);
    }
    public String getProductCount() { return getValue("ProductCount");}
    public void setProductCount(String productCount) {
        setValue("ProductCount", productCount);
    }
    public String getProductID() { return getValue("ProductID");}
    public void setProductID(String productID) {
        setValue("ProductID", productID);
    }
    public String getProductName() { return getValue("ProductName");}
    public void setProductName(String productName) {
        setValue("ProductName", productName);
    }
    public String getProductNumber() { return getValueNoNull("ProductNumber");}
    public void setProductNumber(String productNumber) {
        setValue("ProductNumber", productNumber);
    }
    public String getProductTypeKey() { return getValue("ProductTypeKey");}
    public void setProductTypeKey(String productTypeKey) {
        setValue("ProductTypeKey", productTypeKey);
    }
    public String getProductUnit() { return getValue("ProductUnit");}
    public void setProductUnit(String productUnit) {
        setValue("ProductUnit", productUnit);
    }
    /**
     * The promotion accessors use the bare keys Content, EndDateTime, IsEnabled and StartDateTime,
     * with no Promotion prefix, so they pair with columns of exactly those names in the product
     * row.
     */
    public String getPromotion_Content() { return getValueNoNull("Content");}
    public void setPromotion_Content(String promotion_Content) {
        setValue("Content", promotion_Content);
    }
    public String getPromotion_EndDateTime() { return getValueNoNull("EndDateTime");}
    public void setPromotion_EndDateTime(String promotion_EndDateTime) {
        setValue("EndDateTime", promotion_EndDateTime);
    }
    public String getPromotion_IsEnabled() { return getValueNoNull("IsEnabled");}
    public void setPromotion_IsEnabled(String promotion_IsEnabled) {
        setValue("IsEnabled", promotion_IsEnabled);
    }
    public String getPromotion_StartDateTime() { return getValueNoNull("StartDateTime");}
    public void setPromotion_StartDateTime(String promotion_StartDateTime) {
        setValue("StartDateTime", promotion_StartDateTime);
    }
    public String getSKU() { return getValueNoNull("SKU");}
    public void setSKU(String SKU) {
        setValue("SKU", SKU);
    }
    public String getScaleFactor() { return getValue("ScaleFactor");}
    public void setScaleFactor(String scaleFactor) {
        setValue("ScaleFactor", scaleFactor);
    }
    public String getSpec() { return getValueNoNull("Spec");}
    public void setSpec(String spec) {
        setValue("Spec", spec);
    }
    public String getStandardPrice() { return getValue("StandardPrice");}
    public void setStandardPrice(String standardPrice) {
        setValue("StandardPrice", standardPrice);
    }
    
    /**
     * The key is spelled StockSatus in both the getter and the setter, and isGood reads through
     * this getter, so it must stay identical to the column name; changing the spelling in one
     * place only would split reads from writes.
     */
    public String getStockSatus() { return getValueNoNull("StockSatus");}
    public void setStockSatus(String stockSatus) {
        setValue("StockSatus", stockSatus);
    }
    /**
     * Calling equals on the literal avoids a null pointer error whatever the stored status; a
     * status of "01" gives true, while "02" or any other text gives false.
     */
    public boolean isGood(){return "01".equals(getStockSatus());};

    /**
     * Built from a Context that is handed to BaseEntityDao; the generic parameter types its list
     * queries to StockProductEntity.
     */
    public static class Dao extends BaseEntityDao<StockProductEntity> {
        public Dao(Context context) {
            super(context);
        }

        public Map<String, StockProductEntity> getVehicleStockProductMap(String vanSellRequestID) {
            return new LinkedHashMap<>();
        }

        public Map<String, StockProductEntity> getVehicleStockProductMapForCustomer(String vanSellRequestDetailFunc) {
            return new LinkedHashMap<>();
        }

        public List<StockProductEntity> getVehicleStockProductList(String customerId) {
            return null;
        }

        public List<StockProductEntity> getAllSaleProductList() {
            return null;
        }

        public List<StockProductEntity> getAllSaleProductList(String vehicleId) {
            return null;
        }

        /**
         * Runs a single-value lookup of the customer's price group id first, passing its result
         * through valueOfNoNull. It then calls the sale product query with three arguments in a
         * fixed order: current database time, language code and that id. The SQL text in that
         * resource must expect its arguments in the same order.
         */
        public List<StockProductEntity> getAllSaleProductListForCustomer(String customerId) {
            return super.getListByArgs(R.string.sql_getAllSaleProductListForCustomer,
                    VSfaInnerClock.getCurrentDateTime4DB(),
                    VSfaConfig.getLanguageCode(),
                        TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_work_get_could_product_price_groupId_by_customer_id,customerId))
                );
        }

        public List<StockProductEntity> getAllFavoriteProductList() {
            return null;
        }

        public List<StockProductEntity> getAllNotFavoriteProductList() {
            return null;
        }
    }
}
