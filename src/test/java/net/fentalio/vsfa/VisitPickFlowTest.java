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


/** The work-template visits that pick their store first: 04 巡店检核, 05 协同拜访, 06 配送拜访, 10 促销员拜访, 11 拜访经销商. Each saved visit is checked in the app's DB and on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VisitPickFlowTest extends VisitFlowBase {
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
        assertEquals("下载", text(with, R.id.btnRight));
        StartPath.tap(with, R.id.btnRight);   // 下载 with no one chosen: asks for the person
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(StartPath.texts(ask.getWindow().getDecorView()).contains("请先选择随访人员"));
        StartPath.tap(ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals("选择随访人员", ((android.widget.TextView) with.findViewById(R.id.txvPersonName)).getHint().toString());
        StartPath.tap(with, R.id.txvPersonName);   // 选择随访人员
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        clickRow(pick.getListView(), "张业务");
        StartPath.tap(with, R.id.btnRight);   // 下载: the salesman's stores
        clickRow(with.findViewById(R.id.listView), "联华便利店");
        saveVisit(path.open(next(WorkStepManagerActivity.class)));
        assertVisitSaved("50000000-0000-4000-8000-000000001505", "c0000000-0000-4000-8000-000000000002");
    }

    @Test
    public void deliveryVisitOfACustomerWaitingForItsOrder() {
        MainManagerActivity main = login("xs01");
        View tile = shownTile(main, "配送拜访");   // the tile counts the stores its list lists
        assertEquals("未配送：1", ((android.widget.TextView) tile.findViewById(R.id.txvModuleInfo)).getText().toString());
        android.widget.ImageView mark = tile.findViewById(R.id.imgMenuDisabled);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(R.drawable.ic_menu_red_dot, shadowOf(mark.getDrawable()).getCreatedFromResId());
        Activity list = openTile(main, "配送拜访");
        assertEquals("未配送:1", text(list, R.id.txvInfo1));   // MS92: 家家乐副食店's order due today
        saveVisit(pickCustomer(list, "家家乐副食店"));
        assertVisitSaved("50000000-0000-4000-8000-000000001506", "c0000000-0000-4000-8000-000000000003");
        Activity again = path.settle(path.open(list.getIntent()));   // opened again: the visited store stands once, as 已配送
        assertEquals("未配送:0", text(again, R.id.txvInfo1));
        assertEquals("已配送:1", text(again, R.id.txvInfo2));
    }

    /** The main screen's tile of that name as laid out on the work tab's grid. */
    private static View shownTile(MainManagerActivity main, String name) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            GridView grid = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.gridView1);
            for (int i = 0; grid != null && i < grid.getChildCount(); i++)
                if (name.equals(((android.widget.TextView) grid.getChildAt(i).findViewById(R.id.txvModuleName)).getText().toString()))
                    return grid.getChildAt(i);
        }
        throw new AssertionError("no tile " + name + " shown");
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
}
