package net.fentalio.vsfa.v113v.fee.jmlmp;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of RS124_Block_Account: the block (片区) and dealer that an account belongs to.
 */
public class RS124_Block_AccountEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS124_Block_Account";

    public void setTID(String value) { this.setValue("TID", value); }

    public static class DAO extends BaseEntityDao<RS124_Block_AccountEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The current account's block as key (BlockID) and value (block name), or null. */
        public static KeyValueEntity getCurrentAccountBlockIdAndName() {
            return DBHelper.getKeyValueEntity(DBHelper.getCursorByArgs("SELECT R.BlockID, B.BlockName FROM RS124_Block_Account AS R\n" +
                    "INNER JOIN MS320_Block AS B ON B.TID = R.BlockID AND IFNULL(B.IsDelete, '0') = '0'\n" +
                    "WHERE R.IsDelete = 0 AND R.AccountID = ?1 LIMIT 1", VSfaConfig.getLastLoginEntity().getAccountID()));
        }

        /** The dealer of the current account's block as key (DealerID) and value (dealer name), or null. */
        public static KeyValueEntity getCurrentAccountBlockDealerIDAndName() {
            return DBHelper.getKeyValueEntity(DBHelper.getCursorByArgs("SELECT B.DealerID, C.CustomerName FROM RS124_Block_Account AS R\n" +
                    "INNER JOIN MS320_Block AS B ON B.TID = R.BlockID AND IFNULL(B.IsDelete, '0') = '0'\n" +
                    "INNER JOIN MS07_Customer AS C ON C.TID = B.DealerID\n" +
                    "WHERE R.IsDelete = 0 AND R.AccountID = ?1 LIMIT 1", VSfaConfig.getLastLoginEntity().getAccountID()));
        }

        /** The dealer ID of the current account's block, or "". */
        public static String getCurrentAccountBlockDealerID() {
            KeyValueEntity dealer = getCurrentAccountBlockDealerIDAndName();
            return dealer == null ? "" : dealer.getKey();
        }

        public void save(RS124_Block_AccountEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<RS124_Block_AccountEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
