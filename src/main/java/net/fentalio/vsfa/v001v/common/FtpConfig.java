package net.fentalio.vsfa.v001v.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class FtpConfig {

    /**
     * Set only by init. Every accessor reads preferences through it, so init must run first.
     */
    private static Application mContext;
    private static SharedPreferences mPreferences;
    private static final String CONFIG_NAME = "ftpConfig";

    /**
     * Opens the private "ftpConfig" preferences file on first use and caches it.
     */
    private static SharedPreferences getFtpConfig(){
        if(mPreferences == null){
            mPreferences = mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    public static void setFtpIP(String ftpIP){
        // commit writes synchronously, and each setter saves one key on its own.
        FtpConfig.getFtpConfig().edit().putString("ftpIp",ftpIP).commit();
    }
    public static void setFtpPort(int ftpPort){
        FtpConfig.getFtpConfig().edit().putInt("ftpPort",ftpPort).commit();
    }
    public static void setFtpUserName(String ftpName){
        FtpConfig.getFtpConfig().edit().putString("ftpUserName",ftpName).commit();
    }
    public static void setFtpUserPwd(String ftpPwd){
        FtpConfig.getFtpConfig().edit().putString("ftpUserPwd",ftpPwd).commit();
    }

    /**
     * Only the first call takes effect; later calls are ignored, even with another Application.
     */
    public static synchronized void init(Application applicationContext) {
        if(mContext != null)
            return;
        mContext = applicationContext;
    }
}
