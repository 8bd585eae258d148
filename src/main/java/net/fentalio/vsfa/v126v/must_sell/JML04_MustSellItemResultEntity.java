package net.fentalio.vsfa.v126v.must_sell;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of JML04_MustSellItemResult: the must-sell result of one standard item in a visit.
 */
public class JML04_MustSellItemResultEntity extends BaseEntity {
    public static final String TABLE_NAME = "JML04_MustSellItemResult";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getItemCode() { return this.getValueNoNull("ItemCode"); }
    public String getReachCount() { return this.getValueNoNull("ReachCount"); }
    public String getReachScore() { return this.getValueNoNull("ReachScore"); }
    public String getTargetCount() { return this.getValueNoNull("TargetCount"); }
    public String getTargetScore() { return this.getValueNoNull("TargetScore"); }
    public void setChannel(String value) { this.setValue("Channel", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setItemCode(String value) { this.setValue("ItemCode", value); }
    public void setTargetCount(String value) { this.setValue("TargetCount", value); }
    public void setTargetScore(String value) { this.setValue("TargetScore", value); }
    public void setWorkRecordID(String value) { this.setValue("WorkRecordID", value); }
    public void setDiffCount(String value) { this.setValue("DiffCount", value); }
    public void setDiffScore(String value) { this.setValue("DiffScore", value); }
    public void setReachCount(String value) { this.setValue("ReachCount", value); }
    public void setReachScore(String value) { this.setValue("ReachScore", value); }

    public static class DAO extends BaseEntityDao<JML04_MustSellItemResultEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(JML04_MustSellItemResultEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<JML04_MustSellItemResultEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
