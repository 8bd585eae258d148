/*
 * Holds one page of an order list: the orders plus the PageMax and Total counters. Each Orders
 * entry exposes its fields through getters. getOrderSourceName turns the two-digit source key into
 * a display label. Total is the only field with a setter. Unlike OrderDetail_MPU, the order list
 * is not created lazily.
 */
package net.fentalio.vsfa.v002v.entity;

import java.util.List;

import net.fentalio.framework.utils.TextUtils;

public class OrderListDataEntity {
    private List<Orders> Orders;
    private int PageMax;
    private int Total;

    public OrderListDataEntity() {
    }

    /**
     * Inner (non-static) class, so creating one needs an enclosing OrderListDataEntity instance.
     */
    public class Orders {
        private String AccountID;
        private String AccountName;
        private String CustomerID;
        private String CustomerName;
        private String DealerID;
        private String DealerName;
        private String DomainID;
        private String OrderDate;
        private String OrderID;
        private String OrderNumber;
        private String OrderSourceKey;
        private String OrderStatus;
        private String OrderStatusKey;
        private String PersonName;
        /**
         * ProductCount and TotalSum are numeric, unlike the string fields around them, so no
         * parsing is needed before arithmetic.
         */
        private int ProductCount;
        private String Remark;
        private double TotalSum;

        public Orders() {
        }

        public String getAccountID() {
            return this.AccountID;
        }

        public String getAccountName() {
            return this.AccountName;
        }

        public String getCustomerID() {
            return this.CustomerID;
        }

        public String getCustomerName() {
            return this.CustomerName;
        }

        public String getDealerID() {
            return this.DealerID;
        }

        public String getDealerName() {
            return this.DealerName;
        }

        public String getDomainID() {
            return this.DomainID;
        }

        public String getOrderDate() {
            return this.OrderDate;
        }

        public String getOrderID() {
            return this.OrderID;
        }

        public String getOrderNumber() {
            return this.OrderNumber;
        }

        public String getOrderSourceKey() {
            return this.OrderSourceKey;
        }

        /**
         * Maps the source key to a label: "01" mobile, "02" back office, "03" other, "04" mall.
         */
        public CharSequence getOrderSourceName() {
            // The key passes through TextUtils.valueOfNoNull first, because a switch on a null
            // String throws NullPointerException. Cases match by String.equals, so "4" without the
            // leading zero falls through to default.
            switch(TextUtils.valueOfNoNull(getOrderSourceKey()))
            {
                case "01":
                    return "手机";
                case "02":
                    return "后台";
                case "03":
                    return "其它";
                case "04":
                    return "商城";
                // Any unmapped key gives an empty label rather than null.
                default:
                    return "";
            }
        }

        public String getOrderStatus() {
            return this.OrderStatus;
        }

        public String getOrderStatusKey() {
            return this.OrderStatusKey;
        }

        public String getPersonName() {
            return this.PersonName;
        }

        public int getProductCount() {
            return this.ProductCount;
        }

        public String getRemark() {
            return this.Remark;
        }

        public double getTotalSum() {
            return this.TotalSum;
        }
    }

    /**
     * Returns the field as is, with no lazy creation, so callers should check for null before
     * iterating.
     */
    public List<Orders> getOrders() {
        return this.Orders;
    }

    public int getPageMax() {
        return this.PageMax;
    }

    public int getTotal() {
        return this.Total;
    }

    /**
     * Lets a caller overwrite the total after the entity is filled.
     */
    public void setTotal(int total)
    {
        this.Total = total;
    }
}
