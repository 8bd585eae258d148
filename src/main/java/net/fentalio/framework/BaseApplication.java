/*
 * Sets up the app in its main process and lets code shut down every registered Activity, Service
 * and the Application itself with one package-scoped broadcast. The constructor stores the
 * instance statically, so getInstance and every static helper that uses it only work once the
 * Application object exists. attachBaseContext and onCreate are final: they wrap the subclass
 * hooks with LaunchManager start and end trace calls, and onCreate initializes the utility classes
 * before calling its hook. Finish receivers are kept in two parallel lists keyed by context
 * hashCode, guarded by a lock on one list. The real launcher class name is found lazily and cached
 * on the instance.
 */
package net.fentalio.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;

import com.efs.sdk.launch.LaunchManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DeviceIdUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MemoryUtils;
import net.fentalio.framework.utils.PermissionUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.StreamUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;

import xcrash.XCrash;

public abstract class BaseApplication  extends SuperBaseApplication {
    private static BaseApplication mBaseApplication;
    public BaseApplication(){
        mBaseApplication = this;

    }
    /**
     * The action is the package name plus a fixed suffix, the same string the register method
     * filters on, so each context registered in this package receives it.
     */
    public static void finishWholeApp(Context ctx){
        ctx.sendBroadcast(new Intent(ctx.getPackageName()+".ACTION_FINISH_WHOLE_APP"));
    }
    public static  void restartWholeApp(Context ctx){
        finishWholeApp(ctx);
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // When an activity in this package declares the LAUNCHER_TRUE category, the launch intent
        // is redirected to it; otherwise the package's default launch activity is used.
        final String trueLauncherClassName = BaseApplication.getTrueLauncherClassName(ctx);
        if(trueLauncherClassName != null) {
            intent.setClassName(ctx, trueLauncherClassName);
        }
        // NEW_TASK is needed because ctx may be an Application or Service, which cannot start an
        // activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
    public static BaseApplication getInstance() {
        return mBaseApplication;
    }
    public static boolean isAppMainProcess(Application application)
    {
        String processName = getProcessName(application);
        // Only an exact match counts, so a secondary process such as "pkg:remote" gives false, and
        // a null name gives false too.
        return processName != null && processName.equals(application.getPackageName());
    }
    public static String getProcessName(Application application) {
        int pid = android.os.Process.myPid();

        // 首先使用ActivityManager检查
        try {
            // An exception here returns null at once; the /proc fallback is only tried when the
            // list is null, empty or has no entry with our pid.
            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            if (runningAppProcesses != null && runningAppProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // 再读取/proc/<pid>/cmdline
        BufferedReader reader = null;
        try {
            File file = new File("/proc/" + pid + "/cmdline");
            reader = new BufferedReader(new FileReader(file));
            String processName = reader.readLine();
            if (TextUtils.isEmptyOrOnlyWhiteSpace(processName)) {
                return null;
            }
            // cmdline pads the name with NUL characters, which trim also strips because they fall
            // below the space character.
            return processName.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.closeQuietly(reader);
        }
    }

    /**
     * Each registered context gets an instance of its own. onReceive gets the context it was
     * registered with, so each one finishes itself.
     */
    private static final class FinishWholeAppBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver reacts to the type of context it was registered with: activities
            // finish, services stop, and the Application ends the process.
            if(context instanceof Activity){
                ((Activity)context).finish();
            }else if(context instanceof Service){
                ((Service)context).stopSelf();
            }else if(context instanceof Application){
                // Analytics are told of the kill before System.exit, since nothing runs after it.
                AppAnalyticsHelper.onKillProcess(context);
                System.exit(0);
            }
        }
    }
    /** The receiver of each entry of mFinishReceiverList, at the same index. */
    private final ArrayList<FinishWholeAppBroadcastReceiver> mFinishReceivers = new ArrayList<FinishWholeAppBroadcastReceiver>();
    /**
     * Holds the hashCode of each registered context. It also serves as the lock for both lists.
     */
    private final ArrayList<Integer> mFinishReceiverList = new ArrayList<Integer>();
    public static void registerFinishWholeAppBroadcastReceiver(Context context){
        synchronized (getInstance().mFinishReceiverList) {
            IntentFilter finishWholeBroadcastIntentFilter = new IntentFilter(context.getPackageName() + ".ACTION_FINISH_WHOLE_APP");
            if(context instanceof Application){
                // The Application's receiver, which ends the process, gets the lowest priority for
                // this action.
                finishWholeBroadcastIntentFilter.setPriority(-1000);
            }
            FinishWholeAppBroadcastReceiver receiver = new FinishWholeAppBroadcastReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the receiver is registered as not exported, so only broadcasts from
                // this app reach it.
                context.registerReceiver(receiver, finishWholeBroadcastIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, finishWholeBroadcastIntentFilter);
            }
            // Entries are keyed by hashCode, so registering one context twice adds two entries,
            // and each needs its own unregister call.
            getInstance().mFinishReceiverList.add(Integer.valueOf(context.hashCode()));
            getInstance().mFinishReceivers.add(receiver);
        }
    }
    public static void unregisterFinishWholeAppBroadcastReceiver(Context context){
        synchronized (getInstance().mFinishReceiverList) {
            // An unknown context is only logged, not thrown, so a double unregister is harmless.
            if(!getInstance().mFinishReceiverList.contains(context.hashCode())){
                LogEx.w("unregisterFinishWholeAppBroadcastReceiver", "出现了不在已知订阅者列表里的调用", context);
                return;
            }
            // indexOf finds the first entry with this hash, and remove(int) takes the receiver at
            // that same index, keeping the two lists aligned.
            context.unregisterReceiver(getInstance().mFinishReceivers.remove(getInstance().mFinishReceiverList.indexOf(context.hashCode())));
            // Integer.valueOf selects remove(Object), which deletes by value; passing a bare int
            // would call remove(int) and treat the hash as an index.
            getInstance().mFinishReceiverList.remove(Integer.valueOf(context.hashCode()));
        }
    }

