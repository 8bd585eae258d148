package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS355_SpecialFee: the header of an exclusive (专属) fee agreement.
 */
public class MS355_SpecialFeeEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS355_SpecialFee";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getCustomerID() { return this.getValueNoNull("CustomerID"); }
    public String getFeeNumber() { return this.getValueNoNull("FeeNumber"); }
    public String getFeeStatus() { return this.getValueNoNull("FeeStatus"); }
    public void setCustomerID(String value) { this.setValue("CustomerID", value); }
    public void setFeeNumber(String value) { this.setValue("FeeNumber", value); }
    public void setFeeStatus(String value) { this.setValue("FeeStatus", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setSpecialType(String value) { this.setValue("SpecialType", value); }

    public static class DAO extends BaseEntityDao<MS355_SpecialFeeEntity> {
        public DAO(Context context) {
            super(context);
        }

        public MS355_SpecialFeeEntity getItemById(String ms355Id) {
            return getItemByArgs("SELECT * FROM MS355_SpecialFee WHERE TID = ?1", ms355Id);
        }

        /** Soft-deletes the rows of the exclusive fee; returns their TIDs for the upload. */
        public static List<String> deleteByMs355Id(String ms355Id) {
            List<String> tidList = DBHelper.getStringList(DBHelper.getCursorByArgs("SELECT TID FROM MS355_SpecialFee WHERE IsDelete = 0 AND TID = ?1", ms355Id));
            DBHelper.execSQLByArgs("UPDATE MS355_SpecialFee SET IsDelete = 1 WHERE TID = ?1", ms355Id);
            return tidList;
        }

        public void save(MS355_SpecialFeeEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS355_SpecialFeeEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
