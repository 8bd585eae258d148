/*
 * Stand-in for OpenCV's org.opencv.core.CvType (no native OpenCV on this host): the type
 * constants the app uses.
 */
package org.opencv.core;

public final class CvType {
    public static final int CV_8U = 0;
    public static final int CV_8UC1 = CV_8U;
    public static final int CV_8UC3 = 16;

    private CvType() {
    }

    /** Channels of a type: CV_8UC1 has 1, CV_8UC3 has 3. */
    public static int channels(int type) {
        return (type >> 3) + 1;
    }
}
