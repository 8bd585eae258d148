package net.fentalio.vsfa.v102v.customer.approval.close;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 一条闭店申请（BaseData.Customer.GetCloseCustomerList 返回的行），在页面之间以 Parcelable 传递
 */
public class CustomerCloseApprovalEntity implements Parcelable {
    private String TID;
    private String CustomerName;
    private String CustomerCode;
    private String ChannelName;
    private String Address;
    private String CloseName;
    private String ApplyDate;
    private String ApplyPersonName;
    private int StatusKey;
    private String StatusName;
    private List<String> listPhoto;

    protected CustomerCloseApprovalEntity(Parcel in) {
        TID = in.readString();
        CustomerName = in.readString();
        CustomerCode = in.readString();
        ChannelName = in.readString();
        Address = in.readString();
        CloseName = in.readString();
        ApplyDate = in.readString();
        ApplyPersonName = in.readString();
        StatusKey = in.readInt();
        StatusName = in.readString();
        listPhoto = in.createStringArrayList();
    }

    public String getTID() {
        return TID;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getCustomerCode() {
        return CustomerCode;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public String getAddress() {
        return Address;
    }

    public String getCloseName() {
        return CloseName;
    }

    public String getApplyDate() {
        return ApplyDate;
    }

    public String getApplyPersonName() {
        return ApplyPersonName;
    }

    /**
     * 0 待审批，1 通过，2 不通过
     */
    public int getStatusKey() {
        return StatusKey;
    }

    public String getStatusName() {
        return StatusName;
    }

    public List<String> getListPhoto() {
        return listPhoto;
    }

    public static final Creator<CustomerCloseApprovalEntity> CREATOR = new Creator<CustomerCloseApprovalEntity>() {
        @Override
        public CustomerCloseApprovalEntity createFromParcel(Parcel in) {
            return new CustomerCloseApprovalEntity(in);
        }

        @Override
        public CustomerCloseApprovalEntity[] newArray(int size) {
            return new CustomerCloseApprovalEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TID);
        dest.writeString(CustomerName);
        dest.writeString(CustomerCode);
        dest.writeString(ChannelName);
        dest.writeString(Address);
        dest.writeString(CloseName);
        dest.writeString(ApplyDate);
        dest.writeString(ApplyPersonName);
        dest.writeInt(StatusKey);
        dest.writeString(StatusName);
        dest.writeStringList(listPhoto);
    }
}
