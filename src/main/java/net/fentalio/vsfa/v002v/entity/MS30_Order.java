/*
 * Holds one order record as named column values in the BaseObjectEntity store, read and written
 * through getters and setters keyed by column name. CREATOR rebuilds it as a Parcelable when it is
 * passed between Android components. Two getters reformat stored date strings instead of returning
 * them raw. The nested OrderDao loads order lists through a SQL query kept in a string resource
 * and saves lists of orders into the MS30_Order table.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class MS30_Order extends BaseObjectEntity implements Parcelable {
    /**
     * Each instance is created empty and then filled from the parcel with the inherited
     * setValues(Parcel). Reading therefore depends on that method matching how the entity was
     * written.
     */
    public static final Creator<MS30_Order> CREATOR = new Creator<MS30_Order>() {
        @Override
        public MS30_Order createFromParcel(Parcel in) {
            MS30_Order object = new MS30_Order();
            object.setValues(in);
            return object;
        }

        @Override
        public MS30_Order[] newArray(int size) {
            return new MS30_Order[size];
        }
    };

    public static final String TABLE_NAME = "MS30_Order";

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getCustomerName() {
        return getValue("CustomerName");
    }

    public void setCustomerName(String value) {
        setValue("CustomerName", value);
    }

    /**
     * Reads through getValueNoNull, while the neighbouring getters use getValue, so this column
     * comes back through the no-null variant of the lookup.
     */
    public String getDealerID() {
        return getValueNoNull("DealerID");
    }

    public void setDealerID(String value) {
        setValue("DealerID", value);
    }

    /**
     * DealerName here and OrderStatusValue below have getters only. This class never sets them, so
     * they hold whatever the loaded row supplied.
     */
    public String getDealerName() {
        return getValue("DealerName");
    }

    public String getDiscount() {
        return getValue("Discount");
    }

    public void setDiscount(String value) {
        setValue("Discount", value);
    }

    /**
     * Parses OrderDate with the pattern yyyy-MM-dd HH:mm:ss SSS (date, time, a space, then
     * milliseconds) and reformats it with the caller's pattern. If parsing fails, the stack trace
     * is printed and null is passed on to getFormatedDateTime, so the result then depends on how
     * that utility treats a null date.
     */
    public String getFormatedOrderDateTime(String formatDate) {
        Date date = null;
        try {
            date = DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss SSS", getOrderDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return DateTimeUtils.getFormatedDateTime(formatDate, date);
    }

    @Override
    public String getIsDelete() {
        return getValue("IsDelete");
    }

    @Override
    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getOrderDate() {
        return getValue("OrderDate");
    }

    public void setOrderDate(String value) {
        setValue("OrderDate", value);
    }

    public String getOrderNumber() {
        return getValue("OrderNumber");
    }

    public void setOrderNumber(String value) {
        setValue("OrderNumber", value);
    }

    public String getOrderStatusKey() {
        return getValue("OrderStatusKey");
    }

    public void setOrderStatusKey(String value) {
        setValue("OrderStatusKey", value);
    }

    public String getOrderStatusValue() {
        return getValue("OrderStatusValue");
    }

    /**
     * Returns the requested delivery date cut to its day part: a stored value in yyyy-MM-dd HH:mm
     * form is parsed and reformatted as yyyy-MM-dd, dropping hours and minutes. An empty value
     * returns an empty string before any parsing is tried. A value that does not parse is logged
     * and returned exactly as stored.
     */
    public String getREQDeliverDate() {
        if(TextUtils.isEmpty(getValue("REQDeliverDate")))
            return "";
        Date date = null;
        try {
            date = DateTimeUtils.parse("yyyy-MM-dd HH:mm", getValue("REQDeliverDate"));
        } catch (ParseException e) {
            LogEx.e(MS30_Order.class.getSimpleName(),e);
            return getValue("REQDeliverDate");
        }
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", date);
    }

    public void setREQDeliverDate(String value) {
        setValue("REQDeliverDate", value);
    }

    public String getRemark() {
        return getValue("Remark");
    }

    public void setRemark(String value) {
        setValue("Remark", value);
    }

    public String getTotalSum() {
        return getValue("TotalSum");
    }

    public void setTotalSum(String value) {
        setValue("TotalSum", value);
    }

    public String getVisitRecordID() {
        return getValue("VisitRecordID");
    }

    public void setVisitRecordID(String value) {
        setValue("VisitRecordID", value);
    }

    /**
     * Transient double kept apart from the stored TotalSum column. getTotalSum and setTotalSum
     * read and write the string value, not this field, and transient keeps it out of Java
     * serialization.
     */
    public transient double TotalSum = 0.0;

    /**
     * Data access for orders. Both methods delegate to BaseEntityDao: one runs the query held in a
     * string resource, the other writes rows to TABLE_NAME.
     */
    public static class OrderDao extends BaseEntityDao<MS30_Order> {

        public OrderDao(Context context) {
            super(context);
        }

        public List<MS30_Order> getListOrder() {
            // The current language code from VSfaConfig is the single argument passed to the
            // review-order query.
            return getList(R.string.sql_get_review_order_list, VSfaConfig.getLanguageCode());
        }
        public void saveOrder(List<MS30_Order> ms30Orders)
                throws Exception {
            save(TABLE_NAME, ms30Orders);
        }
    }

    /**
     * The setters from here on are write-only: this class has no matching getters, so their values
     * are read back only through the generic value store.
     */
    public void setAccountID(String str){
        setValue("AccountID", str);
    }
    public void setOrderSource(String str){
        setValue("OrderSource", str);
    }
    public void setPersonID(String str){
        setValue("PersonID", str);
    }
    public void setTotalSumByD(String str){
        setValue("TotalSumByD", str);
    }
}
