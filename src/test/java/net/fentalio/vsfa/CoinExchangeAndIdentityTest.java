package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v109v.jmlb.ApplyforExchangeActivity;
import net.fentalio.vsfa.v109v.jmlb.ApplyforExchangeActivityNew;
import net.fentalio.vsfa.v109v.jmlb.ExchangeProductFragment;
import net.fentalio.vsfa.v109v.jmlb.exchange.ConfirmPayActivityNew;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeCashDetailActivity;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeListActivity;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeProductDetailActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.BankCardAddActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.BankCardManagerActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.IdentityVerificationListActivity;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinV2HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
    @Rule
    public final StartPath path = new StartPath(false);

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

    /** The question showing now: 是/确定. */
    private void confirm() {
        android.app.AlertDialog ask = (android.app.AlertDialog) path.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private ExchangeListActivity openExchangeList() {
        MainManagerActivity main = path.startAs("xs01");
        Activity home = path.openTile(main, JMLCoinV2HomeActivity.class);
        return (ExchangeListActivity) path.click(home, R.id.layoutExchange).activity;
    }

    private static void typePayPassword(Activity pad, String digits) {
        int[] keys = {R.id.jmlcoin_confirm_num0, R.id.jmlcoin_confirm_num1, R.id.jmlcoin_confirm_num2, R.id.jmlcoin_confirm_num3,
                R.id.jmlcoin_confirm_num4, R.id.jmlcoin_confirm_num5, R.id.jmlcoin_confirm_num6, R.id.jmlcoin_confirm_num7,
                R.id.jmlcoin_confirm_num8, R.id.jmlcoin_confirm_num9};
        for (char c : digits.toCharArray())
            StartPath.tap(pad, keys[c - '0']);
    }

    /** 举证照片: the photo cell opens the ID-card panel; both sides with the phone's camera, 确定. */
    private void idCardPhotos(Activity apply) throws Exception {
        PhotoAndCameraJobsTest.backCamera(new java.awt.Color(40, 120, 200));
        android.widget.GridView grid = apply.findViewById(R.id.gridView1);
        StartPath.tapRow(grid, grid.getAdapter().getCount() - 1);
        Intent panelRequest = path.waitFor(() -> org.robolectric.Shadows.shadowOf(apply).getNextStartedActivityForResult()).intent;
        Activity panel = path.open(panelRequest);
        for (int side : new int[]{R.id.btnTakePhoto1, R.id.btnTakePhoto2}) {
            StartPath.tap(panel, side);
            Intent cameraRequest = path.waitFor(() -> org.robolectric.Shadows.shadowOf(panel).getNextStartedActivityForResult()).intent;
            Activity camera = path.open(cameraRequest);
            camera.findViewById(R.id.take_photo).performClick();
            StartPath.idle(java.time.Duration.ofSeconds(1));
            if (!camera.isFinishing()) camera.findViewById(R.id.back).performClick();
            path.waitUntil(camera::isFinishing);
            path.returnResult(panel, cameraRequest, camera);
        }
        StartPath.tap(panel, R.id.btnRight);
        path.waitUntil(panel::isFinishing);
        path.returnResult(apply, panelRequest, panel);
    }

    /**
     * 兑换现金: 申请兑换 → the new account (170.50 available of the settled entries) → 100 typed, xs01's
     * verified identity and its bank card picked → a wrong pay password is refused, the right one → the
     * server keeps the application pending and holds its coins back; the list shows it; its detail (from the
     * server) → 取消申请 → 是: the server marks it cancelled (04) and holds nothing back any more.
     */
    @Test
    @Config(shadows = PhotoAndCameraJobsTest.JpegCamera.class)
    public void coinsForCashAreAppliedForListedAndCancelled() throws Exception {
        ExchangeListActivity list = openExchangeList();
        list.findViewById(R.id.btnRight).performClick();
        pick("新账户");
        ApplyforExchangeActivityNew apply = (ApplyforExchangeActivityNew) path.settle(path.open(path.nextActivity()));
        StartPath.type(apply, R.id.jmlcoin_apply_exchangeCash_detail_exchangeAmount, "100");
        TextView idCard = apply.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_IdCardNo);
        TextView card = apply.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_BCnumber);
        assertEquals("请选择身份证", idCard.getHint().toString());   // the pickers' words until picked, beside their labels
        assertEquals("请选择银行卡", card.getHint().toString());
        assertTrue(StartPath.texts((View) card.getParent()).contains("银行卡"));
        StartPath.tap(idCard);
        pick("110101199003071233");
        StartPath.tap(card);
        pick("622202100000000005");
        assertEquals("13800000001", ((TextView) apply.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_telephone)).getText().toString());
        idCardPhotos(apply);
        apply.findViewById(R.id.btnRight).performClick();
        ConfirmPayActivityNew pad = (ConfirmPayActivityNew) path.open(path.nextActivity());
        typePayPassword(pad, "111111");   // a wrong pay password saves nothing
        Dialog refused = path.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && StartPath.texts(d.getWindow().getDecorView()).contains("密码错误，请重新输入") ? d : null;
        });
        assertTrue(ServerState.records("JML.CoinV2").isEmpty());
        refused.dismiss();
        JsonObject payPassword = ServerState.records("JML.Coin.PayPassword").get(0);
        typePayPassword(pad, "888888");
        path.waitUntil(pad::isFinishing);

        List<JsonObject> kept = ServerState.records("JML.CoinV2");
        assertEquals(1, kept.size());
        String serial = kept.get(0).get("ApplySerialNumber").getAsString();   // the one the passed check issued, new
        assertEquals(serial, ServerState.records("JML.Coin.PayPassword").get(0).get("SerialNumber").getAsString());
        assertTrue(serial, !payPassword.has("SerialNumber") || !serial.equals(payPassword.get("SerialNumber").getAsString()));
        assertEquals("20.00", kept.get(0).get("Tax").getAsString());   // 个税: 100 at the seed's rate 0.20
        assertEquals(XS01_PERSON, kept.get(0).get("PersonID").getAsString());
        assertEquals("100.00", kept.get(0).get("Cash").getAsString());
        assertEquals("01", kept.get(0).get("StatusKey").getAsString());
        assertEquals("622202100000000005", kept.get(0).get("BankCardNO").getAsString());

        ExchangeListActivity again = (ExchangeListActivity) path.settle(path.open(path.nextActivity()));
        ListView rows = again.findViewById(R.id.jmlcoin_exchange_listview);
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertTrue(String.join(" ", StartPath.texts(rows.getAdapter().getView(0, null, rows))).contains("待审批"));

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ExchangeCashDetailActivity detail = (ExchangeCashDetailActivity) path.settle(path.open(path.nextActivity()));
        assertEquals("100.00", ((TextView) detail.findViewById(R.id.jmlcoin_exchangeCash_detail_exchangeAmount)).getText().toString());
        assertEquals("622202100000000005", ((TextView) detail.findViewById(R.id.jmlcoin_exchangeCash_detail_BCnumber)).getText().toString());
        assertEquals("待审批", ((TextView) detail.findViewById(R.id.jmlcoin_exchangeCash_detail_state)).getText().toString());
        detail.findViewById(R.id.btnRight).performClick();
        confirm();
        path.waitUntil(detail::isFinishing);
        assertEquals("04", ServerState.records("JML.CoinV2").get(0).get("StatusKey").getAsString());
        assertTrue(ShadowToast.showedToast("取消兑换申请成功"));
    }

    /** 兑换现金: 100 typed and the identity picked (its tax computed), then 50 typed: the server keeps 50's tax. */
    @Test
    @Config(shadows = PhotoAndCameraJobsTest.JpegCamera.class)
    public void theCashTaxFollowsTheAmountChangedAfterIt() throws Exception {
        ExchangeListActivity list = openExchangeList();
        list.findViewById(R.id.btnRight).performClick();
        pick("新账户");
        ApplyforExchangeActivityNew apply = (ApplyforExchangeActivityNew) path.settle(path.open(path.nextActivity()));
        StartPath.type(apply, R.id.jmlcoin_apply_exchangeCash_detail_exchangeAmount, "100");
        StartPath.tap(apply, R.id.jmlcoin_apply_exchangeCash_detail_IdCardNo);
        pick("110101199003071233");
        path.waitUntil(() -> "20.00".contentEquals(((TextView) apply.findViewById(R.id.txvPersonalTax)).getText()));
        StartPath.tap(apply, R.id.jmlcoin_apply_exchangeCash_detail_BCnumber);
        pick("622202100000000005");
        idCardPhotos(apply);
        StartPath.type(apply, R.id.jmlcoin_apply_exchangeCash_detail_exchangeAmount, "50");
        apply.findViewById(R.id.btnRight).performClick();
        path.waitUntil(() -> "10.00".contentEquals(((TextView) apply.findViewById(R.id.txvPersonalTax)).getText()));   // 50 at the seed's rate 0.20
        Activity pad = path.open(path.nextActivity());
        typePayPassword(pad, "888888");
        path.waitUntil(pad::isFinishing);
        JsonObject kept = ServerState.records("JML.CoinV2").get(0);
        assertEquals("50.00", kept.get("Cash").getAsString());
        assertEquals("10.00", kept.get("Tax").getAsString());
    }

    /**
     * 兑换物品: 申请兑换 → the old account (MS146's 300) → 兑物品: two 保温杯 (50 each) and one 雨伞 (30)
     * typed in, phone and address typed → pay password → the application (MS203) and its gifts (TS82) are saved and
     * uploaded; the list (from the server) shows it pending and its detail (取消申请) cancels it on the server (04).
     */
    @Test
    public void coinsForGiftsAreAppliedForAndCancelled() {
        ApplyforExchangeActivity apply = openGiftTab();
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
        path.upload(() -> ServerState.rows("MS203_CoinApply", java.util.Map.of()).size() == 1
                && ServerState.rows("TS82_CoinApplyDetail", java.util.Map.of()).size() == 2);

        JsonObject kept = ServerState.rows("MS203_CoinApply", java.util.Map.of()).get(0);
        assertEquals(XS01_PERSON, kept.get("PersonID").getAsString());
        assertEquals("02", kept.get("ApplyType").getAsString());
        assertEquals("130.00", kept.get("CostCoin").getAsString());
        assertEquals("01", kept.get("StatusKey").getAsString());

        ExchangeListActivity again = (ExchangeListActivity) path.settle(path.open(path.nextActivity()));
        ListView rows = again.findViewById(R.id.jmlcoin_exchange_listview);
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity detail = path.settle(path.open(path.nextActivity()));
        assertEquals(ExchangeProductDetailActivity.class, detail.getClass());
        detail.findViewById(R.id.btnRight).performClick();
        path.waitUntil(detail::isFinishing);
        assertEquals("04", ServerState.rows("MS203_CoinApply", java.util.Map.of()).get(0).get("StatusKey").getAsString());
    }

    /**
     * 兑物品: two 保温杯 and one 雨伞 typed into the shown rows, then the keyboard hides (the broadcast that
     * SoftKeyboardUtils' layout listener sends on a device): the pickers that the list keeps for re-measuring
     * keep the counts too, so the total stays 130.
     */
    @Test
    public void theGiftCountsStayWhenTheKeyboardHides() {
        ApplyforExchangeActivity apply = openGiftTab();
        ListView gifts = apply.findViewById(R.id.jmlcoin_apply_exchangeProduct_listview);
        ((TextView) gifts.getChildAt(0).findViewById(R.id.etAmount)).setText("2");
        StartPath.idle(java.time.Duration.ofMillis(300));
        ((TextView) gifts.getChildAt(1).findViewById(R.id.etAmount)).setText("1");
        StartPath.idle(java.time.Duration.ofMillis(300));
        TextView total = apply.findViewById(R.id.jmlcoin_apply_exchangeProduct_exchangeAmount);
        assertEquals("-130.00", total.getText().toString());
        net.fentalio.framework.utils.LocalBroadcastUtils.sendBroadcast(
                new Intent(net.fentalio.framework.utils.SoftKeyboardUtils.ACTION_KEYBOARD_HIDE + apply.hashCode()));
        StartPath.idle(java.time.Duration.ofMillis(300));
        assertEquals("[保温杯, 50.00, 20, -, [2], +, 雨伞, 30.00, 10, -, [1], +]", StartPath.texts(gifts).toString());
        assertEquals("-130.00", total.getText().toString());
    }

    /** 申请兑换 from the list → the old account → the 兑物品 tab. */
    private ApplyforExchangeActivity openGiftTab() {
        ExchangeListActivity list = openExchangeList();
        list.findViewById(R.id.btnRight).performClick();
        pick("旧账户");
        ApplyforExchangeActivity apply = (ApplyforExchangeActivity) path.settle(path.open(path.nextActivity()));
        ((android.widget.RadioGroup) apply.findViewById(R.id.radioGroup1)).check(1);   // the 兑物品 tab
        path.idle();
        return apply;
    }

    private Activity openPaySettings() {
        MainManagerActivity main = path.startAs("xs01");
        Activity home = path.openTile(main, JMLCoinV2HomeActivity.class);
        return path.click(home, R.id.layoutSetting).activity;
    }

    /** Types the pay password on the pad that the screen opened and hands its OK back. */
    private Activity passPayPad(Activity caller, Intent request) {
        Activity pad = path.open(request);
        typePayPassword(pad, "888888");
        path.waitUntil(pad::isFinishing);
        path.returnResult(caller, request, pad);
        return path.settle(path.open(path.nextActivity()));
    }

    /**
     * 支付管理 → 实名认证: xs01's verified identity (from the server) with its number masked; 立即签订合同
     * opens the server's signing page of that identity (Contract.ContractManage.ContractReSign); the one still
     * in review is deleted on the server (Contract.IdentityManage.IdentityDel).
     */
    @Test
    public void theIdentitiesAreListedSignedAndDeleted() {
        Activity settings = openPaySettings();
        Activity identities = path.click(settings, R.id.layoutIdentityVerification).activity;
        assertEquals(IdentityVerificationListActivity.class, identities.getClass());
        ListView rows = identities.findViewById(android.R.id.list);
        path.waitUntil(() -> rows.getAdapter().getCount() == 2);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("张业务", ((TextView) row.findViewById(android.R.id.primary)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.ivDelete).getVisibility());   // a verified identity stays
        assertEquals("110************233", ((TextView) row.findViewById(android.R.id.summary)).getText().toString());
        assertEquals("审核通过", ((TextView) row.findViewById(R.id.txvState)).getText().toString());
        TextView contract = row.findViewById(R.id.txvShow);
        assertEquals("立即签订合同", contract.getText().toString());

        contract.performClick();
        Intent page = path.nextActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + path.port() + "/H5/Module/Contract/sign.html?TS115=e1150000-0000-4000-8000-000000000001",
                page.getStringExtra("url"));

        // the identity still in review (李小红) is deleted (确定): the server drops it, the list keeps one
        View pending = rows.getAdapter().getView(1, null, rows);
        assertEquals("待审核", ((TextView) pending.findViewById(R.id.txvState)).getText().toString());
        pending.findViewById(R.id.ivDelete).performClick();
        confirm();
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("1", ServerState.rows("TS115_IdentityVerification", java.util.Map.of("TID", "e1150000-0000-4000-8000-000000000002")).get(0).get("IsDelete").getAsString());
    }

    /**
     * 支付管理 → 银行卡 lists xs01's card; 添加 → pay password → a card typed in (number, bank, phone) for
     * the verified identity → 确定: the server checks the number is not bound yet and keeps the card under
     * that identity; the list then shows both cards; the new one deleted, the server drops it.
     */
    @Test
    public void aBankCardIsAddedToTheVerifiedIdentity() {
        Activity settings = openPaySettings();
        settings.findViewById(R.id.layoutBankCard).performClick();
        org.robolectric.android.controller.ActivityController<BankCardManagerActivity> list =
                org.robolectric.Robolectric.buildActivity(BankCardManagerActivity.class, path.nextActivity()).setup();
        Activity cards = path.settle(list.get());
        ListView rows = cards.findViewById(android.R.id.list);
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("工商银行", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("0005", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        StartPath.tap(cards, R.id.btnRight);
        Activity add = passPayPad(cards, path.nextActivity());
        assertEquals(BankCardAddActivity.class, add.getClass());
        assertEquals("张业务", ((TextView) add.findViewById(R.id.txvSelectPerson)).getText().toString());
        StartPath.type(add, R.id.edtBankCardNumber, "621700000000000014");
        StartPath.type(add, R.id.edtBankCardName, "建设银行");
        StartPath.type(add, R.id.edtPhone, "13800000001");
        java.io.ByteArrayOutputStream sms = new java.io.ByteArrayOutputStream();   // 获取验证码: the stand-in prints the code it sends
        java.io.PrintStream console = System.out;
        System.setOut(new java.io.PrintStream(sms, true));
        try {
            StartPath.tap(add, R.id.btnSendVerifyCode);
            path.waitUntil(() -> sms.toString().matches("(?s).*SMS code for 13800000001 = \\d{6}.*"));
        } finally {
            System.setOut(console);
        }
        StartPath.type(add, R.id.edtVerifyCode, sms.toString().replaceAll("(?s).*SMS code for 13800000001 = (\\d{6}).*", "$1"));
        assertTrue(StartPath.texts((View) add.findViewById(R.id.edtBankCardName).getParent()).contains("开户行"));   // the bank's row and its label
        StartPath.tap(add, R.id.btnSure);
        path.waitUntil(add::isFinishing);
        assertEquals("保存成功", String.valueOf(ShadowToast.getTextOfLatestToast()));

        List<JsonObject> kept = ServerState.rows("TS116_IdentityBankCard", java.util.Map.of("BankCardNO", "621700000000000014"));
        assertEquals(1, kept.size());
        assertEquals("e1150000-0000-4000-8000-000000000001", kept.get(0).get("TS115ID").getAsString());
        assertEquals("建设银行", kept.get(0).get("BankName").getAsString());
        list.pause().resume();   // back on the card list
        path.waitUntil(() -> rows.getAdapter().getCount() == 2);

        // the new card deleted (确定): the server drops it, the list is back to one card
        for (int i = 0; i < 2; i++) {
            View card = rows.getAdapter().getView(i, null, rows);
            if ("0014".contentEquals(((TextView) card.findViewById(android.R.id.text2)).getText()))
                card.findViewById(R.id.ivDelete).performClick();
        }
        confirm();
        path.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("1", ServerState.rows("TS116_IdentityBankCard", java.util.Map.of("BankCardNO", "621700000000000014")).get(0).get("IsDelete").getAsString());
    }

    /** 添加银行卡 without the SMS code: 确定 is refused and the server binds no card. */
    @Test
    public void aBankCardIsNotAddedWithoutTheSentCode() {
        Activity settings = openPaySettings();
        settings.findViewById(R.id.layoutBankCard).performClick();
        Activity cards = path.settle(path.open(path.nextActivity()));
        StartPath.tap(cards, R.id.btnRight);
        Activity add = passPayPad(cards, path.nextActivity());
        StartPath.type(add, R.id.edtBankCardNumber, "621700000000000014");
        StartPath.type(add, R.id.edtBankCardName, "建设银行");
        StartPath.type(add, R.id.edtPhone, "13800000001");
        StartPath.tap(add, R.id.btnSure);
        path.waitUntil(() -> ShadowToast.showedToast("验证码有误,请重新输入") || add.isFinishing());
        assertTrue(!add.isFinishing());
        assertTrue(ServerState.rows("TS116_IdentityBankCard", java.util.Map.of("BankCardNO", "621700000000000014")).isEmpty());
    }
}
