/*
 * Maps rows of RS46_PersonOrg_Authorize, which link a person to an organization, through getters
 * that use getValueNoNull. The DAO's static methods take the logged-in person from
 * VSfaConfig.getLastLoginEntity(). They list the organizations granted to that person and add the
 * person's own organization to form the visible set.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class RS46_PersonOrg_AuthorizeEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS46_PersonOrg_Authorize";
    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    //对应的机构ID
    public String getOrgID() {
        return getValueNoNull("OrgID");
    }

    public void setOrgID(String orgId) {
        setValue("OrgID", orgId);
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public void setPersonID(String personId) {
        setValue("PersonID", personId);
    }

    public String getPersonTypeKey() {
        return getValueNoNull("PersonTypeKey");
    }

    public void setPersonTypeKey(String personTypeKey) {
        setValue("PersonTypeKey", personTypeKey);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public static class DAO extends BaseEntityDao<RS46_PersonOrg_AuthorizeEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * Appends the login's own OrgID only when it is absent, so it never appears twice. For
         * example, authorized [O2, O3] with own O1 gives [O2, O3, O1]. The list from
         * getAuthorizeOrgIdList must therefore accept add.
         */
        public static List<String> getAllVisibleOrgIdList() {//返回本人及授权的组织ID
            List<String> result = getAuthorizeOrgIdList();
            String orgID = VSfaConfig.getLastLoginEntity().getOrgID();
            if (!result.contains(orgID)) {
                result.add(orgID);
            }
            return result;
        }
        /**
         * Keeps only grants whose organization in MS03_Organization_MAIN_VIEW has IsDelete = 0 and
         * IsEnabled = 1. There is no DISTINCT, so repeated grant rows give repeated IDs.
         */
        public static List<String> getAuthorizeOrgIdList() {
            String query = "select R.OrgID\n" +
                    "from RS46_PersonOrg_Authorize R\n" +
                    "         inner join MS03_Organization_MAIN_VIEW Org\n" +
                    "                    On Org.IsDelete = 0\n" +
                    "                        and Org.IsEnabled = 1\n" +
                    "                        and Org.TID = r.OrgID\n" +
                    "where R.IsDelete = 0\n" +
                    "  and R.PersonID = ?1;";
            // ?1 is bound to the logged-in person's ID.
            return DBHelper.getStringList(DBHelper.getCursorByArgs(query, VSfaConfig.getLastLoginEntity().getPersonID()));
        }

    }

}
