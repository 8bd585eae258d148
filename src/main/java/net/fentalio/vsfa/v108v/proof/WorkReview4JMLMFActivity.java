/*
 * Shows one Monday-to-Sunday week of work plans and lets the user step between weeks or jump to a
 * single day. The static date helper builds the seven dates of the week from the inner clock and a
 * week offset. getWorkPlanEntitys loads the plans for that range, adds an empty row for each day
 * without a plan, and refills two maps of flagged dates; setTextViewWeekMark then reads those maps
 * to colour each day's mark. onCreate must run first, because onClick and refreshView rely on the
 * adapter, the list and the highlighted day view it sets up.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v108v.proof.entity.MS136_WorkRecordScoreEntity;

/**
 * 工作记录查看
 */
public class WorkReview4JMLMFActivity extends VSfaBaseActivity implements View.OnClickListener {

    /**
     * Header date plus the seven day-of-month labels, which also act as buttons to select a day.
     */
    private TextView txvDate, txvMonday, txvTuesday, txvWednesday, txvThursday, txvFriday, txvSaturday, txvSunday;

    /**
     * Small views under each day whose background turns red or yellow to flag that day.
     */
    private TextView txvMondayMark, txvTuesdayMark, txvWednesdayMark, txvThursdayMark, txvFridayMark, txvSaturdayMark, txvSundayMark;

    /**
     * Both maps are keyed by the yyyy-MM-dd date, cleared and refilled on every getWorkPlanEntitys
     * call, and only ever hold true, so a key being present is what counts.
     */
    private final Map<String, Boolean> unAuditPlanMap = new HashMap<>();//有计划未审核
    private final Map<String, Boolean> unPlanMap = new HashMap<>();//未做计划

    private MS136_WorkRecordScoreEntity.WorkProofPlanDao mWorkPlanDao;

    private WeekContentAdapter mWeekContentAdapter;

    private ListView listview;
    private Map<String, String> mWorkTypeKeyVlaueMap;
    /**
     * Offset in whole weeks from the current week: 0 is this week, negative values are earlier
     * weeks.
     */
    private int distanceWeek = 0;
    /**
     * Day label currently highlighted; onCreate sets it to today's label, so the week buttons in
     * onClick never find it null.
     */
    private TextView mlastClickView;
    /**
     * Today's weekday as 1 for Monday through 7 for Sunday, set once in onCreate; used as the
     * header date index and as the list row to scroll to.
     */
    private int dayOfWeek = 1;
    /**
     * Weekday numerals from Monday to Sunday, shown after the "周" prefix to give each row's
     * weekday name.
     */
    public static final String[] intWeekNum = {"一", "二", "三", "四", "五", "六", "日"};

