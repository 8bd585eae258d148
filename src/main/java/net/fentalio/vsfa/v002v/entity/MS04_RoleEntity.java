/*
 * Wraps a role row whose fields are keyed string values in BaseEntity. DAO.getRoleList runs the
 * sql_get_roles resource query with lastOrgID as its only argument and returns the matching roles.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/// <summary>
/// 〈角色 MS04_Role〉
/// </summary>
public class MS04_RoleEntity extends BaseEntity {

    public static class DAO extends BaseEntityDao<MS04_RoleEntity> {
        public DAO(Context context) {
            super(context);
        }

        public List<MS04_RoleEntity> getRoleList(String lastOrgID){
            return super.getList(R.string.sql_get_roles,lastOrgID);
        }
    }

    /**
     * Unlike the organization entity, these getters use getValue rather than getValueNoNull, so
     * callers must handle whatever getValue returns for a missing column.
     */
    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getIsEnabled() {
        return getValue("IsEnabled");
    }

    public void setIsEnabled(String isEnabled) {
        setValue("IsEnabled", isEnabled);
    }

    /**
     * IsSystem comes back as raw text, and no typed flag helper exists here, so callers compare
     * the string themselves.
     */
    public String getIsSystem() {
        return getValue("IsSystem");
    }

    public void setIsSystem(String isSystem) {
        setValue("IsSystem", isSystem);
    }

    public String getRoleName() {
        return getValue("RoleName");
    }

    public void setRoleName(String roleName) {
        setValue("RoleName", roleName);
    }

    /**
     * Marked deprecated, while setRoleTypeKey below is not, so writing the key raises no
     * deprecation warning.
     */
    @Deprecated
    public String getRoleTypeKey() {
        return getValue("RoleTypeKey");
    }

    public void setRoleTypeKey(String roleTypeKey) {
        setValue("RoleTypeKey", roleTypeKey);
    }

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

}
