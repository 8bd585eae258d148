/*
 * Runs one sync pass on a background thread in a fixed order: the tasks from the two date-filtered
 * upload queries (table data, then images), then GPS collect rows, and finally, only when mIsDown
 * is true, a full download task. Every task goes through SyncTaskHandler.ProcessTask with the
 * config from the SyncState made in the constructor, and IProgressListener gets counts along the
 * way. A task that throws is saved with status "3", its error is shown as a toast, and processing
 * moves on. Image tasks on channel "1" first refresh OSS credentials when the stored ones are past
 * their time.
 */
package com.sylatia.datasync2;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.sylatia.datasync.DualServerManager;
import com.sylatia.datasync.R;
import com.sylatia.datasync.serviceproxy.DataSyncServiceProxy;
import com.sylatia.datasync.util.ConverByte;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.dbaccess.UploadImageInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;
import com.sylatia.datasync2.network.oss.OSSHttpFileTransferor;
import com.sylatia.datasync2.network.oss.OSSServerRequestHeadParams;
import com.sylatia.datasync2.serviceProxy.ServiceProxy;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.QuietlyCloseUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有需要执行的任务线程
 */
public class SyncFullWorkThread extends Thread
{
    private final String TAG = "DataSync|SyncInitTaskprocessThread";
    private final Context mContext;
    private final SyncTaskHandler mSyncHandler;
    private final IProgressListener mProgressListener;
    /**
     * Built once from the context; it supplies the config, the sync request and the API URL used
     * by every step below.
     */
    private final SyncState state;
    /**
     * When false, run stops after the uploads and broadcasts completion instead of running the
     * download task.
     */
    private final boolean mIsDown;
    /**
     * Set through setOneDayTask and passed as the argument of both upload task queries after being
     * cut to ten characters.
     */
    private String mDate;

    public SyncFullWorkThread(Context context, SyncTaskHandler syncHandler, IProgressListener listener, boolean isdown)
    {
        mContext = context;
        mSyncHandler = syncHandler;
        mProgressListener = listener;
        state = new SyncState(mContext);
        mIsDown = isdown;
    }

    /**
     * Decodes the response as UTF-8 JSON and accepts it only when ResultCode is below 100 and Data
     * is non-empty; e.g. ResultCode 99 goes on, 100 returns false. Data is itself a JSON string
     * whose Credentials field is another JSON string, so each is parsed in turn; a missing key
     * makes org.json throw JSONException, which reaches verifOSSParams's catch and gives false.
     */
    private boolean processApiResultNetWork(byte[] response) throws Exception
    {
        String content = new String(response,"UTF-8");
        if(TextUtils.isEmpty(content))
        {
            LogEx.w(TAG,"OSS 更新验证信息响应为空");
            return false;
        }
        JSONObject ret = new JSONObject(content);
        if (ret.getInt("ResultCode") >= 100)
        {
            LogEx.w(TAG,"ResultParams","oss 接口请求返回状态大于100","response=",content);
            return false;
        }
        if(!TextUtils.isEmpty(ret.getString("Data")))
        {
            JSONObject data = new JSONObject(ret.getString("Data"));
            String mCredentials = data.getString("Credentials");
            JSONObject mCredentialsObj = new JSONObject(mCredentials);
            // The four credential values, with Expiration as the last time, are written through an
            // OSSServerRequestHeadParams built on the context, and true is returned only after all
            // four setters have run.
            OSSServerRequestHeadParams mServerRequestHeadParams = new OSSServerRequestHeadParams(mContext);
            mServerRequestHeadParams.setAccessKeySecret(mCredentialsObj.getString("AccessKeySecret"));
            mServerRequestHeadParams.setAccessKeyId(mCredentialsObj.getString("AccessKeyId"));
            mServerRequestHeadParams.setSecurityToken(mCredentialsObj.getString("SecurityToken"));
            mServerRequestHeadParams.setLastTime(mCredentialsObj.getString("Expiration"));
            LogEx.w(TAG,"更新OSS 参数信息结束",mCredentialsObj.getString("Expiration"));
            return true;
        }else
        {
            LogEx.w(TAG,"ResultParams","oss 接口请求相关token为空","response=",content);
            return false;
        }
    }

