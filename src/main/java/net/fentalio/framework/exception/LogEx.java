/*
 * Front door for the app's logging: d, i and w write only to the daily file through FileLogger, e
 * both reports to analytics and writes to the file, and e2online reports to analytics only. init
 * must be called once with the Application; it stores the context and an optional provider of
 * extra report data, opens the log file and registers lifecycle callbacks that log activity and
 * fragment lifecycle steps. The nested Logger and Log classes map java.util.logging levels and
 * android.util.Log-style calls onto these same methods.
 */
package net.fentalio.framework.exception;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.logging.Level;

import net.fentalio.framework.AppAnalyticsHelper;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.MemoryUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;

public final class LogEx {
    /**
     * Null until init; passed to analytics as the context for every report.
     */
    private static Application mContext;
    /**
     * Optional; when set, its data is added to reports sent by e but not to those sent by
     * e2online.
     */
    private static AdditionalLogDatasProvider mAdditionalLogDatasProvider;

    /**
     * Piece length used by HandleLongMsg below Android Q.
     */
    private static final int LOG_MSG_MAX_LENGTH = 256;

    /**
     * Called on each LogEx.e to get values that are added to the analytics report.
     */
    public interface AdditionalLogDatasProvider {
        Object[] getAdditionalLogDatas();
    }
    public static void printStackTrace(){
    }

