/*
 * Stand-in for OpenCV's org.opencv.android.OpenCVLoader (no native OpenCV libraries or OpenCV
 * Manager on this host): initDebug() reports that no bundled OpenCV is there, and initAsync()
 * reports that the manager can't be reached, so no caller goes on to load native libraries.
 */
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_0_0 = "3.0.0";

    public static boolean initDebug() {
        return false;
    }

    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        callback.onManagerConnected(LoaderCallbackInterface.INCOMPATIBLE_MANAGER_VERSION);
        return false;
    }
}
