/*
 * Shows one week of work plans for review: a row of seven day buttons, each with a mark badge,
 * sits above a list with one row per day from Monday to Sunday. The static dayOfWeek(distanceWeek)
 * method builds the seven date strings for a week offset from the current one. getWorkPlanEntitys
 * loads that week's plans from the DAO, pads days that have no plan with empty entities, and
 * refills the two status maps. setTextViewWeekMark reads those maps, so the load must run before
 * the marks are drawn. Clicking a day scrolls the list and moves the highlight, while the week
 * buttons change distanceWeek and rebuild the headers, list and marks through refreshView.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v108v.proof.entity.MS136_WorkRecordScoreEntity;

/**
 * 工作所有计划
 *
 */
public class WorkReviewActivity extends VSfaBaseActivity implements View.OnClickListener {
    /**
     * Index 0 is Monday and index 6 is Sunday, the same order as the dates from dayOfWeek(...) and
     * the rows of the list.
     */
    public static final String[] intWeekNum = new String[]{"一","二", "三", "四", "五", "六", "日"};

    /**
     * 七天日期view
     */
    private TextView txvDate;//选择的日期
    //周*view
    private TextView txvMonday;
    private TextView txvTuesday;
    private TextView txvWednesday;
    private TextView txvThursday;
    private TextView txvFriday;
    private TextView txvSaturday;
    private TextView txvSunday;

    /**
     * 周*mark
     */
    private TextView txvMondayMark;
    /**
     * Badges under each day, recoloured by setTextViewWeekMark whenever a week is loaded.
     */
    private TextView txvTuesdayMark;
    private TextView txvWednesdayMark;
    private TextView txvThursdayMark;
    private TextView txvFridayMark;
    private TextView txvSaturdayMark;
    private TextView txvSundayMark;

    /**
     * 上次点击的view
     */
    private TextView mlastClickView;

    private ListView listview;//工作内容列表

    /**
     * Holds seven rows, index 0 for Monday, so a list position equals the day's index in
     * dayOfWeek(distanceWeek).
     */
    private WeekContentAdapter mWeekContentAdapter;

    /**
     * Maps a work-type code to its display label; filled on first use by getWorkTypeList and then
     * reused for the activity's lifetime.
     */
    private Map<String, String> mWorkTypeKeyVlaueMap;//工作类型列表
    /**
     * 0代表本周，+1代表下一周，-1代表上一周，以此类推。
     */
    private int distanceWeek = 0;
    private MS136_WorkRecordScoreEntity.WorkProofPlanDao mWorkPlanDao;
    /**
     * 存储所有未提审计划
     */
    private final Map<String, Boolean> unAuditPlanMap = new HashMap<>();
    /**
     * 存储所有未提交计划
     */
    private final Map<String, Boolean> unPlanMap = new HashMap<>();



