/*
 * Reads clock-out rules from the local CM14_ClockOutRule table and exposes row columns through
 * getters backed by the inherited getValue store. The nested Dao chooses which enabled,
 * non-deleted rules the current role sees at menu position 1 or 2. It joins
 * RS177_ClockOutRule_Role_MenuPosition to link rules to roles and positions. A rule mapped to the
 * current role is listed, while one mapped to the fixed RoleID written in the queries is listed
 * only when the current role has no live mapping to it. Position 2 also lists rules with no live
 * mapping rows.
 */
package net.fentalio.vsfa.v108v.proof.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class CM14_ClockOutRuleEntity extends BaseEntity {
    public String getBindingWorkType() {
        return getValue("BindingWorkType");
    }

    public String getClockOutRuleName() {
        return getValue("ClockOutRuleName");
    }

    public String getDefaultOfIsValid() {
        return getValue("DefaultOfIsValid");
    }

    public String getEndTime() {
        return getValue("EndTime");
    }

    public String getIsEnabledFaceVerify() {
        return getValue("IsEnabledFaceVerify");
    }

    /**
     * True only when the IsShowWorkType column converts to the integer 1 through Utils.obj2int;
     * any other value, such as 0 or 2, gives false.
     */
    public boolean getIsShowWorkType() {
        return Utils.obj2int(getValue("IsShowWorkType")) == 1;
    }

    public String getLimitCount() {
        return getValue("LimitCount");
    }

    public String getOrder() {
        return getValue("Order");
    }

    public String getRuleTypeKey() {
        return getValue("RuleTypeKey");
    }

    public String getStartTime() {
        return getValue("StartTime");
    }

    public String getTID() {
        return getValue("TID");
    }

    /**
     * Every query in this Dao keeps only rules with IsDelete = 0 and IsEnabled = 1, so disabled or
     * deleted rules are never returned from it.
     */
    public static class Dao extends BaseEntityDao<CM14_ClockOutRuleEntity> {

        public Dao(Context context) {
            super(context);
        }

        /**
         * Union of two branches bound as ?1 = menu position and ?2 = role ID. The first branch
         * takes rules linked to role ?2 at position ?1. The second takes rules linked to the fixed
         * RoleID at position ?1, but its NOT IN subquery drops any rule linked to role ?2 at any
         * position, not only at ?1. For example, a rule linked to role ?2 only at position 2 is
         * missing from the position-1 list even if the fixed RoleID maps it there. UNION removes
         * duplicate rows, and the ORDER BY sorts the combined result by Order.
         */
        private static final String SQL_SELECT_BY_ROLE_ID_AND_POSITION
                = "SELECT C.*\n" +
                "from CM14_ClockOutRule C\n" +
                "         INNER JOIN RS177_ClockOutRule_Role_MenuPosition R\n" +
                "                    ON R.IsDelete = 0\n" +
                "                        AND R.ClockOutRuleID = C.TID\n" +
                "WHERE C.IsDelete = 0\n" +
                "  AND C.IsEnabled = 1\n" +
                "  AND R.MenuPosition = ?1\n" +
                "  AND R.RoleID = ?2\n" +
                "union\n" +
                "SELECT C.*\n" +
                "from CM14_ClockOutRule C\n" +
                "         INNER JOIN RS177_ClockOutRule_Role_MenuPosition R\n" +
                "                    ON R.IsDelete = 0\n" +
                "                        AND R.ClockOutRuleID = C.TID\n" +
                "WHERE C.IsDelete = 0\n" +
                "  AND C.IsEnabled = 1\n" +
                "  AND R.RoleID = '00000000-0000-0000-0000-000000000000'\n" +
                "  AND R.MenuPosition = ?1\n" +
                "  AND C.TID NOT IN (\n" +
                "    SELECT C.TID\n" +
                "    from CM14_ClockOutRule C\n" +
                "             INNER JOIN RS177_ClockOutRule_Role_MenuPosition R\n" +
                "                        ON R.IsDelete = 0\n" +
                "                            AND R.ClockOutRuleID = C.TID\n" +
                "    WHERE C.IsDelete = 0\n" +
                "      AND C.IsEnabled = 1\n" +
                "      AND R.RoleID = ?2\n" +
                ")\n" +
                "ORDER BY C.[Order]\n";

        /**
         * Looks up one rule by TID, but only when it is enabled and not deleted, so a disabled
         * rule with that TID yields no row.
         */
        public CM14_ClockOutRuleEntity getItemByTID(String tid) {
            return getItemByArgs("SELECT *\n" +
                    "from CM14_ClockOutRule\n" +
                    "WHERE IsDelete = 0\n" +
                    "  AND IsEnabled = 1\n" +
                    "  and TID = ?1;", new String[]{tid});
        }

        /**
         * Rules for menu position 1: the array fills ?1 with "1" and ?2 with
         * VSfaConfig.getCurrentRoleID(), so its order must match the placeholders.
         */
        public List<CM14_ClockOutRuleEntity> getList4MenuPosition1() {
            return getListByArgs(SQL_SELECT_BY_ROLE_ID_AND_POSITION, new String[]{"1", VSfaConfig.getCurrentRoleID()});
        }

        /**
         * Rules for menu position 2. This adds a first branch to the shared query's two: the LEFT
         * JOIN with R.TID IS NULL keeps rules that have no mapping row with IsDelete = 0. A rule
         * whose every mapping is deleted therefore counts as unmapped and shows here for any role.
         * The remaining branches match SQL_SELECT_BY_ROLE_ID_AND_POSITION with ?1 = "2".
         */
        public List<CM14_ClockOutRuleEntity> getList4MenuPosition2() {
            return getListByArgs("SELECT C.*\n" +
                    "from CM14_ClockOutRule C\n" +
                    "         LEFT JOIN RS177_ClockOutRule_Role_MenuPosition R\n" +
                    "                   ON R.IsDelete = 0\n" +
                    "                       AND R.ClockOutRuleID = C.TID\n" +
                    "WHERE C.IsDelete = 0\n" +
                    "  AND C.IsEnabled = 1\n" +
                    "  AND R.TID IS NULL\n" +
                    "union\n" +
                    "SELECT C.*\n" +
                    "from CM14_ClockOutRule C\n" +
                    "         INNER JOIN RS177_ClockOutRule_Role_MenuPosition R\n" +
                    "                    ON R.IsDelete = 0\n" +
                    "                        AND R.ClockOutRuleID = C.TID\n" +
                    "WHERE C.IsDelete = 0\n" +
                    "  AND C.IsEnabled = 1\n" +
                    "  AND R.MenuPosition = ?1\n" +
                    "  AND R.RoleID = ?2\n" +
                    "union\n" +
                    "SELECT C.*\n" +
                    "from CM14_ClockOutRule C\n" +
                    "         INNER JOIN RS177_ClockOutRule_Role_MenuPosition R\n" +
                    "                    ON R.IsDelete = 0\n" +
                    "                        AND R.ClockOutRuleID = C.TID\n" +
                    "WHERE C.IsDelete = 0\n" +
                    "  AND C.IsEnabled = 1\n" +
                    "  AND R.RoleID = '00000000-0000-0000-0000-000000000000'\n" +
                    "  AND R.MenuPosition = ?1\n" +
                    "  AND C.TID NOT IN (\n" +
                    "    SELECT C.TID\n" +
                    "    from CM14_ClockOutRule C\n" +
                    "             INNER JOIN RS177_ClockOutRule_Role_MenuPosition R\n" +
                    "                        ON R.IsDelete = 0\n" +
                    "                            AND R.ClockOutRuleID = C.TID\n" +
                    "    WHERE C.IsDelete = 0\n" +
                    "      AND C.IsEnabled = 1\n" +
                    "      AND R.RoleID = ?2\n" +
                    ")\n" +
                    "ORDER BY C.[Order]\n", new String[]{"2", VSfaConfig.getCurrentRoleID()});
        }
    }
}
