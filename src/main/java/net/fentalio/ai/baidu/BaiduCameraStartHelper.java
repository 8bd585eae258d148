package net.fentalio.ai.baidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 启动百度AI识别相机的Helper类。百度的AI相机SDK不在本版本中(本版本的AI相机是Lenz),
 * 所以isCanUse()为false,调用方据此改用其它相机;拍照入口在不可用时抛出异常
 */
public class BaiduCameraStartHelper {

    private static int sAiPhotomosaicModeThreshold;

    public static boolean isCanUse() {
        return false;
    }

    public static void setAiPhotomosaicModeThreshold(int threshold) {
        sAiPhotomosaicModeThreshold = threshold;
    }

    public static int getAiPhotomosaicModeThreshold() {
        return sAiPhotomosaicModeThreshold;
    }

    public static void takePhoto(Context context, File filePath, int requestCode, int maxPhotoCount,
                                 boolean isPhotomosaicMode, Bundle config) {
        if (!isCanUse()) {
            throw new RuntimeException("本版本不包含百度AI相机");
        }
    }

    public static List<String> getTakedPhotoFilePathList(Intent data) {
        return data == null ? null : data.getStringArrayListExtra("批量拍照的照片路径列表");
    }

    public static List<String> getTakedPhotoSystemClockElapsedRealtimeList(Intent data) {
        return data == null ? null : data.getStringArrayListExtra("批量拍照的时间列表");
    }

    /**
     * 拼接模式下多张照片识别结果的本地去重合并由百度相机SDK完成;没有该SDK时没有合并结果,返回null
     */
    public static String getMergedOcrResultJson(long taskId, Map<String, JSONObject> resultJsonObjectMap, Bundle config) {
        return null;
    }
}
