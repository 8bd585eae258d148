/*
 * Maps the TS137 customer-group auto-binding config table to string accessors, and works out which
 * customer group IDs a given customer should be bound to for one server type.
 * getCustomerGroupIdByType reads the configured field names for that server type and joins
 * non-deleted config rows to non-deleted MS08 groups of the same server type. It then adds one AND
 * filter per field. For channel and organization it first walks the parent chain, so a rule set on
 * any ancestor also matches. appendInClause keeps the bound arguments in the same order as the
 * placeholders it writes, and DBHelper.getStringMap builds the result from the two selected
 * columns, group type key and group ID.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

public class TS137_CustomerGroupAutoBindingConfigEntity extends BaseEntity {
    /**
     * Also used as the log tag when an unknown field name is met.
     */
    public static final String TABLE_NAME = "TS137_CustomerGroupAutoBindingConfig";

    public String getChannel() {
        return getValueNoNull("Channel");
    }

    public void setChannel(String value) {
        setValue("Channel", value);
    }

    public String getCustomerGroupID() {
        return getValueNoNull("CustomerGroupID");
    }

    public void setCustomerGroupID(String value) {
        setValue("CustomerGroupID", value);
    }

    public String getCustomerLevelKey() {
        return getValueNoNull("CustomerLevelKey");
    }

    public void setCustomerLevelKey(String value) {
        setValue("CustomerLevelKey", value);
    }

    public String getCustomerTypeKey() {
        return getValueNoNull("CustomerTypeKey");
    }

    public void setCustomerTypeKey(String value) {
        setValue("CustomerTypeKey", value);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getOrgID() {
        return getValueNoNull("OrgID");
    }

    public void setOrgID(String value) {
        setValue("OrgID", value);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    /**
     * The only lookup here is static and goes through static DBHelper calls, so it needs no DAO
     * instance or Context.
     */
    public static class DAO extends BaseEntityDao<TS137_CustomerGroupAutoBindingConfigEntity> {

        public DAO(Context context) {
            super(context);
        }

        //region select
        public static Map<String, String> getCustomerGroupIdByType(CustomerEntity customer, final String serverType) {

            // A null customer gives an empty map and no query is run.
            if (customer == null) {
                return new HashMap<>();
            }

            String[] fieldNames = CM01_LesseeCM.getCustomerGroupAutoBindingConfig(serverType);

            // With no configured fields there would be no filter and every active config row would
            // match, so an empty map is returned instead.
            if (fieldNames.length == 0) {
                return new HashMap<>();
            }

            List<String> args = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder
                    .append("select M.GroupTypeKey, T.CustomerGroupID\n")
                    .append("from TS137_CustomerGroupAutoBindingConfig T\n")
                    .append("         inner join MS08_CustomerGroup M\n")
                    .append("                    ON M.IsDelete = 0\n")
                    .append("                        AND M.TID = T.CustomerGroupID\n")
                    .append("                        AND M.f_server_type = ?")
                    .append("\n")
                    .append("where T.IsDelete = 0\n");
            // This first argument fills the f_server_type placeholder in the join. Every filter
            // below must add its values to args in the same order its "?" marks appear in the SQL.
            args.add(serverType);

            for (String fieldName : fieldNames) {
                // Upper-casing makes the match case-insensitive, so "Channel" and "CHANNEL" pick
                // the same branch.
                switch (TextUtils.valueOfNoNull(fieldName).toUpperCase()) {
                    case "CUSTOMERLEVELKEY": //客户级别
                        stringBuilder.append(" AND T.CustomerLevelKey = ?");
                        args.add(TextUtils.valueOfNoNull(customer.getCustomerLevelKey()));
                        break;
                    case "CHANNEL": //渠道类型
                        List<String> treeKeys = new ArrayList<>();
                        // Example: channel C3 has parent C2, C2 has parent C1, and C1 has no
                        // enabled parent. treeKeys becomes [C3, C2, C1], so a rule bound to any of
                        // the three matches.
                        String treeKey = customer.getChannel();
                        // walk up the channel tree through the parent keys
                        while (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(treeKey)) {
                            treeKeys.add(TextUtils.valueOfNoNull(treeKey));
                            // Only non-deleted, enabled tree nodes continue the walk, so a
                            // disabled ancestor ends the chain there.
                            treeKey = DBHelper.getStringByArgs("SELECT T.ParentID\n" +
                                    "FROM SCM05_LesseeTreeKey AS T\n" +
                                    "WHERE T.IsDelete = 0\n" +
                                    "  AND T.IsEnabled = 1\n" +
                                    "  AND T.[Key] = ?1;", new String[]{treeKey});
                        }

                        // A customer with a blank channel leaves treeKeys empty. appendInClause
                        // then binds one empty string instead of writing "in ()".
                        appendInClause(stringBuilder, args, " AND T.Channel in (", treeKeys);
                        break;
                    case "CUSTOMERTYPEKEY": //客户分类
                        stringBuilder.append(" AND T.CustomerTypeKey = ?");
                        args.add(TextUtils.valueOfNoNull(customer.getCustomerTypeKey()));
                        break;
                    case "ORGID": //组织
                        List<String> orgIds = new ArrayList<>();
                        // Only a single OrgID is read from the RS08 link for this customer and
                        // server type, and it becomes the start of the walk.
                        String orgID = TextUtils.valueOfNoNull(DBHelper.getStringByArgs(
                                "SELECT OrgID\n" +
                                        "FROM RS08_Org_Customer RS08\n" +
                                        "WHERE RS08.CustomerID = ?1\n" +
                                        "  AND RS08.IsDelete = 0\n" +
                                        "  AND RS08.f_server_type = ?2\n", new String[]{customer.getTID(), serverType}));
                        // walk up the organization tree through the parent ids
                        while (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(orgID)) {
                            orgIds.add(TextUtils.valueOfNoNull(orgID));
                            // Same upward walk as for channels, but parents are looked up only
                            // among organizations of the same server type.
                            orgID = DBHelper.getStringByArgs(
                                    "SELECT T.ParentID\n" +
                                            "FROM MS03_Organization AS T\n" +
                                            "WHERE T.IsDelete = 0\n" +
                                            "  AND T.IsEnabled = 1\n" +
                                            "  AND T.f_server_type = ?2\n" +
                                            "  AND T.TID = ?1;", new String[]{orgID, serverType});
                        }

                        appendInClause(stringBuilder, args, " AND T.OrgID in (", orgIds);

                        break;
                    default:
                        // An unknown field name adds no filter and no argument, so the query still
                        // runs with the remaining filters.
                        LogEx.w(TABLE_NAME, "CM01.C479", "getSQL4SelectCustomerGroupIdByType获取到了未知的字段名称=", fieldName, "ServerType=", serverType);
                }
            }

            return DBHelper.getStringMap(DBHelper.getCursorByArgs(
                    stringBuilder.toString(), args.toArray(new String[0])
            ));
        }

        /**
         * Copies values so the caller's list is not changed. Example: values [A, B] appends " AND
         * T.Channel in (?,?)" and adds A and B to args. An empty list becomes "in (?)" bound to
         * "", which matches only rows whose column is an empty string.
         */
        private static void appendInClause(StringBuilder sql, List<String> args, String prefix, List<String> values) {
            List<String> items = new ArrayList<>(values);
            if (items.isEmpty()) {
                items.add("");
            }
            sql.append(prefix)
                    .append(android.text.TextUtils.join(",", Collections.nCopies(items.size(), "?")))
                    .append(")");
            args.addAll(items);
        }
        //endregion
    }
}
