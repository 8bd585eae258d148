/*
 * Shows one week of daily work records, each with morning and afternoon plan text and audit
 * content, and lets the user write and save a summary only for today's date.
 * WorkReviewActivity.dayOfWeek(Weeks) supplies the seven date strings for the week at offset
 * Weeks. onCreate, refreshView and the day-tab clicks all read from that list, with listPosition
 * picking the day and currentDate deciding which day may be edited. initWeekData fills
 * haveSummaryContentMap from the local DAO, and setWeekUnfinishMark reads it to draw a red dot
 * under each day that has no summary. A location result gathered after onResumeNow is kept in
 * fields and copied onto the record in save, which stores it locally and queues an upload before
 * the activity closes.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v108v.proof.entity.MS136_WorkRecordScoreEntity;

/**
 * Acts as the click listener for every button and day tab and as the location callback, so onClick
 * and onReceivedValidLocation both run on this one instance.
 */
public class WorkSummaryActivity extends VSfaBaseActivity implements View.OnClickListener, LocationReceivedListener {
    private EditTextEx edtSummaryContent;
    private TextView txvWorkPlan;
    private TextView txvAuditContent;
    private TextView txvDate;
    private TextView txvMonday;
    private TextView txvTuesday;
    private TextView txvWednesday;
    private TextView txvThursday;
    private TextView txvFriday;
    private TextView txvSaturday;
    private TextView txvSunday;
    private TextView txvMondayMark;
    private TextView txvTuesdayMark;
    private TextView txvWednesdayMark;
    private TextView txvThursdayMark;
    private TextView txvFridayMark;
    private TextView txvSaturdayMark;
    private TextView txvSundayMark;
    private Button btnRight;
    /**
     * The record that the editor writes into and that save persists; it starts as today's record
     * and is replaced only when the user taps today's tab again.
     */
    private MS136_WorkRecordScoreEntity currentDateEntity;
    /**
     * The day tab currently drawn in the highlight colour; it is reset to the normal colour when
     * another tab is picked.
     */
    private TextView mlastClickView;
    private String lonitude;//经度
    private String latitude;//纬度
    private String adress;
    private String accuracy;
    /**
     * Index 0 to 6 of the selected day in the week list, Monday first; it is kept when the week
     * changes, so the same weekday stays selected.
     */
    private int listPosition;
    /**
     * Fixed in onCreate as the first ten characters of today's entry; refreshView compares against
     * it to decide whether the editor may open.
     */
    private String currentDate;//当前的日期
    private MS136_WorkRecordScoreEntity.WorkProofPlanDao mWorkPlanDao;
    private SummaryContentWatcher summaryContentWatcher;
    private BaiduLocation mBaiduLocation;
    /**
     * Set the first time GPS is found off, so the settings screen opens only once; later calls
     * start locating even with GPS still off.
     */
    private boolean isNoNeed2CheckGps;
    /**
     * Holds, for each date key (the first ten characters of a week entry), whether that day has a
     * summary. Entries from weeks viewed earlier stay, and each initWeekData call overwrites only
     * the seven keys of the week shown.
     */
    private final Map<String, Boolean> haveSummaryContentMap = new HashMap<>();
    private int Weeks = 0;//0为默认的本周数据，-1表示上一周的数据，1表示下一周的数据，

    /**
     * Reads the configured proof end time and falls back to "17:30" when the setting is empty or
     * only whitespace.
     */
    public static String getPROOF_END_TIME() {
        String value = CM01_LesseeCM.getValueOnlyFromMainServer("PROOF_END_TIME");
        return TextUtils.isEmptyOrOnlyWhiteSpace(value) ?"17:30":value;
    }

