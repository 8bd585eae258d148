package net.fentalio.vsfa.v102v.customer.comment;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 客户评价处理记录（TS105_CusCommentLog）
 */
public class TS105_CusCommentLogEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS105_CusCommentLog";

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

    public String getOptAccountID() {
        return getValue("OptAccountID");
    }

    public void setOptAccountID(String value) {
        setValue("OptAccountID", value);
    }

    public String getOptPersonID() {
        return getValue("OptPersonID");
    }

    public void setOptPersonID(String value) {
        setValue("OptPersonID", value);
    }

    public String getOptPersonName() {
        return getValue("OptPersonName");
    }

    public void setOptPersonName(String value) {
        setValue("OptPersonName", value);
    }

    public String getOptDateTime() {
        return getValue("OptDateTime");
    }

    public void setOptDateTime(String value) {
        setValue("OptDateTime", value);
    }

    public String getCusCommentID() {
        return getValue("CusCommentID");
    }

    public void setCusCommentID(String value) {
        setValue("CusCommentID", value);
    }

    public String getBeforeStatus() {
        return getValue("BeforeStatus");
    }

    public void setBeforeStatus(String value) {
        setValue("BeforeStatus", value);
    }

    public String getAfterStatus() {
        return getValue("AfterStatus");
    }

    public void setAfterStatus(String value) {
        setValue("AfterStatus", value);
    }

    public static class DAO extends BaseEntityDao<TS105_CusCommentLogEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(TS105_CusCommentLogEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<TS105_CusCommentLogEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
