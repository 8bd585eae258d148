package com.lansatec.lenzenginelibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lansatec.lenzenginelibrary.ImageCacheManager;
import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.constants.StitchCodes;

/**
 * 把本地图片按缩小的尺寸加载到ImageView(经ImageCacheManager缓存);
 * 拼接失败图名或无法解码的文件显示全景失败图
 */
public class ImageLoader {
    private static final int MAX_SIDE = 720;

    public static void loadImage(Context context, String path, ImageView imageView) {
        loadImage(context, path, imageView, false);
    }

    /**
     * skipCache为true时重新从文件读取(文件内容可能已变,如全景图)
     */
    public static void loadImage(Context context, String path, ImageView imageView, boolean skipCache) {
        if (imageView == null) {
            return;
        }
        Bitmap bitmap = null;
        if (path != null && !StitchCodes.STITCH_ERROR_IMAGE_NAME.equals(path)) {
            ImageCacheManager cache = ImageCacheManager.getInstance(context);
            bitmap = skipCache ? null : cache.getBitmap(path);
            if (bitmap == null) {
                bitmap = decode(path);
                cache.putBitmap(path, bitmap);
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pic_panorama_error));
        }
    }

    public static void loadDrawable(Context context, Drawable drawable, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
