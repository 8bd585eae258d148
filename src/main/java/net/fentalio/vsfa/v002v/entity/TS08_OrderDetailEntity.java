/*
 * Represents one order line (order ID, product, count, price, sum, promotion and use type) as
 * named column values in the BaseObjectEntity store, and CREATOR makes it parcelable. The nested
 * DAO loads the lines for one order ID, or the rows of the sql_get_last_order_detail query, and
 * saves lists into the TS08_OrderDetail table.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class TS08_OrderDetailEntity extends BaseObjectEntity implements Parcelable {
    /**
     * Rebuilds an entity by creating it empty and filling it from the parcel through setValues.
     */
    public static final Creator<TS08_OrderDetailEntity> CREATOR = new Creator<TS08_OrderDetailEntity>() {
        @Override
        public TS08_OrderDetailEntity createFromParcel(Parcel in) {
            TS08_OrderDetailEntity object = new TS08_OrderDetailEntity();
            object.setValues(in);
            return object;
        }

        @Override
        public TS08_OrderDetailEntity[] newArray(int size) {
            return new TS08_OrderDetailEntity[size];
        }
    };

    public static final String TABLE_NAME = "TS08_OrderDetail";

    public String getCount() {
        return getValue("Count");
    }

    public void setCount(String value) {
        setValue("Count", value);
    }

    public String getOrderID() {
        return getValue("OrderID");
    }

    public void setOrderID(String value) {
        setValue("OrderID", value);
    }

    public String getPrice() {
        return getValue("Price");
    }

    public void setPrice(String value) {
        setValue("Price", value);
    }

    public String getProductID() {
        return getValue("ProductID");
    }

    public void setProductID(String value) {
        setValue("ProductID", value);
    }

    public String getProductName() {
        return getValue("ProductName");
    }

    public void setProductName(String value) {
        setValue("ProductName", value);
    }

    /**
     * The only getter in this class that uses getValueNoNull instead of getValue.
     */
    public String getProductUnit() {
        return getValueNoNull("ProductUnit");
    }

    public void setProductUnit(String value) {
        setValue("ProductUnit", value);
    }

    public String getSalePromotionID() {
        return getValue("SalePromotionID");
    }

    public void setSalePromotionID(String value) {
        setValue("SalePromotionID", value);
    }

    public String getSpec() {
        return getValue("Spec");
    }

    public void setSpec(String value) {
        setValue("Spec", value);
    }

    public String getSum() {
        return getValue("Sum");
    }

    public void setSum(String value) {
        setValue("Sum", value);
    }

    public String getUseTypeKey() {
        return getValue("UseTypeKey");
    }

    public void setUseTypeKey(String value) {

        setValue("UseTypeKey", value);
    }

    public static class OrderDetailEntityDao extends BaseEntityDao<TS08_OrderDetailEntity> {


        public OrderDetailEntityDao(Context context) {
            super(context);
        }

        /**
         * Passes orderID as the sole argument to the query stored in the
         * sql_get_order_detail_by_orderID resource.
         */
        public List<TS08_OrderDetailEntity> getListDetailByOrderID(String orderID) {
            return getList(R.string.sql_get_order_detail_by_orderID, orderID);
        }

        /**
         * Skips the database call entirely for a null or empty list, so callers may pass either
         * without checking first.
         */
        public void save(List<TS08_OrderDetailEntity> ts08s) throws Exception {
            if (ts08s == null || ts08s.size() == 0) {
                return;
            }
            // This is the inherited two-argument save(String, List), not a recursive call to this
            // one-argument overload.
            save(TABLE_NAME, ts08s);
        }

        public List<TS08_OrderDetailEntity> getLastOrderDetails() {
            // Runs its stored query with no arguments.
            return getList(R.string.sql_get_last_order_detail);
        }
    }
}
