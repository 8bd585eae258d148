/*
 * Holds the date and time pattern constants and thin wrappers over InnerClock for reading the
 * current time, parsing database timestamps and setting the clock. The session checks test three
 * conditions in a fixed order: a system reboot, a local time that differs from the server time,
 * and today's full initial sync not being done. The first condition found decides the result.
 * checkLoginSessionIsTimeOut only returns a flag. The ShowInfo variant shows a dialog: either the
 * logout prompt or InnerClock's time warning. Both treat an exception as not timed out.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.VSfaApplication;

public final class VSfaInnerClock {
    private static final String TAG = "VSfaInnerClock";
    public static final String PATTERN_YMDHMSS = "yyyyMMddHHmmss";
    /**
     * yyyyMMddHHmmssSSS 的模式
     */
    public static final String PATTERN_YMDHMSS2 = PATTERN_YMDHMSS +"SSS";
    /**
     * "yyyy-MM-dd HH:mm" 的模式
     */
    public static final String PATTERN_YMD3HM = "yyyy-MM-dd" + " " +"HH:mm";
    /**
     * "yyyy-MM-dd HH:mm:ss" 的模式
     */
    public static final String PATTERN_YMDHMS = "yyyy-MM-dd" + " " +"HH:mm:ss";
    /**
     * "yyyy-MM-dd" 的模式
     */
    public static final String PATTERN_YMD3 = "yyyy-MM-dd";
    /**
     * "yyyy-M-d" 的模式
     */
    public static final String PATTERN_YMD2 = "yyyy-M-d";

    /**
     * "yyyy年MM月dd日 HH:mm:ss" 的模式
     */
    public static final String PATTERN_SHOW_YMDHMS = "yyyy年MM月dd日" + " " +"HH:mm:ss";
    /**
     * "yyyy年MM月dd日 HH:mm" 的模式
     */
    public static final String PATTERN_YMDHM = "yyyy年MM月dd日" + " " +"HH:mm";
    /**
     * "MM月dd日 HH:mm:ss" 的模式
     */
    public static final String PATTERN_MDHMS = "MM月dd日" + " " +"HH:mm:ss";
    /**
     * "yyyy年MM月dd日" 的模式
     */
    public static final String PATTERN_YMD = "yyyy年MM月dd日";
    /**
     * "HH:mm:ss" 的模式
     */
    public static final String PATTERN_HMS = "HH:mm:ss";
    /**
     * "HH:mm" 的模式
     */
    public static final String PATTERN_HM = "HH:mm";
    /**
     * 数据库保存的日期格式
     */
    public static final String PATTERN_DB = "yyyy-MM-dd" + " " +"HH:mm:ss SSS";
    /**
     * 服务器保存的DB数据格式
     */
    public static final String PATTERN_DB_SERVER_TYPE = "yyyy-MM-dd HH:mm:ss.SSS";


    /**
     * Picker formats are aliases, so changing the base pattern changes the pickers too.
     */
    public static final String PATTERN_TIME_PICKER = PATTERN_HM;
    public static final String PATTERN_DATETIME_PICKER = PATTERN_YMD3HM;
    public static final String PATTERN_DATE_PICKER = PATTERN_YMD3;


    /**
     * 获取当前日期和时间日历对象
     * @return 当前日期和时间对象
     */
    public static Calendar getCurrentCalendar(){
        return InnerClock.getCurrentCalendar();
    }

    public static Date getCurrentDate(){
        return InnerClock.getCurrentDate();
    }


    /**
     * 获取当前日期和时间的字符串
     * @param pattern 格式化规则
     * @return 当前日期和时间的字符串
     */
    public static String getCurrentDateTime(String pattern){
        return InnerClock.getCurrentDateTime(pattern);
    }
    /**
     * 以 "yyyy-MM-dd HH:mm:ss" 格式获取当前日期和时间
     */
    public static String getPATTERN_YMDHMS(){
        // The literal is the same as PATTERN_YMDHMS.
        return getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrentDateTime4DB(){
        return getCurrentDateTime(PATTERN_DB);
    }

    public static String getCurrentYMDHMS(){
        return getCurrentDateTime(PATTERN_YMDHMSS);
    }
    public static String getCurrentYMD2(){
        return getCurrentDateTime(PATTERN_YMD2);
    }
    public static String getCurrentYMD3(){
        return getCurrentDateTime(PATTERN_YMD3);
    }
    public static String getCurrentYMDHM(){
        return getCurrentDateTime(PATTERN_YMDHM);
    }
    public static String getCurrentMDHMS(){
        return getCurrentDateTime(PATTERN_MDHMS);
    }
    public static String getCurrentYMD(){
        return getCurrentDateTime(PATTERN_YMD);
    }
    public static String getCurrentHM(){
        return getCurrentDateTime(PATTERN_HM);
    }

    /**
     * 将数据库格式的日期时间转换为指定格式，无法转换时返回空字符串
     */
    public static final String getNewPatternFromDBDateTime(String dbDateTime, String newPattern){
        if(TextUtils.isEmptyOrOnlyWhiteSpace(dbDateTime)){
            return "";
        }
        // PATTERN_DB renders to exactly 23 characters: 10 for the date, a space, 8 for the time, a
        // space and 3 for milliseconds. Any other length is rejected before parsing.
        if(dbDateTime.length() != 23){
            return "";
        }
        try {
            return DateTimeUtils.getFormatedDateTime(newPattern, parseDBDateTimeAsDate(dbDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static final Calendar parseDBDateTimeAsCalendar(String dbDateTime) throws ParseException{
        return DateTimeUtils.parseAsCalendar(PATTERN_DB,dbDateTime);
    }
    public static final Date parseDBDateTimeAsDate(String dbDateTime) throws ParseException{
        return DateTimeUtils.parse(PATTERN_DB,dbDateTime);
    }

    public static void setCurrentDateTime(String dateTime){
        // dateTime must be in PATTERN_DB form.
        InnerClock.setCurrentDateTime(PATTERN_DB,dateTime);
    }

    /**
     * 判断当前时间是否在[startDate,endDate]区间，左闭右闭
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 当前时间是否在[startDate,endDate]区间
     */
    public static boolean isContainTime(Date startDate, Date endDate) {
        long currentTimeMillis = InnerClock.getCurrentTimeMillis();
        // Both bounds are inclusive; neither date may be null.
        return currentTimeMillis >= startDate.getTime()
                && currentTimeMillis <= endDate.getTime();
    }

    /**
     * 本地时间与服务器时间是否存在差异，即本地时间被人为调整了
     * @return 本地时间与服务器时间是否存在差异
     */
    public static boolean isLocalDateTimeVsServerHadDiff() {
        // Passes a fixed threshold of 5, with the unit defined by InnerClock.
        return InnerClock.isLocalDateTimeVsServerHadDiff(5);
    }
    /**
     * 检测用户会话是否已过期
     * @return true 如果用户会话过期
     */
    public static boolean checkLoginSessionIsTimeOut() {
        try {
            // Checked first, so after a reboot the logout path is taken whatever the clock state.
            if (InnerClock.isSystemRebooted()) {
                LogEx.i(TAG,"checkLoginSessionIsTimeOut: isSystemRebooted=true");
                return true;
            }
            if (VSfaInnerClock.isLocalDateTimeVsServerHadDiff()) {
                LogEx.i(TAG, "checkLoginSessionIsTimeOut: isLocalDateTimeVsServerHadDiff=true");
                return true;
            }

            if (VSfaConfig.isTodayNotFullInitSync()) {
                LogEx.i(TAG, "checkLoginSessionIsTimeOut: isTodayNotFullInitSync = true");
                return true;
            }
        } catch (Exception ex) {
            // Any failure is logged and falls through to false, so an error never logs the user
            // out.
            LogEx.w(TAG, "checkLoginSessionIsTimeOut", ex);
        }
        return false;
    }
    /**
     * 检测用户会话是否已过期，并提示用户重新登录等
     * @param context context
     */
    public static void checkLoginSessionIsTimeOutAndShowInfo(Context context) {
        try {
            if (InnerClock.isSystemRebooted()) {
                LogEx.i(TAG,"checkLoginSessionIsTimeOutAndShowInfo: isSystemRebooted=true");
                checkLoginSessionIsTimeOutAndShowInfo_alertLoginTimeout(context);
                return;
            }
            if (VSfaInnerClock.isLocalDateTimeVsServerHadDiff()) {
                LogEx.i(TAG, "checkLoginSessionIsTimeOutAndShowInfo: isLocalDateTimeVsServerHadDiff=true");
                // A clock difference shows InnerClock's warning instead of the logout dialog, and
                // no cleanup or restart happens.
                InnerClock.showLocalDateTimeVsServerIsDiffWarningDialog(context);
                return;
            }

            if (VSfaConfig.isTodayNotFullInitSync()) {
                LogEx.i(TAG, "checkLoginSessionIsTimeOutAndShowInfo: isTodayNotFullInitSync = true");
                checkLoginSessionIsTimeOutAndShowInfo_alertLoginTimeout(context);
                return;
            }

        } catch (Exception ex) {
            LogEx.w(TAG, "checkLoginSessionIsTimeOutAndShowInfo", ex);
        }
    }

    private static void checkLoginSessionIsTimeOutAndShowInfo_alertLoginTimeout(Context context) {
        // Not cancelable, so the button is the only way out and always logs out.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage("登录已过期，请重新登录。")
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogEx.i(TAG,"登录已过期，需要重新登录");
                        // Session data is cleaned before the app restarts so the restarted app
                        // does not find it.
                        Cleaner.cleanWhenLoginSessionIsTimeOut();
                        // Uses the application context, so the restart does not depend on the
                        // dialog's context.
                        VSfaApplication.restartWholeApp(VSfaApplication.getInstance().getApplicationContext());
                    }
                })
                .create();
        dialog.show();
    }

}