    /**
     * Returns the seven dates of the target week, Monday first. Example: on a Wednesday
     * DAY_OF_WEEK is 4, so the offset is -(4 - 2) = -2 and lands on Monday. Sunday needs its own
     * branch because its DAY_OF_WEEK is 1, which would give +1, so it steps back 6 days instead.
     * Each string keeps the current time of day, so callers take the first 10 characters for the
     * date or characters 8 to 10 for the day of the month.
     */
    public static List<String> dayOfWeek(int distanceWeek) {
        List<String> result = new ArrayList<>();
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        // Adding to WEEK_OF_MONTH moves the date by whole weeks; -1 goes back seven days.
        calendar.add(Calendar.WEEK_OF_MONTH, distanceWeek);
        Calendar firstCalendar;
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, -6);
            firstCalendar = (Calendar) calendar.clone();
        } else {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            dayOfWeek = -(dayOfWeek - 1 - 1);
            firstCalendar = (Calendar) calendar.clone();
            firstCalendar.add(Calendar.DAY_OF_WEEK, dayOfWeek);
        }
        for (int i = 0; i < 7; i++) {
            // Cloning on each pass keeps firstCalendar on Monday, so each day is i days after it
            // rather than a running sum.
            calendar = (Calendar) firstCalendar.clone();
            calendar.add(Calendar.DAY_OF_WEEK, i);
            result.add(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar));
        }
        return result;
    }

    /**
     * Maps 1..7 to Monday..Sunday mark views; any other value falls back to Monday.
     */
    private TextView getWeekMarkView(int dayOfWeek) {
        switch (dayOfWeek) {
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
            default:
                return txvMondayMark;
        }
    }

    private TextView getWeekView(int dayOfWeek) {
        switch (dayOfWeek) {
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
     * Builds exactly seven rows, one per weekday of the selected week. A day with a stored plan
     * uses that plan, and the plan is flagged in unAuditPlanMap when its status is "01". A day
     * with no plan gets an empty entity and is flagged in unPlanMap.
     */
    private List<MS136_WorkRecordScoreEntity> getWorkPlanEntitys() {
        List<MS136_WorkRecordScoreEntity> mList = new ArrayList<>();
        List<String> listDate = dayOfWeek(distanceWeek);//从周一到周日的时间
        unAuditPlanMap.clear();
        unPlanMap.clear();
        List<MS136_WorkRecordScoreEntity> planList = mWorkPlanDao.getPlanList(listDate.get(0), listDate.get(6));//日计划信息
        Map<String, MS136_WorkRecordScoreEntity> planKeyValueMap = new LinkedHashMap<>();
        for (MS136_WorkRecordScoreEntity entity : planList) {
            if (!TextUtils.isEmpty(entity.getPlanDate())) {
                // Plans are matched to days by the date part only; if two plans share a date, the
                // later one in the list replaces the earlier.
                planKeyValueMap.put(entity.getPlanDate().substring(0, 10), entity);
            }
        }
        MS136_WorkRecordScoreEntity entity;
        String date;
        for (int i = 0; i <= 6; i++) {
            date = listDate.get(i);
            entity = planKeyValueMap.get(date.substring(0, 10));//根据时间取
            if (entity != null) {
                entity.weekName = "周" + intWeekNum[i];
                if ("01".equals(entity.getWorkStatus())) {//未审核
                    unAuditPlanMap.put(date.substring(0, 10), true);
                }
            } else {
                // Placeholder row: it carries only the weekday name and the full date-time string,
                // so the adapter shows empty text in its fields.
                entity = new MS136_WorkRecordScoreEntity();
                entity.weekName = "周" + intWeekNum[i];
                entity.setPlanDate(date);
                unPlanMap.put(date.substring(0, 10), true);
            }
            mList.add(entity);
        }
        return mList;
    }

    /**
     * Loads the key-value pairs for "C239" on the first call and then returns the cached map.
     */
    private Map<String, String> getWorkTypeList() {
        if (mWorkTypeKeyVlaueMap == null) {
            mWorkTypeKeyVlaueMap = SCM04_LesseeKey.getKeyValues("C239");
        }
        return mWorkTypeKeyVlaueMap;
    }

    private void initTextview(List<String> listDate) {
        if (listDate != null && listDate.size() >= 7) {
            // The header always uses today's weekday index here, even when another week is shown;
            // onClick resets it afterwards to the selected day.
            txvDate.setText(listDate.get(dayOfWeek - 1).substring(0, 10));
            txvMonday.setText(listDate.get(0).substring(8, 10));
            txvTuesday.setText(listDate.get(1).substring(8, 10));
            txvWednesday.setText(listDate.get(2).substring(8, 10));
            txvThursday.setText(listDate.get(3).substring(8, 10));
            txvFriday.setText(listDate.get(4).substring(8, 10));
            txvSaturday.setText(listDate.get(5).substring(8, 10));
            txvSunday.setText(listDate.get(6).substring(8, 10));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lastWeek:
                distanceWeek--;
                refreshView();
                // The header must be set after refreshView, because refreshView's initTextview
                // resets it to today's weekday. This line shows the highlighted day's date in the
                // new week.
                txvDate.setText(dayOfWeek(distanceWeek).get(getListViewPosition(mlastClickView.getId())).substring(0, 10));
                break;
            case R.id.nextWeek:
                distanceWeek++;
                refreshView();
                txvDate.setText(dayOfWeek(distanceWeek).get(getListViewPosition(mlastClickView.getId())).substring(0, 10));
                break;
            case R.id.txtCurrentWeek:
                distanceWeek = 0;
                refreshView();
                txvDate.setText(dayOfWeek(distanceWeek).get(getListViewPosition(mlastClickView.getId())).substring(0, 10));
                break;
            case R.id.txvFriday:
            case R.id.txvMonDay:
            case R.id.txvSaturday:
            case R.id.txvSunday:
            case R.id.txvThursday:
            case R.id.txvTuesday:
            case R.id.txvWednesday:
                // Rows are in weekday order, so a label's position 0..6 is also its list row.
                listview.setSelection(getListViewPosition(v.getId()));
                if (mlastClickView != null) {
                    mlastClickView.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
                }
                ((TextView) v).setTextColor(ContextCompat.getColor(this, R.color.other_button_text_color_secondary));
                mlastClickView = (TextView) v;
                txvDate.setText(dayOfWeek(distanceWeek).get(getListViewPosition(v.getId())).substring(0, 10));
                break;
            case R.id.btnLeft:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proof_work_plan);
        this.mWorkPlanDao = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.title_work_proof_review);
        txvDate = (TextView) findViewById(R.id.txvDate);
        findViewById(R.id.lastWeek).setOnClickListener(this);
        findViewById(R.id.nextWeek).setOnClickListener(this);
        findViewById(R.id.txtCurrentWeek).setOnClickListener(this);
        txvMonday = (TextView) findViewById(R.id.txvMonDay);
        txvMonday.setOnClickListener(this);
        txvMondayMark = (TextView) findViewById(R.id.txvMondayMark);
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

        // Converts Calendar's Sunday-first numbering to Monday-first: Monday 2 becomes 1, and
        // Sunday 1 becomes 0, which is then turned into 7.
        dayOfWeek = VSfaInnerClock.getCurrentCalendar().get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }
        mlastClickView = getWeekView(dayOfWeek);
        mlastClickView.setTextColor(ContextCompat.getColor(this, R.color.other_button_text_color_secondary));

        listview = (ListView) findViewById(R.id.listView);
        // Loading the rows here also fills the flag maps that setTextViewWeekMark reads at the end
        // of this method.
        mWeekContentAdapter = new WeekContentAdapter(this, getWorkPlanEntitys());
        listview.setAdapter(mWeekContentAdapter);
        //默认选中相应的日期
        listview.setSelection(dayOfWeek - 1);
        List<String> listDate = dayOfWeek(distanceWeek);
        initTextview(listDate);
        setTextViewWeekMark();
    }

    private void refreshView() {
        List<String> listDate = dayOfWeek(distanceWeek);
        initTextview(listDate);
        // getWorkPlanEntitys must run before setTextViewWeekMark below, since it refills the maps
        // that method reads.
        mWeekContentAdapter.setOriginalItems(getWorkPlanEntitys());
        mWeekContentAdapter.refresh();
        // Scrolls to today's weekday row, not to the last clicked day.
        listview.setSelection(dayOfWeek - 1);
        setTextViewWeekMark();
    }

    /**
     * 日期是否有未制定计划或未审核计划做标识
     */
    private void setTextViewWeekMark() {
        List<String> listDate = dayOfWeek(distanceWeek);
        for (int i = 0; i < 7; i++) {
            String date = listDate.get(i).substring(0, 10);
            TextView mTextView = getWeekMarkView(i + 1);
            // A missing plan (red) is checked before an unaudited plan (yellow); in any one load a
            // date is added to at most one of the two maps.
            if (unPlanMap.get(date) == null && unAuditPlanMap.get(date) == null) {
                mTextView.setBackgroundResource(0);
            } else if (unPlanMap.get(date) != null && unPlanMap.get(date)) {
                mTextView.setBackgroundResource(R.drawable.back_group_red_round);
            } else if (unAuditPlanMap.get(date) != null && unAuditPlanMap.get(date)) {
                mTextView.setBackgroundResource(R.drawable.back_group_yellow_round);
            } else {
                mTextView.setBackgroundResource(0);
            }
        }
    }

    /**
     * 选中日期跳转到listView相应位置
     *
     * @param id 控件ID
     * @return 位置
     */
    private int getListViewPosition(int id) {
        // Converts a day label's id to its 0..6 row; any other id gives 0, which is Monday.
        int position = 0;
        switch (id) {
            case R.id.txvFriday:
                position = 4;
                break;
            case R.id.txvMonDay:
                position = 0;
                break;
            case R.id.txvSaturday:
                position = 5;
                break;
            case R.id.txvSunday:
                position = 6;
                break;
            case R.id.txvThursday:
                position = 3;
                break;
            case R.id.txvTuesday:
                position = 1;
                break;
            case R.id.txvWednesday:
                position = 2;
                break;
        }
        return position;
    }

    /**
     * Fills one list row per day with its weekday name, planned and actual morning and afternoon
     * addresses, planned content, efficiency and summary.
     */
    static class WeekContentAdapter extends BaseAdapterEx3<MS136_WorkRecordScoreEntity> {

        public WeekContentAdapter(Context context, List<MS136_WorkRecordScoreEntity> items) {
            super(context, R.layout.proof_work_review_list_item_jmlmf, items);
        }

        @Override
        public void convertView(ViewHolder holder, MS136_WorkRecordScoreEntity item) {
            //设置是周几
            holder.getTextView(R.id.txvAMWeek).setText(item.weekName);
            //设置计划地址
            holder.getTextView(R.id.txvAddress_AM).setText(TextUtils.valueOfNoNull(item.getAMPlanAddress()));
            holder.getTextView(R.id.txvAddress_PM).setText(TextUtils.valueOfNoNull(item.getPMPlanAddress()));
            //设置计划内容
            holder.getTextView(R.id.txvAMContent).setText(TextUtils.valueOfNoNull(item.getAMPlanContent()));
            //设置实际地址
            holder.getTextView(R.id.autoCompleteTextView_AM).setText(TextUtils.valueOfNoNull(item.getAMActualAddress()));
            holder.getTextView(R.id.autoCompleteTextView_PM).setText(TextUtils.valueOfNoNull(item.getPMActualAddress()));
            //设置效率
            holder.getTextView(R.id.txvInfo).setText(String.format("%s%%", NumberUtils.getPrice(Utils.obj2BigDecimal(item.getEffeciency()).multiply(BigDecimal.valueOf(100)))));
            //备注
            holder.getTextView(R.id.txvRemark).setText(TextUtils.valueOfNoNull(item.getSummaryContent()));
        }
    }

}
