/*
 * Shows the current user's role in a title bar and a set of report cards below it. Tapping the
 * title, or the read-only field beside it, opens a dropdown of the system roles. Picking one
 * stores it as the current role through VSfaConfig. A role-data observer, registered in
 * onCreateViewEx and removed in onDestroy, calls refresh and refreshOnline. refresh updates the
 * title text and the role list. refreshOnline rebuilds mMenuConfigs from the current role's menus
 * and hands it to the card adapter. Selecting the page runs refresh every time, but refreshOnline
 * at most once per 60 seconds.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ThrottleHelper;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.MS04_RoleEntity;
import net.fentalio.vsfa.v002v.entity.MenuConfig;
import net.fentalio.vsfa.v105v.report.CardViewAdapter;

/**
 * 我的信息/我的报表 Fragment
 */
public class  MyInfoFragment    extends VSfaBaseFragment implements View.OnClickListener{
    private TextView txvTitle;
    private AutoCompleteTextView edtTitle;
    private RoleAdapter mRoleAdapter;
    private ViewGroup mLayoutCardParentContainer;
    private CardViewAdapter mCardViewAdapter;
    /**
     * This is the one list given to CardViewAdapter at construction and again after each rebuild;
     * initCardConfig clears and refills this same instance rather than replacing it.
     */
    private List<MenuConfig> mMenuConfigs = new ArrayList<MenuConfig>();
    private String lastRoleID = "";

