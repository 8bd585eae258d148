/*
 * Installs a process-wide handler for uncaught exceptions that logs the root cause, shows a long
 * error toast, finishes the current activity, closes the database and exits the process with
 * status 2. Screens call the static onCreate or onResume with themselves, so the handler refers to
 * the most recently registered context. That context is held weakly, and when it is gone a
 * built-in message replaces the string resource and the analytics and finish steps are skipped.
 */
package net.fentalio.framework.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Html;

import java.lang.ref.WeakReference;

import net.fentalio.framework.AppAnalyticsHelper;
import net.fentalio.framework.R;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.ToastEx;

public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Weak so that a handler living for the whole process does not keep an old activity in memory;
     * get() may return null at any time, hence the repeated checks below.
     */
    private WeakReference<Context> mContext;

    public DefaultUncaughtExceptionHandler(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Works with the cause returned by LogHelper.getCauseException rather than the wrapper
        // passed in.
        Throwable cause = LogHelper.getCauseException(ex);

        // The middle value names the context class, so the report shows which screen was active,
        // or a marker text when none is.
        LogEx.e(DefaultUncaughtExceptionHandler.class.getSimpleName(),
                mContext == null || mContext.get() == null ? "mContext==null" : mContext.get().getClass().getName(),
                cause);
        showErrorMsg(cause);

        if (mContext == null || mContext.get() == null)
        {
            // Uses the waiting toast variant because System.exit follows further down.
            ToastEx.showAndWaitLong(Html.fromHtml("<font color=\"red\">抱歉发生了未知的异常，APP被迫关闭.<font>"));
        }
        else
        {
            ToastEx.showAndWaitLong(Html.fromHtml(mContext.get().getString(R.string.info_CaughtUnhandleException)));
        }

        if (mContext != null && mContext.get() != null)
        {
            AppAnalyticsHelper.onKillProcess(mContext.get().getApplicationContext());
            finishActivity(mContext.get());
        }
        //finally trying to shutdown app...
        DBHelper.closeDatabase();
        // Ends the process with a non-zero status; nothing after this line runs.
        System.exit(2);
    }

    /**
     * Empty hook that subclasses can override to show the cause; it runs before the toast.
     */
    protected void showErrorMsg(Throwable exceptions) {

    }
    /**
     * Walks the stack frames from the top and returns true at the first frame belonging to
     * activity launch, a lifecycle callback, or view addView, layout, onLayout or onMeasure. The
     * lifecycle checks use contains, so names such as onCreateView also match. A frame with an
     * empty method name ends the scan with false, as does a null throwable.
     */
    private static boolean isKeyMethod(Throwable exceptions) {
        if(exceptions==null){
            return false;
        }
        for (StackTraceElement element : exceptions.getStackTrace()) {
            final String methodName = element.getMethodName();
            if(methodName ==null || methodName.length()==0){
                break;
            }
            else if(methodName.contains("performLaunchActivity")){
                return true;
            }
            else if(methodName.contains("onCreate")){
                return true;
            }
            else if(methodName.contains("onStart")){
                return true;
            }
            else if(methodName.contains("onResume")){
                return true;
            }else if(methodName.contains("onActivityCreated")){
                return true;
            }
            else if("android.view.ViewGroup".equals(element.getClassName())  && "addView".equals(methodName)){
                return true;
            }
            else if("android.view.View".equals(element.getClassName())  && "layout".equals(methodName)){
                return true;
            }
            else if("onLayout".equals(methodName)){
                return true;
            }
            else if("onMeasure".equals(methodName)){
                return true;
            }
        }
        return false;
    }
    private static void restartActivity(Activity activity) {
        restartActivity2(activity);
    }

    /**
     * Builds the app's launcher intent as a new task and adds the crashed activity's class name
     * and its original extras under two string keys for the started screen to read.
     */
    private static void restartActivity2(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_EXTRA_KEY_START_CLASS_NAME",activity.getClass().getName());
        intent.putExtra("INTENT_EXTRA_KEY_START_INTENT_BUNDLE",activity.getIntent().getExtras());
        activity.startActivity(intent);
    }

    /**
     * Only an Activity can be finished, so other contexts are ignored; an exception from finish is
     * printed, not rethrown, so shutdown continues.
     */
    private void finishActivity(Context context) {
        try
        {
            if (context instanceof Activity)
                ((Activity) context).finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as onResume; both may be called any number of times.
     */
    public static final void onCreate(Context context){
        onResume(context);
    }
    public static final void onResume(Context context){
        // If this handler type is already the default, only its context is swapped, so repeated
        // calls never pile up handlers; otherwise the current default is replaced, not chained.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler instanceof DefaultUncaughtExceptionHandler) {
            ((DefaultUncaughtExceptionHandler) handler).setContext(context);
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler(context));
        }
    }
}
