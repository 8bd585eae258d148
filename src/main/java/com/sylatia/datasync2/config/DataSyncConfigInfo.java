/*
 * Holds data-sync settings in plain mutable fields: a local storage path, a network retry count
 * kept as text, an image upload URL, a primary sync URL, and a second URL with its own domain id
 * next to a dual-server flag. Each getter and setter returns or stores its field as it is, with no
 * checks and no defaults. Strings that were never set read as null, and the flag reads false.
 * KEY_OF_NETWORK_RETRY_TIMES is only a key name; nothing in this class reads or writes a value
 * through it.
 */
package com.sylatia.datasync2.config;

public class DataSyncConfigInfo {
    /**
     * 网络失败重试次数
     */
    public static final String KEY_OF_NETWORK_RETRY_TIMES = "networkRetryTimes";

    /**
     * 本地存储路径
     */
    private String locaStorageEnvironmentPath;
    /**
     * 网络失败重试次数
     */
    private String netWorkRetryTimes;
    /**
     * Address used for image uploads, kept exactly as given; nothing here checks that it is set or
     * well formed.
     */
    private String uploadImageUrl;

    /**
     * 获取业务数据同步地址
     *
     * @return 业务数据同步地址
     */
    public String getDataSyncUrl() {
        return dataSyncUrl;
    }

    /**
     * 设置业务数据同步地址
     *
     * @param dataSyncUrl 业务数据同步地址
     */
    public void setDataSyncUrl(String dataSyncUrl) {
        this.dataSyncUrl = dataSyncUrl;
    }

    /**
     * Declared after its accessors, but it is an ordinary instance field like the others and
     * starts as null.
     */
    private String dataSyncUrl;

    /**
     * 是否开了双服务器模式
     */
    private boolean mIsEnabledDualServerMode;
    /**
     * 业务数据同步地址2
     */
    private String dataSyncUrl2;
    /**
     * Domain id that goes with the second sync address; it stays null until setDomainID2 is
     * called.
     */
    private String mDomainID2;

    /**
     * 获取业务数据同步地址2
     *
     * @return 业务数据同步地址
     */
    public String getDataSyncUrl2() {
        return dataSyncUrl2;
    }

    /**
     * 设置业务数据同步地址2
     *
     * @param dataSyncUrl2 业务数据同步地址
     */
    public void setDataSyncUrl2(String dataSyncUrl2) {
        this.dataSyncUrl2 = dataSyncUrl2;
    }

    public String getDomainID2() {
        return mDomainID2;
    }

    public void setDomainID2(String domainID2) {
        mDomainID2 = domainID2;
    }

    /**
     * 获取本地存储路径
     *
     * @return 本地存储路径
     */
    public String getLocaStorageEnvironmentPath() {
        return locaStorageEnvironmentPath;
    }

    /**
     * 设置本地存储路径
     *
     * @param locaStorageEnvironmentPath 本地存储路径
     */
    public void setLocaStorageEnvironmentPath(String locaStorageEnvironmentPath) {
        this.locaStorageEnvironmentPath = locaStorageEnvironmentPath;
    }

    /**
     * 获取网络失败重试次数
     *
     * @return 网络失败重试次数
     */
    public String getNetWorkRetryTimes() {
        // The count comes back as raw text, so callers must turn it into a number themselves and
        // handle null or non-numeric values.
        return netWorkRetryTimes;
    }

    /**
     * 设置网络失败重试次数
     *
     * @param netWorkRetryTimes 网络失败重试次数
     */
    public void setNetWorkRetryTimes(String netWorkRetryTimes) {
        this.netWorkRetryTimes = netWorkRetryTimes;
    }

    public String getUploadImageUrl() {
        return uploadImageUrl;
    }

    public void setUploadImageUrl(String uploadImageUrl) {
        this.uploadImageUrl = uploadImageUrl;
    }

    public boolean isEnabledDualServerMode() {
        return mIsEnabledDualServerMode;
    }

    /**
     * This setter is the only way to change the flag, and isEnabledDualServerMode returns whatever
     * it last stored.
     */
    public void setIsEnabledDualServerMode(boolean isEnabledDualServerMode) {
        mIsEnabledDualServerMode = isEnabledDualServerMode;
    }
}
