/*
 * Runs AI recognition on a batch of panel photos as a background task. startRequestResult filters
 * the photos and starts the task. doInBackground derives a batch key (imageUUID) and reuses a
 * result JSON already stored in mState for that key; otherwise it uploads the photos, or reuses a
 * stored responseId, and then either hands polling to LanzOcrRequestResultInBgManager or polls the
 * query endpoint itself. The response becomes an AI_OCR_Result, which is saved through AI_OCR_DAO
 * and passed to the listener in onPostExecute. Progress text reaches a modal ProgressDialog
 * through publishProgress, and the nested static classes shape the upload JSON and the submit
 * response.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.StreamUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v009v.float_helper.FloatHelper;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;
import net.fentalio.vsfa.v121v.ai.baidu.Base64Util;
import net.fentalio.vsfa.v121v.ai.entity.AI_OCR_DAO;

/**
 * The generic arguments are the input photos, String progress values and the final result.
 * Implementing the handler interface lets NetUtils.handleAllKnownException report recognised
 * exceptions back through onHandledKnownNetworkException.
 */
public class LanzOcrWithPhotomosaicMode extends ParallelAsyncTask<PhotoPanelEntity, String, AI_OCR_Result> implements NetUtils.OnHandledKnownNetworkExceptionHanlder {
    private final static String TAG = "LanzOcrWithPhotomosaicMode";
    private final Context mContext;
    private final OnAiOcrSuccessListener mListener;
    private final String mVisitId;
    private final int mType;
    /**
     * Per-visit state built in the constructor from the context, visit id and type. Upload and
     * query timestamps, response ids and raw result JSON are stored in it, keyed by imageUUID, so
     * a later run for the same photos can skip network steps.
     */
    private final AI_OCR_StateManager.VisitState mState;
    private final String mFKID;
    private final String mFKTableKey;
    private ProgressDialog mProgressDialog;
    /**
     * Captured when the task is constructed; it is only used in debug logs to report total time
     * since creation.
     */
    private final long startTime = SystemClock.elapsedRealtime();
    /**
     * These are not final because doInBackground may overwrite both from lessee configuration
     * before a fresh upload; the literals are only fallbacks.
     */
    private int DEFAULT_POLL_INTERVAL = 1000;//ms
    private int DEFAULT_POLL_TIMEOUT = 20000;//ms
    /**
     * Grows by one interval for each recursive poll and starts at 0. With 1000/20000 the check at
     * total 20000 is not greater, so it waits once more; at 21000 it times out, which gives 21
     * sleeps and 22 query requests.
     */
    private int TotalWaitedPollTime;

    /**
     * A sentinel progress value: onProgressUpdate shows the float tip for it instead of using it
     * as dialog text.
     */
    private static final String SHOW_REQUEST_OCRRESULT_IN_BACKGROUND_FLOAT_TIP = "FloatHelper.autoShowWhenRequestOCRResultInBackground";

    public LanzOcrWithPhotomosaicMode(Context context, OnAiOcrSuccessListener listener, String visitId, int type, String fkId, String fkTableKey) {
        this.mContext = context;
        this.mListener = listener;
        this.mVisitId = visitId;
        this.mType = type;
        this.mState = AI_OCR_StateManager.newVisitStateInstance(context, visitId, type);
        this.mFKID = fkId;
        this.mFKTableKey = fkTableKey;
    }

    /**
     * When the cleaned list is null, no task is created: a toast is shown, the visit id is removed
     * from the index state, and the listener receives an empty result at once on the calling
     * thread. Otherwise a new task is executed with the cleaned photos as an array.
     */
    public static void startRequestResult(Context context, String visitId, int type, String fkId, String fkTableKey, List<PhotoPanelEntity> photoPanelEntityList, final OnAiOcrSuccessListener onAiOcrSuccessListener) {

        List<PhotoPanelEntity> validPhotoPanelEntityList = PhotoPanelEntity.getCleanPhotoPanelEntityList(photoPanelEntityList);
        if (validPhotoPanelEntityList == null) {
            ToastEx.showLong("没有照片可以识别");
            AI_OCR_StateManager.getIndexStateSingleInstance().deleteVisitId(visitId, type);
            onAiOcrSuccessListener.onAiOcrSuccess(new AI_OCR_Result());
        } else {
            new LanzOcrWithPhotomosaicMode(context, onAiOcrSuccessListener, visitId, type, fkId, fkTableKey).execute(validPhotoPanelEntityList.toArray(new PhotoPanelEntity[0]));
        }
    }

