/*
 * Keeps a CPR work step's unsaved state in a preference store as JSON and string lists, keyed by
 * the step's work-step key, and on save writes it to the database and queues it for upload.
 * getWorkStepUniqueID turns the visit bundle into that key, and every other accessor builds its
 * own preference key from it. Screens fill the store through the setters. check then gathers the
 * stored error lists, and save reads the same need-save data back to persist it. Setters commit
 * right away, so the state survives until save or removal.
 */
package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkBaseStateManager;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.TS136_CodeCountDetailEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS143_WorkCPRCollectScoreEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.MS76_CPRCollectLastEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;

public class CprManager extends WorkBaseStateManager {
    public static final String CPR_DATA_NAME = "CprData";

    public CprManager(String moduleName) {
        super(moduleName, CPR_DATA_NAME);
    }

    /**
     * Returns every entry in the underlying preference store, so the map also holds error lists,
     * adapter history and model-key statuses, not only need-save data.
     */
    public Map<String,?> getAllNeedSaveData(){
        return mPreferences.getAll();
    }

    /**
     * Returns null when getNeedSaveData gives null, so callers must tell "nothing stored" apart
     * from an empty list.
     */
    public List<MS141_WorkCPRCollectEntity> getCprCollectEntity(String key) {
        CprNeedSaveData cprNeedSaveData = getNeedSaveData(key);
        if(cprNeedSaveData==null){
            return null;
        }else{
            return cprNeedSaveData.lstDatas;
        }
    }
    public List<TS52_WorkCPRCollectPhotoEntity> getCprCollectEntityPhoto(String key) {
        CprNeedSaveData cprNeedSaveData = getNeedSaveData(key);
        if(cprNeedSaveData==null){
            return null;
        }else{
            return cprNeedSaveData.lstPhotos;
        }
    }

    @Override
    public List<String> check(Context context, Bundle bundle) {
        List<String> result = new ArrayList<>();
        String workStepUniqueID = getWorkStepUniqueID(bundle);
        List<String> errorList = getErrorList(workStepUniqueID);
        if(errorList!=null && errorList.size()>0)result.addAll(errorList);
        errorList = getErrorList4Ai(workStepUniqueID);
        if(errorList!=null && errorList.size()>0)result.addAll(errorList);
        return result;
    }

    @Override
    public Boolean save(Context context, Bundle visitContext) throws Exception {
        String workStepUniqueID = getWorkStepUniqueID(visitContext);
        CprNeedSaveData cprNeedSaveData = getNeedSaveData(workStepUniqueID);
        if(cprNeedSaveData==null){
            return null;
        }

        String VisitRecordID = getVisitRecordID(visitContext);
        //1.0 保存数据MS141_WorkCPRCollect
        List<MS141_WorkCPRCollectEntity> lstDatas = cprNeedSaveData.lstDatas;
        if(lstDatas==null || lstDatas.size()==0)return null;

        // The collect rows are saved and queued first; the photo check further down compares photo
        // rows against their TIDs.
        MS141_WorkCPRCollectEntity.DAO daoCprCollect = new MS141_WorkCPRCollectEntity.DAO(context);
        daoCprCollect.save(lstDatas);
        SyncTaskManager.createUploadData(VisitRecordID, "MS141_WorkCPRCollect", "TID", lstDatas);


        List<MS143_WorkCPRCollectScoreEntity> lstScoreDatas;
        // Score rows are written only when the scoring switch is on and scores exist; otherwise
        // they are silently skipped.
        if(CM01_LesseeCM.isOpenPingFen() && cprNeedSaveData.lstScoreDatas != null && cprNeedSaveData.lstScoreDatas.size() > 0){

            lstScoreDatas = cprNeedSaveData.lstScoreDatas;
            MS143_WorkCPRCollectScoreEntity.DAO daoCprCollectScore = new MS143_WorkCPRCollectScoreEntity.DAO(context);
            daoCprCollectScore.save(lstScoreDatas);
            SyncTaskManager.createUploadData(VisitRecordID, "MS143_WorkCPRCollectScore", "TID", lstScoreDatas);
        }
        /*以下添加计数列表数据的保存*/
        List<TS136_CodeCountDetailEntity> lstCprMaLiDetails;
        if(cprNeedSaveData.MaLiDetails != null && cprNeedSaveData.MaLiDetails.size() > 0){
            lstCprMaLiDetails = cprNeedSaveData.MaLiDetails;
            // This DAO is built from the application instance rather than the passed context.
            TS136_CodeCountDetailEntity.DAO daoLiDetails = new TS136_CodeCountDetailEntity.DAO(VSfaApplication.getInstance());
            daoLiDetails.save(lstCprMaLiDetails);
            SyncTaskManager.createUploadData(VisitRecordID, "TS136_CodeCountDetail", "TID", lstCprMaLiDetails);
        }
        List<TS52_WorkCPRCollectPhotoEntity> lstDataPhotos = cprNeedSaveData.lstPhotos;
        if(lstDataPhotos != null && lstDataPhotos.size() > 0){
            //保存数据TS52_WorkCPRCollectPhoto
            TS52_WorkCPRCollectPhotoEntity.DAO daoCprPhotos = new TS52_WorkCPRCollectPhotoEntity.DAO(context);
            daoCprPhotos.save(lstDataPhotos);
            SyncTaskManager.createUploadData(VisitRecordID, "TS52_WorkCPRCollectPhoto", "TID", lstDataPhotos);
            SyncTaskManager.createUploadImage(VisitRecordID, "CPRItemImageUrl", lstDataPhotos);

            // Collects the TID of each saved collect row so that each photo can be checked for a
            // parent; a photo without one is only logged, never dropped or rejected.
            ArrayList<String> collectIds = new ArrayList<>();
            for(MS141_WorkCPRCollectEntity entity:lstDatas){
                collectIds.add(entity.getTID());
            }

            for(TS52_WorkCPRCollectPhotoEntity entity:lstDataPhotos){
                if(!collectIds.contains(entity.getWorkCPRCollectID())){
                    LogEx.e(this.getClass().getSimpleName(),"【理论上不会】出现TS17表关联不到MS52表的情况",
                            "TS52_WorkCPRCollectPhotoEntity.TID:",entity.getTID());
                }
            }

            // Counts photo rows whose date prefix matches the current database date-time and that
            // have no matching collect row. A count above zero is logged, and save still continues
            // and returns true.
            String countStr = TextUtils.valueOfNoNull(DBHelper.getScalar("SELECT count(*)  " +
                    "FROM TS17_CPRCollectPhoto AS a LEFT JOIN MS52_CPRCollect AS b ON a.CPRCollectID = b.TID" +
                    " WHERE substr(a.PhotoDateTime, 0, 11) = substr('%s',0,11) AND b.TID ISNULL;",
                    VSfaInnerClock.getCurrentDateTime4DB()));
            if (!TextUtils.isEmpty(countStr) && Utils.obj2int(countStr, 0) > 0) {
                LogEx.e(this.getClass().getSimpleName(),"在保存完数据后cpr采集图片子表TS17无法关联到对应的采集主表MS52[此理论不会出现]","无法关联记录数据数量"+countStr);
            }
        }

        List<MS76_CPRCollectLastEntity> lstReviewDatas = cprNeedSaveData.lstReviewDatas;
        if(lstReviewDatas!=null && lstReviewDatas.size()>0) {
            //保存数据MS76_CPRCollectLast
            MS76_CPRCollectLastEntity.DAO daoCprCollectReview = new MS76_CPRCollectLastEntity.DAO(context);
            // Review rows are saved together with the last visit record ID held in the same
            // need-save data.
            daoCprCollectReview.save(lstReviewDatas, cprNeedSaveData.LastVisitRecordID);
            SyncTaskManager.createUploadData(VisitRecordID, "MS76_CPRCollectLast", "TID", lstReviewDatas);
        }

        return true;
    }

