package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.fentalio.vsfa.v030v.main.MainManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)   // the phone's camera gives a real JPEG
public class FeeJobsTest {
    private final StartPath path = new StartPath(true);

    @Before
    public void setUp() throws Exception {
        // DBHelper keeps the first test's database in statics: a later test starts on it emptied (but for the
        // app's sync configuration, which it writes once at start), as on a new phone
        java.lang.reflect.Field context = net.fentalio.framework.db.DBHelper.class.getDeclaredField("mContext");
        context.setAccessible(true);
        if (context.get(null) != path.app)
            for (String table : net.fentalio.framework.db.DBHelper.getStringList(net.fentalio.framework.db.DBHelper.getCursorByArgs(
                    "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'"
                    + " AND name NOT IN ('android_metadata', 't_sync_object_sql_template', 't_table_metadata')", new String[0])))
                net.fentalio.framework.db.DBHelper.execSQL("DELETE FROM [" + table + "]", new Object[0]);
        // (the app's static preferences and menu cache outlive the test too: no user has logged in on this phone yet)
        if (context.get(null) != path.app) {
            net.fentalio.vsfa.v001v.common.VSfaConfig.setLastUserName("");
            net.fentalio.vsfa.v001v.common.MenuPermissionConfig.clearCache4MenuUrlAndMenuConfigMap();
        }
        path.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // the uploads that the test started (data and photos) have run before the server stops, as on a phone left online
        path.waitUntil(() -> { runServices(); return "0".equals(db("SELECT COUNT(*) FROM t_sync_task_record WHERE f_sync_type IN ('1', '3')"
                + " AND IFNULL(f_status, '0') IN ('0', '1') AND IFNULL(f_is_delete, '0') = '0'")); });
        path.tearDown();
    }

    private MainManagerActivity start(String account) {
        return path.startAs(account);
    }

    /** Clicks the "my work" tile of that name and opens the screen it starts. */
    private Activity openTile(MainManagerActivity main, String name) {
        return path.openTile(main, name);
    }

    /** 全部拜访 → the customer's row → the visit screen (the row's context menu starts the visit). */
    private Activity openVisit(MainManagerActivity main, String customerName) {
        androidx.fragment.app.FragmentActivity all = (androidx.fragment.app.FragmentActivity) openTile(main, "全部拜访");
        ListView list = path.waitFor(() -> findList(all.getWindow().getDecorView(), customerName));
        for (int i = 0; i < list.getCount(); i++) {
            if (!StartPath.texts(list.getAdapter().getView(i, null, list)).toString().contains(customerName)) continue;
            View row = rowView(list, i);
            while (shadowOf(path.app).getNextStartedActivity() != null) ;
            list.performItemClick(row, i, i);
            StartPath.idle(Duration.ZERO);
            Activity visit = path.open(path.nextActivity());
            // the template's GPS check (ValidLocationPicker) locates when its dialog's window gets the focus,
            // which the window manager gives it (Robolectric gives it to activities only); then the steps show
            android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (picker != null && picker.isShowing()) picker.getWindow().getCallback().onWindowFocusChanged(true);
            android.widget.RadioGroup tabs = visit.findViewById(R.id.radioGroup1);
            path.waitUntil(() -> tabs.getChildCount() > 0);
            return visit;
        }
        throw new AssertionError("no customer " + customerName + " in " + list.getCount());
    }

