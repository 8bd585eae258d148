// Stand-in for the Getui push SDK's PushManager (not served): reaches no push server. initialize gives this
// install its client id (kept per install) and hands it to the registered GTIntentService; turnOffPush /
// turnOnPush switch push off and on and report it as the online state; isPushTurnedOn tells the state.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "com.igexin.sdk.stand-in";
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends GTIntentService> mServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        mServiceClass = serviceClass;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientId", null);
        if (clientId == null) clientId = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString("clientId", clientId).putBoolean("on", true).apply();
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    public void turnOnPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("on", true).apply();
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_ONLINE, true));
    }

    public void turnOffPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("on", false).apply();
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_ONLINE, false));
    }

    public boolean isPushTurnedOn(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("on", false);
    }

    private void deliver(Context context, Intent intent) {
        if (mServiceClass != null) context.startService(intent.setClass(context, mServiceClass));
    }
}
