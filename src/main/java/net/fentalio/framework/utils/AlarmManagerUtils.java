/*
 * Schedules and cancels system alarms that start a given Service class, using one PendingIntent
 * per service with request code 0. set and setRepeating both turn a trigger time measured on
 * InnerClock into a device wall-clock time before handing it to AlarmManager. cancel rebuilds a
 * matching PendingIntent to remove whichever alarm was last scheduled for that class. Every method
 * logs and swallows any Throwable, so callers get no signal of failure.
 */
package net.fentalio.framework.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Date;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;

public class AlarmManagerUtils
{
    private static final String TAG = "AlarmManagerUtils";
    /**
     * Matches alarms made by set or setRepeating because PendingIntent matching ignores intent
     * flags, so the same component and request code 0 identify the same pending service start.
     */
    public static void cancel(Context context,Class<? extends Service> triggerServiceClass){
        try{
            final PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, triggerServiceClass), PendingIntent.FLAG_UPDATE_CURRENT);
            final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarmMgr != null&&pendingIntent != null) {
                alarmMgr.cancel(pendingIntent);
            }
        }catch (Throwable ex){
            LogEx.e(TAG,"cancel",ex);
        }
    }
    /**
     * Schedules a one-shot wake-up alarm. The PendingIntent is reused with FLAG_UPDATE_CURRENT, so
     * calling it again for the same service replaces the earlier alarm rather than adding a second
     * one.
     */
    public static void set(Context context,final Date triggerDate, final Class<? extends Service> triggerServiceClass) {
        try {
            LogEx.i(TAG,"set","triggerServiceClass=",triggerServiceClass,"triggerDate=",DateTimeUtils.getFormatedDateTime("dd日 HH:mm:ss",triggerDate));
            //此处必须用System.currentTimeMillis()而不是InnerClock.getCurrentTimeMillis()
            final long triggerAtTime = System.currentTimeMillis()+triggerDate.getTime()- InnerClock.getCurrentTimeMillis();

            // triggerAtTime above carries the delay measured on InnerClock over to the device
            // clock. If InnerClock reads 10:00:00, the device reads 10:02:00 and triggerDate is
            // 10:05:00, the alarm fires at device time 10:07:00, five minutes from now.
            final Intent intent = new Intent(context, triggerServiceClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if(alarmMgr != null){
                // Picks the most exact scheduling call the running API level offers:
                // setExactAndAllowWhileIdle also fires during Doze, and setExact avoids the
                // batching KitKat applies to plain set.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);
                } else {
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);
                }
            }
        } catch (Throwable e) {
            LogEx.e(TAG,"set",e);
        }
    }

    /**
     * 设置AlarmManamger的触发时间。在设置的时间 回调
     * @param triggerServiceClass 定时器触发后执行的服务类
     * @param triggerDate 触发时间
     * @param intervalMillis 间隔时间,单位毫秒，1000为秒
     */
    public static void setRepeating(Context context, Date triggerDate, Class<? extends Service> triggerServiceClass , long intervalMillis)
    {
        try
        {
            LogEx.i(TAG,"setAlarmManamger","triggerServiceClass=",triggerServiceClass,"triggerDate=",DateTimeUtils.getFormatedDateTime("dd日 HH:mm:ss",triggerDate));
            //此处必须用System.currentTimeMillis()而不是InnerClock.getCurrentTimeMillis()
            final long triggerAtTime = System.currentTimeMillis()+triggerDate.getTime()- InnerClock.getCurrentTimeMillis();

            final Intent intent = new Intent(context, triggerServiceClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarmMgr != null) {
                // Repeats every intervalMillis after the first trigger and shares the
                // PendingIntent used by set, so it replaces any one-shot alarm for the same
                // service.
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, intervalMillis, alarmIntent);
            }
        }
        catch (Throwable ex)
        {
            LogEx.e(TAG,"setRepeating",ex);
        }
    }
}
