package net.sourceforge.opencamera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * OpenCamera的批量拍照活动:最多拍maxCount张,照片存到指定路径,可默认打开前置摄像头,超时自动关闭。
 * 关闭时(至少拍了1张)在Intent中返回照片路径列表和每张照片拍摄时的开机时长列表。
 * 只能通过OpenCameraStartHelper(或同样传参的Helper)启动
 */
public class MainActivity extends Activity {

    public static final String EXTRA_KEY_INT_IS_COME_FROM_HELPER = "不支持外界随便调用,只能从Helper类启动";
    public static final String EXTRA_KEY_INT_MAX_PHOTO_COUNT = "最大可拍照张数";
    public static final String EXTRA_KEY_STR_OUTPUT_ABSOLUTE_PATH = "文件保存路径";
    public static final String EXTRA_KEY_BOL_IS_DEFAULT_START_FRONT_CAMERA = "是否默认启动前置摄像头";
    public static final String EXTRA_KEY_INT_TIMEOUT_BY_MINUTES = "timeoutByMinutes";
    public static final String EXTRA_KEY_STR_TAKED_PHOTO_FILE_PATH_LIST = "批量拍照的照片路径列表";
    public static final String EXTRA_KEY_STR_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST = "批量拍照的时间列表";

    /**
     * 两个列表按索引一一对应:第i个时间属于第i张照片
     */
    protected ArrayList<String> mTakedPhotoFilePathList = new ArrayList<String>();
    protected ArrayList<String> mTakedPhotoSystemClockElapsedRealtimeList = new ArrayList<String>();
    protected Preview preview;

    private TextView mPhotoCountTextView;
    private int mSavedPhotoCount;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(MainActivity.this, "拍照超时,已自动关闭相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra(EXTRA_KEY_INT_IS_COME_FROM_HELPER, 0) != 1) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            ArrayList<String> saveList = savedInstanceState.getStringArrayList(EXTRA_KEY_STR_TAKED_PHOTO_FILE_PATH_LIST);
            if (saveList != null) mTakedPhotoFilePathList.addAll(saveList);
            saveList = savedInstanceState.getStringArrayList(EXTRA_KEY_STR_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST);
            if (saveList != null) mTakedPhotoSystemClockElapsedRealtimeList.addAll(saveList);
            mSavedPhotoCount = savedInstanceState.getInt("mSavedPhotoCount");
            if (!mTakedPhotoFilePathList.isEmpty()) setResultWithTakedPhotos();
        }
        setContentView(R.layout.activity_main);

        preview = new Preview(this, (ViewGroup) findViewById(R.id.preview),
                getIntent().getBooleanExtra(EXTRA_KEY_BOL_IS_DEFAULT_START_FRONT_CAMERA, false));
        mPhotoCountTextView = (TextView) findViewById(R.id.photo_count);
        findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedTakePhoto(v);
            }
        });
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedBack(v);
                }
            });
        }
        View switchCamera = findViewById(R.id.switch_camera);
        if (switchCamera != null) {
            switchCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preview.switchCamera();
                }
            });
        }
        refreshPhotoCountTextView();

        int timeoutByMinutes = getIntent().getIntExtra(EXTRA_KEY_INT_TIMEOUT_BY_MINUTES, 0);
        if (timeoutByMinutes > 0) {
            mHandler.postDelayed(mTimeoutRunnable, timeoutByMinutes * 60L * 1000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (preview != null) preview.onResume();
    }

    @Override
    protected void onPause() {
        if (preview != null) preview.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_KEY_STR_TAKED_PHOTO_FILE_PATH_LIST, mTakedPhotoFilePathList);
        outState.putStringArrayList(EXTRA_KEY_STR_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST, mTakedPhotoSystemClockElapsedRealtimeList);
        outState.putInt("mSavedPhotoCount", mSavedPhotoCount);
    }

    public int getMaxPhotoCount() {
        return getIntent().getIntExtra(EXTRA_KEY_INT_MAX_PHOTO_COUNT, 1);
    }

    public int getPhotoCountHadTaked() {
        return mTakedPhotoFilePathList.size();
    }

    public void refreshPhotoCountTextView() {
        if (mPhotoCountTextView != null) {
            mPhotoCountTextView.setText(getString(R.string.cam_photo_count, getPhotoCountHadTaked(), getMaxPhotoCount()));
        }
    }

    /**
     * 已拍张数达到最大张数时关闭相机并返回true
     */
    public boolean checkIsTakedCountOutOfLimitThenAutoFinish() {
        if (getPhotoCountHadTaked() >= getMaxPhotoCount()) {
            finish();
            return true;
        }
        return false;
    }

    public void clickedBack(View v) {
        finish();
    }

    public void clickedTakePhoto(View view) {
        if (checkIsTakedCountOutOfLimitThenAutoFinish()) {
            return;
        }
        boolean isTaking = preview.takePicture(new CameraController.OnPictureTakenListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                String path = saveImage(jpeg);
                if (path == null) {
                    Toast.makeText(MainActivity.this, R.string.cam_save_photo_failed, Toast.LENGTH_SHORT).show();
                } else {
                    onImageSaveCompleted(path);
                }
            }
        });
        if (!isTaking) {
            Toast.makeText(this, R.string.cam_camera_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 照片保存成功后调用:记录路径和开机时长,刷新张数,拍满后自动关闭
     */
    public void onImageSaveCompleted(String path) {
        mTakedPhotoFilePathList.add(path);
        mTakedPhotoSystemClockElapsedRealtimeList.add(Long.toString(SystemClock.elapsedRealtime()));
        setResultWithTakedPhotos();
        refreshPhotoCountTextView();
        checkIsTakedCountOutOfLimitThenAutoFinish();
    }

    /**
     * 每保存一张就更新返回结果,所以无论拍满、返回键还是超时关闭,调用方都能拿到已拍的照片;
     * 一张都没拍时保持默认的取消结果
     */
    private void setResultWithTakedPhotos() {
        getIntent().putStringArrayListExtra(EXTRA_KEY_STR_TAKED_PHOTO_FILE_PATH_LIST, mTakedPhotoFilePathList);
        getIntent().putStringArrayListExtra(EXTRA_KEY_STR_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST, mTakedPhotoSystemClockElapsedRealtimeList);
        setResult(RESULT_OK, getIntent());
    }

    /**
     * 保存路径是文件时,第n张照片存为"文件名_n.扩展名";是目录时以拍照时间命名
     */
    protected File getNextImageFile() {
        File output = new File(getIntent().getStringExtra(EXTRA_KEY_STR_OUTPUT_ABSOLUTE_PATH));
        String name = output.getName();
        int dot = name.lastIndexOf('.');
        mSavedPhotoCount++;
        if (output.isDirectory() || dot <= 0) {
            return new File(output, "IMG_" + System.currentTimeMillis() + "_" + mSavedPhotoCount + ".jpg");
        }
        return new File(output.getParentFile(), name.substring(0, dot) + "_" + mSavedPhotoCount + name.substring(dot));
    }

    private String saveImage(byte[] jpeg) {
        if (jpeg == null) return null;
        File file = getNextImageFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(jpeg);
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

}
