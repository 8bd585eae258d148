package net.fentalio.vsfa.v104v.work.cpr;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;
import net.fentalio.vsfa.v104v.work.cpr.entity.CprGroupEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.LastCprCollectEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.MS52_CPRCollectEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.TS17_CPRCollectPhotoEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.TS96_WorkCPRCollectScoreEntity;

/**
 * 今日拜访关怀采集各分组页的状态：按关怀分组（RS28_TID）暂存采集数据、错误、所选对象，
 * 保存时写 MS52/TS17/TS96 和“上次采集”
 */
public class CprManager extends WorkBaseStateManager {
    public static final String CPR_DATA_NAME = "CprData";

    public CprManager(String moduleName) {
        super(moduleName, CPR_DATA_NAME);
    }

    public CprManager() {
        super(CPR_DATA_NAME);
    }

    public List<MS52_CPRCollectEntity> getCprCollectEntity(String rs28ID) {
        CprNeedSaveData data = getNeedSaveData(rs28ID);
        return data == null ? null : data.lstDatas;
    }

    public List<TS17_CPRCollectPhotoEntity> getCprCollectEntityPhoto(String rs28ID) {
        CprNeedSaveData data = getNeedSaveData(rs28ID);
        return data == null ? null : data.lstPhotos;
    }

    @Override
    public List<String> check(Context context, Bundle bundle) {
        List<String> result = new ArrayList<>();
        List<String> errorList = getErrorList(getRS28ID(bundle));
        if (errorList != null) result.addAll(errorList);
        return result;
    }

    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        CprNeedSaveData data = getNeedSaveData(getRS28ID(bundle));
        if (data == null || data.lstDatas == null || data.lstDatas.isEmpty()) return null;
        String visitRecordID = getVisitRecordID(bundle);

        new MS52_CPRCollectEntity.DAO(context).save(data.lstDatas);
        SyncTaskManager.createUploadData(visitRecordID, "MS52_CPRCollect", "TID", data.lstDatas);

        if (CM01_LesseeCM.isOpenPingFen() && data.lstScoreDatas != null && !data.lstScoreDatas.isEmpty()) {
            new TS96_WorkCPRCollectScoreEntity.DAO(context).save(data.lstScoreDatas);
            SyncTaskManager.createUploadData(visitRecordID, "TS96_WorkCPRCollectScore", "TID", data.lstScoreDatas);
        }
        if (data.lstPhotos != null && !data.lstPhotos.isEmpty()) {
            new TS17_CPRCollectPhotoEntity.DAO(context).save(data.lstPhotos);
            SyncTaskManager.createUploadData(visitRecordID, "TS17_CPRCollectPhoto", "TID", data.lstPhotos);
            SyncTaskManager.createUploadImage(visitRecordID, "ItemImageUrl", data.lstPhotos);
        }
        if (data.lstReviewDatas != null && !data.lstReviewDatas.isEmpty()) {
            new LastCprCollectEntity.LastCprCollectEntityDao(context).save(data.lstReviewDatas);
        }
        return true;
    }

    public CprNeedSaveData getNeedSaveData(String rs28ID) {
        return JsonUtils.fromJson(getString(rs28ID + ".NeedSaveData", null), CprNeedSaveData.class);
    }

    public void setNeedSaveData(String rs28ID, CprNeedSaveData data) {
        if (data == null) {
            remove(rs28ID + ".NeedSaveData").commit();
        } else {
            putString(rs28ID + ".NeedSaveData", JsonUtils.toJson(data)).commit();
        }
    }

    public final List<String> getErrorList(String rs28ID) {
        return getStringList(rs28ID + ".ErrorList");
    }

    public void setErrorList(String rs28ID, List<String> value) {
        putStringList(rs28ID + ".ErrorList", value).commit();
    }

    public List<CprSimpleObjectEntity> getHistoryAdapterList(String customerID, String rs28ID) {
        String json = getString(customerID + rs28ID + ".adapter", null);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) return null;
        return JsonUtils.fromJson(json, new TypeToken<ArrayList<CprSimpleObjectEntity>>() {
        }.getType());
    }

    public void setHistoryAdapterList(String customerID, String rs28ID, List<CprSimpleObjectEntity> list) {
        if (list == null || list.isEmpty()) {
            remove(customerID + rs28ID + ".adapter").commit();
        } else {
            putString(customerID + rs28ID + ".adapter", JsonUtils.toJson(list)).commit();
        }
    }

    /**
     * 是否采集的选择（单选按钮的ID），没有选过时为 -1
     */
    public int getCprModelKeyStatu(String customerID, String rs28ID) {
        return mPreferences.getInt(customerID + "with" + rs28ID, -1);
    }

    public void setCprModelKeyStatu(String customerID, String rs28ID, int status) {
        putInt(customerID + "with" + rs28ID, status).commit();
    }

    private String getRS28ID(Bundle bundle) {
        CprGroupEntity group = CprGroupEntity.fromJson(bundle.getString(CprFragment.ARGUMENTS_EXTRA_KEY_JSON));
        return group == null ? "" : group.getRS28_TID();
    }
}
