/*
 * Entry point for host apps. A singleton holds the company id and the camera options, checks
 * inputs, and then hands work to activities, a background upload service or HTTP calls. initialize
 * must run before uploadImgs, getLenzTaskInfo or checkResponseExist, which throw when there is no
 * company id, and openDebugEnvModel works only before it. Each screen-opening or upload call joins
 * the caller's business ids with "_lenz_". Before starting work, it registers the caller's
 * listener in StitchSubmitManager, under that key or under a fresh upload id, so later callbacks
 * can find it.
 */
package com.lansatec.lenzenginelibrary.engine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lansatec.lenzenginelibrary.AnswerManager;
import com.lansatec.lenzenginelibrary.CameraSelectionConfig;
import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.activity.normal.PPZCameraActivity;
import com.lansatec.lenzenginelibrary.activity.stitch.QuestionStitchDetailActivity;
import com.lansatec.lenzenginelibrary.bean.LenzTaskInfoBean;
import com.lansatec.lenzenginelibrary.bean.SaveQuestionAnswer;
import com.lansatec.lenzenginelibrary.bean.StitchImgBean;
import com.lansatec.lenzenginelibrary.constants.IntentKeys;
import com.lansatec.lenzenginelibrary.constants.UploadConstants;
import com.lansatec.lenzenginelibrary.exception.LenzException;
import com.lansatec.lenzenginelibrary.listener.LenzCameraClickListener;
import com.lansatec.lenzenginelibrary.listener.LenzCheckResponseIdExistCallback;
import com.lansatec.lenzenginelibrary.listener.LenzGetTaskListCallBack;
import com.lansatec.lenzenginelibrary.listener.LenzStitchClickListener;
import com.lansatec.lenzenginelibrary.listener.LenzUploadListener;
import com.lansatec.lenzenginelibrary.listener.StitchSubmitManager;
import com.lansatec.lenzenginelibrary.net.LenzHttp;
import com.lansatec.lenzenginelibrary.net.LenzHttpManager;
import com.lansatec.lenzenginelibrary.upload.LenzTaskService;
import com.lansatec.lenzenginelibrary.upload.UploadTaskManager;
import com.lansatec.lenzenginelibrary.util.ClickFilter;
import com.lansatec.lenzenginelibrary.util.NetworkChecker;
import com.lansatec.lenzenginelibrary.util.StitchPathUtil;
import com.lansatec.lenzenginelibrary.util.ToastUtil;
import com.lansatec.lenzenginelibrary.util.UploadTaskUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LenzEngine {

    /**
     * Set only by openDebugEnvModel; nothing in this class clears it.
     */
    private boolean mOpenDebugEnvModel = false;
    /**
     * Null until initialize runs; the company-id guards throw when it is null or empty.
     */
    private String mCompanyId;
    /**
     * Filled by the fluent setters at the bottom of the class. It is obtained once, when the
     * singleton is built, while openCamera reads CameraSelectionConfig.getInstance() rather than
     * this field.
     */
    private CameraSelectionConfig cameraSelectionConfig = CameraSelectionConfig.getFreshInstance();

    private LenzEngine() {
    }

    private static class SingletonHolder {
        private static final LenzEngine INSTANCE = new LenzEngine();
    }

    /**
     * The holder class is initialized on the first call, which gives one lazily built instance per
     * process; class initialization makes that creation thread-safe.
     */
    public static LenzEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns null until initialize is called.
     */
    public String getCompanyId() {
        return mCompanyId;
    }

    /**
     * 上传
     */
    public void uploadImgs(final Context context,
                           final LenzTaskInfoBean lenzTaskInfoBean,
                           final List<String> businessDataIds,
                           final ArrayList<String> localImagePaths,
                           final LenzUploadListener uploadListener) {
        // When ClickFilter reports a fast click for the 1500 ms window, the call returns before
        // any check, and the listener is never told.
        if (ClickFilter.isFastClick(1500L)) {
            return;
        }
        if (null == context) {
            throw new IllegalArgumentException("Context can not be null");
        }
        if (null == lenzTaskInfoBean) {
            throw new IllegalArgumentException("LenzTaskInfoBean can not be null");
        }
        // Only null is rejected; an empty list passes and joins to an empty business id.
        if (null == businessDataIds) {
            throw new IllegalArgumentException("BusinessDataIds can not be null and the size must be more than 0");
        }
        if (null == uploadListener) {
            throw new IllegalArgumentException("LenzUploadListener can not be null");
        }
        if (TextUtils.isEmpty(mCompanyId)) {
            throw new IllegalArgumentException("CompanyId can not be null");
        }
        // Mutates the caller's bean before the network check, so the id is set even when the
        // upload stops there.
        lenzTaskInfoBean.setCompanyId(mCompanyId);
        // Without a network the method returns silently; no listener has been registered yet at
        // this point.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            return;
        }
        // Example: ["A", "B"] gives "A_lenz_B", the same key format that combinationBusinessID
        // builds for the camera and stitch screens.
        String businessDataId = TextUtils.join(UploadConstants.LENZ_JOIN_SEPARATOR, businessDataIds);
        String uploadId = UploadTaskUtil.createUploadId();
        // Registered before the busy check, so notifyUploadFailure below can reach this listener
        // under the new upload id.
        StitchSubmitManager.getInstance().registerUploadListener(uploadId, uploadListener);
        // A request made while isUploading is true fails with code 0 rather than waiting.
        if (UploadTaskManager.getInstance().isUploading()) {
            StitchSubmitManager.getInstance().notifyUploadFailure(uploadId,
                    new LenzException(0, "There are uploading tasks in progress"));
            return;
        }
        // When no answer is saved under this key, nothing is uploaded and the listener is not
        // called.
        SaveQuestionAnswer saveQuestionAnswer = AnswerManager.getInstance().getSaveQuestionAnswer(context, businessDataId);
        if (null != saveQuestionAnswer) {
            // Overwrites the saved object's question id with the task's before the object is
            // passed to buildTaskInfo.
            saveQuestionAnswer.setqId(lenzTaskInfoBean.getQuestionId());
            // The caller's paths come first, then the stitch image paths from the saved answer.
            ArrayList<String> allImgPath = mergeUploadImageList(context, localImagePaths, saveQuestionAnswer, businessDataId);
            String taskInfo = UploadTaskUtil.buildTaskInfo(context, lenzTaskInfoBean, businessDataId, uploadId,
                    saveQuestionAnswer);

            String uploadSavePath = concatUploadPath(lenzTaskInfoBean, uploadId);
            // 调用上传方法
            if (allImgPath.isEmpty() || TextUtils.isEmpty(taskInfo) || TextUtils.isEmpty(uploadSavePath)) {
                // No service is started when any of the three inputs is empty.
                return;
            }
            // 启动上传服务处理图片信息
            Intent intent = new Intent(context, LenzTaskService.class);
            // The service receives the same upload id that the listener was registered under.
            intent.putExtra("lenz_intent_upload_id", uploadId);//本地组装
            intent.putStringArrayListExtra("lenz_intent_upload_localpaths", allImgPath);
            intent.putExtra("lenz_intent_upload_taskinfo", taskInfo);//本地组装
            intent.putExtra("lenz_intent_upload_savepath", uploadSavePath);
            // Work continues in LenzTaskService after this call returns.
            context.startService(intent);
        }
    }

    /**
     * A null local list counts as empty; duplicate paths are not removed.
     */
    private ArrayList<String> mergeUploadImageList(Context context, ArrayList<String> localImagePaths,
                                                   SaveQuestionAnswer saveQuestionAnswer, String businessDataId) {
        ArrayList<String> totalPaths = new ArrayList<>();
        if (null != localImagePaths) {
            totalPaths.addAll(localImagePaths);
        }
        totalPaths.addAll(fetchStitchImagePathList(context, saveQuestionAnswer, businessDataId));
        return totalPaths;
    }

    /**
     * Builds year/taskId/uploadId/questionId with the platform separator. For example, task "t1",
     * upload "u9" and question "q3" give "<current year>/t1/u9/q3". A null bean yields an empty
     * string, which stops uploadImgs.
     */
    private String concatUploadPath(LenzTaskInfoBean lenzTaskInfoBean, String uploadId) {
        if (null == lenzTaskInfoBean) {
            return UploadConstants.EMPTY_STRING;
        }
        // The year comes from the device clock at the moment of upload.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        String taskId = lenzTaskInfoBean.getTaskId();
        String questionId = lenzTaskInfoBean.getQuestionId();
        return TextUtils.concat(String.valueOf(currentYear), File.separator, taskId, File.separator, uploadId,
                File.separator, questionId).toString();
    }

    /**
     * Each stitch group's image list must be non-null, because it is iterated directly; images
     * with empty names are skipped. Each kept path is the business id's stitch directory plus the
     * name: directory "/x" and name "p.jpg" give "/x/p.jpg".
     */
    private List<String> fetchStitchImagePathList(Context context, SaveQuestionAnswer saveQuestionAnswer,
                                                  String businessDataId) {
        List<String> allImgPath = new ArrayList<>();
        List<StitchImgBean> stitchImgBeans = saveQuestionAnswer.getStitchImage();
        if (null != stitchImgBeans) {
            for (StitchImgBean stitchImgBean : stitchImgBeans) {
                List<StitchImgBean.ImagesBean> images = stitchImgBean.getImages();
                for (StitchImgBean.ImagesBean image : images) {
                    String name = image.getImage();
                    if (!TextUtils.isEmpty(name)) {
                        String path = StitchPathUtil.getStitchImageDir(context, businessDataId);
                        allImgPath.add(TextUtils.concat(path, File.separator, name).toString());
                    }
                }
            }
        }
        return allImgPath;
    }

    /**
     * 开启调试环境模式，只在初始化之前生效
     */
    public LenzEngine openDebugEnvModel() {
        // The guard tests the company id, so the switch is refused only after initialize has
        // stored a non-empty id; initializing with an empty string leaves it open.
        if (!TextUtils.isEmpty(mCompanyId)) {
            throw new IllegalArgumentException("Debug Env Model Cannot be changed after initialize");
        }
        mOpenDebugEnvModel = true;
        // Returns the singleton, so calls can be chained before initialize.
        return LenzEngine.this;
    }

    public boolean checkDebugEnvModel() {
        return mOpenDebugEnvModel;
    }

    /**
     * 初始化接口
     */
    public void initialize(String companyId) {
        // No validation: null or empty is stored as given, and it makes the company-id guards
        // throw later.
        mCompanyId = companyId;
    }

    public void onDestroy() {
        // Shuts down the shared HTTP client; the company id and the camera options stay set.
        LenzHttp.getInstance().shutDown();
    }

    /**
     * 请求任务信息
     */
    public void getLenzTaskInfo(final LenzGetTaskListCallBack callBack) {
        if (TextUtils.isEmpty(mCompanyId)) {
            throw new IllegalArgumentException("CompanyId can not be null");
        }
        // The callback is passed through without a null check.
        LenzHttpManager.getInstance().getLenzTaskInfo(mCompanyId, callBack);
    }

    /**
     * 检查Id是否已存在
     */
    public void checkResponseExist(String responseId, final LenzCheckResponseIdExistCallback callback) {
        if (TextUtils.isEmpty(mCompanyId)) {
            throw new IllegalArgumentException("CompanyId can not be null");
        }
        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(responseId)) {
            throw new IllegalArgumentException("ResponseId can not be null");
        }
        LenzHttpManager.getInstance().requestCheckResponseExist(mCompanyId, responseId, callback);
    }

    /**
     * 相机相关
     */
    private static String[] mPermissions = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public void startCamera(final Context context, final LenzTaskInfoBean lenzTaskInfoBean,
                            final List<String> businessDataIds, final LenzCameraClickListener listener) {
        // Passes -1 for both the showing index and the photo count, and openCamera writes them
        // into the intent unchanged.
        startCamera(context, lenzTaskInfoBean, businessDataIds, -1, -1, listener);
    }

    public void startCamera(final Context context, final LenzTaskInfoBean lenzTaskInfoBean,
                            final List<String> businessDataIds, int showingIndex, int takingPhotoCount,
                            final LenzCameraClickListener listener) {
        // Uses a longer 3000 ms window than uploadImgs; a filtered call returns silently.
        if (ClickFilter.isFastClick(3000L)) {
            return;
        }
        // This runs before the Activity test, so a non-Activity context that lacks a permission
        // gets a toast rather than an exception.
        if (lacksPermissions(context, mPermissions)) {
            ToastUtil.show(context, context.getString(R.string.lack_permissions));
            return;
        }
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be a Activity!");
        }
        Activity activity = (Activity) context;
        // A closing or destroyed Activity makes the call a silent no-op.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (null == businessDataIds) {
            throw new IllegalArgumentException("Ids is not null and the size must be more than 0");
        }
        final String businessDataId = combinationBusinessID(businessDataIds);
        // Registered under the same joined id that openCamera passes as the business-data extra.
        StitchSubmitManager.getInstance().registerCameraListener(businessDataId, listener);
        openCamera(context, lenzTaskInfoBean, showingIndex, takingPhotoCount, businessDataId);
    }

    /**
     * 判断是否缺少权限
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        // Returns true at the first denied permission; an empty array returns false.
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context context, String permission) {
        // Any result other than PERMISSION_DENIED counts as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager
                .PERMISSION_DENIED;
    }

    /**
     * Same guard order and 3000 ms filter as startCamera, but it registers a stitch listener and
     * opens the stitch detail screen.
     */
    public void openStitchDetail(final Context context,
                                 final LenzTaskInfoBean lenzTaskInfoBean,
                                 final List<String> businessDataIds,
                                 final LenzStitchClickListener listener) {
        if (ClickFilter.isFastClick(3000L)) {
            return;
        }
        if (lacksPermissions(context, mPermissions)) {
            ToastUtil.show(context, context.getString(R.string.lack_permissions));
            return;
        }
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be a Activity!");
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (null == businessDataIds) {
            throw new IllegalArgumentException("Ids is not null and the size must be more than 0");
        }
        String businessDataId = combinationBusinessID(businessDataIds);
        StitchSubmitManager.getInstance().registerStitchListener(businessDataId, listener);//设置回调
        openStitchDetailCamera(context, lenzTaskInfoBean, businessDataId);
    }

    /**
     * Each config field fills the extra of its own name (checkTilt, tiltValue, checkBlurry,
     * blurryValue, compressLevel, blackModel, timingModel). The setters below use the same pairing.
     */
    private static void openCamera(Context context,
                                   LenzTaskInfoBean lenzTaskInfoBean,
                                   int showingIndex,
                                   int takingPhotoCount,
                                   String businessDataId) {
        if (null == context) {
            return;
        }
        CameraSelectionConfig cameraSelectConfig = CameraSelectionConfig.getInstance();
        Intent intent = new Intent();
        intent.putExtra(IntentKeys.EXTRA_CHECK_TILT, cameraSelectConfig.checkTilt);
        intent.putExtra(IntentKeys.EXTRA_TILT_VALUE, cameraSelectConfig.tiltValue);
        intent.putExtra(IntentKeys.EXTRA_CHECK_BLURRY, cameraSelectConfig.checkBlurry);
        intent.putExtra(IntentKeys.EXTRA_BLURRY_VALUE, cameraSelectConfig.blurryValue);
        intent.putExtra(IntentKeys.EXTRA_COMPRESS_LEVEL, cameraSelectConfig.compressLevel);
        intent.putExtra(IntentKeys.EXTRA_BLACK_MODEL, cameraSelectConfig.blackModel);
        intent.putExtra(IntentKeys.EXTRA_TIMING_MODEL, cameraSelectConfig.timingModel);

        intent.putExtra(IntentKeys.EXTRA_BUSINESS_DATA_ID, businessDataId);
        intent.putExtra(IntentKeys.INTENT_PIC_TASKINFO_KEY, lenzTaskInfoBean);
        intent.putExtra(IntentKeys.INTENT_PIC_LIMIT_COUNT, takingPhotoCount);
        intent.putExtra(IntentKeys.INTENT_PIC_TAKE_INDEX, showingIndex);

        intent.setClass(context, PPZCameraActivity.class);
        context.startActivity(intent);

        // Called after the extras are copied, so whatever it does to the config cannot change this
        // launch; its return value is discarded.
        CameraSelectionConfig.getFreshInstance();
    }

    private static void openStitchDetailCamera(Context context,
                                               LenzTaskInfoBean lenzTaskInfoBean,
                                               String businessDataId) {
        if (null == context) {
            return;
        }
        CameraSelectionConfig cameraSelectConfig = CameraSelectionConfig.getInstance();
        Intent intent = new Intent();
        // Carries only the tilt, blurry and compression values and the two check flags;
        // blackModel, timingModel, photo count and index are not sent to the stitch screen.
        intent.putExtra(IntentKeys.EXTRA_TILT_VALUE, cameraSelectConfig.tiltValue);
        intent.putExtra(IntentKeys.EXTRA_BLURRY_VALUE, cameraSelectConfig.blurryValue);
        intent.putExtra(IntentKeys.EXTRA_COMPRESS_LEVEL, cameraSelectConfig.compressLevel);

        intent.putExtra(IntentKeys.EXTRA_CHECK_TILT, cameraSelectConfig.checkTilt);
        intent.putExtra(IntentKeys.EXTRA_CHECK_BLURRY, cameraSelectConfig.checkBlurry);

        intent.putExtra(IntentKeys.EXTRA_BUSINESS_DATA_ID, businessDataId);
        intent.putExtra(IntentKeys.INTENT_PIC_TASKINFO_KEY, lenzTaskInfoBean);

        intent.setClass(context, QuestionStitchDetailActivity.class);
        context.startActivity(intent);

        CameraSelectionConfig.getFreshInstance();
    }

    private static String combinationBusinessID(List<String> businessDataIds) {
        // Example: ["A"] gives "A", and an empty list gives "". It uses the same separator as
        // uploadImgs, so one id list always maps to one key.
        return TextUtils.join(UploadConstants.LENZ_JOIN_SEPARATOR, businessDataIds);
    }

    /**
     * 拍摄控制参数接口
     */
    public LenzEngine setBlackModel(boolean value) {
        // Each setter changes only the config object held here and returns this for chaining, as
        // in setTiltModel(true).setTiltValue(5.0).
        cameraSelectionConfig.blackModel = value;
        return this;
    }

    public LenzEngine setTimingModel(boolean value) {
        cameraSelectionConfig.timingModel = value;
        return this;
    }

    public LenzEngine setTiltModel(boolean value) {
        cameraSelectionConfig.checkTilt = value;
        return this;
    }

    public LenzEngine setBlurryModel(boolean value) {
        cameraSelectionConfig.checkBlurry = value;
        return this;
    }

    public LenzEngine setTiltValue(double value) {
        cameraSelectionConfig.tiltValue = value;
        return this;
    }

    public LenzEngine setBlurryValue(double value) {
        cameraSelectionConfig.blurryValue = value;
        return this;
    }

    public LenzEngine setCompressLevel(int value) {
        cameraSelectionConfig.compressLevel = value;
        return this;
    }
}
