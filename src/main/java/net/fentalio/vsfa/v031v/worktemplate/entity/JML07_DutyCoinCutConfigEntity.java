package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * How much of the duty-coin reward is cut when a visit scores below the customer's best (JML07_DutyCoinCutConfig).
 */
public class JML07_DutyCoinCutConfigEntity extends BaseEntity {

    public static final String TABLE_NAME = "JML07_DutyCoinCutConfig";

    public static class DAO extends BaseEntityDao<JML07_DutyCoinCutConfigEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The cut rate in percent for the logged-in person's duty, or null when none is set. */
        public static String getCutRate() {
            return DBHelper.getStringByArgs(R.string.sql_get_duty_coin_cut_rate, VSfaConfig.getLastLoginEntity().getPersonID());
        }
    }
}
