package net.fentalio.vsfa;

import android.app.Activity;
import android.app.Application;

import net.fentalio.framework.exception.DefaultUncaughtExceptionHandler;

/**
 * 全局意外错误的处理: installed once at start; every screen makes itself the context of the handler
 * when it is created or comes to the front, so the crash closes that screen.
 */
public class VSfaUncaughtExceptionHandler extends DefaultUncaughtExceptionHandler {
    private static VSfaUncaughtExceptionHandler sInstance;

    private VSfaUncaughtExceptionHandler(Application application) {
        super(application);
    }

    public static synchronized void init(Application application) {
        if (sInstance == null) {
            sInstance = new VSfaUncaughtExceptionHandler(application);
        }
        Thread.setDefaultUncaughtExceptionHandler(sInstance);
    }

    public static void onCreateChild(Activity activity) {
        if (sInstance != null) sInstance.setContext(activity);
    }

    public static void onResumeChild(Activity activity) {
        if (sInstance != null) sInstance.setContext(activity);
    }
}
