/*
 * Runs one sync task. It skips tasks with status "2", validates the rest, picks a processor by
 * sync type and runs it, passing along the progress listener. ProcessTask is synchronized, so
 * tasks handed to the same handler run one at a time. The image-progress display is enabled only
 * for type "3", and a finally block clears it on success, exception or early return. Separate
 * helpers check network, storage and Wi-Fi conditions, showing a toast and returning false when a
 * check fails.
 */
package com.sylatia.datasync2;

import android.content.Context;
import android.os.Environment;

import com.sylatia.datasync.R;
import com.sylatia.datasync2.config.DataSyncConfigInfo;
import com.sylatia.datasync2.dbaccess.UploadImageInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;

public class SyncTaskHandler {
    public static final String TAG = "DataSync|SyncTaskHandler";


    /**
     * Exceptions from validation, processor creation and processing all reach the caller, but only
     * after the progress display is cleared.
     */
    public final synchronized void ProcessTask(Context context, SyncTaskInfo taskInfo, DataSyncConfigInfo configInfo, IProgressListener progressNotifier) throws Exception {
        SyncTaskProcessThread.ShowImageProocessState showProcess = new SyncTaskProcessThread.ShowImageProocessState(context);
        try {
            LogEx.i(TAG, "TaskId=", taskInfo.getTaskId(), "开始处理中");
            // A status of "2" ends the call without validation or processing; the finally block
            // still clears the display.
            if("2".equals(taskInfo.getStatus())){
                return;
            }
            //是否显示进度
            if ("3".equals(taskInfo.getSyncType())) {
                showProcess.setIsShow(true);
            }
            //检查待处理任务是否合规
            checkSyncTaskInfo(taskInfo);

            //创建任务处理器
            ISyncTaskProcessor processor = createSyncTaskProcessor(taskInfo, configInfo, progressNotifier, context);
            //开始处理任务
            processor.Process(taskInfo);

            LogEx.i(TAG, "TaskId=", taskInfo.getTaskId(), "处理完毕");
        } finally {
            showProcess.clear();
        }
    }


    /**
     * <summary>
     * 检查移动数据Action类型的HttpApi，判断网络是否可用
     * </summary>
     *
     * @param tempTaskInfo
     * @param context
     * @return <b>true</b> 网络可用<br>
     * <b>false</b> 网络不可用
     */
    protected boolean checkMobileEnvironment(SyncTaskInfo tempTaskInfo, Context context) {
        // Only types "1", "3" and "2" get a toast naming the direction; type "4" or any other type
        // returns false with no message.
        if (!NetUtils.checkNetworkIsAvailable(context)) {//没网络提示
            if ("1".equals(tempTaskInfo.getSyncType())) {
                ToastEx.makeTextAndShowLong(TextUtils.getString(R.string.error_upload_data_of_none_net));
            } else if ("3".equals(tempTaskInfo.getSyncType())) {
                ToastEx.makeTextAndShowLong(TextUtils.getString(R.string.error_upload_image_of_none_net));
            } else if ("2".equals(tempTaskInfo.getSyncType())) {
                ToastEx.makeTextAndShowLong(TextUtils.getString(R.string.error_down_data_of_none_net));
            }
            return false;
        }
        return true;
    }

    /**
     * 检查同步任务是否有效并可以继续
     *
     * @param tempTaskInfo 待检查的同步任务
     * @throws SyncTaskException 引发异常
     */
    protected void checkSyncTaskInfo(SyncTaskInfo tempTaskInfo) throws SyncTaskException {
        //Action的HttpRequest请求内容为空
        if ("1".equals(tempTaskInfo.getSyncType()) &&
                TextUtils.isEmpty(tempTaskInfo.getRequestContent())) {
            // Only upload-data tasks (type "1") require request content; the code 55 lines up with
            // getSyncExceptionCodeMessage's missing-request-content entry.
            throw new SyncTaskException(55, TextUtils.getString(R.string.error_of_no_request_content));
        }

    }


    /**
     * 检查图像同步的环境是否适合进行图像的与服务器的交互
     *
     * @param context 上下文
     * @return true: 可以同步
     */
    protected boolean checkUploadImageEnvironment(Context context) {
        //sd卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastEx.makeTextAndShowLong(TextUtils.getString(R.string.error_of_no_sd));
            return false;
        }
        //上传图象参数配置仅可以wifi网络上传
        if (UploadImageInfoDAO.getIsOnlyEnableWifiUpload() && NetUtils.getNetworkType(context) != 1) {
            ToastEx.makeTextAndShowLong("当前非wifi网络，无法上传图片");
            return false;
        }
        return true;
    }


    protected ISyncTaskProcessor createSyncTaskProcessor(SyncTaskInfo taskInfo, DataSyncConfigInfo configInfo, IProgressListener progressListener, Context context) throws SyncTaskException {
        ISyncTaskProcessor processor;
        // String.valueOf turns a null type into the text "null", which falls to the default case
        // instead of throwing NullPointerException from a switch on a null String.
        switch (String.valueOf(taskInfo.getSyncType())) {
            case "2":
            // Types "2" and "4" share the download processor.
            case "4":
                processor = new DownloadDataTaskProcessor(configInfo);
                break;
            case "1":
                processor = new UploadDataTaskProcessor(context, configInfo);
                break;
            case "3":
                processor = new UploadImageTaskProcessor(configInfo, context);
                break;
            default:
                // Unknown types fail with code 502, which getMessageInfo would report as a service
                // error.
                throw new SyncTaskException(502
                        , String.format("无效的同步任务类型值:%1$s", String.valueOf(taskInfo.getSyncType())));
        }
        // The listener is attached here so the processor already has it when ProcessTask calls
        // Process.
        processor.setProgressNotifier(progressListener);
        return processor;
    }
}
