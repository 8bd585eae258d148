/*
 * Keeps OCR bookkeeping in BaseState stores under the AI_OCR directory. One shared index store,
 * named INDEX, maps each yyyy-MM-dd date to the list of visitId_ocrType entries recorded that day.
 * A separate store for each visit and OCR type holds upload, request, OCR and pre-upload timings
 * and results, keyed by an image UUID. Image UUIDs are MD5 digests of the photo path plus its
 * photo date cut to 22 characters, computed for one photo or for a batch. cleanExpiredCache walks
 * the index and clears old per-visit state directories by the same visitId_ocrType name that
 * VisitState is created with.
 */
package net.fentalio.vsfa.v121v.ai;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;

/**
 * 管理OCR的临时文件和OCR状态
 */
public class AI_OCR_StateManager
{
    /**
     * Shared directory name for the index store, every VisitState store and the clearStateDir call
     * in cleanExpiredCache, so all of them must keep using the same value.
     */
    public static final String DIR_NAME = "AI_OCR";

    /**
     * Read with a default of -1 by getBaiduCameraPhotomosaicTaskId, so -1 means no task id has
     * been saved for this visit.
     */
    public static final String KEY_LONG_BAIDU_CAMERA_PHOTOMOSAIC_TASK_ID = "taskId";//智能拍照的任务Id
    public static final String KEY_STR_BAIDU_CAMERA_PHOTOMOSAIC_TASK_WORK_DIR_PATH = "taskWorkDirPath";

    /**
     * 默认缓存过期时间：7天
     */
    public static final int DEFAULT_EXPIRED_DATE = 7;

    /**
     * 清理过期缓存
     */
    static public void cleanExpiredCache()
    {
        // Goes through the index singleton, so the first call here also creates it from the
        // application instance.
        getIndexStateSingleInstance().cleanExpiredCache(DEFAULT_EXPIRED_DATE);
    }

    /**
     * 计算图片的唯一编号：原始路径+照片拍摄时间的MD5
     * @param photoPanelEntity 照片实体
     * @return 图片的唯一编号
     */
    public static String getImageUUID(PhotoPanelEntity photoPanelEntity)
    {
        // The path and the truncated date are joined with no separator and then hashed, so
        // retaking a photo at the same path with a different date gives a different UUID. The date
        // must be non-null and at least 22 characters long.
        return Utils.computeMd5(photoPanelEntity.getOriginalPath() + getImageUUID_FixPhotoDateLosePrecision(photoPanelEntity.getPhotoDate()));
    }

    /**
     * 计算【一组】图片的唯一编号：所有图片的原始路径+照片拍摄时间连接在一起后的MD5
     * @param photoPanelEntityList 需要计算的图片清单，原始路径为空的图片会被跳过
     * @param sparseArray 将路径Hash到此集合中，以便在结果集中反查路径，可为null
     * @return 这组图片的唯一编号
     */
    public static String getImageUUID4BatchMode(List<PhotoPanelEntity> photoPanelEntityList, SparseArray<String> sparseArray)
    {
        StringBuilder sb = new StringBuilder();
        // The strings are appended in list order, so the same photos in a different order produce
        // a different batch UUID.
        for(PhotoPanelEntity panelEntity : photoPanelEntityList)
        {
            // A photo with a blank path adds neither its path nor its date, so a list made only of
            // such photos hashes an empty string.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(panelEntity.getOriginalPath()))
            {
                continue;
            }
            if(sparseArray != null)
            {
                // Keys are String hashCodes, so a later path whose hash equals an earlier one
                // overwrites it in the array.
                sparseArray.put(panelEntity.getOriginalPath().hashCode(), panelEntity.getOriginalPath());
            }
            sb.append(panelEntity.getOriginalPath());
            sb.append(getImageUUID_FixPhotoDateLosePrecision(panelEntity.getPhotoDate()));
        }
        return Utils.computeMd5(sb.toString());
    }

