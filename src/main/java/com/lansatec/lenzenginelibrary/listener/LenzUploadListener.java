package com.lansatec.lenzenginelibrary.listener;

import com.lansatec.lenzenginelibrary.exception.LenzException;

/**
 * 上传结果(主线程回调)
 */
public interface LenzUploadListener {
    void onSuccess(String uploadId);

    void onFailure(String uploadId, LenzException e);
}
