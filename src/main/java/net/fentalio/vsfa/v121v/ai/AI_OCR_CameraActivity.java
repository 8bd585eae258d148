/*
 * Wraps the OpenCamera main activity so that photos taken in it are shrunk, checked for blur and,
 * when the configured provider and mode call for it, sent for OCR before the activity returns.
 * Callers launch it through one of the two startForResult helpers, which store the visit id, OCR
 * type, FK values and photo panel arguments as extras. Each saved photo passes through
 * onImageSaveCompleted, where its path and elapsed-realtime stamp are kept in two inherited
 * parallel lists that must stay aligned by index. Leaving the screen by back press runs onSave,
 * which rebuilds the photo list from those lists, dispatches it to the provider and returns the
 * OCR result to the caller.
 */
package net.fentalio.vsfa.v121v.ai;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResult;
import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseFragment;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.CameraUtils;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.BuiltInCameraStartHelper;
import net.fentalio.vsfa.v004v.camera.FuzzyDetectedActivity;
import net.fentalio.vsfa.v004v.camera.FuzzyDetectionUtils;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v004v.camera.WatermarkUtils;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduOcrWithPreOcrMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithBatchMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithPhotomosaicMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithPreUploadMode;
import net.sourceforge.opencamera.MainActivity;

/**
 * 将OpenCamera包装改造成 拍照并调用OCR
 * <p>
 * 提供staticHelper接口{@link #startForResult}
 */
public class AI_OCR_CameraActivity extends MainActivity implements AvoidOnActivityResultStarter {
    /**
     * Log tag. The EXTRA_KEY constants below are the Intent extra names that both startForResult
     * helpers write and the getters read back.
     */
    private static final String TAG = "AI_OCR_CameraActivity";
    private static final String EXTRA_KEY_STR_VISIT_ID = "VisitId";
    private static final String EXTRA_KEY_INT_AI_OCR_TYPE = "AI_OCR_TYPE";
    private static final String EXTRA_KEY_STR_FKID = "FKID";
    private static final String EXTRA_KEY_STR_FKTableKey = "FKTableKey";

    /**
     * Launches the activity with a result listener. The listener is passed to the starter's own
     * listener-based startActivityForResult, so no request code is needed.
     */
    public static void startForResult(AvoidOnActivityResultStarter starter, int aiOcrSystemProviderAndType,
                                      String visitID, PhotoPanelArgs photoPanelArgs,
                                      String fKID, String fKTableKey,
                                      OnAiOcrSuccessListener aiOcrSuccessListener) {
        // Fails fast with a RuntimeException when the helper reports that OpenCamera cannot run on
        // this system, before any Intent is built.
        if (!BuiltInCameraStartHelper.isCanUseOpenCamera()) {
            throw new RuntimeException("当前系统版本过低,不支持使用OpenCamera相机");
        }
        Intent intent = new Intent(starter.getContext(), AI_OCR_CameraActivity.class);
        intent.putExtra(EXTRA_KEY_STR_VISIT_ID, visitID);
        intent.putExtra(EXTRA_KEY_INT_AI_OCR_TYPE, aiOcrSystemProviderAndType);
        intent.putExtra(EXTRA_KEY_STR_FKID, fKID);
        intent.putExtra(EXTRA_KEY_STR_FKTableKey, fKTableKey);

        //region 兼容PhotoPanelActivity/BuiltInCameraStartHelper调用
        intent.putExtra("不支持外界随便调用,只能从Helper类启动", 1);
        // These extras reuse the key strings that PhotoPanelActivity and BuiltInCameraStartHelper
        // read. getArgs later reads the panel arguments back through
        // PhotoPanelActivity.getPhotoPanelArgs. The save folder is resolved here, at launch time,
        // from the user photo path.
        intent.putExtra("最大可拍照张数", photoPanelArgs.MaxPhotoTakeCount);

        intent.putExtra("文件保存路径", VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getAbsolutePath());
        intent.putExtra("通过Intent传送参数的KEY", photoPanelArgs);
        //endregion

        starter.startActivityForResult(intent, aiOcrSuccessListener);
    }