    /**
     * 初始化卡片配置数据
     */
    private void initCardConfig() {
        // Clearing first keeps repeated refreshes from stacking duplicate cards.
        mMenuConfigs.clear();
        // In this build flavour the role menus are ignored and exactly one card with a fixed URL
        // is shown.
        if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao) {
            MenuConfig menuConfig = new MenuConfig();
            menuConfig.setMenuUrl("/H5/Module/Index/Index.aspx");
            mMenuConfigs.add(menuConfig);
            return;
        }
        List<MenuConfig> allMenus = MenuPermissionConfig.getAllMenusForCurrentRole();
        for (MenuConfig item : allMenus) {
            // Card menus keep the kind before ';' and the card URL after it, e.g.
            // "Card;/Report/A.aspx" yields a card named after the menu with URL "/Report/A.aspx";
            // a Card entry therefore needs a segment after the ';'.
            String[] cardConfig = item.getMenuUrl().split(";");
            if (cardConfig[0].equals("Card")) {
                MenuConfig menuConfig = new MenuConfig(); //重新new一个，防止改变了原始数据MenuPermissionConfig.getAllMenusForCurrentRole()的配置
                menuConfig.setMenuName(item.getMenuName());
                menuConfig.setMenuUrl(cardConfig[1]);
                mMenuConfigs.add(menuConfig);
            }
            // MNZGJH entries are added as the original object, unlike Card entries, and keep their
            // full menu URL.
            if (cardConfig[0].equals("MNZGJH")) {
                mMenuConfigs.add(item);
            }
        }
    }


    /**
     * Builds and shows a new dropdown on every call. It also replaces mRoleAdapter with the
     * popup's adapter, so later refresh calls update this list rather than the one set on
     * edtTitle.
     */
    private void initPopWindow(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.role_popup_view_list_item2, null, false);
        //利用PopupWindow列出可选的角色
        final PopupWindow popWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setTouchable(true);
        //设置背景，使点击外部可以关闭
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // On close, the arrow goes back to pointing down, or no arrow is shown when there
                // is only one role to choose.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_role_down);
                drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                if (VSfaConfig.getSystemRole().size() == 1) {
                    txvTitle.setCompoundDrawables(null, null, null, null);
                }else {
                    txvTitle.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });
        //不拦截触摸事件
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //找到PopupWindow布局中的LinearLayout
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_pop);
        //设置点击事件
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the popup's ll_pop container closes the dropdown without changing the
                // role.
                popWindow.dismiss();
            }
        });
        ListView listView = (ListView)view.findViewById(R.id.lv_pop);
        mRoleAdapter = new RoleAdapter(getActivity(), null);
        mRoleAdapter.setOriginalItems(VSfaConfig.getSystemRole());
        listView.setAdapter(mRoleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked role becomes the current role; the title text changes only when
                // refresh runs afterwards.
                MS04_RoleEntity selectedRole = (MS04_RoleEntity)(parent.getAdapter().getItem(position));
                VSfaConfig.setCurrentRole(selectedRole);
                LogEx.i(this.getClass().getSimpleName(), "切换角色", selectedRole.getRoleName());
                popWindow.dismiss();
            }
        });
        // Anchored directly under the title at zero offset.
        popWindow.showAsDropDown(txvTitle,0,0);
    }

    @Override
    public void onClick(View view) {
        // Flips the title arrow to point up while the dropdown is open; onDismiss flips it back.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_role_up);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        if (VSfaConfig.getSystemRole().size() == 1) {
            txvTitle.setCompoundDrawables(null,null,null,null);
        }else {
            txvTitle.setCompoundDrawables(null,null,drawable,null);
        }
        initPopWindow();
    }

    /**
     * Lists roles by name, both in the dropdown and for the auto-complete field.
     */
    public static final class RoleAdapter extends BaseAdapterEx2<MS04_RoleEntity>
    {
        public RoleAdapter(Context context, List<MS04_RoleEntity> items){ super(context, R.layout.role_popup_view_list_item, items);}
        @Override
        public CharSequence convertResultToStringEx(MS04_RoleEntity resultValue) { return resultValue.getRoleName();}

        @Override
        public View getView(int position, View convertView, ViewGroup parent, MS04_RoleEntity item) {
            ((TextView)convertView).setText(item.getRoleName());
            return convertView;
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Registered before any view exists, so refresh and refreshOnline check their views for
        // null before using them.
        VSfaConfig.registerSystemRoleDataSetObserver(mDataSetObserver);
        View view = inflater.inflate(R.layout.my_info, container, false);

        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        txvTitle.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_role_down);
        // 按drawable自身的最小宽高设置显示范围
        drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        // With a single role there is nothing to switch to, so the dropdown arrow is hidden.
        if (VSfaConfig.getSystemRole().size() == 1) {
            txvTitle.setCompoundDrawables(null,null,null,null);
        }else {
            txvTitle.setCompoundDrawables(null,null,drawable,null);
        }
        edtTitle = (AutoCompleteTextView) view.findViewById(R.id.edtTitle);
        edtTitle.setThreshold(1);
        // The field cannot take focus, so it never opens a keyboard; a tap goes to onClick and
        // opens the same dropdown as the title.
        edtTitle.setFocusable(false);
        edtTitle.setFocusableInTouchMode(false);
        edtTitle.setOnClickListener(this);
        mRoleAdapter = new RoleAdapter(getActivity(), null);
        edtTitle.setAdapter(mRoleAdapter);

        mLayoutCardParentContainer = (ViewGroup)view.findViewById(R.id.layoutCardParentContainer);
        // The card list is empty at this point and is only filled the first time refreshOnline
        // runs.
        mCardViewAdapter = new CardViewAdapter(this, mLayoutCardParentContainer, mMenuConfigs);
        return view;
    }

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() { //角色数据发生改变
            // Any change to the role data refreshes the title and rebuilds the cards immediately,
            // without the 60-second throttle.
            refresh();
            refreshOnline();
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateViewEx, so the observer does not keep calling
        // into a destroyed fragment.
        VSfaConfig.unregisterSystemRoleDataSetObserver(mDataSetObserver);
        super.onDestroy();
    }

    @Override
    public void onPageSelected(){
        refresh();
        // Calls under the same key within 60000 ms are throttled, so flipping between pages does
        // not rebuild the cards each time.
        ThrottleHelper.invoke(mFragment.getClass().getSimpleName(), "refreshOnline", 60000, new Runnable() {
            @Override
            public void run() {
                refreshOnline();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private void refresh(){
        // Skips the update when the fragment is detached or its views are not built yet.
        if(!isAdded()) return;
        if (txvTitle == null || mRoleAdapter == null || mCardViewAdapter == null){
            return;
        }
        // These two build flavours title the page with the duty name; all others use the role
        // name.
        if (BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS){
            txvTitle.setText(VSfaConfig.getCurrentDutyName());
        }
        else{
            txvTitle.setText(VSfaConfig.getCurrentRoleName());
        }
        mRoleAdapter.setOriginalItems(VSfaConfig.getSystemRole());
        mRoleAdapter.refresh();
    }

    private void refreshOnline(){
        if(!isAdded()) return;
        if (txvTitle == null || mRoleAdapter == null || mCardViewAdapter == null){
            return;
        }
        // Rebuilds the list in place, then passes it to the card adapter again.
        initCardConfig();
        mCardViewAdapter.setMenuConfigs(mMenuConfigs);
    }
}
