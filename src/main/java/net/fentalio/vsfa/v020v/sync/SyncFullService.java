/*
 * Runs a full data sync as an Android service and reports progress and results through local
 * broadcasts. startFullSync starts the service, and onStartCommand hands the service to
 * SyncTaskManager.processALL as its progress listener. Each notifyProcess call broadcasts
 * ACTION_TASK_PROGRESS and, for a task info whose status is not "1", also broadcasts
 * ACTION_TASK_RESULT with success or failure. startFullSyncWithDialog keeps a progress dialog and
 * two receivers in static fields, and startFullSyncWithDialogWhenOnDestroy unregisters and clears
 * them, so only one dialog session exists at a time.
 */
package net.fentalio.vsfa.v020v.sync;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskException;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaI18NTextFilter;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.RoundImageView;

public class SyncFullService extends BaseService implements IProgressListener {
    /**
     * The action and extra-key strings are shared contracts; senders and receivers must use these
     * constants, not copies of their text.
     */
    public static final String ACTION_TASK_RESULT = "SyncInit";
    public static final String EXTRA_KEY_BOL_IS_SUCCESS = "是否全部同步完毕";

    public static final String ACTION_TASK_PROGRESS = "dialogProgress";
    public static final String EXTRA_KEY_STR_PROGRESS_TITLE = "进度dilog标题";
    public static final String EXTRA_KEY_INT_PROGRESS_CURRENT = "进度dilog进度值";
    public static final String EXTRA_KEY_INT_PROGRESS_TOTAL = "进度dilog进度最大值";


    /**
     * Static, so they outlive a single call; the dialog keeps the Context it was built with until
     * cleanup sets it back to null.
     */
    private static ProgressDialog sProgressDialog;
    private static SyncProgressDialogBroadCast sProgressReceiver;
    private static BroadcastReceiver sResultReceiver;

    /**
     * The toast appears only when the task info has a non-empty response message, though its text
     * comes from the response code; the failure broadcast is sent in every case.
     */
    private static void notifyWhenOnFaild(Context context, SyncTaskInfo syncTaskInfo)
    {
        if (syncTaskInfo != null && !TextUtils.isEmpty(syncTaskInfo.getf_response_message()))
        {
            ToastEx.makeTextAndShowLong("处理失败 " + SyncTaskException.getMessageInfo(syncTaskInfo.getf_response_code()));
        }
        Intent intent = new Intent(ACTION_TASK_RESULT);
        intent.putExtra(EXTRA_KEY_BOL_IS_SUCCESS, false);
        LocalBroadcastUtils.sendBroadcast(intent);
    }

