package net.fentalio.vsfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Rect;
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
import androidx.lifecycle.Lifecycle;

import net.fentalio.framework.SystemLauncherFixerActivity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.ThrottleHelper;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v010v.login.LoginActivity;
import net.fentalio.vsfa.v010v.login.ServerSettingActivity;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v020v.sync.UploadService;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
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

import stubs.server.ServerState;
import stubs.server.StandInServer;

/**
 * The app's start as a user goes through it, on Robolectric with the stand-in server on loopback:
 * launcher, privacy consent, server settings, login, full sync, main screen. It drives the real
 * screens (texts typed into their EditTexts, their buttons clicked), follows the intents they start
 * and, when asked, prints each screen, dialog and toast it meets. The test classes take it as a rule
 * ({@code @Rule public final StartPath path = new StartPath(false);}: set up before each test, torn down
 * after it) and reach their jobs through it: log in, open a tile, follow the started screens, wait for
 * an upload.
 */
class StartPath implements TestRule {
    static final String COMPANY_CODE = "JML";          // stubs/server/data/company.json
    static final String PASSWORD = "123456";
    private static final long WAIT_MS = 120_000;   // a loaded machine may take long over a full sync

    final Application app = RuntimeEnvironment.getApplication();
    private final boolean verbose;
    private int port;
    private int toastsSeen;
    private String dialogText;
    private volatile Throwable crash;
    /** The services that the path ran, and the screens not destroyed: a restart's process end ends them. */
    private final List<android.app.Service> services = new ArrayList<>();
    private final Map<Activity, Lifecycle.State> screens = new LinkedHashMap<>();
    private boolean restartsEndTheProcess;
    /** The main screen of the last start. */
    MainManagerActivity main;

    StartPath(boolean verbose) {
        this.verbose = verbose || Boolean.getBoolean("startpath.verbose");   // -Dstartpath.verbose=true prints every run
    }

