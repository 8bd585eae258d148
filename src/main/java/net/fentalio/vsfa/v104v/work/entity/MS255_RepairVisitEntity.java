/*
 * Maps MS255_RepairVisit rows to an entity with getters and setters for each column. A nested DAO
 * saves rows under TABLE_NAME and lists the entries for one customer through a query kept in the
 * string resources, with the current DB-format time bound as its first argument.
 */
package net.fentalio.vsfa.v104v.work.entity;

import java.util.List;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class MS255_RepairVisitEntity extends BaseEntity {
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
     * The DAO's save passes this as the target table, so rows land in MS255_RepairVisit.
     */
    public static final String TABLE_NAME = "MS255_RepairVisit";

    public static class DAO extends BaseEntityDao<MS255_RepairVisitEntity> {
        /**
         * Takes the application instance as its context, so callers can build it without passing a
         * Context in.
         */
        public DAO() {
            super(BaseApplication.getInstance());
        }

        public void save(MS255_RepairVisitEntity entity) {
            super.save(TABLE_NAME,entity);
        }
        /**
         * Binds the current DB-format time first and the customer ID second. The query text,
         * including which rows count as unvisited, lives in the string resource.
         */
        public List<MS255_RepairVisitEntity> getUnVisitByCustomerID(String customerID){
            return super.getListByArgs(R.string.sql_get_ms255_unvisit_list, new String[]{VSfaInnerClock.getCurrentDateTime4DB(),customerID});
        }
    }
}
