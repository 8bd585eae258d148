/*
 * Flips DebugInfo.DEBUG_API_SERVER_URL. When it is empty or blank it is set to the fixed gateway
 * URL, otherwise it is cleared to null, and a toast reports each switch.
 */
package net.fentalio.vsfa;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;

class DebugInfoApiServerSwitchAction implements Runnable
{
    private static final String API_URL = "http://192.168.1.79:23240/Gateway.ashx";
    @Override
    public void run()
    {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(DebugInfo.DEBUG_API_SERVER_URL))
        {
            DebugInfo.DEBUG_API_SERVER_URL = API_URL;
            ToastEx.show("API接口服务器 已切换为 "+DebugInfo.DEBUG_API_SERVER_URL);
        }
        else
        {
            DebugInfo.DEBUG_API_SERVER_URL = null;
            ToastEx.show("API接口服务器 已切换为 正式服务器");
        }
    }

    @Override
    public String toString() {
        // Names the switch that run would make next, using the same blank test.
        return TextUtils.isEmptyOrOnlyWhiteSpace(DebugInfo.DEBUG_API_SERVER_URL)?"切换 API接口服务器 为 调试服务器":"切换 API接口服务器 为 正式服务器";
    }
}
