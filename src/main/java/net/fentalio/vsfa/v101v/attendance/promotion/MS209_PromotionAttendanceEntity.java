/*
 * Promotion attendance sign-in record for table MS209_PromotionAttendance, with typed accessors
 * over its columns. Most getters use getValueNoNull, while AttendanceCMID, SignLAT, SignLNG and
 * FlightDesc use getValue. getMS237_AttendanceCMEntity loads the customer's MS237 record on first
 * use and caches it on the entity. The nested Dao reads the history, today's records and a single
 * record by TID from SQL resources. Its save sets IsDelete to "0" and stamps the logged-in person
 * and account ids before writing to the table.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.BaseObjectEntity;

public class MS209_PromotionAttendanceEntity extends BaseObjectEntity {
    /**
     * Dao.save writes to this table name.
     */
    public static final String TABLE_NAME = "MS209_PromotionAttendance";

    public String getPromotionFlightID() {
        return getValueNoNull("PromotionFlightID");
    }

    public void setPromotionFlightID(String promotionFlightID) {
        setValue("PromotionFlightID", promotionFlightID);
    }

    public String getAttendanceCMID() {
        return getValue("AttendanceCMID");
    }

    public void setAttendanceCMID(String attendanceCMID) {
        setValue("AttendanceCMID", attendanceCMID);
    }

    public String getRemark() {
        return getValueNoNull("Remark");
    }

    public void setRemark(String remark) {
        setValue("Remark", remark);
    }

    public String getCustomerID() {
        return getValueNoNull("CustomerID");
    }

    public void setCustomerID(String customerID) {
        setValue("CustomerID", customerID);
    }

    public String getCustomerName() {
        return getValueNoNull("CustomerName");
    }

    public void setCustomerName(String customerName) {
        setValue("CustomerName", customerName);
    }

    public String getAttendanceType() {
        return getValueNoNull("AttendanceType");
    }

    public void setAttendanceType(String attendanceType) {
        setValue("AttendanceType", attendanceType);
    }

    /**
     * 考勤类型的本地值（上班、下班）
     **/
    public String getAttendanceTypeValue() {
        // A blank or whitespace-only type gives an empty string; exactly "0" maps to 上班 (start of
        // work), and any other non-blank value, such as "1" or "x", maps to 下班 (end of work).
        if(TextUtils.isEmptyOrOnlyWhiteSpace(getAttendanceType())) return "";
        return getAttendanceType().equals("0")?"上班": "下班";
    }

    public String getSignTime() {
        return getValueNoNull("SignTime");
    }

    public void setSignTime(String signTime) {
        setValue("SignTime", signTime);
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public void setPersonID(String personID) {
        setValue("PersonID", personID);
    }

    public String getAccountID() {
        return getValueNoNull("AccountID");
    }

    public void setAccountID(String accountID) {
        setValue("AccountID", accountID);
    }

    public String getSignLAT() {
        return getValue("SignLAT");
    }

    public void setSignLAT(String signLAT) {
        setValue("SignLAT", signLAT);
    }

    public String getSignLNG() {
        return getValue("SignLNG");
    }

    public void setSignLNG(String signLNG) {
        setValue("SignLNG", signLNG);
    }

    public String getSignLocation() {
        return getValueNoNull("SignLocation");
    }

    public void setSignLocation(String signLocation) {
        setValue("SignLocation", signLocation);
    }

    public String getFaceValidated() {
        return getValueNoNull("FaceValidated");
    }

    public void setFaceValidated(String faceValidated) {
        setValue("FaceValidated", faceValidated);
    }

    public String getFaceValidatedScore() {
        return getValueNoNull("FaceValidatedScore");
    }

    public void setFaceValidatedScore(String faceValidatedScore) {
        setValue("FaceValidatedScore", faceValidatedScore);
    }

    private MS237_AttendanceCMEntity mMS237_attendanceCMEntity;

    public MS237_AttendanceCMEntity getMS237_AttendanceCMEntity() {
        // Looked up by the current CustomerID on the first call only. A later change of CustomerID
        // does not refresh the cache, and a null result is not cached, so the query runs again
        // next time.
        if (mMS237_attendanceCMEntity == null) {
            mMS237_attendanceCMEntity = new MS237_AttendanceCMEntity.DAO(VSfaApplication.getInstance()).getItemByCustomerId(getCustomerID());
        }
        return mMS237_attendanceCMEntity;
    }

    public String getFlightDesc() {
        return getValue("FlightDesc");
    }

    public void setFaceLiveness(String value) {
        setValue("FaceLiveness", value);
    }

    public void setSign(String value) {
        setValue("Sign", value);
    }

    public static class Dao extends BaseEntityDao<MS209_PromotionAttendanceEntity> {
        public Dao(Context context) {
            super(context);
        }

        public List<MS209_PromotionAttendanceEntity> getHistoricalRecord() {
            // Takes no parameters; the SQL resource alone decides which rows count as history.
            return super.getList(R.string.sql_getPromotionAttendanceList);
        }


        /**
         * 获取今日的考勤签到记录列表
         */
        public List<MS209_PromotionAttendanceEntity> getTodayRecord() {
            // The current time from VSfaInnerClock, in its DB format, is the query's only
            // parameter.
            return super.getList(R.string.sql_getTodayRecord, VSfaInnerClock.getCurrentDateTime4DB());
        }

        public MS209_PromotionAttendanceEntity find(String TID) {
            List<MS209_PromotionAttendanceEntity> list = getList(R.string.sql_getPromotionAttendanceByTID, TID);
            // Returns null when no row matches, and only the first row when several do.
            return list.isEmpty()?null:list.get(0) ;
        }

        public void save(MS209_PromotionAttendanceEntity entity) {
            // These three values overwrite whatever the caller set, so IsDelete is stored as "0"
            // and the owner is the current login; the login entity must be available when saving.
            entity.setValue("IsDelete", "0");
            entity.setValue("PersonID", VSfaApplication.getInstance().getLoginEntity().getPersonID());
            entity.setValue("AccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
            super.save(TABLE_NAME, entity);
        }
    }
}
