package net.fentalio.vsfa.v002v.entity;

import net.fentalio.framework.db.BaseEntity;

/**
 * 配送任务中的订单: one order of a delivery task, with a selection flag for the list.
 */
public class DeliveryTaskOrderEntity extends BaseEntity {
    public String getDeliveryOrderID() {
        return getValueNoNull("DeliveryOrderID");
    }

    public void setDeliveryOrderID(String value) {
        setValue("DeliveryOrderID", value);
    }

    public String getOrderNumber() {
        return getValueNoNull("OrderNumber");
    }

    public void setOrderNumber(String value) {
        setValue("OrderNumber", value);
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

    public String getAddress() {
        return getValueNoNull("Address");
    }

    public void setAddress(String value) {
        setValue("Address", value);
    }

    public String getBlockName() {
        return getValueNoNull("BlockName");
    }

    public void setBlockName(String value) {
        setValue("BlockName", value);
    }

    public String getTotalSum() {
        return getValueNoNull("TotalSum");
    }

    public void setTotalSum(String value) {
        setValue("TotalSum", value);
    }

    public String getVolume() {
        return getValueNoNull("Volume");
    }

    public void setVolume(String value) {
        setValue("Volume", value);
    }

    public String getWeight() {
        return getValueNoNull("Weight");
    }

    public void setWeight(String value) {
        setValue("Weight", value);
    }

    private boolean mIsSelected;

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }
}
