package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of RS154_SpecialFee_Fee: links an exclusive fee (MS355) to one of its agreements (MS174).
 */
public class RS154_SpecialFee_FeeEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS154_SpecialFee_Fee";

    public void setTID(String value) { this.setValue("TID", value); }
    public void setFeeAgreementID(String value) { this.setValue("FeeAgreementID", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setSpecialFeeID(String value) { this.setValue("SpecialFeeID", value); }

    public static class DAO extends BaseEntityDao<RS154_SpecialFee_FeeEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** Whether the agreement belongs to an exclusive (专属) fee. */
        public static boolean isSpecialFee(String ms174Id) {
            return DBHelper.getIntByArgs("SELECT COUNT(*) FROM RS154_SpecialFee_Fee WHERE IsDelete = 0 AND FeeAgreementID = ?1", ms174Id) > 0;
        }

        /** Soft-deletes the rows of the exclusive fee; returns their TIDs for the upload. */
        public static List<String> deleteByMs355Id(String ms355Id) {
            List<String> tidList = DBHelper.getStringList(DBHelper.getCursorByArgs("SELECT TID FROM RS154_SpecialFee_Fee WHERE IsDelete = 0 AND SpecialFeeID = ?1", ms355Id));
            DBHelper.execSQLByArgs("UPDATE RS154_SpecialFee_Fee SET IsDelete = 1 WHERE SpecialFeeID = ?1", ms355Id);
            return tidList;
        }

        public void save(RS154_SpecialFee_FeeEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<RS154_SpecialFee_FeeEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