    /**
     * Request-code variant of the launcher. The result arrives in the starter's own
     * onActivityResult instead of a listener. It writes the same extras as the other overload.
     */
    public static void startForResult(AvoidOnActivityResultStarter starter, int aiOcrSystemProviderAndType,
                                      String visitID,  String fKID, String fKTableKey,
                                      PhotoPanelArgs photoPanelArgs, int requestCode) {
        if (!BuiltInCameraStartHelper.isCanUseOpenCamera()) {
            throw new RuntimeException("当前系统版本过低,不支持使用OpenCamera相机");
        }
        Intent intent = new Intent(starter.getContext(), AI_OCR_CameraActivity.class);
        intent.putExtra(EXTRA_KEY_STR_VISIT_ID, visitID);
        intent.putExtra(EXTRA_KEY_STR_FKID, fKID);
        intent.putExtra(EXTRA_KEY_STR_FKTableKey, fKTableKey);

        intent.putExtra(EXTRA_KEY_INT_AI_OCR_TYPE, aiOcrSystemProviderAndType);

        //region 兼容PhotoPanelActivity/BuiltInCameraStartHelper调用
        intent.putExtra("不支持外界随便调用,只能从Helper类启动", 1);
        intent.putExtra("最大可拍照张数", photoPanelArgs.MaxPhotoTakeCount);

        intent.putExtra("文件保存路径", VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getAbsolutePath());
        intent.putExtra("通过Intent传送参数的KEY", photoPanelArgs);
        //endregion

        if (starter instanceof Fragment) {
            ((BaseFragment) starter).startActivityForResult(intent, requestCode);
        } else if (starter instanceof Activity) {
            ((Activity) starter).startActivityForResult(intent, requestCode);
        } else {
            // Any starter that is neither a Fragment nor an Activity has no
            // startActivityForResult(Intent, int) to call, so the launch aborts with an exception.
            throw new RuntimeException("starter 类型异常:现在既不是 Fragment 也不是 Activity");
        }
    }

    /**
     * btnShow previews the latest photo. btnSwitchCamera is moved by refreshPhotoReView depending
     * on whether any photo exists.
     */
    private ImageView btnShow;
    private View btnSwitchCamera;
    /**
     * 替代onActivityResult的回调方式
     */
    private final AvoidOnActivityResult mAvoidOnActivityResult = new AvoidOnActivityResult(this);

    /**
     * Registers the listener with mAvoidOnActivityResult, which hands back the request code to
     * launch with. onActivityResult later routes the result back to that listener by the same
     * code.
     */
    @Override
    public void startActivityForResult(Intent intent, AvoidOnActivityResultListener avoidOnActivityResultListener) {
        startActivityForResult(intent, mAvoidOnActivityResult.startActivityForResult(avoidOnActivityResultListener));
    }

    /**
     * Cached on first read so the OCR type stays the same for the activity's lifetime.
     */
    private Integer mSelectOcrType;
    private PhotoPanelArgs mPhotoPanelArgs;

    /**
     * Lazily loads the panel arguments from the launch Intent. If the Intent carries none, it
     * falls back to a fresh PhotoPanelArgs, so callers never get null.
     */
    protected PhotoPanelArgs getArgs() {
        if (mPhotoPanelArgs == null) {
            mPhotoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(getIntent());
        }
        if (mPhotoPanelArgs == null) {
            mPhotoPanelArgs = new PhotoPanelArgs();
        }
        return mPhotoPanelArgs;
    }

    /**
     * Creates the list inside the shared args object when absent. onSave clears and refills this
     * same list, and it is the object returned to the caller.
     */
    protected List<PhotoPanelEntity> getPhotoList() {
        if (getArgs().PhotoList == null) {
            getArgs().PhotoList = new ArrayList<>();
        }
        return getArgs().PhotoList;
    }

