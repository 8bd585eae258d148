/*
 * Holds one menu entry's display data, target class and arguments. It also resolves a screen title
 * from the "MenuName" argument passed to an Activity.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.Activity;
import android.os.Bundle;

import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.TextUtils;

public class MenuItem {

    public int NameResId = -1;
    public CharSequence Name;
    public int ImageResId = -1;
    public String ImageResUrl;

    public CharSequence Info;

    public CharSequence Info2;
    public int CornerMarkResId = -1;
    public Class<?> ClassType;
    public Bundle Args;
    public String MenuKey4Push;

    public static String EXTRA_KEY_STR_MENU_NAME = "MenuName";
    /**
     * Both overloads read "MenuName" from the Activity's arguments. If it is missing, empty or
     * only whitespace, they fall back to the given default: a plain string here, or the string
     * resource in the overload below.
     */
    public static CharSequence getMenuNameFromArgs(Activity context, String defaultNameValue) {
        String menuName = BundleHelper.getArgs(context).getString(MenuItem.EXTRA_KEY_STR_MENU_NAME);
        return TextUtils.isEmptyOrOnlyWhiteSpace(menuName) ? defaultNameValue : menuName;
    }
    public static CharSequence getMenuNameFromArgs(Activity context, int resId) {
        String menuName = BundleHelper.getArgs(context).getString(MenuItem.EXTRA_KEY_STR_MENU_NAME);
        return TextUtils.isEmptyOrOnlyWhiteSpace(menuName) ? context.getString(resId) : menuName;
    }
}
