/*
 * Maps rows of the TS110_FeeAgreementPromotion table, which hold the display fee and promoter
 * details linked to a fee agreement through FeeAgreementID. Each accessor reads or writes one
 * named column in the base entity's value store, and the nested DAO loads a row by agreement id
 * and saves rows under the table name.
 */
package net.fentalio.vsfa.v113v.fee.smry;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

public class TS110_FeeAgreementPromotionEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS110_FeeAgreementPromotion";

    /**
     * Every value is kept as a string keyed by its column name; getters use getValueNoNull, and
     * callers format numbers themselves, for example with NumberUtils.getPrice.
     */
    public String getDisplayFee(){return getValueNoNull("DisplayFee");}
    public void setDisplayFee(String value){setValue("DisplayFee",value);}

    public String getFeeAgreementID(){return getValueNoNull("FeeAgreementID");}
    public void setFeeAgreementID(String value){setValue("FeeAgreementID",value);}

    public String getIsDelete(){return getValueNoNull("IsDelete");}
    public void setIsDelete(String value){setValue("IsDelete",value);}

    public String getPromoterCount(){return getValueNoNull("PromoterCount");}
    public void setPromoterCount(String value){setValue("PromoterCount",value);}

    public String getPromoterFees(){return getValueNoNull("PromoterFees");}
    public void setPromoterFees(String value){setValue("PromoterFees",value);}

    public String getPromoterName(){return getValueNoNull("PromoterName");}
    public void setPromoterName(String value){setValue("PromoterName",value);}

    @Deprecated
    public String getPromoterPhone(){return getValueNoNull("PromoterPhone");}
    @Deprecated
    public void setPromoterPhone(String value){setValue("PromoterPhone",value);}

    public String getTID(){return getValueNoNull("TID");}
    public void setTID(String value){setValue("TID",value);}

    public static class DAO extends BaseEntityDao<TS110_FeeAgreementPromotionEntity> {
        public DAO(Context context) {
            super(context);
        }

        public TS110_FeeAgreementPromotionEntity getByMS174ID(String ms174ID) {
            // Returns one row for the agreement id; the edit screen treats a null result as "no
            // promotion" and uses an empty entity.
            return getItemByArgs("SELECT * FROM TS110_FeeAgreementPromotion WHERE FeeAgreementID=?1", new String[]{ms174ID});
        }

        public void save(TS110_FeeAgreementPromotionEntity item){
            // Saves under TABLE_NAME, the same table that the lookup query names.
            super.save(TS110_FeeAgreementPromotionEntity.TABLE_NAME,item);
        }
    }
}
