package net.fentalio.vsfa.v004v.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.sourceforge.opencamera.OpenCameraStartHelper;

/**
 * 内置相机: starts the built-in (Open Camera) camera and reads its results. The camera reports the time of
 * each photo as SystemClock.elapsedRealtime; here it is turned into the date and time of the app's clock.
 */
public class BuiltInCameraStartHelper {
    private BuiltInCameraStartHelper() {
    }

    public static boolean isCanUseOpenCamera() {
        return OpenCameraStartHelper.isCanUseOpenCamera();
    }

    public static boolean isCanUseOpenCameraAndSupportsCamera2(Context context) {
        return OpenCameraStartHelper.isCanUseOpenCameraAndSupportsCamera2(context);
    }

    public static void takePhotoWithOpenCamera(Activity activity, File filePath, int requestCode, int maxPhotoCount) {
        OpenCameraStartHelper.takePhotoWithOpenCamera(activity, filePath, requestCode, maxPhotoCount);
    }

    public static void takePhotoWithOpenCamera(Activity activity, File filePath, int requestCode, int maxPhotoCount, boolean isDefaultStartFrontCamera, int timeoutByMinutes) {
        OpenCameraStartHelper.takePhotoWithOpenCamera(activity, filePath, requestCode, maxPhotoCount, isDefaultStartFrontCamera, timeoutByMinutes);
    }

    public static void takePhotoWithTypeList(Activity activity, File filePath, int requestCode, int maxPhotoCount, List<Integer> hadTakePhotoCountList, boolean isDefaultStartFrontCamera, int defaultSelectedTypeItemIndexAtList, List<String> typeList) {
        OpenCameraStartHelper.takePhotoWithTypeList(activity, filePath, requestCode, maxPhotoCount, hadTakePhotoCountList, isDefaultStartFrontCamera, defaultSelectedTypeItemIndexAtList, typeList);
    }

    public static List<String> getTakedPhotoFilePathList(Intent data) {
        return OpenCameraStartHelper.getTakedPhotoFilePathList(data);
    }

    /** The date and time (milliseconds) of each photo taken. */
    public static List<String> getTakedPhotoDateTimeInMillisecondsList(Intent data) {
        return convertElapsedRealtime2DateTimeInMillisecondsList(OpenCameraStartHelper.getTakedPhotoSystemClockElapsedRealtimeList(data));
    }

    public static SparseArray<ArrayList<String>> getIndexAndTakedPhotoFilePathListMap(Intent data) {
        return OpenCameraStartHelper.getIndexAndTakedPhotoFilePathListMap(data);
    }

    /** Per type index, the date and time (milliseconds) of each photo taken. */
    public static SparseArray<ArrayList<String>> getIndexAndTakedPhotoDateTimeListMap(Intent data) {
        SparseArray<ArrayList<String>> elapsedMap = OpenCameraStartHelper.getIndexAndTakedPhotoSystemClockElapsedRealtimeListMap(data);
        SparseArray<ArrayList<String>> result = new SparseArray<>();
        if (elapsedMap == null) return result;
        for (int i = 0; i < elapsedMap.size(); i++) {
            result.put(elapsedMap.keyAt(i), convertElapsedRealtime2DateTimeInMillisecondsList(elapsedMap.valueAt(i)));
        }
        return result;
    }

    /** The time of the app's clock at the moment given as SystemClock.elapsedRealtime. */
    public static long convertElapsedRealtime2DateTimeInMilliseconds(String elapsedRealtime) {
        long elapsed = Utils.obj2long(elapsedRealtime, SystemClock.elapsedRealtime());
        return VSfaInnerClock.getCurrentCalendar().getTimeInMillis() - (SystemClock.elapsedRealtime() - elapsed);
    }

    public static ArrayList<String> convertElapsedRealtime2DateTimeInMillisecondsList(List<String> elapsedRealtimeList) {
        ArrayList<String> result = new ArrayList<>();
        if (elapsedRealtimeList == null) return result;
        for (String elapsed : elapsedRealtimeList) {
            result.add(String.valueOf(convertElapsedRealtime2DateTimeInMilliseconds(elapsed)));
        }
        return result;
    }

    /** The SystemClock.elapsedRealtime of the moment dateTime of the app's clock. */
    public static String convertDateTimeInMilliseconds2ElapsedRealtime(Calendar dateTime) {
        long ago = VSfaInnerClock.getCurrentCalendar().getTimeInMillis() - dateTime.getTimeInMillis();
        return String.valueOf(SystemClock.elapsedRealtime() - ago);
    }
}
