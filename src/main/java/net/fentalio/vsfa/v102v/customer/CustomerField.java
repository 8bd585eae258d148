/*
 * Lists the column names of the MS07_Customer table: the nested DAO runs the SQL held in a string
 * resource with that table name as its only parameter, and each returned row exposes its "name"
 * column through getFieldName.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class CustomerField extends BaseEntity {
    public String getFieldName(){
        return getValue("name");
    }

    public static class CustomerFileDao extends BaseEntityDao<CustomerField> {

        public CustomerFileDao(Context context) {
            super(context);
        }

        public List<CustomerField> getFieldNames() {
            return getList(R.string.sql_get_table_fields, new Object[]{"MS07_Customer"});
        }
    }
}
