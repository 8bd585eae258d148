/*
 * Promotion flight record stored in BaseEntity's key-value values, with getters over the TID,
 * FlightDesc, IsDelete, WorkType and Remark columns and several deprecated private getters for
 * attendance minute offsets. One extra field is kept outside those values: the MS237 attendance id
 * that MS208_PromotionFlightModel attaches to each copy it builds. The nested DAO loads flights
 * through a single SQL resource, either as a list or as a map keyed by TID.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class MS208_PromotionFlightEntity extends BaseEntity {

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String id) {
        setValue("TID", id);
    }

    public String getFlightDesc() {
        return getValue("FlightDesc");
    }

    @Deprecated
    private String getAttendanceIn() {
        return getValue("AttendanceIn");
    }



    /**
     * 出勤迟到矫正分钟（出勤迟到时间差的冗余字段）
     */
    @Deprecated
    private String getLateDifftime() {
        return getValue("LateDifftime");
    }

    @Deprecated
    private String getAttendanceOut() {
        return getValue("AttendanceOut");
    }

    /**
     * 出勤早退矫正分钟
     */
    @Deprecated
    private String getLeaveDifftime() {
        return getValue("LeaveDifftime");
    }

    /**
     * 出勤迟到缺勤分钟
     */
    @Deprecated
    private String getLateAbsenteeismDifftime() {
        return getValue("LateAbsenteeismDifftime");
    }

    /**
     * 出勤早退缺勤分钟
     */
    @Deprecated
    private String getLeaveAbsenteeismDifftime() {
        return getValue("LeaveAbsenteeismDifftime");
    }

    /**
     * 最早签入时间与晚班开始时间差（只用于跨天业务分组）
     */
    @Deprecated
    private String getMaxStartSignInDifftime() {
        return getValue("MaxStartSignInDifftime");
    }

    /**
     * 最晚班结束与签出时间差（只用于跨天业务分组）
     */
    @Deprecated
    private String getMaxEndSignOutDifftime() {
        return getValue("MaxEndSignOutDifftime");
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    /**
     * 工单类型
     */
    public String getWorkType() {
        return getValue("WorkType");
    }

    public String getRemark() {
        return getValue("Remark");
    }

    public void setRemark(String remark) {
        setValue("Remark", remark);
    }


    /**
     * This is a plain field, not a setValue column, so setValues/getValues on another entity do
     * not carry it; it must be set on each copy separately.
     */
    private String mMS237_AttendanceCMTid;//本机临时变量，关联具体的id
    public String getMS237_AttendanceCMTid() {
        return mMS237_AttendanceCMTid;
    }

    public void setMS237_AttendanceCMTid(String tid) {
        mMS237_AttendanceCMTid = tid;
    }

    public static class DAO extends BaseEntityDao<MS208_PromotionFlightEntity> {
        public DAO(Context context) {
            super(context);
        }
        /**
         * Uses the same query as getPromotionFlightList, so the map's values come from the same
         * rows as the list, keyed by their TID column.
         */
        public Map<String,MS208_PromotionFlightEntity> getPromotionFlightMap() {
            return getMap("TID", R.string.sql_get_MS208_PromotionFlight);
        }
        public List<MS208_PromotionFlightEntity> getPromotionFlightList() {
            return getList(R.string.sql_get_MS208_PromotionFlight);
        }
    }
}
