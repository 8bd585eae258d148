/*
 * Receives callbacks from the Baidu push SDK and passes the useful ones to VSfaPushManager. A
 * successful bind hands over the userId and channelId, tagged as "BaiDuPush". An arriving
 * notification is forwarded as a message under a fresh random ID, and a pass-through message is
 * forwarded as a command. Each bind result with a non-zero code, and each zero code with both IDs
 * non-blank, also updates the last push error text in VSfaConfig, either to a normal status or to
 * a description of the failure code. Clicks are only logged, and the tag and unbind callbacks do
 * nothing.
 */
package net.fentalio.vsfa.v005v.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.Date;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

//此为广播,注意AndroidManifest.xml中加入广播
public class BaiDuPushMessageReceiver extends PushMessageReceiver
{
    private final static String TAG = "BaiDuPushMessageReceiver";
    /**
     * Only a zero errorCode counts as success. Even then, a blank userId or channelId is only
     * logged as a warning, and neither the status text nor the push manager is updated, so the
     * previous state stays. Any non-zero code goes to handleError.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId)
    {
        //会得到userId  channelId  这两个参数很重要
        if(errorCode == 0)
        {
            //0：绑定成功
            if(TextUtils.isEmptyOrOnlyWhiteSpace(userId)||TextUtils.isEmptyOrOnlyWhiteSpace(channelId))
            {
                LogEx.w(TAG,"当前百度返回成功，但却出现了空值情况。","errorCode:",errorCode,"appid:",appid,"userId:",userId,
                                                                  "channelId:",channelId,"requestId:",requestId);
            }
            else
            {
                //绑定成功 将userId和channelId 交给推送管理
                VSfaConfig.setLastPushErrorInfo("绑定正常");
                LogEx.i(TAG,"百度云推送绑定成功","errorCode:",errorCode,"appid:",appid,"userId:",userId,"channelId:",channelId,"requestId:",requestId);
                VSfaPushManager.whenOnReceivePushUserId("BaiDuPush",userId,channelId);
            }
        }
        else
        {
            //绑定异常
            handleError(errorCode);
        }
    }

    /**
     * Maps a bind failure code to a readable description, stores it as the last push error and
     * logs it. A code outside the listed cases becomes the generic text followed by the number, so
     * 12345 gives "其它未知错误12345".
     */
    private void handleError(int errorCode)
    {
        String errorInfo;
        switch (errorCode)
        {
            case 10001:
                errorInfo = "当前网络不可用，请检查网络";
                break;
            case 10002:
                errorInfo = "服务不可用，连接 server失败";
                break;
            case 10003:
                errorInfo = "服务不可用，503错误";
                break;
            case 20001:
                errorInfo = "未知错误";
                break;
            case 30600:
                errorInfo = "服务端内部出现错误";
                break;
            case 30601:
                errorInfo = "非法函数请求，请检查您的请求内容";
                break;
            case 30602:
                errorInfo = "请求参数错误，请检查您的参数";
                break;
            case 30603:
                errorInfo = "非法构造请求，服务端验证失败";
                break;
            case 30605:
                errorInfo = "请求的数据在服务端不存在";
                break;
            case 30612:
                errorInfo = "百度账户绑定应用时被禁止，需要白名单授权";
                break;
            case 30608:
                errorInfo = "绑定关系不存在或未找到";
                break;
            case 30609:
                errorInfo = "一个百度账户绑定设备超出个数限制(多台设备登录同一个百度账户)";
                break;
            case 10101:
                errorInfo = "应用集成方式错误，请检查各项声明和权限";
                break;
            default:
                errorInfo = "其它未知错误" + errorCode;
                break;
        }
        VSfaConfig.setLastPushErrorInfo(errorInfo);
        LogEx.w(TAG,"百度云推送绑定失败","errorCode:",errorCode,"errorInfo",errorInfo);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String descript, String customContent)
    {
        // A click is only logged; nothing is forwarded to the push manager.
        String MsgString  =DateTimeUtils.getFormatedDateTime("MM月dd日 HH:mm:ss",new Date())+"通知到达 onNotificationArrived  title=\"" + title + "\" description=\""
                + descript + "\" customContent=" + customContent+"\n";
        LogEx.d(TAG,MsgString);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String descript, String customContent)
    {
        // Here the timestamp comes from VSfaInnerClock rather than the device Date used in
        // onNotificationClicked.
        String MsgString = VSfaInnerClock.getCurrentDateTime("MM月dd日 HH:mm:ss")+"通知到达 onNotificationArrived  title=\"" + title + "\" description=\""
                + descript + "\" customContent=" + customContent+"\n";
        LogEx.d(TAG,MsgString);
        // The SDK gives no message ID in this callback, so a random UUID is made on each arrival;
        // the same notification arriving twice is forwarded under two different IDs.
        VSfaPushManager.whenOnReceiveMessage(RandomUtils.getRrandomUUID(), title, descript);
    }

    /**
     * Tag and unbind results are ignored.
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId)
    {

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId)
    {

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId)
    {

    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId)
    {
    }

    @Override
    public void onMessage(Context context, String message, String customContentString)
    {
        // The message text goes to the push manager as a command under the same "BaiDuPush" source
        // used when binding; customContentString is dropped.
        VSfaPushManager.whenOnReceiveCommand("BaiDuPush",message);
    }
}
