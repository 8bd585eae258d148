/*
 * Drives a camera screen that takes overlapping photos one at a time, feeds them to
 * AlgorithmNativeCarrier to build a stitched panorama grid, and returns the updated StitchImgBean
 * to the caller through setResult. After the reference image's features are loaded (initGuideShow
 * → initImagePath), preview frames are copied into mYuv and checked on mExeService by
 * CheckRunnable, and the result enables or disables the shutter on the UI thread. A shutter press
 * goes through CameraManager to onPictureTaken; CameraRunnable then saves and checks the photo on
 * mCameraExeService, and mSnapHandler records its row and column on the UI thread. Each recorded
 * photo is compressed and merged by PanoramaRunnable on mPanoramaExeService. mIsChecking and
 * mIsPanoramaChecking keep each pipeline to one job at a time, while mCameraBytes, mYuv and
 * mCompressFilePath carry data between threads.
 */
package com.lansatec.lenzenginelibrary.activity.stitch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.lansatec.lenzenginelibrary.ImageCacheManager;
import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.base.activity.BaseActivity;
import com.lansatec.lenzenginelibrary.bean.StitchImgBean;
import com.lansatec.lenzenginelibrary.camera.callback.orientation.OrientationListener;
import com.lansatec.lenzenginelibrary.camera.callback.picture.PictureCallbackListener;
import com.lansatec.lenzenginelibrary.camera.config.CameraSizeConfig;
import com.lansatec.lenzenginelibrary.camera.CameraManager;
import com.lansatec.lenzenginelibrary.listener.ParallelViewHelper;
import com.lansatec.lenzenginelibrary.listener.StitchSubmitManager;
import com.lansatec.lenzenginelibrary.util.CameraSizeUtil;
import com.lansatec.lenzenginelibrary.util.ClickFilter;
import com.lansatec.lenzenginelibrary.util.DensityUtils;
import com.lansatec.lenzenginelibrary.util.DialogUtil;
import com.lansatec.lenzenginelibrary.util.DimensionUtil;
import com.lansatec.lenzenginelibrary.util.ImageCompressUtil;
import com.lansatec.lenzenginelibrary.util.ImageLoader;
import com.lansatec.lenzenginelibrary.util.ImageNameUtil;
import com.lansatec.lenzenginelibrary.util.ImagePreviewUtil;
import com.lansatec.lenzenginelibrary.util.ImageUtil;
import com.lansatec.lenzenginelibrary.util.PreviewController;
import com.lansatec.lenzenginelibrary.util.StitchPathUtil;
import com.lansatec.lenzenginelibrary.util.ToastUtil;
import com.lansatec.lenzenginelibrary.widget.CircleImageView;
import com.lansatec.lenzenginelibrary.widget.StitchMatchView;
import com.lansatec.lenzenginelibrary.widget.StitchThumbnailView;
import com.lansatec.lenzenginelibrary.widget.dialog.NormalDialog;
import com.socks.library.KLog;
import com.trax.jcall.AlgorithmNativeCarrier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

import top.zibin.luban.OnCompressListener;

/**
 * Uses the deprecated android.hardware.Camera API throughout. The activity is its own preview,
 * autofocus, surface, picture and orientation callback, registered in bindListener,
 * resetPreviewCallback and focusOnTouch.
 */
