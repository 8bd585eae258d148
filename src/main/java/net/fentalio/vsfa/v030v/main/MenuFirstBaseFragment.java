/*
 * Base for a fragment that shows a grid of menu entries for the current role, a role picker on the
 * title, and a vehicle status bar with one action button. Subclasses supply getMenuItems,
 * getTitleResId and refresh. refreshMenus rebuilds the grid and the push-key map from
 * getMenuItems, and it reruns whenever the system role list reports a change. Taps on grid cells
 * and push requests both end in openMenu, which starts the item's activity. showVehicleStatus
 * reads the stored vehicle record and sets the status text and the class the button will launch;
 * showRegisterInfoWhenOnTGB runs after it so it can override that bar.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.MS04_RoleEntity;
import net.fentalio.vsfa.v002v.entity.VehicleEntity;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v010v.login.MS296_PromotionsPersonInfoEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v110v.vehicle.back.VehicleInActivity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DownDeliveryDialog;
import net.fentalio.vsfa.v110v.vehicle.depart.VehicleManager;
import net.fentalio.vsfa.v110v.vehicle.depart.VehicleOutActivity;

public abstract class MenuFirstBaseFragment extends VSfaBaseFragment
        implements AdapterView.OnItemClickListener,
        View.OnClickListener
        , VSfaPushManager.OnNeedOpenMenuListener
{
    /**
     * Maps each item's MenuKey4Push to the item so onNeedOpenMenu can find it; it is cleared and
     * refilled on every refreshMenus, so it only reflects the last list shown.
     */
    protected final Map<String, MenuItem> mMenuKey4PushAndMenuItemMap = new HashMap<>();
    /**
     * Keyed by the menu's name resource id so subclasses can keep one MenuItem instance per menu
     * across refreshes.
     */
    protected final SparseArray<MenuItem> mCachedMenuItems = new SparseArray<>();
    private View layoutVehicleStatus;
    private TextView tvVehicleStatus;
    private Button btnVehicleOutIn;
    private VehicleManager mVehicleManager;
    /**
     * Activity the vehicle button launches; null means the button reloads vehicle data instead. It
     * keeps this initial value until showVehicleStatus sees a known status.
     */
    private Class<?> VehicleActionClazz = VehicleOutActivity.class;

    protected MenuItem getMenuItemCachedOnly(int menuNameResId){
        return mCachedMenuItems.get(menuNameResId);
    }

    /**
     * Repeated calls with the same id return the same instance, so changes a subclass makes to it
     * persist between refreshes.
     */
    protected MenuItem getMenuItemCachedOrNew(int menuNameResId){
        MenuItem menuItem = mCachedMenuItems.get(menuNameResId);
        if(menuItem == null){
            mCachedMenuItems.put(menuNameResId,menuItem=new MenuItem());
        }
        return menuItem;
    }

    protected TextView txvTitle;
    protected Drawable rightDrawable;
    protected RoleAdapter mRoleAdapter;
    protected GridViewAdapter mGridViewAdapter;

    protected abstract List<MenuItem> getMenuItems();

    protected abstract int getTitleResId();

    public static final class RoleAdapter extends BaseAdapterEx2<MS04_RoleEntity> {

        public RoleAdapter(Context context, List<MS04_RoleEntity> allItems) {
            super(context, R.layout.role_popup_view_list_item, allItems);
        }

        @Override
        public CharSequence convertResultToStringEx(MS04_RoleEntity resultValue) {
            // Gives the role name as the text form of an entry, for example when the
            // AutoCompleteTextView converts a chosen item to text.
            return resultValue.getRoleName();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent,
                            MS04_RoleEntity item) {
            // The cast relies on the row layout's root view being a TextView.
            TextView textView = (TextView) convertView;
            textView.setText(item.getRoleName());
            return convertView;
        }
    }

    /**
     * Each call builds a new popup, lists the system roles in it and anchors it below the title;
     * the popup's adapter replaces mRoleAdapter.
     */
    private void initPopWindow() {
        //弹出PopupWindow
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.role_popup_view_list_item2, null, false);
        final PopupWindow popWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popWindow.setTouchable(true);
        // A background drawable is needed for a PopupWindow to react to touches outside it;
        // transparent keeps it invisible.
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the arrow flips back to the down icon, with the same one-role rule as
                // onClick.
                Drawable drawable = getResources().getDrawable(
                        R.drawable.ic_role_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                if (VSfaConfig.getSystemRole().size() == 1) {
                    txvTitle.setCompoundDrawables(null, null, null, null);
                } else {
                    txvTitle.setCompoundDrawables(null, null, drawable,
                            null);
                }
            }
        });
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes every touch on to normal handling, so the interceptor
                // consumes nothing.
                return false;
            }
        });
        LinearLayout ll_pop = (LinearLayout) view.findViewById(R.id.ll_pop);
        // Tapping the container around the list closes the popup without changing the role.
        ll_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        ListView lv_pop = (ListView) view.findViewById(R.id.lv_pop);
        mRoleAdapter = new RoleAdapter(getActivity(), null);
        mRoleAdapter.setOriginalItems(VSfaConfig.getSystemRole());
        lv_pop.setAdapter(mRoleAdapter);
        lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long l) {
                MS04_RoleEntity item = (MS04_RoleEntity) listView.getAdapter().getItem(position);
                // The chosen role becomes current before the popup closes, so the dismiss handler
                // sees the updated state.
                VSfaConfig.setCurrentRole(item);
                LogEx.i(this.getClass().getSimpleName(), "切换角色",item.getRoleName());
                popWindow.dismiss();
            }
        });
        popWindow.showAsDropDown(txvTitle, 0, 0);
    }


    /**
     * Shared by the title and the header field: it first shows the up arrow, then opens the role
     * popup.
     */
    @Override
    public void onClick(View v) {
        Drawable drawable = getResources().getDrawable(
                R.drawable.ic_role_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // With exactly one role there is nothing to switch to, so no arrow is drawn; an empty role
        // list still gets the arrow.
        if (VSfaConfig.getSystemRole().size() == 1) {
            txvTitle.setCompoundDrawables(null, null, null, null);
        } else {
            txvTitle.setCompoundDrawables(null, null, drawable,
                    null);
        }
        initPopWindow();
    }

    /**
     * Rebuilds the menus whenever the system role data reports a change.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver(){
        @Override
        public void onChanged() {
            refreshMenus();
        }
    };

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroy.
        VSfaConfig.registerSystemRoleDataSetObserver(mDataSetObserver);

        View rootView = inflater.inflate(R.layout.work_menu_fragment, container, false);
        txvTitle = (TextView) rootView.findViewById(R.id.txvTitle);
        txvTitle.setText(VSfaConfig.getCurrentRoleName());
        txvTitle.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(
                R.drawable.ic_role_down);
        rightDrawable = drawable;
        // setCompoundDrawables draws a drawable with its existing bounds, so they must be set
        // first or the icon has no size.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                rightDrawable.getMinimumHeight());
        if (VSfaConfig.getSystemRole().size() == 1) {
            txvTitle.setCompoundDrawables(null, null, null, null);
        } else {
            txvTitle.setCompoundDrawables(null, null, rightDrawable,
                    null);
        }
        AutoCompleteTextView edtModuleHeader = (AutoCompleteTextView) rootView.findViewById(R.id.edtTitle);
        edtModuleHeader.setThreshold(1);
        // Not focusable, so a tap does not bring up the keyboard; the click goes to onClick and
        // opens the role popup instead.
        edtModuleHeader.setFocusable(false);
        edtModuleHeader.setFocusableInTouchMode(false);
        edtModuleHeader.setOnClickListener(this);
        edtModuleHeader.setOnItemClickListener(this);
        mRoleAdapter = new RoleAdapter(getActivity(), null);
        edtModuleHeader.setAdapter(mRoleAdapter);
        layoutVehicleStatus = rootView.findViewById(R.id.layoutVehicleStatus);
        tvVehicleStatus = (TextView) rootView.findViewById(R.id.tvVehicleStatus);
        btnVehicleOutIn  = (Button) rootView.findViewById(R.id.btnVehicleOutOrIn);
        btnVehicleOutIn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A null class means the status is unknown; the reload reports back through
                // loadFailure or loadSucceed, which redraw the bar.
                if(VehicleActionClazz == null){
                    mVehicleManager.loadVehicleData(true);
                }else {
                    startActivity(new Intent(getContext(), VehicleActionClazz));
                }
            }
        });
        // This runs before mVehicleManager is assigned, which works because showVehicleStatus does
        // not use it. The manager is set before this method returns, so a later button tap finds
        // it.
        showVehicleStatus();
        mVehicleManager = new VehicleManager(getContext()){
            @Override
            public void loadFailure() {
                showVehicleStatus();
            }

            @Override
            public void loadSucceed() {
                showVehicleStatus();
                // Each successful load also opens a new DownDeliveryDialog.
                DownDeliveryDialog mDownDeliveryDialog = new DownDeliveryDialog(getActivity(),null);
                mDownDeliveryDialog.show();
            }
        };

        GridView gridView = (GridView) rootView.findViewById(R.id.gridView1);
        // The adapter starts empty; refreshMenus fills it.
        mGridViewAdapter = new GridViewAdapter(this.getActivity(), R.layout.grid_view_item, null);
        gridView.setAdapter(mGridViewAdapter);
        gridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        VSfaPushManager.unregisterOnNeedOpenMenuReceiver(this);
        VSfaConfig.unregisterSystemRoleDataSetObserver(mDataSetObserver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // The header field also routes item clicks here, but only grid cells are handled; other
        // sources fall through to default and are ignored.
        switch (listView.getId()){
            case R.id.gridView1:
                openMenu(requireContext(), (MenuItem) listView.getAdapter().getItem(position));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onNeedOpenMenu(Context context, final String menuKey4Push) {
        MenuItem menuItem = mMenuKey4PushAndMenuItemMap.get(menuKey4Push);
        if(menuItem == null) return false;
        openMenu(context,menuItem);
        return true;
    }

    @Override
    public void onResume() {
        // The subclass refresh runs before the base onResume.
        refresh();
        super.onResume();
    }

    protected abstract void refresh();

    private void openMenu(Context context, MenuItem item) {
        // A null item or one with no ClassType, such as the padding cell, opens nothing.
        if(item != null && item.ClassType != null){
            LogEx.i("openMenu",item.Name);
            Intent intent = new Intent(getActivity(), item.ClassType);
            if(item.Args != null && item.Args.size()>0){
                intent.putExtras(item.Args);
            }
            intent.putExtra(MenuItem.EXTRA_KEY_STR_MENU_NAME, item.Name);
            //当是在通知里开启界面的时候，需要此标记
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    protected void refreshMenus(){
        // Skips the rebuild when the fragment is not attached or its view has not been built yet,
        // since txvTitle and the adapter would not be usable.
        if(!isAdded() || mGridViewAdapter == null) return;
        txvTitle.setText(VSfaConfig.getCurrentRoleName());
        List<MenuItem> menuItems = getMenuItems();
        // A null list is treated as empty, so the grid is cleared rather than left stale.
        if(menuItems == null){
            menuItems = new ArrayList<>();
        }
        mMenuKey4PushAndMenuItemMap.clear();
        // With duplicate MenuKey4Push values the later item wins.
        for (MenuItem menuItem : menuItems) {
            mMenuKey4PushAndMenuItemMap.put(menuItem.MenuKey4Push, menuItem);
        }
        // Pads an odd count to even, e.g. 5 items become 6. The padding is added after the map is
        // built, so it is never reachable by push key, and getMenuItems must return a modifiable
        // list when the count is odd.
        if((menuItems.size()%2) != 0){
            menuItems.add(new MenuItem());
        }
        mGridViewAdapter.setOriginalItems(menuItems);
        mGridViewAdapter.refresh();
        // The vehicle bar is redrawn as well, since a role change can change whether it is shown.
        showVehicleStatus();
    }

    public static class GridViewAdapter extends BaseAdapterEx2<MenuItem> {
        public GridViewAdapter(Context context,int resource,List<MenuItem> items){
            super(context,resource,items);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent, MenuItem item) {
            // findViewById assumes convertView already holds a grid_view_item row with these ids.
            ImageView imgModuleImage = (ImageView) convertView.findViewById(R.id.imgModuleImage);
            TextView txvModuleName = (TextView) convertView.findViewById(R.id.txvModuleName);
            TextView txvModuleInfo = (TextView) convertView.findViewById(R.id.txvModuleInfo);
            // A cell counts as blank only when Name is empty or whitespace and NameResId is -1; it
            // then shows no icon and no text.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(item.Name) && item.NameResId == -1) {
                imgModuleImage.setImageDrawable(null);
                txvModuleName.setText("");
                txvModuleInfo.setText("");
            } else {
                //将-1映射为R.drawable.ic_info_warning
                imgModuleImage.setImageResource(item.ImageResId == -1 ? R.drawable.ic_info_warning : item.ImageResId);
                // Runs after the resource icon is set, so that icon is shown unless setImage
                // replaces it from ImageResUrl.
                SyncServiceDwonCustomerImage.setImage(mContext, imgModuleImage, item.ImageResUrl);
                // A blank Name falls back to NameResId; e.g. Name "  " with a valid NameResId
                // shows the resource string.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(item.Name))
                    txvModuleName.setText(item.NameResId);
                else
                    txvModuleName.setText(item.Name);
                txvModuleInfo.setText(item.Info);
            }
            return convertView;
        }
    }

    private void showRegisterInfoWhenOnTGB(){
        // Only builds with this flag show registration info; in other builds the vehicle bar stays
        // as showVehicleStatus left it.
        if(!BuildConfig.IS_DEV_FOR_BX_TGB) return;
        MS296_PromotionsPersonInfoEntity todayInfo = new MS296_PromotionsPersonInfoEntity.DAO(this.getContext()).getTodayInfo();
        if(todayInfo == null){
            // No registration today hides the bar, even when showVehicleStatus had just made it
            // visible.
            layoutVehicleStatus.setVisibility(View.GONE);
        }else{
            layoutVehicleStatus.setVisibility(View.VISIBLE);
            btnVehicleOutIn.setVisibility(View.GONE);
            // The button is hidden and its listener cleared, so no vehicle action can fire while
            // registration info is shown.
            btnVehicleOutIn.setOnClickListener(null);
            tvVehicleStatus.setText(String.format("当日注册信息：%s  -  %s", todayInfo.getPersonName(), todayInfo.getPersonPhone()));
        }
    }

    /**
     *  显示出车状态
     */
    public void showVehicleStatus()  {
        // Only the role matched by isCurrentRoleWasCheXiaoYuan gets the vehicle bar.
        if (MenuPermissionConfig.isCurrentRoleWasCheXiaoYuan()) {
            layoutVehicleStatus.setVisibility(View.VISIBLE);
            VehicleEntity vehicle = new VehicleEntity.VehicleDao(getContext()).getVehicleDetails();
            if (vehicle == null) {

                // With no stored vehicle the button becomes a refresh action, because
                // VehicleActionClazz is set to null.
                tvVehicleStatus.setText(R.string.label_currentVehicleStateUnknown);
                btnVehicleOutIn.setText("刷新");
                VehicleActionClazz = null;
            }else{
                // A null status key is handled like a missing vehicle. This path calls
                // showRegisterInfoWhenOnTGB before its early return.
                if(vehicle.getStatusKey() == null)
                {
                    tvVehicleStatus.setText(R.string.label_currentVehicleStateUnknown);
                    btnVehicleOutIn.setText("刷新");
                    VehicleActionClazz = null;
                    showRegisterInfoWhenOnTGB();
                    return;
                }
                // Null was ruled out above, so the switch on the string cannot throw a
                // NullPointerException.
                String tmpStatus = TextUtils.valueOfNoNull(vehicle.getStatusKey());

                // Status keys other than "01" and "02" leave the text, the button label and
                // VehicleActionClazz as they were before.
                switch(tmpStatus)
                {
                    case "01":
                        tvVehicleStatus.setText(R.string.label_currentVehicleStateIn);
                        btnVehicleOutIn.setText(R.string.label_VehicleStateOut);
                        VehicleActionClazz = VehicleOutActivity.class;
                        break;
                    case "02":
                        tvVehicleStatus.setText(R.string.label_currentVehicleStateOut);
                        btnVehicleOutIn.setText(R.string.label_VehicleStateIn);
                        VehicleActionClazz = VehicleInActivity.class;
                        break;
                }
            }
        } else {
            //当前角色不是车销员，不需要显示车辆状态
            layoutVehicleStatus.setVisibility(View.GONE);
        }
        // Runs last so its result can override the vehicle bar set up above.
        showRegisterInfoWhenOnTGB();
    }
}
