/*
 * Launches the camera screens with startActivityForResult and reads the photo results back from
 * the returned Intent. Each launch method first checks the platform version, then packs the save
 * directory, the photo limit and optional extras into an Intent aimed at MainActivity, or at
 * SupportTypeListActivity for the multi-type flow. The result readers take either flat lists of
 * photo paths and capture times, or JSON maps keyed by type index that SupportTypeListActivity
 * writes when it finishes. The caller must use the readers that match the screen it launched.
 */
package net.sourceforge.opencamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.sourceforge.opencamera.CameraController.CameraControllerManager2;

/**
 * 启动OpenCamera相关的Helper类,Activity返回的Intent中包括拍照的照片的路径列表,以及每张照片拍摄时的开机时长列表
 */
public class OpenCameraStartHelper {

    /**
     * Plainest launch: it passes only the guard marker, the photo limit and the absolute save
     * path. Below the minimum SDK it throws instead of starting anything.
     */
    public static void takePhotoWithOpenCamera(Activity activity, File filePath, int requestCode, int maxPhotoCount) {
        if(!isCanUseOpenCamera()){
            throw new RuntimeException("当前系统版本过低,不支持使用OpenCamera相机");
        }

        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("不支持外界随便调用,只能从Helper类启动", 1);
        intent.putExtra("最大可拍照张数", maxPhotoCount);
        intent.putExtra("文件保存路径", filePath.getAbsolutePath());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the basic launch, plus a flag that chooses which camera starts first.
     */
    public static void takePhotoWithOpenCamera(Activity activity, File filePath, int requestCode, int maxPhotoCount, boolean isDefaultStartFrontCamera) {
        if(!isCanUseOpenCamera()){
            throw new RuntimeException("当前系统版本过低,不支持使用OpenCamera相机");
        }

        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("不支持外界随便调用,只能从Helper类启动", 1);
        intent.putExtra("最大可拍照张数", maxPhotoCount);
        intent.putExtra("文件保存路径", filePath.getAbsolutePath());
        intent.putExtra("是否默认启动前置摄像头", isDefaultStartFrontCamera);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Both conditions must hold: the SDK floor and Camera2 support reported by
     * CameraControllerManager2 for this context.
     */
    public static boolean isCanUseOpenCameraAndSupportsCamera2(Context context) {
        return isCanUseOpenCamera()
                && CameraControllerManager2.isSupportsCamera2(context);
    }

    /**
     * Every launch method calls this guard first, so on older SDKs each of them throws a
     * RuntimeException.
     */
    public static boolean isCanUseOpenCamera() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Extends the front-camera overload with a timeout in minutes, stored under its own extra key.
     */
    public static void takePhotoWithOpenCamera(Activity activity, File filePath, int requestCode, int maxPhotoCount, boolean isDefaultStartFrontCamera, int timeoutByMinutes) {
        if(!isCanUseOpenCamera()){
            throw new RuntimeException("当前系统版本过低,不支持使用OpenCamera相机");
        }

        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("不支持外界随便调用,只能从Helper类启动", 1);
        intent.putExtra("最大可拍照张数", maxPhotoCount);
        intent.putExtra("文件保存路径", filePath.getAbsolutePath());
        intent.putExtra("是否默认启动前置摄像头", isDefaultStartFrontCamera);
        intent.putExtra("timeoutByMinutes", timeoutByMinutes);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches the per-type screen; the three list arguments are indexed in step, so position i in
     * each list refers to the same type.
     */
    public static void takePhotoWithTypeList(Activity activity, File filePath, int requestCode, int maxPhotoCount, List<Integer> hadTakePhotoCountList, boolean isDefaultStartFrontCamera,int defaultSelectedTypeItemIndexAtList, List<String> typeList) {
        if(!isCanUseOpenCamera()){
            throw new RuntimeException("当前系统版本过低,不支持使用OpenCamera相机");
        }

        Intent intent = new Intent(activity, SupportTypeListActivity.class);
        intent.putExtra("不支持外界随便调用,只能从Helper类启动", 1);
        intent.putExtra("最大可拍照张数", maxPhotoCount);
        intent.putExtra("文件保存路径", filePath.getAbsolutePath());
        intent.putExtra("是否默认启动前置摄像头", isDefaultStartFrontCamera);
        // Copies into an ArrayList because the Intent API stores only ArrayList extras. A null
        // list throws NullPointerException here before anything launches.
        intent.putIntegerArrayListExtra(SupportTypeListActivity.EXTRA_KEY_INT_LST_HAD_TAKE_PHOTO_COUNT, new ArrayList<Integer>(hadTakePhotoCountList));
        intent.putExtra(SupportTypeListActivity.EXTRA_KEY_INT_DEFAULT_SELECTED_TYPE_ITEM_INDEX_AT_LIST, defaultSelectedTypeItemIndexAtList);
        // The type list is copied into an ArrayList for the same reason, and a null list fails the
        // same way.
        intent.putExtra(SupportTypeListActivity.EXTRA_KEY_STR_LST_TYPE_LIST, new ArrayList<>(typeList));
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<String> getTakedPhotoFilePathList(Intent data){
        return data.getStringArrayListExtra("批量拍照的照片路径列表");
    }

    /**
     * Capture times come back as strings holding SystemClock.elapsedRealtime() values, parallel to
     * the path list.
     */
    public static List<String> getTakedPhotoSystemClockElapsedRealtimeList(Intent data){
        return data.getStringArrayListExtra("批量拍照的时间列表");
    }


    /**
     * Key i maps to the paths taken for type i, as serialized in SupportTypeListActivity.finish.
     */
    public static SparseArray<ArrayList<String>> getIndexAndTakedPhotoFilePathListMap(Intent data){
        return JsonUtils.fromJson(data.getStringExtra(SupportTypeListActivity.EXTRA_KEY_STR_INDEX_AND_TAKED_PHOTO_FILE_PATH_LIST_JSON), new TypeToken<SparseArray<ArrayList<String>>>(){}.getType());
    }

    /**
     * Same shape as the path map, with each entry holding the capture times for that type, in the
     * same order as its paths.
     */
    public static SparseArray<ArrayList<String>> getIndexAndTakedPhotoSystemClockElapsedRealtimeListMap(Intent data){
        return JsonUtils.fromJson(data.getStringExtra(SupportTypeListActivity.EXTRA_KEY_STR_INDEX_AND_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST_JSON), new TypeToken<SparseArray<ArrayList<String>>>(){}.getType());
    }


}
