/*
 * Uploads a data sync task's table data to the main server and, in dual-server mode, also to the
 * second server. Process marks the task "1", saves it and notifies the listener. In dual mode it
 * first checks that every table has metadata. Each server whose status is not already "2" then
 * gets a request from getSyncResponse, and that server's code, message, time and status are
 * stored. Finally the per-server results are merged into the task's main fields and saved. Because
 * servers already at "2" are skipped, a rerun resends only to servers that did not succeed.
 */
package com.sylatia.datasync2;

import android.content.Context;
import android.util.Base64;

import com.sylatia.datasync.DualServerManager;
import com.sylatia.datasync.serviceproxy.DataSyncServiceProxy;
import com.sylatia.datasync2.config.DataSyncConfigInfo;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;
import com.sylatia.datasync2.serviceProxy.ServiceProxy;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.StreamUtils;

public class UploadDataTaskProcessor implements ISyncTaskProcessor
{
    public static final String TAG = "DataSync|" + UploadDataTaskProcessor.class.getSimpleName();
    private final Context mContext;
    private final DataSyncConfigInfo mDataSyncConfigInfo;
    private IProgressListener mProcessListener;

    public UploadDataTaskProcessor(Context context, DataSyncConfigInfo dataSyncConfigInfo)
    {
        mContext = context;
        mDataSyncConfigInfo = dataSyncConfigInfo;
    }

