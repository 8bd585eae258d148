/*
 * Wraps one row of the MS255_RepairVisit table. Each getter reads, and each setter writes, the
 * column of the same name through the BaseEntity value store, and every column is handled as a
 * string. The nested DAO loads lists of these rows with SQL text kept in string resources, and
 * saves rows under TABLE_NAME.
 */
package net.fentalio.vsfa.v031v.worktemplate.type07;

import java.util.List;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * 表 MS255_RepairVisit 的实体
 */
public class MS255_RepairVisitEntity extends BaseEntity {
    /**
     * DAO.save uses this as its target table, so it must match the table that the SQL resources
     * query.
     */
    public static final String TABLE_NAME = "MS255_RepairVisit";

    public String getAccountID() {
        return getValueNoNull("AccountID");
    }

    public void setAccountID(String value) {
        setValue("AccountID", value);
    }

    public String getAuditDate() {
        return getValueNoNull("AuditDate");
    }

    public void setAuditDate(String value) {
        setValue("AuditDate", value);
    }

    public String getAuditNGRemark() {
        return getValueNoNull("AuditNGRemark");
    }

    public void setAuditNGRemark(String value) {
        setValue("AuditNGRemark", value);
    }

    public String getCustomerID() {
        return getValueNoNull("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getFeeVisitAuditID() {
        return getValueNoNull("FeeVisitAuditID");
    }

    public void setFeeVisitAuditID(String value) {
        setValue("FeeVisitAuditID", value);
    }

    /**
     * Flag columns such as this one, IsDelete and IsQualified are stored and returned as text, so
     * callers compare strings rather than booleans.
     */
    public String getIsCompleteVisit() {
        return getValueNoNull("IsCompleteVisit");
    }

    public void setIsCompleteVisit(String value) {
        setValue("IsCompleteVisit", value);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getIsQualified() {
        return getValueNoNull("IsQualified");
    }

    public void setIsQualified(String value) {
        setValue("IsQualified", value);
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public void setPersonID(String value) {
        setValue("PersonID", value);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getWorkRecordID() {
        return getValueNoNull("WorkRecordID");
    }

    public void setWorkRecordID(String value) {
        setValue("WorkRecordID", value);
    }


    /**
     * Built on the application instance, so it can be created without an Activity context.
     */
    public static class DAO extends BaseEntityDao<MS255_RepairVisitEntity> {
        public DAO() {
            super(BaseApplication.getInstance());
        }

        /**
         * Arguments are bound by position: the current database datetime first, then the customer
         * ID. Their order must match the placeholders in sql_get_ms255_unvisit_list.
         */
        public List<MS255_RepairVisitEntity> getUnVisitByCustomerID(String customerID) {//返回未拜访记录列表
            return super.getListByArgs(R.string.sql_get_ms255_unvisit_list, new String[]{VSfaInnerClock.getCurrentDateTime4DB(), customerID});
        }

        /**
         * Delegates to the base save with TABLE_NAME; the base class decides whether the row is
         * inserted or updated.
         */
        public void save(MS255_RepairVisitEntity ms255_RepairVisitEntity) {
            super.save(TABLE_NAME, ms255_RepairVisitEntity);
        }
    }
}
