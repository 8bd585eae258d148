/*
 * Extends the list filter options with the selected person's account ID and name, stored as values
 * under fixed keys. Adds a query that gives the people available for that filter from the sale-put
 * table.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.sh2;

import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListFilterOptions;

public class JMLXLSBSH_ListFilterOptions extends JMLXLSB_ListFilterOptions {

    public String getPersonAccountId()
    {
        // getValueNoNull returns a non-null value for the key.
        return getValueNoNull("PersonAccountId");
    }

    public void setPersonAccountId(String personAccountId) {
        this.setValue("PersonAccountId",personAccountId);
    }

    public String getPersonAccountName()
    {
        return getValueNoNull("PersonAccountName");
    }

    public void setPersonAccountName(String personAccountName) {
        this.setValue("PersonAccountName",personAccountName);
    }

    /**
     * Grouping by PutPersonName gives one key-value row per name, ordered by name. The PutPersonID
     * column becomes the key and the name becomes the value.
     */
    public List<KeyValueEntity> getPersonList() {
        String sql = "SELECT DISTINCT\n" +
                "\tPutPersonID,\n" +
                "\tPutPersonName \n" +
                "FROM\n" +
                "\tMS214_SalePut \n" +
                "GROUP BY\n" +
                "\tPutPersonName \n" +
                "ORDER BY\n" +
                "\tPutPersonName";
        return DBHelper.getKeyValueEntityList(DBHelper.getCursor(sql, new Object[0]));
    }

}
