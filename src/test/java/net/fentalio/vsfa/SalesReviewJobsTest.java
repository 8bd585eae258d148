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
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.sh2.JMLXLSBSH_ListActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.sh2.JMLXLSBSH_ListItemDetailActivity;
import net.fentalio.vsfa.v115v.jmlrxsb.JMLRXSBSH_ListActivity;
import net.fentalio.vsfa.v115v.jmlrxsb.JMLRXSB_ListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/** The supervisor's review of the sales and daily coin reports (zg01). */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class SalesReviewJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    /** The report that xs01's phone uploaded: 10 cases of 冰红茶 for 华东销售部, 3.00 coins, waiting for review. */
    static final String REPORT_ID = "i20b0214-0000-4000-8000-000000000001";
    /** The same as a daily coin report (日销上报). */
    static final String DAILY_ID = "i20b0214-0000-4000-8000-000000000002";

    /** Of the kind kept in PutType: 01 销量上报, 02 日销上报. */
    static void xs01Uploaded(String statusKey, String id, String putType) {
        Map<String, String> put = new HashMap<>();
        put.put("TID", id);
        put.put("OrgID", "o0000000-0000-4000-8000-000000000002");
        put.put("PutAccountID", "a0000000-0000-4000-8000-000000000001");
        put.put("PutPersonID", "p0000000-0000-4000-8000-000000000001");
        put.put("PutPersonName", "张业务");
        put.put("PutDate", net.fentalio.vsfa.v001v.common.VSfaInnerClock.getCurrentDateTime4DB());
        put.put("StatusKey", statusKey);
        put.put("PutType", putType);
        put.put("SumCoin", "3.00");
        put.put("IsDelete", "0");
        ServerState.upload("MS214_SalePut", put);
        Map<String, String> line = new HashMap<>();
        line.put("TID", id.replace("0214", "0087"));
        line.put("SalePutID", id);
        line.put("ProductID", "b0000000-0000-4000-8000-000000000002");
        line.put("ProductName", "冰红茶500ml");
        line.put("ProductUnit", "箱");
        line.put("Count", "10");
        line.put("SalePrice", "45.00");
        line.put("Coin", "3.00");
        line.put("ModuleNumber", "P002");
        line.put("PutType", "01");
        line.put("UseTypeKey", "01");
        line.put("IsDelete", "0");
        ServerState.upload("TS87_SalePutProduct", line);
    }

    @Test
    public void theSupervisorPassesAReportFromItsDetail() {
        xs01Uploaded("01", REPORT_ID, "01");
        xs01Uploaded("01", DAILY_ID, "02");   // 日销审核's
        MainManagerActivity main = path.login("zg01");
        Activity list = path.openTile(main, JMLXLSBSH_ListActivity.class);
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        JMLXLSBSH_ListItemDetailActivity detail = (JMLXLSBSH_ListItemDetailActivity) path.settle(path.open(path.nextActivity()));
        assertEquals(List.of("提成", "3.00"), StartPath.texts((View) detail.findViewById(R.id.txvMoney).getParent()));
        assertTrue(detail.findViewById(R.id.txvMoney).isShown());   // a report not yet audited hides only its audit rows
        assertEquals(List.of("合计提成", "3.00"), StartPath.texts((View) detail.findViewById(R.id.txvFenChengAmount).getParent()));   // its lines' coins
        assertEquals("通过", ((TextView) detail.findViewById(R.id.BtnRRight1)).getText().toString());
        StartPath.tap(detail, R.id.BtnRRight1);
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 确认通过
        path.waitUntil(detail::isFinishing);

        assertEquals("02", DBHelper.getStringByArgs("SELECT StatusKey FROM MS214_SalePut WHERE TID = ?1", new String[]{REPORT_ID}));
        com.google.gson.JsonObject stored = ServerState.rows("MS214_SalePut", Map.of("TID", REPORT_ID)).get(0);
        assertEquals("02", stored.get("StatusKey").getAsString());
        assertEquals("王主管", stored.get("AuditPersonName").getAsString());
    }

    /** The report's 冰红茶 (P002) has a second line of put type 02 (1.00 coins): put type 01's products sum its own line only. */
    @Test
    public void aReportsDetailKeepsEachPutTypesLinesApart() {
        xs01Uploaded("01", REPORT_ID, "01");
        Map<String, String> other = ServerState.liveRows("TS87_SalePutProduct", Map.of("SalePutID", REPORT_ID)).get(0);
        other.put("TID", "i20b0087-0000-4000-8000-000000000009");
        other.put("PutType", "02");
        other.put("Coin", "1.00");
        ServerState.upload("TS87_SalePutProduct", other);
        Activity list = path.openTile(path.login("zg01"), JMLXLSBSH_ListActivity.class);
        ListView rows = list.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertEquals(List.of("合计提成", "3.00"), StartPath.texts((View) detail.findViewById(R.id.txvFenChengAmount).getParent()));
    }

    @Test
    public void theSupervisorRefusesADailyCoinReportWithAReason() {
        xs01Uploaded("01", REPORT_ID, "01");   // 销量审核's
        xs01Uploaded("01", DAILY_ID, "02");
        MainManagerActivity main = path.login("zg01");
        Activity list = path.openTile(main, JMLRXSBSH_ListActivity.class);
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertEquals("不通过", ((TextView) detail.findViewById(R.id.BtnRRight2)).getText().toString());
        StartPath.tap(detail, R.id.BtnRRight2);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        path.idle();
        AlertDialog reason = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(android.R.id.input)).setText("数量不实");
        reason.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 完成
        path.waitUntil(detail::isFinishing);

        com.google.gson.JsonObject stored = ServerState.rows("MS214_SalePut", Map.of("TID", DAILY_ID)).get(0);
        assertEquals("03", stored.get("StatusKey").getAsString());
        assertEquals("数量不实", stored.get("AuditRemark").getAsString());
    }

    /** The supervisor's view of the bills he pays (seed MS285 PayPersonID zg01): one row per person with the fee-type breakdown. */
    @Test
    public void theSupervisorSeesTheMonthsBillsPerPerson() {
        MainManagerActivity main = path.login("zg01");
        Activity list = path.openTile(main, JMLXLSBSH_ListActivity.class);
        StartPath.Started bills = path.click(list, R.id.layoutReport);
        SalesReportJobsTest.pageTo2026(bills.activity);
        ListView months = bills.activity.findViewById(android.R.id.list);
        assertEquals(1, months.getAdapter().getCount());
        months.performItemClick(months.getAdapter().getView(0, null, months), 0, 0);
        Activity month = path.settle(path.open(path.nextActivity()));
        ListView persons = month.findViewById(android.R.id.list);
        assertEquals(1, persons.getAdapter().getCount());
        View row = persons.getAdapter().getView(0, null, persons);
        assertTrue(StartPath.texts(row).toString(), StartPath.texts(row).contains("张业务"));
        ListView types = row.findViewById(R.id.listView);
        assertEquals(2, types.getAdapter().getCount());   // 陈列奖励, 违规扣款 (TS119)
    }
}