    @Override
    public void Process(SyncTaskInfo task) throws Exception {
        // The task is saved as "1" before any network work, so the stored record shows status "1"
        // while the upload runs.
        task.setStatus("1");
        task.setf_last_update_time(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        new SyncTaskInfoDAO().saveOrUpdate(task);
        if (mProcessListener != null)
            mProcessListener.notifyProcess("表数据上传中", 0, 0, task);

        LogEx.i(TAG, "TaskId=", task.getTaskId(), "上传任务", "开始上传中");

        // In dual mode this can throw before any request is sent. The task is then left saved with
        // status "1", and the exception goes to the caller.
        _checkIsUploadedMetadata(task);

        // -----------------------------------------------------------
        //                  发送同步请求
        // -----------------------------------------------------------
        if(!"2".equals(task.getStatus1())) {
            SyncResponse response = getSyncResponse(task, "MAIN");

            task.setf_response_code1(String.valueOf(response.getCode()));
            task.setf_response_message1(response.getMessage());
            task.setf_last_update_time1(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            // Each server's status is "2" when its response reports success and "3" when it does
            // not. A failed response is recorded here, not thrown.
            task.setStatus1(response.isSuccess() ? "2" : "3");
        }

        if(mDataSyncConfigInfo.isEnabledDualServerMode() && !"2".equals(task.getStatus2()))
        {
            SyncResponse response = getSyncResponse(task, "SECOND");

            task.setf_response_code2(String.valueOf(response.getCode()));
            task.setf_response_message2(response.getMessage());
            task.setf_last_update_time2(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            task.setStatus2(response.isSuccess() ? "2" : "3");
        }

        // -----------------------------------------------------------
        //      汇总到单服务器同步时的同步结果记录
        // -----------------------------------------------------------
        if(mDataSyncConfigInfo.isEnabledDualServerMode()) {
            if("2".equals(task.getStatus1()) && "2".equals(task.getStatus2())) {
                task.setf_response_code(task.getf_response_code2());
                task.setf_response_message(task.getf_response_message2());
                task.setf_last_update_time(task.getf_last_update_time2());
                task.setStatus(task.getStatus2());
                LogEx.i(TAG, "TaskId=", task.getTaskId(), "上传任务", "双后台模式", "全部上传成功.");
            } else if(!"2".equals(task.getStatus1())) {
                task.setf_response_code(task.getf_response_code1());
                task.setf_response_message(task.getf_response_message1());
                task.setf_last_update_time(task.getf_last_update_time1());
                task.setStatus(task.getStatus1());
                LogEx.w(TAG, "TaskId=", task.getTaskId(), "上传任务", "双后台模式", "主服务器 同步上传失败.");
            } else {
                task.setf_response_code(task.getf_response_code2());
                task.setf_response_message(task.getf_response_message2());
                task.setf_last_update_time(task.getf_last_update_time2());
                task.setStatus(task.getStatus2());
                LogEx.w(TAG, "TaskId=", task.getTaskId(), "上传任务", "双后台模式", "次服务器 同步上传失败.");
            }

        } else {
            // In single-server mode the task's fields always mirror the main server's, including
            // values kept from an earlier run when that server was skipped.
            task.setf_response_code(task.getf_response_code1());
            task.setf_response_message(task.getf_response_message1());
            task.setf_last_update_time(task.getf_last_update_time1());
            task.setStatus(task.getStatus1());
        }
        new SyncTaskInfoDAO().saveOrUpdate(task);
    }

    /**
     * Only runs in dual mode. The left join keeps each of the task's detail tables, and
     * count(m.f_id) counts only matching metadata rows. Tables with zero matches are returned, and
     * a single one is enough to throw an exception listing them as JSON.
     */
    private void _checkIsUploadedMetadata(SyncTaskInfo task) throws Exception {
        if(mDataSyncConfigInfo.isEnabledDualServerMode()) {
            List<String> uploadedTableNames = DBHelper.getStringList(DBHelper.getCursorByArgs(
                "select d.f_table_name\n" +
                "      from t_sync_task_record r\n" +
                "               inner join t_sync_task_record_detail d on d.f_task_id = r.f_id\n" +
                "               left join t_table_metadata m on m.f_table_name = d.f_table_name\n" +
                "      where r.f_id = ?1\n" +
                "      group by d.f_table_name\n" +
                "      having count(m.f_id) == 0;",
                    new String[]{task.getTaskId()}));
            if(uploadedTableNames.size() > 0) {
                LogEx.e(TAG, "数据同步上传数据时", "双后台模式下:至少要能上传到 主服务器或者次服务器", "结果检测某些表居然没有同步元数据!", "错误的表数量=", uploadedTableNames.size(), "错误的表名为=", uploadedTableNames);
                throw new Exception("双后台模式下:至少要能上传到 主服务器或者次服务器; 结果检测某些数据上传表居然没有同步元数据!" + JsonUtils.toJson(uploadedTableNames));
            }
        }
    }

    @Override
    public IProgressListener getProgressNotifier()
    {
        return mProcessListener;
    }

    @Override
    public void setProgressNotifier(IProgressListener listener)
    {
        mProcessListener = listener;
    }

    /**
     * Builds the payload and posts it to the server chosen by serverType, "MAIN" or "SECOND". The
     * body is the request object's string form, a "\n", then the Base64 of the bytes that
     * DataSyncServiceProxy writes for the task.
     */
    private SyncResponse getSyncResponse(SyncTaskInfo task, String serverType) throws Exception
    {
        String requestBody = null;
        ByteArrayOutputStream outputStream = null;
        try
        {
            outputStream = new ByteArrayOutputStream();

            // serverType 可选值[MAIN,SECOND]
            DataSyncServiceProxy.writeOutputStream(outputStream, task.getTaskId(), serverType, mDataSyncConfigInfo.isEnabledDualServerMode());
            outputStream.flush();
            byte[] bytes = outputStream.toByteArray();
            // NO_WRAP keeps the Base64 text on one line, so the only newline in the body is the
            // one that separates the request header from the data.
            requestBody = Base64.encodeToString(bytes, Base64.NO_WRAP);
            LogEx.i(TAG, "TaskId=", task.getTaskId(), "上传任务", "ServerType=", serverType, "数据已经被编码为Base64字符串");
        }
        finally
        {
            // Closes the stream whether or not writing succeeds. An exception from
            // writeOutputStream still propagates, and no request is sent.
            StreamUtils.closeQuietly(outputStream);
        }
        // A fresh request is parsed from the stored content on every call, so setting the second
        // domain ID for SECOND does not affect the MAIN request.
        SyncRequest request = SyncRequest.getRequestByGson(task.getRequestContent());

        // 次服务器使用第二套域ID
        if("SECOND".equals(serverType)) {
            request.setDomainID(mDataSyncConfigInfo.getDomainID2());
        }
        // The schema version is looked up per server type, so the two servers can receive
        // different versions.
        request.setSchemaVersion(String.valueOf(DualServerManager.getCurrentSyncSchemaVersion(mContext, serverType)));

        StringBuilder contentStringBuilder = new StringBuilder();
        contentStringBuilder.append(request.objectToString()).append("\n").append(requestBody);
        LogEx.i(TAG, "TaskId=", task.getTaskId(), "上传任务", "ServerType=", serverType, "开始发送HTTP请求");
        SyncResponse response = ServiceProxy.post(
                "SECOND".equals(serverType) ? mDataSyncConfigInfo.getDataSyncUrl2() : mDataSyncConfigInfo.getDataSyncUrl(),
                contentStringBuilder.toString().getBytes("UTF-8"));

        if (!response.isSuccess())
        {
            LogEx.w(TAG, "TaskId=", task.getTaskId(), "上传任务", "ServerType=", serverType, "服务器处理结果=失败!", "状态码=", response.getCode(), "错误信息=", response.getMessage());
        }
        else
        {
            LogEx.i(TAG, "TaskId=", task.getTaskId(), "上传任务", "ServerType=",serverType, "服务器处理结果=成功.", "状态码=", response.getCode(), "信息=", response.getMessage());
        }
        return response;
    }
}
