package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListInvalidActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListLocalSearchActivity;
import net.fentalio.vsfa.v102v.customer.CustomerDownloadOnlineSettingActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyActivity_JML;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.ServerState;

/** Customers (v102v): each job from the main screen's tile, as xs01 or zg01. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)
public class CustomerJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);

    private static List<String> names(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CustomerEntity) out.add(((CustomerEntity) item).getCustomerName());
        }
        return out;
    }

    /** Taps the control as a user can (StartPath.tap), once it shows its word. */
    private static void tap(android.view.View control, String word) {
        assertEquals(word, String.valueOf(control instanceof android.widget.TextView ? ((android.widget.TextView) control).getText() : control.getContentDescription()));
        StartPath.tap(control);
    }

    /** Renders every row, as the list does on screen (the row binder must find its views). */
    private static void render(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            list.getAdapter().getView(i, null, list);
    }

    @Test
    public void theCustomerListShowsTheRepsEnabledStores() {
        // the back office links the disabled 福州路烟酒店 to cx01 too: it comes down, the list leaves it out
        ServerState.upload("RS07_Customer_User", Map.of("TID", "90000000-0000-4000-8000-000000000127", "CustomerID", "c0000000-0000-4000-8000-000000000006",
                "AccountID", "a0000000-0000-4000-8000-000000000002", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
        path.login("cx01");
        assertEquals(1, net.fentalio.framework.db.DBHelper.getIntByArgs("SELECT COUNT(0) FROM MS07_Customer WHERE CustomerName = ?1", new String[]{"福州路烟酒店"}));
        Activity screen = path.openTile("客户管理");
        assertTrue(screen instanceof CustomerListActivity);
        ListView list = screen.findViewById(android.R.id.list);
        render(list);
        List<String> names = names(list.getAdapter());
        assertTrue(names.toString(), names.containsAll(List.of("好又多超市", "联华便利店", "家家乐副食店")));
        assertFalse(names.contains("新华经销商"));     // a dealer (category 01)
        assertFalse(names.contains("人民广场便利店")); // xs01's store, not linked to cx01 (RS07)
        assertFalse(names.contains("福州路烟酒店"));   // disabled
    }

    @Test
    public void aStoresDetailShowsItsConfiguredFields() {
        path.login("xs01");
        ListView list = path.openTile("客户管理").findViewById(android.R.id.list);
        int at = names(list.getAdapter()).indexOf("好又多超市");
        list.setSelection(at);
        StartPath.idle(Duration.ofMillis(100));
        android.view.View row = list.getChildAt(at - list.getFirstVisiblePosition());
        List<String> shown = StartPath.texts(row);
        // the best score and the best 码力, each with its label (none yet: 无)
        assertEquals("无", shown.get(shown.indexOf("历史最高分：") + 1));
        assertEquals("无", shown.get(shown.indexOf("最高码力：") + 1));
        android.view.View card = row.findViewById(R.id.layoutCustomerDetail);
        assertEquals(List.of("客户详情"), StartPath.texts(card));
        StartPath.tap(card);                                                 // the row's 客户详情
        Activity detail = path.open(path.next(net.fentalio.vsfa.v102v.customer.CustomerDetailActivity.class));
        ListView fields = detail.findViewById(R.id.lv);
        shown = new ArrayList<>();
        for (int i = 0; i < fields.getAdapter().getCount(); i++)
            shown.add(String.join("|", StartPath.texts(fields.getAdapter().getView(i, null, fields))));
        // the store's fields that CM11 names for stores (ConfigType 01), each once, in their order
        assertEquals(List.of("好又多超市|门店名称:", "店主|联系人:", "13900000001|联系电话:", "上海市浦东新区张杨路1号|门店地址:"), shown.subList(0, 4));
        assertEquals(6, shown.size());
    }

    @Test
    public void theInvalidCustomerListShowsTheDisabledStore() {
        path.login("xs01");
        Activity screen = path.openTile("失效客户");
        assertTrue(screen instanceof CustomerListInvalidActivity);
        ListView list = screen.findViewById(android.R.id.list);
        path.waitUntil(() -> list.getAdapter().getCount() > 0);
        render(list);
        assertEquals(List.of("福州路烟酒店"), names(list.getAdapter()));
        tap(screen.findViewById(R.id.imgBtnFiltrate), "筛选");             // the filter: each option group under its word
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        StartPath.idle(Duration.ofMillis(100));
        List<String> said = StartPath.texts(filter.getWindow().getDecorView());
        assertEquals(said.toString(), List.of("未拜访天数", "7天前拜访", "10天前拜访", "30天前拜访", "是否收费", "全部", "是", "否"), said.subList(0, Math.min(8, said.size())));
        for (int group : new int[]{R.id.txvCustomerChannel, R.id.gridview_channel, R.id.txvType, R.id.gridview_type,
                R.id.txvDealerName, R.id.gridview_dealer, R.id.txvMark, R.id.gridview_mark})   // CM11 configures none: no blank band
            assertFalse(filter.findViewById(group).isShown());
        tap(filter.findViewById(R.id.btnSure), "确定");
        assertFalse(filter.isShowing());
        assertEquals(List.of("福州路烟酒店"), names(list.getAdapter()));
    }

    @Test
    public void theNearbySearchDownloadsTheEnabledStoresInRange() {
        path.login("xs01");
        Activity customers = path.openTile("客户管理");
        tap(customers.findViewById(R.id.btnRight), "新增");           // the stores around the rep
        Activity nearby = path.next();
        assertTrue(nearby instanceof CustomerListNearbyActivity_JML);
        path.focusDialog();
        ListView list = nearby.findViewById(R.id.listView);
        path.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        render(list);
        // within the 200 m default radius of the rep's fix: only the enabled store beside him
        assertEquals(List.of("人民广场便利店"), names(list.getAdapter()));

        // 搜索 → 选择范围 1000 → 搜索: the stores within the radius picked from the list
        tap(nearby.findViewById(R.id.imgBtnSearch), "搜索");
        android.content.Intent request = path.nextActivity();
        Activity setting = path.open(request);
        tap(setting.findViewById(R.id.txvLocationRadio), "选择范围");
        ListView radii = (ListView) org.robolectric.Shadows.shadowOf(path.app).getLatestPopupWindow().getContentView();
        radii.performItemClick(radii.getAdapter().getView(2, null, radii), 2, 2);
        tap(setting.findViewById(R.id.btnRight), "搜索");
        path.returnResult(nearby, request, setting);
        path.waitUntil(() -> list.getAdapter().getCount() > 1);
        assertEquals(List.of("人民广场便利店", "西藏路新开超市"), names(list.getAdapter()));
    }

    /** A CM11 multi-choice field (type 3) on the add form: the options the rep ticks are saved with the store, comma-joined. */
    @Test
    public void aNewStoresTickedOptionsAreSaved() {
        Map<String, String> field = new java.util.HashMap<>(StartPath.serverRows("CM11_BasiceDataConfig", "TID", "c1100000-0000-4000-8000-000000000004").get(0));
        field.putAll(Map.of("TID", "c1100000-0000-4000-8000-000000000098", "FieldName", "F01", "LableText", "经营业态", "CtlTypeKey", "3",
                "LesseeCodeCategory", "C201", "IsRequiredFill", "0", "Sequence", "7"));
        ServerState.upload("CM11_BasiceDataConfig", field);
        path.login("xs01");
        Activity form = openAddForm();
        ListView rows = form.findViewById(R.id.listView);
        for (String option : new String[]{"零售店", "超市"})
            StartPath.tap(option(rows, android.widget.CheckBox.class, option));
        fillAndSave(form, "南京西路超市");
        assertEquals("01,02", net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT F01 FROM MS07_Customer WHERE CustomerName = ?1", new String[]{"南京西路超市"}));
    }

    /** The form's option of that type and text, its rows scrolled to, as the rep does. */
    private static <T extends android.widget.CompoundButton> T option(ListView rows, Class<T> type, String text) {
        List<T> options = new ArrayList<>();
        for (int position = 0; options.isEmpty(); position++) {
            rows.setSelection(position);
            StartPath.idle(Duration.ofMillis(100));
            options = StartPath.findAll(rows, type);
        }
        return options.stream().filter(b -> text.contentEquals(b.getText())).findFirst().get();
    }

    /** Types the store's name and the other fields the form needs, picks its region and saves it (保存 → the duplicate check → 是). */
    private void fillAndSave(Activity form, String name) {
        ListView rows = form.findViewById(R.id.listView);
        type(rows, "门店名称:", name);
        type(rows, "联系人:", "李店主");
        type(rows, "联系电话:", "13912345679");
        type(rows, "门店地址:", "上海市静安区南京西路2号");
        pickRegion(rows, "行政区域:", "上海市", "上海市", "黄浦区");
        form.findViewById(R.id.btnRight).performClick();
        path.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartPath.idle(Duration.ofMillis(500));
    }

    /** 客户管理 → 新增 → the stores around → + : the add form of the CM11 fields. */
    private Activity openAddForm() {
        Activity customers = path.openTile("客户管理");
        tap(customers.findViewById(R.id.btnRight), "新增");
        Activity nearby = path.next();
        path.focusDialog();
        ListView list = nearby.findViewById(R.id.listView);
        path.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.setSelection(list.getCount() - 1);                        // the rep looks through every store first
        StartPath.idle(Duration.ofMillis(500));
        tap(nearby.findViewById(R.id.imgBtnAdd), "新增");
        path.report();
        return path.next();
    }

    /** Types the value into the form row that shows the label (scrolled to, as the user does). */
    private static void type(ListView form, String label, String value) {
        StartPath.find(row(form, label), android.widget.EditText.class).setText(value);
    }

    /** The form row that shows the label (a required field's * aside), scrolled to as the user does. */
    private static android.view.View row(ListView form, String label) {
        for (int position = 0; position < form.getAdapter().getCount(); position++) {
            form.setSelection(position);
            StartPath.idle(Duration.ofMillis(100));
            for (int c = 0; c < form.getChildCount(); c++) {
                android.view.View row = form.getChildAt(c);
                if (StartPath.texts(row).stream().anyMatch(t -> t.replace("*", "").equals(label))) return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void aNewCustomerIsSavedAndUploaded() {
        path.login("xs01");
        Activity form = openAddForm();
        ListView rows = form.findViewById(R.id.listView);
        type(rows, "门店名称:", "南京西路便利店");
        type(rows, "联系人:", "李店主");
        type(rows, "联系电话:", "13912345678");
        type(rows, "门店地址:", "上海市静安区南京西路1号");
        pickRegion(rows, "行政区域:", "上海市", "上海市", "黄浦区");            // the region tree (SS16)
        form.findViewById(R.id.btnRight).performClick();                     // 保存 → the duplicate check → 是
        path.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        path.report();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartPath.idle(Duration.ofMillis(500));
        path.report();
        assertEquals("13912345678", net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT ContactorPhone FROM MS07_Customer WHERE CustomerName = ?1", new String[]{"南京西路便利店"}));
        assertEquals("16000000-0000-4000-8000-000000310101", net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT StateRegionID FROM MS07_Customer WHERE CustomerName = ?1", new String[]{"南京西路便利店"}));
        path.upload();
        path.waitUntil(() -> !StartPath.serverRows("MS07_Customer", "CustomerName", "南京西路便利店").isEmpty());
        java.util.Map<String, String> held = StartPath.serverRows("MS07_Customer", "CustomerName", "南京西路便利店").get(0);
        assertEquals("上海市静安区南京西路1号", held.get("Address"));
        assertEquals("01", held.get("StatusKey"));                       // waits for the manager's approval
        assertEquals("16000000-0000-4000-8000-000000310101", held.get("StateRegionID"));
    }

    /** 新增: the store type (门店类型, none chosen yet) that the rep taps on the form as it first shows is the one saved. */
    @Test
    public void aNewStoresTappedTypeIsSaved() {
        path.login("xs01");
        Activity form = openAddForm();
        StartPath.tap(option(form.findViewById(R.id.listView), android.widget.RadioButton.class, "超市"));
        fillAndSave(form, "南京西路超市");
        assertEquals("02", net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT CustomerTypeKey FROM MS07_Customer WHERE CustomerName = ?1", new String[]{"南京西路超市"}));
    }

    /** Opens the region tree of the form row that shows the label and taps down it, node by node, to the leaf. */
    private static void pickRegion(ListView form, String label, String... path) {
        android.widget.MultiAutoCompleteTextView field = StartPath.find(row(form, label), android.widget.MultiAutoCompleteTextView.class);
        field.performClick();
        StartPath.idle(Duration.ZERO);
        android.widget.PopupWindow tree = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tree.isShowing());
        for (int level = 0; level < path.length; level++) {
            ListView column = StartPath.findAll(tree.getContentView(), ListView.class).get(level);
            int at = -1;
            for (int i = 0; i < column.getAdapter().getCount(); i++)
                if (StartPath.texts(column.getAdapter().getView(i, null, column)).contains(path[level])) at = i;
            column.performItemClick(column.getAdapter().getView(at, null, column), at, at);
            StartPath.idle(Duration.ZERO);
        }
        assertFalse(tree.isShowing());
        assertEquals(path[path.length - 1], field.getText().toString());
    }

    /** A second region field (XZQY) on the add form, opened first: each region row keeps the region picked in it. */
    @Test
    public void aNewStoresTwoRegionFieldsKeepTheirOwnPicks() {
        Map<String, String> field = new java.util.HashMap<>(StartPath.serverRows("CM11_BasiceDataConfig", "TID", "c1100000-0000-4000-8000-000000000011").get(0));
        field.putAll(Map.of("TID", "c1100000-0000-4000-8000-000000000097", "FieldName", "F02", "LableText", "经营区域", "Sequence", "7"));
        ServerState.upload("CM11_BasiceDataConfig", field);
        path.login("xs01");
        Activity form = openAddForm();
        pickRegion(form.findViewById(R.id.listView), "经营区域:", "上海市", "上海市", "浦东新区");
        fillAndSave(form, "南京西路超市");                                    // its 行政区域: 黄浦区
        assertEquals("16000000-0000-4000-8000-000000310101", net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT StateRegionID FROM MS07_Customer WHERE CustomerName = ?1", new String[]{"南京西路超市"}));
        assertEquals("16000000-0000-4000-8000-000000310115", net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT F02 FROM MS07_Customer WHERE CustomerName = ?1", new String[]{"南京西路超市"}));
    }

    /** A photo field (pic) on the add form with two photos: 删除 on the tapped one takes that photo alone. */
    @Test
    public void aNewStoresTappedPhotoAloneIsDeleted() throws Exception {
        Map<String, String> field = new java.util.HashMap<>(StartPath.serverRows("CM11_BasiceDataConfig", "TID", "c1100000-0000-4000-8000-000000000004").get(0));
        field.putAll(Map.of("TID", "c1100000-0000-4000-8000-000000000096", "FieldName", "F03", "LableText", "陈列照片", "CtlTypeKey", "pic",
                "IsRequiredFill", "0", "Sequence", "7"));
        ServerState.upload("CM11_BasiceDataConfig", field);
        path.login("xs01");
        Activity form = openAddForm();
        ListView rows = form.findViewById(R.id.listView);
        type(rows, "门店名称:", "南京西路超市");                                // both are stamped on the photos
        type(rows, "门店地址:", "上海市静安区南京西路2号");
        StartPath.tap(photos(rows, "陈列照片:").get(0));                      // the add-image cell
        StartPath.idle(Duration.ZERO);
        PhotoAndCameraJobsTest.backCamera(java.awt.Color.GRAY);
        path.photoFromCamera(form, 2);
        List<android.widget.ImageView> taken = photos(rows, "陈列照片:");
        assertTrue(taken.size() > 1);
        StartPath.tap(taken.get(1));                                         // the second photo → 删除
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getChildAt(1), 1, 1);
        StartPath.idle(Duration.ZERO);
        List<android.widget.ImageView> kept = photos(rows, "陈列照片:");
        assertEquals(taken.size() - 1, kept.size());                        // that photo alone goes
        assertTrue(kept.get(0).getDrawable() != null);                      // the first photo, not the add-image cell
    }

    /** The photo cells of the form row that shows the label (scrolled to, as the user does). */
    private static List<android.widget.ImageView> photos(ListView form, String label) {
        return StartPath.findAll(row(form, label).findViewById(R.id.linearLayThum), android.widget.ImageView.class);
    }

    @Test
    public void aStoreNamedLikeAHeldOneIsRefused() {
        path.login("xs01");
        Activity form = openAddForm();
        ListView rows = form.findViewById(R.id.listView);
        type(rows, "门店名称:", "好又多超市");
        type(rows, "联系人:", "王店主");
        type(rows, "联系电话:", "13912340000");
        type(rows, "门店地址:", "上海市静安区南京西路3号");
        pickRegion(rows, "行政区域:", "上海市", "上海市", "黄浦区");
        form.findViewById(R.id.btnRight).performClick();                     // 保存 → the duplicate check: refused
        path.waitUntil(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("好又多超市"));
        assertFalse(form.isFinishing());
        assertEquals(0, net.fentalio.framework.db.DBHelper.getIntByArgs(
                "SELECT COUNT(0) FROM MS07_Customer WHERE ContactorPhone = ?1", new String[]{"13912340000"}));
    }

    /** With a 坐标 (map) field in CM11 the add form lives through the phone turned twice: its state saved, restored and saved again. */
    @Test
    public void theAddFormWithACoordinateFieldSurvivesTwoTurns() {
        Map<String, String> field = new java.util.HashMap<>(StartPath.serverRows("CM11_BasiceDataConfig", "TID", "c1100000-0000-4000-8000-000000000004").get(0));
        field.putAll(Map.of("TID", "c1100000-0000-4000-8000-000000000099", "FieldName", "LNG", "LableText", "坐标", "CtlTypeKey", "map", "IsRequiredFill", "0", "Sequence", "7"));
        ServerState.upload("CM11_BasiceDataConfig", field);
        path.login("xs01");
        Activity form = openAddForm();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        android.os.Bundle state = new android.os.Bundle();
        instrumentation.callActivityOnSaveInstanceState(form, state);
        Activity turned = org.robolectric.Robolectric.buildActivity(form.getClass(), form.getIntent()).setup(state).get();
        instrumentation.callActivityOnSaveInstanceState(turned, new android.os.Bundle());
    }

    @Test
    public void aRequiredFieldLeftEmptyRefusesTheSave() {
        path.login("xs01");
        Activity form = openAddForm();
        ListView rows = form.findViewById(R.id.listView);
        type(rows, "门店名称:", "无电话小店");
        type(rows, "门店地址:", "上海市静安区南京西路2号");
        android.widget.CheckBox visitToo = form.findViewById(R.id.chkSaveVisit);
        assertTrue(visitToo.isChecked());                                     // a new store is visited after its save, unless unticked
        tap(visitToo, "保存并拜访");
        assertFalse(visitToo.isChecked());
        tap(form.findViewById(R.id.btnRight), "保存");
        StartPath.idle(Duration.ofMillis(200));
        List<String> said = StartPath.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(said.toString(), said.contains("联系电话"));
        assertEquals(0, net.fentalio.framework.db.DBHelper.getIntByArgs(
                "SELECT COUNT(0) FROM MS07_Customer WHERE CustomerName = ?1", new String[]{"无电话小店"}));
    }

    /** zg01's 新增客户审批: the pending store of xs01. */
    private ListView pendingAdded(Activity list) {
        ListView rows = list.findViewById(R.id.lvApprocal);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        return rows;
    }

    @Test
    public void theManagerRejectsAnAddedStoreWithAReason() {
        path.login("zg01");
        Activity list = path.openTile("新增客户审批");
        ListView rows = pendingAdded(list);
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertTrue(((android.widget.RadioButton) list.findViewById(R.id.rbtnToAudit)).isChecked());   // the list it opens on
        for (int id : new int[]{R.id.checkBox, R.id.txvAll, R.id.btnSearch, R.id.edtSearch})
            assertFalse(list.findViewById(id).isShown());                  // 全选 waits for 批量; the search is 请假审批's
        StartPath.tapRow(rows, rows.getHeaderViewsCount());
        Activity detail = path.next();
        assertEquals("西藏路新开超市", ((android.widget.TextView) detail.findViewById(R.id.txvCustomerName)).getText().toString());
        tap(detail.findViewById(R.id.btnNoPass), "不通过");                 // 不通过 → the reason dialog
        StartPath.idle(Duration.ZERO);
        android.app.Dialog reason = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.TextView) reason.findViewById(R.id.edtRemark)).setText("重复门店");
        reason.findViewById(R.id.btnSave).performClick();
        path.waitUntil(detail::isFinishing);
        java.util.Map<String, String> held = StartPath.serverRows("MS07_Customer", "TID", "c0000000-0000-4000-8000-000000000007").get(0);
        assertEquals("03", held.get("StatusKey"));
        assertEquals("0", held.get("IsEnabled"));
        assertEquals("重复门店", StartPath.serverRows("MS295_AddCustomerAudit", "CustomerID", "c0000000-0000-4000-8000-000000000007").get(0).get("AuditRemark"));
        // the pending list has shrunk
        path.returnResult(list, org.robolectric.Shadows.shadowOf(list).getNextStartedActivityForResult().intent, detail);
        path.waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 0);
        // 不通过: the rejected store, whose approval offers no decision any more
        assertFalse(list.findViewById(R.id.btnPass).isShown());            // the batch decisions wait for 批量
        tap(list.findViewById(R.id.rbtnNotAudit), "不通过");
        path.waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);   // and the seeded 福州路烟酒店
        int at = rows.getHeaderViewsCount();
        while (!StartPath.texts(rows.getAdapter().getView(at, null, rows)).contains("西藏路新开超市")) at++;
        StartPath.tapRow(rows, at);
        Activity rejected = path.next();
        assertEquals("西藏路新开超市", ((android.widget.TextView) rejected.findViewById(R.id.txvCustomerName)).getText().toString());
        assertFalse(rejected.findViewById(R.id.btnPass).isShown());
    }

    @Test
    public void thePassedStoreIsTheReps() {
        path.login("zg01");
        Activity list = path.openTile("新增客户审批");
        ListView rows = pendingAdded(list);
        StartPath.tapRow(rows, rows.getHeaderViewsCount());
        Activity detail = path.next();
        detail.findViewById(R.id.btnPass).performClick();
        path.waitUntil(detail::isFinishing);
        assertEquals("02", StartPath.serverRows("MS07_Customer", "TID", "c0000000-0000-4000-8000-000000000007").get(0).get("StatusKey"));
        assertTrue(StartPath.serverRows("RS07_Customer_User", "CustomerID", "c0000000-0000-4000-8000-000000000007").stream()
                .anyMatch(r -> "a0000000-0000-4000-8000-000000000001".equals(r.get("AccountID"))));
        // the add approval is its own record: the pending close request (MS206) is untouched
        assertEquals("01", StartPath.serverRows("MS206_DisableCustomerApply", "TID", "20600000-0000-4000-8000-000000000001").get(0).get("StatusKey"));
    }

    @Test
    public void theBatchApprovalPassesTheTickedStores() {
        path.login("zg01");
        Activity list = path.openTile("新增客户审批");
        pendingAdded(list);
        tap(list.findViewById(R.id.btnRight), "批量");
        tap(list.findViewById(R.id.checkBox), "全选");                      // every pending store: xs01's 西藏路新开超市
        tap(list.findViewById(R.id.btnPass), "审核通过");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        path.waitUntil(() -> "02".equals(StartPath.serverRows("MS07_Customer", "TID", "c0000000-0000-4000-8000-000000000007").get(0).get("StatusKey")));
        path.waitUntil(() -> !list.findViewById(R.id.btnPass).isShown());  // the batch ends with the decision
    }

    @Test
    public void theFullDetailApprovalShowsTheApprovalButtonsOnly() {
        // the tenant approves added stores on their full detail (CM01 AddedApprovalShowAsFullCustomerDetail)
        ServerState.upload("CM01_LesseeCM", Map.of("TID", "20000000-0000-4000-8000-0000000a0a0c", "Code", "AddedApprovalShowAsFullCustomerDetail",
                "Value", "1", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
        path.login("zg01");
        ListView rows = pendingAdded(path.openTile("新增客户审批"));
        StartPath.tapRow(rows, rows.getHeaderViewsCount());
        Activity detail = path.settle(next(net.fentalio.vsfa.v102v.customer.approval.added.AddedApprovalWithFullCustomerDetailActivity.class));
        for (int id : new int[]{R.id.btnTakeOver, R.id.btn_close_customer, R.id.btnEditor})
            assertFalse(detail.findViewById(id).isShown());               // the detail's own actions are hidden
        detail.findViewById(R.id.btnPass).performClick();
        path.waitUntil(detail::isFinishing);
        assertEquals("02", StartPath.serverRows("MS07_Customer", "TID", "c0000000-0000-4000-8000-000000000007").get(0).get("StatusKey"));
    }

    /** 客户管理 → 新增 (the stores around) → 人民广场便利店 → the detail's take-over/share button, confirmed: the button's text. */
    private String takeOverOrShareTheNearbyStore() {
        ServerState.upload("RS07_Customer_User", Map.of("TID", "90000000-0000-4000-8000-000000000118", "IsDelete", "1"));   // not yet xs01's
        path.login("xs01");
        Activity customers = path.openTile("客户管理");
        tap(customers.findViewById(R.id.btnRight), "新增");
        Activity nearby = path.next();
        path.focusDialog();
        ListView list = nearby.findViewById(R.id.listView);
        path.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StartPath.tapRow(list, 0);                                                    // 人民广场便利店, IsAbleToTakeOver
        Activity detail = path.next();
        android.widget.TextView button = detail.findViewById(R.id.btnTakeOver);
        path.waitUntil(() -> button.isShown() && button.getText().length() > 0);
        assertFalse(detail.findViewById(R.id.btnEditor).isShown());         // an online store is not edited here
        String text = button.getText().toString();
        StartPath.tap(button);
        StartPath.idle(Duration.ZERO);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        path.waitUntil(() -> StartPath.serverRows("RS07_Customer_User", "CustomerID", "c0000000-0000-4000-8000-000000000005").stream()
                .anyMatch(r -> "a0000000-0000-4000-8000-000000000001".equals(r.get("AccountID"))));
        return text;
    }

    @Test
    public void takingOverANearbyStoreMakesItTheReps() {
        assertEquals("抢店", takeOverOrShareTheNearbyStore());              // CM01 C423 = 2
    }

    @Test
    public void sharingANearbyStoreMakesItTheRepsBesideItsOwner() {
        java.util.Map<String, String> mode = new java.util.HashMap<>(StartPath.serverRows("CM01_LesseeCM", "Code", "C423").get(0));
        mode.put("Value", "1");                                             // the tenant shares stores (C423 = 1)
        stubs.server.ServerState.upload("CM01_LesseeCM", mode);
        java.util.Map<String, String> owner = new java.util.HashMap<>();     // 人民广场便利店 is cx01's
        owner.put("TID", "90000000-0000-4000-8000-000000000199");
        owner.put("CustomerID", "c0000000-0000-4000-8000-000000000005");
        owner.put("AccountID", "a0000000-0000-4000-8000-000000000002");
        owner.put("IsDelete", "0");
        stubs.server.ServerState.upload("RS07_Customer_User", owner);
        assertEquals("共享此店", takeOverOrShareTheNearbyStore());
        assertTrue(StartPath.serverRows("RS07_Customer_User", "CustomerID", "c0000000-0000-4000-8000-000000000005").stream()
                .anyMatch(r -> "a0000000-0000-4000-8000-000000000002".equals(r.get("AccountID"))));   // still its owner's too
    }

    /** Opens the next started screen of that class (the main screen's own starts are passed by). */
    private Activity next(Class<? extends Activity> screen) {
        return path.open(path.next(screen));
    }

    /** The customer names of a work-customer list (the route's stores, a template's picker). */
    private static List<String> workNames(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add(adapter.getItem(i) instanceof CustomerEntity ? ((CustomerEntity) adapter.getItem(i)).getCustomerName()   // a template-03 picker's
                    : ((net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity) adapter.getItem(i)).getCustomerName());
        return out;
    }

    /** 线路拜访 → 周一线路 → 确定: today's route with its stores. */
    private Activity todaysRoute() {
        Activity routes = path.openTile("线路拜访");
        ListView routeList = routes.findViewById(R.id.listView);
        path.waitUntil(() -> routeList.getAdapter() != null && routeList.getAdapter().getCount() > 0);
        routeList.performItemClick(routeList.getAdapter().getView(0, null, routeList), 0, 0);   // 周一线路
        Activity detail = next(net.fentalio.vsfa.v031v.worktemplate.type02.WorkBySelectRouteDetailActivity.class);
        detail.findViewById(R.id.btnRight).performClick();                  // 确定: today's route
        return next(net.fentalio.vsfa.v031v.worktemplate.type01.CustomerListPlanRouteActivity.class);
    }

    @Test
    public void theRoutesPlusDownloadsTheEnabledStoresInRange() {
        path.login("xs01");
        todaysRoute().findViewById(R.id.imgBtnAdd).performClick();        // + : the stores around the rep
        Activity nearby = next(net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyFromRouteVisitActivity.class);
        path.focusDialog();
        ListView list = nearby.findViewById(R.id.listView);
        path.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        render(list);
        assertEquals(List.of("人民广场便利店"), workNames(list.getAdapter()));
    }

    @Test
    public void theRoutesMapHandsThePageTheRoutesStores() throws Exception {
        android.webkit.WebView web = routesMapPage();
        String url = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + path.port() + "/H5/Module/map/customer/index.html"));
        // the page asks the app's bridge for the points to mark: the route's stores with their places
        Object bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface(net.fentalio.vsfa.v003v.component.WebLayoutConfig.DEFAULT_WEB_JAVASCRIPT_INTERFACE_NAME);
        java.lang.reflect.Method points = bridge.getClass().getMethod("getCutomerIdAndLoctionList");
        points.setAccessible(true);
        assertEquals("[{\"CustomerID\":\"c0000000-0000-4000-8000-000000000001\",\"LNG\":\"121.5273\",\"LAT\":\"31.2304\",\"isHadVisited\":\"0\"},"
                + "{\"CustomerID\":\"c0000000-0000-4000-8000-000000000002\",\"LNG\":\"121.5061\",\"LAT\":\"31.2397\",\"isHadVisited\":\"0\"},"
                + "{\"CustomerID\":\"c0000000-0000-4000-8000-000000000003\",\"LNG\":\"121.4842\",\"LAT\":\"31.2381\",\"isHadVisited\":\"0\"}]", points.invoke(bridge));
    }

    /** The route's map: the page's tap on a store (it calls the bridge on its own thread) shows the store's summary. */
    @Test
    public void aStoreTappedOnTheRoutesMapShowsItsSummary() throws Exception {
        android.webkit.WebView web = routesMapPage();
        Object bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface(net.fentalio.vsfa.v003v.component.WebLayoutConfig.DEFAULT_WEB_JAVASCRIPT_INTERFACE_NAME);
        java.util.concurrent.FutureTask<Void> tap = new java.util.concurrent.FutureTask<>(() -> {   // on the WebView's bridge thread, as the page calls it
            ((net.fentalio.vsfa.v003v.component.WebJavascriptBridge) bridge).showCustomerDetail("c0000000-0000-4000-8000-000000000001");
            return null;
        });
        new Thread(tap).start();
        tap.get();
        path.idle();
        android.app.Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(summary instanceof net.fentalio.vsfa.v102v.customer.map.CustomerMapItemDetailDialog && summary.isShowing());
        assertEquals("好又多超市", ((android.widget.TextView) summary.findViewById(R.id.txvCustomerName)).getText().toString());
    }

    /** 今日路线's 地图 as xs01: the page's WebView. */
    private android.webkit.WebView routesMapPage() {
        path.login("xs01");
        todaysRoute().findViewById(R.id.imgBtnMap).performClick();          // 地图
        Activity map = next(net.fentalio.vsfa.v102v.customer.map.CustomerMapActivity.class);
        return StartPath.find(map.getWindow().getDecorView(), android.webkit.WebView.class);
    }

    @Test
    public void theLocalSearchFindsTheStoreByTypedName() {
        path.login("xs01");
        Activity route = todaysRoute();
        route.findViewById(R.id.imgBtnSearch).performClick();              // 搜索我的门店
        Activity search = next(CustomerListLocalSearchActivity.class);
        ListView list = search.findViewById(R.id.listView);
        path.waitUntil(() -> list.getAdapter().getCount() > 1);
        ((android.widget.EditText) search.findViewById(R.id.edtSearch)).setText("联华");
        path.waitUntil(() -> list.getAdapter().getCount() == 1);
        render(list);
        assertEquals(List.of("联华便利店"), workNames(list.getAdapter()));
    }

    /** Taps down the tree dialog just opened, node by node (each one below the one before), to the leaf. */
    private void pickTree(String... names) {
        ListView tree = StartPath.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        int at = -1;
        for (String name : names) {
            int from = at;
            at = path.waitFor(() -> {
                for (int i = from + 1; i < tree.getAdapter().getCount(); i++)
                    if (name.equals(((net.fentalio.vsfa.v003v.component.TreeNode) tree.getAdapter().getItem(i)).getName())) return i;
                return null;
            });
            tree.performItemClick(tree.getAdapter().getView(at, null, tree), at, at);
            StartPath.idle(Duration.ofMillis(200));
        }
    }

    @Test
    public void theOnlineDownloadSearchesByPersonAndRegion() {
        path.login("xs01");
        // after the sync the back office adds the district 吴中区 and moves 家家乐副食店 there: the tree fetches 苏州市's districts online
        stubs.server.ServerState.upload("SS16_StateRegion", java.util.Map.of("TID", "16000000-0000-4000-8000-000000320506", "StateNumber", "320506",
                "StateCode", "320506", "StateName", "吴中区", "ParentCode", "16000000-0000-4000-8000-000000003205", "Level", "3", "IsDelete", "0"));
        stubs.server.ServerState.upload("MS07_Customer", java.util.Map.of("TID", "c0000000-0000-4000-8000-000000000003", "StateRegionID", "16000000-0000-4000-8000-000000320506"));
        Activity today = path.openTile("重点关注客户");
        today.findViewById(R.id.btnRight).performClick();                   // 下载
        Activity search = path.next();
        assertTrue(search instanceof CustomerDownloadOnlineSettingActivity);
        tap(search.findViewById(R.id.secondRb), "按下属员工搜索");
        android.widget.TextView person = search.findViewById(R.id.spnBelonPerson);
        assertEquals("选择人员", person.getHint().toString());
        tap(search.findViewById(R.id.btnRight), "搜索");                   // no person picked yet: refused
        path.waitUntil(() -> "必须选择下属员工".equals(StartPath.lastToast()));
        assertFalse(search.isFinishing());
        StartPath.tap(person);
        pickTree("华东销售部", "李车销");
        tap(search.findViewById(R.id.spnStateRegion), "选择区域");
        Adapter tree = StartPath.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getAdapter();
        pickTree("江苏省", "苏州市", "吴中区");
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < tree.getCount(); i++) listed.add(((TreeNode) tree.getItem(i)).getName());
        assertEquals(listed.toString(), 1, Collections.frequency(listed, "姑苏区"));   // the synced district once, beside the fetched one
        assertEquals(2, ((TreeNode) tree.getItem(listed.indexOf("吴中区"))).getLevel());   // the fetched district is drawn under 苏州市 (province 0, city 1)
        StartPath.tap(search.findViewById(R.id.btnRight));                  // 搜索: 李车销's stores (RS07) in 吴中区
        path.waitUntil(search::isFinishing);
        List<String> found = new ArrayList<>();
        for (CustomerEntity c : net.fentalio.vsfa.v001v.common.InterfaceDownCustomer.getInstance().getDownloadedCustomers())
            found.add(c.getCustomerName());
        assertEquals(List.of("家家乐副食店"), found);
    }

    @Test
    public void theOnlineSearchRefusesANameWithSpecialSymbols() {
        path.login("xs01");
        Activity today = path.openTile("重点关注客户");
        today.findViewById(R.id.btnRight).performClick();                   // 下载
        Activity search = path.next();
        StartPath.tap(search, R.id.edtCustomerName);
        StartPath.type(search, R.id.edtCustomerName, "家家乐,副食店");       // a pasted name with a comma
        StartPath.idle(Duration.ZERO);
        assertEquals("", ((android.widget.TextView) search.findViewById(R.id.edtCustomerName)).getText().toString());
        assertEquals("不能输入'\",;{}[]<>]等特殊字符", StartPath.lastToast());
    }

    /** 计划拜访 → the customer → every step → 保存: today's visit of the plan. */
    private void visit(String customerName) {
        visit("计划拜访", customerName, false);
    }

    /** The template's tile → the customer → every step (on 结束拜访 the store's open comments ticked as handled, when asked) → 保存. */
    private void visit(String tile, String customerName, boolean tickComments) {
        Activity visit = startVisit(tile, customerName);
        android.widget.RadioGroup tabs = visit.findViewById(R.id.radioGroup1);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            StartPath.idle(Duration.ofMillis(500));
            path.show(visit);
            ListView comments = tickComments ? visit.findViewById(R.id.customer_comment_list) : null;
            if (comments != null && comments.isShown())
                for (int c = 0; c < comments.getAdapter().getCount(); c++)
                    comments.getAdapter().getView(c, null, comments).findViewById(R.id.txvInfo).performClick();
        }
        visit.findViewById(R.id.btnRight).performClick();
        path.waitUntil(visit::isFinishing);
    }

    /** The template's tile → the customer: its visit, located, with its step tabs. */
    private Activity startVisit(String tile, String customerName) {
        Activity plan = path.openTile(tile, null);
        ListView list = plan.findViewById(R.id.listView);
        path.waitUntil(() -> list.getAdapter() != null && workNames(list.getAdapter()).contains(customerName));
        StartPath.tapRow(list, workNames(list.getAdapter()).indexOf(customerName));
        Activity visit = next(net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity.class);
        android.widget.RadioGroup tabs = visit.findViewById(R.id.radioGroup1);
        path.focusDialog();
        path.waitUntil(() -> tabs.getChildCount() > 0);
        return visit;
    }

    @Test
    public void aStoreEditedFromItsVisitsCustomerInfoWaitsForTheAuditOnTheServer() {
        String customer = "c0000000-0000-4000-8000-000000000001";
        path.login("xs01");
        Activity visit = startVisit("计划拜访", "好又多超市");
        android.widget.RadioGroup tabs = visit.findViewById(R.id.radioGroup1);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if ("客户信息".contentEquals(((android.widget.RadioButton) tabs.getChildAt(i)).getText())) tabs.getChildAt(i).performClick();
        StartPath.idle(Duration.ofMillis(500));
        visit.findViewById(R.id.btnEditor).performClick();                 // 编辑
        android.content.Intent request = org.robolectric.Shadows.shadowOf(visit).getNextStartedActivityForResult().intent;
        Activity form = path.open(request);
        ListView rows = form.findViewById(R.id.listView);
        type(rows, "联系电话:", "13700000001");
        form.findViewById(R.id.btnRight).performClick();                    // 保存
        path.waitUntil(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (!form.isFinishing() && d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing())
                ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            return form.isFinishing();
        });
        // the tenant audits edits (this build's isCustomerEditNeedAdult): the change waits as an application
        String apply = net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT TID FROM MS265_CustomerAuditApply WHERE CustomerID = ?1 AND ContactorPhone = ?2 AND AuditState = '0'", new String[]{customer, "13700000001"});
        org.junit.Assert.assertNotNull("MS265", apply);
        assertFalse("13700000001".equals(net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT ContactorPhone FROM MS07_Customer WHERE TID = ?1", new String[]{customer})));
        path.upload();
        path.waitUntil(() -> !StartPath.serverRows("MS265_CustomerAuditApply", "TID", apply).isEmpty());
        java.util.Map<String, String> held = StartPath.serverRows("MS265_CustomerAuditApply", "TID", apply).get(0);
        assertEquals("13700000001", held.get("ContactorPhone"));
        assertEquals("好又多超市", held.get("CustomerName"));
        assertEquals("a0000000-0000-4000-8000-000000000001", held.get("ApplyAccountID"));
    }

    @Test
    public void aStoresOpenCommentIsRemindedAtTheVisitAndTickedOffOnTheServer() {
        String comment = "25800000-0000-4000-8000-000000000001";          // 人民广场便利店's open to-do (MS258, Status 01)
        path.login("xs01");
        visit("日常工作", "人民广场便利店", true);                             // template 03: any store of the rep's
        boolean reminded = false;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            reminded |= StartPath.texts(d.getWindow().getDecorView()).contains("1. 店主配合，陈列位置好");
        assertTrue("待处理事项 at the visit's start", reminded);
        assertEquals("03", net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT Status FROM MS258_CusComment WHERE TID = ?1", new String[]{comment}));   // 已处理
        path.upload();
        path.waitUntil(() -> "03".equals(StartPath.serverRows("MS258_CusComment", "TID", comment).get(0).get("Status")));
        java.util.Map<String, String> log = path.waitFor(() -> StartPath.serverRows("TS105_CusCommentLog", "CusCommentID", comment).stream().findFirst().orElse(null));
        assertEquals("01", log.get("BeforeStatus"));
        assertEquals("03", log.get("AfterStatus"));
        assertEquals("张业务", log.get("OptPersonName"));
    }

    @Test
    public void aCloseRequestIsRefusedBeforeTodaysVisitAndStoredAfterIt() throws Exception {
        path.login("xs01");
        String customer = "c0000000-0000-4000-8000-000000000001";          // 好又多超市: no agreement, in today's plan
        Activity customers = path.openTile("客户管理");
        ListView list = customers.findViewById(android.R.id.list);
        StartPath.tapRow(list, names(list.getAdapter()).indexOf("好又多超市"));
        tap(next(net.fentalio.vsfa.v102v.customer.CustomerDetailActivity.class).findViewById(R.id.btn_close_customer), "申请闭店");
        Activity refused = next(net.fentalio.vsfa.v102v.customer.jml.close.CloseCustomerActivity.class);
        assertTrue(refused.isFinishing());                                  // not before today's visit is made
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("在今天拜访任务中"));
        visit("好又多超市");
        ListView again = path.openTile("客户管理").findViewById(android.R.id.list);
        StartPath.tapRow(again, names(again.getAdapter()).indexOf("好又多超市"));
        Activity detail = next(net.fentalio.vsfa.v102v.customer.CustomerDetailActivity.class);
        tap(detail.findViewById(R.id.btn_close_customer), "申请闭店");
        Activity close = next(net.fentalio.vsfa.v102v.customer.jml.close.CloseCustomerActivity.class);
        assertFalse(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), close.isFinishing());   // not refused
        ((android.widget.Spinner) close.findViewById(R.id.spiReason)).setSelection(1);   // 门店停业
        StartPath.idle(Duration.ofMillis(100));
        android.widget.GridView photos = close.findViewById(R.id.gridView1);
        PhotoAndCameraJobsTest.backCamera(java.awt.Color.GRAY);
        for (int shot = 0; shot < 2; shot++) {                              // one short of the limit of 3
            int cell = photos.getAdapter().getCount() - 1;                  // the take-photo cell
            photos.performItemClick(photos.getAdapter().getView(cell, null, photos), cell, 0);
            path.photoFromCamera(close);
        }
        ((android.widget.EditText) close.findViewById(R.id.tv_remark)).setText("店主转行");
        close.findViewById(R.id.btnRight).performClick();                   // 保存 → 是
        StartPath.idle(Duration.ZERO);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        path.waitUntil(close::isFinishing);
        String apply = net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT TID FROM MS206_DisableCustomerApply WHERE ApplyCustomerID = ?1 AND ApplyReasonKey = '02'", new String[]{customer});
        org.junit.Assert.assertNotNull("MS206", apply);
        assertEquals("2", net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT COUNT(*) FROM TS84_DisableCustomerDetail WHERE ApplyID = ?1", new String[]{apply}));   // no empty photo row
        path.upload();
        path.waitUntil(() -> !StartPath.serverRows("MS206_DisableCustomerApply", "TID", apply).isEmpty());
        assertEquals("店主转行", StartPath.serverRows("MS206_DisableCustomerApply", "TID", apply).get(0).get("ApplyRemark"));
        assertEquals("01", StartPath.serverRows("MS206_DisableCustomerApply", "TID", apply).get(0).get("StatusKey"));
    }

    @Test
    public void theCloseApprovalsAllTabShowsItsOwnTotalAgain() {
        path.login("zg01");
        Activity approvals = path.openTile("闭店审批");
        ListView rows = approvals.findViewById(R.id.lvApprocal);
        android.widget.TextView total = approvals.findViewById(R.id.txvAllData);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        StartPath.tap(approvals, R.id.rbtnAudited);
        path.waitUntil(() -> "共0条数据".contentEquals(total.getText()));           // none approved yet
        StartPath.tap(approvals, R.id.rbtnAll);
        path.waitUntil(() -> "共1条数据".contentEquals(total.getText()));           // xs01's one request
        StartPath.tap(approvals, R.id.rbtnAudited);
        path.waitUntil(() -> "共0条数据".contentEquals(total.getText()));
        StartPath.tap(approvals, R.id.rbtnAll);                              // its rows are kept and shown at once
        StartPath.idle(Duration.ZERO);
        assertEquals("共1条数据", total.getText().toString());
    }

    @Test
    public void theManagersCloseApprovalClosesTheStore() {
        String apply = "20600000-0000-4000-8000-000000000001";             // xs01's pending request for 新华经销商
        String customer = "c0000000-0000-4000-8000-000000000004";
        path.login("zg01");
        Activity approvals = path.openTile("闭店审批");
        // it opens on 待审核, without the batch decision and the search that this list doesn't wire
        assertTrue(((android.widget.RadioButton) approvals.findViewById(R.id.rbtnToAudit)).isChecked());
        assertFalse(approvals.findViewById(R.id.layoutApproval).isShown());
        assertFalse(approvals.findViewById(R.id.layoutSearch).isShown());
        ListView rows = approvals.findViewById(R.id.lvApprocal);
        path.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        StartPath.tapRow(rows, rows.getHeaderViewsCount());
        Activity check = path.next();
        assertEquals("新华经销商", ((android.widget.TextView) check.findViewById(R.id.txvCustomerName)).getText().toString());
        ((android.widget.TextView) check.findViewById(R.id.edtApprovalMark)).setText("已核实停业");
        StartPath.tap(check, R.id.btnPass);
        StartPath.idle(Duration.ZERO);
        android.app.Dialog sure = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (sure instanceof android.app.AlertDialog && sure.isShowing())
            ((android.app.AlertDialog) sure).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        path.waitUntil(() -> "03".equals(StartPath.serverRows("MS206_DisableCustomerApply", "TID", apply).get(0).get("StatusKey")));   // 审核通过
        assertEquals("已核实停业", StartPath.serverRows("MS206_DisableCustomerApply", "TID", apply).get(0).get("AuditRemark"));
        assertEquals("0", StartPath.serverRows("MS07_Customer", "TID", customer).get(0).get("IsEnabled"));
        // the close approval is its own record: no add-approval record, the added store still waits
        assertTrue(StartPath.serverRows("MS295_AddCustomerAudit", "CustomerID", customer).isEmpty());
        assertEquals("01", StartPath.serverRows("MS07_Customer", "TID", "c0000000-0000-4000-8000-000000000007").get(0).get("StatusKey"));
    }
    @Test
    public void theStoreListShowsTheEnabledStoresNearestFirstAndOpensAStoresCard() {
        String haoyouduo = "c0000000-0000-4000-8000-000000000001";   // a sale and a return of 好又多超市, as another phone uploads them
        ServerState.upload("MS30_Order", Map.of("TID", "30000000-0000-4000-8000-0000000c0501", "CustomerID", haoyouduo, "TotalSum", "260"));
        ServerState.upload("MS32_SalesReturn", Map.of("TID", "32000000-0000-4000-8000-0000000c0501", "CustomerID", haoyouduo, "TotalSum", "35"));
        Activity stores = openNearStores();
        ListView list = stores.findViewById(R.id.listView);
        path.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        List<String> names = new ArrayList<>();
        int first = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof net.fentalio.vsfa.v102v.customer.storelist.CustomersMapListEntity.CustomersEntity) {
                if (first < 0) first = i;
                names.add(((net.fentalio.vsfa.v102v.customer.storelist.CustomersMapListEntity.CustomersEntity) list.getAdapter().getItem(i)).getCustomerName());
            }
        int store = first + names.indexOf("好又多超市");
        // the server's stores by their distance from the fix (31.2304, 121.4737); the disabled store is left out
        assertEquals(List.of("人民广场便利店", "西藏路新开超市", "家家乐副食店", "联华便利店", "好又多超市", "新华经销商"), names);
        // each row's direction from the fix: 家家乐副食店 lies to the north-east, 新华经销商 to the south-west
        assertEquals("东北", direction(list, first + 2));
        assertEquals("西南", direction(list, first + 5));
        android.view.View row = StartPath.tapRow(list, store);
        assertFalse(StartPath.texts(row).toString(), StartPath.texts(row).contains("拜访信息"));   // the list's rows bind no visit-info link
        Activity card = path.next();
        android.widget.TextView phone = card.findViewById(R.id.txv_customerPhone);
        path.waitUntil(() -> phone.getText().length() > 0);            // GetCustomerDetail
        assertEquals("好又多超市", ((android.widget.TextView) card.findViewById(R.id.txvCustomerName)).getText().toString());
        assertEquals("13900000001", phone.getText().toString());
        assertTrue(((android.widget.TextView) card.findViewById(R.id.txv_balance)).getText().toString().startsWith("500.00"));   // its sale note's receivable (MS31)
        assertEquals("欠款：", StartPath.texts(card.findViewById(R.id.ll_balance)).get(0));
        assertEquals("260.00元", ((android.widget.TextView) card.findViewById(R.id.txv_salesSum)).getText().toString());
        assertEquals("35.00元", ((android.widget.TextView) card.findViewById(R.id.txv_returnSum)).getText().toString());
        assertEquals("经度：121.5273 纬度：31.2304", ((android.widget.TextView) card.findViewById(R.id.txv_cityArea)).getText().toString());
    }

    /** xs01 → 附近门店 (门店列表), from the rep's network fix (the list asks with GPS off, as the phone has one from its Wi-Fi/cell). */
    private Activity openNearStores() {
        path.login("xs01");
        android.location.LocationManager locations = (android.location.LocationManager) path.app.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf(locations).simulateLocation(fix);
        Activity stores = path.openTile("附近门店");
        assertTrue(stores instanceof net.fentalio.vsfa.v102v.customer.storelist.NearStoreListActivity);
        return stores;
    }

    @Test
    public void theMapsSearchRangeListsTheStoresWithinIt() throws Exception {
        tap(openNearStores().findViewById(R.id.imgBtnMap), "地图");
        Activity map = next(net.fentalio.vsfa.v102v.customer.storelist.StoreWebMapActivity.class);
        android.webkit.WebView web = StartPath.find(map.getWindow().getDecorView(), android.webkit.WebView.class);
        Object bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface(net.fentalio.vsfa.v003v.component.WebLayoutConfig.DEFAULT_WEB_JAVASCRIPT_INTERFACE_NAME);
        java.lang.reflect.Method points = bridge.getClass().getMethod("getCutomerIdAndLoctionList");
        points.setAccessible(true);
        java.util.function.Supplier<List<String>> marked = () -> {           // the stores the page marks
            List<String> out = new ArrayList<>();
            try {
                for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString((String) points.invoke(bridge)).getAsJsonArray())
                    out.add(e.getAsJsonObject().get("CustomerName").getAsString());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return out;
        };
        for (String range : new String[]{"全部", "5公里"}) {
            tap(map.findViewById(R.id.btnRight), range.equals("全部") ? "搜索范围" : "全部");
            ListView ranges = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
            int at = 0;
            while (!StartPath.texts(ranges.getAdapter().getView(at, null, ranges)).contains(range)) at++;
            StartPath.tapRow(ranges, at);
            path.waitUntil(() -> marked.get().contains("新华经销商") == range.equals("全部"));   // 16 km away
        }
        assertEquals(List.of("人民广场便利店", "西藏路新开超市", "家家乐副食店", "联华便利店"), marked.get());
    }

    /** The direction from the phone that the row's distance line starts with, as the list binds it. */
    private static String direction(ListView list, int position) {
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_distance)).getText().toString().split(" ")[0];
    }
    @Test
    public void aStoreTaggedFromTheSeededTagsShowsThemAndTheServerKeepsThem() {
        path.login("xs01");
        Activity customers = path.openTile("客户管理");
        ListView list = customers.findViewById(android.R.id.list);
        int at = names(list.getAdapter()).indexOf("好又多超市");
        android.view.View row = list.getAdapter().getView(at, null, list);
        row.findViewById(R.id.layout_addtag).performClick();                 // 添加标签
        StartPath.idle(Duration.ZERO);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView tags = dialog.findViewById(android.R.id.list);
        assertEquals(3, tags.getAdapter().getCount());                      // SCM04 C259
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, tags.getAdapter().getItemId(0));   // 重点门店
        tags.performItemClick(tags.getAdapter().getView(2, null, tags), 2, tags.getAdapter().getItemId(2));   // 价格敏感
        dialog.findViewById(android.R.id.custom).findViewById(android.R.id.button2).performClick();   // 确定
        StartPath.idle(Duration.ofMillis(200));
        assertEquals(2, net.fentalio.framework.db.DBHelper.getIntByArgs(
                "SELECT COUNT(0) FROM TS99_CustomerCustomTag WHERE CustomerID = ?1 AND IFNULL(IsDelete, '0') = '0'", new String[]{"c0000000-0000-4000-8000-000000000001"}));
        List<String> shown = StartPath.texts(row);
        assertTrue(shown.toString(), shown.contains("重点门店") && shown.contains("价格敏感") && !shown.contains("新品推广"));
        String customer = "c0000000-0000-4000-8000-000000000001";
        path.upload();
        path.waitUntil(() -> StartPath.serverRows("TS99_CustomerCustomTag", "CustomerID", customer).size() == 2);
        List<String> held = new ArrayList<>();
        for (java.util.Map<String, String> r : StartPath.serverRows("TS99_CustomerCustomTag", "CustomerID", customer)) held.add(r.get("TagKey"));
        java.util.Collections.sort(held);
        assertEquals(List.of("01", "03"), held);
    }
    @Test
    public void sharingAStoreSendsItsPointToTheChosenApp() {
        path.login("xs01");
        Activity customers = path.openTile("客户管理");
        ListView list = customers.findViewById(android.R.id.list);
        int at = names(list.getAdapter()).indexOf("联华便利店");
        list.getAdapter().getView(at, null, list).findViewById(R.id.btnShare).performClick();   // 分享
        android.content.Intent chooser = path.nextIntent(customers);
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("联华便利店") && text.contains("31.2397") && text.contains("121.5061"));
    }
}
