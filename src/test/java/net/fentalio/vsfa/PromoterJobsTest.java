package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fentalio.vsfa.v003v.component.CalendarGridView;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSelectModeActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.PromotionAttendanceActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.PromotionAttendanceTodayRecordActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.PromotionAttendanceTodayRecordV2Activity;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleApprovalDetailActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleApprovalListActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleV1Activity;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleV2AddActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleV2CalendarActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleV2DetailActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleV2ListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/** Promoter attendance (v101v): the week schedule, its approval, the sign-in against it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)
public class PromoterJobsTest {
    private static final String PLANS = "AttendanceManage.PromotionPlan";
    private static final String XS01 = "p0000000-0000-4000-8000-000000000001";
    private static final String STORE = "c0000000-0000-4000-8000-000000000005";   // 人民广场便利店, beside the phone's fix
    private static final String CX01 = "p0000000-0000-4000-8000-000000000002";

    @Rule
    public final StartPath path = new StartPath(false);

    @Before
    public void setUp() throws Exception {
        PhotoAndCameraJobsTest.backCamera(new Color(200, 120, 40));
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    /** The CompoundButton of the shift in the row of the store on that day (0 = Monday) of the week grid. */
    private static CompoundButton shift(ExpandableListView grid, int day, String store, String shift) {
        ExpandableListAdapter adapter = grid.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(day); i++) {
            View row = adapter.getChildView(day, i, false, null, grid);
            if (!store.contentEquals(((TextView) row.findViewById(R.id.txvStoreName)).getText())) continue;
            ViewGroup shifts = row.findViewById(R.id.layout);
            for (int j = 0; j < shifts.getChildCount(); j++)
                if (shift.contentEquals(((CompoundButton) shifts.getChildAt(j)).getText()))
                    return (CompoundButton) shifts.getChildAt(j);
        }
        throw new AssertionError("no " + store + " " + shift + " on day " + day);
    }

    private static void confirm() {
        StartPath.idle(Duration.ZERO);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPromoterSavesNextWeekAndTheServerKeepsItPending() {
        path.login("xs01");
        Activity list = path.openTile("排班计划", ScheduleV2ListActivity.class);
        list.findViewById(R.id.BtnRRight1).performClick();                   // 新增
        Activity add = path.settle(path.next());
        assertTrue(add instanceof ScheduleV2AddActivity);
        ExpandableListView grid = add.findViewById(R.id.exlvlistview);
        path.waitUntil(() -> grid.getExpandableListAdapter() != null && grid.getExpandableListAdapter().getGroupCount() == 7);
        for (int day = 0; day < 6; day++)
            shift(grid, day, "人民广场便利店", day < 3 ? "早班" : "晚班").performClick();
        add.findViewById(R.id.btnRight).performClick();                     // 保存 with a day left open
        StartPath.idle(Duration.ZERO);
        assertEquals("请排完7天再保存", StartPath.lastToast());
        shift(grid, 6, "好又多超市", "休息").performClick();
        add.findViewById(R.id.btnRight).performClick();
        confirm();                                                           // 确认保存？
        path.waitUntil(add::isFinishing);

        List<JsonObject> held = ServerState.records(PLANS);
        JsonObject plan = held.get(held.size() - 1);
        assertEquals(XS01, plan.get("PersonID").getAsString());
        assertEquals("0", plan.get("ApprovalStatus").getAsString());
        JsonArray days = plan.getAsJsonArray("Items");
        assertEquals(7, days.size());
        String monday = plan.get("PlanStartDate").getAsString();
        assertEquals(java.time.DayOfWeek.MONDAY, java.time.LocalDate.parse(monday).getDayOfWeek());
        assertEquals(java.time.LocalDate.parse(monday).plusDays(6).toString(), plan.get("PlanEndDate").getAsString());
        int early = 0;
        for (int i = 0; i < days.size(); i++)
            if ("20800000-0000-4000-8000-000000000001".equals(days.get(i).getAsJsonObject().get("PromotionFlightID").getAsString())) early++;
        assertEquals(3, early);
        path.returnResult(list, shadowOf(list).getNextStartedActivityForResult().intent, add);   // the list reloads
        path.settle(list);
        RecyclerListView rows = list.findViewById(android.R.id.list);
        path.waitUntil(() -> rows.getListAdapter().getCount() == 2);          // and this week's, passed
        assertTrue(StartPath.texts(rows.getListAdapter().getView(0, null, rows)).contains("待审核"));
        list.findViewById(R.id.BtnRRight1).performClick();                   // 新增 again: next week has its plan
        StartPath.idle(Duration.ZERO);
        assertTrue(StartPath.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("检测到下一周的排班计划已经存在,计划有变时对其编辑重新提交即可"));
    }

    @Test
    public void theSupervisorPassesAPendingWeekAndItBecomesThePromotersPlans() {
        path.login("zg01");
        Activity list = path.openTile("排班审核");
        assertTrue(list instanceof ScheduleApprovalListActivity);
        RecyclerListView rows = list.findViewById(android.R.id.list);
        path.waitUntil(() -> rows.getListAdapter() != null && rows.getListAdapter().getCount() == 1);   // 待审核: 李车销's week
        View row = rows.getListAdapter().getView(0, null, rows);
        assertTrue(StartPath.texts(row).containsAll(List.of("李车销", "待审核")));
        StartPath.tap(rows.getChildAt(0));
        Activity detail = path.settle(path.next());
        assertTrue(detail instanceof ScheduleApprovalDetailActivity);
        path.waitUntil(() -> ((TextView) detail.findViewById(R.id.txvApplyInfo)).getText().length() > 0);   // the plan is loaded
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutApproval).getVisibility());
        ExpandableListView grid = detail.findViewById(R.id.exlvlistview);
        assertTrue(shift(grid, 0, "好又多超市", "早班").isChecked());
        assertTrue(shift(grid, 4, "家家乐副食店", "全天班").isChecked());
        StartPath.tap(detail, R.id.btnPass);
        confirm();                                                           // 可以通过
        path.waitUntil(detail::isFinishing);

        JsonObject plan = ServerState.records(PLANS).get(0);
        assertEquals("1", plan.get("ApprovalStatus").getAsString());
        assertEquals("王主管", plan.get("ApprovalPersonName").getAsString());
        List<JsonObject> plans = ServerState.rows("MS207_PromotionPlan", Map.of("PersonID", CX01));
        assertEquals(7, plans.size());                                       // the week is 李车销's plan now
        path.returnResult(list, shadowOf(list).getNextStartedActivityForResult().intent, detail);
        path.waitUntil(() -> rows.getListAdapter().getCount() == 0);         // none waits any more
    }

    @Test
    public void aRejectedWeekKeepsTheReasonAndGivesNoPlans() {
        path.login("zg01");
        Activity list = path.openTile("排班审核");
        RecyclerListView rows = list.findViewById(android.R.id.list);
        path.waitUntil(() -> rows.getListAdapter() != null && rows.getListAdapter().getCount() == 1);
        StartPath.tap(rows.getChildAt(0));
        Activity detail = path.settle(path.next());
        path.waitUntil(() -> ((TextView) detail.findViewById(R.id.txvApplyInfo)).getText().length() > 0);   // the plan is loaded
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutApproval).getVisibility());
        StartPath.tap(detail, R.id.btnNoPass);
        StartPath.idle(Duration.ZERO);
        android.app.Dialog reasons = ShadowDialog.getLatestDialog();
        android.widget.Spinner reason = StartPath.find(reasons.getWindow().getDecorView(), android.widget.Spinner.class);
        assertEquals(3, reason.getAdapter().getCount());                    // SCM04 C270
        reason.setSelection(1);
        StartPath.idle(Duration.ZERO);
        assertEquals("班次安排不合理", ((TextView) reasons.findViewById(R.id.edtRemark)).getText().toString());
        reasons.findViewById(R.id.btnSave).performClick();
        path.waitUntil(detail::isFinishing);
        JsonObject plan = ServerState.records(PLANS).get(0);
        assertEquals("2", plan.get("ApprovalStatus").getAsString());
        assertEquals("班次安排不合理", plan.get("ApprovalRemark").getAsString());
        assertEquals(0, ServerState.rows("MS207_PromotionPlan", Map.of("PersonID", CX01)).size());
    }

    /** Takes the sign photo with the phone's camera and waits for the fix; then 确定 saves and uploads the record. */
    private Map<String, String> signWithPhotoAndFix(Activity sign) {
        GridView photos = sign.findViewById(R.id.gridView1);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);   // the take-photo cell
        path.photoFromCamera(sign);
        TextView where = sign.findViewById(R.id.txvShowLocation);
        path.waitUntil(() -> where.getText().length() > 0);
        StartPath.tap(sign, R.id.btnRight);                                 // 确定
        assertTrue(sign.isFinishing());
        List<Map<String, String>> held = new java.util.ArrayList<>();
        path.upload(() -> {
            held.clear();
            held.addAll(StartPath.serverRows("MS209_PromotionAttendance", "PersonID", XS01));
            return held.size() == 1;
        });
        return held.get(0);
    }

    @Test
    public void aPromoterSignsInForTodaysPlannedStoreAndShift() {
        path.login("xs01");
        Activity today = path.openTile("促销员考勤", PromotionAttendanceTodayRecordActivity.class);
        StartPath.tap(today, R.id.btnSignIn);
        Activity sign = path.next();
        assertTrue(sign instanceof PromotionAttendanceActivity);
        assertEquals("人民广场便利店", ((TextView) sign.findViewById(R.id.txvCustomerName)).getText().toString());   // today's plan (MS207)
        assertEquals("全天班", ((TextView) sign.findViewById(R.id.tvFlight)).getText().toString());
        Map<String, String> record = signWithPhotoAndFix(sign);
        assertEquals(STORE, record.get("CustomerID"));
        assertEquals("20800000-0000-4000-8000-000000000003", record.get("PromotionFlightID"));
        assertEquals("0", record.get("AttendanceType"));                   // 签到
        assertEquals(1, StartPath.serverRows("TS05_BLLPic", "FKID", record.get("TID")).size());
        StartPath.tap(today, R.id.btnRight);                                // 历史记录
        Activity history = path.next();
        ListView signs = StartPath.find(history.getWindow().getDecorView(), ListView.class);
        path.waitUntil(() -> signs.getAdapter() != null && signs.getAdapter().getCount() == 1);
        signs.performItemClick(signs.getAdapter().getView(0, null, signs), 0, 0);
        Activity review = path.next();
        assertEquals("人民广场便利店", ((TextView) review.findViewById(R.id.txvCustomerName)).getText().toString());
        assertEquals("全天班", ((TextView) review.findViewById(R.id.tvFlight)).getText().toString());
    }

    /** 促销员考勤 (V2) → 签到 → the customer picker → the store: the sign-in screen that opens for it. */
    private Activity signInV2At(String store) {
        path.login("xs01");
        Activity today = path.openTile("促销员考勤", PromotionAttendanceTodayRecordV2Activity.class);
        StartPath.tap(today, R.id.btnSignIn);
        Intent pickRequest = shadowOf(today).getNextStartedActivityForResult().intent;
        Activity picker = path.settle(path.open(pickRequest));
        assertTrue(picker instanceof CustomerListSelectModeActivity);
        ListView stores = picker.findViewById(android.R.id.list);
        path.waitUntil(() -> stores.getAdapter() != null && stores.getAdapter().getCount() > 0);
        int at = -1;
        for (int i = 0; i < stores.getAdapter().getCount(); i++)
            if (stores.getAdapter().getItem(i) instanceof CustomerEntity && store.equals(((CustomerEntity) stores.getAdapter().getItem(i)).getCustomerName()))
                at = i;
        stores.performItemClick(stores.getAdapter().getView(at, null, stores), at, at);
        path.returnResult(today, pickRequest, picker);
        Activity sign = path.next();
        assertEquals(store, ((TextView) sign.findViewById(R.id.txvCustomerName)).getText().toString());
        return sign;
    }

    @Test
    public void aPromoterPicksTheStoreAndSignsInWithoutAShift() {
        Activity sign = signInV2At("人民广场便利店");
        assertEquals(View.GONE, ((View) sign.findViewById(R.id.tvFlight).getParent()).getVisibility());
        Map<String, String> record = signWithPhotoAndFix(sign);
        assertEquals(STORE, record.get("CustomerID"));
        assertTrue(record.get("AttendanceType") == null || record.get("AttendanceType").isEmpty());
    }

    @Test
    public void theFirstScheduleListsThePlansFromTodayAndDownloadsAWeekPassedMeanwhile() {
        path.login("xs01");
        Activity schedule = path.openTile("排班计划", ScheduleV1Activity.class);
        ListView plans = schedule.findViewById(R.id.listView);
        assertEquals(1, plans.getAdapter().getCount());                   // today's plan (MS207)
        assertTrue(StartPath.texts(plans.getAdapter().getView(0, null, plans)).containsAll(List.of("人民广场便利店", "全天班")));
        // meanwhile xs01's next week is sent and zg01 passes it, as their phones do
        JsonArray week = new JsonArray();
        LocalDate monday = LocalDate.now(ZoneId.of("GMT+8")).with(DayOfWeek.MONDAY).plusWeeks(1);
        for (int day = 0; day < 7; day++) {
            JsonObject item = new JsonObject();
            item.addProperty("PlanDate", monday.plusDays(day).toString());
            item.addProperty("CustomerID", "c0000000-0000-4000-8000-000000000001");
            item.addProperty("PromotionFlightID", "20800000-0000-4000-8000-000000000001");
            week.add(item);
        }
        JsonObject save = new JsonObject();
        save.add("NeedSavedList", week);
        ServerState.call(PLANS + ".Save", "a0000000-0000-4000-8000-000000000001", XS01, save);
        List<JsonObject> held = ServerState.records(PLANS);
        JsonObject pass = new JsonObject();
        pass.addProperty("Ms301Tid", held.get(held.size() - 1).get("TID").getAsString());
        pass.addProperty("ApprovalStatus", "1");
        ServerState.call(PLANS + ".PlanAudit", "a0000000-0000-4000-8000-000000000003", "p0000000-0000-4000-8000-000000000003", pass);
        schedule.findViewById(R.id.btnRefresh).performClick();              // downloads the attendance data
        path.waitUntil(() -> plans.getAdapter().getCount() == 8);
        assertEquals(List.of(monday.plusDays(6).toString(), "好又多超市", "早班"), StartPath.texts(plans.getAdapter().getView(7, null, plans)));
    }

    @Test
    public void aPassedWeekIsChangedAndWaitsForApprovalAgain() {
        path.login("xs01");
        Activity list = path.openTile("排班计划", ScheduleV2ListActivity.class);
        RecyclerListView rows = list.findViewById(android.R.id.list);
        path.waitUntil(() -> rows.getListAdapter() != null && rows.getListAdapter().getCount() == 1);   // this week's, passed
        StartPath.tap(rows.getChildAt(0));
        Activity detail = path.settle(path.next());
        assertTrue(detail instanceof ScheduleV2DetailActivity);
        TextView status = detail.findViewById(R.id.txvApprovalStatus);
        path.waitUntil(() -> status.getText().length() > 0);
        assertEquals("审核通过", status.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnRight).getVisibility());   // 编辑: this week may change
        detail.findViewById(R.id.btnRight).performClick();
        Intent editRequest = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity edit = path.settle(path.open(editRequest));
        ExpandableListView grid = edit.findViewById(R.id.exlvlistview);
        path.waitUntil(() -> grid.getExpandableListAdapter() != null && grid.getExpandableListAdapter().getGroupCount() == 7);
        assertTrue(shift(grid, 4, "人民广场便利店", "全天班").isChecked());
        shift(grid, 4, "人民广场便利店", "早班").performClick();                 // Friday: the early shift instead
        assertTrue(!shift(grid, 4, "人民广场便利店", "全天班").isChecked());
        edit.findViewById(R.id.btnRight).performClick();
        confirm();
        path.waitUntil(edit::isFinishing);

        JsonObject plan = ServerState.records(PLANS).get(1);
        assertEquals("3", plan.get("ApprovalStatus").getAsString());        // 变更待审核
        JsonArray days = plan.getAsJsonArray("Items");
        assertEquals(7, days.size());
        String friday = LocalDate.parse(plan.get("PlanStartDate").getAsString()).plusDays(4).toString();
        for (int i = 0; i < days.size(); i++) {
            JsonObject day = days.get(i).getAsJsonObject();
            assertEquals(day.get("PlanDate").getAsString().equals(friday) ? "20800000-0000-4000-8000-000000000001" : "20800000-0000-4000-8000-000000000003",
                    day.get("PromotionFlightID").getAsString());
        }
        path.returnResult(detail, editRequest, edit);
        assertTrue(detail.isFinishing());                                   // back to the list, which reloads
    }

    @Test
    public void theCalendarMarksTheDaysOfThePlannedShifts() {
        path.login("xs01");
        Activity list = path.openTile("排班计划", ScheduleV2ListActivity.class);
        StartPath.tap(list, R.id.BtnRRight2);                               // 日历
        Activity calendar = path.settle(path.next());
        assertTrue(calendar instanceof ScheduleV2CalendarActivity);
        CalendarGridView month = calendar.findViewById(R.id.popupwindow_calendar);
        TextView shown = calendar.findViewById(R.id.popupwindow_calendar_month);
        String now = shown.getText().toString();
        assertEquals(java.util.List.of("下月"), StartPath.texts(calendar.findViewById(R.id.popupwindow_calendar_next_month)));
        StartPath.tap(calendar, R.id.popupwindow_calendar_next_month);
        org.junit.Assert.assertNotEquals(now, shown.getText().toString());
        assertEquals(java.util.List.of("上月"), StartPath.texts(calendar.findViewById(R.id.popupwindow_calendar_last_month)));
        StartPath.tap(calendar, R.id.popupwindow_calendar_last_month);     // back to this month
        assertEquals(now, shown.getText().toString());
        String today = LocalDate.now(ZoneId.of("GMT+8")).toString();       // this week's plan is passed: 全天班 every day
        int at = -1;
        for (int i = 0; i < month.getAdapter().getCount(); i++)
            if (today.equals(month.getAdapter().getItem(i))) at = i;
        int cell = at;
        path.waitUntil(() -> StartPath.texts(month.getAdapter().getView(cell, null, month)).contains("全天班"));
    }

    @Test
    public void aSignInFarFromTheStoreIsRefused() {
        Activity sign = signInV2At("好又多超市");                              // 5 km from the phone's fix, beyond CM02's 500 m
        GridView photos = sign.findViewById(R.id.gridView1);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        path.photoFromCamera(sign);
        TextView where = sign.findViewById(R.id.txvShowLocation);
        path.waitUntil(() -> where.getText().length() > 0);
        StartPath.tap(sign, R.id.btnRight);
        StartPath.idle(Duration.ZERO);
        assertEquals("不在签到范围", StartPath.lastToast());
        assertTrue(!sign.isFinishing());
        assertEquals(0, new net.fentalio.vsfa.v101v.attendance.promotion.MS209_PromotionAttendanceEntity.Dao(sign).getTodayRecord().size());
    }

    @Test
    public void theApprovalTabsListThePlansOfTheirStatus() {
        path.login("zg01");
        Activity list = path.openTile("排班审核");
        RecyclerListView rows = list.findViewById(android.R.id.list);
        path.waitUntil(() -> rows.getListAdapter() != null && rows.getListAdapter().getCount() == 1);   // 待审核: 李车销's
        assertTrue(((android.widget.RadioButton) list.findViewById(R.id.btn0)).isChecked());
        StartPath.tap(list, R.id.btn1);   // 审核通过
        path.waitUntil(() -> StartPath.texts(rows.getListAdapter().getView(0, null, rows)).contains("张业务"));
        assertEquals(1, rows.getListAdapter().getCount());
        assertTrue(StartPath.texts(rows.getListAdapter().getView(0, null, rows)).contains("审核通过"));
        StartPath.tap(list, R.id.btn2);   // 审核不通过: none
        path.waitUntil(() -> rows.getListAdapter().getCount() == 0);
    }

    @Test
    public void aPromoterSignsOutOfTodaysPlannedShift() {
        path.login("xs01");
        Activity today = path.openTile("促销员考勤", PromotionAttendanceTodayRecordActivity.class);
        StartPath.tap(today, R.id.btnSignOut);
        Activity sign = path.next();
        assertEquals("人民广场便利店", ((TextView) sign.findViewById(R.id.txvCustomerName)).getText().toString());   // the shift begun by now
        assertEquals("全天班", ((TextView) sign.findViewById(R.id.tvFlight)).getText().toString());
        Map<String, String> record = signWithPhotoAndFix(sign);
        assertEquals("20800000-0000-4000-8000-000000000003", record.get("PromotionFlightID"));
        assertEquals("1", record.get("AttendanceType"));                   // 签退
    }

    @Test
    public void theApprovalSearchFiltersByPersonNameAndStatus() {
        path.login("zg01");
        Activity list = path.openTile("排班审核");
        RecyclerListView rows = list.findViewById(android.R.id.list);
        path.waitUntil(() -> rows.getListAdapter() != null && rows.getListAdapter().getCount() == 1);   // 待审核: 李车销's
        list.findViewById(R.id.btnSearch).performClick();
        StartPath.idle(Duration.ZERO);
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.edtPersonName)).setText("张");
        search.findViewById(R.id.btnSave).performClick();                   // 待审核 of 张: none
        path.waitUntil(() -> rows.getListAdapter().getCount() == 0);
        list.findViewById(R.id.btnSearch).performClick();
        StartPath.idle(Duration.ZERO);
        search = ShadowDialog.getLatestDialog();
        assertEquals("张", ((TextView) search.findViewById(R.id.edtPersonName)).getText().toString());
        GridView statuses = search.findViewById(R.id.gridView);
        statuses.performItemClick(statuses.getAdapter().getView(1, null, statuses), 1, 1);   // 审核通过
        search.findViewById(R.id.btnSave).performClick();
        path.waitUntil(() -> rows.getListAdapter().getCount() == 1);
        assertTrue(StartPath.texts(rows.getListAdapter().getView(0, null, rows)).containsAll(List.of("张业务", "审核通过")));
    }
}
