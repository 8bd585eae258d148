/*
 * Read-only view of attendance setting rows: every getter returns a raw string, and the Dao loads
 * all rows through the sign_in_sql query.
 */
package net.fentalio.vsfa.v101v.attendance.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class AttendanceSetEntity extends BaseEntity {


    public String getSignInTime() {
        return getValue("SignInTime");
    }
    public String getIsDelete() {
        return getValue("IsDelete");
    }

    /**
     * Time-difference settings come back as strings, so callers must parse them before doing
     * arithmetic.
     */
    public String getLateDifftime() {
        return getValue("LateDifftime");
    }
    public String getMaxStartSignInDifftime() {
        return getValue("MaxStartSignInDifftime");
    }
    public String getSignOutime() {
        return getValue("SignOutime");
    }
    public String getMaxEndSignOutDifftime() {
        return getValue("MaxEndSignOutDifftime");
    }
    public String getLeaveDifftime() {
        return getValue("LeaveDifftime");
    }
    public String getLateAbsenteeismDifftime() {
        return getValue("LateAbsenteeismDifftime");
    }
    public String getLeaveAbsenteeismDifftime() {
        return getValue("LeaveAbsenteeismDifftime");
    }
    /**
     * Reads the key "[TID]" with its brackets, so the stored key must match that exact text.
     */
    public String getTID() {
        return getValue("[TID]");
    }
    public static class Dao extends BaseEntityDao<AttendanceSetEntity> {

        public Dao(Context context) {
            super(context);
        }

        public List<AttendanceSetEntity> getAttendanceEntity() {
            return getList(R.string.sign_in_sql);
        }
    }
}
