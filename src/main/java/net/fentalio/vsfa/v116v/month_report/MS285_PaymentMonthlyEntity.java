/*
 * Wraps a row of MS285_PaymentMonthly, with each accessor reading or writing one column by name as
 * a string. DAO holds the queries and ties them to the signed-in person from VSfaConfig, as owner
 * through PersonID or, in the SH variants, as payer through PayPersonID. The list and count
 * queries skip rows with IsDelete set; the single-row lookups by TID do not. DAO_XLSB and
 * DAO_JiFenCoin fix PaymentType to "01" and "02" and forward to DAO. ConfirmStatus 1 is what
 * isHadUnConfirmItem counts, 2 is written after an appeal, and 3 after receipt is confirmed.
 */
package net.fentalio.vsfa.v116v.month_report;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class MS285_PaymentMonthlyEntity extends BaseEntity {
    /**
     * The SQL strings in this file spell the table name out rather than using this constant, so
     * renaming the table means changing both.
     */
    public static final String TABLE_NAME = "MS285_PaymentMonthly";

    public String getConfirmDateTime() {
        return getValueNoNull("ConfirmDateTime");
    }

    public void setConfirmDateTime(String confirmDateTime) {
        setValue("ConfirmDateTime", confirmDateTime);
    }

    public String getConfirmStatus() {
        return getValueNoNull("ConfirmStatus");
    }

    public void setConfirmStatus(String confirmStatus) {
        setValue("ConfirmStatus", confirmStatus);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getIsUndo() {
        return getValueNoNull("IsUndo");
    }

    public void setIsUndo(String isUndo) {
        setValue("IsUndo", isUndo);
    }

    public String getLastPayStatusTime() {
        return getValueNoNull("LastPayStatusTime");
    }

    public void setLastPayStatusTime(String LastPayStatusTime) {
        setValue("LastPayStatusTime", LastPayStatusTime);
    }

    /**
     * MonthCode is parsed as yyyyMM by the detail screen. Because the text has fixed length,
     * "order by MonthCode desc" puts the newest month first.
     */
    public String getMonthCode() {
        return getValueNoNull("MonthCode");
    }

    public void setMonthCode(String monthCode) {
        setValue("MonthCode", monthCode);
    }

    /**
     * MonthName is shown as stored; the list screen strips the current year's "年" prefix from it.
     */
    public String getMonthName() {
        return getValueNoNull("MonthName");
    }

    public void setMonthName(String monthName) {
        setValue("MonthName", monthName);
    }

    public String getPayPersonID() {
        return getValueNoNull("PayPersonID");
    }

    public void setPayPersonID(String payPersonID) {
        setValue("PayPersonID", payPersonID);
    }

    public String getPayStatusKey() {
        return getValueNoNull("PayStatusKey");
    }

    public void setPayStatusKey(String payStatusKey) {
        setValue("PayStatusKey", payStatusKey);
    }

    public String getPaymentType() {
        return getValueNoNull("PaymentType");
    }

    public void setPaymentType(String paymentType) {
        setValue("PaymentType", paymentType);
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public void setPersonID(String personID) {
        setValue("PersonID", personID);
    }

    public String getPersonName() {
        return getValueNoNull("PersonName");
    }

    public void setPersonName(String personName) {
        setValue("PersonName", personName);
    }

    public String getProofStatus() {
        return getValueNoNull("ProofStatus");
    }

    public void setProofStatus(String proofStatus) {
        setValue("ProofStatus", proofStatus);
    }

    public String getRefuseRemark() {
        return getValueNoNull("RefuseRemark");
    }

    public void setRefuseRemark(String refuseRemark) {
        setValue("RefuseRemark", refuseRemark);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    /**
     * Stored as text, yet summed in SQL by getListForSHByYear and formatted as a price by the
     * screens.
     */
    public String getTotalCoin() {
        return getValueNoNull("TotalCoin");
    }

    public void setTotalCoin(String totalCoin) {
        setValue("TotalCoin", totalCoin);
    }

    public String getYearCode() {
        return getValueNoNull("YearCode");
    }

    public void setYearCode(String yearCode) {
        setValue("YearCode", yearCode);
    }


    /**
     * Instance methods return entities through BaseEntityDao, while the static checks query
     * DBHelper directly and need no Context.
     */
    public static class DAO extends BaseEntityDao<MS285_PaymentMonthlyEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** 判断是否已申诉 */
        public static boolean isHadAppeal(String ms285_tid) {
            // True only when the count is exactly 1, i.e. the TID exists with ConfirmStatus 2.
            // IsDelete is not checked.
            return Utils.obj2int(DBHelper.getStringByArgs("select count(TID) from MS285_PaymentMonthly where ConfirmStatus = 2 and TID=?1", ms285_tid),0) == 1;
        }

        /** 判断是否已收到金额 */
        public static boolean isHadReceived(String ms285_tid) {
            // Same pattern as isHadAppeal, with ConfirmStatus 3.
            return Utils.obj2int(DBHelper.getStringByArgs("select count(TID) from MS285_PaymentMonthly where ConfirmStatus = 3 and TID=?1", ms285_tid),0) == 1;
        }

        public static boolean isHadUnConfirmItem(String paymentType) {
            String sql = "select count(TID)\n" +
                    "from MS285_PaymentMonthly\n" +
                    "where IsDelete = 0\n" +
                    "  and PaymentType = ?1\n" +
                    "  and ConfirmStatus = 1\n" +
                    "  and PersonID = ?2";
            // Counts the signed-in person's undeleted rows of the given type with ConfirmStatus 1;
            // any positive count gives true, and a non-numeric result falls back to 0.
            return Utils.obj2int(DBHelper.getStringByArgs(sql, paymentType,VSfaConfig.getLastLoginEntity().getPersonID()), 0) > 0;
        }

        public MS285_PaymentMonthlyEntity getItemByTid(String ms285_tid) {
            // Has no IsDelete filter, so a deleted row can still be loaded by its TID.
            return getItemByArgs("SELECT * FROM MS285_PaymentMonthly WHERE TID=?1",ms285_tid);
        }

        public List<MS285_PaymentMonthlyEntity> getLisForSHByMonthCode(String paymentType,String monthCode) {
            String sql = "SELECT *\n" +
                    "FROM MS285_PaymentMonthly\n" +
                    "WHERE IsDelete = 0\n" +
                    "  AND PaymentType = ?3\n" +
                    "  AND MonthCode = ?1\n" +
                    "  AND PayPersonID = ?2\n" +
                    "order by PersonName;";
            // Arguments bind by placeholder number, not by where they appear: monthCode fills ?1,
            // the person ?2 and paymentType ?3. The argument order here must follow those numbers,
            // and rows are matched on PayPersonID.
            return super.getListByArgs(sql,TextUtils.valueOfNoNull(monthCode),
                                        VSfaConfig.getLastLoginEntity().getPersonID(),
                                        paymentType);
        }
        public List<MS285_PaymentMonthlyEntity> getListByYear(String paymentType,int yearCode) {
            String sql = "SELECT *\n" +
                    "FROM MS285_PaymentMonthly\n" +
                    "WHERE IsDelete = 0\n" +
                    "  AND PaymentType = ?2\n" +
                    "  and YearCode = ?1\n" +
                    "  and PersonID = ?3\n" +
                    "order by MonthCode desc;";
            // Here ?1 is the year, ?2 the type and ?3 the person, with rows matched on PersonID.
            return super.getListByArgs(sql,String.valueOf(yearCode),paymentType,
                                        VSfaConfig.getLastLoginEntity().getPersonID());
        }
        public List<MS285_PaymentMonthlyEntity> getListForSHByYear(String paymentType,int yearCode) {
            // One aggregate row per month. TotalCoin is the sum over that month's statements and
            // ConfirmStatus their lowest value, so statements with 1 and 3 give the month 1. Only
            // these three columns are selected, TID included in none.
            final String sql = "SELECT MonthCode, SUM(TotalCoin) AS TotalCoin, MIN(ConfirmStatus) AS ConfirmStatus\n" +
                    "FROM MS285_PaymentMonthly\n" +
                    "WHERE IsDelete = 0\n" +
                    "  AND PaymentType = ?3\n" +
                    "  AND YearCode = ?1\n" +
                    "  AND PayPersonID = ?2\n" +
                    "group by MonthCode\n" +
                    "order by MonthCode desc;";
            return super.getListByArgs(sql,String.valueOf(yearCode),
                                        VSfaConfig.getLastLoginEntity().getPersonID(),
                                        paymentType);
        }
    }

    public static class DAO_XLSB extends DAO{
        /**
         * Type bound into every inherited query called through this class.
         */
        private final static String CurrentPaymentType = "01";
        public DAO_XLSB(Context context) {
            super(context);
        }

        public static boolean isHadUnConfirmItem() {
            // Static, so it is called on the class; it binds type 01 into DAO.isHadUnConfirmItem.
            return isHadUnConfirmItem(CurrentPaymentType);
        }

        public List<MS285_PaymentMonthlyEntity> getLisForSHByMonthCode(String monthCode) {
            return super.getLisForSHByMonthCode(CurrentPaymentType,TextUtils.valueOfNoNull(monthCode));
        }

        public List<MS285_PaymentMonthlyEntity> getListByYear(int yearCode) {
            return super.getListByYear(CurrentPaymentType,yearCode);
        }
        public List<MS285_PaymentMonthlyEntity> getListForSHByYear(int yearCode) {
            return super.getListForSHByYear(CurrentPaymentType,yearCode);
        }

        public static boolean isHadUnConfirmItemForSH() {
            // For type 01 the payer-side check returns false without querying.
            return false;
        }
    }
    public static class DAO_JiFenCoin extends DAO{
        /**
         * Type bound into every inherited query called through this class.
         */
        private final static String CurrentPaymentType = "02";
        public DAO_JiFenCoin(Context context) {
            super(context);
        }

        /** 吉分币 */
        public static boolean isHadUnConfirmItem() {
            return isHadUnConfirmItem(CurrentPaymentType);
        }

        public List<MS285_PaymentMonthlyEntity> getLisForSHByMonthCode(String monthCode) {
            return super.getLisForSHByMonthCode(CurrentPaymentType,TextUtils.valueOfNoNull(monthCode));
        }

        public List<MS285_PaymentMonthlyEntity> getListByYear(int yearCode) {
            return super.getListByYear(CurrentPaymentType,yearCode);
        }
        public List<MS285_PaymentMonthlyEntity> getListForSHByYear(int yearCode) {
            return super.getListForSHByYear(CurrentPaymentType,yearCode);
        }

        public static boolean isHadUnConfirmItemForSH() {
            final String sql = "select count(TID)\n" +
                    "from MS285_PaymentMonthly\n" +
                    "where IsDelete = 0\n" +
                    "  and PaymentType = ?1\n" +
                    "  AND PayPersonID = ?2\n" +
                    "  and (\n" +
                    "              ProofStatus = 2\n" +
                    "              OR PayStatusKey in ('02','03')\n" +
                    "          ) != 1\n";
            // Counts undeleted type 02 rows where the signed-in person is payer and the bracketed
            // test does not yield 1. Rows set to ProofStatus 2 by invokeProof or to PayStatusKey
            // 03 by invokeNoPay drop out of the count.
            return Utils.obj2int(DBHelper.getStringByArgs(sql, CurrentPaymentType,
                                                          VSfaConfig.getLastLoginEntity().getPersonID()
                    ), 0) > 0;
        }
        public static boolean isHadUnConfirmItemForSH(String monthCode) {
            final String sql = "select count(TID)\n" +
                    "from MS285_PaymentMonthly\n" +
                    "where IsDelete = 0\n" +
                    "  and PaymentType = ?1\n" +
                    "  AND PayPersonID = ?2\n" +
                    "  and MonthCode = ?3\n" +
                    "  and (\n" +
                    "              ProofStatus = 2\n" +
                    "              OR PayStatusKey in ('02','03')\n" +
                    "          ) != 1\n";
            // Same count narrowed to one MonthCode. Here monthCode is bound as given, while the
            // list queries pass it through valueOfNoNull.
            return Utils.obj2int(DBHelper.getStringByArgs(sql, CurrentPaymentType,
                                                        VSfaConfig.getLastLoginEntity().getPersonID(),
                                                        monthCode
            ), 0) > 0;
        }
    }

}
