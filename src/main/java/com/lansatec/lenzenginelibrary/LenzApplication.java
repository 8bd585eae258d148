package com.lansatec.lenzenginelibrary;

import android.app.Application;
import android.content.Context;

/**
 * SDK的Application:保存全局Context供SDK内部(如NetConfigHelper)使用
 */
public class LenzApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
