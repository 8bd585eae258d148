/*
 * Builds the "My Work" grid of menu tiles for the current role and checks taps on work-template
 * tiles before they open. getMenuItems assembles the list in a fixed order: clock-out proof rule
 * tiles, then one tile per work template of the role, then tiles for the role's permitted menu
 * URLs, then an optional finish-work tile. Tiles from getMenuItemCachedOrNew are keyed by the
 * target activity's class hash code, and refresh writes counts onto those same keyed items before
 * rebuilding. Each tile that needs attention gets a red corner dot and adds one to
 * mUnFinishWorkCount, whose running total is sent to a MainManagerActivity host. onResume resets
 * that counter and the cached list of templates worked today, and onItemClick runs
 * isWorkTemplateAndCanNotVisit before handing a tap to the base class.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.MS04_RoleEntity;
import net.fentalio.vsfa.v002v.entity.MenuConfig;
import net.fentalio.vsfa.v002v.entity.MenuConfig4Group;
import net.fentalio.vsfa.v002v.entity.MenuConfig4H5;
import net.fentalio.vsfa.v010v.login.SplashScreenActivity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v031v.worktemplate.type01.CustomerListPlanRouteActivity;
import net.fentalio.vsfa.v104v.work.RouteSelectedManager;
import net.fentalio.vsfa.v031v.worktemplate.type02.WorkBySelectRouteListActivity;
import net.fentalio.vsfa.v031v.worktemplate.type03.WorkBySelectCustomerActivity;
import net.fentalio.vsfa.v031v.worktemplate.type04.WorkType04MainVisitActivity;
import net.fentalio.vsfa.v031v.worktemplate.type05.WorkWithPersonActivity;
import net.fentalio.vsfa.v031v.worktemplate.type06.CustomerListNeedDeliveryActivity;
import net.fentalio.vsfa.v031v.worktemplate.type07.WorkType07Activity;
import net.fentalio.vsfa.v031v.worktemplate.type08.WorkType08MainVisitActivity;
import net.fentalio.vsfa.v031v.worktemplate.type09.WorkType09MainVisitActivity;
import net.fentalio.vsfa.v100v.message.MessageTypeListActivity;
import net.fentalio.vsfa.v101v.attendance.AttendanceMenuActivity;
import net.fentalio.vsfa.v101v.attendance.approval.LeaveApprovalListActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.PromotionAttendanceTodayRecordActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.PromotionAttendanceTodayRecordV2Activity;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleApprovalListActivity;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleV1Activity;
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleV2ListActivity;
import net.fentalio.vsfa.v102v.customer.approval.added.AddedApprovalListActivity;
import net.fentalio.vsfa.v102v.customer.approval.close.CloseApprovalListActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListInvalidActivity;
import net.fentalio.vsfa.v102v.customer.storelist.NearStoreListActivity;
import net.fentalio.vsfa.v103v.todayvisit.CustomerListFragment_RouteSelected;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity_Downloaded;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity_RouteSelected;
import net.fentalio.vsfa.v105v.dailywork.MenuListActivity;
import net.fentalio.vsfa.v108v.proof.WorkProofInListActivity;
import net.fentalio.vsfa.v108v.proof.WorkProofMenuActivity;
import net.fentalio.vsfa.v108v.proof.entity.CM14_ClockOutRuleEntity;
import net.fentalio.vsfa.v109v.jmlb.v1.JMLCoinHomeActivity;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinHome4ChuBeiJinActivity;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinV2HomeActivity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryTaskSelectOrderActivity;
import net.fentalio.vsfa.v110v.vehicle.hongchong.HongChongListActivity;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingListActivity;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderListActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.CustomerWarehouseListActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.SelectWareHouseActivity2;
import net.fentalio.vsfa.v110v.vehicle.stock.StockMenuActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.TakeStockActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.TakeStockActivityNew;
import net.fentalio.vsfa.v110v.vehicle.stock.report.ReceivingConfirmList4JXSActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.report.ReceivingConfirmListActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.report.ReportProductStockList4JXSActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.report.ReportProductStockListActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.report.SalesReportList4JXSActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.report.SalesReportListActivity;
import net.fentalio.vsfa.v110v.vehicle.summarizing.SummarizingListActivity;
import net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingListActivity;
import net.fentalio.vsfa.v111v.ordertask.OrderTaskListActivity;
import net.fentalio.vsfa.v112v.routemanage.RouteListActivity;
import net.fentalio.vsfa.v112v.routemanage.review.RouteReviewListActivity;
import net.fentalio.vsfa.v113v.fee.FeeManagerListActivity;
import net.fentalio.vsfa.v113v.fee.smry.audit01.FeeAudit01ListActivity;
import net.fentalio.vsfa.v113v.fee.smry.audit02.FeeAudit02ListActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.dandian.OrderListActivity_JML_XLSB;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.sh4jmljxs.JMLXLSBSH_ListActivity;
import net.fentalio.vsfa.v115v.jmlrxsb.JMLRXSBSH_ListActivity;
import net.fentalio.vsfa.v115v.jmlrxsb.JMLRXSB_ListActivity;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillListActivity;
import net.fentalio.vsfa.v117v.stock.approval.PurchaseAndStockInBillApprovalListActivity;
import net.fentalio.vsfa.v118v.money_report.MoneyReportActivity;
import net.fentalio.vsfa.v122v.account.add.AccountAddListActivity;
import net.fentalio.vsfa.v122v.account.approval.AccountAddApprovalListActivity;
import net.fentalio.vsfa.v124v.chuangyiduitou.ChuangYiDuiTouActivity;
import net.fentalio.vsfa.v125v.youjiangpaifa.YouJiangPaiFaListActivity;

/**
 * Relies on MenuFirstBaseFragment for the tile cache (getMenuItemCachedOrNew,
 * getMenuItemCachedOnly), refreshMenus, mGridViewAdapter, the title view and the role adapter used
 * below.
 */
public class MyWorkFragment extends MenuFirstBaseFragment {

    public static final String WORK_STATE_DIR_NAME = "workTemplate";
    /**
     * Running total of tiles flagged with a red dot during menu building and refresh; every
     * increment is pushed straight to the host's badge through showUnFinishWorkCount. In this file
     * only onResume sets it back to zero, so flagged tiles found by later rebuilds keep adding to
     * the same total until the next resume.
     */
    private int mUnFinishWorkCount;


    /**
     * Grid adapter that inflates work_grid_view_item and, on top of what the base getView fills
     * in, shows each tile's corner mark and its second info line (Info2). onCreateViewEx installs
     * it over the item list the base adapter already held.
     */
    protected static class GridViewAdapterEx extends MenuFirstBaseFragment.GridViewAdapter {
        public GridViewAdapterEx(Context context, List<MenuItem> dataSource) {
            super(context, R.layout.work_grid_view_item, dataSource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, MenuItem item) {
            // The base class inflates or reuses the row and fills the common fields; the extra
            // views are then found on the returned view, so the layout must contain
            // imgMenuDisabled and txvModuleInfo2.
            convertView = super.getView(position, convertView, parent, item);
            ImageView imgCornMark = convertView.findViewById(R.id.imgMenuDisabled);
            // CornerMarkResId of -1 is the "no mark" value used throughout this file; any other
            // value is shown as a drawable, such as the red dot for pending work or the disabled
            // icon for an excluded template. Grid rows are recycled, so both branches set
            // visibility explicitly; skipping the GONE branch would leave a previous tile's mark
            // on screen.
            if(item.CornerMarkResId==-1) {
                imgCornMark.setVisibility(View.GONE);
            }else{
                imgCornMark.setVisibility(View.VISIBLE);
                imgCornMark.setImageResource(item.CornerMarkResId);
            }
            // Info2 carries the optional daily self-score text from
            // getWorkTemplateMenuItem_initInfo2; setting it unconditionally, even when null,
            // clears text left on a recycled row.
            TextView txvInfo2 = convertView.findViewById(R.id.txvModuleInfo2);
            txvInfo2.setText(item.Info2);
            return convertView;
        }
    }

