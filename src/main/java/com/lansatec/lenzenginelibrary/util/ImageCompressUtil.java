package com.lansatec.lenzenginelibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.lansatec.lenzenginelibrary.constants.StitchConstants;
import com.lansatec.lenzenginelibrary.constants.UploadConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import top.zibin.luban.OnCompressListener;

/**
 * 生成全景图前的压缩:按采样率缩小后存入业务id拼接目录的Stitch_compress子目录。
 * onStart在调用线程回调,onSuccess/onError在主线程回调
 */
public class ImageCompressUtil {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void compress(final Context context, final String imagePath, final String businessDataId,
                                final OnCompressListener listener) {
        listener.onStart();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress(context, imagePath, businessDataId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    private static File compress(Context context, String imagePath, String businessDataId) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = UploadConstants.SAMPLE_SIZE;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            throw new IOException("无法解码图片: " + imagePath);
        }
        File dir = new File(StitchPathUtil.getStitchDir(context, businessDataId), StitchConstants.STITCH_COMPRESS_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建目录: " + dir);
        }
        File out = new File(dir, new File(imagePath).getName());
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, StitchConstants.DEFAULT_QUALITY_LIMIT, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }
}
