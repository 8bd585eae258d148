package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v117v.stock.approval.PurchaseAndStockInBillApprovalListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.server.ServerState;
import stubs.server.ServerTables;

/** Purchase / stock-in bills (采购入库): entered on a phone, approved and un-approved by the supervisor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class PurchaseJobsTest {
    private final TilePath user = new TilePath();

    @Before
    public void setUp() throws Exception {
        user.setUp();
    }

    @After
    public void tearDown() throws Exception {
        user.path.tearDown();
    }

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
        for (Map<String, String> r : ServerTables.rows("MS33_Stock"))
            if (productId.equals(r.get("ProductID")) && "70000000-0000-4000-8000-000000000001".equals(r.get("WarehouseID")))
                return r.get("Count");
        return null;
    }

    @Test
    public void theSupervisorApprovesABillAndItsCountsGoIntoTheWarehouse() {
        xs01Saved();
        String before = stock("b0000000-0000-4000-8000-000000000003");
        MainManagerActivity main = user.login("zg01");
        Activity list = user.openTile(main, PurchaseAndStockInBillApprovalListActivity.class);
        RecyclerListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.performItemClick(null, 0, 0);
        Activity detail = user.settle(user.path.open(user.path.nextActivity()));
        android.widget.ListView lines = detail.findViewById(android.R.id.list);
        assertEquals(true, StartPath.texts(lines.getAdapter().getView(0, null, lines)).contains("矿泉水550ml"));
        detail.findViewById(R.id.btnPass).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 通过
        user.path.waitUntil(detail::isFinishing);

        JsonObject stored = ServerState.records("Purchase.PurchaseNote").get(0);
        assertEquals("1", stored.get("LastStauts").getAsString());
        assertEquals("王主管", stored.get("ApprovalPersonName").getAsString());
        int was = before == null ? 0 : Integer.parseInt(before);
        assertEquals(String.valueOf(was + 20), stock("b0000000-0000-4000-8000-000000000003"));
    }
}
