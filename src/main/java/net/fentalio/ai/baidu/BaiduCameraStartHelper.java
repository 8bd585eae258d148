package net.fentalio.ai.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.baidu.ai.camera.AiCamera;

import net.fentalio.framework.BaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 启动百度AI识别相机的Helper类,Activity返回的Intent中包括拍照的照片的路径列表,以及每张照片拍摄时的开机时长列表;
 * 拼接模式下把多张照片的识别结果按照片在全景图中的位置去重合并
 */
public class BaiduCameraStartHelper {

    /** 去重时同一商品的两个框的交并比达到此值即视为重复(配置中的NmsIouThreshold无效时使用) */
    private static final float DEFAULT_NMS_IOU_THRESHOLD = 0.5f;
    private static int sAiPhotomosaicModeThreshold;

    /**
     * 百度AI相机SDK随本版本打包,需要Android 5.0及以上
     */
    public static boolean isCanUse() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 拼接模式的重合度阈值(百分比)
     */
    public static void setAiPhotomosaicModeThreshold(int threshold) {
        sAiPhotomosaicModeThreshold = threshold;
    }

    public static int getAiPhotomosaicModeThreshold() {
        return sAiPhotomosaicModeThreshold;
    }

    /**
     * config中的taskId/taskWorkDirPath为上一次拼接的任务(没有时为-1/null),拼接模式下相机在此任务上继续拍
     */
    public static void takePhoto(Context context, File filePath, int requestCode, int maxPhotoCount,
                                 boolean isPhotomosaicMode, Bundle config) {
        if (!isCanUse()) {
            throw new RuntimeException("当前系统版本过低,不支持使用AI相机");
        }
        Intent intent = AiCamera.newCaptureIntent(context, filePath, maxPhotoCount, isPhotomosaicMode, sAiPhotomosaicModeThreshold, config);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 没有拍照(取消)时返回null
     */
    public static List<String> getTakedPhotoFilePathList(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(AiCamera.EXTRA_PHOTO_PATHS);
    }

    public static List<String> getTakedPhotoSystemClockElapsedRealtimeList(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(AiCamera.EXTRA_ELAPSED_REALTIMES);
    }

    /**
     * 拼接模式下多张照片识别结果的本地去重合并。resultJsonObjectMap的键为照片的序号("1"起),值为该照片的识别结果
     * (results:[{name,sku_code,score,location:{left,top,width,height}}])。每张照片的框按其在拼接任务全景图中的起点
     * 平移到全景图坐标(任务未知时照片视为同一画面),同一商品与已保留的框交并比达到NmsIouThreshold的为重复
     * (if_filter=true),其余保留。返回:{error_msg,task_status,task_id,task_result:{fail_msg,bbox:[保留的框],
     * sku_stat_info:[{sku_code,name,count}],visual_bbox:{全景图名:[全部框]}}}
     */
    public static String getMergedOcrResultJson(long taskId, Map<String, JSONObject> resultJsonObjectMap, Bundle config) {
        try {
            List<Integer> offsets = AiCamera.getPhotoOffsets(BaseApplication.getInstance(), taskId);
            float nmsIouThreshold = config == null ? -1 : config.getFloat("NmsIouThreshold", -1f);
            if (nmsIouThreshold <= 0) nmsIouThreshold = DEFAULT_NMS_IOU_THRESHOLD;

            Map<Integer, JSONObject> photos = new TreeMap<>();
            for (Map.Entry<String, JSONObject> entry : resultJsonObjectMap.entrySet())
                if (entry.getValue() != null) photos.put(Integer.parseInt(entry.getKey()), entry.getValue());

            JSONArray bbox = new JSONArray();
            JSONArray visualBbox = new JSONArray();
            List<JSONObject> kept = new ArrayList<>();
            Map<String, JSONObject> skuStat = new LinkedHashMap<>();
            for (Map.Entry<Integer, JSONObject> photo : photos.entrySet()) {
                JSONArray results = photo.getValue().optJSONArray("results");
                if (results == null) continue;
                int index = photo.getKey() - 1;
                int offset = index >= 0 && index < offsets.size() ? offsets.get(index) : 0;
                for (int i = 0; i < results.length(); i++) {
                    JSONObject box = new JSONObject(results.getJSONObject(i).toString());
                    JSONObject location = box.optJSONObject("location");
                    if (location != null) location.put("left", location.optInt("left") + offset);
                    String sku = getSkuKey(box);
                    boolean repeated = false;
                    for (JSONObject other : kept) {
                        if (sku.equals(getSkuKey(other)) && getIou(location, other.optJSONObject("location")) >= nmsIouThreshold) {
                            repeated = true;
                            break;
                        }
                    }
                    box.put("if_filter", repeated ? "true" : "false");
                    visualBbox.put(box);
                    if (repeated) continue;
                    kept.add(box);
                    bbox.put(box);
                    JSONObject stat = skuStat.get(sku);
                    if (stat == null) {
                        stat = new JSONObject().put("sku_code", box.optString("sku_code")).put("name", box.optString("name")).put("count", 0);
                        skuStat.put(sku, stat);
                    }
                    stat.put("count", stat.getInt("count") + 1);
                }
            }

            JSONObject taskResult = new JSONObject()
                    .put("fail_msg", photos.isEmpty() ? "没有可合并的识别结果" : "success")
                    .put("bbox", bbox)
                    .put("sku_stat_info", new JSONArray(skuStat.values()))
                    .put("visual_bbox", new JSONObject().put("panorama_" + taskId, visualBbox));
            return new JSONObject()
                    .put("error_msg", "success")
                    .put("task_status", photos.isEmpty() ? "failed" : "success")
                    .put("task_id", taskId)
                    .put("task_result", taskResult)
                    .toString();
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    private static String getSkuKey(JSONObject box) {
        String sku = box.optString("sku_code");
        return sku.length() > 0 ? sku : "name:" + box.optString("name");
    }

    /** 两个框(left,top,width,height)的交并比;任一框缺失时为0 */
    private static float getIou(JSONObject a, JSONObject b) {
        if (a == null || b == null) return 0;
        int left = Math.max(a.optInt("left"), b.optInt("left"));
        int top = Math.max(a.optInt("top"), b.optInt("top"));
        int right = Math.min(a.optInt("left") + a.optInt("width"), b.optInt("left") + b.optInt("width"));
        int bottom = Math.min(a.optInt("top") + a.optInt("height"), b.optInt("top") + b.optInt("height"));
        if (right <= left || bottom <= top) return 0;
        float intersection = (float) (right - left) * (bottom - top);
        float union = (float) a.optInt("width") * a.optInt("height") + (float) b.optInt("width") * b.optInt("height") - intersection;
        return union <= 0 ? 0 : intersection / union;
    }
}
