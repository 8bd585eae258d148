package net.fentalio.vsfa.v104v.work.step.asset;

import android.os.Bundle;

import java.util.List;

import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS143_WorkCPRCollectScoreEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.CprManager;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.MS76_CPRCollectLastEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;

/**
 * 资产的 CPR 采集状态：与拜访的 CPR 采集相同，只是每个资产的采集数据按资产ID（Bundle 中的“资产cpr采集对应的ID”）存放
 */
public class AssetCprManager extends CprManager {
    public static final String BUNDLE_KEY_ASSET_CPR_ID = "资产cpr采集对应的ID";

    public AssetCprManager(String workTemplateId) {
        super(workTemplateId);
    }

    @Override
    public String getWorkStepUniqueID(Bundle myBundle) {
        return myBundle.getString(BUNDLE_KEY_ASSET_CPR_ID);
    }

    /**
     * 采集页按采集组（RS27）暂存的数据转存到资产ID下，返回各项自评分之和
     */
    public double moveToAsset(String rs27ID, String assetID) {
        setDataList(assetID, getCprCollectEntity(rs27ID));
        setPhotoDataList(assetID, getCprCollectEntityPhoto(rs27ID));
        List<MS143_WorkCPRCollectScoreEntity> scores = getEntityListFromJson(rs27ID + ".ScoreData", MS143_WorkCPRCollectScoreEntity.class);
        setScoreDataList(assetID, scores);
        setReviewDataList(assetID, getEntityListFromJson(rs27ID + ".LastData", MS76_CPRCollectLastEntity.class), getString(rs27ID + ".LastVisitRecordId", null));
        setErrorList(assetID, getStringList(rs27ID + ".ErrorList"));
        double total = 0;
        if (scores != null) {
            for (MS143_WorkCPRCollectScoreEntity score : scores) {
                total += Utils.obj2double(score.getValue("SelfScore"), 0.0);
            }
        }
        return total;
    }

    public boolean hadCollected(String rs27ID) {
        List<MS141_WorkCPRCollectEntity> data = getCprCollectEntity(rs27ID);
        List<TS52_WorkCPRCollectPhotoEntity> photos = getCprCollectEntityPhoto(rs27ID);
        return (data != null && !data.isEmpty()) || (photos != null && !photos.isEmpty());
    }
}