@SuppressWarnings("deprecation")
public class StitchCameraActivity extends BaseActivity implements Camera.AutoFocusCallback, Camera.PreviewCallback,
        SurfaceHolder.Callback, View.OnClickListener, PictureCallbackListener, OrientationListener {
    /**
     * These tuning values match the arguments that CheckRunnable passes to checkimage as literals;
     * only CUT_SIZE, COMPRESS_SIZE and PANORAMA_PIXEL_FACTOR are read by name in this class.
     */
    public static final int MIN_FEATURE_NUM = 10;
    public static final int PERFECT_FEATURE_NUM = 20;
    public static final double COMPRESS_SIZE = 0.6;
    public static final double CUT_SIZE = 1.0;
    public static final float PANORAMA_PIXEL_FACTOR = 0.5f;
    public static final float WARP_IMAGE_SIZE_SCALE_THRESHOLD = 3.0f;
    public static final float DIRECTION_THRESHOLD = 1.5f;
    /**
     * Message codes sent by notifySnapMessage from the capture worker to mSnapHandler; only
     * CAMERA_SUCCESS carries an object, the saved image path.
     */
    private static final int CAMERA_QUALITY_TILT_FAILED = 10002;
    private static final int CAMERA_EMPTY_ERROR_RESET = 10003;
    private static final int CAMERA_QUALITY_BLURRY_FAILED = 10004;
    private static final int CAMERA_SUCCESS = 10001;
    /**
     * Debounce window in milliseconds for the shutter button, passed to ClickFilter.isFastClick in
     * onClick.
     */
    private static final int CAMERA_PHOTO_DELAY = 1500;
    /**
     * One runnable instance is reused for every shot; it takes its input from mCameraBytes rather
     * than from constructor arguments.
     */
    private CameraRunnable mCameraRunnable = new CameraRunnable();
    SurfaceView svCamera;
    ImageView ivGyroCenter;
    View viewFocus;
    CircleImageView cameraPhoto;
    Button btnFinish;
    StitchThumbnailView stvThumb;
    Button btnFlash;
    RelativeLayout layoutFocus;
    RelativeLayout mSettingLayout;
    ImageView mBtnSetting;
    ImageView ivTiltSetting;
    ImageView ivBlurrySetting;
    // 是否是第一次拍摄
    private boolean mFirstCamera;
    /**
     * Direction of the next shot: "stitch_camera_right", "stitch_camera_down", or any other value,
     * which initGuideShow and dealStitchData treat as left. analysisContinueDirection rewrites it
     * after each later shot and after a rollback.
     */
    private String mDirection;
    private Camera mCamera;
    /**
     * Index of the camera to open; surfaceCreated overwrites it with the last back-facing camera
     * found and leaves 0 when there is none.
     */
    private int mCameraId = 0;
    private boolean mIsOpenFlashLamp = false;
    /**
     * Tilt and blur defaults are replaced in initValues by intent extras that default to false;
     * mIsOpenStitch is replaced by initCameraCheck in every session after the first.
     */
    private boolean mIsOpenTilt = true;
    private boolean mIsOpenStitch = true;
    private boolean mIsOpenBlurry = true;
    /**
     * Whether the stitch check currently allows a shot; written by
     * setCameraPerfectOrEnableWithStitch only while stitching is on, and by
     * initOpenStitchPanorama.
     */
    private boolean mCameraStitchEnable = true;
    /**
     * Set by resetGyroDevice; the blur check on a captured first-shot photo runs only when this is
     * true.
     */
    private boolean mIsNoGyro = false;
    private View mDecorView;
    /**
     * Stays 0 when the device has no navigation bar, and hideNavigation skips applying it in that
     * case.
     */
    private int mHideNavigationFlag;
    /**
     * Full display size from getRealSize, used for camera size selection and for sizing the
     * SurfaceView; zero values make checkMatchParamsSetting fall back to the surface size.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private ExecutorService mCameraExeService;
    private ExecutorService mExeService;
    /**
     * Hand-off from onPictureTaken to CameraRunnable; cleared once the image has been written.
     */
    private byte[] mCameraBytes;
    /**
     * JPEG quality passed to ImageUtil.saveImage, picked from the chosen picture size by
     * checkQualityWithDynamicOfLevel.
     */
    private int mQuality = 100;
    private double mTiltValue;
    private double mBlurryValue;
    /**
     * In a later session after initStitchCacheData, and in a first-shot session after
     * dealStitchData, this is the same list object as mStitchData.getImages(), so removals in
     * backOperaPanorama change its size too.
     */
    private List<StitchImgBean.ImagesBean> imagesBeans;
    private StitchImgBean mStitchData;
    private ParallelViewHelper parallelViewHelper;
    private String mBusinessDataId;
    /**
     * Compression level given to CameraSizeUtil.selectConfig; raised to at least 2 by
     * checkCompressWithNoGyroSetting.
     */
    private int mCompressionLevel;
    /**
     * Rotated preview frame built in onPreviewFrame, then consumed and released by CheckRunnable
     * on mExeService.
     */
    private Mat mYuv;
    /**
     * Preview frame size recorded by initMatConfig; while either value is 0, onPreviewFrame
     * ignores frames.
     */
    private int matWidth;
    private int matHeight;
    /**
     * Open state of the settings panel; while true, a tap on most controls only closes the panel
     * (see checkAndCloseSetting).
     */
    private boolean mIsOpenSetting;
    TextView tvBack;
    TextView tvLineStitch;

    LottieAnimationView lottieView;

    // 拼接规则图
    ImageView ivStitchRegion;
    ImageView ivStitchHelper;
    ImageView ivStitchSetting;
    StitchMatchView stitchMatchView;

    // 倾斜与抖动提示图
    ImageView ivTiltTip;
    ImageView ivShakeTip;

    // 全景图
    ImageView ivPanorama;
    /**
     * Direction code for checkimage, chosen in initImagePath; it is -1 until then, and
     * CheckRunnable does nothing while it is -1.
     */
    private int checkDirection = -1;
    /**
     * True once getfeaturedata has loaded features of the reference image. onPreviewFrame checks
     * frames only while it is true, and closePreviewFeatureWithContinue clears it after a shot.
     */
    private boolean mPreviewFeature = false;
    /**
     * Set when a frame is handed to CheckRunnable and cleared in invalidateMatchStitchInfo, so at
     * most one preview frame is analysed at a time.
     */
    private boolean mIsChecking = false;
    private CheckRunnable mCheckRunnable = new CheckRunnable();
    /**
     * Question position and row passed to the panorama path helpers; mPos defaults to -1 when the
     * extra is missing.
     */
    private int mPos;
    /**
     * Set only by analysisContinueDirection, when every shot so far is in one column, and nothing
     * in this class resets it. It makes a successful shot return to the caller and changes how the
     * panorama is generated and shown.
     */
    private boolean mVerticalBreak = false;
    private String mRows;
    /**
     * Path of the compressed copy of the newest photo, written in the compression callback and
     * read by PanoramaRunnable.
     */
    private String mCompressFilePath;
    /**
     * True from the start of compression until PanoramaRunnable or the compression error path
     * finishes; mirrored into PreviewController by resetPanoramaChecking.
     */
    private boolean mIsPanoramaChecking = false;
    private PanoramaRunnable mPanoramaRunnable = new PanoramaRunnable();
    private ExecutorService mPanoramaExeService;
    /**
     * Image count when the current panorama build started, including the new photo; used to name
     * the output and to decide whether loading and error images are shown.
     */
    private int mPanoramaPosition;

    // 当前展示的全景图路径
    private String mPanoramaImgPath;

    // ==========================================START 拍摄回调相关==============================
    private Handler mSnapHandler = new Handler() {
        // The Handler is created on the main thread as an activity field, so these cases run on
        // the UI thread even though CameraRunnable sends them from a worker. Every case ends by
        // stopping the capture animation that CameraRunnable started.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CAMERA_SUCCESS:
                    String returnImagePath = (String) msg.obj;
                    // Derives the name the stitch task uses from the file name after the last
                    // slash; for example, "/x/y/a.jpg" gives convertName("a.jpg").
                    String stitchPath = ImageNameUtil.convertName(returnImagePath.substring(returnImagePath.lastIndexOf("/") + 1));
                    // 拍摄成功后添加后台处理任务
                    StitchSubmitManager.getInstance().addTask(mBusinessDataId, returnImagePath, stitchPath);
                    // 记录相关已拍数据
                    dealStitchData(returnImagePath);
                    // A first-shot session returns to the caller as soon as one photo is recorded,
                    // without resetting capture state.
                    if (mFirstCamera) {
                        // 单张拍摄完成后
                        backStitchDetailForFirst();
                    } else {
                        if (mVerticalBreak) {
                            // 当前是垂直非对齐状态
                            backStitchDetail();
                        } else {
                            // 检查并且关闭特征点检测
                            closePreviewFeatureWithContinue();
                            // 提示成功
                            ToastUtil.show(StitchCameraActivity.this, getString(R.string.string_camera_success));
                            ImageUtil.notifyCameraSuccess(StitchCameraActivity.this);
                            // 重新检查指南引导
                            initGuideShow();
                            // 重置拍摄状态，以便支持下次拍摄
                            CameraManager.getInstance().resetCapturing();
                        }
                    }
                    break;
                // Failure cases only hide tips and reset capture state; CameraRunnable has already
                // deleted the rejected file.
                case CAMERA_QUALITY_TILT_FAILED:
                    // 水平倾斜
                    dismissGyroOrAlgoTips();
                    ToastUtil.showImage(StitchCameraActivity.this, R.drawable.pic_algorithm_tilt);
                    CameraManager.getInstance().resetCapturing();
                    break;
                case CAMERA_QUALITY_BLURRY_FAILED:
                    // 画面模糊
                    dismissGyroOrAlgoTips();
                    ToastUtil.showImage(StitchCameraActivity.this, R.drawable.pic_algorithm_vague_tips);
                    CameraManager.getInstance().resetCapturing();
                    break;
                case CAMERA_EMPTY_ERROR_RESET:
                    // 未生成图片，重置拍摄状态
                    CameraManager.getInstance().resetCapturing();
                    break;
                default:
                    break;
            }
            // 结束拍摄动画
            checkLottieAnimationOfCamera(false);
        }
    };
    // ==========================================END 拍摄回调相关==============================

    private boolean checkTilt(Mat org, double tiltValue) {
        // Passes the Mat's native address to the native tilt measure. The shot passes when the
        // value is at most tiltValue: against a limit of 5.0, 3.0 passes and 7.0 fails. Because
        // the greater-than test is negated, a NaN result also passes.
        double tilt = AlgorithmNativeCarrier.detection(org.getNativeObjAddr());
        return !(tilt > tiltValue);
    }

    private boolean checkBlurryQuality(double blurryValue, Mat org) {
        // A shot passes when the native blur rate is at least blurryValue: against 100, a rate of
        // 120 passes and 80 fails. A NaN rate also passes because the comparison is negated.
        double blurRate = AlgorithmNativeCarrier.blur(org.getNativeObjAddr());
        return !(blurRate < blurryValue);
    }
    // ==========================================START 算法处理相关==============================

    private class CheckRunnable implements Runnable {
        /**
         * Runs on mExeService for one preview frame at a time. It reads mYuv and checkDirection,
         * which the UI side set, and posts the result array back to the UI thread.
         */
        @Override
        public void run() {
            // 提供算法进行检测
            if (checkDirection != -1) {
                // In order, the arguments are CUT_SIZE, COMPRESS_SIZE, MIN_FEATURE_NUM,
                // PERFECT_FEATURE_NUM, WARP_IMAGE_SIZE_SCALE_THRESHOLD and DIRECTION_THRESHOLD,
                // written as literals.
                final int[] result = AlgorithmNativeCarrier.checkimage(mYuv, checkDirection, 1.0, 0.6, 10, 20, 3.0f, 1.5f);
                // The frame's native memory is freed right after the check and the field cleared,
                // before onPreviewFrame can assign a new Mat for the next frame.
                if (mYuv != null) {
                    mYuv.release();
                    mYuv = null;
                    System.gc();
                }
                // The match view and shutter are views, so the result is applied on the UI thread,
                // where invalidateMatchStitchInfo also clears mIsChecking.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidateMatchStitchInfo(result);
                    }
                });
            }
        }
    }

    /**
     * Handles one captured JPEG on mCameraExeService: writes it, runs the optional tilt and blur
     * checks on the saved file, and reports the outcome to mSnapHandler.
     */
    private class CameraRunnable implements Runnable {
        @Override
        public void run() {
            // 首先展示动画
            checkLottieAnimationOfCamera(true);
            // 创建并且储存照片
            String mPathSnapshot = ImageUtil.saveImage(ImageUtil.buildSaveConfig(mIsNoGyro, mIsOpenTilt,
                    mFirstCamera, false, mIsOpenStitch),
                    mCameraBytes, mQuality, getApplicationContext(), mBusinessDataId);
            // Drops the JPEG bytes once they are written, so they are not held until the next
            // shot.
            mCameraBytes = null;
            // An empty path means saving failed; the handler then only resets capture state.
            if (!TextUtils.isEmpty(mPathSnapshot)) {
                // 检测是否满足校验要求
                boolean tiltResult = true;
                boolean blurryResult = true;
                // 首次拍摄且开启倾斜检测时，检测角度
                if (mFirstCamera && mIsOpenTilt) {
                    // Each check reads the saved file back with Imgcodecs.imread and releases the
                    // Mat immediately afterwards.
                    Mat org = Imgcodecs.imread(mPathSnapshot);
                    tiltResult = checkTilt(org, mTiltValue);
                    org.release();
                }
                // 首次拍摄、无陀螺仪手机且开启模糊检测时，检测清晰度
                if (tiltResult && mFirstCamera && mIsNoGyro && mIsOpenBlurry) {
                    Mat org = Imgcodecs.imread(mPathSnapshot);
                    blurryResult = checkBlurryQuality(mBlurryValue, org);
                    org.release();
                }
                // The blur check is skipped after a tilt failure, so at most one failure code is
                // sent and tilt takes precedence.
                if (tiltResult && blurryResult) {
                    notifySnapMessage(CAMERA_SUCCESS, mPathSnapshot);
                } else {
                    // 删除当前不符合要求的图片
                    ImageCacheManager.getInstance(getApplicationContext()).deleteImage(mPathSnapshot, false, mBusinessDataId);
                    // 通知不符合要求的类型
                    if (!tiltResult) {
                        notifySnapMessage(CAMERA_QUALITY_TILT_FAILED, null);
                    } else if (!blurryResult) {
                        notifySnapMessage(CAMERA_QUALITY_BLURRY_FAILED, null);
                    }
                }
            } else {
                // 图片保存失败
                notifySnapMessage(CAMERA_EMPTY_ERROR_RESET, null);
            }
        }
    }

    /**
     * Once cancelSnapHandler has nulled the handler in onDestroy, results still arriving from the
     * worker are dropped here.
     */
    private void notifySnapMessage(int msgType, String path) {
        if (mSnapHandler != null) {
            if (msgType == CAMERA_SUCCESS) {
                // 成功拍摄
                Message message = Message.obtain();
                // Message.obtain takes a pooled message; the saved path travels in obj only for
                // CAMERA_SUCCESS.
                message.obj = path;
                message.what = CAMERA_SUCCESS;
                mSnapHandler.sendMessage(message);
            } else {
                // 其它数据
                mSnapHandler.sendEmptyMessage(msgType);
            }
        }
    }

    /**
     * 获取拼接检测下是否可以拍照
     *
     * @return true 可以拍照 false 不能拍照
     */
    public boolean getCameraEnableWithStitch() {
        return mCameraStitchEnable;
    }
    // ==========================================END 算法处理相关==============================

    // ==========================================START UI展示，相机相关=========================
    public boolean getPanoramaStitchStatus() {
        // True while a panorama is being built. While set, preview frames are not checked, and the
        // shutter stays disabled whenever shots are blocked.
        return mIsPanoramaChecking;
    }

    /**
     * Called from both the capture worker and the UI thread, so the view changes are always posted
     * through runOnUiThread. Start swaps the shutter image for a looping Lottie animation; stop
     * swaps it back.
     */
    private void checkLottieAnimationOfCamera(boolean isStart) {
        // 切换拍摄动画
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lottieView != null && cameraPhoto != null) {
                    if (isStart) {
                        lottieView.setImageAssetsFolder("lottie/");
                        lottieView.setAnimation("camera_loading.json");
                        lottieView.loop(true);
                        lottieView.playAnimation();
                        lottieView.setVisibility(View.VISIBLE);
                        cameraPhoto.setVisibility(View.GONE);
                    } else {
                        cameraPhoto.setVisibility(View.VISIBLE);
                        lottieView.cancelAnimation();
                        lottieView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * The enable value is stored only while stitching is on; with stitching off,
     * mCameraStitchEnable stays as initOpenStitchPanorama set it. Disabling greys out the shutter
     * when stitching or a panorama build is active, and may show the region guide. Enabling acts
     * only when ivGyroCenter exists and the gyro helper reports a normal state. It turns the
     * shutter back on only when stitching is on and no panorama is being built.
     */
    public void setCameraPerfectOrEnableWithStitch(boolean enable) {
        if (mIsOpenStitch) {
            mCameraStitchEnable = enable;
        }
        if (!enable) {
            // 不可拍照的时候，使用图形相关提示
            if (mIsOpenStitch || getPanoramaStitchStatus()) {
                checkCameraEnable(false);
            }
            showCheckStitchRegion();
        } else {
            // 正常的可拍摄状态
            if (ivGyroCenter != null) {
                if (parallelViewHelper != null && parallelViewHelper.isGyroNormal()) {
                    ivGyroCenter.setBackground(null);
                    if (mIsOpenStitch && !getPanoramaStitchStatus()) {
                        checkCameraEnable(true);
                    }
                }
            }
        }
    }

    /**
     * Tilt and shake tips take precedence: the region guide is hidden while either is visible, and
     * otherwise shown with a cleared centre icon.
     */
    private void showCheckStitchRegion() {
        if (ivTiltTip != null && ivShakeTip != null && ivStitchRegion != null && ivGyroCenter != null) {
            boolean isGyroShowing = ivShakeTip.getVisibility() == View.VISIBLE;
            boolean isTiltShowing = ivTiltTip.getVisibility() == View.VISIBLE;
            if (isGyroShowing || isTiltShowing) {
                // 只要有一个是展示中的，那么规则图就不会被展示
                ivStitchRegion.setVisibility(View.GONE);
            } else {
                // 清除中心图标，展示规则图
                ivGyroCenter.setBackground(null);
                ivStitchRegion.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A visible tilt tip wins over blur, so this returns without changes while it shows. When blur
     * clears, the centre icon goes back to the gyro target for a first shot and to none for later
     * shots.
     */
    public void showBlurryTips(boolean isBlurry) {
        if (ivShakeTip != null && ivTiltTip != null && ivGyroCenter != null && ivStitchRegion != null) {
            if (ivTiltTip.getVisibility() == View.VISIBLE) {
                return;
            }
            int showBlurry = isBlurry ? View.VISIBLE : View.GONE;
            ivShakeTip.setVisibility(showBlurry);
            if (isBlurry) {
                // 开启中心异常图片
                ivGyroCenter.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_stith_vague));
                if (ivStitchRegion.getVisibility() == View.VISIBLE) {
                    ivStitchRegion.setVisibility(View.GONE);
                }
            } else {
                // 恢复中心图片为不同类型的显示
                if (mFirstCamera) {
                    ivGyroCenter.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_gyro_center));
                } else {
                    ivGyroCenter.setBackground(null);
                }
            }
        }
    }

    /**
     * Showing the tilt tip hides the shake tip and the region guide, so only one warning is
     * visible; clearing it restores the centre icon as showBlurryTips does.
     */
    public void showTiltTips(boolean isTilt) {
        if (ivTiltTip != null && ivShakeTip != null && ivGyroCenter != null && ivStitchRegion != null) {
            int showTilt = isTilt ? View.VISIBLE : View.GONE;
            ivTiltTip.setVisibility(showTilt);
            if (isTilt) {
                // 开启中心异常图片
                ivGyroCenter.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_stitch_unavailable));
                if (ivShakeTip.getVisibility() == View.VISIBLE) {
                    ivShakeTip.setVisibility(View.GONE);
                }
                if (ivStitchRegion.getVisibility() == View.VISIBLE) {
                    ivStitchRegion.setVisibility(View.GONE);
                }
            } else {
                // 恢复中心图片为不同类型的显示
                if (mFirstCamera) {
                    ivGyroCenter.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_gyro_center));
                } else {
                    ivGyroCenter.setBackground(null);
                }
            }
        }
    }

    /**
     * Switches to no-gyro mode. The higher compression level only affects camera sizes chosen
     * later in setCameraAndDisplay, and mIsNoGyro turns on the blur check for first-shot photos.
     */
    public void resetGyroDevice() {
        // 无陀螺仪手机的处理
        checkCompressWithNoGyroSetting();
        mIsNoGyro = true;
        if (cameraPhoto != null) {
            cameraPhoto.setImageResource(R.drawable.pic_camera_available);
        }
    }

    /**
     * 展示规则图
     */
    private void invalidateMatchStitchInfo(int[] checkDirection) {
        // The argument is the result array from checkimage, or null while a panorama is being
        // built; it is not the field named checkDirection. With a match view present, each path
        // clears mIsChecking so the next preview frame can be analysed.
        if (stitchMatchView != null) {
            int matchResult = stitchMatchView.updateMatchInfo(checkDirection);
            if (parallelViewHelper == null) {
                // 重置当前检测
                mIsChecking = false;
                return;
            }
            // Only an updateMatchInfo result of 2 leads to enabling the shutter; any other value
            // disables it and may show the region guide.
            if (matchResult != 2) {
                // 重置当前检测
                mIsChecking = false;
                // 不能拍照
                setCameraPerfectOrEnableWithStitch(false);
            } else {
                // 重置当前检测
                mIsChecking = false;
                // 关闭当前规则区域
                dismissStitchAlgoTips();
                // 启用拍摄
                setCameraPerfectOrEnableWithStitch(true);
            }
        }
    }

    private void dismissStitchAlgoTips() {
        if (ivStitchRegion != null) {
            ivStitchRegion.setVisibility(View.GONE);
        }
    }

    // ==========================================END UI展示，相机相关=========================
    // =========================START VIEW和事件相关===========================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen size is measured and window flags set before super.onCreate, so they are in place
        // for any setup it triggers; mScreenWidth and mScreenHeight feed camera size selection.
        createFullAndDisplay();
        super.onCreate(savedInstanceState);
        // The decor view is read after super.onCreate, and initNavigation needs it to apply the
        // flags.
        mDecorView = getWindow().getDecorView();
        initNavigation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stitch_camera;
    }

    @Override
    protected void initInjector() {

    }

    /**
     * Missing extras fall back to tilt and blur checks off, thresholds of 0, compression level 0
     * and position -1. Each pipeline gets its own single-thread executor, so captures, frame
     * checks and panorama builds each run one at a time in submission order. convertStitchData
     * must run before initStitchCacheData so that imagesBeans refers to the filtered list.
     */
    @Override
    protected void initValues() {
        initBindView();
        Intent extras = getIntent();
        if (extras != null) {
            // 获取intent数据
            Bundle bundle = extras.getExtras();
            if (bundle != null) {
                mStitchData = (StitchImgBean) bundle.getSerializable("intent_stitch_data");
            }
            mBusinessDataId = extras.getStringExtra("mBusinessDataId");
            // 是否为首次拍摄
            mFirstCamera = extras.getBooleanExtra("intent_stitch_first", false);
            // 连续拍摄的方向
            mDirection = extras.getStringExtra("intent_stitch_direction");
            mTiltValue = extras.getDoubleExtra("tiltValue", 0);
            mBlurryValue = extras.getDoubleExtra("blurryValue", 0);
            mIsOpenBlurry = extras.getBooleanExtra("checkBlurry", false);
            mIsOpenTilt = extras.getBooleanExtra("checkTilt", false);
            mCompressionLevel = extras.getIntExtra("compressLevel", 0);
            // 当前问题的位置和行信息
            mPos = extras.getIntExtra("intent_question_pos_stitch", -1);
            mRows = extras.getStringExtra("intent_question_row_stitch");
        }
        // 初始化多线程
        mCameraExeService = Executors.newFixedThreadPool(1);
        mExeService = Executors.newFixedThreadPool(1);
        mPanoramaExeService = Executors.newFixedThreadPool(1);
        // 单独处理陀螺仪
        int pixel = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        // The gyro helper drives the centre icon and the shutter, and is given half the screen
        // height in pixels.
        parallelViewHelper = new ParallelViewHelper(this, ivGyroCenter, cameraPhoto, (int) (0.5 * pixel), 1);
        imagesBeans = new ArrayList<>();
        // 重新构建已经拍摄的数据
        convertStitchData();
        // 初始化已拍缓存数据
        initStitchCacheData();
        // 根据设置开启或关闭倾斜和模糊检测
        setCheckSwitch();
        // 首次拍摄时重置拼接全景
        initResetStitchPanorama();
    }

    /**
     * Binds all views by id; fields declared further down, such as mBtnTiltHelper and
     * layoutStitchSetting, are also assigned here.
     */
    private void initBindView() {
        svCamera = (SurfaceView) findViewById(R.id.sv_camera);
        ivGyroCenter = (ImageView) findViewById(R.id.iv_center);
        viewFocus = findViewById(R.id.view_focus);
        cameraPhoto = (CircleImageView) findViewById(R.id.camera_photo);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        stvThumb = (StitchThumbnailView) findViewById(R.id.stv_thumb);
        btnFlash = (Button) findViewById(R.id.btn_flash);
        layoutFocus = (RelativeLayout) findViewById(R.id.layout_focus);
        mSettingLayout = (RelativeLayout) findViewById(R.id.activity_stitch_camera_setting_dialog);
        mBtnSetting = (ImageView) findViewById(R.id.activity_stitch_camera_setting);
        ivTiltSetting = (ImageView) findViewById(R.id.activity_stitch_camera_tilt_switch);
        ivBlurrySetting = (ImageView) findViewById(R.id.activity_stitch_camera_blurry_switch);
        mBtnTiltHelper = (ImageView) findViewById(R.id.activity_stitch_camera_tilt_helper);
        mBtnBlurryHelper = (ImageView) findViewById(R.id.activity_stitch_camera_blurry_helper);
        mBtnHelper = (ImageView) findViewById(R.id.activity_stitch_camera_helper);
        // 拼接的开关和帮助
        ivStitchSetting = (ImageView) findViewById(R.id.activity_stitch_camera_stitch_switch);
        ivStitchHelper = (ImageView) findViewById(R.id.activity_stitch_camera_stitch_helper);

        ivTiltTip = (ImageView) findViewById(R.id.iv_tilt_tip);
        ivShakeTip = (ImageView) findViewById(R.id.iv_shake_tip);
        ivStitchRegion = (ImageView) findViewById(R.id.iv_splicing_region);
        // 展示拼接开关区域
        layoutStitchSetting = (RelativeLayout) findViewById(R.id.layout_stitch_setting);
        tvLineStitch = (TextView) findViewById(R.id.activity_stitch_camera_setting_line2);
        // 指南提示
        lottieView = (LottieAnimationView) findViewById(R.id.lv_camera);
        stitchMatchView = (StitchMatchView) findViewById(R.id.smv_guide);
        ivPanorama = (ImageView) findViewById(R.id.iv_panorama);
        tvBack = (TextView) findViewById(R.id.tv_back_panorama);
        // 隐藏缩略图
        stvThumb.setVisibility(View.GONE);
    }

    // 倾斜和帮助相关
    ImageView mBtnTiltHelper;
    /**
     * Helper and switch views bound in initBindView and wired to onClick in bindListener.
     */
    ImageView mBtnHelper;
    // 模糊相关
    ImageView mBtnBlurryHelper;
    // 拼接相关
    RelativeLayout layoutStitchSetting;

    /**
     * A first-shot session starts with an empty list. Later sessions take the list held by
     * mStitchData, so appends made there are seen here.
     */
    private void initStitchCacheData() {
        // 缓存数据进行初始化
        imagesBeans = new ArrayList<>();
        if (!mFirstCamera && mStitchData != null && mStitchData.getImages() != null) {
            imagesBeans = mStitchData.getImages();
        }
    }

    /**
     * Only a first-shot session clears the native stitch state; later sessions leave it for
     * generateResultPanoStitch and rollBack, which address images by index.
     */
    private void initResetStitchPanorama() {
        // 初始化重置
        if (mFirstCamera) {
            AlgorithmNativeCarrier.resetStitch();
        }
    }

    /**
     * 隐藏回退按钮
     */
    private void goneRollBackButton() {
        if (tvBack != null) {
            tvBack.setVisibility(View.GONE);
        }
    }

    /**
     * Hides whichever view PreviewController holds; initViews sets it to ivPanorama.
     */
    private void gonePanoramaStitchImg() {
        if (PreviewController.getInstance().getPreviewView() != null) {
            PreviewController.getInstance().getPreviewView().setVisibility(View.GONE);
        }
    }

    /**
     * 加载并展示全景图
     */
    private void loadPanoramaStitchImg(String imgPath, boolean isPreviewPicShow) {
        // Does nothing while panorama preview is disabled; otherwise it records the path for the
        // viewer opened in onClick and loads the image into the preview view.
        if (PreviewController.getInstance().isEnabled()) {
            if (PreviewController.getInstance().getPreviewView() != null) {
                mPanoramaImgPath = imgPath;
                ImageLoader.loadImage(getApplicationContext(), imgPath, PreviewController.getInstance().getPreviewView(), isPreviewPicShow);
                PreviewController.getInstance().getPreviewView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 加载全景loading和错误的图片
     */
    private void loadPanoramaLoadingOrErrorImg(boolean isLoading) {
        // Shown only from the second photo on and outside the single-column state; with one photo,
        // the preview shows that photo itself.
        if (PreviewController.getInstance().isEnabled()) {
            if (mPanoramaPosition > 1 && !mVerticalBreak) {
                if (PreviewController.getInstance().getPreviewView() != null) {
                    ImageLoader.loadDrawable(getApplicationContext(), ContextCompat.getDrawable(this, isLoading ? R.drawable.pic_panorama_loading : R.drawable.pic_panorama_error),
                            PreviewController.getInstance().getPreviewView());
                    PreviewController.getInstance().getPreviewView().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 初始化陀螺仪和算法的关闭状态
     */
    private void setCheckSwitch() {
        // Syncs the gyro helper and the switch icons with the intent flags. A disabled check also
        // hides its tip, and disabling tilt recentres the centre icon.
        if (mIsOpenTilt) {
            setGyroTilt(true);
            ivTiltSetting.setImageResource(R.drawable.ic_camera_setting_checked);
        } else {
            ivTiltSetting.setImageResource(R.drawable.ic_camera_setting_unchecked);
            setGyroTilt(false);
            hiddenAndCenterGyroTips(true);
        }
        if (mIsOpenBlurry) {
            setGyroBlurry(true);
            ivBlurrySetting.setImageResource(R.drawable.ic_camera_setting_checked);
        } else {
            ivBlurrySetting.setImageResource(R.drawable.ic_camera_setting_unchecked);
            setGyroBlurry(false);
            hiddenAndCenterGyroTips(false);
        }
    }

    /**
     * Only later sessions follow PreviewController for the stitch switch. A first-shot session
     * keeps mIsOpenStitch true but never loads reference features, so no frame checks run in it.
     */
    private void initCameraCheck() {
        if (!mFirstCamera) {
            initOpenStitchPanorama(PreviewController.getInstance().isEnabled());
        }
    }

    /**
     * 设置拼接的开启状态，开启时先禁用拍照，等待算法检测
     */
    private void initOpenStitchPanorama(boolean isOpenStitchPanorama) {
        // Turning stitching on disables the shutter until a preview frame matches; turning it off
        // allows shots and changes the switch icon.
        if (isOpenStitchPanorama) {
            mIsOpenStitch = true;
            mCameraStitchEnable = false;
            checkCameraEnable(false);
        } else {
            mIsOpenStitch = false;
            mCameraStitchEnable = true;
            if (ivStitchSetting != null) {
                ivStitchSetting.setImageResource(R.drawable.pic_stitch_forbid_enable);
            }
        }
    }

    private void dismissGyroOrAlgoTips() {
        if (ivShakeTip != null && ivTiltTip != null && ivStitchRegion != null) {
            // 隐藏所有提示
            ivTiltTip.setVisibility(View.GONE);
            ivShakeTip.setVisibility(View.GONE);
            ivStitchRegion.setVisibility(View.GONE);
        }
    }

    /**
     * 重置界面为初始化的状态
     */
    private void closePreviewFeatureWithContinue() {
        // Stops frame checks until initGuideShow loads new reference features, which the success
        // handler calls right after this. With stitching or a panorama build active, the shutter
        // stays off until a frame matches again.
        if (ivGyroCenter != null) {
            // 关闭预览特征点提取
            mPreviewFeature = false;
            // 重置中心状态为初始数据
            ivGyroCenter.setBackground(null);
            // 拼接检测中先禁用拍照
            if (mIsOpenStitch || getPanoramaStitchStatus()) {
                checkCameraEnable(false);
            }
        }
    }

    /**
     * 记录拍摄成功的图片及其行列位置
     */
    private void dealStitchData(String imagePath) {
        // Does nothing without mStitchData. A first shot becomes row 1, column 1 and replaces any
        // entries. A later shot gets status 1 with stitching on and 0 otherwise, and its row and
        // column come from getCurrentStitchLocation on the list before the new entry is appended.
        if (mStitchData != null && imagesBeans != null) {
            if (mFirstCamera) {
                // 首次拍摄，作为第一行第一列
                StitchImgBean.ImagesBean imagesBean = new StitchImgBean.ImagesBean();
                imagesBean.setImage(imagePath);
                imagesBean.setStatus(0);
                imagesBean.setRow(1);
                imagesBean.setColumn(1);
                imagesBeans.clear();
                imagesBeans.add(imagesBean);
                mStitchData.setImages(imagesBeans);
            } else {
                StitchImgBean.ImagesBean imagesBean = new StitchImgBean.ImagesBean();
                imagesBean.setImage(imagePath);
                imagesBean.setStatus(mIsOpenStitch ? 1 : 0);
                // 300 取列，301 取行
                int column;
                int row;
                // Direction strings map to getCurrentStitchLocation codes: right is 2, down is 1,
                // and any other value (left) is 3.
                if (TextUtils.equals(mDirection, "stitch_camera_right")) {
                    column = getCurrentStitchLocation(2, 300);
                    row = getCurrentStitchLocation(2, 301);
                } else if (TextUtils.equals(mDirection, "stitch_camera_down")) {
                    column = getCurrentStitchLocation(1, 300);
                    row = getCurrentStitchLocation(1, 301);
                } else {
                    column = getCurrentStitchLocation(3, 300);
                    row = getCurrentStitchLocation(3, 301);
                }
                imagesBean.setRow(row);
                imagesBean.setColumn(column);
                // Appends to the list held by mStitchData; analysisContinueDirection then picks
                // the next shot's direction from the grown list.
                imagesBeans = mStitchData.getImages();
                imagesBeans.add(imagesBean);
                mStitchData.setImages(imagesBeans);
                // 校验下一次拍摄方向
                analysisContinueDirection();
            }
            // isFile false starts a new panorama build from the photo just saved, and the rollback
            // button is refreshed for the new count.
            checkPanoramaShow(false, imagePath, false);
            checkRollBack();
        }
    }

    /**
     * Shows what exists on disk. With two or more photos it loads the panorama file that
     * StitchPathUtil names for that count (after three photos, the one for count 3); with one
     * photo, the photo itself; with none, the preview is hidden.
     */
    private void checkPanoramaFileShow(boolean isPreviewPicShow) {
        if (mStitchData != null) {
            List<StitchImgBean.ImagesBean> dataList = mStitchData.getImages();
            if (dataList != null) {
                if (dataList.size() > 1) {
                    String fileName = StitchPathUtil.getPanoramaPath(getApplicationContext(), mBusinessDataId, "panoramaRid", mPos, mRows, dataList.size());
                    loadPanoramaStitchImg(fileName, isPreviewPicShow);
                } else if (dataList.size() == 1) {
                    StitchImgBean.ImagesBean imgBean = dataList.get(0);
                    if (imgBean != null && !TextUtils.isEmpty(imgBean.getImage())) {
                        loadPanoramaStitchImg(imgBean.getImage(), isPreviewPicShow);
                    }
                } else {
                    gonePanoramaStitchImg();
                }
            } else {
                gonePanoramaStitchImg();
            }
        }
    }

    /**
     * Runs on mPanoramaExeService. It merges the compressed newest photo into the native panorama
     * as image index count-1 (3 photos give index 2), writes the returned pixels as a JPEG, and
     * updates the preview on the UI thread.
     */
    private class PanoramaRunnable implements Runnable {
        @Override
        public void run() {
            // 处理生成全景图
            Mat organize = Imgcodecs.imread(mCompressFilePath);
            int nowImages = imagesBeans.size();
            int[] panoramaInfoData = AlgorithmNativeCarrier.generateResultPanoStitch(organize, nowImages - 1,
                    !mVerticalBreak, getMaxRowOfStitch(false), PANORAMA_PIXEL_FACTOR);
            organize.release();
            if (panoramaInfoData != null) {
                final String completeName = ImageUtil.getPanoramaName(mPanoramaPosition);
                // 全景图的保存路径
                final String completePath = ImageUtil.getPanoramaPath(mBusinessDataId, completeName,
                        getApplicationContext(), "panoramaRid", mPos, mRows);
                // 返回数据的最后两位为宽高，其余为像素
                boolean flag = false;
                // The result ends with width and height, preceded by packed ARGB pixels: a 2×3
                // image returns 6 pixels plus 2 entries, 8 in all. Two or fewer entries mean no
                // image and leave flag false.
                if (panoramaInfoData.length > 2) {
                    flag = true;
                    int[] rgba = Arrays.copyOfRange(panoramaInfoData, 0, panoramaInfoData.length - 2);
                    Bitmap bitmap = Bitmap.createBitmap(rgba, panoramaInfoData[panoramaInfoData.length - 2], panoramaInfoData[panoramaInfoData.length - 1],
                            Bitmap.Config.ARGB_8888);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(completePath);
                        // flag becomes compress's own result, so a write that reports failure
                        // takes the error path and the file is deleted.
                        flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        flag = false;
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null)
                                out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                final boolean finalFlag = flag;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 展示全景图
                        if (finalFlag) {
                            loadPanoramaStitchImg(completePath, false);
                        } else {
                            // The error image is shown under the same condition as the loading
                            // image, and the partial output is removed from the cache.
                            if (mPanoramaPosition > 1 && !mVerticalBreak) {
                                loadPanoramaStitchImg("Stitch_panorama_error.jpg", false);
                            }
                            ImageCacheManager.getInstance(getApplicationContext()).deleteImage(completePath, true, mBusinessDataId);
                            if (panoramaInfoData.length > 0) {
                                int direction = panoramaInfoData[0];
                            }
                        }
                        // Both outcomes end the in-progress state, so the next photo can start a
                        // build.
                        resetPanoramaChecking(true);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetPanoramaChecking(true);
                    }
                });
            }
        }
    }

    /**
     * isSuccess true means the build has finished, whether or not it produced an image; false is
     * passed only when a build starts. The flag is mirrored into PreviewController, whose value
     * initViews reads.
     */
    private void resetPanoramaChecking(boolean isSuccess) {
        // 更新检测状态
        mIsPanoramaChecking = !isSuccess;
        PreviewController.getInstance().setPanoramaChecking(!isSuccess);
    }

    /**
     * The preview view is registered before anything loads into it. initCameraCheck sets the
     * stitch flags before initGuideShow loads reference features, and the stored panorama is then
     * shown using PreviewController's in-progress flag.
     */
    @Override
    protected void initViews() {
        // 首先校验陀螺仪和算法设置
        PreviewController.getInstance().setPreviewView(ivPanorama);
        initCameraCheck();
        // 初始化引导
        initGuideShow();
        // 展示缓存全景图
        checkPanoramaShow(true, null, PreviewController.getInstance().isPanoramaChecking());
        // 多次拍摄才需要回退
        checkRollBack();
    }

    /**
     * Runs only with panorama preview enabled. It scans the grid for its largest row and column
     * and its last entry; the button can appear only with more than one column. For row 1 with
     * columns 1 to 2 it stays hidden; with columns 1 to 3, the last entry sits at the maximum and
     * the button shows.
     */
    private void checkRollBack() {
        if (PreviewController.getInstance().isEnabled()) {
            boolean isBreak = false;
            List<StitchImgBean.ImagesBean> stitchList = mStitchData.getImages();
            StitchImgBean.ImagesBean lastImgBean = null;
            if (stitchList != null) {
                int maxColumn = 0;
                int maxRow = 0;
                for (int i = 0; i < stitchList.size(); i++) {
                    StitchImgBean.ImagesBean imagesBean = stitchList.get(i);
                    if (imagesBean != null) {
                        int column = imagesBean.getColumn();
                        int row = imagesBean.getRow();
                        if (maxColumn < column) {
                            maxColumn = column;
                        }
                        if (maxRow < row) {
                            maxRow = row;
                        }
                        if (i == stitchList.size() - 1) {
                            lastImgBean = imagesBean;
                        }
                    }
                }
                // 只有多于一列时才可能回退
                if (maxColumn > 1) {
                    // 只拍了第一行前两张时不展示回退
                    if (lastImgBean == null || (maxColumn == lastImgBean.getColumn() && maxRow == lastImgBean.getRow()) && !(maxColumn == 2 && maxRow == 1)
                            || (!(maxColumn == 2 && lastImgBean.getRow() == 1))) {
                        isBreak = true;
                    }
                }
            }
            if (tvBack != null) {
                tvBack.setVisibility(isBreak ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 根据已拍数据确定下一次拍摄方向
     */
    private void analysisContinueDirection() {
        // Finds the largest row and column and the last entry. A single column sets
        // mVerticalBreak. Otherwise, a last entry at the largest row and column continues sideways
        // (right when orientation is 1, left otherwise), and any other last entry continues down.
        // For example, columns 1 to 3 in row 1 with the last entry at row 2, column 2 gives down.
        List<StitchImgBean.ImagesBean> stitchList = mStitchData.getImages();
        StitchImgBean.ImagesBean lastImgBean = null;
        int maxColumn = 0;
        int maxRow = 0;
        for (int i = 0; i < stitchList.size(); i++) {
            StitchImgBean.ImagesBean imagesBean = stitchList.get(i);
            if (imagesBean != null) {
                int column = imagesBean.getColumn();
                int row = imagesBean.getRow();
                if (maxColumn < column) {
                    maxColumn = column;
                }
                if (maxRow < row) {
                    maxRow = row;
                }
                if (i == stitchList.size() - 1) {
                    lastImgBean = imagesBean;
                }
            }
        }
        if (maxColumn <= 1) {
            // 只有单列时为垂直非对齐状态
            mVerticalBreak = true;
        } else if (lastImgBean != null) {
            if (maxColumn == lastImgBean.getColumn() && maxRow == lastImgBean.getRow()) {
                if (mStitchData.getOrientation() == 1) {
                    mDirection = "stitch_camera_right";
                } else {
                    mDirection = "stitch_camera_left";
                }
            } else {
                mDirection = "stitch_camera_down";
            }
        }
    }

    /**
     * Drops entries whose image field is one of the three direction strings instead of a file
     * path, and stores the remaining entries in a new list on mStitchData.
     */
    private void convertStitchData() {
        if (mStitchData != null) {
            List<StitchImgBean.ImagesBean> stitchList = mStitchData.getImages();
            if (stitchList != null) {
                List<StitchImgBean.ImagesBean> newList = new ArrayList<>();
                for (int i = 0; i < stitchList.size(); i++) {
                    StitchImgBean.ImagesBean imagesBean = stitchList.get(i);
                    if (imagesBean != null && !(TextUtils.equals(imagesBean.getImage(), "stitch_camera_down")
                            || TextUtils.equals(imagesBean.getImage(), "stitch_camera_left")
                            || TextUtils.equals(imagesBean.getImage(), "stitch_camera_right"))) {
                        newList.add(imagesBean);
                    }
                }
                // 重置新的集合
                mStitchData.setImages(newList);
            }
        }
    }

    /**
     * No-op when panorama preview is disabled; isFile true shows the stored result, and false
     * builds a new panorama from imgPath.
     */
    private void checkPanoramaShow(boolean isFile, String imgPath, boolean isPreviewPicShow) {
        if (PreviewController.getInstance().isEnabled()) {
            if (isFile) {
                checkPanoramaFileShow(isPreviewPicShow);
            } else {
                checkPanoramaWithCreate(imgPath);
            }
        }
    }

    /**
     * Ignored while a build is running, so no build is started for a photo taken meanwhile. The
     * in-progress flag is set before compression starts, and mPanoramaPosition records the count
     * including the new photo. The compressed file path reaches PanoramaRunnable through
     * mCompressFilePath.
     */
    private void checkPanoramaWithCreate(String imgPath) {
        if (!getPanoramaStitchStatus()) {
            // 处于检测状态中
            resetPanoramaChecking(false);
            if (imagesBeans != null) {
                mPanoramaPosition = imagesBeans.size();
                // 压缩图片后生成全景图
                ImageCompressUtil.compress(getApplicationContext(), imgPath, mBusinessDataId, new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 此时展示loading图片
                        loadPanoramaLoadingOrErrorImg(true);
                    }

                    @Override
                    public void onSuccess(File compressFile) {
                        if (compressFile != null && compressFile.exists()) {
                            mCompressFilePath = compressFile.getAbsolutePath();
                            // The executor is null after onDestroy, so a compression that finishes
                            // later starts no build.
                            if (mPanoramaExeService != null) {
                                mPanoramaExeService.submit(mPanoramaRunnable);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩失败展示错误图片，结束处理状态
                        loadPanoramaLoadingOrErrorImg(false);
                        resetPanoramaChecking(true);
                    }
                });
            }
        }
    }

    /**
     * Registers this activity with CameraManager for picture and orientation callbacks and with
     * the surface holder, whose surfaceCreated opens the camera; the touch layer drives
     * tap-to-focus.
     */
    @Override
    protected void bindListener() {
        CameraManager.getInstance().setPictureCallback((PictureCallbackListener) this);
        SurfaceHolder surfaceHolder = svCamera.getHolder();
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(this);
        CameraManager.getInstance().setSurfaceHolder(surfaceHolder);
        CameraManager.getInstance().getHelper(this).setOrientationListener(this);
        btnFlash.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        ivTiltSetting.setOnClickListener(this);
        ivBlurrySetting.setOnClickListener(this);
        mBtnTiltHelper.setOnClickListener(this);
        mBtnBlurryHelper.setOnClickListener(this);
        cameraPhoto.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        layoutFocus.setOnTouchListener(onTouchListener);
        mBtnHelper.setOnClickListener(this);
        ivStitchHelper.setOnClickListener(this);
        ivStitchSetting.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        ivPanorama.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * The gyro helper listens only while the activity is in the foreground, and the navigation
     * flags are applied again on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (parallelViewHelper != null) {
            parallelViewHelper.register(false);
        }
        hideNavigation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (parallelViewHelper != null) {
            parallelViewHelper.unregister();
        }
    }

    /**
     * The flag value is set only when a navigation bar is detected; otherwise it stays 0 and
     * hideNavigation does nothing.
     */
    public void initNavigation() {
        if (DensityUtils.hasNavigationBar(getApplicationContext())) {
            mHideNavigationFlag = 5894;
            hideNavigation();
        }
    }

    private void hideNavigation() {
        if (mDecorView != null && mHideNavigationFlag != 0) {
            mDecorView.setSystemUiVisibility(mHideNavigationFlag);
        }
    }

    /**
     * getRealSize reports the whole display, including system bar areas. The activity is locked to
     * portrait, so changeCameraParamsWithConfig normally takes its portrait branch.
     */
    private void createFullAndDisplay() {
        // 全屏显示和保持常亮
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        mScreenHeight = size.y;
        mScreenWidth = size.x;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns the largest recorded row, or 0 with no data. For the thumbnail, a single-column grid
     * shooting down also counts the row about to be taken: rows 1 to 2 in column 1 give 3.
     */
    private int getMaxRowOfStitch(boolean isThumCheck) {
        int candidateRow = 0;
        int candidateColumn = 0;
        if (mStitchData != null) {
            List<StitchImgBean.ImagesBean> stitchList = mStitchData.getImages();
            if (stitchList != null) {
                for (int i = 0; i < stitchList.size(); i++) {
                    StitchImgBean.ImagesBean imagesBean = stitchList.get(i);
                    if (imagesBean != null) {
                        int row = imagesBean.getRow();
                        int column = imagesBean.getColumn();
                        if (row > candidateRow) {
                            candidateRow = row;
                        }
                        if (column > candidateColumn) {
                            candidateColumn = column;
                        }
                    }
                }
            }
        }
        // 缩略图检查时，单列向下拍摄需要多算一行
        if (isThumCheck && TextUtils.equals(mDirection, "stitch_camera_down") && (candidateColumn == 1)) {
            return candidateRow + 1;
        }
        return candidateRow;
    }

    /**
     * 计算下一张图片的位置
     *
     * @param direction    1 向下，2 向右，3 向左
     * @param locationType 300 返回列，其它返回行
     * @return 位置，无法计算时返回-1
     */
    private int getCurrentStitchLocation(int direction, int locationType) {
        // Works from the list before the new photo is added; with no usable entries, maxRow stays
        // 0 and -1 is returned. Row 1 with columns 1 to 2, going right or left, gives column 3,
        // row 1. Column 1 with rows 1 to 2, going down, gives column 1, row 3. A last entry at row
        // 1, column 3 in a 3-column grid, going down, gives column 3, row 2.
        if (mStitchData != null) {
            List<StitchImgBean.ImagesBean> stitchList = mStitchData.getImages();
            if (stitchList != null) {
                StitchImgBean.ImagesBean lastImgBean = null;
                int maxRow = 0;
                int maxColumn = 0;
                for (int i = 0; i < stitchList.size(); i++) {
                    StitchImgBean.ImagesBean imagesBean = stitchList.get(i);
                    if (imagesBean != null) {
                        int row = imagesBean.getRow();
                        int column = imagesBean.getColumn();
                        if (row > maxRow) {
                            maxRow = row;
                        }
                        if (column > maxColumn) {
                            maxColumn = column;
                        }
                        if (i == stitchList.size() - 1) {
                            lastImgBean = imagesBean;
                        }
                    }
                }
                if (maxRow != 0 && maxColumn != 0 && lastImgBean != null) {
                    if (direction == 1) {
                        // 向下：列不变（单列时为1），行加一
                        if (locationType == 300) {
                            return maxColumn != 1 ? lastImgBean.getColumn() : 1;
                        }
                        return lastImgBean.getRow() + 1;
                    }
                    if (direction == 2 || direction == 3) {
                        // 水平：新增一列，位于第一行
                        if (locationType == 300) {
                            return maxColumn + 1;
                        }
                        return 1;
                    }
                    return -1;
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * 引导页面相关数据，只提供非第一次拼接的拍摄展示
     */
    private void initGuideShow() {
        // The Y offset range is set in every session, but guides and reference features are loaded
        // only after the first shot; the direction string picks which guide.
        changeOffsetRangeOfY(mFirstCamera, mDirection);
        if (!mFirstCamera) {
            if (TextUtils.equals(mDirection, "stitch_camera_right")) {
                // 列提示: 先展示向右的引导
                showGuide(2);
            } else if (TextUtils.equals(mDirection, "stitch_camera_down")) {
                // 行提示
                showGuide(1);
            } else {
                // 列提示：使用向左的提示
                showGuide(3);
            }
        }
    }

    /**
     * Shooting down allows a Y offset range of 45; every other case allows 30.
     */
    private void changeOffsetRangeOfY(boolean isFirst, String direction) {
        if (parallelViewHelper != null) {
            if (isFirst) {
                parallelViewHelper.setOffsetRangeOfY(30);
            } else {
                if (TextUtils.equals(direction, "stitch_camera_down")) {
                    parallelViewHelper.setOffsetRangeOfY(45);
                } else {
                    parallelViewHelper.setOffsetRangeOfY(30);
                }
            }
        }
    }

    /**
     * Codes 1, 2 and 3 mean down, right and left. The thumbnail runs left to right for right and
     * right to left for left, and when shooting down it runs left to right only when orientation
     * is 1.
     */
    private void showGuide(int showGuideStatus) {
        switch (showGuideStatus) {
            case 1:
                // 行提示
                showGuideView(1);
                showStitchThumb(mStitchData.getOrientation() == 1);
                break;
            case 2:
                // 列提示: 先展示向右的引导
                showGuideView(2);
                showStitchThumb(true);
                break;
            case 3:
                // 列提示 展示向左的引导
                showGuideView(3);
                showStitchThumb(false);
                break;
        }
    }

    /**
     * Picks the reference image: the last entry when shooting down, or the row-1 entry with the
     * largest column when shooting sideways. With equal columns the earliest entry wins, because
     * the comparison is strict. For example, row 1 with columns 1 to 3 plus row 2, column 3 gives
     * the row-1, column-3 image for a sideways shot.
     */
    private void showGuideView(int showGuideStatus) {
        List<StitchImgBean.ImagesBean> temp;
        int maxColumn;
        String maxName;
        if (mStitchData != null && mStitchData.getImages() != null) {
            switch (showGuideStatus) {
                case 1:
                    // 行提示
                    temp = mStitchData.getImages();
                    maxName = null;
                    for (int i = 0; i < temp.size(); i++) {
                        if (i == temp.size() - 1) {
                            final StitchImgBean.ImagesBean tempImg = temp.get(i);
                            if (tempImg != null) {
                                maxName = tempImg.getImage();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(maxName)) {
                        initImagePath(maxName, 1);
                    }
                    break;
                case 2:
                    // 列提示: 先展示向右的引导
                    temp = mStitchData.getImages();
                    maxColumn = 0;
                    maxName = null;
                    for (int i = 0; i < temp.size(); i++) {
                        final StitchImgBean.ImagesBean tempImg = temp.get(i);
                        if (tempImg != null) {
                            if (tempImg.getColumn() > maxColumn && tempImg.getRow() == 1) {
                                maxColumn = tempImg.getColumn();
                                maxName = tempImg.getImage();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(maxName)) {
                        initImagePath(maxName, 2);
                    }
                    break;
                case 3:
                    // 列提示 展示向左的引导
                    temp = mStitchData.getImages();
                    maxColumn = 0;
                    maxName = null;
                    for (int i = 0; i < temp.size(); i++) {
                        final StitchImgBean.ImagesBean tempImg = temp.get(i);
                        if (tempImg != null) {
                            if (tempImg.getColumn() > maxColumn && tempImg.getRow() == 1) {
                                maxColumn = tempImg.getColumn();
                                maxName = tempImg.getImage();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(maxName)) {
                        initImagePath(maxName, 3);
                    }
                    break;
            }
        }
    }

    /**
     * Shows one more cell than there are recorded photos, for the shot about to be taken, over the
     * row count from getMaxRowOfStitch(true).
     */
    private void showStitchThumb(boolean isLeftToRight) {
        if (stvThumb != null && mStitchData != null && mStitchData.getImages() != null) {
            int row = getMaxRowOfStitch(true);
            stvThumb.setDataShow(mStitchData.getImages().size() + 1, row, isLeftToRight);
        }
    }

    /**
     * Maps the guide direction to a check direction for checkimage and a feature direction for
     * getfeaturedata: down gives 2 and 3, right gives 0 and 1, left gives 1 and 0. If the file is
     * missing, it returns after setting checkDirection and leaves mPreviewFeature as it was;
     * otherwise frame checks start only when getfeaturedata returns true.
     */
    private void initImagePath(String imagePath, int direction) {
        int featureDirection;
        if (direction == 1) {
            checkDirection = 2;
            featureDirection = 3;
        } else if (direction == 2) {
            checkDirection = 0;
            featureDirection = 1;
        } else {
            checkDirection = 1;
            featureDirection = 0;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (!file.exists()) {
                return;
            }
            Mat exampleImg = Imgcodecs.imread(imagePath);
            mPreviewFeature = AlgorithmNativeCarrier.getfeaturedata(exampleImg, featureDirection, CUT_SIZE, COMPRESS_SIZE);
            exampleImg.release();
            // 重置预览帧回调
            resetPreviewCallback();
        }
    }

    /**
     * 相机回调
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The bytes are handed over through a field and processed on the single-thread camera
        // executor, so the callback returns at once.
        mCameraBytes = data;
        if (mCameraExeService != null) {
            mCameraExeService.submit(mCameraRunnable);
        }
    }

    /**
     * Colours the focus frame by the outcome, then clears it after 500 ms.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (viewFocus != null) {
            if (success) {
                viewFocus.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_focus_focused));
            } else {
                viewFocus.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_focus_failed));
            }
            // 在500ms后关闭焦点
            setFocusView();
        }
    }

    /**
     * Each call posts to a new Handler on the calling thread's looper, so each focus result clears
     * the frame 500 ms after its own call.
     */
    public void setFocusView() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewFocus != null) {
                    viewFocus.setBackground(null);
                }
            }
        }, 500);
    }

    // ==========================相机拍摄相关START==============================
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 查找后置摄像头
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The loop does not stop at the first match, so the last back-facing camera index is kept;
        // with none, index 0 is used.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCameraId = i;
            }
        }

        // 开启相机
        mCamera = CameraManager.getInstance().openCamera(mCameraId);
        // Parameters are applied before the preview is attached and started. Any failure is only
        // printed, and the orientation helper is enabled even when no camera opened.
        try {
            if (mCamera != null) {
                // 设置display and camera
                setCameraAndDisplay(svCamera.getWidth(), svCamera.getHeight());
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
            CameraManager.getInstance().getHelper(this).enable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A size change re-applies parameters for the new surface and registers for preview frames
     * again.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setCameraAndDisplay(width, height);
        // 重置预览帧回调
        resetPreviewCallback();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onOrientationChanged(int orientation) {
        // 根据设备方向设置图片旋转角度
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);

        // 取最接近的90度倍数
        int degrees = (orientation + 45) / 90 * 90;
        // Rounds the sensor angle to the nearest multiple of 90: 50 gives 90 and 340 gives 360.
        // For a back camera mounted at 90, 360 gives (90 + 360) % 360 = 90.
        int rotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - degrees + 360) % 360;
        } else {
            rotation = (info.orientation + degrees) % 360;
        }

        // Only the JPEG rotation changes; on failure the error is logged and the previous rotation
        // stays.
        if (mCamera != null) {
            Camera.Parameters parameters = null;
            try {
                parameters = mCamera.getParameters();
                parameters.setRotation(rotation);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                KLog.d("camera params error of orientation", e.toString());
            }
        }

    }

    @Override
    public void onOrientationError() {
    }

    // 根据屏幕方向设置相机参数
    private void changeCameraParamsWithConfig(Camera.Parameters params) {
        // Sets display rotation from the screen orientation, JPEG quality 100 on the parameters,
        // and continuous-picture focus when supported; the caller applies the parameters with
        // setParameters.
        if (mCamera != null) {
            int cameraType = getResources().getConfiguration().orientation;
            if (cameraType != Configuration.ORIENTATION_LANDSCAPE) {
                params.set("orientation", "portrait");
                mCamera.setDisplayOrientation(90);
            } else {
                params.set("orientation", "landscape");
                mCamera.setDisplayOrientation(0);
            }
            params.setJpegQuality(100);
            // 设置连续自动聚焦
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // 焦点复原
            mCamera.cancelAutoFocus();
        }
    }

    /**
     * 使用高清配置设置拍摄和预览尺寸
     */
    private void checkHDLevelParamsSetting(Camera.Parameters parameters, CameraSizeConfig config) {
        // Takes both sizes from the selected config, derives mQuality from the picture size, and
        // stretches the SurfaceView to the preview aspect.
        parameters.setPictureSize(config.getPictureSize().width, config.getPictureSize().height);
        parameters.setPreviewSize(config.getPreviewSize().width, config.getPreviewSize().height);
        checkQualityWithDynamicOfLevel(config.getPictureSize().width, config.getPictureSize().height);
        // 调整surface的大小，使其可以自适应预览尺寸
        changeSurfaceParamsForLevel(config);
    }

    /**
     * 根据屏幕和预览尺寸选择匹配的拍摄和预览尺寸
     */
    private void checkMatchParamsSetting(int width, int height, Camera.Parameters parameters, List<Camera.Size> pictureSizeList, List<Camera.Size> previewSizeList) {
        // 获取预览和拍摄都支持的尺寸，用来保持预览和拍摄尺寸一致
        Camera.Size optimalPicSize = CameraSizeUtil.findBestSize(previewSizeList, pictureSizeList, mScreenWidth, mScreenHeight);
        // The first choice is a size both lists support, used for picture and preview alike.
        // Otherwise the picture size is found from the screen size (or the surface size when the
        // screen size is unknown), then by screen width, and the preview is chosen by the
        // surface's long-over-short ratio: 1080×2160 gives 2.0. Either way the SurfaceView is
        // reset to full screen.
        if (optimalPicSize != null) {
            parameters.setPictureSize(optimalPicSize.width, optimalPicSize.height);
            parameters.setPreviewSize(optimalPicSize.width, optimalPicSize.height);
            checkQualityWithDynamicOfLevel(optimalPicSize.width, optimalPicSize.height);
        } else {
            // 默认属性设置
            optimalPicSize = 0 == mScreenWidth || 0 == mScreenHeight ? CameraSizeUtil.findSizeInScreen(pictureSizeList, width, height) :
                    CameraSizeUtil.findSizeInScreen(pictureSizeList, mScreenWidth, mScreenHeight);
            // 如果一次找不到，则进行二次寻找，找到合适的宽度
            if (optimalPicSize != null) {
                parameters.setPictureSize(optimalPicSize.width, optimalPicSize.height);
            } else {
                // 寻找指定宽度的图片
                int findIndex = CameraSizeUtil.findIndexByWidth(pictureSizeList, getResources().getDisplayMetrics().widthPixels);
                if (findIndex != -1) {
                    // 获取最合适宽度的图片
                    parameters.setPictureSize(pictureSizeList.get(findIndex).width, pictureSizeList.get(findIndex).height);
                }
            }
            // 寻找宽高比例最接近的预览尺寸
            Camera.Size previewSize = width > height ? CameraSizeUtil.findSizeByRatio(previewSizeList, (float) width / height)
                    : CameraSizeUtil.findSizeByRatio(previewSizeList, (float) height / width);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            Camera.Size targetPictureSize = parameters.getPictureSize();
            if (targetPictureSize != null) {
                checkQualityWithDynamicOfLevel(targetPictureSize.width, targetPictureSize.height);
            } else {
                // 默认最高质量100
                mQuality = 100;
            }
        }
        // 调整surface的大小，还原大小
        resetSurfaceParams();
    }

    /**
     * 设定顶级参数，使用最大的拍摄尺寸和预览尺寸
     */
    private void checkTopParamsSetting(Camera.Parameters parameters, List<Camera.Size> pictureSizeList, List<Camera.Size> previewSizeList) {
        // 使用该配置添加参数
        Camera.Size pictureParamsSize = pictureSizeList.get(0);
        // Picks the widest picture and preview sizes, keeping the first on ties, and applies them
        // itself. An empty list throws from get(0), which the callers in setCameraAndDisplay
        // catch.
        for (int i = 0; i < pictureSizeList.size(); i++) {
            if (pictureSizeList.get(i).width > pictureParamsSize.width) {
                pictureParamsSize = pictureSizeList.get(i);
            }
        }
        parameters.setPictureSize(pictureParamsSize.width, pictureParamsSize.height);

        Camera.Size previewParamsSize = previewSizeList.get(0);
        // 配置尺寸
        for (int i = 0; i < previewSizeList.size(); i++) {
            if (previewSizeList.get(i).width > previewParamsSize.width) {
                previewParamsSize = previewSizeList.get(i);
            }
        }
        parameters.setPreviewSize(previewParamsSize.width, previewParamsSize.height);
        mCamera.setParameters(parameters);
        // 根据尺寸调整压缩质量
        checkQualityWithDynamicOfLevel(pictureParamsSize.width, pictureParamsSize.height);
        // 调整surface的大小，还原大小
        resetSurfaceParams();
    }

    /**
     * Larger pictures get lower JPEG quality: 5000×5000 or more gives 80, 4032×3024 gives 90,
     * 3264×2448 gives 95 and 1920×1080 gives 100. Both dimensions must reach a tier, so 6000×4000
     * gets 90.
     */
    private void checkQualityWithDynamicOfLevel(int width, int height) {
        // 分级像素修改质量，分辨率越高压缩质量越低
        if (width >= 5000 && height >= 5000) {
            mQuality = 80;
        } else if (width >= 4000 && height >= 3000) {
            mQuality = 90;
        } else if (width >= 3000 && height >= 2000) {
            mQuality = 95;
        } else {
            mQuality = 100;
        }
    }

    /**
     * 调整surface的大小，使其按预览比例展示
     */
    private void changeSurfaceParamsForLevel(CameraSizeConfig config) {
        // Keeps the screen width and sets the height from the preview aspect, reading preview
        // sizes as landscape. A 1920×1080 preview on a 1080-wide screen gives 1080 × 1920 / 1080 =
        // 1920; integer division truncates.
        if (svCamera != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) svCamera.getLayoutParams();
            // 获取当前的宽高比例
            params.width = mScreenWidth;
            params.height = mScreenWidth * config.getPreviewSize().width / config.getPreviewSize().height;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            svCamera.setLayoutParams(params);
        }
    }

    /**
     * 还原surface的大小
     */
    private void resetSurfaceParams() {
        // Restores a full-screen surface; skipped while the screen size is unknown.
        if (svCamera != null && mScreenWidth != 0 && mScreenHeight != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) svCamera.getLayoutParams();
            params.width = mScreenWidth;
            params.height = mScreenHeight;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            svCamera.setLayoutParams(params);
        }
    }

    /**
     * Frames are sized by the preview size, falling back to the picture size; if neither is
     * available, the previous values stay.
     */
    private void initMatConfig(Camera.Parameters parameters) {
        if (parameters != null) {
            Camera.Size previewSize = parameters.getPreviewSize();
            if (previewSize != null) {
                matWidth = previewSize.width;
                matHeight = previewSize.height;
            } else {
                Camera.Size pictureSize = parameters.getPictureSize();
                if (pictureSize != null) {
                    matWidth = pictureSize.width;
                    matHeight = pictureSize.height;
                }
            }
        }
    }

    /**
     * Chooses the HD config when selectConfig returns sizes whose picture is at least as large as
     * the preview in both dimensions, and otherwise matching sizes. If setParameters rejects the
     * result, the HD path falls back to matching sizes and the matching path to the largest sizes.
     * If the matching fallback also fails, the largest sizes are tried last, and a failure there
     * is only logged.
     */
    public void setCameraAndDisplay(int width, int height) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // 获取设备支持的图片和预览的尺寸列表
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

            // 过滤后的尺寸
            List<Camera.Size> pictureSizeList = CameraSizeUtil.filterSizes(pictureSizes);
            List<Camera.Size> previewSizeList = CameraSizeUtil.filterSizes(previewSizes);
            // 根据压缩等级选择高清配置，为null时使用默认配置
            boolean isHdLevel = false;
            CameraSizeConfig cameraSizeConfig = CameraSizeUtil.selectConfig(previewSizeList, pictureSizeList, mScreenWidth, mScreenHeight, mCompressionLevel);
            if (cameraSizeConfig != null && cameraSizeConfig.getPictureSize() != null && cameraSizeConfig.getPreviewSize() != null && cameraSizeConfig.getPictureSize().width >= cameraSizeConfig.getPreviewSize().width
                    && cameraSizeConfig.getPictureSize().height >= cameraSizeConfig.getPreviewSize().height) {
                isHdLevel = true;
                // 设置为高清分辨率
                checkHDLevelParamsSetting(parameters, cameraSizeConfig);
            } else {
                // 默认配置，根据宽度筛选合适的尺寸
                checkMatchParamsSetting(width, height, parameters, pictureSizeList, previewSizeList);
            }
            changeCameraParamsWithConfig(parameters);
            // 记录预览帧的尺寸
            initMatConfig(parameters);
            try {
                mCamera.setParameters(parameters);
            } catch (Exception err) {
                // Records whether the largest-size setting was already tried, so the outer catch
                // does not try it a second time.
                boolean isFinalCheckSetting = false;
                try {
                    if (isHdLevel) {
                        // 高清配置设置失败时，恢复为默认配置
                        checkMatchParamsSetting(width, height, parameters, pictureSizeList, previewSizeList);
                        mCamera.setParameters(parameters);
                    } else {
                        // 默认配置失败时，使用顶级配置
                        isFinalCheckSetting = true;
                        checkTopParamsSetting(parameters, pictureSizeList, previewSizeList);
                        isFinalCheckSetting = true;
                    }
                    initMatConfig(parameters);
                } catch (Exception e) {
                    if (!isFinalCheckSetting) {
                        try {
                            checkTopParamsSetting(parameters, pictureSizeList, previewSizeList);
                            initMatConfig(parameters);
                        } catch (Exception finalError) {
                            KLog.d("camera params final error with top params");
                        }
                    } else {
                        KLog.d("camera params error with top params");
                    }
                }
            }
        }
    }

    /**
     * 重置预览帧回调
     */
    private void resetPreviewCallback() {
        // Registers for preview frames; called after parameter changes and after reference
        // features load.
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
        }
    }


    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Frames are skipped while a check is running, before reference features load, and while
        // the preview size is unknown. The first width×height bytes fill a single-channel Mat,
        // which is turned 90 degrees to match the portrait screen before the worker checks it.
        if (!mIsChecking && mPreviewFeature && matWidth != 0 && matHeight != 0) {
            if (!getPanoramaStitchStatus()) {
                // 设定默认属性为检测状态
                mIsChecking = true;
                Mat algoMat = new Mat(matHeight, matWidth, CvType.CV_8UC1);
                algoMat.put(0, 0, bytes);
                // 旋转90度
                mYuv = ImageUtil.rotateMat(algoMat, 90.0);
                if (mExeService != null) {
                    mExeService.submit(mCheckRunnable);
                }
            } else {
                // While a panorama is being built, no frame is checked and the match view is
                // updated with a null result.
                invalidateMatchStitchInfo(null);
            }
        }
    }
    // ==========================相机拍摄相关END==============================

    @Override
    public void onClick(View v) {
        // A tap that closes the settings panel does nothing else for the flash, finish, shutter
        // and main help buttons.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.iv_panorama) {
                // 展示全景图查看
                List<String> urls = new ArrayList<>();
                // Falls back to the error image name when the last panorama file is missing.
                File file = new File(mPanoramaImgPath);
                urls.add(file.exists() ? mPanoramaImgPath : "Stitch_panorama_error.jpg");
                ImagePreviewUtil.openPreview(this, urls, 120);
            } else if (id == R.id.tv_back_panorama) {
                // 检查是否处于检测中
                if (!getPanoramaStitchStatus() && !ClickFilter.isFastClick(R.id.tv_back_panorama, 1000)) {
                    // 判定全景图回退
                    int status = AlgorithmNativeCarrier.rollBack(imagesBeans.size() - 1);
                    // rollBack gets the index of the last photo (3 of 4), and status 0 means
                    // success. The panorama path is taken before the last entry is removed,
                    // because it depends on the photo count. Guides, preview and button are then
                    // refreshed for the shorter list before the old files are deleted.
                    if (status == 0) {
                        // 回退成功，先记录当前全景图路径
                        String rollbackPanoramaPath = checkCurrentPanorama();
                        // 移除最后一张图片并获取其路径
                        String rollBackPath = backOperaPanorama();
                        initGuideShow();
                        checkPanoramaShow(true, null, false);
                        checkRollBack();
                        // 删除回退的文件
                        StitchPathUtil.deletePanorama(rollbackPanoramaPath, true, mBusinessDataId, getApplicationContext());
                        ImageCacheManager.getInstance(getApplicationContext()).deleteImage(rollBackPath, false, mBusinessDataId);
                    } else {
                        ToastUtil.show(getApplicationContext(), getString(R.string.string_roll_back_failed));
                    }
                }
            } else if (id == R.id.btn_flash) {
                // The icon reflects the state before the toggle; the flash mode is then applied to
                // the camera.
                if (!checkAndCloseSetting()) {
                    if (mIsOpenFlashLamp) {
                        btnFlash.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_flash_close));
                    } else {
                        btnFlash.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_flash_icon));
                    }
                    mIsOpenFlashLamp = !mIsOpenFlashLamp;
                    if (mCamera != null) {
                        Camera.Parameters parameter = mCamera.getParameters();
                        if (null != parameter) {
                            if (mIsOpenFlashLamp) {
                                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            } else {
                                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            }
                            mCamera.setParameters(parameter);
                        }
                    }
                }
            } else if (id == R.id.activity_stitch_camera_tilt_switch) {
                // Enabling a check takes effect at once; disabling asks for confirmation, and both
                // dialog outcomes hide the navigation bar again.
                if (ivTiltSetting != null) {
                    if (!mIsOpenTilt) {
                        mIsOpenTilt = true;
                        setGyroTilt(true);
                        ivTiltSetting.setImageResource(R.drawable.ic_camera_setting_checked);
                    } else {
                        NormalDialog.newInstance().setTitle(getString(R.string.string_exam_title)).setContent(getString(R.string.stitch_close_tips))
                                .setOnConfirmListener(new NormalDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        mIsOpenTilt = false;
                                        ivTiltSetting.setImageResource(R.drawable.ic_camera_setting_unchecked);
                                        setGyroTilt(false);
                                        hiddenAndCenterGyroTips(true);
                                        hideNavigation();
                                    }
                                }).setOnCancelListener(new NormalDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // 取消时重新隐藏导航栏
                                hideNavigation();
                            }
                        }).setMargin(DimensionUtil.dp2px(StitchCameraActivity.this, 25.0f)).setOutCancel(false).show(getSupportFragmentManager());
                    }
                }
            } else if (id == R.id.activity_stitch_camera_blurry_switch) {
                if (ivBlurrySetting != null) {
                    if (!mIsOpenBlurry) {
                        mIsOpenBlurry = true;
                        setGyroBlurry(true);
                        ivBlurrySetting.setImageResource(R.drawable.ic_camera_setting_checked);
                    } else {
                        NormalDialog.newInstance().setTitle(getString(R.string.string_exam_title)).setContent(getString(R.string.stitch_close_tips))
                                .setOnConfirmListener(new NormalDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        mIsOpenBlurry = false;
                                        ivBlurrySetting.setImageResource(R.drawable.ic_camera_setting_unchecked);
                                        setGyroBlurry(false);
                                        hiddenAndCenterGyroTips(false);
                                        hideNavigation();
                                    }
                                }).setOnCancelListener(new NormalDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                hideNavigation();
                            }
                        }).setMargin(DimensionUtil.dp2px(StitchCameraActivity.this, 25.0f)).setOutCancel(false).show(getSupportFragmentManager());
                    }
                }
            } else if (id == R.id.activity_stitch_camera_stitch_switch) {
                // Only turning stitching off is handled; once it is off, the click does nothing.
                // Confirming enables the shutter, hides the panorama and rollback button, and
                // disables PreviewController, whose isEnabled gates the panorama loads and
                // rollback checks in this class.
                if (ivStitchSetting != null) {
                    if (mIsOpenStitch) {
                        NormalDialog.newInstance().setTitle(getString(R.string.string_close_stitch_title)).setContent(getString(R.string.string_close_stitch_content))
                                .setOnConfirmListener(new NormalDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        initOpenStitchPanorama(false);
                                        checkCameraEnable(true);
                                        gonePanoramaStitchImg();
                                        goneRollBackButton();
                                        PreviewController.getInstance().disable();
                                        hideNavigation();
                                    }
                                }).setOnCancelListener(new NormalDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                hideNavigation();
                            }
                        }).setMargin(DimensionUtil.dp2px(StitchCameraActivity.this, 25.0f)).setOutCancel(false).show(getSupportFragmentManager());
                    }
                }
            } else if (id == R.id.activity_stitch_camera_tilt_helper) {
                DialogUtil.showTiltHelp(this, true, true);
            } else if (id == R.id.activity_stitch_camera_blurry_helper) {
                DialogUtil.showBlurryHelp(this, true, true);
            } else if (id == R.id.activity_stitch_camera_stitch_helper) {
                DialogUtil.showStitchHelp(this, true, true);
            } else if (id == R.id.btn_finish) {
                // 检查设置栏目打开
                if (!checkAndCloseSetting()) {
                    backStitchDetail();
                }
            } else if (id == R.id.camera_photo) {
                // The shutter fires at most once per CAMERA_PHOTO_DELAY milliseconds, and not on a
                // tap that closes the settings panel.
                if (!checkAndCloseSetting() && !ClickFilter.isFastClick(R.id.camera_photo, CAMERA_PHOTO_DELAY)) {
                    takePhoto();
                }
            } else if (id == R.id.activity_stitch_camera_setting) {
                checkSettingShow();
            } else if (id == R.id.activity_stitch_camera_helper) {
                // The help dialog differs between the first shot and later guided shots.
                if (!checkAndCloseSetting() && !ClickFilter.isFastClick(R.id.activity_stitch_camera_helper, 500)) {
                    if (mFirstCamera) {
                        // 提供说明检测帮助
                        DialogUtil.showFirstCameraHelp(this, true, true);
                    } else {
                        // 提供指南帮助
                        DialogUtil.showGuideHelp(this, true, true);
                    }
                }
            }
        }
    }

    /**
     * Path of the panorama for the current photo count, or null without data.
     */
    private String checkCurrentPanorama() {
        if (mStitchData != null) {
            List<StitchImgBean.ImagesBean> stitchList = mStitchData.getImages();
            if (stitchList != null) {
                return StitchPathUtil.getPanoramaPath(getApplicationContext(), mBusinessDataId, "panoramaRid", mPos, mRows, stitchList.size());
            }
        }
        return null;
    }

    /**
     * Disabling tilt hides its tip and recentres the centre icon with margins of half the free
     * space: a 120-pixel icon on a 1080-wide screen gets a left margin of 480. Disabling blur only
     * hides the shake tip.
     */
    private void hiddenAndCenterGyroTips(boolean isTilt) {
        if (ivTiltTip != null && ivShakeTip != null && ivGyroCenter != null) {
            if (isTilt) {
                // 隐藏掉角度过大异常
                ivTiltTip.setVisibility(View.GONE);
                // 中心点恢复为居中
                int top = (DensityUtils.getScreenHeight(getApplicationContext()) - ivGyroCenter.getHeight()) / 2;
                int left = (DensityUtils.getScreenWidth(getApplicationContext()) - ivGyroCenter.getWidth()) / 2;
                ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ivGyroCenter.getLayoutParams());
                margin.setMargins(left, top, 0, 0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(margin);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                ivGyroCenter.setLayoutParams(params);
            } else {
                // 隐藏模糊提示
                ivShakeTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The shutter image and enabled state change together, so a disabled shutter also ignores
     * clicks.
     */
    private void checkCameraEnable(boolean isPhoto) {
        if (cameraPhoto != null) {
            cameraPhoto.setImageResource(isPhoto ? R.drawable.pic_camera_available : R.drawable.pic_camera_unavailable);
            cameraPhoto.setEnabled(isPhoto);
        }
    }

    /**
     * Returns true when the panel was open and has now been closed, telling the caller to skip its
     * own action.
     */
    private boolean checkAndCloseSetting() {
        if (mIsOpenSetting) {
            checkSettingShow();
            return true;
        }
        return false;
    }

    /**
     * For a first shot, the stitch row and its divider are hidden and the panel height is set to
     * 90 dp before showing it.
     */
    private void checkSettingShow() {
        if (mSettingLayout != null) {
            if (!mIsOpenSetting) {
                // 需要重置高度
                if (mFirstCamera && layoutStitchSetting != null && tvLineStitch != null) {
                    tvLineStitch.setVisibility(View.GONE);
                    layoutStitchSetting.setVisibility(View.GONE);
                    ViewGroup.LayoutParams params = mSettingLayout.getLayoutParams();
                    params.height = DensityUtils.dpToPx(StitchCameraActivity.this, 90.0f);
                    mSettingLayout.setLayoutParams(params);
                }
                mSettingLayout.setVisibility(View.VISIBLE);
            } else {
                mSettingLayout.setVisibility(View.GONE);
            }
            mIsOpenSetting = !mIsOpenSetting;
        }
    }

    private void setGyroTilt(boolean isTilt) {
        if (parallelViewHelper != null) {
            parallelViewHelper.setTiltEnable(isTilt);
        }
    }

    private void setGyroBlurry(boolean isBlurry) {
        if (parallelViewHelper != null) {
            parallelViewHelper.setBlurryEnable(isBlurry);
        }
    }

    /**
     * Levels of 1 and below become 2 (0 gives 2); higher levels are kept.
     */
    private void checkCompressWithNoGyroSetting() {
        // 压缩级别不高于1时提升为2
        if (mCompressionLevel <= 1) {
            mCompressionLevel = 2;
        }
    }


    /**
     * The result arrives in onPictureTaken, because bindListener registered this activity as
     * CameraManager's picture callback.
     */
    private void takePhoto() {
        CameraManager.getInstance().takePicture();
    }

    /**
     * The handler is dropped first so results from running workers are discarded; camera resources
     * are then released and the executors shut down, and shutdown lets already queued tasks
     * finish.
     */
    @Override
    protected void onDestroy() {
        PreviewController.getInstance().clearPreviewView();
        cancelSnapHandler();
        CameraManager.getInstance().getHelper(this).disable();
        CameraManager.getInstance().release();
        releaseCamera();
        if (mCameraExeService != null) {
            mCameraExeService.shutdown();
            mCameraExeService = null;
        }
        if (mExeService != null) {
            mExeService.shutdown();
            mExeService = null;
        }
        if (mPanoramaExeService != null) {
            mPanoramaExeService.shutdown();
            mPanoramaExeService = null;
        }
        super.onDestroy();
    }

    /**
     * Detaches the surface and the preview callback before release; errors are only printed.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(null);
                mCamera.setPreviewCallback(null);
                mCamera.lock();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes pending messages and nulls the field, which notifySnapMessage checks.
     */
    private void cancelSnapHandler() {
        if (mSnapHandler != null) {
            mSnapHandler.removeCallbacksAndMessages(null);
            mSnapHandler = null;
        }
    }

    /**
     * 移除最后一张拼接图片，返回其路径
     */
    private String backOperaPanorama() {
        // With an empty list, nothing changes and null is returned; otherwise the last entry is
        // removed and the next direction is recomputed from what is left.
        String backImgPath = null;
        if (mStitchData != null) {
            List<StitchImgBean.ImagesBean> imgList = mStitchData.getImages();
            if (imgList != null && imgList.size() > 0) {
                StitchImgBean.ImagesBean imagesBean = imgList.get(imgList.size() - 1);
                if (imagesBean != null) {
                    backImgPath = imagesBean.getImage();
                }
                // 移除当前图片
                imgList.remove(imgList.size() - 1);
                // 校验当前方向
                analysisContinueDirection();
            }
        }
        return backImgPath;
    }

    // ==========================================START 跳转相关==============================

    @Override
    public void onBackPressed() {
        // Back returns the current data, like the finish button.
        backStitchDetail();
    }

    /**
     * Returns the updated StitchImgBean under result code 65; backStitchDetailForFirst does the
     * same with 49.
     */
    private void backStitchDetail() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_stitch_data", mStitchData);
        intent.putExtras(bundle);
        setResult(65, intent);
        finish();
    }

    private void backStitchDetailForFirst() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_stitch_data", mStitchData);
        intent.putExtras(bundle);
        setResult(49, intent);
        finish();
    }

    // ==========================================END 跳转相关==============================
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Returning true keeps the view receiving the rest of the gesture, so ACTION_UP arrives.
        // Down centres the focus frame on the finger, and up requests focus there.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!checkAndCloseSetting()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (viewFocus != null) {
                        int frameWidth = viewFocus.getWidth();
                        int frameHeight = viewFocus.getHeight();
                        viewFocus.setBackground(ContextCompat.getDrawable(StitchCameraActivity.this, R.drawable.ic_focus_focusing));
                        viewFocus.setX(event.getX() - frameWidth / 2);
                        viewFocus.setY(event.getY() - frameHeight / 2);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 聚焦
                    focusOnTouch(event);
                }
            }
            return true;
        }
    };

    /**
     * 聚焦方法
     */
    public void focusOnTouch(MotionEvent event) {
        // Builds a focus area at scale 1.0 and a metering area at scale 1.5 from the touch point
        // and the focus layout's screen bounds, each with weight 1000. Focus mode switches to
        // auto, replacing continuous focus, and only area kinds the camera supports are set;
        // onAutoFocus receives the result.
        if (mCamera != null && viewFocus != null) {
            int location[] = new int[2];
            layoutFocus.getLocationOnScreen(location);
            Rect focusRect = DensityUtils.getFocusRect(viewFocus.getWidth(), viewFocus.getHeight(), 1.0f,
                    event.getRawX(), event.getRawY(), location[0], location[0] + layoutFocus.getWidth(), location[1], location[1] + layoutFocus.getHeight());
            Rect meteringRect = DensityUtils.getFocusRect(viewFocus.getWidth(), viewFocus.getHeight(), 1.5f,
                    event.getRawX(), event.getRawY(), location[0], location[0] + layoutFocus.getWidth(), location[1], location[1] + layoutFocus.getHeight());
            Camera.Parameters meteringParams = mCamera.getParameters();
            meteringParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (meteringParams.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 1000));
                meteringParams.setFocusAreas(focusAreas);
            }
            if (meteringParams.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 1000));
                meteringParams.setMeteringAreas(meteringAreas);
            }
            try {
                mCamera.setParameters(meteringParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mCamera.autoFocus(this);
            } catch (Exception e) {
                // 此时不需要处理
            }
        }
    }
}