    /**
     * 计算图片的唯一编号的辅助方法：照片拍摄时间只保留前22个字符，丢掉多余的精度
     * @param photoDate 照片拍摄时间
     * @return 截取后的拍摄时间
     */
    private static String getImageUUID_FixPhotoDateLosePrecision(String photoDate)
    {
        // substring throws if photoDate has fewer than 22 characters. A 26-character value keeps
        // only its first 22 characters, so two dates that differ only after character 22 give the
        // same UUID.
        return photoDate.substring(0, 22);
    }

    /**
     * 判断该拜访Id是否具有相应的OCR历史数据记录
     * @param visitId 拜访编号
     * @return 是否具有相应的OCR历史数据记录
     */
    public static boolean isTheVisitHadOcrRecord(String visitId, @AI_OCR_TYPE int ocrType)
    {
        // Only today's date key is consulted, so a visit recorded on an earlier day returns false.
        // For example, visitId V1 with ocrType 6 is looked up as the entry V1_6.
        return getIndexStateSingleInstance().getTodayVisitIdList().contains(TextUtils.valueOfNoNull(visitId) + "_" + ocrType);
    }

    /**
     * Created lazily on first use and then shared by every static helper in this class.
     */
    private static IndexState sIndexState;
    /**
     * Synchronized so that concurrent first calls still create only one IndexState.
     */
    public synchronized static IndexState getIndexStateSingleInstance()
    {
        if(sIndexState == null)
        {
            sIndexState = new IndexState(VSfaApplication.getInstance());
        }
        return sIndexState;
    }

    /**
     * 获取指定拜访的OCR缓存
     */
    public static VisitState newVisitStateInstance(Context context,String visitId, @AI_OCR_TYPE int ocrType)
    {
        // Passes the application context to the new store instead of the caller's context.
        return new VisitState(context.getApplicationContext(), visitId, ocrType);
    }

    /**
     * Index store: each key is a date in KEY_PATTERN form, and each value is the list of
     * visitId_ocrType entries written on that date.
     */
    public static class IndexState extends BaseState
    {
        /**
         * The list last loaded for mTodayKey. getTodayVisitIdList hands out this same object, so a
         * caller that changes it also changes the cache.
         */
        private List<String> mTodayVisitIdList;
        private String mTodayKey;
        public IndexState(Context context)
        {
            super(context, DIR_NAME, "INDEX");
        }

        public static final String KEY_PATTERN = "yyyy-MM-dd";

        /**
         * 获取今日拜访Id列表
         * @return 今日拜访Id列表
         */
        public List<String> getTodayVisitIdList()
        {
            // Loaded once per date. The cached list is reloaded when the date changes, while
            // writes use the date at the time of the write.
            String todayKey = VSfaInnerClock.getCurrentDateTime(KEY_PATTERN);
            // The cache is reused only when it was loaded for the same date string. Otherwise the
            // list for the new date is read from the store.
            if(mTodayVisitIdList != null && todayKey.equals(mTodayKey))
            {
                return mTodayVisitIdList;
            }
            mTodayKey = todayKey;
            mTodayVisitIdList = getStringList(todayKey);
            // A date with no stored list starts as an empty list, which is written to the store
            // only once an entry is added.
            if(mTodayVisitIdList == null)
            {
                mTodayVisitIdList = new ArrayList<>();
            }
            return mTodayVisitIdList;
        }

        /**
         * 将某个拜访Id添加到索引列表中
         */
        public void addVisitId(String visitId, int ocrType)
        {
            List<String> visitIdList = getTodayVisitIdList();
            final String key = TextUtils.valueOfNoNull(visitId) + "_" + ocrType;
            // Duplicate entries are skipped, so each visitId_ocrType appears at most once in a
            // day's list.
            if(visitIdList.contains(key))
            {
                return;
            }
            visitIdList.add(key);
            // The cached list is changed in place first and then written whole, so the cache and
            // the stored list agree afterwards.
            putStringList(VSfaInnerClock.getCurrentDateTime(KEY_PATTERN), visitIdList).commit();
        }

        /**
         * 将某个拜访Id从索引列表中删除
         */
        public void deleteVisitId(String visitId, int ocrType)
        {
            List<String> visitIdList = getTodayVisitIdList();
            final String key = TextUtils.valueOfNoNull(visitId) + "_" + ocrType;
            // A missing entry returns without writing anything.
            if(!visitIdList.contains(key))
            {
                return;
            }
            visitIdList.remove(key);
            putStringList(VSfaInnerClock.getCurrentDateTime(KEY_PATTERN), visitIdList).commit();
        }

