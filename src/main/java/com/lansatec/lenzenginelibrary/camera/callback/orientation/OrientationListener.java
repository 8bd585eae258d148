package com.lansatec.lenzenginelibrary.camera.callback.orientation;

/**
 * 设备方向变化(角度0-359);方向无法判断时回调onOrientationError
 */
public interface OrientationListener {
    void onOrientationChanged(int orientation);

    void onOrientationError();
}
