/*
 * Static checks that decide whether AI photo recognition is on for a feature, which provider and
 * mode apply, and which KPI items it fills or hides. Most flags combine tenant settings read
 * through CM01_LesseeCM (second server first, then main server) with build constants and a
 * per-person value that is read from MS02_Person and cached in WhenFullInitSyncThenAutoClearCache.
 * The flags nest: isEnableAiOcr gates the auto-score, auto-order and vehicle-loading checks, and
 * those gate cache clearing and camera start-up. getAiOcrProvider fixes the provider from the
 * build, and getAiOcrMode derives a mode from it that in turn sets the background-request default.
 * The remaining methods build a camera config Bundle and open preview, web-result or camera
 * screens.
 */
package net.fentalio.vsfa.v121v.ai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.WhenFullInitSyncThenAutoClearCache;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduOcrApiConfig;
import net.fentalio.vsfa.v121v.ai.entity.AI_OCR_DAO;

@SuppressWarnings("WeakerAccess")
public class AI_OCR_Manager {
    private static final String TAG = AI_OCR_Manager.class.getSimpleName();

    /**
     * The default passed in is true only when getAiOcrMode returns MODE_PHOTOMOSAIC, which cannot
     * happen under TYPE_1_BAIDU because that provider always gets PRE_UPLOAD.
     */
    public static boolean isEnableRequestOCRResultInBackground() {
        return CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableRequestOCRResultInBackground",
                "MODE_PHOTOMOSAIC"
                        .equals(AI_OCR_Manager.getAiOcrMode()));
    }

    /**
     * Passes the background-request flag as its default value, so with no setting of its own this
     * flag follows isEnableRequestOCRResultInBackground.
     */
    public static boolean isEnableRequestOCRResultByManual() {
        return CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableRequestOCRResultByManual",
                AI_OCR_Manager.isEnableRequestOCRResultInBackground());
    }

    /**
     * Requires both the general AI check and the tenant's auto-score switch.
     */
    public static boolean isEnableAiOcr4AutoScore() {
        return isEnableAiOcr() && CM01_LesseeCM.isEnableAiOcr4AutoScore();
    }

    /**
     * Short-circuits to false when auto-score is off, without reading the setting; otherwise the
     * build constant IS_DEV_FOR_JMLMP is the default.
     */
    public static boolean isEnableAiOcrAndDisableAllMaLiItem() {
        return AI_OCR_Manager.isEnableAiOcr4AutoScore() && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableAiOcrAndDisableAllMaLiItem", BuildConfig.IS_DEV_FOR_JMLMP);
    }

    /**
     * 是否重新启用识别成功的 KPI Item（用于 {@link #isEnableAiOcrAndDisableAllMaLiItem()}），默认为：true
     */
    public static boolean isEnableAiOcrAndDisableAllMaLiItem_ReEnableSuccessItem() {
        return CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableAiOcrAndDisableAllMaLiItemReEnableSuccess", true);
    }

    /**
     * Same pattern as the disable variant, with IS_DEV_FOR_JML_AI2 as the default.
     */
    public static boolean isEnableAiOcrAndHideAllMaLiItem() {
        return AI_OCR_Manager.isEnableAiOcr4AutoScore() && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableAiOcrAndHideAllMaLiItem", BuildConfig.IS_DEV_FOR_JML_AI2);
    }

    /**
     * kpiItem and its take-photo options must be non-null; the item's own AI flag is checked
     * first, so a non-AI item skips all settings reads.
     */
    public static boolean isEnableStartAiOcrCamera4AutoScore(KpiItemEntity kpiItem) {
        return kpiItem.getTakePhotoOnlyOptions().isEnableAI() && isEnableStartPreUploadAiOcrCamera4AutoScore();
    }

    public static boolean isEnableStartPreUploadAiOcrCamera4AutoScore() {
        if(!AI_OCR_Manager.isEnableAiOcr4AutoScore())// 如果员工无AI功能则返回false
            return false;
        if(CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableBaiduAiCamera"))// 如果启用了百度AI相机，则返回false
            return false;
        if(getPersonalAiOcrConfig()==3)// 员工个人AI配置为3时返回false
            return false;
        // Either of two settings turns the camera on; both default to false.
        return CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("isEnableStartAiOcrCamera4AutoScore", false)
                || CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("isEnableStartPreUploadAiOcrCamera4AutoScore", false);
    }
    /**
     * Pre-upload for auto-order has no extra conditions beyond the auto-order flag itself.
     */
    public static boolean isEnableStartPreUploadAiOcrCamera4AutoOrder() {
        return isEnableAiOcr4AutoOrder();
    }
    public static boolean isEnableAiOcr4AutoVehicleLoading() {
        return isEnableAiOcr() && CM01_LesseeCM.isEnableAiOcr4AutoVehicleLoading();
    }
    public static boolean isEnableAiOcr4AutoOrder() {
        return isEnableAiOcr() && CM01_LesseeCM.isEnableAiOcr4AutoOrder();
    }

    /**
     * A positive personal value enables AI even when the tenant switch is off; e.g. a personal
     * value of 3 makes this true, although isEnableStartPreUploadAiOcrCamera4AutoScore still
     * returns false for 3.
     */
    public static boolean isEnableAiOcr() {
        return CM01_LesseeCM.isEnableAiOcr() || getPersonalAiOcrConfig() > 0 ;
    }

    public static boolean isNeedForceOpenNetwork() {
        return CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("TakeOcrPhotoNeedForceOpenNetwork");
    }

    /**
     * Request type 2 is the same type startAutoOrder uses to check for an existing record and to
     * start the camera.
     */
    public static void clearAutoOrderCachedInfo(String visitId) {
        if(AI_OCR_Manager.isEnableAiOcr4AutoOrder()) {
            AI_OCR_DAO.clearCachedInfoInDB(visitId, 2);
        }
    }

    /**
     * Clears request-type-6 data only when the item itself has AI enabled as well; the overload
     * below skips that item check.
     */
    public static void clearAutoScoreCachedInfo(KpiItemEntity kpiItem, String visitId) {
        if(AI_OCR_Manager.isEnableAiOcr4AutoScore() && kpiItem.getTakePhotoOnlyOptions().isEnableAI()) {
            AI_OCR_DAO.clearCachedInfoInDB(visitId, 6);
        }
    }

    /**
     * Per-person value from column F05 of MS02_Person for the last logged-in person, kept in the
     * cache so later calls skip the query while the entry exists.
     */
    private static int getPersonalAiOcrConfig() {
        final String CACHE_KEY = "MS02.F05";
        // The cast assumes the cached value under this key is an Integer.
        return WhenFullInitSyncThenAutoClearCache.containsKey(CACHE_KEY)?
                (int)WhenFullInitSyncThenAutoClearCache.get(CACHE_KEY)
                : WhenFullInitSyncThenAutoClearCache.put(CACHE_KEY, Utils.obj2int(DBHelper.getStringByArgs(
                "select F05\n" +
                        "from MS02_Person\n" +
                        "where TID = ?1;\n",
                new String[]{VSfaConfig.getLastLoginEntity().getPersonID()}
            )));
    }

    public static void clearAutoScoreCachedInfo(String visitId) {
        if(AI_OCR_Manager.isEnableAiOcr4AutoScore()) {
            AI_OCR_DAO.clearCachedInfoInDB(visitId, 6);
        }
    }

    /**
     * Gives false when auto-score or the item's AI option is off, so true means all three checks
     * pass; defaultValue is passed to the DAO unchanged.
     */
    public static boolean isHadNoAutoScoreCachedInfoInDB(KpiItemEntity kpiItem, String visitId, int defaultValue) {
        return AI_OCR_Manager.isEnableAiOcr4AutoScore()
                && kpiItem.getTakePhotoOnlyOptions().isEnableAI()
                && AI_OCR_DAO.isHadNoAutoScoreCachedInfoInDB(visitId, defaultValue);
    }

    /**
     * Control types 20 and 21 always qualify; the second group qualifies only by item name; any
     * other type returns false.
     */
    public static boolean isKpiItemNeedTryFillByAI(KpiItemEntity entity) {
        switch (entity.getControlType()){
            case 20:
            case 21:
                return true;
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 11:
            case 15:
            case 16:
            case 17:
            case 18:
                // 按名称关键字或名称列表判断是否需要AI填充
                for(String nameKeyWord : CM01_LesseeCM.getListFromSecondServerFirstThenMainServer("NoMaLiKpiNameKeyWordListOfNeedFillByAi", "排面;")){
                    if (entity.getItemName().contains(nameKeyWord))
                        return true;
                }
                // Exact name match is the fallback when no keyword matched.
                return CM01_LesseeCM.getListFromSecondServerFirstThenMainServer("NoMaLiKpiNameListOfNeedFillByAi").contains(entity.getItemName());
        }
        return false;
    }

    public static boolean isCprNotMaLiItemNeedHide(String itemName) {
        // The hide list is consulted unless the provider is TYPE_2_LANZ with a mode other than
        // MODE_PHOTOMOSAIC; builds that get TYPE_1_BAIDU therefore always consult it.
        if(getAiOcrProvider()!= AI_OCR_PROVIDER.TYPE_2_LANZ || getAiOcrMode().equals("MODE_PHOTOMOSAIC")) {
            return CM01_LesseeCM.getListFromSecondServerFirstThenMainServer("CprNotMaLiItemNameNeedHideList").contains(TextUtils.valueOfNoNull(itemName));
        }
        return false;
    }

    /**
     * Parses the whitelist JSON into a map of item name to string list and caches it; blank JSON
     * caches an empty map, so the setting is read again only when the cache entry is gone or null.
     */
    public static HashMap<String, List<String>> getMaLiKpiItemNoHideWhiteListConfig() {
        HashMap<String, List<String>> map = null;

        final String CACHE_KEY = "MaLiKpiItemNoHideWhiteListConfig";

        if(WhenFullInitSyncThenAutoClearCache.containsKey(CACHE_KEY)){
            map = (HashMap<String, List<String>>) WhenFullInitSyncThenAutoClearCache.get(CACHE_KEY);
        }
        if(map==null){
            String json = CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("MaLiKpiItemNoHideWhiteListConfig");
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(json)){
                map = JsonUtils.fromJson(json, new TypeToken<HashMap<String,ArrayList<String>>>(){}.getType());
            }else {
                map = new HashMap<>();
            }
            WhenFullInitSyncThenAutoClearCache.put(CACHE_KEY, map);
        }
        return map;
    }

    /**
     * Only the map's keys are checked; the list values are not used here.
     */
    public static boolean isNotInHideMaLiWhiteList(String itemName) {
        return !getMaLiKpiItemNoHideWhiteListConfig().containsKey(itemName);
    }

    public static boolean isNotInDisableMaLiWhiteList(String itemName) {
        return !CM01_LesseeCM.getListFromSecondServerFirstThenMainServer("MaLiKpiItemNameNoDisableWhiteList").contains(itemName);
    }

    /**
     * With no setting the default Integer.MAX_VALUE lets the CPU count win; e.g. 8 processors and
     * a setting of 4 give 4, no setting gives 8.
     */
    public static int getAiOcrThreadPoolCount() {
        int remoteCount = CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer("AiOcrThreadPoolCount", Integer.MAX_VALUE);
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        int finalCount = Math.min(availableProcessors, remoteCount);
        LogEx.d(TAG, "AiOcrThreadPoolCount", "finalCount=", finalCount, "availableProcessors=", availableProcessors, "remoteCount=", remoteCount);
        return finalCount;
    }

    /**
     * Last successfully parsed config; a blank or failing later read keeps this value, and a
     * default instance is created when nothing has parsed yet.
     */
    private static AI_OCR_ResultPreviewImageConfig mAiOcrResultPreviewImageConfig;
    public static AI_OCR_ResultPreviewImageConfig getAiOcrResultPreviewImageConfig() {
        // The main-server setting is re-read and re-parsed on every call.
        try {
            String json = CM01_LesseeCM.getValueOnlyFromMainServer("AiOcrResultPreviewImageConfig");
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(json)) {
                mAiOcrResultPreviewImageConfig = JsonUtils.fromJson(json, new AI_OCR_ResultPreviewImageConfig());
            }
        }catch (Exception exception){
            LogEx.e(TAG, "getAiOcrResultPreviewImageConfig读取后台配置序列化出未知异常=", exception);
        }
        if(mAiOcrResultPreviewImageConfig == null){
            mAiOcrResultPreviewImageConfig = new AI_OCR_ResultPreviewImageConfig();
        }
        return mAiOcrResultPreviewImageConfig;
    }

    /**
     * IS_DEV_FOR_JML builds get TYPE_2_LANZ; every other build, IS_DEV_FOR_JMLMP included, gets
     * TYPE_1_BAIDU.
     */
    public static int getAiOcrProvider() {
        if(BuildConfig.IS_DEV_FOR_JML)
            return AI_OCR_PROVIDER.TYPE_2_LANZ;
        if(BuildConfig.IS_DEV_FOR_JMLMP)
            return AI_OCR_PROVIDER.TYPE_1_BAIDU;
        return AI_OCR_PROVIDER.TYPE_1_BAIDU;
    }

    /**
     * A recognized AI_OCR_MODE value wins; anything else falls back to the personal value: 4 gives
     * MODE_PHOTOMOSAIC, 1 gives BATCH, any other value PRE_UPLOAD.
     */
    public static String getAiOcrMode() {
        if(getAiOcrProvider() == AI_OCR_PROVIDER.TYPE_1_BAIDU) {
            return "PRE_UPLOAD";
        }else{
            String modeString = TextUtils.valueOfNoNull(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("AI_OCR_MODE"));
            String mode;
            switch (modeString) {
                case "MODE_PHOTOMOSAIC":
                case "BATCH":
                case "PRE_UPLOAD":
                    mode = modeString;
                    break;
                default:
                    switch (getPersonalAiOcrConfig()){
                        case 4:
                            mode = "MODE_PHOTOMOSAIC";
                            break;
                        case 1:
                            mode = "BATCH";
                            break;
                        default:
                            mode = "PRE_UPLOAD";
                            break;
                    }
                    break;
            }
            return mode;
        }
    }

    /**
     * Opens the preview at the tapped photo's position in the list; indexOf passes -1 if the
     * entity is not in the list. Images come from each entity's original path and UUIDs from
     * AI_OCR_StateManager.
     */
    public static void showRecognitionResultView4BaiduWithEditMode(AvoidOnActivityResultStarter starter, String visitId, int aiOcrRequestType, List<PhotoPanelEntity> photoPanelEntityList, PhotoPanelEntity photoPanelEntity, AI_OCR_ResultPreviewShowBigPicActivity.OnDeletedListener onDeletedListener) {
        AI_OCR_ResultPreviewShowBigPicActivity.startWithEditMode(starter
                , visitId, aiOcrRequestType
                , photoPanelEntityList
                , photoPanelEntityList.indexOf(photoPanelEntity)
                , new AI_OCR_ResultPreviewShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                    @Override
                    public String getImagePath(PhotoPanelEntity entity) {
                        return entity.getOriginalPath();
                    }
                    @Override
                    public String getImageUUID(PhotoPanelEntity entity) {
                        return AI_OCR_StateManager.getImageUUID(entity);
                    }
                }
                , onDeletedListener);
    }

    /**
     * Read-only variant of the method above, with no delete listener.
     */
    public static void showRecognitionResultView4BaiduWithReadOnlyMode(AvoidOnActivityResultStarter starter, String visitId, int aiOcrRequestType, List<PhotoPanelEntity> photoPanelEntityList, PhotoPanelEntity photoPanelEntity) {
        AI_OCR_ResultPreviewShowBigPicActivity.startWithReadOnlyMode(starter
                , visitId, aiOcrRequestType
                , photoPanelEntityList
                , photoPanelEntityList.indexOf(photoPanelEntity)
                , new AI_OCR_ResultPreviewShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                    @Override
                    public String getImagePath(PhotoPanelEntity entity) {
                        return entity.getOriginalPath();
                    }
                    @Override
                    public String getImageUUID(PhotoPanelEntity entity) {
                        return AI_OCR_StateManager.getImageUUID(entity);
                    }
                });
    }

    /**
     * Packs camera settings under fixed keys the camera reads back; the API URL is for request
     * type 6, expiration defaults to 7 days, and -1 is passed as the fallback for the light and
     * IoU thresholds.
     */
    public static Bundle getBaiduOcrCameraConfig() {
        Bundle bundle = new Bundle();
        bundle.putString("API_URL", BaiduOcrApiConfig.getApiUrl(6));
        bundle.putInt("ExpirationDays" , CM01_LesseeCM.getIntOnlyFromMainServer("AiBaiduOcrCacheDataExpirationDays", 7));
        bundle.putDouble("SENSOR_LIGHT_LUMEN_MAX", Utils.obj2double(CM01_LesseeCM.getValueOnlyFromMainServer("BaiDuOcr.SENSOR_LIGHT_LUMEN_MAX"), -1.0));
        bundle.putDouble("SENSOR_LIGHT_LUMEN_MIN", Utils.obj2double(CM01_LesseeCM.getValueOnlyFromMainServer("BaiDuOcr.SENSOR_LIGHT_LUMEN_MIN"), -1.0));
        bundle.putFloat("MinIouThreshold", Utils.obj2float(CM01_LesseeCM.getValueOnlyFromMainServer("BaiDuOcr.MinIouThreshold"), -1.0f));
        bundle.putFloat("MaxIouThreshold", Utils.obj2float(CM01_LesseeCM.getValueOnlyFromMainServer("BaiDuOcr.MaxIouThreshold"), -1.0f));
        bundle.putFloat("NmsIouThreshold", Utils.obj2float(CM01_LesseeCM.getValueOnlyFromMainServer("BaiDuOcr.NmsIouThreshold"), -1.0f));
        bundle.putBoolean("始终允许拍照", CM01_LesseeCM.getBoolOnlyFromMainServer("BaiDuOcr.ForceEnableTakePhotoBtn"));
        return bundle;
    }

    /**
     * A blank responseId only shows a toast; no screen is started.
     */
    public static void showRecognitionResultView4Lanz(Context context, String responseId) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(responseId)){
            ToastEx.makeTextAndShowLong("请先开始识别!");
            return;
        }
        String url = String.format("https://node.ppznet.com/dist/#/photoRecognition_v2?responseId=%s", responseId);
        Intent intent= new Intent(context, WebActivity.class);
        // WebActivity receives the formatted address as the url extra and an empty title.
        intent.putExtra("url",url);
        intent.putExtra("title","");
        context.startActivity(intent);
    }

    /**
     * A visit that already has a request-type-2 record goes straight to the auto-order preview;
     * otherwise the camera starts with fresh photo arguments and no existing photos.
     */
    public static void startAutoOrder(AvoidOnActivityResultStarter starter, String visitId, String cameraTag, String autoOrderId, OnAiOcrSuccessListener listener) {
        if(AI_OCR_StateManager.isTheVisitHadOcrRecord(visitId, 2)) {
            AI_OCR_ResultPreview4AutoOrderActivity.start(starter, visitId, cameraTag, autoOrderId, listener);
        }else {
            PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
            photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
            photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity4AI();
            photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
            photoPanelArgs.StartMode = 1;
            photoPanelArgs.PhotoList = null;
            // Photos are saved in the parent directory of the image file resolved for the user's
            // save path.
            photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
            photoPanelArgs.mIsNeedAddWaterMark = false;
            AI_OCR_CameraActivity.startForResult(starter,2,visitId,photoPanelArgs,cameraTag, autoOrderId,listener);
        }
    }
}
