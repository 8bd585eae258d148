/*
 * Uploads one photo's original image, base64-encoded inside a JSON body, to the OCR submit
 * endpoint and records every step in the shared visit state, keyed by the image UUID. run first
 * checks that the file exists and that a network is available. It then marks the image DOING with
 * a start time, builds the body through getSubmitPostObj, posts it and parses the reply as
 * LanzOcrSubmitResult. An accepted reply stores the response id and ends in SUCCESS; the failure
 * paths set ERROR. On failure the photo entity's error info is written first and then copied into
 * the state's pre-response exception, so the two carry the same text.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.StreamUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;
import net.fentalio.vsfa.v121v.ai.baidu.Base64Util;

/**
 * 启用预上传时 执行上传到AI公司的动作
 */
public class LanzOcrWithPreUploadUploadRunnable implements Runnable {
    /**
     * Log tag; it is also the class name reported by LogEx.e-style calls in this runnable.
     */
    private static final String TAG = LanzOcrWithPreUploadUploadRunnable.class.getSimpleName();
    private final PhotoPanelEntity mPhotoEntity;
    private final AI_OCR_StateManager.VisitState mState;
    private final int mType;
    private final String mVisitId;
    /**
     * Captured at construction, so the elapsed times in the logs include any time the runnable
     * waited before run started.
     */
    private final long mStartTime;

