/*
 * Starts and runs data-sync tasks and relays their progress. The static helpers either send a
 * serialized SyncTaskInfo to this service, or store a new upload task and start UploadService.
 * onStartCommand runs a serialized task through SyncTaskManager.processTask, or starts upload
 * threads based on a task-type extra. An image task on channel "1" whose OSS token has expired
 * first refreshes the token, then proceeds. As this service is the progress listener,
 * notifyProcess forwards each update as a local "SyncUpload" broadcast and shows toasts by task
 * status, gated by mNeedShowToast.
 */
package net.fentalio.vsfa.v020v.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncMessageRecipientUploadThread;
import com.sylatia.datasync2.SyncRequest;
import com.sylatia.datasync2.SyncState;
import com.sylatia.datasync2.SyncTaskException;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.dbaccess.UploadImageInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;
import com.sylatia.datasync2.entity.UploadImageInfo;
import com.sylatia.datasync2.network.oss.OSSHttpFileTransferor;
import com.sylatia.datasync2.network.oss.OSSServerRequestHeadParams;

import java.util.List;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v030v.main.MS173_PersonDayDimEntity;

import org.json.JSONObject;

public class SyncService extends BaseService implements IProgressListener {
    private static final String TAG = "SyncService";
    public static final String EXTRA_KEY_BOL_IS_NEED_SHOW_TOAST = "是否提示toast";
    public static final String EXTRA_KEY_STR_TASK_MODLE_CODE = "任务模块code";
    public static final String EXTRA_KEY_STR_TASK_ID = "上传数据类型任务ID";
    public static final String EXTRA_KEY_STR_JSON_TASK_ENTITY = "任务实体";
    public static final String EXTRA_KEY_STR_TASK_TYPE = "任务类型";
    /**
     * Shared between onStartCommand, which sets it, and notifyProcess, which reads it when a
     * callback fires. The most recent start therefore decides toasts for tasks that are already
     * running.
     */
    private boolean mNeedShowToast = true;

    /**
     * Shows a toast and throws if either the stored request or its config info is missing. Every
     * caller here calls it inside a try block, so the throw ends up logged.
     */
    private static SyncRequest getSyncRequest(Context context) {
        final SyncState syncState = new SyncState(context);
        SyncRequest syncRequest = syncState.getSyncRequest();
        if(syncRequest==null || syncState.getDataSyncConfigInfo()==null) {
            ToastEx.makeTextAndShowLong("丢失请求参数配置内容，无法执行!");
            throw new RuntimeException("startUploadDataService 丢失请求参数配置内容，无法执行!");
        }
        return  SyncRequest.copyNewRequest(syncRequest);
    }

    /**
     * The JSON extra makes onStartCommand take the onStartCommand_OnHadTask path. A failure to
     * start is only logged.
     */
    public static void startSyncTask(Context context,SyncTaskInfo info,boolean isNeedShowToast){
        try {
            final Intent intent = new Intent(context, SyncService.class);
            intent.putExtra(EXTRA_KEY_STR_JSON_TASK_ENTITY, JsonUtils.toJson(info));
            intent.putExtra(EXTRA_KEY_BOL_IS_NEED_SHOW_TOAST, isNeedShowToast);
            context.startService(intent);
        }catch (Exception e){
            LogEx.e(TAG, "startServiceError", e);
        }

    }

