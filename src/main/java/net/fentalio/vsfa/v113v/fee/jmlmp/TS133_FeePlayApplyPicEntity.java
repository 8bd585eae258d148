package net.fentalio.vsfa.v113v.fee.jmlmp;

import android.content.Context;

import java.util.List;

import android.database.Cursor;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS133_FeePlayApplyPic: a proof photo of a fee payout.
 */
public class TS133_FeePlayApplyPicEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS133_FeePlayApplyPic";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getPhotoURL() { return this.getValueNoNull("PhotoURL"); }
    public void setFeePlayApplyID(String value) { this.setValue("FeePlayApplyID", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setPhotoURL(String value) { this.setValue("PhotoURL", value); }
    public void setSequence(String value) { this.setValue("Sequence", value); }

    public static class DAO extends BaseEntityDao<TS133_FeePlayApplyPicEntity> {
        public DAO(Context context) {
            super(context);
        }

        public List<TS133_FeePlayApplyPicEntity> getByMS311Tid(String ms311Id) {
            return getListByArgs("SELECT * FROM TS133_FeePlayApplyPic WHERE IsDelete = 0 AND FeePlayApplyID = ?1 ORDER BY CAST(Sequence AS INTEGER)", ms311Id);
        }

        /** Soft-deletes the rows of the payout; returns their TIDs for the upload. */
        public static List<String> deleteByMs311Id(String ms311Id) {
            List<String> tidList = DBHelper.getStringList(DBHelper.getCursorByArgs("SELECT TID FROM TS133_FeePlayApplyPic WHERE IsDelete = 0 AND FeePlayApplyID = ?1", ms311Id));
            DBHelper.execSQLByArgs("UPDATE TS133_FeePlayApplyPic SET IsDelete = 1 WHERE FeePlayApplyID = ?1", ms311Id);
            return tidList;
        }

        public void save(TS133_FeePlayApplyPicEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS133_FeePlayApplyPicEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