    /**
     * Starts a single location request that reports to onReceivedValidLocation. When GPS is off,
     * the first call opens the system GPS settings and returns without locating; a later call,
     * such as the one from onResumeNow after returning, only shows the toast and proceeds. The
     * field is not set back to null after closing, so at most one locator is created per activity
     * instance.
     */
    private void beginGetLocation() {
        if (mBaiduLocation != null) return;
        if (!LocationUtils.checkIfOpenGPS(this)) {
            ToastEx.show(R.string.info_NeedOpenGPS);
            if (!isNoNeed2CheckGps){
                isNoNeed2CheckGps = true;
                LocationUtils.openGpsSetting(this);
                return;
            }
        }
        mBaiduLocation = new BaiduLocation(this);//在onDestroy放销毁
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(true);
        mBaiduLocation.setIsNeedAddress(true);//需要获取详细地址
        // Requests a location at the base precision of a fresh GPSConfigEntity, with this activity
        // as the listener.
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(),this);
    }


    /**
     * Copies what the user types into the current record so that save sees it; setCurrentEntity
     * must be called before any text change reaches afterTextChanged.
     */
    class SummaryContentWatcher implements TextWatcher{
        private MS136_WorkRecordScoreEntity mWorkProofPlanEntity;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is not copied, so clearing the field leaves the record's last non-empty
            // summary in place.
            if(!TextUtils.isEmpty(s.toString())) {
                mWorkProofPlanEntity.setSummaryContent(s.toString());
            }
        }

        public void setCurrentEntity(MS136_WorkRecordScoreEntity entity){
            mWorkProofPlanEntity = entity;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proof_work_summary);
        mWorkPlanDao = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(getString(R.string.label_save));
        btnRight.setOnClickListener(this);
        TextView txtTitle = (TextView)findViewById(R.id.txvTitle);
        txtTitle.setText(R.string.title_work_summary);

        txvDate = (TextView)findViewById(R.id.txvDate);
        findViewById(R.id.lastWeek).setOnClickListener(this);//上一周
        findViewById(R.id.nextWeek).setOnClickListener(this);//下一周
        findViewById(R.id.txtCurrentWeek).setOnClickListener(this);//本周
        txvMonday = (TextView)findViewById(R.id.txvMonDay);//日期
        txvMonday.setOnClickListener(this);
        txvMondayMark = (TextView)findViewById(R.id.txvMondayMark);//未完成小圆点
        txvTuesday = (TextView)findViewById(R.id.txvTuesday);
        txvTuesday.setOnClickListener(this);
        txvTuesdayMark = (TextView)findViewById(R.id.txvTuesdayMark);//未完成小圆点
        txvWednesday = (TextView)findViewById(R.id.txvWednesday);
        txvWednesday.setOnClickListener(this);
        txvWednesdayMark = (TextView)findViewById(R.id.txvWednesdayMark);//未完成小圆点
        txvThursday = (TextView)findViewById(R.id.txvThursday);
        txvThursday.setOnClickListener(this);
        txvThursdayMark = (TextView)findViewById(R.id.txvThursdayMark);//未完成小圆点
        txvFriday = (TextView)findViewById(R.id.txvFriday);
        txvFriday.setOnClickListener(this);
        txvFridayMark = (TextView)findViewById(R.id.txvFridayMark);//未完成小圆点
        txvSaturday = (TextView)findViewById(R.id.txvSaturday);
        txvSaturday.setOnClickListener(this);
        txvSaturdayMark = (TextView)findViewById(R.id.txvSaturdayMark);//未完成小圆点
        txvSunday = (TextView)findViewById(R.id.txvSunday);
        txvSunday.setOnClickListener(this);
        txvSundayMark = (TextView)findViewById(R.id.txvSundayMark);//未完成小圆点
        txvWorkPlan = (TextView)findViewById(R.id.txvWorkPlan);
        txvAuditContent = (TextView)findViewById(R.id.txvAuditContent);
        edtSummaryContent = (EditTextEx)findViewById(R.id.edtSummaryContent);
        edtSummaryContent.setMaxLength(CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer("SummaryContentMaxLength",
                600));

        // The week offset is still 0 here, so this is the current week.
        List<String> dayOfWeek = WorkReviewActivity.dayOfWeek(Weeks);
        initTextview(dayOfWeek);
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        // Calendar numbers Sunday 1 to Saturday 7; subtracting one and mapping Sunday's 0 to 7
        // gives Monday 1 to Sunday 7. For a Wednesday, 4 becomes 3, so the Wednesday tab is
        // highlighted and list index 2 is used.
        int dayOfweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfweek == 0) {
            dayOfweek = 7;
        }
        mlastClickView = getWeekView(dayOfweek);
        mlastClickView.setTextColor(ContextCompat.getColor(this, R.color.other_button_text_color_secondary));
        // Must run before setWeekUnfinishMark at the end of onCreate, which reads the seven keys
        // filled here.
        initWeekData();
        listPosition = dayOfweek - 1;
        currentDate = dayOfWeek.get(dayOfweek - 1).substring(0, 10);
        txvDate.setText(currentDate);
        currentDateEntity = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(WorkSummaryActivity.this).getCurrentDayPlanAndAuditContent(currentDate);
        // A stored record that already has a summary hides the save button, because today's
        // summary is already written.
        if (currentDateEntity != null && !TextUtils.isEmpty(currentDateEntity.getSummaryContent())) {
            btnRight.setVisibility(View.GONE);
        }
        // With no record for today yet, a new one is built with a random TID, not deleted, status
        // "03", and the logged-in account and person.
        if (currentDateEntity == null) {
            currentDateEntity = new MS136_WorkRecordScoreEntity();
            currentDateEntity.setTID(RandomUtils.getRrandomUUID());
            currentDateEntity.setIsDelete("0");
            currentDateEntity.setPlanDate(dayOfWeek.get(dayOfweek - 1));
            currentDateEntity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
            currentDateEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            currentDateEntity.setPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
            currentDateEntity.setWorkStatus("03");
        }
        // Gives the record a full timestamp; onClick later compares its first ten characters with
        // a tab's date to tell whether that tab is today.
        currentDateEntity.setSummaryCreateDateTime(VSfaInnerClock.getCurrentDateTime4DB());//设置工作总结时间
        initContent(currentDateEntity);
        // The watcher is added only after initContent has put the stored text in the field, so
        // that initial setText is not copied back into the record.
        summaryContentWatcher = new SummaryContentWatcher();
        edtSummaryContent.addTextChangedListener(summaryContentWatcher);
        summaryContentWatcher.setCurrentEntity(currentDateEntity);
        setWeekUnfinishMark();//设置未完成的小圆点标记
    }

    @Override
    protected void onDestroy() {
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx locationEx) {
        // Every result updates the stored coordinates and address; the locator is closed only once
        // both latitude and longitude are non-zero, so a zero result keeps it running.
        setLocationAddress(locationEx);
        if (locationEx.getLatitude() != 0 && locationEx.getLongitude() != 0) {
            BaiduLocation.closeSilently(mBaiduLocation);
        }
    }

    @Override
    protected void onResumeNow() {
        // Runs on each resume, but beginGetLocation returns at once after the first locator has
        // been created.
        beginGetLocation();
    }

    /**
     * Maps 1 to 7 (Monday to Sunday) to the matching day tab; any other value falls back to
     * Monday.
     */
    private TextView getWeekView(int selectIndex) {
        switch (selectIndex) {
            case 1:
                return txvMonday;
            case 2:
                return txvTuesday;
            case 3:
                return txvWednesday;
            case 4:
                return txvThursday;
            case 5:
                return txvFriday;
            case 6:
                return txvSaturday;
            case 7:
                return txvSunday;
            default:
                return txvMonday;
        }
    }

    /**
     * Loads the shown week's records from the local database and records in haveSummaryContentMap
     * whether each of the seven days has a summary.
     */
    private void initWeekData() {
        final List<String> dayOfWeek = WorkReviewActivity.dayOfWeek(Weeks);
        /**
         *实现分开本日志汇报和非本日志汇报
         *1.先把本周的日志汇报从本地数据库查出来
         *2.用map把本次日志汇报添加进去
         *3.用map拆分，标记七天中每天是否已有工作总结
         */
        Map<String, MS136_WorkRecordScoreEntity> workPlanDaoMap = new LinkedHashMap<>();
        // Replaces the shared DAO, which save later uses to write the record.
        mWorkPlanDao = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(WorkSummaryActivity.this);
        // Queries from the first to the last date of the week list.
        List<MS136_WorkRecordScoreEntity> allPlanList = mWorkPlanDao.getPlanList(dayOfWeek.get(0), dayOfWeek.get(6));
        for (MS136_WorkRecordScoreEntity entity : allPlanList) {
            // Records without a plan date are skipped; keys are the first ten characters, and a
            // later record for the same day overwrites an earlier one.
            if (!TextUtils.isEmpty(entity.getPlanDate()))
                workPlanDaoMap.put(entity.getPlanDate().substring(0, 10),entity);
        }
        for (int i = 0; i <= 6; i++) {
            String date = dayOfWeek.get(i);
            MS136_WorkRecordScoreEntity value = workPlanDaoMap.get(date.substring(0, 10));
            // A day with no stored record, or with an empty summary, is marked false and so gets a
            // red dot.
            if (value != null) {
                if (!TextUtils.isEmpty(value.getSummaryContent())) {
                    haveSummaryContentMap.put(date.substring(0, 10), true);
                } else {
                    haveSummaryContentMap.put(date.substring(0, 10), false);

                }
            } else {
                MS136_WorkRecordScoreEntity entity = new MS136_WorkRecordScoreEntity();
                entity.setPlanDate(date);
                haveSummaryContentMap.put(date.substring(0, 10), false);
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Asks before leaving; confirming finishes the activity without saving anything typed.
        MessageUtils.showQuestionMessageBox(this, R.string.label_sure_back, R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, R.string.label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * 初始化显示的内容
     *
     * @param entity 要显示的内容实体
     */
    private void initContent(MS136_WorkRecordScoreEntity entity) {
        // Starts empty, so a null entity clears the editor and leaves its enabled state as it was.
        String summaryContent = "";
        if (entity != null) {
            // Builds the plan text: a single "无" when both halves are empty, otherwise both
            // labelled halves with "无" in place of whichever half is empty.
            if (TextUtils.isEmpty(entity.getAMPlanContent()) && TextUtils.isEmpty(entity.getPMPlanContent())) {
                txvWorkPlan.setText("无");
            } else if (TextUtils.isEmpty(entity.getAMPlanContent())) {
                txvWorkPlan.setText("上午计划内容：" + "无" + "\n\n" + "下午计划内容：" + entity.getPMPlanContent());
            } else if (TextUtils.isEmpty(entity.getPMPlanContent())) {
                txvWorkPlan.setText("上午计划内容：" + entity.getAMPlanContent() + "\n\n" + "下午计划内容：" + "无");
            } else {
                txvWorkPlan.setText("上午计划内容：" + entity.getAMPlanContent() + "\n\n" + "下午计划内容：" + entity.getPMPlanContent());
            }
            if (TextUtils.isEmpty(entity.getAuditContent())) {
                txvAuditContent.setText("无");
            } else {
                txvAuditContent.setText(entity.getAuditContent());
            }
            summaryContent = entity.getSummaryContent();
        } else {
            txvWorkPlan.setText("无");
            txvAuditContent.setText("无");
        }

        // A stored summary locks the editor, so an existing summary cannot be changed from this
        // screen.
        if (!summaryContent.equals("")) {
            edtSummaryContent.setEnabled(false);
            haveSummaryContentMap.put(currentDate, true);
        }
        edtSummaryContent.setText(summaryContent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // Whitespace-only text counts as blank and only shows a reminder toast; anything
                // else goes on to the save confirmation.
                String content = edtSummaryContent.getText().toString();
                if (TextUtils.isEmptyOrOnlyWhiteSpace(content)) {
                    Toast.makeText(WorkSummaryActivity.this, "请填写工作总结", Toast.LENGTH_SHORT).show();
                } else {
                    saveSelectDialog();
                }
                break;
            case R.id.lastWeek:
                // Moving between weeks changes only the offset; refreshView keeps listPosition, so
                // the same weekday is shown in the new week.
                Weeks--;
                refreshView();
                break;
            case R.id.nextWeek:
                Weeks++;
                refreshView();
                break;
            case R.id.txtCurrentWeek:
                Weeks = 0;//返回本周
                refreshView();
                break;
            case R.id.txvMonDay:
            case R.id.txvTuesday:
            case R.id.txvWednesday:
            case R.id.txvThursday:
            case R.id.txvFriday:
            case R.id.txvSaturday:
            case R.id.txvSunday:
                listPosition = getListPosition(v.getId());
                // Looks up the tapped weekday in the week currently shown, which is not
                // necessarily this week.
                String selectDate = WorkReviewActivity.dayOfWeek(Weeks).get(listPosition);
                txvDate.setText(selectDate.substring(0, 10));
                MS136_WorkRecordScoreEntity selectEntity = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(WorkSummaryActivity.this).getCurrentDayPlanAndAuditContent(selectDate);
                // A day with no record gets a new one built like onCreate's, which also carries
                // the last location result.
                if (selectEntity == null) {
                    selectEntity = new MS136_WorkRecordScoreEntity();
                    selectEntity.setTID(RandomUtils.getRrandomUUID());
                    selectEntity.setIsDelete("0");
                    selectEntity.setPlanDate(selectDate);
                    selectEntity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
                    selectEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
                    selectEntity.setPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
                    selectEntity.setWorkStatus("03");
                    selectEntity.setLAT(latitude);
                    selectEntity.setLNG(lonitude);
                    selectEntity.setLocation(adress);
                    selectEntity.setAccuracy(accuracy);
                }
                // Temporarily sets the summary time to the tab's bare date, so the check below can
                // compare it with the first ten characters of today's record timestamp; tapping
                // today's tab makes both sides the same date string.
                selectEntity.setSummaryCreateDateTime(selectDate.substring(0, 10));
                initContent(selectEntity);
                //只有选中的是当天才能编辑工作总结
                if (selectEntity.getSummaryCreateDateTime().equals(currentDateEntity.getSummaryCreateDateTime().substring(0, 10))) {
                    // Today's tab makes this record the one that save persists and that the
                    // watcher fills.
                    currentDateEntity = selectEntity;
                    if (selectEntity.getSummaryContent().equals("")) {
                        edtSummaryContent.setEnabled(true);
                        btnRight.setVisibility(View.VISIBLE);
                    } else {
                        edtSummaryContent.setEnabled(false);
                        haveSummaryContentMap.put(selectDate, true);
                    }
                    edtSummaryContent.addTextChangedListener(summaryContentWatcher);
                    summaryContentWatcher.setCurrentEntity(currentDateEntity);
                } else {
                    // Any other day is read-only: the save button is hidden and a toast explains
                    // why.
                    btnRight.setVisibility(View.GONE);
                    edtSummaryContent.setEnabled(false);
                    Toast.makeText(WorkSummaryActivity.this, "只能在当天进行工作总结", Toast.LENGTH_SHORT).show();
                }
                // Restores a full timestamp after the comparison; currentDateEntity may now be
                // this record, and later comparisons again take its first ten characters.
                selectEntity.setSummaryCreateDateTime(VSfaInnerClock.getCurrentDateTime4DB());//设置工作总结时间
                // Moves the highlight from the previously selected tab to the tapped one.
                if (mlastClickView != null) {
                    mlastClickView.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
                }
                TextView txvSelect = (TextView) v;
                txvSelect.setTextColor(ContextCompat.getColor(this, R.color.other_button_text_color_secondary));
                mlastClickView = txvSelect;
                break;
        }

    }

    /**
     * Maps a day tab id to its index in the week list, from 0 for Monday to 6 for Sunday; an
     * unknown id gives 0.
     */
    private int getListPosition(int viewId) {
        int listPosition = 0;
        switch (viewId) {
            case R.id.txvMonDay:
                listPosition = 0;
                break;
            case R.id.txvTuesday:
                listPosition = 1;
                break;
            case R.id.txvWednesday:
                listPosition = 2;
                break;
            case R.id.txvThursday:
                listPosition = 3;
                break;
            case R.id.txvFriday:
                listPosition = 4;
                break;
            case R.id.txvSaturday:
                listPosition = 5;
                break;
            case R.id.txvSunday:
                listPosition = 6;
                break;
        }
        return listPosition;
    }

    //刷新view界面的数据和显示
    private void refreshView() {
        // Rebuilds the display for the week at offset Weeks while keeping the day at listPosition.
        List<String> dayOfWeek = WorkReviewActivity.dayOfWeek(Weeks);
        initTextview(dayOfWeek);
        String date = dayOfWeek.get(listPosition).substring(0, 10);
        txvDate.setText(date.substring(0, 10));
        // initWeekData must run before setWeekUnfinishMark so that the new week's seven keys
        // exist.
        initWeekData();
        setWeekUnfinishMark();//设置未完成的小圆点标记
        // Loads the record for the selected day; it may be null, which initContent shows as empty.
        MS136_WorkRecordScoreEntity dateEntity = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this).getCurrentDayPlanAndAuditContent(date);
        initContent(dateEntity);
        // Only today's date can be edited; any other day, in this week or another, is locked and
        // the save button hidden.
        if (!currentDate.equals(date)) {
            edtSummaryContent.setEnabled(false);
            btnRight.setVisibility(View.GONE);
        } else {
            // With no stored summary for today, the editor is reopened for a new summary.
            if (dateEntity == null || TextUtils.isEmpty(dateEntity.getSummaryContent())) {
                edtSummaryContent.setEnabled(true);
                btnRight.setVisibility(View.VISIBLE);
            } else {
                edtSummaryContent.setEnabled(false);
            }
        }

    }

    /**
     * 工作总结提交，只要填写自己今天的工作总结就可以了，自己负责自己的
     */
    private void save() {
        // Copies the last location result onto the record; these fields stay null if no result has
        // arrived yet.
        currentDateEntity.setLAT(latitude);
        currentDateEntity.setLNG(lonitude);
        currentDateEntity.setLocation(adress);
        currentDateEntity.setAccuracy(accuracy);
        setWeekUnfinishMark();//设置未完成的小圆点标记

        // Writes the record locally through the DAO most recently assigned in initWeekData.
        mWorkPlanDao.save(currentDateEntity);

        // A fresh id links the upload entry for this record's TID in the "MS136_WorkRecordScore"
        // table to the upload service run started next.
        final String guid = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(this, guid, "MS136_WorkRecordScore", currentDateEntity.getTID());
        SyncService.startUploadDataService(this, "SubmitPlan", guid);
    }

    /**
     * Confirms the save; Yes saves, queues the upload and closes the activity, while No only
     * dismisses the dialog.
     */
    private void saveSelectDialog() {
        MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_save, R.string.label_No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, R.string.label_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
                finish();
            }
        });
    }



    /**
     * Shows characters 8 and 9 of each of the seven entries on the day tabs; a null list or one
     * shorter than seven leaves the labels as they were.
     */
    private void initTextview(List<String> dayOfWeek) {
        if (dayOfWeek != null && dayOfWeek.size() >= 7) {
            txvMonday.setText(dayOfWeek.get(0).substring(8, 10));
            txvTuesday.setText(dayOfWeek.get(1).substring(8, 10));
            txvWednesday.setText(dayOfWeek.get(2).substring(8, 10));
            txvThursday.setText(dayOfWeek.get(3).substring(8, 10));
            txvFriday.setText(dayOfWeek.get(4).substring(8, 10));
            txvSaturday.setText(dayOfWeek.get(5).substring(8, 10));
            txvSunday.setText(dayOfWeek.get(6).substring(8, 10));
        }
    }


    /**
     * Keeps the latest location result as strings for save and for the new records built in
     * onClick.
     */
    private void setLocationAddress(LocationEx locationEx) {
        lonitude = String.valueOf(locationEx.getLongitude());
        latitude = String.valueOf(locationEx.getLatitude());
        adress = locationEx.getAddress();
        accuracy = String.valueOf(locationEx.getAccuracy());
    }


    //设置每天未完成的圆点标记
    private void setWeekUnfinishMark() {
        // Each day's mark is cleared when the map holds true for its date key and drawn as a red
        // dot otherwise; the map must already hold all seven keys, which initWeekData supplies for
        // the same week.
        List<String> dayOfWeek = WorkReviewActivity.dayOfWeek(Weeks);
        if (haveSummaryContentMap.get(dayOfWeek.get(0).substring(0, 10))) {
            txvMondayMark.setBackgroundResource(0);
        } else {
            txvMondayMark.setBackgroundResource(R.drawable.back_group_red_round);

        }
        if (haveSummaryContentMap.get(dayOfWeek.get(1).substring(0, 10))) {
            txvTuesdayMark.setBackgroundResource(0);
        } else {
            txvTuesdayMark.setBackgroundResource(R.drawable.back_group_red_round);

        }
        if (haveSummaryContentMap.get(dayOfWeek.get(2).substring(0, 10))) {
            txvWednesdayMark.setBackgroundResource(0);
        } else {
            txvWednesdayMark.setBackgroundResource(R.drawable.back_group_red_round);

        }
        if (haveSummaryContentMap.get(dayOfWeek.get(3).substring(0, 10))) {
            txvThursdayMark.setBackgroundResource(0);
        } else {
            txvThursdayMark.setBackgroundResource(R.drawable.back_group_red_round);

        }
        if (haveSummaryContentMap.get(dayOfWeek.get(4).substring(0, 10))) {
            txvFridayMark.setBackgroundResource(0);
        } else {
            txvFridayMark.setBackgroundResource(R.drawable.back_group_red_round);

        }
        if (haveSummaryContentMap.get(dayOfWeek.get(5).substring(0, 10))) {
            txvSaturdayMark.setBackgroundResource(0);
        } else {
            txvSaturdayMark.setBackgroundResource(R.drawable.back_group_red_round);

        }
        if (haveSummaryContentMap.get(dayOfWeek.get(6).substring(0, 10))) {
            txvSundayMark.setBackgroundResource(0);
        } else {
            txvSundayMark.setBackgroundResource(R.drawable.back_group_red_round);

        }
    }
}
