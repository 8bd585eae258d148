package net.fentalio.vsfa.v101v.attendance;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * A key and name of the system dictionary SCM03_SystemKey in the app's language: the leave
 * types and the business-trip types.
 */
public class SCM03_SystemKeyEntity extends BaseEntity {

    public String getKey() {
        return getValue("key");
    }

    public String getValue() {
        return getValue("va");
    }

    public static class DAO extends BaseEntityDao<SCM03_SystemKeyEntity> {
        public DAO(Context context) {
            super(context);
        }

        public List<SCM03_SystemKeyEntity> getVacationName() {
            return getList(R.string.getVacationName, VSfaConfig.getLanguageCode());
        }

        public List<SCM03_SystemKeyEntity> getOfficeName() {
            return getList(R.string.getOfficeName, VSfaConfig.getLanguageCode());
        }
    }
}
