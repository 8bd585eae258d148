/*
 * Wraps rows of the MS321_SpecialProductSellLimitRule table as typed getters and setters over the
 * base entity's keyed values. Its DAO finds which products fall under sell-limit rules for a
 * customer. getSkuAndRuleIdMap loads the customer, reads from configuration which fields to match,
 * and builds one SQL query that joins rules to their non-deleted detail rows, with one filter per
 * configured field. The channel and org filters accept the customer's own value plus each ancestor
 * reached by following parent links, so a rule set on a higher tree node also matches.
 */
package net.fentalio.vsfa.v123v.special_product;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class MS321_SpecialProductSellLimitRuleEntity extends BaseEntity {
    public final static String TABLE_NAME = "MS321_SpecialProductSellLimitRule";

    /**
     * Each getter reads through getValueNoNull and each setter writes through setValue, using the
     * same column names that the DAO's SQL filters on.
     */
    public String getChannel() {
        return getValueNoNull("Channel");
    }
    public void setChannel(String channel) {
        setValue("Channel", channel);
    }
    public String getCustomerLevelKey() {
        return getValueNoNull("CustomerLevelKey");
    }
    public void setCustomerLevelKey(String customerLevelKey) {
        setValue("CustomerLevelKey", customerLevelKey);
    }
    public String getCustomerTypeKey() {
        return getValueNoNull("CustomerTypeKey");
    }
    public void setCustomerTypeKey(String customerTypeKey) {
        setValue("CustomerTypeKey", customerTypeKey);
    }
    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }
    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }
    public String getName() {
        return getValueNoNull("Name");
    }
    public void setName(String name) {
        setValue("Name", name);
    }
    public String getOrgID() {
        return getValueNoNull("OrgID");
    }
    public void setOrgID(String orgID) {
        setValue("OrgID", orgID);
    }
    public String getRemark() {
        return getValueNoNull("Remark");
    }
    public void setRemark(String remark) {
        setValue("Remark", remark);
    }
    public String getTID() {
        return getValueNoNull("TID");
    }
    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public static class DAO extends BaseEntityDao<MS321_SpecialProductSellLimitRuleEntity>{

        public DAO(Context context) {
            super(context);
        }

        /**
         * Returns an empty map when the customer is not found locally or remotely, or when no
         * match fields are configured, so no rule applies unless at least one field is configured.
         */
        public static Map<String, String> getSkuAndRuleIdMap(String customerID){
            CustomerEntity customerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(customerID);
            if(customerEntity ==null){
                return new HashMap<>();
            }
            String[] configs = CM01_LesseeCM.getSpecialProductSellLimitConfig();
            if(configs.length ==0){
                return new HashMap<>();
            }
            StringBuilder sql = new StringBuilder();
            // The base query selects distinct product/rule pairs where neither the rule nor its
            // detail row is deleted; each configured field then appends one AND clause.
            sql.append("select distinct D.ProductID, T.TID\n" +
                    "from MS321_SpecialProductSellLimitRule T\n" +
                    "         INNER JOIN TS138_SpecialProductSellLimitRuleDetail D\n" +
                    "                    ON D.IsDelete = 0\n" +
                    "                        AND D.RuleID = T.TID\n" +
                    "where T.IsDelete = 0\n");
            // Values are embedded as SQL string literals, so single quotes are doubled
            for(String config : configs){
                // Field names are matched case-insensitively, and a null entry becomes an empty
                // string that falls through to the default case.
                switch (TextUtils.valueOfNoNull(config).toUpperCase()){
                    case "CHANNEL":{
                        List<String> channels = new ArrayList<>();
                        String channel = customerEntity.getChannel();
                        // Walks up the SCM05 key tree by looking up the ParentID of the current
                        // key among enabled, non-deleted rows, and stops when no non-empty parent
                        // comes back. For example, channel A with parent B, where B has no parent,
                        // gives IN ('A','B').
                        while(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(channel)){
                            channels.add(TextUtils.valueOfNoNull(channel).replace("'", "''"));
                            channel = DBHelper.getStringByArgs("SELECT T.ParentID\n" +
                                    "FROM SCM05_LesseeTreeKey AS T\n" +
                                    "WHERE T.IsDelete = 0\n" +
                                    "  AND T.IsEnabled = 1\n" +
                                    "  AND T.[Key] = ?1;", new String[]{channel});
                        }
                        // If the customer has no channel, the list is empty and the clause becomes
                        // IN (''), which matches only rules with an empty Channel.
                        sql.append(String.format(" AND T.Channel in ('%s')", android.text.TextUtils.join("','", channels)));
                        break;
                    }
                    case "CUSTOMERTYPEKEY":{
                        // An empty customer type still adds a filter, so only rules whose
                        // CustomerTypeKey is empty match.
                        sql.append(String.format(" AND T.CustomerTypeKey = '%s'", TextUtils.valueOfNoNull(customerEntity.getCustomerTypeKey()).replace("'", "''")));
                        break;}
                    case "CUSTOMERLEVELKEY":{
                        sql.append(String.format(" AND T.CustomerLevelKey = '%s'", TextUtils.valueOfNoNull(customerEntity.getCustomerLevelKey()).replace("'", "''")));
                        break;}
                    case "ORGID":{
                        List<String> orgIds = new ArrayList<>();
                        // Starts from the customer's org in the RS08 view, then climbs MS03 parent
                        // links among enabled, non-deleted rows, the same way the channel walk
                        // does.
                        String orgId = TextUtils.valueOfNoNull(DBHelper.getStringByArgs("SELECT OrgID\n" +
                                "FROM RS08_Org_Customer_MAIN_VIEW RS08\n" +
                                "WHERE RS08.CustomerID = ?1\n" +
                                "  AND RS08.IsDelete = 0;", new String[]{customerEntity.getTID()}));
                        while(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(orgId)){
                            orgIds.add(TextUtils.valueOfNoNull(orgId).replace("'", "''"));
                            orgId= DBHelper.getStringByArgs("SELECT T.ParentID\n" +
                                    "FROM MS03_Organization_MAIN_VIEW AS T\n" +
                                    "WHERE T.IsDelete = 0\n" +
                                    "  AND T.IsEnabled = 1\n" +
                                    "  AND T.TID = ?1;", new String[]{orgId});
                        }
                        // If no org is found, this becomes IN (''), just as an empty channel list
                        // does.
                        sql.append(String.format(" AND T.OrgID in ('%s')", android.text.TextUtils.join("','", orgIds)));

                        break;}
                    default:
                        // Unknown field names are logged and skipped, so they add no filter and
                        // the other fields still apply.
                        LogEx.w("MS321_SpecialProductSellLimitRule","CM01.C481","getSpecialProductSellLimitConfig获取到了未知的字段名称=",config);
                        break;
                }
            }


            // The bind argument array is empty because every value is already inlined as a quoted
            // literal; each selected ProductID and TID pair goes to getStringMap.
            return DBHelper.getStringMap(DBHelper.getCursorByArgs(sql.toString(),new String[]{}));
        }

        /**
         * Looks up a single non-deleted rule by its TID.
         */
        public MS321_SpecialProductSellLimitRuleEntity getByRuleId(String ruleId){
            return super.getItemByArgs("SELECT * FROM MS321_SpecialProductSellLimitRule WHERE IsDelete = 0 AND TID=?1", new String[]{ruleId});
        }
    }
}
