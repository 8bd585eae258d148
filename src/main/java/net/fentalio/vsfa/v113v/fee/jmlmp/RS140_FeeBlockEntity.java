package net.fentalio.vsfa.v113v.fee.jmlmp;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of RS140_FeeBlock: the block (片区) and dealer of a fee agreement.
 */
public class RS140_FeeBlockEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS140_FeeBlock";

    public void setTID(String value) { this.setValue("TID", value); }
    public void setBlockID(String value) { this.setValue("BlockID", value); }
    public void setFeeAgreementID(String value) { this.setValue("FeeAgreementID", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setPinXiangID(String value) { this.setValue("PinXiangID", value); }

    public static class DAO extends BaseEntityDao<RS140_FeeBlockEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The agreement's block as key (BlockID) and value (block name), or null. */
        public static KeyValueEntity getBlockIdAndNameByFeeId(String ms174Id) {
            return DBHelper.getKeyValueEntity(DBHelper.getCursorByArgs("SELECT R.BlockID, B.BlockName FROM RS140_FeeBlock AS R\n" +
                    "LEFT JOIN MS320_Block AS B ON B.TID = R.BlockID\n" +
                    "WHERE R.IsDelete = 0 AND R.FeeAgreementID = ?1 LIMIT 1", ms174Id));
        }

        public void save(RS140_FeeBlockEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<RS140_FeeBlockEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
