/*
 * Turns H5 menu JSON into a MenuItem that opens WebActivity with a resolved URL and display flags.
 * getHtml5MenuGroupItem is called from group parsing with a ready name; it skips the position
 * check and sets no push key. getHtml5MenuItem filters by position, takes its name from the
 * MenuConfig and uses the menu URL as push key. Both add flagged URLs to the shared WebH5Manager
 * list in dual-server mode, resolve content_url through ServerConfig, and start an icon download.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;
import android.os.Bundle;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.WebH5Manager;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

/**
 * H5时需要指定的额外参数
 */
public class MenuConfig4H5 {
    /**
     * Each int flag here means on only when it is 1; 0, the Java default when JSON omits it, means
     * off.
     */
    public int fullscreen;
    public int notitle;
    public int landscape;
    public int zoomControls;
    public String content_url;

    public String icon_url;
    /**
     * Only takes effect when the last login has dual-server mode enabled; see the checks below.
     */
    public int isTheOtherDomainH5;
    public int position = 3;//默认3

    /**
     * 创建界面报表项
     * @param context context
     * @param MenuName 目录
     * @param json 数据
     * @return 菜单项对象
     */
    public static MenuItem getHtml5MenuGroupItem(Context context, String MenuName, String json) {
        try {
            MenuConfig4H5 menuConfig4H5 = JsonUtils.fromJson(json, MenuConfig4H5.class);
            if (menuConfig4H5 == null) return null;
            if (TextUtils.isEmptyOrOnlyWhiteSpace(menuConfig4H5.content_url)) return null;
            // Checking contains first keeps the shared list free of duplicates. This runs before
            // the URL is resolved, so the URL is registered even if the item is dropped
            // afterwards.
            if (VSfaConfig.getLastLoginEntity().isEnabledDualServerMode() && menuConfig4H5.isTheOtherDomainH5 == 1 && !WebH5Manager.getVSfaH5List().contains(menuConfig4H5.content_url)) {
                WebH5Manager.getVSfaH5List().add(menuConfig4H5.content_url);
            }
            // Relative content_url values are resolved against the web service; a blank result
            // drops the item.
            String contentUrl = ServerConfig.getWebServiceUrl(menuConfig4H5.content_url, null);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(contentUrl)) return null;
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(menuConfig4H5.icon_url)) {
                SyncServiceDwonCustomerImage.startDownloadImage(context, menuConfig4H5.icon_url);
            }

            MenuItem menuItem = new MenuItem();

            menuItem.Name = MenuName;
            menuItem.ImageResId = R.drawable.ic_info_warning;
            menuItem.ClassType = WebActivity.class;
            // Group entries carry no push key, unlike those from getHtml5MenuItem.
            menuItem.MenuKey4Push = null;
            menuItem.ImageResUrl = menuConfig4H5.icon_url;
            menuItem.Args = new Bundle();
            // Carries the resolved URL, not the raw content_url from the JSON.
            menuItem.Args.putString("url", contentUrl);
            menuItem.Args.putString("title", String.valueOf(menuItem.Name));
            // These Bundle keys are literal text that must match what the reader of the Args looks
            // up exactly.
            menuItem.Args.putBoolean("是否启用全屏", menuConfig4H5.fullscreen == 1);
            menuItem.Args.putBoolean("是否隐藏标题栏", menuConfig4H5.notitle == 1);
            menuItem.Args.putBoolean("是否使用横屏显示", menuConfig4H5.landscape == 1);
            menuItem.Args.putBoolean("是否启用内置缩放控件", menuConfig4H5.zoomControls == 1);
            // True only when both dual-server mode and the entry's flag are on, the same condition
            // used to register the URL above.
            menuItem.Args.putBoolean("isTheOtherDomainH5", VSfaConfig.getLastLoginEntity().isEnabledDualServerMode() && menuConfig4H5.isTheOtherDomainH5 == 1);
            return menuItem;

        } catch (Exception ex) {
            LogEx.e("H5报表入口处理有异常", json, ex);
            return null;
        }
    }

    /**
     * 创建报表项
     * @param pos 要显示在哪个界面
     * @param menuConfig 数据
     * @param json 数据
     * @return 报表项对象
     */
    public static MenuItem getHtml5MenuItem(int pos, Context context, MenuConfig menuConfig, String json) {
        try {
            MenuConfig4H5 menuConfig4H5 = JsonUtils.fromJson(json, MenuConfig4H5.class);
            if (menuConfig4H5 == null) return null;
            // Position is checked first, so entries meant for other screens are skipped without
            // touching the URL list or starting downloads.
            if (menuConfig4H5.position != pos) return null;
            if (TextUtils.isEmptyOrOnlyWhiteSpace(menuConfig4H5.content_url)) return null;
            if (VSfaConfig.getLastLoginEntity().isEnabledDualServerMode() && menuConfig4H5.isTheOtherDomainH5 == 1 && !WebH5Manager.getVSfaH5List().contains(menuConfig4H5.content_url)) {
                WebH5Manager.getVSfaH5List().add(menuConfig4H5.content_url);
            }
            String contentUrl = ServerConfig.getWebServiceUrl(menuConfig4H5.content_url, null);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(contentUrl)) return null;
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(menuConfig4H5.icon_url)) {
                SyncServiceDwonCustomerImage.startDownloadImage(context, menuConfig4H5.icon_url);
            }

            MenuItem menuItem = new MenuItem();

            String menuName;
            // Same name choice as in MenuConfig4Group: a DAO lookup by menu URL under this build
            // flag, otherwise the stored menu name.
            if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao){
                menuName = MenuConfig.Dao.getMenuNameByMenuUrl(menuConfig.getMenuUrl());
            }else{
                menuName = menuConfig.getMenuName();
            }

            menuItem.Name = menuName;
            menuItem.ImageResId = R.drawable.ic_info_warning;
            menuItem.ClassType = WebActivity.class;
            // Unlike group entries, these items carry the menu URL as their push key.
            menuItem.MenuKey4Push = menuConfig.getMenuUrl();
            menuItem.ImageResUrl = menuConfig4H5.icon_url;
            menuItem.Args = new Bundle();
            menuItem.Args.putString("url", contentUrl);
            menuItem.Args.putString("title", String.valueOf(menuItem.Name));
            menuItem.Args.putBoolean("是否启用全屏", menuConfig4H5.fullscreen == 1);
            menuItem.Args.putBoolean("是否隐藏标题栏", menuConfig4H5.notitle == 1);
            menuItem.Args.putBoolean("是否使用横屏显示", menuConfig4H5.landscape == 1);
            menuItem.Args.putBoolean("是否启用内置缩放控件", menuConfig4H5.zoomControls == 1);
            menuItem.Args.putBoolean("isTheOtherDomainH5", VSfaConfig.getLastLoginEntity().isEnabledDualServerMode() && menuConfig4H5.isTheOtherDomainH5 == 1);
            return menuItem;

        } catch (Exception ex) {
            // Any exception, including one from a bad JSON, is logged with the JSON and turned
            // into null, so the entry is skipped.
            LogEx.e("H5报表入口处理有异常", json, ex);
            return null;
        }
    }
}
