/*
 * Keeps an app-wide clock tied to the last network-checked time, so changes to the phone's own
 * clock do not affect it. setCurrentDateTime saves a true time together with
 * SystemClock.elapsedRealtime and the boot property, both in static fields and in the
 * InnerClockState store. getCurrentTimeMillis adds the realtime elapsed since then, and falls back
 * to System.currentTimeMillis when nothing is saved or a reboot is detected. One shared
 * SimpleDateFormat, locked on itself, does the formatting and parsing. SntpClientHelper gets
 * network time for calibration and for the warning dialog about a mismatch.
 */
package net.fentalio.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.StreamUtils;
import net.fentalio.framework.utils.SystemPropertiesProxy;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;

/**
 * 保存最近一次网络时间校正的结果，
 * 如果期间再未连过网，则以此次的准确时间为基准开始计算--假定时间已准确
 */
public final class InnerClock {
    private static final String TAG = "InnerClock";
    private static final String DEFAULT_DATE_PATTERN = "yyyyMMddHHmmss";
    /**
     * Every Calendar and formatter built with these defaults uses Chinese locale and a fixed GMT+8
     * zone, whatever the device's own zone setting is.
     */
    private static final Locale sDefaultLocale = Locale.CHINESE;
    private static final TimeZone sDefaultTimeZone = TimeZone.getTimeZone("GMT+8:00");
    /**
     * A single formatter instance shared by all callers; its pattern and zone are changed in
     * place, so every use must hold the lock on this object.
     */
    private static final SimpleDateFormat sCacheSimpleDateFormater = new SimpleDateFormat(DEFAULT_DATE_PATTERN, sDefaultLocale);

    static{
        // Starting zone only; getCacheSimpleDateFormater picks the zone again on each call.
        sCacheSimpleDateFormater.setTimeZone(sDefaultTimeZone);
    }

    /**
     * The persisted copy of the saved time; the static fields below are loaded from it once, when
     * the class is initialised.
     */
    private static final InnerClockState mInnerState;
    private static final DebounceHelper mDebounceHelper;
    static {
        // These static fields are declared further down without initialisers, so these values
        // stay. On first run the store has nothing saved and each getter returns -1, so sStartTime
        // == -1 and reads fall back to the system clock.
        mInnerState  = new InnerClockState();
        sStartTime = mInnerState.getElapsedRealtime();
        sCurrentDateTime = mInnerState.getCurrentDateTime();
        sSystemBootTime = mInnerState.getSystemBootTime();
        // The wrapped runnable saves the current elapsed realtime as LastElapsedRealtime and
        // commits it; each getCurrentTimeMillis call goes through invoke.
        mDebounceHelper = new DebounceHelper(2000, new Runnable() {
            @Override
            public void run() {
                mInnerState.setLastElapsedRealtime(SystemClock.elapsedRealtime());
                mInnerState.commit();
            }
        });
    }
    /**
     * Points the shared formatter at a pattern and a matching zone, then returns it; callers that
     * format or parse must keep holding the same lock while they use the result.
     */
    public static SimpleDateFormat getCacheSimpleDateFormater(String pattern) {
        synchronized (sCacheSimpleDateFormater) {
            // Re-applies the pattern only when it changed, so repeated calls with the same pattern
            // skip rebuilding it.
            if (!sCacheSimpleDateFormater.toPattern().equals(pattern)) {
                sCacheSimpleDateFormater.applyPattern(pattern);
            }

            //根据情况选一个合适的时区
            if ((pattern.contains("'T'") && pattern.contains("'Z'"))//如2016-04-08T15:20:16.460Z
                    || pattern.contains("GMT") //如：Fri, 08 Apr 2016 08:38:23 GMT
                    || pattern.contains("UTC"))
            {
                sCacheSimpleDateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
            }else {
                sCacheSimpleDateFormater.setTimeZone(sDefaultTimeZone);
            }
            return sCacheSimpleDateFormater;
        }
    }

    private InnerClock() {
    }

