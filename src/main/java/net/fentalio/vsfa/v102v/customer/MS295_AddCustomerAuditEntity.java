package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

/**
 * 新增客户的审核记录（MS295_AddCustomerAudit）
 */
public class MS295_AddCustomerAuditEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS295_AddCustomerAudit";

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

    public String getAuditRemark() {
        return getValue("AuditRemark");
    }

    public void setAuditRemark(String value) {
        setValue("AuditRemark", value);
    }

    public String getAuditDateTime() {
        return getValue("AuditDateTime");
    }

    public void setAuditDateTime(String value) {
        setValue("AuditDateTime", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public static class DAO extends BaseEntityDao<MS295_AddCustomerAuditEntity> {
        public DAO(Context context) {
            super(context);
        }


        /**
         * 客户最近一次审核的备注（驳回原因），无记录时为空串
         */
        public static String getRemarkByCustomerId(String customerID) {
            return TextUtils.valueOfNoNull(DBHelper.getScalarByArgs(R.string.sql_get_add_customer_audit_remark, customerID));
        }
    }
}
