package net.fentalio.vsfa.v119v.competing;

import android.content.Context;

import java.util.List;

import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS302_CompetingProductCus: the competing products found at a customer.
 */
public class MS302_CompetingProductCusEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS302_CompetingProductCus";

    public void setTID(String value) { this.setValue("TID", value); }
    public void setApplyAccountID(String value) { this.setValue("ApplyAccountID", value); }
    public void setApplyDate(String value) { this.setValue("ApplyDate", value); }
    public void setApplyDateTime(String value) { this.setValue("ApplyDateTime", value); }
    public void setApplyPersonID(String value) { this.setValue("ApplyPersonID", value); }
    public void setApplyRemark(String value) { this.setValue("ApplyRemark", value); }
    public void setAuditAccountID(String value) { this.setValue("AuditAccountID", value); }
    public void setAuditDate(String value) { this.setValue("AuditDate", value); }
    public void setAuditDateTime(String value) { this.setValue("AuditDateTime", value); }
    public void setAuditPersonID(String value) { this.setValue("AuditPersonID", value); }
    public void setAuditPersonName(String value) { this.setValue("AuditPersonName", value); }
    public void setAuditRemark(String value) { this.setValue("AuditRemark", value); }
    public void setAuditStatus(String value) { this.setValue("AuditStatus", value); }
    public void setAuditStockCount(String value) { this.setValue("AuditStockCount", value); }
    public void setCompetingProduct(String value) { this.setValue("CompetingProduct", value); }
    public void setCustomerID(String value) { this.setValue("CustomerID", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setStockCount(String value) { this.setValue("StockCount", value); }
    public void setWorkRecordID(String value) { this.setValue("WorkRecordID", value); }

    public static class DAO extends BaseEntityDao<MS302_CompetingProductCusEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** Whether the customer has a record this month that is not refused (AuditStatus 03). */
        public static boolean isHadValidRecord(String customerId) {
            return DBHelper.getIntByArgs("SELECT COUNT(*) FROM MS302_CompetingProductCus WHERE IsDelete = 0 AND CustomerID = ?1\n" +
                    "  AND IFNULL(AuditStatus, '') <> '03' AND substr(ApplyDate, 1, 7) = ?2", customerId, VSfaInnerClock.getCurrentDateTime("yyyy-MM")) > 0;
        }

        public void save(MS302_CompetingProductCusEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS302_CompetingProductCusEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
