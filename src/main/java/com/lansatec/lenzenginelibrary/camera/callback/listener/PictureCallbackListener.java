package com.lansatec.lenzenginelibrary.camera.callback.listener;

import android.hardware.Camera;

/**
 * CameraManager拍照完成的回调(预览已重新开始)
 */
@SuppressWarnings("deprecation")
public interface PictureCallbackListener {
    void onPictureTaken(byte[] data, Camera camera);
}