    /** As a rule of a test class: setUp before each test, tearDown after it. */
    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                setUp();
                try {
                    test.evaluate();
                } catch (Throwable failure) {
                    try {
                        tearDown();
                    } catch (Throwable alsoThen) {   // the test's own failure is the one to read
                        failure.addSuppressed(alsoThen);
                    }
                    throw failure;
                }
                tearDown();
            }
        };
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
        // so does the AI camera's guard against a second shutter click within 500 ms (ClickFilter)
        Field clicks = com.lansatec.lenzenginelibrary.util.ClickFilter.class.getDeclaredField("sLastClickTimes");
        clicks.setAccessible(true);
        ((android.util.SparseArray<?>) clicks.get(null)).clear();
        Field click = com.lansatec.lenzenginelibrary.util.ClickFilter.class.getDeclaredField("sLastClickTime");
        click.setAccessible(true);
        click.setLong(null, 0);
        freshProcess();
        // The app restarts itself (BaseApplication.restartWholeApp: the wipes, 退出登录...) with its finish broadcast
        // and a start of its launcher screen. On a phone the Application's FinishWholeAppBroadcastReceiver ends the
        // process (System.exit) and the screen comes up in a new one; Robolectric hands that receiver a ContextImpl,
        // so nothing ends: the broadcast ends the process here, before the test follows the restart.
        if (!restartsEndTheProcess) {
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    endProcess();
                }
            }, new IntentFilter(app.getPackageName() + ".ACTION_FINISH_WHOLE_APP"));
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, android.os.Bundle state) { screens.put(a, Lifecycle.State.CREATED); }
                @Override public void onActivityStarted(Activity a) { screens.put(a, Lifecycle.State.STARTED); }
                @Override public void onActivityResumed(Activity a) { screens.put(a, Lifecycle.State.RESUMED); }
                @Override public void onActivityPaused(Activity a) { screens.put(a, Lifecycle.State.STARTED); }
                @Override public void onActivityStopped(Activity a) { screens.put(a, Lifecycle.State.CREATED); }
                @Override public void onActivityDestroyed(Activity a) { screens.remove(a); }
                @Override public void onActivitySaveInstanceState(Activity a, android.os.Bundle state) {}
            });
            restartsEndTheProcess = true;
        }
        print("stand-in server on 127.0.0.1:" + port);
    }

    /**
     * The process end of a restart: the screens finish as the app's receiver finishes them (Robolectric hands it
     * no screen) and are gone with their fragments, as are the services that the path ran; a new process starts.
     */
    private void endProcess() {
        android.app.Instrumentation system = ShadowInstrumentation.getInstrumentation();
        for (Map.Entry<Activity, Lifecycle.State> live : new ArrayList<>(screens.entrySet())) {
            Activity screen = live.getKey();
            Lifecycle.State state = live.getValue();
            if (!screen.isFinishing()) screen.finish();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) system.callActivityOnPause(screen);
            if (state.isAtLeast(Lifecycle.State.STARTED)) system.callActivityOnStop(screen);
            system.callActivityOnDestroy(screen);
        }
        for (android.app.Service service : services) {
            service.stopSelf();
            service.onDestroy();
        }
        services.clear();
        // Robolectric puts the app's external folder (<package>-cache) right in the SD card's root, which a wipe
        // deletes as that folder's parent (Cleaner.deletePackageFile): on a phone the card stays
        Environment.getExternalStorageDirectory().mkdirs();
        print("  (进程结束)");
        try {
            freshProcess();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app's singletons (database, settings, toasts...) are static and set up once, by the first
     * Application of the JVM; Robolectric gives each test a new Application with empty data, so they
     * let go of the earlier test's and the Application sets them up again, as in a new process (so after
     * a restart's process end, endProcess).
     */
    private void freshProcess() throws Exception {
        // a request that the last test's screens started after it ended ends first, with the toasts it shows
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; pool.getActiveCount() > 0 && i < 200; i++) Thread.sleep(50);
        DBHelper.closeDatabase();
        for (String name : new String[]{"net.fentalio.framework.db.DBHelper", "net.fentalio.vsfa.v001v.common.VSfaConfig",
                "net.fentalio.vsfa.v001v.common.FtpConfig", "net.fentalio.vsfa.v008v.traffic.TrafficUtils",
                "net.fentalio.framework.exception.LogEx", "net.fentalio.framework.exception.FileLogger",
                "net.fentalio.framework.utils.DeviceIdUtils", "net.fentalio.framework.utils.LocalBroadcastUtils",
                "net.fentalio.framework.utils.ToastEx", "net.fentalio.framework.utils.SoftKeyboardUtils",
                "net.fentalio.framework.utils.TextUtils", "net.fentalio.framework.utils.ScreenUtils",
                "net.fentalio.framework.utils.MemoryUtils", "net.fentalio.framework.utils.ResourceUtils",
                "net.fentalio.vsfa.v007v.print.VSfaPrintRecord", "net.fentalio.vsfa.v005v.push.VSfaPushManager",
                "net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager", "net.fentalio.vsfa.v103v.todayvisit.CustomerListFragment_RouteSelected"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.getType().isPrimitive()) continue;
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof Context || value instanceof android.content.SharedPreferences
                        || value instanceof android.database.sqlite.SQLiteOpenHelper || value instanceof android.os.Handler
                        || f.getType().getSimpleName().matches("ServerConfig|LoginEntity|IndexState|.*OpenHelper|SoftReference"))
                    f.set(null, null);
            }
        }
        // so do Android's in-memory preferences (ContextImpl's cache of the files read): a new process reads the files
        Field preferences = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        preferences.setAccessible(true);
        preferences.set(null, null);
        app.onCreate();
    }

    void tearDown() throws InterruptedException {
        // what the screens still have under way (posted work and the requests it starts, the main screen's
        // reports) finishes while the stand-in server still answers, not in a later test
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 200; i++) {
            idle(Duration.ofMillis(200));
            Thread.sleep(30);
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
        }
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

    /**
     * The login screen's 设置 → ServerSettingActivity: host 127.0.0.1, the stand-in's port, the company code → 保存;
     * the login screen to go on with.
     */
    LoginActivity setServer(LoginActivity login, String companyCode) {
        login.findViewById(R.id.txvSetting).performClick();
        Intent intent = nextActivity();
        Activity settings = open(intent);
        type(settings, R.id.edtHostIP, "127.0.0.1");
        type(settings, R.id.edtHostPort, String.valueOf(port));
        type(settings, R.id.edtCompanyCode, companyCode);
        show(settings);
        settings.findViewById(R.id.btnRight).performClick();
        idle(Duration.ZERO);
        // Accounts in the app's database: the screen asks, the user switches (继续切换); the switch's wipe
        // restarts the app, and the login screen is the restarted one.
        Dialog ask = ShadowDialog.getLatestDialog();
        if (!settings.isFinishing() && ask instanceof android.app.AlertDialog && ask.isShowing()) {
            ((android.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle(Duration.ZERO);
            return (LoginActivity) open(next(LoginActivity.class));
        }
        returnResult(login, intent, settings);
        show(login);
        return login;
    }

    /** Types the account and password, presses 登录 and waits until the login request is answered. */
    void login(LoginActivity login, String account, String password) {
        // the button stays off (正在定位…) until the phone has a location fix, where the tenant asks for one
        waitUntil(() -> login.findViewById(R.id.btnLogin).isEnabled());
        type(login, R.id.edtUserName, account);
        type(login, R.id.edtPSW, password);
        // typing takes the user a moment: the screen's own login attempt when its local-data pass ended
        // (SQLiteOldDataManager, after each first start of the version, in a thread of its own that a loaded
        // machine makes slow) lies more than the second back in which ThrottleHelper drops a further one
        waitUntil(SQLiteOldDataManager::isNoNeedToRun);
        idle(Duration.ofMillis(1500));
        print("  (登录 " + account + ")");
        login.findViewById(R.id.btnLogin).performClick();
        idle(Duration.ZERO);
        Dialog request = ShadowDialog.getLatestDialog();   // 正在登录…, while the request runs (or the screen's question)
        waitUntil(() -> !(request instanceof ProgressDialog) || !request.isShowing());
        report();
    }

    /** The start as the user does it: the login screen, the server set to the stand-in, login, full sync, main screen. */
    MainManagerActivity startAs(String account) {
        LoginActivity login = setServer(openLoginScreen(), COMPANY_CODE);
        login(login, account, PASSWORD);
        return main = syncAndOpenMain();
    }

    /** Logs in as the user from the app's start (startAs) and returns the main screen. */
    MainManagerActivity login(String account) {
        return startAs(account);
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
        services.add(sync);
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

    /** Taps the main screen's tab of this name as a user can (tap(View)); its page's turn ends, as the frames would end it. */
    static void openTab(MainManagerActivity main, String name) {
        RadioGroup group = main.findViewById(R.id.radioGroup1);
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof RadioButton && name.contentEquals(((RadioButton) group.getChildAt(i)).getText())) {
                tap(group.getChildAt(i));
                idle(Duration.ofSeconds(1));
                settleScrolls(main.getWindow().getDecorView());
                return;
            }
        throw new AssertionError("no tab " + name + " in " + tabs(main));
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

    /**
     * The photo panel that the screen started for a result: one photo with the phone's camera, 返回; the
     * panel's photos go back to the screen.
     */
    void photoFromCamera(Activity screen) {
        photoFromCamera(screen, 1);
    }

    /** The same with that many photos taken before 返回. */
    void photoFromCamera(Activity screen, int shots) {
        Intent panelRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        returnResult(screen, panelRequest, photoPanel(panelRequest, shots));
    }

    /** The photo panel that the request opens: one photo with the phone's camera, 返回; the panel, closed. */
    Activity photoPanel(Intent panelRequest) {
        return photoPanel(panelRequest, 1);
    }

    /** The same with that many photos taken before 返回. */
    Activity photoPanel(Intent panelRequest, int shots) {
        Activity panel = open(panelRequest);
        Intent cameraRequest = shadowOf(panel).getNextStartedActivityForResult().intent;
        Activity camera = open(cameraRequest);
        for (int shot = 0; shot < shots; shot++) {
            camera.findViewById(R.id.take_photo).performClick();
            idle(Duration.ofSeconds(1));
        }
        camera.findViewById(R.id.back).performClick();
        idle(Duration.ZERO);
        returnResult(panel, cameraRequest, camera);
        waitUntil(panel::isFinishing);
        return panel;
    }

    // ---- the jobs after the start: one way to open a tile, follow a started screen, wait for an upload ----

    /** Clicks the last start's main-screen tile of that name and opens the screen it starts. */
    Activity openTile(String name) {
        return openTile(main, name, null);
    }

    /** The same, where two tiles share a name: the one that opens that screen. */
    Activity openTile(String name, Class<?> screen) {
        return openTile(main, name, screen);
    }

    /** Clicks the main screen's tile of that name and opens the screen it starts. */
    Activity openTile(MainManagerActivity main, String name) {
        return openTile(main, name, null);
    }

    /** Clicks the main screen's tile that opens the screen and opens it. */
    Activity openTile(MainManagerActivity main, Class<? extends Activity> screen) {
        return openTile(main, null, screen);
    }

    /** Clicks the tile (its name, its screen, or both) and opens the screen it starts, once its loads have run. */
    Activity openTile(MainManagerActivity main, String name, Class<?> screen) {
        return settle(open(clickTile(main, name, screen)));
    }

    /** Clicks the main screen's tile of that name: the screen it starts. */
    Intent clickTile(MainManagerActivity main, String name) {
        return clickTile(main, name, null);
    }

    /** Clicks the tile (its name, its screen, or both) of any menu page: the intent of the screen it starts. */
    Intent clickTile(MainManagerActivity main, String name, Class<?> screen) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            View root = fragment.getView();
            GridView grid = root == null ? null : root.findViewById(R.id.gridView1);
            if (grid == null || grid.getAdapter() == null) continue;
            Adapter adapter = grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                MenuItem item = (MenuItem) adapter.getItem(i);
                CharSequence text = item.Name != null && item.Name.length() > 0 ? item.Name
                        : item.NameResId != -1 ? main.getString(item.NameResId) : "";
                if ((name == null || name.contentEquals(text)) && (screen == null || screen == item.ClassType)) {
                    while (shadowOf(app).getNextStartedActivity() != null) ;   // what the main screen started meanwhile
                    idle(Duration.ofSeconds(2));   // a tile tapped again soon after is let through (ThrottleHelper)
                    grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
                    return item.ClassType != null && Activity.class.isAssignableFrom(item.ClassType)
                            ? next(item.ClassType.asSubclass(Activity.class)) : nextActivity();
                }
            }
        }
        throw new AssertionError("no tile " + (name != null ? name : screen.getSimpleName()) + " in " + tiles(main));
    }

    /** A started screen: the intent that started it and the screen, open. */
    static final class Started {
        final Intent intent;
        final Activity activity;

        Started(Intent intent, Activity activity) {
            this.intent = intent;
            this.activity = activity;
        }
    }

    /** Taps the view as a user can (tap) and opens the screen it starts. */
    Started click(Activity on, int id) {
        tap(on, id);
        Intent intent = nextActivity();
        return new Started(intent, settle(open(intent)));
    }

    /** Opens the screen that the app started last. */
    Activity next() {
        return open(nextActivity());
    }

    /** The next started screen of that class (what the main screen starts on its own, its welcome page, is passed by). */
    Intent next(Class<? extends Activity> screen) {
        return waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && screen.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
    }

    /** The screen that the activity started, if any (no wait). */
    Intent nextIntent(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Lets the screen's background loads and requests finish. */
    <T extends Activity> T settle(T activity) {
        idle(10);
        return activity;
    }

    /** Lets the screens' posted work and background requests run for a second of the app's clock. */
    void idle() {
        idle(5);
    }

    private void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            idle(Duration.ofMillis(200));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        report();
    }

    /** Runs the upload services that the app started (Android would run them), which send the queued rows to the server. */
    void upload() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (started.getComponent() != null && UploadService.class.getName().equals(started.getComponent().getClassName()))
                services.add(Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1).get());
        idle(Duration.ofSeconds(1));
    }

    /** Runs the upload services that a save started, until the condition holds on the server. */
    void upload(Supplier<Boolean> done) {
        upload();
        waitUntil(done);
    }

    /** The window manager gives the shown dialog's window the focus, as a device does (Robolectric does so for activities only). */
    static void focusDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.getWindow().getCallback().onWindowFocusChanged(true);
        idle(Duration.ofMillis(100));
    }

    /** The first shown view of the type under the root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every shown view of the type under the root, depth first. */
    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** The rows of a table that the stand-in server holds whose column has the value, but the deleted ones. */
    static List<Map<String, String>> serverRows(String table, String column, String value) {
        return ServerState.liveRows(table, Map.of(column, value));
    }

    /**
     * Taps the view as a user can: it must be shown, enabled, laid out with a width and a height and lie
     * within the screen (a ScrollView above it is first scrolled to it, as a user scrolls), else the test fails.
     */
    static void tap(View view) {
        reach(view);
        view.performClick();
    }

    /** Brings the view before the user (scrolled to, a pager's turn ended) and fails unless a user can tap it (tap(View)). */
    private static void reach(View view) {
        shadowOf(Looper.getMainLooper()).idle();   // the screen's pending layout pass
        String why = view == null ? "no view" : !view.isShown() ? "is not shown"
                : view.getWidth() <= 0 || view.getHeight() <= 0 ? "has no size: " + view.getWidth() + "x" + view.getHeight()
                : !view.isEnabled() ? "is not enabled" : null;
        if (why == null) {
            idle(Duration.ofMillis(600));   // a user's moment: a pager's turn (600 ms at most) has ended
            settleScrolls(view.getRootView());
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            Rect seen = new Rect();
            View root = view.getRootView();
            if (!view.getGlobalVisibleRect(seen) || !seen.intersect(0, 0, root.getWidth(), root.getHeight()))
                why = "lies outside the screen of " + root.getWidth() + "x" + root.getHeight() + " at " + at(view);
        }
        if (why != null)
            throw new AssertionError((view == null ? "" : (view.getId() == View.NO_ID ? view.toString()
                    : view.getResources().getResourceEntryName(view.getId())) + " ") + why + ": a user can't tap it");
    }

    private static String at(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return "(" + xy[0] + "," + xy[1] + ")";
    }

    private static String focusable(View view) {
        if (view.isFocusable() && view.getVisibility() == View.VISIBLE)
            return view.getClass().getSimpleName() + (view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = focusable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Ends the scrolls under way (a pager turning to its page), as the frames that Robolectric doesn't draw would. */
    private static void settleScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) settleScrolls(((ViewGroup) view).getChildAt(i));
    }

    /** The view before this one in its parent: a field's label. */
    static View labelOf(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        return parent.getChildAt(parent.indexOfChild(view) - 1);
    }

    /** Taps the screen's view of that id as a user can (tap(View)). */
    static void tap(Activity on, int id) {
        tap(on.findViewById(id));
    }

    /** Scrolls the list to the row and taps it once as a user can: the row must be laid out within the list's room and reached as tap(View) reaches a view. */
    static View tapRow(android.widget.AbsListView list, int position) {
        list.setSelection(position);
        idle(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null || row.getHeight() <= 0)
            throw new AssertionError("row " + position + " of " + list.getCount() + " is not laid out in its list of "
                    + list.getWidth() + "x" + list.getHeight());
        if (row.getTop() >= list.getHeight() || row.getBottom() <= 0)   // the list's own room
            throw new AssertionError("row " + position + " lies outside its list of " + list.getWidth() + "x" + list.getHeight());
        reach(row);
        if (row.hasOnClickListeners()) row.performClick();   // a row that takes its own tap keeps it from the list
        else if (row.hasExplicitFocusable())   // as AbsListView.onTouchUp: a focusable view in the row keeps the tap from the list
            throw new AssertionError("row " + position + " holds a focusable view (" + focusable(row) + "): the list takes no tap on it");
        else list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return row;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper for the given time of the app's clock. */
    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the service of this class that the app started (the next such start), as the system would. */
    <S extends Service> S runStartedService(Class<S> type) {
        Intent started = waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
            return null;
        });
        S service = Robolectric.buildService(type, started).create().get();
        service.onStartCommand(started, 0, 1);
        return service;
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
