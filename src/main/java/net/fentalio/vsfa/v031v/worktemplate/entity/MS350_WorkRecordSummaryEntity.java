package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS140_WorkRecordEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS142_WorkRecordScoreEntity;
import net.fentalio.vsfa.v104v.work.entity.MS262_CodeCountEntity;

/**
 * The score summary of a visit (MS350_WorkRecordSummary): self and fact score and the code count.
 */
public class MS350_WorkRecordSummaryEntity extends BaseEntity {

    public static final String TABLE_NAME = "MS350_WorkRecordSummary";

    public static class DAO extends BaseEntityDao<MS350_WorkRecordSummaryEntity> {
        public DAO(Context context) {
            super(context);
        }

        public static void save2db(MS140_WorkRecordEntity visit, MS142_WorkRecordScoreEntity score, MS262_CodeCountEntity codeCount) {
            MS350_WorkRecordSummaryEntity entity = new MS350_WorkRecordSummaryEntity();
            entity.setValue("TID", visit.getTID());
            entity.setValue("IsDelete", "0");
            entity.setValue("WorkRecordID", visit.getTID());
            entity.setValue("WorkTemplateID", visit.getWorkTemplateID());
            entity.setValue("CustomerID", visit.getCustomerID());
            entity.setValue("PersonID", visit.getPersonID());
            entity.setValue("WorkDate", visit.getWorkDate());
            entity.setValue("SelfScore", score == null ? null : score.getSelfScore());
            entity.setValue("FactScore", score == null ? null : score.getFactScore());
            entity.setValue("CodeCount", codeCount == null ? null : codeCount.getCodeCount());
            DBHelper.insertOrReplace(TABLE_NAME, entity.getValues());
            SyncTaskManager.createUploadData(visit.getTID(), TABLE_NAME, entity.getTID());
        }
    }
}
