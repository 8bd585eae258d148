/*
 * Stores fee agreement detail rows from TS68_FeeAgreementDtl (amount, count, fee item, scores) as
 * named values on BaseEntity. Its DAO saves them and reads them back by customer, fee, agreement,
 * or special fee (MS355). Some of its queries come from string resources. The special-fee lookup
 * returns a map keyed by the agreement id.
 */
package net.fentalio.vsfa.v113v.fee;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

public class TS68_FeeAgreementDtlEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS68_FeeAgreementDtl";
    public String getAmount() { return this.getValueNoNull("Amount"); }
    public void setAmount(String value) { this.setValue("Amount", value); }
    public String getCount() { return this.getValueNoNull("Count"); }
    public void setCount(String value) { this.setValue("Count", value); }
    public String getFeeAgreementID() { return this.getValueNoNull("FeeAgreementID"); }
    public void setFeeAgreementID(String value) { this.setValue("FeeAgreementID", value); }
    public String getFeeItemID() { return this.getValueNoNull("FeeItemID"); }
    public void setFeeItemID(String value) { this.setValue("FeeItemID", value); }
    /**
     * Uses the stored FeeItemName when it is not blank. Otherwise it looks the name up in
     * MS175_FeeItem by FeeItemID. The lookup result is not stored on the entity, so every call on
     * a blank name queries again.
     */
    public String getFeeItemName() {
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(getValueNoNull("FeeItemName")))
        {
            return getValueNoNull("FeeItemName");
        }
        return DBHelper.getStringByArgs("SELECT FeeItemName FROM MS175_FeeItem WHERE TID=?1",new String[]{getFeeItemID()});
    }
    public String getIsDelete() { return this.getValueNoNull("IsDelete"); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public String getIsUnqualified() { return this.getValueNoNull("IsUnqualified"); }
    public void setIsUnqualified(String value) { this.setValue("IsUnqualified", value); }
    public String getPlaceInfo() { return this.getValueNoNull("PlaceInfo"); }
    public void setPlaceInfo(String value) { this.setValue("PlaceInfo", value); }
    public String getRemark() { return this.getValueNoNull("Remark"); }
    public void setRemark(String value) { this.setValue("Remark", value); }
    public String getSingleAmount() { return this.getValueNoNull("SingleAmount"); }
    public void setSingleAmount(String value) { this.setValue("SingleAmount", value); }
    public String getTID() { return this.getValueNoNull("TID"); }
    public void setTID(String value) { this.setValue("TID", value); }
    public String getTargetSocre() { return this.getValueNoNull("TargetSocre"); }
    public void setTargetSocre(String value) { this.setValue("TargetSocre", value); }
    public String getUnitScore() { return this.getValueNoNull("UnitScore"); }
    public void setUnitScore(String value) { this.setValue("UnitScore", value); }

    public static class DAO extends BaseEntityDao<TS68_FeeAgreementDtlEntity>{
        public DAO(Context context) {
            super(context);
        }


        /**
         * Both save overloads fix the table to TS68_FeeAgreementDtl, so callers never pass a table
         * name.
         */
        public void save(List<TS68_FeeAgreementDtlEntity> list) throws Exception {
            super.save(TABLE_NAME,list);
        }
        public void save(TS68_FeeAgreementDtlEntity entity) throws Exception {
            super.save(TABLE_NAME,entity);
        }

        public List<TS68_FeeAgreementDtlEntity> getAllTS68DetailList() {
            // The SQL text lives in the string resource sql_get_list_ts68_all rather than inline.
            return getList(R.string.sql_get_list_ts68_all);
        }

        public List<TS68_FeeAgreementDtlEntity> getTS68DetailListByCustomerId(String customerId) {
            // The customer id is bound as the only parameter of the sql_get_list_ts68 resource
            // query.
            return getListByArgs(R.string.sql_get_list_ts68, new String[] {customerId});
        }

        public List<TS68_FeeAgreementDtlEntity> getTS68DetailListByFeeId(String feeId) {
            return getListByArgs(R.string.sql_get_ts68_detail_by_fee_id, new String[] {feeId});
        }

        public List<TS68_FeeAgreementDtlEntity> getItems(String feeAgreementId) {
            // Returns only non-deleted detail rows of one MS174 agreement.
            return getListByArgs("SELECT * FROM TS68_FeeAgreementDtl WHERE IsDelete=0 AND FeeAgreementID=?1", new String[]{feeAgreementId});
        }

        public Map<String, TS68_FeeAgreementDtlEntity> getMS174IdAndEntityMapByMs355Id4jmlyp(String ms355Id) {
            // Follows a special fee (MS355) through the RS154 link table to its MS174 agreements
            // and then to their detail rows, requiring each joined row to be non-deleted. DISTINCT
            // drops repeats caused by duplicate link rows. The map is keyed by the FeeAgreementID
            // column, which is the MS174 TID.
            return getMapByArgs("FeeAgreementID", "select distinct DT.*\n" +
                    "from MS355_SpecialFee SF\n" +
                    "         INNER JOIN RS154_SpecialFee_Fee RS\n" +
                    "                    ON RS.IsDelete = 0\n" +
                    "                        AND RS.SpecialFeeID = SF.TID\n" +
                    "         INNER JOIN MS174_FeeAgreement FA\n" +
                    "                    ON FA.IsDelete = 0\n" +
                    "                        AND FA.TID = RS.FeeAgreementID\n" +
                    "         INNER JOIN TS68_FeeAgreementDtl DT\n" +
                    "                    ON DT.IsDelete = 0\n" +
                    "                        AND DT.FeeAgreementID = FA.TID\n" +
                    "where SF.IsDelete = 0\n" +
                    "  and SF.TID = ?1;", new String[]{ms355Id});
        }
    }
}
