package net.fentalio.vsfa.v113v.fee.jmlmp;

import android.content.Context;

import java.util.List;

import java.util.Calendar;
import android.database.Cursor;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS311_FeePlayApply: a fee payout (费用发放) for one month of an agreement.
 */
public class MS311_FeePlayApplyEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS311_FeePlayApply";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getApplyDate() { return this.getValueNoNull("ApplyDate"); }
    public String getApplyPersonID() { return this.getValueNoNull("ApplyPersonID"); }
    public String getApplyRemark() { return this.getValueNoNull("ApplyRemark"); }
    public String getAuditResult() { return this.getValueNoNull("AuditResult"); }
    public void setApplyDate(String value) { this.setValue("ApplyDate", value); }
    public void setApplyPersonID(String value) { this.setValue("ApplyPersonID", value); }
    public void setApplyPersonName(String value) { this.setValue("ApplyPersonName", value); }
    public void setApplyRemark(String value) { this.setValue("ApplyRemark", value); }
    public void setAuditDate(String value) { this.setValue("AuditDate", value); }
    public void setAuditPersonID(String value) { this.setValue("AuditPersonID", value); }
    public void setAuditPersonName(String value) { this.setValue("AuditPersonName", value); }
    public void setAuditRemark(String value) { this.setValue("AuditRemark", value); }
    public void setAuditResult(String value) { this.setValue("AuditResult", value); }
    public void setCustomerID(String value) { this.setValue("CustomerID", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setMonthID(String value) { this.setValue("MonthID", value); }
    public void setWorkRecordID(String value) { this.setValue("WorkRecordID", value); }

    public static class DAO extends BaseEntityDao<MS311_FeePlayApplyEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The latest payout of the agreement (linked through TS132), or null. */
        public MS311_FeePlayApplyEntity getItem(String ms174Id) {
            return getItemByArgs("SELECT M.* FROM MS311_FeePlayApply AS M\n" +
                    "INNER JOIN TS132_FeePlayApplyFeeID AS T ON T.FeePlayApplyID = M.TID AND T.IsDelete = 0\n" +
                    "WHERE M.IsDelete = 0 AND T.FeeAgreementID = ?1\n" +
                    "ORDER BY M.ApplyDate DESC, M.MonthID DESC LIMIT 1", ms174Id);
        }

        public MS311_FeePlayApplyEntity getItemByMs311Id(String ms311Id) {
            return getItemByArgs("SELECT * FROM MS311_FeePlayApply WHERE TID = ?1", ms311Id);
        }

        /** Payouts of the agreement for the given month (yyyyMM). */
        private static int getFeePayCount(String ms174Id, String monthId) {
            return DBHelper.getIntByArgs("SELECT COUNT(DISTINCT M.TID) FROM MS311_FeePlayApply AS M\n" +
                    "INNER JOIN TS132_FeePlayApplyFeeID AS T ON T.FeePlayApplyID = M.TID AND T.IsDelete = 0\n" +
                    "WHERE M.IsDelete = 0 AND T.FeeAgreementID = ?1 AND M.MonthID = ?2", ms174Id, monthId);
        }

        /** Payouts of the agreement recorded this month. */
        public static int getCurrentFeePayCount4JMLMP(String ms174Id) {
            return getFeePayCount(ms174Id, VSfaInnerClock.getCurrentDateTime("yyyyMM"));
        }

        public static int getCurrentFeePayCount4JXPJ(String ms174Id) {
            return getFeePayCount(ms174Id, VSfaInnerClock.getCurrentDateTime("yyyyMM"));
        }

        /** The TID of the agreement's payout for the month (yyyyMM), or null. */
        public static String getCurrentFeePayTid4LH(String ms174Id, String monthId) {
            return DBHelper.getStringByArgs("SELECT M.TID FROM MS311_FeePlayApply AS M\n" +
                    "INNER JOIN TS132_FeePlayApplyFeeID AS T ON T.FeePlayApplyID = M.TID AND T.IsDelete = 0\n" +
                    "WHERE M.IsDelete = 0 AND T.FeeAgreementID = ?1 AND M.MonthID = ?2 LIMIT 1", ms174Id, monthId);
        }

        /** LH pays for the current month. */
        public static Calendar getPayMonthIdAsCalendar4LH() {
            return VSfaInnerClock.getCurrentCalendar();
        }

        /** Soft-deletes the payout; returns its TID for the upload. */
        public static List<String> deleteByMs311Id(String ms311Id) {
            DBHelper.execSQLByArgs("UPDATE MS311_FeePlayApply SET IsDelete = 1 WHERE TID = ?1", ms311Id);
            return java.util.Collections.singletonList(ms311Id);
        }

        public void save(MS311_FeePlayApplyEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS311_FeePlayApplyEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