    @Override
    protected final void attachBaseContext(Context base) {
        LaunchManager.onTraceApp(this,"app_attachBaseContext",true);
        super.attachBaseContext(base);
        // Crash capture is set up before the subclass hook, so failures in the hook are recorded.
        XCrash.init(this);
        attachBaseContextNow(base);
        LaunchManager.onTraceApp(this, "app_attachBaseContext", false);
    }
    protected abstract void attachBaseContextNow(Context base);
    @Override
    public final void onCreate() {
        // Taken before super.onCreate so the subclass gets the full startup time.
        long startTime = SystemClock.elapsedRealtime();

        super.onCreate();
        // Other processes skip all initialization and the hook; only the end trace is logged.
        if (!isAppMainProcess(this)) {
            LaunchManager.onTraceApp(this,"app_onCreate",false);
            return;
        }
        initStrictMode();

        AppAnalyticsHelper.preInit(this);

        TextUtils.init(this);
        MemoryUtils.init(this);

        ScreenUtils.init(this);
        LogEx.init(this,null);
        LocalBroadcastUtils.init(this);
        PermissionUtils.init(this);
        ToastEx.init(this);
        ResourceUtils.init(this);
        DeviceIdUtils.init(this);
        SoftKeyboardUtils.init(this);

        // Registering the Application itself means the finish broadcast also ends the process once
        // the other receivers have handled it.
        registerFinishWholeAppBroadcastReceiver(this);

        onCreateNowOnlyInAppMainProcess(startTime);

        LaunchManager.onTraceApp(this,"app_onCreate",false);
    }

    protected abstract void onCreateNowOnlyInAppMainProcess(long startTime);

    /**
     * 获取真实应该启动的Launcher的Activity的完整类名(若没有，则返回null)
     * @param context 当前的Context
     * @return 真实应该启动的Launcher的Activity的完整类名
     */
    public static String getTrueLauncherClassName(Context context) {
        // Only a non-null result is cached, so when no matching activity exists the package
        // manager is queried again on every call.
        if(getInstance().sTrueLauncherClassName == null) {
            String packageName = context.getPackageName();

            Intent launchIntent = new Intent();
            launchIntent.addCategory("android.intent.category.LAUNCHER_TRUE");
            launchIntent.setAction(Intent.ACTION_MAIN);

            List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(launchIntent, 128);
            for (ResolveInfo r : resolves) {
                // The first entry from this package with a non-empty name wins; empty names are
                // logged and the search goes on.
                if (packageName.equals(r.activityInfo.packageName)) {
                    getInstance().sTrueLauncherClassName = r.activityInfo.name;
                    if (TextUtils.isEmpty(getInstance().sTrueLauncherClassName)) {
                        LogEx.e("getTrueLauncherClassName获取不到真正应该启动的Activity的类名", resolves, r);
                    } else {
                        break;
                    }
                }
            }
        }
        return getInstance().sTrueLauncherClassName;
    }
    private String sTrueLauncherClassName;
    private static void initStrictMode() {
    }
}