    /**
     * Defaults to 2 when the launch Intent has no OCR type extra. The value is read once and then
     * cached in mSelectOcrType.
     */
    public int getSelectOcrType() {
        if (mSelectOcrType == null) {
            mSelectOcrType = BundleHelper.getArgs(this).getInt(EXTRA_KEY_INT_AI_OCR_TYPE, 2);
        }
        return mSelectOcrType;
    }

    /**
     * Unlike the OCR type, the visit id and the FK values below are re-read from the launch extras
     * on every call.
     */
    public String getVisitId() {
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_VISIT_ID);

    }

    public String getFKID() {
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_FKID);
    }
    public String getFKTableKey() {
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_FKTableKey);
    }

    /**
     * Calls super first, then lets mAvoidOnActivityResult dispatch the result to any listener
     * registered for this request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAvoidOnActivityResult.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restores the pending listener bookkeeping only when the bundle actually holds saved entries.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state.size() > 0) {//只有存在已保存的状态时才恢复
            mAvoidOnActivityResult.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The pending listener state is written into outState before super saves the rest of the
        // activity state.
        mAvoidOnActivityResult.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Built lazily on first use and then reused, so pre-OCR work started while shooting and the
     * final startRequestResult go through the same instance. Its ids are captured at creation
     * time.
     */
    private BaiduOcrWithPreOcrMode mBaiduOcrWithPreOcrMode;
    public BaiduOcrWithPreOcrMode getBaiduOcrWithPreOcrModeInstance(){
        if(mBaiduOcrWithPreOcrMode == null){
            mBaiduOcrWithPreOcrMode = new BaiduOcrWithPreOcrMode(this, getSelectOcrType(), getVisitId(), getFKID(), getFKTableKey());
        }
        return mBaiduOcrWithPreOcrMode;
    }
    /**
     * Same lazy single instance for Lanz pre-upload, shared between background uploads after each
     * shot and the final request in onSave.
     */
    private LanzOcrWithPreUploadMode mLanzOcrWithPreUploadMode;
    public LanzOcrWithPreUploadMode getLanzOcrWithPreUploadModeInstance(){
        if(mLanzOcrWithPreUploadMode == null){
            mLanzOcrWithPreUploadMode = new LanzOcrWithPreUploadMode(this, getSelectOcrType(), getVisitId(), getFKID(), getFKTableKey());
        }
        return mLanzOcrWithPreUploadMode;
    }

    /**
     * 拍照成功后会自动调用此函数
     */
    @Override
    public void onImageSaveCompleted(String fullImagePath) {
        // A one-element array serves as a mutable holder for the running timestamp. Each debug log
        // reports the time since the previous step, then resets it.
        long[] time = new long[1];
        if ((CameraUtils.DEBUG)) {
            time[0] = SystemClock.elapsedRealtime();
        }
        // The superclass records the new photo first. The steps below rely on it already being the
        // last entry of the path and timestamp lists.
        super.onImageSaveCompleted(fullImagePath);
        if ((CameraUtils.DEBUG)) {
            LogEx.d(TAG, "性能监测", "onImageSaveCompleted", FileUtils.getFileNameWithoutExtension(fullImagePath), "super", SystemClock.elapsedRealtime() - time[0])
            ;
            time[0] = SystemClock.elapsedRealtime();
        }
        // Order matters here: the file is resized and rotated first, then blur-checked, then
        // handed to pre-upload, so the check and upload both work on the shrunk image.
        if (onImageSaveCompleted_minifyIt(fullImagePath)) {
            if ((CameraUtils.DEBUG)) {
                LogEx.d(TAG, "性能监测", "onImageSaveCompleted", FileUtils.getFileNameWithoutExtension(fullImagePath), "minifyIt", SystemClock.elapsedRealtime() - time[0])
                ;
                time[0] = SystemClock.elapsedRealtime();
            }
            onImageSaveCompleted_check(fullImagePath);
            if ((CameraUtils.DEBUG)) {
                LogEx.d(TAG, "性能监测", "onImageSaveCompleted", FileUtils.getFileNameWithoutExtension(fullImagePath), "check", SystemClock.elapsedRealtime() - time[0])
                ;
                time[0] = SystemClock.elapsedRealtime();
            }
            onImageSaveCompleted_UploadIt();
            if ((CameraUtils.DEBUG)) {
                LogEx.d(TAG, "性能监测", "onImageSaveCompleted", FileUtils.getFileNameWithoutExtension(fullImagePath), "UploadIt", SystemClock.elapsedRealtime() - time[0])
                ;
                time[0] = SystemClock.elapsedRealtime();
            }
        } else {
            // The timestamp entry is removed by index before the path, because indexOf needs the
            // path still present. This keeps the two parallel lists aligned.
            mTakedPhotoSystemClockElapsedRealtimeList.remove(mTakedPhotoFilePathList.indexOf(fullImagePath));
            mTakedPhotoFilePathList.remove(fullImagePath);
            ToastEx.makeTextAndShowLong("请重新拍照试试!");
        }
        // Runs whether or not processing succeeded, so the preview reflects either the new photo
        // or its removal.
        refreshPhotoReView();
        if ((CameraUtils.DEBUG)) {
            LogEx.d(TAG, "性能监测", "onImageSaveCompleted", FileUtils.getFileNameWithoutExtension(fullImagePath), "refreshPhotoReView", SystemClock.elapsedRealtime() - time[0]);
        }
    }

    /**
     * 预上传模式下，在后台处理最新拍的一张照片
     */
    private void onImageSaveCompleted_UploadIt() {
        // Only the PRE_UPLOAD mode processes shots one by one. Other modes send everything at save
        // time.
        if (!AI_OCR_Manager.getAiOcrMode().equals("PRE_UPLOAD")) {
            return;
        }
        // Takes the newest entry, which is the one just added by the superclass.
        int itemIndex = mTakedPhotoFilePathList.size() - 1;
        String fullImagePath = mTakedPhotoFilePathList.get(itemIndex);
        if (!FileUtils.exists(fullImagePath)) {
            return;
        }
        // Converts the stored elapsed-realtime stamp into wall-clock milliseconds and formats it
        // with millisecond precision for the entity.
        String dateTime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", BuiltInCameraStartHelper.convertElapsedRealtime2DateTimeInMilliseconds(mTakedPhotoSystemClockElapsedRealtimeList.get(itemIndex)));
        PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();
        photoPanelEntity.setOriginalPath(fullImagePath);
        photoPanelEntity.setPhotoDate(dateTime);
        // Provider 1 starts a background pre-OCR and provider 2 a background pre-upload. Any other
        // provider value does nothing here.
        switch (AI_OCR_Manager.getAiOcrProvider()) {
            case 1://百度
                getBaiduOcrWithPreOcrModeInstance().startPreOcrInBackground(photoPanelEntity);
                break;
            case 2://Lanz
                getLanzOcrWithPreUploadModeInstance().startPreUploadInBackground(photoPanelEntity);
                break;
        }
    }

    /**
     * 照片质量是否合格标准检测
     */
    private void onImageSaveCompleted_check(String fullImagePath) {
        // A threshold of zero or below turns the blur check off entirely.
        double threshold = CM01_LesseeCM.getFuzzyThreshold();
        if (threshold <= 0) {//说明配置中不启用此功能
            return;
        }
        String tag = "照片 清晰度|模糊度 检测功能";
        LogEx.d(TAG, tag, "已启动", "后台设置的阀值=", threshold);
        // A negative weight marks a failed measurement. The photo is then kept without prompting
        // the user.
        double weight = FuzzyDetectionUtils.getFuzzyWeight(fullImagePath);
        if (weight < 0) {//-1则是无效或者异常的情况
            LogEx.w(TAG, tag, "-1则是无效或者异常的情况", "当前图片检测结果异常=", weight);
            return;
        }
        // Weights strictly above the threshold pass. With a threshold of 100, a weight of 120
        // passes, while 100 or 80 leads to the retake prompt.
        if (weight > threshold) {//跳过符合标准的
            LogEx.d(TAG, tag, "符合标准", "当前图片检测结果=", weight, "fileName=", FileUtils.getFileNameWithoutExtension(fullImagePath));
            return;
        }
        LogEx.w(TAG, tag, "不符合标准需提醒用户重拍", "当前图片检测结果=", weight, "fileName=", FileUtils.getFileNameWithoutExtension(fullImagePath));
        // Shows the flagged photo. RESULT_OK from that screen means the user chose to retake, and
        // any other result keeps the photo.
        FuzzyDetectedActivity.start(this, fullImagePath, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent intent) {
                if (resultCode != RESULT_OK) {
                    return;
                }
                LogEx.w(TAG, tag, "用户选择了重拍");
                ToastEx.show("已删除请重拍");
                String imagePath = FuzzyDetectedActivity.getImageFilePath(intent);
                // Uses the path returned by the detection screen and removes it from both parallel
                // lists, timestamp first, so their indexes stay aligned.
                mTakedPhotoSystemClockElapsedRealtimeList.remove(mTakedPhotoFilePathList.indexOf(imagePath));
                mTakedPhotoFilePathList.remove(imagePath);
                refreshPhotoReView();
                refreshPhotoCountTextView();
            }
        });
    }

    /**
     * 对照片的压缩操作
     *
     * @return 是否成功
     */
    protected boolean onImageSaveCompleted_minifyIt(String fullImagePath) {
        // The size limit and save quality come from the AI-specific image settings in VSfaConfig.
        int maxSizePixels = VSfaConfig.getImageMaxSize4AI();
        int imageQuantity = VSfaConfig.getImageQuantity4AI();
        // Loads a scaled-down bitmap bounded by maxSizePixels. A null result means the file could
        // not be read, and the method reports failure.
        Bitmap bitmap = ImageUtils.getResizedImage(fullImagePath, maxSizePixels);
        if (bitmap == null) {
            LogEx.e("拍照getResizedImage处理失败", fullImagePath);
            ToastEx.makeTextAndShowLong("拍照getResizedImage处理失败!");
            return false;
        }
        //自动旋转图片
        int degree = ImageUtils.readPictureDegree(fullImagePath);
        // Rotates the bitmap by the degree read from the image file so the saved pixels are
        // upright.
        bitmap = ImageUtils.rotaingImageView(degree, bitmap);
        if (bitmap == null) {
            LogEx.e("自动旋转照片失败", fullImagePath);
            ToastEx.makeTextAndShowLong("自动旋转照片失败!");
            return false;
        }

        //对image进行压缩操作

        String newPath = ImageUtils.saveBitmapToSd(bitmap, imageQuantity, fullImagePath);
        // The bitmap is recycled right after saving, which overwrites the original path at the
        // configured quality. Only an empty returned path counts as failure.
        ImageUtils.recycleQuietly(bitmap);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(newPath)) {
            LogEx.e(this.getClass().getName(), "saveBitmapToSd失败！返回的新路径为空！", fullImagePath);
            ToastEx.makeTextAndShowLong("保存照片失败!");
            return false;
        }
        return true;
    }

    /**
     * Back press never discards the session. It goes through the save flow, which decides when to
     * finish.
     */
    @Override
    public void onBackPressed() {
        onSaveClick();
    }

    @Override
    public void clickedBack(View v) {
        onSaveClick();
    }

    /**
     * Ignores the layout id the superclass asks for and always inflates this activity's own
     * layout, which holds the btnShow preview button.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_ai_ocr_camera);
    }

    /**
     * After the superclass builds the camera UI, this grabs the two views that refreshPhotoReView
     * adjusts and wires the preview button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnSwitchCamera = this.findViewById(R.id.switch_camera);
        btnShow = findViewById(R.id.btnShow);
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowClick();
            }
        });
            // Photos passed in by the caller are loaded into the parallel lists so they appear
            // alongside new shots.
            if (getPhotoList().size() > 0) {
                for (PhotoPanelEntity photoPanelEntity : getPhotoList()) {
                    // Their UUIDs are remembered so addWatermarkWhenNeed skips them and does not
                    // watermark them twice.
                    mOldTakedImageUUIDList.add(AI_OCR_StateManager.getImageUUID(photoPanelEntity));
                    try {
                        //将已有照片的拍照时间反推为elapsedRealtime，与新拍的照片一起保存
                        String photoDateTimeString = photoPanelEntity.getPhotoDate();
                        // Parses the stored date string and converts it back to an
                        // elapsed-realtime value. onSave_getTakedPhotoEntities can then turn it
                        // into a date the same way as for new shots.
                        Calendar photoDateTime = VSfaInnerClock.parseDBDateTimeAsCalendar(photoDateTimeString);
                        String photoElapsedRealtime = BuiltInCameraStartHelper.convertDateTimeInMilliseconds2ElapsedRealtime(photoDateTime);
                        photoPanelEntity.setPhotoDate(photoDateTimeString);

                        // The path and its timestamp are added together, after parsing succeeds,
                        // so a parse failure adds neither and the lists stay aligned.
                        mTakedPhotoFilePathList.add(photoPanelEntity.getOriginalPath());
                        mTakedPhotoSystemClockElapsedRealtimeList.add(photoElapsedRealtime);
                    } catch (ParseException e) {
                        // A photo whose date cannot be parsed is logged and left out of the
                        // session.
                        LogEx.e(TAG, e, photoPanelEntity);
                    }
                }
                refreshPhotoCountTextView();
                refreshPhotoReView();
            }
    }

    /**
     * Returning false lets the user take any number of photos without the superclass finishing the
     * activity.
     */
    @Override
    public boolean checkIsTakedCountOutOfLimitThenAutoFinish() {
        //不限制拍照张数
        return false;
    }

    /**
     * Always false, so onSaveClick never blocks a save.
     */
    private boolean checkIsHadError() {
        return false;
    }

    /**
     * UUIDs of photos that came in through the launch arguments, filled in onCreate.
     */
    private final List<String> mOldTakedImageUUIDList = new ArrayList<>();

    /**
     * Entry point for both back paths. The isFinishing guard stops a repeated back press from
     * starting a second save once the result is being delivered.
     */
    private void onSaveClick() {
        if (isFinishing()) {
            return;
        }
        if (checkIsHadError()) {
            return;
        }
        onSave();
    }

    /**
     * Rebuilds the shared photo list from the current parallel lists, so deletions and retakes
     * made during the session carry through.
     */
    private void onSave() {
        getPhotoList().clear();
        getPhotoList().addAll(onSave_getTakedPhotoEntities());
        // With no photos, the activity returns RESULT_OK at once with the panel arguments and no
        // OCR result, and makes no OCR request.
        if (getPhotoList().isEmpty()) {
            Intent intent = new Intent();
            //region 兼容PhotoPanelActivity调用
            intent.putExtra("通过Intent传送参数的KEY", getArgs());
            //endregion
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // Called once the provider has a result. It watermarks the new photos, then returns both
        // the OCR result and the panel arguments.
        OnAiOcrSuccessListener onAiOcrSuccessListener = new OnAiOcrSuccessListener() {
            @Override
            public void onAiOcrSuccess(AI_OCR_Result result) {
                // Skips delivery if the activity is already closing, so setResult and finish are
                // not called twice.
                if(isFinishing()){
                    return;
                }
                addWatermarkWhenNeed();
                Intent intent = new Intent();
                intent.putExtra("AI_OCR_RESULT", result);

                //region 兼容PhotoPanelActivity调用
                intent.putExtra("通过Intent传送参数的KEY", getArgs());
                //endregion

                setResult(RESULT_OK, intent);
                finish();
            }
        };
        // Provider 1 uses the shared pre-OCR instance. Provider 2 branches on the configured mode
        // string, and an unrecognized mode or provider sends no request and leaves the activity
        // open.
        switch (AI_OCR_Manager.getAiOcrProvider()) {
            case 1://百度
                getBaiduOcrWithPreOcrModeInstance().startRequestResult(getPhotoList(), onAiOcrSuccessListener);
                break;
            case 2://Lanz
                switch (AI_OCR_Manager.getAiOcrMode()) {
                    case "MODE_PHOTOMOSAIC":
                        LanzOcrWithPhotomosaicMode.startRequestResult(this, getVisitId(), getSelectOcrType(), getFKID(), getFKTableKey(), getPhotoList(), onAiOcrSuccessListener);
                        break;
                    case "BATCH":
                        LanzOcrWithBatchMode.startRequestResult(this, getVisitId(), getSelectOcrType(), getFKID(), getFKTableKey(), getPhotoList(), onAiOcrSuccessListener);
                        break;
                    case "PRE_UPLOAD":
                        getLanzOcrWithPreUploadModeInstance().startRequestResult(getPhotoList(), onAiOcrSuccessListener);
                        break;
                }
                break;
        }
    }

    /**
     * Builds one entity per taken photo, pairing the path and the timestamp at the same index of
     * the two lists.
     */
    private List<PhotoPanelEntity> onSave_getTakedPhotoEntities() {
        List<PhotoPanelEntity> resultList = new ArrayList<>();
        // Returns wall-clock milliseconds as strings, indexed in step with the path list.
        ArrayList<String> photoDateTimeList = BuiltInCameraStartHelper.convertElapsedRealtime2DateTimeInMillisecondsList(mTakedPhotoSystemClockElapsedRealtimeList);
        int count = mTakedPhotoFilePathList.size();
        for (int i = 0; i < count; i++) {
            String imageFilePath = mTakedPhotoFilePathList.get(i);
            String photoDateTimeString = photoDateTimeList.get(i);
            Calendar calendar = VSfaInnerClock.getCurrentCalendar();
            // An unparsable string falls back to 0, which gives the epoch start as the photo date.
            calendar.setTimeInMillis(Utils.obj2long(photoDateTimeString, 0L));
            PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();
            photoPanelEntity.setPhotoDate(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar));
            photoPanelEntity.setOriginalPath(imageFilePath);
            resultList.add(photoPanelEntity);
        }
        return resultList;
    }

    /**
     * Opens the gallery on the newest photo, at index size minus one, with deletion enabled.
     */
    private void onShowClick() {
        ShowBigPicActivity.showImageWithResult(this, mTakedPhotoFilePathList, mTakedPhotoFilePathList.size() - 1, true, new ShowBigPicActivity.OnDeletedListener() {
            @Override
            protected void onDeleted(List<String> deletedImageFilePathList) {
                for (String deletedImageFilePath : deletedImageFilePathList) {
                    // Each deleted path is removed from both lists, timestamp first, because
                    // indexOf must find the path before it is removed.
                    mTakedPhotoSystemClockElapsedRealtimeList.remove(mTakedPhotoFilePathList.indexOf(deletedImageFilePath));
                    mTakedPhotoFilePathList.remove(deletedImageFilePath);
                }
                refreshPhotoReView();
                refreshPhotoCountTextView();
            }
        });
    }

    /**
     * Can be called from background callbacks, so calls off the main thread repost themselves to
     * the UI thread before touching views.
     */
    private void refreshPhotoReView() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPhotoReView();
                }
            });
            return;
        }
        // With no photos, the switch-camera button is pinned to the parent bottom. Passing 0 as
        // the rule value clears that alignment once a photo exists.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnSwitchCamera.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, getPhotoCountHadTaked() > 0 ? 0 : RelativeLayout.TRUE);
        btnSwitchCamera.setLayoutParams(layoutParams);

        // The preview button appears only when at least one photo exists and shows the newest
        // file.
        btnShow.setVisibility(getPhotoCountHadTaked() > 0 ? View.VISIBLE : View.GONE);
        if (getPhotoCountHadTaked() > 0) {
            ImageUtils.setImageViewBitmap(btnShow, mTakedPhotoFilePathList.get(mTakedPhotoFilePathList.size() - 1));
        } else {
            btnShow.setImageResource(R.drawable.ic_default_photo_selector);
        }
    }

    /**
     * Satisfies AvoidOnActivityResultStarter, letting the activity launch its own screens through
     * the listener mechanism.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Runs only when the launch arguments ask for a watermark. It rewrites each newly taken file
     * in place using PhotoQuantity.
     */
    private void addWatermarkWhenNeed() {
        if (!getArgs().mIsNeedAddWaterMark) {
            return;
        }
        try {
            for (PhotoPanelEntity photoPanelEntity : getPhotoList()) {
                // Photos that came in with the launch arguments are skipped.
                if(mOldTakedImageUUIDList.contains(AI_OCR_StateManager.getImageUUID(photoPanelEntity))){
                    continue;
                }
                // An unreadable file is logged and skipped. The remaining photos are still
                // processed.
                Bitmap bitmap = ImageUtils.getBitmap(photoPanelEntity.getOriginalPath());
                if (bitmap == null) {
                    LogEx.w(TAG, "读取本地失败,可能是本地文件不存在", photoPanelEntity.getOriginalFileNameWithoutExtension(), photoPanelEntity.getPhotoDate());
                    continue;
                }
                Calendar photoDate = VSfaInnerClock.parseDBDateTimeAsCalendar(photoPanelEntity.getPhotoDate());

                bitmap = WatermarkUtils.addWatermarkWhenNeed(bitmap, getArgs(), photoDate);
                // Saves over the original path. An empty returned path is reported with a toast,
                // but the loop continues with the next photo.
                String newPath = ImageUtils.saveBitmapToSd(bitmap, getArgs().PhotoQuantity, photoPanelEntity.getOriginalPath());
                ImageUtils.recycleQuietly(bitmap);
                if (TextUtils.isEmptyOrOnlyWhiteSpace(newPath)) {
                    LogEx.e(getClass().getName(), "addWatermarkWhenNeed！返回的新路径为空！", "photoDateTime=", photoDate, "newPath=", newPath, "OriginalPath=", photoPanelEntity.getOriginalPath());
                    ToastEx.makeTextAndShowLong("保存照片水印失败!");
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop, so photos after the failing one keep no watermark. The
            // activity still returns its result afterwards.
            LogEx.e(getClass().getName(), "addWatermarkWhenNeed出现未知异常", e);
            ToastEx.makeTextAndShowLong("保存照片水印失败!");
        }
    }

    /**
     * 拍照前检查是否联网
     */
    @Override
    public void clickedTakePhoto(View view) {
        // When the manager requires a network connection, the shot is gated on the network check.
        // Otherwise the superclass takes the photo directly.
        if (AI_OCR_Manager.isNeedForceOpenNetwork()) {
            clickedTakePhoto_checkNetworkIsAvailable(view);
        } else {
            super.clickedTakePhoto(view);
        }
    }

    private void clickedTakePhoto_checkNetworkIsAvailable(View view) {
        // With networking switched on, the photo is taken immediately.
        if (NetUtils.checkNetworkIsTurnOn(this)) {
            super.clickedTakePhoto(view);
            return;
        }
        // With networking off, no photo is taken. The dialog offers the system settings or
        // cancelling, and in both cases the user must press the shutter again.
        MessageUtils.showQuestionMessageBox(this,
                R.string.info_need_always_open_network2ai_ocr,
                R.string.label_open_system_settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens the generic system settings screen. If no activity can handle
                            // it, a short toast is shown instead.
                            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ToastEx.makeTextAndShowShort(R.string.info_need_always_open_network_error);
                        }
                    }
                },
                R.string.label_cancel_take_photo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only confirms with a toast that the shot was dropped.
                        ToastEx.show("已放弃拍照");
                    }
                });
    }
}
