package com.sylatia.datasync2;

/**
 * 请求下载的一张表及其上次同步时间(SyncRequest.DownloadTables 的一项, 字段名即 JSON 键).
 */
public class DownloadDataItem {
    private String TableName;
    private String LastSyncTime;

    public void set_tableName(String tableName) {
        TableName = tableName;
    }

    public void set_lastSyncTime(String lastSyncTime) {
        LastSyncTime = lastSyncTime;
    }
}
