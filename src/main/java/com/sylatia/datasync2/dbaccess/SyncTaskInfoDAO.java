/*
 * Reads and writes sync task records through DBHelper, using SQL kept in string resources and the
 * table t_sync_task_record for writes. Each read copies every column of each cursor row as a
 * string into ContentValues, hands them to a SyncTaskInfo through setValues, and closes the cursor
 * in a finally block. getByID and getDownTypeTaskEntity keep only the last row read, while
 * getTaskList keeps all of them. On no rows, getByID returns an empty entity,
 * getDownTypeTaskEntity returns null and getTaskList returns an empty list.
 */
package com.sylatia.datasync2.dbaccess;

import android.content.ContentValues;
import android.database.Cursor;

import com.sylatia.datasync.R;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;

/**
 * 数据同步记录
 */

public class SyncTaskInfoDAO {
    private static final String TAG = "DataSync|SyncTaskInfoDAO";

    /**
     * Deletes only by the task's id, so the entity needs nothing set except its task id.
     */
    public void delete(SyncTaskInfo unDoneTaskInfo) {
        DBHelper.execSQL(R.string.sql_delete_task_by_id, new Object[]{unDoneTaskInfo.getTaskId()});
    }

    /***
     * @param taskID id
     * @return 任务数据
     */
    public SyncTaskInfo getByID(String taskID) {
        // Callers always get an entity back, whether it was found, missing or failed to load.
        // Exceptions are logged and swallowed, so an empty entity is the only sign that nothing
        // loaded.
        SyncTaskInfo entity = new SyncTaskInfo();
        Cursor cursor = DBHelper.getCursor(R.string.sql_get_task_by_tid, new Object[]{taskID});
        try {
            if (cursor.getCount() == 0) {
                return entity;
            }

            String[] columnNames = cursor.getColumnNames();
            ContentValues values = new ContentValues();
            // Each row replaces the previous values, so when several rows match, only the last one
            // reaches the entity.
            while (cursor.moveToNext()) {
                values = new ContentValues();
                for (int i = 0; i < columnNames.length; i++) {
                    values.put(columnNames[i], cursor.getString(i));
                }
            }
            entity.setValues(values);
        } catch (Exception e) {
            LogEx.e(TAG, e);
        } finally {
            DBHelper.closeSilently(cursor);
        }
        return entity;
    }


    /**
     * idRes names a SQL string resource, and param supplies its arguments in order. Unlike
     * getByID, exceptions here pass to the caller, but the cursor is still closed.
     */
    public List<SyncTaskInfo> getTaskList(int idRes, Object... param) {

        List<SyncTaskInfo> lstSyncTasks = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = DBHelper.getCursor(idRes, param);
            if (cursor.getCount() == 0) {
                return lstSyncTasks;
            }

            String[] columnNames = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < columnNames.length; i++) {
                    values.put(columnNames[i], cursor.getString(i));
                }

                SyncTaskInfo entity = new SyncTaskInfo();
                entity.setValues(values);
                lstSyncTasks.add(entity);
            }
        } finally {
            DBHelper.closeSilently(cursor);
        }

        return lstSyncTasks;

    }

    public void saveOrUpdate(SyncTaskInfo syncTaskInfo) {
        // Writes the entity's whole value map as one row of t_sync_task_record through
        // DBHelper.insertOrReplace.
        DBHelper.insertOrReplace("t_sync_task_record", syncTaskInfo.getValues());
    }

    /*
    * 通过code获取任务，有多条时取最后一条
    * */
    public SyncTaskInfo getDownTypeTaskEntity(String partnerCode) {
        Cursor cursor = null;
        SyncTaskInfo taskInfo = null;
        try {
            cursor = DBHelper.getCursor(R.string.sql_get_task_info_by_code, new Object[]{partnerCode});
            if (cursor.getCount() == 0) {
                return taskInfo;
            }
            String[] columnNames = cursor.getColumnNames();
            // The row order comes from the SQL resource, so which task counts as "last" depends on
            // that query's ordering.
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < columnNames.length; i++) {
                    values.put(columnNames[i], cursor.getString(i));
                }

                taskInfo = new SyncTaskInfo();
                taskInfo.setValues(values);
            }
        } finally {
            DBHelper.closeSilently(cursor);
        }
        return taskInfo;
    }


    /**
     * Static and taking no arguments: it runs the fixed statement sql_update_loading_task and
     * needs no DAO instance.
     */
    public static void checkTaskDoingStatus() {
        DBHelper.execSQL(R.string.sql_update_loading_task, new Object[0]);
    }
}
