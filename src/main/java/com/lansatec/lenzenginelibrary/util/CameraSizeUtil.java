package com.lansatec.lenzenginelibrary.util;

import android.hardware.Camera;

import com.lansatec.lenzenginelibrary.camera.config.CameraSizeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机拍照/预览尺寸的选择。尺寸的宽为长边(横屏),屏幕尺寸按竖屏给出
 */
@SuppressWarnings("deprecation")
public class CameraSizeUtil {
    private static final float RATIO_TOLERANCE = 0.05f;
    private static final int MIN_WIDTH = 640;

    /**
     * 去掉宽小于640的尺寸,按面积从大到小排序
     */
    public static List<Camera.Size> filterSizes(List<Camera.Size> sizes) {
        List<Camera.Size> result = new ArrayList<>();
        if (sizes == null) {
            return result;
        }
        for (Camera.Size size : sizes) {
            if (size != null && size.width >= MIN_WIDTH) {
                result.add(size);
            }
        }
        Collections.sort(result, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                return Long.compare((long) b.width * b.height, (long) a.width * a.height);
            }
        });
        return result;
    }

    /**
     * 预览和拍照都支持、宽高比与屏幕一致的最大尺寸;没有时返回null
     */
    public static Camera.Size findBestSize(List<Camera.Size> previewSizes, List<Camera.Size> pictureSizes, int screenWidth, int screenHeight) {
        if (previewSizes == null || pictureSizes == null || screenWidth == 0 || screenHeight == 0) {
            return null;
        }
        float screenRatio = ratio(screenWidth, screenHeight);
        Camera.Size best = null;
        for (Camera.Size picture : pictureSizes) {
            if (Math.abs(ratio(picture.width, picture.height) - screenRatio) > RATIO_TOLERANCE) {
                continue;
            }
            for (Camera.Size preview : previewSizes) {
                if (preview.width == picture.width && preview.height == picture.height
                        && (best == null || (long) picture.width * picture.height > (long) best.width * best.height)) {
                    best = picture;
                }
            }
        }
        return best;
    }

    /**
     * 宽高比与屏幕一致、长边不超过屏幕长边两倍的最大尺寸;没有时返回null
     */
    public static Camera.Size findSizeInScreen(List<Camera.Size> sizes, int screenWidth, int screenHeight) {
        if (sizes == null || screenWidth == 0 || screenHeight == 0) {
            return null;
        }
        float screenRatio = ratio(screenWidth, screenHeight);
        int maxSide = Math.max(screenWidth, screenHeight) * 2;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.abs(ratio(size.width, size.height) - screenRatio) <= RATIO_TOLERANCE && size.width <= maxSide
                    && (best == null || (long) size.width * size.height > (long) best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * 短边不小于给定宽度的尺寸中最小的一个的下标;没有时返回-1
     */
    public static int findIndexByWidth(List<Camera.Size> sizes, int width) {
        int index = -1;
        if (sizes == null) {
            return index;
        }
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if (Math.min(size.width, size.height) >= width
                    && (index == -1 || (long) size.width * size.height < (long) sizes.get(index).width * sizes.get(index).height)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * 宽高比(长边/短边)最接近给定值的尺寸,同样接近时取大的
     */
    public static Camera.Size findSizeByRatio(List<Camera.Size> sizes, float targetRatio) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs(ratio(size.width, size.height) - targetRatio);
            if (diff < bestDiff || (diff == bestDiff && best != null && (long) size.width * size.height > (long) best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * 按压缩等级选高清配置:等级越高像素上限越低(1 不限, 2 1200万, 3 800万, 更高 500万),
     * 取上限内最大的拍照尺寸,再配同宽高比的最大预览尺寸。等级≤0或没有合适组合时返回null
     */
    public static CameraSizeConfig selectConfig(List<Camera.Size> previewSizes, List<Camera.Size> pictureSizes,
                                                int screenWidth, int screenHeight, int compressLevel) {
        if (compressLevel <= 0 || previewSizes == null || pictureSizes == null) {
            return null;
        }
        long maxPixels;
        switch (compressLevel) {
            case 1:
                maxPixels = Long.MAX_VALUE;
                break;
            case 2:
                maxPixels = 12000000L;
                break;
            case 3:
                maxPixels = 8000000L;
                break;
            default:
                maxPixels = 5000000L;
                break;
        }
        for (Camera.Size picture : pictureSizes) {
            if ((long) picture.width * picture.height > maxPixels) {
                continue;
            }
            float pictureRatio = ratio(picture.width, picture.height);
            Camera.Size preview = null;
            for (Camera.Size candidate : previewSizes) {
                if (Math.abs(ratio(candidate.width, candidate.height) - pictureRatio) <= RATIO_TOLERANCE
                        && (preview == null || (long) candidate.width * candidate.height > (long) preview.width * preview.height)) {
                    preview = candidate;
                }
            }
            if (preview != null) {
                return new CameraSizeConfig(picture, preview);
            }
        }
        return null;
    }

    private static float ratio(int a, int b) {
        return (float) Math.max(a, b) / Math.max(1, Math.min(a, b));
    }
}
