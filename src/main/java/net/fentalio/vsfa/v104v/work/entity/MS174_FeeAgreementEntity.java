/*
 * Maps rows of the MS174_FeeAgreement table to a key/value entity whose getters and setters read
 * and write named columns through getValueNoNull and setValue. Status, pay-type and pay-period
 * codes are held as string constants, and two static helpers turn the pay codes into display text.
 * isHadValidFee keeps a process-wide cache of customer IDs that have an active agreement, and
 * reloads it from the database at most once every five minutes. The nested DAO runs the queries
 * and saves rows. For a delete it marks the row, saves it, and queues an upload of that row
 * through SyncTaskManager and SyncService.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import android.os.SystemClock;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v113v.fee.FeeStatus;

public class MS174_FeeAgreementEntity extends BaseEntity {
    /**
     * Used by delete to name the table in the upload task; the DAO's queries and saves spell the
     * table name out instead.
     */
    public static final String TABLE_NAME = "MS174_FeeAgreement";

    /**
     * Codes stored in the FeeStatus column. Only 05 counts as active in isHadValidFee and
     * getShortInfo, and getShortInfo writes the literal '05' rather than this constant.
     */
    public static final String FeeStatus_01_待审核     = "01";
    public static final String FeeStatus_02_市场审核不通过 = "02";
    public static final String FeeStatus_03_市场审核通过 = "03";
    public static final String FeeStatus_04_部长审核不通过 = "04";
    public static final String FeeStatus_05_活动      = "05";
    public static final String FeeStatus_06_已完结      = "06";
    public static final String FeeStatus_07_闭店终止 = "07";
    public static final String FeeStatus_08_不合格终止 = "08";
    public static final String FeeStatus_09_提前终止 = "09";


    /**
     * Codes stored in PayType; getFeePayTypeDisplayName shows an empty PayType the same way as 01.
     */
    public static final String FeePayType_01_物品 = "01";
    public static final String FeePayType_02_现金 = "02";

    /**
     * Codes stored in PayPeriod, turned into text by getFeePayPeriodDisplayName.
     */
    public static final String FeePayPeriod_01_现场兑现 = "01";
    public static final String FeePayPeriod_02_周期兑现 = "02";

    /**
     * Cache of customer IDs with an active agreement, shared by all callers; isHadValidFee creates
     * it on first use and refills it in place.
     */
    private static List<String> sValidCustomerIdList;
    /**
     * Holds the SystemClock.elapsedRealtime value at the last refresh. That clock is monotonic, so
     * wall-clock changes do not stretch or shorten the five-minute window.
     */
    private static long sValidCustomerIdListLastRefreshTime;

    /**
     * payPeriod must not be null, because a switch on a null String throws NullPointerException.
     * Any code other than 01 or 02 returns the unknown prefix followed by the code itself, so "03"
     * yields that prefix plus "03".
     */
    public static String getFeePayPeriodDisplayName(String payPeriod) {
        switch(payPeriod){
            case FeePayPeriod_02_周期兑现:
                return "周期兑现";
            case FeePayPeriod_01_现场兑现:
                return "现场兑现";
            default:
                return "未知"+payPeriod;
        }
    }

    /**
     * Same non-null rule as the pay-period helper. An empty string falls through to the 01 case,
     * so a row with no PayType shows the same text as 01.
     */
    public static String getFeePayTypeDisplayName(String payType) {
        switch(payType){
            case FeePayType_02_现金:
                return "现金";
            case FeePayType_01_物品:
            case "":
                return "物品";
            default:
                return "未知"+payType;
        }
    }

    /**
     * 客户是否有活动中的协议,客户列表最多缓存5分钟
     */
    public static boolean isHadValidFee(String customerID) {
        // Reloads when nothing is cached yet or when more than 300000 ms have passed. For example,
        // after a refresh at t=1,000,000 ms, a call at t=1,250,000 reuses the list and a call at
        // t=1,300,001 reloads it.
        if (sValidCustomerIdList == null
                || SystemClock.elapsedRealtime() - sValidCustomerIdListLastRefreshTime > 300000L) {
            // The timestamp is taken before the query runs, so the next window counts from the
            // start of this refresh.
            sValidCustomerIdListLastRefreshTime = SystemClock.elapsedRealtime();
            if (sValidCustomerIdList == null) {
                sValidCustomerIdList = new ArrayList<>();
            } else {
                // The existing list object is cleared and refilled rather than replaced.
                sValidCustomerIdList.clear();
            }
            // Selects distinct customers that have an undeleted agreement in status 05 and whose
            // StartDate..EndDate range contains the current DB-format time. BETWEEN includes both
            // ends and compares the stored column values against that string.
            sValidCustomerIdList.addAll(DBHelper.getStringList(DBHelper.getCursorByArgs("SELECT DISTINCT\n\tCustomerID\nFROM\n\tMS174_FeeAgreement\nWHERE\n\tIsDelete = 0\nAND FeeStatus IN (?1)\nAND ?2 BETWEEN StartDate\nAND EndDate",
                    new String[]{FeeStatus_05_活动, VSfaInnerClock.getCurrentDateTime4DB()})));
        }
        // The answer is an equals match against the cached IDs, so it can be up to five minutes
        // stale.
        return sValidCustomerIdList.contains(customerID);
    }

    public String getAccountID() {
        return getValueNoNull("AccountID");
    }

    public void setAccountID(String value) {
        setValue("AccountID", value);
    }

    public String getActivityName() {
        return getValueNoNull("ActivityName");
    }

    public void setActivityName(String value) {
        setValue("ActivityName", value);
    }

    public String getAmount() {
        return getValueNoNull("Amount");
    }

    public void setAmount(String value) {
        setValue("Amount", value);
    }

    public String getCusBossPhone() {
        return getValueNoNull("CusBossPhone");
    }

    public void setCusBossPhone(String value) {
        setValue("CusBossPhone", value);
    }

    public String getCusBossSignature() {
        return getValueNoNull("CusBossSignature");
    }

    public void setCusBossSignature(String value) {
        setValue("CusBossSignature", value);
    }

    public String getCustomerID() {
        return getValueNoNull("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getCustomerName() {
        // Looks the customer up by this row's CustomerID on every call, with nothing cached. A
        // failed lookup yields an empty string, never null.
        CustomerEntity customerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(getCustomerID());
        if(customerEntity==null){
            return "";
        }else {
            return customerEntity.getCustomerName();
        }
    }

    public String getEndDate() {
        return getValueNoNull("EndDate");
    }

    public void setEndDate(String value) {
        setValue("EndDate", value);
    }

    public String getFactEndDate() {
        return getValueNoNull("FactEndDate");
    }

    public void setFactEndDate(String value) {
        setValue("FactEndDate", value);
    }

    public String getFactTargetSocre() {
        return getValueNoNull("FactTargetSocre");
    }

    public void setFactTargetSocre(String value) {
        setValue("FactTargetSocre", value);
    }

    public String getFeeExChangeCount() {
        return getValueNoNull("FeeExChangeCount");
    }

    public void setFeeExChangeCount(String value) {
        setValue("FeeExChangeCount", value);
    }

    public String getFeeExChangeDay() {
        return getValueNoNull("FeeExChangeDay");
    }

    public void setFeeExChangeDay(String value) {
        setValue("FeeExChangeDay", value);
    }

    public String getFeeFlagKey() {
        return getValueNoNull("FeeFlagKey");
    }

    public void setFeeFlagKey(String value) {
        setValue("FeeFlagKey", value);
    }

    public String getFeeLevelID() {
        return getValueNoNull("FeeLevelID");
    }

    public void setFeeLevelID(String value) {
        setValue("FeeLevelID", value);
    }

    public String getFeeNumber() {
        return getValueNoNull("FeeNumber");
    }

    public void setFeeNumber(String value) {
        setValue("FeeNumber", value);
    }

    public String getFeePaymentConfigID() {
        return getValueNoNull("FeePaymentConfigID");
    }

    public void setFeePaymentConfigID(String value) {
        setValue("FeePaymentConfigID", value);
    }

    public String getFeeStatus() {
        return getValueNoNull("FeeStatus");
    }

    public void setFeeStatus(String value) {
        setValue("FeeStatus", value);
    }

    /**
     * The display text comes from the separate FeeStatus class, not from the status constants
     * above.
     */
    public String getFeeStatusDisplayName() {
        return FeeStatus.getFeeStatusDisplayName(this.getFeeStatus());
    }

    public String getFirstExChangeDate() {
        return getValueNoNull("FirstExChangeDate");
    }

    public void setFirstExChangeDate(String value) {
        setValue("FirstExChangeDate", value);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getMakerAccountID() {
        return getValueNoNull("MakerAccountID");
    }

    public void setMakerAccountID(String value) {
        setValue("MakerAccountID", value);
    }

    public String getMakerDateTime() {
        return getValueNoNull("MakerDateTime");
    }

    public void setMakerDateTime(String value) {
        setValue("MakerDateTime", value);
    }

    public String getMakerPersonID() {
        return getValueNoNull("MakerPersonID");
    }

    public void setMakerPersonID(String value) {
        setValue("MakerPersonID", value);
    }

    public String getMakerPersonName() {
        return getValueNoNull("MakerPersonName");
    }

    public void setMakerPersonName(String value) {
        setValue("MakerPersonName", value);
    }

    public String getOptRemark() {
        return getValueNoNull("OptRemark");
    }

    public void setOptRemark(String value) {
        setValue("OptRemark", value);
    }

    public String getPayPeriod() {
        return getValueNoNull("PayPeriod");
    }

    public void setPayPeriod(String value) {
        setValue("PayPeriod", value);
    }

    public String getPayType() {
        return getValueNoNull("PayType");
    }

    public void setPayType(String value) {
        setValue("PayType", value);
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public void setPersonID(String value) {
        setValue("PersonID", value);
    }

    public String getRemark() {
        return getValueNoNull("Remark");
    }

    public void setRemark(String value) {
        setValue("Remark", value);
    }

    public String getSingDate() {
        return getValueNoNull("SingDate");
    }

    public void setSingDate(String value) {
        setValue("SingDate", value);
    }

    public String getSingleAmount() {
        return getValueNoNull("SingleAmount");
    }

    public void setSingleAmount(String value) {
        setValue("SingleAmount", value);
    }

    public String getStartDate() {
        return getValueNoNull("StartDate");
    }

    public void setStartDate(String value) {
        setValue("StartDate", value);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getTargetSocre() {
        return getValueNoNull("TargetSocre");
    }

    public void setTargetSocre(String value) {
        setValue("TargetSocre", value);
    }

    /**
     * The inline queries here skip rows whose IsDelete is not 0, and the writes go through the
     * inherited save with the table name.
     */
    public static class DAO extends BaseEntityDao<MS174_FeeAgreementEntity> {

        public DAO(Context context) {
            super(context);
        }

        public List<MS174_FeeAgreementEntity> getList(String customerID) {
            // Sorted with the newest SingDate first.
            return getListByArgs("SELECT * FROM MS174_FeeAgreement WHERE IsDelete=0 AND CustomerID=?1 ORDER BY SingDate DESC", new String[]{customerID});
        }

        public List<MS174_FeeAgreementEntity> getList(String personID, String customerID) {
            // Arguments are bound in order: the person ID first, the customer ID second.
            return getListByArgs(R.string.sql_get_list_ms174, new String[]{personID, customerID});
        }

        public List<MS174_FeeAgreementEntity> getListAll() {
            return getListByArgs(R.string.sql_get_list_ms174_all, new String[0]);
        }

        public MS174_FeeAgreementEntity getItem(String tid) {
            // A soft-deleted row is not found here, even if its TID matches.
            return getItemByArgs("SELECT * FROM MS174_FeeAgreement WHERE IsDelete=0 AND Tid=?1", new String[]{tid});
        }

        public void save(MS174_FeeAgreementEntity entity) {
            save("MS174_FeeAgreement", entity);
        }

        /**
         * Unlike the single-entity save, this overload declares Exception, so callers must handle
         * a failed batch save.
         */
        public void save(List<MS174_FeeAgreementEntity> list) throws Exception {
            save("MS174_FeeAgreement", list);
        }

        /**
         * Soft delete: the row stays in the local table with IsDelete set to 1, so the DAO's reads
         * stop returning it. The row is saved before the upload task is registered for this table
         * and TID. The same random task ID is then passed to SyncService so the started upload can
         * find that task.
         */
        public static void delete(Context context, MS174_FeeAgreementEntity entity) {
            entity.setIsDelete("1");
            new DAO(context).save(entity);
            String syncTaskID = RandomUtils.getRrandomUUID();
            SyncTaskManager.createUploadData(syncTaskID, TABLE_NAME, entity.getTID());
            SyncService.startUploadDataService(context, "FeeAgreement", syncTaskID);
        }

        /**
         * @param customerTid 客户编号
         * @return 该客户活动中协议的项目简称及数量(Key为显示颜色)
         */
        public static List<KeyValueEntity> getShortInfo(String customerTid){
            // Produces one entry per detail row of each active (status '05') agreement for the
            // customer. The query joins only undeleted detail rows and undeleted, enabled fee
            // items. For example, an item whose short name is A, on a detail row with Count 3,
            // gives the value "A 3".
            return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs("SELECT\n" +
                    "\tM5.ShowColor,\n" +
                    "\tM5.FeeItemShortName || ' ' || T68.Count \n" +
                    "FROM\n" +
                    "\tMS174_FeeAgreement AS M4\n" +
                    "\tINNER JOIN TS68_FeeAgreementDtl AS T68 ON T68.IsDelete = 0 \n" +
                    "\tAND T68.FeeAgreementID = M4.TID\n" +
                    "\tINNER JOIN MS175_FeeItem AS M5 ON M5.IsDelete = 0 \n" +
                    "\tAND M5.IsEnabled = 1 \n" +
                    "\tAND M5.TID = T68.FeeItemID \n" +
                    "WHERE\n" +
                    "\tM4.IsDelete = 0 \n" +
                    "\tAND M4.FeeStatus = '05' \n" +
                    "\tAND M4.CustomerID = ?1"
                    ,new String[]{customerTid}));
        }

        public List<MS174_FeeAgreementEntity> getALLList() {
            // No person or customer filter is applied. It returns agreements only for customers
            // that have an undeleted RS07_Customer_User row and are undeleted and enabled in
            // MS07_Customer. Because these are inner joins, an agreement appears once for each
            // matching RS07 row.
            return getListByArgs("" +
                "SELECT M.*\n" +
                "FROM MS174_FeeAgreement AS M\n" +
                "         inner join RS07_Customer_User as R on R.IsDelete = 0\n" +
                "    AND R.CustomerID = M.CustomerID\n" +
                "         inner join MS07_Customer as C on C.IsDelete = 0\n" +
                "    AND C.IsEnabled = 1\n" +
                "    AND R.CustomerID = C.TID\n" +
                "WHERE M.IsDelete = 0\n" +
                "ORDER BY SingDate DESC;" +
                "", new String[0]);
        }
    }
}
