/*
 * Holds the server and company defaults for the build, chosen once in a static block from the
 * BuildConfig IS_DEV_FOR_* flags. Each branch calls set, which replaces the list's contents with
 * one entry, so after class loading DebugInfoList holds a single item. Every static getter reads
 * that item through getSelectedDebugInfo, and the String getters pass fields through
 * TextUtils.valueOfNoNull. DEBUG_API_SERVER_URL is separate shared state that
 * DebugInfoApiServerSwitchAction toggles.
 */
package net.fentalio.vsfa;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;

public class DebugInfo
{
    public String ServerIp;
    public int ServerPort;
    public String CompanyCode;
    public String CompanyName;
    public String UserName;
    public String UserPsw;

    /**
     * Shared mutable list in which index 0 is the active entry.
     */
    public static final List<DebugInfo> DebugInfoList = new ArrayList<>();

    static
    {
        // The flags are OR-chained in BuildConfig, so setting one flag can turn on others that
        // depend on it, and the else-if order makes the first true flag win. With the values
        // shown, every flag checked before IS_DEV_FOR_JML is false, so that branch is taken,
        // giving port 8888 and company code "JML".
        if (BuildConfig.IS_DEV_FOR_BX)
        {
            set("server-a.example",8100);
        }
        else if (BuildConfig.IS_DEV_FOR_BX_SFA)
        {
            set("server-a.example",8099,"测试客户A",null);
        }
        else if (BuildConfig.IS_DEV_FOR_BX_TGB)
        {
            set("server-b.example",8070,"测试客户A",null);
        }
        else if (BuildConfig.IS_DEV_FOR_LH)
        {
            set("203.0.113.10",80,"Luhua","测试客户B");
        }
        else if (BuildConfig.IS_DEV_FOR_WeiLongCx)
        {
            set("203.0.113.11",8888,"weilong","测试客户C");
        }
        else if (BuildConfig.IS_DEV_FOR_JMLMP_JXS)
        {
            set("203.0.113.12",8060,null,null);
        }
        else if (BuildConfig.IS_DEV_FOR_JMLMP)
        {
            set("203.0.113.12",8888,"JMLMP",null);
        }
        else if (BuildConfig.IS_DEV_FOR_JMLMF)
        {
            set("server-c.example",6030);
        }
        else if (BuildConfig.IS_DEV_FOR_JMLJXS)
        {
            set("203.0.113.13",8060,null,null);
        }
        else if (BuildConfig.IS_DEV_FOR_JML)
        {
            set("203.0.113.13",8888,"JML",null);
        }
        else if (BuildConfig.IS_DEV_FOR_Server90)
        {
            set("www.server-d.example",90);
        }
        else
        {
            set("www.server-d.example",60);
        }
    }

    /**
     * Uses empty strings, not null, for company code and name.
     */
    private static void set(String serverIP, int port)
    {
        set(serverIP,port,"","");
    }

    /**
     * Clears the list before adding, so each call replaces the single active entry rather than
     * appending to it.
     */
    static void set(String serverIP, int port, String companyCode, String companyName)
    {
        DebugInfo info = new DebugInfo();
        info.ServerIp = serverIP;
        info.ServerPort = port;
        info.CompanyCode = companyCode;
        info.CompanyName = companyName;
        List<DebugInfo> list = DebugInfoList;
        list.clear();
        list.add(info);
    }

    private static void add(String serverIp,int serverPort,String companyCode, String userName,String userPsw, String companyName)
    {
        DebugInfo info = new DebugInfo();
        info.ServerIp = serverIp;
        info.ServerPort = serverPort;
        info.CompanyCode = companyCode;
        info.CompanyName = companyName;
        info.UserName = userName;
        info.UserPsw = userPsw;
        DebugInfoList.add(info);
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, and the static block always leaves one
     * entry.
     */
    public static DebugInfo getSelectedDebugInfo()
    {
        return DebugInfoList.get(0);
    }

    public static void setSelectedDebugInfo(DebugInfo selectedDebugInfo)
    {
    }

    public static String getServerIp()
    {
        return TextUtils.valueOfNoNull(getSelectedDebugInfo().ServerIp);
    }

    public static int getServerPort()
    {
        return getSelectedDebugInfo().ServerPort;
    }

    public static String getCompanyCode()
    {
        return TextUtils.valueOfNoNull(getSelectedDebugInfo().CompanyCode);
    }

    public static String getCompanyName()
    {
        return TextUtils.valueOfNoNull(getSelectedDebugInfo().CompanyName);
    }

    public static String getUserName()
    {
        return TextUtils.valueOfNoNull(getSelectedDebugInfo().UserName);
    }

    public static String getUserPsw()
    {
        return TextUtils.valueOfNoNull(getSelectedDebugInfo().UserPsw);
    }

    @Override
    public String toString()
    {
        return JsonUtils.toJson(this);
    }

    /**
     * Null or blank means no debug API server is set. DebugInfoApiServerSwitchAction swaps this
     * between null and its fixed gateway URL.
     */
    public static String DEBUG_API_SERVER_URL = null;

    public static void onDebugSettingClick(Context context)
    {
    }

    private static Runnable onDebugSettingClick_getChangeApiServerAction() {
        return null;
    }

    private static Runnable onDebugSettingClick_getTestAction()
    {
        return null;
    }
}