    /**
     * Created in onCreateViewEx and registered only between onResume and onPause.
     */
    private SyncDownImageCast mSyncDownBroadCast;

    /**
     * Local broadcast receiver for SyncServiceDwonCustomerImage's action; on each broadcast it
     * redraws the items already in the grid through the adapter and does not rebuild the menu
     * list.
     */
    public class SyncDownImageCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // mGridViewAdapter points at the GridViewAdapterEx set in onCreateViewEx, so the
            // redraw keeps corner marks and Info2.
            mGridViewAdapter.refresh();
        }
    }


    /**
     * Lets the base class build the view and its default grid adapter, then swaps in
     * GridViewAdapterEx over the same items so rows gain corner marks and Info2.
     */
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onResume registers this instance, so it must exist before the fragment resumes; creating
        // it here covers that.
        mSyncDownBroadCast = new SyncDownImageCast();
        View view =  super.onCreateViewEx(inflater,container,savedInstanceState);
        GridView gridView = (GridView) view.findViewById(R.id.gridView1);
        // Casts the base adapter on gridView1 to BaseAdapterEx<MenuItem>, which fails if the base
        // class installs another adapter type. Its original item list is passed to the new
        // adapter, and mGridViewAdapter is reassigned so later refresh calls, including the
        // broadcast receiver's, reach the extended adapter.
        mGridViewAdapter = new GridViewAdapterEx(getActivity(), ((BaseAdapterEx<MenuItem>) gridView.getAdapter()).getOriginaItems());
        gridView.setAdapter(mGridViewAdapter);
        return view;
    }

    /**
     * Writes live counts onto the customer and message tiles, updates the title for single or
     * multiple roles, and rebuilds the menu last so the rebuilt grid shows the new values.
     */
    @Override
    public void refresh() {
        // getMenuItemCachedOnly is looked up with the class hash code, the same key getMenuItems
        // uses for that tile; a null result means no such tile is cached (for example the role
        // lacks MD01), and then nothing is written.
        MenuItem itemCustomer = getMenuItemCachedOnly(CustomerListActivity.class.hashCode());
        if (itemCustomer != null) {
            itemCustomer.Info = getString(R.string.label_customer_count, DBHelper.getScalar(R.string.sql_get_customer_count));
        }
        MenuItem itemMsg = getMenuItemCachedOnly(MessageTypeListActivity.class.hashCode());
        if (itemMsg != null) {
            // Unread count for the logged-in account at the inner clock's current date-time,
            // converted by obj2int with 0 as the fallback.
            int currentCount = Utils.obj2int(DBHelper.getScalar(R.string.getUnReadMessageNumber,getAccountID(), VSfaInnerClock.getCurrentDateTime4DB()),0);
            itemMsg.Info = getString(R.string.label_unread_msg_count, String.valueOf(currentCount));
            // Example: 3 unread turns the text red, shows the red dot and adds one to the badge; 0
            // clears the dot and leaves the text plain.
            if (currentCount > 0) {
                itemMsg.Info = Html.fromHtml("<font color='#ff0000'>"+itemMsg.Info+"</font>");
                itemMsg.CornerMarkResId = R.drawable.ic_menu_red_dot;
                // Because the increment sits inside the call, the counter only grows while the
                // fragment is attached to an activity.
                if(getActivity()!= null) {
                    showUnFinishWorkCount(++mUnFinishWorkCount);
                }
            } else {
                itemMsg.CornerMarkResId = -1;
            }
        }

        List<MS04_RoleEntity> systemAllRoleList = VSfaConfig.getSystemRole();
        if(systemAllRoleList.size() == 1) {//没有多个角色就不显示右侧的提示。
            txvTitle.setText("工作");
            txvTitle.setCompoundDrawables(null, null, null, null);
            // With a single role the role list is emptied and redrawn, so nothing is offered for
            // switching; with several roles the full list is loaded and the right-hand drawable
            // hints at it.
            mRoleAdapter.setOriginalItems(null);
            mRoleAdapter.refresh();
        }else {
            txvTitle.setCompoundDrawables(null, null, rightDrawable, null);
            mRoleAdapter.setOriginalItems(systemAllRoleList);
            mRoleAdapter.refresh();
        }

        // Runs after the cached tiles above have new Info and corner marks, so the rebuild uses
        // those values.
        refreshMenus();
    }


    /**
     * Returns the tiles in a fixed order: clock-out proof rules, the current role's work templates
     * in the order the DAO returns them, the menus derived from the role's menu configs, then the
     * finish-work tile when the build or the role calls for it. Building a tile can also raise the
     * badge count through its status checks.
     */
    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> menuItemList = new ArrayList<MenuItem>(getMenuItems_getClockOutRuleList());
        // The template list is kept in a local because the finish-work check further down inspects
        // the same templates.
        List<MS137_WorkTemplateEntity> workTemplateList = new MS137_WorkTemplateEntity.DAO(getActivity()).getCurrentRoleWorkTemplateList();
        for (MS137_WorkTemplateEntity workTemplateItem : workTemplateList) {
            menuItemList.add(getWorkTemplateMenuItem(workTemplateItem));
        }

        // First-match flags: several menu URLs share each of the KQ, ZC and CK prefixes but fold
        // into a single attendance, vehicle-loading or stock tile. Example: a role with KQ01 and
        // KQ02 gets one attendance tile from KQ01; KQ02 then matches none of the remaining
        // branches and adds nothing.
        boolean needSignIn = true,
                needShowMenuVehicle = true,
                needShowMenuStock = true;
        // URLs are tested in this if/else order, so the first matching branch wins and an
        // unmatched URL adds nothing. Most branches take a keyed item from getMenuItemCachedOrNew
        // and overwrite its name, string resource, icon, target class and MenuKey4Push before
        // appending it.
        for (MenuConfig configItem : MenuPermissionConfig.getAllMenusForCurrentRole()) {
            String menuUrl = configItem.getMenuUrl();
            MenuItem  menuItem;
            // HPHK reopens the splash screen, with IsNeedShowEmptyTip set to true in its
            // arguments.
            if(menuUrl.equals("HPHK")){
                menuItem = getMenuItemCachedOrNew(SplashScreenActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_reshow_splash;
                menuItem.ImageResId = R.drawable.ic_learn;
                menuItem.ClassType = SplashScreenActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItem.Args = new Bundle();
                menuItem.Args.putBoolean("IsNeedShowEmptyTip",true);
                menuItemList.add(menuItem);
            }
            else if(needSignIn && menuUrl.startsWith("KQ")){
                needSignIn = false;
                menuItem = getMenuItemCachedOrNew(AttendanceMenuActivity.class.hashCode());
                menuItem.Name= MenuConfig.Dao.getMenuNameByMenuUrl("KQGL");
                menuItem.NameResId = R.string.title_attendance;
                menuItem.ImageResId = R.drawable.ic_attendance;
                menuItem.ClassType = AttendanceMenuActivity.class;
                menuItem.MenuKey4Push = "KQ";
                menuItemList.add(menuItem);
            }else if(needShowMenuVehicle && menuUrl.startsWith("ZC")){
                needShowMenuVehicle  = false;

                menuItem = getMenuItemCachedOrNew(LoadingListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_VehicleLoading;
                menuItem.ImageResId = R.drawable.ic_vehicle_loading;
                menuItem.ClassType = LoadingListActivity.class;
                menuItem.MenuKey4Push = "ZC";
                menuItemList.add(menuItem);
            }else if(menuUrl.equals("XC01")) {
                menuItem = getMenuItemCachedOrNew(UnloadingListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_VehicleUnLoading;
                menuItem.ImageResId = R.drawable.ic_vehicle_unloading;
                menuItem.ClassType = UnloadingListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }else if("XC02".equals(menuUrl) || "PD_ALL".equals(menuUrl)){
                Bundle bundle = new Bundle();
                bundle.putBoolean("是否包含车辆仓库key","PD_ALL".equals(menuUrl));
                if(CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableTakeStockActivityNew", true)) {
                    bundle.putString("跳转到下一个类的key", TakeStockActivityNew.class.getName());
                }else{
                    bundle.putString("跳转到下一个类的key", TakeStockActivity.class.getName());
                }

                // Both URLs use SelectWareHouseActivity2's hash code as key, so they write to the
                // same tile object.
                menuItem = getMenuItemCachedOrNew(SelectWareHouseActivity2.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_TakeGoodInventory;
                menuItem.ImageResId = R.drawable.ic_take_good_inventory;
                menuItem.Args = bundle;
                menuItem.ClassType = SelectWareHouseActivity2.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(needShowMenuStock && menuUrl.startsWith("CK")){
                needShowMenuStock = false;
                menuItem = getMenuItemCachedOrNew(StockMenuActivity.class.hashCode());
                menuItem.Name= MenuConfig.Dao.getMenuNameByMenuUrl("CKGL");
                menuItem.NameResId = R.string.label_Stock;
                menuItem.ImageResId = R.drawable.ic_stock;
                menuItem.ClassType = StockMenuActivity.class;
                menuItem.MenuKey4Push = "CK";
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("MNLSXSL") || menuUrl.equals("LXPS")){
                // Without a route selected today, route selection is shown first
                Class classType = TodayVisitManagerActivity_RouteSelected.class;
                // The no-route target is written with its full package because it is a different
                // class from the imported type02 WorkBySelectRouteListActivity. Since the cache
                // key is the chosen class's hash code, the tile object changes once a route is
                // selected for today or the selection is cleared.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(CustomerListFragment_RouteSelected.getState().getTodaySelectedRouteId())){
                    classType = net.fentalio.vsfa.v103v.todayvisit.WorkBySelectRouteListActivity.class;
                }
                menuItem = getMenuItemCachedOrNew(classType.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.title_SelectedRouteVisit;
                menuItem.ImageResId = R.drawable.ic_sxbf;
                menuItem.ClassType = classType;
                menuItem.MenuKey4Push = menuUrl;

                // MNLSXSL and LXPS produce the same key, so the contains check stops a role that
                // holds both from listing that tile twice.
                if(!menuItemList.contains(menuItem)) {
                    menuItemList.add(menuItem);
                }
            }
            else if(menuUrl.equals("BF01") || menuUrl.equals("JRPS")){
                // In the FangXiao build this branch adds no tile: continue moves on to the next
                // config item.
                if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao){
                    continue;
                }

                menuItem = getMenuItemCachedOrNew(TodayVisitManagerActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.title_TodayVisit;
                menuItem.ImageResId = R.drawable.ic_today_visit;
                menuItem.ClassType = TodayVisitManagerActivity.class;
                menuItem.MenuKey4Push = menuUrl;

                // BF01 and JRPS share the TodayVisitManagerActivity key, so the contains check
                // keeps the tile single when the role holds both.
                if(!menuItemList.contains(menuItem)) {
                    menuItemList.add(menuItem);
                }
            }
            else if(menuUrl.equals("MD01")){
                menuItem = getMenuItemCachedOrNew(CustomerListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_Customer;
                menuItem.ImageResId = R.drawable.ic_customer;
                menuItem.ClassType = CustomerListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("MD02")){
                menuItem = getMenuItemCachedOrNew(CustomerListInvalidActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.title_invalid_customer_list;
                menuItem.ImageResId = R.drawable.ic_bdsp;
                menuItem.ClassType = CustomerListInvalidActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("GZ01")){
                menuItem = getMenuItemCachedOrNew(MenuListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_DailyWork;
                menuItem.ImageResId = R.drawable.ic_personal_absence;
                menuItem.ClassType = MenuListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("SDD01")){
                menuItem = getMenuItemCachedOrNew(VehicleOrderListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_manager_Order;
                menuItem.ImageResId = R.drawable.ic_review_order;
                menuItem.ClassType = VehicleOrderListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(!BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && menuUrl.equals("MS01")){
                menuItem = getMenuItemCachedOrNew(MessageTypeListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.title_message;
                menuItem.ImageResId = R.drawable.ic_message;
                menuItem.ClassType = MessageTypeListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("FEE01")){
                menuItem = getMenuItemCachedOrNew(FeeManagerListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_manager_fee;
                menuItem.ImageResId = R.drawable.ic_review_order;
                // JMLYP has its own fee list (the generic one's FeeInitFactory refuses that mode).
                menuItem.ClassType = "JMLYP".equals(CM01_LesseeCM.getFeeMode()) ? net.fentalio.vsfa.v113v.fee.jmlyp.FeeManagerListActivity.class : FeeManagerListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("FEE_Audit01")){
                menuItem = getMenuItemCachedOrNew(FeeAudit01ListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_manager_fee;
                menuItem.ImageResId = R.drawable.ic_personal_absence;
                menuItem.ClassType = FeeAudit01ListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("FEE_Audit02")){
                menuItem = getMenuItemCachedOrNew(FeeAudit02ListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_manager_fee;
                menuItem.ImageResId = R.drawable.ic_review_order;
                menuItem.ClassType = FeeAudit02ListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("KHYH01")){
                menuItem = getMenuItemCachedOrNew(CustomerWarehouseListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_qiankuanyuhuo;
                menuItem.ImageResId = R.drawable.ic_qiankuanyuhuo;
                menuItem.ClassType = CustomerWarehouseListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.startsWith("PSRW")){
                // Prefix test: a URL starting with PSRW01 gives the warehouse-operator delivery
                // tile (isWarehouseOperator '1'), one starting with PSRW02 gives the own-delivery
                // tile. Any other PSRW URL is taken by this branch yet adds nothing, so no later
                // branch sees it.
                if(menuUrl.startsWith("PSRW01")){
                    menuItem = getMenuItemCachedOrNew(DeliveryTaskSelectOrderActivity.class.hashCode());
                    menuItem.Name= configItem.getMenuName();
                    menuItem.NameResId = R.string.label_delivery_task_admin;
                    menuItem.ImageResId = R.drawable.ic_loading_administrators;
                    menuItem.ClassType = DeliveryTaskSelectOrderActivity.class;
                    menuItem.MenuKey4Push = menuUrl;
                    Bundle bundle =  new Bundle();
                    bundle.putChar("isWarehouseOperator", '1');
                    menuItem.Args = bundle;
                    menuItemList.add(menuItem);
                }else if(menuUrl.startsWith("PSRW02")){
                    // Same target class as the PSRW01 tile, so the key is offset by one to keep a
                    // separate item; this branch sets no Args, so the operator flag is not passed.
                    menuItem = getMenuItemCachedOrNew(DeliveryTaskSelectOrderActivity.class.hashCode()+1);
                    menuItem.Name= configItem.getMenuName();
                    menuItem.NameResId = R.string.label_delivery_task_self;
                    menuItem.ImageResId = R.drawable.ic_loading_own;
                    menuItem.ClassType = DeliveryTaskSelectOrderActivity.class;
                    menuItem.MenuKey4Push = menuUrl;
                    menuItemList.add(menuItem);
                }
            }
            else if(menuUrl.equals("DPSRW")){
                menuItem = getMenuItemCachedOrNew(OrderTaskListActivity.class.hashCode()+1);
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_delivery_task;
                menuItem.ImageResId = R.drawable.ic_loading_own;
                menuItem.ClassType = OrderTaskListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("MNZGJH")){
                menuItem = getMenuItemCachedOrNew(TodayVisitManagerActivity_Downloaded.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_ZhuGuanJianHe;
                menuItem.ImageResId = R.drawable.ic_bfjh;
                menuItem.ClassType = TodayVisitManagerActivity_Downloaded.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("PBJH") || menuUrl.equals("PBJHV2")){
                // PBJHV2, or PBJH when the last login entity is made for SMRY brands, opens
                // ScheduleV2ListActivity; otherwise PBJH opens ScheduleV1Activity. The cache key
                // follows the chosen class.
                Class classType = menuUrl.equals("PBJHV2") || VSfaConfig.getLastLoginEntity().isMadeForBrandsSMRY() ? ScheduleV2ListActivity.class : ScheduleV1Activity.class;
                menuItem = getMenuItemCachedOrNew(classType.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.title_work_schedule;
                menuItem.ImageResId = R.drawable.ic_schedule;
                menuItem.ClassType = classType;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("PBSH")){
                menuItem = getMenuItemCachedOrNew(ScheduleApprovalListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.title_work_schedule_approval;
                menuItem.ImageResId = R.drawable.ic_take_good_inventory;
                menuItem.ClassType = ScheduleApprovalListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("CXYKQ02") || (menuUrl.equals("CXYKQ") && BuildConfig.IS_DEV_FOR_LH)){
                menuItem = getMenuItemCachedOrNew(PromotionAttendanceTodayRecordV2Activity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.title_promotion_attendance;
                menuItem.ImageResId = R.drawable.ic_promotion_attendance;
                menuItem.ClassType = PromotionAttendanceTodayRecordV2Activity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("CXYKQ")){
                menuItem = getMenuItemCachedOrNew(PromotionAttendanceTodayRecordActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.title_promotion_attendance;
                menuItem.ImageResId = R.drawable.ic_promotion_attendance;
                menuItem.ClassType = PromotionAttendanceTodayRecordActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("MDLB")){
                menuItem = getMenuItemCachedOrNew(NearStoreListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_text_CustomerList;
                menuItem.ImageResId = R.drawable.ic_promotion_attendance;
                menuItem.ClassType = NearStoreListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("QJSP")){
                menuItem = getMenuItemCachedOrNew(LeaveApprovalListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.title_leave_approval;
                menuItem.ImageResId = R.drawable.ic_qjsp;
                menuItem.ClassType = LeaveApprovalListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("MDSP")){
                menuItem = getMenuItemCachedOrNew(AddedApprovalListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.title_customer_added_approval;
                menuItem.ImageResId = R.drawable.ic_mdsp;
                menuItem.ClassType = AddedApprovalListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("BDSP")){
                menuItem = getMenuItemCachedOrNew(CloseApprovalListActivity.class.hashCode());
                menuItem.Name = configItem.getMenuName();
                menuItem.NameResId = R.string.title_customer_close_approval;
                menuItem.ImageResId = R.drawable.ic_bdsp;
                menuItem.ClassType = CloseApprovalListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("LXSQ")){
                menuItem = getMenuItemCachedOrNew(RouteListActivity.class.hashCode());
                menuItem.Name = configItem.getMenuName();
                menuItem.NameResId = R.string.text_label_RouteManage;
                menuItem.ImageResId = R.drawable.ic_lxsq;
                menuItem.ClassType = RouteListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("LXSH")){
                menuItem = getMenuItemCachedOrNew(RouteReviewListActivity.class.hashCode());
                menuItem.Name = configItem.getMenuName();
                menuItem.NameResId = R.string.text_label_lxsh;
                menuItem.ImageResId = R.drawable.ic_lxsh;
                menuItem.ClassType = RouteReviewListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("HZJS") && !CM01_LesseeCM.getRadioButtonSequence().contains("3")){
                menuItem = getMenuItemCachedOrNew(SummarizingListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_VehicleSummarizing;
                menuItem.ImageResId = R.drawable.ic_personal_absence;
                menuItem.ClassType = SummarizingListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("DJHC") && !CM01_LesseeCM.getRadioButtonSequence().contains("3")){
                menuItem = getMenuItemCachedOrNew(HongChongListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_VehicleHongChong;
                menuItem.ImageResId = R.drawable.ic_personal_hongchong;
                menuItem.ClassType = HongChongListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("KCTB")){
                menuItem = getMenuItemCachedOrNew(ReportProductStockListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_CustomerStockReport;
                menuItem.ImageResId = R.drawable.ic_report_product_stock;
                menuItem.ClassType = ReportProductStockListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("KCTB_JXS")){
                menuItem = getMenuItemCachedOrNew(ReportProductStockList4JXSActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_CustomerStockReport4JXS;
                menuItem.ImageResId = R.drawable.ic_report_product_stock;
                menuItem.ClassType = ReportProductStockList4JXSActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("SHQR")){
                menuItem = getMenuItemCachedOrNew(ReceivingConfirmListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_ReceivingConfirm;
                menuItem.ImageResId = R.drawable.ic_unloading_discharged;
                menuItem.ClassType = ReceivingConfirmListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("SHQR_JXS")){
                menuItem = getMenuItemCachedOrNew(ReceivingConfirmList4JXSActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_ReceivingConfirm4JXS;
                menuItem.ImageResId = R.drawable.ic_unloading_discharged;
                menuItem.ClassType = ReceivingConfirmList4JXSActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("XLTB")){
                menuItem = getMenuItemCachedOrNew(SalesReportListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_SalesReport;
                menuItem.ImageResId = R.drawable.ic_receiving_confirm;
                menuItem.ClassType = SalesReportListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("XLTB_JXS")){
                menuItem = getMenuItemCachedOrNew(SalesReportList4JXSActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_SalesReport4JXS;
                menuItem.ImageResId = R.drawable.ic_receiving_confirm;
                menuItem.ClassType = SalesReportList4JXSActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("TCJ")){
                // Unlike the neighbouring branches, this one does not copy the config's menu name
                // onto the tile; only the string resource is set.
                menuItem = getMenuItemCachedOrNew(MoneyReportActivity.class.hashCode());
                menuItem.NameResId = R.string.label_tcj;
                menuItem.ImageResId = R.drawable.ic_tcj;
                menuItem.ClassType = MoneyReportActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("GZJZ01")){
                menuItem = getMenuItemCachedOrNew(WorkProofMenuActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_work_proof;
                menuItem.ImageResId = R.drawable.ic_work_proof;
                menuItem.ClassType = WorkProofMenuActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("CGRK01")){
                menuItem = getMenuItemCachedOrNew(PurchaseAndStockInBillListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_purchase_stock_in_list;
                menuItem.ImageResId = R.drawable.ic_qiankuanyuhuo;
                menuItem.ClassType = PurchaseAndStockInBillListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("CGRK01_SH")){
                menuItem = getMenuItemCachedOrNew(PurchaseAndStockInBillApprovalListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_purchase_stock_in_list_sh;
                menuItem.ImageResId = R.drawable.ic_sign_out;
                menuItem.ClassType = PurchaseAndStockInBillApprovalListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("GZJZ02_CL")){
                // A new, unkeyed MenuItem with no MenuKey4Push: it reuses WorkProofMenuActivity
                // and sets a boolean argument asking it to open its vehicle proof module directly.
                menuItem = new MenuItem();
                menuItem.NameResId = R.string.label_work_proof_cl;
                menuItem.Name= configItem.getMenuName();
                menuItem.ImageResId = R.drawable.ic_loading_own;
                menuItem.ClassType = WorkProofMenuActivity.class;
                menuItem.Args = new Bundle();
                menuItem.Args.putBoolean("是否自动打开车辆举证模块", true);
                menuItemList.add(menuItem);
            }
            else if(!BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && menuUrl.equals("JMLB02")){
                menuItem = getMenuItemCachedOrNew(JMLCoinV2HomeActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_work_jml_coin;
                menuItem.ImageResId = R.drawable.ic_coins;
                menuItem.ClassType = JMLCoinV2HomeActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(!BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && menuUrl.equals("JMLB01")){
                menuItem = getMenuItemCachedOrNew(JMLCoinHomeActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_work_jml_coin;
                menuItem.ImageResId = R.drawable.ic_coins;
                menuItem.ClassType = JMLCoinHomeActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(!BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && menuUrl.equals("JMLCHUBEIJIN")){
                menuItem = getMenuItemCachedOrNew(JMLCoinHome4ChuBeiJinActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.jmlcoin_chubeijin_main_title;
                menuItem.ImageResId = R.drawable.ic_coins;
                menuItem.ClassType = JMLCoinHome4ChuBeiJinActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("JMLXLSB")){
                menuItem = getMenuItemCachedOrNew(JMLXLSB_ListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_work_jml_xlsb;
                menuItem.ImageResId = R.drawable.ic_personal_absence;
                menuItem.ClassType = JMLXLSB_ListActivity.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("JMLXLSH")){
                // In the JMLJXS build JMLXLSH opens the sh4jmljxs review list; otherwise it opens
                // the sh2 list of the same simple name with a different label, each keyed by its
                // own class hash code.
                if(BuildConfig.IS_DEV_FOR_JMLJXS) {
                    menuItem = getMenuItemCachedOrNew(JMLXLSBSH_ListActivity.class.hashCode());
                    menuItem.Name = configItem.getMenuName();
                    menuItem.NameResId = R.string.label_work_jml_xlsb_sh;
                    menuItem.ImageResId = R.drawable.ic_personal_absence;
                    menuItem.ClassType = JMLXLSBSH_ListActivity.class;
                    menuItem.MenuKey4Push = menuUrl;
                    menuItemList.add(menuItem);
                }else{
                    menuItem = getMenuItemCachedOrNew(net.fentalio.vsfa.v114v.jmlxlsb.sh2.JMLXLSBSH_ListActivity.class.hashCode());
                    menuItem.Name = configItem.getMenuName();
                    menuItem.NameResId = R.string.label_work_jml_tcsh;
                    menuItem.ImageResId = R.drawable.ic_personal_absence;
                    menuItem.ClassType = net.fentalio.vsfa.v114v.jmlxlsb.sh2.JMLXLSBSH_ListActivity.class;
                    menuItem.MenuKey4Push = menuUrl;
                    menuItemList.add(menuItem);
                }
            }
            else if(menuUrl.equals("SDD01_JMLDDXLSB")){
                menuItem = getMenuItemCachedOrNew(OrderListActivity_JML_XLSB.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_jml_dd_xlsb;
                menuItem.ImageResId = R.drawable.ic_review_order;
                menuItem.ClassType = OrderListActivity_JML_XLSB.class;
                menuItem.MenuKey4Push = menuUrl;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("JMLRXSB")){
                menuItem = getMenuItemCachedOrNew(JMLRXSB_ListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_work_jml_rxsb;
                menuItem.ImageResId = R.drawable.ic_personal_absence;
                menuItem.ClassType = JMLRXSB_ListActivity.class;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("JMLRXSH")){
                menuItem = getMenuItemCachedOrNew(JMLRXSBSH_ListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_work_jml_rxsb_sh;
                menuItem.ImageResId = R.drawable.ic_personal_absence;
                menuItem.ClassType = JMLRXSBSH_ListActivity.class;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("ZHSQ")){
                menuItem = getMenuItemCachedOrNew(AccountAddListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_account_add_list;
                menuItem.ImageResId = R.drawable.ic_personal_hongchong;
                menuItem.ClassType = AccountAddListActivity.class;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("ZHSQSH")){
                menuItem = getMenuItemCachedOrNew(AccountAddApprovalListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_account_add_list_sh;
                menuItem.ImageResId = R.drawable.ic_personal_hongchong;
                menuItem.ClassType = AccountAddApprovalListActivity.class;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("CYDTTB")){
                menuItem = getMenuItemCachedOrNew(ChuangYiDuiTouActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_chuangyiduitoutibao;
                menuItem.ImageResId = R.drawable.ic_report_product_stock;
                menuItem.ClassType = ChuangYiDuiTouActivity.class;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.equals("JMLYPYJPF")){
                menuItem = getMenuItemCachedOrNew(YouJiangPaiFaListActivity.class.hashCode());
                menuItem.Name= configItem.getMenuName();
                menuItem.NameResId = R.string.label_youjiangpaifa;
                menuItem.ImageResId = R.drawable.ic_jiang;
                menuItem.ClassType = YouJiangPaiFaListActivity.class;
                menuItemList.add(menuItem);
            }
            else if(menuUrl.startsWith("H5;")){
                menuItem = MenuConfig4H5.getHtml5MenuItem(2,getActivity(),configItem,TextUtils.fastSplit(';', menuUrl)[1]);
                if(menuItem!=null) {
                    menuItemList.add(menuItem);
                }
            }
            else if(menuUrl.startsWith("MenuGroup;")){
                menuItem = MenuConfig4Group.getMenuGroup(2,getActivity(),configItem, TextUtils.fastSplit(';', menuUrl)[1]);
                if(menuItem!=null) {
                    menuItemList.add(menuItem);
                }
            }
        }
        // The finish-work tile is added in the FangXiao build, or when the role holds JMLB01,
        // JMLB02 or GZWC.
        if (BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao
                || MenuPermissionConfig.isCurrentRoleHaveMenu("JMLB01")
                || MenuPermissionConfig.isCurrentRoleHaveMenu("JMLB02")
                || MenuPermissionConfig.isCurrentRoleHaveMenu("GZWC")) {
            MenuItem item = getMenuItemCachedOrNew(FinishDailyWorkActivity.class.hashCode());
            item.NameResId = R.string.label_finish_work;
            item.ImageResId = R.drawable.ic_finish_work;
            item.ClassType = FinishDailyWorkActivity.class;
            item.MenuKey4Push = "GZWC";
            // Unsubmitted finish-work for today's templates takes priority: red text, red dot and
            // one more on the badge. Otherwise a submission made today shows a plain note, and
            // with neither Info is cleared so a reused keyed tile drops stale text; both of these
            // later cases remove the dot.
            if (FinishDailyWorkModel.isHaveNoSubmitted(workTemplateList)) {
                item.Info = Html.fromHtml("<font color='#ff0000'>工作完成未提交</font>");
                item.CornerMarkResId = R.drawable.ic_menu_red_dot;
                showUnFinishWorkCount(++mUnFinishWorkCount);
            } else if (FinishDailyWorkModel.isTodayHadSubmitted()) {
                item.Info = "已提交";
                item.CornerMarkResId = -1;
            } else {
                item.Info = null;
                item.CornerMarkResId = -1;
            }


            menuItemList.add(item);
        }
        return menuItemList;
    }

    /**
     * Turns the clock-out proof rules for menu position 1 into tiles that open
     * WorkProofInListActivity, passing the rule's name, time window, ID, limit count and full JSON
     * in Args.
     */
    private List<MenuItem> getMenuItems_getClockOutRuleList(){
        // requireContext throws when the fragment is detached, so this must only run while
        // attached.
        List<CM14_ClockOutRuleEntity> list = new CM14_ClockOutRuleEntity.Dao(requireContext()).getList4MenuPosition1();

        List<MenuItem> menuItemList = new ArrayList<>();
        for(CM14_ClockOutRuleEntity ruleEntity:list){
            // Rules whose type key is 02 get no tile here.
            if("02".equals(ruleEntity.getRuleTypeKey())){
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putString("TITLE", ruleEntity.getClockOutRuleName());
            bundle.putString("limt_start_time", ruleEntity.getStartTime());
            bundle.putString("limt_end_time", ruleEntity.getEndTime());
            bundle.putString("举证菜单模板Entity对应的JSON", JsonUtils.toJson(ruleEntity));
            bundle.putString("rule_id", ruleEntity.getTID());
            // LimitCount is passed as an int, using 0 as the obj2int fallback.
            bundle.putInt("LimitCount", Utils.obj2int(ruleEntity.getLimitCount(),0));
            // A new MenuItem on every rebuild, not a keyed one, so nothing carries over between
            // rebuilds.
            MenuItem menuItem = new MenuItem();
            menuItem.Name = ruleEntity.getClockOutRuleName();
            menuItem.Info = WorkProofMenuActivity.addProof_getInfo(ruleEntity);
            // The icon is chosen from a calendar built from the inner clock's current calendar and
            // the rule's end time.
            menuItem.ImageResId = WorkProofMenuActivity.addProof_getIcon(
                    WorkProofMenuActivity.getNewCalendarByTime(VSfaInnerClock.getCurrentCalendar(), ruleEntity.getEndTime()));
            menuItem.ClassType = WorkProofInListActivity.class;
            menuItem.Args = bundle;
            menuItemList.add(menuItem);
        }
        return menuItemList;
    }

    /**
     * Maps a template's WorkTypeKey to the activity its tile opens and adds any extra Args that
     * type needs. Public and static so other screens can reuse it; callers must supply a MenuItem
     * whose Args is already non-null, because types 03, 04, 10 and 11 write into it.
     */
    public static void getWorkTemplateMenuItem_initClassTypeAndExtraArgs(MS137_WorkTemplateEntity workTemplateItem, WorkStepState workStepState, MenuItem  menuItem){
        switch (workTemplateItem.getWorkTypeKey()){
            case "01": initMenuItems_WorkTypeKey_01_计划拜访            (menuItem                            ); break;
            case "02": initMenuItems_WorkTypeKey_02_路线拜访            (menuItem,workTemplateItem           ); break;
            case "03": initMenuItems_WorkTypeKey_03_日常工作            (menuItem,workTemplateItem,workStepState); break;
            case "04": initMenuItems_WorkTypeKey_04_检核                (menuItem,workStepState              ); break;
            case "05": initMenuItems_WorkTypeKey_05_随访                (menuItem                            ); break;
            case "06": initMenuItems_WorkTypeKey_06_配送                (menuItem                            ); break;
            case "07": initMenuItems_WorkTypeKey_07_补访                (menuItem                            ); break;
            case "08": initMenuItems_WorkTypeKey_08_全部拜访            (menuItem                            ); break;
            case "09": initMenuItems_WorkTypeKey_09_任务拜访            (menuItem                            ); break;
            case "10": initMenuItems_WorkTypeKey_10_促销员拜访          (menuItem,workTemplateItem,workStepState); break;
            case "11": initMenuItems_WorkTypeKey_11_拜访经销商          (menuItem,workTemplateItem,workStepState); break;
            // An unknown WorkTypeKey is only logged: this method then sets no ClassType and adds
            // no Args.
            default:
                LogEx.w("未知的工作种类","WorkTypeKey系统字典C071=",workTemplateItem.getWorkTypeKey());
                break;

        }
    }

    /**
     * Sets the daily self-score line (Info2) when the lessee has scores switched on; with scores
     * off, Info2 is not touched.
     */
    private static void getWorkTemplateMenuItem_initInfo2(MS137_WorkTemplateEntity workTemplateItem,MenuItem  menuItem) {
        if(CM01_LesseeCM.getIsShowScore()) {//判断是否要显示
            MS137_WorkTemplateEntity.ConfigObject configObject = workTemplateItem.getConfigObjectAsObject();
            // A missing config object, or IsShowCurDateScore equal to 0 (or not convertible, using
            // obj2int's fallback of 0), clears Info2.
            if(configObject==null || Utils.obj2int(configObject.IsShowCurDateScore,0)==0){
                menuItem.Info2 = null;
            }else {
                // Today's score total for this template is queried by template ID and current
                // date, passed through getRoundPoint with 1, then wrapped with a label into bold
                // dark HTML, so Info2 ends up holding a Spanned rather than a plain string.
                menuItem.Info2 = NumberFormatUtils.getRoundPoint(DBHelper.getStringByArgs(R.string.sql_get_work_template_amount, workTemplateItem.getTID(), VSfaInnerClock.getCurrentDateTime4DB()),1);
                menuItem.Info2 = Html.fromHtml(String.format("当日总自评分: <font color='#323232'><b>%s</b></font>",menuItem.Info2));
            }
        }
    }

    /**
     * True when the template's saved WorkStepState still has a last visited customer ID, meaning a
     * visit was saved but not cleared.
     */
    public static boolean haveUnWorkTemplate(String workTemplateId){
        WorkStepState workStepState = new WorkStepState(workTemplateId);
        return !TextUtils.isEmpty(workStepState.getLastVisitCustomerID());
    }

    /**
     * Builds the tile for one work template: a new MenuItem per call, with the template ID as
     * MenuKey4Push and the image taken from the template's icon URL.
     */
    private MenuItem getWorkTemplateMenuItem(MS137_WorkTemplateEntity workTemplateItem){
        WorkStepState workStepState = new WorkStepState(workTemplateItem.getTID());

        MenuItem menuItem = new MenuItem();
        menuItem.Name = workTemplateItem.getWorkTemplateName();
        menuItem.ImageResUrl = workTemplateItem.getIconURL();
        menuItem.MenuKey4Push = workTemplateItem.getTID();
        // Args must exist before the helpers run because several of them write into it; the
        // template JSON stored here is what onItemClick reads back to run
        // isWorkTemplateAndCanNotVisit.
        menuItem.Args = new Bundle();
        menuItem.Args.putString("当前工作模版Entity对应的JSON",JsonUtils.toJson(workTemplateItem));

        // Order: target class and Args first, then status text and corner mark, then the score
        // line.
        getWorkTemplateMenuItem_initClassTypeAndExtraArgs(workTemplateItem,workStepState,menuItem);
        getWorkTemplateMenuItem_initInfo1AndCornerMark(workTemplateItem,workStepState,menuItem);
        getWorkTemplateMenuItem_initInfo2(workTemplateItem,menuItem);

        return menuItem;
    }

    /**
     * Returns true when a tap on a work-template tile must not open it, showing a toast or warning
     * for most blocking cases. Checks run in order: finish-work already submitted, unreadable
     * JSON, IsCheXiao state, mutually exclusive templates already worked today, then the visit
     * count limit.
     */
    private static boolean isWorkTemplateAndCanNotVisit(Context context, String workTemplateJson){
        // Tiles without template JSON are not blocked by this method.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(workTemplateJson)){
            return false;
        }
        // Once today's finish-work is submitted, every template tile is blocked with a toast,
        // before the JSON is even parsed.
        if(FinishDailyWorkModel.isTodayHadSubmitted()){
            ToastEx.makeTextAndShowShort("今天“工作完成”已提交，不允许继续工作!");
            return true;
        }

        // JSON that does not parse to an entity blocks the tap with a toast instead of opening a
        // screen with no template.
        MS137_WorkTemplateEntity workTemplateItem = JsonUtils.fromJson(workTemplateJson, MS137_WorkTemplateEntity.class);
        if(workTemplateItem ==null){
            ToastEx.makeTextAndShowShort("无法正常解析工作模版数据!");
            return true;
        }

        MS137_WorkTemplateEntity.ConfigObject configObject =workTemplateItem.getConfigObjectAsObject();

        // Templates whose config reports IsCheXiao defer to
        // MenuPermissionConfig.isCheXiaoNotChuCheOrDataNotDownloaded; a true result blocks the
        // tap.
        if(configObject!=null && configObject.IsCheXiao()){
            if(MenuPermissionConfig.isCheXiaoNotChuCheOrDataNotDownloaded(context,false)){
                return true;
            }
        }
        //是否存在不可用的工作模版
        if(configObject!=null && configObject.HuChiIDList != null && configObject.HuChiIDList.size()>0){
            // Today's worked template IDs are queried fresh here, not read from
            // mHadWorkTemplateIds. If anything was worked today, the tap is blocked silently when
            // a listed ID is among them and allowed without a warning otherwise. If nothing was
            // worked today, the listed templates' names are collected for a warning. Example: list
            // [A,B] with B worked today blocks; with only C worked it passes; with nothing worked
            // it warns about A and B and continues.
            List<String> hadWorkTemplate = DBHelper.getStringList(DBHelper.getCursorByArgs(R.string.sql_get_had_visit_work_template,
                    VSfaInnerClock.getCurrentDateTime4DB()));
            List<String> displayNameList = new ArrayList<String>(configObject.HuChiIDList.size());
            for(String TID:configObject.HuChiIDList){
                if(hadWorkTemplate.size()>0){//已拜访模板的ID
                    if(hadWorkTemplate.contains(TID)){
                        return true;
                    }
                }else {
                    // One lookup per listed ID, with the ID bound as ?1 to fetch its template
                    // name.
                    displayNameList.add(DBHelper.getString(DBHelper.getCursorByArgs("SELECT WorkTemplateName FROM MS137_WorkTemplate WHERE TID = ?1",TID)));
                }
            }
            // The warning names this template and the ones that using it will bar for today; it
            // informs but does not block, and the limit check still follows.
            if(displayNameList.size()>0){
                ToastEx.showAndWait(Html.fromHtml(String.format("<font color='#ff0000'>警告</font><br>“%s”后，今日将不允许使用“%s”！",
                        workTemplateItem.getWorkTemplateName(), android.text.TextUtils.join(",", displayNameList.toArray()))));
            }
        }

        // Last gate: LimitVisitMaxCountUtils decides whether this template has hit its visit
        // limit; true blocks.
        if(LimitVisitMaxCountUtils.isNeedLimitVisitMaxCount(context, workTemplateItem)){
            return true;
        }

        return false;
    }

    private static void initMenuItems_WorkTypeKey_01_计划拜访(MenuItem menuItem) {
        menuItem.ClassType = CustomerListPlanRouteActivity.class;
    }

    /**
     * A route already selected today for this template goes straight to the planned-route customer
     * list; otherwise the user first picks a route in the type02 selection screen.
     */
    private static void initMenuItems_WorkTypeKey_02_路线拜访(MenuItem menuItem,MS137_WorkTemplateEntity workTemplateItem) {
        boolean isHadTodaySelectedRoute = RouteSelectedManager.isHadSelectedRouteToday(workTemplateItem.getTID());
        if(isHadTodaySelectedRoute){
            menuItem.ClassType = CustomerListPlanRouteActivity.class;
        }else{
            menuItem.ClassType = WorkBySelectRouteListActivity.class;
        }
    }

    /**
     * Chooses by the template's PopRange: 01 runs the work steps directly, 02 to 04 go through the
     * customer picker, and any other value only shows a toast.
     */
    private static void initMenuItems_WorkTypeKey_03_日常工作(MenuItem menuItem,MS137_WorkTemplateEntity workTemplateItem,WorkStepState workStepState) {
        switch (workTemplateItem.getPopRange()) {//终端范围
            case "01": {
                menuItem.ClassType = WorkStepManagerActivity.class;
                break;
            }
            // The picker finishes itself once a customer is chosen and receives the PopRange as
            // the list type to show.
            case "02":
            case "03":
            case "04":
            {
                menuItem.ClassType = WorkBySelectCustomerActivity.class;
                menuItem.Args.putBoolean("选择好客户后是否自动Finish掉界面.", true);
                menuItem.Args.putString("调用此类要求显示列表的类型KEY", workTemplateItem.getPopRange());
                // A saved visit's customer ID and name are forwarded only when WorkStepState holds
                // a last visit customer ID.
                if(!TextUtils.isEmpty(workStepState.getLastVisitCustomerID())){
                    menuItem.Args.putString("上次临时保存工作的门店ID key", workStepState.getLastVisitCustomerID());
                    menuItem.Args.putString("上次临时工作的门店ID key", workStepState.getLastVisitCustomerName());
                }
                // Customer IDs worked today under this template, copied into an ArrayList because
                // putStringArrayList needs one.
                menuItem.Args.putStringArrayList("今日已经工作过的门店ID列表", new ArrayList<>(DBHelper.getStringList(
                        DBHelper.getCursorByArgs(R.string.sql_get_today_work_customer_list_from_ms140, workTemplateItem.getTID(), VSfaInnerClock.getCurrentDateTime4DB())
                )));
                break;
            }
            // An unrecognised PopRange shows a long toast with the value, and this method sets no
            // ClassType.
            default:
            {
                ToastEx.makeTextAndShowLong("终端范围（系统字典C072）：" + workTemplateItem.getPopRange());
                break;
            }
        }
    }

    /**
     * The boolean argument is true only when a non-blank last visit customer ID is saved for this
     * template.
     */
    private static void initMenuItems_WorkTypeKey_04_检核(MenuItem menuItem,WorkStepState workStepState) {
        menuItem.ClassType = WorkType04MainVisitActivity.class;
        menuItem.Args.putBoolean("是否从下载文件中读取客户列表",
                TextUtils.isNotEmptyAndNotOnlyWhiteSpace(workStepState.getLastVisitCustomerID()));
    }

    private static void initMenuItems_WorkTypeKey_05_随访(MenuItem menuItem) {
        menuItem.ClassType = WorkWithPersonActivity.class;
    }

    private static void initMenuItems_WorkTypeKey_06_配送(MenuItem menuItem) {
        menuItem.ClassType = CustomerListNeedDeliveryActivity.class;
    }

    private static void initMenuItems_WorkTypeKey_07_补访(MenuItem menuItem) {
        menuItem.ClassType = WorkType07Activity.class;
    }

    private static void initMenuItems_WorkTypeKey_08_全部拜访(MenuItem menuItem) {
        menuItem.ClassType = WorkType08MainVisitActivity.class;
    }

    private static void initMenuItems_WorkTypeKey_09_任务拜访(MenuItem menuItem) {
        menuItem.ClassType = WorkType09MainVisitActivity.class;
    }

    /**
     * Same picker setup as PopRange 02 to 04 in type 03, but with a fixed list type key.
     */
    private static void initMenuItems_WorkTypeKey_10_促销员拜访(MenuItem menuItem,MS137_WorkTemplateEntity workTemplateItem,WorkStepState workStepState) {
        menuItem.ClassType = WorkBySelectCustomerActivity.class;
        menuItem.Args.putBoolean("选择好客户后是否自动Finish掉界面.", true);
        // RS130 is passed as the list type instead of the template's PopRange.
        menuItem.Args.putString("调用此类要求显示列表的类型KEY", "RS130");
        if(!TextUtils.isEmpty(workStepState.getLastVisitCustomerID())){
            menuItem.Args.putString("上次临时保存工作的门店ID key", workStepState.getLastVisitCustomerID());
            menuItem.Args.putString("上次临时工作的门店ID key", workStepState.getLastVisitCustomerName());
        }
        menuItem.Args.putStringArrayList("今日已经工作过的门店ID列表", new ArrayList<>(DBHelper.getStringList(
                DBHelper.getCursorByArgs(R.string.sql_get_today_work_customer_list_from_ms140, workTemplateItem.getTID(), VSfaInnerClock.getCurrentDateTime4DB())
        )));
    }

    /**
     * Same picker setup as type 10, differing only in the list type key.
     */
    private static void initMenuItems_WorkTypeKey_11_拜访经销商(MenuItem menuItem,MS137_WorkTemplateEntity workTemplateItem,WorkStepState workStepState) {
        menuItem.ClassType = WorkBySelectCustomerActivity.class;
        menuItem.Args.putBoolean("选择好客户后是否自动Finish掉界面.", true);
        // The list type is fixed to 03 here.
        menuItem.Args.putString("调用此类要求显示列表的类型KEY", "03");
        if(!TextUtils.isEmpty(workStepState.getLastVisitCustomerID())){
            menuItem.Args.putString("上次临时保存工作的门店ID key", workStepState.getLastVisitCustomerID());
            menuItem.Args.putString("上次临时工作的门店ID key", workStepState.getLastVisitCustomerName());
        }
        menuItem.Args.putStringArrayList("今日已经工作过的门店ID列表", new ArrayList<>(DBHelper.getStringList(
                DBHelper.getCursorByArgs(R.string.sql_get_today_work_customer_list_from_ms140, workTemplateItem.getTID(), VSfaInnerClock.getCurrentDateTime4DB())
        )));
    }

    /**
     * Sets the tile's status text and corner mark, and raises the badge count for tiles with
     * pending work.
     */
    private void getWorkTemplateMenuItem_initInfo1AndCornerMark(
            MS137_WorkTemplateEntity workTemplateItem,
            WorkStepState workStepState,
            MenuItem menuItem
            ){
        // Precedence: an unfinished work state beats the disabled mark, which beats the
        // type-specific counts; only one path runs per tile.
        if (workStepState.getIsWorking()) {
            menuItem.Info = Html.fromHtml("<font color='#ff0000'>工作未完成</font>");
            menuItem.CornerMarkResId = R.drawable.ic_menu_red_dot;
            showUnFinishWorkCount(++mUnFinishWorkCount);
        } else if(getMenuIsDisabled(workTemplateItem)){
            menuItem.CornerMarkResId = R.drawable.ic_menu_disabled;
        } else {
            String info ;
            switch (workTemplateItem.getWorkTypeKey()){
                // 06: planned delivery customers not yet visited today for this template. Example:
                // 4 gives a red line with the count, a red dot and one more on the badge; 0 leaves
                // the tile unmarked.
                case "06": {
                    int count = WorkCustomerEntity.DAO().getPlannedDeliveryCustomerListUnVisit(workTemplateItem.getTID(), VSfaInnerClock.getCurrentDateTime4DB()).size();
                    if(count>0){
                        info = String.format("未配送：%s", count);
                        // When Info already holds text, the count goes on a new line beneath it
                        // inside the same red font.
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(menuItem.Info)){
                            menuItem.Info = Html.fromHtml("<font color='#ff0000'>"+menuItem.Info+"<br/>" + info + "</font>");
                        }else {
                            menuItem.Info = Html.fromHtml("<font color='#ff0000'>" + info + "</font>");
                        }
                        menuItem.CornerMarkResId = R.drawable.ic_menu_red_dot;
                        showUnFinishWorkCount(++mUnFinishWorkCount);
                    }
                    break;
                }
                // 07: the count for today and this template from the bufang query, shown through
                // label_unbufang_count, marked the same way as 06.
                case "07": {
                    int unVisitCount = DBHelper.getIntByArgs(R.string.sql_get_customer_list_4_bufang_count, VSfaInnerClock.getCurrentDateTime4DB()
                            ,workTemplateItem.getTID());
                    if (unVisitCount > 0){
                        info = TextUtils.getString(R.string.label_unbufang_count,String.valueOf(unVisitCount));
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(menuItem.Info)){
                            menuItem.Info = Html.fromHtml("<font color='#ff0000'>"+menuItem.Info+"<br/>" + info + "</font>");
                        }else {
                            menuItem.Info = Html.fromHtml("<font color='#ff0000'>" + info + "</font>");

                        }
                        menuItem.CornerMarkResId = R.drawable.ic_menu_red_dot;
                        showUnFinishWorkCount(++mUnFinishWorkCount);
                    }
                    break;
                }
                // 01: unvisited count for the logged-in account today, with an empty string as the
                // third query argument.
                case "01": {
                    int unVisitCount = DBHelper.getIntByArgs(R.string.sql_get_unvisit_count_210817,
                            VSfaConfig.getLastLoginEntity().getAccountID(),VSfaInnerClock.getCurrentDateTime4DB(),"");
                    if(unVisitCount>0){
                        info = "未拜访：" + unVisitCount;
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(menuItem.Info)){
                            menuItem.Info = Html.fromHtml("<font color='#ff0000'>"+menuItem.Info+"<br/>" + info + "</font>");

                        }else {
                            menuItem.Info = Html.fromHtml("<font color='#ff0000'>" + info + "</font>");

                        }
                        menuItem.CornerMarkResId = R.drawable.ic_menu_red_dot;
                        showUnFinishWorkCount(++mUnFinishWorkCount);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * IDs of templates worked today, loaded lazily by getHadWorkTemplateIds and set to null in
     * onResume so each resume reads them once.
     */
    private List<String> mHadWorkTemplateIds = new ArrayList<>();
    private List<String> getHadWorkTemplateIds() {
        // Non-null means already loaded; the field starts as an empty list, which is returned as
        // is until the first onResume sets it to null.
        if(mHadWorkTemplateIds!=null) return mHadWorkTemplateIds;
        mHadWorkTemplateIds = DBHelper.getStringList(DBHelper.getCursorByArgs(R.string.sql_get_had_visit_work_template,
                VSfaInnerClock.getCurrentDateTime4DB()));
        return mHadWorkTemplateIds;
    }

    /**
     * True when any template in this one's HuChiIDList has already been worked today, using the
     * cached list of worked IDs.
     */
    private boolean getMenuIsDisabled(MS137_WorkTemplateEntity workTemplateItem){
        // When nothing has been worked today nothing can exclude this template, so the config is
        // not parsed.
        if(getHadWorkTemplateIds().size()<=0) return false;

        MS137_WorkTemplateEntity.ConfigObject configObject = workTemplateItem.getConfigObjectAsObject();
        // Example: HuChiIDList [A,B] with A worked today gives true; [C] gives false.
        if(configObject!=null && configObject.HuChiIDList != null && !configObject.HuChiIDList.isEmpty()){
            for (String workTemplateId : configObject.HuChiIDList) {
                if(getHadWorkTemplateIds().contains(workTemplateId)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        // Stops sync broadcasts from redrawing the grid while paused; pairs with the registration
        // in onResume.
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registered for the sync image action only while the fragment is resumed.
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast, new IntentFilter(SyncServiceDwonCustomerImage.INTENT_FILTER_ACTION_NAME));
        // Dropping the cached IDs and zeroing the counter before super.onResume makes the next
        // menu build read fresh data and count flagged tiles from zero.
        mHadWorkTemplateIds = null;
        mUnFinishWorkCount = 0;
        // Clears the host's badge straight away, so an old total is not shown until tiles are
        // flagged again.
        if(getActivity() !=null){
            showUnFinishWorkCount(0);
        }
        super.onResume();
    }

    /**
     * Runs the work-template check on grid taps before the base class acts on the tap.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        switch(listView.getId()){
            case R.id.gridView1: {
                MenuItem menuItem = (MenuItem) listView.getAdapter().getItem(position);
                // Only tiles with Args are checked, and in this file only getWorkTemplateMenuItem
                // stores the template JSON key; a blocked tap returns before super.onItemClick, so
                // nothing opens.
                if(menuItem.Args!=null) {
                    String workTemplateJson = menuItem.Args.getString("当前工作模版Entity对应的JSON");
                    if (isWorkTemplateAndCanNotVisit(requireActivity(),workTemplateJson)) {
                        return;
                    }
                }
                break;
            }
            default:
                break;
        }
        // Taps on other views, and grid taps that pass the check, go to the base class.
        super.onItemClick(listView, view, position, id);
    }

    @Override
    public int getTitleResId(){
        return R.string.label_MyWork;
    }

    /**
     * Forwards the badge count only when the host is a MainManagerActivity; other hosts ignore it.
     */
    private void showUnFinishWorkCount(int count) {
        if(getActivity() instanceof MainManagerActivity) {
            ((MainManagerActivity) requireActivity()).showUnFinishWorkCount(count);
        }
    }
}
