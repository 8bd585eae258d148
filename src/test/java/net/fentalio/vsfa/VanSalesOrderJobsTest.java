package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderDetailActivity_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/** The orders of the 车销员 cx01: taken in a van-sales visit (订单, and a second one), listed and handled in 订单管理, delivered in a later visit (配送); the visit's customer stock report (客户库存填报). */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VanSalesOrderJobsTest {
    private static final String CUSTOMER = VisitGoodsStepsTest.CUSTOMER;   // 好又多超市
    private static final String CX01_ACCOUNT = "a0000000-0000-4000-8000-000000000002";   // company.json
    private static final String CX01_PERSON = "p0000000-0000-4000-8000-000000000002";
    private static final String WATER = "b0000000-0000-4000-8000-000000000003";   // 矿泉水550ml, MS06_Product.json
    private final VisitGoodsStepsTest goods = new VisitGoodsStepsTest();
    private final VisitStepsTest steps = goods.steps;
    @Rule
    public final StartPath path = goods.path;

    /** 订单 of the van-sales visit, then 新增订单 and the second order: the visit saves both orders (MS92 + TS34) and uploads them. */
    @Test
    public void aVisitTakesTwoOrders() {
        FragmentActivity visit = goods.startVanSalesVisit();
        steps.order(visit, "冰红茶", "2");
        View first = VisitStepsTest.fragment(visit, "VehicleOrderFragment_MPU");
        View tea = ((android.view.ViewGroup) VisitStepsTest.find(first, R.id.new_lv_order_list)).getChildAt(0);
        path.waitUntil(() -> "150".equals(text(tea, R.id.txvStockCount)) && tea.findViewById(R.id.txvStockCount).isShown());   // 库存: 总仓's stock of it
        TextView addOrder = (TextView) VisitStepsTest.find(first, R.id.btnAddNewOrder);
        assertEquals("新增订单", addOrder.getText().toString());
        StartPath.tap(addOrder);   // below the order's line
        path.idle();
        steps.step(visit, "订单1");
        steps.order(VisitStepsTest.fragment(visit, "VehicleOrderFragment2_MPU"), "矿泉水", "5");
        steps.step(visit, "结束拜访");
        steps.save(visit);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", CUSTOMER);
        assertEquals("2", DBHelper.getStringByArgs("SELECT COUNT(*) FROM MS92_DeliveryOrder WHERE VisitID = ?", visitId));
        String iceTea = DBHelper.getStringByArgs("SELECT OrderID FROM TS34_DeliveryOrderDetail WHERE ProductID = ? AND OrderID IN (SELECT TID FROM MS92_DeliveryOrder WHERE VisitID = ?)", VisitGoodsStepsTest.ICE_TEA, visitId);
        assertEquals("2", DBHelper.getStringByArgs("SELECT Count FROM TS34_DeliveryOrderDetail WHERE OrderID = ?", iceTea));
        path.upload(() -> ordersOf(visitId).size() == 2 && ServerState.rows("TS34_DeliveryOrderDetail", Map.of("OrderID", iceTea)).size() == 1);
        List<com.google.gson.JsonObject> orders = ordersOf(visitId);
        assertTrue(orders.stream().allMatch(o -> CUSTOMER.equals(o.get("CustomerID").getAsString())));

        // 订单管理 lists both, waiting to be confirmed (no status row in this mode: the company's default)
        Activity list = path.openTile(goods.main, VehicleOrderListActivity.class);
        for (com.google.gson.JsonObject o : orders)
            assertEquals("待确认", text(row(list, o.get("OrderNumber").getAsString()), R.id.order_statu));
        assertEquals("1", text(row(list, numberOf(iceTea)), R.id.order_type));   // one product
        assertEquals("好又多超市", text(row(list, numberOf(iceTea)), R.id.order_name));
    }

    /** The orders the server holds from the visit. */
    private static List<com.google.gson.JsonObject> ordersOf(String visitId) {
        List<com.google.gson.JsonObject> out = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject o : ServerState.rows("MS92_DeliveryOrder", Map.of()))
            if (o.get("VisitID") != null && !o.get("VisitID").isJsonNull() && visitId.equals(o.get("VisitID").getAsString())) out.add(o);
        return out;
    }

    private static String numberOf(String order) {
        return ServerState.rows("MS92_DeliveryOrder", Map.of("TID", order)).get(0).get("OrderNumber").getAsString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of 订单管理's list that shows the order number (the list loads first). */
    private View row(Activity list, String number) {
        ListView orders = list.findViewById(R.id.lv_order_list);
        return path.waitFor(() -> {
            for (int i = 0; i < orders.getAdapter().getCount(); i++) {
                View row = orders.getAdapter().getView(i, null, orders);
                if (number.equals(text(row, R.id.order_id))) {
                    row.setTag(R.id.order_id, i);
                    return row;
                }
            }
            return null;
        });
    }

    /** An order that cx01's phone took in a visit today and uploaded: 3 of the ice tea at 30.00 (MS92 with its line TS34). */
    private static String uploadedOrder(String number) {
        String id = java.util.UUID.randomUUID().toString();
        String now = net.fentalio.vsfa.v001v.common.VSfaInnerClock.getCurrentDateTime4DB();   // the phone's clock, as the list's days
        ServerState.upload("MS92_DeliveryOrder", Map.ofEntries(Map.entry("TID", id), Map.entry("AccountID", CX01_ACCOUNT),
                Map.entry("PersonID", CX01_PERSON), Map.entry("PersonName", "李车销"), Map.entry("CustomerID", CUSTOMER),
                Map.entry("CustomerName", "好又多超市"), Map.entry("OrderDate", now), Map.entry("MakerDateTime", now),
                Map.entry("OrderNumber", number), Map.entry("OrderSource", "01"), Map.entry("TotalSum", "90.00"),
                Map.entry("Remark", ""), Map.entry("IsDelete", "0")));
        ServerState.upload("TS34_DeliveryOrderDetail", Map.ofEntries(Map.entry("TID", java.util.UUID.randomUUID().toString()),
                Map.entry("OrderID", id), Map.entry("ProductID", VisitGoodsStepsTest.ICE_TEA), Map.entry("ProductName", "冰红茶500ml"),
                Map.entry("ProductUnit", "箱"), Map.entry("Count", "3"), Map.entry("Price", "30.00"), Map.entry("Sum", "90.00"),
                Map.entry("StockSatus", "01"), Map.entry("UseTypeKey", "01"), Map.entry("IsDelete", "0")));
        return id;
    }

    /** An uploaded order (uploadedOrder) that 订单管理 approved for delivery (03 待配送). */
    static String approvedOrder(String number) {
        String order = uploadedOrder(number);
        com.google.gson.JsonObject approval = new com.google.gson.JsonObject();
        approval.addProperty("OrderID", order);
        approval.addProperty("IsThrough", true);
        assertEquals(0, ServerState.call("CXOrderManage.Order.ApprovalOrder", CX01_ACCOUNT, CX01_PERSON, approval).get("ResultCode").getAsInt());
        return order;
    }

    /** Opens the order's detail from the list (its one product and, below it, its use type's price and count shown) and picks the item of its 更多 menu; the detail's request. */
    private Intent openDetailAndPick(Activity list, String number, String item) {
        View row = row(list, number);
        ListView orders = list.findViewById(R.id.lv_order_list);
        int position = (Integer) row.getTag(R.id.order_id);
        StartPath.tapRow(orders, position);
        Intent request = path.nextActivity();
        assertEquals(VehicleOrderDetailActivity_MPU.class.getName(), request.getComponent().getClassName());
        detail = path.settle(path.open(request));
        android.widget.ExpandableListView lines = detail.findViewById(R.id.rv_detail_list);
        path.waitUntil(() -> lines.getExpandableListAdapter().getGroupCount() == 1);   // the order's one product
        assertEquals(2, lines.getChildCount());   // the product's row and its use type's
        assertTrue(StartPath.texts(lines.getChildAt(0)).contains("冰红茶500ml"));
        // below it, laid out in the list: its use type 销售, then the price and count of its unit
        assertEquals(Arrays.asList("销售", "单价：", "30.00", "数量：", "3", "箱", "备注："), StartPath.texts(lines.getChildAt(1)));
        assertEquals(number, ((TextView) detail.findViewById(R.id.tv_order_number)).getText().toString());
        assertEquals("展开", detail.findViewById(R.id.im_expand).getContentDescription().toString());
        TextView address = detail.findViewById(R.id.tv_order_customer_address);
        assertTrue(!address.isShown());
        StartPath.tap(detail, R.id.im_expand);   // the address, phone and person
        assertEquals("上海市浦东新区张杨路1号", address.getText().toString());
        assertTrue(address.isShown());
        StartPath.tap(detail, R.id.btnRight);   // 更多
        android.widget.PopupWindow menu = shadowOf(path.app).getLatestPopupWindow();
        android.view.ViewGroup items = (android.view.ViewGroup) menu.getContentView();
        int i = 0;
        while (!item.contentEquals(((TextView) items.getChildAt(i)).getText())) i++;
        items.getChildAt(i).performClick();
        path.idle();
        return request;
    }

    private Activity detail;

    /** The order's detail, 更多 → 审核, answered 通过 or 不通过; the list loads again. */
    private void review(Activity list, String number, boolean pass) {
        Intent request = openDetailAndPick(list, number, "审核");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(pass ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        path.waitUntil(detail::isFinishing);
        path.returnResult(list, request, detail);
        path.idle();
    }

    /** What the server holds of the product on cx01's van (沪A12345's warehouse, MS09_Vehicle.json). */
    private static String vanStock(String product) {
        return ServerState.rows("MS33_Stock", Map.of("WarehouseID", "70000000-0000-4000-8000-000000000002", "ProductID", product, "StockSatus", "01"))
                .get(0).get("Count").getAsString();
    }

    private static String serverStatus(String order) {
        return ServerState.rows("MS93_DeliveryOrderStatus", Map.of("DeliveryOrderID", order)).get(0).get("OrderStatusKey").getAsString();
    }

    /** 订单管理: an order waiting to be confirmed, opened and reviewed 通过 (待配送); another 不通过 (已作废); the server keeps each status and the list shows it. */
    @Test
    public void ordersWaitingAreApprovedOrVoidedInOrderManagement() {
        MainManagerActivity main = path.login("cx01");
        String passed = uploadedOrder("DD-S4-0001"), voided = uploadedOrder("DD-S4-0002");
        Activity list = path.openTile(main, VehicleOrderListActivity.class);
        assertEquals("待确认", text(row(list, "DD-S4-0001"), R.id.order_statu));
        assertEquals("90.00", text(row(list, "DD-S4-0001"), R.id.order_acount));

        review(list, "DD-S4-0001", true);
        assertEquals("03", serverStatus(passed));
        path.waitUntil(() -> "待配送".equals(text(row(list, "DD-S4-0001"), R.id.order_statu)));
        review(list, "DD-S4-0002", false);
        assertEquals("06", serverStatus(voided));
        path.waitUntil(() -> "已作废".equals(text(row(list, "DD-S4-0002"), R.id.order_statu)));
    }

    /**
     * 订单管理's filter (筛选): 待配送, the source 手机 and 近7天 picked, 确定; the filter keeps the source's key, and the list
     * the orders of that status and source only (not the one waiting, nor the back office's 后台 order to deliver, DD202612010002
     * of tables/MS92_DeliveryOrder.json).
     */
    @Test
    public void theOrderListIsFilteredByStatus() {
        MainManagerActivity main = path.login("cx01");
        uploadedOrder("DD-S4-0005");
        String passed = uploadedOrder("DD-S4-0006");
        com.google.gson.JsonObject approval = new com.google.gson.JsonObject();
        approval.addProperty("OrderID", passed);
        approval.addProperty("IsThrough", true);
        ServerState.call("CXOrderManage.Order.ApprovalOrder", CX01_ACCOUNT, CX01_PERSON, approval);
        Activity list = path.openTile(main, VehicleOrderListActivity.class);
        assertEquals("待配送", text(row(list, "DD202612010002"), R.id.order_statu));   // the back office's order to deliver
        StartPath.tap(list, R.id.ibtn_select_condition);
        Intent request = path.nextActivity();
        Activity filter = path.settle(path.open(request));
        StartPath.tap(filter, R.id.txvPerson);   // 人员: the company's accounts the server holds (MS01)
        ListView people = path.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.list));
        String names = "";
        for (int i = 0; i < people.getAdapter().getCount(); i++) names += StartPath.texts(people.getAdapter().getView(i, null, people));
        assertEquals("[张业务][李车销][王主管]", names);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("待配送", ((TextView) filter.findViewById(R.id.btn_daipeisong)).getText().toString());
        StartPath.tap(filter, R.id.btn_daipeisong);
        assertEquals("手机", ((TextView) filter.findViewById(R.id.btnOrderSource01)).getText().toString());
        StartPath.tap(filter, R.id.btnOrderSource01);
        assertEquals("近7天", ((TextView) filter.findViewById(R.id.btn_quick_select_date2)).getText().toString());
        StartPath.tap(filter, R.id.btn_quick_select_date2);
        String end = ((android.widget.TextView) filter.findViewById(R.id.btn_end_time)).getText().toString();
        assertEquals(java.time.LocalDate.parse(end).minusDays(7).toString(), ((android.widget.TextView) filter.findViewById(R.id.btn_start_time)).getText().toString());
        StartPath.tap(filter, R.id.btnSave);
        path.waitUntil(filter::isFinishing);
        String kept = shadowOf(filter).getResultIntent().getStringExtra("EXTRA_KEY_STR_OBJ_JSON");
        assertEquals("01", com.google.gson.JsonParser.parseString(kept).getAsJsonObject().get("OrderSourceKey").getAsString());
        path.returnResult(list, request, filter);
        ListView orders = list.findViewById(R.id.lv_order_list);
        path.waitUntil(() -> orders.getAdapter().getCount() == 1);
        assertEquals("DD-S4-0006", text(orders.getAdapter().getView(0, null, orders), R.id.order_id));
    }

    /**
     * 配送: cx01's order, on the phone with its line (3 冰红茶) since the login's sync, is changed to 5 矿泉水 in
     * 订单管理 and approved for delivery; it comes down with the van's download after 出车 (the replaced line as
     * deleted); the visit to its customer lists it alone (not the customer's order still waiting, nor the one
     * voided) and delivers the 5 whole (整单配送); the server's order is 已配送 (04).
     */
    @Test
    public void anApprovedOrderIsDeliveredInTheVisit() {
        String order = uploadedOrder("DD-S4-0003");
        uploadedOrder("DD-S4-0007");   // waiting (待确认)
        com.google.gson.JsonObject voiding = new com.google.gson.JsonObject();
        voiding.addProperty("OrderID", uploadedOrder("DD-S4-0008"));
        voiding.addProperty("IsThrough", false);
        assertEquals(0, ServerState.call("CXOrderManage.Order.ApprovalOrder", CX01_ACCOUNT, CX01_PERSON, voiding).get("ResultCode").getAsInt());   // 已作废
        goods.main = path.login("cx01");
        com.google.gson.JsonObject edit = new com.google.gson.JsonObject();
        edit.addProperty("OrderID", order);
        edit.addProperty("Details", "[{\"ProductID\":\"" + WATER + "\",\"ProductName\":\"矿泉水550ml\",\"ProductUnit\":\"箱\","
                + "\"Count\":\"5\",\"Price\":\"28.80\",\"StockSatus\":\"01\",\"UseTypeKey\":\"01\"}]");
        assertEquals(0, ServerState.call("CXOrderManage.Order.UpdateOrder", CX01_ACCOUNT, CX01_PERSON, edit).get("ResultCode").getAsInt());
        com.google.gson.JsonObject approval = new com.google.gson.JsonObject();
        approval.addProperty("OrderID", order);
        approval.addProperty("IsThrough", true);
        assertEquals(0, ServerState.call("CXOrderManage.Order.ApprovalOrder", CX01_ACCOUNT, CX01_PERSON, approval).get("ResultCode").getAsInt());
        String onVan = vanStock(WATER);
        FragmentActivity visit = goods.departAndVisit();
        assertEquals("03", DBHelper.getStringByArgs("SELECT OrderStatusKey FROM MS93_DeliveryOrderStatus WHERE DeliveryOrderID = ?", order));
        steps.step(visit, "配送");
        android.widget.ExpandableListView orders = (android.widget.ExpandableListView) VisitStepsTest.find(VisitStepsTest.fragment(visit, "DeliveryFragment_MPU"), R.id.lvDeliveryList);
        assertEquals(1, orders.getExpandableListAdapter().getGroupCount());
        View group = orders.getExpandableListAdapter().getGroupView(0, true, null, orders);
        assertTrue(StartPath.texts(group).toString(), StartPath.texts(group).toString().contains("DD-S4-0003"));
        View line = orders.getExpandableListAdapter().getChildView(0, 0, true, null, orders);   // the order's product row
        assertEquals(List.of("28.80", "99999", "箱"), StartPath.texts(line.findViewById(R.id.layoutProductUnit0)));   // the case's price, the stock (no stock limit: the app's virtual 99999)
        path.idle();
        TextView deliverAll = orders.getChildAt(0).findViewById(R.id.btnDeliveryAll);
        assertEquals("整单配送", deliverAll.getText().toString());
        StartPath.tap(deliverAll);
        path.idle();
        steps.step(visit, "收款");   // a delivery changes what is collected: the step is looked at again
        steps.step(visit, "结束拜访");
        steps.save(visit);

        assertEquals("04", DBHelper.getStringByArgs("SELECT OrderStatusKey FROM MS93_DeliveryOrderStatus WHERE DeliveryOrderID = ?", order));
        String note = DBHelper.getStringByArgs("SELECT TID FROM MS31_SaleNote WHERE SaleNumber = ?", "DD-S4-0003");   // the delivery's sale note
        assertEquals("5", DBHelper.getStringByArgs("SELECT group_concat(Count) FROM TS09_SaleNoteDetail WHERE SaleNoteID = ?", note));   // the 5 矿泉水 alone
        path.upload(() -> "04".equals(serverStatus(order)) && !ServerState.rows("MS31_SaleNote", Map.of("TID", note)).isEmpty());
        assertEquals(new java.math.BigDecimal(onVan).subtract(new java.math.BigDecimal(5)).toPlainString(), vanStock(WATER));   // delivered off the van
        Activity list = path.openTile(goods.main, VehicleOrderListActivity.class);
        assertEquals("已配送", text(row(list, "DD-S4-0003"), R.id.order_statu));
    }

    /**
     * 配送 of the back office's order DD202612010002 (xs01's, of 联华便利店, no status row yet), which the delivery task of
     * cx01's van 沪A12345 names (records/DeliveryTask.Task.json): after 出车 cx01's visit to that store lists it and
     * its goods row's count takes a typed count; 整单配送 delivers it; its status row is 已配送 (04) on the phone and the server,
     * and 路线拜访's header counts no store left to deliver (未配送：0).
     */
    @Test
    public void theVansTaskOrderOfAnotherAccountIsDelivered() {
        String order = "92000000-0000-4000-8000-000000001502";   // tables/MS92_DeliveryOrder.json
        goods.main = path.login("cx01");
        goods.departToRoute();
        ListView stores = goods.customers.findViewById(R.id.listView);
        FragmentActivity visit = goods.openCustomer(path.waitFor(() -> VisitFlowBase.positionOf(stores, item -> "联华便利店".equals(VisitFlowBase.nameOf(item)))));
        assertEquals("未完成拜访", storeStatus("联华便利店"));   // the list looked at again during the visit: its visiting row (1)
        steps.step(visit, "配送");
        android.widget.ExpandableListView orders = (android.widget.ExpandableListView) VisitStepsTest.find(VisitStepsTest.fragment(visit, "DeliveryFragment_MPU"), R.id.lvDeliveryList);
        assertEquals(1, orders.getExpandableListAdapter().getGroupCount());
        List<String> shown = StartPath.texts(orders.getExpandableListAdapter().getGroupView(0, true, null, orders));
        assertTrue(shown.toString(), shown.toString().contains("DD202612010002"));
        path.idle();
        EditText count = StartPath.find(orders, EditText.class);   // the order's goods row below its header: the delivered count
        StartPath.tap(count);
        count.setText("5");
        assertTrue("a count field of " + count.getWidth() + " dp", count.getWidth() >= 48);
        StartPath.tap(orders.getChildAt(0).findViewById(R.id.btnDeliveryAll));   // 整单配送
        path.idle();
        steps.step(visit, "收款");
        steps.step(visit, "结束拜访");
        steps.save(visit);

        String status = "SELECT OrderStatusKey || ' ' || OrderStatusValue FROM MS93_DeliveryOrderStatus WHERE DeliveryOrderID = ?";
        assertEquals("04 已配送", DBHelper.getStringByArgs(status, order));   // C051 04 with its name
        path.upload(() -> ServerState.rows("MS93_DeliveryOrderStatus", Map.of("DeliveryOrderID", order)).stream()
                .anyMatch(r -> "04".equals(r.get("OrderStatusKey").getAsString())));
        com.google.gson.JsonObject kept = ServerState.rows("MS93_DeliveryOrderStatus", Map.of("DeliveryOrderID", order)).get(0);
        assertEquals("04 已配送", kept.get("OrderStatusKey").getAsString() + " " + kept.get("OrderStatusValue").getAsString());
        goods.visitScreen.pause().stop().destroy();   // the finished visit goes, the route's list shows again
        String at = DBHelper.getStringByArgs("SELECT substr(StartDateTime, 12, 5) FROM MS140_WorkRecord WHERE CustomerName = ?", "联华便利店");
        assertEquals(at + "已拜访", storeStatus("联华便利店"));
        ListView routes = path.openTile(goods.main, "路线拜访").findViewById(R.id.listView);   // 线路选择 → 车销线路: its header
        StartPath.tapRow(routes, path.waitFor(() -> VisitFlowBase.positionOf(routes, item -> "车销线路".equals(VisitFlowBase.nameOf(item)))));
        Activity today = path.settle(path.open(path.next(net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity_RouteSelected.class)));
        List<String> header = StartPath.texts(today.getWindow().getDecorView());
        assertTrue(header.toString(), header.contains("未配送：0"));   // the task's only order delivered
    }

    /** The status word of the store's row on the route's customer list of the van-sales visit, the list shown again. */
    private String storeStatus(String store) {
        goods.customersScreen.pause().stop().restart().start().resume();
        path.idle();
        ListView stores = goods.customers.findViewById(R.id.listView);
        int at = path.waitFor(() -> VisitFlowBase.positionOf(stores, item -> store.equals(VisitFlowBase.nameOf(item))));
        return text(stores.getAdapter().getView(at, null, stores), R.id.txvStatus);
    }

    /**
     * 配送 → 单退 with the company's delivery-error audit on (CM01 C384): a reason of SCM04 C226 ticked and a remark
     * typed, 确定; the order's status row (MS93) keeps the return (05) with its reason and remark, on the phone and the server.
     */
    @Test
    public void anOrderIsReturnedWithAReason() {
        ServerState.upload("CM01_LesseeCM", Map.of("TID", "20000000-0000-4000-8000-0000000b0384", "Code", "C384", "Value", "1",
                "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
        String order = approvedOrder("DD-S6-0001");
        goods.main = path.login("cx01");
        FragmentActivity visit = goods.departAndVisit();
        steps.step(visit, "配送");
        android.widget.ExpandableListView orders = (android.widget.ExpandableListView) VisitStepsTest.find(VisitStepsTest.fragment(visit, "DeliveryFragment_MPU"), R.id.lvDeliveryList);
        path.idle();
        StartPath.tap(orders.getChildAt(0).findViewById(R.id.btnSingleBack));   // 单退
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(R.id.lvDelivery);
        path.idle();   // the dialog's layout pass
        StartPath.tap(reasons.getChildAt(1).findViewById(R.id.rd_cost));   // 门店关门
        ((EditText) dialog.findViewById(R.id.edtRemark)).setText("下午再送");
        StartPath.tap(dialog.findViewById(R.id.btnConfirm));
        Button undo = orders.getExpandableListAdapter().getGroupView(0, true, null, orders).findViewById(R.id.btnSingleBack);
        assertEquals("取消退单待审核", undo.getText().toString());   // the return's status (C051 05), as 订单管理 names it
        steps.step(visit, "收款");
        steps.step(visit, "结束拜访");
        steps.save(visit);

        String row = "SELECT %s FROM MS93_DeliveryOrderStatus WHERE DeliveryOrderID = ?";
        assertEquals(Arrays.asList("05", "02", "门店关门", "下午再送"), Arrays.asList(DBHelper.getStringByArgs(String.format(row, "OrderStatusKey"), order),
                DBHelper.getStringByArgs(String.format(row, "FailedTypeKey"), order), DBHelper.getStringByArgs(String.format(row, "FailedTypeReason"), order),
                DBHelper.getStringByArgs(String.format(row, "Remark"), order)));
        path.upload(() -> "05".equals(serverStatus(order)));
        com.google.gson.JsonObject kept = ServerState.rows("MS93_DeliveryOrderStatus", Map.of("DeliveryOrderID", order)).get(0);
        assertEquals(List.of("02", "门店关门", "下午再送"), List.of(kept.get("FailedTypeKey").getAsString(),
                kept.get("FailedTypeReason").getAsString(), kept.get("Remark").getAsString()));
    }

    /** 配送 → 单退 without the audit, 作废 picked: the order's typed count goes back to the van and the step's total with it. */
    @Test
    public void aVoidedOrderLeavesNoDeliveryTotal() {
        approvedOrder("DD-S6-0002");
        voidedAfterTyping(goods.startVanSalesVisit(), "DeliveryFragment_MPU");
    }

    /** The same in the single-unit mode. */
    @Test
    public void aVoidedOrderLeavesNoDeliveryTotalInTheSingleUnitMode() {
        singleUnitMode();
        approvedOrder("DD-S7-0002");
        voidedAfterTyping(goods.startVanSalesVisit(), "DeliveryFragment");
    }

    /** 配送: 2 of the order's 冰红茶 typed in its goods row (60.00), then 单退 → 作废; the step's total is 0.00. */
    private void voidedAfterTyping(FragmentActivity visit, String fragment) {
        steps.step(visit, "配送");
        View step = VisitStepsTest.fragment(visit, fragment);
        android.widget.ExpandableListView orders = (android.widget.ExpandableListView) VisitStepsTest.find(step, R.id.lvDeliveryList);
        path.idle();
        EditText count = StartPath.find(orders.getChildAt(1), EditText.class);   // the order's goods row below its header
        StartPath.tap(count);
        count.setText("2");
        StartPath.idle(java.time.Duration.ofSeconds(1));   // the field's debounce
        TextView total = (TextView) VisitStepsTest.find(step, R.id.txvTotalAmount);
        assertEquals("60.00", total.getText().toString());   // 2 × 30.00
        StartPath.tap(orders.getChildAt(0).findViewById(R.id.btnSingleBack));   // 单退
        ListView choices = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        path.idle();
        StartPath.tapRow(choices, 0);   // 作废
        assertEquals("0.00", total.getText().toString());
    }

    /**
     * The lessee's single-unit mode (CM01 EnableMultiProductUnitsMode = 0): cx01's visit delivers 2 of the approved order's
     * 3 冰红茶 (配送: typed in the product row's first shown count field) and orders two products (订单: both picked, then
     * each count typed in its row); the order is delivered (04) with a sale note of the 2, and the visit's order holds both
     * lines, on the phone and the server.
     */
    @Test
    public void aVisitInTheSingleUnitModeDeliversAndOrders() {
        singleUnitMode();
        String delivered = approvedOrder("DD-S7-0001");
        FragmentActivity visit = goods.startVanSalesVisit();
        steps.step(visit, "配送");
        android.widget.ExpandableListView orders = (android.widget.ExpandableListView) VisitStepsTest.find(VisitStepsTest.fragment(visit, "DeliveryFragment"), R.id.lvDeliveryList);
        path.idle();
        EditText count = StartPath.find(orders.getChildAt(1), EditText.class);   // the order's product row below its header
        StartPath.tap(count);
        count.setText("2");
        StartPath.idle(java.time.Duration.ofSeconds(1));   // the field's debounce
        steps.step(visit, "订单");
        View order = VisitStepsTest.fragment(visit, "VehicleOrderFragment");
        steps.picked(order, "冰红茶", R.id.tvSmallStockCount, "150");   // both picked, each with 总仓's stock of it (箱), then each count typed in its row
        steps.picked(order, "矿泉水", R.id.tvSmallStockCount, "300");
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) VisitStepsTest.find(order, R.id.new_lv_order_list);
        for (String[] line : new String[][] {{"冰红茶", "2"}, {"矿泉水", "5"}}) {
            EditText field = null;
            for (int p = 0; p < rows.getAdapter().getItemCount() && field == null; p++) {
                View row = VanSalesStockJobsTest.scrolledTo(rows, p);   // the list scrolled to the row, as a user scrolls
                if (text(row, R.id.tvProductName).startsWith(line[0])) field = (EditText) VisitStepsTest.find(row, R.id.edtCount);
            }
            StartPath.tap(field);   // shown, with its size
            field.setText(line[1]);
            path.idle();
        }
        steps.step(visit, "收款");
        steps.step(visit, "结束拜访");
        steps.save(visit);

        assertEquals("04", DBHelper.getStringByArgs("SELECT OrderStatusKey FROM MS93_DeliveryOrderStatus WHERE DeliveryOrderID = ?", delivered));
        String note = DBHelper.getStringByArgs("SELECT TID FROM MS31_SaleNote WHERE SaleNumber = ?", "DD-S7-0001");   // the delivery's sale note
        assertEquals("2", DBHelper.getStringByArgs("SELECT group_concat(Count) FROM TS09_SaleNoteDetail WHERE SaleNoteID = ?", note));
        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", CUSTOMER);
        String taken = DBHelper.getStringByArgs("SELECT TID FROM MS92_DeliveryOrder WHERE VisitID = ?", visitId);
        assertEquals("2,5", DBHelper.getStringByArgs("SELECT group_concat(Count) FROM (SELECT Count FROM TS34_DeliveryOrderDetail WHERE OrderID = ? ORDER BY ProductID)", taken));   // 冰红茶, 矿泉水
        path.upload(() -> "04".equals(serverStatus(delivered)) && ServerState.rows("TS34_DeliveryOrderDetail", Map.of("OrderID", taken)).size() == 2
                && !ServerState.rows("TS09_SaleNoteDetail", Map.of("SaleNoteID", note)).isEmpty());
        assertEquals("2", ServerState.rows("TS09_SaleNoteDetail", Map.of("SaleNoteID", note)).get(0).get("Count").getAsString());
    }

    /** The lessee's single-unit mode on the stand-in (CM01 EnableMultiProductUnitsMode = 0). */
    static void singleUnitMode() {
        ServerState.upload("CM01_LesseeCM", Map.of("TID", "20000000-0000-4000-8000-0000000d0491", "Code", "EnableMultiProductUnitsMode",
                "Value", "0", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
    }

    /**
     * 销售 in the single-unit mode (cx01, no stock limit): 冰红茶 found in the van's stock, 100000 typed is more than the van
     * holds (小包装库存不足), then 3; 矿泉水 picked in 添加产品 (the van's other products listed with their prices), 2.
     * The sale note (MS31) and its two lines (TS09) on the phone and the server,
     * and the server's van stock less what was sold.
     */
    @Test
    public void aSaleInTheSingleUnitModeSellsFromTheVan() {
        singleUnitMode();
        String tea = vanStock(VisitGoodsStepsTest.ICE_TEA), water = vanStock(WATER);
        FragmentActivity visit = goods.startVanSalesVisit();
        goods.sell(visit, "冰红茶", "100000");
        assertEquals("小包装库存不足", StartPath.lastToast());
        View sell = VisitStepsTest.fragment(visit, "SellFragment");
        goods.count(sell, "冰红茶", "3");
        StartPath.tap(VisitStepsTest.find(sell, R.id.btnAddProduct));   // 添加产品: the van's other products with their prices
        Intent request = path.nextActivity();
        Activity picker = path.settle(path.open(request));
        ListView products = picker.findViewById(R.id.lv_product);
        List<String> listed = new java.util.ArrayList<>();
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            View row = products.getAdapter().getView(i, null, products);
            listed.add(text(row, R.id.tvProductName) + " " + text(row, R.id.tvUnitPrice));
        }
        assertEquals(List.of("康师傅红烧牛肉面 单价：48.00元/箱", "矿泉水550ml 单价：28.80元/箱", "饼干200g 单价：80.00元/箱"), listed);   // 冰红茶 is in the sale already
        StartPath.tapRow(products, 1);
        StartPath.tap(picker, R.id.btnSave);
        path.returnResult(visit, request, picker);
        goods.count(sell, "矿泉水", "2");
        assertEquals(List.of("矿泉水550ml 2", "冰红茶500ml 3"), VisitGoodsStepsTest.soldLines(sell));
        steps.step(visit, "收款");
        steps.step(visit, "结束拜访");
        steps.save(visit);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", CUSTOMER);
        String note = DBHelper.getStringByArgs("SELECT TID FROM MS31_SaleNote WHERE Visit = ?", visitId);
        String lines = "SELECT group_concat(Count) FROM (SELECT Count FROM TS09_SaleNoteDetail WHERE SaleNoteID = ? ORDER BY ProductID)";
        assertEquals("3,2", DBHelper.getStringByArgs(lines, note));   // 冰红茶, 矿泉水
        path.upload(() -> StartPath.serverRows("TS09_SaleNoteDetail", "SaleNoteID", note).size() == 2);
        assertEquals(1, StartPath.serverRows("MS31_SaleNote", "TID", note).size());
        assertEquals(List.of(new java.math.BigDecimal(tea).subtract(new java.math.BigDecimal(3)).toPlainString(),
                new java.math.BigDecimal(water).subtract(new java.math.BigDecimal(2)).toPlainString()),
                List.of(vanStock(VisitGoodsStepsTest.ICE_TEA), vanStock(WATER)));   // sold off the van
    }

    /** 客户库存填报 in the van-sales visit: a product searched, its count typed; the visit saves the customer's stock (MS235, type 01) and uploads it. */
    @Test
    public void theVisitReportsTheCustomersStock() {
        FragmentActivity visit = goods.startVanSalesVisit();
        steps.step(visit, "客户库存填报");
        View report = VisitStepsTest.fragment(visit, "ReportProductStockFragment");
        ((EditText) VisitStepsTest.find(report, R.id.edSearch)).setText("冰红茶");
        StartPath.idle(java.time.Duration.ofSeconds(1));   // the search field's debounce
        ListView results = (ListView) VisitStepsTest.find(report, R.id.lvSearchResult);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        path.idle();
        androidx.recyclerview.widget.RecyclerView lines = (androidx.recyclerview.widget.RecyclerView) VisitStepsTest.find(report, R.id.rvReportProductList);
        @SuppressWarnings("unchecked")
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) lines.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder line = adapter.createViewHolder(lines, adapter.getItemViewType(0));
        adapter.bindViewHolder(line, 0);
        VanSalesStockJobsTest.firstEditText(line.itemView.findViewById(R.id.cvSmallCount)).setText("4");
        StartPath.idle(java.time.Duration.ofSeconds(1));   // the counter's debounce
        steps.step(visit, "结束拜访");
        steps.save(visit);

        String row = DBHelper.getStringByArgs("SELECT TID FROM MS235_ReportStock WHERE CustomerId = ? AND ProductId = ?", CUSTOMER, VisitGoodsStepsTest.ICE_TEA);
        assertEquals("4", DBHelper.getStringByArgs("SELECT ProductCount FROM MS235_ReportStock WHERE TID = ?", row));
        assertEquals("01", DBHelper.getStringByArgs("SELECT RptType FROM MS235_ReportStock WHERE TID = ?", row));
        path.upload(() -> !ServerState.rows("MS235_ReportStock", Map.of("TID", row)).isEmpty());
        assertEquals("4", ServerState.rows("MS235_ReportStock", Map.of("TID", row)).get(0).get("ProductCount").getAsString());
    }

    /** 订单管理 → an order waiting to be confirmed → 更多 → 编辑: the count changed to 5, 保存; the server's order holds the new line and total. */
    @Test
    public void anOrderWaitingIsEditedInOrderManagement() {
        MainManagerActivity main = path.login("cx01");
        String order = uploadedOrder("DD-S4-0004");
        Activity list = path.openTile(main, VehicleOrderListActivity.class);
        openDetailAndPick(list, "DD-S4-0004", "编辑");
        Activity edit = path.settle(path.open(path.nextActivity()));
        ((EditText) VisitStepsTest.find(edit.getWindow().getDecorView(), R.id.edtCount)).setText("5");
        path.idle();
        edit.findViewById(R.id.btnRight).performClick();   // 保存
        path.waitUntil(edit::isFinishing);

        List<com.google.gson.JsonObject> lines = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject l : ServerState.rows("TS34_DeliveryOrderDetail", Map.of("OrderID", order)))
            if (order.equals(l.get("OrderID").getAsString()) && "0".equals(l.get("IsDelete").getAsString())) lines.add(l);
        assertEquals(1, lines.size());
        assertEquals("5", lines.get(0).get("Count").getAsString());
        assertEquals("150.00", ServerState.rows("MS92_DeliveryOrder", Map.of("TID", order)).get(0).get("TotalSum").getAsString());
    }

    /** 订单管理 → 新建 (cx02: dual-server mode, where the list offers it): a customer picked, a product searched and its count typed, 保存; the server keeps the phone order waiting (待确认) with its line, and the list shows it. */
    @Test
    public void anOrderIsAddedInOrderManagement() {
        MainManagerActivity main = path.login("cx02");
        Activity list = path.openTile(main, VehicleOrderListActivity.class);
        list.findViewById(R.id.btnRight).performClick();   // 新建
        Intent customersRequest = path.nextActivity();
        Activity customers = path.settle(path.open(customersRequest));
        ListView rows = customers.findViewById(R.id.lv_customer_warehouse);
        path.waitUntil(() -> rows.getAdapter().getCount() > 0);
        int c = 0;
        while (!StartPath.texts(rows.getAdapter().getView(c, null, rows)).contains("好又多超市")) c++;
        rows.performItemClick(rows.getAdapter().getView(c, null, rows), c, c);
        Intent addRequest = path.nextActivity();
        assertEquals(CUSTOMER, addRequest.getStringExtra("CustomerID"));
        Activity add = path.settle(path.open(addRequest));
        steps.order(add.getWindow().getDecorView(), "冰红茶", "4");
        add.findViewById(R.id.btnRight).performClick();   // 保存
        path.waitUntil(add::isFinishing);

        com.google.gson.JsonObject order = ServerState.rows("MS92_DeliveryOrder", Map.of("OrderSource", "01")).stream()
                .filter(o -> o.get("CustomerID") != null && CUSTOMER.equals(o.get("CustomerID").getAsString())).findFirst().get();
        String id = order.get("TID").getAsString();
        com.google.gson.JsonObject line = ServerState.rows("TS34_DeliveryOrderDetail", Map.of("OrderID", id)).get(0);
        assertEquals(VisitGoodsStepsTest.ICE_TEA, line.get("ProductID").getAsString());
        assertEquals("4", line.get("Count").getAsString());
        path.returnResult(customers, addRequest, add);   // the customer list closes too, and the order list loads again
        path.idle();
        path.waitUntil(customers::isFinishing);
        path.returnResult(list, customersRequest, customers);
        assertEquals("待确认", text(row(list, order.get("OrderNumber").getAsString()), R.id.order_statu));
    }
}
