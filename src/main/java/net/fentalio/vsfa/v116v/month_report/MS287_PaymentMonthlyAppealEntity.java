package net.fentalio.vsfa.v116v.month_report;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS287_PaymentMonthlyAppeal: an appeal against a monthly bill (MS285).
 */
public class MS287_PaymentMonthlyAppealEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS287_PaymentMonthlyAppeal";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getAppealRemark() { return this.getValueNoNull("AppealRemark"); }
    public String getCoin() { return this.getValueNoNull("Coin"); }
    public void setAppealDateTime(String value) { this.setValue("AppealDateTime", value); }
    public void setAppealPersonID(String value) { this.setValue("AppealPersonID", value); }
    public void setAppealRemark(String value) { this.setValue("AppealRemark", value); }
    public void setAppealStatus(String value) { this.setValue("AppealStatus", value); }
    public void setAuditAccountID(String value) { this.setValue("AuditAccountID", value); }
    public void setAuditDate(String value) { this.setValue("AuditDate", value); }
    public void setAuditPersonID(String value) { this.setValue("AuditPersonID", value); }
    public void setAuditPersonName(String value) { this.setValue("AuditPersonName", value); }
    public void setAuditRemark(String value) { this.setValue("AuditRemark", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setMS285ID(String value) { this.setValue("MS285ID", value); }
    public void setCoin(String value) { this.setValue("Coin", value); }

    public static class DAO extends BaseEntityDao<MS287_PaymentMonthlyAppealEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The latest appeal of the bill, or null. */
        public MS287_PaymentMonthlyAppealEntity getItemByMS285Id(String ms285Id) {
            return getItemByArgs("SELECT * FROM MS287_PaymentMonthlyAppeal WHERE IsDelete = 0 AND MS285ID = ?1 ORDER BY AppealDateTime DESC LIMIT 1", ms285Id);
        }

        public void save(MS287_PaymentMonthlyAppealEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS287_PaymentMonthlyAppealEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
