package net.fentalio.vsfa.v031v.worktemplate.type09;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

import java.util.List;

/**
 * A work task (MS257_WorkTask) of template type 09: a number of customer visits to make between
 * two dates, with its status key.
 */
public class MS257_WorkTaskEntity extends BaseEntity {

    public String getEndDate() {
        return getValue("EndDate");
    }

    public String getRemark() {
        return getValue("Remark");
    }

    public String getStartDate() {
        return getValue("StartDate");
    }

    public String getTaskName() {
        return getValue("TaskName");
    }

    public String getTaskNumber() {
        return getValue("TaskNumber");
    }

    public String getTaskStatusKey() {
        return getValue("TaskStatusKey");
    }

    public static final String TABLE_NAME = "MS257_WorkTask";

    /** How many visits of a task were made, out of how many it asks for. */
    public static class TaskStatus {
        public int CurrentCount;
        public int TotalCount;
    }

    public static class DAO extends BaseEntityDao<MS257_WorkTaskEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The tasks of the person that are in force, newest first. */
        public List<MS257_WorkTaskEntity> getList() {
            return getListByArgs(R.string.sql_get_work_task_list, VSfaConfig.getLastLoginEntity().getPersonID());
        }

        public TaskStatus getTaskStatus(String workTaskID) {
            TaskStatus status = new TaskStatus();
            status.CurrentCount = DBHelper.getIntByArgs(R.string.sql_get_work_task_exec_count, workTaskID);
            status.TotalCount = DBHelper.getIntByArgs(R.string.sql_get_work_task_total_count, workTaskID);
            return status;
        }
    }
}
