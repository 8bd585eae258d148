package net.fentalio.vsfa.v123v.special_product;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS140_SpecialProductSoldChangedDetail: a change of the product sold under a sell-limit rule, with its reason.
 */
public class TS140_SpecialProductSoldChangedDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS140_SpecialProductSoldChangedDetail";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getCustomerID() { return this.getValueNoNull("CustomerID"); }
    public void setCustomerID(String value) { this.setValue("CustomerID", value); }
    public String getRuleID() { return this.getValueNoNull("RuleID"); }
    public void setRuleID(String value) { this.setValue("RuleID", value); }
    public String getLastProductID() { return this.getValueNoNull("LastProductID"); }
    public void setLastProductID(String value) { this.setValue("LastProductID", value); }
    public String getCurrentProductID() { return this.getValueNoNull("CurrentProductID"); }
    public void setCurrentProductID(String value) { this.setValue("CurrentProductID", value); }
    public String getWorkRecordID() { return this.getValueNoNull("WorkRecordID"); }
    public void setWorkRecordID(String value) { this.setValue("WorkRecordID", value); }
    public String getReason() { return this.getValueNoNull("Reason"); }
    public void setReason(String value) { this.setValue("Reason", value); }
    public String getIsDelete() { return this.getValueNoNull("IsDelete"); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }

    public static class DAO extends BaseEntityDao<TS140_SpecialProductSoldChangedDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS140_SpecialProductSoldChangedDetailEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS140_SpecialProductSoldChangedDetailEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
