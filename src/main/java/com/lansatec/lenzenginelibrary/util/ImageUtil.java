package com.lansatec.lenzenginelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;

import com.lansatec.lenzenginelibrary.constants.StitchConstants;

import org.opencv.core.Mat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拼接拍照的图片保存、全景图命名和路径、Mat旋转
 */
public class ImageUtil {

    /**
     * 保存时的拍摄状态:无陀螺仪、倾斜检测、首张、全景图、拼接开启
     */
    public static class SaveConfig {
        public final boolean isNoGyro;
        public final boolean isOpenTilt;
        public final boolean isFirstCamera;
        public final boolean isPanorama;
        public final boolean isOpenStitch;

        SaveConfig(boolean isNoGyro, boolean isOpenTilt, boolean isFirstCamera, boolean isPanorama, boolean isOpenStitch) {
            this.isNoGyro = isNoGyro;
            this.isOpenTilt = isOpenTilt;
            this.isFirstCamera = isFirstCamera;
            this.isPanorama = isPanorama;
            this.isOpenStitch = isOpenStitch;
        }
    }

    public static SaveConfig buildSaveConfig(boolean isNoGyro, boolean isOpenTilt, boolean isFirstCamera,
                                             boolean isPanorama, boolean isOpenStitch) {
        return new SaveConfig(isNoGyro, isOpenTilt, isFirstCamera, isPanorama, isOpenStitch);
    }

    /**
     * 把拍到的JPEG存入业务id的拼接目录,文件名为"Stitch_时间_毫秒.jpg"(全景图存入全景图目录)。
     * quality低于100时按该质量重新压缩;无法解码时原样保存。失败返回null
     */
    public static String saveImage(SaveConfig config, byte[] data, int quality, Context context, String businessDataId) {
        if (data == null || context == null || businessDataId == null) {
            return null;
        }
        File dir = new File(StitchPathUtil.getStitchDir(context, businessDataId));
        if (config != null && config.isPanorama) {
            dir = new File(dir, StitchConstants.STITCH_PANORAMA_DIR);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = "Stitch" + StitchConstants.UNDERSCORE
                + new SimpleDateFormat(StitchConstants.TIMESTAMP_PATTERN, Locale.CHINA).format(new Date())
                + StitchConstants.UNDERSCORE + System.currentTimeMillis() % 1000 + StitchConstants.JPG_EXTENSION;
        File file = new File(dir, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            Bitmap bitmap = quality < 100 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                bitmap.recycle();
            } else {
                out.write(data);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 全景图的文件名:张数.jpg
     */
    public static String getPanoramaName(int position) {
        return position + StitchConstants.JPG_EXTENSION;
    }

    /**
     * <拼接目录>/Stitch_panorama/<rid>/<题目位置>_<行>_<文件名>
     */
    public static String getPanoramaPath(String businessDataId, String name, Context context, String rid, int pos, String rows) {
        File dir = new File(StitchPathUtil.getStitchImagePath(context, businessDataId, rid));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, pos + StitchConstants.UNDERSCORE + rows + StitchConstants.UNDERSCORE + name).getAbsolutePath();
    }

    /**
     * 拍照成功时短振动提示
     */
    public static void notifyCameraSuccess(Activity activity) {
        try {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(100);
            }
        } catch (SecurityException ignored) {
        }
    }

    /**
     * 单通道Mat顺时针旋转90的整数倍(其它角度按最接近的90倍数);原Mat会被释放
     */
    public static Mat rotateMat(Mat src, double degree) {
        int turns = ((int) Math.round(degree / 90.0) % 4 + 4) % 4;
        Mat result = src;
        for (int t = 0; t < turns; t++) {
            int rows = result.rows();
            int cols = result.cols();
            byte[] in = new byte[rows * cols];
            result.get(0, 0, in);
            byte[] out = new byte[rows * cols];
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    out[x * rows + (rows - 1 - y)] = in[y * cols + x];
                }
            }
            Mat rotated = new Mat(cols, rows, result.type());
            rotated.put(0, 0, out);
            result.release();
            result = rotated;
        }
        return result;
    }
}
