// Stand-in for the AutoStarter library (not served): no vendor auto-start page is known here, so it
// reports false and the caller opens the app's settings page.
package com.judemanutd.autostarter;

import android.content.Context;

public final class AutoStartPermissionHelper {
    private AutoStartPermissionHelper() {
    }

    public static boolean getAutoStartPermission(Context context) {
        return false;
    }
}
