package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongDetailsActivity_MPU;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongListActivity;
import net.fentalio.vsfa.v110v.vehicle.summarizing.SummarizingDetailsActivity_MPU;
import net.fentalio.vsfa.v110v.vehicle.summarizing.SummarizingListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

import stubs.server.ServerState;

/** 车提货汇总 and 单据红冲 of the 车销员 cx01: computed from the sale notes the stand-in server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class VanSalesNotesTest {
    private static final String CX01_PERSON = "p0000000-0000-4000-8000-000000000002";   // company.json
    private static final String VEHICLE_WAREHOUSE = "70000000-0000-4000-8000-000000000002";   // 沪A12345, MS09_Vehicle.json
    private static final String PRODUCT = "b0000000-0000-4000-8000-000000000001";
    private static final String VISIT = "5a000000-0000-4000-8000-0000000000a1";
    @Rule
    public final StartPath path = new StartPath(false);

    @Before
    public void setUp() throws Exception {
        uploadTodaysSale();
    }

    /** What a visit of cx01 sold this morning and uploaded: 3 of a product at a special price (09 特价) for 30.00, 10.00 collected in the visit (the note as the app writes it, Verification 0.00). */
    static void uploadTodaysSale() {
        String today = LocalDate.now(java.time.ZoneId.of("GMT+8")).toString();   // the stand-in server's day
        ServerState.upload("MS31_SaleNote", Map.ofEntries(Map.entry("TID", "31000000-0000-4000-8000-0000000000a1"),
                Map.entry("Customer", "c0000000-0000-4000-8000-000000000001"), Map.entry("CustomerName", "好又多超市"),
                Map.entry("SaleDateTime", today + " 09:30:00"), Map.entry("SaleDate", today + " 09:30:00"),
                Map.entry("TotalSum", "30.00"), Map.entry("Receivable", "30.00"), Map.entry("Verification", "0.00"),
                Map.entry("Privilege", "0"), Map.entry("Visit", VISIT), Map.entry("TypeKey", "01"),
                Map.entry("PersonID", CX01_PERSON), Map.entry("IsDelete", "0")));
        ServerState.upload("TS09_SaleNoteDetail", Map.of("TID", "09000000-0000-4000-8000-0000000000a1",
                "SaleNoteID", "31000000-0000-4000-8000-0000000000a1", "ProductID", PRODUCT, "Count", "3", "Unit", "瓶",
                "Price", "10.00", "Amount", "30.00", "StockSatus", "01", "UseTypeKey", "09", "IsDelete", "0"));
        ServerState.upload("MS38_CustomerTradeNote", Map.of("TID", "38000000-0000-4000-8000-0000000000a1", "CustomerBillID", VISIT,
                "CustomerID", "c0000000-0000-4000-8000-000000000001", "TradeSum", "10.00", "CashTypeKey", "01", "IsDelete", "0"));
    }

    private static String vehicleStock() {
        return ServerState.rows("MS33_Stock", Map.of("WarehouseID", VEHICLE_WAREHOUSE, "ProductID", PRODUCT, "StockSatus", "01"))
                .get(0).get("Count").getAsString();
    }

    /** 汇总结算: today's row sums the day's notes (due 30, paid 10 in the visit); the row opens the day's sales, 打印 prints them under their use type. */
    @Test
    public void theSummaryListsTheDaysSalesAndOpensTheirLines() {
        MainManagerActivity main = path.login("cx01");
        Activity list = path.openTile(main, SummarizingListActivity.class);
        ListView days = list.findViewById(R.id.lv_vehicle_summarizing);
        path.waitUntil(() -> days.getAdapter().getCount() == 1);
        android.view.View row = days.getAdapter().getView(0, null, days);
        assertTrue(((TextView) row.findViewById(R.id.tvYingShou)).getText().toString().contains("30"));
        assertTrue(((TextView) row.findViewById(R.id.tvShiShou)).getText().toString().contains("10"));
        assertTrue(((TextView) row.findViewById(R.id.tvJieyu)).getText().toString().contains("20"));

        StartPath.tapRow(days, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertEquals(SummarizingDetailsActivity_MPU.class, detail.getClass());
        ListView sales = detail.findViewById(R.id.lvSales);
        path.waitUntil(() -> sales.getAdapter() != null && sales.getAdapter().getCount() == 1);
        assertTrue(StartPath.texts(sales.getAdapter().getView(0, null, sales)).toString().contains("3瓶"));

        VanSalesStockJobsTest.usePrinter();   // the day's sales in the paper's columns
        assertEquals("打印", ((TextView) detail.findViewById(R.id.btnPrint)).getText().toString());
        StartPath.tap(detail, R.id.btnPrint);
        path.waitUntil(() -> VanSalesStockJobsTest.printed().contains("余额"));
        assertTrue(VanSalesStockJobsTest.printed(), VanSalesStockJobsTest.printed().contains("(特价)康师傅红烧牛肉面            3瓶 30.00 正常\n"));
    }

    /** 单据红冲: today's visit, its sales, 全部红冲 + 确定; the server deletes the visit's note and puts its goods back on the van. */
    @Test
    public void aVisitIsVoidedAndItsGoodsGoBackOnTheVan() {
        MainManagerActivity main = path.login("cx01");
        Activity list = path.openTile(main, HongChongListActivity.class);
        ListView visits = list.findViewById(R.id.lvHongChong);
        path.waitUntil(() -> visits.getAdapter().getCount() == 1);
        StartPath.tapRow(visits, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertEquals(HongChongDetailsActivity_MPU.class, detail.getClass());
        ListView sales = detail.findViewById(R.id.lvSales);
        path.waitUntil(() -> sales.getAdapter() != null && sales.getAdapter().getCount() == 1);
        String before = vehicleStock();

        assertEquals("全部红冲", ((TextView) detail.findViewById(R.id.btnRight)).getText().toString());
        StartPath.tap(detail, R.id.btnRight);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();   // 确定
        path.waitUntil(detail::isFinishing);   // the delivery data downloaded again

        assertEquals("1", ServerState.rows("MS31_SaleNote", Map.of("TID", "31000000-0000-4000-8000-0000000000a1")).get(0).get("IsDelete").getAsString());
        assertEquals(new java.math.BigDecimal(before).add(new java.math.BigDecimal(3)).toPlainString(), vehicleStock());
    }
}
