package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 财务费用（MS223_FinanceFee）：结算时录入的费用和核销
 */
public class MS223_FinanceFeeEntity extends VisitBillBaseEntity {
    public static final String TABLE_NAME = "MS223_FinanceFee";

    public String getFeeCategoryKey() {
        return getValue("FeeCategoryKey");
    }

    public void setFeeCategoryKey(String value) {
        setValue("FeeCategoryKey", value);
    }

    public String getFeeSum() {
        return getValue("FeeSum");
    }

    public void setFeeSum(String value) {
        setValue("FeeSum", value);
    }

    public String getIsOffsetReceivables() {
        return getValue("IsOffsetReceivables");
    }

    public void setIsOffsetReceivables(String value) {
        setValue("IsOffsetReceivables", value);
    }

    public String getProductBelongKey() {
        return getValue("ProductBelongKey");
    }

    public void setProductBelongKey(String value) {
        setValue("ProductBelongKey", value);
    }

    public String getRemark() {
        return getValue("Remark");
    }

    public void setRemark(String value) {
        setValue("Remark", value);
    }

    public String getClearAccountID() {
        return getValue("ClearAccountID");
    }

    public void setClearAccountID(String value) {
        setValue("ClearAccountID", value);
    }

    public static class DAO extends BaseEntityDao<MS223_FinanceFeeEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(MS223_FinanceFeeEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS223_FinanceFeeEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
