package net.fentalio.vsfa.v004v.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 照片清晰度检测: the variance of the Laplacian of the grey picture (scaled to about 512 pixels wide);
 * a sharp photo has a high value, a blurred one a low value.
 */
public class FuzzyDetectionUtils {
    private static final int TARGET_WIDTH = 512;

    private FuzzyDetectionUtils() {
    }

    /** The sharpness of the photo, or -1 when it cannot be read. */
    public static double getFuzzyWeight(String imagePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return -1;
            int sample = 1;
            while (options.outWidth / (sample * 2) >= TARGET_WIDTH) sample *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap == null) return -1;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width < 3 || height < 3) {
                bitmap.recycle();
                return -1;
            }
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            bitmap.recycle();
            double[] grey = new double[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                grey[i] = 0.299 * ((p >> 16) & 0xFF) + 0.587 * ((p >> 8) & 0xFF) + 0.114 * (p & 0xFF);
            }
            double sum = 0;
            double sumSquare = 0;
            int count = 0;
            for (int y = 1; y < height - 1; y++) {
                for (int x = 1; x < width - 1; x++) {
                    int i = y * width + x;
                    double laplacian = grey[i - 1] + grey[i + 1] + grey[i - width] + grey[i + width] - 4 * grey[i];
                    sum += laplacian;
                    sumSquare += laplacian * laplacian;
                    count++;
                }
            }
            double mean = sum / count;
            return sumSquare / count - mean * mean;
        } catch (Throwable e) {
            return -1;
        }
    }
}
