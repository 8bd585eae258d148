package net.fentalio.vsfa.v031v.worktemplate.type09;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;

import java.util.List;

/**
 * A status change of a work task (TS104_WorkTaskStatusDetail): "03" started, "04" ended.
 */
public class TS104_WorkTaskStatusDetailEntity extends BaseEntity {

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public void setOptAccountID(String value) {
        setValue("OptAccountID", value);
    }

    public void setOptDateTime(String value) {
        setValue("OptDateTime", value);
    }

    public void setOptPersonID(String value) {
        setValue("OptPersonID", value);
    }

    public void setOptPersonName(String value) {
        setValue("OptPersonName", value);
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public void setTaskStatusKey(String value) {
        setValue("TaskStatusKey", value);
    }

    public void setWorkTaskID(String value) {
        setValue("WorkTaskID", value);
    }

    public static final String TABLE_NAME = "TS104_WorkTaskStatusDetail";

    public static class DAO extends BaseEntityDao<TS104_WorkTaskStatusDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS104_WorkTaskStatusDetailEntity entity) {
            save(TABLE_NAME, entity);
        }
    }
}
