package com.sylatia.datasync2;

/**
 * 数据同步服务端的响应: Code, Message, DownloadData(Base64 数据或文本), LastSyncTime.
 * Code 小于 100 表示成功, 100 及以上为错误码.
 */
public class SyncResponse {
    private int Code;
    private String DownloadData;
    private String LastSyncTime;
    private String Message;

    public boolean isSuccess() {
        return Code < 100;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getDownloadData() {
        return DownloadData;
    }

    public void setDownloadData(String downloadData) {
        DownloadData = downloadData;
    }

    public String getLastSyncTime() {
        return LastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        LastSyncTime = lastSyncTime;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
