package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v120v.asset.AssetDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.server.ServerState;

/**
 * The asset and competing-product steps of a visit and the code-item tip that a scored
 * template shows before the save, as xs01 goes through them on the 销量上报拜访 template: the rows
 * saved in the app's DB and their upload on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)
public class AssetAndCompetingJobsTest {
    final VisitStepsTest visit = new VisitStepsTest();
    @Rule
    public final StartPath path = visit.path;

    @Before
    public void setUp() throws Exception {
        PhotoAndCameraJobsTest.backCamera(new java.awt.Color(40, 90, 200));
    }

    @After
    public void tearDown() throws Exception {
        ShadowCamera.clearCameraInfo();
    }

    /** 资产: the customer's freezer ZC0001, its detail, 遗失 confirmed; the visit saves it lost with a loss log. */
    @Test
    public void anAssetReportedLostInAVisitIsSavedLostWithItsLogAndUploaded() {
        FragmentActivity work = visit.startVisit("销量上报拜访");
        visit.step(work, "资产");
        ListView assets = (ListView) VisitStepsTest.find(VisitStepsTest.fragment(work, "AssetFragment"), android.R.id.list);
        assertEquals(2, assets.getAdapter().getCount());   // ZC0001 and ZC0002, by number
        View row = assets.getAdapter().getView(0, null, assets);
        assertTrue(StartPath.texts(row).toString(), StartPath.texts(row).contains("ZC0001"));
        row.findViewById(R.id.layoutClick).performClick();
        Intent request = path.nextActivity();
        Activity detail = path.settle(path.open(request));
        assertTrue(detail instanceof AssetDetailActivity);
        assertEquals("冰柜", ((android.widget.TextView) detail.findViewById(R.id.txvAssetType)).getText().toString());
        detail.findViewById(R.id.btnRight).performClick();   // 遗失 → 是
        Dialog ask = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        path.idle();
        assertTrue(detail.isFinishing());
        path.returnResult(work, request, detail);
        path.idle();

        salesReport(work);
        visit.step(work, "结束拜访");
        saveThroughTheTip(work);

        String asset = "a1840000-0000-4000-8000-000000000001";
        assertEquals("03", DBHelper.getStringByArgs("SELECT StatusKey FROM MS184_Asset WHERE TID = ?", asset));
        assertEquals("资产ZC0001已遗失", DBHelper.getStringByArgs("SELECT AfterOperateDetail FROM TS76_DistributetLog WHERE OperateTypeKey = '03'"));
        path.upload(() -> !ServerState.rows("TS76_DistributetLog", Map.of("OperateTypeKey", "03")).isEmpty());
        assertEquals("03", ServerState.rows("MS184_Asset", Map.of("TID", asset)).get(0).get("StatusKey").getAsString());
    }

    /** 竞品: brand 康师傅 picked, 150 cases in stock typed in, a proof photo from the camera; the visit saves the record and its photo. */
    @Test
    public void competingProductsOfAVisitAreSavedWithTheirPhotoAndUploaded() {
        FragmentActivity work = visit.startVisit("销量上报拜访");
        brandStockAndProofPhoto(work);
        path.photoFromCamera(work);
        path.idle();

        salesReport(work);
        String record = savedCompetingRecord(work);
        assertEquals("康师傅", DBHelper.getStringByArgs("SELECT CompetingProduct FROM MS302_CompetingProductCus WHERE TID = ?", record));
        assertEquals("150", DBHelper.getStringByArgs("SELECT StockCount FROM MS302_CompetingProductCus WHERE TID = ?", record));
        String photo = DBHelper.getStringByArgs("SELECT PhotoURL FROM TS128_CompetingProductCusPic WHERE CompetingProductCusID = ?", record);
        assertNotNull(photo);
        path.upload(() -> !ServerState.rows("TS128_CompetingProductCusPic", Map.of("CompetingProductCusID", record)).isEmpty());
        assertEquals("康师傅", ServerState.rows("MS302_CompetingProductCus", Map.of("TID", record)).get(0).get("CompetingProduct").getAsString());
    }

    /**
     * 竞品 when Android makes the visit screen anew while the photo panel is open (as it may when
     * memory runs low): the proof photo still lands on its item, and is the record's photo 1.
     */
    @Test
    public void aCompetingProofPhotoIsKeptWhenTheVisitScreenIsMadeAnewAndNumberedOne() {
        FragmentActivity work = visit.startVisit("销量上报拜访");
        salesReport(work);
        brandStockAndProofPhoto(work);
        org.robolectric.shadows.ShadowActivity.IntentForResult panelRequest = org.robolectric.Shadows.shadowOf(work).getNextStartedActivityForResult();
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        android.os.Bundle state = new android.os.Bundle();
        host.callActivityOnPause(work);
        host.callActivityOnSaveInstanceState(work, state);
        host.callActivityOnStop(work);
        host.callActivityOnDestroy(work);
        work = path.settle(org.robolectric.Robolectric.buildActivity(WorkStepManagerActivity.class, work.getIntent()).setup(state).get());
        Activity panel = path.photoPanel(panelRequest.intent);
        org.robolectric.Shadows.shadowOf(work).callOnActivityResult(panelRequest.requestCode, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(panel).getResultIntent());
        path.idle();

        String record = savedCompetingRecord(work);
        assertEquals("1", DBHelper.getStringByArgs("SELECT Sequence FROM TS128_CompetingProductCusPic WHERE CompetingProductCusID = ?", record));
    }

    /** The code-item tip (CM01 EnableShowCodeItemTip, a scored template): 保存 shows the page of the customer's code items; 返回修改 keeps the visit open, 继续保存 saves it. */
    @Test
    public void theCodeItemTipShowsTheCustomersPageBeforeTheVisitIsSaved() {
        FragmentActivity work = visit.startVisit("销量上报拜访");
        salesReport(work);
        visit.step(work, "结束拜访");
        Dialog tip = tip(work);
        String page = org.robolectric.Shadows.shadowOf(PhotoAndCameraJobsTest.first(tip.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
        assertTrue(page, page.contains("/H5/Module/FinishVisit/FinishVisit.dist/#/pages/jmlyp/code_item") && page.contains(visit.customer));
        tip.findViewById(R.id.btnCancel).performClick();   // 返回修改
        path.idle();
        assertTrue(!tip.isShowing() && !work.isFinishing());
        assertEquals(null, DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", visit.customer));

        saveThroughTheTip(work);
        assertNotNull(DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", visit.customer));
    }

    /** 保存: the code-item tip shows first; 继续保存 and the unscored visit's 确定, until the visit screen closes. */
    void saveThroughTheTip(FragmentActivity work) {
        tip(work).findViewById(R.id.btnConfirm).performClick();
        android.app.AlertDialog unscored = path.waitFor(() -> {   // the scored template: 当前无评分,确定保存? → 确定
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && d.isShowing() && StartPath.texts(d.getWindow().getDecorView()).toString().contains("当前无评分") ? (android.app.AlertDialog) d : null;
        });
        unscored.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        String refused = path.waitFor(() -> {
            if (work.isFinishing()) return "";
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing() ? StartPath.texts(d.getWindow().getDecorView()).toString() : null;
        });
        assertEquals("", refused);
    }

    private Dialog tip(FragmentActivity work) {
        work.findViewById(R.id.btnRight).performClick();
        return path.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof net.fentalio.vsfa.v126v.must_sell.CodeItemTipDialog && d.isShowing() ? d : null;
        });
    }

    /** 竞品: brand 康师傅 picked, 150 cases typed in, 拍照 on 举证照片, which starts the photo panel. */
    private void brandStockAndProofPhoto(FragmentActivity work) {
        visit.step(work, "竞品");
        View step = VisitStepsTest.fragment(work, "CompetingProductCollectFragment");
        ListView items = (ListView) VisitStepsTest.find(step, android.R.id.list);
        row(items, 0).findViewById(R.id.txvChoice).performClick();   // 选择以下竞品的品牌
        Dialog brands = ShadowDialog.getLatestDialog();
        ListView options = brands.findViewById(android.R.id.list);
        for (int i = 0; i < options.getAdapter().getCount(); i++)
            if ("康师傅".equals(options.getAdapter().getItem(i))) options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
        brands.findViewById(android.R.id.button2).performClick();   // 确定
        path.idle();
        assertEquals("康师傅", ((TextView) row(items, 0).findViewById(R.id.txvChoice)).getText().toString());
        ((EditText) row(items, 1).findViewById(R.id.edtValue)).setText("150");   // 店内库存数量
        path.idle();
        row(items, 2).findViewById(R.id.btnTakePhoto).performClick();   // 举证照片
    }

    /** 结束拜访 saved: the visit's competing-product record (MS302), which must be there. */
    private String savedCompetingRecord(FragmentActivity work) {
        visit.step(work, "结束拜访");
        saveThroughTheTip(work);
        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", visit.customer);
        String record = DBHelper.getStringByArgs("SELECT TID FROM MS302_CompetingProductCus WHERE WorkRecordID = ?", visitId);
        assertNotNull(record);
        return record;
    }

    /** The list's row at the position, scrolled into view. */
    private View row(ListView list, int position) {
        list.setSelection(position);
        path.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** 单店销量上报 refuses a visit without products: 1 case of the first product. */
    void salesReport(FragmentActivity work) {
        visit.step(work, "单店销量上报");
        View report = VisitStepsTest.fragment(work, "OrderFragment_JML_XLSB");
        VisitStepsTest.find(report, R.id.btn_add_product).performClick();
        Intent request = path.nextActivity();
        Activity pick = path.settle(path.open(request));
        ((ListView) pick.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        pick.findViewById(R.id.btnRight).performClick();
        path.returnResult(work, request, pick);
        path.idle();
        ListView lines = (ListView) VisitStepsTest.find(report, R.id.new_lv_order_list);
        ((EditText) lines.getChildAt(0).findViewById(R.id.edt_Small_count)).setText("1");
        path.idle();
    }
}
