/*
 * Runs a camera screen on top of PPZCameraActivity that collects up to a caller-given number of
 * photos and hands their paths back. onCreate reads the photo limit and the tilt and blur
 * thresholds from the caller's intent and configures the LenzEngine singleton. It then replaces
 * the intent with one built for the base camera and registers a listener under a fresh id. Each
 * saved image reaches onImageSaveCompleted, which appends to two parallel lists. The lists survive
 * recreation and are returned from finish.
 */
package net.fentalio.ai.lenz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import com.lansatec.lenzenginelibrary.CameraSelectionConfig;
import com.lansatec.lenzenginelibrary.activity.normal.PPZCameraActivity;
import com.lansatec.lenzenginelibrary.engine.LenzEngine;
import com.lansatec.lenzenginelibrary.listener.LenzCameraClickListener;

import java.util.ArrayList;

import net.fentalio.framework.utils.RandomUtils;

public class ZZActivity extends PPZCameraActivity {
    public ZZActivity() {
    }

    @Override
    public void finish() {
        // With no photos nothing is set, so the caller gets the default canceled result. The
        // extras go onto the intent installed in onCreate, not the one the caller sent.
        if (mTakedPhotoFilePathList.size() > 0) {
            getIntent().putStringArrayListExtra(EXTRA_KEY_STR_TAKED_PHOTO_FILE_PATH_LIST, mTakedPhotoFilePathList);
            getIntent().putStringArrayListExtra(EXTRA_KEY_STR_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST, mTakedPhotoSystemClockElapsedRealtimeList);
            setResult(Activity.RESULT_OK, getIntent());
        }
        super.finish();
    }


    /**
     * Keys for extras read from the caller's intent. The two list keys below also serve the result
     * intent and saved instance state.
     */
    public static final String EXTRA_KEY_INT_MAX_PHOTO_COUNT = "最大可拍照张数";
    public static final String EXTRA_KEY_STR_OUTPUT_ABSOLUTE_PATH = "文件保存路径";

    public static final String EXTRA_KEY_DBL_TILT_VALUE = "倾斜校验算法阈值";
    public static final String EXTRA_KEY_DBL_BLURRY_VALUE = "模糊校验算法阈值";
    public static final String EXTRA_KEY_STR_TAKED_PHOTO_FILE_PATH_LIST = "批量拍照的照片路径列表";
    public static final String EXTRA_KEY_STR_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST = "批量拍照的时间列表";

    public static final String EXTRA_KEY_BOL_IS_COME_FROM_HELPER = "不支持外界随便调用,只能从Helper类启动";


