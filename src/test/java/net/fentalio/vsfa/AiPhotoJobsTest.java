package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import com.imuxuan.floatingview.EnFloatingView;
import com.imuxuan.floatingview.FloatingView;

import net.fentalio.ai.lenz.ZZActivity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v030v.main.MyHomeFragment;
import net.fentalio.vsfa.v109v.jmlb.setting.IdentityVerificationAddActivity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_ResultPreview4AutoScoreActivity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrRequestResultInBgService;
import net.fentalio.vsfa.v122v.account.add.AccountAddDetailActivity;
import net.fentalio.vsfa.v122v.account.add.AccountAddListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.time.Duration;
import java.util.Map;

import stubs.server.ServerState;

/**
 * The AI jobs that run against the stand-in server: the AI shelf photo of a visit's CPR item taken with the
 * Lenz AI camera; the sales-account request with its three photos; the face check of the identity verification
 * (实名认证), which matches the ID card's face with the handheld photo through the Baidu face-match
 * service that CM01 BaiduFaceMatchApiUrl points at (here the stand-in), with a token the server
 * issues (BaiDu.API.GetAccessToken). The photos come from the phone's camera (JpegCamera).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)
public class AiPhotoJobsTest {
    private static final Color FACE = new Color(200, 150, 120);
    private final VisitStepsTest visit = new VisitStepsTest();
    @Rule
    public final StartPath path = visit.path;
    private final VisitGoodsStepsTest vanVisit = new VisitGoodsStepsTest(visit);

    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts", "https.proxyHost", "https.proxyPort"};
    private final String[] savedProxy = new String[PROXY_KEYS.length];

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The Lanz recognition hosts are fixed in the code (LanzOcrApiConfig): the JVM's proxy setting
        // points them at the stand-in server, which routes the proxied requests by their path; the
        // stand-in's own loopback traffic goes direct. An https host would be tunnelled through the
        // stand-in, which refuses it: no run reaches an outside host.
        for (int i = 0; i < PROXY_KEYS.length; i++) savedProxy[i] = System.getProperty(PROXY_KEYS[i]);
        String[] values = {"127.0.0.1", String.valueOf(path.port()), "localhost|127.*|[::1]", "127.0.0.1", String.valueOf(path.port())};
        for (int i = 0; i < PROXY_KEYS.length; i++) System.setProperty(PROXY_KEYS[i], values[i]);
    }

    @After
    public void tearDown() throws Exception {
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < PROXY_KEYS.length; i++)
            if (savedProxy[i] == null) System.clearProperty(PROXY_KEYS[i]); else System.setProperty(PROXY_KEYS[i], savedProxy[i]);
    }

    /**
     * AI陈列拜访 → AI陈列检查 → 饮料货架's AI item AI货架照 (MS50 ItemData EnableAI, CM01 EnableAiOcr4AutoScore):
     * its photo button opens the AI review screen in take mode, whose photo grid opens the AI photo panel
     * with the Lenz AI camera; the photo taken shows in the review's grid and is kept as the visit's last
     * AI photos (recognition waits for 识别并返回, CM01 EnableRequestOCRResultByManual).
     */
    @Test
    public void theAiShelfPhotoOfAVisitsCprItemIsTakenWithTheLenzAiCamera() throws Exception {
        AiShelf shelf = takeAiShelfPhoto();
        android.widget.GridView grid = PhotoAndCameraJobsTest.first(shelf.review.getSupportFragmentManager().findFragmentById(R.id.photo_taker).getView(), android.widget.GridView.class);
        java.util.List<net.fentalio.vsfa.v004v.camera.PhotoPanelEntity> kept = AI_OCR_StateManager.newVisitStateInstance(shelf.review, shelf.visitId, 6).getLastOcrPhotos();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getOriginalPath(), new java.io.File(kept.get(0).getOriginalPath()).isFile());
        assertTrue(grid.getAdapter().getCount() >= 1);
        assertFalse(shelf.review.isFinishing());
    }

    /** The visit, its CPR tree and the AI review screen (in take mode, started for a result) after one AI shelf photo. */
    static final class AiShelf {
        FragmentActivity work;
        String visitId;
        ListView tree;
        Intent reviewRequest;
        AI_OCR_ResultPreview4AutoScoreActivity review;
    }

    /**
     * AI陈列拜访 → AI陈列检查 → 饮料货架's AI item AI货架照 (MS50 ItemData EnableAI, CM01 EnableAiOcr4AutoScore):
     * its photo button opens the AI review screen in take mode, whose photo grid opens the AI photo panel
     * with the Lenz AI camera; the photo taken (a shelf of 8 facings) shows in the review's grid and is kept as
     * the visit's last AI photos (recognition waits for 识别并返回, CM01 EnableRequestOCRResultByManual).
     */
    private AiShelf takeAiShelfPhoto() throws Exception {
        return takeAiShelfPhoto(1);
    }

    /** The same with this many shelf photos taken in the Lenz AI camera. */
    private AiShelf takeAiShelfPhoto(int photos) throws Exception {
        AiShelf shelf = new AiShelf();
        shelf.work = visit.startVisit("AI陈列拜访");
        visit.step(shelf.work, "AI陈列检查");
        shelf.tree = (ListView) VisitStepsTest.find(VisitStepsTest.fragment(shelf.work, "CprSetFragment"), android.R.id.list);
        ListView tree = shelf.tree;
        View item = null;
        for (int i = 0; i < tree.getChildCount(); i++)
            if (StartPath.texts(tree.getChildAt(i)).contains("[＋] 饮料货架")) StartPath.tapRow(tree, i);   // opens the object: its AI item
        path.idle();
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            rows.addAll(StartPath.texts(row));
            if (StartPath.texts(row).contains("AI货架照")) item = row;
        }
        assertNotNull(rows.toString(), item);
        item.findViewById(R.id.btnTakePhoto).performClick();
        shelf.reviewRequest = path.nextActivity();
        AI_OCR_ResultPreview4AutoScoreActivity review = (AI_OCR_ResultPreview4AutoScoreActivity) path.open(shelf.reviewRequest);
        shelf.review = review;
        Intent panelRequest = path.nextActivity();   // take mode: the grid opens the AI photo panel at once
        Activity panel = path.open(panelRequest);
        Intent cameraRequest = path.nextActivity();
        assertEquals(ZZActivity.class.getName(), cameraRequest.getComponent().getClassName());
        PhotoAndCameraJobsTest.JpegCamera.picture = shelf(new Color(220, 30, 30), new Color(30, 160, 60), new Color(240, 200, 40));
        Activity camera = path.open(cameraRequest);
        for (int i = 0; i < photos; i++) {
            camera.findViewById(com.lansatec.lenzenginelibrary.R.id.camera_photo).performClick();
            StartPath.idle(Duration.ofSeconds(1));
        }
        if (!camera.isFinishing()) camera.findViewById(com.lansatec.lenzenginelibrary.R.id.btn_finish).performClick();
        path.waitUntil(camera::isFinishing);
        path.returnResult(panel, cameraRequest, camera);
        path.waitUntil(panel::isFinishing);
        path.returnResult(review, panelRequest, panel);
        path.idle();
        shelf.visitId = ((net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity) shelf.work).getVisitRecordId();
        return shelf;
    }

    /**
     * Two AI shelf photos, recognised: back in the visit, a tap on the AI item's first photo opens the review, which
     * shows that photo big in edit mode; 删除 (tapped twice) deletes it and the page shown is the second photo's.
     */
    @Test
    public void deletingTheFirstAiPhotoInTheBigViewShowsTheSecond() throws Exception {
        AiShelf shelf = takeAiShelfPhoto(2);
        recognise(shelf.review);
        path.waitUntil(shelf.review::isFinishing);
        path.returnResult(shelf.work, shelf.reviewRequest, shelf.review);
        path.idle();
        android.widget.GridView photos = null;
        for (int i = 0; i < shelf.tree.getAdapter().getCount(); i++) {
            View row = shelf.tree.getAdapter().getView(i, null, shelf.tree);
            if (StartPath.texts(row).contains("AI货架照")) photos = (android.widget.GridView) VisitStepsTest.find(row, android.R.id.list);
        }
        assertEquals(3, photos.getAdapter().getCount());   // the two photos and the add cell
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        path.open(path.nextActivity());   // the review, which opens the photo big
        Activity big = path.open(path.nextActivity());
        StartPath.tap(big, R.id.btnDelete);
        StartPath.tap(big, R.id.btnDelete);   // 再点一次确认删除
        path.idle();
        androidx.viewpager.widget.ViewPager pager = big.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(((android.widget.ImageView) pager.getChildAt(0)).getDrawable());
    }

    /** The review's 识别并返回, confirmed (开始AI识别并返回). */
    private void recognise(Activity review) {
        assertEquals("识别并返回", ((TextView) review.findViewById(R.id.btnSure)).getText().toString());
        StartPath.tap(review, R.id.btnSure);
        ((AlertDialog) showing("开始AI识别并返回")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /**
     * 识别并返回: the shelf photo goes to the Lanz recognition (batch mode, CM01 AI_OCR_MODE; its fixed host reached
     * through the proxy setting, the stand-in answering), which reads 8 facings; the review returns and the
     * CPR set's 排面数 is filled with 8. Opened again, the review lists the 8 and its photo asks for the result
     * page with the boxes. The user corrects the score to 7 and saves the visit: the collected value is the
     * corrected one, the AI result (TS124) keeps the 8 recognised, both uploaded.
     */
    @Test
    public void theAutoScoreFillsTheFacingsRecognisedAndTheCorrectedScoreIsSavedAndUploaded() throws Exception {
        AiShelf shelf = takeAiShelfPhoto();
        recognise(shelf.review);
        path.waitUntil(shelf.review::isFinishing);
        path.returnResult(shelf.work, shelf.reviewRequest, shelf.review);
        path.idle();

        EditText facings = null;
        for (int i = 0; i < shelf.tree.getAdapter().getCount(); i++) {
            View row = shelf.tree.getAdapter().getView(i, null, shelf.tree);
            if (StartPath.texts(row).contains("排面数")) facings = (EditText) VisitStepsTest.find(row, android.R.id.input);
        }
        assertNotNull(StartPath.texts(shelf.tree).toString(), facings);
        assertEquals("8", facings.getText().toString());

        // the AI item's button again: the review (edit mode) lists what was recognised; its photo's 查看结果图示
        // asks for the recognition's result page with the boxes (Lanz's own page, by the result's id)
        View aiItem = null;
        for (int i = 0; i < shelf.tree.getAdapter().getCount(); i++) {
            View row = shelf.tree.getAdapter().getView(i, null, shelf.tree);
            if (StartPath.texts(row).contains("AI货架照")) aiItem = row;
        }
        aiItem.findViewById(R.id.btnTakePhoto).performClick();
        Intent reviewRequest = path.nextActivity();
        AI_OCR_ResultPreview4AutoScoreActivity review = (AI_OCR_ResultPreview4AutoScoreActivity) path.open(reviewRequest);
        ListView recognised = review.findViewById(android.R.id.list);
        path.waitUntil(() -> recognised.getAdapter().getCount() > 0);
        assertEquals(java.util.List.of("排面数", "8"), StartPath.texts(recognised.getAdapter().getView(0, null, recognised)));
        android.widget.GridView photos = PhotoAndCameraJobsTest.first(review.getSupportFragmentManager().findFragmentById(R.id.photo_taker).getView(), android.widget.GridView.class);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        ListView menu = ((AlertDialog) showing("查看结果图示")).getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent page = path.nextActivity();
        assertEquals(net.fentalio.vsfa.v003v.component.WebActivity.class.getName(), page.getComponent().getClassName());
        String responseId = ServerState.records("Lanz.OcrRequest").get(0).get("responseId").getAsString();
        assertEquals("https://node.ppznet.com/dist/#/photoRecognition_v2?responseId=" + responseId, page.getStringExtra("url"));
        StartPath.tap(review, R.id.btnBack);   // 直接返回
        path.waitUntil(review::isFinishing);
        path.returnResult(shelf.work, reviewRequest, review);
        path.idle();

        facings.setText("7");   // corrected by the user
        path.idle();
        visit.step(shelf.work, "结束拜访");
        visit.save(shelf.work);

        assertEquals("7", DBHelper.getStringByArgs("SELECT ItemValue FROM MS141_WorkCPRCollect WHERE WorkRecordID = ? AND CPRItemName = '排面数'", shelf.visitId));
        assertEquals("8", DBHelper.getStringByArgs("SELECT CPRItemValue FROM TS124_AIOCRResultCPR WHERE WorkRecordID = ? AND CPRItemName = '排面数'", shelf.visitId));
        path.upload(() -> !ServerState.rows("MS141_WorkCPRCollect", Map.of("WorkRecordID", shelf.visitId)).isEmpty()
                && !ServerState.rows("TS124_AIOCRResultCPR", Map.of("WorkRecordID", shelf.visitId)).isEmpty());
        assertEquals("7", ServerState.rows("MS141_WorkCPRCollect", Map.of("WorkRecordID", shelf.visitId, "CPRItemName", "排面数")).get(0).get("ItemValue").getAsString());
        assertEquals("8", ServerState.rows("TS124_AIOCRResultCPR", Map.of("WorkRecordID", shelf.visitId, "CPRItemName", "排面数")).get(0).get("CPRItemValue").getAsString());
    }

    /**
     * Photomosaic mode (the tenant's CM01 AI_OCR_MODE, set to MODE_PHOTOMOSAIC by the back office before the login):
     * 识别并返回 uploads the shelf photo and hands the result over to the background service
     * (EnableRequestOCRResultInBackground, on in this mode); the user goes back to the visit. The service polls
     * until the recognition, still running at the first query, is done; its hint opens the read-only review with
     * the 8 facings, and back in the visit the CPR set's 排面数 is filled with them.
     */
    @Test
    public void theBackgroundPollingPicksUpTheLaterResultAndFillsTheScore() throws Exception {
        ServerState.upload("CM01_LesseeCM", Map.of("TID", "20000000-0000-4000-8000-0000000c0a06", "Value", "MODE_PHOTOMOSAIC"));
        AiShelf shelf = takeAiShelfPhoto();
        recognise(shelf.review);
        path.runStartedService(LanzOcrRequestResultInBgService.class);   // among the services the visit started (uploads, image downloads)
        StartPath.tap(shelf.review, R.id.btnBack);   // 直接返回: the recognition goes on in the background
        path.waitUntil(shelf.review::isFinishing);
        path.returnResult(shelf.work, shelf.reviewRequest, shelf.review);
        path.waitUntil(() -> FloatingView.get().getView() != null
                && ((EnFloatingView) FloatingView.get().getView()).getText().toString().contains("获取到1项识别结果"));
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})   // a tap on the hint
            FloatingView.get().getView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 20, 20, 0));
        Activity result = path.open(path.nextActivity());   // the read-only review
        assertTrue(result instanceof AI_OCR_ResultPreview4AutoScoreActivity);
        ListView recognised = result.findViewById(android.R.id.list);
        path.waitUntil(() -> recognised.getAdapter().getCount() > 0);
        assertEquals(java.util.List.of("排面数", "8"), StartPath.texts(recognised.getAdapter().getView(0, null, recognised)));
        result.onBackPressed();

        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(shelf.work);   // the user is back in the visit
        instrumentation.callActivityOnResume(shelf.work);
        path.idle();
        EditText facings = null;
        for (int i = 0; i < shelf.tree.getAdapter().getCount(); i++) {
            View row = shelf.tree.getAdapter().getView(i, null, shelf.tree);
            if (StartPath.texts(row).contains("排面数")) facings = (EditText) VisitStepsTest.find(row, android.R.id.input);
        }
        assertEquals("8", facings.getText().toString());
        assertEquals("8", DBHelper.getStringByArgs("SELECT CPRItemValue FROM TS124_AIOCRResultCPR WHERE WorkRecordID = ? AND CPRItemName = '排面数'", shelf.visitId));
    }

    /**
     * The auto order (CM01 EnableAiOcr4AutoOrder, switched on by the back office before the login) in cx01's van-sales
     * visit: 销售's AI button opens the AI camera; the shelf photo (8 facings) goes to the Lanz recognition, which
     * names them by the products (2 of each of the 4), and the sale is filled with those counts (403.60), saved and
     * uploaded.
     */
    @Test
    public void theAutoOrderFillsTheSaleWithTheProductsCountedOnThePhoto() throws Exception {
        ServerState.upload("CM01_LesseeCM", Map.of("TID", "20000000-0000-4000-8000-0000000c0a07", "Code", "EnableAiOcr4AutoOrder",
                "Value", "1", "Name", "AI自动下单", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
        FragmentActivity sale = vanVisit.startVanSalesVisit();
        visit.step(sale, "销售");
        View sell = VisitStepsTest.fragment(sale, "SellFragment_MPU");
        PhotoAndCameraJobsTest.JpegCamera.picture = shelf(new Color(220, 30, 30), new Color(30, 160, 60), new Color(240, 200, 40));
        VisitStepsTest.find(sell, R.id.btnAI).performClick();
        Intent cameraRequest = path.nextActivity();
        Activity camera = path.open(cameraRequest);
        camera.findViewById(R.id.take_photo).performClick();
        StartPath.idle(Duration.ofSeconds(1));
        camera.onBackPressed();   // the photos taken go to the recognition
        path.waitUntil(camera::isFinishing);
        path.returnResult(sale, cameraRequest, camera);
        ((AlertDialog) showing("合计：8 箱")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // 汇总
        path.idle();
        assertEquals("403.60", ((TextView) VisitStepsTest.find(sell, R.id.txvTotalAmount)).getText().toString());
        visit.step(sale, "收款");
        visit.step(sale, "结束拜访");
        visit.save(sale);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", VisitGoodsStepsTest.CUSTOMER);
        String noteId = DBHelper.getStringByArgs("SELECT TID FROM MS31_SaleNote WHERE Visit = ?", visitId);
        assertEquals("2,2,2,2", DBHelper.getStringByArgs("SELECT group_concat(Count) FROM (SELECT Count FROM TS09_SaleNoteDetail WHERE SaleNoteID = ? ORDER BY ProductID)", noteId));
        path.upload(() -> ServerState.rows("TS09_SaleNoteDetail", Map.of("SaleNoteID", noteId)).size() == 4);
        assertEquals("2", ServerState.rows("TS09_SaleNoteDetail", Map.of("SaleNoteID", noteId, "ProductID", VisitGoodsStepsTest.ICE_TEA)).get(0).get("Count").getAsString());
    }

    /** A sharp shelf picture: side by side, facings 80 px wide of these colours in turn, with the grain of a photo but along a band across its middle. */
    private static byte[] shelf(Color... facings) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random grain = new java.util.Random(7);
        for (int x = 0; x < 640; x++)
            for (int y = 0; y < 480; y++) {
                Color c = facings[x / 80 % facings.length];
                int d = y >= 224 && y < 256 ? 0 : grain.nextInt(81) - 40;   // a smooth band across the middle (the shelf's edge)
                image.setRGB(x, y, new Color(Math.max(0, Math.min(255, c.getRed() + d)), Math.max(0, Math.min(255, c.getGreen() + d)), Math.max(0, Math.min(255, c.getBlue() + d))).getRGB());
            }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Taps the button, takes one photo of this colour with the camera it opens and hands it back. */
    private void takePhoto(Activity screen, int button, Color color) throws Exception {
        PhotoAndCameraJobsTest.JpegCamera.picture = PhotoAndCameraJobsTest.jpeg(640, 480, color);
        StartPath.tap(screen, button);
        ShadowActivity.IntentForResult request = path.waitFor(() -> shadowOf(screen).getNextStartedActivityForResult());
        Activity camera = path.open(request.intent);
        camera.findViewById(R.id.take_photo).performClick();
        StartPath.idle(Duration.ofSeconds(1));
        if (!camera.isFinishing()) camera.findViewById(R.id.back).performClick();
        path.waitUntil(camera::isFinishing);
        path.returnResult(screen, request.intent, camera);
        path.idle();
    }

    private Dialog showing(String text) {
        return path.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && String.join("|", StartPath.texts(d.getWindow().getDecorView())).contains(text) ? d : null;
        });
    }

    /**
     * 我的 → 实名认证管理 → 新增 (pay password 888888) → three photos, name, ID number, phone, address → 保存:
     * a handheld photo of another face fails the online check (认证失败, the score computed from the two
     * pictures); retaken with the face of the ID card it passes, and the server keeps the signed identity
     * (02, checked online).
     */
    @Test
    public void theIdentityCheckPassesOnlyWhenTheHandheldPhotoMatchesTheIdCardsFace() throws Exception {
        IdentityVerificationAddActivity add = identityForm(new Color(40, 90, 200));   // 手持: another face
        StartPath.tap(add, R.id.btnRight);
        Dialog failed = showing("认证失败");
        assertTrue(String.join("|", StartPath.texts(failed.getWindow().getDecorView())).contains("身份证与手持照片不是同一人"));
        assertFalse(add.isFinishing());
        assertEquals(1, add.getBaiduFaceVerify().getReTryCount());
        ((AlertDialog) failed).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        takePhoto(add, R.id.btnTakePhoto3, FACE);   // 手持 again: the ID card's face
        StartPath.tap(add, R.id.btnRight);
        path.waitUntil(add::isFinishing);   // signed online (CM01 isCoinNeedOnline): the server keeps the identity
        JsonObject stored = ServerState.rows("TS115_IdentityVerification", Map.of("IDCardNumber", "110101199003074514")).get(0);
        assertEquals("赵新人", stored.get("IDCardName").getAsString());
        assertEquals("02", stored.get("StatusKey").getAsString());
    }

    /**
     * 我的 → 实名认证管理 → 新增 (pay password 888888): the ID card's two sides and a handheld photo of this
     * face, name, ID number, phone and address typed in.
     */
    private IdentityVerificationAddActivity identityForm(Color handheld) throws Exception {
        MainManagerActivity main = path.login("xs01");
        Fragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MyHomeFragment) home = f;
        home.getView().findViewById(R.id.btnLeft1).performClick();
        Activity info = path.settle(path.open(path.nextActivity()));
        ((View) info.findViewById(R.id.txvApprovalPersonName).getParent()).performClick();
        Activity list = path.settle(path.open(path.nextActivity()));
        StartPath.tap(list, R.id.btnRight);   // 新增: the pay password first
        ShadowActivity.IntentForResult payRequest = shadowOf(list).getNextStartedActivityForResult();
        Activity pay = path.open(payRequest.intent);
        for (int id : new int[]{R.id.jmlcoin_confirm_num8, R.id.jmlcoin_confirm_num8, R.id.jmlcoin_confirm_num8,
                R.id.jmlcoin_confirm_num8, R.id.jmlcoin_confirm_num8, R.id.jmlcoin_confirm_num8})
            StartPath.tap(pay, id);
        path.waitUntil(pay::isFinishing);
        path.returnResult(list, payRequest.intent, pay);
        IdentityVerificationAddActivity add = (IdentityVerificationAddActivity) path.settle(path.open(path.nextActivity()));

        assertEquals("身份证正面", ((TextView) StartPath.labelOf(add.findViewById(R.id.imgPhoto01))).getText().toString());   // the photo group's word, its 拍照 below
        takePhoto(add, R.id.btnTakePhoto1, FACE);   // 身份证正面
        takePhoto(add, R.id.btnTakePhoto2, Color.LIGHT_GRAY);   // 反面
        takePhoto(add, R.id.btnTakePhoto3, handheld);   // 手持
        assertEquals("姓名", ((TextView) StartPath.labelOf(add.findViewById(R.id.edtName))).getText().toString());
        StartPath.type(add, R.id.edtName, "赵新人");
        StartPath.type(add, R.id.edtIdCardNumber, "110101199003074514");
        StartPath.type(add, R.id.edtPhone, "13800138000");
        StartPath.type(add, R.id.edtAddress, "北京市东城区1号");
        return add;
    }

    /** Four failed online checks: the fifth 保存 hands the identity to manual review (StatusKey 01) without checking again. */
    @Test
    public void afterFourFailedFaceChecksTheIdentityGoesToManualReview() throws Exception {
        IdentityVerificationAddActivity add = identityForm(new Color(40, 90, 200));
        for (int i = 1; i <= 4; i++) {
            StartPath.tap(add, R.id.btnRight);
            ((AlertDialog) showing("认证失败")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(i, add.getBaiduFaceVerify().getReTryCount());
        }
        StartPath.tap(add, R.id.btnRight);
        ((AlertDialog) showing("自动进入人工审核流程")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        path.waitUntil(add::isFinishing);
        assertEquals("01", ServerState.rows("TS115_IdentityVerification", Map.of("IDCardNumber", "110101199003074514")).get(0).get("StatusKey").getAsString());
    }

    /** Taps the form's field and picks the item of the list it shows. */
    private void choose(Activity form, int field, String item) {
        StartPath.tap(form, field);
        ListView list = path.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? FeeJobsTest.findList(d.getWindow().getDecorView(), item) : null;
        });
        for (int i = 0; i < list.getCount(); i++)
            if (StartPath.texts(list.getAdapter().getView(i, null, list)).contains(item))
                list.performItemClick(FeeJobsTest.rowView(list, i), i, i);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d.isShowing() && d.findViewById(android.R.id.button1) != null) d.findViewById(android.R.id.button1).performClick();
        path.idle();
        assertEquals(item, ((TextView) form.findViewById(field)).getText().toString());
    }

    /**
     * 账号申请 → 新增: the handheld, ID-card and bank-card photos from the camera (their OCR autofill asks the
     * server for a token of the OCR app, which the tenant hasn't registered: refused, so the name and
     * numbers are typed), duty, dealer, role and recruit type picked; 保存 → 确认: the server keeps the
     * request awaiting review with its dealer's name and the three photos.
     */
    @Test
    public void aSalesAccountIsRequestedWithItsThreePhotosAndKeptForReview() throws Exception {
        MainManagerActivity main = path.login("xs01");
        Activity list = path.openTile(main, AccountAddListActivity.class);
        Activity form = path.click(list, R.id.btnRight).activity;
        assertEquals("手持身份证照片", ((TextView) StartPath.labelOf(StartPath.labelOf(form.findViewById(R.id.btnTakePhoto3)))).getText().toString());
        takePhoto(form, R.id.btnTakePhoto3, FACE);   // 手持身份证
        takePhoto(form, R.id.btnTakePhoto1, FACE);   // 身份证人像面
        ((AlertDialog) showing("没有登记的百度AI应用")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        takePhoto(form, R.id.btnTakePhoto2, Color.LIGHT_GRAY);   // 银行卡
        ((AlertDialog) showing("没有登记的百度AI应用")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartPath.type(form, R.id.edtPersonName, "钱新人");
        StartPath.type(form, R.id.edtIdCardNumber, "110101199003074514");
        StartPath.type(form, R.id.edtPhone, "13800138001");
        StartPath.type(form, R.id.edtBankCardNumber, "6222021234567890128");
        assertEquals("职务", ((TextView) StartPath.labelOf(form.findViewById(R.id.txvName))).getText().toString());
        assertEquals("请选择职务", ((TextView) form.findViewById(R.id.txvName)).getHint().toString());
        choose(form, R.id.txvName, "业务员");   // 职务
        choose(form, R.id.txvSelectOrg, "新华经销商");
        path.idle();
        assertEquals(android.view.View.VISIBLE, form.findViewById(R.id.tips_text).getVisibility());   // a JXC dealer: it has a customer warehouse (RS53)
        choose(form, R.id.txvModelName, "业务员");   // 角色
        choose(form, R.id.txvType, "社会招聘");
        StartPath.tap(form, R.id.btnRight);
        path.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(StartPath.lastToast(), confirm.isShowing() && StartPath.texts(confirm.getWindow().getDecorView()).contains("确认保存？"));
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        path.waitUntil(form::isFinishing);

        JsonObject kept = null;
        for (JsonObject r : ServerState.records("Account.AccountEntry"))
            if ("钱新人".equals(r.get("PersonName").getAsString())) kept = r;
        assertEquals("01", kept.get("StatusKey").getAsString());
        assertEquals("新华经销商", kept.get("DealerName").getAsString());
        assertEquals("110101199003074514", kept.get("IDCard").getAsString());
        assertEquals(3, kept.getAsJsonArray("PhotoUrls").size());
        assertEquals("业务员", kept.get("DutyName").getAsString());   // the reviewer's 职务
        assertEquals("业务员", kept.get("RoleName").getAsString());

        // the request's detail shows its three photos: each 查看 opens the picture viewer on its own photo
        Activity requests = path.settle(path.open(list.getIntent()));
        RecyclerListView rows = requests.findViewById(android.R.id.list);
        int at = 0;
        while (!StartPath.texts(rows.getListAdapter().getView(at, null, rows)).contains("钱新人")) at++;
        rows.performItemClick(null, at, 0);
        org.robolectric.android.controller.ActivityController<AccountAddDetailActivity> detailScreen =
                org.robolectric.Robolectric.buildActivity(AccountAddDetailActivity.class, path.nextActivity()).setup();
        Activity detail = path.settle(detailScreen.get());
        int[] buttons = {R.id.btnTakePhoto3, R.id.btnTakePhoto1, R.id.btnTakePhoto2};   // in the order of PhotoUrls
        String[] words = {"手持身份证照片", "身份证人像面", "银行卡正面"};
        for (int k = 0; k < 3; k++) {
            while (shadowOf(path.app).getNextStartedActivity() != null) ;   // what the app started before
            View look = detail.findViewById(buttons[k]);
            assertEquals("查看", ((TextView) look).getText().toString());
            assertEquals(words[k], ((TextView) StartPath.labelOf(StartPath.labelOf(look))).getText().toString());   // the group's label above its picture
            StartPath.tap(look);
            Intent viewer = shadowOf(path.app).getNextStartedActivity();
            assertNotNull(StartPath.lastToast(), viewer);   // not 没有可显示的图片
            assertEquals(ShowBigPicActivity.class.getName(), viewer.getComponent().getClassName());
            java.util.List<String> shown = viewer.getStringArrayListExtra("picUrlList");   // its own upload, as the phone keeps it
            assertTrue(shown.toString(), shown.size() == 1 && shown.get(0).endsWith(kept.getAsJsonArray("PhotoUrls").get(k).getAsString()));
            detailScreen.pause().resume();   // back from the viewer
        }
    }
}
