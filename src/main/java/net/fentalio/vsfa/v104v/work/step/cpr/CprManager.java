/*
 * Keeps one CPR work step's collected data in the base state manager's storage under the "CprData"
 * name, with every key prefixed by the step key read from the step entity JSON. Setters serialise
 * lists or objects as JSON under ".Data", ".PhotoData", ".ScoreData", ".LastData", ".MaLi" and
 * ".ErrorList", and commit each write. save reads the data back, writes each non-empty set through
 * its DAO and queues it for upload against the visit record. It also stores group lists per step
 * and visit, and integer statuses per composite key.
 */
package net.fentalio.vsfa.v104v.work.step.cpr;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v104v.work.entity.MS262_CodeCountEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS143_WorkCPRCollectScoreEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.MS76_CPRCollectLastEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;

public class CprManager extends WorkBaseStateManager {
    public static final String CPR_DATA_NAME = "CprData";

    public CprManager(String ownerName) {
        super(ownerName, CPR_DATA_NAME);
    }

    @Override
    public void clear(Context context) {
        super.clear();
    }

    @Override
    public List<String> check(Context context, Bundle myBundle) {
        // Validates nothing itself; it returns the error list last stored by setErrorList for this
        // step.
        return getStringList(getWorkStepUniqueID(myBundle) + ".ErrorList");
    }

    public List<MS141_WorkCPRCollectEntity> getCprCollectEntity(String workStepUniqueID) {
        return getEntityListFromJson(workStepUniqueID + ".Data", MS141_WorkCPRCollectEntity.class);
    }

    public void setDataList(String workStepUniqueID, List<MS141_WorkCPRCollectEntity> data) {
        putEntityListAsJson(workStepUniqueID + ".Data", data).commit();
    }

    public List<TS52_WorkCPRCollectPhotoEntity> getCprCollectEntityPhoto(String workStepUniqueID) {
        return getEntityListFromJson(workStepUniqueID + ".PhotoData", TS52_WorkCPRCollectPhotoEntity.class);
    }

    public void setPhotoDataList(String workStepUniqueID, List<TS52_WorkCPRCollectPhotoEntity> data) {
        putEntityListAsJson(workStepUniqueID + ".PhotoData", data).commit();
    }

    public void setScoreDataList(String workStepUniqueID, List<MS143_WorkCPRCollectScoreEntity> data) {
        putEntityListAsJson(workStepUniqueID + ".ScoreData", data).commit();
    }

    public void setReviewDataList(String workStepUniqueID, List<MS76_CPRCollectLastEntity> data, String visitRecordID) {
        putEntityListAsJson(workStepUniqueID + ".LastData", data).commit();
        // A blank visit ID leaves any earlier stored ID in place.
        if (!TextUtils.isEmpty(visitRecordID))
            putString(workStepUniqueID + ".LastVisitRecordId", visitRecordID).commit();
    }

    private MS262_CodeCountEntity getMaLi(String workStepUniqueID){
       return getObjectFromJson(workStepUniqueID + ".MaLi", MS262_CodeCountEntity.class);
    }
    public void setMaLi(String workStepUniqueID,MS262_CodeCountEntity maLi){
        putObjectAsJson(workStepUniqueID + ".MaLi", maLi).commit();
    }

    public void setErrorList(String workStepUniqueID, List<String> errorList)
    {
        putStringList(workStepUniqueID + ".ErrorList", errorList).commit();
    }

    public String getWorkStepUniqueID(Bundle myBundle) {
        // The bundle must carry the work step entity JSON under this key. Its step key prefixes
        // every other key in this class.
        return JsonUtils.fromJson(myBundle.getString("MS139_WorkStepEntity JSON Entity"), MS139_WorkStepEntity.class).getWorkStepKey();
    }

