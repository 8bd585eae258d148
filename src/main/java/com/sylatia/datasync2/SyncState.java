/*
 * Persists the sync API address, the sync configuration and the sync request parameters through
 * BaseState, each under a fixed key. Configuration and request objects are written as JSON text
 * and parsed back on read. Each setter calls commit on its write.
 */
package com.sylatia.datasync2;

import android.content.Context;

import com.sylatia.datasync2.config.DataSyncConfigInfo;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.utils.JsonUtils;

public class SyncState extends BaseState {
    public SyncState(Context context){
        super(context,"commom_request");
    }

    /**
     * 获取Api访问路径
     */
    public String getApiUrl() {
        // null is passed as the fallback value, for when no address has been stored.
        return getString("api_url",null);
    }

    /**
     * 设置Api访问路径
     */
    public void setApiUrl(String url) {
        putString("api_url",url).commit();
    }

    /**
     * 获取同步配置
     */
    public DataSyncConfigInfo getDataSyncConfigInfo(){
        // Parses the JSON text written by setDataSyncConfigInfo under the same key back into the
        // config type.
        return JsonUtils.fromJson(getString("sync_data_config",null),DataSyncConfigInfo.class);
    }

    /**
     * 设置同步配置信息
     */
    public void setDataSyncConfigInfo(DataSyncConfigInfo configInfo){
        putString("sync_data_config",JsonUtils.toJson(configInfo)).commit();
    }

    /**
     * 获取同步请求参数
     */
    public SyncRequest getSyncRequest(){
        return JsonUtils.fromJson(getString("sync_request",null),SyncRequest.class);
    }

    /**
     * 设置同步请求参数
     */
    public void setSyncRequest(SyncRequest requst){
        // The same key is read by getSyncRequest, so both methods must keep it in step.
        putString("sync_request",JsonUtils.toJson(requst)).commit();
    }
}
