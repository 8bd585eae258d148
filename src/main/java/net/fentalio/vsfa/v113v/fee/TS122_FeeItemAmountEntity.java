/*
 * Stores TS122_FeeItemAmount rows, which hold a fee item's amount limits, payment ratio and
 * payment type per customer attribute, as named values on BaseEntity, and its DAO answers limit
 * questions for one customer. Each DAO query first resolves the customer through
 * CustomerEntity.CustomerDao. getSelectSQL4VisibleFeeItemList turns the customer plus the field
 * list from CM01_LesseeCM into SQL text that selects the visible rows.
 * getPreAmountAndMaxTotalAmount and isHadDiffPaymentRatio paste that text into an IN (...) clause.
 * get and get4jmlypOnly match on the customer's type and level keys only.
 */
package net.fentalio.vsfa.v113v.fee;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class TS122_FeeItemAmountEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS122_FeeItemAmount";
    public String getAmount() { return this.getValueNoNull("Amount"); }
    public void setAmount(String value) { this.setValue("Amount", value); }
    public String getChannel() { return this.getValueNoNull("Channel"); }
    public void setChannel(String value) { this.setValue("Channel", value); }
    public String getCustomerLevelKey() { return this.getValueNoNull("CustomerLevelKey"); }
    public void setCustomerLevelKey(String value) { this.setValue("CustomerLevelKey", value); }
    public String getCustomerTypeKey() { return this.getValueNoNull("CustomerTypeKey"); }
    public void setCustomerTypeKey(String value) { this.setValue("CustomerTypeKey", value); }
    public String getIsDelete() { return this.getValueNoNull("IsDelete"); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public String getMS175ID() { return this.getValueNoNull("MS175ID"); }
    public void setMS175ID(String value) { this.setValue("MS175ID", value); }
    public String getMaxAmount() { return this.getValueNoNull("MaxAmount"); }
    public void setMaxAmount(String value) { this.setValue("MaxAmount", value); }
    public String getOrgID() { return this.getValueNoNull("OrgID"); }
    public void setOrgID(String value) { this.setValue("OrgID", value); }
    public String getPaymentRatio() { return this.getValueNoNull("PaymentRatio"); }
    public void setPaymentRatio(String value) { this.setValue("PaymentRatio", value); }
    public String getPaymentType() { return this.getValueNoNull("PaymentType"); }
    public void setPaymentType(String value) { this.setValue("PaymentType", value); }
    public String getRemark() { return this.getValueNoNull("Remark"); }
    public void setRemark(String value) { this.setValue("Remark", value); }
    public String getSampleImgs() { return this.getValueNoNull("SampleImgs"); }
    public void setSampleImgs(String value) { this.setValue("SampleImgs", value); }
    public String getTID() { return this.getValueNoNull("TID"); }
    public void setTID(String value) { this.setValue("TID", value); }

    public static class DAO extends BaseEntityDao<TS122_FeeItemAmountEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * 获取单笔费用限额再加上总限额
         *
         * @param customerId customerId
         * @param tid        费用项表的ID(MS175整张表的ID，而不是限额表的ID)
         * @return KeyValueEntity: Amount "", MaxAmount ""
         */
        public static KeyValueEntity getPreAmountAndMaxTotalAmount(final String customerId, final String tid) {
            // The %s slot receives the visible-rows subquery selecting TID, and ?1 binds tid
            // against MS175ID, so a row must belong to that fee item and also pass the customer's
            // visibility filter. For an unknown customer the slot becomes '' and TID is compared
            // with one empty literal instead of a subquery.
            return DBHelper.getKeyValueEntity(DBHelper.getCursorByArgs(String.format(
                    "SELECT Amount,MaxAmount\n" +
                            "from TS122_FeeItemAmount\n" +
                            "where IsDelete = 0\n" +
                            "  AND MS175ID = ?1\n" +
                            "  AND TID IN (%s)\n",
                    getSelectSQL4VisibleFeeItemList(customerId, "TID")), new String[]{tid}));
        }

        /**
         * The item's limits for the customer's type and level (amount, maxamount); null for an
         * unknown customer.
         */
        public static Map<String, String> get(String ms175Id, String customerId) {
            // Delegates unchanged; the null result for an unknown customer comes from
            // get4jmlypOnly.
            return get4jmlypOnly(ms175Id, customerId);
        }

        /**
         * 按客户的类型和级别获取费用项的限额
         *
         * @return Map: amount, maxamount；客户不存在时返回null
         */
        public static Map<String, String> get4jmlypOnly(String ms175Id, String customerId) {
            // Returning before any query means callers must handle null, not an empty map, for an
            // unknown customer id.
            CustomerEntity customer = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(customerId);
            if (customer == null) {
                return null;
            }
            // Unlike the visibility-filtered queries, this match ignores the CM01 configuration
            // and always binds the customer's type and level keys. It also skips soft-deleted
            // rows.
            return DBHelper.getStringMap(DBHelper.getCursorByArgs("select amount,\n" +
                    "       maxamount\n" +
                    "from TS122_FeeItemAmount\n" +
                    "where IsDelete = 0\n" +
                    "  and ms175id = ?1\n" +
                    "  and customertypekey = ?2\n" +
                    "  and customerlevelkey = ?3\n", new String[]{ms175Id, customer.getCustomerTypeKey(), customer.getCustomerLevelKey()}));
        }

        /**
         * 返回查询可见的费用项清单的SQL（按CM01.C459的配置过滤）
         *
         * @param customerId 客户ID
         * @param columns    SELECT的字段，为空时：select *
         */
        public static String getSelectSQL4VisibleFeeItemList(String customerId, String... columns) {
            // A missing customer yields the literal '' so the caller's String.format still
            // produces valid SQL of the form IN ('').
            CustomerEntity customer = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(customerId);
            if (customer == null) {
                return "''";
            }
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            // A null or empty column list selects every column. For example, columns {"TID"} gives
            // "SELECT TID FROM TS122_FeeItemAmount WHERE IsDelete = 0".
            if (columns == null || columns.length == 0) {
                sql.append(" * ");
            } else {
                sql.append(TextUtils.join(",", columns));
            }
            sql.append(" FROM TS122_FeeItemAmount");
            sql.append(" WHERE IsDelete = 0");

            // Each configured name appends one AND condition, compared case-insensitively after
            // upper-casing. With config ["CustomerTypeKey", "Channel"], the result reads "...
            // WHERE IsDelete = 0 AND CustomerTypeKey = 'T1' AND Channel in ('C2','C1')".
            for (String name : CM01_LesseeCM.getFeeItemVisibleConfig4TS122()) {
                switch (net.fentalio.framework.utils.TextUtils.valueOfNoNull(name).toUpperCase()) {
                    case "CUSTOMERLEVELKEY":
                        // Values are inlined as SQL literals rather than bound, so single quotes
                        // are doubled to keep the string well-formed.
                        sql.append(String.format(" AND CustomerLevelKey = '%s'", net.fentalio.framework.utils.TextUtils.valueOfNoNull(customer.getCustomerLevelKey()).replace("'", "''")));
                        break;
                    case "CUSTOMERTYPEKEY":
                        sql.append(String.format(" AND CustomerTypeKey = '%s'", net.fentalio.framework.utils.TextUtils.valueOfNoNull(customer.getCustomerTypeKey()).replace("'", "''")));
                        break;
                    case "ORGID":
                        // 客户所属组织及其所有上级组织
                        List<String> orgIds = new ArrayList<>();
                        // The chain starts at the customer's own organization from the RS08 view.
                        // The bound parameter here needs no quote escaping.
                        String orgId = net.fentalio.framework.utils.TextUtils.valueOfNoNull(DBHelper.getStringByArgs("SELECT OrgID\n" +
                                "FROM RS08_Org_Customer_MAIN_VIEW RS08\n" +
                                "WHERE RS08.CustomerID = ?1\n" +
                                "  AND RS08.IsDelete = 0;", new String[]{customerId}));
                        // Walks upward one ParentID at a time through enabled, non-deleted MS03
                        // rows. It stops when the next id fails the emptiness check, so the list
                        // runs from the customer's org to its topmost ancestor.
                        while (net.fentalio.framework.utils.TextUtils.isNotEmptyAndNotOnlyWhiteSpace(orgId)) {
                            // Only the copy placed in the list is escaped. The raw orgId is still
                            // what gets bound in the parent lookup.
                            orgIds.add(net.fentalio.framework.utils.TextUtils.valueOfNoNull(orgId).replace("'", "''"));
                            orgId = DBHelper.getStringByArgs("SELECT T.ParentID\n" +
                                    "FROM MS03_Organization_MAIN_VIEW AS T\n" +
                                    "WHERE T.IsDelete = 0\n" +
                                    "  AND T.IsEnabled = 1\n" +
                                    "  AND T.TID = ?1;", new String[]{orgId});
                        }
                        // Orgs A and B produce " AND OrgID in ('A','B')". If no org is found, the
                        // clause becomes in ('').
                        sql.append(String.format(" AND OrgID in ('%s')", TextUtils.join("','", orgIds)));
                        break;
                    case "CHANNEL":
                        // 客户的渠道及其所有上级渠道
                        List<String> channels = new ArrayList<>();
                        // The channel chain starts from the customer's own Channel value and
                        // climbs SCM05_LesseeTreeKey by Key to ParentID, in the same way as the
                        // org walk.
                        String id = customer.getChannel();
                        while (net.fentalio.framework.utils.TextUtils.isNotEmptyAndNotOnlyWhiteSpace(id)) {
                            channels.add(net.fentalio.framework.utils.TextUtils.valueOfNoNull(id).replace("'", "''"));
                            id = DBHelper.getStringByArgs("SELECT T.ParentID\n" +
                                    "FROM SCM05_LesseeTreeKey AS T\n" +
                                    "WHERE T.IsDelete = 0\n" +
                                    "  AND T.IsEnabled = 1\n" +
                                    "  AND T.[Key] = ?1;", new String[]{id});
                        }
                        // A customer with no channel gives Channel in (''), just as an empty org
                        // chain gives OrgID in ('').
                        sql.append(String.format(" AND Channel in ('%s')", TextUtils.join("','", channels)));
                        break;
                    default:
                        // An unrecognized name is only logged, so no condition is added for it and
                        // the filter becomes wider than configured.
                        LogEx.w(TABLE_NAME, "CM01.C459", "getFeeItemVisibleConfig4TS122获取到了未知的字段名称=", name);
                }
            }
            return sql.toString();
        }

        /**
         * 此限额是否有差异的付款比例
         *
         * @param customerId customerId
         * @param vFeeIDList 费用项ID(MS175ID)清单
         */
        public static boolean isHadDiffPaymentRatio(String customerId, List<String> vFeeIDList) {
            // A null list throws at the loop. A null element becomes the text "null" through
            // String.valueOf. Each id is quote-escaped because the list is inlined.
            List<String> escapedFeeIDList = new ArrayList<>();
            for (String feeId : vFeeIDList) {
                escapedFeeIDList.add(String.valueOf(feeId).replace("'", "''"));
            }
            // Counts distinct PaymentRatio values among visible, non-deleted rows with PaymentType
            // 1 for the given fee items. Ratios 0.5, 0.5 and 0.8 give a count of 2, so the result
            // is true. All rows at 0.5 give 1, so it is false. An empty list turns into MS175ID IN
            // ('').
            return DBHelper.getIntByArgs(String.format(
                    "select count(distinct PaymentRatio)\n" +
                            "from TS122_FeeItemAmount\n" +
                            "where IsDelete = 0\n" +
                            "  AND PaymentType = 1\n" +
                            "  AND MS175ID IN ('%1$s')\n" +
                            "  AND TID IN (%2$s)\n"
                    , TextUtils.join("','", escapedFeeIDList) //1
                    , getSelectSQL4VisibleFeeItemList(customerId, "TID")//2
            ), new String[0]) > 1;
        }

    }

}