    /**
     * 1-7代表星期间的标记值
     */
    private int dayOfWeek = Calendar.SUNDAY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proof_work_plan);
        mWorkPlanDao = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.title_work_proof_review);

        txvDate = (TextView) super.findViewById(R.id.txvDate);
        findViewById(R.id.lastWeek).setOnClickListener(this);
        findViewById(R.id.nextWeek).setOnClickListener(this);
        findViewById(R.id.txtCurrentWeek).setOnClickListener(this);

        txvMonday = (TextView) findViewById(R.id.txvMonDay);
        txvMonday.setOnClickListener(this);
        txvMondayMark = (TextView)findViewById(R.id.txvMondayMark);

        txvTuesday = (TextView) findViewById(R.id.txvTuesday);
        txvTuesday.setOnClickListener(this);
        txvTuesdayMark = (TextView) findViewById(R.id.txvTuesdayMark);

        txvWednesday = (TextView) findViewById(R.id.txvWednesday);
        txvWednesday.setOnClickListener(this);
        txvWednesdayMark = (TextView) findViewById(R.id.txvWednesdayMark);

        txvThursday = (TextView) findViewById(R.id.txvThursday);
        txvThursday.setOnClickListener(this);
        txvThursdayMark = (TextView) findViewById(R.id.txvThursdayMark);


        txvFriday = (TextView) findViewById(R.id.txvFriday);
        txvFriday.setOnClickListener(this);
        txvFridayMark = (TextView) findViewById(R.id.txvFridayMark);

        txvSaturday = (TextView) findViewById(R.id.txvSaturday);
        txvSaturday.setOnClickListener(this);
        txvSaturdayMark = (TextView) findViewById(R.id.txvSaturdayMark);


        txvSunday = (TextView) findViewById(R.id.txvSunday);
        txvSunday.setOnClickListener(this);
        txvSundayMark = (TextView) findViewById(R.id.txvSundayMark);

        // Converts Calendar's Sunday-first numbering (Sunday = 1) to Monday-first 1..7: Wednesday
        // gives 4 - 1 = 3, and Sunday gives 0, which the next line turns into 7.
        dayOfWeek = VSfaInnerClock.getCurrentCalendar().get(Calendar.DAY_OF_WEEK) - 1;
        if(dayOfWeek == 0) dayOfWeek = 7;
        // Highlights today's weekday button at start; mlastClickView is later read by the week
        // buttons to choose which date to show.
        mlastClickView = getWeekView(dayOfWeek);
        mlastClickView.setTextColor(ContextCompat.getColor(this, R.color.other_button_text_color_secondary));

        listview = (ListView) findViewById(R.id.listView);

        // Building the adapter calls getWorkPlanEntitys, which fills unPlanMap and unAuditPlanMap;
        // setTextViewWeekMark at the end of onCreate depends on that having run first.
        mWeekContentAdapter = new WeekContentAdapter(this, getWorkPlanEntitys());
        listview.setAdapter(mWeekContentAdapter);
        // Scrolls the list to today's row, since positions 0..6 are Monday..Sunday.
        listview.setSelection(dayOfWeek - 1);

        // Must come after the dayOfWeek field is set, because initTextview uses it to pick the
        // date shown in txvDate.
        initTextview(dayOfWeek(distanceWeek));

        setTextViewWeekMark();
    }

    /**
     * 得到一周内所有天（周一至周日）
     *
     * @param distanceWeek 到当前周的距离
     */
    public static List<String> dayOfWeek(int distanceWeek) {
        List<String> dayOfWeek = new ArrayList<String>();
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        // Adding to WEEK_OF_MONTH moves the date by whole weeks while keeping the weekday, so -1
        // lands on the same weekday of the previous week.
        calendar.add(Calendar.WEEK_OF_MONTH,distanceWeek);
        //距本周周一的天数偏移
        int firstDayOfWeek;
        // For Sunday (DAY_OF_WEEK 1), the Monday of a Monday-first week is six days earlier, so
        // the calendar is moved there now and the later offset is zero.
        if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
            calendar.add(Calendar.DAY_OF_YEAR, -6);
            firstDayOfWeek = 0;
        }else
        {
            // For other days the offset back to Monday is -(DAY_OF_WEEK - 2): Thursday (5) gives
            // -3, and Monday (2) gives 0.
            firstDayOfWeek = -(calendar.get(Calendar.DAY_OF_WEEK) -1 - 1);
        }

        Calendar nowDay = (Calendar) calendar.clone();
        nowDay.add(Calendar.DAY_OF_WEEK,   firstDayOfWeek);

        for (int i = 0; i < 7; i++) {
            Calendar oneDay = (Calendar) nowDay.clone();
            oneDay.add(Calendar.DAY_OF_WEEK, i);
            // Each entry keeps the current time of day. Callers take substring(0, 10) for the
            // yyyy-MM-dd date and substring(8, 10) for the day of month, so this pattern must not
            // change.
            dayOfWeek.add(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",oneDay));
        }
        return dayOfWeek;
    }

    /**
     * 得到周*标记view
     *
     * @param ncountdayOfWeek 1-7，1为周一
     * @return 周*标记view
     */
    private TextView getWeekMarkView(int ncountdayOfWeek) {
        switch (ncountdayOfWeek) {
            case 1:
                return txvMondayMark;
            case 2:
                return txvTuesdayMark;
            case 3:
                return txvWednesdayMark;
            case 4:
                return txvThursdayMark;
            case 5:
                return txvFridayMark;
            case 6:
                return txvSaturdayMark;
            case 7:
                return txvSundayMark;
        }
        // Values outside 1..7 fall back to Monday's badge instead of returning null.
        return txvMondayMark;
    }

    /**
     * 得到周*view
     *
     * @param ncountdayOfWeek 1-7，1为周一
     * @return 周*view
     */
    private TextView getWeekView(int ncountdayOfWeek) {
        switch (ncountdayOfWeek) {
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
        }
        // Values outside 1..7 fall back to Monday's button.
        return txvMonday;
    }

    /**
     *
     * @return 得到一周内所有计划数据
     */
    private List<MS136_WorkRecordScoreEntity> getWorkPlanEntitys() {
        List<MS136_WorkRecordScoreEntity> mentitys = new ArrayList<MS136_WorkRecordScoreEntity>();
        List<String> mDayOfWeek = dayOfWeek(distanceWeek);
        // The maps are cleared first so that marks from a previously viewed week do not carry
        // over.
        unAuditPlanMap.clear();
        unPlanMap.clear();
        // The range is the first and last of the seven timestamp strings, Monday and Sunday.
        List<MS136_WorkRecordScoreEntity> netyties = this.mWorkPlanDao.getPlanList(mDayOfWeek.get(0), mDayOfWeek.get(6));
        Map<String, MS136_WorkRecordScoreEntity> planmap = new LinkedHashMap<>();
        for (MS136_WorkRecordScoreEntity mn : netyties) {
            if(!TextUtils.isEmpty(mn.getPlanDate()))
                planmap.put(mn.getPlanDate().substring(0, 10), mn);
        }
        // Always yields exactly seven entities in Monday-to-Sunday order, whether or not the DAO
        // returned a plan for each day.
        for (int i = 0; i <= 6; i++) {
            String pldate = mDayOfWeek.get(i);
            MS136_WorkRecordScoreEntity pn = planmap.get(pldate.substring(0, 10));
            if (pn != null) {
                pn.weekName = "周" + intWeekNum[i];
                // A stored plan with status "01" is recorded so that its day gets the yellow
                // badge.
                if ("01".equals(pn.getWorkStatus())) {
                    unAuditPlanMap.put(pldate.substring(0, 10), true);
                }
            } else {
                // Days without a plan get an empty placeholder row and are recorded for the red
                // badge.
                pn = new MS136_WorkRecordScoreEntity();
                pn.weekName = "周" + intWeekNum[i];
                pn.setPlanDate(pldate);
                unPlanMap.put(pldate.substring(0, 10), true);
            }
            mentitys.add(pn);
        }
        return mentitys;
    }

    /**
     * 获取工作类型列表
     */
    private Map<String, String> getWorkTypeList() {
        // Loaded once and cached; later calls return the same map.
        if (this.mWorkTypeKeyVlaueMap == null) {
            this.mWorkTypeKeyVlaueMap = SCM04_LesseeKey.getKeyValues("C239");
        }
        return this.mWorkTypeKeyVlaueMap;
    }

    /**
     * 初始化 7个view 显示日期
     *
     * @param mDayOfWeek 7天列表
     */
    private void initTextview(List<String> mDayOfWeek) {
        // Returns without changes unless all seven dates are present, because every index 0..6 is
        // read below.
        if (mDayOfWeek == null || mDayOfWeek.size() < 7) {
            return;
        }
        // Shows the date for today's weekday position; the week buttons in onClick then overwrite
        // it with the highlighted day's date.
        txvDate.setText(mDayOfWeek.get(dayOfWeek - 1).substring(0, 10));
        txvMonday.setText(mDayOfWeek.get(0).substring(8, 10));
        txvTuesday.setText(mDayOfWeek.get(1).substring(8, 10));
        txvWednesday.setText(mDayOfWeek.get(2).substring(8, 10));
        txvThursday.setText(mDayOfWeek.get(3).substring(8, 10));
        txvFriday.setText(mDayOfWeek.get(4).substring(8, 10));
        txvSaturday.setText(mDayOfWeek.get(5).substring(8, 10));
        txvSunday.setText(mDayOfWeek.get(6).substring(8, 10));
    }

    @Override
    public void onClick(View view) {
        TextView txvCurrentClickView;
        int currentClickResID = view.getId();
        switch (currentClickResID) {
            case R.id.txvMonDay:
            case R.id.txvTuesday:
            case R.id.txvWednesday:
            case R.id.txvThursday:
            case R.id.txvFriday:
            case R.id.txvSaturday:
            case R.id.txvSunday:
                // Day button ids map to list positions 0..6, so the list scrolls to the clicked
                // day's row.
                listview.setSelection(getListViewPosition(currentClickResID));
                txvCurrentClickView = (TextView) view;
                if (mlastClickView != null) {
                    mlastClickView.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
                }
                mlastClickView = txvCurrentClickView;
                mlastClickView.setTextColor(ContextCompat.getColor(this, R.color.other_button_text_color_secondary));
                txvDate.setText(dayOfWeek(distanceWeek).get(getListViewPosition(view.getId())).substring(0, 10));
                break;

            case R.id.nextWeek:
                distanceWeek += 1;
                refreshView();
                // After refreshView, the date text follows the highlighted weekday in the new
                // week, replacing the one initTextview set from today's weekday.
                txvDate.setText(dayOfWeek(distanceWeek).get(getListViewPosition(mlastClickView.getId())).substring(0, 10));
                break;
            case R.id.lastWeek:
                distanceWeek -= 1;
                refreshView();
                txvDate.setText(dayOfWeek(distanceWeek).get(getListViewPosition(mlastClickView.getId())).substring(0, 10));
                break;
            case R.id.txtCurrentWeek:
                // Resets to the current week but keeps the highlighted weekday.
                distanceWeek = 0;
                refreshView();
                txvDate.setText(dayOfWeek(distanceWeek).get(getListViewPosition(mlastClickView.getId())).substring(0, 10));
                break;
            case R.id.btnLeft:
                onBackPressed();
                break;
        }
    }

    /**
     * 刷新数据
     */
    private void refreshView() {
        initTextview(dayOfWeek(distanceWeek));
        // The list is rebuilt from a fresh load, which also refills the status maps that
        // setTextViewWeekMark reads two lines later.
        mWeekContentAdapter.setOriginalItems(getWorkPlanEntitys());
        mWeekContentAdapter.refresh();
        // Scrolls to today's weekday row in the new week, not to the highlighted day.
        listview.setSelection(dayOfWeek - 1);
        setTextViewWeekMark();
    }

    /**
     * 设置 每天是否有计划和如果是未录计划则标记
     */
    private void setTextViewWeekMark() {
        List<String> mDayOfWeek = dayOfWeek(distanceWeek);
        for (int i = 0; i < 7; i++) {
            String pldate = mDayOfWeek.get(i);
            TextView markView = getWeekMarkView(i + 1);
            // A date in neither map has a plan that is not in status "01", so its badge background
            // is cleared. A date is put into only one of the two maps, so at most one colour
            // applies.
            if (unPlanMap.get(pldate.substring(0, 10)) == null && unAuditPlanMap.get(pldate.substring(0, 10)) == null) {
                markView.setBackgroundResource(0);
            } else if (unPlanMap.get(pldate.substring(0, 10)) != null && unPlanMap.get(pldate.substring(0, 10))) {
                markView.setBackgroundResource(R.drawable.back_group_red_round);
            } else if (unAuditPlanMap.get(pldate.substring(0, 10)) != null && unAuditPlanMap.get(pldate.substring(0, 10))) {
                markView.setBackgroundResource(R.drawable.back_group_yellow_round);
            } else {
                markView.setBackgroundResource(0);
            }
        }
    }

    /**
     * @param resid 当前点击的view
     * @return 得到当前view在listview中的position
     */
    private int getListViewPosition(int resid) {
        // Ids other than the seven day buttons return 0, which is Monday's position.
        int ncurrentPostion = 0;
        switch (resid) {
            case R.id.txvMonDay:
                ncurrentPostion = 0;
                break;
            case R.id.txvTuesday:
                ncurrentPostion = 1;
                break;
            case R.id.txvWednesday:
                ncurrentPostion = 2;
                break;
            case R.id.txvThursday:
                ncurrentPostion = 3;
                break;
            case R.id.txvFriday:
                ncurrentPostion = 4;
                break;
            case R.id.txvSaturday:
                ncurrentPostion = 5;
                break;
            case R.id.txvSunday:
                ncurrentPostion = 6;
                break;
        }
        return ncurrentPostion;
    }

    class WeekContentAdapter extends BaseAdapterEx3<MS136_WorkRecordScoreEntity> {

        public WeekContentAdapter(Context context, List<MS136_WorkRecordScoreEntity> originalItems) {
            super(context, R.layout.proof_work_review_list_item, originalItems);
        }

        @Override
        public void convertView(ViewHolder viewHolder, MS136_WorkRecordScoreEntity model) {

            TextView txvAMWeek = viewHolder.getTextView(R.id.txvAMWeek);
            TextView txvPMWeek = viewHolder.getTextView(R.id.txvPMWeek);
            txvAMWeek.setText(model.weekName);
            txvPMWeek.setText(model.weekName);
            // Spaces are removed from the addresses before display.
            viewHolder.getTextView(R.id.txvAddress_AM).setText(model.getAMPlanAddress().replaceAll(" ", ""));
            viewHolder.getTextView(R.id.txvAddress_PM).setText(model.getPMPlanAddress().replaceAll(" ", ""));
            // Codes are turned into labels through the cached type map; a code not in the map
            // gives null, which TextView shows as empty text.
            viewHolder.getTextView(R.id.txvTypeAM).setText(getWorkTypeList().get(model.getAMWorkType()));
            viewHolder.getTextView(R.id.txvTypePM).setText(getWorkTypeList().get(model.getPMWorkType()));
            viewHolder.getTextView(R.id.txvAMContent).setText(model.getAMPlanContent());
            viewHolder.getTextView(R.id.txvPMContent).setText(model.getPMPlanContent());
            // The review and summary text of the day's plan fill the rest of each row.
            viewHolder.getTextView(R.id.txvAuditContent).setText(model.getAuditContent());
            viewHolder.getTextView(R.id.txvSummaryContent).setText(model.getSummaryContent());


        }

    }


}
