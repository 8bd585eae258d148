package net.fentalio.vsfa.v002v.entity;

import android.os.Parcel;
import android.os.Parcelable;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.Utils;

/**
 * 配送任务中的订单: one order of a delivery task, with a selection flag for the list.
 */
public class DeliveryTaskOrderEntity extends BaseEntity implements Parcelable {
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

    /** The order's volume in m³; 0 when not given. */
    public double getVolume() {
        return Utils.obj2double(getValue("Volume"), 0);
    }

    public void setVolume(String value) {
        setValue("Volume", value);
    }

    /** The order's weight in kg; 0 when not given. */
    public double getWeight() {
        return Utils.obj2double(getValue("Weight"), 0);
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

    @Override
    public int describeContents() {
        return 0;
    }

    /** The selected orders travel between the order-task screens as parcels of their row values. */
    public static final Parcelable.Creator<DeliveryTaskOrderEntity> CREATOR = new Parcelable.Creator<DeliveryTaskOrderEntity>() {
        @Override
        public DeliveryTaskOrderEntity createFromParcel(Parcel in) {
            return (DeliveryTaskOrderEntity) new DeliveryTaskOrderEntity().setValues(in);
        }

        @Override
        public DeliveryTaskOrderEntity[] newArray(int size) {
            return new DeliveryTaskOrderEntity[size];
        }
    };
}
