/*
 * Lets the user mark days of work as finished on a calendar and submit each choice to a server.
 * initData loads the work dates and the count of unsent records per date. Those values drive the
 * calendar markers and decide which clicks are accepted. A click on a date, or the hidden "finish
 * all" button, picks dates into mClickDates. Unsent data is first pushed by a full sync, and then
 * invokeWebApi submits the picked dates. When the reply succeeds, onAsyncGetInterfaceCompleted
 * records those dates as finished and redraws the calendar.
 */
package net.fentalio.vsfa.v030v.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.CalendarGridView;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;

/**
 * Activity that is also the completion listener for the confirm request, so the server reply comes
 * back to onAsyncGetInterfaceCompleted on this instance.
 */
public class FinishDailyWorkActivity extends VSfaBaseActivity implements AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<FinishDailyWorkModel.DailyFinishResponseChild> {
    private static final String TAG = "FinishDailyWorkActivity";
    private CalendarGridView mCalendarGridView;
    /**
     * Keyed by date string, with the unsent count as text. It feeds the marker labels and the
     * confirm message, and a date's entry is removed once that date is confirmed finished.
     */
    private Map<String, String> mUnUploadDateAndCountMap;
    /**
     * Dates the user may work on. A click on any date outside this list is ignored.
     */
    private List<String> mWorkDateList;
    /**
     * Dates picked for the current submission. It is written before a sync or a web call and read
     * again when the sync finishes and when the server replies.
     */
    private String[] mClickDates;
    private FinishDailyWorkModel.FinishedDateState mInnerState;

    /**
     * Creates the finished-date state on first use, so every caller shares one instance for the
     * life of the activity.
     */
    private FinishDailyWorkModel.FinishedDateState getState()
    {
        if (mInnerState == null)
        {
            mInnerState = new FinishDailyWorkModel.FinishedDateState(this);
        }
        return mInnerState;
    }

