package net.fentalio.vsfa.v101v.attendance.approval;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A leave request waiting for (or given) approval, as the online list
 * (AttendanceManage.LeaveAuditList.LeaveAuditList) returns it; handed to the approval screen.
 */
public class LeaveApprovalEntity implements Parcelable {
    private String TID;
    private String PersonName;
    private String VacationType;
    private String StartDateTime;
    private String EndDateTime;
    private String ApplyDateTime;
    private String Remark;
    private String ApprovalStatus;

    public LeaveApprovalEntity() {
    }

    protected LeaveApprovalEntity(Parcel in) {
        TID = in.readString();
        PersonName = in.readString();
        VacationType = in.readString();
        StartDateTime = in.readString();
        EndDateTime = in.readString();
        ApplyDateTime = in.readString();
        Remark = in.readString();
        ApprovalStatus = in.readString();
    }

    public String getTID() {
        return TID;
    }

    public String getPersonName() {
        return PersonName;
    }

    public String getVacationType() {
        return VacationType;
    }

    public String getStartDateTime() {
        return StartDateTime;
    }

    public String getEndDateTime() {
        return EndDateTime;
    }

    public String getApplyDateTime() {
        return ApplyDateTime;
    }

    public String getRemark() {
        return Remark;
    }

    /** "0" pending, "1" passed, "2" rejected. */
    public String getApprovalStatus() {
        return ApprovalStatus == null ? "0" : ApprovalStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TID);
        dest.writeString(PersonName);
        dest.writeString(VacationType);
        dest.writeString(StartDateTime);
        dest.writeString(EndDateTime);
        dest.writeString(ApplyDateTime);
        dest.writeString(Remark);
        dest.writeString(ApprovalStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LeaveApprovalEntity> CREATOR = new Creator<LeaveApprovalEntity>() {
        @Override
        public LeaveApprovalEntity createFromParcel(Parcel in) {
            return new LeaveApprovalEntity(in);
        }

        @Override
        public LeaveApprovalEntity[] newArray(int size) {
            return new LeaveApprovalEntity[size];
        }
    };
}
