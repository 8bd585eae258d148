package net.fentalio.vsfa.v050v.timinglocate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import net.fentalio.framework.exception.LogEx;

/**
 * Helpers of the background trace: asks the system to leave this app out of battery
 * optimisation, so the timed location keeps running in the background.
 */
public class BaiduTraceManager {
    private static final String TAG = "BaiduTraceManager";

    public static void requestIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogEx.e(TAG, "requestIgnoringBatteryOptimizations", e);
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
