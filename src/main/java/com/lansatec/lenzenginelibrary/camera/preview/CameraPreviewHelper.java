package com.lansatec.lenzenginelibrary.camera.preview;

import android.content.Context;
import android.view.OrientationEventListener;

import com.lansatec.lenzenginelibrary.camera.callback.orientation.OrientationListener;

/**
 * 预览时的设备方向检测,把方向变化转给OrientationListener(enable/disable开关检测)
 */
public class CameraPreviewHelper extends OrientationEventListener {
    private OrientationListener orientationListener;

    public CameraPreviewHelper(Context context) {
        super(context);
    }

    public void setOrientationListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientationListener == null) {
            return;
        }
        if (orientation == ORIENTATION_UNKNOWN) {
            orientationListener.onOrientationError();
        } else {
            orientationListener.onOrientationChanged(orientation);
        }
    }
}
