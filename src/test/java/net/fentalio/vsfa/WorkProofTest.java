package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v108v.proof.WorkProofInActivity;

import com.google.gson.JsonObject;

import net.fentalio.vsfa.v108v.proof.WorkProofIn4VehicleActivity;
import net.fentalio.vsfa.v108v.proof.WorkProofReViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ServerState;

/** 工作举证: the proof menu of the role's clock-out rules and the capture screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)
public class WorkProofTest {
    @Rule
    public final StartPath path = new StartPath(false);

    @Before
    public void setUp() throws Exception {
        PhotoAndCameraJobsTest.backCamera(new Color(40, 120, 200));
    }

    @After
    public void tearDown() throws Exception {
        ShadowCamera.clearCameraInfo();
    }

    private static boolean served(String url) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (c.getResponseCode() != 200) return false;
            try (java.io.InputStream in = c.getInputStream()) {
                java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(in);
                return image != null && image.getWidth() > 0;
            }
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * The tile 工作举证 lists the rules of cx01's role (CM14/RS177); a rule opens its capture, which wants a
     * photo; with the camera's photo it saves the record and its picture, which reach the server; 举证历史 lists it
 * and opens it read-only.
     */
    @Test
    public void theProofMenuOffersTheRulesAndTheCaptureSavesWithAPhoto() throws Exception {
        MainManagerActivity main = path.startAs("cx01");

        Intent menuIntent = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.getClass().getSimpleName().equals("MyWorkFragment")) continue;
            GridView grid = f.getView().findViewById(R.id.gridView1);
            for (int i = 0; i < grid.getAdapter().getCount() && menuIntent == null; i++)
                if ("工作举证".equals(((MenuItem) grid.getAdapter().getItem(i)).Name)) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    menuIntent = path.nextActivity();
                }
        }
        Activity menu = path.open(menuIntent);
        GridView cells = menu.findViewById(R.id.gridView);
        List<String> names = new ArrayList<>();
        int rule = -1;
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) cells.getAdapter().getItem(i);
            names.add(String.valueOf(item.Name));
            if ("外出工作举证".equals(item.Name)) rule = i;
        }
        // the default role's rule; the vehicle proof (rule type 02) opens only from 车辆举证, never as a cell
        assertTrue(names.toString(), names.contains("外出工作举证") && !names.contains("车辆举证"));

        cells.performItemClick(cells.getAdapter().getView(rule, null, cells), rule, rule);
        Intent captureIntent = path.nextActivity();   // the company's independent mode opens the capture at once
        assertEquals(WorkProofInActivity.class.getName(), captureIntent.getComponent().getClassName());
        Activity capture = path.open(captureIntent);
        assertEquals("外出工作举证", ((TextView) capture.findViewById(R.id.txvTitle)).getText().toString());

        StartPath.type(capture, R.id.edtMark, "拜访新客户");
        assertEquals("提交", ((TextView) capture.findViewById(R.id.btnRight)).getText().toString());
        StartPath.tap(capture, R.id.btnRight);
        StartPath.idle(java.time.Duration.ZERO);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请拍照"));
        assertFalse(capture.isFinishing());
        assertEquals(0, Integer.parseInt(DBHelper.getString("SELECT COUNT(0) FROM MS135_ClockOutRecord")));

        String tid = photographAndSave(capture);
        assertEquals("拜访新客户", DBHelper.getStringByArgs("SELECT Remark FROM MS135_ClockOutRecord WHERE TID = ?", tid));
        String photo = DBHelper.getStringByArgs("SELECT PhotocURL FROM TS51_ClockOutPic WHERE ClockOutID = ?", tid);
        assertTrue(photo, photo.endsWith(".jpg"));

        path.upload(() -> !ServerState.rows("MS135_ClockOutRecord", java.util.Collections.singletonMap("TID", tid)).isEmpty()
                && !ServerState.rows("TS51_ClockOutPic", java.util.Collections.singletonMap("ClockOutID", tid)).isEmpty());
        String served = "http://127.0.0.1:" + path.port() + "/photos/" + photo.replaceFirst("^/", "");
        path.waitUntil(() -> served(served));   // the image service sent the camera's picture
        JsonObject saved = ServerState.rows("MS135_ClockOutRecord", java.util.Collections.singletonMap("TID", tid)).get(0);
        assertEquals("拜访新客户", saved.get("Remark").getAsString());

        // 举证历史 lists the record under its rule; a row opens it read-only
        StartPath.idle(java.time.Duration.ofSeconds(2));
        assertEquals("举证历史", ((TextView) menu.findViewById(R.id.btnRight)).getText().toString());
        StartPath.tap(menu, R.id.btnRight);
        Activity history = path.open(path.nextActivity());
        android.widget.ListView rows = history.findViewById(R.id.lv_proofInList);
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("外出工作举证", ((TextView) row.findViewById(R.id.txvName)).getText().toString());
        assertEquals("拜访新客户", ((TextView) row.findViewById(R.id.txvRemark)).getText().toString());
        rows.performItemClick(row, 0, 0);
        Intent opened = path.nextActivity();
        assertEquals(WorkProofReViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tid, opened.getStringExtra("ProofTID"));
        // the record read-only: its remark, its photo, nothing to save
        Activity shown = path.open(opened);
        assertEquals("拜访新客户", ((TextView) shown.findViewById(R.id.edtMark)).getText().toString());
        assertFalse(shown.findViewById(R.id.edtMark).isEnabled());
        assertEquals(android.view.View.GONE, shown.findViewById(R.id.btnRight).getVisibility());
        assertEquals(1, ((GridView) shown.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    /** Takes a photo through the photo wall's camera, then saves (是) once the location came; gives the record's TID. */
    private String photographAndSave(Activity capture) {
        GridView photos = capture.findViewById(R.id.gridView);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);   // the take-photo cell
        Intent panelRequest = shadowOf(capture).getNextStartedActivityForResult().intent;
        Activity panel = path.open(panelRequest);
        Intent cameraRequest = shadowOf(panel).getNextStartedActivityForResult().intent;
        Activity camera = path.open(cameraRequest);
        camera.findViewById(R.id.take_photo).performClick();
        StartPath.idle(java.time.Duration.ofSeconds(1));
        camera.findViewById(R.id.back).performClick();
        StartPath.idle(java.time.Duration.ZERO);
        path.returnResult(panel, cameraRequest, camera);
        path.waitUntil(panel::isFinishing);
        path.returnResult(capture, panelRequest, panel);

        StartPath.idle(java.time.Duration.ofSeconds(5));   // the location scans until it gives up waiting for an address
        StartPath.tap(capture, R.id.btnRight);
        StartPath.idle(java.time.Duration.ZERO);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(StartPath.lastToast(), "是", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartPath.idle(java.time.Duration.ZERO);
        assertTrue(capture.isFinishing());
        Intent review = path.nextActivity();
        assertEquals(WorkProofReViewActivity.class.getName(), review.getComponent().getClassName());

        return review.getStringExtra("ProofTID");
    }

    /** 外出工作举证 where the company allows one photo (CM01 C307 = 1): that one photo is enough to save the proof. */
    @Test
    public void aProofOfAtMostOnePhotoSavesWithThatPhoto() {
        ServerState.upload("CM01_LesseeCM", java.util.Map.of("TID", "20000000-0000-4000-8000-000000040307", "Code", "C307",
                "Value", "1", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
        Activity menu = path.openTile(path.startAs("cx01"), "工作举证", net.fentalio.vsfa.v108v.proof.WorkProofMenuActivity.class);
        GridView cells = menu.findViewById(R.id.gridView);
        for (int i = 0; i < cells.getAdapter().getCount(); i++)
            if ("外出工作举证".equals(((MenuItem) cells.getAdapter().getItem(i)).Name))
                cells.performItemClick(cells.getAdapter().getView(i, null, cells), i, i);
        Activity capture = path.open(path.nextActivity());
        StartPath.type(capture, R.id.edtMark, "拜访新客户");
        String tid = photographAndSave(capture);
        assertEquals("1", DBHelper.getStringByArgs("SELECT COUNT(0) FROM TS51_ClockOutPic WHERE ClockOutID = ?", tid));
    }

    /**
     * The tile 车辆举证 opens the vehicle proof of the rule type 02 at once; 三轮车 stands in for the
     * plate, which heads the remark of the record sent to the server.
     */
    @Test
    public void theVehicleProofSavesThePlateWithTheRemark() {
        MainManagerActivity main = path.startAs("cx01");
        Activity menu = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.getClass().getSimpleName().equals("MyWorkFragment")) continue;
            GridView grid = f.getView().findViewById(R.id.gridView1);
            for (int i = 0; i < grid.getAdapter().getCount() && menu == null; i++)
                if ("车辆举证".equals(((MenuItem) grid.getAdapter().getItem(i)).Name)) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    menu = path.open(path.nextActivity());
                }
        }
        assertTrue(menu.isFinishing());
        Intent captureIntent = path.nextActivity();
        assertEquals(WorkProofIn4VehicleActivity.class.getName(), captureIntent.getComponent().getClassName());
        Activity capture = path.open(captureIntent);

        assertEquals("三轮车", ((TextView) capture.findViewById(R.id.chkIsSanLunChe)).getText().toString());
        StartPath.tap(capture, R.id.chkIsSanLunChe);
        StartPath.type(capture, R.id.edtMark, "送货");
        String tid = photographAndSave(capture);
        assertEquals("三轮车\r\n送货", DBHelper.getStringByArgs("SELECT Remark FROM MS135_ClockOutRecord WHERE TID = ?", tid));
        assertEquals("02", DBHelper.getStringByArgs("SELECT RuleTypeKey FROM MS135_ClockOutRecord WHERE TID = ?", tid));

        path.upload(() -> !ServerState.rows("MS135_ClockOutRecord", java.util.Collections.singletonMap("TID", tid)).isEmpty());
        JsonObject saved = ServerState.rows("MS135_ClockOutRecord", java.util.Collections.singletonMap("TID", tid)).get(0);
        assertEquals("三轮车\r\n送货", saved.get("Remark").getAsString());
        assertEquals("e1700000-0000-4000-8000-000000000202", saved.get("ClockOutRuleID").getAsString());
    }

    /** 工作举证 → 工作总结 (open from PROOF_END_TIME on): today's summary typed in is saved into today's plan row (seeded) and reaches the server. */
    @Test
    public void theDailySummaryIsSavedAndSent() {
        MainManagerActivity main = path.startAs("cx01");
        Activity menu = path.openTile(main, net.fentalio.vsfa.v108v.proof.WorkProofMenuActivity.class);
        GridView cells = menu.findViewById(R.id.gridView);
        Activity summary = null;
        for (int i = 0; i < cells.getAdapter().getCount() && summary == null; i++)
            if (((MenuItem) cells.getAdapter().getItem(i)).ClassType == net.fentalio.vsfa.v108v.proof.WorkSummaryActivity.class) {
                cells.performItemClick(cells.getAdapter().getView(i, null, cells), i, i);
                summary = path.settle(path.open(path.nextActivity()));
            }
        StartPath.type(summary, R.id.edtSummaryContent, "拜访三家客户，补货两单");
        StartPath.tap(summary, R.id.btnRight);
        StartPath.idle(java.time.Duration.ZERO);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartPath.idle(java.time.Duration.ZERO);

        // the summary goes into today's row, the plan that the server sent (seeded, audited)
        String tid = DBHelper.getStringByArgs("SELECT TID FROM MS136_WorkRecordScore WHERE SummaryContent = ?", "拜访三家客户，补货两单");
        assertEquals("13600000-0000-4000-8000-000000000001", tid);
        path.upload(() -> !ServerState.rows("MS136_WorkRecordScore", java.util.Map.of("TID", tid, "SummaryContent", "拜访三家客户，补货两单")).isEmpty());
        JsonObject saved = ServerState.rows("MS136_WorkRecordScore", java.util.Collections.singletonMap("TID", tid)).get(0);
        assertEquals("拜访好又多超市", saved.get("AMPlanContent").getAsString());

        // 工作查看: the week's rows show today's summary
        summary.finish();
        StartPath.idle(java.time.Duration.ofSeconds(2));
        for (int i = 0; i < cells.getAdapter().getCount(); i++)
            if (((MenuItem) cells.getAdapter().getItem(i)).ClassType == net.fentalio.vsfa.v108v.proof.WorkReviewActivity.class)
                cells.performItemClick(cells.getAdapter().getView(i, null, cells), i, i);
        Activity review = path.settle(path.open(path.nextActivity()));
        android.widget.ListView week = review.findViewById(R.id.listView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < week.getAdapter().getCount(); i++)
            shown.add(((TextView) week.getAdapter().getView(i, null, week).findViewById(R.id.txvSummaryContent)).getText().toString());
        assertEquals(shown.toString(), 7, shown.size());
        assertTrue(shown.toString(), shown.contains("拜访三家客户，补货两单"));
    }

    /**
     * 工作举证 → 周工作计划: next week's seven days each need an AM and a PM plan; one day left open
     * blocks the save, the full week is saved (MS136) and sent, and waits for the audit. At weekends the plan is refused.
     */
    @Test
    public void theWeeklyPlanNeedsEveryDayAndIsSent() {
        MainManagerActivity main = path.startAs("cx01");
        Activity menu = path.openTile(main, net.fentalio.vsfa.v108v.proof.WorkProofMenuActivity.class);
        GridView cells = menu.findViewById(R.id.gridView);
        for (int i = 0; i < cells.getAdapter().getCount(); i++)
            if (((MenuItem) cells.getAdapter().getItem(i)).ClassType == net.fentalio.vsfa.v108v.proof.WorkPlanActivity.class)
                cells.performItemClick(cells.getAdapter().getView(i, null, cells), i, i);
        int day = net.fentalio.vsfa.v001v.common.VSfaInnerClock.getCurrentCalendar().get(java.util.Calendar.DAY_OF_WEEK);
        if (day == java.util.Calendar.SATURDAY || day == java.util.Calendar.SUNDAY) {
            path.idle();   // ToastEx posts the toast to the main looper
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast("周六周日无法提报"));
            assertEquals(null, shadowOf(path.app).getNextStartedActivity());
            return;
        }
        Activity plan = path.settle(path.open(path.nextActivity()));
        android.widget.ListView week = plan.findViewById(R.id.listView);
        assertEquals(7, week.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            android.view.View row = week.getAdapter().getView(i, null, week);
            ((TextView) row.findViewById(R.id.edtAMContent)).setText("上午计划" + i);
            if (i < 6) ((TextView) row.findViewById(R.id.edtPMContent)).setText("下午计划" + i);
        }
        StartPath.tap(plan, R.id.btnRight);
        StartPath.idle(java.time.Duration.ZERO);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("有未完成的计划提报，无法保存"));
        assertFalse(plan.isFinishing());

        ((TextView) week.getAdapter().getView(6, null, week).findViewById(R.id.edtPMContent)).setText("下午计划6");
        StartPath.tap(plan, R.id.btnRight);
        StartPath.idle(java.time.Duration.ZERO);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartPath.idle(java.time.Duration.ZERO);
        assertTrue(plan.isFinishing());
        assertEquals("7", DBHelper.getString("SELECT COUNT(0) FROM MS136_WorkRecordScore WHERE AMPlanContent LIKE '上午计划%' AND PMPlanContent LIKE '下午计划%'"));
        String sunday = DBHelper.getStringByArgs("SELECT TID FROM MS136_WorkRecordScore WHERE PMPlanContent = ?", "下午计划6");
        path.upload(() -> !ServerState.rows("MS136_WorkRecordScore", java.util.Collections.singletonMap("TID", sunday)).isEmpty());
        JsonObject saved = ServerState.rows("MS136_WorkRecordScore", java.util.Collections.singletonMap("TID", sunday)).get(0);
        assertEquals("上午计划6", saved.get("AMPlanContent").getAsString());

        // 计划总结查看, next week: every day has its plan, which waits for the audit (yellow)
        Activity review = openCell(menu, net.fentalio.vsfa.v108v.proof.WorkReviewActivity.class);
        assertEquals("下一周", ((TextView) review.findViewById(R.id.nextWeek)).getText().toString());
        StartPath.tap(review, R.id.nextWeek);
        for (int id : new int[]{R.id.txvMondayMark, R.id.txvTuesdayMark, R.id.txvWednesdayMark, R.id.txvThursdayMark,
                R.id.txvFridayMark, R.id.txvSaturdayMark, R.id.txvSundayMark})
            assertEquals(R.drawable.back_group_yellow_round, shadowOf(review.findViewById(id).getBackground()).getCreatedFromResId());
    }

    /** 工作举证 of the user, with the plan and audit of today that it shows added to shown. */
    private Activity proofMenu(MainManagerActivity main, List<String> shown) {
        Activity menu = path.openTile(main, "工作举证", net.fentalio.vsfa.v108v.proof.WorkProofMenuActivity.class);
        List<String> block = StartPath.texts(menu.findViewById(R.id.layoutPlan));   // the plan and the audit under their labels
        assertEquals(java.util.Arrays.asList("今日计划", "审核意见"), java.util.Arrays.asList(block.get(0), block.get(2)));
        shown.add(((TextView) menu.findViewById(R.id.txvPlanContent)).getText().toString());
        shown.add(((TextView) menu.findViewById(R.id.txvAuditContent)).getText().toString());
        return menu;
    }

    /** Opens the menu's cell of that screen. */
    private Activity openCell(Activity menu, Class<?> screen) {
        GridView cells = menu.findViewById(R.id.gridView);
        for (int i = 0; i < cells.getAdapter().getCount(); i++)
            if (((MenuItem) cells.getAdapter().getItem(i)).ClassType == screen)
                cells.performItemClick(cells.getAdapter().getView(i, null, cells), i, i);
        return path.settle(path.open(path.nextActivity()));
    }

    /**
     * The menu's 计划总结查看 (the review screen given): the week's seven rows (Monday first) and their day marks
     * (red: no plan, yellow: not yet audited).
     */
    private List<android.view.View> reviewWeek(Activity menu, Class<?> screen, List<Integer> marks) {
        Activity review = openCell(menu, screen);
        assertEquals("计划总结查看", ((TextView) review.findViewById(R.id.txvTitle)).getText().toString());
        assertEquals(android.view.View.GONE, review.findViewById(R.id.btnRight).getVisibility());   // nothing to send
        for (int id : new int[]{R.id.txvMondayMark, R.id.txvTuesdayMark, R.id.txvWednesdayMark, R.id.txvThursdayMark,
                R.id.txvFridayMark, R.id.txvSaturdayMark, R.id.txvSundayMark}) {
            android.graphics.drawable.Drawable mark = review.findViewById(id).getBackground();
            marks.add(mark == null ? 0 : shadowOf(mark).getCreatedFromResId());
        }
        android.widget.ListView week = review.findViewById(R.id.listView);
        List<android.view.View> rows = new ArrayList<>();
        for (int i = 0; i < week.getAdapter().getCount(); i++) rows.add(week.getAdapter().getView(i, null, week));
        return rows;
    }

    /**
     * The plan review as its user gets it: the supervisor audits in the back office, which writes the audit into
     * the plan row (MS136 AuditContent, WorkStatus 02; seeded: cx01's plan of today audited); the sync brings it
     * to cx01's phone, where 工作举证 shows today's plan with the audit and 计划总结查看 the week with it, today's
     * day unmarked (audited) and the days without a plan marked red.
     */
    @Test
    public void theReviewShowsTheWeekWithTheAuditFromTheServer() {
        MainManagerActivity main = path.startAs("cx01");
        List<String> shown = new ArrayList<>();
        List<Integer> marks = new ArrayList<>();
        List<android.view.View> week = reviewWeek(proofMenu(main, shown), net.fentalio.vsfa.v108v.proof.WorkReviewActivity.class, marks);
        assertEquals(java.util.Arrays.asList("上午计划内容：拜访好又多超市\n\n下午计划内容：装车补货", "计划合理，注意补货时间"), shown);
        int today = net.fentalio.vsfa.v001v.common.VSfaInnerClock.getCurrentCalendar().get(java.util.Calendar.DAY_OF_WEEK);
        int index = (today + 5) % 7;   // Monday first
        assertEquals(7, week.size());
        android.view.View row = week.get(index);
        assertEquals("拜访好又多超市", ((TextView) row.findViewById(R.id.txvAMContent)).getText().toString());
        assertEquals("装车补货", ((TextView) row.findViewById(R.id.txvPMContent)).getText().toString());
        assertEquals("计划合理，注意补货时间", ((TextView) row.findViewById(R.id.txvAuditContent)).getText().toString());
        for (int i = 0; i < 7; i++)
            assertEquals("day " + i, i == index ? 0 : R.drawable.back_group_red_round, (int) marks.get(i));
    }

    /**
     * zg01 (主管) reaches the same screens through his own 工作举证 tile: they read the plans and summaries on his
     * phone, which are his own (the app edits today's row as the user's), so cx01's audited plan that the server
     * holds is not among them: his menu shows no plan and no audit, his week is empty and every day marked red.
     */
    @Test
    public void theSupervisorsReviewShowsHisOwnWeekOnly() {
        MainManagerActivity main = path.startAs("zg01");
        List<String> shown = new ArrayList<>();
        List<Integer> marks = new ArrayList<>();
        List<android.view.View> week = reviewWeek(proofMenu(main, shown), net.fentalio.vsfa.v108v.proof.WorkReviewActivity.class, marks);
        assertEquals(java.util.Arrays.asList("无", "无"), shown);
        assertEquals(7, week.size());
        for (android.view.View row : week) {
            assertEquals("", ((TextView) row.findViewById(R.id.txvAMContent)).getText().toString());
            assertEquals("", ((TextView) row.findViewById(R.id.txvAuditContent)).getText().toString());
        }
        for (int mark : marks) assertEquals(R.drawable.back_group_red_round, mark);
        assertEquals(1, ServerState.rows("MS136_WorkRecordScore", java.util.Collections.singletonMap("AuditContent", "计划合理，注意补货时间")).size());
    }

    /**
     * The lessee's JMLMF mode (CM01 EnableWorkPlan4JMLMF = 1, its setting on the server before the login):
     * 工作举证 shows today's AM plan with the audit; its 工作总结 shows the audit too, saves the summary typed in
     * into today's row with the share of planned places met (the AM place picked, one of two: 0.50) and sends it; its
     * 计划总结查看 shows the day's plan and summary, the audited day unmarked.
     */
    @Test
    public void theJmlmfSummaryAndReviewGoOnTheAuditedDay() {
        ServerState.upload("CM01_LesseeCM", java.util.Map.of("TID", "20000000-0000-4000-8000-0000000001f1", "Code", "EnableWorkPlan4JMLMF",
                "Value", "1", "Name", "启用JMLMF工作计划", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
        MainManagerActivity main = path.startAs("cx01");
        List<String> shown = new ArrayList<>();
        Activity menu = proofMenu(main, shown);
        assertEquals(java.util.Arrays.asList("拜访好又多超市", "计划合理，注意补货时间"), shown);

        Activity summary = openCell(menu, net.fentalio.vsfa.v108v.proof.WorkSummary4JMLMFActivity.class);
        assertEquals("计划合理，注意补货时间", ((TextView) summary.findViewById(R.id.txvAuditContent)).getText().toString());
        pickRegion(summary.findViewById(R.id.autoCompleteTextView_AM), "上海市", "上海市", "黄浦区");   // one of the two planned places
        assertEquals("50.00%", ((TextView) summary.findViewById(R.id.txvInfo)).getText().toString());
        StartPath.type(summary, R.id.edtSummaryContent, "好又多超市已补货");
        StartPath.tap(summary, R.id.btnRight);
        StartPath.idle(java.time.Duration.ZERO);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartPath.idle(java.time.Duration.ZERO);
        assertTrue(summary.isFinishing());
        String tid = "13600000-0000-4000-8000-000000000001";
        assertEquals("0.50", DBHelper.getStringByArgs("SELECT Effeciency FROM MS136_WorkRecordScore WHERE TID = ? AND SummaryContent = ?", tid, "好又多超市已补货"));
        path.upload(() -> !ServerState.rows("MS136_WorkRecordScore", java.util.Map.of("TID", tid, "SummaryContent", "好又多超市已补货")).isEmpty());

        List<Integer> marks = new ArrayList<>();
        List<android.view.View> week = reviewWeek(menu, net.fentalio.vsfa.v108v.proof.WorkReview4JMLMFActivity.class, marks);
        int index = (net.fentalio.vsfa.v001v.common.VSfaInnerClock.getCurrentCalendar().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals("拜访好又多超市", ((TextView) week.get(index).findViewById(R.id.txvAMContent)).getText().toString());
        assertEquals("好又多超市已补货", ((TextView) week.get(index).findViewById(R.id.txvRemark)).getText().toString());
        assertEquals(0, (int) marks.get(index));
    }

    /**
     * The JMLMF 周工作计划 (weekdays only): each day's AM plan typed in, Monday's AM address picked down the region
     * tree (SS16); the week is saved (MS136) with the address and sent.
     */
    @Test
    public void theJmlmfPlanTakesItsAddressFromTheRegionTree() {
        ServerState.upload("CM01_LesseeCM", java.util.Map.of("TID", "20000000-0000-4000-8000-0000000001f1", "Code", "EnableWorkPlan4JMLMF",
                "Value", "1", "Name", "启用JMLMF工作计划", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
        MainManagerActivity main = path.startAs("cx01");
        Activity menu = proofMenu(main, new ArrayList<>());
        int day = net.fentalio.vsfa.v001v.common.VSfaInnerClock.getCurrentCalendar().get(java.util.Calendar.DAY_OF_WEEK);
        if (day == java.util.Calendar.SATURDAY || day == java.util.Calendar.SUNDAY) {
            GridView cells = menu.findViewById(R.id.gridView);
            for (int i = 0; i < cells.getAdapter().getCount(); i++)
                if (((MenuItem) cells.getAdapter().getItem(i)).ClassType == net.fentalio.vsfa.v108v.proof.WorkPlan4JMLMFActivity.class)
                    cells.performItemClick(cells.getAdapter().getView(i, null, cells), i, i);
            path.idle();   // ToastEx posts the toast to the main looper
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast("周六周日无法提报"));
            return;
        }
        Activity plan = openCell(menu, net.fentalio.vsfa.v108v.proof.WorkPlan4JMLMFActivity.class);
        android.widget.ListView week = plan.findViewById(R.id.listView);
        assertEquals(7, week.getAdapter().getCount());
        for (int i = 0; i < 7; i++)
            ((TextView) week.getAdapter().getView(i, null, week).findViewById(R.id.edtAMContent)).setText("上午计划" + i);
        week.setSelection(0);
        StartPath.idle(java.time.Duration.ofMillis(100));
        android.view.View monday = week.getChildAt(0);
        assertEquals("周一", ((TextView) monday.findViewById(R.id.txvAMWeek)).getText().toString());
        pickRegion(monday.findViewById(R.id.autoCompleteTextView_AM), "上海市", "上海市", "黄浦区");
        assertEquals("上海市上海市黄浦区", ((TextView) monday.findViewById(R.id.autoCompleteTextView_AM)).getText().toString());

        StartPath.tap(plan, R.id.btnRight);
        StartPath.idle(java.time.Duration.ZERO);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartPath.idle(java.time.Duration.ZERO);
        assertTrue(plan.isFinishing());
        assertEquals("7", DBHelper.getString("SELECT COUNT(0) FROM MS136_WorkRecordScore WHERE AMPlanContent LIKE '上午计划%'"));
        String tid = DBHelper.getStringByArgs("SELECT TID FROM MS136_WorkRecordScore WHERE AMPlanContent = ?", "上午计划0");
        path.upload(() -> !ServerState.rows("MS136_WorkRecordScore", java.util.Map.of("TID", tid)).isEmpty());
        assertEquals("上海市 上海市 黄浦区", ServerState.rows("MS136_WorkRecordScore", java.util.Map.of("TID", tid)).get(0).get("AMPlanAddress").getAsString());
    }

    /**
     * A rule on the Work tab itself (RS177 menu position 1: xs01's 门店陈列举证, one proof a day): its tile opens the
     * day's list, which opens the capture at once while none is made; saved with a photo, the list shows it and
     * refuses a second one (今日已举证1/1次).
     */
    @Test
    public void aWorkTabRuleListsTheDaysProofsUpToItsLimit() {
        MainManagerActivity main = path.startAs("xs01");
        Activity list = path.open(path.clickTile(main, "门店陈列举证"));
        assertEquals(net.fentalio.vsfa.v108v.proof.WorkProofInListActivity.class, list.getClass());
        assertEquals("门店陈列举证列表", ((TextView) list.findViewById(R.id.txvTitle)).getText().toString());
        Intent captureIntent = path.nextActivity();
        assertEquals(WorkProofInActivity.class.getName(), captureIntent.getComponent().getClassName());
        Activity capture = path.open(captureIntent);
        StartPath.type(capture, R.id.edtMark, "端架陈列");
        String tid = photographAndSave(capture);
        list.finish();

        // back on the main screen (it resumes), the tile is tapped again
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        Activity again = path.open(path.clickTile(main, "门店陈列举证"));
        android.widget.ListView rows = again.findViewById(R.id.lv_proofInList);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("端架陈列", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txvRemark)).getText().toString());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("今日已举证1/1次"));
        assertEquals(android.view.View.GONE, again.findViewById(R.id.btnRight).getVisibility());
        assertEquals("e1700000-0000-4000-8000-000000000203", DBHelper.getStringByArgs("SELECT ClockOutRuleID FROM MS135_ClockOutRecord WHERE TID = ?", tid));
        path.upload(() -> !ServerState.rows("MS135_ClockOutRecord", java.util.Collections.singletonMap("TID", tid)).isEmpty());
    }

    /** Taps the address field and, in the region tree (SS16) it drops down, each level's node down to the leaf. */
    private void pickRegion(android.view.View field, String... nodes) {
        StartPath.tap(field);
        StartPath.idle(java.time.Duration.ZERO);
        android.widget.PopupWindow tree = shadowOf(path.app).getLatestPopupWindow();
        for (int level = 0; level < nodes.length; level++) {
            android.widget.ListView column = StartPath.findAll(tree.getContentView(), android.widget.ListView.class).get(level);
            for (int i = 0; i < column.getAdapter().getCount(); i++)
                if (StartPath.texts(column.getAdapter().getView(i, null, column)).contains(nodes[level])) {
                    column.performItemClick(column.getAdapter().getView(i, null, column), i, i);
                    break;
                }
            StartPath.idle(java.time.Duration.ZERO);
        }
    }
}
