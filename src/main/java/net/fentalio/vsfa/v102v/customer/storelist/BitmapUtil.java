package net.fentalio.vsfa.v102v.customer.storelist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fentalio.framework.exception.LogEx;

/**
 * 门店图片的加载：内存里有就直接返回；没有时返回 null，在后台下载，下载完（失败为 null）在主线程回调
 */
public class BitmapUtil {
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface ImageCallBack {
        void getBitmap(Bitmap bitmap);
    }

    public static Bitmap loadBitmap(final String imageUrl, final ImageCallBack callBack) {
        Bitmap cached = sCache.get(imageUrl);
        if (cached != null) {
            return cached;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    InputStream inputStream = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (bitmap != null) {
                        sCache.put(imageUrl, bitmap);
                    }
                } catch (Exception e) {
                    LogEx.w("BitmapUtil", "loadBitmap", imageUrl, e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
                final Bitmap result = bitmap;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) callBack.getBitmap(result);
                    }
                });
            }
        });
        return null;
    }
}
