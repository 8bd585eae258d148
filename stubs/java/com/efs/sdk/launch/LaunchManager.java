/*
 * Stand-in for the efs (Umeng APM) launch tracer: a plain no-op, so no run reaches its servers.
 */
package com.efs.sdk.launch;

import android.app.Activity;
import android.content.Context;

public class LaunchManager {
    public static void onTraceApp(Context application, String method, boolean isStart) {
    }

    public static void onTracePage(Activity activity, String method, boolean isStart) {
    }
}
