package net.fentalio.vsfa.v113v.fee.jmlmp;

import android.content.Context;

import java.util.List;

import android.database.Cursor;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS132_FeePlayApplyFeeID: a payout line, linking the payout to an agreement.
 */
public class TS132_FeePlayApplyFeeIDEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS132_FeePlayApplyFeeID";

    public void setTID(String value) { this.setValue("TID", value); }
    public void setAmount(String value) { this.setValue("Amount", value); }
    public void setCount(String value) { this.setValue("Count", value); }
    public void setFeeAgreementID(String value) { this.setValue("FeeAgreementID", value); }
    public void setFeePlayApplyID(String value) { this.setValue("FeePlayApplyID", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setProductID(String value) { this.setValue("ProductID", value); }

    public static class DAO extends BaseEntityDao<TS132_FeePlayApplyFeeIDEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** Soft-deletes the rows of the payout; returns their TIDs for the upload. */
        public static List<String> deleteByMs311Id(String ms311Id) {
            List<String> tidList = DBHelper.getStringList(DBHelper.getCursorByArgs("SELECT TID FROM TS132_FeePlayApplyFeeID WHERE IsDelete = 0 AND FeePlayApplyID = ?1", ms311Id));
            DBHelper.execSQLByArgs("UPDATE TS132_FeePlayApplyFeeID SET IsDelete = 1 WHERE FeePlayApplyID = ?1", ms311Id);
            return tidList;
        }

        public void save(TS132_FeePlayApplyFeeIDEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS132_FeePlayApplyFeeIDEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
