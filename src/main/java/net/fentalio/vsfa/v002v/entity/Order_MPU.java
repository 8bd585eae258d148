/*
 * Holds an order header, with its contacts, customer, dates, number, type, person, remark and
 * total, together with its detail lines, and exposes them through getters only.
 */
package net.fentalio.vsfa.v002v.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单信息
 */
public class Order_MPU {

    private String ContactsPerson;
    private String ContactsPhone;
    private String CustomerAddress;
    private String CustomerID;
    private String CustomerName;
    private String OrderDate;
    /**
     * Stays null until getOrderDetailsEntity first runs.
     */
    private List<OrderDetail_MPU> OrderDetails;
    private String OrderNumber;
    private String OrderType;
    private String PersonName;
    private String REQDeliverDate;
    private String Remark;
    /**
     * Kept as text, as are the dates, so any arithmetic needs parsing by the caller.
     */
    private String TotalSum;

    public String getContactsPerson() {
        return ContactsPerson;
    }

    public String getContactsPhone() {
        return ContactsPhone;
    }

    public String getCustomerAddress() {
        return CustomerAddress;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    /**
     * A null list is replaced by an empty one and stored, so the result is never null and items
     * added to it stay part of this order.
     */
    public List<OrderDetail_MPU> getOrderDetailsEntity() {
        if (OrderDetails == null) {
            OrderDetails = new ArrayList<>();
        }
        return OrderDetails;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public String getOrderType() {
        return OrderType;
    }

    public String getPersonName() {
        return PersonName;
    }

    public String getREQDeliverDate() {
        return REQDeliverDate;
    }

    public String getRemark() {
        return Remark;
    }

    public String getTotalSum() {
        return TotalSum;
    }
}
