/*
 * Runs a download sync task: marks the task started, parses its stored request, fills in the
 * tables to fetch with their last sync times, posts it to the configured server and imports the
 * Base64 payload of the response into the local database. In single-server mode only MAIN is used.
 * In dual-server mode the MAIN and SECOND table lists are split first, then each server whose own
 * status is not yet "2" is synced in turn. Per-server outcomes go into the task's numbered *1 or
 * *2 fields, one of them is copied to its top-level fields, and the task row is saved after each
 * state change.
 */
package com.sylatia.datasync2;

import android.util.Base64;

import com.sylatia.datasync.DataImporter;
import com.sylatia.datasync.DualServerManager;
import com.sylatia.datasync.R;
import com.sylatia.datasync2.config.DataSyncConfigInfo;
import com.sylatia.datasync2.dbaccess.SyncTableTimeInfoDAO;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;
import com.sylatia.datasync2.serviceProxy.ServiceProxy;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;

public class DownloadDataTaskProcessor implements ISyncTaskProcessor {
    public static final String TAG = "DataSync|DownloadDataTaskProcessor";
    /**
     * Supplies the dual-server flag, both sync URLs and the second server's domain ID.
     */
    private final DataSyncConfigInfo mDataSyncConfigInfo;
    /**
     * May be null; every direct notifyProcess call in this class checks for that first.
     */
    private IProgressListener mProcessListener;

    public DownloadDataTaskProcessor(DataSyncConfigInfo dataSyncConfigInfo){
        mDataSyncConfigInfo = dataSyncConfigInfo;
    }

