package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v101v.attendance.AttendanceMenuActivity;
import net.fentalio.vsfa.v101v.attendance.SignOutActivity;
import net.fentalio.vsfa.v101v.attendance.approval.LeaveApprovalActivity;
import net.fentalio.vsfa.v101v.attendance.approval.LeaveApprovalListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Attendance (v101v): the KQ menus, leave approval. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class AttendanceJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    @Test
    public void theAttendanceMenuOffersEachKqJobAndASignOutIsKeptAndUploaded() {
        // the day's rule (MS15) lets a sign-out through at any hour of the test: work ends at 00:00, the
        // latest sign-out is 24 h after it
        java.util.Map<String, String> rule = new java.util.HashMap<>(StartPath.serverRows("MS15_AttendanceSet", "TID", "90000000-0000-4000-8000-000000000400").get(0));
        rule.put("SignOutime", "00:00");
        rule.put("LeaveDifftime", "0");
        rule.put("LeaveAbsenteeismDifftime", "0");
        rule.put("MaxEndSignOutDifftime", "1440");
        stubs.server.ServerState.upload("MS15_AttendanceSet", rule);
        path.login("xs01");
        Activity menu = path.openTile("考勤管理");
        assertTrue(menu instanceof AttendanceMenuActivity);
        GridView grid = menu.findViewById(R.id.gridView1);
        List<String> names = new ArrayList<>();
        int signOut = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) grid.getAdapter().getItem(i);
            names.add(String.valueOf(item.Name));
            if ("签退".contentEquals(String.valueOf(item.Name))) signOut = i;
        }
        assertEquals(List.of("考勤", "签退", "出发签到", "到达签到", "请假", "出差"), names);
        grid.performItemClick(null, signOut, 0);
        Activity screen = path.next();
        assertTrue(screen instanceof SignOutActivity);
        assertEquals("签退", ((TextView) screen.findViewById(R.id.btnRight)).getText().toString());
        TextView location = screen.findViewById(R.id.txvShowLocation);
        path.waitUntil(() -> location.getText().toString().contains("121.4737"));   // the phone's fix
        ((TextView) screen.findViewById(R.id.edtMark)).setText("拜访结束");
        StartPath.tap(screen, R.id.btnRight);                              // 签退 (no sign-in today: an exception sign-in first)
        path.waitUntil(screen::isFinishing);
        String record = net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT TID FROM MS16_Attendance WHERE AttendanceType = '1' AND Remark = ?1", new String[]{"拜访结束"});
        org.junit.Assert.assertNotNull("MS16 sign-out", record);
        path.upload();
        path.waitUntil(() -> !StartPath.serverRows("MS16_Attendance", "TID", record).isEmpty());
        java.util.Map<String, String> held = StartPath.serverRows("MS16_Attendance", "TID", record).get(0);
        assertEquals("05", held.get("StatusKey"));                         // between the end of work and the latest sign-out
        path.waitUntil(() -> !StartPath.serverRows("MS16_Attendance", "TID", held.get("SignInID")).isEmpty());
        assertEquals("04", StartPath.serverRows("MS16_Attendance", "TID", held.get("SignInID")).get(0).get("StatusKey"));
    }

    @Test
    public void aLeaveRequestIsPassedAndTheServerKeepsTheApproval() {
        path.login("zg01");
        Activity list = path.openTile("请假审批");
        assertTrue(list instanceof LeaveApprovalListActivity);
        ListView rows = list.findViewById(R.id.lvApprocal);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        assertEquals("共1条数据", ((TextView) list.findViewById(R.id.txvAllData)).getText().toString());
        assertTrue(((android.widget.RadioButton) list.findViewById(R.id.rbtnToAudit)).isChecked());   // the list it opens on
        for (int id : new int[]{R.id.btnPass, R.id.btnNoPass, R.id.checkBox, R.id.txvAll})
            assertFalse(list.findViewById(id).isShown());                  // no batch decision on this list
        assertTrue(list.findViewById(R.id.edtSearch).isShown());
        assertEquals("搜索", ((TextView) list.findViewById(R.id.btnSearch)).getText().toString());   // by the person's name
        StartPath.tapRow(rows, rows.getHeaderViewsCount());
        Activity detail = path.next();
        assertTrue(detail instanceof LeaveApprovalActivity);
        assertEquals("年假", ((TextView) detail.findViewById(R.id.tvVacationType)).getText().toString());
        ((TextView) detail.findViewById(R.id.edtApprovalRemark)).setText("同意");
        detail.findViewById(R.id.btnPass).performClick();
        path.waitUntil(detail::isFinishing);
        java.util.Map<String, String> held = StartPath.serverRows("MS17_VacationRecord", "TID", "17000000-0000-4000-8000-000000000001").get(0);
        assertEquals("1", held.get("ApprovalStatus"));
        assertEquals("同意", held.get("ApprovalRemark"));
        assertEquals("王主管", held.get("ApprovalPersonName"));
    }

    @Test
    public void aRequestDecidedMeanwhileIsNotDecidedAgain() {
        path.login("zg01");
        ListView rows = path.openTile("请假审批").findViewById(R.id.lvApprocal);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Activity detail = path.next();
        stubs.server.ServerState.upload("MS17_VacationRecord", java.util.Map.of("TID", "17000000-0000-4000-8000-000000000001", "ApprovalStatus", "2"));   // another manager's rejection
        detail.findViewById(R.id.btnPass).performClick();
        path.waitUntil(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("已审批"));
        assertTrue(!detail.isFinishing());
        assertEquals("2", StartPath.serverRows("MS17_VacationRecord", "TID", "17000000-0000-4000-8000-000000000001").get(0).get("ApprovalStatus"));
    }

    @Test
    public void aLeaveOneDayOverTheMaximumAcrossALeapYearEndIsRefused() {
        path.login("xs01");
        Activity menu = path.openTile("考勤管理");
        GridView grid = menu.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if ("请假".contentEquals(String.valueOf(((MenuItem) grid.getAdapter().getItem(i)).Name)))
                grid.performItemClick(null, i, 0);
        StartPath.tap(path.next(), R.id.btnRight);                         // 新增
        Activity form = path.next();
        StartPath.tap(form, R.id.llabsence);
        StartPath.idle(java.time.Duration.ZERO);
        ListView types = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lvSingleChoice);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        StartPath.idle(java.time.Duration.ZERO);
        int max = net.fentalio.vsfa.v002v.entity.CM01_LesseeCM.getMaxApplyLeaveDays();
        java.time.LocalDate end = java.time.LocalDate.of(2025, 1, 1), start = end.minusDays(max + 1);   // 2024 is a leap year
        ((TextView) form.findViewById(R.id.tv_startdate)).setText(start + " 09:00");
        ((TextView) form.findViewById(R.id.tv_endDate)).setText(end + " 09:00");
        ((TextView) form.findViewById(R.id.edtMark)).setText("年底探亲");
        StartPath.tap(form, R.id.btnRight);                                // 保存
        StartPath.idle(java.time.Duration.ZERO);
        assertEquals("最多允许请假" + max + "天", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /**
     * 考勤管理 → the menu's 请假 or 出差 → 新增: the type picked from the seeded ones (the dialog's
     * single-choice list), the end a day after the start on the picker, the remark typed → 保存 → 是.
     */
    private void request(String menuName, int type, String typeName, String remark) {
        Activity menu = path.openTile("考勤管理");
        GridView grid = menu.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (menuName.contentEquals(String.valueOf(((MenuItem) grid.getAdapter().getItem(i)).Name)))
                grid.performItemClick(null, i, 0);
        Activity list = path.next();
        StartPath.tap(list, R.id.btnRight);                                // 新增
        Activity form = path.next();
        assertEquals(menuName + "类型", ((TextView) form.findViewById(R.id.tvAttendanceType)).getText().toString());
        StartPath.tap(form, R.id.llabsence);                               // the types
        StartPath.idle(java.time.Duration.ZERO);
        ListView types = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lvSingleChoice);
        assertEquals(menuName.equals("请假") ? 4 : 3, types.getAdapter().getCount());   // SCM03 VacationType / OfficeType
        types.performItemClick(types.getAdapter().getView(type, null, types), type, type);
        StartPath.idle(java.time.Duration.ZERO);
        assertEquals(typeName, ((TextView) form.findViewById(R.id.tvabsence)).getText().toString());
        StartPath.tap(form, R.id.tv_endDate);                              // the picker, on today
        StartPath.idle(java.time.Duration.ZERO);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.DatePicker date = picker.findViewById(R.id.datePicker1);
        java.time.LocalDate end = java.time.LocalDate.of(date.getYear(), date.getMonth() + 1, date.getDayOfMonth()).plusDays(1);
        date.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        picker.findViewById(R.id.btnConfirm).performClick();
        StartPath.idle(java.time.Duration.ZERO);
        ((TextView) form.findViewById(R.id.edtMark)).setText(remark);
        assertEquals("保存", ((TextView) form.findViewById(R.id.btnRight)).getText().toString());
        StartPath.tap(form, R.id.btnRight);                                // 保存 → 是
        StartPath.idle(java.time.Duration.ZERO);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        path.waitUntil(form::isFinishing);
    }

    /** The request's row in the app's table (typed remark) and on the server: the rep's, pending, of the type. */
    private void assertKeptAndUploaded(String table, String remark, String typeKey) {
        String tid = net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT TID FROM " + table + " WHERE Remark = ?1 AND VacationTypeKey = ?2", new String[]{remark, typeKey});
        org.junit.Assert.assertNotNull(table, tid);
        path.upload();
        path.waitUntil(() -> !StartPath.serverRows(table, "TID", tid).isEmpty());
        java.util.Map<String, String> held = StartPath.serverRows(table, "TID", tid).get(0);
        assertEquals("a0000000-0000-4000-8000-000000000001", held.get("AccountID"));
        assertEquals("p0000000-0000-4000-8000-000000000001", held.get("PersonID"));
        assertEquals("张业务", held.get("PersonName"));
        assertEquals("0", held.get("ApprovalStatus"));
        assertEquals("0", held.get("IsDelete"));
        assertTrue(held.get("EndDateTime").compareTo(held.get("StartDateTime")) > 0);
    }

    @Test
    public void aLeaveRequestOfASeededTypeIsTheRepsAndUploaded() {
        path.login("xs01");
        request("请假", 1, "病假", "发烧就医");
        assertKeptAndUploaded("MS17_VacationRecord", "发烧就医", "02");
    }

    @Test
    public void aTripRequestOfASeededTypeIsTheRepsAndUploaded() {
        path.login("xs01");
        request("出差", 2, "公司会议", "杭州季度会");
        assertKeptAndUploaded("MS18_OfficeRecord", "杭州季度会", "03");
    }
    /** A pending request of xs01 (an MS17 leave or MS18 trip row) as his phone uploads it: applied on a day, for a day. */
    private static void uploadRequest(String table, String tid, String typeKey, String appliedOn, String day) {
        java.util.Map<String, String> row = new java.util.HashMap<>();
        row.put("TID", tid);
        row.put("AccountID", "a0000000-0000-4000-8000-000000000001");
        row.put("PersonID", "p0000000-0000-4000-8000-000000000001");
        row.put("PersonName", "张业务");
        row.put("VacationTypeKey", typeKey);
        row.put("ApplyDateTime", appliedOn + " 09:00:00 000");
        row.put("StartDateTime", day + " 09:00:00 000");
        row.put("EndDateTime", day + " 18:00:00 000");
        row.put("ApprovalStatus", "0");
        row.put("DomainID", "d0000000-0000-4000-8000-000000000001");
        row.put("IsDelete", "0");
        stubs.server.ServerState.upload(table, row);
    }

    @Test
    public void aTripRequestIsRejectedAndTheServerKeepsTheRejection() {
        String trip = "18000000-0000-4000-8000-000000000001";
        uploadRequest("MS18_OfficeRecord", trip, "02", "2026-12-11", "2026-12-23");   // 客户洽谈
        path.login("zg01");
        Activity list = path.openTile("请假审批");
        ListView rows = list.findViewById(R.id.lvApprocal);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        int at = rows.getHeaderViewsCount();
        while (!trip.equals(((net.fentalio.vsfa.v101v.attendance.approval.LeaveApprovalEntity) rows.getAdapter().getItem(at)).getTID())) at++;
        rows.performItemClick(null, at, 0);
        Activity detail = path.next();
        assertEquals("客户洽谈", ((TextView) detail.findViewById(R.id.tvVacationType)).getText().toString());   // SCM03 OfficeType
        ((TextView) detail.findViewById(R.id.edtApprovalRemark)).setText("行程冲突");
        detail.findViewById(R.id.btnNoPass).performClick();                // 不通过 (tag 2)
        path.waitUntil(detail::isFinishing);
        java.util.Map<String, String> held = StartPath.serverRows("MS18_OfficeRecord", "TID", trip).get(0);
        assertEquals("2", held.get("ApprovalStatus"));
        assertEquals("行程冲突", held.get("ApprovalRemark"));
        assertEquals("0", StartPath.serverRows("MS17_VacationRecord", "TID", "17000000-0000-4000-8000-000000000001").get(0).get("ApprovalStatus"));
    }

    @Test
    public void theLeaveApprovalListLoadsItsNextPageFromTheFooter() {
        for (int i = 2; i <= 12; i++)                                          // eleven more requests of xs01
            uploadRequest("MS17_VacationRecord", String.format("17000000-0000-4000-8000-0000000001%02d", i), "01",
                    String.format("2026-11-%02d", i), String.format("2026-12-%02d", i));
        path.login("zg01");
        Activity list = path.openTile("请假审批");
        ListView rows = list.findViewById(R.id.lvApprocal);
        java.util.function.IntSupplier items = () -> rows.getAdapter() == null ? 0 : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
        path.waitUntil(() -> items.getAsInt() > 0);
        assertEquals("共12条数据", ((TextView) list.findViewById(R.id.txvAllData)).getText().toString());
        assertEquals(10, items.getAsInt());                                  // the first page
        rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();   // the footer: 加载更多
        path.waitUntil(() -> items.getAsInt() == 12);
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = rows.getHeaderViewsCount(); i < rows.getHeaderViewsCount() + items.getAsInt(); i++)
            ids.add(((net.fentalio.vsfa.v101v.attendance.approval.LeaveApprovalEntity) rows.getAdapter().getItem(i)).getTID());
        assertEquals(12, ids.size());                                        // no row twice
    }
}
