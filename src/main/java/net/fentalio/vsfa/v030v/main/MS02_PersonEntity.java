package net.fentalio.vsfa.v030v.main;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * The MS02_Person row under the name that later screens use: the same columns as
 * MS02_Person_Entity, plus the person's name and ID card that the ID-card screen edits.
 */
public class MS02_PersonEntity extends MS02_Person_Entity {

    public void setPersonName(String value) {
        setValue("PersonName", value);
    }

    public String getIDCard() {
        return getValueNoNull("IDCard");
    }

    public void setIDCard(String value) {
        setValue("IDCard", value);
    }

    public static class Dao extends BaseEntityDao<MS02_PersonEntity> {
        public Dao(Context context) {
            super(context);
        }

        public MS02_PersonEntity getPersonEntity(String TID) {
            List<MS02_PersonEntity> list = getList(R.string.getPersonList, new Object[]{TID});
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }

        public void save(MS02_PersonEntity entity) {
            save(MS02_Person_Entity.Dao.table_name, entity);
        }
    }
}
