package net.fentalio.vsfa.v030v.main;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;

/**
 * "Work finished" of a day: which days the person has confirmed as finished (kept per person in
 * FinishedDateState), the time before which today cannot be finished (CM01
 * FinishDailyWorkLimitTime, "HH:mm"), and the server call that confirms the days.
 */
public class FinishDailyWorkModel {
    private static final String TAG = "FinishDailyWorkModel";
    /** Web API action that confirms the given work dates as finished. */
    public static final String ACTION_NAME = "VSFA.WorkDay.FinishDailyWork";

    private static FinishedDateState getState() {
        return new FinishedDateState(VSfaApplication.getInstance());
    }

    public static boolean isTodayHadSubmitted() {
        return getState().isDateFinished(VSfaInnerClock.getCurrentYMD3());
    }

    /**
     * True when the role has work templates and a work day that is due (an earlier day, or today
     * after the limit time) has not been confirmed yet.
     */
    public static boolean isHaveNoSubmitted(List<MS137_WorkTemplateEntity> workTemplateList) {
        if (workTemplateList == null || workTemplateList.isEmpty()) {
            return false;
        }
        return !getDueNotFinishedDates().isEmpty();
    }

    private static List<String> getDueNotFinishedDates() {
        final String today = VSfaInnerClock.getCurrentYMD3();
        final boolean isTodayDue = VSfaInnerClock.getCurrentCalendar().compareTo(getFinishDailyWorkLimitTimeCalendar()) > 0;
        FinishedDateState state = getState();
        List<String> result = new ArrayList<>();
        for (String date : MS173_PersonDayDimEntity.DAO.getWorkDateList()) {
            if (state.isDateFinished(date)) continue;
            int compare = date.compareTo(today);
            if (compare < 0 || (compare == 0 && isTodayDue)) {
                result.add(date);
            }
        }
        return result;
    }

    /**
     * On the main screen: earlier work days that are still open and have nothing left to upload
     * are confirmed with the server without asking.
     */
    public static void autoFinishDailyWork(Activity activity) {
        if (VSfaConfig.getLastLoginEntity() == null) return;
        final String today = VSfaInnerClock.getCurrentYMD3();
        Map<String, String> unUpload = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_work_days_un_upload_date_and_count));
        final List<String> dates = new ArrayList<>();
        for (String date : getDueNotFinishedDates()) {
            if (date.compareTo(today) < 0 && Utils.obj2int(unUpload.get(date), 0) <= 0) {
                dates.add(date);
            }
        }
        if (dates.isEmpty()) return;
        final Context context = activity.getApplicationContext();
        AsyncGetInterface<DailyFinishResponseChild> invoker = getConfirmInterface(activity, dates.toArray(new String[0]),
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<DailyFinishResponseChild>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(DailyFinishResponseChild result) throws Exception {
                        if (result == null || result.isResultHadError()) {
                            LogEx.w(TAG, "autoFinishDailyWork", result == null ? null : result.Message);
                            return;
                        }
                        FinishedDateState state = new FinishedDateState(context);
                        for (String date : dates) {
                            state.addDate(date);
                            MS173_PersonDayDimEntity.DAO.finishWorkByDate(date);
                        }
                    }
                });
        if (invoker != null) {
            invoker.setIsShowDialog(false).execute();
        }
    }

    /** The route visit of today is over (all planned customers done). */
    public static void setRouteVisitHadFinished() {
        getState().setRouteVisitHadFinished(VSfaInnerClock.getCurrentYMD3());
    }

    public static Calendar getFinishDailyWorkLimitTimeCalendar() {
        String hm = CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("FinishDailyWorkLimitTime", "00:00");
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        String[] parts = hm.trim().split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Utils.obj2int(parts[0], 0));
        calendar.set(Calendar.MINUTE, parts.length > 1 ? Utils.obj2int(parts[1], 0) : 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Number of queued upload tasks (data and images) that have not been sent yet. */
    public static int getUnUploadDataAndImageCount() {
        return Utils.obj2int(DBHelper.getScalar(R.string.sql_get_un_upload_data_and_image_count), 0);
    }

    /** The call that confirms the dates (yyyy-MM-dd) as finished; null when there is none. */
    public static AsyncGetInterface<DailyFinishResponseChild> getConfirmInterface(Context context, String[] dates,
            AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<DailyFinishResponseChild> listener) {
        if (dates == null || dates.length == 0) {
            return null;
        }
        JsonArray workDates = new JsonArray();
        for (String date : dates) {
            workDates.add(date);
        }
        JsonObject params = new JsonObject();
        params.add("WorkDates", workDates);
        return new AsyncGetInterface<>(context, ACTION_NAME, params, listener, DailyFinishResponseChild.class);
    }

    public static class FinishedDateState extends BaseState {
        public FinishedDateState(Context context) {
            super(context, "FinishDailyWork", VSfaConfig.getLastLoginEntity() == null ? "FinishedDate" : VSfaConfig.getLastLoginEntity().getPersonID());
        }

        public boolean isDateFinished(String ymd3) {
            return mPreferences.getBoolean(ymd3, false);
        }

        public void addDate(String ymd3) {
            mEditor.putBoolean(ymd3, true);
            commit();
        }

        void setRouteVisitHadFinished(String ymd3) {
            mEditor.putBoolean("RouteVisitFinished_" + ymd3, true);
            commit();
        }
    }

    public static class DailyFinishResponseChild extends AsyncBaseEntity<Object> {
    }
}
