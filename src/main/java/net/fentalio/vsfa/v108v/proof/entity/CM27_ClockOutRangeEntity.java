package net.fentalio.vsfa.v108v.proof.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.VSfaApplication;

/**
 * 举证规则的适用范围(规则与账号/组织)
 */
public class CM27_ClockOutRangeEntity extends BaseEntity {
    public static final String TABLE_NAME = "CM27_ClockOutRange";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public String getClockOutRuleID() {
        return this.getValueNoNull("ClockOutRuleID");
    }

    public void setClockOutRuleID(String clockOutRuleID) {
        this.setValue("ClockOutRuleID", clockOutRuleID);
    }

    public String getAccountID() {
        return this.getValueNoNull("AccountID");
    }

    public void setAccountID(String accountID) {
        this.setValue("AccountID", accountID);
    }

    public String getOrgID() {
        return this.getValueNoNull("OrgID");
    }

    public void setOrgID(String orgID) {
        this.setValue("OrgID", orgID);
    }

    public String getIsDelete() {
        return this.getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        this.setValue("IsDelete", isDelete);
    }

    public static class DAO extends BaseEntityDao<CM27_ClockOutRangeEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * @return true when the logged-in account, or its organisation, is in the rule's range
         */
        public static boolean isCurrentAccountNeedFaceVerify(String ruleTID) {
            return DBHelper.getIntByArgs("select count(TID)\n" +
                            "from CM27_ClockOutRange\n" +
                            "where IsDelete = 0\n" +
                            "  and ClockOutRuleID = ?1\n" +
                            "  and (AccountID = ?2 or OrgID = ?3);",
                    ruleTID,
                    VSfaApplication.getInstance().getLoginEntity().getAccountID(),
                    VSfaApplication.getInstance().getLoginEntity().getOrgID()) > 0;
        }
    }
}
