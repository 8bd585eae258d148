package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.type04.ManagerDownOraganzationThreadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import stubs.server.ServerState;

/**
 * More step types of a visit, as xs01 goes through them in the 门店拜访 template: the finish step's
 * customer to-dos ticked as handled, the level upgrade with its condition and proof photo. The rows in the app's
 * DB and their upload on the stand-in server. The phone's camera gives a real JPEG (JpegCamera).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)
public class VisitMoreStepsTest extends VisitFlowBase {
    private final VisitStepsTest visit = new VisitStepsTest(tiles);

    @Before
    public void setUpCamera() throws Exception {
        PhotoAndCameraJobsTest.backCamera(new java.awt.Color(200, 120, 40));
    }

    @After
    public void tearDownCamera() {
        ShadowCamera.clearCameraInfo();
    }

    /** The today-visit of a downloaded store (重点关注客户) holds its customer group's care step (RS28, permission 09): the value typed in is saved;
     *  its item marked for review (MS50 Review 1) shows that value again at the store's next visit (MS77). */
    @Test
    public void theCareStepOfATodayVisitSavesTheValueTypedIn() {
        ServerState.upload("MS50_CPRItem", Map.of("TID", "50000000-0000-4000-8000-0000000005b1", "Review", "1"));
        MainManagerActivity main = login("xs01");
        FragmentActivity work = (FragmentActivity) todayVisitOfADownloadedCustomer(main, "联华便利店");
        assertEquals("拍照", String.valueOf(VisitStepsTest.find(VisitStepsTest.fragment(work, "BeginVisitFragment"), R.id.imgTakePhoto).getContentDescription()));   // the door photo
        visit.step(work, "货架陈列");
        ExpandableListView objects = (ExpandableListView) VisitStepsTest.find(VisitStepsTest.fragment(work, "CprFragment"), R.id.listView);
        assertEquals("[＋] 冰红茶货架", StartPath.texts(objects.getChildAt(0)).get(0));
        objects.performItemClick(objects.getChildAt(0), 0, objects.getExpandableListAdapter().getGroupId(0));   // opens the object: its KPI 排面数
        tiles.idle();
        View kpi = objects.getChildAt(1);
        assertTrue(StartPath.texts(kpi).toString(), StartPath.texts(kpi).contains("排面数"));
        ((EditText) kpi.findViewById(R.id.editText1)).setText("8");
        tiles.idle();
        saveVisit(work);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS23_Visit WHERE CustomerID = ?", "c0000000-0000-4000-8000-000000000002");
        assertEquals("8", DBHelper.getStringByArgs("SELECT ItemValue FROM MS52_CPRCollect WHERE VisitRecordID = ? AND CPRItemName = '排面数'", visitId));
        assertEquals("冰红茶货架", DBHelper.getStringByArgs("SELECT Object1Name FROM MS52_CPRCollect WHERE VisitRecordID = ?", visitId));
        tiles.upload(() -> !ServerState.rows("MS52_CPRCollect", Map.of("VisitRecordID", visitId)).isEmpty());
        assertEquals("8", ServerState.rows("MS52_CPRCollect", Map.of("VisitRecordID", visitId)).get(0).get("ItemValue").getAsString());
        todayScreen.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);   // back on the main screen

        work = (FragmentActivity) todayVisitOfADownloadedCustomer(main, "联华便利店");
        visit.step(work, "货架陈列");
        objects = (ExpandableListView) VisitStepsTest.find(VisitStepsTest.fragment(work, "CprFragment"), R.id.listView);
        objects.performItemClick(objects.getChildAt(0), 0, objects.getExpandableListAdapter().getGroupId(0));
        tiles.idle();
        assertEquals("8", ((EditText) objects.getChildAt(1).findViewById(R.id.editText1)).getText().toString());
        todayScreen.pause().stop().destroy();
    }

    /** 货架陈列: 排面数 typed in and the object closed, then reopened and the value cleared: reopened again it stays empty and the visit saves no value. */
    @Test
    public void aCareValueClearedAfterTheObjectWasClosedStaysClearedAndIsNotSaved() {
        MainManagerActivity main = login("xs01");
        FragmentActivity work = (FragmentActivity) todayVisitOfADownloadedCustomer(main, "联华便利店");
        visit.step(work, "货架陈列");
        ExpandableListView objects = (ExpandableListView) VisitStepsTest.find(VisitStepsTest.fragment(work, "CprFragment"), R.id.listView);
        for (String typed : new String[]{"8", ""}) {
            objects.performItemClick(objects.getChildAt(0), 0, objects.getExpandableListAdapter().getGroupId(0));   // opens the object
            tiles.idle();
            ((EditText) objects.getChildAt(1).findViewById(R.id.editText1)).setText(typed);
            tiles.idle();
            objects.performItemClick(objects.getChildAt(0), 0, objects.getExpandableListAdapter().getGroupId(0));   // closes it
            tiles.idle();
        }
        objects.performItemClick(objects.getChildAt(0), 0, objects.getExpandableListAdapter().getGroupId(0));
        tiles.idle();
        assertEquals("", ((EditText) objects.getChildAt(1).findViewById(R.id.editText1)).getText().toString());
        saveVisit(work);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS23_Visit WHERE CustomerID = ?", "c0000000-0000-4000-8000-000000000002");
        assertNotNull(visitId);
        assertEquals(null, DBHelper.getStringByArgs("SELECT ItemValue FROM MS52_CPRCollect WHERE VisitRecordID = ?", visitId));
        todayScreen.pause().stop().destroy();
    }

    /** 结束拜访 lists the customer's open to-do (MS258); ticked, the save marks it handled (03) with its log row. */
    @Test
    public void aCustomerToDoTickedAtTheFinishStepIsSavedHandledAndUploaded() {
        FragmentActivity work = visit.startVisit("门店拜访");
        visit.step(work, "结束拜访");
        View finish = VisitStepsTest.fragment(work, "FinishVisitFragment");
        ListView comments = (ListView) VisitStepsTest.find(finish, R.id.customer_comment_list);
        assertNotNull("the to-do list is shown", comments);
        assertEquals(1, comments.getAdapter().getCount());
        View row = comments.getAdapter().getView(0, null, comments);
        CheckBox todo = row.findViewById(R.id.txvInfo);
        assertEquals("店主配合，陈列位置好", todo.getText().toString());
        StartPath.tap(comments.getChildAt(0).findViewById(R.id.txvInfo));   // the row on screen
        path.idle();
        visit.save(work);

        String comment = "25800000-0000-4000-8000-000000000001";
        assertEquals("03", DBHelper.getStringByArgs("SELECT Status FROM MS258_CusComment WHERE TID = ?", comment));
        assertEquals("01", DBHelper.getStringByArgs("SELECT BeforeStatus FROM TS105_CusCommentLog WHERE CusCommentID = ?", comment));
        assertEquals("03", DBHelper.getStringByArgs("SELECT AfterStatus FROM TS105_CusCommentLog WHERE CusCommentID = ?", comment));
        path.upload(() -> !ServerState.rows("TS105_CusCommentLog", Map.of("CusCommentID", comment)).isEmpty());
        assertEquals("03", ServerState.rows("MS258_CusComment", Map.of("TID", comment)).get(0).get("Status").getAsString());
    }

    /** 客户升级: the condition 月销量满100箱 (to 金牌客户) and a proof photo from the camera; the save keeps the request (01) and its photo. */
    @Test
    public void aLevelUpgradeWithItsConditionAndProofPhotoIsSavedAndUploaded() {
        FragmentActivity work = visit.startVisit("门店拜访");
        visit.step(work, "客户升级");
        View upgrade = VisitStepsTest.fragment(work, "CustomerLevelUpgradeFragment");
        LinearLayout rows = (LinearLayout) VisitStepsTest.find(upgrade, android.R.id.list);
        GridView conditions = rows.getChildAt(0).findViewById(R.id.gridView1);
        assertTrue(StartPath.texts(rows.getChildAt(0)).toString(), StartPath.texts(rows.getChildAt(0)).contains("金牌客户"));
        conditions.getAdapter().getView(0, null, conditions).findViewById(android.R.id.text1).performClick();   // 月销量满100箱
        path.idle();

        GridView photos = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.gridView1);
        assertEquals("拍照", StartPath.tapRow(photos, 0).findViewById(R.id.imageView).getContentDescription());   // the take-photo cell
        path.photoFromCamera(work);
        path.idle();
        assertEquals(2, photos.getAdapter().getCount());   // the photo and the take-photo cell

        visit.step(work, "结束拜访");
        visit.save(work);

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", visit.customer);
        assertEquals("C", DBHelper.getStringByArgs("SELECT CustomerLevelKey FROM MS288_CusLevelUpRecord WHERE WorkRecordID = ?", visitId));
        assertEquals("月销量满100箱", DBHelper.getStringByArgs("SELECT UpTag FROM MS288_CusLevelUpRecord WHERE WorkRecordID = ?", visitId));
        assertEquals("01", DBHelper.getStringByArgs("SELECT AuditStatus FROM MS288_CusLevelUpRecord WHERE WorkRecordID = ?", visitId));
        String photo = DBHelper.getStringByArgs("SELECT PhotoURL FROM TS123_CusLevelUpPic WHERE MS288ID = ?", visitId);
        assertNotNull(photo);
        path.upload(() -> !ServerState.rows("TS123_CusLevelUpPic", Map.of("MS288ID", visitId)).isEmpty());
        assertEquals("月销量满100箱", ServerState.rows("MS288_CusLevelUpRecord", Map.of("TID", visitId)).get(0).get("UpTag").getAsString());
    }

    /** 客户升级 of a 金牌客户 (the top level) when 金牌 has no condition: the lower levels are no upgrade, none is offered. */
    @Test
    public void aTopLevelCustomerWithoutConditionsIsOfferedNoLowerLevel() {
        ServerState.upload("MS07_Customer", Map.of("TID", "c0000000-0000-4000-8000-000000000005", "CustomerLevelKey", "C"));
        ServerState.upload("CM21_CusLevelUp", Map.of("TID", "21000000-0000-4000-8000-0000000000b1", "IsDelete", "1"));   // 月销量满100箱
        FragmentActivity work = visit.startVisit("门店拜访");
        assertEquals("c0000000-0000-4000-8000-000000000005", visit.customer);   // 人民广场便利店
        visit.step(work, "客户升级");
        View upgrade = VisitStepsTest.fragment(work, "CustomerLevelUpgradeFragment");
        assertEquals(java.util.List.of("没有可用的升级选项"), StartPath.texts(VisitStepsTest.find(upgrade, android.R.id.list)));
    }

    /** 单店销量上报 (24) of an organisation's manager (zg01): the dealer 华东销售部 picked, 2 of the first product; the save keeps the order with its dealer, line and total. */
    @Test
    public void theSalesReportStepSavesTheOrderOfThePickedDealerAndProduct() {
        FragmentActivity work = visit.startVisit("zg01", "销量上报拜访");
        visit.step(work, "单店销量上报");
        View report = VisitStepsTest.fragment(work, "OrderFragment_JML_XLSB");
        VisitStepsTest.find(report, R.id.txvSelectOrg).performClick();   // 选择经销商: the leaves under the manager's organisation
        Intent request = path.nextActivity();
        Activity dealers = tiles.settle(path.open(request));
        ListView leaves = dealers.findViewById(android.R.id.list);
        int dealer = positionOf(leaves, node -> "华东销售部".equals(((net.fentalio.vsfa.v003v.component.TreeNode) node).getName()));
        leaves.performItemClick(leaves.getAdapter().getView(dealer, null, leaves), dealer, dealer);
        path.returnResult(work, request, dealers);
        assertEquals("华东销售部", ((TextView) VisitStepsTest.find(report, R.id.txvSelectOrg)).getText().toString());

        VisitStepsTest.find(report, R.id.btn_add_product).performClick();   // the dealer's products
        request = path.nextActivity();
        Activity pick = tiles.settle(path.open(request));
        ((ListView) pick.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        pick.findViewById(R.id.btnRight).performClick();
        path.returnResult(work, request, pick);
        tiles.idle();
        ListView lines = (ListView) VisitStepsTest.find(report, R.id.new_lv_order_list);
        ((EditText) lines.getChildAt(0).findViewById(R.id.edt_Small_count)).setText("2");
        tiles.idle();

        visit.step(work, "结束拜访");
        work.findViewById(R.id.btnRight).performClick();
        path.waitUntil(() -> {   // the scored template: the code-item tip → 继续保存, 当前无评分,确定保存? → 确定
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            if (!work.isFinishing() && d instanceof net.fentalio.vsfa.v126v.must_sell.CodeItemTipDialog && d.isShowing())
                d.findViewById(R.id.btnConfirm).performClick();
            else if (!work.isFinishing() && d instanceof android.app.AlertDialog && d.isShowing() && StartPath.texts(d.getWindow().getDecorView()).toString().contains("当前无评分"))
                ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            return work.isFinishing();
        });

        String visitId = DBHelper.getStringByArgs("SELECT TID FROM MS140_WorkRecord WHERE CustomerID = ?", visit.customer);
        String order = DBHelper.getStringByArgs("SELECT TID FROM MS30_Order WHERE VisitRecordID = ?", visitId);
        assertNotNull(order);
        assertEquals("o0000000-0000-4000-8000-000000000002", DBHelper.getStringByArgs("SELECT DealerID FROM MS30_Order WHERE TID = ?", order));
        assertEquals("2", DBHelper.getStringByArgs("SELECT Count FROM TS08_OrderDetail WHERE OrderID = ?", order));
        tiles.upload(() -> !ServerState.rows("TS08_OrderDetail", Map.of("OrderID", order)).isEmpty());
        assertEquals("o0000000-0000-4000-8000-000000000002", ServerState.rows("MS30_Order", Map.of("TID", order)).get(0).get("DealerID").getAsString());
        assertEquals("90.00", ServerState.rows("MS30_Order", Map.of("TID", order)).get(0).get("TotalSum").getAsString());   // 2 × 45.00
    }

    /** 巡店检核 (04) offline: 离线下载管理 → 组织: a parent's 下一级 opens its level, 总部 in the level bar goes back up; it downloads 华东销售部's stores (the service, as the system runs it) into the organisation's own DB; the offline tab lists them and visits one. */
    @Test
    public void inspectionVisitOfAStoreOfAnOrganisationDownloadedForOffline() {
        String south = "o0000000-0000-4000-8000-000000000003";   // 华南销售部 under 总部, 广州办事处 under it
        ServerState.upload("MS03_Organization", Map.of("TID", south, "OrgName", "华南销售部", "ParentID", "o0000000-0000-4000-8000-000000000001", "IsEnabled", "1", "IsDelete", "0"));
        ServerState.upload("MS03_Organization", Map.of("TID", "o0000000-0000-4000-8000-000000000004", "OrgName", "广州办事处", "ParentID", south, "IsEnabled", "1", "IsDelete", "0"));
        MainManagerActivity main = login("xs01");
        FragmentActivity inspection = (FragmentActivity) openTile(main, "巡店检核");
        assertTrue(((android.widget.RadioButton) inspection.findViewById(R.id.btnOnLine)).isChecked());   // the online page shown first
        StartPath.tap(inspection, R.id.btnOffLine);   // 离线
        tiles.idle();
        View offline = VisitStepsTest.fragment(inspection, "WorkType04OffLineFragment");
        assertEquals("下载", offline.findViewById(R.id.imgBtnOne).getContentDescription());
        StartPath.tap(offline.findViewById(R.id.imgBtnOne));   // 离线下载管理
        Intent request = path.nextActivity();
        FragmentActivity manage = (FragmentActivity) tiles.settle(path.open(request));
        assertTrue(((android.widget.RadioButton) manage.findViewById(R.id.btnDown)).isChecked());   // 已下载, its first page
        StartPath.tap(manage, R.id.btnOraganization);   // 组织: the organisations under the user's root
        tiles.idle();
        View orgPage = VisitStepsTest.fragment(manage, "ManagerSelectOrganizationDownFragment");
        ListView orgs = (ListView) VisitStepsTest.find(orgPage, R.id.listView);
        View down = orgs.getChildAt(positionOf(orgs, node -> "华南销售部".equals(String.valueOf(((ITreeNode) node).getName())))).findViewById(R.id.imgDownLoad);
        assertEquals("下一级", down.getContentDescription());
        StartPath.tap(down);   // 华南销售部's level: 广州办事处
        assertEquals("广州办事处", String.valueOf(((ITreeNode) orgs.getItemAtPosition(0)).getName()));
        StartPath.tap(((LinearLayout) VisitStepsTest.find(orgPage, R.id.linearContain)).getChildAt(0));   // 总部 in the level bar: the first level again, 华东销售部 below
        int east = positionOf(orgs, node -> "华东销售部".equals(String.valueOf(((ITreeNode) node).getName())));
        orgs.setSelection(east);
        StartPath.idle(Duration.ofMillis(100));
        View fetch = orgs.getChildAt(east - orgs.getFirstVisiblePosition()).findViewById(R.id.imgDownLoad);
        assertEquals("下载", fetch.getContentDescription());
        StartPath.tap(fetch);
        Intent download = path.waitFor(() -> {   // the download service's start (the app's other services pass by)
            Intent started = shadowOf(path.app).getNextStartedService();
            return started != null && ManagerDownOraganzationThreadService.class.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        Robolectric.buildService(ManagerDownOraganzationThreadService.class, download)
                .create().startCommand(0, 1);
        String org = "o0000000-0000-4000-8000-000000000002";
        String status = path.waitFor(() -> {   // 1 while it downloads, then 2 done or 3 failed
            String now = DBHelper.getStringByArgs("SELECT Status FROM ManagerDownOrganization WHERE TID = ?", org);
            return "2".equals(now) || "3".equals(now) ? now : null;
        });
        assertEquals("2", status);
        assertEquals("返回", manage.findViewById(R.id.btnLeft).getContentDescription());
        StartPath.tap(manage, R.id.btnLeft);
        path.returnResult(inspection, request, manage);

        ListView stores = (ListView) VisitStepsTest.find(offline, R.id.listview_customer);   // the user's organisation, downloaded: its stores
        assertEquals(4, stores.getAdapter().getCount());   // RS08: the organisation's four stores
        clickRow(stores, "好又多超市");
        saveVisit(path.open(next(WorkStepManagerActivity.class)));
        assertVisitSaved("50000000-0000-4000-8000-000000001504", "c0000000-0000-4000-8000-000000000001");
    }
}
