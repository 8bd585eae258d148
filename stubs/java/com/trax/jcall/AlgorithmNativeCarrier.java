/*
 * Stand-in for the vendor's native stitching/quality library (com.trax.jcall, JNI; not to be had
 * here). Plain Java: no tilt is ever measured, blur is a simple gradient score, every preview
 * frame counts as aligned once reference features are set, and the "panorama" is the latest image
 * scaled by the given factor. Mats are looked up by their handle (org.opencv.core.Mat stand-in).
 */
package com.trax.jcall;

import org.opencv.core.Mat;

public class AlgorithmNativeCarrier {

    private static int sStitchedCount;
    private static boolean sHasFeature;

    /** Tilt angle of the image; the stand-in measures none. */
    public static double detection(long matAddr) {
        return 0;
    }

    /** Sharpness 0..1: mean absolute difference of neighbouring pixels; no pixels counts as sharp. */
    public static double blur(long matAddr) {
        Mat mat = Mat.fromNativeObjAddr(matAddr);
        if (mat == null || mat.empty()) {
            return 1;
        }
        byte[] px = new byte[mat.rows() * mat.cols()];
        mat.get(0, 0, px);
        long sum = 0;
        for (int i = 1; i < px.length; i++) {
            sum += Math.abs((px[i] & 0xff) - (px[i - 1] & 0xff));
        }
        return px.length < 2 ? 1 : Math.min(1.0, sum / (double) (px.length - 1) / 32.0);
    }

    /** [match state (2 = aligned), dx, dy] of a preview frame against the reference features. */
    public static int[] checkimage(Mat frame, int direction, double cut, double compress, int minFeatureNum,
                                   int perfectFeatureNum, float warpScaleThreshold, float directionThreshold) {
        return new int[]{sHasFeature ? 2 : 0, 0, 0};
    }

    public static void resetStitch() {
        sStitchedCount = 0;
        sHasFeature = false;
    }

    /** ARGB pixels of the panorama followed by its width and height. */
    public static int[] generateResultPanoStitch(Mat image, int index, boolean isHorizontal, int maxRow, float factor) {
        sStitchedCount = index + 1;
        if (image == null || image.empty()) {
            return new int[0];
        }
        int w = Math.max(1, (int) (image.cols() * factor));
        int h = Math.max(1, (int) (image.rows() * factor));
        byte[] px = new byte[image.rows() * image.cols()];
        image.get(0, 0, px);
        int[] result = new int[w * h + 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int g = px[Math.min(image.rows() - 1, (int) (y / factor)) * image.cols() + Math.min(image.cols() - 1, (int) (x / factor))] & 0xff;
                result[y * w + x] = 0xff000000 | (g << 16) | (g << 8) | g;
            }
        }
        result[w * h] = w;
        result[w * h + 1] = h;
        return result;
    }

    /** Takes the reference features from the image; false when it has no pixels. */
    public static boolean getfeaturedata(Mat image, int direction, double cut, double compress) {
        sHasFeature = image != null && !image.empty();
        return sHasFeature;
    }

    /** Drops the stitched images after index; 0 means success. */
    public static int rollBack(int index) {
        if (index < 0) {
            return -1;
        }
        sStitchedCount = Math.min(sStitchedCount, index);
        return 0;
    }
}