    @Override
    public void run()
    {
        super.run();
        // A set date must have at least ten characters; e.g. a "yyyy-MM-dd HH:mm:ss" value is cut
        // to its "yyyy-MM-dd" part before it reaches the queries.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(mDate)) {
            mDate = mDate.substring(0, 10);
        }
        SyncTaskInfoDAO infoDAO = new SyncTaskInfoDAO();
        //同步待上传数据任务
        List<SyncTaskInfo> mTaskInfos = infoDAO.getTaskList(R.string.sql_check_data_unUpload_task_by_date,mDate);
        // Progress starts at 0 of the task count and is reported after each successful
        // ProcessTask; processIndex counts attempts, so with 3 tasks and the second failing the
        // reports are 0, 1 and 3.
        if (!mTaskInfos.isEmpty())
        {
            mProgressListener.notifyProcess("表数据上传中", 0, mTaskInfos.size());
            for (int i = 0,processIndex=0; i < mTaskInfos.size(); i++)
            {
                SyncTaskInfo taskInfo = mTaskInfos.get(i);
                processIndex++;
                try{
                    mSyncHandler.ProcessTask(mContext, taskInfo, state.getDataSyncConfigInfo(),mProgressListener);
                    mProgressListener.notifyProcess("表数据上传中",processIndex,mTaskInfos.size());
                }catch (Exception e) {
                    // The failing task is saved with status "3" and the current time before any
                    // message is shown, and the loop continues with the next task.
                    taskInfo.setStatus("3");
                    taskInfo.setf_last_update_time(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                    infoDAO.saveOrUpdate(taskInfo);
                    if (e instanceof SyncTaskException) {
                        String desc = SyncTaskException.getSyncExceptionCodeMessage(((SyncTaskException) e).getCode());
                        ToastEx.makeTextAndShowShort(desc);
                        // Code 54 is also logged with getModeCoe() and the task id; other codes
                        // only show the toast.
                        if (54 == ((SyncTaskException) e).getCode()) {
                            LogEx.w(TAG, desc, taskInfo.getModeCoe(), taskInfo.getTaskId());
                        }

                    } else {
                        // Other exceptions are reduced to their cause and handed to NetUtils,
                        // whose callback shows the matched error text as a long toast.
                        NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                            @Override
                            public void onHandledKnownNetworkException(Exception ex, CharSequence errorText, CharSequence additionalTitle) {
                                ToastEx.makeTextAndShowLong(errorText);
                            }
                        }, LogHelper.getCauseException(e));
                    }
                }
            }
        }
        //同步上传图片任务
        UploadImageInfoDAO uploadImageInfoDAO = new UploadImageInfoDAO(mContext);
        List<SyncTaskInfo> mImageInfo = infoDAO.getTaskList(R.string.sql_check_upload_image_task_by_date, mDate);
        // Because of short-circuit evaluation, checkUploadImageEnvironment runs only when there is
        // at least one image task; if it rejects, no image task is processed.
        if (!mImageInfo.isEmpty() && mSyncHandler.checkUploadImageEnvironment(mContext)) {
            mProgressListener.notifyProcess("图片任务上传中", 0, mImageInfo.size());
            for (int i = 0,processIndex=0; i < mImageInfo.size(); i++) {
                SyncTaskInfo task = mImageInfo.get(i);
                // A channel "1" task whose credential check fails is skipped with no status change
                // and does not advance processIndex.
                if("1".equals(task.getUploadImageChannel()) && !verifOSSParams()){
                    //如果是阿里oss 通道检查相关验证信息
                    LogEx.w(TAG,"检查OSS 验证参数失败，重新下个图片任务开始上传");
                    continue;
                }
                // The task's image rows are loaded by task id right before processing, so
                // ProcessTask gets the current list.
                task.setUploadImageList(uploadImageInfoDAO.getByTaskID(task.getTaskId()));
                processIndex++;
                try {
                    // Progress is reported before processing here, and the batch label and count
                    // share processIndex, so a skipped task leaves no gap in the numbering.
                    mProgressListener.notifyProcess("第"+processIndex+"批图片上传中", processIndex, mImageInfo.size());
                    mSyncHandler.ProcessTask(mContext, task, state.getDataSyncConfigInfo(),mProgressListener);
                } catch (Exception e) {
                    task.setStatus("3");
                    task.setf_last_update_time(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss") );
                    infoDAO.saveOrUpdate(task);
                    LogEx.w(TAG,String.format("上传图片%1$s任务失败", task.getTaskId()), e.getMessage());
                    if (e instanceof SyncTaskException) {
                        ToastEx.makeTextAndShowShort(SyncTaskException.getSyncExceptionCodeMessage(((SyncTaskException) e).getCode()));
                    } else {
                        NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                            @Override
                            public void onHandledKnownNetworkException(Exception ex, CharSequence errorText, CharSequence additionalTitle) {
                                ToastEx.makeTextAndShowLong(errorText);
                            }
                        }, LogHelper.getCauseException(e));
                    }
                }
            }
        }

        // Runs after both upload loops whether or not any task failed, followed by the GPS upload.
        SyncTaskInfoDAO.checkTaskDoingStatus();
        uplaodGPSCollect();
        // Upload-only runs end here with a local broadcast whose completion extra is true; the
        // download step below is not reached.
        if(!mIsDown)
        {
            Intent intent = new Intent(UPLOAD_All_PROCESS_BROADCAST_FILTER);
            intent.putExtra(UPLOAD_ALL_PROCESS_OVER_PARAMS,true);
            LocalBroadcastUtils.sendBroadcast(intent);
            return;
        }
        mProgressListener.notifyProcess("初始化下载中", 0, 0);
        SyncTaskInfo newTask;
        // The first row of the full-sync query is reused; if there is none, a new task of type "4"
        // is built from the current sync request and saved before processing, so it is stored even
        // if ProcessTask throws.
        List<SyncTaskInfo> object = infoDAO.getTaskList(R.string.sql_check_data_all_sync_task);
        if (object.isEmpty()){
            newTask = SyncTaskManager.createNewTaskEntityInfo(RandomUtils.getRrandomUUID(), null, "4", state.getSyncRequest());
            // On a null task the listener is still notified, with an empty SyncTaskInfo, and the
            // run ends after a toast.
            if (newTask == null){
                mProgressListener.notifyProcess("初始化下载中", 0, 0,new SyncTaskInfo());
                ToastEx.makeTextAndShowShort("创建同步任务出错");
                return;
            }
            infoDAO.saveOrUpdate(newTask);
        }else {
            LogEx.i(TAG,"检测到有未成功的全部同步任务");
            newTask = object.get(0);
        }
        try {
            mSyncHandler.ProcessTask(mContext, newTask,state.getDataSyncConfigInfo(),mProgressListener);
            // On success the listener receives the task with empty text and zero counts, and the
            // message-recipient upload is started for all types by passing null.
            mProgressListener.notifyProcess("",0,0,newTask);
            SyncMessageRecipientUploadThread.beginSyncMessageRecipientUpload(mContext,null);
        } catch (Exception e) {
            newTask.setStatus("3");
            newTask.setf_last_update_time(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss") );
            infoDAO.saveOrUpdate(newTask);
            if (e instanceof SyncTaskException) {
                ToastEx.makeTextAndShowShort(SyncTaskException.getSyncExceptionCodeMessage(((SyncTaskException) e).getCode()));
            } else {
                NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                    @Override
                    public void onHandledKnownNetworkException(Exception ex, CharSequence errorText, CharSequence additionalTitle) {
                        ToastEx.makeTextAndShowLong(errorText);
                    }
                }, LogHelper.getCauseException(e));
            }
            // After the failed task is saved with status "3", the listener is still notified with
            // it.
            mProgressListener.notifyProcess("初始化下载中",0,0,newTask);
        }
    }

    /**
     * run reads mDate once at its start, so this has effect only when called before start().
     */
    public void setOneDayTask(String date) {
        this.mDate = date;
    }

    /**
     * 上传GPS 数据
     */
    public void uplaodGPSCollect() {
        // Rows come from the GPS collect SQL resource; an empty list returns before any packing or
        // network call.
        final List gpsAutoCollectList = DataSyncServiceProxy.getList(mContext.getResources().getString(R.string.sql_get_gps_collect_list));
        if (gpsAutoCollectList.size() == 0) {
            return;
        }

        ByteArrayOutputStream dataStr = new ByteArrayOutputStream();
        try {
            // The payload is two fixed header bytes, the ConverByte encoding of 1 with width 4,
            // then the MS41_GPSAutoCollect rows written for the MAIN schema;
            // SyncMessageRecipientUploadThread builds its payload with the same header.
            dataStr.write(new byte[]{(byte) 0x0F, (byte) 0x13});
            dataStr.write(ConverByte.intToByteArray(1, 4));

            DataSyncServiceProxy.NewwriteTabaleOutputStream(dataStr, "MS41_GPSAutoCollect", gpsAutoCollectList,"MAIN");
            dataStr.flush();
        } catch (Exception e) {
            LogEx.e(TAG,"初始化上传打包数出错",e);
            return;
        } finally {
            // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray below
            // still returns the packed bytes.
            QuietlyCloseUtils.close(dataStr);
        }

        // Transform type, operation code, a fresh random request id and the MAIN schema version
        // are set on the request before it is serialized.
        SyncRequest request = state.getSyncRequest();
        request.setTransformType("1");
        request.setOperationCode("1");
        request.setRequestID(RandomUtils.getRrandomUUID());//随机生成
        request.setSchemaVersion(String.valueOf(DualServerManager.getCurrentSyncSchemaVersion(mContext, "MAIN")));
        // The body is the request JSON, a newline, then the payload in Base64 with NO_WRAP, which
        // adds no line breaks, so that newline is the only separator.
        StringBuilder body = new StringBuilder(request.objectToString()).append("\n").append(Base64.encodeToString(dataStr.toByteArray(), Base64.NO_WRAP));
        LogEx.d(TAG,"upload_gps", request.objectToString());
        try
        {
            // Rows are flagged only when the post reports success; a failed post leaves them
            // unchanged.
            if (ServiceProxy.post(state.getDataSyncConfigInfo().getDataSyncUrl(), body.toString().getBytes("UTF-8")).isSuccess()) {
                //分开事务进行
                DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Void, Void>() {
                    @Override
                    public Void runInTransaction(Void... args) throws Exception {
                        // Each row in exactly the list that was sent gets IsDelete "1" and is
                        // written back to MS41_GPSAutoCollect, all inside one transaction.
                        for (BaseEntity gpsCollect : (List<BaseEntity>) gpsAutoCollectList) {
                            gpsCollect.setValue("IsDelete", "1");
                            DBHelper.insertOrReplace("MS41_GPSAutoCollect", gpsCollect.getValues());
                        }
                        return null;
                    }
                }, new Void[]{});
            }
        } catch (JSONException e)
        {
            LogEx.w(TAG,"uploadGps",e);
        } catch (Exception ex) {
            LogEx.w(TAG,"uploadGps",ex);
            if (!(ex instanceof SyncTaskException)) {
                NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                    @Override
                    public void onHandledKnownNetworkException(Exception ex, CharSequence errorText, CharSequence additionalTitle) {
                        ToastEx.makeTextAndShowLong(errorText);
                    }
                }, LogHelper.getCauseException(ex));
            }
        }
    }


    /**
     * 验证 OSS 请求接口，获取oss 验证信息
     * @return 验证信息是否可用
     */
    private boolean verifOSSParams()
    {
        // Credentials are fetched only when OSSHttpFileTransferor reports the stored ones past
        // their available time; otherwise true is returned with no network call.
        if(OSSHttpFileTransferor.isOverAvaliableTime(mContext))
        {
            try
            {
                SyncRequest mSyncRequest = state.getSyncRequest();
                RequestParams requestParams = new RequestParams();
                // The body carries the account, domain and person ids from the sync request,
                // serialized by JsonUtils; Parameters stays unset.
                requestParams.AccountID = mSyncRequest.getAccountID();
                requestParams.DomainID = mSyncRequest.getDomainID();
                requestParams.PersonID = mSyncRequest.getPersonID();

                LogEx.w(TAG,"重新开始请求更新OSS 参数信息");
                String result = String.format("?type=Product&action=%s", "Ali.OSS.Signature");
                // The action query is appended to the API URL from state; any exception from
                // posting or parsing is logged and gives false.
                return processApiResultNetWork(NetUtils.post(state.getApiUrl() + result, JsonUtils.toJson(requestParams).getBytes("UTF-8"), false));
            }catch (Exception e)
            {
                LogEx.w(TAG,"检查OSS 请求参数接口异常",e);
                return false;
            }
        }else
        {
            return true;
        }
    }

    /**
     * Action and extra key of the local broadcast that run sends when it ends without the download
     * step.
     */
    public static final String UPLOAD_All_PROCESS_BROADCAST_FILTER = "upload-single-process";
    public static final String UPLOAD_ALL_PROCESS_OVER_PARAMS = "task-upload-over";

    /**
     * Body of the OSS credential request; verifOSSParams fills three of its public fields and
     * serializes it with JsonUtils.
     */
    public static class RequestParams
    {
        public String AccountID;
        public String DomainID;
        public String PersonID;
        public JsonObject Parameters;
    }
}