    /**
     * Before the success broadcast it resets the I18N text cache and records today as an int in
     * yyyyMMdd form; after it, it sets the global round-image draw mode from configuration.
     */
    private static void notifyWhenOnSuccess(Context context)
    {
        VSfaI18NTextFilter.resetCache();
        VSfaConfig.setLastFullInitSyncDate(Integer.parseInt(InnerClock.getCurrentDateTime("yyyyMMdd")));
        VSfaConfig.setIsHadSyncSuccessAfterLogout(true);
        WhenFullInitSyncThenAutoClearCache.clear();

        Intent intent = new Intent(ACTION_TASK_RESULT);
        intent.putExtra(EXTRA_KEY_BOL_IS_SUCCESS, true);
        LocalBroadcastUtils.sendBroadcast(intent);

        // The setting is looked up on the second server first, then the main one; Utils.obj2int
        // falls back to 1.
        RoundImageView.setGlobalDefaultRoundDrawMode(Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("AndroidRoundImageViewDrawMode"), 1));

    }

    public static void startFullSync(Context context)
    {
        try
        {
            Intent intent = new Intent(context, SyncFullService.class);
            context.startService(intent);
        }
        catch (Exception ex)
        {
            // A failure to start the service is turned into a failure broadcast, so a waiting
            // dialog and its listener still get a result.
            LogEx.e("startFullSync", ex);
            notifyWhenOnFaild(context, null);
        }
    }

    public interface OnTaskFinishedListener
    {
        void onTaskFinished(boolean isAllSuccess);
    }

    public static void startFullSyncWithDialog(Context context, final OnTaskFinishedListener onTaskFinishedListener)
    {
        // Tears down any earlier session first, so receivers are never registered twice and an old
        // dialog does not stay on screen.
        startFullSyncWithDialogWhenOnDestroy();

        sProgressDialog = new ProgressDialog(context);
        sProgressReceiver = new SyncProgressDialogBroadCast(sProgressDialog);

        sResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cleans up the dialog and both receivers before calling the listener; a result
                // without the extra is reported as false.
                startFullSyncWithDialogWhenOnDestroy();
                if(onTaskFinishedListener != null) {
                    onTaskFinishedListener.onTaskFinished(intent.getBooleanExtra(EXTRA_KEY_BOL_IS_SUCCESS, false));
                }
            }
        };
        try
        {
            sProgressDialog.setMessage("全部同步中");
            sProgressDialog.setIndeterminate(true);
            sProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            sProgressDialog.setCancelable(false);
            sProgressDialog.show();
            // Both receivers are registered before the service starts, so no early broadcast is
            // missed.
            LocalBroadcastUtils.registerReceiver(sProgressReceiver, new IntentFilter(SyncFullService.ACTION_TASK_PROGRESS));
            LocalBroadcastUtils.registerReceiver(sResultReceiver, new IntentFilter(SyncFullService.ACTION_TASK_RESULT));

            startFullSync(context);
        }
        catch (Throwable ex)
        {
            // If setup throws, the session is cleaned up and a toast shown; the listener is not
            // called on this path.
            startFullSyncWithDialogWhenOnDestroy();
            LogEx.e("SyncFullService", "startFullSyncWithDialog", ex);
            ToastEx.makeTextAndShowShort("无法正常启动全部同步:"+ ex.getMessage());
        }
    }

    /**
     * Can be called any number of times: each field is released and set to null, and errors during
     * cleanup are only logged.
     */
    public static void startFullSyncWithDialogWhenOnDestroy() {
        try {
            if (sResultReceiver != null) {
                LocalBroadcastUtils.unregisterReceiver(sResultReceiver);
                sResultReceiver = null;
            }
            if (sProgressReceiver != null) {
                LocalBroadcastUtils.unregisterReceiver(sProgressReceiver);
                sProgressReceiver = null;
            }
            if (sProgressDialog != null) {
                sProgressDialog.dismiss();
                sProgressDialog = null;
            }
        } catch (Throwable ex) {
            LogEx.w("SyncFullService", "startFullSyncWithDialog善后相关代码", ex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void notifyProcess(String info, int progress, int total) {
        // Without a task info, only the progress broadcast is sent.
        notifyProcess(info, progress, total, null);
    }

    @Override
    public void notifyProcess(String info, int progress, int total, SyncTaskInfo syncTaskInfo) {
        Intent intent = new Intent(ACTION_TASK_PROGRESS);
        intent.putExtra(EXTRA_KEY_STR_PROGRESS_TITLE, info);
        intent.putExtra(EXTRA_KEY_INT_PROGRESS_CURRENT, progress);
        intent.putExtra(EXTRA_KEY_INT_PROGRESS_TOTAL, total);
        LocalBroadcastUtils.sendBroadcast(intent);

        if (syncTaskInfo == null) {
            return;
        }

        // A status of "1" sends only the progress broadcast, "2" counts as success, and any other
        // status counts as failure.
        if ("1".equals(syncTaskInfo.getStatus())) {
            return;
        }
        if ("2".equals(syncTaskInfo.getStatus())) {
            notifyWhenOnSuccess(this);
        } else {
            notifyWhenOnFaild(this, syncTaskInfo);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The service is both the Context and the progress listener; an exception thrown here
            // is reported as a failure broadcast.
            SyncTaskManager.processALL(this, this, true);
        } catch (Exception ex) {
            LogEx.w(getClass().getSimpleName(), "全部同步开始处理时发生异常", ex);
            notifyWhenOnFaild(this, null);
        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated, so an
        // interrupted sync does not restart by itself.
        return START_NOT_STICKY;
    }
}
