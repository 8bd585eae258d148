package net.fentalio.vsfa.v031v.worktemplate.type09;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;

import java.util.List;

/**
 * One visit made for a work task (TS103_WorkTaskExec).
 */
public class TS103_WorkTaskExecEntity extends BaseEntity {

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public void setCustomerName(String value) {
        setValue("CustomerName", value);
    }

    public void setEndDateTime(String value) {
        setValue("EndDateTime", value);
    }

    public void setExecDate(String value) {
        setValue("ExecDate", value);
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public void setStartDateTime(String value) {
        setValue("StartDateTime", value);
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public void setVisitID(String value) {
        setValue("VisitID", value);
    }

    public void setWorkTaskID(String value) {
        setValue("WorkTaskID", value);
    }

    public static final String TABLE_NAME = "TS103_WorkTaskExec";

    public static class DAO extends BaseEntityDao<TS103_WorkTaskExecEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS103_WorkTaskExecEntity entity) {
            save(TABLE_NAME, entity);
        }

        public List<String> getHadVisitedCustomerIdListByTaskId(String workTaskID) {
            return DBHelper.getStringList(DBHelper.getCursorByArgs(R.string.sql_get_work_task_visited_customer_id_list, workTaskID));
        }
    }
}
