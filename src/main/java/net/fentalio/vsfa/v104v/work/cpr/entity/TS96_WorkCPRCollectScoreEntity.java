package net.fentalio.vsfa.v104v.work.cpr.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 关怀采集一项指标的得分（TS96_WorkCPRCollectScore）
 */
public class TS96_WorkCPRCollectScoreEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS96_WorkCPRCollectScore";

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

    public String getCPRCollectID() {
        return getValue("CPRCollectID");
    }

    public void setCPRCollectID(String value) {
        setValue("CPRCollectID", value);
    }

    public String getQCScore() {
        return getValue("QCScore");
    }

    public void setQCScore(String value) {
        setValue("QCScore", value);
    }

    public String getSelfScore() {
        return getValue("SelfScore");
    }

    public void setSelfScore(String value) {
        setValue("SelfScore", value);
    }

    public static class DAO extends BaseEntityDao<TS96_WorkCPRCollectScoreEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(TS96_WorkCPRCollectScoreEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<TS96_WorkCPRCollectScoreEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
