package com.lansatec.lenzenginelibrary.listener;

import com.lansatec.lenzenginelibrary.exception.LenzException;

/**
 * 检查答卷id是否已存在的结果(主线程回调)
 */
public interface LenzCheckResponseIdExistCallback {
    void onResult(boolean isExist);

    void onFailure(LenzException e);
}
