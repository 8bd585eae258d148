package net.fentalio.vsfa.v123v.special_product;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS139_SpecialProductSoldDetail: the product of a sell-limit rule last sold to a customer.
 */
public class TS139_SpecialProductSoldDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS139_SpecialProductSoldDetail";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getCustomerID() { return this.getValueNoNull("CustomerID"); }
    public void setCustomerID(String value) { this.setValue("CustomerID", value); }
    public String getRuleID() { return this.getValueNoNull("RuleID"); }
    public void setRuleID(String value) { this.setValue("RuleID", value); }
    public String getProductID() { return this.getValueNoNull("ProductID"); }
    public void setProductID(String value) { this.setValue("ProductID", value); }
    public String getIsDelete() { return this.getValueNoNull("IsDelete"); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }

    public static class DAO extends BaseEntityDao<TS139_SpecialProductSoldDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The product last sold to the customer under the rule, or null. */
        public TS139_SpecialProductSoldDetailEntity getLastSoldDetailInfo(String customerId, String ruleId) {
            return getItemByArgs("SELECT * FROM TS139_SpecialProductSoldDetail WHERE IsDelete = 0 AND CustomerID = ?1 AND RuleID = ?2 LIMIT 1", customerId, ruleId);
        }

        public void save(TS139_SpecialProductSoldDetailEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS139_SpecialProductSoldDetailEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
