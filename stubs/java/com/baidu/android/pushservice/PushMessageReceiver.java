// Stand-in for the Baidu Cloud Push SDK's receiver base (vendor jar, not served): a plain BroadcastReceiver
// that reaches no push server; onReceive hands the stand-in PushManager's bind/unbind results and the
// pass-through messages (PushConstants.ACTION_MESSAGE, sent by whoever drives the stand-in) to the callbacks.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** Hands the stand-in PushManager's results (bind, unbind) and pass-through messages to the callbacks. */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING), intent.getStringExtra(PushConstants.EXTRA_EXTRA));
            return;
        }
        String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
        int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        String requestId = intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID);
        if (PushConstants.METHOD_BIND.equals(method)) {
            onBind(context, errorCode, intent.getStringExtra(PushConstants.EXTRA_APP_ID), intent.getStringExtra(PushConstants.EXTRA_USER_ID),
                    intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID), requestId);
        } else if (PushConstants.METHOD_UNBIND.equals(method)) {
            onUnbind(context, errorCode, requestId);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
