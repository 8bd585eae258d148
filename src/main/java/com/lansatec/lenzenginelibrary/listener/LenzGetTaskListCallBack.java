package com.lansatec.lenzenginelibrary.listener;

import com.lansatec.lenzenginelibrary.bean.LenzTaskInfoBean;
import com.lansatec.lenzenginelibrary.exception.LenzException;

import java.util.List;

/**
 * 请求任务列表的结果(主线程回调)
 */
public interface LenzGetTaskListCallBack {
    void onSuccess(List<LenzTaskInfoBean> taskInfoList);

    void onFailure(LenzException e);
}