    public LanzOcrWithPreUploadUploadRunnable(PhotoPanelEntity photoPanelEntity, AI_OCR_StateManager.VisitState state, int type, String visitId) {
        this.mPhotoEntity = photoPanelEntity;
        this.mState = state;
        this.mType = type;
        this.mVisitId = visitId;
        // elapsedRealtime is monotonic, so the logged durations do not jump when the wall clock is
        // changed.
        this.mStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Returns null when the original file is gone, which can happen between run's own check and
     * this call. Otherwise it reads the whole file into memory, base64-encodes it and tags it with
     * imageUUID. The result is the only entry of image_urls, alongside the visit id and type. An
     * IOException from the read propagates to run's catch block.
     */
    private LanzOcrRequestParams getSubmitPostObj(String imageUUID) throws IOException {
        if(!FileUtils.exists(mPhotoEntity.getOriginalPath()))return null;
        LanzOcrRequestImageData imageData = new LanzOcrRequestImageData();
        imageData.id = imageUUID;
        // try-with-resources closes the stream even when reading or encoding throws.
        try (FileInputStream inputStream = new FileInputStream(mPhotoEntity.getOriginalPath())) {
            imageData.base64code = Base64Util.encode(StreamUtils.readAllBytes(inputStream));
        }
        LanzOcrRequestParams submitPostObj = new LanzOcrRequestParams(mVisitId, mType);
        submitPostObj.image_urls.add(imageData);
        return submitPostObj;
    }

    @Override
    public void run() {
        // Both early exits happen before any state write, so the image's pre-upload state is left
        // untouched; only a toast and the photo's error info record the reason.
        if(!FileUtils.exists(mPhotoEntity.getOriginalPath()))
        {
            LogEx.w(TAG, "检测到图片已经不存在,可能是没有保存成功或者被意外删除了", mPhotoEntity.getOriginalFileNameWithoutExtension());
            ToastEx.makeTextAndShowShort("图片不存在请删除后重试");
            mPhotoEntity.setErrorInfo("图片不存在请删除后重试");
            return;
        }else if(!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance())){
            LogEx.w(TAG, "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            mPhotoEntity.setErrorInfo(TextUtils.getString(R.string.info_NoConnect));
            return;
        }
        // This UUID keys every state write below, so success and failure records all land on the
        // same image entry.
        final String imageUUID = AI_OCR_StateManager.getImageUUID(mPhotoEntity);
        String threadName = Thread.currentThread().getName();
        LanzOcrRequestParams submitPostObj = null;
        try {
            // DOING and the start time are written before any work, and the stale error text from
            // an earlier attempt is cleared, so a retry starts from a clean entity.
            mState.setPreUploadStateByImageUUID(imageUUID, "DOING");
            mState.setPreUploadStartTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
            mPhotoEntity.setErrorInfo(null);
            submitPostObj = getSubmitPostObj(imageUUID);
            // A null body here means the file vanished after the check at the top of run.
            if(submitPostObj == null)
            {
                mState.setPreUploadStateByImageUUID(imageUUID, "ERROR");
                LogEx.w(TAG, "UploadRunnable上传图片", "本地图片不存在", "耗时(毫秒)=", SystemClock.elapsedRealtime()-mStartTime, "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
                mPhotoEntity.setErrorInfo("本地图片不存在");
                mState.setPreResponseExceptionByImageUUID(imageUUID, String.valueOf(mPhotoEntity.getErrorInfo()));
                return;
            }
            // The API version is recorded before posting, so it is present even when the request
            // later fails.
            mState.setApiVersion(LanzOcrApiConfig.getRequestUrl4SubmitApiVersion());
            // Transport failures throw here and end up in the catch block, not in the null-result
            // branch below.
            String resultString = NetUtils.postWithString(LanzOcrApiConfig.getRequestUrl4Submit(),
                            JsonUtils.toJson(submitPostObj),
                            false, new String[][]{{"content-type", "application/json"}});
            LanzOcrSubmitResult submitResult = JsonUtils.fromJson(resultString, LanzOcrSubmitResult.class);

            // A null result means the body could not be read as LanzOcrSubmitResult. Both branches
            // store the user-facing message plus the raw body, separated by a newline.
            if(submitResult == null)
            {
                mState.setPreUploadStateByImageUUID(imageUUID, "ERROR");
                // A body containing the text "-10001" gets the "busy, retry later" message; any
                // other unparsable body gets the format-error message.
                if(resultString.contains("-10001")){
                    LogEx.w(TAG, "上传并发太多,服务器已经处理不过来了", "resultString=", resultString);
                    mPhotoEntity.setErrorInfo("上传拥挤稍后再试");
                    mState.setPreResponseExceptionByImageUUID(imageUUID, String.valueOf(mPhotoEntity.getErrorInfo()) + "\n" + resultString);
                }else {
                    LogEx.w(TAG, "UploadRunnable上传图片", "AI公司服务器返回的JSON格式有误 submitResult == null", "耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime, "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension(), "resultString=", resultString);
                    mPhotoEntity.setErrorInfo("返回的JSON格式有误");
                    mState.setPreResponseExceptionByImageUUID(imageUUID, String.valueOf(mPhotoEntity.getErrorInfo()) + "\n" + resultString);
                }
                return;
            }

            // All four conditions must hold; for example statusCode "0" with errorMsg "ok" still
            // takes the error branch. The string comparisons ignore case.
            if("0".equalsIgnoreCase(submitResult.statusCode) &&
                    "success".equalsIgnoreCase(submitResult.errorMsg) &&
                    submitResult.data != null &&
                    !TextUtils.isEmptyOrOnlyWhiteSpace(submitResult.data.responseId))
            {
                if(NetUtils.getDebugMode())LogEx.d(TAG, "UploadRunnable上传图片","成功上传", "耗时(毫秒)=", SystemClock.elapsedRealtime()-mStartTime, "responseId=", submitResult.data.responseId, "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());

                // SUCCESS is written last, after the end time, the raw response and the responseId
                // are already stored.
                mState.setPreUploadEndTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
                mState.setPreUploadResponseResultByImageUUID(imageUUID, resultString);

                //上传成功后,将返回值存储起来
                mState.setResponseIdByImageUUID(imageUUID, submitResult.data.responseId);
                mState.setPreUploadStateByImageUUID(imageUUID, "SUCCESS");
            }
            else
            {
                LogEx.w(TAG, "UploadRunnable上传图片", "上传照片到AI公司后,AI公司返回了:处理失败的结果!", "耗时(毫秒)=", SystemClock.elapsedRealtime()-mStartTime, "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension(), "resultString=", resultString, "序列化结果=", JsonUtils.toJson(submitResult));
                mState.setPreUploadStateByImageUUID(imageUUID, "ERROR");
                // For example, statusCode "1" and errorMsg "busy" yield "自动识别失败:(1)busy".
                mPhotoEntity.setErrorInfo(String.format("自动识别失败:(%s)%s",submitResult.statusCode,submitResult.errorMsg));
                mState.setPreResponseExceptionByImageUUID(imageUUID, String.valueOf(mPhotoEntity.getErrorInfo()) + "\n" + resultString);
            }
        }
        catch (Exception ex)
        {
            // Known network exceptions take their short message from NetUtils' handler. Unknown
            // ones are logged and use the exception message instead. submitPostObj is reported as
            // "no" when the failure came before the body was built. Either text is then copied
            // into the state.
            try
            {
                mState.setPreUploadStateByImageUUID(imageUUID, "ERROR");
                if (!NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                    @Override
                    public void onHandledKnownNetworkException(Exception ex, CharSequence csShortMsg, CharSequence csFullMsg) {
                        mPhotoEntity.setErrorInfo(TextUtils.valueOfNoNull(csShortMsg));
                    }
                }, ex))
                {
                    LogEx.w(TAG, "UploadRunnable上传图片", "出现未知异常", "耗时(毫秒)=", SystemClock.elapsedRealtime()-mStartTime, "submitPostObj.bid=", (submitPostObj == null ? "no" : submitPostObj.bid), "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
                    mPhotoEntity.setErrorInfo(TextUtils.valueOfNoNull(ex.getMessage()));
                }
                mState.setPreResponseExceptionByImageUUID(imageUUID, String.valueOf(mPhotoEntity.getErrorInfo()));
            }
            catch (Exception e)
            {
                // A failure while recording the error is rethrown out of run to whatever thread
                // executes it.
                throw e;
            }
        }
    }
}
