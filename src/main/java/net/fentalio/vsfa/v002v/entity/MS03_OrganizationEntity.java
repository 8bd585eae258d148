/*
 * Wraps an organization row and answers organization queries with raw SQL through DBHelper,
 * binding arguments as ?1 and ?2 parameters. The getters use getValueNoNull, and the static
 * helpers wrap their results in TextUtils.valueOfNoNull. There are two getSelectedOrgName methods:
 * the top-level one reads the MS03_Organization table and skips deleted rows, while the DAO one
 * reads MS03_Organization_MAIN_VIEW with no IsDelete filter. isOrgManager checks the logged-in
 * person's type within the logged-in organization.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.TreeNode;

public class MS03_OrganizationEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS03_Organization";

    /**
     * 根据当前机构组织ID【TID】获取机构名称【OrgName】
     *
     * @param TID 机构组织ID【TID】
     * @return 返回机构名称【OrgName】
     */
    public static String getSelectedOrgName(String TID) {
        // Filters on IsDelete = 0 and takes at most one row with LIMIT 1, so duplicate TIDs
        // resolve to whichever matching row the database returns first.
        return TextUtils.valueOfNoNull(DBHelper.getStringByArgs("SELECT OrgName FROM " + TABLE_NAME + " WHERE IsDelete = 0 AND TID = ?1 LIMIT 1", new String[]{TID}));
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

    public String getOrgName() {
        return getValueNoNull("OrgName");
    }

    public void setOrgName(String orgName) {
        setValue("OrgName", orgName);
    }

    public String getOrgNumber() {
        return getValueNoNull("OrgNumber");
    }

    public void setOrgNumber(String orgNumber) {
        setValue("OrgNumber", orgNumber);
    }

    public String getOrgType() {
        return getValueNoNull("OrgType");
    }

    public void setOrgType(String orgType) {
        setValue("OrgType", orgType);
    }

    public String getParentID() {
        return getValueNoNull("ParentID");
    }

    public void setParentID(String parentID) {
        setValue("ParentID", parentID);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public static class DAO extends BaseEntityDao<MS03_OrganizationEntity> {
        public DAO(Context context) {
            super(context);
        }

        public static String getFullTreeNodePathDisplayString(String TID) {
            // The query selects ParentID and OrgName for one TID among rows that are neither
            // deleted nor disabled. It is handed to TreeNode together with the TID, so a TID whose
            // row fails those filters finds no match here.
            return TreeNode.getFullTreeNodePathDisplayString("SELECT ParentID, OrgName\nFROM MS03_Organization_MAIN_VIEW\nWHERE IsDelete = 0\n  and IsEnabled = 1\n  and TID = ?1;", TID);
        }

        public static String getSelectedOrgName(String TID) {
            // Reads the main view with only a TID filter and no LIMIT, unlike the top-level
            // getSelectedOrgName.
            return TextUtils.valueOfNoNull(DBHelper.getStringByArgs("SELECT OrgName FROM " + MS03_OrganizationEntity.TABLE_NAME + "_MAIN_VIEW" + " WHERE TID = ?1", new String[]{TID}));
        }
    }

    public static boolean isOrgManager() {
        // Binds the last login's OrgID as ?1 and its PersonID as ?2, and passes 0 as the obj2int
        // default.
        int personTypeKey = Utils.obj2int(DBHelper.getStringByArgs(
                "SELECT PersonTypeKey FROM RS01_Person_Org_MAIN_VIEW WHERE IsDelete = 0 AND OrgID = ?1 AND PersonID = ?2",
                new String[]{
                        VSfaConfig.getLastLoginEntity().getOrgID(),
                        VSfaConfig.getLastLoginEntity().getPersonID()
                }
        ), 0);
        // Only PersonTypeKey 1 counts as manager: "1" gives true, while "2" or the 0 default gives
        // false.
        return personTypeKey == 1;
    }
}
