/*
 * Holds one arrival or departure sign record as string values under column-name keys, read and
 * written through the inherited getValue and setValue. The nested Dao loads these records through
 * queries named by string resources and saves them into the MS45_VacationSign table. Before
 * saving, the Dao marks the record as not deleted and fills the person and account fields from the
 * logged-in user, so callers set only the sign details.
 */
package net.fentalio.vsfa.v101v.attendance.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

/**
 * Accuracy, AttendanceType, IsDelete and SignInID have setters but no getters here, so reading
 * them back needs the inherited keyed getValue.
 */
public class ArrivedSignInOutEntity extends BaseEntity {
    public String getAttendanceDateTime() {
        return getValue("AttendanceDateTime");
    }

    public void setAttendanceDateTime(String AttendanceDateTime) {
        setValue("AttendanceDateTime", AttendanceDateTime);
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

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public void setAccuracy(String Accuracy) {
        setValue("Accuracy", Accuracy);
    }

    public void setAttendanceType(String AttendanceType) {
        setValue("AttendanceType", AttendanceType);
    }

    public void setIsDelete(String IsDelete) {
        setValue("IsDelete", IsDelete);
    }

    public void setSignInID(String SignInID) {
        setValue("SignInID", SignInID);
    }

    public static class Dao extends BaseEntityDao<ArrivedSignInOutEntity> {

        public Dao(Context context) {
            super(context);
        }

        /**
         * Returns the first row the query yields for the given TID, or null when the list is null
         * or empty; any further rows are ignored.
         */
        public ArrivedSignInOutEntity getArriAndDepartByTid(String TID) {
            List<ArrivedSignInOutEntity> list = getList(R.string.getArriAndDepartByTid, TID);
            return list != null && !list.isEmpty() ? list.get(0) : null;
        }

        public List<ArrivedSignInOutEntity> getArriList() {
            return getList(R.string.getArriList);
        }

        public List<ArrivedSignInOutEntity> getDepartList() {
            return getList(R.string.getDepartList);
        }
        public List<ArrivedSignInOutEntity> getDepartTID() {
            return getList(R.string.getDepartTID);
        }

        /**
         * Overwrites IsDelete with "0" and PersonID, PersonName and AccountID with the login
         * entity's values, then returns whatever save reports for MS45_VacationSign. A login
         * entity must exist, or the first call on it throws NullPointerException.
         */
        public String saveArrivedSign(ArrivedSignInOutEntity savesignin) {
            savesignin.setIsDelete("0");
            savesignin.setValue("PersonID", VSfaApplication.getInstance().getLoginEntity().getPersonID());
            savesignin.setValue("PersonName", VSfaApplication.getInstance().getLoginEntity().getPersonName());
            savesignin.setValue("AccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
            return save("MS45_VacationSign", savesignin);
        }
    }
}
