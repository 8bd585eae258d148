/*
 * Fetches the recognition result for one image from the Lanz OCR query service in the background,
 * or reuses the result JSON already cached on the visit state, and turns it into an AI_OCR_Result.
 * doInBackground builds a VisitState from the bundle and polls getOCRResultOnline until the reply
 * stops asking to wait. It then converts the reply on the error or success path, saves it to the
 * database when needed, and publishes it on the state. Cancellation is checked between steps and
 * turns the outcome into null. onPostExecute shows a floating hint that opens a read-only preview.
 * The nested classes model the submit reply and the request body.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v009v.float_helper.FloatHelper;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.AI_OCR_ResultPreview4AutoScoreActivity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;
import net.fentalio.vsfa.v121v.ai.entity.AI_OCR_DAO;

public class LanzOcrRequestResultInBgTask extends ParallelAsyncTask<Bundle, String, AI_OCR_Result> implements NetUtils.OnHandledKnownNetworkExceptionHanlder {
    private static final String TAG = LanzOcrRequestResultInBgTask.class.getSimpleName();
    /**
     * Taken once at construction, so the debug log can report time elapsed since the task was
     * created.
     */
    private final long startTime = SystemClock.elapsedRealtime();
    private final Context mContext;
    /**
     * Sums the nominal interval for each waiting reply, not measured time, and is used only in log
     * messages.
     */
    private int TotalWaitedPollTime;
    private int DEFAULT_POLL_INTERVAL = 1000;
    private AI_OCR_StateManager.VisitState mState;

    public LanzOcrRequestResultInBgTask(Context context) {
        mContext = context;
    }

    /**
     * The hex hash code tags each line, so the logs of tasks running in parallel can be told
     * apart.
     */
    private void LogEx_e(Object... msgAndArgs) {  LogEx.e(TAG, "id=",Integer.toHexString(this.hashCode()), msgAndArgs);  }
    private void LogEx_w(Object... msgAndArgs) {  LogEx.w(TAG, "id=",Integer.toHexString(this.hashCode()), msgAndArgs);  }
    private void LogEx_i(Object... msgAndArgs) {  LogEx.i(TAG, "id=",Integer.toHexString(this.hashCode()), msgAndArgs);  }

    @Override
    protected AI_OCR_Result doInBackground(Bundle... argNotUseBundle) {
        try {
            // The poll interval comes from lessee config key C457, with the current value of 1000
            // ms passed as the fallback.
            DEFAULT_POLL_INTERVAL = Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C457"), DEFAULT_POLL_INTERVAL);
            LanzOcrRequestResult ocrResult;
            // Only the first bundle is read, so callers must put every key in argument zero.
            Bundle argBundle = argNotUseBundle[0];
            final int aiOcrType = argBundle.getInt("AiOcrType");
            final String visitId = argBundle.getString("VisitId");
            final String fkId = argBundle.getString("FKID");
            final String fkTableKey = argBundle.getString("FKTableKey");
            final String imageUUID = argBundle.getString("imageUUID");
            // mState must exist before getOCRResultOnline or the error path runs, because both
            // read and write per-image times, photos and result JSON through it.
            mState = AI_OCR_StateManager.newVisitStateInstance(mContext, visitId, aiOcrType);
            String resultJson = mState.getResultJson(imageUUID);
            boolean isNeedWriteCache = false;
            // An empty cached JSON means this image has no final result yet, so the submit data is
            // parsed and polling starts; the flag makes sure the fresh result gets saved.
            if (!TextUtils.isNotEmptyAndNotOnlyWhiteSpace(resultJson)) {
                isNeedWriteCache = true;
                String uploadResultJson = argBundle.getString("uploadResult");
                LanzOcrRequestResultData uploadResult = JsonUtils.fromJson(uploadResultJson, LanzOcrRequestResultData.class);
                if (uploadResult == null) {
                    LogEx_e("没想到拿到的上传的结果序列化后为Null!", "visitId=", visitId, "uploadResultJson=", uploadResultJson);
                    throw new NullPointerException("没想到拿到的上传的结果序列化后为Null!");
                }
                // The loop ends with null when the query gives up (no network, busy server,
                // cancellation) and breaks once a reply no longer needs waiting. For example, at
                // 1000 ms and three waiting replies it sleeps three times and TotalWaitedPollTime
                // reaches 3000.
                while (true) {//先阻塞获取结果,除非用户手动停止轮询
                    ocrResult = getOCRResultOnline(imageUUID, uploadResult);
                    if (ocrResult == null) {
                        return null;
                    }
                    if (!ocrResult.isNeedWaiting()) {
                        break;
                    }
                    if (isCancelled()) {
                        LogEx_w("当需要继续等待时", "因为用户主动终止,已经放弃轮询");
                        return null;
                    }
                    if (NetUtils.getDebugMode()) {
                        LogEx_w("获取的识别结果=继续等待", "TotalWaitedPollTime=", TotalWaitedPollTime);
                    }
                    TotalWaitedPollTime += DEFAULT_POLL_INTERVAL;
                    Utils.sleepThreadQuietly(DEFAULT_POLL_INTERVAL);
                }
            } else {
                // The cached branch makes no network call and reuses the JSON stored by an earlier
                // query.
                ocrResult = JsonUtils.fromJson(resultJson, LanzOcrRequestResult.class);
                if (ocrResult == null) {
                    LogEx_e("没想到拿到缓存的识别结果序列化时居然返回Null!", "visitId=", visitId, "resultJson=", resultJson);
                    throw new NullPointerException("没想到拿到缓存的识别结果序列化时居然返回Null!");
                }
                LogEx_i("拿到了缓存的识别结果", "resultJson.size=", resultJson.length());
            }

            if (isCancelled()) {
                LogEx_w("最终的返回结果", "因为用户主动终止,已经放弃继续处理", "ocrResult=", ocrResult);
                return null;
            }

            //返回结果
            final AI_OCR_Result result;
            // Error replies map their image errors back to photos, while successful ones are
            // converted into name/value pairs.
            if (ocrResult.isHadError()) {
                result = doInBackground_onOcrError(ocrResult, imageUUID);
            } else {
                result = doInBackground_onOcrSuccess(aiOcrType, ocrResult);
            }
            result.setVisitId(visitId);
            result.setResponseId(mState.getResponseIdByImageUUID(imageUUID));
            // A cached result is also saved when the database has no auto-score row for this visit
            // and type, so the row can be rebuilt from cache.
            if (isNeedWriteCache || AI_OCR_DAO.isHadNoAutoScoreCachedInfoInDB(visitId, aiOcrType)) {
                if (isCancelled()) {
                    LogEx_w("最终的返回结果", "因为用户主动终止,已经放弃保存到数据库", "AI_OCR_Result.result=", result);
                } else {
                    AI_OCR_DAO.save2db4LanzBatchMode(mContext, visitId, aiOcrType, mState, imageUUID, argNotUseBundle.length, result, fkId, fkTableKey);
                    if (NetUtils.getDebugMode())
                    {
                        LogEx_w("最终的返回结果", "AI_OCR_Result.result=", result);
                    }
                }
            }
            if (isCancelled()) {
                LogEx_w("最终的返回结果", "因为用户主动终止,已经放弃缓存", "AI_OCR_Result.result=", result);
                return null;
            }
            mState.setLastTotalAiOcrResult(result);//一定是最后才设置此变量
            // This is reached only when the task was not cancelled, so the manager is only told to
            // check results that were fully stored.
            LanzOcrRequestResultInBgManager.setNeedCheckAiResult(mState,true);
            return result;
        } catch (Exception e) {
            // Known network exceptions are reported by NetUtils through the callback below;
            // anything else is shown as an unknown error. Both cases end with null.
            if (!NetUtils.handleAllKnownException(this, e)) {
                onHandledKnownNetworkException(e, "未知异常" + e.getMessage(), "");
            }
        }
        return null;
    }

    private AI_OCR_Result doInBackground_onOcrError(LanzOcrRequestResult ocrResult, String imageUUID) {
        // The error ids are the hash codes of the photos' paths, as the photomosaic submit sent them.
        SparseArray<String> hashCodeAndOriginalPathMap = new SparseArray<>();
        // Fills the map from the photos recorded for this image, so error entries can name the
        // photo they belong to.
        AI_OCR_StateManager.getImageUUID4BatchMode(mState.getPhotosByImageUUID(imageUUID), hashCodeAndOriginalPathMap);
        return LanzOcrWithBatchMode.doInBackground_onOcrError(ocrResult, hashCodeAndOriginalPathMap);
    }

    private AI_OCR_Result doInBackground_onOcrSuccess(int aiOcrType, LanzOcrRequestResult requestResult) {
        AI_OCR_Result result = convertAI_OCR_RequestResult2AI_OCR_Result(aiOcrType, requestResult);
        // An empty result is still returned as a success, with only a different toast.
        if (result.size() == 0) {
            LogEx_w("没有识别到结果", "TotalWaitedPollTime=", TotalWaitedPollTime);
            ToastEx.showLong("没有识别到结果!");
        } else {
            ToastEx.showLong(String.format("获取到%s项识别结果", result.size()));
        }
        return result;
    }

    /**
     * Sends one query. It returns null for no network, a busy server or cancellation, returns
     * waiting replies without touching the state, and records the end time and result JSON once
     * the reply is final, whether it is an error or a success.
     */
    private LanzOcrRequestResult getOCRResultOnline(String imageUUID, LanzOcrRequestResultData uploadResult) throws Exception {
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            LogEx_w("准备获取识别结果时", "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.show(TextUtils.getString(R.string.info_NoConnect));
            return null;
        }
        String requestResultStartTime = mState.getRequestResultStartTime(imageUUID);
        // The start time is written only when missing, so it keeps the time of the first poll for
        // this image.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(requestResultStartTime)) {
            mState.setRequestResultStartTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
        }

        long startWaitedTime = SystemClock.elapsedRealtime();
        // The query body is the submit step's result data, sent again as JSON.
        String resultString = NetUtils.postWithString(LanzOcrApiConfig.getRequestUrl4QueryResult(),
                JsonUtils.toJson(uploadResult), false, new String[][]{{"content-type", "application/json"}});
        if (NetUtils.getDebugMode()) {
            LogEx_w("网络请求监测", "递归轮询从后台获取识别结果",
                    "轮询耗时(毫秒)=", SystemClock.elapsedRealtime() - startWaitedTime,
                    "总耗时(毫秒)=", SystemClock.elapsedRealtime() - this.startTime);
        }
        if (NetUtils.getDebugMode()) {
            LogEx_w("获取的识别结果=", resultString);
        }

        LanzOcrRequestResult requestResult = JsonUtils.fromJson(resultString, LanzOcrRequestResult.class);
        // If the reply has no parseable Parameters and contains -10001, it is treated as a busy
        // server and polling stops quietly. Any other malformed reply throws and reaches the
        // handler in doInBackground.
        if (requestResult == null || requestResult.Parameters == null) {
            if (resultString.contains("-10001")) {
                LogEx_w("服务器并发太多,已经处理不过来了", "resultString=", resultString);
                ToastEx.show("正在识别中,请稍后再试");
                return null;
            }
            LogEx_w("AI公司服务器返回的JSON格式有误Parameters == null", "resultString=", resultString);
            throw new Exception("AI公司服务器返回的JSON格式有误Parameters == null");
        }
        if (requestResult.isHadError())
        {
            if (isCancelled()) {
                LogEx_w("requestResult.HadError", "已被用户手动终止,识别结果无效", "resultString=", resultString);
                return null;
            }
            // As with the start time, the end time is written only once per image.
            requestResultStartTime = mState.getRequestResultEndTime(imageUUID);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(requestResultStartTime)) {
                mState.setRequestResultEndTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
            }
            // Storing the JSON lets a later run for the same image take the cached branch instead
            // of polling.
            mState.setResultJson(imageUUID, resultString);
            LogEx_w("requestResult.HadError", "resultString=", resultString);
            return requestResult;
        }

        if (requestResult.isNeedWaiting())
        {
            return requestResult;
        }
        if (isCancelled()) {
            LogEx_w("识别完成时", "已被用户手动终止,识别结果已废弃", "resultString=", resultString);
            return null;
        }
        requestResultStartTime = mState.getRequestResultEndTime(imageUUID);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(requestResultStartTime)) {
            mState.setRequestResultEndTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
        }
        mState.setResultJson(imageUUID, resultString);
        LogEx_i("识别完成", "resultString.length=", resultString.length(), "resultString=", resultString);
        return requestResult;
    }

    @Override
    public void onHandledKnownNetworkException(final Exception exception, CharSequence msgString, CharSequence msgTitle) {
        ToastEx.makeTextAndShowLong(msgString);
    }

    /**
     * Type 2 maps Number to Count, and type 6 maps CPRItemName to ItemValue; for example
     * {"Number":"A1","Count":"3"} becomes A1 → 3. Any other type throws, but only when there is at
     * least one row.
     */
    private static AI_OCR_Result convertAI_OCR_RequestResult2AI_OCR_Result(int aiOcrType, LanzOcrRequestResult requestResult) {
        AI_OCR_Result result;
        result = new AI_OCR_Result();
        for (Map<?, ?> r : requestResult.Parameters.Results) {
            if (aiOcrType == 2) {
                result.putString(TextUtils.valueOfNoNull(r.get("Number")), TextUtils.valueOfNoNull(r.get("Count")));
            } else if (aiOcrType == 6) {
                result.putString(TextUtils.valueOfNoNull(r.get("CPRItemName")), TextUtils.valueOfNoNull(r.get("ItemValue")));
            } else {
                throw new RuntimeException("未知的识别场景无法正确识别:" + aiOcrType);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(AI_OCR_Result result) {
        super.onPostExecute(result);
        // The hint appears only for a non-null result of a task that was not cancelled; its action
        // opens the preview for the result's visit.
        if (result != null && !isCancelled()) {
            FloatHelper.autoShowWhenRequestOCRResultInBackgroundSuccess(result.size() == 0 ? "没有识别到结果!" : String.format("获取到%s项识别结果!", result.size()),
                    () -> AI_OCR_ResultPreview4AutoScoreActivity.startWithReadOnlyMode(mContext, result.getVisitId(), null));
        }
    }

    /**
     * The reply of the submit call: its status, the data later sent again when polling, and the
     * raw JSON.
     */
    public static class LanzOcrSubmitResult {
        public LanzOcrSubmitResultRetStatus retStatus;
        public LanzOcrRequestResultData retData;
        public String JSON;
    }

    public static class LanzOcrSubmitResultRetStatus {
        public String retCode;
        public String errMsg;
    }

    /**
     * The request body for a submit: fixed identifiers, the business parameters and the picture
     * groups.
     */
    public static class LanzOcrRequestParams {
        public final String companyId = "YOUR_COMPANY_ID";
        public final String taskId = "YOUR_TASK_ID";
        public final List<PictureGroup> pictureGroupList = new ArrayList<>();
        public final List<String> businessDataParamList;
        public String extendInfoJson;

        /**
         * The business parameters are in a fixed order: the first id, the constant "4", the device
         * brand, the model, the SDK level and a token made from elapsedRealtime plus a counter, so
         * two requests built in the same millisecond still differ.
         */
        public LanzOcrRequestParams(String f1_bu_id, int f2_bu_id) {
            businessDataParamList = Arrays.asList(
                    f1_bu_id
                    , "4"
                    , TextUtils.valueOfNoNull(Build.BRAND)
                    , Utils.getPhoneModel()
                    , TextUtils.valueOfNoNull(Build.VERSION.SDK_INT)
                    , TextUtils.valueOfNoNull(SystemClock.elapsedRealtime() + (sGlobalCount++))
            );
        }

        private static int sGlobalCount = 0;

        /**
         * All pictures go into a single group, created on the first add, so the list holds either
         * zero or one group.
         */
        public void addGroupPicture(GroupPicture pictureItem) {
            if (pictureGroupList.isEmpty()) {
                pictureGroupList.add(new PictureGroup());//只有一组的就行了
            }
            pictureGroupList.get(0).groupPictureList.add(pictureItem);
        }
    }

    public static class PictureGroup {
        public final String qId = "YOUR_QUESTION_ID";
        public final List<GroupPicture> groupPictureList = new ArrayList<>();
        public String groupId;
    }

    public static class GroupPicture {
        public final Integer rowNo = 1;
        public String id;
        public String picName;
        public Integer columnNo;
        public String base64Code;
        public String imageExtendInfoJson;

        /**
         * The id is imageUUID.hashCode() in decimal and can be negative. columnNo holds the
         * picture index, while rowNo stays 1.
         */
        public GroupPicture(String imageUUID, String base64Data, int aInstockPicIndex) {
            id = String.valueOf(imageUUID.hashCode());
            picName = imageUUID;
            base64Code = base64Data;
            columnNo = aInstockPicIndex;
        }
    }
}
