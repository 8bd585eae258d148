package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.baidu.android.pushservice.PushConstants;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.WebWorkStepFragment;
import net.fentalio.vsfa.v005v.push.GeTuiIntentService;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v010v.login.LoginActivity;
import net.fentalio.vsfa.v020v.sync.SyncTaskManagerActivity;
import net.fentalio.vsfa.v020v.sync.TimeSyncUploadService;
import net.fentalio.vsfa.v020v.sync.UploadService;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v030v.main.MyHomeFragment;
import net.fentalio.vsfa.v030v.main.MyMoreFragment;
import net.fentalio.vsfa.v100v.message.MessageDetailActivity;
import net.fentalio.vsfa.v100v.message.MessageListActivity;
import net.fentalio.vsfa.v100v.message.MessageTypeListActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerState;
import stubs.server.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The common jobs after the login of xs01 (业务员): push binding and pushed commands, message read states,
 * the sync task manager, wiping the local data and logging in again, logging out, a second user after the logout,
 * and the new version offered at the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)
public class AfterLoginJobsTest {
    @Rule
    public final StartPath path = new StartPath(false);
    private Path dataCopy;

    @After
    public void tearDown() throws Exception {
        if (dataCopy != null) {
            System.clearProperty("stubs.server.data");
            try (Stream<Path> files = Files.walk(dataCopy)) {
                files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
    }

    private static <T extends Fragment> T fragment(MainManagerActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks the row of the list whose text contains the given text, as the user taps it. */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.join("|", StartPath.texts(row)).contains(text)) {
                View shown = list.getChildAt(i - list.getFirstVisiblePosition());   // the row on screen, when laid out
                if (shown == null && list.getChildCount() > 0) {   // scrolled to it
                    list.setSelection(i);
                    StartPath.idle(Duration.ofMillis(100));
                    shown = list.getChildAt(i - list.getFirstVisiblePosition());
                }
                list.performItemClick(shown != null ? shown : row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static ListView firstList(View root) {
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.join("|", StartPath.texts(dialog.getWindow().getDecorView()));
    }

    private int httpStatus(String pathOnServer) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + path.port() + pathOnServer).openConnection();
        try {
            return con.getResponseCode();
        } finally {
            con.disconnect();
        }
    }

    @Test
    public void loginBindsBothPushServicesAndAPushedUploadLogCommandSendsTheLogFiles() throws Exception {
        path.startAs("xs01");
        // Baidu reports the bind to the app's receiver; Getui hands the client id to the app's service
        assertNotNull(VSfaPushManager.getPushUserId("BaiDuPush"));
        path.runStartedService(GeTuiIntentService.class);
        assertNotNull(VSfaPushManager.getPushUserId("GeTuiPush"));
        assertTrue(VSfaPushManager.isBound());

        path.app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(path.app.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"SendMessageID\":\"m-1\",\"Command\":\"UploadLog\"}"));
        StartPath.idle(Duration.ofSeconds(1));
        path.runStartedService(UploadService.class);

        File log = null;   // the log that holds the command
        for (File f : path.app.getDir("log", 0).listFiles())
            if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("UploadLog")) log = f;
        assertNotNull(log);
        String uploaded = "/Photos/Upload/xs01/" + log.getName();
        path.waitUntil(() -> {
            try {
                return httpStatus(uploaded) == 200;
            } catch (Exception e) {
                return false;
            }
        });
        try (InputStream in = new URL("http://127.0.0.1:" + path.port() + uploaded).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("UploadLog"));
        }
    }

    @Test
    public void myCommentsOpensTheServersPage() throws Exception {
        MainManagerActivity main = path.startAs("xs01");
        fragment(main, MyHomeFragment.class).getView().findViewById(R.id.btnLeft2).performClick();   // 我的评价
        String url = path.next(net.fentalio.vsfa.v003v.component.WebActivity.class).getStringExtra("url");
        assertTrue(url, url.startsWith("http://127.0.0.1:" + path.port() + "/H5/Module/Brand/view.visit.comment.ng.html"));
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());   // the stand-in serves the page
    }

    @Test
    public void readingAMessageMarksItReadAndUploadsItsReadState() {
        MainManagerActivity main = path.startAs("xs01");
        fragment(main, MyHomeFragment.class).getView().findViewById(R.id.btnRight1).performClick();
        Activity types = path.open(path.nextActivity());
        assertTrue(String.join("|", StartPath.texts(types.getWindow().getDecorView())), String.join("|", StartPath.texts(types.getWindow().getDecorView())).contains("通知公告"));
        clickRow(types.findViewById(R.id.listView), "通知公告");
        Activity list = path.open(path.nextActivity());
        clickRow(list.findViewById(R.id.listView), "新品上市");
        Activity detail = path.open(path.nextActivity());

        String accountId = VSfaConfig.getLastLoginEntity().getAccountID();
        assertEquals("1", DBHelper.getStringByArgs("SELECT IsRead FROM RS22_Message_Recipient r INNER JOIN MS40_Message m ON m.TID = r.MessageID WHERE m.Title = ?1 AND r.AccountID = ?2", new String[]{"新品上市", accountId}));
        assertEquals("0", DBHelper.getStringByArgs("SELECT IsRead FROM RS22_Message_Recipient r INNER JOIN MS40_Message m ON m.TID = r.MessageID WHERE m.Title = ?1 AND r.AccountID = ?2", new String[]{"中秋节放假通知", accountId}));
        path.runStartedService(UploadService.class);
        String messageId = DBHelper.getStringByArgs("SELECT TID FROM MS40_Message WHERE Title = ?1", new String[]{"新品上市"});
        path.waitUntil(() -> ServerState.rows("RS22_Message_Recipient", Map.of("MessageID", messageId, "AccountID", accountId))
                .stream().anyMatch(r -> "1".equals(r.get("IsRead").getAsString())));   // the server holds the read state
        assertFalse(detail.isFinishing());
        assertFalse(detail.findViewById(R.id.edtBack).isShown());   // a message without replies (IsReply 0) offers none
    }

    /**
     * 通知公告's 新品上市 and 工作提醒's 月底盘点提醒 read; 通知公告 opened again sends its type's read state, and
     * 工作提醒's, not sent, stays to be sent.
     */
    @Test
    public void aMessageTypesReadStateUploadLeavesAnotherTypesToBeSent() {
        MainManagerActivity main = path.startAs("xs01");
        fragment(main, MyHomeFragment.class).getView().findViewById(R.id.btnRight1).performClick();
        Intent types = path.next(MessageTypeListActivity.class);
        for (String[] read : new String[][]{{"通知公告", "新品上市"}, {"工作提醒", "月底盘点提醒"}}) {
            clickRow(path.open(types).findViewById(R.id.listView), read[0]);   // (back) on the types
            clickRow(path.open(path.next(MessageListActivity.class)).findViewById(R.id.listView), read[1]);
            path.open(path.next(MessageDetailActivity.class));
        }
        clickRow(path.open(types).findViewById(R.id.listView), "通知公告");
        path.open(path.next(MessageListActivity.class));

        String isUpload = "SELECT IFNULL(IsUpload,'0') FROM RS22_Message_Recipient WHERE TID = ?1";   // tables/RS22_Message_Recipient.json, xs01's
        path.waitUntil(() -> "1".equals(DBHelper.getStringByArgs(isUpload, new String[]{"22000000-0000-4000-8000-000000000002"})));   // 新品上市
        assertEquals("0", DBHelper.getStringByArgs(isUpload, new String[]{"22000000-0000-4000-8000-000000000003"}));   // 月底盘点提醒
    }

    /**
     * 回复: the message that asks for replies (seed IsReply 1) takes one, labelled 回复; it is kept (TS15) and
     * uploaded, and after the messages' 刷新 the message lists it among its replies (MS41).
     */
    @Test
    public void aReplyToAMessageIsKeptAndUploaded() {
        MainManagerActivity main = path.startAs("xs01");
        fragment(main, MyHomeFragment.class).getView().findViewById(R.id.btnRight1).performClick();
        clickRow(path.open(path.nextActivity()).findViewById(R.id.listView), "通知公告");
        Activity list = path.open(path.nextActivity());
        clickRow(list.findViewById(R.id.listView), "请回复本月订货计划");
        Activity detail = path.open(path.nextActivity());
        StartPath.type(detail, R.id.edtBack, "本月订货200箱");
        assertEquals("回复", StartPath.texts(detail.findViewById(R.id.btnUpdateReceipt)).get(0));
        StartPath.tap(detail, R.id.btnUpdateReceipt);

        String messageId = "40400000-0000-4000-8000-000000000024";   // tables/MS40_Message.json
        assertEquals("本月订货200箱", DBHelper.getStringByArgs("SELECT ReplyText FROM TS15_MessageReply WHERE MessageID = ?1", new String[]{messageId}));
        path.upload(() -> !ServerState.rows("TS15_MessageReply", Map.of("MessageID", messageId, "ReplyText", "本月订货200箱")).isEmpty());
        Activity again = path.open(list.getIntent());   // back on the list
        again.findViewById(R.id.btnRefresh).performClick();   // 刷新: the messages' download
        path.waitUntil(() -> main.getString(R.string.info_UpdatedCompletely).equals(StartPath.lastToast()));
        clickRow(again.findViewById(R.id.listView), "请回复本月订货计划");
        ListView replies = path.open(path.next(MessageDetailActivity.class)).findViewById(R.id.lv_reply);
        assertEquals(1, replies.getAdapter().getCount());
        assertEquals("[张业务:本月订货200箱]", StartPath.texts(replies.getAdapter().getView(0, null, replies)).toString());
    }

    @Test
    public void theSyncTaskManagerAsksBeforeSyncingAll() {
        MainManagerActivity main = path.startAs("xs01");
        StartPath.openTab(main, "更多");
        MyMoreFragment more = fragment(main, MyMoreFragment.class);
        clickRow(firstList(more.getView()), main.getString(R.string.label_asny_data));
        Activity manager = path.open(path.nextActivity());
        assertTrue(manager instanceof SyncTaskManagerActivity);

        manager.findViewById(R.id.btnRight).performClick();   // 全部同步
        StartPath.idle(Duration.ZERO);

        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.info_CanSpentime)));
        assertTrue(main.getString(R.string.info_CanSpentime).contains("全部同步"));
    }

    @Test
    public void wipingTheLocalDataKeepsTheServerAndTheLoginSyncsAgainThenTheLogoutWaitsForAnAccount() {
        MainManagerActivity main = path.startAs("xs01");
        String stores = DBHelper.getStringByArgs("SELECT COUNT(*) FROM MS07_Customer", new String[0]);
        assertTrue(stores, Integer.parseInt(stores) > 0);
        StartPath.openTab(main, "更多");
        MyMoreFragment more = fragment(main, MyMoreFragment.class);
        clickRow(firstList(more.getView()), "清除本地数据");
        StartPath.idle(Duration.ZERO);
        if (dialogText().contains(main.getString(R.string.label_continue)) && !dialogText().contains(main.getString(R.string.label_continue_clear)))
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();   // 继续, though data wait for upload
        StartPath.idle(Duration.ZERO);
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.label_continue_clear)));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();   // 继续清除
        StartPath.idle(Duration.ZERO);

        // the app's database is a new one, without what the sync brought
        assertEquals("0", DBHelper.getStringByArgs("SELECT COUNT(*) FROM MS07_Customer", new String[0]));
        assertNull(VSfaConfig.getLastLoginEntity());
        assertEquals("127.0.0.1", VSfaConfig.getServerConfig().getServerHostIP());
        assertEquals("xs01", VSfaConfig.getLastUserName());
        Intent restart = shadowOf(path.app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());

        LoginActivity login = (LoginActivity) path.open(restart);
        path.login(login, "xs01", StartPath.PASSWORD);
        main = path.syncAndOpenMain();   // the full sync ends, not 同步任务缺少请求内容 again and again
        assertEquals(stores, DBHelper.getStringByArgs("SELECT COUNT(*) FROM MS07_Customer", new String[0]));

        login = logOut(path, main);
        assertEquals("", ((android.widget.TextView) login.findViewById(R.id.edtPSW)).getText().toString());
        for (Intent started; (started = shadowOf(path.app).getNextStartedService()) != null; )   // no login of its own
            assertFalse(started.getComponent().getClassName().endsWith("SyncFullService"));
    }

    /** 更多 → 退出登录 → 确定: the login screen that the restart opens. */
    static LoginActivity logOut(StartPath path, MainManagerActivity main) {
        StartPath.openTab(main, "更多");
        while (shadowOf(path.app).getNextStartedService() != null) ;   // the services that the sync started
        StartPath.tap(main, R.id.btnLogout);
        StartPath.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        LoginActivity login = (LoginActivity) path.open(path.next(LoginActivity.class));
        StartPath.idle(Duration.ofSeconds(2));
        return login;
    }

    /** Another user logs in on the login screen: 本机存在其他用户的数据… → 继续切换 (the wipe) → 登录 on the restarted screen. */
    static void switchTo(StartPath path, LoginActivity login, String account) {
        path.login(login, account, StartPath.PASSWORD);
        assertTrue(dialogText(), dialogText().contains(login.getString(R.string.info_IsSure2DeleteOtherUsersData)));
        StartPath.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));   // 继续切换
        path.login((LoginActivity) path.open(path.next(LoginActivity.class)), account, StartPath.PASSWORD);
    }

    /** xs01 logs out; cx01 logs in on the same phone, 继续切换 wipes xs01's data: cx01's van tiles show and 订单管理 lists orders. */
    @Test
    public void aSecondUserSwitchedToAfterTheLogoutGetsHisOwnTiles() {
        MainManagerActivity main = path.startAs("xs01");
        switchTo(path, logOut(path, main), "cx01");
        main = path.syncAndOpenMain();

        assertTrue(StartPath.tiles(main).toString(), StartPath.tiles(main).get("MyWorkFragment").containsAll(List.of("装车", "卸车", "盘点", "待配送任务")));
        Activity orders = path.openTile(main, net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderListActivity.class);
        ListView list = orders.findViewById(R.id.lv_order_list);
        path.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /** xs01 logs out and logs in again with a space after his account: no question to wipe another user's data, the sync runs. */
    @Test
    public void theSameUserWithASpaceAfterHisAccountIsNotAskedToWipeHisData() {
        LoginActivity login = logOut(path, path.startAs("xs01"));
        path.login(login, "xs01 ", StartPath.PASSWORD);
        assertFalse(dialogText(), dialogText().contains(login.getString(R.string.info_IsSure2DeleteOtherUsersData)));
        path.syncAndOpenMain();
        assertEquals("xs01", VSfaConfig.getLastUserName());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAtTheLogin() throws Exception {
        // the server's company offers 14619 (data/company.json, upgrade); the app is 14618
        dataCopy = Files.createTempDirectory("stand-in-data-");
        Path source = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = dataCopy.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target); else Files.copy(p, target);
            }
        }
        Path company = dataCopy.resolve("company.json");
        Files.writeString(company, Files.readString(company).replace(
                "\"upgrade\": {\"versionCode\": 0, \"versionName\": \"\", \"force\": false, \"apk\": \"vsfa.apk\", \"message\": \"\"}",
                "\"upgrade\": {\"versionCode\": 14619, \"versionName\": \"4.1.14619(JML.AI2)\", \"force\": false, \"apk\": \"vsfa.apk\", \"message\": \"修复了若干问题\"}"));
        path.tearDown();
        System.setProperty("stubs.server.data", dataCopy.toString());
        path.setUp();

        LoginActivity login = path.openLoginScreen();
        path.setServer(login, StartPath.COMPANY_CODE);
        path.login(login, "xs01", StartPath.PASSWORD);
        path.waitUntil(() -> dialogText().contains("4.1.14619"));

        assertTrue(dialogText(), dialogText().contains("修复了若干问题"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void theDeliveryPersonPickerListsThePeopleTheServerHolds() {
        // the company asks each order for its delivery person (CM01 isOrderNeedSelectDeliveryPersion)
        ServerState.upload("CM01_LesseeCM", Map.of("TID", "20000000-0000-4000-8000-0000000a0491", "Code", "isOrderNeedSelectDeliveryPersion",
                "Value", "1", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
        // a second van-sales account the back office added (role 车销员), beside cx01
        ServerState.upload("MS01_Account", Map.of("TID", "a0000000-0000-4000-8000-000000000009", "PersonID", "p0000000-0000-4000-8000-000000000009",
                "RoleID", "r0000000-0000-4000-8000-000000000002", "IsEnabled", "1", "DomainID", "d0000000-0000-4000-8000-000000000001", "IsDelete", "0"));
        ServerState.upload("MS02_Person", Map.of("TID", "p0000000-0000-4000-8000-000000000009", "PersonName", "赵配送", "IsDelete", "0"));
        VisitStepsTest steps = new VisitStepsTest(path);
        androidx.fragment.app.FragmentActivity visit = steps.startVisit("门店拜访");
        steps.step(visit, "订单");
        View order = VisitStepsTest.fragment(visit, "VehicleOrderFragment_MPU");
        order.findViewById(R.id.llPickVehicle).performClick();
        Dialog dialog = path.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(android.R.id.list) != null) return d;
            return null;
        });
        ListView list = dialog.findViewById(android.R.id.list);
        if (list.getAdapter().getCount() == 0) dialog.findViewById(R.id.btnRefresh).performClick();   // nothing kept yet: 刷新
        path.waitUntil(() -> list.getAdapter().getCount() == 2);   // the van-sales accounts MS01 holds: cx01 and the added one
        assertTrue(ShadowToast.showedToast("数据刷新到2条"));
        clickRow(list, "赵配送");

        assertEquals("赵配送", ((android.widget.TextView) order.findViewById(R.id.edtPickVehicle)).getText().toString());
    }

    @Test
    public void theTimedUploadRemindsOfDataThatCouldNotBeUploaded() {
        MainManagerActivity main = path.startAs("xs01");
        // a message read while the server can't be reached leaves its read state to upload
        fragment(main, MyHomeFragment.class).getView().findViewById(R.id.btnRight1).performClick();
        Activity types = path.open(path.nextActivity());
        clickRow(types.findViewById(R.id.listView), "工作提醒");
        Activity list = path.open(path.nextActivity());
        StandInServer.stop();
        clickRow(list.findViewById(R.id.listView), "月底盘点提醒");
        path.open(path.nextActivity());

        // the app's repeating alarm starts the timed upload service
        AlarmManager alarms = (AlarmManager) path.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        Intent timed = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TimeSyncUploadService.class.getName(), timed.getComponent().getClassName());
        TimeSyncUploadService service = Robolectric.buildService(TimeSyncUploadService.class, timed).create().get();
        service.onStartCommand(timed, 0, 1);

        NotificationManager notifications = (NotificationManager) path.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = null;
        for (Notification n : shadowOf(notifications).getAllNotifications())
            if ("您有未上传数据，请及早查看!".equals(String.valueOf(shadowOf(n).getContentText()))) reminder = n;
        assertNotNull(reminder);
        assertEquals(SyncTaskManagerActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** 全部拜访 → the customer → the visit screen, with its steps' tabs shown. */
    private Activity openVisit(String customer) {
        MainManagerActivity main = path.startAs("xs01");
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            GridView grid = f.getView() == null ? null : f.getView().findViewById(R.id.gridView1);
            if (grid == null || grid.getAdapter() == null) continue;
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                if ("全部拜访".equals(String.valueOf(((net.fentalio.vsfa.v001v.common.MenuItem) grid.getAdapter().getItem(i)).Name))) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    break;
                }
            break;
        }
        Activity all = path.open(path.nextActivity());
        ListView customers = path.waitFor(() -> {   // the list of the tab on screen
            for (Fragment f : ((androidx.fragment.app.FragmentActivity) all).getSupportFragmentManager().getFragments()) {
                ListView l = f.getView() == null ? null : f.getView().findViewById(R.id.todayvisit_lv);
                if (l != null && l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() > 0) return l;
            }
            return null;
        });
        path.waitUntil(() -> customers.getChildCount() > 0);   // its rows laid out on the screen
        clickRow(customers, customer);
        Activity visit = path.open(path.waitFor(() -> {
            Intent i = shadowOf(path.app).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().endsWith("WorkStepManagerActivity") ? i : null;
        }));
        // the GPS picker of the visit (ValidLocationPicker) starts locating when its window gets the focus
        Dialog locating = ShadowDialog.getLatestDialog();
        if (locating != null && locating.isShowing()) locating.getWindow().getCallback().onWindowFocusChanged(true);
        RadioGroup tabs = visit.findViewById(R.id.radioGroup1);
        path.waitUntil(() -> tabs.getChildCount() > 0);
        return visit;
    }

    @Test
    public void theWebStepOfAVisitOpensItsPageWithTheVisitsData() throws Exception {
        Activity visit = openVisit("家家乐副食店");
        View tab = findText(visit.findViewById(R.id.radioGroup1), "门店调查");   // SCM04 C290 W01
        tab.performClick();
        StartPath.idle(Duration.ofSeconds(1));

        WebWorkStepFragment step = null;
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) visit).getSupportFragmentManager().getFragments())
            if (f instanceof WebWorkStepFragment) step = (WebWorkStepFragment) f;
        assertNotNull(step);
        android.webkit.WebView web = findWebView(step.getView());
        assertEquals("http://127.0.0.1:" + path.port() + "/H5/Visit/StoreSurvey.html", shadowOf(web).getLastLoadedUrl().split("\\?")[0]);
        Object bridge = shadowOf(web).getJavascriptInterface(net.fentalio.vsfa.v003v.component.WebLayoutConfig.DEFAULT_WEB_JAVASCRIPT_INTERFACE_NAME);
        java.lang.reflect.Method parameter = bridge.getClass().getMethod("getWorkStepParameterInfo", String.class);   // as the page's JavaScript calls it
        parameter.setAccessible(true);
        assertEquals("家家乐副食店", parameter.invoke(bridge, "CustomerName"));
    }

    private static View findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString().trim())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static android.webkit.WebView findWebView(View root) {
        if (root instanceof android.webkit.WebView) return (android.webkit.WebView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void theCompetitorStepOpensThePhotoPanelWithItsPhotoTypes() throws Exception {
        ServerState.upload("MS139_WorkStep", Map.of("TID", "30000000-0000-4000-8000-000000000291", "Config", "{\"ModeKey\":\"02\"}"));   // 是否采集 asked first
        Activity visit = openVisit("家家乐副食店");
        findText(visit.findViewById(R.id.radioGroup1), "竞品陈列").performClick();   // the CPR step (RS27)
        StartPath.idle(Duration.ofSeconds(1));
        Fragment cpr = null;
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) visit).getSupportFragmentManager().getFragments())
            if (f instanceof net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprFragment) cpr = f;
        assertNotNull(cpr);
        android.widget.ExpandableListView list = PhotoAndCameraJobsTest.first(cpr.getView(), android.widget.ExpandableListView.class);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());   // nothing to collect until 可采集 is chosen
        assertFalse(cpr.getView().findViewById(R.id.btnNextItem).isShown());   // 上一个/下一个: the quick-search bar's, off
        StartPath.tap(findText(cpr.getView(), "可采集"));
        StartPath.idle(Duration.ZERO);
        assertEquals("排面照|陈列照", String.join("|", StartPath.texts(list)));   // the items with photos (MS50 ControlType 4)
        GridView photos = PhotoAndCameraJobsTest.first(cpr.getView(), GridView.class);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);   // 排面照's take-photo cell
        StartPath.idle(Duration.ofSeconds(1));

        Intent panelRequest = shadowOf(visit).getNextStartedActivityForResult().intent;
        Activity panel = path.open(panelRequest);
        ShadowActivity.IntentForResult cameraRequest = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals("[排面照, 陈列照]", String.valueOf(cameraRequest.intent.getExtras().get("拍照类型列表")));   // one camera, a type picker
        PhotoAndCameraJobsTest.JpegCamera.picture = PhotoAndCameraJobsTest.jpeg(640, 480, java.awt.Color.BLUE);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        Activity camera = path.open(cameraRequest.intent);
        StartPath.tap(camera, R.id.take_photo);                        // two as 排面照
        StartPath.tap(camera, R.id.take_photo);
        long t = android.os.SystemClock.uptimeMillis();                // a fling up turns the picker to 陈列照
        for (int[] e : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 0, 140}, {android.view.MotionEvent.ACTION_MOVE, 20, 80}, {android.view.MotionEvent.ACTION_UP, 40, 20}})
            camera.findViewById(R.id.type_picker).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + e[1], e[0], 100, e[2], 0));
        StartPath.tap(camera, R.id.take_photo);                        // one as 陈列照
        StartPath.idle(Duration.ofSeconds(1));
        StartPath.tap(camera, R.id.back);
        path.returnResult(panel, cameraRequest.intent, camera);
        path.waitUntil(panel::isFinishing);   // the photos are filed per type, saved and watermarked
        path.returnResult(visit, panelRequest, panel);
        StartPath.idle(Duration.ofSeconds(1));

        // each photo is filed under the type it was taken as, beside its type's take-photo cell
        android.widget.ExpandableListAdapter items = list.getExpandableListAdapter();
        assertEquals(3, PhotoAndCameraJobsTest.first(items.getGroupView(0, true, null, list), GridView.class).getAdapter().getCount());
        assertEquals(2, PhotoAndCameraJobsTest.first(items.getGroupView(1, true, null, list), GridView.class).getAdapter().getCount());
    }

}
