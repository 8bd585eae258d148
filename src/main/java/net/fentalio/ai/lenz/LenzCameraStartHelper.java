package net.fentalio.ai.lenz;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lansatec.lenzenginelibrary.bean.LenzTaskInfoBean;

import java.io.File;
import java.util.List;

/**
 * 启动Lenz AI相机(ZZActivity)的Helper类,Activity返回的Intent中包括拍照的照片的路径列表,以及每张照片拍摄时的开机时长列表
 */
public class LenzCameraStartHelper {

    private static int sAiPhotomosaicModeThreshold;

    /**
     * Lenz SDK随本版本打包,需要Android 5.0及以上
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
     * 阈值大于0时启用对应的校验。Lenz单拍相机没有拼接模式(拼接拍摄由LenzEngine.openStitchDetail提供),
     * 所以isPhotomosaicMode和config不影响单拍相机
     */
    public static void takePhoto(Activity activity, File filePath, int requestCode, int maxPhotoCount,
                                 double blurryValue, double tiltValue, boolean isPhotomosaicMode, Bundle config) {
        if (!isCanUse()) {
            throw new RuntimeException("当前系统版本过低,不支持使用AI相机");
        }
        Intent intent = new Intent(activity, ZZActivity.class);
        intent.putExtra(ZZActivity.EXTRA_KEY_BOL_IS_COME_FROM_HELPER, 1);
        intent.putExtra(ZZActivity.EXTRA_KEY_INT_MAX_PHOTO_COUNT, maxPhotoCount);
        intent.putExtra(ZZActivity.EXTRA_KEY_STR_OUTPUT_ABSOLUTE_PATH, filePath.getAbsolutePath());
        intent.putExtra(ZZActivity.EXTRA_KEY_DBL_BLURRY_VALUE, blurryValue);
        intent.putExtra(ZZActivity.EXTRA_KEY_DBL_TILT_VALUE, tiltValue);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 单拍相机用的缺省任务信息
     */
    public static LenzTaskInfoBean getDefautLenzTaskInfoBean() {
        LenzTaskInfoBean bean = new LenzTaskInfoBean();
        bean.setTaskId("0");
        bean.setQuestionId("0");
        bean.setTaskName("拍照");
        return bean;
    }

    /**
     * 没有拍照(取消)时返回null
     */
    public static List<String> getTakedPhotoFilePathList(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(ZZActivity.EXTRA_KEY_STR_TAKED_PHOTO_FILE_PATH_LIST);
    }

    public static List<String> getTakedPhotoSystemClockElapsedRealtimeList(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(ZZActivity.EXTRA_KEY_STR_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST);
    }
}
