/*
 * Fetches the OCR recognition result for one pre-uploaded photo and turns the service reply into
 * an AI_OCR_Result holding key/value pairs or error messages for that photo. call() first gets a
 * response id through getRequestResultData, then passes it to getOCRResultOnline, which polls the
 * query endpoint until it gets a final reply or reaches the poll timeout. getRequestResultData
 * either reuses a cached id, waits on an upload that is still running, or reruns the upload. Both
 * helpers read and write per-image state in the shared VisitState, keyed by the image UUID. They
 * report failures by setting error info on the photo entity, which call() then copies into the
 * result.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;

public class LanzOcrWithPreUploadRequestResultCallable implements Callable<AI_OCR_Result> {
    private final static String TAG = LanzOcrWithPreUploadRequestResultCallable.class.getSimpleName();
    private final PhotoPanelEntity mPhotoEntity;
    /**
     * Shared per-visit store of upload states (DOING, SUCCESS, ERROR), response ids, cached query
     * replies, timings and exception text, all keyed by image UUID; the DOING wait in
     * getRequestResultData depends on another task moving this state on.
     */
    private final AI_OCR_StateManager.VisitState mState;
    /**
     * Recognition scene: call() maps results only for 2 (Number to Count) and 6 (CPRItemName to
     * ItemValue); any other value turns every result item into an error.
     */
    private final int mType;
    private final String mVisitId;
    /**
     * Taken at construction, not when call() starts, so the poll timeout and the total-time logs
     * also count any time before call() runs.
     */
    private final long mStartTime;

    public LanzOcrWithPreUploadRequestResultCallable(PhotoPanelEntity photoPanelEntity, AI_OCR_StateManager.VisitState state, int type, String visitId) {
        mPhotoEntity = photoPanelEntity;
        mState = state;
        mType = type;
        mVisitId = visitId;
        mStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public AI_OCR_Result call() {
        // Created before the try so the catch block can still add errors to it and return it.
        final AI_OCR_Result result = new AI_OCR_Result();
        //noinspection CatchMayIgnoreException,ConstantConditions
        final String imageUUID = AI_OCR_StateManager.getImageUUID(mPhotoEntity);
        try {
            // Null means no usable response id; getRequestResultData has already written the
            // reason to the photo's error info, which is why that info is copied below.
            LanzOcrRequestResultData requestResultData = getRequestResultData(imageUUID);
            if(requestResultData == null){
                result.setResponseId(null);
                result.addError(mPhotoEntity.getOriginalPath(), TextUtils.valueOfNoNull(mPhotoEntity.getErrorInfo()));
                LogEx.w(TAG,"getRequestResultData异常返回值为null", "imageUUID=",imageUUID
                    ,"ErrorInfo=",mPhotoEntity.getErrorInfo()
                    ,"mPhotoEntity=",mPhotoEntity.getOriginalFileNameWithoutExtension());
                return result;
            }else{
                result.setResponseId(requestResultData.responseId);
            }

            final long startTime0 = SystemClock.elapsedRealtime();
            // Null means the query failed, with the reason left in the photo's error info; a
            // non-null reply may still carry an error, a still-waiting status or no result,
            // checked below in that order.
            final LanzOcrRequestResult ocrResultOnline = getOCRResultOnline(imageUUID, requestResultData);
            LogEx.d(TAG, "网络请求耗时监测"
                    , "本次轮询耗时(毫秒)=", SystemClock.elapsedRealtime() - startTime0
                    , "总耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime
                    , "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
            if (ocrResultOnline == null || ocrResultOnline.Parameters == null) {
                result.addError(mPhotoEntity.getOriginalPath(), TextUtils.valueOfNoNull(mPhotoEntity.getErrorInfo()));
                LogEx.w(TAG,"返回的结果异常", "result=", result.getErrorsLogInfo()
                        , "本次轮询耗时(毫秒)=", SystemClock.elapsedRealtime() - startTime0
                        , "总耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime
                        , "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
                return result;
            }
            if (ocrResultOnline.isHadError()) {
                // Each image error entry can add up to two messages, one for blur and one for
                // suspected remake, each flagged by the value 1.
                for (LanzOcrRequestResultImageError errorInfo : ocrResultOnline.Parameters.image_err) {
                    if (errorInfo.isBlur == 1) {//模糊
                        result.addError(mPhotoEntity.getOriginalPath(), "图片不清晰");
                    }
                    if (errorInfo.isRemake == 1) {//疑似翻拍
                        result.addError(mPhotoEntity.getOriginalPath(), "图片疑似翻拍");
                    }
                }
                // The result was created empty at the start of this call, so zero errors here
                // means the service flagged an error without setting either flag.
                if (result.getErrors().size() == 0) {//图片有错但是没拿到错误信息的情况
                    result.addError(mPhotoEntity.getOriginalPath(), "获取照片不合格状态失败");
                }
                LogEx.w(TAG,"返回错误信息", "result.size=",result.getErrors().size(),"result=", result.getErrorsLogInfo()
                        , "本次轮询耗时(毫秒)=", SystemClock.elapsedRealtime() - startTime0
                        , "总耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime
                        , "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
                return result;
            }else if(ocrResultOnline.isNeedWaiting()){
                // Reached only when getOCRResultOnline gave up at its poll timeout and returned
                // the last still-waiting reply.
                LogEx.w(TAG,"超时的情况", "本次轮询耗时(毫秒)=",SystemClock.elapsedRealtime() - startTime0
                        ,"总耗时(毫秒)=",SystemClock.elapsedRealtime() - mStartTime
                        ,"mPhotoEntity=",mPhotoEntity.getOriginalFileNameWithoutExtension());

                result.addError(mPhotoEntity.getOriginalPath(), "已超时,没有拿到识别结果!");
                return result;
            }else if(ocrResultOnline.isNoResult()){
                result.addError(mPhotoEntity.getOriginalPath(), TextUtils.getString(R.string.info_ai_ocr_no_result));
                LogEx.w(TAG,"没有识别到结果", "本次轮询耗时(毫秒)=",SystemClock.elapsedRealtime() - startTime0
                        ,"总耗时(毫秒)=",SystemClock.elapsedRealtime() - mStartTime
                        ,"mPhotoEntity=",mPhotoEntity.getOriginalFileNameWithoutExtension());
                return result;
            }
            // Each item is an untyped map from the parsed JSON, read by key according to mType.
            final Map[] resultItems = ocrResultOnline.Parameters.Results;
            // Read from lessee configuration at most once per call, and only when a scene-6 item
            // appears.
            List<String> cprItemNameBlackList = null;//延迟初始化
            for (Map resultItem : resultItems) {
                switch (mType) {
                case 2:
                    // Scene 2 stores each item's Count under its Number.
                    result.putString(TextUtils.valueOfNoNull(resultItem.get("Number")), TextUtils.valueOfNoNull(resultItem.get("Count")));
                    break;
                case 6:
                    String cprItemName = TextUtils.valueOfNoNull(resultItem.get("CPRItemName"));
                    if (cprItemNameBlackList == null) {
                        // The setting is a comma-separated list of item names matched exactly by
                        // contains; e.g. "A,B" drops items named A or B but keeps one named AB.
                        cprItemNameBlackList = Arrays.asList(TextUtils.fastSplit(',', TextUtils.valueOfNoNull(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("AiOcrCprItemNameBlackList"))));
                    }
                    if (!cprItemNameBlackList.contains(cprItemName)) {
                        result.putString(cprItemName, TextUtils.valueOfNoNull(resultItem.get("ItemValue")));//收集数据
                    }
                    break;
                default:
                    // Added once for every result item, because the scene check runs inside the
                    // loop.
                    result.addError(mPhotoEntity.getOriginalPath(), "未知的识别场景无法正确识别:" + mType);
                }
            }
            if (NetUtils.getDebugMode()) {
                LogEx.w(TAG,"AI_OCR_Result.result.size=",result.size(), "本次轮询耗时(毫秒)=",SystemClock.elapsedRealtime() - startTime0
                        ,"总耗时(毫秒)=",SystemClock.elapsedRealtime() - mStartTime
                        ,"AI_OCR_Result.result=",result);
            }
            return result;
        } catch (final Exception ex) {
            // handleAllKnownException returns true when it recognised the exception and passed its
            // code to the callback; only otherwise is the raw exception message added.
            if(!NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                @Override
                public void onHandledKnownNetworkException(Exception ex, CharSequence errorCode, CharSequence errorMessage) {
                    result.addError(mPhotoEntity.getOriginalPath(), String.valueOf(errorCode));
                }
            }, ex)){
                LogEx.w(TAG,"出现未知异常", "总耗时(毫秒)=",SystemClock.elapsedRealtime() - mStartTime
                        ,"mPhotoEntity=",mPhotoEntity.getOriginalFileNameWithoutExtension());
                result.addError(mPhotoEntity.getOriginalPath(), "未知异常" + ex.getMessage());
            }
            // Records the failure in the shared state under the image UUID, using the photo's
            // error info rather than the exception text.
            mState.setPreResponseExceptionByImageUUID(imageUUID, String.valueOf(mPhotoEntity.getErrorInfo()));
        }
        return result;
    }

    /**
     * Returns the parsed reply for a response id, or null on failure with the reason set on the
     * photo. A reply already cached for this image is reused instead of posting a new query, and
     * only a first query (one with no cached reply) updates the upload state, timings and
     * exception record. While the reply says to wait, it sleeps one poll interval and calls itself
     * again until the time since construction passes the poll timeout, then returns the last
     * waiting reply. For instance, a 1000 ms interval with a 10000 ms timeout gives roughly ten
     * recursive queries.
     */
    private LanzOcrRequestResult getOCRResultOnline(final String imageUUID, LanzOcrRequestResultData requestResultData) {
        Thread.currentThread().getName();
        LanzOcrRequestResult result = null;
        String resultString = null;
        try {
            resultString = mState.getPreResponseResultByImageUUID(imageUUID);
            // This method caches only a final, non-waiting reply, so after a waiting reply the
            // recursive call still finds the cache empty and posts again.
            final boolean isFirstQuery = TextUtils.isEmptyOrOnlyWhiteSpace(resultString); //是否是第一次轮询
            if (isFirstQuery) {
                // Checked before the state is set to DOING, so a missing network leaves the state
                // untouched and the user is shown a toast.
                if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance())) {
                    LogEx.w(TAG, "检测到没有可用的网络连接 为了规避网络异常 主动停止");
                    ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
                    mPhotoEntity.setErrorInfo(TextUtils.getString(R.string.info_NoConnect));
                    return null;
                }
                mState.setPreUploadStateByImageUUID(imageUUID, "DOING");
                // Keeps the start time from the first attempt; later polls and retries do not
                // reset it.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(mState.getPreUploadRequestResultStartTime(imageUUID))) {
                    mState.setPreUploadRequestResultStartTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
                }
                // Clears any earlier reason so an old message is not reported for this attempt.
                mPhotoEntity.setErrorInfo(null);
                resultString = NetUtils.postWithString(LanzOcrApiConfig.getRequestUrl4QueryResult(), JsonUtils.toJson(requestResultData), false, new String[][]{{"Content-Type", "application/json"}});
            }
            result = JsonUtils.fromJson(resultString, LanzOcrRequestResult.class);
            if (result == null || result.Parameters == null) {
                if (isFirstQuery) {
                    mState.setPreUploadStateByImageUUID(imageUUID, "ERROR");
                }
                // A reply containing -10001 anywhere is treated as an overloaded service and
                // reported as "try later" instead of as a format error.
                if(resultString.contains("-10001")){
                    LogEx.w(TAG, "服务器并发太多,已经处理不过来了","resultString=", resultString);
                    mPhotoEntity.setErrorInfo("识别中稍后再试");
                    if (isFirstQuery) {
                        mState.setPreResponseExceptionByImageUUID(imageUUID, mPhotoEntity.getErrorInfo() + "\n" + resultString);
                    }
                    return null;
                }else{
                    LogEx.w(TAG, "getOCRResult获取识别结果"
                        , "AI公司服务器返回的JSON格式有误Parameters == null"
                        , "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension()
                        , "resultString=", resultString);
                    mPhotoEntity.setErrorInfo("返回的数据格式有误");
                    if (isFirstQuery) {
                        mState.setPreResponseExceptionByImageUUID(imageUUID, mPhotoEntity.getErrorInfo() + "\n" + resultString);
                    }
                    return null;
                }
            } else if (result.isHadError()) {
                // An error reply is returned, not null, so call() can read the per-image blur and
                // remake flags from it.
                if (isFirstQuery) {
                    mState.setPreUploadStateByImageUUID(imageUUID, "ERROR");
                }
                mPhotoEntity.setErrorInfo("无法识别");
                if (isFirstQuery) {
                    mState.setPreResponseExceptionByImageUUID(imageUUID, mPhotoEntity.getErrorInfo() + "\n" + resultString);
                }
                LogEx.w(TAG, "getOCRResult获取识别结果"
                    ,"识别结果 有错误信息"
                    , "PhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension()
                    , "responseResultJson=", resultString);
                return result;
            } else {
                if (result.isNeedWaiting()) {
                    // Elapsed time counts from construction, so time spent getting the response id
                    // also uses up the timeout.
                    if (SystemClock.elapsedRealtime() - mStartTime > LanzOcrWithPreUploadMode.getCurrentPollTimeout()) {
                        LogEx.d(TAG, "getOCRResult获取识别结果", "超时"
                                , "耗时(毫秒)=", SystemClock.elapsedRealtime()-mStartTime
                                , "mPhotoEntity=",mPhotoEntity.getOriginalFileNameWithoutExtension()
                                ,"getCurrentPollInterval()=",LanzOcrWithPreUploadMode.getCurrentPollInterval()
                                ,"getCurrentPollTimeout()=",LanzOcrWithPreUploadMode.getCurrentPollTimeout());
                        return result;
                    } else {
                        Utils.sleepThreadQuietly(LanzOcrWithPreUploadMode.getCurrentPollInterval());//等待延迟再试
                        if(NetUtils.getDebugMode()) {
                            LogEx.d(TAG, "getOCRResult获取识别结果", "继续等待"
                                , "耗时(毫秒)=",SystemClock.elapsedRealtime()-mStartTime
                                , "mPhotoEntity=",mPhotoEntity.getOriginalFileNameWithoutExtension()
                                ,"getCurrentPollInterval()=",LanzOcrWithPreUploadMode.getCurrentPollInterval()
                                ,"getCurrentPollTimeout()=",LanzOcrWithPreUploadMode.getCurrentPollTimeout());
                        }
                        // Each poll adds a stack frame, so the depth grows with the timeout
                        // divided by the interval.
                        return getOCRResultOnline(imageUUID,requestResultData);
                    }
                }else{
                    // Only a reply fetched here is cached and marks SUCCESS; a reply read back
                    // from the cache leaves the state as it was.
                    if (isFirstQuery) {
                        mState.setPreUploadRequestResultEndTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
                        mState.setPreResponseResultByImageUUID(imageUUID, resultString);
                        mState.setPreUploadStateByImageUUID(imageUUID, "SUCCESS");
                    }
                    return result;
                }
            }
        }catch (final Exception ex) {
            // Set to ERROR even when the reply came from the cache, unlike the branches above,
            // which change the state only on a first query.
            mState.setPreUploadStateByImageUUID(imageUUID, "ERROR");
            //noinspection ConstantConditions
            if (!NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                @Override
                public void onHandledKnownNetworkException(Exception ex, CharSequence errorCode, CharSequence errorMessage) {
                    mPhotoEntity.setErrorInfo(String.valueOf(errorCode));
                }
            }, ex)) {
                LogEx.w(TAG, "getOCRResult获取识别结果", "出现未知异常"
                        , "耗时(毫秒)=", SystemClock.elapsedRealtime()-mStartTime
                        ,"mPhotoEntity=",mPhotoEntity.getOriginalFileNameWithoutExtension());
                mPhotoEntity.setErrorInfo(ex.getMessage());
            }
            mState.setPreResponseExceptionByImageUUID(imageUUID, String.valueOf(mPhotoEntity.getErrorInfo()));
        }
        // Reached only from the catch block, since every path in the try returns.
        return null;
    }

    /**
     *
     * null 表示拿不到有效的 ResponseId
     */
    private LanzOcrRequestResultData getRequestResultData(final String imageUUID) {
        // Resolves the response id from the state: a cached id is used first. Otherwise SUCCESS
        // without an id is an error, ERROR reruns the upload on this thread and checks again, and
        // DOING waits for the running upload and checks again. Each recursive call happens only
        // after the state has left the value that led to it.
        LanzOcrRequestResultData result = null;
        String responseId = mState.getResponseIdByImageUUID(imageUUID);
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(responseId)){
            if(NetUtils.getDebugMode()) {
                LogEx.d(TAG, "getRequestResultData", "拿到上次缓存的上传结果", "imageUUID=", imageUUID, "responseId=", responseId
                        ,"mPhotoEntity=",mPhotoEntity.getOriginalFileNameWithoutExtension());
            }
            return new LanzOcrRequestResultData(responseId);
        }
        final String preUploadState = mState.getPreUploadStateByImageUUID(imageUUID);
        switch (preUploadState){
            case "SUCCESS":
                mPhotoEntity.setErrorInfo("上传成功ResponseId却无效!");
                break;
            case "ERROR":
                // run() is called directly, not on another thread, so the upload's final state can
                // be read right after it returns.
                new LanzOcrWithPreUploadUploadRunnable(mPhotoEntity, mState, mType, mVisitId).run();
                final String uploadState = mState.getPreUploadStateByImageUUID(imageUUID);
                switch (uploadState){
                    case "SUCCESS":
                        result = getRequestResultData(imageUUID);
                        break;
                    case "ERROR":
                        result = null;
                        break;
                    case "DOING":
                    default:
                        // Appends to the reason left by the upload rather than replacing it.
                        mPhotoEntity.setErrorInfo(String.format("%s;意料外的状态码:%s", mPhotoEntity.getErrorInfo(), mState.getPreUploadStateByImageUUID(imageUUID)));
                        result = null;
                    break;
                }
                break;
            case "DOING":
                LogEx.d(TAG, "getRequestResultData", "之前的预上传进程 还在上传中时,尝试等待一段时间", "mPhotoEntity=",mPhotoEntity.getOriginalFileNameWithoutExtension());
                // Checks every 500 ms until the state leaves DOING; i only measures the wait for
                // the log, e.g. a state that changes during the third sleep logs 1500.
                final int WAITING_INTERVAL = 500;
                int i = 0;
                do {
                    Utils.sleepThreadQuietly(WAITING_INTERVAL);
                    i += WAITING_INTERVAL;
                } while ("DOING".equals(mState.getPreUploadStateByImageUUID(imageUUID)));
                LogEx.d(TAG, "getRequestResultData", "状态终于不再是 上传中", "等待耗时(毫秒)=",i,"mPhotoEntity=",mPhotoEntity.getOriginalFileNameWithoutExtension());
                result = getRequestResultData(imageUUID);
                break;
            default:
                // Any other state value ends here, with that value quoted in the error.
                mPhotoEntity.setErrorInfo(String.format("意料外的状态码:%s", mState.getPreUploadStateByImageUUID(imageUUID)));
                result = null;
                break;
        }
        return result;
    }
}