    /**
     * Wires the previous and next month arrows to the grid and keeps the year/month title in step
     * with each change of month.
     */
    private void initCalendarGridView(final CalendarGridView calendarGridView)
    {
        calendarGridView.setOnCalendarDateChangedListener(new CalendarGridView.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                showCurrentYearMonth(year, month);
            }
        });

        ((RelativeLayout)findViewById(R.id.popupwindow_calendar_last_month)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarGridView.lastMonth();
            }
        });
        ((RelativeLayout)findViewById(R.id.popupwindow_calendar_next_month)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarGridView.nextMonth();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finish_daily_work);
        this.getTextView(R.id.txvTitle).setText(R.string.title_finish_daily_work);
        this.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must run before addMarks and before any listener below, because they all read
        // mWorkDateList and mUnUploadDateAndCountMap.
        this.initData();
        mCalendarGridView = (CalendarGridView) this.findViewById(R.id.popupwindow_calendar);
        // The "finish all" button is hidden, but its text and listener are still set up below.
        getButton(R.id.btnRight).setVisibility(View.GONE);
        getButton(R.id.btnRight).setText(R.string.label_finish_all_date_work);
        getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> allNotFinishedList = new ArrayList<>();
                int unUploadCount = 0;
                // Collects every work date not yet finished and adds up their unsent counts. For
                // example, two unfinished dates with counts "3" and "2" give unUploadCount 5.
                for (String x : mWorkDateList) {
                    if (!getState().isDateFinished(x)) {
                        allNotFinishedList.add(x);
                        if(mUnUploadDateAndCountMap.containsKey(x))
                        {
                            unUploadCount += Utils.obj2int(mUnUploadDateAndCountMap.get(x), 0);
                        }
                    }
                }

                if (allNotFinishedList.size() == 0) {
                    ToastEx.show(R.string.info_all_date_work_had_finished);
                } else {
                    // toArray reuses the existing array when it is large enough and otherwise
                    // returns a new one of the right size, so mClickDates always ends up holding
                    // the collected dates.
                    if (mClickDates == null) {
                        mClickDates = new String[allNotFinishedList.size()];
                    }
                    mClickDates =  allNotFinishedList.toArray(mClickDates);
                    // With nothing unsent, the message is null and the dialog shows only its
                    // title.
                    String finishConfirmMessage = unUploadCount > 0 ? getString(R.string.info_un_upload_info, String.valueOf(unUploadCount)) : null;
                    new AlertDialog.Builder(FinishDailyWorkActivity.this)
                            .setCancelable(false)
                            .setTitle(getString(R.string.title_is_sure_finished_all_date_work))
                            .setMessage(finishConfirmMessage)
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Goes through a sync first. The dates are submitted only if
                                    // the sync callback reports new data.
                                    showUploadProgrssDialog();
                                }
                            })
                            .setPositiveButton(android.R.string.cancel, null)
                            .create().show();
                }
            }
        });

        this.initCalendarGridView(mCalendarGridView);

        // Sets the title once at start-up, because the date-change listener only fires on later
        // month changes.
        showCurrentYearMonth(mCalendarGridView.getCalendarYear(), mCalendarGridView.getCalendarMonth());

        mCalendarGridView.setOnMarkerViewCreatedListener(new CalendarGridView.OnMarkerViewCreatedListener() {
            @Override
            public void onMarkerViewCreated(final String ymd3, View markerView) {
                // 显示未上传数量
                TextView t = (TextView) markerView;
                // Shows the date's unsent count, or clears the text when the map has no entry for
                // that date.
                t.setText(mUnUploadDateAndCountMap.containsKey(ymd3) ? mUnUploadDateAndCountMap.get(ymd3) : null);

                if(getState().isDateFinished(ymd3))
                {
                    //已完成绿牌
                    markerView.setBackgroundResource(R.drawable.calendar_bg_tag_green);
                }
                else
                {
                    //未完成红牌
                    markerView.setBackgroundResource(R.drawable.calendar_bg_tag_red);

                    // Today's unfinished date stays gray, not red, while the current time is at or
                    // before the cut-off. For example, with an 18:00 limit, the marker is gray at
                    // 17:59 and red at 18:01.
                    if((ymd3.equals(VSfaInnerClock.getCurrentYMD3()))
                            && (VSfaInnerClock.getCurrentCalendar().compareTo(FinishDailyWorkModel.getFinishDailyWorkLimitTimeCalendar()) <= 0))
                    {
                        // 当前日期且还未到作业完成截止时间：
                        markerView.setBackgroundResource(R.drawable.calendar_bg_tag_gray);
                    }
                }
            }
        });
        // Adds the marks after the marker listener is set, so each marker view created gets its
        // count and color.
        addMarks(mCalendarGridView);

        mCalendarGridView.setOnCalendarClickListener(new CalendarGridView.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int year, int month, final String ymd3) {

                // The checks run in order: dates outside the work list, then already-finished
                // dates, then past dates (confirm only), then today before the cut-off (blocked),
                // and finally today after the cut-off.
                if(!mWorkDateList.contains(ymd3))
                {
                    return;
                }
                if(getState().isDateFinished(ymd3))
                {
                    ToastEx.show(getString(R.string.info_current_date_work_had_finished, ymd3));
                    return;
                }
                // Any work date other than today needs only a simple confirm, with no time limit.
                if(!ymd3.equals(VSfaInnerClock.getCurrentYMD3()))
                {
                    new AlertDialog.Builder(FinishDailyWorkActivity.this)
                            .setCancelable(false)
                            .setTitle(String.format("确认 %s 的作业已完成?", ymd3))
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogEx.d(TAG, "date=", ymd3, "CurrentYMD3=", VSfaInnerClock.getCurrentYMD3());
                                    onDateClick(ymd3);
                                }
                            })
                            .setPositiveButton(android.R.string.cancel, null)
                            .create().show();
                }
                else if(VSfaInnerClock.getCurrentCalendar().compareTo(FinishDailyWorkModel.getFinishDailyWorkLimitTimeCalendar()) <= 0)
                {
                    // Today cannot be finished until the cut-off time has passed. The message
                    // shows that time as HH:mm.
                    String finishConfirmMessage = String.format("应公司要求%s之前禁止提交工作完成，请到点之后再提交。",
                            DateTimeUtils.getFormatedDateTime("HH:mm", FinishDailyWorkModel.getFinishDailyWorkLimitTimeCalendar()));
                    MessageUtils.showErrorMessageBox(mActivity, "无法工作完成", finishConfirmMessage, false);
                }
                else
                {
                    // Lists every work template for the current role, because after finishing
                    // today none of them can be used again for the day.
                    StringBuilder finishConfirmMessage = new StringBuilder("完成后将【不能】继续以下作业:\n\n");
                    List<MS137_WorkTemplateEntity> list = new MS137_WorkTemplateEntity.DAO(getApplicationContext()).getCurrentRoleWorkTemplateList();
                    MS137_WorkTemplateEntity entity;
                    for (MS137_WorkTemplateEntity x : list)
                    {
                        entity = x;
                        finishConfirmMessage.append(" · ");
                        finishConfirmMessage.append(entity.getWorkTemplateName());
                        finishConfirmMessage.append("\n");
                    }
                    new AlertDialog.Builder(FinishDailyWorkActivity.this)
                            .setCancelable(false)
                            .setTitle("确认今天作业已【全部】完成?")
                            .setMessage(finishConfirmMessage.toString())
                            .setPositiveButton(android.R.string.cancel, null)
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogEx.d(TAG, "date=", ymd3, "LimitTime=", DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", FinishDailyWorkModel.getFinishDailyWorkLimitTimeCalendar()),
                                            "Current=", DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", VSfaInnerClock.getCurrentCalendar()));
                                    onDateClick(ymd3);
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Refuses to continue while a template is still in progress. If local data is waiting to be
     * sent, it syncs first; otherwise it calls the server straight away. In both paths mClickDates
     * becomes the single clicked date.
     */
    private void onDateClick(String clickDate)
    {

        String info = VSfaConfig.getWorkingTemplateName();
        if (info != null) {
            MessageUtils.showOkMessageBox(mActivity, "无法工作完成", info + " 存在未完成工作");
        } else {
            // When there is unsent data, the web call happens only from the sync callback, which
            // reads mClickDates.
            if (FinishDailyWorkModel.getUnUploadDataAndImageCount() > 0) {
                showUploadProgrssDialog();
                mClickDates = new String[]{clickDate};
            } else {
                mClickDates = new String[]{clickDate};
                invokeWebApi(mClickDates);
            }
        }
    }

    private void initData() {
        // Runs a SQL query stored as a string resource and turns its rows into the date-to-count
        // map.
        this.mUnUploadDateAndCountMap = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_work_days_un_upload_date_and_count));

        // 业务员可作业日期
        this.mWorkDateList = MS173_PersonDayDimEntity.DAO.getWorkDateList();
    }

    private void addMarks(CalendarGridView calendarGridView) {
        for (final String workDate : mWorkDateList) {
            // A work date with no unsent entry gets an empty label, so it is still marked.
            calendarGridView.addMark(workDate, mUnUploadDateAndCountMap.containsKey(workDate) ? mUnUploadDateAndCountMap.get(workDate) : "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A full sync with a dialog is started every time the activity is destroyed.
        SyncFullService.startFullSyncWithDialogWhenOnDestroy();
    }

    /**
     * When getConfirmInterface returns null, no request is sent and no completion callback
     * follows.
     */
    public void invokeWebApi(final String[] isSureClickDateList) {
        AsyncGetInterface<?> invoker = FinishDailyWorkModel.getConfirmInterface(
                mContext,
                isSureClickDateList,
                FinishDailyWorkActivity.this);
        if (invoker != null) {
            invoker.setDialogMessage("提交工作完成中...").execute();
        }
    }

    @Override
    public void onAsyncGetInterfaceCompleted(FinishDailyWorkModel.DailyFinishResponseChild result) throws Exception {
        // A null result is treated as a network failure, and nothing is marked as finished.
        if (result == null) {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
            return;
        }
        // A server-side error shows the server's Message, and local state is left unchanged.
        if(result.isResultHadError())
        {
            MessageUtils.showOkMessageBox(FinishDailyWorkActivity.this , "信息", result.Message);
            return;
        }else {
            LogEx.d(TAG,"invokeResultPost object",JsonUtils.toJson(result));
        }

        LogEx.d(TAG, "invokeResultPost mClickDates", JsonUtils.toJson(mClickDates));
        ToastEx.makeTextAndShowShort("工作完成");
        // For each submitted date, this marks it finished in the shared state, drops its unsent
        // count, and records it through the DAO. The refresh then redraws the markers green.
        for (String x : mClickDates) {
            getState().addDate(x);
            mUnUploadDateAndCountMap.remove(x);
            MS173_PersonDayDimEntity.DAO.finishWorkByDate(x);
        }
        mCalendarGridView.refresh();
    }

    private void showCurrentYearMonth(int year, int month) {
        getTextView(R.id.popupwindow_calendar_month).setText(getString(R.string.label_year_and_mouth, String.valueOf(year), String.valueOf(month)));
    }

    /**
     * Without a network connection, this only shows a toast and nothing is submitted.
     */
    public void showUploadProgrssDialog() {
        if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext())) {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
        } else {
            SyncFullService.startFullSyncWithDialog(this, new SyncFullService.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(boolean hasNewData) {
                    // The dates are submitted only when the sync reports new data. If it reports
                    // none, mClickDates is not sent.
                    if (hasNewData) {
                        invokeWebApi(mClickDates);
                    }
                }
            });
        }
    }
}
