/*
 * Shows one week of daily work records and lets the user write today's work summary, pick the
 * actual morning and afternoon work places, and save and upload that record. onCreate builds the
 * views and asks WorkReviewActivity.dayOfWeek(Weeks) for the week's seven date strings. It fills
 * haveSummaryContentMap, loads or creates today's record in currentDateEntity, and binds the
 * address pickers and SummaryContentWatcher to that entity. Clicking a day or changing week
 * reloads the shown record, and only today's date can be edited. save() copies the latest
 * BaiduLocation fix and the computed efficiency into currentDateEntity, stores it through the DAO
 * and queues it for upload.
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

import java.math.BigDecimal;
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
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV1;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.TreePopupWindow;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v108v.proof.entity.MS136_WorkRecordScoreEntity;

/**
 * Acts as the click listener for every button and day cell it registers, and as the location
 * listener that BaiduLocation reports fixes to.
 */
public class WorkSummary4JMLMFActivity extends VSfaBaseActivity implements View.OnClickListener, LocationReceivedListener {
    private TextView txvDate, txvWorkPlan, txvAuditContent;
    private TextView txvMonday, txvTuesday, txvWednesday, txvThursday, txvFriday, txvSaturday, txvSunday;
    private TextView txvMondayMark, txvTuesdayMark, txvWednesdayMark, txvThursdayMark, txvFridayMark, txvSaturdayMark, txvSundayMark;
    private EditTextEx edtSummaryContent;
    private Button btnRight;//保存
    /**
     * Created in onCreate and created again on every initWeekData call; save() uses whichever
     * instance is current.
     */
    private MS136_WorkRecordScoreEntity.WorkProofPlanDao mWorkPlanDao;
    protected List<StateRegionTreeEntityV1> mStateRegionTreeEntityList;

    /**
     * Ten-character date prefix of today, set once in onCreate; refreshView compares the selected
     * date against it to decide whether editing is allowed.
     */
    private String currentDate = null;// 当前日期 只取了年月日

    // 当前时间的实体 以日期为查询条件（避免 定位与地址不匹配）
    private MS136_WorkRecordScoreEntity currentDateEntity;
    /**
     * Keyed by the first ten characters of a date string, true when that day's record has a
     * non-empty summary; initWeekData fills it and setWeekUnfinishMark reads it, so initWeekData
     * must run first for the shown week.
     */
    private final Map<String, Boolean> haveSummaryContentMap = new HashMap<>();
    /**
     * Bound to currentDateEntity, so text typed into the editor lands on the record that save()
     * writes.
     */
    private SummaryContentWatcher summaryContentWatcher;

    //个周周的计算
    private int Weeks = 0;
    /**
     * Index 0 to 6 (Monday to Sunday) of the selected day; refreshView keeps it when the week
     * changes, so the same weekday is shown in the new week.
     */
    private int listPosition;

    // 定位
    private BaiduLocation mBaiduLocation;
    /**
     * The location fields stay null until the first fix arrives; save() copies them into the
     * record, and a new record built in onClick starts with them.
     */
    private String latitude;   //纬度
    private String lonitude;   //经度
    private String adress; // 位置
    private String accuracy; // 精度
    /**
     * Set after the first redirect to the GPS settings; later calls with GPS still off go on and
     * start locating anyway.
     */
    private boolean isNoNeed2CheckGps;
    /**
     * The highlighted day cell; its colour is reset when another day is clicked.
     */
    private TextView mlastClickView;//上一次点击星期的textview
    private static final String PROOF_END_TIME = "PROOF_END_TIME";
    //当天允许修改的时间
    public static String getPROOF_END_TIME() {
        // Reads the cut-off time from the main server's lessee configuration and falls back to
        // "17:30" when the value is empty or blank.
        String time = CM01_LesseeCM.getValueOnlyFromMainServer(PROOF_END_TIME);
        return TextUtils.isEmptyOrOnlyWhiteSpace(time) ? "17:30" : time;
    }

