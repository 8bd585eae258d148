package com.lansatec.lenzenginelibrary.listener;

import com.lansatec.lenzenginelibrary.bean.LenzStitchInfoBean;

import java.util.List;

/**
 * 拼接界面关闭时回调:所有拼接图片的路径,每行的拼接信息,是否点了"完成"
 */
public interface LenzStitchClickListener {
    void notifyStitch(List<String> stitchImagePaths, List<LenzStitchInfoBean> stitchInfoList, boolean isComplete);
}
