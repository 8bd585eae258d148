package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinV2HomeActivity;
import net.fentalio.vsfa.v116v.month_report.sh.JMLBSH_MonthReportListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/**
 * The special-product sell limit of a visit's order (CM01 C481, the rule MS321 + TS138 and the
 * product the store took last, TS139), the points-coin monthly bill (积分币账单) of xs01 and its payout
 * review (异动审核, JMLBYDSH) by the payer zg01: proof of payment, a proof done again, or refusal; the
 * maintenance photos of a customer's asset in a visit (MS188_AssetReviseRec, TS78_AssetRevisePic) and the
 * award cards redeemed in a visit (TS47).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)
public class SellLimitAndBillJobsTest {
    private static final String RULE = "s320b321-0000-4000-8000-000000000001";   // MS321: 方便食品进店限选
    private static final String NOODLES = "b0000000-0000-4000-8000-000000000001";   // 康师傅红烧牛肉面
    private static final String BISCUITS = "b0000000-0000-4000-8000-000000000004";   // 饼干200g, taken last (TS139)
    private static final String COIN_BILL = "s320b285-0000-4000-8000-000000000001";   // MS285: xs01's December points-coin bill
    private final AssetAndCompetingJobsTest assetVisit = new AssetAndCompetingJobsTest();
    private final VisitStepsTest visit = assetVisit.visit;
    @Rule
    public final StartPath user = visit.path;

    @Before
    public void setUp() throws Exception {
        assetVisit.setUp();   // the stand-in server, and the phone's back camera that gives a real JPEG
    }

    @After
    public void tearDown() throws Exception {
        ShadowCamera.clearCameraInfo();
    }

    /** The order step of 门店拜访 with a product of the rule picked, other than the one the store took last: the question it asks. */
    private AlertDialog pickRuleProduct(View order) {
        ((EditText) VisitStepsTest.find(order, R.id.edSearch)).setText("牛肉面");
        user.idle();
        ListView results = (ListView) VisitStepsTest.find(order, R.id.lvSearchResult);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        user.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AlertDialog && ask.isShowing());
        List<String> texts = StartPath.texts(ask.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("是否切换进店产品"));
        assertTrue(texts.toString(), texts.toString().contains("上次已进店产品:饼干200g"));
        return (AlertDialog) ask;
    }

    /** 换刚选的进店: the reason typed in; the saved visit records the switch (TS140) and the product now taken (TS139), both uploaded. */
    @Test
    public void aSpecialProductSwitchedInAVisitOrderIsSavedWithItsReason() {
        FragmentActivity work = visit.startVisit("门店拜访");
        assertNotNull("TS139 of " + visit.customer, DBHelper.getStringByArgs(
                "SELECT TID FROM TS139_SpecialProductSoldDetail WHERE CustomerID = ? AND IsDelete = '0'", visit.customer));
        visit.step(work, "订单");
        View order = VisitStepsTest.fragment(work, "VehicleOrderFragment_MPU");
        pickRuleProduct(order).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 换刚选的进店
        user.idle();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.btnSave).performClick();   // no reason: refused
        assertTrue(reason.isShowing());
        StartPath.idle(Duration.ofSeconds(2));   // the button takes no second tap within its interval (OnNoRepeatClickListener)
        ((EditText) reason.findViewById(R.id.edtRemark)).setText("客户要求改进牛肉面");
        reason.findViewById(R.id.btnSave).performClick();
        user.idle();
        assertTrue(!reason.isShowing());
        ((EditText) VisitStepsTest.find(order, R.id.edtCount)).setText("2");
        user.idle();
        visit.step(work, "结束拜访");
        visit.save(work);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", visit.customer);
        assertEquals(NOODLES, DBHelper.getStringByArgs(
                "SELECT ProductID FROM TS139_SpecialProductSoldDetail WHERE CustomerID = ? AND RuleID = ? AND IsDelete = '0'", visit.customer, RULE));
        assertEquals("1", DBHelper.getStringByArgs(
                "SELECT IsDelete FROM TS139_SpecialProductSoldDetail WHERE CustomerID = ? AND ProductID = ?", visit.customer, BISCUITS));
        String change = DBHelper.getStringByArgs("SELECT TID FROM TS140_SpecialProductSoldChangedDetail WHERE WorkRecordID = ?", visitId);
        assertNotNull(change);
        assertEquals(BISCUITS, DBHelper.getStringByArgs("SELECT LastProductID FROM TS140_SpecialProductSoldChangedDetail WHERE TID = ?", change));
        assertEquals(NOODLES, DBHelper.getStringByArgs("SELECT CurrentProductID FROM TS140_SpecialProductSoldChangedDetail WHERE TID = ?", change));
        assertEquals("客户要求改进牛肉面", DBHelper.getStringByArgs("SELECT Reason FROM TS140_SpecialProductSoldChangedDetail WHERE TID = ?", change));

        user.upload(() -> !ServerState.rows("TS140_SpecialProductSoldChangedDetail", Map.of("TID", change)).isEmpty()
                && !ServerState.rows("TS139_SpecialProductSoldDetail", Map.of("CustomerID", visit.customer, "ProductID", NOODLES)).isEmpty());
        assertEquals("客户要求改进牛肉面", ServerState.rows("TS140_SpecialProductSoldChangedDetail", Map.of("TID", change)).get(0).get("Reason").getAsString());
        assertEquals("1", ServerState.rows("TS139_SpecialProductSoldDetail", Map.of("CustomerID", visit.customer, "ProductID", BISCUITS)).get(0).get("IsDelete").getAsString());
    }

    /** 卖上次进店的: the product just picked gives way to the one the store took last. */
    @Test
    public void keepingTheProductTakenLastPutsItInTheOrderInstead() {
        FragmentActivity work = visit.startVisit("门店拜访");
        visit.step(work, "订单");
        View order = VisitStepsTest.fragment(work, "VehicleOrderFragment_MPU");
        pickRuleProduct(order).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 卖上次进店的
        user.idle();

        List<String> lines = StartPath.texts(order);
        assertTrue(lines.toString(), lines.contains("饼干200g"));
        assertTrue(lines.toString(), !lines.contains("康师傅红烧牛肉面"));
    }

    /** Both products of the rule in one order: 去选择 asks for one of them; the biscuits kept, the noodles leave the order. */
    @Test
    public void twoProductsOfOneRuleInAnOrderAreNarrowedToTheOneChosen() {
        FragmentActivity work = visit.startVisit("门店拜访");
        visit.step(work, "订单");
        View order = VisitStepsTest.fragment(work, "VehicleOrderFragment_MPU");
        for (String name : new String[]{"饼干", "牛肉面"}) {
            ((EditText) VisitStepsTest.find(order, R.id.edSearch)).setText(name);
            user.idle();
            ListView results = (ListView) VisitStepsTest.find(order, R.id.lvSearchResult);
            results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
            user.idle();
        }
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = StartPath.texts(ask.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("方便食品进店限选") && texts.toString().contains("要求以下产品只能选择1个"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 去选择
        user.idle();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertEquals(2, choices.getAdapter().getCount());
        int biscuits = 0;
        while (!StartPath.texts(choices.getAdapter().getView(biscuits, null, choices)).toString().contains("饼干200g")) biscuits++;
        choices.performItemClick(choices.getAdapter().getView(biscuits, null, choices), biscuits, biscuits);
        user.idle();

        List<String> lines = StartPath.texts(order);
        assertTrue(lines.toString(), lines.contains("饼干200g"));
        assertTrue(lines.toString(), !lines.contains("康师傅红烧牛肉面"));
    }

    /** 积分币账单 (金麦币 → 账单): December's bill of 83.00 lists the month's days of coins from the server, a day its entries; 确认收到 waits for the payer's proof. */
    @Test
    public void thePointsCoinMonthlyBillListsTheDaysOfTheMonth() {
        MainManagerActivity main = user.login("xs01");
        Activity home = user.openTile(main, JMLCoinV2HomeActivity.class);
        StartPath.Started bills = user.click(home, R.id.layoutReport);
        SalesReportJobsTest.pageTo2026(bills.activity);
        ListView months = bills.activity.findViewById(android.R.id.list);
        assertEquals(1, months.getAdapter().getCount());
        View month = months.getAdapter().getView(0, null, months);
        assertEquals("12月 账单", ((TextView) month.findViewById(R.id.txvName)).getText().toString());
        assertEquals("￥83.00", ((TextView) month.findViewById(R.id.txvAmount)).getText().toString());
        months.performItemClick(month, 0, 0);
        Activity bill = user.settle(user.open(user.nextActivity()));
        ListView days = bill.findViewById(android.R.id.list);
        user.waitUntil(() -> days.getAdapter().getCount() == 4);   // records/JML.Coin.Entry.json: 12-05, 12-06, 12-10, 12-11
        View first = days.getAdapter().getView(0, null, days);
        assertEquals("2026-12-05", ((TextView) first.findViewById(R.id.jmlcoin_item_date)).getText().toString());
        assertEquals("80.00", ((TextView) first.findViewById(R.id.jmlcoin_income)).getText().toString());
        View second = days.getAdapter().getView(1, null, days);
        assertEquals("30.00", ((TextView) second.findViewById(R.id.jmlcoin_payout)).getText().toString());
        days.performItemClick(second, 1, 1);   // the day's entries
        Activity day = user.settle(user.open(user.nextActivity()));
        ListView entries = day.findViewById(R.id.jmlcoin_detail_listview);
        assertEquals(1, entries.getAdapter().getCount());
        assertTrue(StartPath.texts(entries.getAdapter().getView(0, null, entries)).containsAll(List.of("兑换", "兑换礼品", "-30")));
        assertEquals("-30.00", ((TextView) day.findViewById(R.id.txvPayout)).getText().toString());
        day.finish();

        assertEquals("确认收款", ((TextView) bill.findViewById(android.R.id.button2)).getText().toString());
        StartPath.tap(bill, android.R.id.button2);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(StartPath.texts(refused.getWindow().getDecorView()).toString().contains("尚未进行付款举证"));
        assertEquals("1", ServerState.rows("MS285_PaymentMonthly", Map.of("TID", COIN_BILL)).get(0).get("ConfirmStatus").getAsString());
    }

    /** 异动审核 of zg01 (审核 tab, JMLBYDSH): the month's bills to pay, one row per person. */
    private Activity openPayerBill() {
        MainManagerActivity main = user.login("zg01");
        Activity list = user.openTile(main, JMLBSH_MonthReportListActivity.class);
        SalesReportJobsTest.pageTo2026(list);
        ListView months = list.findViewById(android.R.id.list);
        assertEquals(1, months.getAdapter().getCount());
        View month = months.getAdapter().getView(0, null, months);
        assertEquals("12月日薪应付账单", ((TextView) month.findViewById(R.id.txvName)).getText().toString());
        months.performItemClick(month, 0, 0);
        Activity detail = user.settle(user.open(user.nextActivity()));
        assertEquals(List.of("未举证", "123.00"), StartPath.texts((View) detail.findViewById(R.id.txvAmountNoProof).getParent()));   // 83.00 of 张业务, 40.00 of 李车销
        return detail;
    }

    /** The person's row of the month. */
    private static View personRow(Activity detail, String person) {
        ListView people = detail.findViewById(android.R.id.list);
        assertEquals(2, people.getAdapter().getCount());
        for (int i = 0; i < people.getChildCount(); i++)
            if (person.contentEquals(((TextView) people.getChildAt(i).findViewById(R.id.txvPerson)).getText()))
                return people.getChildAt(i);
        throw new AssertionError("no row of " + person);
    }

    /** 举证: a photo from the camera and a remark; the server keeps the proof (MS285 ProofStatus 2) and the proof record with its photo is uploaded. */
    @Test
    public void thePayerProvesThePaymentOfAPointsCoinBillWithAPhoto() {
        Activity detail = openPayerBill();
        View prove = personRow(detail, "张业务").findViewById(android.R.id.button2);
        assertEquals("举证", ((TextView) prove).getText().toString());
        StartPath.tap(prove);
        Activity proof = user.settle(user.open(user.nextActivity()));
        GridView photos = proof.findViewById(R.id.gridView1);
        addPhotoByCamera(proof);
        user.photoFromCamera(proof);
        assertEquals(2, photos.getAdapter().getCount());   // the photo and the add cell
        StartPath.type(proof, R.id.edtRemark, "12月积分已转账");
        proof.findViewById(R.id.btnRight).performClick();   // 提交 → 是
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        user.waitUntil(proof::isFinishing);

        assertEquals("2", ServerState.rows("MS285_PaymentMonthly", Map.of("TID", COIN_BILL)).get(0).get("ProofStatus").getAsString());
        String record = DBHelper.getStringByArgs("SELECT TID FROM MS286_PaymentMonthlyProof WHERE MS285ID = ?", COIN_BILL);
        assertEquals("12月积分已转账", DBHelper.getStringByArgs("SELECT ProofRemark FROM MS286_PaymentMonthlyProof WHERE TID = ?", record));
        user.upload(() -> !ServerState.rows("TS120_PaymentProofPic", Map.of("MS286ID", record)).isEmpty());
        assertEquals("12月积分已转账", ServerState.rows("MS286_PaymentMonthlyProof", Map.of("TID", record)).get(0).get("ProofRemark").getAsString());
    }

    /** 举证 holding a photo: 拍照 again opens the camera for the 2 photos left of the 3 allowed (C307's default). */
    @Test
    public void aProofsCameraAllowsOnlyThePhotosLeft() {
        StartPath.tap(personRow(openPayerBill(), "张业务").findViewById(android.R.id.button2));   // 举证
        Activity proof = user.settle(user.open(user.nextActivity()));
        addPhotoByCamera(proof);
        user.photoFromCamera(proof);
        addPhotoByCamera(proof);
        Activity panel = user.open(shadowOf(proof).getNextStartedActivityForResult().intent);
        Activity camera = user.open(shadowOf(panel).getNextStartedActivityForResult().intent);
        assertEquals("已拍照 0/2", ((TextView) camera.findViewById(R.id.photo_count)).getText().toString());
    }

    /** The proof's add cell, then 拍照. */
    private static void addPhotoByCamera(Activity proof) {
        GridView photos = proof.findViewById(R.id.gridView1);
        int add = photos.getAdapter().getCount() - 1;
        photos.performItemClick(photos.getAdapter().getView(add, null, photos), add, add);
        ListView ways = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        ways.performItemClick(ways.getAdapter().getView(0, null, ways), 0, 0);
        StartPath.idle(Duration.ZERO);
    }

    /** 不发放: the reason typed in; the server keeps the bill refused (PayStatusKey 03) with the reason, and the row shows it. */
    @Test
    public void thePayerRefusesToPayAPointsCoinBillWithAReason() {
        Activity detail = openPayerBill();
        View refuse = personRow(detail, "张业务").findViewById(android.R.id.button1);
        assertEquals("暂不支付", ((TextView) refuse).getText().toString());
        StartPath.tap(refuse);
        Dialog noPay = ShadowDialog.getLatestDialog();
        noPay.findViewById(android.R.id.button2).performClick();   // no reason: refused
        assertTrue(noPay.isShowing());
        ((EditText) noPay.findViewById(R.id.edtRemark)).setText("门店未完成陈列");
        noPay.findViewById(android.R.id.button2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        user.waitUntil(() -> !noPay.isShowing());

        com.google.gson.JsonObject bill = ServerState.rows("MS285_PaymentMonthly", Map.of("TID", COIN_BILL)).get(0);
        assertEquals("03", bill.get("PayStatusKey").getAsString());
        assertEquals("门店未完成陈列", bill.get("RefuseRemark").getAsString());
        assertEquals("03", DBHelper.getStringByArgs("SELECT PayStatusKey FROM MS285_PaymentMonthly WHERE TID = ?", COIN_BILL));
        assertEquals(List.of("暂不支付", "83.00"), StartPath.texts((View) detail.findViewById(R.id.txvAmountNoPay).getParent()));
    }

    /** 资产 → 维护 on ZC0002 (待完善资料): a photo from the camera; the visit saves the maintenance record and its photo, both uploaded. */
    @Test
    public void anAssetsMaintenancePhotoIsSavedWithTheVisitAndUploaded() {
        FragmentActivity work = visit.startVisit("销量上报拜访");
        visit.step(work, "资产");
        ListView assets = (ListView) VisitStepsTest.find(VisitStepsTest.fragment(work, "AssetFragment"), android.R.id.list);
        View row = assets.getAdapter().getView(1, null, assets);
        assertTrue(StartPath.texts(row).toString(), StartPath.texts(row).containsAll(List.of("ZC0002", "待完善资料")));
        row.findViewById(R.id.btnAssetMaintain).performClick();   // 维护
        user.photoFromCamera(work);
        user.idle();
        // after the photos the asset's CPR check opens; this asset type has no CPR group: it closes unfinished
        Intent cprRequest = shadowOf(work).getNextStartedActivityForResult().intent;
        assertEquals(net.fentalio.vsfa.v104v.work.step.asset.AssetCprManagerActivity.class.getName(), cprRequest.getComponent().getClassName());
        Activity cpr = user.open(cprRequest);
        user.returnResult(work, cprRequest, cpr);

        assetVisit.salesReport(work);
        visit.step(work, "结束拜访");
        assetVisit.saveThroughTheTip(work);

        String asset = "a1840000-0000-4000-8000-000000000002";
        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", visit.customer);
        String record = DBHelper.getStringByArgs("SELECT TID FROM MS188_AssetReviseRec WHERE AssetID = ? AND WorkRecordID = ?", asset, visitId);
        assertNotNull(record);
        assertEquals("01", DBHelper.getStringByArgs("SELECT PhotoTypeKey FROM TS78_AssetRevisePic WHERE AssetReviseRecID = ?", record));
        user.upload(() -> !ServerState.rows("TS78_AssetRevisePic", Map.of("AssetReviseRecID", record)).isEmpty());
        assertEquals(asset, ServerState.rows("MS188_AssetReviseRec", Map.of("TID", record)).get(0).get("AssetID").getAsString());
    }

    /** 奖卡: 3 cash cards of 5.00 redeemed (15.00); the visit saves the redemption under the visit and uploads it. */
    @Test
    public void awardCardsRedeemedInAVisitAreSavedAndUploaded() {
        FragmentActivity work = visit.startVisit("销量上报拜访");
        visit.step(work, "奖卡");
        View step = VisitStepsTest.fragment(work, "TicketFragment_MPU");
        android.widget.ExpandableListView cards = (android.widget.ExpandableListView) VisitStepsTest.find(step, R.id.expandableListView);
        EditText count = (EditText) VisitStepsTest.find(cards, R.id.edtCount);
        assertNotNull(StartPath.texts(cards).toString(), count);
        count.setText("3");
        user.idle();
        assertEquals("15.00", ((TextView) VisitStepsTest.find(step, R.id.txvTotalAmount)).getText().toString());

        assetVisit.salesReport(work);
        visit.step(work, "结束拜访");
        assetVisit.saveThroughTheTip(work);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", visit.customer);
        String line = DBHelper.getStringByArgs("SELECT TID FROM TS47_CashAwardCardDetail WHERE CashAwardCardID = ?", visitId);
        assertNotNull(line);
        assertEquals("3", DBHelper.getStringByArgs("SELECT AwardCardNum FROM TS47_CashAwardCardDetail WHERE TID = ?", line));
        assertEquals("15.00", DBHelper.getStringByArgs("SELECT TotalSum FROM TS47_CashAwardCardDetail WHERE TID = ?", line));
        user.upload(() -> !ServerState.rows("TS47_CashAwardCardDetail", Map.of("TID", line)).isEmpty());
        assertEquals("s320b125-0000-4000-8000-000000000001", ServerState.rows("TS47_CashAwardCardDetail", Map.of("TID", line)).get(0).get("AwardCardID").getAsString());
    }

    /** A proof the back end sent back (ProofStatus 3): the row offers 重新举证, whose screen shows why it was sent back. */
    @Test
    public void aProofSentBackIsDoneAgainWithTheReasonShown() {
        Activity detail = openPayerBill();
        TextView again = personRow(detail, "李车销").findViewById(android.R.id.button2);
        assertEquals("重新举证", again.getText().toString());
        again.performClick();
        Activity proof = user.settle(user.open(user.nextActivity()));
        assertTrue(proof.findViewById(R.id.layoutInfoBar).isShown());
        assertEquals("转账截图不清晰,请重新举证", ((TextView) proof.findViewById(R.id.txvInfo)).getText().toString());
        assertEquals("40.00", ((TextView) proof.findViewById(R.id.txvAmount)).getText().toString());
    }

    /** 奖卡, a product card (02, 1 case a card): 2 cards typed for its second product 饼干200g hand out 2 cases; the visit saves the line with its product. */
    @Test
    public void aProductAwardCardRedeemedInAVisitIsSavedWithItsProduct() {
        FragmentActivity work = visit.startVisit("销量上报拜访");
        visit.step(work, "奖卡");
        View step = VisitStepsTest.fragment(work, "TicketFragment_MPU");
        ((android.widget.ExpandableListView) VisitStepsTest.find(step, R.id.expandableListView)).setSelectedChild(1, 0, true);   // scrolled to the product card
        user.idle();
        EditText biscuits = null;   // the count field of the card's product row on screen
        for (EditText count : StartPath.findAll(step, EditText.class))
            if (StartPath.texts((View) count.getParent()).contains("饼干200g")) biscuits = count;
        assertNotNull(StartPath.texts(step).toString(), biscuits);
        StartPath.tap(biscuits);
        biscuits.setText("2");
        user.idle();

        assetVisit.salesReport(work);
        visit.step(work, "结束拜访");
        assetVisit.saveThroughTheTip(work);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", visit.customer);
        String line = DBHelper.getStringByArgs("SELECT TID FROM TS47_CashAwardCardDetail WHERE CashAwardCardID = ? AND AwardCardID = ?", visitId, "s320b125-0000-4000-8000-000000000002");
        assertNotNull(line);
        assertEquals(BISCUITS, DBHelper.getStringByArgs("SELECT ProductID FROM TS47_CashAwardCardDetail WHERE TID = ?", line));
        assertEquals("2", DBHelper.getStringByArgs("SELECT ProductNum FROM TS47_CashAwardCardDetail WHERE TID = ?", line));
        user.upload(() -> !ServerState.rows("TS47_CashAwardCardDetail", Map.of("TID", line)).isEmpty());
        assertEquals(BISCUITS, StartPath.serverRows("TS47_CashAwardCardDetail", "TID", line).get(0).get("ProductID"));
        assertEquals("2", StartPath.serverRows("TS47_CashAwardCardDetail", "TID", line).get(0).get("ProductNum"));
    }
}