        /**
         * 清理超过一定天数的缓存
         * @param expiredDays 清理多少天前缓存
         */
        public void cleanExpiredCache(int expiredDays)
        {
            // getAll returns every key in the store. Keys that are not dates are handled by the
            // ParseException branch below.
            Map<String, ?> all = mPreferences.getAll();
            if (all == null)
            {
                return;
            }
            // Cutoff is the current time minus expiredDays days. With 7, a key dated 6 days ago is
            // kept if its parsed time falls after the cutoff, and a key dated 7 or more days ago
            // is treated as expired.
            Calendar cutoff = InnerClock.getCurrentCalendar();
            cutoff.add(Calendar.DATE, expiredDays * -1);//退expiredDays天
            boolean isHasChanged = false;
            for (String key : all.keySet())
            {
                try
                {
                    // Keys that do not parse as yyyy-MM-dd throw ParseException, which is logged,
                    // and the key is skipped.
                    Calendar calendar = DateTimeUtils.parseAsCalendar(KEY_PATTERN, key);
                    if (calendar.after(cutoff))//判断是否过期，只判断日期的话，相等也不可以
                    {
                        continue;
                    }
                    List<String> visitIdList = getStringList(key);
                    // A date key whose list is null or empty is left in the store and nothing is
                    // changed for it.
                    if (visitIdList != null && !visitIdList.isEmpty())
                    {
                        // Each entry has the form visitId_ocrType, the same name VisitState passes
                        // to BaseState, so this clears the state directory of that visit and type.
                        for (String visitId : visitIdList)
                        {
                            //清除stateDir目录
                            BaseState.clearStateDir(VSfaApplication.getInstance(), new String[]{AI_OCR_StateManager.DIR_NAME}, visitId);
                        }
                        // The date key is removed only after every state directory listed under it
                        // has been cleared.
                        remove(key);
                        isHasChanged = true;
                    }
                }
                catch (ParseException e)
                {
                    LogEx.w(AI_OCR_StateManager.DIR_NAME, "cleanExpiredCache", e);
                }
            }
            // A single commit writes all the removals, and it runs only when at least one key was
            // removed.
            if (isHasChanged)
            {
                commit();
            }
        }
    }

    /**
     * 一次拜访SP
     */
    public static class VisitState extends BaseState
    {
        /**
         * Appended to an image UUID with no dot in between for per-image photo lists, and used
         * alone for the visit's last OCR photos.
         */
        private static final String KEY_PHOTOS = "Photos";

        /**
         * Private, so instances come only from newVisitStateInstance.
         */
        private VisitState(Context context,String visitId, @AI_OCR_TYPE int ocrType)
        {
            // The store name matches the index entry format, so cleanExpiredCache can find and
            // clear this store's directory.
            super(context, DIR_NAME, visitId + "_" + ocrType);
        }

        public String getApiVersion()
        {
            return getString("ApiVersion", null);
        }

        public void setApiVersion(String value)
        {
            putString("ApiVersion", value).commit();
        }

        /**
         * Per-image values use the key imageUUID followed by a dotted suffix, so one store holds
         * entries for many images, and each setter commits at once.
         */
        public void setUploadResultJson(@NonNull String imageUUID, @NonNull String uploadResultJson)
        {
            putString(imageUUID + ".UploadResultJson", uploadResultJson).commit();
        }

        public void setUploadStartTime(@NonNull String imageUUID, @NonNull String datetime)
        {
            putString(imageUUID + ".UploadTime", datetime).commit();
        }

        public void setUploadEndTime(@NonNull String imageUUID, @NonNull String datetime)
        {
            putString(imageUUID + ".UploadEndTime", datetime).commit();
        }

        public String getUploadResultJson(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".UploadResultJson", null);
        }

