package net.fentalio.vsfa.v104v.work.cpr.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 拜访的自评分（TS95_WorkRecordScore）
 */
public class TS95_WorkRecordScoreEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS95_WorkRecordScore";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getVisitID() {
        return getValue("VisitID");
    }

    public void setVisitID(String value) {
        setValue("VisitID", value);
    }

    public String getSelfScore() {
        return getValue("SelfScore");
    }

    public void setSelfScore(String value) {
        setValue("SelfScore", value);
    }

    public static class DAO extends BaseEntityDao<TS95_WorkRecordScoreEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(TS95_WorkRecordScoreEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<TS95_WorkRecordScoreEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
