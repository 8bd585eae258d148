package net.fentalio.vsfa.v105v.report.personal;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 主管关注的客户（RS96_CustomerFocus）
 */
public class RS96_CustomerFocusEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS96_CustomerFocus";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public static class DAO extends BaseEntityDao<RS96_CustomerFocusEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(RS96_CustomerFocusEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<RS96_CustomerFocusEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
