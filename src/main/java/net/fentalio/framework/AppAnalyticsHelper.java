/*
 * Sets up analytics and crash reporting through the UMConfigure, MobclickAgent and UMCrash SDK
 * classes and forwards page and error events to them. preInit stores the Application once and
 * pre-initializes. Full initialization runs on a background thread, either at once when consent is
 * already stored or later through finalInitAsync once AppPrivacyPolicyHelper saves a grant.
 * reportError sends each message to both reporting paths.
 */
package net.fentalio.framework;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.uc.crashsdk.export.CrashApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import java.io.PrintWriter;

import net.fentalio.framework.utils.TextUtils;

@SuppressWarnings("unused")
public class AppAnalyticsHelper {
    private static Application mContext;

    public static void preInit(Application context) {
        // Only the first call takes effect, so the Application stored here is the one every later
        // call uses.
        if (mContext != null) return;
        mContext = context;
        initBugly(mContext);
        preInitUM(mContext);
    }

    public static void finalInitAsync() {
        // Relies on preInit having stored the Application; before that it passes null.
        finalInitUMAsync(mContext);
    }



    //region Analytics
    public static void onKillProcess(Context context) {
        // Any throwable from the SDK is printed and swallowed, so the caller's shutdown path
        // continues.
        try {
            MobclickAgent.onKillProcess(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void reportError(Context context, String error) {
        reportErrorByBugly(context, error);
        reportErrorByUM(context, error);
    }
    //endregion

    //region Ex
    private static class InnerException extends Exception{
        public InnerException(String message) {
            super(message);
        }

        @Override
        public synchronized Throwable getCause() {
            return null;
        }

        @Override
        public StackTraceElement[] getStackTrace() {
            String myText=this.getMessage();
            return new StackTraceElement[]{new StackTraceElement(myText,"","",0)};
        }

        @Override
        public void printStackTrace(PrintWriter s) {
            s.print(getMessage());
        }

        @Override
        public String toString() {
            return TextUtils.valueOfNoNull(getMessage());
        }
    }
    //endregion

    //region Bugly
    private static void initBugly(Application context){
    }

    private static void reportErrorByBugly(Context context,String error){
    }
    //endregion

    //region UM
    private static void preInitUM(Application context) {
        try {
            // Pre-initialization only; the full init waits for stored privacy consent.
            UMConfigure.preInit(context, "", "");
            if(AppPrivacyPolicyHelper.isPolicyGranted(context)){
                finalInitUMAsync(context);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    private static void finalInitUMAsync(final Application context){
        // Each call starts a new thread named finalInitUM, so the SDK init and crash-info update
        // run off the caller's thread.
        new Thread(() -> {
            UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            Bundle bundle = new Bundle();
            bundle.putBoolean("mCallNativeDefaultHandler", true);
            CrashApi.getInstance().updateCustomInfo(bundle);
        }, "finalInitUM").start();
    }
    private static void reportErrorByUM(Context context,String error){
        try {
            // Logged as a custom crash entry of type YeException; failures are printed rather than
            // thrown.
            UMCrash.generateCustomLog(error, "YeException");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    //endregion
}
