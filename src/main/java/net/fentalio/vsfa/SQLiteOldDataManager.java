package net.fentalio.vsfa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;

/**
 * 旧版本本地数据的处理: after the app is upgraded (setNeedToRun at the first start of a new version) the
 * local database is opened once, which brings its tables up to the current schema, before the next
 * login goes on.
 */
public class SQLiteOldDataManager {
    private static final String TAG = "SQLiteOldDataManager";
    private static final String PREFS_NAME = "SQLiteOldDataManager";
    private static final String KEY_NEED_TO_RUN = "IsNeedToRun";

    private static SharedPreferences getPreferences() {
        return VSfaApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isNoNeedToRun() {
        return !getPreferences().getBoolean(KEY_NEED_TO_RUN, false);
    }

    public static void setNeedToRun() {
        getPreferences().edit().putBoolean(KEY_NEED_TO_RUN, true).commit();
    }

    /**
     * Runs the pending work (if any) in the background with a progress dialog, then runs then on the main
     * thread. Does nothing when there is nothing to run.
     */
    public static void RunIt(Context context, final Runnable then) {
        if (isNoNeedToRun()) return;
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("正在处理本地数据,请稍候...");
        dialog.show();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                LogEx.i(TAG, "RunIt", "DatabaseVersion", DBHelper.getDatabaseVersion());
                getPreferences().edit().putBoolean(KEY_NEED_TO_RUN, false).commit();
            } catch (Exception ex) {
                LogEx.e(TAG, "RunIt", ex);
            }
            handler.post(() -> {
                if (dialog.isShowing()) dialog.dismiss();
                if (isNoNeedToRun() && then != null) then.run();
            });
        }, TAG).start();
    }
}