    /**
     * Hands the message to the callback in pieces of at most 256 characters; on Android Q and
     * later, on Lollipop, or when the text already fits, the whole message goes in one call.
     * Example: 600 characters give three calls with 0–256, 256–512 and 512–600, the last two
     * prefixed with three tabs to mark them as continuations.
     */
    public static void HandleLongMsg(String msg, Runnable1<String> runnable1) {
        // String.valueOf turns a null message into "null", so the length checks below cannot fail
        // on null.
        msg = String.valueOf(msg);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            runnable1.run(msg);
            return;
        }
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && msg.length() > LOG_MSG_MAX_LENGTH) {
            for (int i = 0; i * LOG_MSG_MAX_LENGTH < msg.length(); i++) {
                int start = i * LOG_MSG_MAX_LENGTH;
                int end = (i + 1) * LOG_MSG_MAX_LENGTH;
                // Clamps the last piece to the end of the text.
                end = end > msg.length() ? msg.length() : end;
                if(i == 0) {
                    runnable1.run(msg.substring(start, end));
                } else {
                    runnable1.run("\t\t\t" + msg.substring(start, end));
                }
            }
        } else {
            runnable1.run(msg);
        }
    }
    public static void d(String tag, Object... msg) {
        FileLogger.d(tag, msg);
    }

    /**
     * Builds the report together with the provider's data when a provider is set, sends it to
     * analytics, then writes only the plain message to the file.
     */
    public static void e(String tag, Object... msg) {
        AppAnalyticsHelper.reportError(mContext,
                mAdditionalLogDatasProvider == null
                        ? LogHelper.getDebugString(tag, msg)
                        : LogHelper.getDebugString(tag, mAdditionalLogDatasProvider.getAdditionalLogDatas(), msg));
        FileLogger.e(tag, msg);
    }
    /**
     * Analytics only, with no provider data and no file entry.
     */
    public static void e2online(String tag, Object... msg) {
        AppAnalyticsHelper.reportError(mContext,LogHelper.getDebugString(tag, msg));
    }

    public static void i(String tag, Object... msg) {
        FileLogger.i(tag, msg);
    }

    /**
     * Only the first call has any effect; later calls, even with another provider, return at once.
     * FileLogger is opened here with the same application.
     */
    public static synchronized void init(Application context, AdditionalLogDatasProvider additionalLogDatasProvider) {
        if (LogEx.mContext != null)
            return;
        LogEx.mContext = context;
        LogEx.mAdditionalLogDatasProvider = additionalLogDatasProvider;
        FileLogger.init(context);
        registerActivityLifecycleCallbacks(context);
    }

    /**
     * Writes one info line each for brand, model, SDK level, release, root state, the system
     * low-memory threshold, the app's maximum heap and its version name, code and MD5 value;
     * FileLogger calls it when a day's log file is first created.
     */
    public static void outPutPhoneInfo(String TAG, Context context)
    {
        ActivityManager.MemoryInfo memoryInfo = MemoryUtils.displayBriefMemory();

        LogEx.i(TAG, "手机品牌:" + Build.BRAND);
        LogEx.i(TAG, "手机型号:" + Utils.getPhoneModel());
        LogEx.i(TAG, "手机系统SDK版本:" + Build.VERSION.SDK_INT);
        LogEx.i(TAG, "手机系统版本:" + Build.VERSION.RELEASE);

        LogEx.i(TAG, "手机是否ROOT:" + Utils.isRoot());

        LogEx.i(TAG, "系统低内存阀值:" + android.text.format.Formatter.formatFileSize(context, memoryInfo.threshold));
        LogEx.i(TAG, "APP最大可使用内存:" + android.text.format.Formatter.formatFileSize(context, Runtime.getRuntime().maxMemory()));

        LogEx.i(TAG, "APP名字:" + TextUtils.valueOfNoNull(Utils.getVersionName(context)));
        LogEx.i(TAG, "APP版本:" + TextUtils.valueOfNoNull(Utils.getVersionCode(context)));
        LogEx.i(TAG, "APP版本MD5s:" + Utils.getVersionMd5(context));
    }

    private static void registerActivityLifecycleCallbacks(Application app){
        //记录Activity与Fragment的生命周期日志;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Tag for the lifecycle lines; each line also carries the object's hash code in hex so
            // separate instances of the same class can be told apart.
            private static final String TAG = "页面生命周期监测";
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogEx.d(TAG, "id=",Integer.toHexString(activity.hashCode()),activity.getClass().getSimpleName(),"onCreate");
                if(activity instanceof FragmentActivity){
                    // A separate callback is created for each FragmentActivity; for fragments only
                    // view creation, resume, pause and view destruction are logged.
                    final FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                        }

                        @Override
                        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                        }

                        @Override
                        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                            LogEx.d(TAG, "id=",Integer.toHexString(f.hashCode()),f.getClass().getSimpleName(),"onCreateView");
                        }

                        @Override
                        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                            LogEx.d(TAG, "id=",Integer.toHexString(f.hashCode()),f.getClass().getSimpleName(),"onResume");
                        }

                        @Override
                        public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
                            LogEx.d(TAG, "id=",Integer.toHexString(f.hashCode()),f.getClass().getSimpleName(),"onPause");
                        }

                        @Override
                        public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                            LogEx.d(TAG, "id=",Integer.toHexString(f.hashCode()),f.getClass().getSimpleName(),"onDestroyView");
                        }

                        @Override
                        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                        }
                    };
                    final FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                    // Passing true also reports fragments nested inside other fragments.
                    fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks,true);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogEx.d(TAG, "id=",Integer.toHexString(activity.hashCode()),activity.getClass().getSimpleName(),"onResume");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogEx.d(TAG, "id=",Integer.toHexString(activity.hashCode()),activity.getClass().getSimpleName(),"onPause");
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogEx.d(TAG, "id=",Integer.toHexString(activity.hashCode()),activity.getClass().getSimpleName(),"onDestroy");
            }
        });
    }

    public static void w(String tag, Object... msg) {
        FileLogger.w(tag, msg);
    }

    /**
     * Maps java.util.logging levels onto LogEx under a fixed tag; none of its levels reach e, so
     * nothing logged through it goes to analytics.
     */
    public static class Logger {
        private final String mTag;

        /**
         * Protected, so instances come from subclasses or this package.
         */
        protected Logger(String tag)
        {
            this.mTag = tag;
        }

        public void finest(String msg) {
            log(Level.FINEST, msg);
        }

        public void fine(String msg) {
            log(Level.FINE, msg);
        }

        public void info(String msg) {
            log(Level.INFO, msg);
        }

        public void warning(String msg) {
            log(Level.WARNING, msg);
        }

        public void severe(String msg) {
            log(Level.SEVERE, msg);
        }

        /**
         * Folds the throwable into the message text with LogHelper.getDebugString before logging.
         */
        public void log(Level level, String msg, Throwable exceptions) {
            log(level, LogHelper.getDebugString(msg, exceptions));
        }

        /**
         * OFF goes to d; SEVERE and WARNING go to w; INFO, CONFIG, FINE, FINER, FINEST and ALL go
         * to i. A Level equal to none of these throws IllegalStateException.
         */
        public void log(Level level, String msg) {
            if (Level.OFF.equals(level)) {
                LogEx.d(mTag, msg);
            } else if (Level.SEVERE.equals(level)) {
                LogEx.w(mTag, msg);
            } else if (Level.WARNING.equals(level)) {
                LogEx.w(mTag, msg);
            } else if (Level.INFO.equals(level)) {
                LogEx.i(mTag, msg);
            } else if (Level.CONFIG.equals(level)) {
                LogEx.i(mTag, msg);
            } else if (Level.FINE.equals(level)) {
                LogEx.i(mTag, msg);
            } else if (Level.FINER.equals(level)) {
                LogEx.i(mTag, msg);
            } else if (Level.FINEST.equals(level)) {
                LogEx.i(mTag, msg);
            } else if (Level.ALL.equals(level)) {
                LogEx.i(mTag, msg);
            } else {
                throw new IllegalStateException("Unexpected value: " + level);
            }
        }
    }

    /**
     * Static methods shaped like android.util.Log: each prefixes the tag with mSuperTag, forwards
     * to LogEx d, i or w, and returns 0; since none call LogEx.e, they only write to the file.
     */
    public static class Log {
        /**
         * Empty by default; subclasses can set it to put a common prefix on every tag.
         */
        protected static String mSuperTag = "";

        protected Log() {
        }


        public static int d(String tag, String msg) {
            LogEx.d(mSuperTag + tag, msg);
            return 0;
        }

        public static int e(String tag, String msg) {
            LogEx.w(mSuperTag + tag, msg);
            return 0;
        }

        public static int i(String tag, String msg) {
            LogEx.i(mSuperTag + tag, msg);
            return 0;
        }

        public static int v(String tag, String msg) {
            LogEx.i(mSuperTag + tag, msg);
            return 0;
        }

        public static int w(String tag, String msg) {
            LogEx.w(mSuperTag + tag, msg);
            return 0;
        }

        /**
         * The throwable is passed as a second message value, so LogHelper formats it along with
         * the text.
         */
        public static int d(String tag, String msg, Throwable e) {
            LogEx.d(mSuperTag + tag, msg, e);
            return 0;
        }

        public static int e(String tag, String msg, Throwable e) {
            LogEx.w(mSuperTag + tag, msg, e);
            return 0;
        }

        public static int i(String tag, String msg, Throwable e) {
            LogEx.i(mSuperTag + tag, msg, e);
            return 0;
        }

        public static int v(String tag, String msg, Throwable e) {
            LogEx.i(mSuperTag + tag, msg, e);
            return 0;
        }

        public static int w(String tag, String msg, Throwable e) {
            LogEx.w(mSuperTag + tag, msg, e);
            return 0;
        }

        public static int w(String tag, Throwable e) {
            LogEx.w(mSuperTag + tag, e);
            return 0;
        }
    }
}
