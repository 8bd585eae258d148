/*
 * Represents one clock-out record whose fields are kept as string values under named keys in
 * BaseEntity, plus a nested DAO bound to table MS135_ClockOutRecord. Each accessor reads or writes
 * one key, so a key spelled here has to match the column names that the DAO's SQL resources
 * return. The DAO's lookups run SQL resources by id, and it saves through the base class's save
 * with this table name.
 */
package net.fentalio.vsfa.v108v.proof.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class ProofEntity extends BaseEntity {
    /**
     * Status codes held as two-digit strings; nothing in this class reads them.
     */
    public static final String PROOF_STATU_01 = "01";
    public static final String PROOF_STATU_02 = "02";
    public static final String PROOF_STATU_03 = "03";
    public static final String PROOF_STATU_04 = "04";
    public String getClockOutDate() {return getValue("ClockOutDate");}
    public void setClockOutDate(String value) {setValue("ClockOutDate", value);}

    public String getClockOutRuleID() {return getValue("ClockOutRuleID");}
    public void setClockOutRuleID(String value) {setValue("ClockOutRuleID", value);}

    public String getClockOutTime() {return getValue("ClockOutTime");}
    public void setClockOutTime(String value) {setValue("ClockOutTime", value);}

    public String getLAT() {return getValue("LAT");}
    public void setLAT(String value) {setValue("LAT", value);}

    public String getLNG() {return getValue("LNG");}
    public void setLNG(String value) {setValue("LNG", value);}

    public String getLocation() {return getValue("Location");}

    public void setLocation(String Location) {setValue("Location", Location);}

    public String getRemark() {return getValue("Remark");}
    public void setRemark(String value) {setValue("Remark", value);}

    /**
     * The only getter here that uses getValueNoNull; every other getter in this class uses
     * getValue.
     */
    public String getRuleTypeKey() {
        return getValueNoNull("RuleTypeKey");
    }

    public void setRuleTypeKey(String ruleTypeKey)
    {
        setValue("RuleTypeKey", ruleTypeKey);
    }

    public String getTID() {return getValue("TID");}
    public void setTID(String value) {setValue("TID", value);}

    /**
     * Accuracy, IsValid and PhoneModel can only be written here; no getter in this class reads
     * them back.
     */
    public void setAccuracy(String value)
    {
        setValue("Accuracy",value);
    }

    public void setIsValid(String value)
    {
        setValue("IsValid",value);
    }

    public void setPhoneModel(String value)
    {
        setValue("PhoneModel",value);
    }

    public static class Dao extends BaseEntityDao<ProofEntity> {
        public static final String table_name = "MS135_ClockOutRecord";
        public Dao(Context context) {
            super(context);
        }

        /**
         * Returns the first row for the given TID, or null when the result is null or empty; if
         * several rows match, only the first is kept.
         */
        public ProofEntity getClockOutByTid(String tid){
            List<ProofEntity> entities = this.getList(R.string.getClockOutByTid,tid);
           if (entities!=null&&!entities.isEmpty())
           {
               return entities.get(0);
           }
           else {
               return null;
           }
        }

        public List<ProofEntity> getLastProofInDataList() {
            return this.getList(R.string.getLastProofInDataList);
        }

        /**
         * Runs the getProofInDataList resource through getListByArgs, not getList as the method
         * above does, binding ruleId and then ruleTypeKey in that order.
         */
        public List<ProofEntity> getLastProofInDataListByRuleId(String ruleId, String ruleTypeKey) {
            return this.getListByArgs(R.string.getProofInDataList, ruleId,ruleTypeKey);
        }

        /**
         * Writes the entity to MS135_ClockOutRecord through the base save; table_name is what ties
         * this DAO to its table.
         */
        public void saveProofIn(ProofEntity item) {
            this.save(table_name, item);
        }

    }
}