    @Override
    public void Process(SyncTaskInfo syncTaskInfo) throws Exception
    {
        LogEx.i(TAG, "TaskId=", syncTaskInfo.getTaskId(), "开始执行中");

        // Status "1" with a fresh timestamp is saved before any request work, so the stored row
        // shows the task as started even if parsing or the request throws.
        syncTaskInfo.setStatus("1");
        syncTaskInfo.setf_last_update_time(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        new SyncTaskInfoDAO().saveOrUpdate(syncTaskInfo);
        if(mProcessListener != null)mProcessListener.notifyProcess("数据下载中",0,0, syncTaskInfo);
        // The request stored on the task is the template for every server call; a null result
        // aborts with code 60 before any network call.
        SyncRequest request = SyncRequest.getRequestByGson(syncTaskInfo.getRequestContent());
        if(request == null){
            throw new SyncTaskException(60
                    ,TextUtils.getString(R.string.error_of_none_request_content));
        }
        if(!mDataSyncConfigInfo.isEnabledDualServerMode()) {
            // The table list comes from the MAIN last-sync times for the task's code; an empty
            // list aborts with code 55.
            request.setDownloadTables(getDownloadTables(
                    SyncTableTimeInfoDAO.getTableTimeByCode(syncTaskInfo.getModeCoe(),
                            "MAIN")
            ));
            if (request.getDownloadTables() == null || request.getDownloadTables().isEmpty()) {
                throw new SyncTaskException(55, "请求下载的表列表居然为空!");
            }
            request.setSchemaVersion(
                    String.valueOf(DualServerManager.getCurrentSyncSchemaVersion(BaseApplication.getInstance(), "MAIN")));
            processByServerType(syncTaskInfo, request.objectToString(), "MAIN");
            // Only one server runs here, so its per-server code, message, time and status become
            // the task's overall result. A failed response returns from processByServerType
            // normally and still lands here, with status1 set to "3".
            syncTaskInfo.setf_response_code(syncTaskInfo.getf_response_code1());
            syncTaskInfo.setf_response_message(syncTaskInfo.getf_response_message1());
            syncTaskInfo.setf_last_update_time(syncTaskInfo.getf_last_update_time1());
            syncTaskInfo.setStatus(syncTaskInfo.getStatus1());
            new SyncTaskInfoDAO().saveOrUpdate(syncTaskInfo);
        }
        else{
            processWhenOnDualServerMode(syncTaskInfo, request);
        }

    }

    /**
     * Builds one DownloadDataItem per map entry, key as table name and value as last sync time.
     * Example: {A→t1, B→t2} gives items A/t1 and B/t2, in the map's iteration order; an empty map
     * gives an empty list, which the callers reject with code 55.
     */
    private List<DownloadDataItem> getDownloadTables(Map<String, String> tableTimes)
    {
        List<DownloadDataItem> result = new ArrayList<>(tableTimes.size());
        Set<Map.Entry<String, String>> entries = tableTimes.entrySet();
        for(Map.Entry<String, String> entry:entries){
            DownloadDataItem item = new DownloadDataItem();
            item.set_tableName(entry.getKey());
            item.set_lastSyncTime(entry.getValue());
            result.add(item);
        }
        return result;
    }

    @Override
    public IProgressListener getProgressNotifier() {
        return mProcessListener;
    }

    @Override
    public void setProgressNotifier(IProgressListener listener) {
        mProcessListener = listener;
    }

    /**
     * Sends one request to the server chosen by serverType ("SECOND" picks the second URL, any
     * other value the first) and records the outcome only in that server's numbered fields. It
     * never throws for a failed response or import; callers read the status fields instead.
     */
    private void processByServerType(SyncTaskInfo syncTaskInfo, String requestString, String serverType) throws Exception{
        boolean isSecondServer = serverType.equals("SECOND");
        LogEx.i(TAG, "TaskId=", syncTaskInfo.getTaskId(), "ServerType=", serverType, "开始发送HTTP请求");
        SyncResponse syncResponse =
                ServiceProxy.handlerPostByte(ServiceProxy.DownPostWithProgress(
                        isSecondServer
                                ?mDataSyncConfigInfo.getDataSyncUrl2() :mDataSyncConfigInfo.getDataSyncUrl()
                        ,requestString.getBytes()
                        ,mProcessListener));

        // Code, message and time are stored and saved before the success check, so a failed call
        // still leaves its reason on the row; a failed response also sets that server's status to
        // "3".
        if(isSecondServer){
            syncTaskInfo.setf_response_code2(String.valueOf(syncResponse.getCode()));
            syncTaskInfo.setf_response_message2(syncResponse.getMessage());
            syncTaskInfo.setf_last_update_time2(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            if(!syncResponse.isSuccess()){
                syncTaskInfo.setStatus2("3");
            }
        }
        else {
            syncTaskInfo.setf_response_code1(String.valueOf(syncResponse.getCode()));
            syncTaskInfo.setf_response_message1(syncResponse.getMessage());
            syncTaskInfo.setf_last_update_time1(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            if (!syncResponse.isSuccess()) {
                syncTaskInfo.setStatus1("3");
            }
        }
        new SyncTaskInfoDAO().saveOrUpdate(syncTaskInfo);

        // On failure nothing is imported and the status stays "3".
        if(!syncResponse.isSuccess()){
            LogEx.w(TAG, "TaskId=", syncTaskInfo.getTaskId(), "ServerType=", serverType, "服务器处理结果=失败!", "状态码=", syncResponse.getCode(), "错误信息=", syncResponse.getMessage());
            return;
        }
        else
        {
            LogEx.i(TAG, "TaskId=", syncTaskInfo.getTaskId(), "ServerType=", serverType, "服务器处理结果=成功!", "状态码=", syncResponse.getCode(), "信息=", syncResponse.getMessage());
        }

        // Only sync type "4" gets progress for the import: the listener is told a total taken from
        // a count query and is then handed to the importer.
        if(mProcessListener != null && "4".equals(syncTaskInfo.getSyncType())){
            mProcessListener.notifyProcess("全部同步的数据解析并保存中", 0, Utils.obj2int(DBHelper.getScalar(R.string.sql_get_count_down_tables), 60));
        }
        // The payload is Base64 text, decoded in memory and streamed to the importer with the
        // server's last sync time and the server type; the importer's boolean result decides
        // status "2" or "3".
        if(DataImporter.readStream2DbNew(new ByteArrayInputStream(Base64.decode(syncResponse.getDownloadData(), Base64.DEFAULT))
                , syncResponse.getLastSyncTime()
                , null
                , "4".equals(syncTaskInfo.getSyncType()) ? mProcessListener : null
                ,serverType
                )) {
            LogEx.i(TAG, "TaskId=", syncTaskInfo.getTaskId(), "ServerType=", serverType, "解析并保存下载的数据到DB:成功");
            if(isSecondServer){
                syncTaskInfo.setStatus2("2");
            }
            else {
                syncTaskInfo.setStatus1("2");
            }
        } else {
            // A failed import shows a toast and logs but does not throw.
            ToastEx.makeTextAndShowLong("数据下载保存时失败!");
            LogEx.i(TAG, "TaskId=", syncTaskInfo.getTaskId(), "ServerType=", serverType, "解析并保存下载的数据到DB:失败!");
            if(isSecondServer){
                syncTaskInfo.setStatus2("3");
            }
            else {
                syncTaskInfo.setStatus1("3");
            }
        }
        // The timestamp is refreshed after the import, so the saved per-server time marks when
        // importing finished.
        if(isSecondServer){
            syncTaskInfo.setf_last_update_time2(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        }
        else {
            syncTaskInfo.setf_last_update_time1(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        }
        new SyncTaskInfoDAO().saveOrUpdate(syncTaskInfo);
    }

    /**
     * Syncs MAIN, then SECOND, with the same request object, skipping any server already marked
     * "2".
     */
    private void processWhenOnDualServerMode(SyncTaskInfo syncTaskInfo, SyncRequest request) throws Exception{
        Map<String, String> tableTimesOfServer1 = SyncTableTimeInfoDAO.getTableTimeByCode(syncTaskInfo.getModeCoe(), "MAIN");
        Map<String, String> tableTimesOfServer2 = SyncTableTimeInfoDAO.getTableTimeByCode(syncTaskInfo.getModeCoe(), "SECOND");

        // Mutates both maps in place, so it must run before either table list is built.
        processWhenOnDualServerMode_processDownloadTableList(tableTimesOfServer1, tableTimesOfServer2);
        // A server whose status is already "2" is skipped, so rerunning the task repeats only the
        // server that did not finish.
        if(!"2".equals(syncTaskInfo.getStatus1()))
        {
            //同步主服务器
            request.setDownloadTables(getDownloadTables(tableTimesOfServer1));
            if (request.getDownloadTables() == null || request.getDownloadTables().isEmpty()) {
                throw new SyncTaskException(55, "主服务器请求下载的表列表居然为空!");
            }
            request.setSchemaVersion(
                    String.valueOf(DualServerManager.getCurrentSyncSchemaVersion(BaseApplication.getInstance(), "MAIN")));
            processByServerType(syncTaskInfo, request.objectToString(), "MAIN");
        }
        if(!"2".equals(syncTaskInfo.getStatus2()))
        {
            // The request object is reused, so the second domain ID and table list overwrite what
            // MAIN was sent with; MAIN has to go first.
            request.setDomainID(mDataSyncConfigInfo.getDomainID2());
            request.setDownloadTables(getDownloadTables(tableTimesOfServer2));
            if (request.getDownloadTables() == null || request.getDownloadTables().isEmpty()) {
                throw new SyncTaskException(55, "次服务器请求下载的表列表居然为空!");
            }
            request.setSchemaVersion(
                    String.valueOf(DualServerManager.getCurrentSyncSchemaVersion(BaseApplication.getInstance(),"SECOND")));
            processByServerType(syncTaskInfo, request.objectToString(), "SECOND");
        }
        // When both succeed, the server-2 result stands for the whole task. Otherwise the first
        // unfinished server in MAIN, SECOND order supplies it, so when both fail MAIN's fields are
        // copied.
        if("2".equals(syncTaskInfo.getStatus1()) && "2".equals(syncTaskInfo.getStatus2())) {
            syncTaskInfo.setf_response_code(syncTaskInfo.getf_response_code2());
            syncTaskInfo.setf_response_message(syncTaskInfo.getf_response_message2());
            syncTaskInfo.setf_last_update_time(syncTaskInfo.getf_last_update_time2());
            syncTaskInfo.setStatus(syncTaskInfo.getStatus2());
            LogEx.i(TAG, "TaskId=", syncTaskInfo.getTaskId(), "双后台模式", "全部下载成功.");
        } else if(!"2".equals(syncTaskInfo.getStatus1())) {
            syncTaskInfo.setf_response_code(syncTaskInfo.getf_response_code1());
            syncTaskInfo.setf_response_message(syncTaskInfo.getf_response_message1());
            syncTaskInfo.setf_last_update_time(syncTaskInfo.getf_last_update_time1());
            syncTaskInfo.setStatus(syncTaskInfo.getStatus1());
            LogEx.w(TAG, "TaskId=", syncTaskInfo.getTaskId(), "双后台模式", "主服务器 同步下载失败.");
        } else if(!"2".equals(syncTaskInfo.getStatus2())) {
            syncTaskInfo.setf_response_code(syncTaskInfo.getf_response_code2());
            syncTaskInfo.setf_response_message(syncTaskInfo.getf_response_message2());
            syncTaskInfo.setf_last_update_time(syncTaskInfo.getf_last_update_time2());
            syncTaskInfo.setStatus(syncTaskInfo.getStatus2());
            LogEx.w(TAG, "TaskId=", syncTaskInfo.getTaskId(), "双后台模式", "次服务器 同步下载失败.");
        }
        // Saved on every path, including when neither server was run because both were already
        // "2".
        new SyncTaskInfoDAO().saveOrUpdate(syncTaskInfo);
    }

    /**
     * Removes from the MAIN map every shared table and every table with a SECOND SQL template,
     * then puts each shared table into both maps with that server's own last sync time. Example:
     * queries1 {A, B, C}, shared [A], SECOND templates {B} gives queries1 {C, A→MAIN time}, and
     * queries2 gains or overwrites A→SECOND time.
     */
    private void processWhenOnDualServerMode_processDownloadTableList(Map<String, String> queries1, Map<String, String> queries2){
        // Tables listed here are downloaded from both servers.
        List<String> commonTables = Arrays.asList(TextUtils.getStringArray(R.array.dual_server_need_downloaded_table_names));
        List<String> willProcessedTables;
        // Tables that have sync SQL templates for SECOND, so MAIN should not be asked for them.
        willProcessedTables = DBHelper.getStringList(
                DBHelper.getCursorByArgs("SELECT DISTINCT f_table_name\n" +
                                "FROM t_sync_object_sql_template\n" +
                                "WHERE f_server_type = ?1;",
                        new String[] {"SECOND"}
                        )
        );
        // Removal goes through the iterator, because removing from the map inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, String>> queries1Iterator = queries1.entrySet().iterator();
        while (queries1Iterator.hasNext()){
            String tableName = queries1Iterator.next().getKey();
            if (commonTables.contains(tableName)){
                queries1Iterator.remove();
                continue;
            }
            if (willProcessedTables.contains(tableName)){
                queries1Iterator.remove();
            }
        }

        // put adds each shared table back to queries1 and adds or overwrites it in queries2, each
        // with the time stored for that server.
        for(String tableName : commonTables){
            queries1.put(tableName
                    , DBHelper.getStringByArgs("select f_last_sync_time\n" +
                                    "from t_sync_table_time\n" +
                                    "where f_table_name = ?1\n" +
                                    "  and f_server_type = ?2;",
                            new String[]{tableName, "MAIN"}));
            queries2.put(tableName
                    , DBHelper.getStringByArgs("select f_last_sync_time\n" +
                                    "from t_sync_table_time\n" +
                                    "where f_table_name = ?1\n" +
                                    "  and f_server_type = ?2;",
                            new String[]{tableName, "SECOND"}));
        }
    }
}
