/*
 * Stand-in for OpenCV's org.opencv.imgcodecs.Imgcodecs (no native OpenCV on this host): imread
 * decodes the file with Android's BitmapFactory into an 8-bit grey Mat; a file it can't decode
 * gives an empty Mat, as OpenCV does.
 */
package org.opencv.imgcodecs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Imgcodecs {

    public static Mat imread(String filename) {
        Bitmap bitmap = filename == null ? null : BitmapFactory.decodeFile(filename);
        if (bitmap == null) {
            return new Mat();
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Mat mat = new Mat(h, w, CvType.CV_8UC1);
        byte[] grey = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                grey[y * w + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        mat.put(0, 0, grey);
        bitmap.recycle();
        return mat;
    }
}
