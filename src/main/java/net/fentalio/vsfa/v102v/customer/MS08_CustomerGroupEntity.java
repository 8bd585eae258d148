/*
 * Entity for rows of MS08_CustomerGroup, with string accessors per column, plus a DAO that decides
 * which customer group id a newly added customer gets for each group type. The DAO runs two SQL
 * queries and one auto-binding config lookup, then merges them per type in a fixed priority order.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class MS08_CustomerGroupEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS08_CustomerGroup";
    /**客户组等级*/
    public String getGroupLevel() { return getValueNoNull("GroupLevel"); }
    public void setGroupLevel(String value) { setValue("GroupLevel", value); }

    /**客户组名称*/
    public String getGroupName() { return getValueNoNull("GroupName"); }
    public void setGroupName(String value) { setValue("GroupName", value); }

    /**客户组类别*/
    public String getGroupTypeKey() { return getValueNoNull("GroupTypeKey"); }
    public void setGroupTypeKey(String value) { setValue("GroupTypeKey", value); }

    /**是否默认，1为是*/
    public String getIsDefault() { return getValueNoNull("IsDefault"); }
    public void setIsDefault(String value) { setValue("IsDefault", value); }

    /**是否删除，1为是*/
    public String getIsDelete() { return getValueNoNull("IsDelete"); }
    public void setIsDelete(String value) { setValue("IsDelete", value); }

    /**是否对码*/
    public String getIsMapping() { return getValueNoNull("IsMapping"); }
    public void setIsMapping(String value) { setValue("IsMapping", value); }

    /**对码客户组ID*/
    public String getMappingGroupID() { return getValueNoNull("MappingGroupID"); }
    public void setMappingGroupID(String value) { setValue("MappingGroupID", value); }

    /**父客户组ID*/
    public String getParentID() { return getValueNoNull("ParentID"); }
    public void setParentID(String value) { setValue("ParentID", value); }

    /**客户组ID*/
    public String getTID() { return getValueNoNull("TID"); }
    public void setTID(String value) { setValue("TID", value); }

///////////////////////////////////////////////////////////////////////////////////////////////////
//region Dao
///////////////////////////////////////////////////////////////////////////////////////////////////

    public static class DAO extends BaseEntityDao<MS08_CustomerGroupEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * 按客户组类别取新增客户时使用的客户组ID：
         * 优先自动绑定配置，其次当前账号已有客户唯一使用的客户组，最后默认客户组。
         */
        public static Map<String, String> getCustomerGroupTypeAndIdMap4AddNew(CustomerEntity customer, String f_server_type) {
            // Selects (GroupTypeKey, TID) pairs of the non-deleted default groups for the given
            // server type.
            Map<String, String> customerGroupTypeAndDefaultIdMap = DBHelper.getStringMap(DBHelper.getCursorByArgs("SELECT GroupTypeKey, TID\n" +
                    "FROM MS08_CustomerGroup\n" +
                    "WHERE IsDefault = 1\n" +
                    "  AND f_server_type = ?1\n" +
                    "  AND IsDelete = 0\n",
                    f_server_type));

            // For the last-login account, gathers the groups of its non-deleted customers (joined
            // through RS07) per group type; HAVING keeps a type only if those customers use
            // exactly one distinct group. Example: customers in groups A and B of type 02 drop
            // type 02 here, so unless binding config supplies it the default group is used. ?1 and
            // ?2 are SQLite numbered parameters, so ?2 serves both f_server_type checks.
            Map<String, String> customerGroupTypeAndIdMap_w_byLastThisCustomer = DBHelper.getStringMap(DBHelper.getCursorByArgs(
                    "SELECT ms08.GroupTypeKey,\n" +
                    "       rs09.CustomerGroupID AS CustomerGroupID\n" +
                    "FROM RS09_Customer_CustomerGroup AS rs09\n" +
                    "         inner join MS08_CustomerGroup AS ms08\n" +
                    "                    ON ms08.IsDelete = 0\n" +
                    "                        AND ms08.TID = rs09.CustomerGroupID\n" +
                    "                        AND ms08.f_server_type = ?2\n" +
                    "         inner join RS07_Customer_User AS RS07\n" +
                    "                    ON RS07.IsDelete = 0\n" +
                    "                        AND RS07.AccountID = ?1\n" +
                    "                        AND RS07.CustomerID = rs09.CustomerID\n" +
                    "WHERE rs09.IsDelete = 0\n" +
                    "AND rs09.f_server_type = ?2\n" +
                    "GROUP BY ms08.GroupTypeKey\n" +
                    "having count(distinct rs09.CustomerGroupID) = 1;",
                    VSfaConfig.getLastLoginEntity().getAccountID(), f_server_type));

            // Auto-binding configured for this customer; it has the highest priority in the merge
            // below.
            Map<String, String> customerGroupTypeAndIdMap_w_byBindingConfig = TS137_CustomerGroupAutoBindingConfigEntity.DAO.getCustomerGroupIdByType(customer, f_server_type);

            Map<String, String> ret = new HashMap<>(5);
            // Only group types 01 to 05 are resolved; other keys in the three maps are ignored.
            // Each type takes the first non-blank id from binding config, then the account's
            // single used group, then the default group.
            for (String groupTypeKey : Arrays.asList("01", "02", "03", "04", "05")) {
                String customerGroupId = customerGroupTypeAndIdMap_w_byBindingConfig.get(groupTypeKey);
                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(customerGroupId)) {
                    ret.put(groupTypeKey, customerGroupId);
                    continue;
                }
                customerGroupId = customerGroupTypeAndIdMap_w_byLastThisCustomer.get(groupTypeKey);
                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(customerGroupId)) {
                    ret.put(groupTypeKey, customerGroupId);
                    continue;
                }
                customerGroupId = customerGroupTypeAndDefaultIdMap.get(groupTypeKey);
                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(customerGroupId)) {
                    ret.put(groupTypeKey, customerGroupId);
                    continue;
                }
                // A type with no id from any source is logged and left out, so callers can get
                // fewer than five entries.
                LogEx.w(TABLE_NAME, "getCustomerGroupId", "居然连默认的客户组Id(CustomerGroupID)都拿不到!后台数据肯定错乱了!", "GroupTypeKey=", groupTypeKey);
            }
            return ret;
        }
    }

//endregion
///////////////////////////////////////////////////////////////////////////////////////////////////

}
