package net.fentalio.vsfa.v109v.jmlb.table;

import android.content.Context;

import net.fentalio.framework.db.BaseEntityDao;

/**
 * 积分账户余额(v2, 下载): v1 的各列另加币种, 存在自己的表里。
 */
public class MS275_CoinAccountBalanceEntity extends MS146_CoinOwerBalanceEntity {
    public static final String TABLE_NAME = "MS275_CoinAccountBalance";

    public static class DAO extends BaseEntityDao<MS275_CoinAccountBalanceEntity> {
        public DAO(Context context) {
            super(context);
        }

        public MS275_CoinAccountBalanceEntity getByPersonID(String personID) {
            return getItemByArgs("select * from MS275_CoinAccountBalance where PersonID = ?;", personID);
        }
    }
}
