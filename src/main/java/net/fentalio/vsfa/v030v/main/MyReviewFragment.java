package net.fentalio.vsfa.v030v.main;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.MenuConfig;
import net.fentalio.vsfa.v002v.entity.MenuConfig4H5;
import net.fentalio.vsfa.v040v.review.ProductListActivity;
import net.fentalio.vsfa.v040v.review.RouteActivity;
import net.fentalio.vsfa.v040v.review.RouteSelectedModeActivity;
import net.fentalio.vsfa.v040v.review.VisitListActivity;
import net.fentalio.vsfa.v100v.message.MessageTypeListActivity;
import net.fentalio.vsfa.v105v.dailywork.review.DailyWorkListActivity;
import net.fentalio.vsfa.v109v.jmlb.v1.JMLCoinHomeActivity;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinHome4ChuBeiJinActivity;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinV2HomeActivity;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongListActivity;
import net.fentalio.vsfa.v110v.vehicle.summarizing.SummarizingListActivity;
import net.fentalio.vsfa.v116v.month_report.sh.JMLBSH_MonthReportListActivity;

/**
 * 类描述：我的考核Fragment
 */
public class MyReviewFragment extends MenuFirstBaseFragment {

    /**
     * Builds the menu for the current role. Each configured menu whose first ';' segment is a
     * known key becomes one tile, in the order the role's menus come back. Keys that match no
     * branch are skipped.
     */
    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> list = new ArrayList<>(7);
        for (net.fentalio.vsfa.v002v.entity.MenuConfig menuConfig : MenuPermissionConfig.getAllMenusForCurrentRole()) {
            // The key is the text before the first ';'. An empty URL splits to a single empty
            // segment, which matches no branch.
            String[] menuConfigs = menuConfig.getMenuUrl().split(";");

            if (menuConfigs[0].equals("SCP01")) {//产品考核

                // Tiles are cached by the target activity's class hash, so a rebuild reuses the
                // same tile object. refresh() finds the message tile by that same key, so the two
                // must stay in step.
                MenuItem menuItem = getMenuItemCachedOrNew(ProductListActivity.class.hashCode());
                menuItem.Name = menuConfig.getMenuName();
                menuItem.NameResId = R.string.label_review_Product;
                menuItem.ImageResId = R.drawable.ic_review_product;
                menuItem.ClassType = ProductListActivity.class;
                menuItem.MenuKey4Push = menuConfigs[0];
                list.add(menuItem);
            } else if (menuConfigs[0].equals("SBF01")) {// 拜访考核

                MenuItem menuItem = getMenuItemCachedOrNew(VisitListActivity.class.hashCode());
                menuItem.Name = menuConfig.getMenuName();
                menuItem.NameResId = R.string.label_review_Visit;
                menuItem.ImageResId = R.drawable.ic_review_visit;
                menuItem.ClassType = VisitListActivity.class;
                menuItem.MenuKey4Push = menuConfigs[0];
                list.add(menuItem);
            }else if (menuConfigs[0].equals("SXL01") ) { // 考核 线路

                MenuItem menuItem = getMenuItemCachedOrNew(RouteActivity.class.hashCode());
                menuItem.Name = menuConfig.getMenuName();
                menuItem.NameResId = R.string.label_review_Route;
                menuItem.ImageResId = R.drawable.ic_review_finance;
                menuItem.ClassType = RouteActivity.class;
                menuItem.MenuKey4Push = menuConfigs[0];
                list.add(menuItem);
            }else if (menuConfigs[0].equals("SXL02") ) { // 考核 线路

                MenuItem menuItem = getMenuItemCachedOrNew(RouteSelectedModeActivity.class.hashCode());
                menuItem.NameResId = R.string.label_review_Route;
                menuItem.ImageResId = R.drawable.ic_review_finance;
                menuItem.ClassType = RouteSelectedModeActivity.class;
                list.add(menuItem);
            }else if (menuConfigs[0].equals("MS01")) {  //消息
                MenuItem menuItem = getMenuItemCachedOrNew(MessageTypeListActivity.class.hashCode());
                menuItem.Name = menuConfig.getMenuName();
                menuItem.NameResId = R.string.title_message;
                menuItem.ImageResId  = R.drawable.ic_message;
                menuItem.ClassType = MessageTypeListActivity.class;
                menuItem.MenuKey4Push = menuConfigs[0];
                list.add(menuItem);

            } else if (menuConfigs[0].equals("HZJS")) { //车提货汇总
                MenuItem menuItem = getMenuItemCachedOrNew(SummarizingListActivity.class.hashCode());
                menuItem.Name = menuConfig.getMenuName();
                menuItem.NameResId = R.string.label_VehicleSummarizing;
                menuItem.ImageResId = R.drawable.ic_personal_absence;
                menuItem.ClassType = SummarizingListActivity.class;
                menuItem.MenuKey4Push = menuConfigs[0];
                list.add(menuItem);

            } else if (menuConfigs[0].equals("DJHC") ) { //车提货 供货回冲
                MenuItem menuItem = getMenuItemCachedOrNew(HongChongListActivity.class.hashCode());
                menuItem.Name = menuConfig.getMenuName();
                menuItem.NameResId = R.string.label_VehicleHongChong;
                menuItem.ImageResId = R.drawable.ic_personal_hongchong;
                menuItem.ClassType = HongChongListActivity.class;
                menuItem.MenuKey4Push = menuConfigs[0];
                list.add(menuItem);

            }else if (menuConfigs[0].equals("GZ02")) { // 日常工作

                MenuItem menuItem = getMenuItemCachedOrNew(DailyWorkListActivity.class.hashCode());
                // This tile's name comes from a lookup by the whole trimmed URL, not from the
                // menu's own name.
                menuItem.Name = net.fentalio.vsfa.v002v.entity.MenuConfig.Dao.getMenuNameByMenuUrl(menuConfig.getMenuUrl().trim());
                menuItem.NameResId = R.string.label_review_dailywork;
                menuItem.ImageResId  = R.drawable.ic_review_finance;
                menuItem.ClassType = DailyWorkListActivity.class;
                menuItem.MenuKey4Push = menuConfigs[0];
                list.add(menuItem);
            } else if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && menuConfigs[0].equals("JMLB02")) { // JML币v2

                MenuItem menuItem = getMenuItemCachedOrNew(JMLCoinV2HomeActivity.class.hashCode());
                menuItem.Name = menuConfig.getMenuName();
                menuItem.NameResId = R.string.label_work_jml_coin;
                menuItem.ImageResId = R.drawable.ic_coins;
                menuItem.ClassType = JMLCoinV2HomeActivity.class;
                menuItem.MenuKey4Push = menuConfigs[0];
                list.add(menuItem);
            } else if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && menuConfigs[0].equals("JMLB01")) { // JML币

                MenuItem menuItem = getMenuItemCachedOrNew(JMLCoinHomeActivity.class.hashCode());
                menuItem.Name = menuConfig.getMenuName();
                menuItem.NameResId = R.string.label_work_jml_coin;
                menuItem.ImageResId = R.drawable.ic_coins;
                menuItem.ClassType = JMLCoinHomeActivity.class;
                menuItem.MenuKey4Push = menuConfigs[0];
                list.add(menuItem);
            }else if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && menuConfigs[0].equals("JMLCHUBEIJIN")) { // JML币储备金

                MenuItem menuItem = getMenuItemCachedOrNew(JMLCoinHome4ChuBeiJinActivity.class.hashCode());
                menuItem.Name = menuConfig.getMenuName();
                menuItem.NameResId = R.string.jmlcoin_chubeijin_main_title;
                menuItem.ImageResId = R.drawable.ic_coins;
                menuItem.ClassType = JMLCoinHome4ChuBeiJinActivity.class;
                menuItem.MenuKey4Push = menuConfigs[0];
                list.add(menuItem);
            }else if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && menuConfigs[0].equals("JMLBYDSH")) { // 异动审核

                MenuItem menuItem = getMenuItemCachedOrNew(JMLBSH_MonthReportListActivity.class.hashCode());
                menuItem.NameResId = R.string.label_work_jml_coin_ydsh;
                menuItem.ImageResId = R.drawable.ic_pay_report;
                menuItem.ClassType = JMLBSH_MonthReportListActivity.class;
                list.add(menuItem);
            } else if (menuConfigs[0].equals("H5")) {
                // H5 menus need a second ';' segment, passed on as menuConfigs[1]. A URL with no
                // ';' throws here. A null result adds no tile.
                MenuItem menuItem = MenuConfig4H5.getHtml5MenuItem(3,
                        getActivity(),
                        menuConfig,
                        menuConfigs[1]);
                if (menuItem != null) {
                    list.add(menuItem);
                }
            }
        }

        return list;
    }

    @Override
    public int getTitleResId() {
        return R.string.label_MyReview;
    }

    /**
     * The badge is updated before refreshMenus() so the redraw shows the new Info and corner mark.
     */
    @Override
    public void refresh() {

        // Null when no message tile has been cached; the badge step is then skipped.
        MenuItem messageMenuItem = getMenuItemCachedOnly(MessageTypeListActivity.class.hashCode());
        if (messageMenuItem != null) {
            // A missing or non-numeric count falls back to 0.
            int unReadMessageNumber = Utils.obj2int(DBHelper.getScalar(R.string.getUnReadMessageNumber, new Object[]{getAccountID(), VSfaInnerClock.getCurrentDateTime4DB()}), 0);
            messageMenuItem.Info = getString(R.string.label_unread_msg_count, String.valueOf(unReadMessageNumber));
            // Any unread message turns the text red and adds the red dot. With none, -1 clears a
            // dot left from an earlier refresh.
            if (unReadMessageNumber > 0) {
                messageMenuItem.Info = Html.fromHtml("<font color='#ff0000'>" + messageMenuItem.Info + "</font>");
                messageMenuItem.CornerMarkResId = R.drawable.ic_menu_red_dot;
            } else {
                messageMenuItem.CornerMarkResId = -1;
            }
        }

        // The role list is reloaded from config on every refresh.
        mRoleAdapter.setOriginalItems(VSfaConfig.getSystemRole());
        mRoleAdapter.refresh();

        refreshMenus();
    }
}
