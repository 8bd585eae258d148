package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.type02.WorkBySelectRouteListActivity;
import net.fentalio.vsfa.v110v.vehicle.back.VehicleInActivity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryTaskSelectOrderActivity;
import net.fentalio.vsfa.v110v.vehicle.depart.VehicleOutActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.CustomerWarehouseListActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.SelectWareHouseActivity2;
import net.fentalio.vsfa.v110v.vehicle.stock.StockMenuActivity;
import net.fentalio.vsfa.v110v.vehicle.unloading.applybill.UnloadingApplyBillAddOrEditActivity_MPU;
import net.fentalio.vsfa.v110v.vehicle.unloading.applybill.UnloadingApplyBillListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/** Van-sales jobs of the 车销员 cx01, from the app's start on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VanSalesJobsTest {
    private static final String CX01_PERSON = "p0000000-0000-4000-8000-000000000002";   // company.json
    private static final String MAIN_WAREHOUSE = "70000000-0000-4000-8000-000000000001";   // 总仓, MS10_Warehouse.json
    private static final String VEHICLE_WAREHOUSE = "70000000-0000-4000-8000-000000000002";   // 沪A12345's, MS09_Vehicle.json
    private static final String CUSTOMER_WAREHOUSE = "70000000-0000-4000-8000-000000000053";   // 好又多超市's, RS53_CustomerWarehouse.json
    @Rule
    public final StartPath path = new StartPath(false);

    private MainManagerActivity startAsCx01() {
        return path.login("cx01");
    }

    private static String serverVehicleStatus() {
        List<JsonObject> rows = ServerState.rows("MS09_Vehicle", Map.of("PersonID", CX01_PERSON));
        return rows.get(0).get("StatusKey").getAsString();
    }

    /** Opens the screen that the main screen's vehicle bar button starts and waits for its delivery download. */
    static Activity pressVehicleButton(StartPath path, MainManagerActivity main, Class<? extends Activity> expected) {
        if (shownVehicleButton(main) == null) StartPath.openTab(main, "工作");   // a main screen that opens on another page (cx02: 报表) has the bar under 工作
        StartPath.tap(shownVehicleButton(main));
        Activity screen = path.open(path.next(expected));
        path.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** The main screen's vehicle button on the page shown, or null. */
    private static android.view.View shownVehicleButton(MainManagerActivity main) {
        for (android.view.View b : StartPath.findAll(main.getWindow().getDecorView(), android.view.View.class))
            if (b.getId() == R.id.btnVehicleOutOrIn && b.getGlobalVisibleRect(new android.graphics.Rect())) return b;
        return null;
    }

    /** The user comes back to the main screen: it pauses and resumes (its tabs redraw the vehicle bar). */
    private static void backTo(Activity main) throws Exception {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        java.lang.reflect.Method postResume = androidx.fragment.app.FragmentActivity.class.getDeclaredMethod("onPostResume");
        postResume.setAccessible(true);
        postResume.invoke(main);   // the tabs resume with the screen
        StartPath.idle(java.time.Duration.ZERO);
    }

    /** Answers the question dialog that shows with its 是 button. */
    private void answerYes() {
        path.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartPath.idle(java.time.Duration.ZERO);
    }

    private static String serverStock(String warehouse, String product) {
        return ServerState.rows("MS33_Stock", Map.of("WarehouseID", warehouse, "ProductID", product, "StockSatus", "01"))
                .get(0).get("Count").getAsString();
    }

    /** 盘点: the warehouse's online stock without an empty 合计 footer, 一键盘点, one count typed in; the server's stock becomes what was counted. */
    @Test
    public void aStockTakeSetsTheCountedStock() {
        MainManagerActivity main = startAsCx01();
        Activity select = path.openTile(main, SelectWareHouseActivity2.class);   // 盘点 (XC02)
        android.widget.ListView warehouses = select.findViewById(R.id.listView);
        assertEquals(1, warehouses.getAdapter().getCount());   // XC02: 总仓 without the vehicle warehouses
        warehouses.performItemClick(warehouses.getAdapter().getView(0, null, warehouses), 0, 0);
        Activity take = path.open(path.nextActivity());
        answerYes();   // 确定要一键盘点吗？ (the company's one-key stock-take asks once the stock has loaded)
        android.widget.ListView rows = take.findViewById(android.R.id.list);
        assertEquals(4, rows.getAdapter().getCount());   // the four products of 总仓 (MS33_Stock.json)
        assertFalse(StartPath.texts(take.getWindow().getDecorView()).contains("合计"));   // no empty 合计 | 金额 footer
        String product = "b0000000-0000-4000-8000-000000000002";   // 冰红茶500ml (MS06_Product.json)
        android.view.View row = null;
        for (int i = 0; i < rows.getCount() && (row == null || !StartPath.texts(row).contains("冰红茶500ml")); i++) {
            rows.setSelection(i);
            StartPath.idle(java.time.Duration.ofMillis(100));
            row = rows.getChildAt(i - rows.getFirstVisiblePosition());
        }
        android.widget.EditText count = StartPath.find(row, android.widget.EditText.class);   // the row's first shown count field
        StartPath.tap(count);
        String before = serverStock(MAIN_WAREHOUSE, product);
        count.setText("148");
        StartPath.idle(java.time.Duration.ofSeconds(1));   // the field's debounce
        take.findViewById(R.id.btnRight).performClick();
        answerYes();
        path.waitUntil(take::isFinishing);

        assertFalse(before.equals("148"));
        assertEquals("148", serverStock(MAIN_WAREHOUSE, product));
    }

    /** 客户仓库 (欠款与货): cx01's customers with their ids, warehouse and balance; a row opens its arrears and goods (库存 turns to the goods). */
    @Test
    public void theCustomerWarehouseListsTheCustomersOfTheVanSalesman() {
        MainManagerActivity main = startAsCx01();
        Activity list = path.openTile(main, CustomerWarehouseListActivity.class);   // 客户仓库
        android.widget.ListView customers = list.findViewById(R.id.lv_customer_warehouse);
        path.waitUntil(() -> customers.getAdapter().getCount() == 4);   // RS07_Customer_User for cx01
        StartPath.tapRow(customers, 0);
        Intent detail = path.nextActivity();
        assertEquals("c0000000-0000-4000-8000-000000000001", detail.getStringExtra("CustomerID"));
        assertEquals(CUSTOMER_WAREHOUSE, detail.getStringExtra("WarehouseID"));   // its own (RS53)
        assertEquals("好又多超市", detail.getStringExtra("CustomerName"));
        Activity both = path.settle(path.open(detail));
        StartPath.tap(both, R.id.rdbRight);   // 库存
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) both.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /**
     * 客户仓库 → 库存 (cx02): what a van-sales visit to 好又多超市 reserved (预订: 5 矿泉水 and 2 饼干, uploaded) is listed
     * among the goods of its own warehouse (RS53).
     */
    @Test
    public void theCustomerWarehouseListsWhatWasReserved() {
        VisitGoodsStepsTest goods = new VisitGoodsStepsTest(new VisitStepsTest(path));
        androidx.fragment.app.FragmentActivity visit = goods.startVanSalesVisit("cx02");
        goods.steps.step(visit, "预订");
        android.view.View reserve = VisitStepsTest.fragment(visit, "ReserveFragment_MPU");
        StartPath.tap(VisitStepsTest.find(reserve, R.id.btnAddProduct));
        Intent request = path.nextActivity();
        Activity picker = path.settle(path.open(request));
        android.widget.ListView products = picker.findViewById(R.id.lv_product);
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            products.setSelection(i);
            StartPath.idle(java.time.Duration.ofMillis(100));
            android.view.View row = products.getChildAt(i - products.getFirstVisiblePosition());
            if (StartPath.texts(row).contains("矿泉水550ml") || StartPath.texts(row).contains("饼干200g")) StartPath.tap(row.findViewById(R.id.cbNormal));
        }
        StartPath.tap(picker, R.id.btnSave);
        path.returnResult(visit, request, picker);
        path.idle();
        androidx.recyclerview.widget.RecyclerView lines = (androidx.recyclerview.widget.RecyclerView) VisitStepsTest.find(reserve, R.id.rvProduct);
        for (int i = 0; i < lines.getChildCount(); i++)
            ((android.widget.EditText) VisitStepsTest.find(lines.getChildAt(i), R.id.edtCount))
                    .setText(StartPath.texts(lines.getChildAt(i)).contains("矿泉水550ml") ? "5" : "2");
        path.idle();
        goods.steps.step(visit, "收款");
        goods.steps.step(visit, "结束拜访");
        goods.steps.save(visit);
        String reserved = DBHelper.getStringByArgs("SELECT TID FROM MS118_OrderGoods WHERE UseTypeKey = '06'");
        path.upload(() -> ServerState.rows("TS44_OrderGoodsDetail", Map.of("OrderGoodsID", reserved)).size() == 2);

        Activity list = path.openTile(goods.main, CustomerWarehouseListActivity.class);
        android.widget.ListView customers = list.findViewById(R.id.lv_customer_warehouse);
        path.waitUntil(() -> customers.getAdapter().getCount() == 4);
        StartPath.tapRow(customers, 0);   // 好又多超市
        Activity both = path.settle(path.open(path.nextActivity()));
        StartPath.tap(both, R.id.rdbRight);   // 库存
        android.widget.ListView stock = ((androidx.viewpager.widget.ViewPager) both.findViewById(R.id.viewPager)).findViewById(R.id.listView);
        path.waitUntil(() -> stock.getAdapter() != null && stock.getAdapter().getCount() == 2);
        java.util.Map<String, String> counts = new java.util.TreeMap<>();
        for (int i = 0; i < 2; i++) {
            android.view.View row = stock.getAdapter().getView(i, null, stock);
            counts.put(((android.widget.TextView) row.findViewById(R.id.tv_review_name)).getText().toString(),
                    ((android.widget.TextView) row.findViewById(R.id.tv_stock_count)).getText().toString());
        }
        assertEquals(Map.of("矿泉水550ml", "5箱", "饼干200g", "2箱"), counts);

        // the next visit's 收款 reads the arrears as 收欠款 and 客户仓库 count them (500.00, MS31_SaleNote.json): the reserve paid with its visit lowers none
        goods.visitScreen.pause().stop().destroy();
        goods.customersScreen.pause().stop().restart().start().resume();
        path.idle();
        android.widget.ListView route = goods.customers.findViewById(R.id.listView);
        androidx.fragment.app.FragmentActivity again = goods.openCustomer(VisitFlowBase.positionOf(route, item -> "好又多超市".equals(VisitFlowBase.nameOf(item))));
        goods.steps.step(again, "收款");
        android.view.View pay = VisitStepsTest.fragment(again, "MakeCollectionsFragment");
        path.waitUntil(() -> "500.00".equals(((android.widget.TextView) pay.findViewById(R.id.tvCustomerBalance)).getText().toString()));
        assertEquals("客户累计欠款:", ((android.widget.TextView) pay.findViewById(R.id.txvCustomerBalance)).getText().toString());
    }

    /** 收欠款 (客户仓库 → 好又多超市, 520.00 owed → 欠款): its unpaid sale notes listed (500.00, MS31_SaleNote.json; today's 30.00 less the 10.00 its visit collected); 120 collected on the first; the server keeps the note's payment and the collection, and the arrears left show. */
    @Test
    public void anArrearIsCollectedFromTheCustomerWarehouse() {
        VanSalesNotesTest.uploadTodaysSale();
        MainManagerActivity main = startAsCx01();
        Activity list = path.openTile(main, CustomerWarehouseListActivity.class);
        android.widget.ListView customers = list.findViewById(R.id.lv_customer_warehouse);
        path.waitUntil(() -> customers.getAdapter().getCount() == 4);
        assertTrue(StartPath.texts(customers.getAdapter().getView(0, null, customers)).toString().contains("520.00"));
        StartPath.tapRow(customers, 0);
        Activity arrears = path.settle(path.open(path.nextActivity()));
        android.widget.ListView bills = arrears.findViewById(R.id.lvArrears);
        path.waitUntil(() -> bills.getAdapter().getCount() == 2);
        assertEquals("20.00", ((android.widget.TextView) bills.getAdapter().getView(1, null, bills).findViewById(R.id.tvArrearsMoney)).getText().toString());
        android.view.View bill = bills.getAdapter().getView(0, null, bills);
        assertEquals("XS20261101001", ((android.widget.TextView) bill.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("500.00", ((android.widget.TextView) bill.findViewById(R.id.tvArrearsMoney)).getText().toString());
        StartPath.tapRow(bills, 0);   // 收款
        android.app.Dialog pay = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) pay.findViewById(R.id.etCollectMoney)).setText("120");
        StartPath.tap(pay.findViewById(R.id.btnSave));
        path.waitUntil(() -> "400.00".equals(((android.widget.TextView) arrears.findViewById(R.id.tvCustomerArrears)).getText().toString()));

        String note = "31000000-0000-4000-8000-000000000001";
        assertEquals("120.00", ServerState.rows("MS31_SaleNote", Map.of("TID", note)).get(0).get("Verification").getAsString());
        assertEquals("120.00", ServerState.rows("MS38_CustomerTradeNote", Map.of("CustomerBillID", note)).get(0).get("TradeSum").getAsString());
    }

    /** 配送任务: the order approved in 订单管理 listed and picked, its goods shown, the one free vehicle taken; the server issues the task for that order and vehicle. */
    @Test
    public void aDeliveryTaskIsCreatedForThePickedOrdersAndVehicle() {
        String order = VanSalesOrderJobsTest.approvedOrder("DD-S5-0001");   // 3 冰红茶500ml
        MainManagerActivity main = startAsCx01();
        Activity select = path.openTile(main, DeliveryTaskSelectOrderActivity.class);   // 配送任务
        android.widget.ListView orders = select.findViewById(R.id.lvOrder);
        path.waitUntil(() -> orders.getAdapter().getCount() == 1 && ((android.widget.TextView) select.findViewById(R.id.edtPickVehicle)).length() > 0);
        assertEquals("沪A12345", ((android.widget.TextView) select.findViewById(R.id.edtPickVehicle)).getText().toString());
        assertEquals("订单(0)", ((android.widget.TextView) select.findViewById(R.id.rbtnOrder)).getText().toString());   // none ticked yet
        android.view.View first = orders.getAdapter().getView(0, null, orders);
        assertTrue(StartPath.texts(first).contains("DD-S5-0001"));
        first.findViewById(R.id.llRootLayout).performClick();
        android.widget.ListView goods = select.findViewById(R.id.lvProduct);
        path.waitUntil(() -> goods.getAdapter().getCount() == 1);   // GetOrderDetail: the order's goods
        assertTrue(StartPath.texts(goods.getAdapter().getView(0, null, goods)).containsAll(List.of("冰红茶500ml", "3箱")));
        select.findViewById(R.id.btnRight).performClick();
        path.waitUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("提交成功"));   // the app's own answer

        JsonObject task = ServerState.records("DeliveryTask.Task").get(1);   // after the back office's (records/DeliveryTask.Task.json)
        assertEquals("60000000-0000-4000-8000-000000000001", task.get("VehicleID").getAsString());   // MS09_Vehicle.json
        assertEquals(order, task.get("OrderIds").getAsString());
        assertEquals(task.get("TID").getAsString(), task.get("DeliveryTaskID").getAsString());
    }

    /** 出车 from the main screen's vehicle bar: oil and mileage typed in, 保存 (OutConfirm, then the delivery download again); the one 出车 step of the tests. */
    static void depart(StartPath path, MainManagerActivity main) {
        depart(path, pressVehicleButton(path, main, VehicleOutActivity.class));
    }

    static void depart(StartPath path, Activity out) {
        StartPath.type(out, R.id.ed_oil_mass, "35");
        StartPath.type(out, R.id.ed_mileage, "12000");
        StartPath.tap(out, R.id.btnRight);
        path.waitUntil(out::isFinishing);
    }

    /** 车销拜访 waits for the vehicle to be out (车辆尚未出车); after 出车 it lists the van salesman's route, whose visit goes through its steps (order, delivery, stock report, sale, collection) and is saved. */
    @Test
    public void theVanSalesVisitOpensOnceTheVehicleIsOut() throws Exception {
        MainManagerActivity main = startAsCx01();
        // the tile 车销拜访 (template type 02) opens nothing while the van is in
        androidx.fragment.app.Fragment work = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("MyWorkFragment")).findFirst().get();
        android.widget.GridView grid = work.getView().findViewById(R.id.gridView1);
        int tile = 0;
        while (((net.fentalio.vsfa.v001v.common.MenuItem) grid.getAdapter().getItem(tile)).ClassType != WorkBySelectRouteListActivity.class) tile++;
        while (org.robolectric.Shadows.shadowOf(path.app).getNextStartedActivity() != null) ;   // what the main screen started itself
        StartPath.idle(java.time.Duration.ofSeconds(2));
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        StartPath.idle(java.time.Duration.ofMillis(500));
        assertTrue(StartPath.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("车辆尚未出车,请先出车"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(path.app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        depart(path, main);
        backTo(main);
        Activity routes = path.openTile(main, WorkBySelectRouteListActivity.class);
        android.widget.ListView list = routes.findViewById(R.id.listView);
        path.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("车销线路", ((android.widget.TextView) row.findViewById(R.id.txvRounteName)).getText().toString());
        assertEquals("(3)", ((android.widget.TextView) row.findViewById(R.id.txvCustomerCount)).getText().toString());   // RS14: cx01's three customers

        list.performItemClick(row, 0, 0);
        Activity detail = path.open(path.nextActivity());
        detail.findViewById(R.id.btnRight).performClick();   // 确定: today's route
        Activity customers = path.open(nextOf(net.fentalio.vsfa.v031v.worktemplate.type01.CustomerListPlanRouteActivity.class));
        android.widget.ListView rows = customers.findViewById(R.id.listView);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        StartPath.idle(java.time.Duration.ofMillis(500));
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        StartPath.idle(java.time.Duration.ofMillis(500));
        // 10–12 and 15–17 o'clock without a vehicle proof the app reminds first (举证提醒): 继续拜访
        android.app.Dialog reminder = ShadowDialog.getLatestDialog();
        if (reminder instanceof android.app.AlertDialog && reminder.isShowing())
            ((android.app.AlertDialog) reminder).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity visit = path.open(nextOf(net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity.class));
        android.widget.RadioGroup steps = visit.findViewById(R.id.radioGroup1);
        // the begin step's GPS picker locates once its window has the focus (Robolectric gives it to activities only)
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        if (picker != null && picker.isShowing()) picker.getWindow().getCallback().onWindowFocusChanged(true);
        path.waitUntil(() -> steps.getChildCount() > 0);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < steps.getChildCount(); i++) {
            steps.getChildAt(i).performClick();   // each step opens
            StartPath.idle(java.time.Duration.ofMillis(500));
            path.show(visit);
            names.add(((android.widget.TextView) steps.getChildAt(i)).getText().toString());
        }
        assertEquals(java.util.List.of("开始拜访", "客户信息", "订单", "配送", "客户库存填报", "预订", "销售", "收款", "结束拜访"), names);   // MS139 of 车销拜访
        visit.findViewById(R.id.btnRight).performClick();   // 保存
        path.waitUntil(visit::isFinishing);
        assertEquals("c0000000-0000-4000-8000-000000000001", DBHelper.getStringByArgs(
                "SELECT CustomerID FROM MS140_WorkRecord WHERE WorkTemplateID = ?", "50000000-0000-4000-8000-000000000004"));
    }

    /** The next started screen of that class (the main screen's own starts are passed by). */
    private Intent nextOf(Class<? extends Activity> screen) {
        return path.next(screen);
    }

    /** 出车 then 还车: the server keeps the vehicle's status and the delivery task it issued, across downloads. */
    @Test
    public void theVehicleDepartsAndReturns() throws Exception {
        MainManagerActivity main = startAsCx01();
        assertEquals("01", serverVehicleStatus());
        Activity out = pressVehicleButton(path, main, VehicleOutActivity.class);
        StartPath.tap(out, R.id.txvVehicleOutPartnerList);   // 同行人: cx01's colleagues the server holds (MS01), not cx01
        android.widget.ListView partners = path.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.list));
        String names = "";
        for (int i = 0; i < partners.getAdapter().getCount(); i++) names += StartPath.texts(partners.getAdapter().getView(i, null, partners));
        assertEquals("[张业务][王主管]", names);
        ShadowDialog.getLatestDialog().dismiss();
        depart(path, out);

        assertEquals("02", serverVehicleStatus());
        List<JsonObject> tasks = ServerState.records("VehicleCall.DeliveryTask");
        assertEquals(1, tasks.size());
        String taskID = tasks.get(0).get("TID").getAsString();
        assertEquals("35.00", tasks.get(0).getAsJsonObject("OutConfirm").get("OilQuantity").getAsString());
        assertEquals("12000.00", tasks.get(0).getAsJsonObject("OutConfirm").get("Mileage").getAsString());
        // the download after the confirm brings the status back as the server holds it
        assertEquals("02", DBHelper.getString("SELECT StatusKey FROM MS09_Vehicle"));
        assertEquals(taskID, VSfaConfig.getDeliveryTaskID());

        backTo(main);
        Activity in = pressVehicleButton(path, main, VehicleInActivity.class);
        StartPath.type(in, R.id.ed_oil_mass, "20");
        StartPath.type(in, R.id.ed_mileage, "12150");
        assertEquals("保存", ((android.widget.TextView) in.findViewById(R.id.btnRight)).getText().toString());
        StartPath.tap(in, R.id.btnRight);
        path.waitUntil(() -> "01".equals(DBHelper.getString("SELECT StatusKey FROM MS09_Vehicle")));   // InConfirm answered

        JsonObject task = ServerState.records("VehicleCall.DeliveryTask").get(0);
        assertEquals(taskID + " closed", "03", task.get("StatusKey").getAsString());
        assertEquals(taskID, task.getAsJsonObject("InConfirm").get("DeliveryTaskID").getAsString());
        assertEquals("01", serverVehicleStatus());
    }

    /** 仓库管理's cell opens its bill list; its add button opens the warehouse picker, where 总仓 is picked. */
    private void openStockCellFor总仓(MainManagerActivity main, Class<? extends Activity> bills) {
        Activity menu = path.openTile(main, StockMenuActivity.class);
        android.widget.GridView cells = menu.findViewById(R.id.gridView1);
        int cell = 0;
        while (((net.fentalio.vsfa.v001v.common.MenuItem) cells.getAdapter().getItem(cell)).ClassType != bills) cell++;
        cells.performItemClick(cells.getAdapter().getView(cell, null, cells), cell, cell);
        Activity list = path.settle(path.open(path.nextActivity()));
        StartPath.tap(list, R.id.btnRight);
        Activity select = path.settle(path.open(path.nextActivity()));
        android.widget.ListView warehouses = select.findViewById(R.id.listView);
        int w = 0;
        while (!StartPath.texts(warehouses.getAdapter().getView(w, null, warehouses)).contains("总仓")) w++;
        warehouses.performItemClick(warehouses.getAdapter().getView(w, null, warehouses), w, w);
    }

    /** 还货申请 (仓库管理 → 还货单; the app lets it through while MS09 says "01", the van at home): 总仓 picked, a product searched and taken with its van stock; the server keeps the bill waiting (01) to be unloaded, the goods still on the van. */
    @Test
    public void aReturnApplicationIsKeptWaitingToBeUnloaded() throws Exception {
        MainManagerActivity main = startAsCx01();
        openStockCellFor总仓(main, UnloadingApplyBillListActivity.class);   // 还货
        Intent next = path.nextActivity();
        assertEquals(UnloadingApplyBillAddOrEditActivity_MPU.class.getName(), next.getComponent().getClassName());
        Activity apply = path.settle(path.open(next));
        String product = "b0000000-0000-4000-8000-000000000001";   // 康师傅红烧牛肉面, 20 on the van (MS33_Stock.json)
        String onVan = serverStock(VEHICLE_WAREHOUSE, product), inStore = serverStock(MAIN_WAREHOUSE, product);
        StartPath.type(apply, R.id.edSearch, "红烧牛肉");
        StartPath.idle(java.time.Duration.ofSeconds(1));   // the search field's debounce
        android.widget.ListView found = apply.findViewById(R.id.lvSearchResult);
        assertEquals(1, found.getAdapter().getCount());
        StartPath.tapRow(found, 0);
        StartPath.idle(java.time.Duration.ofMillis(500));
        StartPath.tap(apply, R.id.btnRight);   // 提交
        answerYes();   // 确定保存吗？
        path.waitUntil(apply::isFinishing);

        JsonObject bill = ServerState.records("VehicleCall.UnloadVehiclePlan").get(0);
        assertEquals("01", bill.get("Status").getAsString());
        assertEquals(onVan, bill.getAsJsonArray("UnloadVehiclePlanDetail").get(0).getAsJsonObject().get("Count").getAsString());
        assertEquals(onVan, serverStock(VEHICLE_WAREHOUSE, product));
        assertEquals(inStore, serverStock(MAIN_WAREHOUSE, product));
    }

    /** 补货单 (仓库管理): 总仓 picked, a product searched and a count typed; the server keeps the bill with its line. */
    @Test
    public void aReplenishmentBillIsApplied() {
        applyReplenishmentBill(3);   // the bill's tree: product → use type → unit; the unit row (the last) takes the count
    }

    /** 补货单 in the lessee's single-unit mode (CM01 EnableMultiProductUnitsMode = 0): the use-type row's first shown counter takes the count. */
    @Test
    public void aReplenishmentBillIsAppliedInTheSingleUnitMode() {
        VanSalesOrderJobsTest.singleUnitMode();
        applyReplenishmentBill(2);   // product → use type
    }

    private void applyReplenishmentBill(int treeRows) {
        MainManagerActivity main = startAsCx01();
        openStockCellFor总仓(main, net.fentalio.vsfa.v110v.vehicle.loading.applybill.LoadingApplyBillListActivity.class);   // 补货单
        Activity apply = path.settle(path.open(path.nextActivity()));
        StartPath.type(apply, R.id.edSearch, "红烧牛肉");
        StartPath.idle(java.time.Duration.ofSeconds(1));
        android.widget.ListView found = apply.findViewById(R.id.lvSearchResult);
        assertEquals(1, found.getAdapter().getCount());
        StartPath.tapRow(found, 0);
        StartPath.idle(java.time.Duration.ofMillis(500));
        androidx.recyclerview.widget.RecyclerView lines = apply.findViewById(android.R.id.list);
        assertEquals(treeRows, lines.getAdapter().getItemCount());
        if (treeRows == 2) {   // single-unit: the use-type row prices the product as the server holds it, with no 修改/删除
            List<String> useType = StartPath.texts(lines.getChildAt(1));
            assertTrue(useType.toString(), useType.contains("单价：48.00/箱") && !useType.contains("修改") && !useType.contains("删除"));
            StartPath.type(apply, R.id.edSearch, "冰红茶");   // a second product: both products' rows are on the phone's screen at once (no empty lines)
            StartPath.idle(java.time.Duration.ofSeconds(1));
            StartPath.tapRow(found, 0);
            StartPath.idle(java.time.Duration.ofMillis(500));
            for (int product : new int[]{0, 2}) {   // 冰红茶500ml's row (added on top), 康师傅红烧牛肉面's
                androidx.recyclerview.widget.RecyclerView.ViewHolder row = lines.findViewHolderForAdapterPosition(product);
                assertTrue(product + " is off the screen", row != null && row.itemView.getGlobalVisibleRect(new android.graphics.Rect()));
            }
            StartPath.tap(lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete));   // 冰红茶 is dropped again
            answerYes();
        }
        VanSalesStockJobsTest.typeUnitCount(lines, "5");
        StartPath.tap(apply, R.id.btnRight);   // 提交
        answerYes();
        path.waitUntil(apply::isFinishing);

        JsonObject bill = ServerState.records("VehicleCall.LoadVehiclePlan").get(0);
        assertEquals(MAIN_WAREHOUSE, bill.get("WarehouseID").getAsString());
        JsonObject line = bill.getAsJsonArray("LoadVehiclePlanDetail").get(0).getAsJsonObject();
        assertEquals("b0000000-0000-4000-8000-000000000001", line.get("ProductID").getAsString());
        assertEquals("5", line.get("Count").getAsString());
    }
}
