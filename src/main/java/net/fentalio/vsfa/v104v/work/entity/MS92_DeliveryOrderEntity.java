/*
 * Maps one row of the MS92_DeliveryOrder table to string getters and setters over BaseEntity's
 * value map. The constructor fills default values, and a few getters derive values rather than
 * storing them: a status display name and whether the order counts as a single back. The nested
 * DAO reads the per-product status and counts of a customer's latest order, lists a customer's
 * orders through SQL kept in a string resource, and saves orders to the table.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import android.database.Cursor;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.OrderStatus;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryExpectedDeliveryDateModel;

public class MS92_DeliveryOrderEntity extends BaseEntity {

    public static final String TABLE_NAME = "MS92_DeliveryOrder";
    /**
     * Holds expected-delivery-date state as a plain Java field rather than through setValue. Each
     * entity gets its own new instance.
     */
    public DeliveryExpectedDeliveryDateModel ExpectedDeliveryDateModel = new DeliveryExpectedDeliveryDateModel();

    /**
     * A new order starts undeleted and unprinted, with TotalSum "0" and OrderType "01". TID,
     * OrderNumber, the customer fields and the date fields are set to null for the caller to
     * assign.
     */
    public MS92_DeliveryOrderEntity() {
        setTID(null);
        setIsDelete("0");
        setOrderNumber(null);
        setIsPrint("0");
        setAccountID(null);
        setPersonID(null);
        setCustomerID(null);
        setCustomerName(null);
        setDealerID(null);
        setDiscount(null);
        setRemark(null);
        setOrderDate(null);
        setDeliveryOrderDate(null);
        setREQDeliverDate(null);
        setTotalSum("0");
        setTotalSumByD(null);
        setOrderType("01");
    }

    public String getAccountID() {
        return getValue("AccountID");
    }

    public void setAccountID(String value) {
        setValue("AccountID", value);
    }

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

    public String getDealerID() {
        return getValue("DealerID");
    }

    public void setDealerID(String value) {
        setValue("DealerID", value);
    }

    public String getDeliveryAccountID() {
        return getValue("DeliveryAccountID");
    }

    public void setDeliveryAccountID(String value) {
        setValue("DeliveryAccountID", value);
    }

    public String getDeliveryMoney() {
        return getValueNoNull("DeliveryMoney");
    }

    public void setDeliveryMoney(String value) {
        setValue("DeliveryMoney", value);
    }

    public String getDiscount() {
        return getValue("Discount");
    }

    public void setDiscount(String value) {
        setValue("Discount", value);
    }

    public String getFailedTypeKey() {
        return getValueNoNull("FailedTypeKey");
    }

    public void setFailedTypeKey(String value) {
        setValue("FailedTypeKey", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    /*
     * 默认用0（未打印）
     */
    public String getIsPrint() {
        return getValue("IsPrint");
    }

    public void setIsPrint(String value) {
        setValue("IsPrint", value);
    }

    public String getMakerAccountID() {
        return getValue("MakerAccountID");
    }

    public void setMakerAccountID(String value) {
        setValue("MakerAccountID", value);
    }

    public String getMakerDateTime() {
        return getValue("MakerDateTime");
    }

    public void setMakerDateTime(String value) {
        setValue("MakerDateTime", value);
    }

    public String getMakerPersonName() {
        return getValue("MakerPersonName");
    }

    public void setMakerPersonName(String value) {
        setValue("MakerPersonName", value);
    }

    public String getOrderDate() {
        return getValue("OrderDate");
    }

    public void setOrderDate(String value) {
        setValue("OrderDate", value);
    }

    public String getOrderNumber() {
        return getValueNoNull("OrderNumber");
    }

    public void setOrderNumber(String value) {
        setValue("OrderNumber", value);
    }

    public String getOrderSource() {
        return getValue("OrderSource");
    }

    public void setOrderSource(String value) {
        setValue("OrderSource", value);
    }

    public String getOrderStatusKey() {
        return getValue("OrderStatusKey");
    }

    public void setOrderStatusKey(String value) {
        setValue("OrderStatusKey", value);
    }

    /**
     * Derived, not stored: maps the current OrderStatusKey to a display name through OrderStatus.
     */
    public String getOrderStatusName() {
        return OrderStatus.getOrderStatusName(getOrderStatusKey());
    }

    public String getOrderType() {
        return getValueNoNull("OrderType");
    }

    public void setOrderType(String value) {
        setValue("OrderType", value);
    }

    public String getPersonID() {
        return getValue("PersonID");
    }

    public void setPersonID(String value) {
        setValue("PersonID", value);
    }

    public String getPersonName() {
        return getValue("PersonName");
    }

    public void setPersonName(String value) {
        setValue("PersonName", value);
    }

    /**
     * Price, ProductName and ProductUnit have getters only. They return whatever values were
     * loaded into the entity under those names.
     */
    public String getPrice() {
        return getValue("Price");
    }

    public String getProductName() {
        return getValue("ProductName");
    }

    public String getProductUnit() {
        return getValue("ProductUnit");
    }

    public String getREQDeliverDate() {
        return getValue("REQDeliverDate");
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

    public String getSingleBackRemark() {
        return getValueNoNull("SingleBackRemark");
    }

    public void setSingleBackRemark(String value) {
        setValue("SingleBackRemark", value);
    }

    /**
     * Read with getValueNoNull, even though the constructor sets TID to null.
     */
    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    /*
     * 默认为0
     */
    public String getTotalSum() {
        return getValue("TotalSum");
    }

    public void setTotalSum(String value) {
        setValue("TotalSum", value);
    }

    public String getTotalSumByD() {
        return getValue("TotalSumByD");
    }

    public void setTotalSumByD(String value) {
        setValue("TotalSumByD", value);
    }

    public String getVisitID() {
        return getValue("VisitID");
    }

    public void setVisitID(String value) {
        setValue("VisitID", value);
    }

    public String getWarehouseID() {
        return getValue("WarehouseID");
    }

    public void setWarehouseID(String value) {
        setValue("WarehouseID", value);
    }

    public String getWarehouseName() {
        return getValue("WarehouseName");
    }

    public void setWarehouseName(String value) {
        setValue("WarehouseName", value);
    }

    /**
     * A null or missing OrderStatusKey also counts as single back, since "03".equals(null) is
     * false.
     */
    public boolean isSingleBack() {
        // 只有OrderStatusKey为03时不算单退
        return !"03".equals(getOrderStatusKey());
    }

    public void setDeliveryOrderDate(String value) {
        setValue("DeliveryOrderDate", value);
    }

    public static class DAO extends BaseEntityDao<MS92_DeliveryOrderEntity> {


        public DAO(Context context) {
            super(context);
        }


        /**
         * 获得该客户最近一张领用单中每个商品的状态和数量
         */
        public static Map<String, String> getLastSalesPidStatusAndCountMap(String customerId) {
            // The subquery picks the customer's newest undeleted order by MakerDateTime. The join
            // then keeps only that order's undeleted detail lines.
            Cursor cursor = DBHelper.getCursorByArgs("" +
                    "select distinct T.ProductID || T.StockSatus AS PidAndStatus, T.Count\n" +
                    "from MS92_DeliveryOrder M\n" +
                    "         INNER JOIN TS34_DeliveryOrderDetail T\n" +
                    "                    ON T.IsDelete = 0\n" +
                    "                        AND T.OrderID = M.TID\n" +
                    "WHERE M.IsDelete = 0\n" +
                    "  AND M.TID = (\n" +
                    "    select tid\n" +
                    "    from MS92_DeliveryOrder\n" +
                    "    where IsDelete = 0\n" +
                    "      AND CustomerId = ?1\n" +
                    "    order by MakerDateTime desc\n" +
                    "    limit 1)\n" +
                    ";\n", new String[]{customerId});
            // If the customer has no undeleted order, the subquery yields NULL, M.TID = NULL
            // matches no row, and the cursor is empty.
            return DBHelper.getStringMap(cursor);
        }

        /**
         * Runs the SQL stored in the string resource, with the customer id as its only argument.
         * Filtering and ordering are defined in that SQL.
         */
        public List<MS92_DeliveryOrderEntity> getDeliveryOrdersForCustomer(String customerId) {
            return getList(R.string.sql_get_delivery_orders_for_customer, new Object[]{customerId});
        }


        /**
         * Both save overloads write to MS92_DeliveryOrder and declare throws Exception.
         */
        public void save(List<MS92_DeliveryOrderEntity> data) throws Exception {
            save(MS92_DeliveryOrderEntity.TABLE_NAME, data);
        }

        public void save(MS92_DeliveryOrderEntity data) throws Exception {
            save(MS92_DeliveryOrderEntity.TABLE_NAME, data);
        }
    }
}
