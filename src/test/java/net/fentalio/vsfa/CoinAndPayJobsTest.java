package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;

import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.ChangePayPasswordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.ServerState;

/** Pay settings and the pay password, from the app's start on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class CoinAndPayJobsTest {
    private static final String XS01_PERSON = "p0000000-0000-4000-8000-000000000001";   // company.json
    @Rule
    public final StartPath path = new StartPath(false);

    private static String serverPayPassword() {
        String found = null;
        for (JsonObject r : ServerState.records("JML.Coin.PayPassword"))
            if (XS01_PERSON.equals(r.get("PersonID").getAsString())) found = r.get("Password").getAsString();
        return found;
    }

    private static void typePasswords(Activity screen, String old, String next) {
        StartPath.type(screen, R.id.jmlcoin_input_oldPassword, old);
        StartPath.type(screen, R.id.jmlcoin_input_newPassword, next);
        StartPath.type(screen, R.id.jmlcoin_input_confirmPassword, next);
        StartPath.tap(screen, R.id.btnRight);
    }

    /** 更多 → 支付设置 → 修改支付密码: a wrong old password is refused, the right one changes it on the server. */
    @Test
    public void thePayPasswordChangesOnlyWithTheOldOne() {
        MainManagerActivity main = path.startAs("xs01");

        RadioGroup tabs = main.findViewById(R.id.radioGroup1);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (tabs.getChildAt(i) instanceof RadioButton && "更多".contentEquals(((RadioButton) tabs.getChildAt(i)).getText()))
                tabs.getChildAt(i).performClick();
        StartPath.idle(java.time.Duration.ofMillis(500));
        ListView more = main.findViewById(R.id.listView);
        for (int i = 0; i < more.getAdapter().getCount(); i++) {
            View row = more.getAdapter().getView(i, null, more);
            if (Integer.valueOf(R.string.label_pay_setting).equals(row.getTag())) more.performItemClick(row, i, i);
        }
        Activity settings = path.open(path.nextActivity());
        settings.findViewById(R.id.btnChangePassword).performClick();
        Intent intent = path.nextActivity();
        assertEquals(ChangePayPasswordActivity.class.getName(), intent.getComponent().getClassName());
        Activity change = path.open(intent);

        typePasswords(change, "111111", "654321");
        path.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StartPath.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("原密码错误"));
        assertFalse(change.isFinishing());
        assertEquals("888888", serverPayPassword());   // records/JML.Coin.PayPassword.json
        ShadowDialog.getLatestDialog().dismiss();

        typePasswords(change, "888888", "654321");
        path.waitUntil(change::isFinishing);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("修改密码成功"));
        assertEquals("654321", serverPayPassword());
        List<JsonObject> kept = ServerState.records("JML.Coin.PayPassword");
        assertEquals(3, kept.size());   // the new password replaced the old one
        assertTrue(kept.stream().noneMatch(r -> XS01_PERSON.equals(r.get("PersonID").getAsString()) && "888888".equals(r.get("Password").getAsString())));
    }

    /** 金麦币 → 管理 → 修改支付密码: a confirmation that differs from the new password in letter case is refused. */
    @Test
    public void theCoinPayPasswordWantsTheSameConfirmation() {
        MainManagerActivity main = path.startAs("xs01");
        Activity home = path.openTile(main, net.fentalio.vsfa.v109v.jmlb.v1.JMLCoinHomeActivity.class);
        home.findViewById(R.id.BtnRRight2).performClick();
        Activity manager = path.open(path.nextActivity());
        manager.findViewById(R.id.layoutChangePayPSW).performClick();
        Activity change = path.open(path.nextActivity());
        StartPath.type(change, R.id.jmlcoin_input_oldPassword, "888888");
        StartPath.type(change, R.id.jmlcoin_input_newPassword, "abcdef");
        StartPath.type(change, R.id.jmlcoin_input_confirmPassword, "ABCDEF");
        StartPath.tap(change, R.id.btnRight);
        StartPath.idle(java.time.Duration.ofSeconds(2));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("两次输入的密码不一致"));
        assertFalse(change.isFinishing());
        assertEquals("888888", serverPayPassword());
    }

    /**
     * 金麦币: the wallet sums xs01's coin entries (records/JML.Coin.Entry.json): settled 120.50 + 80 - 30,
     * 45 not yet received, 12 owed; 未收 lists the entry still pending.
     */
    @Test
    public void theCoinWalletSumsTheEntriesAndListsThePendingOnes() {
        MainManagerActivity main = path.startAs("xs01");
        Activity home = path.openTile(main, net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinV2HomeActivity.class);
        path.waitUntil(() -> "170.50".contentEquals(((android.widget.TextView) home.findViewById(R.id.jmlcoin_account_balance)).getText()));
        assertEquals("45.00", ((android.widget.TextView) home.findViewById(R.id.jmlcoin_weishou)).getText().toString());
        assertEquals("12.00", ((android.widget.TextView) home.findViewById(R.id.jmlcoin_qiankuan)).getText().toString());

        assertEquals(java.util.List.of("未收", "45.00"), StartPath.texts(home.findViewById(R.id.layoutWeiShou)));   // the row holds its figure under its word
        StartPath.tap(home, R.id.layoutWeiShou);
        Activity pending = path.open(path.nextActivity());
        assertEquals("未收 详情", ((android.widget.TextView) pending.findViewById(R.id.txvTitle)).getText().toString());
        ListView rows = pending.findViewById(android.R.id.list);
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("陈列奖励", ((android.widget.TextView) row.findViewById(R.id.txvType)).getText().toString());
        assertEquals("好又多超市", ((android.widget.TextView) row.findViewById(R.id.txvAccountName)).getText().toString());
        assertEquals("45", ((android.widget.TextView) row.findViewById(R.id.txvAmount)).getText().toString());
    }

    /**
     * 金麦币 → 今日收支 (积分收支明细): cx01's entries booked today (records/JML.Coin.Entry.json, dated ${today}),
     * income +60 and expense -20, each with the balance after it; ◀ goes to the day before, which has none (an empty list).
     */
    @Test
    public void theDaysIncomeAndExpenseAreListed() {
        MainManagerActivity main = path.startAs("cx01");
        Activity home = path.openTile(main, net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinV2HomeActivity.class);
        path.waitUntil(() -> "40.00".contentEquals(((android.widget.TextView) home.findViewById(R.id.jmlcoin_account_balance)).getText()));
        home.findViewById(R.id.layoutDailyRecord).performClick();
        Activity day = path.settle(path.open(path.nextActivity()));
        ListView rows = day.findViewById(R.id.jmlcoin_detail_listview);
        path.waitUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals("60.00", ((android.widget.TextView) day.findViewById(R.id.txvIncome)).getText().toString());
        assertEquals("-20.00", ((android.widget.TextView) day.findViewById(R.id.txvPayout)).getText().toString());
        List<String> first = StartPath.texts(rows.getAdapter().getView(0, null, rows));
        List<String> second = StartPath.texts(rows.getAdapter().getView(1, null, rows));
        assertTrue(first.toString(), first.containsAll(java.util.Arrays.asList("配送奖励", "收入", "60", "昨日配送")));
        assertTrue(second.toString(), second.containsAll(java.util.Arrays.asList("兑换", "支出", "-20", "40")));

        String today = ((android.widget.TextView) day.findViewById(R.id.txvCurrentDate)).getText().toString();
        day.findViewById(R.id.txvPreDate).performClick();
        path.waitUntil(() -> rows.getAdapter().getCount() == 0);
        assertEquals(java.time.LocalDate.parse(today).minusDays(1).toString(),
                ((android.widget.TextView) day.findViewById(R.id.txvCurrentDate)).getText().toString());
        assertEquals("0.00", ((android.widget.TextView) day.findViewById(R.id.txvIncome)).getText().toString());
    }

    /**
     * 金麦币 (v1, JMLB01): the bill lists xs01's days of entries newest first, each with its income and expense
     * (records/JML.Coin.Entry.json); a day opens its entries (账单详情): on 2026-12-06 the 30 exchanged.
     */
    @Test
    public void theBillListsTheDaysAndADayItsEntries() {
        MainManagerActivity main = path.startAs("xs01");
        Activity home = path.openTile(main, net.fentalio.vsfa.v109v.jmlb.v1.JMLCoinHomeActivity.class);
        android.widget.TextView balance = home.findViewById(R.id.jmlcoin_account_balance);
        path.waitUntil(() -> "470.50".contentEquals(balance.getText()));
        assertTrue(balance.isShown() && balance.getHeight() > 0);   // above the bill, with its room
        assertTrue(StartPath.texts((View) balance.getParent()).contains("账户余额"));
        ListView bill = home.findViewById(R.id.jmlcoin_bill_listview);
        path.waitUntil(() -> bill.getAdapter() != null && bill.getAdapter().getCount() >= 5);
        List<String> dates = new java.util.ArrayList<>();
        int exchanged = -1;
        for (int i = 0; i < bill.getAdapter().getCount(); i++) {
            Object item = bill.getAdapter().getItem(i);
            if (!(item instanceof net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean)) continue;
            View row = bill.getAdapter().getView(i, null, bill);
            String date = ((android.widget.TextView) row.findViewById(R.id.jmlcoin_item_date)).getText().toString();
            dates.add(date);
            if (date.equals("2026-12-11")) assertEquals("12.00", ((android.widget.TextView) row.findViewById(R.id.jmlcoin_payout)).getText().toString());
            if (date.equals("2026-12-06")) exchanged = i;
        }
        assertEquals(java.util.Arrays.asList("2026-12-11", "2026-12-10", "2026-12-06", "2026-12-05", "2026-11-28"), dates);

        bill.performItemClick(bill.getAdapter().getView(exchanged, null, bill), exchanged, exchanged);
        Activity day = path.settle(path.open(path.nextActivity()));
        assertEquals(net.fentalio.vsfa.v109v.jmlb.BillingDetailsActivity.class, day.getClass());
        ListView entries = day.findViewById(R.id.jmlcoin_detail_listview);
        path.waitUntil(() -> entries.getAdapter().getCount() == 1);
        assertTrue(StartPath.texts(entries.getAdapter().getView(0, null, entries)).containsAll(java.util.Arrays.asList("兑换", "支出", "-30")));
        assertEquals("-30.00", ((android.widget.TextView) day.findViewById(R.id.txvPayout)).getText().toString());
        assertTrue(StartPath.texts((View) day.findViewById(R.id.txvPayout).getParent()).contains("支出"));
    }

    /**
     * 金麦币 (v1): 昨日收益 and 上月收益 are what reached xs01's coins yesterday and in the month before today: his
     * settled income entries of those days, not the pending ones nor what he spent (the test adds such entries of its own).
     */
    @Test
    public void theV1WalletShowsYesterdaysAndLastMonthsIncome() {
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneId.of("GMT+8"));
        String yesterday = today.minusDays(1).toString(), lastMonth = java.time.YearMonth.from(today).minusMonths(1).toString();
        String[][] added = {{yesterday, "7.25", "1"}, {lastMonth + "-10", "40.50", "1"}, {lastMonth + "-10", "9", "0"}, {lastMonth + "-11", "-5", "1"}};
        for (String[] a : added) {
            JsonObject e = new JsonObject();
            e.addProperty("TID", java.util.UUID.randomUUID().toString());
            e.addProperty("PersonID", XS01_PERSON);
            e.addProperty("RecordDate", a[0]);
            e.addProperty("RecordTime", a[0] + " 18:00:00");
            e.addProperty("Coin", a[1]);
            e.addProperty("Status", a[2]);
            e.addProperty("TypeName", "拜访奖励");
            stubs.server.StandInServer.data().records("JML.Coin.Entry").add(e);
        }
        java.math.BigDecimal ofYesterday = java.math.BigDecimal.ZERO, received = java.math.BigDecimal.ZERO;
        for (JsonObject e : ServerState.records("JML.Coin.Entry")) {
            java.math.BigDecimal coin = e.get("Coin").getAsBigDecimal();
            if (!XS01_PERSON.equals(e.get("PersonID").getAsString()) || e.has("CoinType") || !"1".equals(e.get("Status").getAsString()) || coin.signum() <= 0)
                continue;
            if (e.get("RecordDate").getAsString().equals(yesterday)) ofYesterday = ofYesterday.add(coin);
            if (e.get("RecordDate").getAsString().startsWith(lastMonth)) received = received.add(coin);
        }
        MainManagerActivity main = path.startAs("xs01");
        Activity home = path.openTile(main, net.fentalio.vsfa.v109v.jmlb.v1.JMLCoinHomeActivity.class);
        path.waitUntil(() -> ((android.widget.TextView) home.findViewById(R.id.jmlcoin_account_balance)).length() > 0);
        StartPath.idle(java.time.Duration.ofSeconds(2));   // 昨日收益 counts up for a second
        assertEquals(ofYesterday.setScale(2).toPlainString(), ((android.widget.TextView) home.findViewById(R.id.jmlcoin_income)).getText().toString());
        assertEquals(received.setScale(2).toPlainString(), ((android.widget.TextView) home.findViewById(R.id.jmlcoin_month_income)).getText().toString());
    }

    /** 储备金 (JMLCHUBEIJIN): the reserve fund's home sums cx01's entries of that type only (500), not his coins. */
    @Test
    public void theReserveFundSumsItsOwnEntries() {
        MainManagerActivity main = path.startAs("cx01");
        Activity home = path.openTile(main, net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinHome4ChuBeiJinActivity.class);
        path.waitUntil(() -> "500.00".contentEquals(((android.widget.TextView) home.findViewById(R.id.jmlcoin_account_balance)).getText()));
        assertEquals("0.00", ((android.widget.TextView) home.findViewById(R.id.jmlcoin_weishou)).getText().toString());
    }

    /**
     * 金麦币 (v1) → 管理 (支付管理): its rows with their labels; xs01's verified identity and bound card (TS115/TS116
     * from the sync) leave no warning; 身份认证 lists the identities with their state.
     */
    @Test
    public void theV1PayManagementShowsTheIdentityAndCardStates() {
        MainManagerActivity main = path.startAs("xs01");
        Activity home = path.openTile(main, net.fentalio.vsfa.v109v.jmlb.v1.JMLCoinHomeActivity.class);
        Activity manager = path.click(home, R.id.BtnRRight2).activity;
        assertEquals("支付管理", ((android.widget.TextView) manager.findViewById(R.id.txvTitle)).getText().toString());
        assertEquals("身份认证", ((android.widget.TextView) manager.findViewById(R.id.layoutIdentityVerification)).getText().toString());
        assertEquals("银行卡", ((android.widget.TextView) manager.findViewById(R.id.layoutBankCard)).getText().toString());
        assertEquals("", ((android.widget.TextView) manager.findViewById(R.id.txvIdentityVerificationState)).getText().toString());
        assertEquals("", ((android.widget.TextView) manager.findViewById(R.id.txvBankCardState)).getText().toString());

        Activity identities = path.click(manager, R.id.layoutIdentityVerification).activity;
        ListView rows = identities.findViewById(android.R.id.list);
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            shown.add(((android.widget.TextView) rows.getAdapter().getView(i, null, rows).findViewById(android.R.id.primary)).getText().toString());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("张业务", "李小红")) && shown.size() == 2);
    }
}