        public String getUploadStartTime(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".UploadTime", null);
        }

        public String getUploadEndTime(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".UploadEndTime", null);
        }

        /**
         * Recomputes the UUID from the entity, so the photo date must meet the 22-character rule
         * of getImageUUID.
         */
        public String getResponseIdByPhotoPanelEntity(PhotoPanelEntity photoPanelEntity)
        {
            return getResponseIdByImageUUID(AI_OCR_StateManager.getImageUUID(photoPanelEntity));
        }

        public String getResponseIdByImageUUID(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".ResponseId", null);
        }

        public void setResponseIdByImageUUID(@NonNull String imageUUID,@NonNull String responseId)
        {
            putString(imageUUID + ".ResponseId", responseId).commit();
        }

        public void setRequestResultStartTime(@NonNull String imageUUID,@NonNull String datetime)
        {
            putString(imageUUID + ".RequestResultStartTime", datetime).commit();
        }

        public void setRequestResultEndTime(@NonNull String imageUUID,@NonNull String datetime)
        {
            putString(imageUUID + ".RequestResultEndTime", datetime).commit();
        }

        public String getRequestResultStartTime(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".RequestResultStartTime", null);
        }

        public String getRequestResultEndTime(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".RequestResultEndTime", null);
        }

        /**
         * Stored under imageUUID + Photos, which is kept separate from the visit-wide Photos key
         * used by getLastOcrPhotos.
         */
        public void setPhotosByImageUUID(@NonNull String imageUUID,List<PhotoPanelEntity> photoPanelEntityList)
        {
            putEntityListAsJson(imageUUID+KEY_PHOTOS,photoPanelEntityList).commit();
        }
        public List<PhotoPanelEntity> getPhotosByImageUUID(@NonNull String imageUUID)
        {
            return getEntityListFromJson(imageUUID+KEY_PHOTOS,PhotoPanelEntity.class);
        }
        /**
         * Visit-wide key, not tied to any image UUID.
         */
        public List<PhotoPanelEntity> getLastOcrPhotos()
        {
            return getEntityListFromJson(KEY_PHOTOS,PhotoPanelEntity.class);
        }
        public void setLastOcrPhotos(List<PhotoPanelEntity> photoPanelEntityList)
        {
            putEntityListAsJson(KEY_PHOTOS,photoPanelEntityList).commit();
        }

        public AI_OCR_Result getLastTotalAiOcrResult()
        {
            // Reads the JSON saved by setLastTotalAiOcrResult and passes a new AI_OCR_Result to
            // JsonUtils.fromJson together with it.
            return JsonUtils.fromJson(getString("LAST_TOTAL_AI_OCR_RESULT", null), new AI_OCR_Result());
        }

        public void setLastTotalAiOcrResult(AI_OCR_Result result)
        {
            putString("LAST_TOTAL_AI_OCR_RESULT", JsonUtils.toJson(result)).commit();
        }

        public void setOcrStartTime(@NonNull String imageUUID,String datetime)
        {
            putString(imageUUID + ".OcrStartTime", datetime).commit();
        }

        public void setOcrEndTime(@NonNull String imageUUID,String datetime)
        {
            putString(imageUUID + ".OcrEndTime", datetime).commit();
        }

        public String getOcrStartTime(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".OcrStartTime", null);
        }

        public String getOcrEndTime(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".OcrEndTime", null);
        }

        /**
         * Returns false until the flag is set for this visit.
         */
        public boolean getRequestResultInBgNeedCheckAiResult()
        {
            return getBoolean("RequestResultInBgNeedCheckAiResult", false);
        }

        public void setRequestResultInBgNeedCheckAiResult(boolean value)
        {
            putBoolean("RequestResultInBgNeedCheckAiResult", value).commit();
        }

        public void setResultJson(@NonNull String imageUUID, @NonNull String resultJson)
        {
            putString(imageUUID + ".ResultJson", resultJson).commit();
        }

        public String getResultJson(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".ResultJson", null);
        }

        /**
         * Returns an empty list instead of null when the key was never written.
         */
        public List<String> getNeedFillAiResultWorkStepKeyList(){
            //noinspection ConstantConditions
            return getStringList("NeedFillAiResultWorkStepKeyList", new ArrayList<>());
        }

        public void setNeedFillAiResultWorkStepKeyList(List<String> value)
        {
            putStringList("NeedFillAiResultWorkStepKeyList", value).commit();
        }

        /*
            保存百度智能拍照返回的数据
         */
        public void setPreUploadResponseResultByImageUUID(@NonNull String imageUUID, String json)
        {
            putString(imageUUID + ".PreUploadResponseResult", json).commit();
        }

        public String getPreUploadResponseResultByImageUUID(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".PreUploadResponseResult", null);
        }

        public void setPreUploadStartTime(@NonNull String imageUUID, @NonNull String datetime)
        {
            putString(imageUUID + ".PreUploadStartTime", datetime).commit();
        }

        public void setPreUploadEndTime(@NonNull String imageUUID, @NonNull String datetime)
        {
            putString(imageUUID + ".PreUploadEndTime", datetime).commit();
        }

        public String getPreUploadStartTime(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".PreUploadStartTime", null);
        }

        public String getPreUploadEndTime(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".PreUploadEndTime", null);
        }

        public void setPreUploadRequestResultStartTime(@NonNull String imageUUID,@NonNull String datetime)
        {
            putString(imageUUID + ".PreUploadRequestResultStartTime", datetime).commit();
        }

        public void setPreUploadRequestResultEndTime(@NonNull String imageUUID,@NonNull String datetime)
        {
            putString(imageUUID + ".PreUploadRequestResultEndTime", datetime).commit();
        }
        public String getPreUploadRequestResultStartTime(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".PreUploadRequestResultStartTime", null);
        }

        public String getPreUploadRequestResultEndTime(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".PreUploadRequestResultEndTime", null);
        }

        /**
         * Kept only in memory. Each call to newVisitStateInstance creates a new VisitState, so a
         * state set on one instance is not seen by another.
         */
        public void setPreUploadStateByImageUUID(@NonNull String imageUUID, @NonNull String preUploadStatus)
        {
            mImageUUIDAndPreUploadStateMap.put(imageUUID + ".STATE", preUploadStatus);
        }

        /**
         * Holds pre-upload states for this instance only. Keys are imageUUID + .STATE.
         */
        private final Map<String, String> mImageUUIDAndPreUploadStateMap = new HashMap<>();

        /**
         * 获取某张图片的预上传状态（只保存在内存中），未设置时返回ERROR
         */
        public String getPreUploadStateByImageUUID(@NonNull String imageUUID)
        {
            String value = mImageUUIDAndPreUploadStateMap.get(imageUUID + ".STATE");
            // A missing or blank state is reported as ERROR.
            return TextUtils.isNotEmptyAndNotOnlyWhiteSpace(value) ? value : "ERROR";
        }

        public void setPreResponseResultByImageUUID(@NonNull String imageUUID, String json)
        {
            // Written under the .OcrResult suffix, which getPreResponseResultByImageUUID reads
            // back.
            putString(imageUUID + ".OcrResult", json).commit();
        }

        public void setPreResponseExceptionByImageUUID(@NonNull String imageUUID, String json)
        {
            putString(imageUUID + ".PreResponseException", json).commit();
        }

        public String getPreResponseResultByImageUUID(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".OcrResult", null);
        }

        public String getPreResponseExceptionByImageUUID(@NonNull String imageUUID)
        {
            return getString(imageUUID + ".PreResponseException", null);
        }

        /**
         * 保存每张图片识别出的boxName及其坐标。
         */
        public void setBoxNameAndRectMapByImageUUID(@NonNull String imageUUID, Map<String, List<Rect>> boxNameAndRectListMap)
        {
            // Unlike most setters here, no commit follows this put.
            putObjectAsJson(imageUUID+".BoxNameAndRectListMap", boxNameAndRectListMap);
        }

        /**
         * 获取之前保存的每张图片识别出的boxName及其坐标。
         */
        public Map<String, List<Rect>> getBoxNameAndRectListMapByImageUUID(@NonNull String imageUUID)
        {
            // The TypeToken gives Gson concrete HashMap and ArrayList types, so the nested Rect
            // lists come back typed and not as raw maps.
            return getObjectFromJson(imageUUID+".BoxNameAndRectListMap", new TypeToken<HashMap<String, ArrayList<Rect>>>() {}.getType());
        }

        /**
         * 保存根据相同的boxName合并出来的牌面坐标。
         */
        public void setBoxNameAndRectMapOfMerged(@NonNull Map<String, List<Rect>> boxNameAndRectListMap)
        {
            // No commit follows this put either.
            putObjectAsJson("Merged.BoxNameAndRectListMap", boxNameAndRectListMap);
        }

        /**
         * 获取之前保存的根据相同的boxName合并出来的牌面坐标。
         */
        public Map<String, List<Rect>>getBoxNameAndRectMapOfMerged()
        {
            return getObjectFromJson("Merged.BoxNameAndRectListMap", new TypeToken<HashMap<String, ArrayList<Rect>>>() {}.getType());
        }

        //region 拍照巡航的字段
        public void setTheSameItemLocationRectListAndNoCommit(@NonNull List<Rect> theSameItemLocationRectList)
        {
            // As its name says, this method does not commit. The same holds for the other PaiMian
            // setters below.
            putObjectAsJson("TheSameItemLocationRectList", theSameItemLocationRectList);
        }

        public List<Rect> getTheSameItemLocationRectList()
        {
            return getObjectFromJson("TheSameItemLocationRectList", new TypeToken<ArrayList<Rect>>() {}.getType());
        }

        public void setPaiMianCprNameAndCountMapAndNoCommit(@NonNull Map<String, Integer> paiMianCprNameAndContMap)
        {
            putObjectAsJson("PaiMianCprNameAndCountMap", paiMianCprNameAndContMap);
        }

        public Map<String, Integer> getPaiMianCprNameAndCountMap()
        {
            return getObjectFromJson("PaiMianCprNameAndCountMap", new TypeToken<HashMap<String, Integer>>() {}.getType());
        }

        public void setPaiMianVerNAndFilePathMap(@NonNull Map<String, String> paiMianVerNAndFilePathMap)
        {
            putObjectAsJson("PaiMianVerNAndFilePathMap", paiMianVerNAndFilePathMap);
        }

        public Map<String, String> getPaiMianVerNAndFilePathMap()
        {
            return getObjectFromJson("PaiMianVerNAndFilePathMap", new TypeToken<HashMap<String, String>>() {}.getType());
        }

        public void setPaiMianVerNAndBoxNameAndRectListMap(@NonNull Map<String, Map<String, List<Rect>>> paiMianVerNAndBoxNameAndRectListMap)
        {
            putObjectAsJson("PaiMianVerNAndBoxNameAndRectListMap", paiMianVerNAndBoxNameAndRectListMap);
        }

        public Map<String, Map<String, List<Rect>>> getPaiMianVerNAndBoxNameAndRectListMap()
        {
            return getObjectFromJson("PaiMianVerNAndBoxNameAndRectListMap", new TypeToken<HashMap<String, HashMap<String, ArrayList<Rect>>>>() {}.getType());
        }
        //endregion

        //region 拍照任务/拍照图片文件相关

        public long getBaiduCameraPhotomosaicTaskId()
        {
            // Read directly from mPreferences with -1 as the default when no task id has been
            // saved.
            return mPreferences.getLong(KEY_LONG_BAIDU_CAMERA_PHOTOMOSAIC_TASK_ID,-1L);
        }

        /**
         * 保存百度智能拍照的任务Id
         */
        public void setBaiduCameraPhotomosaicTaskId(Long value)
        {
            // The Long is unboxed for putLong, so it must not be null.
            putLong(KEY_LONG_BAIDU_CAMERA_PHOTOMOSAIC_TASK_ID,value).commit();
        }

        public String getBaiduCameraPhotomosaicTaskWorkDirPath()
        {
            return getString(KEY_STR_BAIDU_CAMERA_PHOTOMOSAIC_TASK_WORK_DIR_PATH,null);
        }

        public void setBaiduCameraPhotomosaicTaskWorkDirPath(String taskWorkDirPath)
        {
            putString(KEY_STR_BAIDU_CAMERA_PHOTOMOSAIC_TASK_WORK_DIR_PATH,taskWorkDirPath).commit();
        }

        //endregion
    }
}
