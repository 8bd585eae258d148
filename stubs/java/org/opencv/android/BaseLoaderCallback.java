/*
 * Stand-in for OpenCV's org.opencv.android.BaseLoaderCallback (no OpenCV Manager on this host):
 * the default handling of a failed load just logs it.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.w("OpenCVLoader", "OpenCV 加载失败, status=" + status);
        }
    }
}
