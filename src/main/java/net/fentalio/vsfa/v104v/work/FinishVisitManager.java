/*
 * Persists the finish-visit page's data when the visit is stored, writing up to two records and
 * queuing each for upload.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v104v.work.entity.MS140_WorkRecordExtEntity;
import net.fentalio.vsfa.v104v.work.entity.TS98_VisitSummaryEntity;

/**
 * State manager registered under the name "FinishVisit"; the second constructor also passes a
 * visit record ID to the base.
 */
public class FinishVisitManager extends WorkBaseStateManager<FinishVisitNeedSaveData> {
    public FinishVisitManager() {
        super("FinishVisit");
    }

    public FinishVisitManager(String visitRecordID) {
        super(visitRecordID, "FinishVisit");
    }

    @Override
    public Boolean save(Context context, Bundle args) throws Exception {
        final FinishVisitNeedSaveData needSaveData = getNeedSaveData();
        if (needSaveData == null) return false;
        if(CM01_LesseeCM.isNeedShowNextVisitAndType()) {
            TS98_VisitSummaryEntity entity = new TS98_VisitSummaryEntity();
            entity.setTID(getVisitRecordID(args));
            entity.setIsDelete("0");
            entity.setCustomerID(getCustomerId(args));
            entity.setVisitID(getVisitRecordID(args));
            entity.setVisitDateTime(VSfaInnerClock.getCurrentDateTime4DB());
            entity.setNextVisitDate(needSaveData.NextVisitDate);
            entity.setNextVisitTask(needSaveData.SelectedNextVisitTypeKey);
            entity.setCommonSummary(needSaveData.SelectedRemarkKey);
            entity.setOtherSummary(needSaveData.VisitNote);

            new TS98_VisitSummaryEntity.DAO(context).save(entity);
            SyncTaskManager.createUploadData(getVisitRecordID(args), "TS98_VisitSummary", entity.getTID());
        }
        // The grade record is written only when the web page supplied a non-blank grade ID; its
        // TID is also the visit record ID.
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(needSaveData.CustomerGradeID)) {
            MS140_WorkRecordExtEntity entity = new MS140_WorkRecordExtEntity();
            entity.setIsDelete("0");
            entity.setTID(getVisitRecordID(args));
            entity.setCustomerGradeID(needSaveData.CustomerGradeID);

            new MS140_WorkRecordExtEntity.DAO(context).save(entity);
            SyncTaskManager.createUploadData(getVisitRecordID(args), "MS140_WorkRecordExt", entity.getTID());
        }
        return true;
    }
}
