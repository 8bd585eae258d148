/*
 * Downloads changed rows for a set of local tables from a sync API and writes them into the local
 * database. Each request carries, per table, the last sync time stored in t_sync_table_time, plus
 * the current sync schema version; serverType selects the main or the second sync URL. On success
 * the returned tables are saved inside one DBHelper transaction: for each requested table the
 * column names come from its t_table_metadata definitions, each row goes through insertOrReplace,
 * and the table's sync time is then updated. Any error shows a message box, and the optional
 * finish callback runs after success and after failure alike.
 */
package net.fentalio.vsfa.v020v.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sylatia.datasync.DataImporter;
import com.sylatia.datasync.DualServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class SyncDataByApi {

    private static final String TAG = "SyncDataByApi";

    /**
     * 上传下载数据时需要上传一个最后同步信息的属性名称
     */
    private static final String KEY_STR_LAST_SYNC_Info = "LastSyncInfo";


    /**
     * Reads the stored last sync time for one table on one server; this is the value sent to the
     * server as that table's LastSyncTime.
     */
    private static String getLastSyncTime(String tableName, String serverType){

        String sqlIn = "select f_last_sync_time\n" +
                "from t_sync_table_time\n" +
                "where f_table_name = ?1\n" +
                "  and f_server_type = ?2;";
        return DBHelper.getStringByArgs(sqlIn, tableName, serverType);
    }


    /**
     * Builds a payload such as {"SyncSchemaVersion": v, "DownloadTables": [{"TableName": "t_a",
     * "LastSyncTime": s}]}, with one entry per name in tableNames, in order and including any
     * duplicates.
     */
    private static JsonObject getTablesLastSyncInfo(String serverType, String... tableNames){
        JsonObject jsonObject = new JsonObject();

        JsonArray jsonArray = new JsonArray();

        JsonObject subObj;
        for (String tableName : tableNames) {
            subObj = new JsonObject();
            subObj.addProperty("TableName", tableName);
            subObj.addProperty("LastSyncTime", getLastSyncTime(tableName, serverType));

            jsonArray.add(subObj);
        }

        jsonObject.addProperty("SyncSchemaVersion",
                DualServerManager.getCurrentSyncSchemaVersion(VSfaApplication.getInstance(), serverType));

        jsonObject.add("DownloadTables", jsonArray);

        return jsonObject;
    }


    /**
     * Shorthand for the "MAIN" server.
     */
    public static void getUpdatedTableDataAsync(final Context context,
                                                final Runnable onFinishRunnable,
                                                final String... tableNames
                ){
        getUpdatedTableDataAsync(context, "MAIN", onFinishRunnable, tableNames);
    }

    /**
     * 指定服务器获取同步数据
     * @param context
     * @param serverType
     * @param onFinishRunnable
     * @param tableNames
     */
    public static void getUpdatedTableDataAsync(final Context context,
                                                final String serverType,
                                                final Runnable onFinishRunnable,
                                                final String... tableNames){
        // Any serverType other than exactly "MAIN" selects the second sync URL; the request runs
        // asynchronously behind a dialog.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setApiUrl("MAIN".equals(serverType) ?
                        VSfaConfig.getLastLoginEntity().getSyncURL() :
                        VSfaConfig.getLastLoginEntity().getSyncURL2())
                .setActionName("GetUpdatedTableData")
                .addRequestParams(KEY_STR_LAST_SYNC_Info, SyncDataByApi.getTablesLastSyncInfo(serverType, tableNames))
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener(){
                    @Override
                    public void onRequestError(Exception ex){
                        //通知提示错误信息
                        MessageUtils.showOkMessageBox(context, "", ex.getMessage());
                        // The finish callback runs on the error path as well, so callers can rely
                        // on it to end their waiting state.
                        if(onFinishRunnable != null) {
                            onFinishRunnable.run();
                        }
                    }
                }).setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>(){
                    @Override
                    public void onRequestSuccess(ApiResponse obj){
                        // The save wraps every failure in a RuntimeException, so this catch shows
                        // its message in a box; the completion toast appears only when the save
                        // finishes without throwing.
                        try {
                            saveTableRowsFromApiResponse(serverType, obj.Data, tableNames);
                            String msg = "数据同步完毕";
                            ToastEx.makeTextAndShowShort(msg);
                        } catch (RuntimeException ex) {
                            MessageUtils.showOkMessageBox(context, "", ex.getMessage());
                        }

                        if(onFinishRunnable != null) {
                            onFinishRunnable.run();
                        }
                    }
                }).requestAsyncWithDialog(context, ApiResponse.class);
    }



    /**
     * Shorthand for the "MAIN" server.
     */
    public static void getUpdatedTableDataAsyncByModuleCode(final Context context,
                                                            final String moduleCode,
                                                            final Runnable onFinishRunnable){

        getUpdatedTableDataAsyncByModuleCode(context, "MAIN", moduleCode, onFinishRunnable);
    }


    public static void getUpdatedTableDataAsyncByModuleCode(final Context context,
                                                            final String serverType,
                                                            final String moduleCode,
                                                            final Runnable onFinishRunnable){

            String sqlIn;
            Cursor cursor;
            // Picks each table flagged for download for this server and module, once per name and
            // in name order.
            sqlIn = "" +
                    "select distinct f_table_name\n" +
                    "from t_sync_object_sql_template\n" +
                    "where f_is_down = 'true'\n" +
                    "  and f_server_type = ?1\n" +
                    "  and f_module_code = ?2\n" +
                    "order by f_table_name;";
            cursor = DBHelper.getCursorByArgs(sqlIn, serverType, moduleCode);

            List<String> tableNameList = DBHelper.getStringList(cursor);
        // An empty list still sends a request, but the save then returns at once because no table
        // names were given.
        getUpdatedTableDataAsync(context, serverType, onFinishRunnable, tableNameList.toArray(new String[0]));
    }


    /**
     * Returns without touching the database or any sync time when the response data is null, no
     * table names were requested, or the server sent no tables.
     */
    private static void saveTableRowsFromApiResponse(final String serverType,
                                                     final ApiResponseInfo apiResponseInfo,
                                                     final String... tableNames){
        if(apiResponseInfo == null) {
            return;
        }
        if (tableNames == null || tableNames.length == 0) {
            return;
        }
        if (apiResponseInfo.DownloadedTables == null || apiResponseInfo.DownloadedTables.size() == 0) {
            return;
        }

        try {
            // All tables are written inside one DBHelper.runInTransaction call; any exception from
            // inside it reaches the catch below.
            DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Object, Object>() {
                @Override
                public Object runInTransaction(Object... params) {

                    DownloadedTable downloadedTable;
                    List<String[]> rowsList;
                    String[] rowsArr;
                    ContentValues contentValues;
                    // Walks the requested names, not the downloaded list, so tables the server
                    // sent without being asked for are ignored.
                    for (String tableName : tableNames) {

                        downloadedTable = apiResponseInfo.getDownloadedTableByName(tableName);
                        // A missing or empty table is skipped before updateSyncTableTime, so its
                        // stored sync time is not updated.
                        if(downloadedTable == null) {
                            continue;
                        }

                        rowsList = downloadedTable.getRows();
                        if(rowsList == null || rowsList.size() == 0) {
                            continue;
                        }


                            // Ordering by f_id gives the column order, which must match the
                            // positions of values in each downloaded row.
                            String sqlIn = "" +
                                    "select f_table_definition\n" +
                                    "from t_table_metadata\n" +
                                    "where f_server_type = ?1\n" +
                                    "  AND f_table_name = ?2\n" +
                                    "ORDER BY f_id;\n";
                            String[] sqlBindArgs = {serverType, tableName};
                            Cursor cursor = DBHelper.getCursorByArgs(sqlIn, sqlBindArgs);

                            List<String> stringList = DBHelper.getStringList(cursor);
                            int appFieldCount = stringList.size();

                            // Only the first row's width is compared with the number of
                            // definitions; on a mismatch the whole table is skipped and its sync
                            // time is not updated.
                            int downloadedFieldCount = rowsList.get(0).length;
                            if(downloadedFieldCount != appFieldCount) {

                                LogEx.w(TAG, "saveTableRowsFromApiResponse", "APP字段数量和下载到的字段数量不一致",
                                        "APP字段数量=", appFieldCount, "下载到的字段数量=", downloadedFieldCount);

                                continue;
                            }

                            /**
                             * 处理每一行数据
                             */
                            for (String[] rowArr : rowsList) {
                                // Null or empty rows are skipped; the rest are written one by one.
                                if(rowArr == null || rowArr.length == 0) {
                                    continue;
                                }
                                contentValues = new ContentValues();

                                for (int i = 0; i < rowArr.length; i++) {

                                    // [ET_VARCHAR]f_id

                                    String fieldDefine = stringList.get(i);

                                    String fieldName = fieldDefine.substring(
                                            fieldDefine.indexOf('[')+1, fieldDefine.indexOf(']'));

                                    contentValues.put(fieldName, rowArr[i]);
                                }

                                DBHelper.insertOrReplace(tableName, contentValues);
                            }



                        // 更新每一个下载到的表的最后更新时间
                        DataImporter.updateSyncTableTime(serverType,tableName, downloadedTable.getLastUpdateTime());
                    }

                    return null;
                }
            });

        }catch (Exception ex){
            // The cause is logged and rethrown as RuntimeException, which onRequestSuccess catches
            // and shows to the user.
            LogEx.e(TAG, "saveTableRowsFromApiResponse", "出现未知异常", ex);
            throw new RuntimeException(ex);
        }
    }









    /**
     *
     * @see #getUpdatedTableDataAsyncByModuleCode(Context, String, Runnable)
     */
    private static class ApiResponse extends AsyncBaseEntity<ApiResponseInfo> {

    }

    /**
     * Shape of the response's Data: the list of downloaded tables plus a name index built on first
     * use.
     */
    @SuppressWarnings("CanBeFinal")
    private static class ApiResponseInfo{

        public List<DownloadedTable> DownloadedTables;

        private Map<String,DownloadedTable> DownloadedTableNameAndDataMap;

        public DownloadedTable getDownloadedTableByName(String tableName){

            // The index is built once, on the first lookup, from the list at that moment; if two
            // tables share a name, the later one wins.
            if(DownloadedTableNameAndDataMap == null) {
                DownloadedTableNameAndDataMap = new HashMap<>();
                for (DownloadedTable obj : getDownloadedTables()) {
                    DownloadedTableNameAndDataMap.put(obj.getTableName(), obj);
                }
            }

            return DownloadedTableNameAndDataMap.get(tableName);
        }

        public List<DownloadedTable> getDownloadedTables() {
            // Never returns null: an absent list becomes an empty one, so the loop that builds the
            // index is safe.
            if(DownloadedTables == null) {
                DownloadedTables = new ArrayList<>();
            }
            return DownloadedTables;
        }
    }


    /**
     * One downloaded table: its name, its new last update time and its rows as string arrays; the
     * name and time getters never return null because they pass through TextUtils.valueOfNoNull.
     */
    @SuppressWarnings("CanBeFinal")
    private static class DownloadedTable{
        public String TableName;
        public String LastUpdateTime;
        public List<String[]> Rows;

        public String getLastUpdateTime() {
            return TextUtils.valueOfNoNull(LastUpdateTime);
        }

        public List<String[]> getRows() {
            if(Rows == null) {
                Rows = new ArrayList<>();
            }
            return Rows;
        }

        public String getTableName() {
            return TextUtils.valueOfNoNull(TableName);
        }
    }
}
