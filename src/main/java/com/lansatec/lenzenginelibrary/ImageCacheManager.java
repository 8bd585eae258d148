package com.lansatec.lenzenginelibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.lansatec.lenzenginelibrary.util.StitchPathUtil;

import java.io.File;

/**
 * 图片的内存缓存(按路径)和拼接文件的删除。只给文件名时按业务id的拼接目录解析
 */
public class ImageCacheManager {
    private static ImageCacheManager sInstance;
    private final Context mContext;
    private final LruCache<String, Bitmap> mCache;

    private ImageCacheManager(Context context) {
        mContext = context.getApplicationContext();
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageCacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageCacheManager(context);
        }
        return sInstance;
    }

    public Bitmap getBitmap(String path) {
        return path == null ? null : mCache.get(path);
    }

    public void putBitmap(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            mCache.put(path, bitmap);
        }
    }

    /**
     * 删除图片文件(或目录)并移出缓存
     */
    public void removeImage(String path) {
        if (path == null) {
            return;
        }
        mCache.remove(path);
        deleteRecursively(new File(path));
    }

    /**
     * 删除业务id下的图片:path可以是完整路径或拼接目录中的文件名
     */
    public void removeImage(String path, boolean isPanorama, String businessDataId) {
        removeImage(resolve(path, businessDataId));
    }

    /**
     * 删除不合格或回退的图片,全景图同样处理
     */
    public void deleteImage(String path, boolean isPanorama, String businessDataId) {
        removeImage(path, isPanorama, businessDataId);
    }

    private String resolve(String path, String businessDataId) {
        if (path == null || path.contains(File.separator) || businessDataId == null) {
            return path;
        }
        return StitchPathUtil.getStitchDir(mContext, businessDataId) + File.separator + path;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists()) {
            file.delete();
        }
    }
}
