/*
 * Declares the TS70_FeeExChangeDtl entity without accessors of its own. Its Dao only saves a list
 * into the table named by table_name and lets exceptions propagate.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**费用兑现凭证明细表
 */
public class TS70_FeeExChangeDtlEntity extends BaseEntity
{

    public static class Dao extends BaseEntityDao<TS70_FeeExChangeDtlEntity> {
        public static String table_name = "TS70_FeeExChangeDtl";

        public Dao(Context context) {
            super(context);
        }

        public void save(List<TS70_FeeExChangeDtlEntity> list) throws Exception {
            save(table_name, list);
        }
    }
}
