package net.fentalio.vsfa.v100v.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.List;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * Keeps the messages fresh: started on every screen's resume, it downloads the "Message" module
 * at most once every ten minutes (when the network is up) and then notifies the unread ones.
 */
public class MessageAutoRefreshService extends BaseService {
    private static final String TAG = "MessageAutoRefreshService";
    private static final long REFRESH_INTERVAL_MS = 10 * 60 * 1000L;
    private static final String CHANNEL_ID = "message";
    private static final int NOTIFICATION_ID = 1100;
    private static long sLastRefreshElapsedRealtime = 0;

    public static void start(Context context) {
        if (VSfaConfig.getLastLoginEntity() == null) {
            return;
        }
        try {
            context.startService(new Intent(context, MessageAutoRefreshService.class));
        } catch (Exception e) {
            LogEx.w(TAG, "start", e.getMessage());
        }
    }

    /** Puts the number and first title of the unread messages in the notification bar. */
    public static void showUnReadNotification(Context context) {
        if (VSfaConfig.getLastLoginEntity() == null) {
            return;
        }
        List<MS40_Entity> list = new MS40_Entity.Dao(context).getNoReadNews();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (list == null || list.isEmpty()) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MessageTypeListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(String.format("您有%d条未读消息", list.size()))
                .setContentText(list.get(0).getTitle())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final long now = SystemClock.elapsedRealtime();
        if (sLastRefreshElapsedRealtime != 0 && now - sLastRefreshElapsedRealtime < REFRESH_INTERVAL_MS) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (!NetUtils.checkNetworkIsAvailable(getApplicationContext())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        sLastRefreshElapsedRealtime = now;
        final Context context = getApplicationContext();
        try {
            SyncTaskManager.createDownloadDataTask(context, RandomUtils.getRrandomUUID(), "Message", SyncTaskProcessModes.ASync, new IProgressListener() {
                @Override
                public void notifyProcess(String message, int state, int total) {
                    notifyProcess(message, state, total, null);
                }

                @Override
                public void notifyProcess(String message, int state, int total, SyncTaskInfo taskInfo) {
                    if (taskInfo == null) return;
                    String status = taskInfo.getStatus();
                    if ("2".equals(status) || "3".equals(status)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showUnReadNotification(context);
                                stopSelf();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            LogEx.e(TAG, "createDownloadDataTask", e);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
