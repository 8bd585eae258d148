package net.fentalio.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import net.fentalio.framework.exception.LogEx;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap helpers: load (scaled), rotate, save, show.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Shows the picture file in the view.
     *
     * @return false when the file is missing or can't be read
     */
    public static boolean setImageViewBitmap(ImageView imageView, String path) {
        if (imageView == null || !FileUtils.exists(path)) {
            return false;
        }
        int maxSize = Math.max(imageView.getWidth(), imageView.getHeight());
        Bitmap bitmap = maxSize > 0 ? getResizedImage(path, maxSize) : getBitmap(path);
        if (bitmap == null) {
            return false;
        }
        imageView.setImageBitmap(bitmap);
        return true;
    }

    /**
     * Shows the picture file in the view, loaded with its longer side at most maxSizePixels.
     *
     * @return false when the file is missing or can't be read
     */
    public static boolean setImageViewBitmap(ImageView imageView, String path, int maxSizePixels) {
        if (imageView == null || !FileUtils.exists(path)) {
            return false;
        }
        Bitmap bitmap = getResizedImage(path, maxSizePixels);
        if (bitmap == null) {
            return false;
        }
        imageView.setImageBitmap(bitmap);
        return true;
    }

    public static Bitmap getBitmap(String path) {
        if (!FileUtils.exists(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * @return the picture's size (outWidth/outHeight) without loading it, or null
     */
    public static BitmapFactory.Options getBitmapFactoryOptions(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options;
    }

    /**
     * Loads the picture so that its longer side is at most maxSizePixels.
     */
    public static Bitmap getResizedImage(String path, int maxSizePixels) {
        if (!FileUtils.exists(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longerSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (maxSizePixels > 0 && longerSide / (sampleSize * 2) >= maxSizePixels) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || maxSizePixels <= 0) {
            return bitmap;
        }
        longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longerSide <= maxSizePixels) {
            return bitmap;
        }
        float scale = (float) maxSizePixels / longerSide;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * @return the rotation (0, 90, 180, 270) written in the photo's EXIF data
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            LogEx.w(TAG, "readPictureDegree", path, e);
            return 0;
        }
    }

    /**
     * @return the bitmap turned by degree (the same bitmap for 0)
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to the file path (PNG for ".png", else JPEG; a quality of 0 or less
     * means the best).
     *
     * @return the path, or null when it could not be written
     */
    public static String saveBitmapToSd(Bitmap bitmap, int quality, String path) {
        if (bitmap == null || TextUtils.isEmptyOrOnlyWhiteSpace(path)) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            Bitmap.CompressFormat format = ".png".equals(FileUtils.getExtension(file)) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!bitmap.compress(format, quality <= 0 ? 100 : quality, fos)) {
                return null;
            }
            fos.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogEx.e(TAG, "saveBitmapToSd", path, e);
            return null;
        } finally {
            QuietlyCloseUtils.close(fos);
        }
    }

    public static void recycleQuietly(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Opens the picture in the phone's picture viewer.
     */
    public static void showImageBySystemDefaultApp(Context context, String path) {
        if (!FileUtils.exists(path)) {
            ToastEx.show("图片不存在");
            return;
        }
        Uri uri = UriUtils.fromFile(context, path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        UriUtils.grantPermission(context, intent, uri);
        context.startActivity(intent);
    }
}
