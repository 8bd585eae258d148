/*
 * Reads key and value pairs through two queries, one for vacation names and one for office names.
 * Each query is passed the current language code, so the names match the language set at call
 * time. Entries expose only getters.
 */
package net.fentalio.vsfa.v101v.attendance.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class Scm03_Entity extends BaseEntity {
    public String getKey() {
        return getValue("key");
    }

    public String getValue() {
        return getValue("va");
    }

    public static class Dao extends BaseEntityDao<Scm03_Entity> {

        public Dao(Context context) {
            super(context);
        }

        public List<Scm03_Entity> getVacationName() {
            return getList(R.string.getVacationName, VSfaConfig.getLanguageCode());
        }
        public List<Scm03_Entity> getOfficeName() {
            return getList(R.string.getOfficeName, VSfaConfig.getLanguageCode());
        }

    }
}