    /**
     * Does not start this service. It records a type "1" task, marks the person-day state as
     * uncompleted, and leaves execution to UploadService. If nothing is pending, it only logs.
     */
    public static void startUploadDataService(Context context, String modleCode, String uploadDataType) {
        try {
            final int needUploadCount = QueryUploadDataCount(uploadDataType);
            if(needUploadCount<=0){
                LogEx.w(TAG, "startUploadDataService","modelCode",modleCode,"taskID",uploadDataType,"已放弃上传,因为没有待上传的数据=",needUploadCount);
            }else {
                LogEx.d(TAG, "startUploadDataService","modelCode",modleCode,"taskID",uploadDataType,"needUploadCount=",needUploadCount);

                final SyncTaskInfo info = SyncTaskManager.createNewTaskEntityInfo(uploadDataType, modleCode, "1",getSyncRequest(context));
                if(info==null){
                    LogEx.e(TAG, "startUploadDataService","createNewTaskEntityInfo == null 创建数据上传任务失败");
                    return;
                }

                new SyncTaskInfoDAO().saveOrUpdate(info);
                MS173_PersonDayDimEntity.DAO.saveUnCompletedState(uploadDataType);
                UploadService.start(context);
            }
        }catch (Exception e){
            LogEx.e(TAG, "startServiceError", e);
        }

    }

    /**
     * Counts the pending detail rows for this task ID. The query returns a string, which
     * Utils.obj2int turns into an int.
     */
    private static int QueryUploadDataCount(String uploadDataType) {
        return Utils.obj2int(DBHelper.getStringByArgs(""
                +"select count(0)\n"
                +"from t_sync_task_record_detail\n"
                +"where f_task_id=?1;",new String[]{uploadDataType}));
    }

    /**
     * For example, task "T1" looks up images under "T1_IMAGE". This lookup runs outside the try
     * block, so its exceptions reach the caller.
     */
    public static void startUploadImageService(Context context, String modelCode, String taskID) {
        // 图片任务通过 延长原始TaskID 与 数据上传任务区别开来
        String imageTaskID = taskID+"_IMAGE";
        final UploadImageInfoDAO imageInfoDao = new UploadImageInfoDAO(context);
        List<UploadImageInfo> mUploadListQuery = imageInfoDao.getByTaskID(imageTaskID);
        if(mUploadListQuery.isEmpty()){
            LogEx.w(TAG, "startUploadImageService", modelCode, "上传图片任务没有找到待要上传的图片");
            return;
        }
        try {
            LogEx.d(TAG, "startUploadImageService", modelCode, "待上传的图片", mUploadListQuery.size());
            LogEx.i(TAG,String.format("创建任务ID为%1$s的上传照片[%2$s]的数据同步任务.",imageTaskID, modelCode));
            final SyncTaskInfo info = SyncTaskManager.createNewTaskEntityInfo(imageTaskID, modelCode, "3",getSyncRequest(context));
            if(info==null){
                LogEx.e("createNewTaskEntityInfo == null 创建图片上传任务失败");
                return;
            }

            // Storing "1" here is what later sends onStartCommand_OnHadTask down the OSS
            // token-expiry check.
            info.setUploadImageChannel(CM01_LesseeCM.isOSSEnabled() ? "1":"");
            new SyncTaskInfoDAO().saveOrUpdate(info);
            UploadService.start(context);
        }catch (Exception e){
            LogEx.e(TAG, "startServiceError", e);
        }

    }

    /**
     * Passes a null taskInfo, and the four-argument overload returns at once on null, so this call
     * sends nothing.
     */
    @Override
    public void notifyProcess(final String taskMessage, int ImageProcess, int totalProcessSize) {
        notifyProcess(taskMessage,ImageProcess,totalProcessSize,null);
    }

