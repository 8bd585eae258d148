/*
 * Home tab built on MyWorkFragment. A wrapping inflater swaps in a home layout, the menu grid has
 * four columns and is padded with blank items to fill its last row, header buttons open shortcut
 * screens, and a panel shows today's figures. refresh() runs the parent refresh and then
 * refreshOnline through a throttle, while changes to the system role call refreshOnline directly.
 * refreshOnline picks a data source from the first menu key the current role holds: YWYSY and
 * PSYSY load one of two turnover actions with the default labels, WDZB loads customer-visit totals
 * and relabels three fields, and any other role hides the panel and fetches only the visit rate
 * and the visit count. Each async callback writes its values straight into the cached text views.
 */
package net.fentalio.vsfa.v030v.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ThrottleHelper;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.CircularProgressBar;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v100v.message.MessageTypeListActivity;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity_Downloaded;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity_RouteSelected;
import net.fentalio.vsfa.v103v.todayvisit.WorkBySelectRouteListActivity;
import net.fentalio.vsfa.v105v.report.master.MasterVisitCardViewHolder;
import net.fentalio.vsfa.v105v.report.personal.PersonalMyCommentCardViewHolder;

public class MyHomeFragment extends MyWorkFragment {
    private DataSetObserver mSystemRoleDataSetObserver;
    /**
     * Holds the inflated text of labels 2 to 4, captured before any relabelling; loadHomeData puts
     * these back after requestWDZB has replaced them.
     */
    private CharSequence[] mDefaultLabels;
    private static final String TAG = "MyHomeFragment";
    /**
     * Sets the grid width and is also the row size that refreshMenus pads the item list to.
     */
    private static final int DEFAULT_COLUMNS_NUM = 4;
    private CircularProgressBar pgb_今日拜访率;
    private View mLayoutTodayData;
    private TextView txv_今日拜访率;
    private TextView txv_今日已拜访;
    private TextView txv_今日未拜访;
    private TextView txv_今日订单数;
    private TextView txv_今日成交额;
    /**
     * Label 1 is never rewritten; only labels 2 to 4 switch between the default text and the WDZB
     * text.
     */
    private TextView txvLabel_今日已拜访;
    private TextView txvLabel_今日未拜访;
    private TextView txvLabel_今日订单数;
    private TextView txvLabel_今日成交额;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds its view through this wrapper, so any request it makes for
        // R.layout.work_menu_fragment gets the home layout, which holds the extra buttons and
        // panel found below.
        View view = super.onCreateViewEx(new LayoutInflaterEx(inflater), container, savedInstanceState);
        view.findViewById(R.id.btnLeft1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(MyHomeFragment.this.getActivity(), MyDetailInfoActivity.class));
            }
        });

        view.findViewById(R.id.btnRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(MyHomeFragment.this.getActivity(), MessageTypeListActivity.class));
            }
        });

        view.findViewById(R.id.btnLeft2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view holder is built around a throwaway LinearLayout only to reuse its
                // toJumpDetails navigation; the holder is not attached to any view.
                new PersonalMyCommentCardViewHolder(getActivity(), new LinearLayout(getContext())).toJumpDetails();
            }
        });

        view.findViewById(R.id.btnRight2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MasterVisitCardViewHolder(getActivity(), new LinearLayout(getContext())).toJumpDetails();
            }
        });

        GridView gridView = (GridView)view.findViewById(R.id.gridView1);
        gridView.setNumColumns(DEFAULT_COLUMNS_NUM);
        // Takes over the parent's adapter field, starting empty; refreshMenus fills it later.
        mGridViewAdapter = new GridViewAdapterEx2(getActivity(), new ArrayList<MenuItem>());
        gridView.setAdapter(mGridViewAdapter);

        view.findViewById(R.id.btnBeginVisit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the first original item that is a visit entry, meaning one of the four
                // visit activity classes or an item whose Args holds the work-template JSON key,
                // and treats it as a grid tap; if no item matches, the button does nothing.
                if (mGridViewAdapter.getOriginaItems() == null) return;
                for (MenuItem item : mGridViewAdapter.getOriginaItems()) {
                    if (item.ClassType == TodayVisitManagerActivity.class
                            || item.ClassType == WorkBySelectRouteListActivity.class
                            || item.ClassType == TodayVisitManagerActivity_RouteSelected.class
                            || item.ClassType == TodayVisitManagerActivity_Downloaded.class
                            || item.Args != null && item.Args.containsKey("当前工作模版Entity对应的JSON")
                            ) {
                        // Calls the inherited item-click handler with a null view and id 0; the
                        // position comes from indexOf, which finds the first equal item in the
                        // original list.
                        MyHomeFragment.this.onItemClick(gridView, null, mGridViewAdapter.getOriginaItems().indexOf(item), 0);
                        return;
                    }
                }
            }
        });

        this.pgb_今日拜访率 = (CircularProgressBar) view.findViewById(R.id.pgb_今日拜访率);

        mLayoutTodayData = view.findViewById(R.id.layoutTodayData);
        this.txv_今日拜访率 = (TextView) view.findViewById(R.id.txv_今日拜访率);
        this.txv_今日已拜访 = (TextView) view.findViewById(R.id.txv_今日已拜访);
        this.txv_今日未拜访 = (TextView) view.findViewById(R.id.txv_今日未拜访);
        this.txv_今日订单数 = (TextView) view.findViewById(R.id.txv_今日订单数);
        this.txv_今日成交额 = (TextView) view.findViewById(R.id.txv_今日成交额);

        this.txvLabel_今日已拜访 = (TextView) view.findViewById(R.id.txvLabel1);
        this.txvLabel_今日未拜访 = (TextView) view.findViewById(R.id.txvLabel2);
        this.txvLabel_今日订单数 = (TextView) view.findViewById(R.id.txvLabel3);
        this.txvLabel_今日成交额 = (TextView) view.findViewById(R.id.txvLabel4);
        // Index 0 holds the text of label 2, index 1 label 3 and index 2 label 4, matching the
        // order restored in loadHomeData.
        mDefaultLabels = new CharSequence[] {txvLabel_今日未拜访.getText(), txvLabel_今日订单数.getText(), txvLabel_今日成交额.getText()};
        // Role changes call refreshOnline directly and bypass the five-minute throttle in
        // refresh(). onInvalidated is handled the same way. The observer is kept in a field so
        // it can be unregistered when the view is recreated and in onDestroy.
        if (mSystemRoleDataSetObserver != null) {
            VSfaConfig.unregisterSystemRoleDataSetObserver(mSystemRoleDataSetObserver);
        }
        // The new observer is stored in the field in the same expression that registers it, so
        // onDestroy and the next view creation unregister this same instance.
        VSfaConfig.registerSystemRoleDataSetObserver(mSystemRoleDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshOnline();
            }

            @Override
            public void onInvalidated() {
                this.onChanged();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateViewEx so VSfaConfig does not keep calling into a
        // destroyed fragment.
        VSfaConfig.unregisterSystemRoleDataSetObserver(mSystemRoleDataSetObserver);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        super.refresh();

        // super.refresh always runs, but the network refresh goes through ThrottleHelper, keyed by
        // TAG and "refreshOnline".
        ThrottleHelper.invoke(TAG, "refreshOnline", 5 * 60 * 1000, new Runnable() {
            @Override
            public void run() {
                refreshOnline();
            }
        });
    }

    @Override
    protected void refreshMenus() {
        // Returns early when the fragment is detached or before onCreateViewEx has created the
        // adapter.
        if (!isAdded() || mGridViewAdapter == null) return;

        List<MenuItem> menuItems = getMenuItems();
        if (menuItems == null) {
            menuItems = new ArrayList<MenuItem>();
        }

        // The push-key map is rebuilt from the real items before padding, so blank fillers never
        // enter it; if two items share a key, the later one wins.
        mMenuKey4PushAndMenuItemMap.clear();
        for (MenuItem menuItem : menuItems) {
            mMenuKey4PushAndMenuItemMap.put(menuItem.MenuKey4Push, menuItem);
        }

        if(menuItems.size() % DEFAULT_COLUMNS_NUM != 0){
            // For example, 10 items gives 10 % 4 = 2, so lastLineNum = (2 + 1) * 4 = 12 and two
            // blanks are added; 0, 4 or 8 items skip padding entirely.
            int lastLineNum = (menuItems.size() / DEFAULT_COLUMNS_NUM + 1) * DEFAULT_COLUMNS_NUM;
            int addCount = lastLineNum - menuItems.size();
            if(addCount != 0) {
                for(int i=0;i<addCount;i++) {
                    menuItems.add(new MenuItem());
                }
            }
        }

        // The padded list becomes the original items, so the blank fillers are also in the list
        // that btnBeginVisit scans.
        mGridViewAdapter.setOriginalItems(menuItems);
        mGridViewAdapter.refresh();

        showVehicleStatus();
    }

    private void refreshOnline() {
        // Checks run in a fixed order, so a role holding several of these menu keys gets the first
        // match: YWYSY before PSYSY before WDZB.
        if (MenuPermissionConfig.isCurrentRoleHaveMenu("YWYSY")) {
            mLayoutTodayData.setVisibility(View.VISIBLE);
            loadHomeData("VehicleCall.VSFAData.GetTurnoverForPresale");
        } else if (MenuPermissionConfig.isCurrentRoleHaveMenu("PSYSY")) {
            mLayoutTodayData.setVisibility(View.VISIBLE);
            loadHomeData("VehicleCall.VSFAData.GetTurnoverForCarsale");
        } else if(MenuPermissionConfig.isCurrentRoleHaveMenu("WDZB")) {
            mLayoutTodayData.setVisibility(View.VISIBLE);
            requestWDZB();
        }else {
            mLayoutTodayData.setVisibility(View.GONE);
            // This branch hides the panel but still updates the rate, progress bar and visited
            // count, using the TodayVisitRate and TodayVisits fields.
            AsyncGetInterface.OnAsyncGetInterfaceCompletedListener listener = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>() {
                @Override
                public void onAsyncGetInterfaceCompleted(InterfaceResponse data) {
                    // A null response or one flagged with an error is dropped without a message;
                    // only an empty string form of Data shows a short toast.
                    if (null == data) return;

                    if (data.isResultHadError()) return;

                    if (TextUtils.isEmpty(data.Data.toString())) {
                        ToastEx.makeTextAndShowShort(R.string.label_info_NotGetCustomerInfo);
                        return;
                    }

                    // TodayVisitRate is read as a fraction with 0f as the fallback; for 0.8534 the
                    // text uses getRoundPoint(85.34, 2) plus one literal percent sign ("%%" in the
                    // format) and the progress bar gets 85.34.
                    float visitRate = Utils.obj2float(data.Data.TodayVisitRate, 0f);
                    MyHomeFragment.this.txv_今日拜访率.setText(String.format("%s%%", NumberUtils.getRoundPoint(visitRate * 100, 2)));
                    MyHomeFragment.this.pgb_今日拜访率.setProgress(visitRate * 100);
                    MyHomeFragment.this.txv_今日已拜访.setText(NumberUtils.getInt(data.Data.TodayVisits));
                }
            };
            // Same request pattern as loadHomeData, but with the fixed action
            // Report.Personal.Visit.
            AsyncGetInterface<InterfaceResponse> agi = new AsyncGetInterface(getActivity(), "Report.Personal.Visit", listener, InterfaceResponse.class);
            agi.setIsShowDialog(false);// 设置不显示加载画面;
            agi.execute();
        }
    }

    /**
     * 网点账号首页接口,
     */
    private void requestWDZB(){
        // WDZB data comes through the AsyncGetInterface4 builder; on failure a toast shows the
        // exception message, and the rate text and progress bar are never touched in this mode.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponseForWDZB>()
                .setActionName("Report.CustomerVisits.CustomerVisitResult")
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener(){
                    @Override
                    public void onRequestError(Exception e) {
                        ToastEx.show(e.getMessage());
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponseForWDZB>() {
                    @Override
                    public void onRequestSuccess(ApiResponseForWDZB wdzb) {
                        // Labels 2 to 4 get WDZB-specific captions; loadHomeData restores them
                        // from mDefaultLabels if the role later switches.
                        txvLabel_今日未拜访.setText("累计拜访数");
                        txvLabel_今日订单数.setText("今新增店数");
                        txvLabel_今日成交额.setText("累计网点数");

                        // The four values are shown as the raw strings from Data, without the
                        // getInt or getPrice formatting used in loadHomeData.
                        txv_今日已拜访.setText(wdzb.Data.TodayVisits);
                        txv_今日未拜访.setText(wdzb.Data.MonthVisits);
                        txv_今日订单数.setText(wdzb.Data.AddCustomer);
                        txv_今日成交额.setText(wdzb.Data.CountCustomer);
                    }
                })
                .requestAsync(getContext(), ApiResponseForWDZB.class);
    }

    /**
     * actionCode selects one of the two turnover actions; both are parsed into the same
     * InterfaceResponse fields.
     */
    private void loadHomeData(String actionCode) {
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener listener = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceResponse data) throws Exception {
                if (null == data)
                    return;
                if (data.isResultHadError())
                    return;
                if (TextUtils.isEmpty(data.Data.toString())) {
                    ToastEx.makeTextAndShowShort(R.string.label_info_NotGetCustomerInfo);
                    return;
                }

                // Restores the default captions because an earlier WDZB response may have replaced
                // them before a role change.
                txvLabel_今日未拜访.setText(mDefaultLabels[0]);
                txvLabel_今日订单数.setText(mDefaultLabels[1]);
                txvLabel_今日成交额.setText(mDefaultLabels[2]);
                float visitRate = Utils.obj2float(data.Data.VisitRate, 0f);
                MyHomeFragment.this.txv_今日拜访率.setText(String.format("%s%%", NumberUtils.getRoundPoint(visitRate * 100, 2)));
                MyHomeFragment.this.pgb_今日拜访率.setProgress(visitRate * 100);
                MyHomeFragment.this.txv_今日已拜访.setText(NumberUtils.getInt(data.Data.TrueVisit));
                MyHomeFragment.this.txv_今日未拜访.setText(NumberUtils.getInt(data.Data.SurplusVisit));
                MyHomeFragment.this.txv_今日订单数.setText(NumberUtils.getInt(data.Data.OrderNum));
                // Counts are formatted with NumberUtils.getInt and the amount with
                // NumberUtils.getPrice.
                MyHomeFragment.this.txv_今日成交额.setText(NumberUtils.getPrice(data.Data.SumAmount));
            }
        };
        AsyncGetInterface<InterfaceResponse> agi = new AsyncGetInterface(getActivity(), actionCode, listener, InterfaceResponse.class);
        agi.setIsShowDialog(false);// 设置不显示加载画面;
        agi.execute();
    }

    /*--------------------------------内部类--------------------------------------*/

    private static class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams> {
        /**
         * One shape serves two responses: TodayVisitRate and TodayVisits come from
         * Report.Personal.Visit, and the other five fields come from the turnover actions. All are
         * strings converted only for display.
         */
        static class ResponseParams {
            String TodayVisitRate;
            String TodayVisits;

            String VisitRate;
            String TrueVisit;
            String SurplusVisit;
            String OrderNum;
            String SumAmount;
        }
    }

    /**
     * Its type parameter is itself, so Data has the same four string fields that requestWDZB
     * reads.
     */
    public static class ApiResponseForWDZB extends  AsyncBaseEntity<ApiResponseForWDZB>{
        public String TodayVisits;
        public String MonthVisits;
        public String AddCustomer;
        public String CountCustomer;
    }

    static class LayoutInflaterEx extends LayoutInflater {
        /**
         * The wrapped inflater does the real work; this subclass only swaps one layout resource.
         */
        private final LayoutInflater mLayoutInflater;

        public LayoutInflaterEx(LayoutInflater originalLayoutInflater) {
            // The LayoutInflater copy constructor takes the original's factories together with its
            // context.
            super(originalLayoutInflater, originalLayoutInflater.getContext());
            mLayoutInflater = originalLayoutInflater;
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            // Clones come from the wrapped inflater, so a clone inflates
            // R.layout.work_menu_fragment without the swap.
            return mLayoutInflater.cloneInContext(newContext);
        }

        @Override
        public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
            // In the platform class, the two-argument inflate(int, ViewGroup) delegates to this
            // three-argument form, so both overloads reach this swap.
            if (resource == R.layout.work_menu_fragment) {
                return mLayoutInflater.inflate(R.layout.work_menu_fragment_my_home, root, attachToRoot);
            } else {
                return mLayoutInflater.inflate(resource, root, attachToRoot);
            }
        }
    }

    static class GridViewAdapterEx2 extends GridViewAdapterEx {
        public GridViewAdapterEx2(Context context, List<MenuItem> originalItems) {
            super(context, originalItems);
            // Assigned after super() so this layout is the item layout resource held for the home
            // grid's views.
            this.mItemLayoutResId = R.layout.work_menu_fragment_my_home_item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, MenuItem menuItem) {
            View itemView = super.getView(position, convertView, parent, menuItem);
            // Every cell, blank fillers included, hides its second info text after the parent has
            // bound the item.
            itemView.findViewById(R.id.txvModuleInfo2).setVisibility(View.GONE);
            return itemView;
        }
    }
}
