package com.sylatia.datasync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;

import org.json.JSONObject;

/**
 * 初始化数据同步元数据:
 * t_sync_object_sql_template 取自内置的 assets/DataSync/sync_object_sql_template.txt
 * (每行 "模块编码=表名,表名...", 表名为 * 时表示其余所有业务表);
 * t_table_metadata 取自本地建表语句(assets/SQL/create_table.sql 建出的各业务表的列, 按列顺序);
 * t_sync_table_time 为每张要下载的表准备一行同步时间.
 */
public final class DataSyncTableMetaDataManager {
    private static final String TAG = "DataSync|DataSyncTableMetaDataManager";
    /** 内置同步元数据(表结构)的版本, 元数据变化时加一 */
    public static final int SYNC_SCHEMA_VERSION = 2;
    public static final String TEMPLATE_ASSET_FILE = "DataSync/sync_object_sql_template.txt";
    private static final String[] SERVER_TYPES = {"MAIN", "SECOND"};
    private static final String DEFAULT_SYNC_TIME = "1900-01-01";

    private DataSyncTableMetaDataManager() {
    }

    /**
     * 重建同步元数据和模块模板, 补齐同步时间.
     *
     * @param isResetSyncTime 为 true 时所有表的同步时间重置为 1900-01-01(下一次全部重新下载)
     */
    public static void initSyncTaskTable(final Context context, final boolean isResetSyncTime) {
        try {
            final Map<String, List<String>> moduleTables = readTemplate(context);
            DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                @Override
                public void runInTransaction() throws Exception {
                    List<String> businessTables = DBHelper.getStringList(DBHelper.getCursorByArgs(
                            "select name from sqlite_master where type = 'table' and name not like 't\\_%' escape '\\'"
                                    + " and name not in ('android_metadata', 'sqlite_sequence') order by name;"));

                    DBHelper.execSQLByArgs("delete from t_table_metadata;");
                    for (String tableName : businessTables) {
                        initTableMetaData(tableName);
                    }

                    DBHelper.execSQLByArgs("delete from t_sync_object_sql_template;");
                    Set<String> listedTables = new LinkedHashSet<>();
                    for (List<String> tables : moduleTables.values()) {
                        listedTables.addAll(tables);
                    }
                    for (Map.Entry<String, List<String>> entry : moduleTables.entrySet()) {
                        for (String tableName : entry.getValue()) {
                            if ("*".equals(tableName)) {
                                for (String otherTable : businessTables) {
                                    if (!listedTables.contains(otherTable))
                                        insertTemplate(entry.getKey(), otherTable);
                                }
                            } else if (businessTables.contains(tableName)) {
                                insertTemplate(entry.getKey(), tableName);
                            } else {
                                LogEx.w(TAG, "initSyncTaskTable", "模板中的表在本地不存在,跳过", entry.getKey(), tableName);
                            }
                        }
                    }

                    if (isResetSyncTime) {
                        DBHelper.execSQLByArgs("update t_sync_table_time set f_last_sync_time = ?1;", DEFAULT_SYNC_TIME);
                    }
                    DBHelper.execSQLByArgs("insert or ignore into t_sync_table_time (f_table_name, f_server_type, f_last_sync_time)"
                            + " select distinct f_table_name, f_server_type, ?1 from t_sync_object_sql_template;", DEFAULT_SYNC_TIME);
                }
            });
            for (String serverType : SERVER_TYPES) {
                DualServerManager.setCurrentSyncSchemaVersion(context, serverType, SYNC_SCHEMA_VERSION);
            }
            LogEx.i(TAG, "initSyncTaskTable", "同步元数据初始化完成", "isResetSyncTime=", isResetSyncTime);
        } catch (Exception e) {
            LogEx.e(TAG, "initSyncTaskTable", "同步元数据初始化失败", e);
        }
    }

    private static Map<String, List<String>> readTemplate(Context context) throws Exception {
        Map<String, List<String>> moduleTables = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(TEMPLATE_ASSET_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int index = line.indexOf('=');
                if (line.length() == 0 || line.startsWith("#") || index <= 0)
                    continue;
                List<String> tables = new ArrayList<>();
                for (String tableName : line.substring(index + 1).split(",")) {
                    if (tableName.trim().length() > 0)
                        tables.add(tableName.trim());
                }
                moduleTables.put(line.substring(0, index).trim(), tables);
            }
        }
        return moduleTables;
    }

    private static void insertTemplate(String moduleCode, String tableName) {
        ContentValues values = new ContentValues();
        values.put("f_module_code", moduleCode);
        values.put("f_table_name", tableName);
        values.put("f_server_type", "MAIN");
        values.put("f_is_down", "true");
        DBHelper.insertOrReplace("t_sync_object_sql_template", values);
    }

    /** 列的声明类型 -> 同步字段类型名(见 DataImporter.FieldType.getFieldTypeByte) */
    static String getFieldTypeName(String declaredType) {
        String type = declaredType == null ? "" : declaredType.toUpperCase(Locale.ROOT);
        if (type.contains("INT"))
            return "int";
        if (type.contains("REAL") || type.contains("FLOA") || type.contains("DOUB") || type.contains("DEC") || type.contains("NUM"))
            return "decimal";
        if (type.contains("BOOL"))
            return "bool";
        return "string";
    }

    /** 列名是 SQL 关键字(如 Order)时加方括号, 导入时才能作为 insert 的列名(同 ProductEntity 的 "[Order]") */
    private static String getInsertableFieldName(String tableName, String field) {
        try {
            DBHelper.closeSilently(DBHelper.getCursor("select " + field + " from [" + tableName + "] limit 0"));
            return field;
        } catch (SQLiteException e) {
            return "[" + field + "]";
        }
    }

    private static void initTableMetaData(String tableName) throws Exception {
        Cursor cursor = null;
        try {
            cursor = DBHelper.getCursor("pragma table_info (" + tableName + ")");
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            int pkIndex = cursor.getColumnIndex("pk");
            int order = 0;
            while (cursor.moveToNext()) {
                String field = cursor.getString(nameIndex);
                String declaredType = cursor.getString(typeIndex);
                JSONObject metaData = new JSONObject();
                metaData.put("order", order);
                metaData.put("field", getInsertableFieldName(tableName, field));
                metaData.put("type", getFieldTypeName(declaredType));
                metaData.put("pk", cursor.getInt(pkIndex) > 0);
                for (String serverType : SERVER_TYPES) {
                    ContentValues values = new ContentValues();
                    values.put("f_table_name", tableName);
                    values.put("f_server_type", serverType);
                    values.put("f_table_definition", "[" + field + "] " + (declaredType == null ? "" : declaredType));
                    values.put("f_meta_data", metaData.toString());
                    DBHelper.insertOrReplace("t_table_metadata", values);
                }
                order++;
            }
        } finally {
            DBHelper.closeSilently(cursor);
        }
    }
}
