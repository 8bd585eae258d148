/*
 * Starts and stops the background service that polls LANZOCR for results, and flags work steps
 * that need checking after AI results were filled in. start saves an upload record to the
 * database, then hands the visit, foreign-key, image and upload-result data to the service as
 * intent extras. start and stop both do nothing when AI_OCR_Manager disables background result
 * requests. A per-visit flag kept in AI_OCR_StateManager.VisitState is read on activity resume;
 * the listed work steps are then marked for review and the flag is cleared.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprSetManager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;
import net.fentalio.vsfa.v121v.ai.entity.AI_OCR_DAO;

public class LanzOcrRequestResultInBgManager {
    private static final String TAG = "LanzOcrRequestResultInBgManager";
    public static final String EXTRA_KEY_STR_VISIT_ID = "VisitId";
    public static final String EXTRA_KEY_STR_FK_ID = "FKID";
    public static final String EXTRA_KEY_STR_FK_TABLE_KEY = "FKTableKey";
    public static final String EXTRA_KEY_STR_IMAGE_UUID = "imageUUID";
    /**
     * The upload result travels as a JSON string produced by JsonUtils.toJson, so the service must
     * parse it back.
     */
    public static final String EXTRA_KEY_STR_UPLOAD_RESULT_JSON = "uploadResult";
    /**
     * 表示需要保存的AI数据的类型
     */
    public static final String EXTRA_KEY_INT_AI_OCR_TYPE = "AiOcrType";

    /**
     * Returns true only when the feature is enabled and both the database save and startService
     * finish without throwing; any exception is logged and gives false. photoIndex goes only into
     * the database record, not into the intent.
     */
    public static boolean start(Context context,
                                String visitId, int aiOcrType,
                                AI_OCR_StateManager.VisitState visitState,
                                String fkID, String fkTableKey, String imageUUID,
                                int photoIndex,
                                LanzOcrRequestResultData uploadResult) {
        try {
            if (!AI_OCR_Manager.isEnableRequestOCRResultInBackground()) {
                return false;
            }
            // Saving first means the upload record exists even if starting the service then
            // throws.
            AI_OCR_DAO.save2db4LanzPhotomosaicMode_UploadRecord(context, visitId, aiOcrType, visitState, imageUUID, photoIndex, fkID, fkTableKey);
            Intent intent = new Intent(context, LanzOcrRequestResultInBgService.class);
            intent.putExtra(EXTRA_KEY_STR_VISIT_ID, visitId);
            intent.putExtra(EXTRA_KEY_INT_AI_OCR_TYPE, aiOcrType);
            intent.putExtra(EXTRA_KEY_STR_FK_ID, fkID);
            intent.putExtra(EXTRA_KEY_STR_FK_TABLE_KEY, fkTableKey);
            intent.putExtra(EXTRA_KEY_STR_IMAGE_UUID, imageUUID);
            intent.putExtra(EXTRA_KEY_STR_UPLOAD_RESULT_JSON, JsonUtils.toJson(uploadResult));
            // Starting again while the service runs delivers a new intent to the same instance,
            // whose onStartCommand cancels the task started for the previous intent.
            context.startService(intent);

            return true;
        }catch (Exception e) {
            LogEx.e(TAG, "start", e);
        }
        return false;
    }

    /**
     * Exceptions from stopService are logged and not rethrown.
     */
    public static void stop(Context context){
        try {
            if(AI_OCR_Manager.isEnableRequestOCRResultInBackground()) {
                context.stopService(new Intent(context, LanzOcrRequestResultInBgService.class));
            }
        } catch (Exception e) {
            LogEx.e(TAG, "stop", e);
        }
    }

    public static void stopOnSaving(Context context){
        stop(context);
    }

    public static boolean getNeedCheckAiResult(AI_OCR_StateManager.VisitState visitState){
        return visitState.getRequestResultInBgNeedCheckAiResult();
    }

    public static void setNeedCheckAiResult(AI_OCR_StateManager.VisitState visitState, boolean value){
        visitState.setRequestResultInBgNeedCheckAiResult(value);
    }

    /**
     * Restoring runs the same check as resuming; its boolean result is ignored here.
     */
    public static void onWorkStepManagerActivityRestore(WorkStepManagerActivity workStepManagerActivity){
        onWorkStepManagerActivityResume(workStepManagerActivity);
    }

    /**
     * Returns true only when a CprSetManager exists, the visit record ID has non-whitespace text
     * and the visit's check flag is set. Each listed work step then gets one error asking the user
     * to check the automatically recognised result details.
     */
    public static boolean onWorkStepManagerActivityResume(WorkStepManagerActivity workStepManagerActivity){
        final CprSetManager cprSetManager = workStepManagerActivity.getStateManager(CprSetManager.class);
        if(cprSetManager == null) { return false; }
        String visitRecordID = workStepManagerActivity.getVisitRecordId();
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(visitRecordID)) {
            AI_OCR_StateManager.VisitState visitState = AI_OCR_StateManager.newVisitStateInstance(workStepManagerActivity, visitRecordID, 6);
            if(LanzOcrRequestResultInBgManager.getNeedCheckAiResult(visitState)){
                List<String> workStepKeyList = visitState.getNeedFillAiResultWorkStepKeyList();
                // An empty key list still reaches the flag reset and returns true, with a logged
                // count of 0.
                for(String workStepKey : workStepKeyList) {
                    cprSetManager.setErrorList4Ai(workStepKey, Collections.singletonList("请核查自动识别的结果详情"));
                }

                // Clearing the flag makes the marking happen once per time the flag is set, not on
                // every resume.
                LanzOcrRequestResultInBgManager.setNeedCheckAiResult(visitState, false);
                LogEx.d(TAG, "onWorkStepManagerActivityResume", "已经设置需要填充AI识别结果的页面为待核查状态", "数量=", workStepKeyList.size());
                return true;
            }
        }
        return false;
    }
}
