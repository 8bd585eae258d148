package net.fentalio.vsfa.v104v.work.cpr;

import java.util.List;

import net.fentalio.vsfa.v104v.work.cpr.entity.LastCprCollectEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.MS52_CPRCollectEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.TS17_CPRCollectPhotoEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.TS96_WorkCPRCollectScoreEntity;

/**
 * 一个关怀分组页采集好、待随拜访一起保存的数据（由 CprManager 以 JSON 暂存）
 */
public class CprNeedSaveData {
    public List<MS52_CPRCollectEntity> lstDatas;
    public List<LastCprCollectEntity> lstReviewDatas;
    public List<TS17_CPRCollectPhotoEntity> lstPhotos;
    public List<TS96_WorkCPRCollectScoreEntity> lstScoreDatas;
    public String LastVisitRecordID;
}
