package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v109v.jmlb.ApplyforExchangeActivity;
import net.fentalio.vsfa.v109v.jmlb.ApplyforExchangeActivityNew;
import net.fentalio.vsfa.v109v.jmlb.ExchangeProductFragment;
import net.fentalio.vsfa.v109v.jmlb.exchange.ConfirmPayActivityNew;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeCashDetailActivity;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeListActivity;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeProductDetailActivity;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinV2HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.ServerState;

/**
 * The coin exchange applications (list, detail, cancel; coins for cash and for gifts), identity
 * verification, bank cards and the e-contract, as xs01 reaches them from 金麦币 on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class CoinExchangeAndIdentityTest {
    private static final String XS01_PERSON = "p0000000-0000-4000-8000-000000000001";   // company.json
    private final TilePath tiles = new TilePath();
    private final StartPath path = tiles.path;

    @Before
    public void setUp() throws Exception {
        tiles.setUp();
    }

    @After
    public void tearDown() throws Exception {
        tiles.tearDown();
    }

    /** The list dialog showing now: picks the row whose text contains the words. */
    private void pick(String words) {
        Dialog dialog = path.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(android.R.id.list) != null ? d : null;
        });
        ListView list = dialog.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.join(" ", StartPath.texts(row)).contains(words)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                StartPath.idle(java.time.Duration.ofMillis(300));
                return;
            }
        }
        throw new AssertionError("no row with " + words + " in " + StartPath.texts(dialog.getWindow().getDecorView()));
    }

    private ExchangeListActivity openExchangeList() {
        MainManagerActivity main = path.startAs("xs01");
        Activity home = tiles.openTile(main, JMLCoinV2HomeActivity.class);
        return (ExchangeListActivity) tiles.click(home, R.id.layoutExchange).activity;
    }

    private static void typePayPassword(Activity pad, String digits) {
        int[] keys = {R.id.jmlcoin_confirm_num0, R.id.jmlcoin_confirm_num1, R.id.jmlcoin_confirm_num2, R.id.jmlcoin_confirm_num3,
                R.id.jmlcoin_confirm_num4, R.id.jmlcoin_confirm_num5, R.id.jmlcoin_confirm_num6, R.id.jmlcoin_confirm_num7,
                R.id.jmlcoin_confirm_num8, R.id.jmlcoin_confirm_num9};
        for (char c : digits.toCharArray())
            pad.findViewById(keys[c - '0']).performClick();
    }

    /**
     * 兑换现金: 申请兑换 → the new account (170.50 available of the settled entries) → 100 typed, xs01's
     * verified identity and its bank card picked → pay password → the server keeps the application
     * pending and holds its coins back; the list shows it; its detail (from the server) → 取消申请 → 是: the
     * server marks it cancelled (04) and holds nothing back any more.
     */
    @Test
    public void coinsForCashAreAppliedForListedAndCancelled() {
        ExchangeListActivity list = openExchangeList();
        list.findViewById(R.id.btnRight).performClick();
        pick("新账户");
        ApplyforExchangeActivityNew apply = (ApplyforExchangeActivityNew) tiles.settle(path.open(path.nextActivity()));
        StartPath.type(apply, R.id.jmlcoin_apply_exchangeCash_detail_exchangeAmount, "100");
        apply.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_IdCardNo).performClick();
        pick("110101199003071233");
        apply.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_BCnumber).performClick();
        pick("622202100000000005");
        assertEquals("13800000001", ((TextView) apply.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_telephone)).getText().toString());
        apply.findViewById(R.id.btnRight).performClick();
        ConfirmPayActivityNew pad = (ConfirmPayActivityNew) path.open(path.nextActivity());
        typePayPassword(pad, "888888");
        path.waitUntil(pad::isFinishing);

        List<JsonObject> kept = ServerState.records("JML.CoinV2");
        assertEquals(1, kept.size());
        assertEquals(XS01_PERSON, kept.get(0).get("PersonID").getAsString());
        assertEquals("100.00", kept.get(0).get("Cash").getAsString());
        assertEquals("01", kept.get(0).get("StatusKey").getAsString());
        assertEquals("622202100000000005", kept.get(0).get("BankCardNO").getAsString());

        ExchangeListActivity again = (ExchangeListActivity) tiles.settle(path.open(path.nextActivity()));
        ListView rows = again.findViewById(R.id.jmlcoin_exchange_listview);
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertTrue(String.join(" ", StartPath.texts(rows.getAdapter().getView(0, null, rows))).contains("待审批"));

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ExchangeCashDetailActivity detail = (ExchangeCashDetailActivity) tiles.settle(path.open(path.nextActivity()));
        assertEquals("100.00", ((TextView) detail.findViewById(R.id.jmlcoin_exchangeCash_detail_exchangeAmount)).getText().toString());
        assertEquals("622202100000000005", ((TextView) detail.findViewById(R.id.jmlcoin_exchangeCash_detail_BCnumber)).getText().toString());
        assertEquals("待审批", ((TextView) detail.findViewById(R.id.jmlcoin_exchangeCash_detail_state)).getText().toString());
        detail.findViewById(R.id.btnRight).performClick();
        path.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        path.waitUntil(detail::isFinishing);
        assertEquals("04", ServerState.records("JML.CoinV2").get(0).get("StatusKey").getAsString());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("取消兑换申请成功"));
    }

    /**
     * 兑换物品: 申请兑换 → the old account (MS146's 300) → 兑物品: two 保温杯 (50 each) and one 雨伞 (30)
     * typed in, phone and address typed → pay password → the application (MS203) and its gifts (TS82) are saved and
     * uploaded; the list (from the server) shows it pending and its detail (取消申请) cancels it on the server (04).
     */
    @Test
    public void coinsForGiftsAreAppliedForAndCancelled() {
        ExchangeListActivity list = openExchangeList();
        list.findViewById(R.id.btnRight).performClick();
        pick("旧账户");
        ApplyforExchangeActivity apply = (ApplyforExchangeActivity) tiles.settle(path.open(path.nextActivity()));
        ((android.widget.RadioGroup) apply.findViewById(R.id.radioGroup1)).check(1);   // the 兑物品 tab
        tiles.idle();
        ExchangeProductFragment goods = null;
        for (androidx.fragment.app.Fragment f : apply.getSupportFragmentManager().getFragments())
            if (f instanceof ExchangeProductFragment) goods = (ExchangeProductFragment) f;
        ListView gifts = goods.getView().findViewById(R.id.jmlcoin_apply_exchangeProduct_listview);
        assertEquals(2, gifts.getAdapter().getCount());
        View cup = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("保温杯", ((TextView) cup.findViewById(R.id.jmlcoin_exProduct_detail_productNam)).getText().toString());
        ((TextView) cup.findViewById(R.id.etAmount)).setText("2");
        ((TextView) gifts.getAdapter().getView(1, null, gifts).findViewById(R.id.etAmount)).setText("1");
        assertEquals("-130.00", ((TextView) goods.getView().findViewById(R.id.jmlcoin_apply_exchangeProduct_exchangeAmount)).getText().toString());
        ((TextView) goods.getView().findViewById(R.id.jmlcoin_apply_exchangeProduct_telephone)).setText("13800000001");
        ((TextView) goods.getView().findViewById(R.id.jmlcoin_apply_exchangeProduct_address)).setText("北京市东城区东四大街1号");
        apply.findViewById(R.id.btnRight).performClick();
        Activity pad = path.open(path.nextActivity());
        typePayPassword(pad, "888888");
        path.waitUntil(pad::isFinishing);
        tiles.upload(() -> ServerState.rows("MS203_CoinApply", java.util.Map.of()).size() == 1
                && ServerState.rows("TS82_CoinApplyDetail", java.util.Map.of()).size() == 2);

        JsonObject kept = ServerState.rows("MS203_CoinApply", java.util.Map.of()).get(0);
        assertEquals(XS01_PERSON, kept.get("PersonID").getAsString());
        assertEquals("02", kept.get("ApplyType").getAsString());
        assertEquals("130.00", kept.get("CostCoin").getAsString());
        assertEquals("01", kept.get("StatusKey").getAsString());

        ExchangeListActivity again = (ExchangeListActivity) tiles.settle(path.open(path.nextActivity()));
        ListView rows = again.findViewById(R.id.jmlcoin_exchange_listview);
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity detail = tiles.settle(path.open(path.nextActivity()));
        assertEquals(ExchangeProductDetailActivity.class, detail.getClass());
        detail.findViewById(R.id.btnRight).performClick();
        path.waitUntil(detail::isFinishing);
        assertEquals("04", ServerState.rows("MS203_CoinApply", java.util.Map.of()).get(0).get("StatusKey").getAsString());
    }
}
