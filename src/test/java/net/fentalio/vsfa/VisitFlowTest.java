package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v040v.review.RouteActivity;
import net.fentalio.vsfa.v040v.review.RouteCustomerListActivity;
import net.fentalio.vsfa.v040v.review.RouteSelectedModeActivity;
import net.fentalio.vsfa.v040v.review.RouteSelectedModeCustomerListActivity;
import net.fentalio.vsfa.v040v.review.VisitDetailActivity;
import net.fentalio.vsfa.v040v.review.VisitListActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v102v.customer.CustomerDownloadOnlineSettingActivity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity_Downloaded;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity_RouteSelected;
import net.fentalio.vsfa.v104v.work.WorkManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.type01.CustomerListPlanRouteActivity;
import net.fentalio.vsfa.v031v.worktemplate.type02.WorkBySelectRouteDetailActivity;
import net.fentalio.vsfa.v031v.worktemplate.type08.CustomerListFragment_Visited;
import net.fentalio.vsfa.v031v.worktemplate.type09.WorkType09DetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Predicate;

import stubs.server.ServerState;

/** The work-template visits from their lists: 01 计划拜访, 02 线路拜访, 07 补访, 08 全部拜访, 09 任务拜访. Each saved visit is checked in the app's DB and on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VisitFlowTest extends VisitFlowBase {
    @Test
    public void plannedVisitOfTodaysPlanIsSavedAndUploaded() {
        MainManagerActivity main = login("xs01");
        Activity list = openTile(main, "计划拜访");
        assertEquals("计划:2", text(list, R.id.txvInfo1));
        assertEquals("二维码", list.findViewById(R.id.imgBtnQr).getContentDescription());
        StartPath.tap(list, R.id.imgBtnQr);   // the user's QR page
        next(net.fentalio.vsfa.v003v.component.WebActivity.class);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);   // back from it
        Activity visit = pickCustomer(list, "好又多超市");
        saveVisit(visit);
        assertVisitSaved("50000000-0000-4000-8000-000000000001", "c0000000-0000-4000-8000-000000000001");
        assertEquals("线内:1", text(path.settle(path.open(list.getIntent())), R.id.txvInfo2));   // back on the list: the planned store is in line
    }

    /** zg01 has the 计划拜访 template but no plan of today: xs01's plan rows (MS19) stay with xs01. */
    @Test
    public void anotherAccountsPlanIsNotOnTheList() {
        MainManagerActivity main = login("zg01");
        assertFalse(StartPath.texts(main.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("未拜访")));   // the tile counts no plan
        Activity list = openTile(main, "计划拜访");
        assertEquals("计划:0", text(list, R.id.txvInfo1));
    }

    /** With 设置's route-confirm box on, 确认 asks first; 下次不再提示 ticked, 确定 takes the route and turns the box off. */
    @Test
    public void routeVisitOnTheRouteChosenToday() {
        MainManagerActivity main = login("xs01");
        RadioGroup tabs = main.findViewById(R.id.radioGroup1);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if ("更多".contentEquals(((android.widget.TextView) tabs.getChildAt(i)).getText())) StartPath.tap(tabs.getChildAt(i));
        StartPath.tap(main, R.id.ibtnSetting);   // 更多 → 设置
        StartPath.tap(path.open(path.nextActivity()), R.id.layout_setting_select_route_and_ensure);
        Activity routes = openTile(main, "线路拜访");
        clickRow(routes.findViewById(R.id.listView), "周一线路");
        Activity detail = path.open(next(WorkBySelectRouteDetailActivity.class));
        StartPath.tap(detail, R.id.btnRight);   // 确认: today's route
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(java.util.List.of("确定选择该线路吗？", "下次不再提示", "取消", "确定"), StartPath.texts(ask.getWindow().getDecorView()));
        StartPath.tap(ask.findViewById(R.id.cb));
        StartPath.tap(ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Activity list = path.open(next(CustomerListPlanRouteActivity.class));
        assertFalse(new WorkBySelectRouteDetailActivity.DialogShowState().getIsShowEnsureAlertDialog());
        assertEquals("计划:3", text(list, R.id.txvInfo1));
        String routeUse = DBHelper.getStringByArgs("SELECT RouteID FROM MS169_RouteUseRecord WHERE WorkTemplateID = ?",
                "50000000-0000-4000-8000-000000000002");
        assertEquals("90000000-0000-4000-8000-000000000001", routeUse);
        Activity visit = pickCustomer(list, "联华便利店");
        saveVisit(visit);
        assertVisitSaved("50000000-0000-4000-8000-000000000002", "c0000000-0000-4000-8000-000000000002");
        assertFalse(ServerState.rows("MS169_RouteUseRecord", java.util.Map.of("RouteID", "90000000-0000-4000-8000-000000000001")).isEmpty());
    }

    @Test
    public void makeUpVisitMarksTheRepairVisitDone() {
        MainManagerActivity main = login("xs01");
        Activity list = openTile(main, "补访");
        assertEquals("计划:1", text(list, R.id.txvInfo1));
        Activity visit = pickCustomer(list, "家家乐副食店");
        saveVisit(visit);
        String recordId = assertVisitSaved("50000000-0000-4000-8000-000000001507", "c0000000-0000-4000-8000-000000000003");
        assertEquals(recordId, DBHelper.getStringByArgs(
                "SELECT WorkRecordID FROM MS255_RepairVisit WHERE IsCompleteVisit = '1' AND CustomerID = ?", "c0000000-0000-4000-8000-000000000003"));
        path.waitUntil(() -> !ServerState.rows("MS255_RepairVisit", java.util.Map.of("WorkRecordID", recordId, "IsCompleteVisit", "1")).isEmpty());
    }

    @Test
    public void visitAllListsEveryCustomer() {
        MainManagerActivity main = login("xs01");
        Activity all = openTile(main, "全部拜访");
        assertTrue(((android.widget.RadioButton) all.findViewById(R.id.btnPlanned)).isChecked());   // 全部, its first page
        assertEquals("附近客户", all.findViewById(R.id.imgBtnAdd).getContentDescription());
        StartPath.tap(all, R.id.imgBtnAdd);
        next(net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyFromRouteVisitActivity.class);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(all);   // back from it
        AdapterView<?> list = path.waitFor(() -> listIn(all, R.id.todayvisit_lv));
        clickRow(list, "家家乐副食店");
        saveVisit(path.open(next(WorkStepManagerActivity.class)));
        assertVisitSaved("50000000-0000-4000-8000-000000000005", "c0000000-0000-4000-8000-000000000003");
        Activity again = path.settle(path.open(all.getIntent()));   // back on the list
        StartPath.tap(again, R.id.btnUnPlanned);   // 已拜访: today's visited stores of the template
        AdapterView<?> visited = ((androidx.fragment.app.FragmentActivity) again).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CustomerListFragment_Visited).findFirst().get().getView().findViewById(R.id.todayvisit_lv);
        path.waitUntil(() -> visited.getCount() > 0);
        assertEquals(1, visited.getCount());
        assertEquals("家家乐副食店", nameOf(visited.getAdapter().getItem(0)));
    }

    @Test
    public void taskVisitOfATaskItemCountsTowardsTheTask() {
        MainManagerActivity main = login("xs01");
        // the back office renamed the task's store after the sync: the task's customers come down as the server holds them
        ServerState.upload("MS07_Customer", java.util.Map.of("TID", "c0000000-0000-4000-8000-000000000002", "CustomerName", "联华便利店世纪大道店"));
        Activity tasks = openTile(main, "任务拜访");
        assertTrue(text(tasks, R.id.txvTitle).startsWith("任务拜访"));
        assertEquals("搜索", ((android.widget.TextView) tasks.findViewById(R.id.edtSearch)).getHint().toString());
        StartPath.tap(tasks, R.id.edtSearch);   // the title bar, then the search above the list
        clickRow(tasks.findViewById(R.id.listView), "新品铺货检查");
        Activity items = path.open(next(WorkType09DetailActivity.class));
        clickRow(items.findViewById(R.id.listView), "联华便利店世纪大道店");   // the task's customers, downloaded
        saveVisit(path.open(next(WorkStepManagerActivity.class)));
        String recordId = assertVisitSaved("50000000-0000-4000-8000-000000001509", "c0000000-0000-4000-8000-000000000002");
        String task = "25700000-0000-4000-8000-000000001501";
        assertEquals(task, DBHelper.getStringByArgs("SELECT WorkTaskID FROM TS103_WorkTaskExec WHERE VisitID = ?", recordId));
        path.waitUntil(() -> !ServerState.rows("TS103_WorkTaskExec", java.util.Map.of("VisitID", recordId)).isEmpty());
    }
}
