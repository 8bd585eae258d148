/*
 * Stores an online-environment flag in preferences through the application context, and exposes it
 * through a lazily created singleton.
 */
package com.lansatec.lenzenginelibrary.constants;

import android.content.Context;

import com.lansatec.lenzenginelibrary.LenzApplication;
import com.lansatec.lenzenginelibrary.util.PreferenceUtil;

/**
 * 网络环境帮助类
 */
public class NetConfigHelper {

    private static final String KEY_LENZ_ENV_FORMAL_CONFIG = "lenz_env_formal_config";
    /**
     * Read once, when the class initializes. isOnLineEnv returns this cached copy, so a value
     * written by setOnLineEnv shows only in a later process.
     */
    private static final boolean NET_ENV_FORMAL =
            PreferenceUtil.getBoolean(getContext(), KEY_LENZ_ENV_FORMAL_CONFIG, false);

    private NetConfigHelper() {
    }

    public static NetConfigHelper getInstance() {
        return NetConfigInstanceHolder.INSTANCE;
    }

    public boolean isOnLineEnv() {
        return NET_ENV_FORMAL;
    }

    public void setOnLineEnv(boolean isOnLineEnv) {
        PreferenceUtil.putBoolean(getContext(), KEY_LENZ_ENV_FORMAL_CONFIG, isOnLineEnv);
    }

    private static Context getContext() {
        return LenzApplication.getContext();
    }

    /**
     * Ends the current process, found by its own pid.
     */
    public void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
    }

    private static class NetConfigInstanceHolder {
        private static final NetConfigHelper INSTANCE = new NetConfigHelper();
    }
}
