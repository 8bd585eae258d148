package com.lansatec.lenzenginelibrary.camera.callback.picture;

/**
 * 拍照界面实现的拍照回调,即CameraManager的拍照回调
 */
public interface PictureCallbackListener extends com.lansatec.lenzenginelibrary.camera.callback.listener.PictureCallbackListener {
}
