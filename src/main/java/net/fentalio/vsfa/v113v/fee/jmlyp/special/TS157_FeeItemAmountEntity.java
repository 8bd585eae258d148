/*
 * Row wrapper for TS157_FeeItemAmount, which holds amount limits for a fee item by customer type
 * key, customer level key and special type. Each getter returns its column through getValueNoNull.
 * The DAO's get4jmlypOnly first resolves the customer, then queries the amount and maximum amount
 * that match the fee item, the customer's type and level keys, and the special type.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.content.Context;

import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class TS157_FeeItemAmountEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS157_FeeItemAmount";

    /**
     * 金额
     * @return
     */
    public String getAmount() {
        return getValueNoNull("Amount");
    }
    public void setAmount(String value) {
        setValue("Amount", value);
    }

    /**
     * 渠道类型（字典）
     * @return
     */
    public String getChannel() {
        return getValueNoNull("Channel");
    }
    public void setChannel(String value) {
        setValue("Channel", value);
    }

    /**
     * 客户等级Key（字典）
     * @return
     */
    public String getCustomerLevelKey() {
        return getValueNoNull("CustomerLevelKey");
    }
    public void setCustomerLevelKey(String value) {
        setValue("CustomerLevelKey", value);
    }

    /**
     * 客户类型Key（字典）
     * @return
     */
    public String getCustomerTypeKey() {
        return getValueNoNull("CustomerTypeKey");
    }
    public void setCustomerTypeKey(String value) {
        setValue("CustomerTypeKey", value);
    }

    /**
     * IsDelete
     * @return
     */
    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }
    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    /**
     * 费用项ID
     * @return
     */
    public String getMS175ID() {
        return getValueNoNull("MS175ID");
    }
    public void setMS175ID(String value) {
        setValue("MS175ID", value);
    }

    /**
     * 最大报销金额
     * @return
     */
    public String getMaxAmount() {
        return getValueNoNull("MaxAmount");
    }
    public void setMaxAmount(String value) {
        setValue("MaxAmount", value);
    }

    /**
     * 是否专属费用
     * @return
     */
    public String getSpecialType() {
        return getValueNoNull("SpecialType");
    }
    public void setSpecialType(String value) {
        setValue("SpecialType", value);
    }

    /**
     * TID
     * @return
     */
    public String getTID() {
        return getValueNoNull("TID");
    }
    public void setTID(String value) {
        setValue("TID", value);
    }

    public static class DAO extends BaseEntityDao<TS157_FeeItemAmountEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * jmlyp专用
         * @param MS175ID
         * @param customerID
         * @return Empty - 就算没有报销额度返回值也不为空，只是这个Map的长度等于0；null-客户数据异常，找不到这个客户
         */
        public static Map<String, String> get4jmlypOnly(String MS175ID, String customerID, String specialType){
            // Resolves the customer by TID through getLocalOrRemoteCustomerEntityByTid. A null
            // result returns null, which lets callers tell a missing customer apart from a
            // customer with no limits.
            CustomerEntity customer = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(customerID);
            if(customer == null){
                return null;
            }
            // Only non-deleted rows match. The parameters bind in order, so for fee item "F1",
            // special type "S" and a customer with type key "T" and level key "L", the bindings
            // are ?1=F1, ?2=T, ?3=L, ?4=S. Lower-case column names still match because SQLite
            // identifiers are case-insensitive.
            String sql="select amount,\n" +
                    "       maxamount\n" +
                    "from TS157_FeeItemAmount\n" +
                    "where IsDelete = 0\n" +
                    "  and ms175id = ?1\n" +
                    "  and customertypekey = ?2\n" +
                    "  and customerlevelkey = ?3\n" +
                    "  and SpecialType=?4;";
            // The cursor's amount and maxamount columns are turned into a string map by
            // DBHelper.getStringMap.
            return DBHelper.getStringMap(DBHelper.getCursorByArgs(sql, new String[]{MS175ID, customer.getCustomerTypeKey(), customer.getCustomerLevelKey(),specialType}));

        }
    }
}
