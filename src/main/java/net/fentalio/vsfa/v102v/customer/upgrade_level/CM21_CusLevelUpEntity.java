/*
 * Maps rows of the CM21_CusLevelUp table, which holds the upgrade conditions offered for each
 * customer level, to string getters and setters over BaseEntity's keyed values. The nested DAO's
 * static getList is what the upgrade screen calls once per level to build that level's condition
 * buttons.
 */
package net.fentalio.vsfa.v102v.customer.upgrade_level;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.TextUtils;

public class CM21_CusLevelUpEntity extends BaseEntity {
    public static final String TABLE_NAME = "CM21_CusLevelUp";

    public String getCustomerLevelKey() {
        return getValueNoNull("CustomerLevelKey");
    }

    public void setCustomerLevelKey(String customerLevelKey) {
        setValue("CustomerLevelKey", customerLevelKey);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getIsEnabled() {
        return getValueNoNull("IsEnabled");
    }

    public void setIsEnabled(String isEnabled) {
        setValue("IsEnabled", isEnabled);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String tID) {
        setValue("TID", tID);
    }

    public String getUpTag() {
        return getValueNoNull("UpTag");
    }

    public void setUpTag(String upTag) {
        setValue("UpTag", upTag);
    }



    public static class DAO extends BaseEntityDao<CM21_CusLevelUpEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * Returns the enabled, not-deleted conditions for one level, selecting TID and UpTag. A
         * null key becomes an empty string, so the bound parameter is never null. Sequence is cast
         * to an integer so that, for example, 10 sorts after 2 rather than before it as text
         * would.
         */
        public static List<KeyValueEntity> getList(String customerLevelKey){
            return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(
                    "SELECT TID,\n" +
                            "       UpTag\n" +
                            "FROM CM21_CusLevelUp\n" +
                            "WHERE IsDelete = 0\n" +
                            "  AND IsEnabled = 1\n" +
                            "  AND CustomerLevelKey = ?1\n" +
                            "ORDER BY CAST(Sequence AS INTEGER) ASC", new String[]{TextUtils.valueOfNoNull(customerLevelKey)}));
        }
    }
}
