package com.lansatec.lenzenginelibrary.camera.config;

import android.hardware.Camera;

/**
 * 选定的拍照尺寸和预览尺寸
 */
@SuppressWarnings("deprecation")
public class CameraSizeConfig {
    private final Camera.Size pictureSize;
    private final Camera.Size previewSize;

    public CameraSizeConfig(Camera.Size pictureSize, Camera.Size previewSize) {
        this.pictureSize = pictureSize;
        this.previewSize = previewSize;
    }

    public Camera.Size getPictureSize() {
        return pictureSize;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }
}