    @Override
    public void notifyProcess(final String taskMessage, int ImageProcess, int totalProcessSize, SyncTaskInfo taskInfo) {
        if(taskInfo==null){
            return;
        }
        final Intent broadcastIntent = new Intent("SyncUpload");
        broadcastIntent.putExtra(EXTRA_KEY_STR_JSON_TASK_ENTITY,JsonUtils.toJson(taskInfo));
        // The progress extras are added only when at least one of them is non-zero, so receivers
        // must cope with both being absent.
        if((ImageProcess!=0 || totalProcessSize!=0)){
            broadcastIntent.putExtra("ImageProcess",ImageProcess);
            broadcastIntent.putExtra("TotalProcessSize",totalProcessSize);
        }
        LocalBroadcastUtils.sendBroadcast(broadcastIntent);


        // Status "2" also starts the message-recipient upload, whatever the toast flag. For "3",
        // the response-code detail is added only when a response message exists; with an empty
        // message the toast is just the failure text.
        switch (taskInfo.getStatus()){
            case "0":
                if(mNeedShowToast) {
                    ToastEx.makeTextAndShowLong("数据同步未处理");
                }
                break;
            case "2":
                SyncMessageRecipientUploadThread.beginSyncMessageRecipientUpload(this, null);
                if(mNeedShowToast) {
                    ToastEx.show("数据同步成功");
                }
                break;
            case "3":
                if(mNeedShowToast) {
                    ToastEx.makeTextAndShowShort("数据同步失败" + (TextUtils.isEmpty(taskInfo.getf_response_message())?"":"\n"+SyncTaskException.getMessageInfo(taskInfo.getf_response_code())));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs once per service instance, before any start command is handled.
        SyncTaskInfoDAO.checkTaskDoingStatus();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getExtras() == null || intent.getExtras().size() == 0) {
            return Service.START_NOT_STICKY;//2;
        }

        // Defaults to false when the extra is absent, overriding the field's initial true.
        mNeedShowToast = intent.getBooleanExtra(EXTRA_KEY_BOL_IS_NEED_SHOW_TOAST,false);

        final String taskEntityJsonString = intent.getStringExtra(EXTRA_KEY_STR_JSON_TASK_ENTITY);
        // A serialized task takes priority over the model-code and task-type extras.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(taskEntityJsonString)){
            return onStartCommand_OnHadTask(taskEntityJsonString);
        }

        String modelCode = intent.getStringExtra(EXTRA_KEY_STR_TASK_MODLE_CODE);
        String taskType = intent.getStringExtra(EXTRA_KEY_STR_TASK_TYPE);
        // String.valueOf turns a missing type into "null", which lands in default and throws. Type
        // "2" (download) throws too.
        switch (String.valueOf(taskType))
        {
            case "2":
                throw new RuntimeException("理论上不会出现此异常, TaskType=TASK_TYPE_OF_DOWNLOAD_DATA");
            case "1":
                onStartCommand_OnUploadData(intent, modelCode);
                break;
            case "3":
                onStartCommand_OnUploadImage(intent, modelCode);
                break;
            default:
                throw new RuntimeException("未知的TaskType=" + taskType);
        }

        return Service.START_NOT_STICKY;//2;
    }

    /**
     * Runs the task at once unless all three hold: the sync type is "3", the channel is "1", and
     * the token has expired. Only that last case waits for a refresh. A failed JSON parse returns
     * without doing anything.
     */
    private int onStartCommand_OnHadTask(String taskEntityJsonString) {
        final SyncTaskInfo taskEntity = JsonUtils.fromJson(taskEntityJsonString, SyncTaskInfo.class);
        if(taskEntity==null){
            return Service.START_NOT_STICKY;//2;
        }
        if(!"3".equals(taskEntity.getSyncType())){
            SyncTaskManager.processTask(this, taskEntity, SyncTaskProcessModes.ASync, this);
            return Service.START_NOT_STICKY;//2;
        }
        if(!"1".equals(taskEntity.getUploadImageChannel())){
            SyncTaskManager.processTask(this, taskEntity, SyncTaskProcessModes.ASync, this);
            return Service.START_NOT_STICKY;//2;
        }
        if(! OSSHttpFileTransferor.isOverAvaliableTime(this)){
            SyncTaskManager.processTask(this, taskEntity, SyncTaskProcessModes.ASync, this);
            return Service.START_NOT_STICKY;//2;
        }
        // OSSToken 已过期, 先刷新再处理任务
        refreshOSSToken(new Runnable() {
            @Override
            public void run() {
                SyncTaskManager.processTask(SyncService.this, taskEntity, SyncTaskProcessModes.ASync, SyncService.this);
            }
        });

        return Service.START_NOT_STICKY;//2;
    }

