/*
 * Holds one request record for a newly added customer and lets Android pass it between components
 * as a Parcelable. The record has nine string fields and a list of photo names, exposed through
 * getters and setters. A Parcel can only be read back in the order it was written, so
 * writeToParcel and the Parcel constructor must keep the same field sequence.
 */
package net.fentalio.vsfa.v102v.customer.approval.added;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CustomerAddedApprovalEntity implements Parcelable
{
    private String TID;
    private String CustomerName;
    private String ApplyDate;
    private String Channel;
    private String ChannelName;
    private String StatusName;
    private String StatusKey;
    private String Address;
    private List<String> listPhoto;
    private String ApplyPersonName;

    /**
     * Reads the nine strings and then the photo list in exactly the order writeToParcel writes
     * them. That order differs from the field declaration order. A field added or moved in one
     * method but not the other shifts every later value into the wrong field.
     */
    protected CustomerAddedApprovalEntity(Parcel in)
    {
        TID             = in.readString();
        CustomerName    = in.readString();
        Channel         = in.readString();
        ChannelName     = in.readString();
        Address         = in.readString();
        StatusKey       = in.readString();
        StatusName      = in.readString();
        ApplyDate       = in.readString();
        ApplyPersonName = in.readString();

        // Parcel.createStringArrayList returns null when a null list was written, so getListPhoto
        // can return null after a round trip.
        listPhoto = in.createStringArrayList();
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getApplyDate() {
        return ApplyDate;
    }

    public void setApplyDate(String applyDate) {
        ApplyDate = applyDate;
    }

    /**
     * ApplyPersonName has no setter, so within this class it only gets a value from the Parcel
     * constructor.
     */
    public String getApplyPersonName() {
        return ApplyPersonName;
    }

    public String getChannel() {
        return Channel;
    }

    public void setChannel(String channel) {
        Channel = channel;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public List<String> getListPhoto() {
        return listPhoto;
    }

    public void setListPhoto(List<String> listPhoto) {
        this.listPhoto = listPhoto;
    }

    public String getStatusKey() {
        return StatusKey;
    }

    public void setStatusKey(String statusKey) {
        StatusKey = statusKey;
    }

    public String getStatusName() {
        return StatusName;
    }

    public void setStatusName(String statusName) {
        StatusName = statusName;
    }


    public String getTID() {
        return TID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    /**
     * Android's Parcelable machinery looks up this static field by the name CREATOR to rebuild
     * instances and to allocate typed arrays of them.
     */
    public static final Creator<CustomerAddedApprovalEntity> CREATOR = new Creator<CustomerAddedApprovalEntity>() {
        @Override
        public CustomerAddedApprovalEntity createFromParcel(Parcel in) {
            return new CustomerAddedApprovalEntity(in);
        }

        @Override
        public CustomerAddedApprovalEntity[] newArray(int size) {
            return new CustomerAddedApprovalEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the photo list last, matching the constructor's final createStringArrayList call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TID);
        dest.writeString(CustomerName);
        dest.writeString(Channel);
        dest.writeString(ChannelName);
        dest.writeString(Address);
        dest.writeString(StatusKey);
        dest.writeString(StatusName);
        dest.writeString(ApplyDate);
        dest.writeString(ApplyPersonName);

        dest.writeStringList(listPhoto);
    }

}
