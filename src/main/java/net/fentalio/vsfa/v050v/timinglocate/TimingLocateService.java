package net.fentalio.vsfa.v050v.timinglocate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationManager;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;

/**
 * Timed location in the background. Started on every screen's resume; with a logged-in user it
 * keeps the ongoing notification as a foreground service (once the user turned it on in the
 * diagnosis screen), so the system keeps the app and its always-on location alive during working hours.
 */
public class TimingLocateService extends BaseService {
    private static final String TAG = "TimingLocateService";
    private static final String PREFS = "TimingLocateService";
    private static final String KEY_ONGOING = "isOngoingNotification";
    private static final String CHANNEL_ID = "timing_locate";
    private static final int NOTIFICATION_ID = 1050;

    public static void start(Context context) {
        if (VSfaConfig.getLastLoginEntity() == null) {
            return;
        }
        try {
            context.startService(new Intent(context, TimingLocateService.class));
        } catch (Exception e) {
            LogEx.w(TAG, "start", e.getMessage());
        }
    }

    public static boolean checkIsHadOngoingNotification(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ONGOING, false);
    }

    public static void startOngoingNotification(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ONGOING, true).commit();
        start(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (checkIsHadOngoingNotification(this)) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "定位", NotificationManager.IMPORTANCE_LOW));
            }
            Intent open = new Intent(this, MainManagerActivity.class);
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(TimingLocateConfig.isNowInWorkTime() ? "工作时间，正在定时定位" : "非工作时间")
                    .setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                    .build();
            manager.notify(NOTIFICATION_ID, notification);
            try {
                startForeground(NOTIFICATION_ID, notification);
            } catch (Exception e) {
                LogEx.w(TAG, "onStartCommand", e.getMessage());
            }
        }
        LogEx.d(TAG, "onStartCommand", "isAlwaysOnMode=", LocationManager.getIsAlwaysOnMode(), "scanSpan=", LocationManager.getAlwaysOnScanSpan());
        return START_STICKY;
    }
}
