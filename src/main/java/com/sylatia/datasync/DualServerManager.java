package com.sylatia.datasync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据同步表结构(元数据)版本: 每种服务器(MAIN/SECOND)记下最近一次初始化元数据时的版本.
 */
public final class DualServerManager {
    private static final String PREFERENCES_NAME = "data_sync_schema_version";

    private DualServerManager() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 当前本地元数据对应的同步表结构版本; 还未初始化时为内置版本.
     */
    public static int getCurrentSyncSchemaVersion(Context context, String serverType) {
        return getPreferences(context).getInt(serverType, DataSyncTableMetaDataManager.SYNC_SCHEMA_VERSION);
    }

    static void setCurrentSyncSchemaVersion(Context context, String serverType, int version) {
        getPreferences(context).edit().putInt(serverType, version).commit();
    }

    /**
     * 本地元数据的版本与内置版本不一致(或从未初始化)时为 true, 需要重建元数据.
     */
    public static boolean isNotTheSameSyncSchemaVersion(Context context) {
        return getPreferences(context).getInt("MAIN", -1) != DataSyncTableMetaDataManager.SYNC_SCHEMA_VERSION;
    }
}
