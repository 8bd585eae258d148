/*
 * Declares the TS69_FeePaymentDtl entity, which has no accessors of its own, together with a Dao
 * whose only operation saves a list into table_name and passes any exception on.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**费用凭证明细表
 */
public class TS69_FeePaymentDtlEntity extends BaseEntity
{
    public static class Dao extends BaseEntityDao<TS69_FeePaymentDtlEntity> {
        public static String table_name = "TS69_FeePaymentDtl";

        public Dao(Context context) {
            super(context);
        }

        public void save(List<TS69_FeePaymentDtlEntity> list) throws Exception {
            save(table_name, list);
        }
    }
}