    private void onStartCommand_OnUploadData(Intent intent, String modelCode) {
        final String taskID = intent.getStringExtra(EXTRA_KEY_STR_TASK_ID);
        LogEx.i(TAG,String.format("执行上传表数据类型任务[%1$s]前的模块code[%2$s] ",taskID, modelCode));
        // UploadService is started before the upload thread, whichever task ID is used. A missing
        // ID is replaced by a random UUID.
        UploadService.start(this);
        if (TextUtils.isEmpty(taskID)){
            SyncTaskManager.startUploadDataProcessThread(RandomUtils.getRrandomUUID(), modelCode, this);
        } else {
            SyncTaskManager.startUploadDataProcessThread(taskID, modelCode, this);
        }
    }

    private void onStartCommand_OnUploadImage(Intent intent, String modelCode) {

        final String imageTaskID = intent.getStringExtra(EXTRA_KEY_STR_TASK_ID);
        // The channel argument follows the same rule as startUploadImageService: "" without OSS
        // and "1" with it. A refresh happens only when OSS is enabled and the token has expired.
        if(!CM01_LesseeCM.isOSSEnabled()){
            SyncTaskManager.startUploadImageProcessThread(imageTaskID, modelCode, SyncService.this,"");
        } else if(!OSSHttpFileTransferor.isOverAvaliableTime(this)){
            SyncTaskManager.startUploadImageProcessThread(imageTaskID, modelCode, SyncService.this,"1");
        } else {
            // OSSToken 已过期, 先刷新再上传图片
            refreshOSSToken(new Runnable() {
                @Override
                public void run() {
                    SyncTaskManager.startUploadImageProcessThread(imageTaskID, modelCode, SyncService.this,"1");
                }
            });
        }
    }

    private static class OSSResultToken
    {
        /**
         * Holds a JSON string that updateOSSPortParams parses for its four credential fields.
         */
        public String Credentials;
    }
    private static class ResultParams extends AsyncBaseEntity<OSSResultToken>
    {
        /**
         * Returns silently on a null result and logs and returns on an error flag, empty
         * credentials or a parse failure. A null Data also ends in the catch block. The setters
         * run in order, so a missing later key leaves the earlier values already stored.
         */
        private static void updateOSSPortParams(ResultParams resultParams)
        {
            if(resultParams==null){
                return;
            }
            if(resultParams.isResultHadError()){
                LogEx.w(ResultParams.class.getSimpleName(), "oss 接口请求返回状态大于100");
                return;
            }

            try {
                if(TextUtils.isEmpty(resultParams.Data.Credentials)){
                    LogEx.w(ResultParams.class.getSimpleName(), "oss 接口请求相关token为空");
                    return;
                }

                final JSONObject json = new JSONObject(resultParams.Data.Credentials);

                final OSSServerRequestHeadParams ossServerRequestHeadParams = new OSSServerRequestHeadParams(VSfaApplication.getInstance());
                ossServerRequestHeadParams.setAccessKeySecret(json.getString("AccessKeySecret"));
                ossServerRequestHeadParams.setAccessKeyId(json.getString("AccessKeyId"));
                ossServerRequestHeadParams.setSecurityToken(json.getString("SecurityToken"));
                ossServerRequestHeadParams.setLastTime(json.getString("Expiration"));

            }catch (Exception e){
                LogEx.w(ResultParams.class.getSimpleName(), "oss 接口请求解析异常",e);
                return;
            }
        }
    }

    /**
     * Calls "Ali.OSS.Signature" without a dialog. The runnable runs after each completion, whether
     * or not updateOSSPortParams stored new values, so the task always continues.
     */
    private void refreshOSSToken(final Runnable runnable) {
        new AsyncGetInterface<ResultParams>(SyncService.this, "Ali.OSS.Signature", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResultParams>() {
            @Override
            public void onAsyncGetInterfaceCompleted(ResultParams result) {
                ResultParams.updateOSSPortParams(result);

                runnable.run();
            }
        },ResultParams.class)
                .setIsShowDialog(false)
                .execute();
    }
}
