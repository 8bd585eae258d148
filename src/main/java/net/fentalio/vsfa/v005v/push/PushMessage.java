/*
 * Data holder for one push command: its message ID, the command and untyped arguments. The nested
 * notification arguments hold their own list of PushMessage to run on click.
 */
package net.fentalio.vsfa.v005v.push;

import java.util.List;

class PushMessage
{
    /** 发送的消息ID */
    String SendMessageID;
    PushCommand Command;
    Object Args;
    /**
     * 本地推送(原生窗口)的参数集
     */
    static class ShowNotificationArgs
    {
        /** 标题 */
        String Title;
        /** 内容 */
        String Msg;
        /** 声音来源 */
        String Sound;
        /** 点击系统通知触发的动作 */
        List<PushMessage> OnClickCommands;
    }
}
