package net.fentalio.vsfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.fentalio.framework.SystemLauncherFixerActivity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.ThrottleHelper;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v010v.login.LoginActivity;
import net.fentalio.vsfa.v010v.login.ServerSettingActivity;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import stubs.server.StandInServer;

/**
 * The app's start as a user goes through it, on Robolectric with the stand-in server on loopback:
 * launcher, privacy consent, server settings, login, full sync, main screen. It drives the real
 * screens (texts typed into their EditTexts, their buttons clicked), follows the intents they start
 * and, when asked, prints each screen, dialog and toast it meets. Used by AppLauncher and
 * StartPathTest.
 */
final class StartPath {
    static final String COMPANY_CODE = "JML";          // stubs/server/data/company.json
    static final String PASSWORD = "123456";
    private static final long WAIT_MS = 120_000;   // a loaded machine may take long over a full sync

    final Application app = RuntimeEnvironment.getApplication();
    private final boolean verbose;
    private int port;
    private int toastsSeen;
    private String dialogText;
    private volatile Throwable crash;

    StartPath(boolean verbose) {
        this.verbose = verbose || Boolean.getBoolean("startpath.verbose");   // -Dstartpath.verbose=true prints every run
    }

    /** Starts the stand-in server; the phone has its SD card, GPS with a fix, and grants what the app asks. */
    void setUp() throws Exception {
        // The app's crash handler ends the process (System.exit), which here would end the test JVM:
        // a thread's crash is kept and fails the run in tearDown instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("crash in thread " + thread.getName() + ":");
            e.printStackTrace();
            if (crash == null) crash = e;
        });
        port = StandInServer.start(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) shadowOf(app).grantPermissions(permissions);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The throttle keeps its last times in a static map, which outlives Robolectric's clock reset.
        Field last = ThrottleHelper.class.getDeclaredField("sTagsAndmLastInvokeTimeMap");
        last.setAccessible(true);
        ((Map<?, ?>) last.get(null)).clear();
        freshProcess();
        print("stand-in server on 127.0.0.1:" + port);
    }

    /**
     * The app's singletons (database, settings, toasts...) are static and set up once, by the first
     * Application of the JVM; Robolectric gives each test a new Application with empty data, so they
     * let go of the earlier test's and the Application sets them up again, as in a new process.
     */
    private void freshProcess() throws Exception {
        DBHelper.closeDatabase();
        for (String name : new String[]{"net.fentalio.framework.db.DBHelper", "net.fentalio.vsfa.v001v.common.VSfaConfig",
                "net.fentalio.vsfa.v001v.common.FtpConfig", "net.fentalio.vsfa.v008v.traffic.TrafficUtils",
                "net.fentalio.framework.exception.LogEx", "net.fentalio.framework.exception.FileLogger",
                "net.fentalio.framework.utils.DeviceIdUtils", "net.fentalio.framework.utils.LocalBroadcastUtils",
                "net.fentalio.framework.utils.ToastEx", "net.fentalio.framework.utils.SoftKeyboardUtils",
                "net.fentalio.framework.utils.TextUtils", "net.fentalio.framework.utils.ScreenUtils",
                "net.fentalio.framework.utils.MemoryUtils", "net.fentalio.framework.utils.ResourceUtils",
                "net.fentalio.vsfa.v007v.print.VSfaPrintRecord", "net.fentalio.vsfa.v005v.push.VSfaPushManager"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.getType().isPrimitive()) continue;
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof Context || value instanceof android.content.SharedPreferences
                        || value instanceof android.database.sqlite.SQLiteOpenHelper || value instanceof android.os.Handler
                        || f.getType().getSimpleName().matches("ServerConfig|LoginEntity|.*OpenHelper"))
                    f.set(null, null);
            }
        }
        app.onCreate();
    }

    void tearDown() throws InterruptedException {
        // the app's requests still under way (the main screen's reports) end here, not in a later test
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) Thread.sleep(50);
        StandInServer.stop();
        if (crash != null) throw new AssertionError("a thread of the app crashed", crash);
    }

    /** System launcher → SystemLauncherFixerActivity → (first run) consent, agreed → the login screen. */
    LoginActivity openLoginScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SystemLauncherFixerActivity.class.getName());
        Activity next = open(launch);
        while (!(next instanceof LoginActivity)) {
            View agree = next.findViewById(android.R.id.button1);
            if (agree != null && agree.isShown()) {
                print("  (同意)");
                agree.performClick();
            }
            next = open(nextActivity());
        }
        // the splash overlay goes after 1.5 s; the login form is under it
        idle(Duration.ofSeconds(2));
        waitUntil(() -> !progressShowing());
        show(next);
        return (LoginActivity) next;
    }

    /** The login screen's 设置 → ServerSettingActivity: host 127.0.0.1, the stand-in's port, the company code → 保存. */
    void setServer(LoginActivity login, String companyCode) {
        login.findViewById(R.id.txvSetting).performClick();
        Intent intent = nextActivity();
        Activity settings = open(intent);
        type(settings, R.id.edtHostIP, "127.0.0.1");
        type(settings, R.id.edtHostPort, String.valueOf(port));
        type(settings, R.id.edtCompanyCode, companyCode);
        show(settings);
        settings.findViewById(R.id.btnRight).performClick();
        idle(Duration.ZERO);
        // An earlier test of the JVM left its accounts in the app's database (DBHelper keeps its first
        // database in statics): the screen asks, the user switches (继续切换); the login screen that the
        // switch restarts is this one.
        Dialog ask = ShadowDialog.getLatestDialog();
        if (!settings.isFinishing() && ask instanceof android.app.AlertDialog && ask.isShowing()) {
            ((android.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle(Duration.ZERO);
            while (shadowOf(app).getNextStartedActivity() != null) ;
        }
        returnResult(login, intent, settings);
        show(login);
    }

    /** Types the account and password, presses 登录 and waits until the login request is answered. */
    void login(LoginActivity login, String account, String password) {
        // the button stays off (正在定位…) until the phone has a location fix, where the tenant asks for one
        waitUntil(() -> login.findViewById(R.id.btnLogin).isEnabled());
        type(login, R.id.edtUserName, account);
        type(login, R.id.edtPSW, password);
        print("  (登录 " + account + ")");
        login.findViewById(R.id.btnLogin).performClick();
        idle(Duration.ZERO);
        Dialog request = ShadowDialog.getLatestDialog();   // 正在登录…, while the request runs
        waitUntil(() -> request == null || !request.isShowing());
        report();
    }

    /** The start as the user does it: the login screen, the server set to the stand-in, login, full sync, main screen. */
    MainManagerActivity startAs(String account) {
        LoginActivity login = openLoginScreen();
        setServer(login, COMPANY_CODE);
        login(login, account, PASSWORD);
        return syncAndOpenMain();
    }

    /**
     * Runs the full sync that the login started (the service with its progress dialog) and opens the
     * screen that follows it: MainManagerActivity.
     */
    MainManagerActivity syncAndOpenMain() {
        Intent service = waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null || SyncFullService.class.getName().equals(started.getComponent().getClassName()))
                return started;
            print("  (服务 " + started.getComponent().getShortClassName() + " 已启动)");
            return null;
        });
        print("【" + SyncFullService.class.getSimpleName() + "】 全部同步");
        SyncFullService sync = Robolectric.buildService(SyncFullService.class, service).create().get();
        sync.onStartCommand(service, 0, 1);
        Intent main = waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            // after the sync's own dialog the van-sales download (DownDeliveryDialog) may still run: the
            // path ends only when no dialog shows and none of the app's background requests runs
            if (started == null && !anyDialogShowing() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0)
                throw new AssertionError("全部同步没有完成: " + lastToast());
            if (started != null) print("  → " + started.getComponent().getShortClassName());
            return started != null && MainManagerActivity.class.getName().equals(started.getComponent().getClassName())
                    ? started : null;
        });
        MainManagerActivity activity = Robolectric.buildActivity(MainManagerActivity.class, main).setup().get();
        idle(Duration.ofSeconds(1));
        show(activity);
        for (Map.Entry<String, List<String>> tab : tiles(activity).entrySet())
            print("  " + tab.getKey() + " 菜单: " + String.join("、", tab.getValue()));
        return activity;
    }

    /** The main screen's tab names, in their order. */
    static List<String> tabs(MainManagerActivity main) {
        List<String> names = new ArrayList<>();
        RadioGroup group = main.findViewById(R.id.radioGroup1);
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof RadioButton)
                names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return names;
    }

    /** The menu tiles of each menu page of the main screen (page fragment → tile names). */
    static Map<String, List<String>> tiles(FragmentActivity main) {
        Map<String, List<String>> pages = new LinkedHashMap<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            View root = fragment.getView();
            GridView grid = root == null ? null : root.findViewById(R.id.gridView1);
            if (grid == null || grid.getAdapter() == null) continue;
            List<String> names = new ArrayList<>();
            Adapter adapter = grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                MenuItem item = (MenuItem) adapter.getItem(i);
                CharSequence name = item.Name != null && item.Name.length() > 0 ? item.Name
                        : item.NameResId != -1 ? main.getString(item.NameResId) : "";
                if (name.length() > 0) names.add(name.toString());
            }
            pages.put(fragment.getClass().getSimpleName(), names);
        }
        return pages;
    }

    /** Creates, starts and resumes the activity that the intent names, and prints it. */
    Activity open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) loadClass(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(Duration.ZERO);
        show(activity);
        return activity;
    }

    /** The stand-in server's port. */
    int port() {
        return port;
    }

    /** The next activity that the app started. */
    Intent nextActivity() {
        return waitFor(() -> shadowOf(app).getNextStartedActivity());
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    void returnResult(Activity caller, Intent request, Activity finished) {
        if (!finished.isFinishing()) throw new AssertionError(finished.getClass().getSimpleName() + " did not close");
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(Duration.ZERO);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper for the given time of the app's clock. */
    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Idles the main looper (100 ms of the app's clock at a time) while background threads work, until the value is there. */
    <T> T waitFor(Supplier<T> value) {
        long end = System.nanoTime() + WAIT_MS * 1_000_000;
        while (true) {
            idle(Duration.ofMillis(100));
            report();
            T t = value.get();
            if (t != null) return t;
            if (System.nanoTime() > end) throw new AssertionError("waited " + WAIT_MS / 1000 + " s in vain");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void waitUntil(Supplier<Boolean> condition) {
        waitFor(() -> condition.get() ? Boolean.TRUE : null);
    }

    private static boolean anyDialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) return true;
        return false;
    }

    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        return false;
    }

    /** The newest toast's text, or null. */
    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Prints the toasts and dialogs that appeared since the last call. */
    void report() {
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++)
            print("  [提示] " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            String text = String.join(" | ", texts(dialog.getWindow().getDecorView()));
            if (!text.equals(dialogText)) print("  [对话框] " + text);
            dialogText = text;
        } else {
            dialogText = null;
        }
    }

    /** Prints the screen: the activity, its title and the texts that are visible on it. */
    void show(Activity activity) {
        report();
        print("【" + activity.getClass().getSimpleName() + "】 " + activity.getTitle());
        List<String> texts = texts(activity.getWindow().getDecorView());
        if (!texts.isEmpty()) print("  " + String.join(" | ", texts));
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                if (view instanceof EditText) {
                    int type = ((EditText) view).getInputType();
                    int variation = type & InputType.TYPE_MASK_VARIATION;
                    boolean secret = (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                            ? variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                            : variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                    out.add("[" + (secret ? "******" : text.toString().trim()) + "]");
                } else {
                    out.add(text.toString().trim().replace('\n', ' '));
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    void print(String line) {
        if (verbose) System.out.println(line);
    }
}
