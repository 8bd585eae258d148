package net.fentalio.vsfa.v116v.month_report.sh;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS286_PaymentMonthlyProof: the proof of payment of a monthly bill (MS285).
 */
public class MS286_PaymentMonthlyProofEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS286_PaymentMonthlyProof";

    public void setTID(String value) { this.setValue("TID", value); }
    public void setAuditAccountID(String value) { this.setValue("AuditAccountID", value); }
    public void setAuditDate(String value) { this.setValue("AuditDate", value); }
    public void setAuditPersonID(String value) { this.setValue("AuditPersonID", value); }
    public void setAuditPersonName(String value) { this.setValue("AuditPersonName", value); }
    public void setAuditRemark(String value) { this.setValue("AuditRemark", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setMS285ID(String value) { this.setValue("MS285ID", value); }
    public void setProofDateTime(String value) { this.setValue("ProofDateTime", value); }
    public void setProofPersonID(String value) { this.setValue("ProofPersonID", value); }
    public void setProofRemark(String value) { this.setValue("ProofRemark", value); }
    public void setStatusKey(String value) { this.setValue("StatusKey", value); }

    public static class DAO extends BaseEntityDao<MS286_PaymentMonthlyProofEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(MS286_PaymentMonthlyProofEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS286_PaymentMonthlyProofEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
