/*
 * Holds one SKU's order detail: product type, name and stock status, plus a list of use types,
 * each grouping units that carry count, price and product ID as strings. UseType and Unit are
 * inner (non-static) classes, so each instance belongs to an enclosing OrderDetail_MPU.
 */
package net.fentalio.vsfa.v002v.entity;

import java.util.ArrayList;
import java.util.List;

public class OrderDetail_MPU {
    private String ProductTypeKey;
    private String SKU;
    private String SKUName;
    private String StockStatus;
    private List<UseType> UseTypes;

    public OrderDetail_MPU()
    {

    }

    public class UseType
        {
        private String Remark;
        private List<Unit> Units;
        private String UseTypeKey;

        public UseType() {
        }

        public String getRemark() {
            return this.Remark;
        }

        /**
         * Creates an empty list on first call when none is set, so this never returns null. The
         * same list comes back each time, so items a caller adds stay on the object.
         */
        public List<Unit> getUnits() {
            if (this.Units == null) {
                this.Units = new ArrayList();
            }
            return this.Units;
        }

        public String getUseTypeKey() {
            return this.UseTypeKey;
        }
    }

    public class Unit {
        /**
         * Count and price are strings, so callers must parse them before doing arithmetic.
         */
        private String Count;
        private String Price;
        private String ProductID;
        private String Unit;

        public String getCount() {
            return this.Count;
        }

        public String getPrice() {
            return this.Price;
        }

        public String getProductID() {
            return this.ProductID;
        }

        public String getUnit() {
            return this.Unit;
        }
    }

    public String getProductTypeKey() {
        return this.ProductTypeKey;
    }

    public String getSKU() {
        return this.SKU;
    }

    public Object getSKUName() {
        return this.SKUName;
    }

    public String getStockStatus() {
        return this.StockStatus;
    }

    /**
     * Like getUnits, this creates and keeps an empty list on first use, so callers can iterate or
     * add without a null check.
     */
    public List<UseType> getUseTypes() {
        if (this.UseTypes == null) {
            this.UseTypes = new ArrayList();
        }
        return this.UseTypes;
    }
}
