package net.fentalio.vsfa.v104v.work.entity;

import net.fentalio.framework.db.BaseEntity;

/**
 * 拜访单据的共有字段（MS99_CustomerBill、MS223_FinanceFee、MS236_Replace）
 */
public class VisitBillBaseEntity extends BaseEntity {
    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getVisitID() {
        return getValue("VisitID");
    }

    public void setVisitID(String value) {
        setValue("VisitID", value);
    }

    public String getOptAccountID() {
        return getValue("OptAccountID");
    }

    public void setOptAccountID(String value) {
        setValue("OptAccountID", value);
    }

    public String getOptPersonID() {
        return getValue("OptPersonID");
    }

    public void setOptPersonID(String value) {
        setValue("OptPersonID", value);
    }

    public String getOptDate() {
        return getValue("OptDate");
    }

    public void setOptDate(String value) {
        setValue("OptDate", value);
    }
}
