/*
 * Represents RS11_Product_CustomerGroup rows with no typed accessors; its Dao only saves a whole
 * list into that table and turns any failure into an unchecked exception.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;

public class RS11_Product_CustomerGroupEntity extends BaseEntity {

    public static class Dao extends BaseEntityDao<RS11_Product_CustomerGroupEntity> {
        /**
         * The table name is kept on the Dao rather than the entity; save is its only user here.
         */
        public static final String tableName = "RS11_Product_CustomerGroup";

        public Dao(Context context) {
            super(context);
        }

        /**
         * Failures are logged as warnings and rethrown unchecked, so the caller learns when the
         * save fails.
         */
        public void save(List<RS11_Product_CustomerGroupEntity> list) {
            try {
                save(tableName, list);
            }catch (Exception ex){
                // The log tag is the entity's class name, written as a literal string.
                LogEx.w("RS11_Product_CustomerGroupEntity",ex);
                throw new RuntimeException(ex);
            }
        }
    }
}
