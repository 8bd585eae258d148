/*
 * Maps one customer close-shop application record of MS206_DisableCustomerApply as column-named
 * values. It holds the applicant, target customer, reason, remark, status and audit details. Each
 * getter reads through getValueNoNull and each setter writes through setValue. The nested DAO
 * reads a customer's close status as a single value, loads that customer's application entity, and
 * saves entities to TABLE_NAME.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

/**
 * 客户闭店申请表
 */

public class MS206_DisableCustomerApplyEntity extends BaseEntity {
    /**
     * Table that DAO.save writes to.
     */
    public static final String TABLE_NAME = "MS206_DisableCustomerApply";

    public static class DAO extends BaseEntityDao<MS206_DisableCustomerApplyEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * Static, so it needs no DAO instance. It runs the close-status query for one customer
         * through DBHelper.getScalar and turns the scalar into a string with valueOfNoNull.
         */
        public static String getCloseStatu(String customerID)
        {
            Object value = DBHelper.getScalar(R.string.sql_get_customer_close_statu, new Object[]{customerID});
            return TextUtils.valueOfNoNull(value);
        }

        /**
         * Returns only the first row when the query yields several, so which one comes back
         * depends on the SQL's ordering. A null or empty result gives null, which callers must
         * handle.
         */
        public MS206_DisableCustomerApplyEntity getCustomerClose(String customerID)
        {
            List<MS206_DisableCustomerApplyEntity> closeList = getList(R.string.sql_get_customer_close_entity, new Object[]{customerID});
            if (closeList != null && closeList.size() > 0)
            {
                return closeList.get(0);
            }
            return null;
        }

        /**
         * Binds the fixed table name so callers pass only the entity.
         */
        public String save(MS206_DisableCustomerApplyEntity obj) {
            return super.save(TABLE_NAME, obj);
        }
    }

    public String getApplyAccountID() {
        return getValueNoNull("ApplyAccountID");
    }

    public void setApplyAccountID(String applyAccountID) {
        setValue("ApplyAccountID", applyAccountID);
    }

    public String getApplyCustomerID() {
        return getValueNoNull("ApplyCustomerID");
    }

    public void setApplyCustomerID(String applyCustomerID) {
        setValue("ApplyCustomerID", applyCustomerID);
    }

    public String getApplyDateTime() {
        return getValueNoNull("ApplyDateTime");
    }

    public void setApplyDateTime(String applyDateTime) {
        setValue("ApplyDateTime", applyDateTime);
    }

    public String getApplyPersonID() {
        return getValueNoNull("ApplyPersonID");
    }

    public void setApplyPersonID(String applyPersonID) {
        setValue("ApplyPersonID", applyPersonID);
    }

    public String getApplyPlatform() {
        return getValueNoNull("ApplyPlatform");
    }

    public void setApplyPlatform(String applyPlatform) {
        setValue("ApplyPlatform", applyPlatform);
    }

    public String getApplyReasonKey() {
        return getValueNoNull("ApplyReasonKey");
    }

    public void setApplyReasonKey(String applyReasonKey) {
        setValue("ApplyReasonKey", applyReasonKey);
    }

    public String getApplyRemark() {
        return getValueNoNull("ApplyRemark");
    }

    public void setApplyRemark(String applyRemark) {
        setValue("ApplyRemark", applyRemark);
    }

    public String getAuditAccountID() {
        return getValueNoNull("AuditAccountID");
    }

    public void setAuditAccountID(String auditAccountID) {
        setValue("AuditAccountID", auditAccountID);
    }

    public String getAuditDateTime() {
        return getValueNoNull("AuditDateTime");
    }

    public void setAuditDateTime(String auditDateTime) {
        setValue("AuditDateTime", auditDateTime);
    }

    public String getAuditPersonID() {
        return getValueNoNull("AuditPersonID");
    }

    public void setAuditPersonID(String auditPersonID) {
        setValue("AuditPersonID", auditPersonID);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getRepeatCustomerID() {
        return getValueNoNull("RepeatCustomerID");
    }

    public void setRepeatCustomerID(String repeatCustomerID) {
        setValue("RepeatCustomerID", repeatCustomerID);
    }

    public String getStatusKey() {
        return getValueNoNull("StatusKey");
    }

    public void setStatusKey(String statusKey) {
        setValue("StatusKey", statusKey);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

}