    @Override
    public Boolean save(Context context, Bundle myBundle) throws Exception {
        String workStepUniqueID = getWorkStepUniqueID(myBundle);
        String visitRecordID = myBundle.getString("\u901a\u8fc7getArguments()\u4f20\u9012\u8fc7\u6765\u7684\u62dc\u8bbf\u8bb0\u5f55\uff08VisitRecord\uff09\u5bf9\u5e94KEY");
        List<MS141_WorkCPRCollectEntity> cprData = getCprCollectEntity(workStepUniqueID);
        // Without main collect data nothing is saved, including scores and photos, and the result
        // is null rather than true.
        if (cprData == null || cprData.size() == 0) {
            return null;
        }
        // Main collect rows are saved first. Photo rows point at their TIDs through
        // WorkCPRCollectID, which is checked below.
        new MS141_WorkCPRCollectEntity.DAO(context).save(cprData);
        SyncTaskManager.createUploadData(context, visitRecordID, "MS141_WorkCPRCollect", "TID", cprData);
        List<MS143_WorkCPRCollectScoreEntity> cprDataScore = getEntityListFromJson(workStepUniqueID + ".ScoreData", MS143_WorkCPRCollectScoreEntity.class);
        if(cprDataScore!=null&&cprDataScore.size()>0){
            new MS143_WorkCPRCollectScoreEntity.DAO(context).save(cprDataScore);
            SyncTaskManager.createUploadData(context,visitRecordID,"MS143_WorkCPRCollectScore", "TID",cprDataScore);
        }
        MS262_CodeCountEntity maliDate=getMaLi(workStepUniqueID);
        if(maliDate!=null){
            new MS262_CodeCountEntity.DAO(context).save(maliDate);
            SyncTaskManager.createUploadData(visitRecordID, "MS262_CodeCount", maliDate.getTID());
        }
        List<TS52_WorkCPRCollectPhotoEntity> cprDataPhoto = getEntityListFromJson(workStepUniqueID + ".PhotoData", TS52_WorkCPRCollectPhotoEntity.class);
        if(cprDataPhoto!=null&&cprDataPhoto.size()>0){
            new TS52_WorkCPRCollectPhotoEntity.DAO(context).save(cprDataPhoto);
            SyncTaskManager.createUploadData(visitRecordID,"TS52_WorkCPRCollectPhoto", "TID",cprDataPhoto);
            // Besides the photo rows, the images themselves are queued for upload.
            SyncTaskManager.createUploadImage(visitRecordID,"CPRItemImageUrl",cprDataPhoto);
            // The collected TIDs are used only to log photo rows whose WorkCPRCollectID is not
            // among them; saving continues either way.
            List<String> tids = new ArrayList<String>();
            for(MS141_WorkCPRCollectEntity cprCollectEntity : cprData){
                tids.add(cprCollectEntity.getTID());
            }
            //对比照片表连带的MS52表是否存在
            for(TS52_WorkCPRCollectPhotoEntity cprCollectPhotoEntity : cprDataPhoto){
                if(!tids.contains(cprCollectPhotoEntity.getWorkCPRCollectID())){
                    LogEx.e(getClass().getSimpleName(),"【理论上不会】出现TS17表关联不到MS52表的情况","TS52_WorkCPRCollectPhotoEntity.TID:",cprCollectPhotoEntity.getTID());
                }
            }
            // Counts today's photo rows, matched on the date part of PhotoDateTime, that have no
            // matching collect row. The current DB time fills the '%s'. A positive count is only
            // logged.
            String note = TextUtils.valueOfNoNull(DBHelper.getScalar("SELECT count(*) " +
                            " FROM TS17_CPRCollectPhoto AS a" +
                            " LEFT JOIN MS52_CPRCollect AS b" +
                            " ON a.CPRCollectID = b.TID" +
                            " WHERE substr(a.PhotoDateTime, 0, 11) = substr('%s',0,11)" +
                            " AND b.TID ISNULL;",
                    new Object[]{VSfaInnerClock.getCurrentDateTime4DB()}));
            if(!TextUtils.isEmpty(note) && Utils.obj2int(note,0) > 0){
                LogEx.e(getClass().getSimpleName(),"在保存完数据后cpr采集图片子表TS17无法关联到对应的采集主表MS52[此理论不会出现]","无法关联记录数据数量"+note);
            }
        }
        List<MS76_CPRCollectLastEntity> cprLastData = getEntityListFromJson(workStepUniqueID + ".LastData", MS76_CPRCollectLastEntity.class);
        if(cprLastData!=null&&cprLastData.size()>0){
            // Uses the visit ID stored by setReviewDataList, or null if none was stored.
            String lastId = mPreferences.getString(workStepUniqueID + ".LastVisitRecordId", null);
            new MS76_CPRCollectLastEntity.DAO(context).save(cprLastData,lastId);
            SyncTaskManager.createUploadData(context,visitRecordID,"MS76_CPRCollectLast", "TID", cprLastData );
        }
        // True only when main collect data existed and was saved.
        return true;
    }
    @SuppressWarnings("unchecked")
    public List<CprSimpleObjectEntity> getHistoryAdapterList(String workStepUniqueID, String visitRecordId){
        // The key is the step key + "adapter" + visit ID, with no dot. A blank stored value
        // returns null.
        String jsonListStr = getString(workStepUniqueID + "adapter" + visitRecordId, null);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(jsonListStr)){
            return null;
        }else {
            return  (List<CprSimpleObjectEntity>)JsonUtils.fromJson(jsonListStr, new TypeToken<ArrayList<CprSimpleObjectEntity>>(){}.getType());
        }
    }
    public void setHistoryAdapterList(String workStepUniqueID, String visitRecordId,List<CprSimpleObjectEntity> value){
        // A null or empty list removes the key, so getHistoryAdapterList then returns null.
        if(value == null || value.size() == 0){
            remove(workStepUniqueID + "adapter" + visitRecordId).commit();
        }else{
            putString(workStepUniqueID + "adapter" + visitRecordId, JsonUtils.toJson(value)).commit();
        }
    }
    public void setCprModelKeyStatu(String kpiIdWithCprIdAndModelId,String statuKey,int statuValue){
        // The key is the composite ID + "with" + statuKey, matching getCprModelKeyStatu.
        putInt(kpiIdWithCprIdAndModelId + "with" + statuKey,statuValue).commit();
    }
    /**
     * 未保存过状态时返回-1
     */
    public int getCprModelKeyStatu(String kpiIdWithCprIdAndModelId,String statuKey){
        return mPreferences.getInt(kpiIdWithCprIdAndModelId + "with" + statuKey, -1);
    }
}
