/*
 * Wraps one person record as named fields read and written through BaseEntity's getValue and
 * setValue, with a nested Dao that looks up a person by TID and saves records to the MS02_Person
 * table.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class MS02_Person_Entity extends BaseEntity {

    public String getEmail() {
        return getValue("Email");
    }

    public void setEmail(String value) {
        setValue("Email", value);
    }


    public String getF11() {
        return getValue("F11");
    }

    public void setF11(String value) {
        setValue("F11", value);
    }


    /**
     * Unlike the other getters, reads through getValueNoNull.
     */
    public String getHeadImage() {
        return getValueNoNull("HeadImage");
    }

    public void setHeadImage(String value) {
        setValue("HeadImage", value);
    }


    public String getNiceName() {
        return getValue("NiceName");
    }

    public void setNiceName(String value) {
        setValue("NiceName", value);
    }


    /**
     * PersonName and TID are read-only here, as no setters are declared for them.
     */
    public String getPersonName() {
        return getValue("PersonName");
    }


    public String getPhone() {
        return getValue("Phone");
    }

    public void setPhone(String value) {
        setValue("Phone", value);
    }
    public String getTID() {
        return getValue("TID");
    }
    public static class Dao extends BaseEntityDao<MS02_Person_Entity>
    {
        public Dao(Context context) {
            super(context);
        }
        /**
         * Runs the query named by R.string.getPersonList with the TID as its sole parameter and
         * returns the first row, or null when the result is null or empty.
         */
        public MS02_Person_Entity getPersonEntity(String TID) {
            List<MS02_Person_Entity> list = getList(R.string.getPersonList,new Object[]{TID});
            if(list==null||list.isEmpty()){
                return null;
            }
            return list.get(0);
        }

        public static String table_name = "MS02_Person";

        public void save(MS02_Person_Entity entity){
            save(table_name, entity);
        }
    }

}
