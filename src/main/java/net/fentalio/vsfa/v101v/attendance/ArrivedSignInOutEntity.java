/*
 * Models one sign record of the MS45_VacationSign table as a BaseEntity, reading and writing each
 * property by column name through getValue and setValue. The nested Dao runs queries identified by
 * string resource ids. It saves records after stamping them with the logged-in user's identity.
 * ArrivedSignInActivity fills these fields, links an arrival to a departure through SignInID, and
 * saves through saveArrivedSign.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

public class ArrivedSignInOutEntity extends BaseEntity {

    /**
     * Each accessor pair uses the column name as its key, so changing a key string changes which
     * column is read or written.
     */
    public String getAccuracy() {
        return getValue("Accuracy");
    }

    public void setAccuracy(String accuracy) {
        setValue("Accuracy", accuracy);
    }

    public String getAttendanceDateTime() {
        return getValue("AttendanceDateTime");
    }

    public void setAttendanceDateTime(String attendanceDateTime) {
        setValue("AttendanceDateTime", attendanceDateTime);
    }

    public String getAttendanceType() {
        return getValue("AttendanceType");
    }

    public void setAttendanceType(String attendanceType) {
        setValue("AttendanceType", attendanceType);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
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

    public void setLocation(String location) {
        setValue("Location", location);
    }

    public String getRemark() {
        return getValue("Remark");
    }

    public void setRemark(String remark) {
        setValue("Remark", remark);
    }

    public String getSignInID() {
        return getValue("SignInID");
    }

    public void setSignInID(String signInID) {
        setValue("SignInID", signInID);
    }

    public String getStatusKey() {
        return getValue("StatusKey");
    }

    public void setStatusKey(String statusKey) {
        setValue("StatusKey", statusKey);
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    /**
     * Each query method passes its SQL as a string resource id, and the list queries pass an empty
     * argument array.
     */
    public static class Dao extends BaseEntityDao<ArrivedSignInOutEntity> {

        public Dao(Context context) {
            super(context);
        }

        public List<ArrivedSignInOutEntity> getArriList() {
            return getList(R.string.getArriList, new Object[0]);
        }

        public List<ArrivedSignInOutEntity> getDepartTID(){
            return getList(R.string.getDepartTID, new Object[0]);
        }

        public List<ArrivedSignInOutEntity> getDepartList(){
            return getList(R.string.getDepartList, new Object[0]);
        }

        /**
         * Returns the first row matching tid, or null when the query gives nothing.
         */
        public ArrivedSignInOutEntity getArriAndDepartByTid(String tid){
            List<ArrivedSignInOutEntity> list = getList(R.string.getArriAndDepartByTid, new Object[]{tid});
            if (list == null || list.isEmpty()) return null;
            return list.get(0);
        }
        //签到，签退数据存储
        public String saveArrivedSign(ArrivedSignInOutEntity arrivedSignInOutEntity) {
            // The caller's entity is changed in place. IsDelete is forced to "0", and PersonID,
            // PersonName and AccountID are copied from the current login entity. The result of
            // saving into MS45_VacationSign is then returned.
            arrivedSignInOutEntity.setIsDelete("0");
            arrivedSignInOutEntity.setValue("PersonID", VSfaApplication.getInstance().getLoginEntity().getPersonID());
            arrivedSignInOutEntity.setValue("PersonName", VSfaApplication.getInstance().getLoginEntity().getPersonName());
            arrivedSignInOutEntity.setValue("AccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
            return save("MS45_VacationSign", arrivedSignInOutEntity);
        }
    }
}