    /**
     * The three log helpers put the hex identity hash first, so lines from tasks running at the
     * same time can be told apart.
     */
    private void LogEx_e(Object... objects) {
        LogEx.e(TAG, "id=", Integer.toHexString(hashCode()), objects);
    }

    private void LogEx_i(Object... objects) {
        LogEx.i(TAG, "id=", Integer.toHexString(hashCode()), objects);
    }

    private void LogEx_w(Object... objects) {
        LogEx.w(TAG, "id=", Integer.toHexString(hashCode()), objects);
    }

    /**
     * Each map in Parameters.Results becomes one key/value pair: Number to Count for type 2,
     * CPRItemName to ItemValue for type 6. Any other type throws, and the catch in doInBackground
     * turns that into a toast and a null result. An empty Results list returns an empty result
     * without checking the type.
     */
    private AI_OCR_Result convertAI_OCR_RequestResult2AI_OCR_Result(LanzOcrRequestResult requestResult) {
        AI_OCR_Result result = new AI_OCR_Result();
        for(Map resultItem : requestResult.Parameters.Results){
            if(mType == 2){
                result.putString(
                        TextUtils.valueOfNoNull(resultItem.get("Number")),
                        TextUtils.valueOfNoNull(resultItem.get("Count"))
                );
            }else if(mType == 6){
                //CPRItemName/ItemValue
                result.putString(
                        TextUtils.valueOfNoNull(resultItem.get("CPRItemName")),
                        TextUtils.valueOfNoNull(resultItem.get("ItemValue")));
            }else{
                throw new RuntimeException("未知的识别场景无法正确识别:" + mType);
            }
        }
        return result;
    }

