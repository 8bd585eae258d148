package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.dandian.OrderListActivity_JML_XLSB;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.sh2.JMLXLSBSH_ListActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.sh2.JMLXLSBSH_ListItemDetailActivity;
import net.fentalio.vsfa.v115v.jmlrxsb.JMLRXSBSH_ListActivity;
import net.fentalio.vsfa.v115v.jmlrxsb.JMLRXSB_ListActivity;
import net.fentalio.vsfa.v118v.money_report.MoneyReportActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/** The JML sales report (销量上报): the list, entering a report, its review, the monthly bills. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class SalesReportJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    /** xs01 enters 10 cases of the first product by name, 冰红茶 (rate 0.30 a case, 45.00 a case): 3.00 coins. */
    static Activity enterReport(StartPath path, MainManagerActivity main) {
        return enterReport(path, main, add -> { });
    }

    /** The same, with more typed into the form before its 保存. */
    static Activity enterReport(StartPath path, MainManagerActivity main, java.util.function.Consumer<Activity> more) {
        Activity list = path.openTile(main, JMLXLSB_ListActivity.class);
        StartPath.Started add = path.click(list, R.id.BtnRRight1);
        StartPath.Started pick = path.click(add.activity, R.id.btn_add_product);
        ListView products = pick.activity.findViewById(R.id.listView);
        products.performItemClick(null, 0, 0);
        pick.activity.findViewById(R.id.btnRight).performClick();
        path.returnResult(add.activity, pick.intent, pick.activity);
        ListView lines = add.activity.findViewById(android.R.id.list);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        ((EditText) line.findViewById(R.id.edt_Small_count)).setText("10");
        assertEquals(List.of("销售金额", "450.00", "提成", "3.00"), StartPath.texts((View) add.activity.findViewById(R.id.txvFenChengAmount).getParent()));
        more.accept(add.activity);
        StartPath.tap(add.activity, R.id.BtnRRight1);
        path.idle();
        path.returnResult(list, add.intent, add.activity);
        return list;
    }

    @Test
    public void aSalesReportIsEnteredWithItsCommissionAndUploaded() {
        MainManagerActivity main = path.login("xs01");
        Activity list = enterReport(path, main);
        String id = DBHelper.getStringByArgs("SELECT TID FROM MS214_SalePut WHERE SumCoin = ?1", new String[]{"3.00"});

        assertEquals("01", DBHelper.getStringByArgs("SELECT StatusKey FROM MS214_SalePut WHERE TID = ?1", new String[]{id}));
        assertEquals("10", DBHelper.getStringByArgs("SELECT Count FROM TS87_SalePutProduct WHERE SalePutID = ?1", new String[]{id}));
        path.upload(() -> !ServerState.rows("MS214_SalePut", Map.of()).isEmpty());
        assertEquals("3.00", ServerState.rows("MS214_SalePut", Map.of("TID", id)).get(0).get("SumCoin").getAsString());
        path.settle(list);
        ListView rows = list.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);   // the report's detail
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertEquals(List.of("提成", "3.00"), StartPath.texts((View) detail.findViewById(R.id.txvMoney).getParent()));
        assertEquals(List.of("上报人", "张业务"), StartPath.texts((View) detail.findViewById(R.id.txvPerson).getParent()));
        assertEquals(List.of("合计提成", "3.00"), StartPath.texts((View) detail.findViewById(R.id.txvFenChengAmount).getParent()));   // its lines' coins

        // 汇总: the month's reports per product
        Activity summary = path.click(list, R.id.BtnRRight2).activity;
        ListView products = summary.findViewById(android.R.id.list);
        assertEquals(List.of("冰红茶500ml", "10箱", "3.00"), StartPath.texts(products.getAdapter().getView(0, null, products)));

        // 筛选: the last 3 days, 审核通过 only: the report waiting for review leaves the list
        StartPath.Started filter = path.click(list, R.id.layoutSearch);
        ((android.widget.RadioButton) filter.activity.findViewById(R.id.btn_quick_select_date1)).setChecked(true);
        android.widget.GridView states = filter.activity.findViewById(R.id.gridView);
        states.performItemClick(states.getAdapter().getView(1, null, states), 1, 1);   // 审核通过
        filter.activity.findViewById(R.id.btnSave).performClick();
        path.returnResult(list, filter.intent, filter.activity);
        path.settle(list);
        assertEquals(0, rows.getAdapter().getCount());
    }

    /** 其它费用: a 违规扣款 (a deduction) of 1.50 monthly added to the report: 3.00 − 1.50 reported, the fee line kept (TS121) and uploaded as monthly (现金 then 月结 tapped). */
    @Test
    public void aSalesReportsDeductionIsTakenOffItsCoins() {
        MainManagerActivity main = path.login("xs01");
        enterReport(path, main, add -> deduct(path, add));
        String id = DBHelper.getStringByArgs("SELECT TID FROM MS214_SalePut WHERE SumCoin = ?1", new String[]{"1.50"});
        assertEquals("02", DBHelper.getStringByArgs("SELECT SalePutFeeTypeKey FROM TS121_SalePutFeeDetail WHERE MS214ID = ?1", new String[]{id}));
        assertEquals("0", DBHelper.getStringByArgs("SELECT IsCash FROM TS121_SalePutFeeDetail WHERE MS214ID = ?1", new String[]{id}));
        path.upload(() -> !ServerState.rows("TS121_SalePutFeeDetail", Map.of()).isEmpty());
        assertEquals("1.50", ServerState.rows("TS121_SalePutFeeDetail", Map.of()).get(0).get("Coin").getAsString());
        assertEquals("0", ServerState.rows("TS121_SalePutFeeDetail", Map.of()).get(0).get("IsCash").getAsString());
        assertEquals("1.50", ServerState.rows("MS214_SalePut", Map.of()).get(0).get("SumCoin").getAsString());
    }

    /** 其它费用 on the report's form: a 违规扣款 of 1.50, 现金 tapped and then 月结: monthly. */
    static void deduct(StartPath path, Activity add) {
        assertEquals("新增费用", ((TextView) add.findViewById(R.id.btnAddOtherFee)).getText().toString());
        StartPath.tap(add, R.id.btnAddOtherFee);
        android.app.Dialog fee = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(List.of("新增", "关闭", "选择类型"), StartPath.texts(fee.getWindow().getDecorView()).subList(0, 3));   // the title first
        assertEquals(List.of("金额"), StartPath.texts((View) fee.findViewById(R.id.edtAmount).getParent()));
        assertEquals("请输入金额", ((EditText) fee.findViewById(R.id.edtAmount)).getHint().toString());
        StartPath.tap(fee.findViewById(R.id.layoutType));
        ListView types = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        int at = 0;
        while (!StartPath.texts(types.getAdapter().getView(at, null, types)).contains("违规扣款")) at++;
        types.performItemClick(types.getAdapter().getView(at, null, types), at, at);
        path.idle();
        ((EditText) fee.findViewById(R.id.edtAmount)).setText("1.5");
        StartPath.tap(fee.findViewById(R.id.rdbCash));
        StartPath.tap(fee.findViewById(R.id.rdbMonth));
        assertEquals("确定", ((TextView) fee.findViewById(android.R.id.button2)).getText().toString());
        StartPath.tap(fee.findViewById(android.R.id.button2));
        path.idle();
    }

    /** xs01's day-coin rule (seed MS281/RS115/TS117) pays 0.80 a case of 康师傅红烧牛肉面: 6 cases, 4.80 coins; edited to 8 cases, 6.40; then cancelled (撤销). */
    @Test
    public void aDailyCoinReportIsEnteredOnTheRulesProductsEditedAndCancelled() {
        SalesReviewJobsTest.xs01Uploaded("01", SalesReviewJobsTest.REPORT_ID, "01");   // a sales report of the phone's, which only 销量上报 lists
        MainManagerActivity main = path.login("xs01");
        Activity list = path.openTile(main, JMLRXSB_ListActivity.class);
        StartPath.Started add = path.click(list, R.id.BtnRRight1);
        StartPath.Started pick = path.click(add.activity, R.id.btn_add_product);
        ListView products = pick.activity.findViewById(R.id.listView);
        assertEquals(1, products.getAdapter().getCount());
        products.performItemClick(null, 0, 0);
        pick.activity.findViewById(R.id.btnRight).performClick();
        path.returnResult(add.activity, pick.intent, pick.activity);
        ListView lines = add.activity.findViewById(android.R.id.list);
        ((EditText) lines.getAdapter().getView(0, null, lines).findViewById(R.id.edt_Small_count)).setText("6");
        assertEquals("4.80", ((TextView) add.activity.findViewById(R.id.txvFenChengAmount)).getText().toString());
        StartPath.tap(add.activity, R.id.BtnRRight1);
        path.idle();
        path.returnResult(list, add.intent, add.activity);

        String id = DBHelper.getStringByArgs("SELECT TID FROM MS214_SalePut WHERE SumCoin = ?1", new String[]{"4.80"});
        assertEquals("6", DBHelper.getStringByArgs("SELECT Count FROM TS87_SalePutProduct WHERE SalePutID = ?1", new String[]{id}));
        path.upload(() -> !ServerState.rows("TS87_SalePutProduct", Map.of("SalePutID", id)).isEmpty());
        assertEquals("02", ServerState.rows("MS214_SalePut", Map.of("TID", id)).get(0).get("PutType").getAsString());
        assertEquals("b0000000-0000-4000-8000-000000000001", ServerState.rows("TS87_SalePutProduct", Map.of("SalePutID", id)).get(0).get("ProductID").getAsString());
        // 提成金 → 本月 → today: the day's detail prices the report's line at the rule's 0.80 a case, not the sales-report rate (4.80 + the sales report's 3.00)
        ListView months = path.openTile(main, MoneyReportActivity.class).findViewById(android.R.id.list);
        months.performItemClick(months.getAdapter().getView(1, null, months), 1, 1);
        ListView days = path.settle(path.open(path.nextActivity())).findViewById(android.R.id.list);
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
        assertEquals("7.80", ((TextView) path.settle(path.open(path.nextActivity())).findViewById(R.id.txvFenChengAmount)).getText().toString());

        // 修改 on the report's detail (still waiting for review): 8 cases instead of 6, 6.40 coins
        path.settle(list);
        ListView reports = list.findViewById(android.R.id.list);
        assertEquals(1, reports.getAdapter().getCount());
        reports.performItemClick(reports.getAdapter().getView(0, null, reports), 0, 0);
        android.content.Intent detailRequest = path.nextActivity();
        Activity detail = path.settle(path.open(detailRequest));
        ListView detailLines = detail.findViewById(android.R.id.list);
        assertEquals("4.80", ((TextView) detailLines.getAdapter().getView(0, null, detailLines).findViewById(R.id.txvAmount)).getText().toString());   // the line's coins
        StartPath.Started edit = path.click(detail, R.id.BtnRRight1);
        ListView edited = edit.activity.findViewById(android.R.id.list);
        EditText count = edited.getAdapter().getView(0, null, edited).findViewById(R.id.edt_Small_count);
        assertEquals("6", count.getText().toString());
        count.setText("8");
        assertEquals("6.40", ((TextView) edit.activity.findViewById(R.id.txvFenChengAmount)).getText().toString());
        StartPath.tap(edit.activity, R.id.BtnRRight1);
        path.idle();
        path.returnResult(detail, edit.intent, edit.activity);

        assertEquals("6.40", DBHelper.getStringByArgs("SELECT SumCoin FROM MS214_SalePut WHERE TID = ?1", new String[]{id}));
        assertEquals("8", DBHelper.getStringByArgs("SELECT Count FROM TS87_SalePutProduct WHERE IsDelete = 0 AND SalePutID = ?1", new String[]{id}));
        path.upload(() -> !ServerState.rows("MS214_SalePut", Map.of("TID", id, "SumCoin", "6.40")).isEmpty());

        // 撤销 on the detail opened again: the report is cancelled (04) and uploaded so
        path.returnResult(list, detailRequest, detail);
        path.settle(list);
        reports.performItemClick(reports.getAdapter().getView(0, null, reports), 0, 0);
        Activity again = path.settle(path.open(path.nextActivity()));
        assertEquals("撤销", ((TextView) again.findViewById(R.id.BtnRRight2)).getText().toString());
        StartPath.tap(again, R.id.BtnRRight2);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        path.idle();
        assertTrue(again.isFinishing());
        assertEquals("04", DBHelper.getStringByArgs("SELECT StatusKey FROM MS214_SalePut WHERE TID = ?1", new String[]{id}));
        path.upload(() -> !ServerState.rows("MS214_SalePut", Map.of("TID", id, "StatusKey", "04")).isEmpty());
        Activity sales = path.settle(path.openTile(main, JMLXLSB_ListActivity.class));   // 销量上报: the sales report only
        assertEquals(1, ((ListView) sales.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /**
     * 提成奖: an other income of 12.50 in cash is uploaded, and the month's income report adds it to the uploaded sales
     * report (3.00 less its 1.50 deduction): the deduction is its points (积分 −1.50), the cash income paid (已发 12.50).
     */
    @Test
    public void otherIncomeIsReportedAndTheIncomeReportAddsItUp() {
        MainManagerActivity main = path.login("xs01");
        enterReport(path, main, add -> deduct(path, add));
        path.upload(() -> !ServerState.rows("TS121_SalePutFeeDetail", Map.of()).isEmpty());
        Activity report = path.openTile(main, MoneyReportActivity.class);
        StartPath.Started other = path.click(report, R.id.btn3);
        StartPath.type(other.activity, R.id.edtPrice, "12.5");
        StartPath.type(other.activity, R.id.edtRemark, "陈列奖励");
        StartPath.tap(other.activity, R.id.btn0);   // 现金
        StartPath.tap(other.activity, R.id.btnRight);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        path.idle();

        assertEquals("1", DBHelper.getStringByArgs("SELECT IsCash FROM MS298_OtherIncomePut WHERE Coin = ?1", new String[]{"12.50"}));
        path.upload(() -> !ServerState.rows("MS298_OtherIncomePut", Map.of()).isEmpty());
        report.finish();
        Activity again = path.settle(path.open(report.getIntent()));   // the screen opened again
        assertEquals("14.00", ((TextView) again.findViewById(R.id.txvTotalAmount)).getText().toString());   // 1.50 + 12.50
        assertEquals("-1.50", ((TextView) again.findViewById(R.id.txvJiFenAmount)).getText().toString());
        assertEquals("12.50", ((TextView) again.findViewById(R.id.txvCashAmount)).getText().toString());
        assertTrue(StartPath.texts((android.view.View) again.findViewById(R.id.txvCashAmount).getParent()).contains("已发现金"));   // the figure's label

        // 本月 → today's row → the day's detail: the report's 冰红茶 line (10, 3.00), its deduction and the other income
        ListView rows = again.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Activity month = path.settle(path.open(path.nextActivity()));
        ListView days = month.findViewById(android.R.id.list);
        assertEquals(1, days.getAdapter().getCount());
        View today = days.getAdapter().getView(0, null, days);
        assertEquals(List.of("14.00", "-1.50", "12.50"), List.of(((TextView) today.findViewById(R.id.txvTotalAmount)).getText().toString(),
                ((TextView) today.findViewById(R.id.txvJiFenAmount)).getText().toString(), ((TextView) today.findViewById(R.id.txvCashAmount)).getText().toString()));
        days.performItemClick(today, 0, 0);
        Activity day = path.settle(path.open(path.nextActivity()));
        List<String> shown = StartPath.texts(day.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("冰红茶500ml", "10", "3.00", "违规扣款", "-1.50", "陈列奖励", "现金", "12.50")));
        assertEquals("14.00", ((TextView) day.findViewById(R.id.txvTotalAmount)).getText().toString());

        // 提成查看: the reports' list of the income report shows the uploaded report with its status badge
        Activity reports = path.click(again, R.id.btn2).activity;
        ListView reportRows = reports.findViewById(android.R.id.list);
        assertEquals(1, reportRows.getAdapter().getCount());
        assertTrue(StartPath.texts(reportRows.getAdapter().getView(0, null, reportRows)).toString(), StartPath.texts(reportRows.getAdapter().getView(0, null, reportRows)).containsAll(List.of("待审核", "￥1.50")));
    }

    /** 单店销量上报: xs01 picks a customer and reports 4 cases of 冰红茶 (45.00): an order of 180.00 from the sales report (OrderSource 1). */
    @Test
    public void aSingleStoreReportIsSavedAsTheCustomersOrderAndUploaded() {
        MainManagerActivity main = path.login("xs01");
        Activity list = path.openTile(main, OrderListActivity_JML_XLSB.class);
        Activity add = singleStoreReport(path, list, line -> ((EditText) line.findViewById(R.id.edt_Small_count)).setText("4"));

        assertTrue(add.isFinishing());
        String orderId = DBHelper.getStringByArgs("SELECT TID FROM MS30_Order WHERE OrderSource = ?1", new String[]{"1"});
        assertEquals("180.00", DBHelper.getStringByArgs("SELECT TotalSum FROM MS30_Order WHERE TID = ?1", new String[]{orderId}));
        assertEquals("4", DBHelper.getStringByArgs("SELECT Count FROM TS08_OrderDetail WHERE OrderID = ?1", new String[]{orderId}));
        path.upload(() -> !ServerState.rows("TS08_OrderDetail", Map.of()).isEmpty());
        assertEquals("1", ServerState.rows("MS30_Order", Map.of("TID", orderId)).get(0).get("OrderSource").getAsString());

        // edited from the order list: 修改订单 on its detail, 6 cases instead of 4 (270.00)
        Activity detail = firstOrder(path.settle(path.open(list.getIntent())));   // the order list, shown again
        Activity modify = path.click(detail, R.id.btnRight).activity;
        ListView modified = modify.findViewById(android.R.id.list);
        ((EditText) modified.getAdapter().getView(0, null, modified).findViewById(R.id.edt_Small_count)).setText("6");
        modify.findViewById(R.id.BtnRRight1).performClick();
        path.idle();
        assertTrue(modify.isFinishing());
        assertEquals("270.00", DBHelper.getStringByArgs("SELECT TotalSum FROM MS30_Order WHERE IFNULL(IsDelete, '0') = '0' AND OrderSource = ?1", new String[]{"1"}));
    }

    /** The order list's first order opened: its detail. */
    private Activity firstOrder(Activity list) {
        ListView orders = list.findViewById(android.R.id.list);
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        return path.settle(path.open(path.nextActivity()));
    }

    /** 单店销量上报's 新增: the first customer and the first product (冰红茶), the counts typed into its line, 保存. */
    static Activity singleStoreReport(StartPath path, Activity list, java.util.function.Consumer<View> counts) {
        StartPath.Started customers = path.click(list, R.id.BtnRRight1);
        ListView rows = customers.activity.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity add = path.settle(path.open(path.nextActivity()));
        StartPath.Started pick = path.click(add, R.id.btn_add_product);
        ((ListView) pick.activity.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        pick.activity.findViewById(R.id.btnRight).performClick();
        path.returnResult(add, pick.intent, pick.activity);
        ListView lines = add.findViewById(android.R.id.list);
        counts.accept(lines.getAdapter().getView(0, null, lines));
        add.findViewById(R.id.BtnRRight1).performClick();
        path.idle();
        return add;
    }

    /** 冰红茶 sold also by the 板 of 12 cases (rate 2.00): 4 cases and 1 板 earn 4 × 0.30 + 2.00 = 3.20, shown on the order's detail. */
    @Test
    public void aSingleStoreReportsDetailAddsBothUnitsCommissions() {
        String big = "i71a0006-0000-4000-8000-000000000001";
        Map<String, String> product = ServerState.liveRows("MS06_Product", Map.of("TID", "b0000000-0000-4000-8000-000000000002")).get(0);
        product.putAll(Map.of("TID", big, "ProductUnit", "板", "StandardPrice", "540.00", "CostPrice", "540.00", "MaxPrice", "540.00", "MinPrce", "540.00"));
        ServerState.upload("MS06_Product", product);
        ServerState.upload("RS06_ProductConvert", Map.of("TID", "i71a0006-0000-4000-8000-000000000002", "BigPackProductID", big,
                "SamllPackProductID", "b0000000-0000-4000-8000-000000000002", "ScaleFactor", "12", "IsDelete", "0"));
        ServerState.upload("MS211_SalePutRate", Map.of("TID", "i71a0006-0000-4000-8000-000000000003", "OrgID", "o0000000-0000-4000-8000-000000000002",
                "ProductID", big, "Rate", "2.00", "IsDelete", "0"));
        Activity list = path.openTile(path.login("xs01"), OrderListActivity_JML_XLSB.class);
        singleStoreReport(path, list, line -> {
            ((EditText) line.findViewById(R.id.edt_Small_count)).setText("4");
            ((EditText) line.findViewById(R.id.edt_big_count)).setText("1");
        });
        Activity detail = firstOrder(path.settle(path.open(list.getIntent())));
        assertEquals("3.20", ((TextView) detail.findViewById(R.id.txvFenChengAmount)).getText().toString());
    }

    /** An order from the back end with 6 cases of 冰红茶 sold and 1 case given: its detail shows 7 cases at 45.00, earning 7 × 0.30 = 2.10, and 修改 starts from 7. */
    @Test
    public void aSingleStoreOrdersDetailAddsASoldAndAGiftRowOfOneProduct() {
        String order = "i71a0010-0000-4000-8000-000000000001";
        ServerState.upload("MS30_Order", Map.of("TID", order, "OrderNumber", "XS0101", "OrderDate", net.fentalio.vsfa.v001v.common.VSfaInnerClock.getCurrentDateTime4DB(),
                "CustomerID", "c0000000-0000-4000-8000-000000000001", "DealerID", "o0000000-0000-4000-8000-000000000002", "TotalSum", "270.00", "OrderStatusKey", "01", "IsDelete", "0"));
        for (String[] row : new String[][]{{"2", "6", "45.00", "270.00", "01"}, {"3", "1", "0.00", "0.00", "02"}})
            ServerState.upload("TS08_OrderDetail", Map.of("TID", "i71a0010-0000-4000-8000-00000000000" + row[0], "OrderID", order, "ProductID", "b0000000-0000-4000-8000-000000000002",
                    "ProductUnit", "箱", "Count", row[1], "Price", row[2], "Sum", row[3], "UseTypeKey", row[4], "IsDelete", "0"));
        Activity detail = firstOrder(path.openTile(path.login("xs01"), OrderListActivity_JML_XLSB.class));
        ListView lines = detail.findViewById(android.R.id.list);
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals(List.of("7", "45.00"), List.of(((EditText) line.findViewById(R.id.edt_Small_count)).getText().toString(), ((EditText) line.findViewById(R.id.edt_Small_price)).getText().toString()));
        assertEquals("2.10", ((TextView) detail.findViewById(R.id.txvFenChengAmount)).getText().toString());
        ListView modified = path.click(detail, R.id.btnRight).activity.findViewById(android.R.id.list);   // 修改订单 starts from the same 7 cases
        assertEquals("7", ((EditText) modified.getAdapter().getView(0, null, modified).findViewById(R.id.edt_Small_count)).getText().toString());
    }

    /** The bill list's year pager (上一年 / 下一年) moved to the seeded bills' year 2026 as the user does, at any date. */
    static void pageTo2026(Activity bills) {
        android.widget.TextView year = bills.findViewById(R.id.txvCurrentDate);
        for (int i = 0; i < 50 && !"2026年".contentEquals(year.getText()); i++) {
            int shown = Integer.parseInt(year.getText().toString().replace("年", ""));
            bills.findViewById(shown > 2026 ? R.id.txvPreDate : R.id.txvNextDate).performClick();
        }
        assertEquals("2026年", year.getText().toString());
    }

    /** 月度账单: xs01's November bill (seed MS285/TS119: 130.00 reward, 3.50 cash deduction) is confirmed as received. */
    @Test
    public void theMonthlyBillShowsItsFeeTypesAndIsConfirmedAsReceived() {
        MainManagerActivity main = path.login("xs01");
        Activity list = path.openTile(main, JMLXLSB_ListActivity.class);
        StartPath.Started bills = path.click(list, R.id.layoutReport);
        pageTo2026(bills.activity);
        ListView months = bills.activity.findViewById(android.R.id.list);
        assertEquals(1, months.getAdapter().getCount());
        months.performItemClick(months.getAdapter().getView(0, null, months), 0, 0);
        Activity bill = path.settle(path.open(path.nextActivity()));
        ListView types = bill.findViewById(R.id.listView);
        assertEquals(2, types.getAdapter().getCount());
        assertTrue(StartPath.texts(types.getAdapter().getView(1, null, types)).contains("违规扣款"));
        assertEquals("确认收款", ((TextView) bill.findViewById(android.R.id.button2)).getText().toString());
        StartPath.tap(bill, android.R.id.button2);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        path.waitUntil(bill::isFinishing);

        assertEquals("3", DBHelper.getStringByArgs("SELECT ConfirmStatus FROM MS285_PaymentMonthly WHERE TID = ?1", new String[]{"i20b0285-0000-4000-8000-000000000001"}));
        assertEquals("3", ServerState.rows("MS285_PaymentMonthly", Map.of()).get(0).get("ConfirmStatus").getAsString());
    }

    /** 申诉: xs01 received 120.00 of the 126.50 bill; the appeal is sent and kept (MS287) and the bill shows it. */
    @Test
    public void aMonthlyBillIsAppealedWithTheAmountReceived() {
        MainManagerActivity main = path.login("xs01");
        Activity list = path.openTile(main, JMLXLSB_ListActivity.class);
        StartPath.Started bills = path.click(list, R.id.layoutReport);
        pageTo2026(bills.activity);
        ListView months = bills.activity.findViewById(android.R.id.list);
        months.performItemClick(months.getAdapter().getView(0, null, months), 0, 0);
        Activity bill = path.settle(path.open(path.nextActivity()));
        assertEquals("申诉", ((TextView) bill.findViewById(android.R.id.button1)).getText().toString());
        StartPath.Started appeal = path.click(bill, android.R.id.button1);
        assertEquals(List.of("实收金额"), StartPath.texts((View) appeal.activity.findViewById(R.id.edtAmount).getParent()));
        StartPath.type(appeal.activity, R.id.edtAmount, "120");
        StartPath.type(appeal.activity, R.id.edtRemark, "少发了扣款以外的6.50");
        appeal.activity.findViewById(R.id.btnRight).performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        path.waitUntil(appeal.activity::isFinishing);

        assertEquals("2", DBHelper.getStringByArgs("SELECT ConfirmStatus FROM MS285_PaymentMonthly WHERE TID = ?1", new String[]{"i20b0285-0000-4000-8000-000000000001"}));
        assertEquals("2", ServerState.rows("MS285_PaymentMonthly", Map.of()).get(0).get("ConfirmStatus").getAsString());
        path.upload(() -> !ServerState.rows("MS287_PaymentMonthlyAppeal", Map.of()).isEmpty());
        assertEquals("120.00", ServerState.rows("MS287_PaymentMonthlyAppeal", Map.of()).get(0).get("Coin").getAsString());
    }
}
