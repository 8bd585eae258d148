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
import net.fentalio.vsfa.v109v.jmlb.ApplyforExchangeActivityNew;
import net.fentalio.vsfa.v109v.jmlb.exchange.ConfirmPayActivityNew;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeListActivity;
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
     * pending and holds its coins back; the list shows it.
     */
    @Test
    public void coinsForCashAreAppliedForAndListed() {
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
    }
}
