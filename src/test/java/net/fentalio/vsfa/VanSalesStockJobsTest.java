package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/** The stock jobs of the 车销员 cx01 (装车, 卸车, 车辆库存), from the app's start on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VanSalesStockJobsTest {
    private static final String CX01_ACCOUNT = "a0000000-0000-4000-8000-000000000002";   // company.json
    private static final String CX01_PERSON = "p0000000-0000-4000-8000-000000000002";
    private static final String VEHICLE = "60000000-0000-4000-8000-000000000001";   // 沪A12345, MS09_Vehicle.json
    private static final String MAIN_WAREHOUSE = "70000000-0000-4000-8000-000000000001";   // 总仓, MS10_Warehouse.json
    private static final String VEHICLE_WAREHOUSE = "70000000-0000-4000-8000-000000000002";
    private static final String NOODLES = "b0000000-0000-4000-8000-000000000001";   // 康师傅红烧牛肉面, MS06_Product.json
    @Rule
    public final StartPath path = new StartPath(false);

    private static String stock(String warehouse, String product) {
        return ServerState.rows("MS33_Stock", Map.of("WarehouseID", warehouse, "ProductID", product, "StockSatus", "01"))
                .get(0).get("Count").getAsString();
    }

    /** A plan (补货单 or 还货申请) as cx01's phone applied it earlier: 6 of the noodles between 总仓 and the van. */
    private static JsonObject applyPlan(String action, String linesKey) {
        JsonObject line = new JsonObject();
        line.addProperty("ProductID", NOODLES);
        line.addProperty("ProductName", "康师傅红烧牛肉面");
        line.addProperty("Count", "6");
        line.addProperty("StockSatus", "01");
        line.addProperty("UseTypeKey", "01");
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject plan = new JsonObject();
        plan.addProperty("VehicleID", VEHICLE);
        plan.addProperty("WarehouseID", MAIN_WAREHOUSE);
        plan.add(linesKey, lines);
        JsonObject answer = ServerState.call(action, CX01_ACCOUNT, CX01_PERSON, plan);
        assertEquals(answer.toString(), 0, answer.get("ResultCode").getAsInt());
        return answer;
    }

    /** Answers the question dialog that shows with its 是 button. */
    private void answerYes() {
        path.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartPath.idle(Duration.ZERO);
    }

    /** Picks the row of the list dialog that shows the text. */
    private void pick(String text) {
        path.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.list) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (StartPath.texts(row).toString().contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                StartPath.idle(Duration.ZERO);
                return;
            }
        }
        throw new AssertionError(text + " not in " + StartPath.texts(dialog.getWindow().getDecorView()));
    }

    /** A product list (a bill's tree, an order step's rows) scrolled to that row, as a user scrolls it: the row's view, or null when it isn't laid out. */
    static View scrolledTo(RecyclerView tree, int position) {
        tree.scrollToPosition(position);
        StartPath.idle(Duration.ofMillis(100));   // the tree's layout pass
        RecyclerView.ViewHolder row = tree.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    /** Scrolls the bill's product tree to its first row with a shown count field, as a user does, taps that field (the row's first shown) and types the count. */
    static void typeUnitCount(RecyclerView tree, String count) {
        for (int i = 0; i < tree.getAdapter().getItemCount(); i++) {
            View row = scrolledTo(tree, i);
            EditText field = row == null ? null : StartPath.find(row, EditText.class);
            if (field != null) {
                StartPath.tap(field);
                field.setText(count);
                StartPath.idle(Duration.ofSeconds(1));   // the field's debounce
                return;
            }
        }
        throw new AssertionError("no count field among the " + tree.getAdapter().getItemCount() + " rows");
    }

    /** A read-only bill's product tree, scrolled row by row as a user does: no row shows the apply bill's −/＋ counters, 修改 or 删除. */
    static void noCounters(Activity detail) {
        RecyclerView tree = detail.findViewById(R.id.listView);
        for (int i = 0; i < tree.getAdapter().getItemCount(); i++) {
            View row = scrolledTo(tree, i);
            assertNotNull(i + " is not laid out", row);
            assertTrue(i + ": " + StartPath.texts(row), StartPath.findAll(row, net.fentalio.vsfa.v003v.component.AmountView.class).isEmpty());
            assertTrue(i + ": " + StartPath.texts(row), !StartPath.texts(row).contains("修改") && !StartPath.texts(row).contains("删除"));
        }
    }

    /** 装车 by a bill: the waiting 补货单 listed with its number, its lines (read-only, no counters), 装车 with the count typed; the goods go from 总仓 onto the van. */
    @Test
    public void aBillIsLoadedOntoTheVan() {
        applyPlan("VehicleCall.LoadVehiclePlan.Apply", "LoadVehiclePlanDetail");
        JsonObject plan = ServerState.records("VehicleCall.LoadVehiclePlan").get(0);
        String inStore = stock(MAIN_WAREHOUSE, NOODLES), onVan = stock(VEHICLE_WAREHOUSE, NOODLES);
        MainManagerActivity main = path.login("cx01");
        Activity list = path.openTile(main, LoadingListActivity.class);
        assertEquals("待装车", ((TextView) list.findViewById(R.id.rbtn_Ready)).getText().toString());   // SCM03 C053
        ListView bills = list.findViewById(R.id.listView);
        path.waitUntil(() -> bills.getAdapter().getCount() == 1);
        View row = bills.getAdapter().getView(0, null, bills);
        List<String> shown = StartPath.texts(row);
        assertTrue(shown.toString(), shown.containsAll(List.of(plan.get("LoadVehiclePlanNumber").getAsString(), "沪A12345", "总仓", "李车销")));
        StartPath.tapRow(bills, 0);
        Intent toDetail = path.nextActivity();
        Activity detail = path.settle(path.open(toDetail));
        assertTrue(StartPath.texts(detail.getWindow().getDecorView()).contains("康师傅红烧牛肉面"));
        noCounters(detail);

        assertEquals("装车", ((TextView) detail.findViewById(R.id.btnRight)).getText().toString());
        StartPath.tap(detail, R.id.btnRight);
        Intent toLoad = path.nextActivity();
        Activity load = path.settle(path.open(toLoad));
        RecyclerView tree = load.findViewById(android.R.id.list);
        typeUnitCount(tree, "6");
        RecyclerView.ViewHolder product = tree.findViewHolderForAdapterPosition(0);   // its name still shows with the count field tapped
        assertTrue("the count field lies far below its product's name", product != null && product.itemView.findViewById(R.id.txvProductName).getGlobalVisibleRect(new android.graphics.Rect()));
        assertEquals("正常", ((TextView) product.itemView.findViewById(R.id.tvProductStatus)).getText().toString());   // the line's stock status, named
        StartPath.tap(load, R.id.btnRight);   // 提交
        answerYes();
        path.waitUntil(load::isFinishing);

        assertEquals(new BigDecimal(inStore).subtract(new BigDecimal(6)).toPlainString(), stock(MAIN_WAREHOUSE, NOODLES));
        assertEquals(new BigDecimal(onVan).add(new BigDecimal(6)).toPlainString(), stock(VEHICLE_WAREHOUSE, NOODLES));
        assertEquals("02", ServerState.records("VehicleCall.LoadVehiclePlan").get(0).get("Status").getAsString());   // 已装车
        path.returnResult(detail, toLoad, load);   // back on the list, its 已装车 tab: the bill's lines read what was loaded
        path.returnResult(list, toDetail, detail);
        path.waitUntil(() -> bills.getAdapter().getCount() == 0);
        StartPath.tap(list, R.id.rbtn_Already);
        path.waitUntil(() -> bills.getAdapter().getCount() == 1);
        StartPath.tapRow(bills, 0);
        List<String> loaded = StartPath.texts(path.settle(path.open(path.nextActivity())).getWindow().getDecorView());
        assertTrue(loaded.toString(), loaded.containsAll(List.of("实际:6箱", "计划:6箱 实际:6箱")));   // the line, the footer
    }

    /** 装车 in the single-unit mode (CM01 EnableMultiProductUnitsMode 0): the waiting 补货单's lines read-only, no 修改/删除 on any row. */
    @Test
    public void aBillInTheSingleUnitModeIsReadOnly() {
        VanSalesOrderJobsTest.singleUnitMode();
        applyPlan("VehicleCall.LoadVehiclePlan.Apply", "LoadVehiclePlanDetail");
        ListView bills = path.openTile(path.login("cx01"), LoadingListActivity.class).findViewById(R.id.listView);
        path.waitUntil(() -> bills.getAdapter().getCount() == 1);
        StartPath.tapRow(bills, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertTrue(StartPath.texts(detail.getWindow().getDecorView()).contains("康师傅红烧牛肉面"));
        noCounters(detail);
    }

    /** Taps the cell of the picker grid that shows the text, as the screen shows it. */
    private void clickCell(android.widget.GridView grid, String text) {
        View cell = path.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++)
                if (StartPath.texts(grid.getChildAt(i)).contains(text)) return grid.getChildAt(i);
            return null;
        });
        StartPath.tap(cell);
        StartPath.idle(Duration.ZERO);
    }

    /** 直接装车 (装车 → 新建): warehouse, person and vehicle picked, a product searched and its count typed; the goods go onto the van. */
    @Test
    public void goodsAreLoadedWithoutABill() {
        String product = "b0000000-0000-4000-8000-000000000003";   // 矿泉水550ml
        String inStore = stock(MAIN_WAREHOUSE, product), onVan = stock(VEHICLE_WAREHOUSE, product);
        MainManagerActivity main = path.login("cx01");
        Activity list = path.openTile(main, LoadingListActivity.class);
        StartPath.tap(list, R.id.btnRight);   // 新建
        Activity pick = path.settle(path.open(path.nextActivity()));
        clickCell(pick.findViewById(R.id.llPickWareHouse), "总仓");
        clickCell(pick.findViewById(R.id.llPerson), "李车销");   // GetVehicleAndDeliveryPerson
        clickCell(pick.findViewById(R.id.llPickVehicle), "沪A12345");
        StartPath.tap(pick, R.id.btnRight);   // 立即装车
        Activity load = path.settle(path.open(path.nextActivity()));
        StartPath.type(load, R.id.edSearch, "矿泉水");
        StartPath.idle(Duration.ofSeconds(1));   // the search field's debounce
        ListView found = load.findViewById(R.id.lvSearchResult);
        assertEquals(1, found.getAdapter().getCount());
        StartPath.tapRow(found, 0);
        StartPath.idle(Duration.ofMillis(500));
        typeUnitCount(load.findViewById(android.R.id.list), "12");
        StartPath.tap(load, R.id.btnRight);   // 提交
        answerYes();
        path.waitUntil(load::isFinishing);

        assertEquals(new BigDecimal(inStore).subtract(new BigDecimal(12)).toPlainString(), stock(MAIN_WAREHOUSE, product));
        assertEquals(new BigDecimal(onVan).add(new BigDecimal(12)).toPlainString(), stock(VEHICLE_WAREHOUSE, product));
        JsonObject confirm = ServerState.records("VehicleCall.LoadVehicle").get(0);
        assertEquals(VEHICLE, confirm.get("VehicleID").getAsString());
        assertEquals(CX01_PERSON, confirm.get("BelongPersonID").getAsString());
    }

    /** 卸车: the waiting 还货单 (6 applied) listed, its lines (read-only, no counters); 999 (above the van's stock) refused, 4 typed and 卸车 confirmed; the plan is unloaded (02) and the 4 go from the van to 总仓. */
    @Test
    public void aReturnBillIsUnloaded() {
        applyPlan("VehicleCall.UnloadVehiclePlan.Apply", "UnloadVehiclePlanDetail");
        JsonObject plan = ServerState.records("VehicleCall.UnloadVehiclePlan").get(0);
        String inStore = stock(MAIN_WAREHOUSE, NOODLES), onVan = stock(VEHICLE_WAREHOUSE, NOODLES);
        MainManagerActivity main = path.login("cx01");
        Activity list = path.openTile(main, net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingListActivity.class);
        assertEquals("待卸车", ((TextView) list.findViewById(R.id.rbtn_Ready)).getText().toString());   // SCM03 C056
        ListView bills = list.findViewById(R.id.listView);
        path.waitUntil(() -> bills.getAdapter().getCount() == 1);
        View row = bills.getAdapter().getView(0, null, bills);
        assertTrue(StartPath.texts(row).contains(plan.get("UnloadVehiclePlanNumber").getAsString()));
        StartPath.tapRow(bills, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        List<String> shown = StartPath.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("康师傅红烧牛肉面", "正常")));   // its stock status by name
        noCounters(detail);

        assertEquals("卸货", ((TextView) detail.findViewById(R.id.btnRight)).getText().toString());
        StartPath.tap(detail, R.id.btnRight);
        Activity unload = path.settle(path.open(path.nextActivity()));
        ListView lines = unload.findViewById(android.R.id.list);
        EditText count = path.waitFor(() -> {   // the line's count field, as the list shows it
            for (int i = 0; i < lines.getChildCount(); i++)
                if (StartPath.texts(lines.getChildAt(i)).contains("康师傅红烧牛肉面")) return lines.getChildAt(i).findViewById(R.id.edtCount);
            return null;
        });
        StartPath.tap(count);
        count.setText("999");   // more than the van holds: refused with the product named, the screen kept, nothing moved
        StartPath.idle(Duration.ofSeconds(1));   // the field's debounce
        StartPath.tap(unload, R.id.btnRight);   // 提交
        answerYes();
        path.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && StartPath.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("康师傅红烧牛肉面车上库存不足"));
        answerYes();   // 确定
        assertTrue(!unload.isFinishing() && stock(MAIN_WAREHOUSE, NOODLES).equals(inStore) && stock(VEHICLE_WAREHOUSE, NOODLES).equals(onVan));
        assertEquals("01", ServerState.records("VehicleCall.UnloadVehiclePlan").get(0).get("Status").getAsString());
        StartPath.tap(count);
        count.setText("4");
        StartPath.idle(Duration.ofSeconds(1));
        StartPath.tap(unload, R.id.btnRight);
        answerYes();
        path.waitUntil(unload::isFinishing);

        assertEquals("02", ServerState.records("VehicleCall.UnloadVehiclePlan").get(0).get("Status").getAsString());   // 已卸车
        assertEquals("4", ServerState.records("VehicleCall.UnloadVehiclePlan").get(0).getAsJsonArray("UnloadVehiclePlanDetail").get(0).getAsJsonObject().get("ActualCount").getAsString());
        assertEquals(new BigDecimal(inStore).add(new BigDecimal(4)).toPlainString(), stock(MAIN_WAREHOUSE, NOODLES));
        assertEquals(new BigDecimal(onVan).subtract(new BigDecimal(4)).toPlainString(), stock(VEHICLE_WAREHOUSE, NOODLES));
    }

    /** 卸车 in the single-unit mode: the waiting 还货单's 卸货 form lists its line, and no 暂无数据 is shown under it. */
    @Test
    public void aReturnBillInTheSingleUnitModeListsItsGoods() {
        VanSalesOrderJobsTest.singleUnitMode();
        applyPlan("VehicleCall.UnloadVehiclePlan.Apply", "UnloadVehiclePlanDetail");
        MainManagerActivity main = path.login("cx01");
        Activity list = path.openTile(main, net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingListActivity.class);
        ListView bills = list.findViewById(R.id.listView);
        path.waitUntil(() -> bills.getAdapter().getCount() == 1);
        StartPath.tapRow(bills, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        StartPath.tap(detail, R.id.btnRight);   // 卸货
        Activity unload = path.settle(path.open(path.nextActivity()));
        assertEquals(net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingAddOrEditActivity.class, unload.getClass());
        ListView lines = unload.findViewById(android.R.id.list);
        path.waitUntil(() -> lines.getChildCount() == 1 && StartPath.texts(lines.getChildAt(0)).contains("康师傅红烧牛肉面"));
        assertTrue("暂无数据 shown under the listed goods", !unload.findViewById(android.R.id.empty).isShown());
    }

    /** 车辆库存 (仓库管理): every product the van holds is listed (the list filters by its search fields, empty at first); a search keeps the one that matches. */
    @Test
    public void theVehicleInventoryListsWhatTheVanHolds() {
        Activity inventory = openVehicleInventory();
        ListView rows = inventory.findViewById(R.id.listView);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);   // the van's four products (MS33_Stock.json)
        assertEquals("排序", inventory.findViewById(R.id.imgBtnMap).getContentDescription().toString());

        StartPath.type(inventory, R.id.edtSearch, "红烧牛肉");
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertTrue(StartPath.texts(rows.getAdapter().getView(0, null, rows)).contains("康师傅红烧牛肉面"));
    }

    /** cx01's 仓库管理 → 车辆库存. */
    private Activity openVehicleInventory() {
        MainManagerActivity main = path.login("cx01");
        Activity menu = path.openTile(main, net.fentalio.vsfa.v110v.vehicle.stock.StockMenuActivity.class);
        android.widget.GridView cells = menu.findViewById(R.id.gridView1);
        int cell = 0;
        while (!((net.fentalio.vsfa.v001v.common.MenuItem) cells.getAdapter().getItem(cell)).ClassType.getSimpleName().startsWith("VehicleInventoryActivity")) cell++;
        cells.performItemClick(cells.getAdapter().getView(cell, null, cells), cell, cell);
        return path.settle(path.open(path.nextActivity()));
    }

    /** 车辆库存: the bottom bar's total and its line by product count all the van holds, the same after a search narrows the list. */
    @Test
    public void theVehicleInventoryTotalStaysWhileSearching() {
        Activity inventory = openVehicleInventory();
        ListView rows = inventory.findViewById(R.id.listView);
        TextView total = inventory.findViewById(R.id.txvTotalCount);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        StartPath.type(inventory, R.id.edtSearch, "红烧牛肉");
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("90箱", total.getText().toString());   // 20 + 24 + 36 + 10 (MS33_Stock.json)
        StartPath.tap(inventory, R.id.linearLayoutTongJi);   // the totals by product line
        ListView lines = StartPath.find(org.robolectric.Shadows.shadowOf(path.app).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals(1, lines.getAdapter().getCount());   // the four products' one line
        assertEquals("90箱", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.txvCount)).getText().toString());
    }

    /** A loading bill printed from its detail (打印, 按清单明细) lands in 设置 → 打印记录 → 补货 under its number, whence it reprints in full. */
    @Test
    public void aPrintedLoadingBillIsInThePrintRecords() {
        applyPlan("VehicleCall.LoadVehiclePlan.Apply", "LoadVehiclePlanDetail");
        String number = ServerState.records("VehicleCall.LoadVehiclePlan").get(0).get("LoadVehiclePlanNumber").getAsString();
        MainManagerActivity main = path.login("cx01");
        usePrinter();
        printTheBillListed(main, LoadingListActivity.class);
        path.idle();
        while (org.robolectric.Shadows.shadowOf(path.app).getNextStartedActivity() != null) ;   // the printer's own screens

        ListView records = printRecords(main, "补货");
        assertTrue(rowTexts(records).toString(), rowTexts(records).contains(number));
        String again = reprint(records);
        assertTrue(again, again.contains(number));
    }

    /** The bill list's one bill opened, 打印 → 按清单明细. */
    private void printTheBillListed(MainManagerActivity main, Class<? extends Activity> bills) {
        Activity list = path.openTile(main, bills);
        ListView rows = list.findViewById(R.id.listView);
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        StartPath.tapRow(rows, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertEquals("打印", ((TextView) detail.findViewById(R.id.btnPrint)).getText().toString());
        StartPath.tap(detail, R.id.btnPrint);
        pick("清单明细");
    }

    /** 设置 → 打印记录 → the kind of bill: the list of the records kept. */
    private ListView printRecords(MainManagerActivity main, String kind) {
        main.findViewById(R.id.ibtnSetting).performClick();   // 更多 → 设置
        Activity settings = path.settle(path.open(path.nextActivity()));
        Activity types = path.click(settings, R.id.layout_setting_bluetooth_print_record).activity;   // 打印记录
        ListView kinds = types.findViewById(R.id.lv);
        int k = 0;
        while (!StartPath.texts(kinds.getAdapter().getView(k, null, kinds)).contains(kind)) k++;
        kinds.performItemClick(kinds.getAdapter().getView(k, null, kinds), k, k);
        return path.settle(path.open(path.nextActivity())).findViewById(R.id.lv);
    }

    private static List<String> rowTexts(ListView printed) {
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < printed.getAdapter().getCount(); i++)
            rows.addAll(StartPath.texts(printed.getAdapter().getView(i, null, printed)));
        return rows;
    }

    /** 卸车 → a waiting 还货单 opened, 打印 (按清单明细) on the paired printer: it prints the bill's goods, and 打印记录 → 还货 keeps it under its number. */
    @Test
    public void aReturnBillIsPrintedAndKeptInThePrintRecords() {
        applyPlan("VehicleCall.UnloadVehiclePlan.Apply", "UnloadVehiclePlanDetail");
        String number = ServerState.records("VehicleCall.UnloadVehiclePlan").get(0).get("UnloadVehiclePlanNumber").getAsString();
        MainManagerActivity main = path.login("cx01");
        usePrinter();
        printTheBillListed(main, net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingListActivity.class);
        path.waitUntil(() -> printed().contains("康师傅红烧牛肉面"));
        assertTrue(printed(), printed().contains(number));

        ListView records = printRecords(main, "还货");
        assertTrue(rowTexts(records).toString(), rowTexts(records).contains(number));
        String again = reprint(records);
        assertTrue(again, again.contains(number));
    }

    /** The first record tapped, 是: what the printer prints again. */
    private String reprint(ListView records) {
        com.jq.printer.Port.clearReceivedBytes();
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        answerYes();
        path.waitUntil(() -> printed().contains("康师傅红烧牛肉面"));
        return printed();
    }

    /**
     * 派送任务 (待配送任务 → 新建): the list shows the back office's task (records/DeliveryTask.Task.json) with its order's
     * sum and customers; the warehouse and the free van taken, the order approved in 订单管理 picked (none left to add);
     * the server keeps the task with that order and van, and the list shows it; its row opens it read-only, 打印 prints its goods.
     */
    @Test
    public void aDispatchTaskIsCreatedForThePickedOrder() {
        String order = VanSalesOrderJobsTest.approvedOrder("DD-S5-0002");
        MainManagerActivity main = path.login("cx01");
        Activity list = path.openTile(main, net.fentalio.vsfa.v111v.ordertask.OrderTaskListActivity.class);
        ListView tasks = list.findViewById(R.id.task_list);
        path.waitUntil(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);
        List<String> seeded = StartPath.texts(tasks.getAdapter().getView(0, null, tasks));   // 冰红茶 5 + 饼干 1 + 矿泉水 2 of 联华便利店
        assertTrue(seeded.toString(), seeded.containsAll(List.of("PS202601010001", "待配送", "沪A12345", "金额：", "362.60元", "客户数：", "1")));
        Intent addRequest = path.waitFor(() -> {
            StartPath.tap(list, R.id.btnRight);   // 新建
            return org.robolectric.Shadows.shadowOf(path.app).getNextStartedActivity();
        });
        Activity add = path.settle(path.open(addRequest));
        path.waitUntil(() -> ((TextView) add.findViewById(R.id.edtPickVehicle)).length() > 0);
        assertEquals("沪A12345", ((TextView) add.findViewById(R.id.edtPickVehicle)).getText().toString());
        assertEquals("添加订单", ((TextView) add.findViewById(R.id.btnAddProduct)).getText().toString());
        pickTheOnlyOrder(add);
        assertEquals("0", ((TextView) add.findViewById(R.id.txvReadyOrders)).getText().toString());   // 1 unassigned, 1 picked
        StartPath.tap(add, R.id.btnRight);   // 提交
        path.waitUntil(add::isFinishing);

        JsonObject task = ServerState.records("DeliveryTask.Task").get(1);
        assertEquals(VEHICLE, task.get("VehicleID").getAsString());
        assertEquals(order, task.get("OrderIds").getAsString());
        path.returnResult(list, addRequest, add);
        path.waitUntil(() -> tasks.getAdapter().getCount() == 2);
        assertTrue(StartPath.texts(tasks.getAdapter().getView(0, null, tasks)).containsAll(List.of("90.00元", "1")));   // the new task first: 3 冰红茶 at 30.00

        // the task's row opens it read-only from the server (GetTaskDetail): its van, its order and the order's goods
        StartPath.tapRow(tasks, 0);
        Activity shown = path.settle(path.open(path.nextActivity()));
        path.waitUntil(() -> "沪A12345".contentEquals(((TextView) shown.findViewById(R.id.edtPickVehicle)).getText()));
        for (int id : new int[]{R.id.btnScanCode, R.id.edSearch, R.id.btnAddProduct, R.id.txvReadyOrders})   // nothing to add in 查看任务
            assertTrue(shown.getResources().getResourceEntryName(id), !shown.findViewById(id).isShown());
        List<String> lines = new ArrayList<>();
        for (ListView pageList : pageLists(shown.getWindow().getDecorView()))
            for (int i = 0; pageList.getAdapter() != null && i < pageList.getAdapter().getCount(); i++)
                lines.addAll(StartPath.texts(pageList.getAdapter().getView(i, null, pageList)));
        assertTrue(lines.toString(), lines.contains("DD-S5-0002"));
        assertTrue(lines.toString(), lines.containsAll(List.of("冰红茶500ml", "3箱")));   // and its goods: the order's 3 冰红茶
        usePrinter();
        assertEquals("打印", ((TextView) shown.findViewById(R.id.btnPrint)).getText().toString());
        StartPath.tap(shown, R.id.btnPrint);
        path.waitUntil(() -> printed().contains("冰红茶500ml"));
    }

    /** 派送任务 → 新建: the order picked, then unpicked again: no goods are left, and the sum shown is nought. */
    @Test
    public void anUnpickedOrderLeavesNoSumOnTheNewDispatchTask() {
        VanSalesOrderJobsTest.approvedOrder("DD-S5-0002");
        MainManagerActivity main = path.login("cx01");
        Activity list = path.openTile(main, net.fentalio.vsfa.v111v.ordertask.OrderTaskListActivity.class);
        Intent addRequest = path.waitFor(() -> {
            StartPath.tap(list, R.id.btnRight);   // 新建
            return org.robolectric.Shadows.shadowOf(path.app).getNextStartedActivity();
        });
        Activity add = path.settle(path.open(addRequest));
        TextView sum = add.findViewById(R.id.txvTotalAmount);
        pickTheOnlyOrder(add);
        path.waitUntil(() -> !"0.00元".contentEquals(sum.getText()));
        pickTheOnlyOrder(add);   // unpicked
        assertEquals("0.00元", sum.getText().toString());
    }

    /** 派送任务's 添加订单: the one order listed is tapped (picked, or unpicked if it was) and 确定 returns to the task. */
    private void pickTheOnlyOrder(Activity add) {
        StartPath.tap(add, R.id.btnAddProduct);
        Intent pickRequest = path.nextActivity();
        Activity pick = path.settle(path.open(pickRequest));
        ListView orders = pick.findViewById(R.id.lvOrder);
        path.waitUntil(() -> orders.getAdapter().getCount() == 1);
        path.idle();
        StartPath.tap(orders.getChildAt(0).findViewById(R.id.llRootLayout));
        StartPath.tap(pick, R.id.btnRight);   // 确定
        path.returnResult(add, pickRequest, pick);
        path.idle();
    }

    /** Every ListView under the root, shown or on a page not shown. */
    private static List<ListView> pageLists(android.view.View root) {
        List<ListView> out = new ArrayList<>();
        if (root instanceof ListView) out.add((ListView) root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                out.addAll(pageLists(((android.view.ViewGroup) root).getChildAt(i)));
        return out;
    }

    /**
     * A report of counted goods as its 新增 screen takes it: the customer picked (the first of the list), a product
     * searched and taken, its count typed, 提交.
     */
    private void reportCounts(Activity list, String count) {
        StartPath.tap(list, R.id.btnRight);   // 新增 / 新建
        Intent reportRequest = path.nextActivity();
        Activity report = path.settle(path.open(reportRequest));
        Intent customerRequest = path.nextActivity();
        Activity customers = path.settle(path.open(customerRequest));
        ListView rows = customers.findViewById(R.id.listView);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        path.returnResult(report, customerRequest, customers);
        path.idle();
        StartPath.type(report, R.id.edSearch, "红烧牛肉");
        StartPath.idle(Duration.ofSeconds(1));   // the search field's debounce
        ListView found = report.findViewById(R.id.lvSearchResult);
        assertEquals(1, found.getAdapter().getCount());
        StartPath.tapRow(found, 0);
        path.idle();
        RecyclerView lines = report.findViewById(R.id.rvReportProductList);
        EditText small = firstEditText(path.waitFor(() -> lines.getChildAt(0)).findViewById(R.id.cvSmallCount));
        assertEquals("＋", String.valueOf(((View) small.getParent()).findViewById(R.id.ivCounterPlus).getContentDescription()));   // the counter's −/＋
        StartPath.tap(small);
        small.setText(count);
        StartPath.idle(Duration.ofSeconds(1));   // the counter's debounce
        // with the line listed, 扫码 and 添加产品 still show: 扫码 opens the scanner (nothing scanned, back), 添加产品 the product picker
        assertEquals("扫码", ((TextView) report.findViewById(R.id.btnScanCode)).getText().toString());
        StartPath.tap(report, R.id.btnScanCode);
        Intent scan = path.nextActivity();
        assertEquals(com.zbar.lib.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        path.returnResult(report, scan, path.open(scan));
        assertEquals("添加产品", ((TextView) report.findViewById(R.id.btnAddProduct)).getText().toString());
        StartPath.tap(report, R.id.btnAddProduct);
        assertTrue(path.nextActivity().getComponent().getClassName().endsWith(".SelectProductActivity"));
        StartPath.tap(report, R.id.btnRight);   // 提交
        path.waitUntil(report::isFinishing);
        path.returnResult(list, reportRequest, report);   // the list loads again
    }

    static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** 库存填报 (KCTB, the stand-alone list): 新增 with a customer, a product and its count; the server keeps the stock report (type 01), which the list shows. */
    @Test
    public void aCustomersStockIsReportedAndListed() {
        countsAreKeptAndListed(net.fentalio.vsfa.v110v.vehicle.stock.report.ReportProductStockListActivity.class, "01", "6");
    }

    /** 收货确认: 新增 with a customer, a product and its count; the server keeps the confirmation, which the list (type 02) shows. */
    @Test
    public void aReceiptIsConfirmedAndListed() {
        countsAreKeptAndListed(net.fentalio.vsfa.v110v.vehicle.stock.report.ReceivingConfirmListActivity.class, "02", "8");
    }

    /** The list's report of counted goods: the server keeps it as the type, with the product and count typed, and the list shows its customer. */
    private void countsAreKeptAndListed(Class<? extends Activity> screen, String type, String count) {
        MainManagerActivity main = path.login("cx01");
        Activity list = path.openTile(main, screen);
        reportCounts(list, count);

        JsonObject report = ServerState.records("StockMgt.ReportStock").get(0);
        assertEquals(type, report.get("RptType").getAsString());
        JsonObject line = report.getAsJsonArray("Details").get(0).getAsJsonObject();
        assertEquals(NOODLES, line.get("ProductIDSmall").getAsString());
        assertEquals(count, line.get("ProductCountSmall").getAsString());
        path.waitUntil(() -> StartPath.texts(list.getWindow().getDecorView()).contains(report.get("CustomerName").getAsString()));
    }

    /** 销量填报: 新建 with a customer, a product and its count; the server keeps the report, valued from its lines, and the list shows it. */
    @Test
    public void aSalesVolumeIsReportedAndListed() {
        MainManagerActivity main = path.login("cx01");
        Activity list = path.openTile(main, net.fentalio.vsfa.v110v.vehicle.stock.report.SalesReportListActivity.class);
        reportCounts(list, "3");

        JsonObject report = ServerState.records("Sales.ReportSalesVolume").get(0);
        JsonObject line = report.getAsJsonArray("Details").get(0).getAsJsonObject();
        assertEquals("3", line.get("ProductCountSmall").getAsString());
        assertEquals(new BigDecimal(line.get("ProductPriceSmall").getAsString()).multiply(new BigDecimal(3)).compareTo(
                new BigDecimal(report.get("TotalAmount").getAsString())), 0);
        ListView rows = list.findViewById(R.id.listView);
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
    }

    private static final String PRINTER = "00:11:22:33:44:88";

    /** The phone's paired Bluetooth printer, set in 蓝牙打印 (a JQ model). */
    static void usePrinter() {
        net.fentalio.printer.PrinterTestSupport.pairPrinter(PRINTER, "Printer");
        net.fentalio.printer.BtConfig config = new net.fentalio.printer.BtConfig();
        config.setAddress(PRINTER);
        config.setName("Printer");
        config.setModel(net.fentalio.framework.printer.PrintDeviceModelFactory.getAllModels().get(1));
        com.jq.printer.Port.clearReceivedBytes();
    }

    /** What the printer has received. */
    static String printed() {
        return new String(com.jq.printer.Port.getReceivedBytes(PRINTER), java.nio.charset.Charset.forName("GBK"));
    }

    /** 单据红冲 with the printer set and today's visit (what cx01 sold this morning) listed. */
    private Activity todaysVisitsToPrint() {
        VanSalesNotesTest.uploadTodaysSale();
        MainManagerActivity main = path.login("cx01");
        usePrinter();
        Activity list = path.openTile(main, net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongListActivity.class);
        ListView visits = list.findViewById(R.id.lvHongChong);
        path.waitUntil(() -> visits.getAdapter().getCount() == 1);
        return list;
    }

    /** 单据红冲 reprint: today's visit opened, 打印; the printer prints its customer, its sale and what the visit left owed (30.00 less the 10.00 collected). */
    @Test
    public void aVisitsSalesAreReprintedFromItsDetail() {
        Activity list = todaysVisitsToPrint();
        ListView visits = list.findViewById(R.id.lvHongChong);
        StartPath.tapRow(visits, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        ListView sales = detail.findViewById(R.id.lvSales);
        path.waitUntil(() -> sales.getAdapter() != null && sales.getAdapter().getCount() == 1);
        assertEquals("打印", ((TextView) detail.findViewById(R.id.btnPrint)).getText().toString());
        StartPath.tap(detail, R.id.btnPrint);
        path.waitUntil(() -> printed().contains("好又多超市") && printed().contains("客户欠款"));   // the printer gets the slip piece by piece
        assertTrue(printed(), printed().contains("客户欠款20.00"));
    }

    /** 单据红冲 批量打印: today's visits picked; the batch screen prints each of them in turn. */
    @Test
    public void todaysVisitsArePrintedInABatch() {
        Activity list = todaysVisitsToPrint();
        StartPath.tap(list, R.id.btnRight);   // 批量打印
        pick("好又多超市");
        View list确定 = ((View) ShadowDialog.getLatestDialog().findViewById(android.R.id.list).getParent()).findViewById(android.R.id.button2);
        list确定.performClick();   // 确定 of the list dialog
        Activity batch = path.settle(path.open(path.nextActivity()));
        path.waitUntil(() -> printed().contains("好又多超市"));
        ListView rows = batch.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
    }
}
