package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.type01.CustomerListPlanRouteActivity;
import net.fentalio.vsfa.v031v.worktemplate.type02.WorkBySelectRouteListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import stubs.server.ServerState;

/**
 * The visit steps that move goods and money: in the 车销员 cx01's van-sales visit (车销拜访, once the
 * van is out) the sale from the van (04, and in dual-server mode its owed goods) and the collection (07) with its receipt print; in xs01's 门店拜访 the
 * product exchange (21). The rows the steps saved in the app's DB and their upload on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VisitGoodsStepsTest {
    static final String CUSTOMER = "c0000000-0000-4000-8000-000000000001";   // 好又多超市, the first of cx01's route
    static final String ICE_TEA = "b0000000-0000-4000-8000-000000000002";   // 冰红茶500ml, 45.00 a 箱
    static final String PRINTER = "00:11:22:33:44:88";
    final VisitStepsTest steps;   // the visit's way there and its steps
    @Rule
    public final StartPath path;
    MainManagerActivity main;

    public VisitGoodsStepsTest() {
        this(new VisitStepsTest());
    }

    /** The van-sales visit's helpers on another test's path. */
    VisitGoodsStepsTest(VisitStepsTest steps) {
        this.steps = steps;
        this.path = steps.path;
    }

    /** 销售 (04): products found in the van's stock, a count typed in for each; each row its own product and count; the sale note and its lines. */
    @Test
    public void theSaleStepSellsFromTheVanWhatIsTyped() {
        FragmentActivity visit = startVanSalesVisit();
        sell(visit, "冰红茶", "3");
        View sold = VisitStepsTest.fragment(visit, "SellFragment_MPU");
        assertFalse(sold.findViewById(R.id.btnLast).isShown());   // 填充历史销售: manual fill only
        assertEquals("删除", String.valueOf(VisitStepsTest.find(VisitStepsTest.find(sold, R.id.rv_work_list), R.id.ivDelete).getContentDescription()));   // the row's 删除 (its units listed)
        android.widget.TextView total = (android.widget.TextView) VisitStepsTest.find(sold, R.id.txvTotalAmount);
        assertEquals("135.00", total.getText().toString());
        sell(visit, "矿泉水", "2");   // the second product comes first, in a row of its own
        assertEquals(java.util.List.of("矿泉水550ml 2", "冰红茶500ml 3"), soldLines(sold));

        steps.step(visit, "收款");   // a sale changes what is collected: the step is looked at again, with the sale's total due
        assertTrue(StartPath.texts(VisitStepsTest.fragment(visit, "MakeCollectionsFragment")).toString(),
                StartPath.texts(VisitStepsTest.fragment(visit, "MakeCollectionsFragment")).contains(total.getText().toString()));
        steps.step(visit, "结束拜访");
        steps.save(visit);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", CUSTOMER);
        String noteId = DBHelper.getStringByArgs("SELECT TID FROM MS31_SaleNote WHERE Visit = ?", visitId);
        assertNotNull(noteId);
        assertEquals(Double.parseDouble(total.getText().toString()), Double.parseDouble(DBHelper.getStringByArgs("SELECT TotalSum FROM MS31_SaleNote WHERE TID = ?", noteId)), 0.001);
        assertEquals("3", DBHelper.getStringByArgs("SELECT Count FROM TS09_SaleNoteDetail WHERE SaleNoteID = ? AND ProductID = ?", noteId, ICE_TEA));
        assertEquals("2", DBHelper.getStringByArgs("SELECT Count FROM TS09_SaleNoteDetail WHERE SaleNoteID = ? AND ProductID = ?", noteId, "b0000000-0000-4000-8000-000000000003"));
        path.upload(() -> ServerState.rows("TS09_SaleNoteDetail", Map.of("SaleNoteID", noteId)).size() == 2);
        assertEquals(1, ServerState.rows("MS31_SaleNote", Map.of("TID", noteId)).size());
        assertEquals("3", ServerState.rows("TS09_SaleNoteDetail", Map.of("SaleNoteID", noteId, "ProductID", ICE_TEA)).get(0).get("Count").getAsString());
    }

    /**
     * 销售 (04) with the owed goods: in dual-server mode (cx02) the stock is the real one, and what the customer's
     * warehouse (RS53) still holds, paid for earlier, is the 欠货清单 group; the count given back is typed in and
     * saved as the give-back note (MS118, use type 07) with its line (TS44).
     */
    @Test
    public void theSaleStepGivesBackTheOwedGoodsTyped() {
        FragmentActivity visit = startVanSalesVisit("cx02");
        steps.step(visit, "预订");
        View reserve = VisitStepsTest.fragment(visit, "ReserveFragment_MPU");
        VisitStepsTest.find(reserve, R.id.btnAddProduct).performClick();
        Intent request = path.nextActivity();
        Activity picker = path.settle(path.open(request));
        ListView products = picker.findViewById(R.id.lv_product);
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            View row = products.getAdapter().getView(i, null, products);
            if (StartPath.texts(row).contains("冰红茶500ml")) row.findViewById(R.id.cbNormal).performClick();
        }
        picker.findViewById(R.id.btnSave).performClick();
        path.returnResult(visit, request, picker);
        path.idle();
        ((EditText) VisitStepsTest.find(reserve, R.id.edtCount)).setText("4");
        path.idle();
        steps.step(visit, "收款");
        steps.step(visit, "结束拜访");
        steps.save(visit);
        visitScreen.pause().stop().destroy();   // the finished visit screen goes, the route's list shows again
        customersScreen.pause().stop().restart().start().resume();
        path.idle();

        ListView rows = customers.findViewById(R.id.listView);   // visited, 好又多超市 is now listed last
        FragmentActivity again = openCustomer(VisitFlowBase.positionOf(rows, item -> "好又多超市".equals(VisitFlowBase.nameOf(item))));
        steps.step(again, "销售");
        View sell = VisitStepsTest.fragment(again, "SellFragment_MPU");
        assertTrue(StartPath.texts(sell).toString(), StartPath.texts(sell).containsAll(java.util.List.of("欠货清单", "冰红茶500ml", "欠货", "4", "还货")));
        ((EditText) VisitStepsTest.find(VisitStepsTest.find(sell, R.id.rv_work_list), R.id.edtCount)).setText("3");   // 3 of the 4 given back
        path.idle();
        steps.step(again, "收款");   // the sale step changed: the collection is looked at again
        steps.step(again, "结束拜访");
        steps.save(again);

        String noteId = DBHelper.getStringByArgs("SELECT TID FROM MS118_OrderGoods WHERE CustomerID = ? AND UseTypeKey = '07'", CUSTOMER);
        assertNotNull(noteId);
        assertEquals("3", DBHelper.getStringByArgs("SELECT Count FROM TS44_OrderGoodsDetail WHERE OrderGoodsID = ? AND ProductID = ?", noteId, ICE_TEA));
        assertEquals("1", DBHelper.getStringByArgs("SELECT Count FROM MS33_Stock WHERE WarehouseID = '70000000-0000-4000-8000-000000000053' AND ProductID = ?", ICE_TEA));
        path.upload(() -> !ServerState.rows("TS44_OrderGoodsDetail", Map.of("OrderGoodsID", noteId)).isEmpty());
        assertEquals("07", ServerState.rows("MS118_OrderGoods", Map.of("TID", noteId)).get(0).get("UseTypeKey").getAsString());
        assertEquals("3", ServerState.rows("TS44_OrderGoodsDetail", Map.of("OrderGoodsID", noteId)).get(0).get("Count").getAsString());
    }

    /**
     * 收款 (07) after 配送 (an approved order delivered whole): 50 collected in cash, 打印: the first print opens the
     * printer setup, where the user takes the printer found; 打印 again prints the receipt on it, the delivered goods
     * in its 配送 section. The collection is saved and uploaded, the receipt is kept among the
     * print records (设置 → 打印记录 → 收款), whence it prints again.
     */
    @Test
    public void theCollectionStepPrintsItsReceiptAndKeepsItAmongThePrintRecords() {
        VanSalesOrderJobsTest.approvedOrder("DD-S6-0002");
        FragmentActivity visit = startVanSalesVisit();
        steps.step(visit, "配送");   // the order approved for delivery (3 冰红茶), delivered whole: the slip's 配送 section
        android.widget.ExpandableListView orders = (android.widget.ExpandableListView) VisitStepsTest.find(VisitStepsTest.fragment(visit, "DeliveryFragment_MPU"), R.id.lvDeliveryList);
        orders.getExpandableListAdapter().getGroupView(0, true, null, orders).findViewById(R.id.btnDeliveryAll).performClick();   // 整单配送
        path.idle();
        android.bluetooth.BluetoothDevice printer = net.fentalio.printer.PrinterTestSupport.pairPrinter(PRINTER, "JQ打印机");
        clearPrinters();
        steps.step(visit, "收款");
        View pay = VisitStepsTest.fragment(visit, "MakeCollectionsFragment");
        ((EditText) VisitStepsTest.find(pay, R.id.edtShouKuan)).setText("50");
        path.idle();
        assertFalse(pay.findViewById(R.id.cbIsOffsetReceivables).isShown());   // no cost to offset
        assertEquals("删除结算账户", ((android.widget.CheckBox) pay.findViewById(R.id.ckbDeleteActionView)).getText().toString());

        StartPath.tap(VisitStepsTest.find(pay, R.id.btnPrint));   // no printer kept yet: the printer setup opens
        Activity setup = path.open(path.next(net.fentalio.printer.BtConfigActivity.class));
        setup.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, printer));
        path.idle();
        ListView devices = setup.findViewById(R.id.lv_device);
        shadowOf(devices).performItemClick(0);
        setup.finish();
        path.idle();
        StartPath.tap(VisitStepsTest.find(pay, R.id.btnPrint));
        String[] printed = {""};
        path.waitUntil(() -> (printed[0] = printedOn(PRINTER)).contains("客户签字:"));   // the slip's last line: the printer gets it line by line, the customer after the 50.00
        assertTrue(printed[0], printed[0].contains("50.00") && printed[0].contains("好又多超市"));
        assertTrue(printed[0], printed[0].matches("(?s).* 30\\.00 +3箱 +3箱 +90\\.00.*"));   // 配送: price, ordered, delivered, sum

        steps.step(visit, "结束拜访");
        steps.save(visit);
        assertEquals("50.00", DBHelper.getStringByArgs("SELECT TradeSum FROM MS38_CustomerTradeNote WHERE CustomerID = ? AND CashTypeKey = '01'", CUSTOMER));
        path.upload(() -> !ServerState.rows("MS38_CustomerTradeNote", Map.of("CustomerID", CUSTOMER)).isEmpty());
        assertEquals("50.00", ServerState.rows("MS38_CustomerTradeNote", Map.of("CustomerID", CUSTOMER)).get(0).get("TradeSum").getAsString());

        View more = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof net.fentalio.vsfa.v030v.main.MyMoreFragment) more = f.getView();
        more.findViewById(R.id.ibtnSetting).performClick();
        Activity setting = path.open(path.nextActivity());
        setting.findViewById(R.id.layout_setting_bluetooth_print_record).performClick();
        Activity types = path.open(path.nextActivity());
        ListView kinds = types.findViewById(R.id.lv);
        shadowOf(kinds).performItemClick(0);   // 收款
        Activity records = path.open(path.nextActivity());
        ListView kept = records.findViewById(R.id.lv);
        assertEquals(1, kept.getAdapter().getCount());
        String invoice = StartPath.texts(kept.getAdapter().getView(0, null, kept)).get(0);
        assertTrue(printed[0], printed[0].contains(invoice));
        clearPrinters();   // the record prints again: 确定要重新打印吗? 是
        shadowOf(kept).performItemClick(0);
        android.app.AlertDialog again = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int button : new int[]{android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE})
            if ("是".contentEquals(again.getButton(button).getText())) again.getButton(button).performClick();
        path.waitUntil(() -> printedOn(PRINTER).contains(invoice) && printedOn(PRINTER).contains("50.00"));
    }

    /**
     * 换货 (21), like for like (等价调换): the customer's broken 冰红茶 taken back (破损), as many sound ones given out of the
     * rep's stock as typed in; the exchange with what came in and what went out.
     */
    @Test
    public void theExchangeStepTakesBackTheBrokenGoodsAndGivesOutTheCountTyped() {
        FragmentActivity visit = steps.startVisit("门店拜访");
        steps.step(visit, "换货");
        View exchange = VisitStepsTest.find(VisitStepsTest.fragment(visit, "ExchangeProductTwoModeFragment"), R.id.fragment2);   // the mode shown
        pick(exchange, "冰红茶", R.id.cbBroken);   // taken back: 破损
        ((EditText) VisitStepsTest.find(VisitStepsTest.find(exchange, R.id.rvProduct), R.id.etCount)).setText("2");   // the sound ones given out
        path.idle();

        steps.step(visit, "结束拜访");
        steps.save(visit);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", steps.customer);
        String exchangeId = DBHelper.getStringByArgs("SELECT TID FROM MS236_Replace WHERE VisitID = ?", visitId);
        assertNotNull(exchangeId);
        assertEquals("2", DBHelper.getStringByArgs("SELECT Count FROM TS91_ReplaceInDetail WHERE ReplaceID = ? AND ProductID = ? AND StockSatus = '02'", exchangeId, ICE_TEA));   // in: broken
        assertEquals("2", DBHelper.getStringByArgs("SELECT Count FROM TS92_ReplaceOutDetail WHERE ReplaceID = ? AND ProductID = ? AND StockSatus = '01'", exchangeId, ICE_TEA));   // out: sound
        path.upload(() -> !ServerState.rows("TS92_ReplaceOutDetail", Map.of("ReplaceID", exchangeId)).isEmpty());
        assertEquals(1, ServerState.rows("MS236_Replace", Map.of("TID", exchangeId)).size());
        assertEquals("2", ServerState.rows("TS91_ReplaceInDetail", Map.of("ReplaceID", exchangeId)).get(0).get("Count").getAsString());
    }

    /**
     * 换货 (21) at different prices (差价调换, after the switch's question): 2 broken 矿泉水 taken back at 28.80, 1 冰红茶 given
     * out at 45.00; the difference, -12.60, is what the collection pays the customer, and the exchange keeps both sides.
     */
    @Test
    public void theExchangeAtDifferentPricesKeepsBothSidesAndTheDifferenceIsCollected() {
        FragmentActivity visit = steps.startVisit("门店拜访");
        steps.step(visit, "换货");
        View modes = VisitStepsTest.fragment(visit, "ExchangeProductTwoModeFragment");
        StartPath.tap(modes.findViewById(R.id.button1));   // 差价调换
        path.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();   // 是否切换“操作模式”? 是
        path.idle();
        View diff = modes.findViewById(R.id.fragment1);
        pick(diff, "矿泉水", R.id.cbBroken);   // 退回产品
        ((EditText) VisitStepsTest.find(VisitStepsTest.find(diff, android.R.id.list), R.id.etCount)).setText("2");
        path.idle();
        StartPath.tap(diff.findViewById(R.id.btn2));   // 换出产品
        path.idle();
        pick(diff, "冰红茶", R.id.cbNormal);
        ((EditText) VisitStepsTest.find(VisitStepsTest.find(diff, android.R.id.list), R.id.etCount)).setText("1");
        path.idle();
        assertEquals("-12.60", ((android.widget.TextView) diff.findViewById(R.id.txvDiff)).getText().toString());

        steps.step(visit, "收款");   // the exchange changes what is collected
        assertTrue(StartPath.texts(VisitStepsTest.fragment(visit, "MakeCollectionsFragment")).contains("-12.60"));
        steps.step(visit, "结束拜访");
        steps.save(visit);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", steps.customer);
        String exchangeId = DBHelper.getStringByArgs("SELECT TID FROM MS236_Replace WHERE VisitID = ?", visitId);
        assertEquals("57.60|45.00|-12.60", DBHelper.getStringByArgs("SELECT ReplaceInTotalSum || '|' || ReplaceOutTotalSum || '|' || ReplaceTotalDiff FROM MS236_Replace WHERE TID = ?", exchangeId));
        assertEquals("2|28.80", DBHelper.getStringByArgs("SELECT Count || '|' || Price FROM TS91_ReplaceInDetail WHERE ReplaceID = ? AND StockSatus = '02'", exchangeId));
        assertEquals("1|45.00", DBHelper.getStringByArgs("SELECT Count || '|' || Price FROM TS92_ReplaceOutDetail WHERE ReplaceID = ? AND StockSatus = '01'", exchangeId));
        path.upload(() -> !ServerState.rows("MS236_Replace", Map.of("TID", exchangeId)).isEmpty());
        assertEquals("-12.60", ServerState.rows("MS236_Replace", Map.of("TID", exchangeId)).get(0).get("ReplaceTotalDiff").getAsString());
    }

    /** In the shown exchange list: searches the product, takes it and picks its stock status. */
    void pick(View in, String product, int status) {
        ((EditText) VisitStepsTest.find(in, R.id.edSearch)).setText(product);
        path.idle();
        ListView results = (ListView) VisitStepsTest.find(in, R.id.lvSearchResult);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        path.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(status).performClick();
        dialog.findViewById(R.id.btnSave).performClick();
        path.idle();
    }

    static void clearPrinters() {
        com.jq.printer.Port.clearReceivedBytes();
        com.zebra.sdk.comm.BluetoothConnection.clearReceivedBytes();
        com.qr.printer.Printer.clearReceivedCommands();
    }

    /** What the stand-in printer at the address received, as the kept model's driver sends it. */
    static String printedOn(String address) {
        switch (new net.fentalio.printer.BtConfig().getModel().getDeviceKey()) {
            case "QiRui_386A":
                return String.join("", com.qr.printer.Printer.getReceivedCommands(address));
            case "Zebra_EZ320":
                return new String(com.zebra.sdk.comm.BluetoothConnection.getReceivedBytes(address), java.nio.charset.StandardCharsets.UTF_8);
            default:
                return new String(com.jq.printer.Port.getReceivedBytes(address), java.nio.charset.Charset.forName("GBK"));
        }
    }

    // ---------- the way there ----------

    /** In the visit's 销售 step: searches the van's stock, takes the product found and types its count in its row. */
    void sell(FragmentActivity visit, String product, String count) {
        steps.step(visit, "销售");
        View sell = VisitStepsTest.fragment(visit, net.fentalio.vsfa.v002v.entity.CM01_LesseeCM.isEnableMultiProductUnitsMode() ? "SellFragment_MPU" : "SellFragment");
        ((EditText) VisitStepsTest.find(sell, R.id.edSearch)).setText(product);
        path.idle();
        ListView results = (ListView) VisitStepsTest.find(sell, R.id.lvSearchResult);
        assertNotNull(product + " is not found in the van's stock", results);   // no result: the list gives way to its empty view
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        path.idle();
        count(sell, product, count);
    }

    /** Types the count in the product's row of the 销售 step's list. */
    void count(View sell, String product, String count) {
        String name = null;
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) VisitStepsTest.find(sell, R.id.rv_work_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i), field = VisitStepsTest.find(row, R.id.edtCount);
            if (row.findViewById(R.id.tvProductName) != null) name = ((android.widget.TextView) row.findViewById(R.id.tvProductName)).getText().toString();
            else if (field != null && name != null && name.startsWith(product)) {
                StartPath.tap(field);
                ((EditText) field).setText(count);
                path.idle();
                return;
            }
        }
        throw new AssertionError(product + " has no count field among " + soldLines(sell));
    }

    /** The sale list's product rows, each with the count typed in its use-type row ("name count"), every row bound as the list binds it. */
    static java.util.List<String> soldLines(View sell) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) VisitStepsTest.find(sell, R.id.rv_work_list);
        @SuppressWarnings("unchecked")
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == com.chad.library.adapter.base.BaseQuickAdapter.FOOTER_VIEW) continue;   // the remark
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView, field = VisitStepsTest.find(row, R.id.edtCount);
            if (row.findViewById(R.id.tvProductName) != null) lines.add(((android.widget.TextView) row.findViewById(R.id.tvProductName)).getText().toString());
            else if (field != null && !lines.isEmpty()) lines.set(lines.size() - 1, lines.get(lines.size() - 1) + " " + ((EditText) field).getText());
        }
        return lines;
    }

    /** cx01 logs in, takes the van out (出车), opens 车销拜访, takes today's route and its first customer. */
    FragmentActivity startVanSalesVisit() {
        return startVanSalesVisit("cx01");
    }

    /** The same as that user (cx02: 李车销 in dual-server mode, where the van's stock is the real one). */
    FragmentActivity startVanSalesVisit(String user) {
        main = path.login(user);
        return departAndVisit();
    }

    /** From the main screen of the user logged in: 出车, 车销拜访, today's route and its first customer. */
    FragmentActivity departAndVisit() {
        departToRoute();
        return openCustomer(0);
    }

    /** From the main screen of the user logged in: 出车, 车销拜访 and today's route, its customers listed. */
    void departToRoute() {
        VanSalesJobsTest.depart(path, main);
        Activity routes = path.openTile(main, WorkBySelectRouteListActivity.class);
        ListView list = routes.findViewById(R.id.listView);
        path.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        StartPath.tapRow(list, 0);
        Activity detail = path.open(path.nextActivity());
        StartPath.tap(detail, R.id.btnRight);   // 确定: today's route
        customersScreen = org.robolectric.Robolectric.buildActivity(CustomerListPlanRouteActivity.class, path.next(CustomerListPlanRouteActivity.class)).setup();
        customers = customersScreen.get();
        path.show(customers);
    }

    /** The route's customer list that startVanSalesVisit opened, and the visit screen opened last. */
    Activity customers;
    org.robolectric.android.controller.ActivityController<CustomerListPlanRouteActivity> customersScreen;
    org.robolectric.android.controller.ActivityController<WorkStepManagerActivity> visitScreen;

    /** Clicks the customer at that position of the route's list: its visit. */
    FragmentActivity openCustomer(int position) {
        ListView rows = customers.findViewById(R.id.listView);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        StartPath.idle(Duration.ofMillis(500));
        StartPath.tapRow(rows, position);
        StartPath.idle(Duration.ofMillis(500));
        // 10–12 and 15–17 o'clock without a vehicle proof the app reminds first (举证提醒): 继续拜访
        android.app.Dialog reminder = ShadowDialog.getLatestDialog();
        if (reminder instanceof android.app.AlertDialog && reminder.isShowing())
            ((android.app.AlertDialog) reminder).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        visitScreen = org.robolectric.Robolectric.buildActivity(WorkStepManagerActivity.class, path.next(WorkStepManagerActivity.class)).setup();
        FragmentActivity visit = visitScreen.get();
        path.show(visit);
        // the begin step's GPS picker locates once its window has the focus (Robolectric gives it to activities only)
        StartPath.focusDialog();
        RadioGroup tabs = visit.findViewById(R.id.radioGroup1);
        path.waitUntil(() -> tabs.getChildCount() > 0);
        return path.settle(visit);
    }
}
