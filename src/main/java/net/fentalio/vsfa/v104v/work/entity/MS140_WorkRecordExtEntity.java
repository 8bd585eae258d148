package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 拜访记录的扩展（MS140_WorkRecordExt），TID 为拜访记录ID
 */
public class MS140_WorkRecordExtEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS140_WorkRecordExt";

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

    public String getCustomerGradeID() {
        return getValue("CustomerGradeID");
    }

    public void setCustomerGradeID(String value) {
        setValue("CustomerGradeID", value);
    }

    public static class DAO extends BaseEntityDao<MS140_WorkRecordExtEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(MS140_WorkRecordExtEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS140_WorkRecordExtEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
