/*
 * Holds one attendance record with its time, type, status, location, coordinates and remark stored
 * as strings under column-name keys. The nested Dao loads a record by TID, lists rows through the
 * getLastSignInDataList and getLastSignOutDataList queries, and saves into MS16_Attendance. Before
 * saving, it fills the deletion flag and the logged-in user's person and account fields.
 */
package net.fentalio.vsfa.v101v.attendance.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

public class SignInEntity extends BaseEntity {
    public String getAttendanceDateTime() {
        return getValue("AttendanceDateTime");
    }

    public void setAttendanceDateTime(String AttendanceDateTime) {
        setValue("AttendanceDateTime", AttendanceDateTime);
    }

    public String getAttendanceType() {
        return getValue("AttendanceType");
    }

    public void setAttendanceType(String AttendanceType) {
        setValue("AttendanceType", AttendanceType);
    }

    public String getLAT() {
        return getValue("LAT");
    }
    public void setLAT(String LAT) {
        setValue("LAT", LAT);
    }

    public String getLNG() {
        return getValue("LNG");
    }
    public void setLNG(String LNG) {
        setValue("LNG", LNG);
    }


    public String getLocation() {
        return getValue("Location");
    }
    public void setLocation(String Location) {
        setValue("Location", Location);
    }

    public String getRemark() {
        return getValue("Remark");
    }
    public void setRemark(String Remark) {
        setValue("Remark", Remark);
    }

    public String getStatusKey() {
        return getValue("StatusKey");
    }
    public void setStatusKey(String StatusKey) {
        setValue("StatusKey", StatusKey);
    }

    public String getTID() {
        return getValue("TID");
    }
    public void setTID(String TID) {
        setValue("TID", TID);
    }
    /**
     * SignInID has no getter here, so reading it back needs the inherited keyed getValue.
     */
    public void setSignInID(String SignInID) {
        setValue("SignInID", SignInID);
    }


    public static class Dao extends BaseEntityDao<SignInEntity> {

        public Dao(Context context) {
            super(context);
        }

        /**
         * Returns the first row of the getAttandanceByTid query, or null when the list is null or
         * empty.
         */
        public SignInEntity getAttandanceByTid(String TID) {
            List<SignInEntity> list = getList(R.string.getAttandanceByTid, TID);
            return list != null && !list.isEmpty() ? list.get(0) : null;
        }

        public List<SignInEntity> getLastSignInDataList() {
            return getList(R.string.getLastSignInDataList);
        }
        public List<SignInEntity> getLastSignOutDataList() {
            return getList(R.string.getLastSignOutDataList);
        }

        /**
         * Overwrites any IsDelete, PersonID, PersonName or AccountID set beforehand and needs a
         * non-null login entity, or it throws NullPointerException. Returns the result of save for
         * MS16_Attendance.
         */
        public String saveSignIn(SignInEntity entity) {
            entity.setValue("IsDelete", "0");
            entity.setValue("PersonID", VSfaApplication.getInstance().getLoginEntity().getPersonID());
            entity.setValue("PersonName", VSfaApplication.getInstance().getLoginEntity().getPersonName());
            entity.setValue("AccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
            return save("MS16_Attendance", entity);
        }
    }
}
