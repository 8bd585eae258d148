/*
 * Parses a menu group JSON and decides whether it belongs at a given place. getMenuGroup asks for
 * top-level entries at a screen position, and the public getMenuGroupItem asks for children of a
 * parent key; both go through the private overload. That overload returns null when parsing fails,
 * the key is blank, or the position or parent does not match. Keys starting with "H5;" are handed
 * to MenuConfig4H5 with the part after the semicolon as its JSON. Other keys become an item
 * opening WebActivity named after the MenuConfig.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;
import android.os.Bundle;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class MenuConfig4Group {
    /**
     * Defaults to 3, the same position default MenuConfig4H5 uses.
     */
    public int position = 3;
    public String key;
    public String parent_key;
    public String icon_url;

    /**
     * 创建菜单组项
     * @param pos 要显示在哪个界面
     * @param context context
     * @param menuConfig 数据
     * @param json 数据
     * @return  菜单项对象
     */
    public static MenuItem getMenuGroup(int pos, Context context, MenuConfig menuConfig, String json) {
        return getMenuGroupItem(pos, context, menuConfig, json, null);
    }

    /**
     * 创建菜单项
     * @param context context
     * @param menuConfig 数据
     * @param json 数据
     * @param parentKey 父
     * @return 菜单项对象
     */
    public static MenuItem getMenuGroupItem(Context context, MenuConfig menuConfig, String json, String parentKey) {
        // pos is -1 here. It only matters when parentKey is blank, and then only entries whose
        // position is -1 match.
        return getMenuGroupItem(-1, context, menuConfig, json, parentKey);
    }

    private static MenuItem getMenuGroupItem(int pos, Context context, MenuConfig menuConfig, String json, String parentKey) {
        try {
            MenuConfig4Group menuConfig4Group = JsonUtils.fromJson(json, MenuConfig4Group.class);
            if (menuConfig4Group == null) return null;
            if (TextUtils.isEmptyOrOnlyWhiteSpace(menuConfig4Group.key)) return null;
            //未指定 parentKey 时，只显示位置相符且没有父Key的项
            if (TextUtils.isEmptyOrOnlyWhiteSpace(parentKey)) {
                if (menuConfig4Group.position != pos) return null;
                //指定了父Key的项不在此处显示
                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(menuConfig4Group.parent_key)) return null;
            } else { //指定了 parentKey 时，只显示父Key与之相同的项
                // parentKey is non-blank in this branch, so an entry with no parent_key never
                // matches a child lookup.
                if (!android.text.TextUtils.equals(parentKey, menuConfig4Group.parent_key)) return null;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(menuConfig4Group.key)) return null;
            //角标来自网络图片，因此预先下载该角标
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(menuConfig4Group.icon_url)) {
                // The icon download starts before the item is built, so it runs even if building
                // the item later throws.
                SyncServiceDwonCustomerImage.startDownloadImage(context, menuConfig4Group.icon_url);
            }

            String menuName;
            // The build flag decides the name: a DAO lookup by menu URL, or the name stored in
            // this MenuConfig.
            if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao){
                menuName = MenuConfig.Dao.getMenuNameByMenuUrl(menuConfig.getMenuUrl());
            }else{
                menuName = menuConfig.getMenuName();
            }

            if (menuConfig4Group.key.startsWith("H5;")) {
                // Element 1 of the split is used as the H5 JSON. For example, key "H5;{...}"
                // passes "{...}", and the H5 builder then applies its own checks.
                return MenuConfig4H5.getHtml5MenuGroupItem(context, menuName, TextUtils.fastSplit(';', menuConfig4Group.key)[1]);
            } else {
                MenuItem menuItem = new MenuItem();

                menuItem.Name = menuName;
                menuItem.ImageResId = R.drawable.ic_info_warning;
                menuItem.ClassType = WebActivity.class;
                // The menu URL serves as the push key that identifies this entry.
                menuItem.MenuKey4Push = menuConfig.getMenuUrl();
                menuItem.ImageResUrl = menuConfig4Group.icon_url;
                menuItem.Args = new Bundle();
                menuItem.Args.putString("title", String.valueOf(menuItem.Name));
                return menuItem;
            }
        } catch (Exception ex) {
            // The raw JSON is logged with the error, and null is returned just as for a
            // non-matching entry.
            LogEx.e("菜单组入口处理有异常", json, ex);
            return null;
        }
    }
}
