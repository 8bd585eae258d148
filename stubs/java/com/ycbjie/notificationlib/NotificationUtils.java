// Stand-in for the YCNotification library (not served): the one call the app makes, done by NotificationManagerCompat.
package com.ycbjie.notificationlib;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationUtils {
    private NotificationUtils() {
    }

    public static boolean checkIsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
