package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.GridView;

import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v105v.dailywork.MenuListActivity;
import net.fentalio.vsfa.v105v.dailywork.WorkManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Daily work (v105v): the categories' KPI forms, the template-03 work (PopRange 02–04), the finished work day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class DailyWorkTest extends VisitFlowBase {

    @Test
    public void aCategoryOpensItsKpiFormAndSavesWhatIsTyped() {
        path.login("xs01");
        Activity menu = path.openTile("日常工作", MenuListActivity.class);
        GridView grid = menu.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);                       // 工作总结 (enter type 3: no customer)
        Activity form = path.next();
        assertTrue(form instanceof WorkManagerActivity);
        assertTrue(StartPath.texts(form.getWindow().getDecorView()).toString(), !form.isFinishing());
        android.widget.EditText summary = StartPath.find(form.getWindow().getDecorView(), android.widget.EditText.class);
        summary.setText("门店陈列已整改");
        assertEquals("保存", ((android.widget.TextView) form.findViewById(R.id.btnRight)).getText().toString());
        StartPath.tap(form, R.id.btnRight);
        path.waitUntil(form::isFinishing);
        assertEquals("门店陈列已整改", net.fentalio.framework.db.DBHelper.getStringByArgs(
                "SELECT V.ItemValue FROM TS16_DailyWorkCollectValue AS V INNER JOIN MS60_DailyWorkCollect AS M ON M.TID = V.MS60ID"
                        + " WHERE M.CategoryID = '90000000-0000-4000-8000-000000000501'", new String[0]));
        path.upload();
        path.waitUntil(() -> !StartPath.serverRows("TS16_DailyWorkCollectValue", "ItemName", "今日总结").isEmpty());
        assertEquals("门店陈列已整改", StartPath.serverRows("TS16_DailyWorkCollectValue", "ItemName", "今日总结").get(0).get("ItemValue"));
        assertEquals(1, StartPath.serverRows("MS60_DailyWorkCollect", "CategoryID", "90000000-0000-4000-8000-000000000501").size());
        // 日常工作查看 lists what was saved
        Activity review = path.openTile("日常工作查看");
        android.widget.ListView list = review.findViewById(R.id.lv_review_dailywork);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(StartPath.texts(list.getAdapter().getView(0, null, list)).toString(),
                StartPath.texts(list.getAdapter().getView(0, null, list)).contains("工作总结"));
        StartPath.tapRow(list, 0);                                    // its detail: the items with what was typed
        Activity detail = path.next();
        android.widget.ExpandableListView items = detail.findViewById(R.id.elv_dailywork_detail);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int row = 0; row < items.getCount(); row++)              // each item's row, tapped as the user reads it
            shown.addAll(StartPath.texts(StartPath.tapRow(items, row)));
        assertTrue(shown.toString(), shown.contains("门店陈列已整改"));
    }

    /** 市场走访 (enter type 1) picks a customer first; its 已下载 tab turns the picker to the downloaded customers. */
    @Test
    public void theCustomerPickersDownloadedTabShowsItsPage() {
        path.login("xs01");
        Activity menu = path.openTile("日常工作", MenuListActivity.class);
        ((GridView) menu.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        Activity picker = path.settle(path.open(path.nextActivity()));
        assertTrue(picker instanceof net.fentalio.vsfa.v105v.dailywork.CustomerSelectActivity);
        assertTrue(((android.widget.RadioButton) picker.findViewById(R.id.btnCurrentCustomer)).isChecked());   // the page it opens on
        assertTrue(((android.widget.TextView) picker.findViewById(R.id.btnHaveDoneCustomer)).getText().toString().startsWith("已下载("));
        StartPath.tap(picker, R.id.btnHaveDoneCustomer);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) picker.findViewById(R.id.viewPager1)).getCurrentItem());
    }

    /** 市场走访: what is typed for one object (堆头) is saved for it alone, not for the object opened next (货架). */
    @Test
    public void eachMarketVisitObjectSavesOnlyWhatWasTypedForIt() {
        Activity form = openMarketVisitForm();
        android.widget.ExpandableListView objects = form.findViewById(R.id.listView);
        StartPath.tapRow(objects, 0);                                                  // 堆头: 客流情况, 竞品数量
        path.idle();
        java.util.List<android.widget.EditText> fields = StartPath.findAll(objects, android.widget.EditText.class);
        fields.get(0).setText("午后客流较多约40人");
        fields.get(1).setText("3");
        StartPath.tapRow(objects, 3);                                                  // 货架: nothing typed
        path.idle();
        StartPath.tap(form, R.id.btnRight);
        path.waitUntil(form::isFinishing);
        path.upload(() -> !serverValues("69000000-0000-4000-8000-000000000002").isEmpty());
        for (String[] object : new String[][]{{"69000000-0000-4000-8000-000000000002", "[午后客流较多约40人, 3]"}, {"69000000-0000-4000-8000-000000000001", "[]"}}) {
            assertEquals(object[1], localValues(object[0]).toString());
            assertEquals(object[1], serverValues(object[0]).toString());
        }
    }

    /** 市场走访: what is typed for 堆头 and cleared again after opening 货架 is not saved for it. */
    @Test
    public void aMarketVisitObjectsClearedValuesAreNotSaved() {
        Activity form = openMarketVisitForm();
        android.widget.ExpandableListView objects = form.findViewById(R.id.listView);
        StartPath.tapRow(objects, 0);                                                  // 堆头
        path.idle();
        StartPath.findAll(objects, android.widget.EditText.class).get(0).setText("午后客流较多约40人");
        StartPath.tapRow(objects, 3);                                                  // 货架
        path.idle();
        StartPath.tapRow(objects, 0);                                                  // 堆头 again: its value is cleared
        path.idle();
        StartPath.findAll(objects, android.widget.EditText.class).get(0).setText("");
        StartPath.tapRow(objects, 3);
        path.idle();
        StartPath.tap(form, R.id.btnRight);
        path.waitUntil(form::isFinishing);
        assertEquals("[]", localValues("69000000-0000-4000-8000-000000000002").toString());
    }

    /** xs01's 日常工作 → 市场走访, its first customer picked: the form of its objects. */
    private Activity openMarketVisitForm() {
        path.login("xs01");
        Activity menu = path.openTile("日常工作", MenuListActivity.class);
        StartPath.tapRow(menu.findViewById(R.id.gridView1), 0);                       // 市场走访
        Activity picker = path.settle(path.open(path.nextActivity()));
        StartPath.tapRow(StartPath.find(picker.getWindow().getDecorView(), android.widget.ListView.class), 0);
        return path.settle(path.next());
    }

    /** The values that the app's DB holds for the daily work's object, in their order. */
    private static java.util.List<String> localValues(String objectId) {
        return net.fentalio.framework.db.DBHelper.getStringList(net.fentalio.framework.db.DBHelper.getCursorByArgs(
                "SELECT V.ItemValue FROM TS16_DailyWorkCollectValue AS V INNER JOIN MS60_DailyWorkCollect AS M ON M.TID = V.MS60ID"
                        + " WHERE M.Obj1ID = ? AND V.ItemValue <> '' ORDER BY V.Sequence", objectId));
    }

    /** The values that the stand-in holds for the daily work's object, in their order. */
    private static java.util.List<String> serverValues(String objectId) {
        return StartPath.serverRows("MS60_DailyWorkCollect", "Obj1ID", objectId).stream()
                .flatMap(collect -> StartPath.serverRows("TS16_DailyWorkCollectValue", "MS60ID", collect.get("TID")).stream())
                .sorted(java.util.Comparator.comparing(value -> Integer.valueOf(value.get("Sequence"))))
                .map(value -> value.get("ItemValue")).filter(value -> !value.isEmpty()).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void theMainScreenFinishesAnEarlierWorkDayAndTheServerKeepsIt() {
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneId.of("GMT+8"));
        String day = today.minusDays(1).toString();
        java.util.Map<String, String> worked = new java.util.HashMap<>(StartPath.serverRows("MS173_PersonDayDim", "TID", "17300000-0000-4000-8000-000000000001").get(0));
        worked.put("WorkDate", day);   // xs01 worked yesterday (MS173) and has not finished it
        stubs.server.ServerState.upload("MS173_PersonDayDim", worked);
        path.login("xs01");
        path.waitUntil(() -> "1".equals(StartPath.serverRows("MS173_PersonDayDim", "WorkDate", day).get(0).get("IsFinished")));
        assertEquals("p0000000-0000-4000-8000-000000000001", StartPath.serverRows("MS173_PersonDayDim", "WorkDate", day).get(0).get("PersonID"));
        assertTrue(net.fentalio.vsfa.v030v.main.MS173_PersonDayDimEntity.DAO.getWorkDateList().contains(day));
        // 完成工作: 上月 and 下月 turn the calendar's month; the day finished is shown finished
        path.waitUntil(() -> new net.fentalio.vsfa.v030v.main.FinishDailyWorkModel.FinishedDateState(path.app).isDateFinished(day));
        Activity finish = path.openTile("完成工作");
        android.widget.TextView month = finish.findViewById(R.id.popupwindow_calendar_month);
        String shown = month.getText().toString();
        assertEquals(java.util.List.of("上月"), StartPath.texts(finish.findViewById(R.id.popupwindow_calendar_last_month)));
        StartPath.tap(finish, R.id.popupwindow_calendar_last_month);
        assertNotEquals(shown, month.getText().toString());
        assertEquals(java.util.List.of("下月"), StartPath.texts(finish.findViewById(R.id.popupwindow_calendar_next_month)));
        StartPath.tap(finish, R.id.popupwindow_calendar_next_month);
        assertEquals(shown, month.getText().toString());
        if (today.getDayOfMonth() == 1) StartPath.tap(finish, R.id.popupwindow_calendar_last_month);   // yesterday was last month
        GridView days = finish.findViewById(R.id.popupwindow_calendar);
        int cell = 0;
        while (cell < days.getCount() && !day.equals(days.getAdapter().getItem(cell))) cell++;
        StartPath.tapRow(days, cell);
        StartPath.idle(java.time.Duration.ZERO);
        assertEquals(day + " 的工作已完成", StartPath.lastToast());
    }

    @Test
    public void theDailyWorkTemplatePicksACustomerThenOpensItsSteps() {
        path.login("xs01");
        Activity picker = path.openTile("日常工作", null);      // template 03, PopRange 02: a customer first
        assertNotEquals(net.fentalio.vsfa.v105v.dailywork.MenuListActivity.class, picker.getClass());
        android.widget.ListView customers = StartPath.find(picker.getWindow().getDecorView(), android.widget.ListView.class);
        customers.performItemClick(customers.getAdapter().getView(0, null, customers), 0, 0);
        Activity work = path.next();
        assertTrue(work instanceof net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity);
        assertTrue(!work.isFinishing());
        path.focusDialog();                                           // the template's GPS check locates
        // its steps (RS65/MS139), and the customer-info step shows the fields that CM11 names
        path.waitUntil(() -> StartPath.texts(work.getWindow().getDecorView()).contains("客户信息"));
        java.util.List<String> texts = StartPath.texts(work.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.List.of("开始拜访", "客户信息", "结束拜访", "门店名称:", "人民广场便利店")));
    }

    @Test
    public void theDealersWorkTemplateListsTheDealersAndSavesTheWork() {
        MainManagerActivity main = login("xs01");
        Activity picker = openTile(main, "经销商工作");                  // template 03, PopRange 03: dealers (category 01)
        AdapterView<?> list = picker.findViewById(R.id.listView);
        path.waitUntil(() -> list.getCount() > 0);
        assertEquals(java.util.List.of("新华经销商"), names(list));
        saveVisit(pickCustomer(picker, "新华经销商"));
        assertVisitSaved("50000000-0000-4000-8000-000000001533", "c0000000-0000-4000-8000-000000000004");
    }

    @Test
    public void theAllCustomersWorkTemplateListsStoresAndDealersAndSavesTheWork() {
        MainManagerActivity main = login("xs01");
        Activity picker = openTile(main, "全部客户工作");                // template 03, PopRange 04: every customer
        AdapterView<?> list = picker.findViewById(R.id.listView);
        path.waitUntil(() -> list.getCount() > 0);
        assertTrue(names(list).toString(), names(list).containsAll(java.util.List.of("新华经销商", "联华便利店")));
        saveVisit(pickCustomer(picker, "联华便利店"));
        assertVisitSaved("50000000-0000-4000-8000-000000001534", "c0000000-0000-4000-8000-000000000002");
    }

    private static java.util.List<String> names(AdapterView<?> list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(nameOf(list.getItemAtPosition(i)));
        return names;
    }
}
