package net.fentalio.vsfa.v121v.ai.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS124_AIOCRResultCPR: the value of one CPR item in an AI result (MS291).
 */
public class TS124_AIOCRResultCPREntity extends BaseEntity {
    public static final String TABLE_NAME = "TS124_AIOCRResultCPR";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getCPRItemValue() { return this.getValueNoNull("CPRItemValue"); }
    public void setAIOCRResultID(String value) { this.setValue("AIOCRResultID", value); }
    public void setCPRItemName(String value) { this.setValue("CPRItemName", value); }
    public void setCPRItemValue(String value) { this.setValue("CPRItemValue", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setSupplierNumber(String value) { this.setValue("SupplierNumber", value); }
    public void setWorkRecordID(String value) { this.setValue("WorkRecordID", value); }

    public static class DAO extends BaseEntityDao<TS124_AIOCRResultCPREntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS124_AIOCRResultCPREntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS124_AIOCRResultCPREntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
