package com.lansatec.lenzenginelibrary.activity.normal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lansatec.lenzenginelibrary.ImageCacheManager;
import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.camera.CameraManager;
import com.lansatec.lenzenginelibrary.camera.callback.listener.PictureCallbackListener;
import com.lansatec.lenzenginelibrary.constants.IntentKeys;
import com.lansatec.lenzenginelibrary.listener.LenzCameraClickListener;
import com.lansatec.lenzenginelibrary.listener.StitchSubmitManager;
import com.lansatec.lenzenginelibrary.util.ClickFilter;
import com.lansatec.lenzenginelibrary.util.ImageUtil;
import com.lansatec.lenzenginelibrary.util.ToastUtil;
import com.trax.jcall.AlgorithmNativeCarrier;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * AI单张拍照:每拍一张做倾斜/模糊校验(按Intent中的开关和阈值),合格的照片存入业务id的目录,
 * 生成缩略图后回调该业务id登记的LenzCameraClickListener。拍满张数上限(大于0时)后不再拍照。
 * 昏暗模式打开闪光灯,定时模式在按下拍照3秒后拍摄
 */
@SuppressWarnings("deprecation")
public class PPZCameraActivity extends FragmentActivity implements PictureCallbackListener, SurfaceHolder.Callback {
    private static final int TIMING_DELAY_MS = 3000;

    private SurfaceView mSvCamera;
    private TextView mTvCount;
    private Camera mCamera;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mCheckTilt;
    private double mTiltValue;
    private boolean mCheckBlurry;
    private double mBlurryValue;
    private int mCompressLevel;
    private boolean mBlackModel;
    private boolean mTimingModel;
    private String mBusinessDataId;
    private int mLimitCount;
    private int mTakenCount;
    private int mPendingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppz_camera);
        Intent intent = getIntent();
        mCheckTilt = intent.getBooleanExtra(IntentKeys.EXTRA_CHECK_TILT, false);
        mTiltValue = intent.getDoubleExtra(IntentKeys.EXTRA_TILT_VALUE, 0);
        mCheckBlurry = intent.getBooleanExtra(IntentKeys.EXTRA_CHECK_BLURRY, false);
        mBlurryValue = intent.getDoubleExtra(IntentKeys.EXTRA_BLURRY_VALUE, 0);
        mCompressLevel = intent.getIntExtra(IntentKeys.EXTRA_COMPRESS_LEVEL, 0);
        mBlackModel = intent.getBooleanExtra(IntentKeys.EXTRA_BLACK_MODEL, false);
        mTimingModel = intent.getBooleanExtra(IntentKeys.EXTRA_TIMING_MODEL, false);
        mBusinessDataId = intent.getStringExtra(IntentKeys.EXTRA_BUSINESS_DATA_ID);
        mLimitCount = intent.getIntExtra(IntentKeys.INTENT_PIC_LIMIT_COUNT, -1);

        mSvCamera = (SurfaceView) findViewById(R.id.sv_camera);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mSvCamera.getHolder().addCallback(this);
        findViewById(R.id.camera_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickFilter.isFastClick(R.id.camera_photo, 500)) {
                    takePhoto();
                }
            }
        });
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refreshCount();
    }

    /**
     * 返回键直接结束拍照(子类在finish中返回结果)
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacksAndMessages(null);
        mPendingCount = 0;
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        if (mCamera != null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            mCamera = CameraManager.getInstance().openCamera(cameraId);
            CameraManager.getInstance().setPictureCallback(this);
            CameraManager.getInstance().setSurfaceHolder(mSvCamera.getHolder());
            Camera.Parameters parameters = mCamera.getParameters();
            if (mBlackModel && parameters.getSupportedFlashModes() != null
                    && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                mCamera.setParameters(parameters);
            }
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSvCamera.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.lenz_camera_open_failed));
        }
    }

    private void releaseCamera() {
        CameraManager.getInstance().release();
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
    }

    private void takePhoto() {
        if (mLimitCount > 0 && mTakenCount + mPendingCount >= mLimitCount) {
            ToastUtil.show(this, getString(R.string.lenz_photo_limit, mLimitCount));
            return;
        }
        if (mTimingModel) {
            ToastUtil.show(this, getString(R.string.lenz_timing_tips));
            mPendingCount++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPendingCount--;
                    CameraManager.getInstance().takePicture();
                }
            }, TIMING_DELAY_MS);
        } else {
            CameraManager.getInstance().takePicture();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        String path = ImageUtil.saveImage(ImageUtil.buildSaveConfig(false, mCheckTilt, true, false, false),
                data, getQuality(), getApplicationContext(), mBusinessDataId);
        CameraManager.getInstance().resetCapturing();
        if (path == null) {
            ToastUtil.show(this, getString(R.string.lenz_save_photo_failed));
            return;
        }
        if (!checkQuality(path)) {
            ImageCacheManager.getInstance(getApplicationContext()).deleteImage(path, false, mBusinessDataId);
            return;
        }
        mTakenCount++;
        refreshCount();
        LenzCameraClickListener listener = StitchSubmitManager.getInstance().getCameraListener(mBusinessDataId);
        if (listener != null) {
            listener.notifyImgPath(path, createThumb(path));
        }
    }

    /**
     * 倾斜超过阈值或清晰度低于阈值时提示并返回false
     */
    private boolean checkQuality(String path) {
        if (!mCheckTilt && !mCheckBlurry) {
            return true;
        }
        Mat image = Imgcodecs.imread(path);
        try {
            if (mCheckTilt && AlgorithmNativeCarrier.detection(image.getNativeObjAddr()) > mTiltValue) {
                ToastUtil.showImage(this, R.drawable.pic_algorithm_tilt);
                return false;
            }
            if (mCheckBlurry && AlgorithmNativeCarrier.blur(image.getNativeObjAddr()) < mBlurryValue) {
                ToastUtil.showImage(this, R.drawable.pic_algorithm_vague_tips);
                return false;
            }
            return true;
        } finally {
            image.release();
        }
    }

    /**
     * 压缩等级越高JPEG质量越低:≤1为100,2为90,3为80,更高为70
     */
    private int getQuality() {
        if (mCompressLevel <= 1) {
            return 100;
        }
        return Math.max(70, 110 - mCompressLevel * 10);
    }

    /**
     * 缩略图(1/8)存为"原名_thumb.jpg";无法解码时缩略图即原图
     */
    private String createThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File thumb = new File(path.substring(0, path.lastIndexOf('.')) + "_thumb.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return thumb.getAbsolutePath();
        } catch (IOException e) {
            return path;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void refreshCount() {
        if (mTvCount != null) {
            mTvCount.setText(mLimitCount > 0 ? getString(R.string.lenz_photo_count_with_limit, mTakenCount, mLimitCount)
                    : getString(R.string.lenz_photo_count, mTakenCount));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
