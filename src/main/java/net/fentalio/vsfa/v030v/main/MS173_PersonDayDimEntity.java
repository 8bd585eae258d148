package net.fentalio.vsfa.v030v.main;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * MS173_PersonDayDim: one row per work day of the logged-in person. A day is written as
 * unfinished whenever data of that day is queued for upload, and marked finished when its
 * "work finished" is confirmed.
 */
public class MS173_PersonDayDimEntity extends BaseEntity {

    public String getWorkDate() {
        return getValue("WorkDate");
    }

    public String getIsFinished() {
        return getValue("IsFinished");
    }

    public static class DAO {

        private static String getPersonID() {
            return VSfaConfig.getLastLoginEntity() == null ? "" : VSfaConfig.getLastLoginEntity().getPersonID();
        }

        /** The person's work dates (yyyy-MM-dd), oldest first. */
        public static List<String> getWorkDateList() {
            return DBHelper.getStringList(DBHelper.getCursorByArgs(R.string.sql_get_person_day_dim_work_date_list, getPersonID()));
        }

        public static void finishWorkByDate(String ymd3) {
            DBHelper.execSQLByArgs(R.string.sql_finish_person_day_dim_by_date, VSfaInnerClock.getCurrentDateTime4DB(), getPersonID(), ymd3);
        }

        /** Today becomes a work day that is not finished; taskId is the upload that caused it. */
        public static void saveUnCompletedState(String taskId) {
            final String today = VSfaInnerClock.getCurrentYMD3();
            final String personID = getPersonID();
            String tid = DBHelper.getStringByArgs(R.string.sql_get_person_day_dim_tid, personID, today);
            if (tid == null) {
                tid = RandomUtils.getRrandomUUID();
            }
            DBHelper.execSQLByArgs(R.string.sql_save_person_day_dim_uncompleted, tid, personID, today, taskId, VSfaInnerClock.getCurrentDateTime4DB());
        }
    }
}
