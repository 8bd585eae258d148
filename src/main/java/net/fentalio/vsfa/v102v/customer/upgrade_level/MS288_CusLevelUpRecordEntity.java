package net.fentalio.vsfa.v102v.customer.upgrade_level;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 客户等级升级申请（MS288_CusLevelUpRecord）
 */
public class MS288_CusLevelUpRecordEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS288_CusLevelUpRecord";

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

    public String getWorkRecordID() {
        return getValue("WorkRecordID");
    }

    public void setWorkRecordID(String value) {
        setValue("WorkRecordID", value);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getCustomerLevelKey() {
        return getValue("CustomerLevelKey");
    }

    public void setCustomerLevelKey(String value) {
        setValue("CustomerLevelKey", value);
    }

    public String getUpTag() {
        return getValue("UpTag");
    }

    public void setUpTag(String value) {
        setValue("UpTag", value);
    }

    public String getApplyDateTime() {
        return getValue("ApplyDateTime");
    }

    public void setApplyDateTime(String value) {
        setValue("ApplyDateTime", value);
    }

    public String getApplyRemark() {
        return getValue("ApplyRemark");
    }

    public void setApplyRemark(String value) {
        setValue("ApplyRemark", value);
    }

    public String getAuditStatus() {
        return getValue("AuditStatus");
    }

    public void setAuditStatus(String value) {
        setValue("AuditStatus", value);
    }

    public String getAuditAccountID() {
        return getValue("AuditAccountID");
    }

    public void setAuditAccountID(String value) {
        setValue("AuditAccountID", value);
    }

    public String getAuditPersonID() {
        return getValue("AuditPersonID");
    }

    public void setAuditPersonID(String value) {
        setValue("AuditPersonID", value);
    }

    public String getAuditPersonName() {
        return getValue("AuditPersonName");
    }

    public void setAuditPersonName(String value) {
        setValue("AuditPersonName", value);
    }

    public String getAuditDate() {
        return getValue("AuditDate");
    }

    public void setAuditDate(String value) {
        setValue("AuditDate", value);
    }

    public String getAuditRemark() {
        return getValue("AuditRemark");
    }

    public void setAuditRemark(String value) {
        setValue("AuditRemark", value);
    }

    public static class DAO extends BaseEntityDao<MS288_CusLevelUpRecordEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(MS288_CusLevelUpRecordEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS288_CusLevelUpRecordEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