    /**
     * 开始进行定位
     */
    private void beginGetLocation() {
        // 初始化百度定位
        if (mBaiduLocation != null) {
            // One locator per activity: once created, later resumes return here and do not start a
            // second one.
            return;
        }
        // gps监听
        if (!LocationUtils.checkIfOpenGPS(this)) {
            // The toast shows on every call with GPS off, but only the first such call opens the
            // settings screen and returns without locating.
            ToastEx.show(R.string.info_NeedOpenGPS);
            if (!isNoNeed2CheckGps) {
                isNoNeed2CheckGps = true;
                LocationUtils.openGpsSetting(this);
                return;
            }
        }
        // Error toasts follow the GPS-detail setting, GPS and address lookup are enabled, the
        // precision comes from a default GPSConfigEntity, and fixes come back to
        // onReceivedValidLocation.
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(true);
        mBaiduLocation.setIsNeedAddress(true);
        GPSConfigEntity gpsConfigEntity = new GPSConfigEntity();
        mBaiduLocation.beginGetLocation(gpsConfigEntity.getBasePrecision(), this);
    }

    // 1为星期一，7为星期天
    private TextView getWeekView(int index) {
        // Maps the 1 to 7 index made in onCreate to the Monday to Sunday cells; any other value
        // falls back to Monday.
        switch (index) {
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

    // 数据库中读取信息，并显示到界面

    /**
     * @param planInfo 拜访计划实体
     */
    private void initContent(MS136_WorkRecordScoreEntity planInfo) {

        // A null record means no entry exists for that day, so every field shows "无" and the
        // editor is cleared.
        if (planInfo != null) {
            getTextView(R.id.txvAddress_AM).setText(TextUtils.valueOfNoNull(planInfo.getAMPlanAddress()));
            getTextView(R.id.txvAddress_PM).setText(TextUtils.valueOfNoNull(planInfo.getPMPlanAddress()));
            getTextView(R.id.autoCompleteTextView_AM).setText(TextUtils.valueOfNoNull(planInfo.getAMActualAddress()));
            getTextView(R.id.autoCompleteTextView_PM).setText(TextUtils.valueOfNoNull(planInfo.getPMActualAddress()));
            // Efficiency is stored as a fraction, so 0.5 becomes 50 before formatting, and "%%"
            // appends a literal percent sign.
            getTextView(R.id.txvInfo).setText(String.format("%s%%", NumberFormatUtils.getPrice(Utils.obj2BigDecimal(planInfo.getEffeciency()).multiply(BigDecimal.valueOf(100)))));
            // The work plan line shows only the morning plan content.
            txvWorkPlan.setText(TextUtils.isEmptyOrOnlyWhiteSpace(planInfo.getAMPlanContent()) ? "无" : planInfo.getAMPlanContent());
            if (TextUtils.isEmpty(planInfo.getAuditContent()))
                txvAuditContent.setText("无");
            else
                txvAuditContent.setText(planInfo.getAuditContent());

            // A non-empty stored summary locks the editor and marks currentDate as done; an empty
            // one leaves the editor's enabled state unchanged.
            String souceContent = planInfo.getSummaryContent();
            if (!souceContent.equals(""))
            {   edtSummaryContent.setEnabled(false);
                haveSummaryContentMap.put(currentDate, true);
            }
            // setText also fires any attached SummaryContentWatcher, which copies non-empty text
            // into the entity that watcher holds.
            edtSummaryContent.setText(souceContent);
        } else {
            getTextView(R.id.txvAddress_AM).setText("无");
            getTextView(R.id.txvAddress_PM).setText("无");
            getTextView(R.id.autoCompleteTextView_AM).setText("无");
            getTextView(R.id.autoCompleteTextView_PM).setText("无");
            txvWorkPlan.setText("无");
            txvAuditContent.setText("无");
            edtSummaryContent.setText("");
        }
    }

    // 初始化星期
    private void initTextview(List<String> mDayOfWeek) {
        // Needs all seven dates; each cell shows characters 8 and 9 of its date string.
        if (mDayOfWeek != null && mDayOfWeek.size() >= 7) {
            txvMonday.setText(mDayOfWeek.get(0).substring(8, 10));
            txvTuesday.setText(mDayOfWeek.get(1).substring(8, 10));
            txvWednesday.setText(mDayOfWeek.get(2).substring(8, 10));
            txvThursday.setText(mDayOfWeek.get(3).substring(8, 10));
            txvFriday.setText(mDayOfWeek.get(4).substring(8, 10));
            txvSaturday.setText(mDayOfWeek.get(5).substring(8, 10));
            txvSunday.setText(mDayOfWeek.get(6).substring(8, 10));
        }
    }

    // 初始化每个星期的数据（第一个页面初始化信息有显示）
    private void initWeekData() {
        List<String> mDayOfWeek;
        // Index 0 of the list is Monday and index 6 is Sunday, the same order used by getWeekView
        // and getListPosition.
        mDayOfWeek = WorkReviewActivity.dayOfWeek(Weeks);
        Map<String, MS136_WorkRecordScoreEntity> mWorkRecordMap=new LinkedHashMap<>();
        mWorkPlanDao = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this);
        // One range query covers the whole week, from the first to the last date string.
        List<MS136_WorkRecordScoreEntity> mWorkPlanList = mWorkPlanDao.getPlanList(mDayOfWeek.get(0), mDayOfWeek.get(6));
        // Indexes the records by the ten-character prefix of their plan date; records with an
        // empty plan date are skipped, and a later record for the same day replaces an earlier
        // one.
        for (MS136_WorkRecordScoreEntity entity : mWorkPlanList) {
            if (!TextUtils.isEmpty(entity.getPlanDate()))
                mWorkRecordMap.put(entity.getPlanDate().substring(0, 10), entity);
        }
        // Writes an entry for each of the seven days, so setWeekUnfinishMark finds a key for every
        // cell of this week.
        for (int i = 0; i <= 6; i++) {
            String date = mDayOfWeek.get(i);
            MS136_WorkRecordScoreEntity mWorkRecordEntity = mWorkRecordMap.get(date.substring(0, 10));
            if (mWorkRecordEntity != null) {
                if (!TextUtils.isEmpty(mWorkRecordEntity.getSummaryContent())) {
                    haveSummaryContentMap.put(date.substring(0, 10), true);
                } else {
                    haveSummaryContentMap.put(date.substring(0, 10), false);
                }
            } else {
                new MS136_WorkRecordScoreEntity().setPlanDate(date);
                haveSummaryContentMap.put(date.substring(0, 10), false);
            }
        }
    }

    /**
     * 页面被按下“后退”键时执行的方法
     */
    @Override
    public void onBackPressed() {
        // Asks before leaving; confirming finishes the activity without saving, and cancelling
        // only closes the dialog.
        MessageUtils.showQuestionMessageBox(this, R.string.label_sure_back,
                R.string.label_cancel, (dialog, which) -> dialog.dismiss(), R.string.label_sure,
                (dialog, which) -> WorkSummary4JMLMFActivity.this.finish());
    }

    // 控件监听事件
    @Override
    public void onClick(View v) {
       List< String > mDayOfWeek;

        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:// 保存
                // Blank or whitespace-only text stops the save with a toast; otherwise the user
                // still has to confirm.
                String summaryContent = edtSummaryContent.getText().toString();
                if (TextUtils.isEmptyOrOnlyWhiteSpace(summaryContent)) {
                    Toast.makeText(mContext, "请填写工作总结", Toast.LENGTH_SHORT).show();
                } else {
                    saveSelectDialog();
                }
                break;
            case R.id.lastWeek:// 上一周
                // Weeks is an offset from the current week, negative for past weeks; refreshView
                // reloads the same weekday position in the new week.
                Weeks--;
                refreshView();
                break;
            case R.id.nextWeek:// 下一周
                Weeks++;
                refreshView();
                break;
            case R.id.txtCurrentWeek:// 本周
                // Returns to the current week while keeping the selected weekday position.
                Weeks = 0;
                refreshView();
                break;
            case R.id.txvMonDay:
            case R.id.txvTuesday:
            case R.id.txvWednesday:
            case R.id.txvThursday:
            case R.id.txvFriday:
            case R.id.txvSaturday:
            case R.id.txvSunday: {
                // The clicked cell's id gives the position, and the date comes from the currently
                // shown week.
                mDayOfWeek = WorkReviewActivity.dayOfWeek(Weeks);
                listPosition = getListPosition(v.getId());
                String selectDate = mDayOfWeek.get(listPosition);
                txvDate.setText(selectDate.substring(0, 10));
                MS136_WorkRecordScoreEntity mRecordEntity;
                // 查找选中时间的拜访信息
                mRecordEntity = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this).getCurrentDayPlanAndAuditContent(selectDate);
                //新建
                if (mRecordEntity == null) {
                    // No stored record exists for that day, so a fresh, unsaved one is built with
                    // a random TID, the logged-in identity, work status "03" and the latest
                    // location fields.
                    mRecordEntity = new MS136_WorkRecordScoreEntity();
                    mRecordEntity.setTID(RandomUtils.getRrandomUUID());
                    mRecordEntity.setIsDelete("0");
                    mRecordEntity.setPlanDate(selectDate);
                    mRecordEntity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
                    mRecordEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
                    mRecordEntity.setPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
                    mRecordEntity.setWorkStatus("03");
                    mRecordEntity.setLAT(latitude);
                    mRecordEntity.setLNG(lonitude);
                    mRecordEntity.setLocation(adress);
                    mRecordEntity.setAccuracy(accuracy);
                }
                // Set to the date only, so the following comparison matches the ten-character
                // prefix of currentDateEntity's timestamp; it is replaced with a full timestamp
                // after the comparison.
                mRecordEntity.setSummaryCreateDateTime(selectDate.substring(0, 10));
                initContent(mRecordEntity);
                // 显示地址数据，是不能更改的就只用文本
                if (mRecordEntity.getSummaryCreateDateTime().equals(currentDateEntity.getSummaryCreateDateTime().substring(0, 10))) {
                    // Today's branch. Address picks and the efficiency live on currentDateEntity
                    // rather than on the freshly loaded record, so they are shown from it.
                    getTextView(R.id.autoCompleteTextView_AM).setText(TextUtils.valueOfNoNull(currentDateEntity.getAMActualAddress()));
                    getTextView(R.id.autoCompleteTextView_PM).setText(TextUtils.valueOfNoNull(currentDateEntity.getPMActualAddress()));
                    getTextView(R.id.txvInfo).setText(String.format("%s%%", NumberFormatUtils.getPrice(save_getEffeciency(currentDateEntity).multiply(BigDecimal.valueOf(100)))));
                    // Today's record is editable only while it has no summary; once one exists the
                    // editor stays locked.
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(mRecordEntity.getSummaryContent()))
                        setIsEditModeEnabled(true);
                    else {
                        edtSummaryContent.setEnabled(false);
                        haveSummaryContentMap.put(selectDate, true);
                    }
                    edtSummaryContent.addTextChangedListener(summaryContentWatcher);
                    // Keeps typed text flowing into today's record, the one save() writes.
                    summaryContentWatcher.setCurrentEntity(currentDateEntity);

                } else {
                    // Any other day is read-only: the save button is hidden and the pickers are
                    // disabled.
                    setIsEditModeEnabled(false);
                    Toast.makeText(mContext, "只能在当天进行工作总结", Toast.LENGTH_SHORT).show();
                }
                // Replaces the date-only value used for the comparison with the current database
                // timestamp.
                mRecordEntity.setSummaryCreateDateTime(VSfaInnerClock.getCurrentDateTime4DB());

                // 选中的日期变色
                if (mlastClickView != null) {
                    // Moves the highlight from the previous day cell to the clicked one.
                    mlastClickView.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
                }
                ((TextView) v).setTextColor(ContextCompat.getColor(this, R.color.other_button_text_color_secondary));
                mlastClickView = (TextView) v;
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proof_work_summary_jmlmf);
        // This DAO instance is used by save() unless initWeekData replaces it first.
        mWorkPlanDao = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this);
        // The region tree is loaded once and shared by both address pickers.
        mStateRegionTreeEntityList = new StateRegionTreeEntityV1.Dao(VSfaApplication.getInstance()).getListStateRegionEntity();

        // 标题栏监听事件
        findViewById(R.id.btnLeft).setOnClickListener(this);

        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(getString(R.string.label_save));
        btnRight.setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.title_work_summary);

        // 初始化控件
        txvDate = (TextView) findViewById(R.id.txvDate);

        findViewById(R.id.lastWeek).setOnClickListener(this);// 上一周
        findViewById(R.id.nextWeek).setOnClickListener(this);// 下一周
        findViewById(R.id.txtCurrentWeek).setOnClickListener(this);// 本周

        txvMonday = (TextView) findViewById(R.id.txvMonDay);// 星期一
        txvMonday.setOnClickListener(this);
        txvMondayMark = (TextView) findViewById(R.id.txvMondayMark);
        txvTuesday = (TextView) findViewById(R.id.txvTuesday);// 星期二
        txvTuesday.setOnClickListener(this);
        txvTuesdayMark = (TextView) findViewById(R.id.txvTuesdayMark);
        txvWednesday = (TextView) findViewById(R.id.txvWednesday);// 星期三
        txvWednesday.setOnClickListener(this);
        txvWednesdayMark = (TextView) findViewById(R.id.txvWednesdayMark);
        txvThursday = (TextView) findViewById(R.id.txvThursday);// 星期四
        txvThursday.setOnClickListener(this);
        txvThursdayMark = (TextView) findViewById(R.id.txvThursdayMark);
        txvFriday = (TextView) findViewById(R.id.txvFriday);// 星期五
        txvFriday.setOnClickListener(this);
        txvFridayMark = (TextView) findViewById(R.id.txvFridayMark);
        txvSaturday = (TextView) findViewById(R.id.txvSaturday);// 星期六
        txvSaturday.setOnClickListener(this);
        txvSaturdayMark = (TextView) findViewById(R.id.txvSaturdayMark);
        txvSunday = (TextView) findViewById(R.id.txvSunday);// 星期天
        txvSunday.setOnClickListener(this);
        txvSundayMark = (TextView) findViewById(R.id.txvSundayMark);

        txvWorkPlan = (TextView) findViewById(R.id.txvWorkPlan); // 工作计划
        txvAuditContent = (TextView) findViewById(R.id.txvAuditContent); // 复核内容


        edtSummaryContent = (EditTextEx) findViewById(R.id.edtSummaryContent);
        // The summary length limit comes from server configuration, with 600 as the default.
        edtSummaryContent.setMaxLength(CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer("SummaryContentMaxLength",600));
        // 初始化星期
        List<String> mDayOfWeek = WorkReviewActivity.dayOfWeek(Weeks);
        initTextview(mDayOfWeek);

        // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so after subtracting 1 Sunday
        // becomes 0 and is moved to 7; Wednesday (4) gives 3, which is index 2 in the Monday-first
        // list.
        int currentIndex = VSfaInnerClock.getCurrentCalendar().get(Calendar.DAY_OF_WEEK) - 1;
        if (currentIndex == 0)
            currentIndex = 7;


        // 初始化本周显示，也就是今天的日期
        mlastClickView = getWeekView(currentIndex);
        // Highlights today's cell in the initial current week.
        mlastClickView.setTextColor(ContextCompat.getColor(this, R.color.other_button_text_color_secondary));
        // 初始化每周的数据
        initWeekData();

        // Weeks is still 0 here, so currentIndex - 1 picks today's date string from this week.
        currentDate = mDayOfWeek.get(currentIndex - 1).substring(0, 10); // 当前日期年月日
        txvDate.setText(currentDate);
        // An existing record that already has a summary locks editing straight away.
        currentDateEntity = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this).getCurrentDayPlanAndAuditContent(currentDate);
        if (currentDateEntity != null && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(currentDateEntity.getSummaryContent())) {
            setIsEditModeEnabled(false);
        }
        if (currentDateEntity == null) {
            // With no stored record for today, a new one is built in memory; it is stored only
            // when save() runs.
            currentDateEntity = new MS136_WorkRecordScoreEntity();
            currentDateEntity.setTID(RandomUtils.getRrandomUUID());
            currentDateEntity.setIsDelete("0");
            currentDateEntity.setPlanDate(mDayOfWeek.get(currentIndex - 1));
            currentDateEntity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
            currentDateEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            currentDateEntity.setPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
            currentDateEntity.setWorkStatus("03");
        }
        // The date prefix of this timestamp is what onClick compares against to recognise today.
        currentDateEntity.setSummaryCreateDateTime(VSfaInnerClock.getCurrentDateTime4DB());

        // Runs before the watcher exists, so filling the editor here does not copy anything into
        // the entity.
        initContent(currentDateEntity);

        // Today's position, so later week changes keep showing the same weekday.
        listPosition = currentIndex - 1;

        // Type "01" binds the morning picker and type "02" binds the afternoon picker, both
        // writing to currentDateEntity.
        setWorkAddressTreeAdapter((TextView) getView(R.id.autoCompleteTextView_AM), "01");
        setWorkAddressTreeAdapter((TextView) getView(R.id.autoCompleteTextView_PM), "02");

        // Attached after initContent and bound to today's record before any typing can happen.
        summaryContentWatcher = new SummaryContentWatcher();
        edtSummaryContent.addTextChangedListener(summaryContentWatcher);
        summaryContentWatcher.setCurrentEntity(currentDateEntity);

        // Relies on initWeekData having filled an entry for each day of this week.
        setWeekUnfinishMark();
    }


    @Override
    protected void onDestroy() {
        // Releases the locator when the screen goes away.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();

    }

    /**
     * 百度定位获取后调用的方法
     */
    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        // Every fix overwrites the stored location; the locator is closed only once both latitude
        // and longitude are non-zero, so a zero coordinate is treated as not yet located.
        setLocationAddress(location);
        if (location.getLatitude()!=0&&location.getLongitude()!=0){
            BaiduLocation.closeSilently(mBaiduLocation);
        }
    }

    /**
     * Runs on resume; beginGetLocation returns at once if a locator already exists.
     */
    @Override
    protected void onResumeNow() {
        // 开始定位
        beginGetLocation();
    }

    //刷新界面
    private void refreshView() {
        // Rebuilds the day labels, the summary map and the marks for the new week at the same
        // listPosition.
        List<String> mDayOfWeek = WorkReviewActivity.dayOfWeek(Weeks);
        initTextview(mDayOfWeek);
        String selectDate = mDayOfWeek.get(listPosition).substring(0, 10);
        txvDate.setText(selectDate.substring(0, 10));
        initWeekData();
        setWeekUnfinishMark();
        MS136_WorkRecordScoreEntity mRecordEntity;
        // 查找选中时间的拜访信息
        mRecordEntity = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this).getCurrentDayPlanAndAuditContent(selectDate);
        initContent(mRecordEntity);
        // Only the date equal to currentDate can be edited, and then only while its record is
        // missing or has an empty summary.
        if (!currentDate.equals(selectDate))
            setIsEditModeEnabled(false);
        else {
            if (mRecordEntity == null || TextUtils.isEmpty(mRecordEntity.getSummaryContent())) {
                setIsEditModeEnabled(true);
            } else {
                edtSummaryContent.setEnabled(false);
            }
        }
    }

    /**
     * 保存的方法
     */
    private void save() {
        // Location fields are null if no fix has arrived yet; they are copied as they are.
        this.currentDateEntity.setLAT(latitude);
        this.currentDateEntity.setLNG(lonitude);
        this.currentDateEntity.setLocation(adress);
        this.currentDateEntity.setAccuracy(accuracy);
        // Stored as a formatted fraction, for example 0.5 rather than 50.
        this.currentDateEntity.setEffeciency(NumberFormatUtils.getPrice(save_getEffeciency(currentDateEntity)));
        // Refreshes the week marks from the map before the record is stored.
        setWeekUnfinishMark();
        // Stores the record, then creates an upload entry with a fresh random ID for the
        // MS136_WorkRecordScore table and the record's TID, and starts the upload service for it
        // under "SubmitPlan".
        mWorkPlanDao.save(currentDateEntity);
        String uploadDateID = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(WorkSummary4JMLMFActivity.this, uploadDateID, "MS136_WorkRecordScore", currentDateEntity.getTID());
        SyncService.startUploadDataService(WorkSummary4JMLMFActivity.this, "SubmitPlan", uploadDateID);
    }

    private void saveSelectDialog() {
        // Confirming saves and then closes the screen; declining only closes the dialog.
        MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_save, R.string.label_No,
                (dialog, which) -> dialog.dismiss(), R.string.label_Yes,
                (dialog, which) -> {// 保存
                    save();
                    WorkSummary4JMLMFActivity.this.finish();
                });
    }


    /**
     * Counts the non-blank planned addresses (0 to 2). A plan counts as matched when it equals
     * either actual address exactly, so with plans X and Y, actual AM Y and actual PM empty, the
     * result is 1/2 = 0.5 to ten decimals with half-even rounding.
     */
    private BigDecimal save_getEffeciency(MS136_WorkRecordScoreEntity currentDateEntity) {
        int planTotal = 0;//配置计划总数
        int matchPlanTotal = 0;//匹配计划总数

        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(currentDateEntity.getAMPlanAddress())){
            planTotal++;
            if(android.text.TextUtils.equals(currentDateEntity.getAMPlanAddress(),currentDateEntity.getAMActualAddress()) ||
                    android.text.TextUtils.equals(currentDateEntity.getAMPlanAddress(),currentDateEntity.getPMActualAddress())){
                matchPlanTotal++;
            }
        }

        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(currentDateEntity.getPMPlanAddress())){
            planTotal++;
            if(android.text.TextUtils.equals(currentDateEntity.getPMPlanAddress(),currentDateEntity.getAMActualAddress()) ||
                    android.text.TextUtils.equals(currentDateEntity.getPMPlanAddress(),currentDateEntity.getPMActualAddress())){
                matchPlanTotal++;
            }
        }

        // With no planned address the efficiency is zero, which also avoids dividing by zero.
        if(planTotal <= 0)
            return BigDecimal.ZERO;
        else
            return BigDecimal.valueOf(matchPlanTotal).divide(BigDecimal.valueOf(planTotal),10,BigDecimal.ROUND_HALF_EVEN);
    }


    /**
     * Switches the save button, the summary editor and both address pickers together; read-only
     * mode clears the hints and backgrounds so the addresses look like plain text.
     */
    private void setIsEditModeEnabled(boolean isEditModeEnabled) {
        if (isEditModeEnabled) {
            btnRight.setVisibility(View.VISIBLE);
            edtSummaryContent.setEnabled(true);
            getView(R.id.autoCompleteTextView_AM).setEnabled(true);
            getView(R.id.autoCompleteTextView_PM).setEnabled(true);
            getTextView(R.id.autoCompleteTextView_AM).setHint("选择地点");
            getTextView(R.id.autoCompleteTextView_PM).setHint("选择地点");
            getView(R.id.autoCompleteTextView_AM).setBackgroundResource(R.drawable.spinner_dropdown_selector);
            getView(R.id.autoCompleteTextView_PM).setBackgroundResource(R.drawable.spinner_dropdown_selector);
        } else {
            btnRight.setVisibility(View.GONE);
            edtSummaryContent.setEnabled(false);
            getView(R.id.autoCompleteTextView_AM).setEnabled(false);
            getView(R.id.autoCompleteTextView_PM).setEnabled(false);
            getTextView(R.id.autoCompleteTextView_AM).setHint(null);
            getTextView(R.id.autoCompleteTextView_PM).setHint(null);
            getView(R.id.autoCompleteTextView_AM).setBackgroundResource(0);
            getView(R.id.autoCompleteTextView_PM).setBackgroundResource(0);
        }
    }

    /**
     * 填充位置信息
     */
    private void setLocationAddress(LocationEx location) {
        // Kept as strings because the record's location fields are set from these strings in
        // save() and onClick.
        lonitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        adress = location.getAddress();
        accuracy = String.valueOf(location.getAccuracy());
    }

    // 设置每周是否为完成状态的标识
    private void setWeekUnfinishMark() {
        // A day with a summary gets no background, and a day without one gets the red round mark;
        // the map must hold a key for each date, or unboxing the lookup fails.
        List< String > mDayOfWeek =WorkReviewActivity.dayOfWeek(Weeks);
        if (haveSummaryContentMap.get(mDayOfWeek.get(0).substring(0, 10))) {
            txvMondayMark.setBackgroundResource(0);
        } else {
            txvMondayMark.setBackgroundResource(R.drawable.back_group_red_round);
        }
        if (haveSummaryContentMap.get(mDayOfWeek.get(1).substring(0, 10))) {
            txvTuesdayMark.setBackgroundResource(0);
        } else {
            txvTuesdayMark.setBackgroundResource(R.drawable.back_group_red_round);
        }
        if (haveSummaryContentMap.get(mDayOfWeek.get(2).substring(0, 10))) {
            txvWednesdayMark.setBackgroundResource(0);
        } else {
            txvWednesdayMark.setBackgroundResource(R.drawable.back_group_red_round);
        }
        if (haveSummaryContentMap.get(mDayOfWeek.get(3).substring(0, 10))) {
            txvThursdayMark.setBackgroundResource(0);
        } else {
            txvThursdayMark.setBackgroundResource(R.drawable.back_group_red_round);
        }
        if (haveSummaryContentMap.get(mDayOfWeek.get(4).substring(0, 10))) {
            txvFridayMark.setBackgroundResource(0);
        } else {
            txvFridayMark.setBackgroundResource(R.drawable.back_group_red_round);
        }
        if (haveSummaryContentMap.get(mDayOfWeek.get(5).substring(0, 10))) {
            txvSaturdayMark.setBackgroundResource(0);
        } else {
            txvSaturdayMark.setBackgroundResource(R.drawable.back_group_red_round);
        }
        if (haveSummaryContentMap.get(mDayOfWeek.get(6).substring(0, 10))) {
            txvSundayMark.setBackgroundResource(0);
        } else {
            txvSundayMark.setBackgroundResource(R.drawable.back_group_red_round);
        }
    }

    protected void setWorkAddressTreeAdapter(final TextView textView, final String type) {
        // The initial text always comes from today's record, whatever day is shown.
        textView.setText("01".equals(type) ? currentDateEntity.getAMActualAddress() : currentDateEntity.getPMActualAddress());
        textView.setOnClickListener(v -> {
            // The popup is cached on currentDateEntity and built on the first click, so both
            // pickers share one tree window.
            TreePopupWindow<StateRegionTreeEntityV1> entityTreePopupWindow = currentDateEntity.getEntityTreePopupWindow();
            if (entityTreePopupWindow == null) {
                entityTreePopupWindow = new TreePopupWindow<>(mContext, mStateRegionTreeEntityList);
                currentDateEntity.setStateRegionTreeEntityTreePopupWindow(entityTreePopupWindow);
            }

            // Only leaf regions can be picked.
            entityTreePopupWindow.setClickMode(BasePopupWindow4Tree.ClickMode.LeafNodeOnly);
            entityTreePopupWindow.setOnTreeNodeClickListener((BasePopupWindow4Tree.OnTreeNodeClickListener<StateRegionTreeEntityV1>) node -> {
                // The picked region's full path is written to the field and to the matching slot
                // of today's record, and the efficiency shown is recomputed at once.
                textView.setText(setWorkAddressTreeAdapter_getParentName(node));
                if ("01".equals(type)) {
                    currentDateEntity.setAMActualAddress(setWorkAddressTreeAdapter_getParentName(node));
                } else {
                    currentDateEntity.setPMActualAddress(setWorkAddressTreeAdapter_getParentName(node));
                }
                getTextView(R.id.txvInfo).setText(String.format("%s%%", NumberFormatUtils.getPrice(save_getEffeciency(currentDateEntity).multiply(BigDecimal.valueOf(100)))));
            });
            entityTreePopupWindow.showAsDropDown(textView);
        });

    }

    /**
     * Builds the path recursively from the root down, joined by spaces; a node B whose parent is
     * the root A gives "A B".
     */
    public String setWorkAddressTreeAdapter_getParentName(StateRegionTreeEntityV1 entity) {
        StateRegionTreeEntityV1 pEntity = entity.getParent();
        if (pEntity == null) {
            return entity.getName().toString();
        } else {
            return setWorkAddressTreeAdapter_getParentName(pEntity) + " " + entity.getName().toString();
        }
    }

    /**
     * Returns 0 to 6 for the seven day cells; any other id falls back to 0, Monday.
     */
    private int getListPosition(int viewId) {
        switch (viewId) {
            case R.id.txvMonDay:
                return 0;
            case R.id.txvTuesday:
                return 1;
            case R.id.txvWednesday:
                return 2;
            case R.id.txvThursday:
                return 3;
            case R.id.txvFriday:
                return 4;
            case R.id.txvSaturday:
                return 5;
            case R.id.txvSunday:
                return 6;
            default:
                return 0;
        }
    }
    /**
     * Copies editor text into the record it is bound to, which must be set through
     * setCurrentEntity before the user types.
     */
    class SummaryContentWatcher implements TextWatcher {
        private MS136_WorkRecordScoreEntity mWorkProofPlanEntity;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is not copied, so clearing the editor leaves the record's last non-empty
            // summary in place.
            if (!TextUtils.isEmpty(s.toString())) {
                mWorkProofPlanEntity.setSummaryContent(s.toString());
            }
        }

        public void setCurrentEntity(MS136_WorkRecordScoreEntity entity) {
            mWorkProofPlanEntity = entity;
        }
    }

}
