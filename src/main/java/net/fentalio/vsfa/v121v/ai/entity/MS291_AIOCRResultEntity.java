package net.fentalio.vsfa.v121v.ai.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS291_AIOCRResult: the result of one AI recognition of a visit.
 */
public class MS291_AIOCRResultEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS291_AIOCRResult";

    public void setTID(String value) { this.setValue("TID", value); }
    public void setAICodeCount(String value) { this.setValue("AICodeCount", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setResultJosn(String value) { this.setValue("ResultJosn", value); }
    public void setReturnDate(String value) { this.setValue("ReturnDate", value); }
    public void setReturnDateTime(String value) { this.setValue("ReturnDateTime", value); }
    public void setSupplierNumber(String value) { this.setValue("SupplierNumber", value); }
    public void setWorkRecordID(String value) { this.setValue("WorkRecordID", value); }

    public static class DAO extends BaseEntityDao<MS291_AIOCRResultEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(MS291_AIOCRResultEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS291_AIOCRResultEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
