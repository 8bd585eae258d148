/*
 * Stores a customer's most recent selling price per product and picks the price to prefill when
 * that product is sold again. The entity reads and writes six string columns by name. Each static
 * price method calls getLastSalesPrice, falls back to a standard price when there is no price or
 * it is not above zero, and, when limits are on, also falls back if the price breaks a maximum or
 * minimum. updateTheCustomerLastSalesPrice refills the table from one visit's sale notes and
 * delivery orders, so that visit's prices only show up after those rows exist.
 */
package net.fentalio.vsfa.v002v.entity;

import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

public class MS182_ProductLastSalesPriceEntity extends BaseEntity {
    /**
     * Table name used by the hand-written SQL in the DAO below.
     */
    public static final String TABLE_NAME = "MS182_ProductLastSalesPrice";
    //region 6个字段

    /**
     * 客户编号
     */
    
    public String getCustomerID() {
        return getValueNoNull("CustomerID");
    }
    
    public void setCustomerID(String val) {
        setValue("CustomerID", val);
    }

    /**
     * 是否删除
     */
    
    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }
    
    public void setIsDelete(String val) {
        setValue("IsDelete", val);
    }

    /**
     * 产品最近一次的销售日期
     */
    
    public String getLastSalesDateTime() {
        return getValueNoNull("LastSalesDateTime");
    }
    
    public void setLastSalesDateTime(String val) {
        setValue("LastSalesDateTime", val);
    }

    /**
     * 产品最近一次的销售价格
     */
    
    public String getLastSalesPrice() {
        return getValueNoNull("LastSalesPrice");
    }
    
    public void setLastSalesPrice(String val) {
        setValue("LastSalesPrice", val);
    }

    /**
     * 产品编号
     */
    
    public String getProductID() {
        return getValueNoNull("ProductID");
    }
    
    public void setProductID(String val) {
        setValue("ProductID", val);
    }

    /**
     * 编号
     */
    
    public String getTID() {
        // updateTheCustomerLastSalesPrice writes TID as CustomerID followed directly by ProductID,
        // so each customer and product pair maps to one TID value.
        return getValueNoNull("TID");
    }
    
    public void setTID(String val) {
        setValue("TID", val);
    }
    //endregion
    public static class DAO extends BaseEntityDao<MS182_ProductLastSalesPriceEntity> {
        public DAO() {
            super(VSfaApplication.getInstance());
        }
        /**
         * Chooses a price for a ProductUnit. Example: last price "12.5", limits enabled, MaxPrice
         * "10" gives the standard price because 12.5 > 10. With MaxPrice "15" and MinPrice "13",
         * 12.5 < 13, so the standard price is also used. With MaxPrice "15" and MinPrice "8",
         * "12.5" is returned unchanged.
         */
        public static String getFinalProductPrice(String customerID, ProductUnit productUnit){
            String realPrice = getLastSalesPrice(customerID, productUnit.getProductID());
            // -1 is passed as the fallback value, so a null or unparsable price goes into the <= 0
            // branch below.
            double realPriceI = Utils.obj2double(realPrice, -1);
            // A zero or negative last price counts as no history, and the standard price is used.
            if(realPriceI<=0){
                return productUnit.getProductPrice();
            }
            // Limits are only checked when this unit has them enabled; otherwise any positive last
            // price is returned as is.
            if(productUnit.isEnablePriceLimits()){
                double maxPrice = Utils.obj2double(productUnit.getMaxPrice(), -1);
                // A maximum of zero or below, including the -1 fallback, sets no ceiling.
                if(maxPrice>0 && realPriceI > maxPrice){
                    return productUnit.getProductPrice();
                }
                else{
                    double minPrice = Utils.obj2double(productUnit.getMinPrice(), -1);
                    // Only a minimum of zero or more is checked. Since realPriceI is above zero
                    // here, a minimum of exactly 0 never swaps the price.
                    if(minPrice>=0 && realPriceI<minPrice){
                        realPrice = productUnit.getProductPrice();
                    }
                }
            }
            // Returns the stored string as read from the database, not a reformatted number.
            return realPrice;
        }

        /**
         * Same rules as getFinalProductPrice, but for the big unit. It looks up history by
         * BigProductID and uses the big standard, max and min prices and the big-limits flag.
         */
        public static String getFinalProductPrice4Big(String customerId, OrderProductEntity productEntity) {
            String realPrice = getLastSalesPrice(customerId, productEntity.getBigProductID());
            double realPriceI = Utils.obj2double(realPrice, -1);
            if (realPriceI <= 0) {
                return productEntity.getBigStandardPrice();
            }
            if (productEntity.isEnableBigPriceLimits()) {
                double maxPrice = Utils.obj2double(productEntity.getBigMaxPrice(), -1);
                if (maxPrice > 0 && realPriceI > maxPrice) {
                    return productEntity.getBigStandardPrice();
                }
                double minPrice = Utils.obj2double(productEntity.getBigMinPrice(), -1);
                if (minPrice >= 0 && realPriceI < minPrice) {
                    realPrice = productEntity.getBigStandardPrice();
                }
            }

            return realPrice;
        }

        /**
         * Same big-unit rules as the OrderProductEntity overload, applied to an
         * OrderDetailProductEntity.
         */
        public static String getFinalProductPrice4Big(String customerId, OrderDetailProductEntity productEntity) {
            String realPrice = getLastSalesPrice(customerId, productEntity.getBigProductID());
            double realPriceI = Utils.obj2double(realPrice, -1);
            if (realPriceI <= 0) {
                return productEntity.getBigStandardPrice();
            }
            if (productEntity.isEnableBigPriceLimits()) {
                double maxPrice = Utils.obj2double(productEntity.getBigMaxPrice(), -1);
                if (maxPrice > 0 && realPriceI > maxPrice) {
                    return productEntity.getBigStandardPrice();
                }
                double minPrice = Utils.obj2double(productEntity.getBigMinPrice(), -1);
                if (minPrice >= 0 && realPriceI < minPrice) {
                    realPrice = productEntity.getBigStandardPrice();
                }
            }
            return realPrice;
        }

        /**
         * Small-unit variant. It looks up history by ProductID and checks the small-limits flag,
         * with StandardPrice, MaxPrice and MinPrice as fallback and bounds.
         */
        public static String getFinalProductPrice4Small(String customerId, OrderProductEntity orderProduct) {
            String realPrice = getLastSalesPrice(customerId, orderProduct.getProductID());
            double realPriceI = Utils.obj2double(realPrice, -1);
            if (realPriceI <= 0) {
                return orderProduct.getStandardPrice();
            }
            if (orderProduct.isEnableSmallPriceLimits()) {
                double maxPrice = Utils.obj2double(orderProduct.getMaxPrice(), -1);
                if (maxPrice > 0 && realPriceI > maxPrice) {
                    return orderProduct.getStandardPrice();
                }
                double minPrice = Utils.obj2double(orderProduct.getMinPrice(), -1);
                if (minPrice >= 0 && realPriceI < minPrice) {
                    realPrice = orderProduct.getStandardPrice();
                }
            }

            return realPrice;
        }

        /**
         * Same small-unit rules as the OrderProductEntity overload, applied to an
         * OrderDetailProductEntity.
         */
        public static String getFinalProductPrice4Small(String customerId, OrderDetailProductEntity productEntity) {
            String realPrice = getLastSalesPrice(customerId, productEntity.getProductID());
            double realPriceI = Utils.obj2double(realPrice, -1);
            if (realPriceI <= 0) {
                return productEntity.getStandardPrice();
            }
            if (productEntity.isEnableSmallPriceLimits()) {
                double maxPrice = Utils.obj2double(productEntity.getMaxPrice(), -1);
                if (maxPrice > 0 && realPriceI > maxPrice) {
                    return productEntity.getStandardPrice();
                }
                double minPrice = Utils.obj2double(productEntity.getMinPrice(), -1);
                if (minPrice >= 0 && realPriceI < minPrice) {
                    realPrice = productEntity.getStandardPrice();
                }
            }

            return realPrice;
        }

        /**
         * @return 若无则返回null
         */
        private static String getLastSalesPrice(String customerId, String productId){
            // Blank ids skip the query and return null. The price methods then parse that as -1
            // and use the standard price.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(customerId) || TextUtils.isEmptyOrOnlyWhiteSpace(productId))
                return null;
            else
                return DBHelper.getStringByArgs(R.string.sql_getLastSalesPriceByCusIdAndPid, new String[]{customerId, productId});
        }
        /**
         * The product's last sales price
         * @param customerId 哪个客户
         * @return  Map(ProductID, LastSalesPrice)
         */
        @Deprecated
        private static Map<String, String> getPidAndLastSalesPriceMap(String customerId) {
            // SQLite takes bare columns in a query with a single max() from the row that holds the
            // maximum. So each ProductID group yields the LastSalesPrice of its latest
            // LastSalesDateTime among non-deleted rows of the customer.
            return DBHelper.getStringMap(
                    DBHelper.getCursorByArgs("SELECT ProductID,\n" +
                            "LastSalesPrice,\n" +
                            "max(LastSalesDateTime)\n" +
                            "FROM MS182_ProductLastSalesPrice AS MS182\n" +
                            "WHERE MS182.IsDelete = 0\n" +
                            "AND MS182.CustomerID = ?1\n" +
                            "group by ProductID;", new String[]{TextUtils.valueOfNoNull(customerId)})
            );
        }

        /**
         * Copies line prices from the visit's non-deleted sale notes and delivery orders, only
         * detail rows with UseTypeKey '01', into this table. The customer and product ids are
         * concatenated as TID and the note or order date is used as LastSalesDateTime. ?1 binds
         * visitId in both halves of the UNION, and INSERT OR REPLACE overwrites rows that clash on
         * a unique key.
         */
        public static void updateTheCustomerLastSalesPrice(String visitId) {
            try {
                DBHelper.execSQLByArgs("INSERT OR\n" +
                        "REPLACE\n" +
                        "INTO MS182_ProductLastSalesPrice (TID, IsDelete, ProductID, CustomerID, LastSalesPrice, LastSalesDateTime)\n" +
                        "SELECT a.Customer || b.ProductID, 0, b.ProductID, a.Customer, b.Price, a.SaleDateTime\n" +
                        "FROM MS31_SaleNote a\n" +
                        "         INNER JOIN TS09_SaleNoteDetail b\n" +
                        "                    ON b.SaleNoteID = a.TID\n" +
                        "                        AND b.IsDelete = 0\n" +
                        "                        AND b.UseTypeKey = '01'\n" +
                        "WHERE a.IsDelete = 0\n" +
                        "  AND Visit = ?1\n" +
                        "UNION\n" +
                        "SELECT a.CustomerID || b.ProductID, 0, b.ProductID, a.CustomerID, b.Price, a.OrderDate\n" +
                        "FROM MS92_DeliveryOrder a\n" +
                        "         INNER JOIN TS34_DeliveryOrderDetail b\n" +
                        "                    ON b.OrderID = a.TID\n" +
                        "                        AND b.IsDelete = 0\n" +
                        "                        AND b.UseTypeKey = '01'\n" +
                        "where a.IsDelete = 0\n" +
                        "  and a.VisitID = ?1;", new Object[]{visitId});
            } catch (Exception e) {
                // Any failure is only logged as a warning and swallowed, so the caller gets no
                // sign that the table was not updated.
                LogEx.w("MS182_ProductLastSalesPrice", "updateTheCustomerLastSalesPrice出现未知异常", e);
            }
        }
    }
}
