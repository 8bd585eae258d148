package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v112v.routemanage.RouteListActivity;
import net.fentalio.vsfa.v112v.routemanage.review.RouteReviewListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/** 线路申请 and 线路审核, from the app's start on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class RouteJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    private static List<JsonObject> changes() {
        return ServerState.records("Route.RouteChange");
    }

    private static final String PENDING = "e1700000-0000-4000-8000-000000000101";   // records/Route.RouteChange.json

    /** xs01 applies for a new route with two of its customers: the server keeps it pending (01). */
    @Test
    public void aRouteApplicationWaitsForTheAudit() {
        MainManagerActivity main = path.login("xs01");
        Activity routes = path.openTile(main, RouteListActivity.class);   // 线路申请
        ListView list = routes.findViewById(R.id.rout_list);
        path.waitUntil(() -> list.getAdapter().getCount() == 2);   // 周一线路 (MS20, xs01's cycle) and the pending 周五线路

        routes.findViewById(R.id.btnRight).performClick();
        Activity apply = path.open(path.nextActivity());
        path.waitUntil(() -> ((android.widget.TextView) apply.findViewById(R.id.txvReadyCustomers)).length() > 0);   // the server's customer list has come
        apply.findViewById(R.id.btnAddCustomer).performClick();
        Intent pickIntent = path.nextActivity();
        Activity pick = path.open(pickIntent);
        ListView customers = pick.findViewById(R.id.lv_vehicle_out_or_in_show);
        assertEquals(7, customers.getAdapter().getCount());   // xs01's customers (RS07: C001–C007; C007 waits for approval)
        for (int i = 0; i < 2; i++) StartPath.tap(customers.getChildAt(i));
        StartPath.tap(pick, R.id.btnRight);
        path.returnResult(apply, pickIntent, pick);
        StartPath.type(apply, R.id.edtRouteName, "周三线路");
        apply.findViewById(R.id.btnRight).performClick();
        path.waitUntil(apply::isFinishing);

        assertEquals(2, changes().size());
        JsonObject change = changes().get(1);
        assertEquals("01", change.get("Status").getAsString());
        assertEquals("周三线路", change.get("RouteName").getAsString());
        assertEquals(2, change.getAsJsonArray("CustomerIDs").size());
    }

    /** 添加客户's 地图 page: a tap on a customer's marker (the page calls the bridge on its own thread) ticks the customer's row in 列表. */
    @Test
    public void aCustomerPickedOnTheMapIsTickedInTheList() throws Exception {
        MainManagerActivity main = path.login("xs01");
        path.openTile(main, RouteListActivity.class).findViewById(R.id.btnRight).performClick();   // 线路申请 → 新增
        Activity apply = path.open(path.nextActivity());
        path.waitUntil(() -> ((android.widget.TextView) apply.findViewById(R.id.txvReadyCustomers)).length() > 0);
        apply.findViewById(R.id.btnAddCustomer).performClick();
        Activity pick = path.open(path.nextActivity());
        ListView customers = pick.findViewById(R.id.lv_vehicle_out_or_in_show);
        StartPath.tap(pick, R.id.rbtnMap);
        path.idle();   // the map page shown (its cleared search has refiltered the list)
        android.webkit.WebView web = StartPath.find(pick.getWindow().getDecorView(), android.webkit.WebView.class);
        Object bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface(net.fentalio.vsfa.v003v.component.WebLayoutConfig.DEFAULT_WEB_JAVASCRIPT_INTERFACE_NAME);
        java.lang.reflect.Method marker = bridge.getClass().getMethod("showCutomerInfo", String.class);
        marker.setAccessible(true);
        String first = ((net.fentalio.vsfa.v112v.routemanage.entity.RouteCustomerEntity.RouteCustomers) customers.getAdapter().getItem(0)).getCustomerID();
        java.util.concurrent.FutureTask<Object> tap = new java.util.concurrent.FutureTask<>(() -> marker.invoke(bridge, first));
        new Thread(tap).start();   // on the WebView's bridge thread, as the page calls it
        tap.get();
        path.idle();
        StartPath.tap(pick, R.id.rbtnList);
        assertTrue(((android.widget.CheckBox) customers.getChildAt(0).findViewById(R.id.cbSelect)).isChecked());
    }

    /**
     * zg01's 线路审核: the pending application (the 未审核 page's one row) opened, the result picked with the
     * remark, saved; the list screen, back from the audit.
     */
    private Activity audit(String result, String remark) {
        MainManagerActivity main = path.login("zg01");
        Activity review = path.openTile(main, RouteReviewListActivity.class);   // 线路审核
        ListView list = review.findViewById(R.id.commodity_order_list);   // the 未审核 page
        path.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        StartPath.tapRow(list, 0);
        Intent detailIntent = path.nextActivity();
        Activity detail = path.open(detailIntent);
        StartPath.idle(Duration.ofSeconds(1));
        detail.findViewById(R.id.btnRight).performClick();
        android.app.Dialog reason = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView results = reason.findViewById(R.id.lvAddCost);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View row = results.getAdapter().getView(i, null, results);
            if (StartPath.texts(row).contains(result)) ((android.widget.CheckBox) row.findViewById(R.id.rd_cost)).setChecked(true);
        }
        ((android.widget.TextView) reason.findViewById(R.id.edtRemark)).setText(remark);
        reason.findViewById(R.id.btnSave).performClick();
        path.waitUntil(detail::isFinishing);
        path.returnResult(review, detailIntent, detail);
        return review;
    }

    /** zg01 passes the pending application: it leaves the pending list and becomes the route with its customers. */
    @Test
    public void anAuditedRouteLeavesThePendingListAndBecomesTheRoute() {
        Activity review = audit("通过", "同意");
        ListView list = review.findViewById(R.id.commodity_order_list);   // the 未审核 page
        path.waitUntil(() -> list.getAdapter().getCount() == 0);   // it left the pending list
        android.widget.TextView empty = ((View) list.getParent()).findViewById(R.id.ll_vehicle_empty);
        assertTrue(empty.isShown());
        assertEquals("暂无数据", empty.getText().toString());   // the empty page names no order

        JsonObject change = changes().get(0);
        assertEquals(PENDING, change.get("TID").getAsString());
        assertEquals("02", change.get("Status").getAsString());
        assertEquals("同意", change.get("AuditRemark").getAsString());
        String route = change.get("RouteID").getAsString();
        assertEquals("周五线路", ServerState.rows("MS20_Route", Map.of("TID", route)).get(0).get("RouteName").getAsString());
        assertEquals(2, ServerState.rows("RS14_Route_Customer", Map.of("RouteID", route)).size());
    }

    /** The row of the route list that shows the name. */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (StartPath.texts(list.getAdapter().getView(i, null, list)).contains(name)) return i;
        throw new AssertionError("no route " + name);
    }

    /**
     * 线路申请: the approved 周一线路 opens read-only with its customers (RS14); the pending 周五线路 opens for a
     * change: a third customer added, 提交 → the server's pending application (the same one) holds the three,
     * still waiting for the audit (01).
     */
    @Test
    public void thePendingApplicationIsChangedAndTheApprovedRouteIsOnlyShown() {
        MainManagerActivity main = path.login("xs01");
        Activity routes = path.openTile(main, RouteListActivity.class);
        ListView list = routes.findViewById(R.id.rout_list);
        path.waitUntil(() -> list.getAdapter().getCount() == 2);

        int approved = rowOf(list, "周一线路");
        list.performItemClick(list.getAdapter().getView(approved, null, list), approved, approved);
        Activity shown = path.settle(path.open(path.nextActivity()));
        assertEquals(net.fentalio.vsfa.v112v.routemanage.RouteReview4Status0203Activity.class, shown.getClass());
        String route = ServerState.rows("MS20_Route", Map.of("RouteName", "周一线路")).get(0).get("TID").getAsString();
        String customers = String.valueOf(ServerState.rows("RS14_Route_Customer", Map.of("RouteID", route)).size());
        path.waitUntil(() -> customers.contentEquals(((android.widget.TextView) shown.findViewById(R.id.txvReadyCustomers)).getText()));
        assertFalse(shown.findViewById(R.id.edtRouteName).isEnabled());
        assertEquals(android.view.View.GONE, shown.findViewById(R.id.btnAddCustomer).getVisibility());
        shown.finish();

        int pending = rowOf(list, "周五线路");
        list.performItemClick(list.getAdapter().getView(pending, null, list), pending, pending);
        Activity change = path.settle(path.open(path.nextActivity()));
        assertEquals(net.fentalio.vsfa.v112v.routemanage.RouteReview4Status01Activity.class, change.getClass());
        path.waitUntil(() -> "2".contentEquals(((android.widget.TextView) change.findViewById(R.id.txvReadyCustomers)).getText()));
        change.findViewById(R.id.btnAddCustomer).performClick();
        Intent pickIntent = path.nextActivity();
        Activity pick = path.open(pickIntent);
        ListView others = pick.findViewById(R.id.lv_vehicle_out_or_in_show);
        assertEquals(5, others.getAdapter().getCount());   // xs01's seven customers less the two on the route
        StartPath.tap(pick, R.id.edtCustomerName);   // the search field: the name typed leaves its one store
        StartPath.type(pick, R.id.edtCustomerName, "福州路");
        path.waitUntil(() -> others.getAdapter().getCount() == 1);
        StartPath.idle(Duration.ofMillis(100));   // the list lays out its row
        StartPath.tap(others.getChildAt(0));
        StartPath.tap(pick, R.id.btnRight);
        path.returnResult(change, pickIntent, pick);
        assertEquals("3", ((android.widget.TextView) change.findViewById(R.id.txvReadyCustomers)).getText().toString());
        change.findViewById(R.id.btnRight).performClick();
        path.waitUntil(change::isFinishing);

        assertEquals(1, changes().size());
        JsonObject kept = changes().get(0);
        assertEquals(PENDING, kept.get("TID").getAsString());
        assertEquals("01", kept.get("Status").getAsString());
        assertEquals("周五线路", kept.get("RouteName").getAsString());
        assertEquals(3, kept.getAsJsonArray("CustomerIDs").size());
        assertTrue(kept.getAsJsonArray("CustomerIDs").toString().contains("c0000000-0000-4000-8000-000000000006"));   // 福州路烟酒店
    }

    /**
     * zg01 refuses the pending application (不通过) with a reason: the server marks it 03 with the reason and
     * writes no route; on the 未通过 page its row opens it read-only with its customers.
     */
    @Test
    public void aRefusedRouteApplicationWritesNoRoute() {
        Activity review = audit("不通过", "客户重复");
        ListView pending = review.findViewById(R.id.commodity_order_list);

        JsonObject change = changes().get(0);
        assertEquals("03", change.get("Status").getAsString());
        assertEquals("客户重复", change.get("AuditRemark").getAsString());
        assertTrue(ServerState.rows("MS20_Route", Map.of("RouteName", "周五线路")).isEmpty());

        StartPath.tap(review, R.id.rbtnCancleReview);   // 未通过
        ListView refused = path.waitFor(() -> {
            for (ListView l : StartPath.findAll(review.findViewById(R.id.reviewViewPager), ListView.class))
                if (l != pending && l.getAdapter() != null && l.getAdapter().getCount() == 1) return l;
            return null;
        });
        StartPath.tapRow(refused, 0);
        Activity shown = path.settle(path.open(path.nextActivity()));
        assertEquals(net.fentalio.vsfa.v112v.routemanage.review.RouteReview4Status0203ForAdultActivity.class, shown.getClass());
        path.waitUntil(() -> "2".contentEquals(((android.widget.TextView) shown.findViewById(R.id.txvReadyCustomers)).getText()));
        assertEquals(View.GONE, shown.findViewById(R.id.btnRight).getVisibility());
    }
}
