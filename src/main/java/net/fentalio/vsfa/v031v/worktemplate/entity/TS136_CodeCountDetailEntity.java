package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import java.util.List;

/**
 * One code of a MaLi (code-count) KPI value in a visit (TS136_CodeCountDetail).
 */
public class TS136_CodeCountDetailEntity extends BaseEntity {

    public void setCodeValue(String value) {
        setValue("CodeValue", value);
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public void setWorkCPRCollectID(String value) {
        setValue("WorkCPRCollectID", value);
    }

    public void setWorkRecordID(String value) {
        setValue("WorkRecordID", value);
    }

    public void setCPRItmeID(String value) {
        setValue("CPRItmeID", value);
    }

    public static final String TABLE_NAME = "TS136_CodeCountDetail";

    public static class DAO extends BaseEntityDao<TS136_CodeCountDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(List<TS136_CodeCountDetailEntity> list) throws Exception {
            save(TABLE_NAME, list);
        }
    }
}
