package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.baidu.android.pushservice.PushConstants;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.UploadService;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v030v.main.MyHomeFragment;
import net.fentalio.vsfa.v030v.main.MyMoreFragment;
import net.fentalio.vsfa.v101v.attendance.AttendanceMenuActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ServerState;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * Each pass-through command as the push receiver (Baidu's broadcast) gets it after xs01's login, and
 * the push services bound, closed and bound again from the app's own places (login, 退出, 设置 → 消息推送).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class)
public class PushCommandsTest {
    @Rule
    public final StartPath path = new StartPath(false);
    private MainManagerActivity main;

    @Before
    public void setUp() {
        main = path.login("xs01");
    }

    /** The push service hands the command to the app's receiver, as Baidu push delivers a pass-through message. */
    private void push(String id, String command, String argsJson) {
        drainStartedServices();
        path.app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(path.app.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"SendMessageID\":\"" + id + "\",\"Command\":\"" + command + "\""
                        + (argsJson == null ? "" : ",\"Args\":" + argsJson) + "}"));
        StartPath.idle(Duration.ofSeconds(1));
    }

    private void drainStartedServices() {
        while (shadowOf(path.app).getNextStartedService() != null) ;
    }

    /** Runs each start of the service of this class that the app made, as the system would; fails when none was made. */
    private void runStartedService(Class<? extends Service> type) {
        Service service = null;
        for (Intent started = path.waitFor(() -> nextStart(type)); started != null; started = nextStart(type)) {
            if (service == null) service = Robolectric.buildService(type, started).create().get();
            service.onStartCommand(started, 0, 1);
        }
    }

    private Intent nextStart(Class<? extends Service> type) {
        for (Intent i; (i = shadowOf(path.app).getNextStartedService()) != null; )
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /** The text of the file that the server holds at the path, once it arrived; null while it didn't. */
    private String held(String pathOnServer) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + path.port() + pathOnServer).openConnection();
            try {
                if (con.getResponseCode() != 200) return null;
                try (InputStream in = con.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } finally {
                con.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The uploaded copy of the app's log file that holds the text (the log folder goes up as Upload/xs01/&lt;name&gt;). */
    private String uploadedLogHolding(String text) {
        return path.waitFor(() -> {
            File[] logs = path.app.getDir("log", 0).listFiles();
            if (logs != null)
                for (File log : logs) {
                    String held = held("/Photos/Upload/xs01/" + log.getName());
                    if (held != null && held.contains(text)) return held;
                }
            return null;
        });
    }

    /** A photo of the app's data folder (where its own photos lie), with this many bytes. */
    private static File photo(String name, int size) throws Exception {
        File file = VSfaConfig.getImageSDFile("Photos/" + name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** xs01 reads 新品上市: its read state waits in the upload queue (the upload service that the read started is not run). */
    private String readAMessage() {
        ((Fragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyHomeFragment).findFirst().get())
                .getView().findViewById(R.id.btnRight1).performClick();
        Activity types = path.open(path.nextActivity());
        clickRow(types.findViewById(R.id.listView), "通知公告");
        Activity list = path.open(path.nextActivity());
        clickRow(list.findViewById(R.id.listView), "新品上市");
        path.open(path.nextActivity());
        return DBHelper.getStringByArgs("SELECT TID FROM MS40_Message WHERE Title = ?1", new String[]{"新品上市"});
    }

    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.join("|", StartPath.texts(row)).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private boolean serverHoldsReadState(String messageId) {
        return ServerState.rows("RS22_Message_Recipient", Map.of("MessageID", messageId, "AccountID", VSfaConfig.getLastLoginEntity().getAccountID()))
                .stream().anyMatch(r -> "1".equals(r.get("IsRead").getAsString()));
    }

    @Test
    public void uploadDataSendsTheQueuedRows() {
        String messageId = readAMessage();
        drainStartedServices();
        assertFalse(serverHoldsReadState(messageId));
        push("m-data", "UploadData", null);
        runStartedService(UploadService.class);
        path.waitUntil(() -> serverHoldsReadState(messageId));
    }

    @Test
    public void uploadDataAndLogSendsTheQueuedRowsAndTheLogs() {
        String messageId = readAMessage();
        push("m-data-log", "UploadDataAndLog", null);
        runStartedService(UploadService.class);
        path.waitUntil(() -> serverHoldsReadState(messageId));
        assertTrue(uploadedLogHolding("m-data-log").contains("UploadDataAndLog"));
    }

    @Test
    public void uploadFilesSendsTheNamedFiles() throws Exception {
        File photo = photo("push-photo.jpg", 2048);
        push("m-files", "UploadFiles", "[\"" + photo.getAbsolutePath() + "\"]");
        runStartedService(UploadService.class);
        assertEquals(2048, path.waitFor(() -> held("/Photos/Photos/push-photo.jpg")).getBytes(StandardCharsets.ISO_8859_1).length);
    }

    @Test
    public void uploadAppListLogsTheInstalledAppsAndSendsTheLog() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.otherapp";
        shadowOf(path.app.getPackageManager()).installPackage(other);   // another app on the phone
        push("m-apps", "UploadAppList", null);
        runStartedService(UploadService.class);
        String log = uploadedLogHolding("com.example.otherapp");
        assertTrue(log.contains(path.app.getPackageName()));
    }

    @Test
    public void getFileInfoLogsTheFilesSizeAndSendsTheLog() throws Exception {
        File photo = photo("push-info.jpg", 1234);
        push("m-info", "GetFileInfo", "\"" + photo.getAbsolutePath() + "\"");
        runStartedService(UploadService.class);
        assertTrue(uploadedLogHolding(photo.getAbsolutePath()).contains("1234字节"));
    }

    @Test
    public void showNotificationOpensItsMenuWhenTapped() throws Exception {
        while (shadowOf(path.app).getNextStartedActivity() != null) ;   // what the main screen started
        push("m-note", "ShowNotification", "{\"Title\":\"考勤提醒\",\"Msg\":\"请签到\",\"OnClickCommands\":[{\"Command\":\"OpenMenu\",\"Args\":\"KQ\"}]}");
        assertEquals(null, shadowOf(path.app).getNextStartedActivity());   // posted: nothing opens yet
        android.app.NotificationManager manager = (android.app.NotificationManager) path.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification note = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "考勤提醒".equals(shadowOf(n).getContentTitle().toString())).findFirst().get();
        note.contentIntent.send();   // the user taps it
        StartPath.idle(Duration.ofSeconds(1));
        assertEquals(AttendanceMenuActivity.class.getName(), path.nextActivity().getComponent().getClassName());
    }

    private static boolean baiduOn(android.content.Context c) {
        return com.baidu.android.pushservice.PushManager.isPushEnabled(c);
    }

    private static boolean getuiOn(android.content.Context c) {
        return com.igexin.sdk.PushManager.getInstance().isPushTurnedOn(c);
    }

    @Test
    public void thePushSettingClosesAndRebindsBothPushServices() {
        assertTrue(baiduOn(path.app) && getuiOn(path.app));           // bound at the login
        RadioGroup tabs = main.findViewById(R.id.radioGroup1);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (tabs.getChildAt(i) instanceof RadioButton && "更多".contentEquals(((RadioButton) tabs.getChildAt(i)).getText()))
                tabs.getChildAt(i).performClick();
        StartPath.idle(Duration.ofSeconds(1));
        MyMoreFragment more = (MyMoreFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyMoreFragment).findFirst().get();
        more.getView().findViewById(R.id.ibtnSetting).performClick();
        Activity settings = path.open(path.nextActivity());
        CheckBox push = settings.findViewById(R.id.ckb_setting_push);
        StartPath.tap(push);                                              // 消息推送 off
        StartPath.idle(Duration.ofMillis(500));
        assertFalse(baiduOn(path.app) || getuiOn(path.app));
        assertFalse(VSfaConfig.getIsEnablePush());
        StartPath.tap(push);                                              // on again: bound anew
        StartPath.idle(Duration.ofMillis(500));
        assertTrue(baiduOn(path.app) && getuiOn(path.app));
    }
}
