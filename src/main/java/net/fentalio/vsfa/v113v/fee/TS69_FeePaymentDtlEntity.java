/*
 * Stores fee payment detail rows from TS69_FeePaymentDtl, including dealer and self amounts plus
 * the payment config, as named values on BaseEntity. Its DAO saves them and reads them by
 * agreement, or maps them by agreement for one special fee, using the same MS355 → RS154 → MS174
 * join chain as the agreement-detail DAO.
 */
package net.fentalio.vsfa.v113v.fee;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

public class TS69_FeePaymentDtlEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS69_FeePaymentDtl";
    public String getDealerAmount() { return this.getValueNoNull("DealerAmount"); }
    public void setDealerAmount(String value) { this.setValue("DealerAmount", value); }
    public String getDealerID() { return this.getValueNoNull("DealerID"); }
    public void setDealerID(String value) { this.setValue("DealerID", value); }
    public String getFeeAgreementID() { return this.getValueNoNull("FeeAgreementID"); }
    public void setFeeAgreementID(String value) { this.setValue("FeeAgreementID", value); }
    public String getFeePaymentConfigID() { return this.getValueNoNull("FeePaymentConfigID"); }
    public void setFeePaymentConfigID(String value) { this.setValue("FeePaymentConfigID", value); }
    public String getIsDelete() { return this.getValueNoNull("IsDelete"); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public String getSelfAmount() { return this.getValueNoNull("SelfAmount"); }
    public void setSelfAmount(String value) { this.setValue("SelfAmount", value); }
    public String getSelfAmountAfter() { return this.getValueNoNull("SelfAmountAfter"); }
    public void setSelfAmountAfter(String value) { this.setValue("SelfAmountAfter", value); }
    public String getTID() { return this.getValueNoNull("TID"); }
    public void setTID(String value) { this.setValue("TID", value); }

    public static class DAO extends BaseEntityDao<TS69_FeePaymentDtlEntity>{
        public DAO(Context context) {
            super(context);
        }

        /**
         * Both save overloads write to TS69_FeePaymentDtl through the base DAO.
         */
        public void save(List<TS69_FeePaymentDtlEntity> list) throws Exception {
            super.save(TABLE_NAME,list);
        }
        public void save(TS69_FeePaymentDtlEntity entity) throws Exception {
            super.save(TABLE_NAME,entity);
        }

        /**
         * The parameter is bound to FeeAgreementID, so callers pass an MS174 agreement id. A
         * single entity is returned even if several non-deleted rows share that agreement.
         */
        public TS69_FeePaymentDtlEntity getByMs174Id(String feeItemId) {
            return getItemByArgs("SELECT * FROM TS69_FeePaymentDtl WHERE IsDelete=0 AND FeeAgreementID=?1",new String[]{feeItemId});
        }

        public Map<String, TS69_FeePaymentDtlEntity> getMS174IdAndEntityMapByMs355Id4jmlyp(String ms355Id) {
            // Same join chain as the TS68 version, ending at TS69 payment rows. Every joined row
            // must be non-deleted, and results are keyed by FeeAgreementID.
            return getMapByArgs("FeeAgreementID", "select distinct DT.*\n" +
                    "from MS355_SpecialFee SF\n" +
                    "         INNER JOIN RS154_SpecialFee_Fee RS\n" +
                    "                    ON RS.IsDelete = 0\n" +
                    "                        AND RS.SpecialFeeID = SF.TID\n" +
                    "         INNER JOIN MS174_FeeAgreement FA\n" +
                    "                    ON FA.IsDelete = 0\n" +
                    "                        AND FA.TID = RS.FeeAgreementID\n" +
                    "         INNER JOIN TS69_FeePaymentDtl DT\n" +
                    "                    ON DT.IsDelete = 0\n" +
                    "                        AND DT.FeeAgreementID = FA.TID\n" +
                    "where SF.IsDelete = 0\n" +
                    "  and SF.TID = ?1;", new String[]{ms355Id});
        }
    }
}
