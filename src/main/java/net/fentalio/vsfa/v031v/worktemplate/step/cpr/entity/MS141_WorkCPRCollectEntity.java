package net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import java.util.List;

/**
 * A KPI value collected in a visit for a CPR object (MS141_WorkCPRCollect).
 */
public class MS141_WorkCPRCollectEntity extends BaseEntity {

    public String getCPRItemID() {
        return getValue("CPRItemID");
    }

    public String getCPRItemName() {
        return getValue("CPRItemName");
    }

    public void setItemValue(String value) {
        setValue("ItemValue", value);
    }

    public String getItemValue() {
        return getValue("ItemValue");
    }

    public String getObject1ID() {
        return getValue("Object1ID");
    }

    public String getObject1Name() {
        return getValue("Object1Name");
    }

    public String getObject1Type() {
        return getValue("Object1Type");
    }

    public String getObject2ID() {
        return getValue("Object2ID");
    }

    public String getObject2Name() {
        return getValue("Object2Name");
    }

    public String getObject2Type() {
        return getValue("Object2Type");
    }

    public String getRS24ID() {
        return getValue("RS24ID");
    }

    public String getRS26ID() {
        return getValue("RS26ID");
    }

    public String getRS27ID() {
        return getValue("RS27ID");
    }

    public String getWorkRecordID() {
        return getValue("WorkRecordID");
    }

    public void setCPRItemID(String value) {
        setValue("CPRItemID", value);
    }

    public void setCPRItemName(String value) {
        setValue("CPRItemName", value);
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public void setObject1ID(String value) {
        setValue("Object1ID", value);
    }

    public void setObject1Name(String value) {
        setValue("Object1Name", value);
    }

    public void setObject1Type(String value) {
        setValue("Object1Type", value);
    }

    public void setObject2ID(String value) {
        setValue("Object2ID", value);
    }

    public void setObject2Name(String value) {
        setValue("Object2Name", value);
    }

    public void setObject2Type(String value) {
        setValue("Object2Type", value);
    }

    public void setRS24ID(String value) {
        setValue("RS24ID", value);
    }

    public void setRS26ID(String value) {
        setValue("RS26ID", value);
    }

    public void setRS27ID(String value) {
        setValue("RS27ID", value);
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public void setWorkDate(String value) {
        setValue("WorkDate", value);
    }

    public void setWorkRecordID(String value) {
        setValue("WorkRecordID", value);
    }

    public static final String TABLE_NAME = "MS141_WorkCPRCollect";

    public static class DAO extends BaseEntityDao<MS141_WorkCPRCollectEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(List<MS141_WorkCPRCollectEntity> list) throws Exception {
            save(TABLE_NAME, list);
        }
    }
}
