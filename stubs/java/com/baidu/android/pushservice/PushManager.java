// Stand-in for the Baidu Cloud Push SDK's PushManager (vendor jar, not served): reaches no push server.
// startWork binds this install: it keeps one user id and channel id per install and reports the bind to
// the app's receivers of PushConstants.ACTION_RECEIVE; stopWork unbinds and reports that; isPushEnabled
// tells whether the install is bound.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "com.baidu.android.pushservice.stand-in";

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        String channelId = prefs.getString("channelId", null);
        if (userId == null) {
            userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            channelId = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
        }
        boolean keyGiven = apiKey != null && apiKey.length() > 0;
        prefs.edit().putString("userId", userId).putString("channelId", channelId).putBoolean("enabled", keyGiven).apply();
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND)
                .putExtra(PushConstants.EXTRA_ERROR_CODE, keyGiven ? 0 : 30601)
                .putExtra(PushConstants.EXTRA_APP_ID, apiKey)
                .putExtra(PushConstants.EXTRA_USER_ID, userId)
                .putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId)
                .putExtra(PushConstants.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("enabled", false).apply();
        context.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_UNBIND)
                .putExtra(PushConstants.EXTRA_ERROR_CODE, 0)
                .putExtra(PushConstants.EXTRA_REQUEST_ID, UUID.randomUUID().toString()));
    }

    public static boolean isPushEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enabled", false);
    }
}
