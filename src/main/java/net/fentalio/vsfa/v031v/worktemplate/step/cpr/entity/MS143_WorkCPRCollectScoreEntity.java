package net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import java.util.List;

/**
 * The self score of a CPR KPI value in a visit (MS143_WorkCPRCollectScore).
 */
public class MS143_WorkCPRCollectScoreEntity extends BaseEntity {

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public void setSelfScore(String value) {
        setValue("SelfScore", value);
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public void setWorkCPRCollectID(String value) {
        setValue("WorkCPRCollectID", value);
    }

    public static final String TABLE_NAME = "MS143_WorkCPRCollectScore";

    public static class DAO extends BaseEntityDao<MS143_WorkCPRCollectScoreEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(List<MS143_WorkCPRCollectScoreEntity> list) throws Exception {
            save(TABLE_NAME, list);
        }
    }
}