    public CprNeedSaveData getNeedSaveData(String workStepUniqueID) {
        // The key is the work-step key plus ".NeedSaveData", for example "S1.NeedSaveData".
        String jsonText = mPreferences.getString(workStepUniqueID + ".NeedSaveData", null);
        return JsonUtils.fromJson(jsonText, CprNeedSaveData.class);
    }
    public void setNeedSaveData(String workStepUniqueID,CprNeedSaveData cprNeedSaveData){
        // Passing null deletes the stored entry, so getNeedSaveData for that key then reads no
        // stored text.
        if(cprNeedSaveData==null){
            remove(workStepUniqueID + ".NeedSaveData").commit();
        }else{
            String jsonText = JsonUtils.toJson(cprNeedSaveData);
            putString(workStepUniqueID + ".NeedSaveData", jsonText).commit();
        }
    }
    public final List<String> getErrorList(String workStepUniqueID) {
        // Manual validation errors live under "<key>.ErrorList", apart from the AI list under
        // "<key>.ErrorList4Ai".
        return getStringList(workStepUniqueID + ".ErrorList");
    }
    public void setErrorList(String workStepUniqueID, List<String> value) {
        putStringList(workStepUniqueID + ".ErrorList",value).commit();
    }

    public final List<String> getErrorList4Ai(String workStepUniqueID) {
        return getStringList(workStepUniqueID + ".ErrorList4Ai");
    }
    public void setErrorList4Ai(String workStepUniqueID, List<String> value) {
        putStringList(workStepUniqueID + ".ErrorList4Ai",value).commit();
    }
    public String getWorkStepUniqueID(Bundle bundle) {
        // The bundle must hold the step entity's JSON under this exact key; it is parsed on every
        // call just to read its work-step key.
        MS139_WorkStepEntity workStepEntity = JsonUtils.fromJson(bundle.getString("MS139_WorkStepEntity JSON Entity"), MS139_WorkStepEntity.class);
        return workStepEntity.getWorkStepKey();
    }

    public List<CprSimpleObjectEntity> getHistoryAdapterList(String workStepUniqueID, String methodName) {
        // The key joins the parts with no separator, for example key "S1" and method "Brand" give
        // "S1adapterBrand".
        String jsonText = getString(workStepUniqueID + "adapter"+methodName,null);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(jsonText)){
            return null;
        }else{
            return JsonUtils.fromJson(jsonText, new TypeToken<ArrayList<CprSimpleObjectEntity>>() {}.getType());
        }
    }
    public void setHistoryAdapterList(String workStepUniqueID, String methodName, List<CprSimpleObjectEntity> list) {
        // A null or empty list removes the key, so reading it back gives null rather than an empty
        // list.
        if(list==null||list.size()==0){
            remove(workStepUniqueID + "adapter"+methodName).commit();
        }else {
            String jsonText = JsonUtils.toJson(list);
            putString(workStepUniqueID + "adapter"+methodName, jsonText).commit();
        }
    }

    public int getCprModelKeyStatus(String workStepUniqueID,String modelKey){
        // Returns -1 when no status has been stored for this step and model key.
        return mPreferences.getInt(workStepUniqueID+"with"+modelKey,-1);
    }
    public void setCprModelKeyStatus(String workStepUniqueID,String modelKey,int status){
        putInt(workStepUniqueID + "with" + modelKey, status).commit();
    }

}
