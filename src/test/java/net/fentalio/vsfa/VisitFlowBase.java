package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import net.fentalio.framework.db.DBHelper;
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

import org.junit.Rule;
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

/**
 * The user's path through the visits, shared by VisitFlowTest, VisitPickFlowTest, DailyWorkTest and
 * TodayVisitAndReviewTest. The visits of the work templates, as xs01 makes them: the template's tile on the work tab,
 * the customer from its list, the steps begin → finish, 保存; the visit's MS140_WorkRecord row in the app's
 * DB and its upload on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
abstract class VisitFlowBase {
    @Rule
    public final StartPath path = new StartPath(false);
    /** The same start path, under the name that the visit tests knew it by. */
    final StartPath tiles = path;

    // ---- the user's path (StartPath's; these names are the ones the visit tests knew) ----

    MainManagerActivity login(String user) {
        return path.login(user);
    }

    /** Clicks the work tab's tile of that name and opens the screen it starts. */
    Activity openTile(MainManagerActivity main, String name) {
        return path.openTile(main, name);
    }

    /** Clicks the work tab's tile of that name: the screen it starts. */
    Intent clickTile(MainManagerActivity main, String name) {
        return path.clickTile(main, name);
    }

    /** Waits for the customer's row in the screen's list and clicks it: the visit screen opens. */
    Activity pickCustomer(Activity list, String customerName) {
        clickRow(list.findViewById(R.id.listView), customerName);
        return path.open(next(WorkStepManagerActivity.class));
    }

    /** The next started screen of that class (the main screen's own starts, its welcome page, are passed by). */
    Intent next(Class<? extends Activity> screen) {
        return path.next(screen);
    }

    /** Waits for the row of that name (customer, route, task) in the list and clicks it. */
    void clickRow(AdapterView<?> view, String name) {
        path.waitFor(() -> positionOf(view, item -> name.equals(nameOf(item))));
        StartPath.idle(Duration.ofSeconds(1));   // the screen's first location fix may sort its rows again (by distance)
        StartPath.tapRow((android.widget.AbsListView) view, positionOf(view, item -> name.equals(nameOf(item))));
        StartPath.idle(Duration.ZERO);
    }

    /** The screen of 重点关注客户 that todayVisitOfADownloadedCustomer opened (the test lets it go at its end). */
    ActivityController<TodayVisitManagerActivity_Downloaded> todayScreen;

    /** 重点关注客户 → 下载 (the stores online) → the customer's row: its today-visit (v104v WorkManagerActivity). */
    Activity todayVisitOfADownloadedCustomer(MainManagerActivity main, String customerName) {
        // its screen, kept as the system keeps it: stopped while the search runs
        ActivityController<TodayVisitManagerActivity_Downloaded> screen = todayScreen = Robolectric.buildActivity(
                TodayVisitManagerActivity_Downloaded.class, clickTile(main, "重点关注客户")).setup();
        Activity today = screen.get();
        assertEquals("下载", text(today, R.id.btnRight));
        StartPath.tap(today, R.id.btnRight);   // 下载: search the stores online
        Intent request = next(CustomerDownloadOnlineSettingActivity.class);
        screen.pause().stop();
        Activity search = path.open(request);
        search.findViewById(R.id.btnRight).performClick();
        path.waitUntil(search::isFinishing);
        screen.restart().start();
        shadowOf(today).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        screen.resume();
        AdapterView<?> list = path.waitFor(() -> listIn(today, R.id.todayvisit_lv));
        clickRow(list, customerName);   // its one visit type (常规拜访) starts the visit
        return path.open(next(WorkManagerActivity.class));
    }

    /** Goes through the visit's steps tab by tab and presses 保存 on the last. */
    void saveVisit(Activity visit) {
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
        // with visit scoring on (CM01 C383) a visit without a score asks first: the user confirms
        path.waitUntil(() -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            if (!visit.isFinishing() && dialog instanceof android.app.AlertDialog && dialog.isShowing()
                    && StartPath.texts(dialog.getWindow().getDecorView()).contains("当前无评分,确定保存?"))
                ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            return visit.isFinishing();
        });
    }

    /** The window manager gives a shown dialog's window the focus (Robolectric does so for activities only). */
    static void focusDialog() {
        StartPath.focusDialog();
    }

    String assertVisitSaved(String templateId, String customerId) {
        String recordId = DBHelper.getStringByArgs(
                "SELECT TID FROM MS140_WorkRecord WHERE WorkTemplateID = ? AND CustomerID = ?", templateId, customerId);
        assertNotNull("MS140_WorkRecord", recordId);
        path.upload(() -> !ServerState.rows("MS140_WorkRecord", java.util.Map.of("TID", recordId)).isEmpty());
        return recordId;
    }

    /** The shown list of that id on the screen (in its shown fragment), once it has rows. */
    static AdapterView<?> listIn(Activity activity, int id) {
        for (Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            View view = fragment.getView() == null ? null : fragment.getView().findViewById(id);
            if (view instanceof AdapterView && view.isShown() && ((AdapterView<?>) view).getCount() > 0) return (AdapterView<?>) view;
        }
        return null;
    }

    static Integer positionOf(AdapterView<?> view, Predicate<Object> match) {
        ListAdapter adapter = (ListAdapter) view.getAdapter();
        if (adapter == null) return null;
        for (int i = 0; i < adapter.getCount(); i++)
            if (match.test(adapter.getItem(i))) return i;
        return null;
    }

    static String nameOf(Object item) {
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

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
