package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.utils.RandomUtils;

/**
 * 拜访同行人员 (TS107_VisitPartnerDetail): the persons who went out with the salesman (TS106) are recorded
 * for each finished visit, in the upload task of the visit.
 */
public class TS107_VisitPartnerDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS107_VisitPartnerDetail";

    public static class DAO extends BaseEntityDao<TS107_VisitPartnerDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void saveWhenVisitFinished(String visitRecordId) {
            List<String> partnerIds = TS106_VehicleOutPartnerDetailEntity.DAO.getPartnerList();
            if (partnerIds == null) return;
            for (String personId : partnerIds) {
                TS107_VisitPartnerDetailEntity entity = new TS107_VisitPartnerDetailEntity();
                entity.setValue("TID", RandomUtils.getRrandomUUID());
                entity.setValue("VisitRecordID", visitRecordId);
                entity.setValue("PersonID", personId);
                entity.setValue("IsDelete", "0");
                save(TABLE_NAME, entity);
                SyncTaskManager.createUploadData(getContext(), visitRecordId, TABLE_NAME, entity.getTID());
            }
        }
    }
}