    public static Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance(sDefaultTimeZone, sDefaultLocale);
        calendar.setTimeInMillis(getCurrentTimeMillis());
        return calendar;
    }

    /**
     * Clears the time fields of the inner-clock Calendar in GMT+8. Example: 2016-04-08
     * 15:20:16.460 becomes 2016-04-08 00:00:00.000.
     */
    public static Calendar getCurrentCalendarAndOnlyDate() {
        Calendar calendar = getCurrentCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Date getCurrentDate() {
        return new Date(getCurrentTimeMillis());
    }

    /** 使用默认格式输出内部时钟的当前时间 */
    public static String getCurrentDateTime() {
        return getCurrentDateTime(DEFAULT_DATE_PATTERN);
    }

    /**
     * Saves a new true time. Holding the class lock keeps getCurrentTimeMillis from seeing a
     * half-updated set of fields.
     */
    public static synchronized void setCurrentDateTime(long value) {
        sCurrentDateTime = value;
        // Taken right after the value is stored, so later reads measure the time elapsed from this
        // moment.
        sStartTime = SystemClock.elapsedRealtime();
        sSystemBootTime = getSystemBootTime();
        mInnerState.setCurrentDateTime(sCurrentDateTime);
        mInnerState.setElapsedRealtime(sStartTime);
        // Also resets LastElapsedRealtime. A larger value left from before a reboot would
        // otherwise make isSystemRebooted stay true.
        mInnerState.setLastElapsedRealtime(sStartTime);
        mInnerState.setSystemBootTime(sSystemBootTime);
        mInnerState.commit();
        // Marks this process as synced, so isLocalDateTimeVsServerHadDiff reports false from now
        // on.
        sIsHadSyncTimeOnline = true;
    }

    public static void setCurrentDateTime(String value) {
        setCurrentDateTime(DEFAULT_DATE_PATTERN, value);
    }

    /** 使用指定格式输出内部时钟的当前时间 */
    public static String getCurrentDateTime(String pattern) {
        return getFormatedDateTime(pattern, getCurrentDate());
    }

    /**
     * Nothing in this class sets it back to false, so it stays true for the life of the process
     * once any time has been set.
     */
    private static boolean sIsHadSyncTimeOnline;
    /**
     * If parsing fails, the error is logged and the saved time is left as it was.
     */
    public static void setCurrentDateTime(String pattern, String value) {
        try {
            setCurrentDateTime(parse(pattern, value).getTime());
        } catch (ParseException ee) {
            LogEx.e(TAG, pattern, value, ee);
        }
    }

    /** 获取内部时钟的当前毫秒数，基于开机时长计算，不受本地系统时间被修改的影响 */
    public static synchronized long getCurrentTimeMillis() {
        // Uses the system clock when no time was ever saved or reset cleared it (sStartTime ==
        // -1), when the stored time is 0, or when a reboot was detected. A first-run store yields
        // -1 rather than 0, so that case is caught by the sStartTime check.
        if (sStartTime == -1//如果还没开始过
            || sCurrentDateTime == 0//或者没有传过当前真实时间
            || isSystemRebooted())//或者系统重启过
        {
            return System.currentTimeMillis();
        }
        // Example: saved 1,000,000 ms at elapsed 500; at elapsed 2,500 the result is 1,000,000 +
        // 2,000 = 1,002,000.
        long elapsedMillis = SystemClock.elapsedRealtime() - sStartTime;
        long currentDateTime = sCurrentDateTime + elapsedMillis;
        // Saves the latest elapsed realtime after a delay, so a later reboot can be spotted when
        // elapsed realtime goes below it.
        mDebounceHelper.invoke();//延迟保存最近一次的开机时长
        return currentDateTime;
    }

    /**
     * A preference store named by TAG that holds the four saved values under fixed keys. Each
     * getter returns -1 when a key is absent, and writes are only saved on commit.
     */
    static class InnerClockState extends BaseState {
        public InnerClockState() {
            super(BaseApplication.getInstance(), TAG);
        }

        public long getCurrentDateTime() {
            return mPreferences.getLong("CurrentDateTime", -1);
        }
        public void setCurrentDateTime(long value) {
            putLong("CurrentDateTime", value);
        }

        public long getElapsedRealtime() {
            return mPreferences.getLong("ElapsedRealtime", -1);
        }
        public void setElapsedRealtime(long value) {
            putLong("ElapsedRealtime", value);
        }

        public long getLastElapsedRealtime() {
            return mPreferences.getLong("LastElapsedRealtime", -1);
        }
        public void setLastElapsedRealtime(long value) {
            putLong("LastElapsedRealtime", value);
        }

        public long getSystemBootTime() {
            return mPreferences.getLong("SystemBootTime", -1);
        }
        public void setSystemBootTime(long value) {
            putLong("SystemBootTime", value);
        }
    }


    /**
     * Keeps the dialog from stacking: it is set from showDialogSafely's result and cleared on
     * dismiss.
     */
    private static boolean isHadShowLocalDateTimeVsServerIsDiffWarningDialog;
    public static void showLocalDateTimeVsServerIsDiffWarningDialog(final Context context) {
        if (isHadShowLocalDateTimeVsServerIsDiffWarningDialog) {
            LogEx.d(TAG, "showLocalDateTimeVsServerIsDiffWarningDialog", "isHadShowLocalDateTimeVsServerIsDiffWarningDialog=true");
            return;
        }

        // Both times are shown in GMT+8: the phone's system time beside the inner clock, so the
        // user can see the gap.
        String localTime = DateTimeUtils.getFormatedDateTime("MM-dd HH:mm:ss",Calendar.getInstance(sDefaultTimeZone, sDefaultLocale));
        String innerTime = DateTimeUtils.getFormatedDateTime("MM-dd HH:mm:ss",getCurrentCalendar());
        LogEx.d(TAG, "showLocalDateTimeVsServerIsDiffWarningDialog", "localDate=", localTime, "innerDate=", innerTime);
        isHadShowLocalDateTimeVsServerIsDiffWarningDialog = MessageUtils.showDialogSafely(new AlertDialog.Builder(context)
               .setCancelable(false)
               .setTitle("手机时间与内部时间的有较大差异")
               .setMessage(String.format("手机时间:%s\n内部时间:%s\n\n可尝试:\n1. 进设置校准手机时间\n2. 重新登录\n3. 点“网络校准”内部时间", localTime, innerTime))
                .setNeutralButton("网络校准", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogEx.i(TAG, "showLocalDateTimeVsServerIsDiffWarningDialog", "onClick=网络校准");
                        dialog.dismiss();
                        // The callback runs on the AsyncTask worker thread, not the UI thread; -1
                        // means the network request failed.
                        SntpClientHelper.requestTimeOnlineAsync(new Runnable1<Long>() {
                            @Override
                            public void run(Long arg1) {
                                if (arg1 == -1) {
                                    LogEx.w(TAG, "showLocalDateTimeVsServerIsDiffWarningDialog", "onClick=网络校准", "网络校准时间失败!可以过段时间重试");
                                    ToastEx.makeTextAndShowLong("网络校准时间失败!可以过段时间重试");
                                } else {
                                    LogEx.i(TAG, "showLocalDateTimeVsServerIsDiffWarningDialog", "onClick=网络校准", "网络校准内部时钟成功");
                                    ToastEx.makeTextAndShowLong("网络校准内部时钟成功.");
                                    // A successful network time replaces the saved time and also
                                    // marks the clock as synced.
                                    setCurrentDateTime(arg1);
                                }
                            }
                        });
                    }
                }).setNegativeButton("打开时间设置界面", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogEx.i(TAG, "showLocalDateTimeVsServerIsDiffWarningDialog", "onClick=打开时间设置界面");
                        dialog.dismiss();
                        try {
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than an Activity.
                            Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.getApplicationContext().startActivity(intent);
                        } catch (Exception e) {
                            LogEx.w(TAG, "打开时间设置界面出现异常", e);
                            Toast.makeText(context, "打开失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogEx.i(TAG, "showLocalDateTimeVsServerIsDiffWarningDialog", "onClick=重新登录");
                        dialog.dismiss();
                        BaseApplication.restartWholeApp(BaseApplication.getInstance().getApplicationContext());
                    }
                })
               .setOnDismissListener(new DialogInterface.OnDismissListener() {
                   @Override
                   public void onDismiss(DialogInterface dialog) {
                       // Clearing the flag here lets a later call show the dialog again.
                       isHadShowLocalDateTimeVsServerIsDiffWarningDialog = false;
                   }
               })
               .create());
    }

    /** 开机时长比记录的还小，或者开机时间与记录的不同，均判定为系统重启过 */
    public static boolean isSystemRebooted() {
        // Elapsed realtime restarts from zero at boot. Example: saved start 5,000,000 ms but
        // elapsed now 10,000 means a reboot happened; a changed boot property value means the
        // same.
        return SystemClock.elapsedRealtime() < sStartTime
                || SystemClock.elapsedRealtime() < mInnerState.getLastElapsedRealtime()
                || sSystemBootTime != getSystemBootTime();
    }

    public static Locale getDefaultLocale() {
        return sDefaultLocale;
    }

    /** 采用统一的时间输出模式，如yyyyMMddHHmmss */
    public static String getDefaultPatternDateTime(Object calendarOrDateOrLong) {
        // Accepts only Calendar, Date or Long. null or any other type is logged and gives "".
        if (calendarOrDateOrLong instanceof Calendar) {
            return DateTimeUtils.getFormatedDateTime(DEFAULT_DATE_PATTERN, (Calendar)calendarOrDateOrLong);
        } else if (calendarOrDateOrLong instanceof Date) {
            return DateTimeUtils.getFormatedDateTime(DEFAULT_DATE_PATTERN, (Date)calendarOrDateOrLong);
        } else if (calendarOrDateOrLong instanceof Long) {
            return DateTimeUtils.getFormatedDateTime(DEFAULT_DATE_PATTERN, ((Long)calendarOrDateOrLong).longValue());
        } else {
            LogEx.e("getDefaultPatternDateTime", "传递不支持的类型"+calendarOrDateOrLong);
            return "";
        }
    }

    public static TimeZone getDefaultTimeZone() {
        return sDefaultTimeZone;
    }

    /**
     * Keeps the lock across both setting the pattern and formatting; the nested lock in
     * getCacheSimpleDateFormater re-enters the same monitor.
     */
    public static String getFormatedDateTime(String pattern, Date date) {
        synchronized (sCacheSimpleDateFormater) {
            return InnerClock.getCacheSimpleDateFormater(pattern).format(date);
        }
    }

    /** 将默认格式（yyyyMMddHHmmss）的字符串时间转换为指定的时间格式 */
    public static String getFormatedDefaultDateTime(String format, String defaultDateTime) {
        // Blank input gives "". Only 14-character strings such as "20160408152016" are parsed;
        // other lengths and parse failures also give "".
        if (TextUtils.isEmptyOrOnlyWhiteSpace(defaultDateTime)) {
            return "";
        }
        else if (defaultDateTime.length() == 14){
            try {
                return DateTimeUtils.getFormatedDateTime(format, parseDefaultDateTimeAsDate(defaultDateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * -2 means the value has not been read yet. -1 means both sources failed; it is cached too, so
     * reading is not retried in this process.
     */
    private static long sSystemBootTimeCurrent = -2;
    private static long getSystemBootTime() {
        if (sSystemBootTimeCurrent == -2) {
            // Tries the system property first and only runs getprop as a fallback.
            sSystemBootTimeCurrent = SystemPropertiesProxy.getLong("ro.runtime.firstboot", -1);
            if (sSystemBootTimeCurrent == -1) {
                sSystemBootTimeCurrent = getSystemBootTime2();
            }
        }
        return sSystemBootTimeCurrent;
    }

    private static long getSystemBootTime2() {
        long value = -1L;
        Process process = null;
        try {
            // Runs getprop and reads only the first line of its output.
            process = Runtime.getRuntime().exec("getprop ro.runtime.firstboot");
            BufferedReader reader= new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            StreamUtils.closeQuietly(reader);
            // A null or non-numeric line converts to -1.
            value = Utils.obj2long(line, -1);
            if (value == -1) {
                LogEx.w(TAG, "try to get ro.runtime.firstboot by exec getprop fail! value is:" + line);
            }
        } catch (Exception e) {
            // On Android O and later, a "Permission denied" failure returns -1 without reporting
            // it online; any other exception is reported before returning -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (e.getMessage().contains("Permission denied")) {
                    return -1;
                }
            }
            LogEx.e2online("getSystemBootTime2", e);
            return -1;
        } finally {
            // The child process is always destroyed, even after reading succeeded.
            if (process != null) {
                try{
                    process.destroy();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Uses a 3-minute threshold.
     */
    public static boolean isLocalDateTimeVsServerHadDiff() {
        return isLocalDateTimeVsServerHadDiff(3);
    }
    public static boolean isLocalDateTimeVsServerHadDiff(int maxDiffMinutes) {
        // True only if no time has been set in this process and the inner clock and system clock
        // differ by more than maxDiffMinutes. Example: a 240,000 ms gap is 4.0 minutes, which
        // exceeds 3.
        return !sIsHadSyncTimeOnline
               && Math.abs((getCurrentTimeMillis() - System.currentTimeMillis()) / 1000D / 60) > maxDiffMinutes;
    }

    /** 将指定格式的时间转换为日期 */
    public static Date parse(String pattern, String dateTime) throws ParseException {
        // Holds the formatter lock across both pattern selection and parsing.
        synchronized (sCacheSimpleDateFormater) {
            return InnerClock.getCacheSimpleDateFormater(pattern).parse(dateTime);
        }
    }

    /** 将默认格式的时间转换为Calendar */
    public static Calendar parseDefaultDateTimeAsCalendar(String dateTime) throws ParseException {
        return DateTimeUtils.parseAsCalendar(DEFAULT_DATE_PATTERN, dateTime);
    }

    /** 将默认格式的时间转换为日期格式 */
    public static Date parseDefaultDateTimeAsDate(String dateTime) throws ParseException {
        return DateTimeUtils.parse(DEFAULT_DATE_PATTERN, dateTime);
    }

    /**
     * With sStartTime at -1, reads fall back to the system clock; the saved values are cleared
     * from the store as well.
     */
    public static void reset() {
        sStartTime = -1;
        mInnerState.clear();
    }

    /**
     * sStartTime is the elapsed realtime and sCurrentDateTime the true time in ms at the last
     * save; sSystemBootTime is the boot property value then.
     */
    private static long sStartTime;
    private static long sCurrentDateTime;
    private static long sSystemBootTime;

    public static void test() {
    }



    /**
     * Gets network time over SNTP through SntpClientEx, either on the caller's thread or inside an
     * AsyncTask.
     */
    public static class SntpClientHelper {
        private static final String TAG = "SntpClientHelper";
        /**
         * Public and mutable, so callers can change the server and the timeout before a request.
         */
        public static String DEFAULT_NTP_SERVER = "cn.ntp.org.cn";
        public static int DEFAULT_REQUEST_TIMEOUT_IN_SECOND = 30;

        /**
         * Returns null on failure instead of formatting -1.
         */
        public static String requestTimeOnline(String pattern) {
            long millis = requestTimeOnline();
            return millis == -1 ? null : DateTimeUtils.getFormatedDateTime(pattern, millis);
        }

        /**
         * 同步获取网络UTC毫秒数，失败时返回-1 *必须在调用之前判断网络是可用的* 在调用线程运行，建议在异步模式下运行
         */
        public static long requestTimeOnline() {
            // Runs on the caller's thread and blocks for up to the timeout, converted to ms (30 s
            // gives 30,000).
            LogEx.i(TAG, "requestTimeOnline");
            SntpClientEx client = new SntpClientEx();
            if (!client.requestTime(DEFAULT_NTP_SERVER, DEFAULT_REQUEST_TIMEOUT_IN_SECOND * 1000)) {
                LogEx.w(TAG, "client.requestTime return false!");
                return -1;
            }

            //服务器时间+（实际已经消耗了的时间）
            long now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
            LogEx.d(TAG, "now", now);
            return now;
        }

        /**
         * The pattern and callback travel through execute's params, so the order (pattern, then
         * callback) must match the indexes read below.
         */
        public static void requestTimeOnlineAsync(String pattern, Runnable1<String> resultCallback) {
            new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    @SuppressWarnings("unchecked") Runnable1<String> callback = (Runnable1<String>)params[1];
                    String pattern = (String)params[0];
                    // The callback runs on the worker thread with null on failure.
                    callback.run(SntpClientHelper.requestTimeOnline(pattern));
                    return null;
                }
            }.execute(pattern, resultCallback);
        }

        public static void requestTimeOnlineAsync(Runnable1<Long> resultCallback) {
            new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    @SuppressWarnings("unchecked") Runnable1<Long> callback = (Runnable1<Long>)params[0];
                    // The callback runs on the worker thread with -1 on failure.
                    callback.run(SntpClientHelper.requestTimeOnline());
                    return null;
                }
            }.execute(resultCallback);
        }


        /**
         * Calls the platform's android.net.SntpClient by reflection. If the class, constructor or
         * a method is not found, the handle stays null and the wrapper returns -1 or false instead
         * of throwing.
         */
        public static class SntpClientEx {
            private Object mInstance = null;
            private Class<?> mSysClass;
            public SntpClientEx(){
                try {
                    // Any failure here is logged and leaves mInstance null, which turns every
                    // method below into its fallback value.
                    mSysClass = Class.forName("android.net.SntpClient");
                    mInstance = mSysClass.newInstance();
                    Method[] methods = mSysClass.getMethods();
                    for(Method method : methods)
                    {
                        switch (method.getName()){
                            case "getNtpTime":
                                mMethod_getNtpTime = method;
                                break;
                            case "requestTime":
                                // Other requestTime overloads are skipped, so the invoke call
                                // below always passes exactly a host and a timeout.
                                if (method.getParameterTypes().length == 2) {
                                    //只取 requestTime(String host, int timeout) 这个重载
                                    mMethod_requestTime = method;
                                }
                                break;
                            case "getNtpTimeReference":
                                mMethod_getNtpTimeReference = method;
                                break;
                        }
                    }
                } catch (Exception e) {
                    LogEx.w(TAG, "SntpClientEx()", e);
                }
            }

            private Method mMethod_getNtpTime = null;
            /**
             * Gives -1 when the method is missing or the call throws.
             */
            public long getNtpTime(){
                if (mInstance != null && mMethod_getNtpTime != null) {
                    try {
                        return (Long) mMethod_getNtpTime.invoke(mInstance);
                    } catch (Exception e) {
                        LogEx.w(TAG, "getNtpTime()", e);
                    }
                }
                return -1;
            }

            private Method mMethod_getNtpTimeReference = null;
            /**
             * Gives -1 when the method is missing or the call throws; requestTimeOnline subtracts
             * this value from the current elapsed realtime.
             */
            public long getNtpTimeReference(){
                if (mInstance != null && mMethod_getNtpTimeReference != null) {
                    try {
                        return (Long) mMethod_getNtpTimeReference.invoke(mInstance);
                    } catch (Exception e) {
                        LogEx.w(TAG, "getNtpTimeReference()", e);
                    }
                }
                return -1;
            }

            private Method mMethod_requestTime = null;
            /**
             * Gives false when the method is missing or the call throws, so callers treat it as a
             * failed request.
             */
            public boolean requestTime(String ntpServer, int requestTimeoutInMillis){
                if (mInstance != null && mMethod_requestTime != null) {
                    try {
                        return (boolean)mMethod_requestTime.invoke(mInstance, ntpServer, requestTimeoutInMillis);
                    } catch (Exception e) {
                        LogEx.w(TAG, "requestTime()", e);
                    }
                }
                return false;
            }
        }
    }
}
