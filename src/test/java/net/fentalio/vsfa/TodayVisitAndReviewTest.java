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
import net.fentalio.vsfa.v031v.worktemplate.type09.WorkType09DetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.Predicate;

import stubs.server.ServerState;

/** The today-visits (v104v), the visit history, the plan calendar and the routes. Each saved visit is checked in the app's DB and on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class TodayVisitAndReviewTest extends VisitFlowBase {
    @Test
    public void todayVisitOfADownloadedCustomerIsSaved() {
        MainManagerActivity main = login("xs01");
        Activity visit = todayVisitOfADownloadedCustomer(main, "联华便利店");
        saveVisit(visit);
        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS23_Visit WHERE CustomerID = ?", "c0000000-0000-4000-8000-000000000002");
        assertNotNull("MS23_Visit", visitId);
        path.upload(() -> !ServerState.rows("MS23_Visit", java.util.Map.of("TID", visitId)).isEmpty());
        Activity today = todayScreen.get();   // back on 重点关注客户: its 地图 and 列表 tabs turn the pages
        androidx.viewpager.widget.ViewPager pages = today.findViewById(R.id.viewPager1);
        StartPath.tap(today, R.id.btnUnPlanned);
        assertEquals(1, pages.getCurrentItem());
        StartPath.tap(today, R.id.btnPlanned);
        assertEquals(0, pages.getCurrentItem());
        todayScreen.pause().stop().destroy();   // the user leaves it: its locating and map stop
    }

    @Test
    public void routeSelectedTodayVisitIsSaved() {
        MainManagerActivity main = login("xs01");
        Activity routes = openTile(main, "路线拜访");   // no route chosen today yet: the route list first
        clickRow(routes.findViewById(R.id.listView), "周一线路");
        Activity today = path.open(next(TodayVisitManagerActivity_RouteSelected.class));
        assertEquals("90000000-0000-4000-8000-000000000001", DBHelper.getStringByArgs(
                "SELECT RouteID FROM MS169_RouteUseRecord WHERE IFNULL(WorkTemplateID, '') = ''"));
        androidx.viewpager.widget.ViewPager pages = today.findViewById(R.id.viewPager1);
        StartPath.tap(today, R.id.btnUnPlanned);   // 计划外, and back to 计划内
        assertEquals(1, pages.getCurrentItem());
        StartPath.tap(today, R.id.btnPlanned);
        assertEquals(0, pages.getCurrentItem());
        AdapterView<?> list = path.waitFor(() -> listIn(today, R.id.todayvisit_lv));
        clickRow(list, "家家乐副食店");   // its one visit type (常规拜访) starts the visit
        saveVisit(path.open(next(WorkManagerActivity.class)));
        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS23_Visit WHERE CustomerID = ?", "c0000000-0000-4000-8000-000000000003");
        assertNotNull("MS23_Visit", visitId);
        path.upload(() -> !ServerState.rows("MS23_Visit", java.util.Map.of("TID", visitId)).isEmpty()
                && !ServerState.rows("MS169_RouteUseRecord", java.util.Map.of("RouteID", "90000000-0000-4000-8000-000000000001")).isEmpty());
        Activity again = path.settle(path.open(today.getIntent()));   // back on the list: the visit counts
        assertTrue(StartPath.texts(again.getWindow().getDecorView()).contains("已拜访：1"));
        AdapterView<?> rows = path.waitFor(() -> listIn(again, R.id.todayvisit_lv));   // the store's row reads 已拜访, a tap refuses a second visit
        View row = StartPath.tapRow((android.widget.AbsListView) rows, positionOf(rows, item -> "家家乐副食店".equals(nameOf(item))));
        assertTrue(StartPath.texts(row).toString(), String.join(" ", StartPath.texts(row)).contains("已拜访"));
        StartPath.idle(Duration.ZERO);   // the toast is posted
        assertEquals("已拜访", StartPath.lastToast());
    }

    /** zg01 (主管) has his own visitor type (MS27): 重点关注客户 stays open on its 列表 tab, titled with it; 下载 opens the online search. */
    @Test
    public void aManagersFocusCustomersOpenWithHisVisitorType() {
        MainManagerActivity main = login("zg01");
        Activity today = openTile(main, "重点关注客户");
        assertFalse(today.isFinishing());
        assertEquals("主管检核（主管检核）", text(today, R.id.txvTitle));
        assertTrue(((android.widget.RadioButton) today.findViewById(R.id.btnPlanned)).isChecked());   // 列表, its first page
        assertEquals("下载", text(today, R.id.btnRight));
        StartPath.tap(today, R.id.btnRight);
        next(CustomerDownloadOnlineSettingActivity.class);
    }

    /** cx01 (车销员) has his own visitor type (MS27): with the van out (出车), 路线拜访 → 车销线路 stays open, titled with it, and lists the route's stores (RS14). */
    @Test
    public void aVanSalesmansRouteVisitListsHisRoutesStores() {
        Activity today = vanSalesRouteVisit(login("cx01"));
        assertFalse(today.isFinishing());
        assertEquals("车销线路（车销员）", text(today, R.id.txvTitle));
        AdapterView<?> list = path.waitFor(() -> listIn(today, R.id.todayvisit_lv));
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            shown.addAll(StartPath.texts(((ListAdapter) list.getAdapter()).getView(i, null, list)));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("好又多超市", "联华便利店", "新华经销商")));
        assertFalse(shown.contains("家家乐副食店"));   // his store (RS07) but not on the route
    }

    /** cx01 logged in, the van goes out (出车), 路线拜访 (线路选择) → 车销线路: the today-visit's screen. */
    private Activity vanSalesRouteVisit(MainManagerActivity main) {
        VanSalesJobsTest.depart(path, main);
        Activity routes = openTile(main, "路线拜访");
        assertEquals("线路选择", text(routes, R.id.txvTitle));
        clickRow(routes.findViewById(R.id.listView), "车销线路");
        return path.open(next(TodayVisitManagerActivity_RouteSelected.class));
    }

    /**
     * The same screen's 计划外 page (no plan of today on cx01's phone) after xs01's route visits on the same phone: xs01
     * chooses 周一线路 in 路线拜访 and visits 好又多超市 and 联华便利店, 退出登录, cx01 → 继续切换 → 登录 (his own route list,
     * vanSalesRouteVisit). The page reads none visited, and 联华便利店, whose back-office order DD202612010002 the van's
     * download handed over at 出车 (its delivery task, records/DeliveryTask.Task.json), reads 待配送.
     */
    @Test
    public void aVanSalesmansUnplannedStoreWithAnOrderOnTheVanReadsToDeliver() {
        MainManagerActivity main = login("xs01");
        clickRow(openTile(main, "路线拜访").findViewById(R.id.listView), "周一线路");
        Intent routeVisit = next(TodayVisitManagerActivity_RouteSelected.class);
        for (String store : new String[]{"好又多超市", "联华便利店"}) {
            Activity route = path.settle(path.open(routeVisit));   // (after a visit: back on the list)
            clickRow(path.waitFor(() -> listIn(route, R.id.todayvisit_lv)), store);
            saveVisit(path.open(next(WorkManagerActivity.class)));
        }
        path.upload(() -> ServerState.rows("MS23_Visit", java.util.Map.of()).size() == 2);
        AfterLoginJobsTest.switchTo(path, AfterLoginJobsTest.logOut(path, main), "cx01");

        Activity today = vanSalesRouteVisit(path.syncAndOpenMain());
        StartPath.tap(today, R.id.btnUnPlanned);
        AdapterView<?> list = VisitStepsTest.fragment((androidx.fragment.app.FragmentActivity) today, "CustomerListFragment_UnPlanned").findViewById(R.id.todayvisit_lv);
        int position = path.waitFor(() -> positionOf(list, item -> "联华便利店".equals(nameOf(item))));
        java.util.List<String> shown = StartPath.texts(today.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("已拜访：0"));
        View row = ((ListAdapter) list.getAdapter()).getView(position, null, list);
        assertEquals("待配送", ((android.widget.TextView) row.findViewById(R.id.txvStatus)).getText().toString());
    }

    @Test
    public void visitHistoryListsTheSavedWorkRecord() {
        MainManagerActivity main = login("xs01");
        saveVisit(pickCustomer(openTile(main, "计划拜访"), "好又多超市"));
        String recordId = assertVisitSaved("50000000-0000-4000-8000-000000000001", "c0000000-0000-4000-8000-000000000001");
        Activity history = path.openTile(main, VisitListActivity.class);
        AdapterView<?> list = history.findViewById(R.id.lv_review_visit);
        clickRow(list, "好又多超市");
        Intent detail = next(VisitDetailActivity.class);
        assertEquals(recordId, detail.getStringExtra("visitTID"));
        Activity shown = path.open(detail);
        assertEquals("好又多超市", text(shown, R.id.txvWorkVisitCustomer));
    }

    @Test
    public void visitPlanCalendarDayListsThePlannedCustomers() {
        MainManagerActivity main = login("xs01");
        Activity routes = openTile(main, "线路拜访");   // today's plan becomes the route's
        clickRow(routes.findViewById(R.id.listView), "周一线路");
        StartPath.tap(path.open(next(WorkBySelectRouteDetailActivity.class)), R.id.btnRight);   // 确认
        next(CustomerListPlanRouteActivity.class);   // saved
        Activity calendar = path.openTile(main, RouteActivity.class);
        AdapterView<?> days = calendar.findViewById(R.id.popupwindow_calendar);
        String month = text(calendar, R.id.popupwindow_calendar_month);
        StartPath.tap(calendar, R.id.popupwindow_calendar_next_month);   // 下月, and 上月 back
        org.junit.Assert.assertNotEquals(month, text(calendar, R.id.popupwindow_calendar_month));
        StartPath.tap(calendar, R.id.popupwindow_calendar_last_month);
        assertEquals(month, text(calendar, R.id.popupwindow_calendar_month));
        String today = VSfaInnerClock.getCurrentDateTime4DB().substring(0, 10);
        int position = path.waitFor(() -> positionOf(days, today::equals));
        days.performItemClick(days.getChildAt(position), position, position);
        Activity customers = path.open(next(RouteCustomerListActivity.class));
        AdapterView<?> list = customers.findViewById(android.R.id.list);
        path.waitUntil(() -> list.getCount() == 3);   // RS14: the route's three stores
        assertTrue(positionOf(list, item -> "家家乐副食店".equals(nameOf(item))) != null);
    }

    @Test
    public void routesListTheirCustomers() {
        MainManagerActivity main = login("xs01");
        Activity routes = path.openTile(main, RouteSelectedModeActivity.class);
        clickRow(routes.findViewById(R.id.listView), "周一线路");
        Activity customers = path.open(next(RouteSelectedModeCustomerListActivity.class));
        AdapterView<?> list = customers.findViewById(android.R.id.list);
        path.waitUntil(() -> list.getCount() == 3);   // RS14: the route's three stores
        assertTrue(positionOf(list, item -> "家家乐副食店".equals(nameOf(item))) != null);
    }
}