    /**
     * Parallel lists: index i of each holds the path and the elapsedRealtime, as a decimal string,
     * of the same photo, so they must always grow together.
     */
    protected final ArrayList<String> mTakedPhotoFilePathList = new ArrayList<>();
    protected final ArrayList<String> mTakedPhotoSystemClockElapsedRealtimeList = new ArrayList<>();
    /**
     * -1 means the limit has not been read from the intent yet.
     */
    protected int mPhotoCountCanTake = -1;
    private String mListenerBusinessDataId;
    public int getPhotoCountCanTake(){
        // The first call happens in onCreate before setIntent replaces the caller's intent, so
        // caching here keeps the caller's value. A missing extra gives a limit of 1.
        if (mPhotoCountCanTake == -1) mPhotoCountCanTake= getIntent().getIntExtra(EXTRA_KEY_INT_MAX_PHOTO_COUNT, 1);
        return mPhotoCountCanTake;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored first so photos taken before a recreation still count toward the limit.
        onCreate_onRestoreInstanceState(savedInstanceState);

        LenzEngine.getInstance().setTimingModel(false);

        LenzEngine.getInstance().setTiltModel(false).setBlurryModel(true).setBlurryValue(0.5);
        // A threshold above zero turns the check on with that value. A missing or zero extra reads
        // as 0 and turns it off. For example, tilt 0.3 gives setTiltModel(true).setTiltValue(0.3).
        if(getIntent().getDoubleExtra(EXTRA_KEY_DBL_TILT_VALUE, 0) > 0){
            LenzEngine.getInstance().setTiltModel(true).setTiltValue(getIntent().getDoubleExtra(EXTRA_KEY_DBL_TILT_VALUE, 0));
        }
        else{
            LenzEngine.getInstance().setTiltModel(false);
        }
        // Same rule as tilt: blurry 0.7 gives setBlurryModel(true).setBlurryValue(0.7), and a
        // missing extra disables the blur check.
        if(getIntent().getDoubleExtra(EXTRA_KEY_DBL_BLURRY_VALUE, 0) > 0){
            LenzEngine.getInstance().setBlurryModel(true).setBlurryValue(getIntent().getDoubleExtra(EXTRA_KEY_DBL_BLURRY_VALUE, 0));
        }
        else{
            LenzEngine.getInstance().setBlurryModel(false);
        }

        // Kept in a field so onDestroy can clear the same registration.
        final String mBusinessDataId = mListenerBusinessDataId = RandomUtils.getRrandomUUID();
        CameraSelectionConfig cameraSelectConfig = CameraSelectionConfig.getInstance();
        Intent intent = new Intent();
        intent.putExtra("checkTilt", cameraSelectConfig.checkTilt);
        intent.putExtra("tiltValue", cameraSelectConfig.tiltValue);
        intent.putExtra("checkBlurry", cameraSelectConfig.checkBlurry);
        intent.putExtra("blurryValue", cameraSelectConfig.blurryValue);
        intent.putExtra("compressLevel", cameraSelectConfig.compressLevel);
        intent.putExtra("blackModel", cameraSelectConfig.blackModel);
        intent.putExtra("timingModel", cameraSelectConfig.timingModel);
        intent.putExtra("mBusinessDataId", mBusinessDataId);
        intent.putExtra("INTENT_PIC_TASKINFO", LenzCameraStartHelper.getDefautLenzTaskInfoBean());
        intent.putExtra("intent_pic_limit_count", getPhotoCountCanTake());
        intent.putExtra("intent_pic_take_index", 0);
        // From here on getIntent() returns this new intent, so the caller's extras are no longer
        // reachable through it.
        this.setIntent(intent);

        // Each image reported under this id is recorded by its full path; the thumbnail path is
        // ignored.
        com.lansatec.lenzenginelibrary.listener.StitchSubmitManager.getInstance().registerCameraListener(mBusinessDataId, new LenzCameraClickListener() {
            @Override
            public void notifyImgPath(String fullPath, String thumbPath) {
                onImageSaveCompleted(fullPath);
            }
        });
        // Called last so the base camera starts with the engine configured, the listener
        // registered and the replaced intent in place.
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        com.lansatec.lenzenginelibrary.listener.StitchSubmitManager.getInstance().clear(mListenerBusinessDataId);
        super.onDestroy();
    }
    private void onCreate_onRestoreInstanceState(Bundle savedInstanceState) {
        // A null bundle means a fresh start and leaves the lists empty. A list missing from the
        // bundle also leaves its list empty.
        if(savedInstanceState == null) return;
        mTakedPhotoFilePathList.clear();
        ArrayList<String> saveList = savedInstanceState.getStringArrayList(EXTRA_KEY_STR_TAKED_PHOTO_FILE_PATH_LIST);
        if(saveList != null) mTakedPhotoFilePathList.addAll(saveList);
        mTakedPhotoSystemClockElapsedRealtimeList.clear();
        saveList = savedInstanceState.getStringArrayList(EXTRA_KEY_STR_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST);
        if(saveList != null) mTakedPhotoSystemClockElapsedRealtimeList.addAll(saveList);
    }
    public void onImageSaveCompleted(String imagePath) {
        // With a limit of 3, the third saved image shows 3/3 and then leaves through
        // onBackPressed. With a limit of 1, that happens on the first photo.
        mTakedPhotoFilePathList.add(imagePath);
        mTakedPhotoSystemClockElapsedRealtimeList.add(Long.toString(SystemClock.elapsedRealtime()));
        Toast.makeText(this, String.format("已拍照 %s/%s ", mTakedPhotoFilePathList.size(), getPhotoCountCanTake()), Toast.LENGTH_SHORT).show();
        if(mTakedPhotoFilePathList.size() >= getPhotoCountCanTake()){
            onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Same keys the restore step reads, so the lists survive recreation.
        savedInstanceState.putStringArrayList(EXTRA_KEY_STR_TAKED_PHOTO_FILE_PATH_LIST, mTakedPhotoFilePathList);
        savedInstanceState.putStringArrayList(EXTRA_KEY_STR_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST, mTakedPhotoSystemClockElapsedRealtimeList);
    }
}
