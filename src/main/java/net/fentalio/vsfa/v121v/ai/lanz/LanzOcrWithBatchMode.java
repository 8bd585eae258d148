/*
 * Uploads a batch of photos to a remote OCR service in the background and hands the parsed result
 * to a listener. startRequestResult cleans the photo list and then either reports an empty result
 * at once or runs the task. While the task runs, a non-cancelable progress dialog is shown.
 * doInBackground derives an image UUID from the photos and reuses a cached result JSON for that
 * UUID if one exists. Otherwise it uploads the photos, or reuses a cached responseId, and polls
 * the query endpoint until it gets a result, an error or a timeout. The per-visit state object
 * carries response ids, timestamps and raw JSON keyed by that UUID, so a later run over the same
 * photos can skip work already done.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import java.io.FileInputStream;
import java.io.IOException;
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
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;
import net.fentalio.vsfa.v121v.ai.baidu.Base64Util;
import net.fentalio.vsfa.v121v.ai.entity.AI_OCR_DAO;

public class LanzOcrWithBatchMode extends ParallelAsyncTask<PhotoPanelEntity, String, AI_OCR_Result> implements NetUtils.OnHandledKnownNetworkExceptionHanlder {
    private static final String TAG = LanzOcrWithBatchMode.class.getSimpleName();
    /**
     * Captured when the task is constructed and used only in debug logs, to report time elapsed
     * since construction.
     */
    private final long startTime = SystemClock.elapsedRealtime();
    private final OnAiOcrSuccessListener mListener;
    private final String mVisitId;
    private final int mType;
    private final String mFKID;
    private final String mFKTableKey;
    private final Context mContext;
    /**
     * Created in onPreExecute. onProgressUpdate skips updates while it is still null, and
     * onPostExecute dismisses it inside its own try block.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Both values are milliseconds. doInBackground overwrites them from lessee config keys C457
     * and C458 before uploading, passing the current value to obj2int as the fallback.
     */
    private int DEFAULT_POLL_INTERVAL = 1000;
    private int DEFAULT_POLL_TIMEOUT = 10000;
    /**
     * Adds one poll interval per retry and is compared with the timeout before each wait. With
     * 1000 and 10000, the check is strictly greater-than, so 11 sleeps happen and the 12th
     * not-ready response returns once the total is 11000.
     */
    private int TotalWaitedPollTime;

    /**
     * Shared cache for this visit and scene type. Every getter and setter used below is keyed by
     * the image UUID.
     */
    private final AI_OCR_StateManager.VisitState mState;

    public LanzOcrWithBatchMode(Context context, OnAiOcrSuccessListener listener, String visitId, int type, String fkId, String fkTableKey) {
        mContext = context;
        mListener = listener;
        mVisitId = visitId;
        mType = type;
        mState = AI_OCR_StateManager.newVisitStateInstance(context,visitId,type);
        mFKID = fkId;
        mFKTableKey = fkTableKey;
    }

    /**
     * 开始批量模式的自动识别
     * @param context 上下文对象
     * @param visitId 拜访Id
     * @param type AI识别场景
     * @param photos 需要自动识别的照片
     * @param fkId 关联的主对象ID
     * @param fkTableKey 关联的表Key
     * @param listener 本次自动识别的回调接口
     */
    public static void startRequestResult(Context context,String visitId,int type,String fkId, String fkTableKey, List<PhotoPanelEntity> photos,OnAiOcrSuccessListener listener) {
        // Only a null return takes the no-photo path; any non-null list is passed to the task.
        photos = PhotoPanelEntity.getCleanPhotoPanelEntityList(photos);
        if(photos == null) {
            ToastEx.showLong("没有照片可以识别");
            // Removes the visit/type entry from the shared index state, which doInBackground adds
            // when a run starts.
            AI_OCR_StateManager.getIndexStateSingleInstance().deleteVisitId(visitId,type);
            // The listener is called directly on the caller's thread with an empty result, and no
            // dialog is shown.
            listener.onAiOcrSuccess(new AI_OCR_Result());
        }else {
            new LanzOcrWithBatchMode(context, listener,visitId,type,fkId,fkTableKey)
                    .execute(photos.toArray(new PhotoPanelEntity[0]));
        }
    }

    /**
     * Each map in Results becomes one key/value pair: scene 2 maps Number to Count and scene 6
     * maps CPRItemName to ItemValue. Any other scene throws on the first item, and that exception
     * ends in doInBackground's catch. An empty Results list returns an empty result for any scene.
     */
    private AI_OCR_Result convertAI_OCR_RequestResult2AI_OCR_Result(LanzOcrRequestResult requestResult)
    {
        AI_OCR_Result result = new AI_OCR_Result();
        for(Map<?, ?> result_item: requestResult.Parameters.Results) {
            if(mType == 2)
            {
                result.putString(TextUtils.valueOfNoNull(result_item.get("Number")), TextUtils.valueOfNoNull(result_item.get("Count")));
            }else if(mType == 6)
            {
                result.putString(TextUtils.valueOfNoNull(result_item.get("CPRItemName")), TextUtils.valueOfNoNull(result_item.get("ItemValue")));
            }else//其它的暂时不支持
            {
                throw new RuntimeException("未知的识别场景无法正确识别:"+mType);
            }
        }
        return result;
    }
    @Override
    protected AI_OCR_Result doInBackground(final PhotoPanelEntity... photos) {
        try {
            if(NetUtils.getDebugMode()){
                LogEx.d(TAG,"Ai识别的照片数量=",photos.length,photos);
            }
            // Registers this visit and type in the shared index state before any cached or network
            // work starts.
            AI_OCR_StateManager.getIndexStateSingleInstance().addVisitId(mVisitId,mType);
            // Filled by getImageUUID4BatchMode with a hash code to original path mapping.
            // doInBackground_onOcrError uses it to turn the service's image ids back into file
            // paths.
            SparseArray<String> hashCodeAndOriginalPathMap = new SparseArray<>();
            String imageUUID = AI_OCR_StateManager.getImageUUID4BatchMode(Arrays.asList(photos), hashCodeAndOriginalPathMap);
            mState.setLastOcrPhotos(Arrays.asList(photos));
            mState.setPhotosByImageUUID(imageUUID,Arrays.asList(photos));
            // A non-blank value means an earlier run stored a final response, either success or
            // error, for this exact photo set. In that case no network call is made.
            String resultJson = mState.getResultJson(imageUUID);
            LanzOcrRequestResult requestResult;
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(resultJson))
            {
                requestResult = JsonUtils.fromJson(resultJson, LanzOcrRequestResult.class);
                if (requestResult == null) {
                    LogEx.e(TAG,"没想到拿到缓存的识别结果序列化时居然返回Null!","resultJson=",resultJson);
                    throw new NullPointerException("没想到拿到缓存的识别结果序列化时居然返回Null!");
                }
            }else{
                // The poll settings are refreshed only on the network path; a cached result never
                // polls.
                DEFAULT_POLL_INTERVAL = Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C457"),DEFAULT_POLL_INTERVAL);
                DEFAULT_POLL_TIMEOUT = Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C458"),DEFAULT_POLL_TIMEOUT);

                //step 1. 上传照片
                LanzOcrRequestResultData resultData = getUploadResult(imageUUID, photos);
                // Any null from the upload or poll step makes doInBackground return null, and
                // onPostExecute then skips the listener.
                if (resultData == null) {
                    return null;//上传没成功，不用继续要结果了
                }
                // 根据上传后获取的响应ID 获取识别后的结果
                requestResult = getOCRResultOnline(imageUUID, resultData);
                if (requestResult == null) {
                    return null;
                }
                // Reached only when polling gave up at the timeout while the service still
                // reported waiting. A toast has already been shown.
                if (requestResult.isNeedWaiting()) {
                    return null;
                }
            }
            AI_OCR_Result result;

            if(requestResult.isHadError()) {
                result = doInBackground_onOcrError(requestResult,hashCodeAndOriginalPathMap);
            }else {
                result = doInBackground_onOcrSuccess(requestResult);
            }
            // The responseId comes from the state cache, so results loaded from cached JSON also
            // carry the id of the earlier upload.
            result.setResponseId(mState.getResponseIdByImageUUID(imageUUID));

            //只有在新的识别结果或识别结果没有入库的情况下才需要重新入一次库
            if(TextUtils.isEmptyOrOnlyWhiteSpace(resultJson)
                    || AI_OCR_DAO.isHadNoAutoScoreCachedInfoInDB(mVisitId,mType)) {
                AI_OCR_DAO.save2db4LanzBatchMode(mContext, mVisitId, mType,mState, imageUUID, photos.length, result,mFKID,mFKTableKey);
                if(NetUtils.getDebugMode()){
                    LogEx.w(TAG, "最终的返回结果", "AI_OCR_Result.result=", result);
                }
            }
            mState.setLastTotalAiOcrResult(result);
            return result;
        } catch (Exception e) {
            if (!NetUtils.handleAllKnownException(this, e)) {
                String 其它未知异常 = "未知异常" + e.getMessage();
                onHandledKnownNetworkException(e, 其它未知异常, "");
            }
            return null;
        }
    }

    /**
     * Each image_err id is converted to an int and looked up in the hash-to-path map, with
     * Integer.MIN_VALUE as the fallback key when conversion fails. Ids with no path are only
     * logged. One photo can receive both the blur error and the suspected-recapture error.
     */
    static AI_OCR_Result doInBackground_onOcrError(LanzOcrRequestResult requestResult, SparseArray<String> hashCodeAndOriginalPathMap) {
        AI_OCR_Result result;
        result = new AI_OCR_Result();
        // 遍历识别错误的列表 ,把原始路径和错误内容放进对应的错误集合中去
        for (LanzOcrRequestResultImageError resultHashError : requestResult.Parameters.image_err) {
            String originalPath = hashCodeAndOriginalPathMap.get(Utils.obj2int(resultHashError.id,Integer.MIN_VALUE));
            if (TextUtils.isEmptyOrOnlyWhiteSpace(originalPath)) {
                LogEx.w(TAG, "通过AI公司返回的错误照片的ID居然拿不到对应的照片原始路径", "hashCodeAndOriginalPathMap=", hashCodeAndOriginalPathMap
                        , "RequestResultImageError="
                        , JsonUtils.toJson(resultHashError));
            } else {
                if (resultHashError.isBlur == 1) {
                    result.addError(originalPath,"图片不清晰");
                }
                if (resultHashError.isRemake == 1) {
                    result.addError(originalPath,"图片疑似翻拍");
                }
            }

        }
        // The toast count is whatever getErrors().size() reports for the collected errors.
        if (result.getErrors().size() == 0) {
            ToastEx.showLong("获取照片不合格状态失败");
        } else {
            ToastEx.showLong(String.format("获取到%s张照片不合格", result.getErrors().size()));
        }
        return result;
    }

    /**
     * Converts the service results for the current scene type. An empty conversion is logged along
     * with the poll settings and total wait, to help tell a timeout apart from a genuinely empty
     * answer.
     */
    private AI_OCR_Result doInBackground_onOcrSuccess(LanzOcrRequestResult requestResult)
    {
        AI_OCR_Result result = convertAI_OCR_RequestResult2AI_OCR_Result(requestResult);
        if (result.size() == 0) {
            LogEx.w(TAG, "没有识别到结果", "DEFAULT_POLL_INTERVAL=", DEFAULT_POLL_INTERVAL, "DEFAULT_POLL_TIMEOUT=", DEFAULT_POLL_TIMEOUT
                    , "TotalWaitedPollTime=", TotalWaitedPollTime);
            ToastEx.showLong("没有识别到结果!");
        } else {
            ToastEx.showLong(String.format("获取到%s项识别结果", result.size()));
        }
        return result;
    }

    /**
     * Polls by recursion, one query request per call. Recursion depth is limited by the timeout
     * divided by the interval, plus one.
     */
    private LanzOcrRequestResult getOCRResultOnline(String imageUUID, LanzOcrRequestResultData resultData) throws Exception {
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            LogEx.w(TAG, "准备获取识别结果时", "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.show(TextUtils.getString(R.string.info_NoConnect));
            return null;
        }
        updateProgressDialogMessage("获取识别结果中……");
        // The start time is set only on the first poll for this UUID, so retries and later runs
        // keep the original value.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(mState.getRequestResultStartTime(imageUUID)))
            mState.setRequestResultStartTime(imageUUID,VSfaInnerClock.getCurrentDateTime4DB());
        long sendTimeStamp = SystemClock.elapsedRealtime();
        String resultString = NetUtils.postWithString(LanzOcrApiConfig.getRequestUrl4QueryResult(), JsonUtils.toJson(resultData), false, new String[][]{{"content-type", "application/json"}});
        if(NetUtils.getDebugMode()){
            LogEx.d(TAG, "网络请求监测", "递归轮询从后台获取识别结果", "轮询耗时(毫秒)=", SystemClock.elapsedRealtime() - sendTimeStamp, "总耗时(毫秒)=", SystemClock.elapsedRealtime() - startTime);
        }
        if(NetUtils.getDebugMode()) {
            LogEx.d(TAG, "获取的识别结果=", resultString);
        }
        LanzOcrRequestResult resultObj = JsonUtils.fromJson(resultString, LanzOcrRequestResult.class);
        // A parse failure or missing Parameters is checked against the raw text. A response
        // containing -10001 ends quietly with null; any other failure throws so doInBackground's
        // catch reports it.
        if (resultObj == null || resultObj.Parameters == null) {

            // 返回内容包含-10001时视为服务器并发太多
            if (resultString.contains("-10001")) {
                LogEx.w(TAG, "服务器并发太多,已经处理不过来了", "resultString=", resultString);
                ToastEx.show("正在识别中,请稍后再试");
                return null;
            } else {
                LogEx.w(TAG, "AI公司服务器返回的JSON格式有误Parameters == null", "resultString=", resultString);
                throw new Exception("AI公司服务器返回的JSON格式有误Parameters == null");
            }
        }
        // An error response is final: its JSON is cached so a rerun for the same photos skips the
        // network. Control then falls through to the return at the end of the method.
        if(resultObj.isHadError())
        {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(mState.getRequestResultEndTime(imageUUID)))
                mState.setRequestResultEndTime(imageUUID,VSfaInnerClock.getCurrentDateTime4DB());
            mState.setResultJson(imageUUID,resultString);
                LogEx.w(TAG,"requestResult.HadError","resultString=",resultString);
        }else if (resultObj.isNeedWaiting()) {   //还没拿到结果,进行轮询
            // Checked before sleeping, so the not-ready response itself is returned.
            // doInBackground turns that into null.
            if(TotalWaitedPollTime>DEFAULT_POLL_TIMEOUT)
            {
                ToastEx.showLong("已超时,没有拿到识别结果!");
                return resultObj;
            }
            if(NetUtils.getDebugMode()){
                LogEx.d(TAG,"获取的识别结果=继续等待","DEFAULT_POLL_INTERVAL=",DEFAULT_POLL_INTERVAL,"DEFAULT_POLL_TIMEOUT=",DEFAULT_POLL_TIMEOUT,"TotalWaitedPollTime=",TotalWaitedPollTime);
            }
            TotalWaitedPollTime += DEFAULT_POLL_INTERVAL;
            Utils.sleepThreadQuietly(DEFAULT_POLL_INTERVAL);
            return getOCRResultOnline(imageUUID, resultData);
        }else{
            // As on the error branch, the end time is kept from the first completion and the raw
            // JSON is cached for reuse.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(mState.getRequestResultEndTime(imageUUID)))
                mState.setRequestResultEndTime(imageUUID,VSfaInnerClock.getCurrentDateTime4DB());
            mState.setResultJson(imageUUID,resultString);
            return resultObj;
        }
        return resultObj;
    }

    /**
     * A responseId cached from an earlier upload of the same UUID lets the run resume at polling
     * without uploading the photos again.
     */
    private LanzOcrRequestResultData getUploadResult(String imageUUID,PhotoPanelEntity[] photos) throws Exception {
        String responseId = mState.getResponseIdByImageUUID(imageUUID);
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(responseId)){
            LogEx.d(TAG,"拿到上次缓存的上传结果","imageUUID=",imageUUID,"responseId=",responseId);
            return new LanzOcrRequestResultData(responseId);
        }else{
            return getUploadResultOnline(imageUUID,photos);
        }
    }
    /**
     * The upload start and end times bracket the POST, and the raw JSON is stored before parsing,
     * so even failed responses are kept in state. Success needs statusCode 0, errorMsg success
     * (case-insensitive) and a non-blank data.responseId; any other response returns null with a
     * toast.
     */
    private LanzOcrRequestResultData getUploadResultOnline(String imageUUID,PhotoPanelEntity[] photos) throws Exception {
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            ToastEx.show(TextUtils.getString(R.string.info_NoConnect));
            return null;
        }
        updateProgressDialogMessage("上传照片中……");

        long uploadTime = SystemClock.elapsedRealtime();
        mState.setUploadStartTime(imageUUID,VSfaInnerClock.getCurrentDateTime4DB());
        mState.setApiVersion(LanzOcrApiConfig.getRequestUrl4SubmitApiVersion());
        String resultString = NetUtils.postWithString(LanzOcrApiConfig.getRequestUrl4Submit(),
                JsonUtils.toJson(getUploadResultOnline_getPostObj(photos)), false, new String[][]{{"content-type", "application/json"}});
        mState.setUploadEndTime(imageUUID,VSfaInnerClock.getCurrentDateTime4DB());

        if(NetUtils.getDebugMode()){
            LogEx.d(TAG,"网络请求监测","上传照片耗时=",SystemClock.elapsedRealtime()-uploadTime,"上传照片耗时+代码运行耗时=",SystemClock.elapsedRealtime()-startTime);
        }
        mState.setUploadResultJson(imageUUID,resultString);
        LanzOcrSubmitResult submitResult = JsonUtils.fromJson(resultString, LanzOcrSubmitResult.class);
        if (submitResult == null) {
            LogEx.w(TAG, "AI公司服务器返回的JSON格式有误 submitResult == null", "resultString=", resultString);
            ToastEx.showLong("自动识别失败:返回的JSON格式有误");
            return null;
        } else if (!"0".equalsIgnoreCase(submitResult.statusCode) || !"success".equalsIgnoreCase(submitResult.errorMsg) || submitResult.data == null
                || TextUtils.isEmptyOrOnlyWhiteSpace(submitResult.data.responseId)) {
            LogEx.w(TAG, "上传照片到AI公司后,AI公司返回了:处理失败的结果!", "resultString=", resultString, "序列化结果=", JsonUtils.toJson(submitResult));
            ToastEx.showLong(String.format("自动识别失败:(%s)%s", submitResult.statusCode, submitResult.errorMsg));
            return null;
        }
        // Cached so that a later getUploadResult for this UUID skips the upload.
        mState.setResponseIdByImageUUID(imageUUID,submitResult.data.responseId);

        if(NetUtils.getDebugMode()){
            LogEx.d(TAG, "网络请求监测", "序列化结果=", JsonUtils.toJson(submitResult));
        }
        return submitResult.data;
    }

    /**
     * Each photo with a non-blank original path is read fully and sent Base64-encoded under that
     * path. Photos with a blank path are left out, and a read failure propagates as IOException.
     */
    private LanzOcrRequestParams getUploadResultOnline_getPostObj(PhotoPanelEntity[] photos) throws IOException {
        LanzOcrRequestParams postObj;
        postObj = new LanzOcrRequestParams(mVisitId,mType);
        for(PhotoPanelEntity photo: photos) {
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(photo.getOriginalPath())) {
                postObj.image_urls.add(new LanzOcrRequestImageData(photo.getOriginalPath(), Base64Util.encode(StreamUtils.readAllBytes(new FileInputStream(photo.getOriginalPath())))));
            }
        }
        return postObj;
    }

    /**
     * Used both by NetUtils for known exceptions and by doInBackground's catch for unknown ones.
     * It only shows the message as a long toast.
     */
    @Override
    public void onHandledKnownNetworkException(Exception exception, CharSequence errorMessage, CharSequence deadCheckMessage) {
        ToastEx.makeTextAndShowLong(errorMessage);
    }

    @Override
    protected void onPostExecute(AI_OCR_Result result) {
        try {
            if(mListener !=null && result!=null) {
                mListener.onAiOcrSuccess(result);
            }
        }catch (Exception e){
            LogEx.e("AsyncGetInterface", e);
            ToastEx.makeTextAndShowLong(String.format( "OCR结果回调出现未知异常:%s",e.getMessage()));
        }finally{
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The dialog is non-cancelable, so it stays
        // up until onPostExecute dismisses it.
        this.mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("自动识别");
        mProgressDialog.setMessage("初始化中……");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(null);
        mProgressDialog.show();
        super.onPreExecute();
    }


    @Override
    protected void onProgressUpdate(String[] messages) {
        if(mProgressDialog == null){
            return;
        }
        if (messages.length == 1) {
            mProgressDialog.setMessage(messages[0]);
        }
    }

    /**
     * Called from the background thread. The message reaches onProgressUpdate on the UI thread
     * through publishProgress.
     */
    protected final void updateProgressDialogMessage(String message){
        super.publishProgress(message);
    }

}
