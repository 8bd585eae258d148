package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

/**
 * 角色菜单: one menu of a role (MS05_Menu joined with RS03_Role_Menu). Every tile of the main screen
 * comes from these rows; MenuUrl is the menu's key.
 */
public class MenuConfig extends BaseEntity {

    public String getMenuID() {
        return getValueNoNull("MenuID");
    }

    public String getMenuName() {
        return getValueNoNull("MenuName");
    }

    public void setMenuName(String menuName) {
        setValue("MenuName", menuName);
    }

    public String getMenuUrl() {
        return getValueNoNull("MenuUrl");
    }

    public void setMenuUrl(String menuUrl) {
        setValue("MenuUrl", menuUrl);
    }

    public String getOperationKey() {
        return getValueNoNull("OperationKey");
    }

    public String getParentID() {
        return getValueNoNull("ParentID");
    }

    public String getSequence() {
        return getValueNoNull("Sequence");
    }

    public static class Dao extends BaseEntityDao<MenuConfig> {
        public Dao(Context context) {
            super(context);
        }

        /**
         * The enabled menus of the role, in the role's order.
         */
        public List<MenuConfig> getAllMenusForRole(String roleId) {
            return getListByArgs(R.string.sql_get_all_menus_for_role, TextUtils.valueOfNoNull(roleId));
        }

        /**
         * The same rows for the JML build, whose role menus carry no operation rights of their own.
         */
        public List<MenuConfig> getAllMenusForRoleJML(String roleId) {
            return getListByArgs(R.string.sql_get_all_menus_for_role, TextUtils.valueOfNoNull(roleId));
        }

        /**
         * The name of the menu with this key, or "" when there is none.
         */
        public static String getMenuNameByMenuUrl(String menuUrl) {
            return TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_get_menu_name_by_menu_url, TextUtils.valueOfNoNull(menuUrl)));
        }
    }
}
