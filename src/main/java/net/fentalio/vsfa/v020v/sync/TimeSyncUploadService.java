/*
 * Runs on a repeating alarm. On each start it checks for a complete last-login entity, runs
 * SyncTaskManager.processALL when a network is available, and then queries for pending data and
 * image upload tasks. If either query returns rows, it posts a notification that opens
 * SyncTaskManagerActivity. The notification and its PendingIntent are built once in onCreate and
 * reused for every run.
 */
package net.fentalio.vsfa.v020v.sync;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.List;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 *  定时后台自动上传功能
 */
public class TimeSyncUploadService extends BaseService
{
    private static final String TAG = "TimeSyncUploadService|" + "定时后台自动上传功能";
    private NotificationManager mNofificationManager;
    private Notification mNotification;
    private Intent mNotificationIntent;
    private PendingIntent mNofigicationPendingIntent;
    private int NotificationId = 1000;

    private SyncTaskInfoDAO mSynctaskDao;

    /**
     * Schedules a wall-clock (RTC) alarm that fires first after one interval and then every
     * interval. The interval is getTimeRemind minutes converted to milliseconds, so 30 gives
     * 1,800,000 ms. RTC alarms do not wake a sleeping device. Because request code 0 and
     * FLAG_UPDATE_CURRENT reuse the same PendingIntent, calling this again replaces the earlier
     * alarm instead of adding a second one.
     */
    public static void initTimeAlarmUpload(Context context)
    {
        Intent startService = new Intent(context, TimeSyncUploadService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, startService, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + VSfaConfig.getTimeRemind()*60*1000, VSfaConfig.getTimeRemind()*60*1000,pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Must run after mNofigicationPendingIntent is set, since the builder captures it as the
     * content intent.
     */
    private void createNotification()
    {
        this.mNotification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("提示")
                .setContentText("您有未上传数据，请及早查看!")
                .setContentIntent(mNofigicationPendingIntent)
                .build();

        // These fields are set on the built object directly: ongoing, auto-cancel on tap, lights,
        // and the default sound.
        mNotification.icon = R.mipmap.ic_launcher;
        mNotification.tickerText = "提醒:您还有未上传的数据";
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        mNotification.defaults = Notification.DEFAULT_SOUND;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNofificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP reuses an existing
        // SyncTaskManagerActivity instead of stacking a new one.
        mNotificationIntent = new Intent(this, SyncTaskManagerActivity.class);
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mNofigicationPendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent, 0);

        createNotification();

        mSynctaskDao = new SyncTaskInfoDAO();
    }


    /**
     * 定时检测是否有未上传数据  如果有  通过通知栏通知用户  否则不做处理
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Every path returns START_NOT_STICKY, so a killed service is not recreated; the next run
        // comes only from the alarm. Exceptions are logged and swallowed.
        try
        {
        //0检测是否执行  没有有效角色不执行
        if(VSfaConfig.getLastLoginEntity() == null
                || TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getLastLoginEntity().getDomainID())
                || TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getLastLoginEntity().getAccountID())
                || TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getLastLoginEntity().getPersonID()))
        {
            LogEx.w(TAG, "没有检测到有效的登录信息,停止执行.");
            return START_NOT_STICKY;
        }

        LogEx.i(TAG, "开始定时上传");

        //1定时后台数据上传
        if(NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext())) {
            // Progress callbacks are ignored, as this runs in the background with no UI.
            SyncTaskManager.processALL(this, new IProgressListener() {
                @Override
                public void notifyProcess(String message, int current, int total) {

                }

                @Override
                public void notifyProcess(String tableName, int current, int total, SyncTaskInfo taskInfo) {

                }

            }, false);
        }

        //2定时通知是否有未上传数据
            List<SyncTaskInfo> waitingTask = mSynctaskDao.getTaskList(R.string.sql_check_data_unUpload_task);
            List<SyncTaskInfo> waitingImageTasks = mSynctaskDao.getTaskList(R.string.sql_check_upload_image_task);
            if (waitingTask.isEmpty() && waitingImageTasks.isEmpty()) {
                return START_NOT_STICKY;
            }

            // Posts under the current id and cancels the previous one, so only the latest reminder
            // stays. The id starts at 1000 for each new service instance, so the first run cancels
            // 999, which was never posted.
            mNofificationManager.notify(NotificationId, mNotification);
            mNofificationManager.cancel(NotificationId - 1);
            NotificationId++;
        }
        catch(Exception e)
        {
            LogEx.w(TAG, "定时任务开始上传发生未知异常", e);
        }

        return START_NOT_STICKY;
    }

}
