package com.sylatia.datasync2.network;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.config.DataSyncConfigInfo;

/**
 * 文件传输接口
 */
public interface IFileTransferor {
    /**
     * 上传文件
     *
     * @param config
     * @param localFileName
     * @param remoteFileName
     */
    void Upload(DataSyncConfigInfo config, String localFileName, String remoteFileName) throws Exception;

    /**
     * 下载文件
     * @param config
     * @param localFileName
     * @param remoteFileName
     */
    void Download(DataSyncConfigInfo config, String localFileName, String remoteFileName) throws Exception;

    /**
     * Returns the progress listener. Implementations may return null, so callers must check for
     * it.
     */
    IProgressListener getProgressNotifier();
}
