package net.fentalio.vsfa.v100v.message;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * A key/value pair of the company's dictionary SCM04_LesseeKey.
 */
public class Scm04_Entity extends BaseEntity {

    public String getKey() {
        return getValue("CodeKey");
    }

    public String getValue() {
        return getValue("CodeValue");
    }

    public static class Dao extends BaseEntityDao<Scm04_Entity> {
        public Dao(Context context) {
            super(context);
        }

        public List<Scm04_Entity> getLessKeyList(String codeCategory) {
            return getListByArgs(R.string.sql_get_scm04_key_value_list, codeCategory);
        }
    }
}
