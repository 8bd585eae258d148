package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/**
 * The step types of a visit, as xs01 goes through them: the 门店拜访 tile (its template holds
 * every fixed step type), the customer, the steps with input typed in, 保存; the rows the steps saved in
 * the app's DB and their upload on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VisitStepsTest {
    String customer;
    @Rule
    public final StartPath path;

    public VisitStepsTest() {
        this(new StartPath(false));
    }

    /** The steps' helpers on another test's path. */
    VisitStepsTest(StartPath path) {
        this.path = path;
    }

    @Test
    public void orderExchangeOrderCollectionAndFinishOfAVisitAreSavedAndUploaded() {
        FragmentActivity visit = startVisit("门店拜访");

        order(visit, "冰红茶", "3");
        assertFalse(fragment(visit, "VehicleOrderFragment_MPU").findViewById(R.id.ckbReturn2Sales).isShown());   // 退货可再销售: the 退货 step's only

        step(visit, "换货单");   // exchanged goods travel with the order: 2 箱 矿泉水, use type 08 调换
        View exchange = fragment(visit, "ExchangeOrderFragment_MPU");
        picked(exchange, "矿泉水", R.id.txvStockCount, "300");   // 库存: 总仓's stock of it
        ((EditText) find(exchange, R.id.edtCount)).setText("2");
        path.idle();

        step(visit, "收款");
        View pay = fragment(visit, "MakeCollectionsFragment");
        ((EditText) find(pay, R.id.edtShouKuan)).setText("100");
        path.idle();

        step(visit, "结束拜访");
        ((EditText) find(fragment(visit, "FinishVisitFragment"), R.id.edtVisitmark)).setText("陈列良好");
        save(visit);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", customer);
        assertNotNull(visitId);
        assertEquals("陈列良好", DBHelper.getStringByArgs("SELECT Remark FROM MS140_WorkRecord WHERE TID = ?", visitId));
        // the order: 3 箱 冰红茶 at 45.00
        String orderId = DBHelper.getStringByArgs("SELECT TID FROM MS92_DeliveryOrder WHERE VisitID = ?", visitId);
        assertNotNull(orderId);
        assertEquals(135.0, Double.parseDouble(DBHelper.getStringByArgs("SELECT TotalSum FROM MS92_DeliveryOrder WHERE TID = ?", orderId)), 0.001);
        assertEquals(3, Integer.parseInt(DBHelper.getStringByArgs("SELECT Count FROM TS34_DeliveryOrderDetail WHERE OrderID = ? AND UseTypeKey = '01'", orderId)));
        assertEquals(2, Integer.parseInt(DBHelper.getStringByArgs("SELECT Count FROM TS34_DeliveryOrderDetail WHERE OrderID = ? AND UseTypeKey = '08'", orderId)));
        // the collection: 100 in cash (C208 01)
        assertEquals("100.00", DBHelper.getStringByArgs("SELECT TradeSum FROM MS38_CustomerTradeNote WHERE CustomerID = ? AND CashTypeKey = '01'", customer));

        path.upload(() -> !ServerState.rows("MS140_WorkRecord", Map.of("TID", visitId)).isEmpty()
                && !ServerState.rows("MS38_CustomerTradeNote", Map.of("CustomerID", customer)).isEmpty());
        assertEquals("陈列良好", ServerState.rows("MS140_WorkRecord", Map.of("TID", visitId)).get(0).get("Remark").getAsString());
        assertEquals(1, ServerState.rows("MS92_DeliveryOrder", Map.of("TID", orderId)).size());
        assertEquals("100.00", ServerState.rows("MS38_CustomerTradeNote", Map.of("CustomerID", customer)).get(0).get("TradeSum").getAsString());
    }

    /** 换货单 in the lessee's single-unit mode: 冰红茶 picked from the search shows its row with 总仓's stock, 2 typed is saved as the order's 08 line. */
    @Test
    public void anExchangeInTheSingleUnitModeShowsTheMainWarehouseStockAndIsSaved() {
        VanSalesOrderJobsTest.singleUnitMode();
        FragmentActivity visit = startVisit("门店拜访");
        step(visit, "换货单");
        EditText count = (EditText) find(picked(fragment(visit, "ExchangeOrderFragment"), "冰红茶", R.id.tvSmallStockCount, "150"), R.id.edtCount);
        StartPath.tap(count);
        count.setText("2");
        path.idle();
        step(visit, "结束拜访");
        save(visit);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", customer);
        String orderId = DBHelper.getStringByArgs("SELECT TID FROM MS92_DeliveryOrder WHERE VisitID = ?", visitId);
        assertEquals("2", DBHelper.getStringByArgs("SELECT Count FROM TS34_DeliveryOrderDetail WHERE OrderID = ? AND UseTypeKey = '08'", orderId));
    }

    /** In an order step's product list (订单, 换货单): the product searched and its hit tapped; its row, once the given view reads 总仓's stock of it. */
    View picked(View list, String product, int stockView, String stock) {
        ((EditText) find(list, R.id.edSearch)).setText(product);
        path.idle();
        StartPath.tapRow((ListView) find(list, R.id.lvSearchResult), 0);
        path.idle();
        View row = ((ViewGroup) find(list, R.id.new_lv_order_list)).getChildAt(0);
        assertNotNull("no row for " + product, row);
        path.waitUntil(() -> stock.equals(((android.widget.TextView) row.findViewById(stockView)).getText().toString()) && row.findViewById(stockView).isShown());
        return row;
    }

    @Test
    public void theFeeAwardAssetCompetingAndWebStepsOpenInAVisitWhoseSalesReportStepRefusesToSaveWithoutProducts() {
        FragmentActivity visit = startVisit("销量上报拜访");
        String[][] steps = {{"单店销量上报", "OrderFragment_JML_XLSB"}, {"门店调查", "WebWorkStepFragment"}, {"费用协议", "FeeFragment"},
                {"奖卡", "TicketFragment_MPU"}, {"资产", "AssetFragment"}, {"竞品", "CompetingProductCollectFragment"}, {"结束拜访", "FinishVisitFragment"}};
        for (String[] each : steps) {
            step(visit, each[0]);
            assertNotNull(each[0], fragment(visit, each[1]));
        }

        visit.findViewById(R.id.btnRight).performClick();
        android.app.Dialog tip = path.waitFor(() -> {   // the scored template's code-item tip (i20c) → 继续保存, 当前无评分 → 确定
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d instanceof net.fentalio.vsfa.v126v.must_sell.CodeItemTipDialog && d.isShowing() ? d : null;
        });
        tip.findViewById(R.id.btnConfirm).performClick();
        android.app.AlertDialog unscored = path.waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && d.isShowing() && StartPath.texts(d.getWindow().getDecorView()).toString().contains("当前无评分") ? (android.app.AlertDialog) d : null;
        });
        unscored.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        android.app.Dialog refused = path.waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && StartPath.texts(d.getWindow().getDecorView()).toString().contains("请添加产品") ? d : null;
        });
        assertTrue(StartPath.texts(refused.getWindow().getDecorView()).toString().contains("单店销量上报"));
        assertFalse(visit.isFinishing());
        assertEquals(null, DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", customer));
    }

    @Test
    public void theCprSetStepShowsItsKpiUnderItsObjectAndSavesTheValueTypedIn() {
        FragmentActivity visit = startVisit("门店拜访");
        step(visit, "陈列检查");
        View cpr = fragment(visit, "CprSetFragment");
        ListView tree = (ListView) find(cpr, android.R.id.list);
        assertTrue(StartPath.texts(tree).toString(), StartPath.texts(tree).contains("[＋] 冰红茶货架"));
        StartPath.tapRow(tree, 0);   // opens the object: its KPI 排面数
        path.idle();
        View kpi = tree.getChildAt(1);
        assertTrue(StartPath.texts(kpi).contains("排面数"));
        ((EditText) find(kpi, android.R.id.input)).setText("6");
        path.idle();

        step(visit, "结束拜访");
        save(visit);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", customer);
        assertEquals("6", DBHelper.getStringByArgs("SELECT ItemValue FROM MS141_WorkCPRCollect WHERE WorkRecordID = ? AND CPRItemName = '排面数'", visitId));
        assertEquals("冰红茶货架", DBHelper.getStringByArgs("SELECT Object1Name FROM MS141_WorkCPRCollect WHERE WorkRecordID = ?", visitId));
        path.upload(() -> !ServerState.rows("MS141_WorkCPRCollect", Map.of("WorkRecordID", visitId)).isEmpty());
        assertEquals("6", ServerState.rows("MS141_WorkCPRCollect", Map.of("WorkRecordID", visitId)).get(0).get("ItemValue").getAsString());
    }

    @Test
    public void theReserveAndReturnStepsSaveTheProductsPickedAndTheCountsTypedIn() {
        FragmentActivity visit = startVisit("门店拜访");
        step(visit, "预订");
        View reserve = fragment(visit, "ReserveFragment_MPU");
        find(reserve, R.id.btnAddProduct).performClick();   // 添加订货商品 → the product picker
        android.content.Intent request = path.nextActivity();
        Activity picker = path.settle(path.open(request));
        ListView products = picker.findViewById(R.id.lv_product);
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            View row = products.getAdapter().getView(i, null, products);
            if (StartPath.texts(row).contains("饼干200g")) row.findViewById(R.id.cbNormal).performClick();   // 正常
        }
        assertEquals("确定", ((android.widget.TextView) picker.findViewById(R.id.btnSave)).getText().toString());
        StartPath.tap(picker, R.id.btnSave);
        path.returnResult(visit, request, picker);
        path.idle();
        ((EditText) find(reserve, R.id.edtCount)).setText("4");
        path.idle();
        assertEquals("删除", String.valueOf(find(reserve, R.id.ivDelete).getContentDescription()));
        assertEquals("320.00", ((android.widget.TextView) find(reserve, R.id.txvTotalAmount)).getText().toString());

        step(visit, "退货");   // 2 箱 冰红茶 taken back (折现, at 45.00), status 正常
        returnTwoIceTeas(visit);

        step(visit, "收款");   // a reserve or a return changes what is collected: the step asks to be looked at again
        step(visit, "结束拜访");
        save(visit);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", customer);
        String reserveId = DBHelper.getStringByArgs("SELECT TID FROM MS118_OrderGoods WHERE VisitID = ?", visitId);
        assertNotNull(reserveId);
        assertEquals(320.0, Double.parseDouble(DBHelper.getStringByArgs("SELECT TotalSum FROM MS118_OrderGoods WHERE TID = ?", reserveId)), 0.001);
        assertEquals("4", DBHelper.getStringByArgs("SELECT Count FROM TS44_OrderGoodsDetail WHERE OrderGoodsID = ? AND ProductName = '饼干200g'", reserveId));
        String returnId = DBHelper.getStringByArgs("SELECT TID FROM MS32_SalesReturn WHERE VisitID = ?", visitId);
        assertNotNull(returnId);
        assertEquals(90.0, Double.parseDouble(DBHelper.getStringByArgs("SELECT TotalSum FROM MS32_SalesReturn WHERE TID = ?", returnId)), 0.001);
        assertEquals(2, Integer.parseInt(DBHelper.getStringByArgs("SELECT ReturnNum FROM TS10_SalesReturnDetail WHERE SalesReturnID = ?", returnId)));
        path.upload(() -> !ServerState.rows("TS44_OrderGoodsDetail", Map.of("OrderGoodsID", reserveId)).isEmpty()
                && !ServerState.rows("TS10_SalesReturnDetail", Map.of("SalesReturnID", returnId)).isEmpty());
        assertEquals(1, ServerState.rows("MS118_OrderGoods", Map.of("TID", reserveId)).size());
        assertEquals(1, ServerState.rows("MS32_SalesReturn", Map.of("TID", returnId)).size());
    }

    /** On the 退货 step: 冰红茶 searched and picked as 正常, 2 typed. */
    private void returnTwoIceTeas(FragmentActivity visit) {
        View back = fragment(visit, "ReturnSalesFragment_MPU");
        ((EditText) find(back, R.id.edSearch)).setText("冰红茶");
        path.idle();
        ListView found = (ListView) find(back, R.id.lvSearchResult);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        path.idle();
        android.app.Dialog status = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        status.findViewById(R.id.cbNormal).performClick();
        status.findViewById(R.id.btnSave).performClick();
        path.idle();
        ((EditText) find(back, R.id.edtCount)).setText("2");
        path.idle();
    }

    @Test
    public void aReturnInALesseeWhoseDefaultReturnModeIs02IsSavedAsGoods() {
        // the back office sets the default return mode to 02 (折货) before the login (CM01 ReturnSalesDefaultMode)
        ServerState.upload("CM01_LesseeCM", Map.of("TID", "20000000-0000-4000-8000-0000000d0067", "Code", "ReturnSalesDefaultMode",
                "Value", "02", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
        FragmentActivity visit = startVisit("门店拜访");
        step(visit, "退货");   // 2 箱 冰红茶 taken back, status 正常
        returnTwoIceTeas(visit);

        step(visit, "收款");
        step(visit, "结束拜访");
        save(visit);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", customer);
        String returnId = DBHelper.getStringByArgs("SELECT TID FROM MS32_SalesReturn WHERE VisitID = ?", visitId);
        assertEquals("02", DBHelper.getStringByArgs("SELECT ReturnTypeKey FROM TS10_SalesReturnDetail WHERE SalesReturnID = ?", returnId));
    }

    // ---------- the way there ----------

    /** Logs in as xs01, clicks the template's tile, picks the first customer of the list (a click and the context menu of its row, as the list asks). */
    FragmentActivity startVisit(String template) {
        return startVisit("xs01", template);
    }

    /** The same as that user. */
    FragmentActivity startVisit(String user, String template) {
        MainManagerActivity main = path.login(user);
        Activity list = path.openTile(main, template);
        ListView customers = list.findViewById(R.id.todayvisit_lv);
        assertEquals("搜索客户名称/联系人/地址/电话", String.valueOf(((EditText) list.findViewById(R.id.edtSearch)).getHint()));
        View row = customers.getChildAt(0);
        customer = DBHelper.getStringByArgs("SELECT TID FROM MS07_Customer WHERE CustomerName = ?",
                StartPath.texts(row).get(3));   // 编号 | 归属 | 店主 | the customer's name
        assertNotNull(customer);
        // the click picks the row's customer; the list opens the visit from the context menu
        customers.performItemClick(row, 0, customers.getAdapter().getItemId(0));
        customers.showContextMenuForChild(customers.getChildAt(0));
        Activity visit = path.settle(path.open(path.nextActivity()));
        assertTrue(visit instanceof WorkStepManagerActivity);
        return (FragmentActivity) visit;
    }

    /** Clicks the step's tab. */
    /** The 订单 step: the product searched by the typed name, its count typed. */
    void order(FragmentActivity visit, String product, String count) {
        step(visit, "订单");
        order(fragment(visit, "VehicleOrderFragment_MPU"), product, count);
    }

    /** In an order's product list (a visit's order step, a second order, 订单管理's new order): the product searched and taken, its count typed. */
    void order(View order, String product, String count) {
        ((EditText) find(order, R.id.edSearch)).setText(product);
        path.idle();
        ListView results = (ListView) find(order, R.id.lvSearchResult);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        path.idle();
        ((EditText) find(order, R.id.edtCount)).setText(count);
        path.idle();
    }

    void step(Activity visit, String title) {
        RadioGroup tabs = visit.findViewById(R.id.radioGroup1);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            if (title.equals(tab.getText().toString())) {
                tab.performClick();
                path.idle();
                return;
            }
        }
        throw new AssertionError("no step " + title + ": " + StartPath.texts(tabs));
    }

    /** 保存, until the visit screen closes. */
    void save(Activity visit) {
        visit.findViewById(R.id.btnRight).performClick();
        String refused = path.waitFor(() -> {
            if (visit.isFinishing()) return "";
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing() ? StartPath.texts(d.getWindow().getDecorView()).toString() : null;
        });
        assertEquals("", refused);
    }

    static View fragment(FragmentActivity visit, String type) {
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f.getClass().getSimpleName().equals(type)) return f.getView();
        throw new AssertionError("no step " + type);
    }

    /** The shown view with the id inside the step's view. */
    static View find(View in, int id) {
        if (in.getId() == id && in.getVisibility() == View.VISIBLE) return in;
        if (in instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) in).getChildCount(); i++) {
                View found = find(((ViewGroup) in).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }
}
