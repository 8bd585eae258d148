package com.lansatec.lenzenginelibrary.listener;

/**
 * 拍照界面每保存一张照片回调一次:原图路径和缩略图路径
 */
public interface LenzCameraClickListener {
    void notifyImgPath(String fullPath, String thumbPath);
}