    /** The list's row view at that position (laid out as on the screen). */
    static View rowView(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The shown ListView with a row that names the text. */
    static ListView findList(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ListView) {
            ListView lv = (ListView) view;
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
                if (StartPath.texts(lv.getAdapter().getView(i, null, lv)).toString().contains(text)) return lv;
        }
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The shown view whose text is exactly that. */
    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the view that shows the text. */
    void click(Activity activity, String text) {
        View v = path.waitFor(() -> findText(activity.getWindow().getDecorView(), text));
        v.performClick();
        StartPath.idle(Duration.ZERO);
        path.show(activity);
    }

    /** Picks the item that shows the text in the newest dialog's list. */
    void pickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView(), text);
        for (int i = 0; i < list.getCount(); i++)
            if (StartPath.texts(list.getAdapter().getView(i, null, list)).toString().contains(text)) {
                list.performItemClick(rowView(list, i), i, i);
                StartPath.idle(Duration.ZERO);
                return;
            }
        throw new AssertionError("no " + text);
    }

    /** The visit's fee tab (the JMLYP fee fragment). */
    net.fentalio.vsfa.v113v.fee.jmlyp.FeeFragment feeTab(Activity visit) {
        click(visit, "费用协议");
        return path.waitFor(() -> {
            for (Fragment f : ((androidx.fragment.app.FragmentActivity) visit).getSupportFragmentManager().getFragments())
                if (f instanceof net.fentalio.vsfa.v113v.fee.jmlyp.FeeFragment && f.getView() != null)
                    return (net.fentalio.vsfa.v113v.fee.jmlyp.FeeFragment) f;
            return null;
        });
    }

    /** The customer signs with a finger on the signature screen and confirms; the signature goes back to the caller. */
    void sign(Activity caller) {
        Intent request = path.nextActivity();
        Activity pad = path.open(request);
        View view = pad.findViewById(R.id.handwritingView);
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 120, 60, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 200, 30, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 200, 30, 0));
        pad.findViewById(R.id.BtnRRight1).performClick();
        StartPath.idle(Duration.ZERO);
        path.returnResult(caller, request, pad);
    }

    /** Runs the upload and image-download services that the app started, as the phone would. */
    void runServices() {
        for (Intent service; (service = shadowOf(path.app).getNextStartedService()) != null; ) {
            String name = service.getComponent() == null ? "" : service.getComponent().getClassName();
            if (name.equals(net.fentalio.vsfa.v020v.sync.UploadService.class.getName()))
                org.robolectric.Robolectric.buildService(net.fentalio.vsfa.v020v.sync.UploadService.class, service).create().startCommand(0, 1);
            else if (name.equals(net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage.class.getName()))
                org.robolectric.Robolectric.buildService(net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage.class, service).create().startCommand(0, 1);
        }
    }

    /** Runs the upload service that the app started (as the phone would) until the server holds the row. */
    com.google.gson.JsonObject uploadedRow(String table, String tid) {
        return path.waitFor(() -> {
            runServices();
            java.util.List<com.google.gson.JsonObject> rows = stubs.server.ServerState.rows(table, java.util.Map.of("TID", tid));
            return rows.isEmpty() ? null : rows.get(0);
        });
    }

    static String db(String sql, String... args) {
        return net.fentalio.framework.db.DBHelper.getStringByArgs(sql, args);
    }

    /** Visit → 费用协议 → 添加 → 普通协议: picks the fee item, types the count, the customer signs, 保存 → 是. */
    Activity signAgreement(Activity visit, String count) {
        return signAgreement(visit, "冰柜陈列", count, add -> { });
    }

    /** The same with the fee item of that name, and more typed into the form before it is signed. */
    Activity signAgreement(Activity visit, String item, String count, java.util.function.Consumer<Activity> more) {
        net.fentalio.vsfa.v113v.fee.jmlyp.FeeFragment fee = feeTab(visit);
        StartPath.tap(fee.getView().findViewById(R.id.btnAdd));
        StartPath.idle(Duration.ZERO);
        pickInDialog("普通协议");
        Activity add = path.open(path.nextActivity());
        StartPath.tap(add, R.id.txvFeeSelectItem);
        StartPath.idle(Duration.ZERO);
        pickInDialog(item);
        android.widget.EditText countField = path.waitFor(() -> (android.widget.EditText) findById(add.findViewById(android.R.id.list), R.id.edtCount));
        countField.setText(count);
        StartPath.idle(Duration.ofSeconds(1));
        more.accept(add);
        StartPath.tap(add, R.id.layoutSignature);
        StartPath.idle(Duration.ZERO);
        sign(add);
        StartPath.tap(add, R.id.BtnRRight1);
        StartPath.idle(Duration.ZERO);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        StartPath.idle(Duration.ZERO);
        path.report();
        return add;
    }

    static View findById(View view, int id) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findById(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void aNewAgreementSignedInAVisitIsStoredAndUploaded() {
        MainManagerActivity main = start("xs01");
        Activity visit = openVisit(main, "家家乐副食店");
        Activity add = signAgreement(visit, "2");
        View month = ((ListView) add.findViewById(R.id.lsvDuiXianPlanList)).getChildAt(0);   // the plan's first month: its count and its ceiling
        assertEquals("兑现数量", String.valueOf(((android.widget.EditText) month.findViewById(R.id.edtCount)).getHint()));
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneId.of("GMT+8"));   // a plan signed from the 25th starts next month
        String first = java.time.YearMonth.from(today).plusMonths(today.getDayOfMonth() >= 25 ? 1 : 0).toString();
        assertEquals(java.util.List.of("1", first, "[4.00]", "标准上限", "4.00", "－", "＋"), StartPath.texts(month));

        assertFalse(StartPath.texts(add.findViewById(android.R.id.list)).contains("否"));   // 冰柜陈列 is no asset: no new-asset choice
        assertTrue(add.isFinishing());
        String tid = db("SELECT TID FROM MS174_FeeAgreement WHERE CustomerID = ?1 AND FeeNumber <> 'FY2026000002'", "c0000000-0000-4000-8000-000000000003");
        assertEquals("01", db("SELECT FeeStatus FROM MS174_FeeAgreement WHERE TID = ?1", tid));
        assertEquals("2", db("SELECT Count FROM TS68_FeeAgreementDtl WHERE FeeAgreementID = ?1", tid));
        assertEquals("b2000000-0000-4000-8000-000000000001", db("SELECT BlockID FROM RS140_FeeBlock WHERE FeeAgreementID = ?1", tid));
        com.google.gson.JsonObject stored = uploadedRow("MS174_FeeAgreement", tid);
        assertEquals("c0000000-0000-4000-8000-000000000003", stored.get("CustomerID").getAsString());
        assertTrue(stored.get("CusBossSignature").getAsString().length() > 0);
    }

    /** 冰柜投放 is an asset item (seed MS175, asset codes of 6): 是 (a new asset), 添加 → its code → 新增; the asset row names the code and the agreement. */
    @Test
    public void anAgreementForANewAssetKeepsItsAssetCode() {
        MainManagerActivity main = start("xs01");
        Activity visit = openVisit(main, "家家乐副食店");
        Activity add = signAgreement(visit, "冰柜投放", "1", form -> {
            View isNew = findById(form.findViewById(android.R.id.list), R.id.btnYes);
            assertEquals(java.util.List.of("新投放资产", "是", "否"), StartPath.texts((View) isNew.getParent()));
            StartPath.tap(isNew);
            StartPath.tap(form, R.id.btnAdd);
            assertEquals("请输入资产编码", ((android.widget.EditText) form.findViewById(R.id.edtCode)).getHint().toString());
            StartPath.type(form, R.id.edtCode, "zc0101");
            StartPath.tap(form, R.id.btnSure);
            ListView codes = form.findViewById(R.id.listView);
            assertEquals(java.util.List.of("1. ZC0101", "编辑", "删除"), StartPath.texts(codes.getAdapter().getView(0, null, codes)));
        });

        assertTrue(add.isFinishing());
        String tid = db("SELECT TID FROM MS174_FeeAgreement WHERE CustomerID = ?1 AND FeeNumber <> 'FY2026000002'", "c0000000-0000-4000-8000-000000000003");
        String asset = db("SELECT TID FROM MS184_Asset WHERE FeeAgreementID = ?1 AND AssetNumber = ?2", tid, "ZC0101");
        assertEquals("1", db("SELECT F01 FROM MS184_Asset WHERE TID = ?1", asset));   // a new asset
        assertEquals("f1750000-0000-4000-8000-000000000003", db("SELECT AssetTypeID FROM MS184_Asset WHERE TID = ?1", asset));
        com.google.gson.JsonObject stored = uploadedRow("MS184_Asset", asset);
        assertEquals("ZC0101", stored.get("AssetNumber").getAsString());
        assertEquals(tid, stored.get("FeeAgreementID").getAsString());
    }

    static final String SEEDED_AGREEMENT = "f1740000-0000-4000-8000-000000000001";   // tables/MS174_FeeAgreement.json

    /** 费用管理 → the agreement's row → its view. */
    Activity openSeededAgreement(MainManagerActivity main) {
        Activity list = openTile(main, "费用管理");
        assertEquals(net.fentalio.vsfa.v113v.fee.jmlyp.FeeManagerListActivity.class, list.getClass());
        ListView rows = path.waitFor(() -> findList(list.getWindow().getDecorView(), "FY2026000001"));
        int position = 0;
        while (!StartPath.texts(rows.getAdapter().getView(position, null, rows)).toString().contains("FY2026000001")) position++;
        View status = rows.getAdapter().getView(position, null, rows).findViewById(R.id.txvStatus);
        assertEquals(java.util.List.of("状态", "已提报待审核"), StartPath.texts((View) status.getParent()));
        StartPath.tapRow(rows, position);
        StartPath.idle(Duration.ZERO);
        return path.open(path.nextActivity());
    }

    /** The view's 更多 → the menu item of that name. */
    void more(Activity view, String item) {
        StartPath.tap(view, R.id.BtnRRight1);
        StartPath.idle(Duration.ZERO);
        android.widget.PopupWindow menu = shadowOf(path.app).getLatestPopupWindow();
        findText(menu.getContentView(), item).performClick();
        StartPath.idle(Duration.ZERO);
    }

    @Test
    public void theFeeTileListsTheAgreementsAndOneIsViewedAndDeleted() {
        MainManagerActivity main = start("xs01");
        Activity view = openSeededAgreement(main);
        assertEquals(net.fentalio.vsfa.v113v.fee.jmlyp.FeeViewActivity.class, view.getClass());
        assertTrue(StartPath.texts(view.getWindow().getDecorView()).toString(), StartPath.texts(view.getWindow().getDecorView()).contains("冰柜陈列"));
        path.waitUntil(() -> !view.findViewById(R.id.txvFeeStartDate).hasOnClickListeners());   // read-only: the dates pick nothing
        assertFalse(StartPath.texts(view.findViewById(R.id.lsvDuiXianPlanList)).contains("标准上限"));   // the view hides the months' ceiling with its label

        more(view, "删除");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        StartPath.idle(Duration.ZERO);

        assertTrue(view.isFinishing());
        assertEquals("1", db("SELECT IsDelete FROM MS174_FeeAgreement WHERE TID = ?1", SEEDED_AGREEMENT));
        path.waitUntil(() -> "1".equals(uploadedRow("MS174_FeeAgreement", SEEDED_AGREEMENT).get("IsDelete").getAsString()));
    }

    @Test
    public void anAgreementIsEditedWithANewCount() {
        MainManagerActivity main = start("xs01");
        Activity view = openSeededAgreement(main);
        more(view, "编辑");
        Activity edit = path.open(path.nextActivity());
        android.widget.EditText countField = path.waitFor(() -> (android.widget.EditText) findById(edit.findViewById(android.R.id.list), R.id.edtCount));
        assertEquals("2", countField.getText().toString());
        countField.setText("4");
        StartPath.idle(Duration.ofSeconds(1));
        StartPath.tap(edit, R.id.BtnRRight1);
        StartPath.idle(Duration.ZERO);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        StartPath.idle(Duration.ZERO);
        path.report();

        assertTrue(edit.isFinishing());
        String tid = db("SELECT FeeAgreementID FROM TS68_FeeAgreementDtl WHERE IsDelete = 0 AND Count = '4'");
        assertEquals("0", db("SELECT IsDelete FROM MS174_FeeAgreement WHERE TID = ?1", tid));
        assertEquals("c0000000-0000-4000-8000-000000000002", uploadedRow("MS174_FeeAgreement", tid).get("CustomerID").getAsString());
    }

    @Test
    public void anExclusiveAgreementIsSignedInAVisitViewedAndEdited() {
        MainManagerActivity main = start("xs01");
        Activity visit = openVisit(main, "家家乐副食店");
        StartPath.tap(feeTab(visit).getView().findViewById(R.id.btnAdd));
        StartPath.idle(Duration.ZERO);
        pickInDialog("专属协议");
        Intent addRequest = path.nextActivity();
        Activity add = path.open(addRequest);
        StartPath.idle(Duration.ofSeconds(1));
        path.show(add);
        StartPath.tap(path.<View>waitFor(() -> add.findViewById(R.id.layoutSignature)));
        StartPath.idle(Duration.ZERO);
        sign(add);
        click(add, "专属堆头");
        path.waitFor(() -> findById(add.getWindow().getDecorView(), R.id.canCollect)).performClick();
        StartPath.idle(Duration.ZERO);
        assertFalse(StartPath.texts(add.getWindow().getDecorView()).contains("否"));         // 专属堆头 is no asset: no new-asset choice
        stackCount(add).setText("1");
        saveExclusive(add);

        String special = db("SELECT TID FROM MS355_SpecialFee WHERE CustomerID = ?1", "c0000000-0000-4000-8000-000000000003");
        String fee = db("SELECT FeeAgreementID FROM RS154_SpecialFee_Fee WHERE SpecialFeeID = ?1", special);
        assertEquals("f1750000-0000-4000-8000-000000000002", db("SELECT FeeItemID FROM TS68_FeeAgreementDtl WHERE FeeAgreementID = ?1", fee));
        assertEquals("01", uploadedRow("MS355_SpecialFee", special).get("SpecialType").getAsString());

        // the visit's fee tab lists it; its row opens the exclusive agreement's view
        path.returnResult(visit, addRequest, add);
        String number = db("SELECT FeeNumber FROM MS355_SpecialFee WHERE TID = ?1", special);
        net.fentalio.vsfa.v113v.fee.jmlyp.FeeFragment tab = feeTab(visit);
        ListView rows = path.waitFor(() -> findList(tab.getView(), number));
        int position = 0;
        while (!StartPath.texts(rows.getAdapter().getView(position, null, rows)).toString().contains(number)) position++;
        rowView(rows, position).findViewById(R.id.layout_Detail).performClick();
        StartPath.idle(Duration.ZERO);
        Activity view = path.open(path.nextActivity());
        assertEquals(net.fentalio.vsfa.v113v.fee.jmlyp.special.FeeSpecialViewActivity.class, view.getClass());
        path.waitUntil(() -> StartPath.texts(view.getWindow().getDecorView()).contains("专属费用详情(家家乐副食店)"));

        // 编辑 (the agreement still waits for review): 2 stacks instead of 1, saved and uploaded
        view.findViewById(R.id.btnRight).performClick();
        StartPath.idle(Duration.ZERO);
        Intent editRequest = path.nextActivity();
        Activity edit = path.open(editRequest);
        StartPath.idle(Duration.ofSeconds(1));
        click(edit, "专属堆头");
        assertEquals(1, Double.parseDouble(stackCount(edit).getText().toString()), 0.001);
        stackCount(edit).setText("2");
        saveExclusive(edit);
        // saved anew in place of the old one, which is deleted
        assertEquals("1", db("SELECT IsDelete FROM MS355_SpecialFee WHERE TID = ?1", special));
        String renewed = db("SELECT TID FROM MS355_SpecialFee WHERE IsDelete = 0 AND CustomerID = ?1", "c0000000-0000-4000-8000-000000000003");
        String edited = db("SELECT FeeAgreementID FROM RS154_SpecialFee_Fee WHERE IsDelete = 0 AND SpecialFeeID = ?1", renewed);
        assertEquals(2, Double.parseDouble(db("SELECT Count FROM TS68_FeeAgreementDtl WHERE FeeAgreementID = ?1", edited)), 0.001);
        assertEquals("01", uploadedRow("MS355_SpecialFee", renewed).get("SpecialType").getAsString());
        path.waitUntil(() -> "1".equals(uploadedRow("MS355_SpecialFee", special).get("IsDelete").getAsString()));
    }

    /** A month's count edited by hand in the exclusive form stays, and the total with it, when a remark is typed. */
    @Test
    public void anExclusiveAgreementKeepsAMonthEditedBeforeTheRemark() {
        MainManagerActivity main = start("xs01");
        Activity visit = openVisit(main, "家家乐副食店");
        StartPath.tap(feeTab(visit).getView().findViewById(R.id.btnAdd));
        StartPath.idle(Duration.ZERO);
        pickInDialog("专属协议");
        Activity add = path.open(path.nextActivity());
        StartPath.idle(Duration.ofSeconds(1));
        path.show(add);
        click(add, "专属堆头");
        path.waitFor(() -> findById(add.getWindow().getDecorView(), R.id.canCollect)).performClick();
        StartPath.idle(Duration.ZERO);
        stackCount(add).setText("1");
        StartPath.idle(Duration.ofSeconds(1));
        ListView plan = (ListView) findById(add.getWindow().getDecorView(), R.id.lsvDuiXianPlanList);
        android.widget.EditText month = rowView(plan, 0).findViewById(R.id.edtCount);
        month.setText("0");
        StartPath.idle(Duration.ZERO);
        String total = ((android.widget.TextView) findById(add.getWindow().getDecorView(), R.id.txvProductCount)).getText().toString();
        ((android.widget.EditText) findById(add.getWindow().getDecorView(), R.id.edtFeeItemRemark)).setText("靠近收银台");
        StartPath.idle(Duration.ofSeconds(1));
        assertEquals(0, Double.parseDouble(((android.widget.EditText) rowView(plan, 0).findViewById(R.id.edtCount)).getText().toString()), 0.001);
        assertEquals(total, ((android.widget.TextView) findById(add.getWindow().getDecorView(), R.id.txvProductCount)).getText().toString());
    }

    /** The count field of the exclusive form's 专属堆头 page. */
    android.widget.EditText stackCount(Activity form) {
        return path.waitFor(() -> (android.widget.EditText) findById(form.getWindow().getDecorView(), R.id.edtCount));
    }

    /** The exclusive form's 保存 → 是 (after the count typed has been taken): the form closes. */
    void saveExclusive(Activity form) {
        StartPath.idle(Duration.ofSeconds(1));
        form.findViewById(R.id.btnRight).performClick();
        StartPath.idle(Duration.ZERO);
        path.report();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        StartPath.idle(Duration.ZERO);
        path.report();
        assertTrue(form.isFinishing());
    }

    /** Review tile → the agreement's row → its review screen (its months beside their labels) → the decision button → confirmed: the review list. */
    Activity review(MainManagerActivity main, String tile, String customer, int button, String confirm) {
        return review(main, tile, customer, button, confirm, view -> { });
    }

    /** The same, with more looked at on the review screen before the decision. */
    Activity review(MainManagerActivity main, String tile, String customer, int button, String confirm, java.util.function.Consumer<Activity> look) {
        Activity list = openTile(main, tile);
        assertTrue(((android.widget.RadioButton) list.findViewById(R.id.btn0)).isChecked());   // the tab it lists first is ticked: 待审核
        net.fentalio.vsfa.v003v.component.RecyclerListView rows = list.findViewById(android.R.id.list);
        int position = path.waitFor(() -> {
            for (int i = 0; rows.getListAdapter() != null && i < rows.getListAdapter().getCount(); i++)
                if (StartPath.texts(rows.getListAdapter().getView(i, null, rows)).toString().contains(customer)) return i;
            return null;
        });
        while (shadowOf(path.app).getNextStartedActivity() != null) ;   // screens the main screen started meanwhile
        rows.performItemClick(null, position, position);
        Activity view = path.open(path.nextActivity());
        path.waitUntil(() -> !view.findViewById(R.id.edtAmount).isEnabled());   // the review screen is read-only
        assertFalse(view.findViewById(R.id.txvCustomerName).hasOnClickListeners());
        assertEquals(java.util.List.of("开始日期", "2026年12月"), StartPath.texts((View) view.findViewById(R.id.txvFeeStartDate).getParent()));
        assertEquals(java.util.List.of("结束日期", "2026年12月"), StartPath.texts((View) view.findViewById(R.id.txvFeeEndDate).getParent()));
        look.accept(view);
        assertEquals(java.util.List.of("不通过", "通过"), StartPath.texts(view.findViewById(R.id.layoutApproval)));   // the decision buttons' words
        StartPath.tap(view, button);
        StartPath.idle(Duration.ZERO);
        path.waitFor(() -> findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm)).performClick();
        path.waitUntil(view::isFinishing);
        return list;
    }

    static String storedStatus(String tid) {
        for (com.google.gson.JsonObject r : stubs.server.ServerState.records("FeeAgreement.GetFeeAgreement"))
            if (tid.equals(r.get("TID").getAsString())) return r.get("FeeStatus").getAsString();
        return null;
    }

    @Test
    public void theFirstReviewPassesAWaitingAgreement() {
        MainManagerActivity main = start("zg01");
        Activity list = review(main, "费用审核", "好又多超市", R.id.btnPass, "可以通过", view -> {
            // the agreement's photo, downloaded from the server, opens full size from the photo grid
            java.io.File photo = net.fentalio.vsfa.v001v.common.VSfaConfig.getImageSDFile("fee/FY2026000101.jpg");
            path.waitUntil(() -> { runServices(); return photo.exists(); });
            GridView photos = view.findViewById(R.id.gridView1);
            assertEquals(1, photos.getAdapter().getCount());
            StartPath.tapRow(photos, 0);
            Intent big = path.nextActivity();
            assertEquals(net.fentalio.vsfa.v001v.common.ShowBigPicActivity.class.getName(), big.getComponent().getClassName());
            assertTrue(String.valueOf(big.getExtras()), String.valueOf(big.getExtras()).contains(photo.getAbsolutePath()));
        });
        assertEquals("03", storedStatus("f1740000-0000-4000-8000-000000000101"));
        assertEquals("审核通过", ((android.widget.TextView) list.findViewById(R.id.btn1)).getText().toString());
        StartPath.tap(list, R.id.btn1);                                     // the agreements the first review passed
        net.fentalio.vsfa.v003v.component.RecyclerListView rows = list.findViewById(android.R.id.list);
        path.waitUntil(() -> rows.getListAdapter().getCount() == 2);
        String shown = StartPath.texts(rows.getListAdapter().getView(0, null, rows)) + "" + StartPath.texts(rows.getListAdapter().getView(1, null, rows));
        assertTrue(shown, shown.contains("好又多超市") && shown.contains("家家乐副食店"));
    }

    @Test
    public void theReviewSearchTakesTheLastThreeDays() {
        MainManagerActivity main = start("zg01");
        Activity list = openTile(main, "费用审核");
        assertEquals("搜索", ((android.widget.TextView) list.findViewById(R.id.btnSearch)).getText().toString());
        StartPath.tap(list, R.id.btnSearch);
        StartPath.idle(Duration.ZERO);
        android.app.Dialog search = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        search.findViewById(R.id.btn_quick_select_date1).performClick();  // 近3天: from three days ago to today
        String end = ((android.widget.TextView) search.findViewById(R.id.btn_end_time)).getText().toString();
        assertEquals(end, java.time.LocalDate.parse(end).minusDays(3).toString(), ((android.widget.TextView) search.findViewById(R.id.btn_start_time)).getText().toString());
    }

    @Test
    public void theSecondReviewRefusesAnAgreementTheFirstPassed() {
        MainManagerActivity main = start("zg01");
        review(main, "费用复核", "家家乐副食店", R.id.btnNoPass, "不通过");
        assertEquals("05", storedStatus("f1740000-0000-4000-8000-000000000102"));
    }

    /** Visit of 家家乐副食店 → 费用协议 → the effective agreement's photo: its document screen, once the document is downloaded. */
    Activity openDocument() {
        MainManagerActivity main = start("xs01");
        Activity visit = openVisit(main, "家家乐副食店");
        net.fentalio.vsfa.v113v.fee.jmlyp.FeeFragment fee = feeTab(visit);
        ListView rows = path.waitFor(() -> findList(fee.getView(), "FY2026000002"));
        View row = path.waitFor(() -> rows.getChildCount() > 0 ? rows.getChildAt(0) : null);
        assertEquals(java.util.List.of("状态", "已生效"), StartPath.texts((View) row.findViewById(R.id.txvStatus).getParent()));
        View photo = row.findViewById(R.id.imgFeePic);   // the agreement's photo opens its document
        assertEquals("协议照片", photo.getContentDescription().toString());
        StartPath.tap(photo);
        StartPath.idle(Duration.ZERO);
        Activity doc = path.open(path.nextActivity());
        assertEquals(net.fentalio.vsfa.v113v.fee.FeeDocViewActivity.class, doc.getClass());
        // the document is downloaded from the server's photos
        java.io.File file = net.fentalio.vsfa.v001v.common.VSfaConfig.getImageSDFile("fee/FY2026000002.jpg");
        path.waitUntil(() -> { runServices(); return file.exists(); });
        return doc;
    }

    @Test
    public void theElectronicAgreementOfAnEffectiveAgreementIsShownAndShared() {
        Activity doc = openDocument();
        doc.findViewById(R.id.btnRight).performClick();
        StartPath.idle(Duration.ZERO);
        Intent share = path.nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    /** The document (600×800, wider than the 360-pixel screen) is shown at the screen's width and its own proportion. */
    @Test
    public void theDownloadedDocumentKeepsItsProportion() {
        Activity doc = openDocument();
        View image = doc.findViewById(R.id.imageView);
        path.waitUntil(() -> image.getLayoutParams().height > 0);
        assertEquals(net.fentalio.framework.utils.ScreenUtils.getWidthPixels() * 800 / 600, image.getLayoutParams().height);
    }

    /** The label before the view in its row or group. */
    static String label(View view) {
        return ((android.widget.TextView) StartPath.labelOf(view)).getText().toString();
    }

    /** Taps the field under its label and picks the item in its list. */
    void choose(Activity form, int field, String label, String item) {
        assertEquals(label, label(form.findViewById(field)));
        StartPath.tap(form, field);
        StartPath.idle(Duration.ZERO);
        pickInDialog(item);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog.isShowing() && dialog.findViewById(android.R.id.button1) != null) dialog.findViewById(android.R.id.button1).performClick();
        StartPath.idle(Duration.ZERO);
        assertEquals(item, ((android.widget.TextView) form.findViewById(field)).getText().toString());
    }

    /** Taps a photo slot's take-photo cell under its label; the photo panel takes one picture with the phone's camera. */
    void takePhoto(Activity form, int slot, String label) {
        View group = ((androidx.fragment.app.FragmentActivity) form).getSupportFragmentManager().findFragmentById(slot).getView();
        assertEquals(label, label(group));
        android.widget.GridView cells = group.findViewById(R.id.gridView1);
        StartPath.tapRow(cells, 0);
        StartPath.idle(Duration.ZERO);
        path.photoFromCamera(form);
    }

    @Test
    public void aCreativeDisplayStackFeeIsReported() throws Exception {
        PhotoAndCameraJobsTest.backCamera(new java.awt.Color(40, 120, 200));
        MainManagerActivity main = start("xs01");
        Activity form = openTile(main, "创意堆头");
        Intent pickRequest = path.nextActivity();
        Activity pick = path.open(pickRequest);
        android.app.Dialog locating = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (locating != null && locating.isShowing()) locating.getWindow().getCallback().onWindowFocusChanged(true);
        ListView customers = pick.findViewById(R.id.listView);
        path.waitUntil(() -> customers.getCount() > 0);   // the stores near the phone, found online
        String name = ((net.fentalio.vsfa.v102v.customer.CustomerEntity) customers.getAdapter().getItem(0)).getCustomerName();
        customers.performItemClick(rowView(customers, 0), 0, 0);
        StartPath.idle(Duration.ZERO);
        path.returnResult(form, pickRequest, pick);
        path.waitUntil(() -> name.contentEquals(((android.widget.TextView) form.findViewById(R.id.txvCustomerName)).getText()));
        if (((android.widget.TextView) form.findViewById(R.id.txvDealerName)).getText().length() == 0) {
            StartPath.tap(form, R.id.layoutSelectDealer);
            StartPath.idle(Duration.ZERO);
            pickInDialog("新华经销商");
        }
        choose(form, R.id.txvCustomerAddress, "门店位置", "商圈主干道");
        choose(form, R.id.txvCustomerLevel, "门店规模", "中型");
        choose(form, R.id.txvInfo1, "堆头位置", "入口主通道");
        choose(form, R.id.txvInfo2, "堆头规模", "5箱以上");
        takePhoto(form, R.id.btnTakePhoto1, "门店环境照片");
        takePhoto(form, R.id.btnTakePhoto2, "门店规模照片");
        takePhoto(form, R.id.btnTakePhoto3, "堆头照片");
        assertEquals("费用金额", label(form.findViewById(R.id.edtAmount)));
        StartPath.tap(form, R.id.edtAmount);
        StartPath.type(form, R.id.edtAmount, "300");
        assertEquals("创意阐述", label(form.findViewById(R.id.edtRemark)));
        StartPath.tap(form, R.id.edtRemark);
        StartPath.type(form, R.id.edtRemark, "入口主通道金字塔堆头");
        path.show(form);
        StartPath.tap(form, R.id.btnRight);
        StartPath.idle(Duration.ZERO);
        path.report();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        path.waitUntil(form::isFinishing);

        String fee = db("SELECT TID FROM MS343_IdeaFee");
        assertEquals(300, Double.parseDouble(db("SELECT FeeAmount FROM MS343_IdeaFee WHERE TID = ?1", fee)), 0.001);
        assertEquals("10", db("SELECT CusWZScore FROM MS343_IdeaFee WHERE TID = ?1", fee));
        assertEquals("3", db("SELECT COUNT(*) FROM TS152_IdeaFeePic WHERE IdeaFeeID = ?1", fee));
        assertEquals("6", uploadedRow("MS343_IdeaFee", fee).get("CusGMScore").getAsString());
        path.show(form);

        // the store has its display now: 创意堆头 again, the same store is refused online
        Activity again = path.open(form.getIntent());   // the screen opened again
        Intent second = path.nextActivity();
        Activity pickAgain = path.open(second);
        StartPath.focusDialog();
        ListView stores = pickAgain.findViewById(R.id.listView);
        path.waitUntil(() -> stores.getCount() > 0);
        int same = 0;
        while (!name.equals(((net.fentalio.vsfa.v102v.customer.CustomerEntity) stores.getAdapter().getItem(same)).getCustomerName())) same++;
        stores.performItemClick(rowView(stores, same), same, 0);
        StartPath.idle(Duration.ZERO);
        path.returnResult(again, second, pickAgain);
        path.idle();
        assertTrue(StartPath.lastToast(), String.valueOf(StartPath.lastToast()).contains("已有创意堆头协议"));
        assertEquals("", ((android.widget.TextView) again.findViewById(R.id.txvCustomerName)).getText().toString());
    }
}
