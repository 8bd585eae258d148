/*
 * Detail row that links a task id to a table name and table id; it has setters only and writes
 * each value into BaseEntity's value map. The nested DAO writes these rows to
 * t_sync_task_record_detail. It shares one instance through a SoftReference, rebuilt with the
 * application instance as context whenever the reference is missing or has been cleared.
 */
package com.sylatia.datasync2.entity;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.List;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

public class SyncTaskInfoDetail extends BaseEntity {

    public void setTable_id(String table_id) {
        this.setValue("f_table_id", table_id);
    }

    public void setTable_name(String table_name) {
        this.setValue("f_table_name", table_name);
    }

    public void setTask_id(String task_id) {
        this.setValue("f_task_id", task_id);
    }

    /**
     * Sets the row's own f_id, which is separate from f_task_id, the id of the task it belongs to.
     */
    public void setTid(String id) {
        this.setValue("f_id", id);
    }

    public static class SyncTaskInfoDetailDao extends BaseEntityDao<SyncTaskInfoDetail> {

        public SyncTaskInfoDetailDao(Context context) {
            super(context);
        }

        private static SoftReference<SyncTaskInfoDetailDao> mImageInfoDAOSoftReference;

        public static SyncTaskInfoDetailDao getInstance() {

            if (mImageInfoDAOSoftReference == null || mImageInfoDAOSoftReference.get() == null) {
                mImageInfoDAOSoftReference = new SoftReference<>(new SyncTaskInfoDetailDao(BaseApplication.getInstance()));
            }
            return mImageInfoDAOSoftReference.get();
        }

        /**
         * Saving a list passes exceptions from the base save on to the caller, while saving a
         * single detail declares none.
         */
        public void save(List<SyncTaskInfoDetail> entities) throws Exception {
            super.save("t_sync_task_record_detail", entities);
        }

        public void save(SyncTaskInfoDetail detail) {
            super.save("t_sync_task_record_detail", detail);
        }

    }
}
