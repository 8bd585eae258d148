package net.fentalio.vsfa.v002v.entity;

import java.util.ArrayList;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;

/**
 * 订单列表中的订单: the head of an order with its detail rows.
 */
public class OrderListDetailEntity extends BaseEntity {
    public String getOrderNumber() {
        return getValueNoNull("OrderNumber");
    }

    public void setOrderNumber(String value) {
        setValue("OrderNumber", value);
    }

    public String getOrderType() {
        return getValueNoNull("OrderType");
    }

    public void setOrderType(String value) {
        setValue("OrderType", value);
    }

    public String getOrderDate() {
        return getValueNoNull("OrderDate");
    }

    public void setOrderDate(String value) {
        setValue("OrderDate", value);
    }

    public String getREQDeliverDate() {
        return getValueNoNull("REQDeliverDate");
    }

    public void setREQDeliverDate(String value) {
        setValue("REQDeliverDate", value);
    }

    public String getCustomerID() {
        return getValueNoNull("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getCustomerName() {
        return getValueNoNull("CustomerName");
    }

    public void setCustomerName(String value) {
        setValue("CustomerName", value);
    }

    public String getCustomerAddress() {
        return getValueNoNull("CustomerAddress");
    }

    public void setCustomerAddress(String value) {
        setValue("CustomerAddress", value);
    }

    public String getContactsPhone() {
        return getValueNoNull("ContactsPhone");
    }

    public void setContactsPhone(String value) {
        setValue("ContactsPhone", value);
    }

    public String getPersonName() {
        return getValueNoNull("PersonName");
    }

    public void setPersonName(String value) {
        setValue("PersonName", value);
    }

    public String getTotalSum() {
        return getValueNoNull("TotalSum");
    }

    public void setTotalSum(String value) {
        setValue("TotalSum", value);
    }

    public String getRemark() {
        return getValueNoNull("Remark");
    }

    public void setRemark(String value) {
        setValue("Remark", value);
    }

    private final List<OrderDetailsEntity> mOrderDetailsEntity = new ArrayList<>();

    public List<OrderDetailsEntity> getOrderDetailsEntity() {
        return mOrderDetailsEntity;
    }
}
