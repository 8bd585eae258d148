/*
 * Receives GeTui push callbacks and passes them to VSfaPushManager in the same shape as the Baidu
 * receiver. The client ID becomes the push user ID with no channel, pass-through payload bytes
 * become a command string, and arriving notifications become messages keyed by their own message
 * ID. The service process ID reported by the SDK is kept in a static field so killItProcess can
 * end that process later. Online-state, command-result and click callbacks are only logged.
 */
package net.fentalio.vsfa.v005v.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import net.fentalio.framework.exception.LogEx;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接受消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GeTuiIntentService extends GTIntentService {
	public GeTuiIntentService() {

	}

	/**
	 * Stays 0 until onReceiveServicePid has run; killItProcess uses whatever value is stored at
	 * the time of the call.
	 */
	private static int sCurrentPid;

	public static void killItProcess() {
		android.os.Process.killProcess(sCurrentPid);
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		LogEx.i("GTIntentService","onReceiveServicePid", "pid=",pid);
		sCurrentPid = pid;
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		LogEx.i("GTIntentService","onReceiveMessageData"
				, "MessageId=",msg.getMessageId()
				, "TaskId=",msg.getTaskId()
				, "PayloadId=", msg.getPayloadId()
				, "Payload=", msg.getPayload() == null ? "null" :(new String(msg.getPayload()))
		);
		// A null payload is passed on as null, not as the "null" text used in the log; the bytes
		// are decoded with the platform default charset.
		VSfaPushManager.whenOnReceiveCommand("GeTuiPush",msg.getPayload() == null ? null :(new String(msg.getPayload())));
    }
	@Override
	public void onReceiveClientId(Context context, String clientid) {
		LogEx.i("GTIntentService","onReceiveClientId", clientid);
		// GeTui supplies a single client ID, so the channel ID argument is null.
		VSfaPushManager.whenOnReceivePushUserId("GeTuiPush",clientid,null);
    }
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		LogEx.i("GTIntentService","onReceiveOnlineState", "online=",online);
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		LogEx.i("GTIntentService","onReceiveCommandResult", "Action=",cmdMessage.getAction());
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    	LogEx.i("GTIntentService","onNotificationMessageArrived", "MessageId=",msg.getMessageId()
				,"TaskId=",msg.getTaskId()
        		,"Title=",msg.getTitle()
        		,"Content=",msg.getContent()
        );
		VSfaPushManager.whenOnReceiveMessage(msg.getMessageId(),msg.getTitle(),msg.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
		LogEx.i("GTIntentService","onNotificationMessageClicked", "MessageId=",msg.getMessageId()
				, "TaskId=",msg.getTaskId()
				, "Title=", msg.getTitle()
				, "Content=", msg.getContent()
		);
	}
}
