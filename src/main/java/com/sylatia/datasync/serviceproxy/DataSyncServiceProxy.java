package com.sylatia.datasync.serviceproxy;

import android.database.Cursor;

import com.sylatia.datasync.R;
import com.sylatia.datasync.util.ConvertType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;

import org.json.JSONObject;

/**
 * 把本地数据打包成数据同步二进制流(编码见 ConvertType): 列的顺序和类型取自 t_table_metadata.
 */
public final class DataSyncServiceProxy {
    private static final String TAG = "DataSync|DataSyncServiceProxy";

    private DataSyncServiceProxy() {
    }

    /** 一张表的同步元数据: 按顺序的列名、类型码, 以及主键列 */
    static final class TableMetaData {
        final List<String> fields = new ArrayList<>();
        final List<Integer> typeCodes = new ArrayList<>();
        String keyField;

        int[] getTypeCodes() {
            int[] codes = new int[typeCodes.size()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = typeCodes.get(i);
            }
            return codes;
        }
    }

    /** 读取表的同步元数据, 没有时返回 null */
    static TableMetaData getTableMetaData(String tableName, String serverType) throws Exception {
        Cursor cursor = null;
        try {
            cursor = DBHelper.getCursorByArgs(R.string.get_meta_data_count_by_table_name, serverType, tableName);
            if (cursor.getCount() == 0)
                return null;
            TableMetaData metaData = new TableMetaData();
            while (cursor.moveToNext()) {
                JSONObject jsonObj = new JSONObject(cursor.getString(2));
                // 关键字列在元数据里带方括号(如 [Order]), 查询结果和实体里的列名不带
                String field = jsonObj.getString("field").replace("[", "").replace("]", "");
                metaData.fields.add(field);
                metaData.typeCodes.add((int) ConvertType.getTypeCode(jsonObj.optString("type")));
                if (metaData.keyField == null && jsonObj.optBoolean("pk"))
                    metaData.keyField = field;
            }
            if (metaData.keyField == null)
                metaData.keyField = metaData.fields.get(0);
            return metaData;
        } finally {
            DBHelper.closeSilently(cursor);
        }
    }

    /** 查询结果按元数据列顺序转为文本行 */
    private static void addRows(Cursor cursor, TableMetaData metaData, List<String[]> rows) {
        int[] indexes = new int[metaData.fields.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = cursor.getColumnIndex(metaData.fields.get(i));
        }
        while (cursor.moveToNext()) {
            String[] row = new String[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                row[i] = indexes[i] < 0 || cursor.isNull(indexes[i]) ? null : cursor.getString(indexes[i]);
            }
            rows.add(row);
        }
    }

    private static TableMetaData getTableMetaDataOrThrow(String tableName, String serverType) throws Exception {
        TableMetaData metaData = getTableMetaData(tableName, serverType);
        if (metaData == null)
            throw new IOException(tableName + "没有数据同步元数据,无法打包上传");
        return metaData;
    }

    /**
     * 把一条 SQL 查询到的行写成一个表块.
     */
    public static void writeDataOutputStream(OutputStream out, String tableName, String sql, String serverType) throws Exception {
        TableMetaData metaData = getTableMetaDataOrThrow(tableName, serverType);
        List<String[]> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBHelper.getCursor(sql);
            addRows(cursor, metaData, rows);
        } finally {
            DBHelper.closeSilently(cursor);
        }
        ConvertType.writeTable(out, tableName, metaData.getTypeCodes(), rows);
    }

    /**
     * 把实体列表写成一个表块(列值按字段名取自实体).
     */
    public static void NewwriteTabaleOutputStream(OutputStream out, String tableName, List list, String serverType) throws Exception {
        TableMetaData metaData = getTableMetaDataOrThrow(tableName, serverType);
        List<String[]> rows = new ArrayList<>(list.size());
        for (Object item : list) {
            BaseEntity entity = (BaseEntity) item;
            String[] row = new String[metaData.fields.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = entity.getValue(metaData.fields.get(i));
            }
            rows.add(row);
        }
        ConvertType.writeTable(out, tableName, metaData.getTypeCodes(), rows);
    }

    /**
     * 打包一个上传任务: 流头, 任务明细(t_sync_task_record_detail)登记的每张表的行, 流尾.
     * 双后台模式下跳过该服务器没有元数据的表; 否则缺少元数据时抛出异常.
     */
    public static void writeOutputStream(OutputStream out, String taskId, String serverType, boolean isEnabledDualServerMode) throws Exception {
        Map<String, List<String>> tableIds = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = DBHelper.getCursorByArgs(R.string.sql_get_task_detail_by_task_id, taskId);
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                List<String> ids = tableIds.get(tableName);
                if (ids == null) {
                    ids = new ArrayList<>();
                    tableIds.put(tableName, ids);
                }
                ids.add(cursor.getString(1));
            }
        } finally {
            DBHelper.closeSilently(cursor);
        }

        ConvertType.writeHeader(out);
        for (Map.Entry<String, List<String>> entry : tableIds.entrySet()) {
            String tableName = entry.getKey();
            TableMetaData metaData = getTableMetaData(tableName, serverType);
            if (metaData == null) {
                if (isEnabledDualServerMode) {
                    LogEx.w(TAG, "writeOutputStream", "ServerType=", serverType, "该表没有同步元数据,跳过", tableName);
                    continue;
                }
                throw new IOException(tableName + "没有数据同步元数据,无法打包上传");
            }
            List<String[]> rows = new ArrayList<>();
            String sql = "select * from " + tableName + " where " + metaData.keyField + " = ?1";
            for (String id : entry.getValue()) {
                Cursor rowCursor = null;
                try {
                    rowCursor = DBHelper.getCursorByArgs(sql, id);
                    addRows(rowCursor, metaData, rows);
                } finally {
                    DBHelper.closeSilently(rowCursor);
                }
            }
            LogEx.d(TAG, "writeOutputStream", "TaskId=", taskId, "表名=", tableName, "行数=", rows.size());
            ConvertType.writeTable(out, tableName, metaData.getTypeCodes(), rows);
        }
        ConvertType.writeEnd(out);
    }

    /**
     * 执行查询, 每行转为一个实体(列名为键).
     */
    public static List<BaseEntity> getList(String sql) {
        List<BaseEntity> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBHelper.getCursor(sql);
            String[] columnNames = DBHelper.getCorrectedShortColumnNames(cursor);
            while (cursor.moveToNext()) {
                BaseEntity entity = new BaseEntity();
                for (int i = 0; i < columnNames.length; i++) {
                    entity.setValue(columnNames[i], cursor.getString(i));
                }
                result.add(entity);
            }
        } finally {
            DBHelper.closeSilently(cursor);
        }
        return result;
    }
}
