package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillListActivity;
import net.fentalio.vsfa.v117v.stock.add.PurchaseAndStockInAdd1Fragment;
import net.fentalio.vsfa.v117v.stock.add.PurchaseAndStockInAdd4Fragment;
import net.fentalio.vsfa.v117v.stock.approval.PurchaseAndStockInBillApprovalListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.server.ServerState;

/** Purchase / stock-in bills (采购入库): entered on a phone, approved and un-approved by the supervisor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class PurchaseJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    /** The bill xs01's phone saved (PurchaseNoteSave): 20 cases of 矿泉水 into 总仓 from 演示供应商. */
    private static void xs01Saved() {
        JsonObject line = new JsonObject();
        line.addProperty("ProductID", "b0000000-0000-4000-8000-000000000003");
        line.addProperty("InSum", "20");
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject bill = new JsonObject();
        bill.addProperty("InStoreNumber", "CG2026001");
        bill.addProperty("PurchaseDate", "2026-12-01 00:00:00.000");
        bill.addProperty("WarehouseID", "70000000-0000-4000-8000-000000000001");
        bill.addProperty("WarehouseName", "总仓");
        bill.addProperty("SupplierID", "b0000000-0000-4000-8000-000000000100");
        bill.addProperty("SupplierName", "演示供应商");
        bill.addProperty("PurchaseNoteTypeKey", "01");
        bill.add("ProductList", lines);
        JsonObject params = new JsonObject();
        params.add("PurchaseNoteMess", bill);
        JsonObject res = ServerState.call("Purchase.PurchaseNote.PurchaseNoteSave", "a0000000-0000-4000-8000-000000000001",
                "p0000000-0000-4000-8000-000000000001", params);
        assertEquals(0, res.get("ResultCode").getAsInt());
    }

    private static String stock(String productId) {
        for (JsonObject r : ServerState.rows("MS33_Stock", Map.of("ProductID", productId, "WarehouseID", "70000000-0000-4000-8000-000000000001")))
            return r.get("Count").getAsString();
        return null;
    }

    @Test
    public void theSupervisorApprovesABillAndItsCountsGoIntoTheWarehouse() {
        xs01Saved();
        String before = stock("b0000000-0000-4000-8000-000000000003");
        MainManagerActivity main = path.login("zg01");
        Activity list = path.openTile(main, PurchaseAndStockInBillApprovalListActivity.class);
        RecyclerListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.performItemClick(null, 0, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        android.widget.ListView lines = detail.findViewById(android.R.id.list);
        assertEquals(true, StartPath.texts(lines.getAdapter().getView(0, null, lines)).contains("矿泉水550ml"));
        assertEquals("不通过", ((android.widget.TextView) detail.findViewById(R.id.btnNoPass)).getText().toString());
        StartPath.tap(detail, R.id.btnPass);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 通过
        path.waitUntil(detail::isFinishing);

        JsonObject stored = ServerState.records("Purchase.PurchaseNote").get(0);
        assertEquals("1", stored.get("LastStauts").getAsString());
        assertEquals("王主管", stored.get("ApprovalPersonName").getAsString());
        int was = before == null ? 0 : Integer.parseInt(before);
        assertEquals(String.valueOf(was + 20), stock("b0000000-0000-4000-8000-000000000003"));
    }

    private static <T extends androidx.fragment.app.Fragment> T fragment(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** xs01 enters a bill: 演示供应商, the default warehouse (二号仓, made default by the back office), 3 cases of 矿泉水; the server keeps it waiting for approval. */
    @Test
    public void aBillIsEnteredWithItsSupplierAndProducts() {
        // the back office made a new warehouse 二号仓 the default one (MS10)
        ServerState.upload("MS10_Warehouse", Map.of("TID", "70000000-0000-4000-8000-000000000001", "IsDefault", "0"));
        ServerState.upload("MS10_Warehouse", Map.of("TID", "70000000-0000-4000-8000-000000000003", "WarehouseName", "二号仓", "IsVehicle", "0",
                "IsDefault", "1", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0", "IsEnabled", "1"));
        MainManagerActivity main = path.login("xs01");
        Activity list = path.openTile(main, PurchaseAndStockInBillListActivity.class);
        StartPath.Started add = path.click(list, R.id.btnRight);
        androidx.fragment.app.FragmentActivity bill = (androidx.fragment.app.FragmentActivity) add.activity;
        fragment(bill.getSupportFragmentManager(), PurchaseAndStockInAdd1Fragment.class).getView().performClick();   // 供应商
        AlertDialog suppliers = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView choices = suppliers.findViewById(android.R.id.list);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        path.idle();

        StartPath.tap(bill, R.id.btn3);   // the products page's tab
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) bill.findViewById(R.id.viewPager1)).getCurrentItem());
        PurchaseAndStockInAdd4Fragment products = fragment(bill.getSupportFragmentManager(), PurchaseAndStockInAdd4Fragment.class);
        StartPath.tap(products.getView().findViewById(R.id.btnAddProduct));
        android.content.Intent pick = path.nextActivity();
        assertEquals("SelectProductActivity_MPU_Normal", pick.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        Activity picker = path.settle(path.open(pick));
        android.widget.ListView offered = picker.findViewById(R.id.lv_product);
        StartPath.tap(picker, R.id.btnGift);      // 赠品: none of the seeded products is a gift
        assertEquals(0, offered.getAdapter().getCount());
        StartPath.tap(picker, R.id.btnProduct);   // 产品
        int at = 0;
        while (!StartPath.texts(offered.getAdapter().getView(at, null, offered)).contains("矿泉水550ml")) at++;
        offered.getAdapter().getView(at, null, offered).performClick();   // the product's row ticks it
        StartPath.tap(picker, R.id.btnSave);
        path.returnResult(bill, pick, picker);
        android.widget.ListView rows = products.getView().findViewById(android.R.id.list);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        android.view.View unit = row.findViewById(R.id.lvUesrType).findViewById(R.id.layoutProductUnit0);
        for (int i = 0; i < 3; i++) unit.findViewById(R.id.btnPlus).performClick();
        path.idle();
        StartPath.tap(bill, R.id.btnRight);   // 保存
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        path.waitUntil(bill::isFinishing);

        JsonObject stored = ServerState.records("Purchase.PurchaseNote").get(0);
        assertEquals("4", stored.get("LastStauts").getAsString());
        assertEquals("演示供应商", stored.get("SupplierName").getAsString());
        assertEquals("二号仓", stored.get("WarehouseName").getAsString());
        JsonObject line = stored.getAsJsonArray("Details").get(0).getAsJsonObject();
        assertEquals("矿泉水550ml", line.get("ProductName").getAsString());
        assertEquals("3", line.get("InSum").getAsString());

        // the list, reloaded from the server, shows the bill; its row opens the detail with the line
        path.returnResult(list, add.intent, bill);
        path.settle(list);
        RecyclerListView bills = list.findViewById(android.R.id.list);
        assertEquals(1, bills.getAdapter().getItemCount());
        bills.performItemClick(null, 0, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertEquals(stored.get("PurchaseNumber").getAsString(), ((android.widget.TextView) detail.findViewById(R.id.txvBillNumber)).getText().toString());
        assertTrue(StartPath.texts((android.view.View) detail.findViewById(R.id.txvBillNumber).getParent()).contains("单号"));   // the figure's label
        android.widget.ListView detailLines = detail.findViewById(android.R.id.list);
        assertEquals(true, StartPath.texts(detailLines.getAdapter().getView(0, null, detailLines)).contains("矿泉水550ml"));

        // 搜索 by a bill number that no bill has, in the last three days: the server lists none
        StartPath.tap(list, R.id.btnSearch);
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        StartPath.tap(search.findViewById(R.id.btn_quick_select_date1));   // 近3天
        String end = ((android.widget.TextView) search.findViewById(R.id.btn_end_time)).getText().toString();
        assertEquals(java.time.LocalDate.parse(end).minusDays(3).toString(), ((android.widget.TextView) search.findViewById(R.id.btn_start_time)).getText().toString());
        ((android.widget.TextView) search.findViewById(R.id.edtBillNumber)).setText("CG-NONE");
        StartPath.tap(search.findViewById(R.id.btnSave));
        path.settle(list);
        assertEquals(0, bills.getAdapter().getItemCount());
    }

    /** 编辑: the supervisor opens a waiting bill's edit from its detail and types 25 cases instead of 20; the server keeps the bill, still waiting, with 25. */
    @Test
    public void theSupervisorEditsAWaitingBillsCount() {
        xs01Saved();
        String id = ServerState.records("Purchase.PurchaseNote").get(0).get("TID").getAsString();
        MainManagerActivity main = path.login("zg01");
        Activity list = path.openTile(main, PurchaseAndStockInBillApprovalListActivity.class);
        ((RecyclerListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        StartPath.tap(detail, R.id.btnRight);   // 编辑
        androidx.fragment.app.FragmentActivity bill = (androidx.fragment.app.FragmentActivity) path.settle(path.open(path.nextActivity()));
        PurchaseAndStockInAdd4Fragment products = fragment(bill.getSupportFragmentManager(), PurchaseAndStockInAdd4Fragment.class);
        android.widget.ListView rows = products.getView().findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View unit = rows.getChildAt(0).findViewById(R.id.lvUesrType).findViewById(R.id.layoutProductUnit0);
        android.widget.EditText count = unit.findViewById(R.id.edtCount);
        assertEquals("20", count.getText().toString());
        count.setText("25");
        path.idle();
        StartPath.tap(bill, R.id.btnRight);   // 保存
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        path.waitUntil(bill::isFinishing);

        assertEquals(1, ServerState.records("Purchase.PurchaseNote").size());
        JsonObject stored = ServerState.records("Purchase.PurchaseNote").get(0);
        assertEquals(id, stored.get("TID").getAsString());
        assertEquals("4", stored.get("LastStauts").getAsString());
        assertEquals("25", stored.getAsJsonArray("Details").get(0).getAsJsonObject().get("InSum").getAsString());
    }

    /** 反审核: an approved bill (approved as zg01 through the server) is un-approved from the 已审核 tab; its counts leave the warehouse again. */
    @Test
    public void theSupervisorUnApprovesAnApprovedBill() {
        xs01Saved();
        String id = ServerState.records("Purchase.PurchaseNote").get(0).get("TID").getAsString();
        JsonObject pass = new JsonObject();
        pass.addProperty("Ms29Tid", id);
        pass.addProperty("AuditType", "1");
        ServerState.call("Purchase.PurchaseNote.PurchaseNoteAudit", "a0000000-0000-4000-8000-000000000003", "p0000000-0000-4000-8000-000000000003", pass);
        String approved = stock("b0000000-0000-4000-8000-000000000003");
        MainManagerActivity main = path.login("zg01");
        Activity list = path.openTile(main, PurchaseAndStockInBillApprovalListActivity.class);
        ((android.widget.RadioButton) list.findViewById(R.id.btn2)).setChecked(true);   // 已审核
        path.settle(list);
        RecyclerListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.performItemClick(null, 0, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertEquals("反审核", ((android.widget.TextView) detail.findViewById(R.id.btnNoPass)).getText().toString());
        StartPath.tap(detail, R.id.btnNoPass);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        path.waitUntil(detail::isFinishing);

        assertEquals("4", ServerState.records("Purchase.PurchaseNote").get(0).get("LastStauts").getAsString());
        assertEquals(String.valueOf(Integer.parseInt(approved) - 20), stock("b0000000-0000-4000-8000-000000000003"));
    }
}
