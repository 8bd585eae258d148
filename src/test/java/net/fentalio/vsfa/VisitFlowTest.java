package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Predicate;

import stubs.server.ServerTables;

/**
 * The visits of the work templates (issue 15), as xs01 makes them: the template's tile on the work tab,
 * the customer from its list, the steps begin → finish, 保存; the visit's MS140_WorkRecord row in the app's
 * DB and its upload on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VisitFlowTest {
    private final TilePath tiles = new TilePath();
    private final StartPath path = tiles.path;

    @Before
    public void setUp() throws Exception {
        path.setUp();
    }

    @After
    public void tearDown() throws Exception {
        path.tearDown();
    }

    @Test
    public void plannedVisitOfTodaysPlanIsSavedAndUploaded() {
        MainManagerActivity main = login("xs01");
        Activity list = openTile(main, "计划拜访");
        assertEquals("计划:2", text(list, R.id.txvInfo1));
        Activity visit = pickCustomer(list, "好又多超市");
        saveVisit(visit);
        assertVisitSaved("50000000-0000-4000-8000-000000000001", "c0000000-0000-4000-8000-000000000001");
    }

    @Test
    public void routeVisitOnTheRouteChosenToday() {
        MainManagerActivity main = login("xs01");
        Activity routes = openTile(main, "线路拜访");
        clickRow(routes.findViewById(R.id.listView), "周一线路");
        Activity detail = path.open(next(WorkBySelectRouteDetailActivity.class));
        detail.findViewById(R.id.btnRight).performClick();   // 确定: today's route
        Activity list = path.open(next(CustomerListPlanRouteActivity.class));
        assertEquals("计划:3", text(list, R.id.txvInfo1));
        String routeUse = DBHelper.getStringByArgs("SELECT RouteID FROM MS169_RouteUseRecord WHERE WorkTemplateID = ?",
                "50000000-0000-4000-8000-000000000002");
        assertEquals("90000000-0000-4000-8000-000000000001", routeUse);
        Activity visit = pickCustomer(list, "联华便利店");
        saveVisit(visit);
        assertVisitSaved("50000000-0000-4000-8000-000000000002", "c0000000-0000-4000-8000-000000000002");
        assertTrue(ServerTables.rows("MS169_RouteUseRecord").stream()
                .anyMatch(r -> "90000000-0000-4000-8000-000000000001".equals(r.get("RouteID"))));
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
        path.waitUntil(() -> ServerTables.rows("MS255_RepairVisit").stream()
                .anyMatch(r -> recordId.equals(r.get("WorkRecordID")) && "1".equals(r.get("IsCompleteVisit"))));
    }

    @Test
    public void visitAllListsEveryCustomer() {
        MainManagerActivity main = login("xs01");
        Activity all = openTile(main, "全部拜访");
        AdapterView<?> list = path.waitFor(() -> listIn(all, R.id.todayvisit_lv));
        clickRow(list, "家家乐副食店");
        saveVisit(path.open(next(WorkStepManagerActivity.class)));
        assertVisitSaved("50000000-0000-4000-8000-000000000005", "c0000000-0000-4000-8000-000000000003");
    }

    @Test
    public void taskVisitOfATaskItemCountsTowardsTheTask() {
        MainManagerActivity main = login("xs01");
        Activity tasks = openTile(main, "任务拜访");
        clickRow(tasks.findViewById(R.id.listView), "新品铺货检查");
        Activity items = path.open(next(WorkType09DetailActivity.class));
        clickRow(items.findViewById(R.id.listView), "联华便利店");   // the task's customers, downloaded
        saveVisit(path.open(next(WorkStepManagerActivity.class)));
        String recordId = assertVisitSaved("50000000-0000-4000-8000-000000001509", "c0000000-0000-4000-8000-000000000002");
        String task = "25700000-0000-4000-8000-000000001501";
        assertEquals(task, DBHelper.getStringByArgs("SELECT WorkTaskID FROM TS103_WorkTaskExec WHERE VisitID = ?", recordId));
        path.waitUntil(() -> ServerTables.rows("TS103_WorkTaskExec").stream().anyMatch(r -> recordId.equals(r.get("VisitID"))));
    }

    @Test
    public void todayVisitOfADownloadedCustomerIsSaved() {
        MainManagerActivity main = login("xs01");
        // its screen, kept as the system keeps it: stopped while the search runs
        ActivityController<TodayVisitManagerActivity_Downloaded> screen = Robolectric.buildActivity(
                TodayVisitManagerActivity_Downloaded.class, clickTile(main, "重点关注客户")).setup();
        Activity today = screen.get();
        today.findViewById(R.id.btnRight).performClick();   // 下载: search the stores online
        Intent request = next(CustomerDownloadOnlineSettingActivity.class);
        screen.pause().stop();
        Activity search = path.open(request);
        search.findViewById(R.id.btnRight).performClick();
        path.waitUntil(search::isFinishing);
        screen.restart().start();
        shadowOf(today).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        screen.resume();
        AdapterView<?> list = path.waitFor(() -> listIn(today, R.id.todayvisit_lv));
        clickRow(list, "联华便利店");   // its one visit type (常规拜访) starts the visit
        Activity visit = path.open(next(WorkManagerActivity.class));
        saveVisit(visit);
        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS23_Visit WHERE CustomerID = ?", "c0000000-0000-4000-8000-000000000002");
        assertNotNull("MS23_Visit", visitId);
        tiles.upload(() -> ServerTables.rows("MS23_Visit").stream().anyMatch(r -> visitId.equals(r.get("TID"))));
    }

    @Test
    public void visitHistoryListsTheSavedWorkRecord() {
        MainManagerActivity main = login("xs01");
        saveVisit(pickCustomer(openTile(main, "计划拜访"), "好又多超市"));
        String recordId = assertVisitSaved("50000000-0000-4000-8000-000000000001", "c0000000-0000-4000-8000-000000000001");
        Activity history = tiles.openTile(main, VisitListActivity.class);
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
        Activity calendar = tiles.openTile(main, RouteActivity.class);
        AdapterView<?> days = calendar.findViewById(R.id.popupwindow_calendar);
        String today = VSfaInnerClock.getCurrentDateTime4DB().substring(0, 10);
        int position = path.waitFor(() -> positionOf(days, today::equals));
        days.performItemClick(days.getChildAt(position), position, position);
        Activity customers = path.open(next(RouteCustomerListActivity.class));
        AdapterView<?> list = customers.findViewById(android.R.id.list);
        path.waitUntil(() -> list.getCount() == 2);   // today's plan: 好又多超市, 联华便利店
        assertTrue(positionOf(list, item -> "联华便利店".equals(nameOf(item))) != null);
    }

    @Test
    public void routesListTheirCustomers() {
        MainManagerActivity main = login("xs01");
        Activity routes = tiles.openTile(main, RouteSelectedModeActivity.class);
        clickRow(routes.findViewById(R.id.listView), "周一线路");
        Activity customers = path.open(next(RouteSelectedModeCustomerListActivity.class));
        AdapterView<?> list = customers.findViewById(android.R.id.list);
        path.waitUntil(() -> list.getCount() == 3);   // RS14: the route's three stores
        assertTrue(positionOf(list, item -> "家家乐副食店".equals(nameOf(item))) != null);
    }

    @Test
    public void deliveryVisitOfACustomerWaitingForItsOrder() {
        MainManagerActivity main = login("xs01");
        Activity list = openTile(main, "配送拜访");
        assertEquals("未配送:1", text(list, R.id.txvInfo1));   // MS92: 家家乐副食店's order due today
        saveVisit(pickCustomer(list, "家家乐副食店"));
        assertVisitSaved("50000000-0000-4000-8000-000000001506", "c0000000-0000-4000-8000-000000000003");
    }

    @Test
    public void dealerVisitPicksADealer() {
        MainManagerActivity main = login("xs01");
        Activity dealers = openTile(main, "拜访经销商");
        saveVisit(pickCustomer(dealers, "新华经销商"));
        assertVisitSaved("50000000-0000-4000-8000-000000001511", "c0000000-0000-4000-8000-000000000004");
    }

    @Test
    public void promoterVisitPicksAPromotionStore() {
        MainManagerActivity main = login("xs01");
        Activity stores = openTile(main, "促销员拜访");
        saveVisit(pickCustomer(stores, "好又多超市"));
        assertVisitSaved("50000000-0000-4000-8000-000000001510", "c0000000-0000-4000-8000-000000000001");
    }

    @Test
    public void routeSelectedTodayVisitIsSaved() {
        MainManagerActivity main = login("xs01");
        Activity routes = openTile(main, "路线拜访");   // no route chosen today yet: the route list first
        clickRow(routes.findViewById(R.id.listView), "周一线路");
        Activity today = path.open(next(TodayVisitManagerActivity_RouteSelected.class));
        assertEquals("90000000-0000-4000-8000-000000000001", DBHelper.getStringByArgs(
                "SELECT RouteID FROM MS169_RouteUseRecord WHERE IFNULL(WorkTemplateID, '') = ''"));
        AdapterView<?> list = path.waitFor(() -> listIn(today, R.id.todayvisit_lv));
        clickRow(list, "家家乐副食店");   // its one visit type (常规拜访) starts the visit
        saveVisit(path.open(next(WorkManagerActivity.class)));
        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS23_Visit WHERE CustomerID = ?", "c0000000-0000-4000-8000-000000000003");
        assertNotNull("MS23_Visit", visitId);
        tiles.upload(() -> ServerTables.rows("MS23_Visit").stream().anyMatch(r -> visitId.equals(r.get("TID")))
                && ServerTables.rows("MS169_RouteUseRecord").stream().anyMatch(r -> "90000000-0000-4000-8000-000000000001".equals(r.get("RouteID"))));
    }

    @Test
    public void inspectionVisitOfANearbyStore() {
        MainManagerActivity main = login("xs01");
        Activity inspection = openTile(main, "巡店检核");
        path.waitFor(() -> ShadowDialog.getLatestDialog() instanceof net.fentalio.framework.gps.ValidLocationPicker ? true : null);
        focusDialog();   // the online tab locates, then downloads the stores around the fix
        AdapterView<?> list = path.waitFor(() -> listIn(inspection, R.id.listView));
        CustomerEntity nearest = (CustomerEntity) list.getItemAtPosition(0);
        clickRow(list, nearest.getCustomerName());
        saveVisit(path.open(next(WorkStepManagerActivity.class)));
        assertVisitSaved("50000000-0000-4000-8000-000000001504", nearest.getTID());
    }

    @Test
    public void accompaniedVisitOfTheChosenSalesmansStore() {
        MainManagerActivity main = login("zg01");
        Activity with = openTile(main, "协同拜访");
        with.findViewById(R.id.txvPersonName).performClick();   // 选择随访人员
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        clickRow(pick.getListView(), "张业务");
        with.findViewById(R.id.btnRight).performClick();   // 下载: the salesman's stores
        clickRow(with.findViewById(R.id.listView), "联华便利店");
        saveVisit(path.open(next(WorkStepManagerActivity.class)));
        assertVisitSaved("50000000-0000-4000-8000-000000001505", "c0000000-0000-4000-8000-000000000002");
    }

    // ---- the user's path ----

    private MainManagerActivity login(String user) {
        return tiles.login(user);
    }

    /** Clicks the work tab's tile of that name and opens the screen it starts. */
    private Activity openTile(MainManagerActivity main, String name) {
        return path.open(clickTile(main, name));
    }

    /** Clicks the work tab's tile of that name: the screen it starts. */
    private Intent clickTile(MainManagerActivity main, String name) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() == null) continue;
            GridView grid = fragment.getView().findViewById(R.id.gridView1);
            if (grid == null || grid.getAdapter() == null) continue;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                MenuItem item = (MenuItem) grid.getAdapter().getItem(i);
                if (name.equals(String.valueOf(item.Name))) {
                    grid.performItemClick(null, i, i);
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> screen = (Class<? extends Activity>) item.ClassType;
                    return next(screen);
                }
            }
        }
        throw new AssertionError("no tile " + name + " in " + StartPath.tiles(main));
    }

    /** Waits for the customer's row in the screen's list and clicks it: the visit screen opens. */
    private Activity pickCustomer(Activity list, String customerName) {
        clickRow(list.findViewById(R.id.listView), customerName);
        return path.open(next(WorkStepManagerActivity.class));
    }

    /** The next started screen of that class (the main screen's own starts, its welcome page, are passed by). */
    private Intent next(Class<? extends Activity> screen) {
        return path.waitFor(() -> {
            Intent started = shadowOf(path.app).getNextStartedActivity();
            return started != null && screen.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
    }

    /** Waits for the row of that name (customer, route, task) in the list and clicks it. */
    private void clickRow(AdapterView<?> view, String name) {
        int position = path.waitFor(() -> positionOf(view, item -> name.equals(nameOf(item))));
        StartPath.idle(Duration.ofMillis(100));   // the list lays out its rows
        View row = view.getChildAt(position - view.getFirstVisiblePosition());
        if (row == null) {   // scrolled to it
            view.setSelection(position);
            StartPath.idle(Duration.ofMillis(100));
            row = view.getChildAt(position - view.getFirstVisiblePosition());
        }
        view.performItemClick(row, position, view.getAdapter().getItemId(position));
        StartPath.idle(Duration.ZERO);
    }

    /** Goes through the visit's steps tab by tab and presses 保存 on the last. */
    private void saveVisit(Activity visit) {
        RadioGroup tabs = visit.findViewById(R.id.radioGroup1);
        focusDialog();   // the GPS picker (ValidLocationPicker) starts locating when its window gets the focus
        path.waitUntil(() -> tabs.getChildCount() > 0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            StartPath.idle(Duration.ofMillis(500));
            path.show(visit);
        }
        assertTrue(visit.findViewById(R.id.btnRight).isEnabled());
        visit.findViewById(R.id.btnRight).performClick();
        path.waitUntil(visit::isFinishing);
    }

    /** The window manager gives a shown dialog's window the focus (Robolectric does so for activities only). */
    private static void focusDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.getWindow().getCallback().onWindowFocusChanged(true);
    }

    private String assertVisitSaved(String templateId, String customerId) {
        String recordId = DBHelper.getStringByArgs(
                "SELECT TID FROM MS140_WorkRecord WHERE WorkTemplateID = ? AND CustomerID = ?", templateId, customerId);
        assertNotNull("MS140_WorkRecord", recordId);
        tiles.upload(() -> ServerTables.rows("MS140_WorkRecord").stream().anyMatch(r -> recordId.equals(r.get("TID"))));
        return recordId;
    }

    /** The shown list of that id on the screen (in its shown fragment), once it has rows. */
    private static AdapterView<?> listIn(Activity activity, int id) {
        for (Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            View view = fragment.getView() == null ? null : fragment.getView().findViewById(id);
            if (view instanceof AdapterView && view.isShown() && ((AdapterView<?>) view).getCount() > 0) return (AdapterView<?>) view;
        }
        return null;
    }

    private static Integer positionOf(AdapterView<?> view, Predicate<Object> match) {
        ListAdapter adapter = (ListAdapter) view.getAdapter();
        if (adapter == null) return null;
        for (int i = 0; i < adapter.getCount(); i++)
            if (match.test(adapter.getItem(i))) return i;
        return null;
    }

    private static String nameOf(Object item) {
        if (item instanceof CharSequence) return item.toString();
        for (String getter : new String[]{"getCustomerName", "getCustomerInfoName", "getRouteName", "getTaskName"}) {
            try {
                return String.valueOf(item.getClass().getMethod(getter).invoke(item));
            } catch (ReflectiveOperationException e) {
                // not this kind of row
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
