/*
 * Builds the work-proof menu. It shows today's plan and audit text, then fills a grid with one
 * cell per clock-out rule from the database. Unless the LH dev build flag is set, it adds summary,
 * plan and review cells, whose activity classes depend on the JMLMF lessee setting. Rules with
 * type key "02" are held in mMenuItemCheLiang instead of the grid, so the vehicle proof can be
 * opened directly when the launching intent asks for it. Each tap or auto-open goes through
 * startMenu, which applies weekday, time-window and count checks before starting the target
 * activity with the item's Bundle as extras. The items are rebuilt on every resume.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v108v.proof.entity.CM14_ClockOutRuleEntity;
import net.fentalio.vsfa.v108v.proof.entity.MS136_WorkRecordScoreEntity;

@SuppressWarnings("unused")
public class WorkProofMenuActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Keys of the Bundle that addProof builds for each rule item; startMenu passes that Bundle on
     * as intent extras. The limit count is stored as an int and the other values as strings.
     */
    public final static String EXTRA_KEY_INT_LIMIT_COUNT = "LimitCount";

    public final static String EXTRA_KEY_STR_START_TIME = "limt_start_time";

    public final static String EXTRA_KEY_STR_END_TIME = "limt_end_time";

    public final static String EXTRA_KEY_STR_RULE_ID = "rule_id";

    /**
     * Boolean extra read from the intent that starts this activity. When true, onCreate opens the
     * vehicle proof item at once and then finishes this menu.
     */
    public final static String EXTRA_KEY_BOL_AUTO_OPEN_CLGZ = "是否自动打开车辆举证模块";

    /**
     * Carries the whole clock-out rule entity as JSON, so the opened screen receives the full rule
     * and not just the separate fields.
     */
    public final static String EXTRA_KEY_STR_WORK_MENU_ENTITY_JSON = "举证菜单模板Entity对应的JSON";

    /**
     * Set by addProof to the last rule item with type key "02"; it never enters the grid and stays
     * null when no such rule exists.
     */
    private MenuItem mMenuItemCheLiang;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proof_work_main);

        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_work_proof);

        // Plan and audit text for the current DB date. When no entity is found, both views show
        // "无" (none).
        MS136_WorkRecordScoreEntity entity = new MS136_WorkRecordScoreEntity.WorkProofPlanDao(this).getCurrentDayPlanAndAuditContent(VSfaInnerClock.getCurrentDateTime4DB());
        TextView txvAuditContent = (TextView)findViewById(R.id.txvAuditContent);
        TextView txvPlanContent = (TextView)findViewById(R.id.txvPlanContent);
        if(entity != null)
        {
            // In JMLMF plan mode only the AM plan content is shown. Otherwise the AM and PM parts
            // are shown together, each replaced by "无" when empty, or a single "无" when both are
            // empty.
            if(CM01_LesseeCM.isEnableWorkPlan4JMLMF()){
                txvPlanContent.setText(TextUtils.isEmpty(entity.getAMPlanContent()) ? "无" : entity.getAMPlanContent());
            }else {
                if (TextUtils.isEmpty(entity.getAMPlanContent()) && TextUtils.isEmpty(entity.getPMPlanContent())) {
                    txvPlanContent.setText("无");
                } else if (TextUtils.isEmpty(entity.getAMPlanContent())) {
                    txvPlanContent.setText("上午计划内容：无\n\n下午计划内容：" + entity.getPMPlanContent());
                } else if (TextUtils.isEmpty(entity.getPMPlanContent())) {
                    txvPlanContent.setText("上午计划内容：" + entity.getAMPlanContent() + "\n\n下午计划内容：无");
                } else {
                    txvPlanContent.setText("上午计划内容：" + entity.getAMPlanContent() + "\n\n下午计划内容：" + entity.getPMPlanContent());
                }
            }
            if(TextUtils.isEmpty(entity.getAuditContent()))
            {
                txvAuditContent.setText("无");
            }else{
                txvAuditContent.setText(entity.getAuditContent());
            }
        }else{
            txvPlanContent.setText("无");
            txvAuditContent.setText("无");
        }


        GridView gridView = (GridView) findViewById(R.id.gridView);
        // getMenuItems must run before the auto-open check below, because addProof fills
        // mMenuItemCheLiang as a side effect.
        mInnerGridViewAdapter = new InnerGridViewAdapter(this, getMenuItems());
        gridView.setAdapter(mInnerGridViewAdapter);
        gridView.setOnItemClickListener(this);

        Intent intent = getIntent();
        // If auto-open is requested but no vehicle rule was found, an error box is shown and the
        // rest of onCreate is skipped. Otherwise the vehicle item goes through the same checks as
        // a tap, and the menu finishes even when a check blocks it.
        if (intent.getBooleanExtra(EXTRA_KEY_BOL_AUTO_OPEN_CLGZ,false)) {
            if (mMenuItemCheLiang == null) {
                MessageUtils.showErrorMessageBox(this,"未检测到车辆举证配置","需要到后台工作举证设置里配置车辆举证",true);
                return;
            }
            startMenu(mMenuItemCheLiang);
            finish();
        }

        // The LH dev build hides the plan panel; getMenuItems also leaves out the summary, plan
        // and review cells in that build.
        if (BuildConfig.IS_DEV_FOR_LH) {
            findViewById(R.id.layoutPlan).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResumeNow() {
        // Rebuilding the list re-reads the rules and re-evaluates the time and count badges,
        // because getView computes them from the current clock and database.
        mInnerGridViewAdapter.setItems(getMenuItems());
        mInnerGridViewAdapter.refresh();
    }


    private InnerGridViewAdapter mInnerGridViewAdapter;

    /**
     * Binds each MenuItem into a grid cell. getView fills the supplied convertView without a null
     * check and runs one database query per limited item each time it binds a cell.
     */
    public static class InnerGridViewAdapter extends BaseAdapterEx2<MenuItem> {
        public InnerGridViewAdapter(Context context, List<MenuItem> items) {
            super(context, R.layout.grid_view_item_height_warp, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, MenuItem entity) {
            ImageView imgModuleImage = (ImageView) convertView.findViewById(R.id.imgModuleImage);
            TextView txvModuleName = (TextView) convertView.findViewById(R.id.txvModuleName);
            TextView txvModuleInfo = (TextView) convertView.findViewById(R.id.txvModuleInfo);

            if (TextUtils.isEmpty(entity.Info)) {
                txvModuleInfo.setVisibility(View.GONE);
            } else {
                txvModuleInfo.setText(entity.Info);
                txvModuleInfo.setVisibility(View.VISIBLE);
            }
            // A cell with neither Name nor NameResId is drawn empty. Otherwise a missing image
            // falls back to the launcher icon, and Name takes precedence over NameResId.
            if (entity.Name == null && entity.NameResId == -1) {
                imgModuleImage.setImageDrawable(null);
                txvModuleName.setText("");
            } else {
                imgModuleImage.setImageResource(entity.ImageResId == -1 ? R.mipmap.ic_launcher : entity.ImageResId);
                if (entity.Name != null) {
                    txvModuleName.setText(entity.Name);
                } else {
                    txvModuleName.setText(entity.NameResId);
                }
            }
            ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            // The status icon is reset first because cells can be reused. The two checks below may
            // show the disabled icon or the corner icon; when both apply, the corner icon, set
            // later, wins.
            imgStatus.setVisibility(View.INVISIBLE);

            if (CM01_LesseeCM.isWorkProofEnableIndependentMode()) {
                if (entity.Args != null) {
                    if (!BaseWorkProofActivity.isTimeCanDoItAndNoTip(entity.Args)) {
                        imgStatus.setImageResource(R.drawable.ic_menu_disabled);
                        imgStatus.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (entity.Args != null) {
                // A limit of 0 or less means unlimited. With a limit of 2, the scalar for this
                // rule id and the current date time is read as the count, and a count of 2 or more
                // shows the corner badge.
                final int limitCount = Utils.obj2int(entity.Args.getInt(EXTRA_KEY_INT_LIMIT_COUNT), 0);
                if (limitCount >= 1) {
                    final String ruleTid = entity.Args.getString(EXTRA_KEY_STR_RULE_ID, "");
                    final int actualCount = Utils.obj2int(DBHelper.getScalarByArgs(R.string.get_sql_clock_out_proof_state, new String[]{ruleTid, VSfaInnerClock.getCurrentDateTime4DB()}), 0);
                    if (actualCount >= limitCount) {
                        imgStatus.setImageResource(R.drawable.ic_corner);
                        imgStatus.setVisibility(View.VISIBLE);
                    }
                }
            }

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startMenu(((MenuItem)parent.getAdapter().getItem(position)));
    }

    /**
     * Decides whether and where a tapped item opens. Plan items are refused on weekends, proof
     * items take their own routing, and summary items are refused before the summary end time.
     * Anything that is not refused starts ClassType with the non-empty Args and the menu name.
     */
    private void startMenu(MenuItem menuItem){

        if (menuItem == null || menuItem.ClassType == null) {
            return;
        }

        Intent intent;
        // The plan class compared against is chosen from the current JMLMF setting, matching the
        // class getMenuItems assigned.
        if (menuItem.ClassType ==
                (CM01_LesseeCM.isEnableWorkPlan4JMLMF() ? WorkPlan4JMLMFActivity.class : WorkPlanActivity.class)) {

            // 周末无法提报
            int dayOfWeek = VSfaInnerClock.getCurrentCalendar().get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                ToastEx.makeTextAndShowShort("周六周日无法提报");
                return;
            }

        } else {

        if (menuItem.ClassType == WorkProofInActivity.class || menuItem.ClassType == WorkProofIn4VehicleActivity.class) {
            if (CM01_LesseeCM.isWorkProofEnableIndependentMode()) {
                // In independent mode an item without Args cannot be checked and is ignored.
                // isCanDoIt receives the window, limit and rule id, and a false result stops here.
                if (menuItem.Args == null) {
                    return;
                }
                if (!BaseWorkProofActivity.isCanDoIt(menuItem.Args.getString(EXTRA_KEY_STR_START_TIME), menuItem.Args.getString(EXTRA_KEY_STR_END_TIME), menuItem.Args.getInt(EXTRA_KEY_INT_LIMIT_COUNT), menuItem.Args.getString(EXTRA_KEY_STR_RULE_ID))) {
                    return;
                }
                intent = new Intent(mContext, menuItem.ClassType);
                intent.putExtras(menuItem.Args);
                startActivity(intent);
                return;
            }

            // Outside independent mode, both proof types open the proof list instead of their own
            // screen. The Args are copied only when the Bundle has entries.
            intent = new Intent(this, WorkProofInListActivity.class);
            if (menuItem.Args != null && menuItem.Args.size() > 0)
                intent.putExtras(menuItem.Args);
            startActivity(intent);
            return;

        } else if(menuItem.ClassType == (CM01_LesseeCM.isEnableWorkPlan4JMLMF() ? WorkSummary4JMLMFActivity.class : WorkSummaryActivity.class)){

            // 没到总结时间不允许提交
            Calendar currentCalendar = VSfaInnerClock.getCurrentCalendar();
            // The summary end time is placed on today's date. Before that time, a toast names the
            // item by Name or, when Name is empty, by NameResId. An unparsable time yields null,
            // before(null) is false, and the summary opens.
            if(currentCalendar.before(getNewCalendarByTime(currentCalendar, CM01_LesseeCM.isEnableWorkPlan4JMLMF() ? WorkSummary4JMLMFActivity.getPROOF_END_TIME() : WorkSummaryActivity.getPROOF_END_TIME())))
            {
                ToastEx.makeTextAndShowShort(String.format("不在规定时间内，无法%s", TextUtils.isEmpty(menuItem.Name) ? getString(menuItem.NameResId) : menuItem.Name));
                return;
            }

        }}

        intent = new Intent(this, menuItem.ClassType);
        if (menuItem.Args != null && menuItem.Args.size() > 0)
            intent.putExtras(menuItem.Args);
        // The menu name extra is always put, and is null for items labelled only by a resource id.
        intent.putExtra(MenuItem.EXTRA_KEY_STR_MENU_NAME, menuItem.Name);
        startActivity(intent);
    }

    /**
     * Proof rule cells come first, then the summary, plan and review cells in that order.
     */
    private List<MenuItem> getMenuItems() {
        List<MenuItem> menuItemList = new ArrayList<>();
        addProof(menuItemList);
        if(!BuildConfig.IS_DEV_FOR_LH) {
            if (CM01_LesseeCM.isEnableWorkPlan4JMLMF()) {
                MenuItem itemSum = new MenuItem();
                itemSum.NameResId = R.string.label_proof_work_summary;
                itemSum.ImageResId = R.drawable.ic_work_sum;
                itemSum.ClassType = WorkSummary4JMLMFActivity.class;

                // 总结按钮增加后缀描述[提报开始时间后]
                itemSum.Info = WorkSummary4JMLMFActivity.getPROOF_END_TIME() + "后";
                menuItemList.add(itemSum);
                MenuItem item = new MenuItem();
                item.NameResId = R.string.title_work_proof;
                item.ImageResId = R.drawable.ic_work_plan_up;
                item.ClassType = WorkPlan4JMLMFActivity.class;
                menuItemList.add(item);
                MenuItem itemReview = new MenuItem();
                itemReview.NameResId = R.string.label_proof_work_review;
                itemReview.ImageResId = R.drawable.ic_work_plan_sel;
                itemReview.ClassType = WorkReview4JMLMFActivity.class;
                menuItemList.add(itemReview);
            } else {
                MenuItem itemSum = new MenuItem();
                itemSum.NameResId = R.string.label_proof_work_summary;
                itemSum.ImageResId = R.drawable.ic_work_sum;
                itemSum.ClassType = WorkSummaryActivity.class;
                // Info shows the summary end time followed by "后" (after).
                itemSum.Info = WorkSummaryActivity.getPROOF_END_TIME()+"后";
                menuItemList.add(itemSum);

                MenuItem item = new MenuItem();
                item.NameResId = R.string.title_work_proof;
                item.ImageResId = R.drawable.ic_work_plan_up;
                item.ClassType = WorkPlanActivity.class;
                menuItemList.add(item);

                MenuItem itemReview = new MenuItem();
                itemReview.NameResId = R.string.label_proof_work_review;
                itemReview.ImageResId = R.drawable.ic_work_plan_sel;
                itemReview.ClassType = WorkReviewActivity.class;
                menuItemList.add(itemReview);
            }
        }
        return menuItemList;
    }



    /**
     * Turns each rule from getList4MenuPosition2 into a MenuItem. Its Bundle holds the time
     * window, limit, rule id, entity JSON and the rule name under "TITLE". This method also
     * configures the right header button, and it runs again on every resume.
     */
    private void addProof(List<MenuItem> menuItemList) {
        CM14_ClockOutRuleEntity.Dao dao = new CM14_ClockOutRuleEntity.Dao(this);
        List<CM14_ClockOutRuleEntity> list = dao.getList4MenuPosition2();
        for (CM14_ClockOutRuleEntity entity : list) {
            MenuItem menuItem = new MenuItem();

            // The end time placed on today's date picks the icon. With no end time the calendar
            // stays null, and addProof_getIcon returns the orange icon.
            Calendar calendar = null;
            if(!TextUtils.isEmpty(entity.getEndTime())) {
                calendar = getNewCalendarByTime(VSfaInnerClock.getCurrentCalendar(), entity.getEndTime());
            }

            Bundle args = new Bundle();
            args.putString(EXTRA_KEY_STR_START_TIME,entity.getStartTime());
            args.putString(EXTRA_KEY_STR_END_TIME,entity.getEndTime());
            args.putString(EXTRA_KEY_STR_WORK_MENU_ENTITY_JSON,JsonUtils.toJson(entity));
            args.putString(EXTRA_KEY_STR_RULE_ID,entity.getTID());
            args.putInt(EXTRA_KEY_INT_LIMIT_COUNT, Utils.obj2int(entity.getLimitCount(), 0));
            args.putString("TITLE",entity.getClockOutRuleName());

            menuItem.Name = entity.getClockOutRuleName();
            menuItem.Info = addProof_getInfo(entity);
            menuItem.ImageResId = addProof_getIcon(calendar);
            // Type key "02" selects the vehicle proof screen. Such an item replaces
            // mMenuItemCheLiang instead of joining the grid, so with several "02" rules only the
            // last one is kept.
            menuItem.ClassType = "02".equals(entity.getRuleTypeKey()) ? WorkProofIn4VehicleActivity.class : WorkProofInActivity.class;
            menuItem.Args = args;

            if ("02".equals(entity.getRuleTypeKey())) {
                mMenuItemCheLiang = menuItem;
            } else {
                menuItemList.add(menuItem);
            }
        }

        // In independent mode the right header button becomes a history link, guarded against
        // repeated clicks; otherwise the button is hidden.
        if(CM01_LesseeCM.isWorkProofEnableIndependentMode())
        {
            getTextView(R.id.btnRight).setText("举证历史");
            getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
                @Override
                public void onClickEx(View v) {
                    Intent intent = new Intent(mContext,WorkProofAllListActivity.class);
                    startActivity(intent);
                }
            });
        }else
        {
            getView(R.id.btnRight).setVisibility(View.GONE);
        }
    }

    /**
     * Picks an icon by which band of today the end time falls in, with 09:00, 12:00 and 18:00 as
     * boundaries; a time equal to a boundary falls in the earlier band. For example, an end time
     * of 08:30 gets rose, 11:30 red, 17:00 orange and 19:00 sky.
     */
    public static int addProof_getIcon(Calendar calendar) {
        int resId;
        if(calendar == null) {
            resId = R.drawable.ic_attendance_org;
        }else{
            Calendar AMBeginTime = getNewCalendarByTime(VSfaInnerClock.getCurrentCalendar(),"09:00:00");
            Calendar NoonBeginTime = getNewCalendarByTime(VSfaInnerClock.getCurrentCalendar(),"12:00:00");
            Calendar PMBeginTime = getNewCalendarByTime(VSfaInnerClock.getCurrentCalendar(),"18:00:00");

            if(calendar.before(AMBeginTime) || calendar.equals(AMBeginTime)) {
                resId = R.drawable.ic_attendance_rose;
            }else if(calendar.before(NoonBeginTime) || calendar.equals(NoonBeginTime)) {
                resId = R.drawable.ic_attendance_red;
            }else if(calendar.before(PMBeginTime) || calendar.equals(PMBeginTime)){
                resId = R.drawable.ic_attendance_org;
            }else{
                resId = R.drawable.ic_attendance_sky;
            }
        }
        return resId;
    }

    /**
     * Uses the first five characters (HH:mm) of each time. Start 08:00:00 and end 10:30:00 give
     * "08:00-10:30", only an end gives "10:30前" (before), only a start gives "08:00后" (after), and
     * neither gives an empty string. Any non-empty time must have at least five characters.
     */
    public static CharSequence addProof_getInfo(CM14_ClockOutRuleEntity entity) {
        if(!TextUtils.isEmpty(entity.getStartTime()) && !TextUtils.isEmpty(entity.getEndTime())) {
            return entity.getStartTime().substring(0, 5) + "-" + entity.getEndTime().substring(0, 5);
        }else if(TextUtils.isEmpty(entity.getStartTime()) && !TextUtils.isEmpty(entity.getEndTime())) {
            return entity.getEndTime().substring(0, 5) + "前";
        }else if(TextUtils.isEmpty(entity.getEndTime()) && !TextUtils.isEmpty(entity.getStartTime())) {
            return entity.getStartTime().substring(0, 5) + "后";
        }else{
            return "";
        }
    }

    /**
     * Parses time with the "HH:mm" pattern and copies the year, month and day of sourceCalendar
     * onto it, so "17:30" becomes 17:30 on the source's date. sourceCalendar itself is not
     * changed. Blank input or a parse failure returns null, and every caller must allow for that.
     */
    public static Calendar getNewCalendarByTime(Calendar sourceCalendar, String time) {
        Calendar result;
        try {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(time)) return null;
            Calendar calendar = DateTimeUtils.parseAsCalendar("HH:mm", time);
            calendar.set(sourceCalendar.get(Calendar.YEAR), sourceCalendar.get(Calendar.MONTH), sourceCalendar.get(Calendar.DAY_OF_MONTH));
            result = (Calendar) calendar.clone();
        } catch (ParseException e) {
            LogEx.w("WorkProofMenuActivity", "转换时间异常", e);
            result = null;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Only btnLeft registers this activity as its click listener, so every click here means
        // back.
        onBackPressed();
    }
}
