package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import java.util.List;

import net.fentalio.vsfa.v031v.worktemplate.entity.TS136_CodeCountDetailEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS143_WorkCPRCollectScoreEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.MS76_CPRCollectLastEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;

/**
 * What one CPR group's screen collected and has still to be saved with the visit, kept as JSON
 * by CprManager: the KPI values, the "last collected" rows, photos, scores and MaLi code details.
 */
public class CprNeedSaveData {
    public List<MS141_WorkCPRCollectEntity> lstDatas;
    public List<MS76_CPRCollectLastEntity> lstReviewDatas;
    public List<TS52_WorkCPRCollectPhotoEntity> lstPhotos;
    public List<MS143_WorkCPRCollectScoreEntity> lstScoreDatas;
    public List<TS136_CodeCountDetailEntity> MaLiDetails;
    public String LastVisitRecordID;
}