    /**
     * 识别结果的存储在 执行的 {@link #mState}对象中
     */
    @Override
    protected AI_OCR_Result doInBackground(PhotoPanelEntity... photoPanelEntitys) {
        try {
            if (NetUtils.getDebugMode()) {
                LogEx_i("Ai识别的照片数量=", photoPanelEntitys.length, photoPanelEntitys);
            }
            // Registers the visit/type in the shared index state before any work; the empty-list
            // path in startRequestResult removes it instead.
            AI_OCR_StateManager.getIndexStateSingleInstance().addVisitId(mVisitId, mType);
            //照片hash与原始路径的对应关系,由getImageUUID4BatchMode填充
            SparseArray<String> hashCodeAndOriginalPathMap = new SparseArray<>();
            // Must run before the error branch, because doInBackground_onOcrError looks up
            // erroneous photos in the map this call fills.
            String imageUUID = AI_OCR_StateManager.getImageUUID4BatchMode(Arrays.asList(photoPanelEntitys), hashCodeAndOriginalPathMap);

            mState.setLastOcrPhotos(Arrays.asList(photoPanelEntitys));
            mState.setPhotosByImageUUID(imageUUID, Arrays.asList(photoPanelEntitys));
            // A non-blank value means an earlier run stored the final response for these photos:
            // getOCRResultOnline stores it on error or completion. That response is then parsed
            // with no network call.
            String resultJson = mState.getResultJson(imageUUID);
            LanzOcrRequestResult requestResult;
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(resultJson)) {

                requestResult = JsonUtils.fromJson(resultJson, LanzOcrRequestResult.class);
                if(requestResult == null){
                    LogEx_e("没想到拿到缓存的识别结果序列化时居然返回Null!","resultJson=", resultJson);
                    // Thrown on purpose so the catch below reports it as an unknown exception.
                    throw new NullPointerException("没想到拿到缓存的识别结果序列化时居然返回Null!");
                }
            } else {
                // Obj2int gets the current value as its fallback, so an unreadable configuration
                // value keeps the default. This runs only on the fresh, uncached path.
                DEFAULT_POLL_INTERVAL = Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C457"), DEFAULT_POLL_INTERVAL);
                DEFAULT_POLL_TIMEOUT = Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C458"), DEFAULT_POLL_TIMEOUT);
                LanzOcrRequestResultData uploadResult = getUploadResult(imageUUID, photoPanelEntitys);
                // A null result means onPostExecute calls no listener; the user has already seen
                // the toast from the upload step.
                if (uploadResult == null) return null;

                // When the background manager accepts the job, only the float-tip sentinel is
                // published and null is returned, so this task delivers nothing to the listener.
                if (LanzOcrRequestResultInBgManager.start(mContext, mVisitId, mType, mState,mFKID,mFKTableKey, imageUUID, photoPanelEntitys.length, uploadResult)) {
                    LogEx_i("后台轮询AI结果的服务", "启动服务中", "imageUUID=", imageUUID);
                    super.publishProgress(new String[]{SHOW_REQUEST_OCRRESULT_IN_BACKGROUND_FLOAT_TIP});
                    return null;
                } else {
                    // Inline polling returns null when there is no network or the server is busy.
                    // A response still marked as waiting means the poll timed out; its JSON was
                    // not stored, so the next run reuses the responseId and polls again without
                    // re-uploading.
                    requestResult = getOCRResultOnline(imageUUID, uploadResult);
                    if (requestResult == null) return null;
                    if(requestResult.isNeedWaiting()){
                        return null;
                    }
                }
            }
            AI_OCR_Result result;

            // An error response takes precedence; its per-image errors are reported instead of
            // recognised values.
            if (requestResult.isHadError()) {
                result = doInBackground_onOcrError(requestResult, hashCodeAndOriginalPathMap);
            } else {
                result = doInBackground_onOcrSuccess(requestResult);
            }
            result.setResponseId(mState.getResponseIdByImageUUID(imageUUID));
            // Saving happens for fresh results, and for cached replays only when the DAO reports
            // no auto-score info stored for this visit and type.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(resultJson) || AI_OCR_DAO.isHadNoAutoScoreCachedInfoInDB(mVisitId, mType)) {
                AI_OCR_DAO.save2db4LanzBatchMode(mContext, mVisitId, mType, mState, imageUUID, photoPanelEntitys.length, result,mFKID,mFKTableKey);
                if (NetUtils.getDebugMode()) {
                    LogEx_i("最终的返回结果", "AI_OCR_Result.result=", result);
                }
            }
            mState.setLastTotalAiOcrResult(result);
            return result;
        } catch (Exception e) {
            // HandleAllKnownException returns false for exceptions it does not recognise; those
            // are shown as a long toast prefixed with 未知异常.
            if (!NetUtils.handleAllKnownException(this, e)) {
                onHandledKnownNetworkException(e, "未知异常" + e.getMessage(), "");
            }
            return null;
        }
    }

    /**
     * Upload ids are String.valueOf(path.hashCode()) from GroupPicture, so each image_err id is
     * parsed to int (Integer.MIN_VALUE if unparsable) and looked up in the map. Unmatched ids are
     * only logged. One photo can get two errors when both the blur and remake flags are 1.
     */
    private AI_OCR_Result doInBackground_onOcrError(LanzOcrRequestResult RequestResult, SparseArray<String> hashCodeAndOriginalPathMap) {
        AI_OCR_Result result = new AI_OCR_Result();
        for (LanzOcrRequestResultImageError imageError :RequestResult.Parameters.image_err) {
            String originalPath = hashCodeAndOriginalPathMap.get(Utils.obj2int(imageError.id, Integer.MIN_VALUE));
            if (TextUtils.isEmptyOrOnlyWhiteSpace(originalPath)) {
                LogEx_w("通过AI公司返回的错误照片的ID居然拿不到对应的照片原始路径", "hashCodeAndOriginalPathMap=", hashCodeAndOriginalPathMap, "RequestResultImageError=", JsonUtils.toJson(imageError));
            } else {
                if(imageError.isBlur==1)result.addError(originalPath,"图片不清晰");
                if(imageError.isRemake==1)result.addError(originalPath,"图片疑似翻拍");
            }
        }
        if(result.getErrors().size()==0){
            ToastEx.showLong("获取照片不合格状态失败");
        }else{
            ToastEx.showLong(String.format("获取到%s张照片不合格",result.getErrors().size()));
        }
        return result;
    }

    /**
     * An empty conversion is logged with the poll settings and the waited total, so a timed-out or
     * sparse recognition can be diagnosed.
     */
    private AI_OCR_Result doInBackground_onOcrSuccess(LanzOcrRequestResult requestResult) {
        AI_OCR_Result result = convertAI_OCR_RequestResult2AI_OCR_Result(requestResult);
        if (result.size() == 0) {
            LogEx_w("没有识别到结果",
                    "requestResult=", JsonUtils.toJson(requestResult),
                    "DEFAULT_POLL_INTERVAL=", DEFAULT_POLL_INTERVAL,
                    "DEFAULT_POLL_TIMEOUT=", DEFAULT_POLL_TIMEOUT,
                    "TotalWaitedPollTime=",TotalWaitedPollTime);
            ToastEx.showLong("没有识别到结果!");
        } else {
            ToastEx.showLong(String.format("获取到%s项识别结果", result.size()));
        }
        return result;
    }

    /**
     * 在线获取识别的结果
     */
    private LanzOcrRequestResult getOCRResultOnline(String imageUUID, LanzOcrRequestResultData RequestResultData) throws Exception {
        // Recursive polling: each call checks the network again, posts the same request data and
        // recurses after sleeping while the server says to wait. The start time is set only when
        // blank, so recursion and later runs keep the first timestamp.
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            LogEx_w("准备获取识别结果时",
                    "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.show(TextUtils.getString(R.string.info_NoConnect));
            return null;
        }
        updateProgressDialogMessage("获取识别结果中……");
        if(TextUtils.isEmptyOrOnlyWhiteSpace(mState.getRequestResultStartTime(imageUUID))) {
            mState.setRequestResultStartTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
        }
        long currentTime = SystemClock.elapsedRealtime();
        String resultString = NetUtils.postWithString(
                LanzOcrApiConfig.getRequestUrl4QueryResult(),
                JsonUtils.toJson(RequestResultData),
                false,
                new String[][]{
                        {"content-type", "application/json"}
                }
        );
        if (NetUtils.getDebugMode()) {
            LogEx_i("网络请求监测",
                    "递归轮询从后台获取识别结果",
                    "轮询耗时(毫秒)=",
                    (SystemClock.elapsedRealtime() - currentTime),
                    "总耗时(毫秒)=",
                    (SystemClock.elapsedRealtime() - startTime));
        }
        if (NetUtils.getDebugMode()) {
            LogEx_i("获取的识别结果=", resultString);
        }
        LanzOcrRequestResult requestResult = JsonUtils.fromJson(resultString, LanzOcrRequestResult.class);
        // When the body does not parse into an object with Parameters, a raw body containing
        // -10001 is handled as the logged server-overload case and returns null. Anything else
        // throws, which ends up as a toast through the catch in doInBackground.
        if (requestResult == null || requestResult.Parameters == null) {
            if(resultString.contains("-10001")){
                LogEx_w("服务器并发太多,已经处理不过来了",
                        "resultString=", resultString);
                ToastEx.show("正在识别中,请稍后再试");
                return null;
            }
            LogEx_w("AI公司服务器返回的JSON格式有误Parameters == null",
                    "resultString=", resultString);
            throw new Exception("AI公司服务器返回的JSON格式有误Parameters == null");
        } else {
            // Error and completed responses both record the end time only once and store the raw
            // JSON; that stored JSON is what lets doInBackground skip the network next time.
            if(requestResult.isHadError()){
                if(TextUtils.isEmptyOrOnlyWhiteSpace(mState.getRequestResultEndTime(imageUUID))) {
                    mState.setRequestResultEndTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
                }
                mState.setResultJson(imageUUID, resultString);
                LogEx_w("requestResult.HadError",
                        "resultString=", resultString);
                return requestResult;
            }
            if (requestResult.isNeedWaiting()) {
                // On timeout the waiting response is returned unchanged; doInBackground sees
                // isNeedWaiting and returns null.
                if (TotalWaitedPollTime > DEFAULT_POLL_TIMEOUT) {
                    ToastEx.showLong("已超时,没有拿到识别结果!");
                    return requestResult;
                } else {
                    if (NetUtils.getDebugMode()) {
                        LogEx_i("获取的识别结果=继续等待",
                                "DEFAULT_POLL_INTERVAL=", DEFAULT_POLL_INTERVAL,
                                "DEFAULT_POLL_TIMEOUT=", DEFAULT_POLL_TIMEOUT,
                                "TotalWaitedPollTime=", TotalWaitedPollTime);
                    }
                    TotalWaitedPollTime += DEFAULT_POLL_INTERVAL;
                    Utils.sleepThreadQuietly(DEFAULT_POLL_INTERVAL);
                    return getOCRResultOnline(imageUUID, RequestResultData);
                }
            } else {
                if(TextUtils.isEmptyOrOnlyWhiteSpace(mState.getRequestResultEndTime(imageUUID))) {
                    mState.setRequestResultEndTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
                }
                mState.setResultJson(imageUUID, resultString);
                return requestResult;
            }
        }
    }

    /**
     * 获取上传照片的结果
     */
    private LanzOcrRequestResultData getUploadResult(String imageUUID, PhotoPanelEntity[] photoPanelEntitys) throws Exception {
        // A responseId stored by an earlier upload of the same imageUUID is wrapped as request
        // data, so only the query step runs again.
        String responseIdByImageUUID = mState.getResponseIdByImageUUID(imageUUID);
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(responseIdByImageUUID)) {
            LogEx_i("拿到上次缓存的上传结果", "imageUUID=", imageUUID, "responseId=", responseIdByImageUUID);
            return new LanzOcrRequestResultData(responseIdByImageUUID);
        }
        return getUploadResultOnline(imageUUID, photoPanelEntitys);
    }

    /**
     * 在线获取上传照片的结果
     */
    private LanzOcrRequestResultData getUploadResultOnline(String imageUUID, PhotoPanelEntity[] photoPanelEntitys) throws Exception {
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            ToastEx.show(TextUtils.getString(R.string.info_NoConnect));
            return null;
        }
        updateProgressDialogMessage("上传照片中……");
        long currentTime = SystemClock.elapsedRealtime();
        // The upload start and end times and the API version are recorded around the POST. The raw
        // body is stored before parsing, so it is kept even when the submit fails.
        mState.setUploadStartTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
        mState.setApiVersion(LanzOcrApiConfig.getRequestUrl4SubmitApiVersion());
        String resultString = NetUtils.postWithString(LanzOcrApiConfig.getRequestUrl4Submit(),
                JsonUtils.toJson(getUploadResultOnline_getPostObj(photoPanelEntitys)),
                false,
                new String[][]{
                        {"content-type", "application/json"}
                });
        mState.setUploadEndTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
        if (NetUtils.getDebugMode()) {
            LogEx_i("网络请求监测", "上传照片耗时=", (SystemClock.elapsedRealtime() - currentTime), "上传照片耗时+代码运行耗时=", (SystemClock.elapsedRealtime() - startTime));
        }
        mState.setUploadResultJson(imageUUID, resultString);
        LanzOcrSubmitResult submitResult = JsonUtils.fromJson(resultString, LanzOcrSubmitResult.class);
        if (submitResult == null) {
            LogEx_w("AI公司服务器返回的JSON格式有误 submitResult == null",
                    "resultString=", resultString);
            ToastEx.showLong("自动识别失败:返回的JSON格式有误");
            return null;
        }
        // Success needs all of the following: a retStatus, retCode "0", errMsg equal to 成功
        // ignoring case, a retData and a non-blank responseId. Any miss shows the code and message
        // in a toast and returns null.
        if (submitResult.retStatus == null || !"0".equalsIgnoreCase(submitResult.retStatus.retCode) || !"成功".equalsIgnoreCase(submitResult.retStatus.errMsg) || submitResult.retData == null || TextUtils.isEmptyOrOnlyWhiteSpace(submitResult.retData.responseId)) {
            LogEx_w("上传照片到AI公司后,AI公司返回了:处理失败的结果!",
                    "resultString=", resultString,
                    "序列化结果=",
                    JsonUtils.toJson(submitResult));
            ToastEx.showLong(String.format(
                    "自动识别失败:(%s)%s",
                    submitResult.retStatus == null ? "" : submitResult.retStatus.retCode,
                    submitResult.retStatus == null ? "" : submitResult.retStatus.errMsg));
            return null;
        }
        // Storing the responseId is what getUploadResult checks to avoid uploading the same photos
        // again.
        mState.setResponseIdByImageUUID(imageUUID, submitResult.retData.responseId);
        if (NetUtils.getDebugMode()) {
            LogEx_i("网络请求监测", "序列化结果=", JsonUtils.toJson(submitResult));
        }
        return submitResult.retData;
    }

    /**
     * Photos with blank paths are skipped, but the column number is the array index, so gaps stay:
     * for photos [a, blank, c], a gets column 0 and c gets column 2. Each file is read fully and
     * Base64-encoded; an IOException reaches the catch in doInBackground.
     */
    private LanzOcrRequestParams getUploadResultOnline_getPostObj(PhotoPanelEntity[] photoPanelEntitys) throws IOException {
        LanzOcrRequestParams result = new LanzOcrRequestParams(mVisitId, mType);
        for (int i = 0; i < photoPanelEntitys.length; i++) {
            PhotoPanelEntity photo = photoPanelEntitys[i];
            if(TextUtils.isEmptyOrOnlyWhiteSpace(photo.getOriginalPath()))continue;
            result.addGroupPicture(new GroupPicture(photo.getOriginalPath(),
                    Base64Util.encode(StreamUtils.readAllBytes(new FileInputStream(photo.getOriginalPath()))),
                    i));
        }
        return result;
    }

    //region 其他继承

    @Override
    public void onHandledKnownNetworkException(Exception e, CharSequence message, CharSequence detailMessage) {
        // The detail message is ignored; only the message is shown as a long toast.
        ToastEx.makeTextAndShowLong(message);
    }
    //endregion

    //region AsyncTask

    @Override
    protected void onPostExecute(AI_OCR_Result result) {
        // The listener is called only for a non-null result. Its exceptions are logged and shown
        // in a toast, and the finally block still dismisses the dialog.
        try {
            if (mListener != null && result != null) {
                try {
                    mListener.onAiOcrSuccess(result);
                } catch (Exception exAsyncGetInterface) {
                    LogEx_e("AsyncGetInterface", exAsyncGetInterface);
                    ToastEx.makeTextAndShowLong(String.format("OCR结果回调出现未知异常:%s", exAsyncGetInterface.getMessage()));
                }
            }
        } finally {
            try {
                // Any exception from dismiss is printed rather than passed on, so
                // super.onPostExecute still runs.
                mProgressDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so it stays up until onPostExecute. It is created here,
        // before doInBackground publishes any message.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("自动识别");
        mProgressDialog.setMessage("初始化中……");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(null);
        mProgressDialog.show();
        super.onPreExecute();
    }


    @Override
    protected void onProgressUpdate(String... values) {
        // Only single-value updates are handled: the sentinel shows the float tip, and any other
        // value becomes the dialog text. Text updates are dropped if the dialog does not exist.
        if ((values.length == 1) && SHOW_REQUEST_OCRRESULT_IN_BACKGROUND_FLOAT_TIP.equals(values[0])) {
            FloatHelper.autoShowWhenRequestOCRResultInBackground();
        } else {
            if (mProgressDialog == null) return;
            if (values.length == 1) mProgressDialog.setMessage(values[0]);
        }
    }

    /**
     * Background methods call this so the message reaches the dialog on the UI thread through
     * onProgressUpdate.
     */
    protected final void updateProgressDialogMessage(String message) {
        super.publishProgress(message);
    }

    //endregion

    public static class LanzOcrRequestParams {
        public final String companyId = "YOUR_COMPANY_ID";
        public final List<PictureGroup> pictureGroupList = new ArrayList<>();

        public final String taskId = "YOUR_TASK_ID";
        /* 业务参数:
          1 拜访ID
          2 平台标识("4")
          3 设备品牌
          4 设备型号
          5 系统版本
          6 时间戳
         */
        public final List<String> businessDataParamList;
        public String extendInfoJson;
        /**
         * Shared by all instances and incremented in each constructor. It is added to
         * elapsedRealtime so requests built in the same millisecond get different timestamp
         * values.
         */
        private static int sGlobalCount;

        public LanzOcrRequestParams(String visitId, int mType) {
            // The order matches the business-parameter list in the comment above: visit id,
            // platform "4", brand, model, SDK level, timestamp.
            businessDataParamList = Arrays.asList(
                    visitId,
                    "4",
                    TextUtils.valueOfNoNull(Build.BRAND),
                    Utils.getPhoneModel(),
                    TextUtils.valueOfNoNull(Build.VERSION.SDK_INT),
                    TextUtils.valueOfNoNull(SystemClock.elapsedRealtime() + sGlobalCount++));
        }

        /**
         * The first call creates the only group; later calls append to pictureGroupList.get(0).
         */
        public void addGroupPicture(GroupPicture photo) {
            if(pictureGroupList.isEmpty()){
                pictureGroupList.add(new PictureGroup());
            }
            pictureGroupList.get(0).groupPictureList.add(photo);
        }
    }

    public static class PictureGroup {
        public final String qId = "YOUR_Q_ID";
        public String groupId;
        public final List<GroupPicture> groupPictureList = new ArrayList<>();
    }

    /**
     * One uploaded image. Its id ties server error reports back to the original path through the
     * hash-code map in doInBackground.
     */
    public static class GroupPicture{
        /* 字段：
          1【id】图片路径的hashcode
          2【picName】图片名称
          3【base64Code】图片的base64编码
          4【rowNo】行号
          5【columnNo】列号
          6【imageExtendInfoJson】图片扩展属性
         */
        public String id;
        public String picName;
        public String base64Code;
        /**
         * Always row 1; the position within the batch is carried only by columnNo.
         */
        public final Integer rowNo = 1;
        public Integer columnNo;
        public String imageExtendInfoJson;

        public GroupPicture(String absolutePath, String base64Code, int ColumnNo) {
            this.id = String.valueOf(absolutePath.hashCode());
            this.picName = absolutePath;
            this.base64Code = base64Code;
            this.columnNo = ColumnNo;
        }
    }

    /**
     * Shape of the submit response. RetData is typed as the query request data, so on success it
     * is posted as-is by getOCRResultOnline.
     */
    public static class LanzOcrSubmitResult{
        public String JSON;
        public LanzOcrSubmitResultRetStatus retStatus;
        public LanzOcrRequestResultData retData;
    }
    public static class LanzOcrSubmitResultRetStatus{
        public String retCode ;//"0"
        public String errMsg ;//"成功"
    }
}
