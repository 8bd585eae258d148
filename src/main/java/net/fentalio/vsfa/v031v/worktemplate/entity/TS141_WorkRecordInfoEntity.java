package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS140_WorkRecordEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS142_WorkRecordScoreEntity;

/**
 * The visit information kept for the score reports (TS141_WorkRecordInfo).
 */
public class TS141_WorkRecordInfoEntity extends BaseEntity {

    public static final String TABLE_NAME = "TS141_WorkRecordInfo";

    public static class DAO extends BaseEntityDao<TS141_WorkRecordInfoEntity> {
        public DAO(Context context) {
            super(context);
        }

        public static void save2db(MS140_WorkRecordEntity visit, MS142_WorkRecordScoreEntity score) {
            TS141_WorkRecordInfoEntity entity = new TS141_WorkRecordInfoEntity();
            entity.setValue("TID", visit.getTID());
            entity.setValue("IsDelete", "0");
            entity.setValue("WorkRecordID", visit.getTID());
            entity.setValue("WorkTemplateID", visit.getWorkTemplateID());
            entity.setValue("CustomerID", visit.getCustomerID());
            entity.setValue("CustomerName", visit.getCustomerName());
            entity.setValue("PersonID", visit.getPersonID());
            entity.setValue("PersonName", visit.getPersonName());
            entity.setValue("StartDateTime", visit.getStartDateTime());
            entity.setValue("EndDateTime", visit.getEndDateTime());
            entity.setValue("SelfScore", score == null ? null : score.getSelfScore());
            DBHelper.insertOrReplace(TABLE_NAME, entity.getValues());
            SyncTaskManager.createUploadData(visit.getTID(), TABLE_NAME, entity.getTID());
        }
    }
}
