// Stand-in for the Getui push SDK's service base (not served): a plain Service that never connects to any
// push server; onStartCommand hands what the stand-in PushManager sends (client id, online state) and the
// pass-through messages (EXTRA_PAYLOAD, sent by whoever drives the stand-in) to the callbacks.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public GTIntentService() {
    }

    static final String EXTRA_CLIENT_ID = "clientid";
    static final String EXTRA_ONLINE = "online";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_MESSAGE_ID = "messageid";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                onReceiveServicePid(this, android.os.Process.myPid());
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
            }
            if (intent.hasExtra(EXTRA_ONLINE)) onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
            if (intent.hasExtra(EXTRA_PAYLOAD)) {
                String id = intent.getStringExtra(EXTRA_MESSAGE_ID);
                onReceiveMessageData(this, new GTTransmitMessage(id, id, id, intent.getByteArrayExtra(EXTRA_PAYLOAD)));
            }
        }
        return START_NOT_STICKY;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
