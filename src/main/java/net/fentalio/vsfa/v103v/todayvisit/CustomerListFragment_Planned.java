/*
 * Shows today's planned customers as a filterable list and starts a visit for the one the user
 * picks. onResume reloads the entities from the database into mEntitys, stamps each with the last
 * known location and sorts the list on a background task. onReceivedValidLocation repeats the
 * stamp and sort whenever a new fix arrives. A tap, a long-press or a pending new-customer id
 * leads to onCreateContextMenu, which builds a menu of visit types. Picking an entry goes through
 * onContextItemSelected to startVisit, which opens WorkManagerActivity. mSelectedVisitItem and the
 * isBusy and isNewCustomerMenu flags carry the chosen row from the earlier callbacks into the menu
 * code.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseAdapterEx4;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemActionOrInfoBar;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemDisplayConfig;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemLocationBar;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchDialogV2;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchOptionsV2;
import net.fentalio.vsfa.v104v.work.LastVisitState;
import net.fentalio.vsfa.v104v.work.WorkManagerActivity;
import net.fentalio.vsfa.v104v.work.entity.MS218_CustomerVisitDateTimeEntity;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v120v.asset.MS184_AssetEntity;

//今日计划拜访的客户列表界面
public class CustomerListFragment_Planned extends VSfaBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The row that the menu is being built for or acted on. It is set by onItemClick, by the
     * long-press path or by onResume for a new customer, and startVisit clears it.
     * onContextItemSelected reads it to query the visit types again, so it must still hold the row
     * the menu was built for.
     */
    protected TodayVisitItemEntity mSelectedVisitItem;
    private ListView listview;

    /**
     * Built in onCreateViewEx over mEntitys. It stays null until then, which is why
     * refreshFragment and onReceivedValidLocation check it first.
     */
    private CustomerListFragment_Planned.InnerAdapater mInnerAdapter;
    /**
     * These count labels are filled by reportCustomerCount each time onResume reloads the list.
     */
    protected TextView txv_计划数量;
    protected TextView txv_未配送数量;
    protected TextView txv_拜访数量;
    protected TextView txv_总数量;
    protected LinearLayout llShowInfo;

    /**
     * Tracks the customer of an unfinished visit. The menu, the sort and the row status all read
     * its ID, type, name and in-line/out-of-line flag.
     */
    protected final LastVisitState mLastVisitState = new LastVisitState();
    /**
     * Becomes true once any visit is started. It is saved and restored with the instance state, so
     * the new-customer id from the arguments is acted on only until a visit starts.
     */
    private boolean isNewCustomerVisited;
    /**
     * Read from the arguments only while isNewCustomerVisited is false. onResume uses it to find
     * the freshly added customer and select it.
     */
    private String mNewCustomerId;
    //加载要拜访的所有客户(已经拜访和未拜访的都有)
    private final List<TodayVisitItemEntity> mEntitys = new ArrayList<>();
    /**
     * Title of the extra navigation entry. onContextItemSelected recognises navigation by
     * comparing a menu item's title with this value, not by its position.
     */
    private static final String NAVIGAT_MAP_VALUE = "导航";
    /**
     * Restored from the saved state and set by onReceivedValidLocation. onResume copies it onto
     * the freshly loaded entities.
     */
    protected LocationEx mLastValidLocation;
    /**
     * Assigned in onCreateViewEx and used as the context for the VisitTypeEntity DAO lookups in
     * the menu callbacks.
     */
    private Activity mContext;
    /**
     * Created on the first call to showSearchDialog and reused after that, so the dialog keeps its
     * state between openings.
     */
    private Dialog mSearchDialog;

    //防止快速点击
    protected boolean isBusy = false;
    // Set while the new customer is selected for the menu the activity opens on the list view.
    protected boolean isNewCustomerMenu = false;

    /**
     * Appends the navigation entry only when the lessee setting enables it. It always goes last,
     * so its menu order equals the number of real visit types. Every lower order still maps to a
     * position in the queried VisitTypeEntity list.
     */
    private void addNavigationVisitType(List<VisitTypeEntity> entitys) {
        // 添加导航
        if (CM01_LesseeCM.isOpenNavigatMap()) {
            VisitTypeEntity visitType = new VisitTypeEntity();
            visitType.setVisitTypeName(NAVIGAT_MAP_VALUE);
            entitys.add(entitys.size(), visitType);
        }
    }

    /**
     * Protected so that a subclass can supply a different list. Here it returns the planned
     * entities from the DAO, freshly queried on each call.
     */
    protected List<TodayVisitItemEntity> getEntitys() {
        return new TodayVisitItemEntity.Dao(getActivity()).getPlanedEntitys();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context item callback reaches every fragment that registered a menu. Returning false
        // when this page is not visible leaves the selection to the other fragments.
        if (!getUserVisibleHint()) return false;

        getActivity().closeContextMenu();
        if (NAVIGAT_MAP_VALUE.equals(item.getTitle())) {
            // 判断地址经纬度
            if (Utils.obj2double(mSelectedVisitItem.getLNG(), 0) <= 0 || Utils.obj2double(mSelectedVisitItem.getLAT(), 0) <= 0) {
                Toast.makeText(getActivity(), R.string.info_LongitudeOrLatitudeInvalid, Toast.LENGTH_LONG).show();
                return true;
            }
            MapUtils.showOnePointOnMap(getActivity(), TextUtils.valueOfNoNull(mSelectedVisitItem.getCustomerName()), TextUtils.valueOfNoNull(mSelectedVisitItem.getLNG()), TextUtils.valueOfNoNull(mSelectedVisitItem.getLAT()));
            return true;
        }
        // The visit types are queried again the same way as in onCreateContextMenu: by customer
        // group ID when there is one, otherwise by customer ID. item.getOrder() is then used as a
        // list index. That works because each menu item was added with an order equal to its list
        // position, so both queries must return the same list in the same order.
        VisitTypeEntity selectedVisitType;
        if (!TextUtils.isEmpty(mSelectedVisitItem.getVisitTypeCustomerGroupID())) {
            selectedVisitType = new VisitTypeEntity.Dao(mContext).getEntitysByGroupID(mSelectedVisitItem.getVisitTypeCustomerGroupID()).get(item.getOrder());
        } else {
            selectedVisitType = new VisitTypeEntity.Dao(mContext).getEntitys(mSelectedVisitItem.getCustomerID()).get(item.getOrder());
        }
        startVisit(mSelectedVisitItem,selectedVisitType.toJson());
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The finally block clears both flags on every return path. Without it, an early return
        // such as the visited toast would leave isBusy true, and onItemClick would ignore every
        // later tap.
        try {
            // A long-press opens the menu without going through onItemClick, so isBusy is still
            // false. In that case the item comes from the row holder tag set in convertView.
            if ((!isBusy && !isNewCustomerMenu && menuInfo instanceof AdapterView.AdapterContextMenuInfo) || mSelectedVisitItem == null) {
                // For a list row, the view's tag is the BaseAdapterEx3.ViewHolder, and the
                // holder's tag is the entity that convertView stored there.
                mSelectedVisitItem = (TodayVisitItemEntity) ((BaseAdapterEx3.ViewHolder) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag()).getTag();
            }
            // When LastVisitState holds both an ID and a type, a visit is still unfinished. Only
            // that same customer, with the same in-line/out-of-line flag, may be opened, and it
            // resumes directly with the stored type. Any other customer only gets a message that
            // names the pending customer and whether it is in line.
            String lastCustomerId = mLastVisitState.getLastVisitCustomerID();
            String lastCustomerType = mLastVisitState.getLastVisitCustomerType();
            boolean lastVisitCustomerIsOutLine = mLastVisitState.getLastVisitCustomerIsOutLine();
            if (!TextUtils.isEmpty(lastCustomerId) && !TextUtils.isEmpty(lastCustomerType)) {
                //客户是同一个客户并且在线状态相同
                if (mSelectedVisitItem.getCustomerID().equals(lastCustomerId) && lastVisitCustomerIsOutLine == mSelectedVisitItem.isOutLine()) {
                    // The stored type string is passed where startVisit expects the visit type
                    // JSON, so the unfinished visit resumes without showing a menu.
                    startVisit(mSelectedVisitItem,lastCustomerType);
                    return;
                }
                AlertDialogActivity.showOkMessageBox(getActivity(), R.string.info_ExistUnFinishedVisitTitle,
                        getString(R.string.info_ExistUnFinishedVisitMsg, mLastVisitState.getLastVisitCustomerName(), lastVisitCustomerIsOutLine ? getString(R.string.label_text_OutLine)
                                : getString(R.string.label_text_InLine)));
                return;
            }
            // 判断当前是否已经拜访过
            if (!mSelectedVisitItem.isOutLine()) {
                int visitStatusCode = mSelectedVisitItem.getVisitStatusCode();
                if (visitStatusCode == 1) {
                    ToastEx.show(R.string.info_had_visited);
                    return;
                } else if (visitStatusCode == 2) {
                    ToastEx.show(R.string.info_had_deliverd);
                    return;
                }
            }
            // Same group-ID-then-customer-ID lookup as in onContextItemSelected. Keep the two in
            // step, because the menu orders index into this list.
            List<VisitTypeEntity> entitys;
            if (!TextUtils.isEmpty(mSelectedVisitItem.getVisitTypeCustomerGroupID())) {
                entitys = new VisitTypeEntity.Dao(mContext).getEntitysByGroupID(mSelectedVisitItem.getVisitTypeCustomerGroupID());
            } else {
                entitys = new VisitTypeEntity.Dao(mContext).getEntitys(mSelectedVisitItem.getCustomerID());
            }
            // Without any visit type there is nothing to offer, so the navigation entry alone is
            // never shown either.
            if (entitys == null || entitys.size() == 0) {
                ToastEx.showLong(R.string.info_error_today_visit_no_visit_type);
                return;
            }
            // Navigation is appended before the size check. With navigation enabled, one visit
            // type becomes two entries and a menu appears. With navigation disabled, one type
            // starts the visit at once without a menu.
            addNavigationVisitType(entitys);
            if (entitys.size() == 1) {
                VisitTypeEntity entity = entitys.get(0);
                startVisit(mSelectedVisitItem,entity.toJson());
                return;
            }
            menu.setHeaderTitle(mSelectedVisitItem.getCustomerName());
            // Each item uses i as both its id and its order, and that order is what
            // onContextItemSelected turns back into a list index.
            for (int i = 0; i < entitys.size(); i++) {
                menu.add(0, i, i, entitys.get(i).getVisitTypeName());
            }
        } finally {
            isBusy = false;
            isNewCustomerMenu = false;
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // The restored flag is read before the arguments. After a visit has started and the
        // fragment is recreated, mNewCustomerId therefore stays null and the new customer's menu
        // does not pop up again.
        if (savedInstanceState != null) {
            mLastValidLocation = savedInstanceState.getParcelable("mLastValidLocation");
            isNewCustomerVisited = savedInstanceState.getBoolean("isNewCustomerVisited", false);
        }
        if (getArguments() != null) {
            if (!isNewCustomerVisited) {
                mNewCustomerId = getArguments().getString("由新增客户传递的客户ID以便直接拜访");
            }
        }
        View v = inflater.inflate(R.layout.today_visit_list_view, container, false);
        ((EditText) v.findViewById(R.id.edtSearch)).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                // A blank box sends an empty option, which performFiltering treats as "no
                // criteria" and so shows every entity. Text of spaces only passes the isEmpty
                // check on the untrimmed text, but it trims to an empty name, which also keeps
                // every entity. Each call builds a new option, so typed text replaces any filter
                // applied from the dialog.
                String str = s.toString().trim();
                if (TextUtils.isEmpty(s)) {
                    CustomerListFragment_Planned.this.mInnerAdapter.filter(new CustomerListFragment_Planned.InnerAdapterSearchOption());
                    CustomerListFragment_Planned.this.mInnerAdapter.refresh();
                } else {
                    CustomerListFragment_Planned.this.mInnerAdapter.filter(new CustomerListFragment_Planned.InnerAdapterSearchOption(str));
                }
            }
        });
        //隐藏地图按钮
        v.findViewById(R.id.imgBtnMap).setVisibility(View.GONE);
        ((ImageView) v.findViewById(R.id.imgBtnFiltrate)).setImageResource(R.drawable.ic_filtrate_dark);
        v.findViewById(R.id.imgBtnFiltrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        llShowInfo = ((LinearLayout) v.findViewById(R.id.llShowInfo));
        txv_计划数量 = ((TextView) v.findViewById(R.id.txv_计划数量));
        txv_拜访数量 = ((TextView) v.findViewById(R.id.txv_拜访数量));
        txv_未配送数量 = ((TextView) v.findViewById(R.id.txv_未配送数量));
        txv_总数量 = ((TextView) v.findViewById(R.id.txv_总数量));
        // mContext must be set before any menu callback runs, because the VisitTypeEntity DAOs are
        // built with it.
        mContext = getActivity();
        mInnerAdapter = new CustomerListFragment_Planned.InnerAdapater(getActivity(), mEntitys);
        listview = ((ListView) v.findViewById(R.id.todayvisit_lv));
        listview.setEmptyView(v.findViewById(R.id.ll_vehicle_HongChong));
        listview.setAdapter(mInnerAdapter);
        listview.setOnItemClickListener(this);
        // Registering the list makes both a long-press and openContextMenu from onItemClick call
        // onCreateContextMenu.
        registerForContextMenu(listview);

        // mEntitys is filled in onResume, so on a first creation it is still empty here and the
        // options menu is not enabled. It is enabled only when the fragment already holds loaded
        // entities from an earlier resume.
        if ((mEntitys != null) && (!mEntitys.isEmpty())) {
            setHasOptionsMenu(true);
        }
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (view == null) {
            return;
        }
        // isBusy ignores further taps until the finally block in onCreateContextMenu clears it.
        // While it is true, onCreateContextMenu keeps the row picked here instead of reading the
        // row tag.
        if (isBusy) return;
        isBusy = true;
        // The item comes from the adapter position, so it is taken from the adapter's current rows
        // and not from mEntitys by index.
        mSelectedVisitItem = (TodayVisitItemEntity) parent.getAdapter().getItem(position);
        getActivity().openContextMenu(view);
    }

    /**
     * The location is stored even before the view exists, and in that case the method returns
     * false. onResume and onSaveInstanceState use the stored value later.
     */
    public boolean onReceivedValidLocation(LocationEx location) {
        mLastValidLocation = location;
        if (mInnerAdapter == null) return false;
        try {
            // The background sort also locks mEntitys, so it waits until this block has finished
            // stamping locations. The refresh here shows the new distances first, and the task's
            // onPostExecute refreshes again once the new order is in place.
            synchronized (mEntitys) {
                for (TodayVisitItemEntity entity : mEntitys) {
                    entity.setCurrentLocation(location);
                }

                onReceivedValidLocationAndSort(mEntitys, mInnerAdapter);
                mInnerAdapter.refresh();
            }
        } catch (Exception ex) {
            LogEx.e("onReceivedValidLocation", ex);
        }
        return true;
    }

    //重新排序客户列表:正在拜访的在前,未拜访的按距离,已拜访的按拜访时间
    protected void onReceivedValidLocationAndSort(final List<TodayVisitItemEntity> mEntitys, final BaseAdapterEx mInnerAdapter) {
        // While the unfinished visit is out of line, no sort is started, and the list keeps its
        // loaded order.
        if (mLastVisitState.getLastVisitCustomerIsOutLine()) return;
        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    synchronized (mEntitys) {
                        Collections.sort(mEntitys, new Comparator<TodayVisitItemEntity>() {
                            // Read once per sort. When it is null, equals never matches, so no
                            // entry is pinned to the top.
                            final String lastCustomerId = mLastVisitState.getLastVisitCustomerID();

                            @Override
                            public int compare(TodayVisitItemEntity lhs, TodayVisitItemEntity rhs) {
                                // Only status code 1 counts as visited here. Delivered and
                                // to-deliver entries sort among the unvisited ones by distance.
                                int lhVisitStatus = lhs.getVisitStatusCode();
                                int rhVisitStatus = rhs.getVisitStatusCode();
                                boolean lhIsVisited = lhVisitStatus == 1;
                                boolean rhIsVisited = rhVisitStatus == 1;
                                // An unvisited entry for the unfinished customer always comes
                                // first, before any distance comparison.
                                if (lhs.getCustomerID().equals(lastCustomerId) && !lhIsVisited) {
                                    return -1;
                                } else if (rhs.getCustomerID().equals(lastCustomerId) && !rhIsVisited) {
                                    return 1;
                                } else if (!lhIsVisited && !rhIsVisited) {
                                    double lhDistance = lhs.getDistance();
                                    double rhDistance = rhs.getDistance();
                                    // A distance of -1 is moved to Double.MAX_VALUE so that it
                                    // sorts after every known distance. For example, 120, -1 and
                                    // 45 become 45, 120, -1. Two entries that are both -1 are
                                    // caught earlier by the equality check and return 0.
                                    if (lhDistance == rhDistance) {
                                        return 0;
                                    }
                                    if (lhDistance == -1) {
                                        lhDistance = Double.MAX_VALUE;
                                    }
                                    if (rhDistance == -1) {
                                        rhDistance = Double.MAX_VALUE;
                                    }
                                    return lhDistance > rhDistance ? 1 : -1;
                                } else if (lhIsVisited && rhIsVisited) {
                                    try {
                                        // Two visited entries are ordered by last visit time,
                                        // earlier first. If either time fails to parse, the
                                        // exception is printed and the comparison falls through to
                                        // return 0.
                                        return DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss SSS", lhs.getLastVisitTime()).after(
                                                DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss SSS", rhs.getLastVisitTime())) ? 1 : -1;
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else if (rhIsVisited) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                                return 0;
                            }
                        });
                    }
                } catch (Exception ex) {
                    LogEx.e("CustomerListFragment_Planned", ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute refreshes the adapter after the sort has finished, so the new
                // order is shown.
                mInnerAdapter.refresh();
            }
        }.execute();
    }

    @Override
    public void onResume() {
        synchronized (mEntitys) {
            // The list is rebuilt from the database on every resume, under the same lock the
            // background sort uses.
            mEntitys.clear();
            final List<TodayVisitItemEntity> entities = getEntitys();
            mEntitys.addAll(entities);
            if (!isNewCustomerVisited && mNewCustomerId != null) {
                for (TodayVisitItemEntity entity : mEntitys) {
                    // The first entity with the new customer's ID and an empty last visit time is
                    // selected. isNewCustomerMenu then makes onCreateContextMenu keep this row
                    // instead of reading a row tag. The cast requires the hosting activity to be a
                    // TodayVisitManagerActivity.
                    if (mNewCustomerId.equals(entity.getCustomerID()) && TextUtils.isEmptyOrOnlyWhiteSpace(entity.getLastVisitTime())) {
                        mSelectedVisitItem = entity;
                        isNewCustomerMenu = true;
                        ((TodayVisitManagerActivity) getActivity()).setNewCustomerItemView(listview);
                        break;
                    }
                }
            }
            // The reloaded entities carry no location yet, so the last fix is copied onto them
            // before sorting.
            if (mLastValidLocation != null) {
                for (TodayVisitItemEntity entity : mEntitys) {
                    entity.setCurrentLocation(mLastValidLocation);
                }
            }
            // The sort runs in the background, so this refresh shows the unsorted reload, and the
            // task's onPostExecute shows the sorted order.
            onReceivedValidLocationAndSort(mEntitys, mInnerAdapter);
            mInnerAdapter.refresh();

            reportCustomerCount();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The location is stored only when one exists. The flag is always stored, so a restore
        // reads false by default only when no state was saved.
        if (mLastValidLocation != null) {
            outState.putParcelable("mLastValidLocation", mLastValidLocation);
        }
        outState.putBoolean("isNewCustomerVisited", isNewCustomerVisited);
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing before onCreateViewEx has built the adapter.
     */
    public void refreshFragment() {
        if (mInnerAdapter == null) return;
        mInnerAdapter.refresh();
    }

    //统计客户的计划数量、已拜访数量和未配送数量并显示出来
    protected void reportCustomerCount() {
        // The total count is hidden on this list. The planned and visited counts are queried for
        // the current date, and the undelivered count for the van's delivery task.
        txv_总数量.setVisibility(View.GONE);

        txv_计划数量.setVisibility(View.VISIBLE);
        // Each count is fetched with DBHelper.getStringByArgs using a string resource id and its
        // arguments, then placed into a formatted label. The planned and visited counts take the
        // current database date time.
        txv_计划数量.setText(getString(R.string.label_planed_customer_count, DBHelper.getStringByArgs(R.string.get_had_planned_customer_count, new String[]{VSfaInnerClock.getCurrentDateTime4DB()})));
        txv_拜访数量.setVisibility(View.VISIBLE);
        txv_拜访数量.setText(getString(R.string.label_visited_customer_count, DBHelper.getStringByArgs(R.string.get_visited_customer_count, new String[]{VSfaInnerClock.getCurrentDateTime4DB()})));
        txv_未配送数量.setVisibility(View.VISIBLE);
        txv_未配送数量.setText(getString(R.string.label_need_deliverd_customer_count, DBHelper.getStringByArgs(R.string.get_need_delivery_customer_count, VSfaConfig.getDeliveryTaskID())));
    }

    protected void showSearchDialog() {
        if (mSearchDialog == null) {
            // onSure applies the dialog's options as a fresh filter. These options take priority
            // over name, type, level and channel in performFiltering.
            mSearchDialog = new CustomerListSearchDialogV2(getContext(), new CustomerListSearchDialogV2.InterfaceForDialog() {

                @Override
                public void onSure(CustomerListSearchOptionsV2 options) {
                    if (CustomerListFragment_Planned.this.mInnerAdapter != null) {
                        CustomerListFragment_Planned.this.mInnerAdapter.filter(new CustomerListFragment_Planned.InnerAdapterSearchOption(options));
                    }
                }
            });
        }
        ((CustomerListSearchDialogV2) mSearchDialog).show(TodayVisitItemEntity.convert2CustomerEntity((List<TodayVisitItemEntity>) mInnerAdapter.getItems()));
    }

    /**
     * Both entities travel to WorkManagerActivity as JSON extras. Clearing mSelectedVisitItem and
     * setting isNewCustomerVisited afterwards keeps onResume from selecting the new customer again
     * when the user returns.
     */
    private void startVisit(TodayVisitItemEntity itemEntity, String visitTypeEntityJson) {
        Intent i = new Intent(getActivity(), WorkManagerActivity.class);
        i.putExtra("用于Intent传递要拜访哪家客户TodayVisitItemEntity的JSON", itemEntity.toJson());
        i.putExtra("用于Intent传递当前选的是哪种拜访类型VisitTypeEntity的JSON", visitTypeEntityJson);
        startActivity(i);
        mSelectedVisitItem = null;
        isNewCustomerVisited = true;
    }

    /**
     * Filter criteria for InnerAdapater. Each constructor sets one kind of criterion: nothing, a
     * name, or the options from the search dialog. The channel, type and level getters turn a null
     * value into text through valueOfNoNull. When dialog options are present they decide the whole
     * filter, and every other field is ignored.
     */
    public static class InnerAdapterSearchOption {
        private String mName;
        private Object mChannelName;
        private Object mTypeName;
        private Object mLevelName;
        private boolean mIsHadFee;
        private CustomerListSearchOptionsV2 mCustomerListSearchOption;

        public InnerAdapterSearchOption() {
        }

        public InnerAdapterSearchOption(String strName) {
            mName = strName;
        }

        public InnerAdapterSearchOption(CustomerListSearchOptionsV2 options) {
            mCustomerListSearchOption = options;
        }

        public String getChannelName() {
            return TextUtils.valueOfNoNull(mChannelName);
        }

        public void setChannelName(Object mChannelName) {
            this.mChannelName = mChannelName;
        }

        public CustomerListSearchOptionsV2 getCustomerListSearchOption() {
            return mCustomerListSearchOption;
        }

        public boolean getIsHadFee() {
            return mIsHadFee;
        }

        public void setIsHadFee(boolean isHadFee) {
            mIsHadFee = isHadFee;
        }

        public String getLevelName() {
            return TextUtils.valueOfNoNull(mLevelName);
        }

        public void setLevelName(Object mLevelName) {
            this.mLevelName = mLevelName;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getTypeName() {
            return TextUtils.valueOfNoNull(mTypeName);
        }

        public void setTypeName(Object mTypeName) {
            this.mTypeName = mTypeName;
        }
    }

    /**
     * Binds entities to customer_item rows and filters them. Filtering uses either the simple
     * criteria or the dialog options, depending on which one the InnerAdapterSearchOption carries.
     */
    public class InnerAdapater extends BaseAdapterEx4<TodayVisitItemEntity, InnerAdapterSearchOption> {
        private final Context mContext;

        public InnerAdapater(Context context, List<TodayVisitItemEntity> entitys) {
            super(context, R.layout.customer_item, entitys);
            mContext = context;
        }

        /**
         * One status helper is shared by every row this adapter binds.
         */
        private final CustomerListItemStatus mCustomerListItemStatus = new CustomerListItemStatus();

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holder, TodayVisitItemEntity entity) {

            // Each bind queries the fee and asset DAOs for the row's customer to decide whether to
            // show those badges.
            holder.getView(R.id.tv_visitIsCost).setVisibility(MS174_FeeAgreementEntity.DAO.isHadValidFee(entity.getCustomerID()) ? View.VISIBLE : View.GONE);
            holder.getView(R.id.tv_visitIsAsset).setVisibility(MS184_AssetEntity.DAO.isHadAsset(entity.getCustomerID()) ? View.VISIBLE : View.GONE);
            holder.getView(R.id.txvLabelWater).setVisibility(View.GONE);
            CustomerListItemActionOrInfoBar.convertView(mContext, holder, entity);
            CustomerListItemLocationBar.convertView(mContext, holder, entity);

            // The entity stored on the holder is what a long-press reads back in
            // onCreateContextMenu.
            holder.setTag(entity);
            convertView_setCustomerImage((ImageView) holder.getView(R.id.imgCustomerPhone), entity);
            ((TextView) holder.getView(R.id.txvNumber)).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(0, entity.getCustomerID()));
            ((TextView) holder.getView(R.id.txvOwner)).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(1, entity.getCustomerID()));
            ((TextView) holder.getView(R.id.txvShopOwner)).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(2, entity.getCustomerID()));
            ((TextView) holder.getView(R.id.txvPhone)).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(3, entity.getCustomerID()));
            ((TextView) holder.getView(R.id.txvCustomerName)).setText(entity.getCustomerName());

            String status;
            // The in-progress check comes before the status code. A customer with an unfinished
            // visit and the same in-line/out-of-line flag shows "visiting" even if its code is 1.
            // Otherwise code 1 maps to visited, 2 to delivered, 3 to to-be-delivered, and any
            // other code to not yet visited.
            if (entity.getCustomerID().equals(mLastVisitState.getLastVisitCustomerID())
                    && entity.isOutLine() == mLastVisitState.getLastVisitCustomerIsOutLine())
                status = "visiting";
            else if (entity.getVisitStatusCode() == 1)
                status = "hadVisit";
            else if (entity.getVisitStatusCode() == 2)
                status = "hadDelivered";
            else if (entity.getVisitStatusCode() == 3)
                status = "needDelivered";
            else
                status = "needVisit";
            mCustomerListItemStatus.initView_Status(holder.getTextView(R.id.txvStatus), entity.getCustomerID(), status);
            // When an HH:mm last visit time exists, it replaces the status text whatever the
            // status is, for example "09:30已拜访".
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(entity.getLastVisitTimeOnlyHHmm())) {
                holder.getTextView(R.id.txvStatus).setText(String.format("%s已拜访", entity.getLastVisitTimeOnlyHHmm()));
            }
        }

        private void convertView_setCustomerImage(ImageView imgCustomerPhone, TodayVisitItemEntity entity) {
            // The literal text "null" is treated like an empty name and shows the no-photo image.
            // If the file is missing on storage, a placeholder is shown and a download is started.
            // A later bind loads the file once it exists.
            if ("null".equals(entity.getCustormerImage()) || TextUtils.isEmpty(entity.getCustormerImage())) {
                imgCustomerPhone.setImageResource(R.drawable.ic_no_photo_customer_selector);
            } else if (VSfaConfig.getImageSDFile(entity.getCustormerImage()).exists()) {
                ImageUtils.setImageViewBitmap(imgCustomerPhone, VSfaConfig.getImageSDFile(entity.getCustormerImage()).getAbsolutePath());
            } else {
                imgCustomerPhone.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, entity.getCustormerImage());
            }
        }

        /**
         * Collects the distinct non-blank type, level and channel names from the unfiltered items,
         * in the order they are first seen. It returns them as an Object array in that order:
         * types, levels, channels. If an error occurs it is logged, and whatever was collected so
         * far is returned.
         */
        @Override
        public Object getExtraData() {
            List<String> typeList = new LinkedList<>();
            List<String> levelList = new LinkedList<>();
            List<String> cusChannelList = new LinkedList<>();
            try {
                if (getOriginaItems() != null && getOriginaItems().size() > 0) {
                    for (TodayVisitItemEntity val : getOriginaItems()) {
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(val.getTypeName()) && !typeList.contains(val.getTypeName())) {
                            typeList.add(val.getTypeName());
                        }
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(val.getLevelName()) && !levelList.contains(val.getLevelName())) {
                            levelList.add(val.getLevelName());
                        }
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(val.getCustomerChannelName()) && !cusChannelList.contains(val.getCustomerChannelName())) {
                            cusChannelList.add(val.getCustomerChannelName());
                        }
                    }
                }
            } catch (Exception ex) {
                LogEx.e("getExtraData", ex);
            }
            return new Object[]{typeList, levelList, cusChannelList};
        }

        @Override
        protected List<TodayVisitItemEntity> performFiltering(List<TodayVisitItemEntity> initialValues, InnerAdapterSearchOption searchOption) {
            // Dialog options, when present, replace every other criterion.
            if (searchOption.getCustomerListSearchOption() != null) {
                return performFiltering_HongXingYuan(initialValues, searchOption.getCustomerListSearchOption());
            }
            String strName = searchOption.getName();
            String strTypeName = searchOption.getTypeName();
            String strLevel = searchOption.getLevelName();
            boolean needFee = searchOption.getIsHadFee();
            String strChannelName = searchOption.getChannelName();
            boolean filterByString = !TextUtils.isEmptyOrOnlyWhiteSpace(strName);
            // The value "全部" for type, level or channel means no filter on that field. When no
            // criterion is active, the input list itself is returned rather than a copy.
            boolean filterByTypeName = !TextUtils.isEmptyOrOnlyWhiteSpace(strTypeName) && !"全部".equals(strTypeName);
            boolean filterByLevel = !TextUtils.isEmptyOrOnlyWhiteSpace(strLevel) && !"全部".equals(strLevel);
            boolean filterByChannel = !TextUtils.isEmptyOrOnlyWhiteSpace(strChannelName) && !"全部".equals(strChannelName);
            if (!filterByString && !filterByTypeName && !filterByLevel
                    && needFee == false && !filterByChannel) {
                return initialValues;
            }
            List<TodayVisitItemEntity> newValues = new ArrayList<>();
            // The builder is reused for every entity and emptied at the start of each pass. It
            // holds the concatenated name, number, contact, address and both phone fields.
            StringBuilder sb = new StringBuilder();
            for (TodayVisitItemEntity value : initialValues) {
                sb.delete(0, sb.length());
                sb.append(value.getCustomerName());
                sb.append(value.getCustomerNumber());
                sb.append(value.getContactor());
                sb.append(value.getAddress());
                sb.append(value.getContactorTel());
                sb.append(value.getContactorPhone());
                if (filterByString) {
                    // A row passes if the raw, untrimmed text occurs in that concatenation
                    // (case-sensitive), or if the pinyin matcher accepts the customer name with
                    // the argument 7.
                    if (!sb.toString().contains(strName) && !HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(value.getCustomerName()), strName, 7)) {
                        continue;
                    }
                }

                // The fee check queries the DAO once for each remaining entity, so it runs after
                // the cheaper text test.
                if (needFee && !MS174_FeeAgreementEntity.DAO.isHadValidFee(value.getCustomerID())) {
                    continue;
                }

                if (filterByTypeName && !strTypeName.equals(value.getTypeName())) {
                    continue;
                }
                if (filterByLevel && !strLevel.equals(value.getLevelName())) {
                    continue;
                }

                if (filterByChannel && !strChannelName.equals(value.getCustomerChannelName())) {
                    continue;
                }

                newValues.add(value);
            }
            return newValues;
        }

        /**
         * Applies the dialog options as nested checks: days without a visit, type key, fee, owner,
         * channel, dealer, text and marks. Failing the days, type, fee or channel check just skips
         * the inner block, so the entity is never added. The other checks drop an entity with
         * continue. When every option is empty and the fee option is "all", the input list is
         * returned as is.
         */
        private List<TodayVisitItemEntity> performFiltering_HongXingYuan(List<TodayVisitItemEntity> initialValues, CustomerListSearchOptionsV2 customerListSearchOption) {
            List<TodayVisitItemEntity> lastValues;
            String mSearch_edt = customerListSearchOption.getSearchText();
            String mSearch_txv_availableDays = customerListSearchOption.getNoVisitDay();
            String mSearch_txv_Type = customerListSearchOption.getType();
            List<String> markList = customerListSearchOption.getMarks();
            List<String> channelTotalList = customerListSearchOption.getChannelAndChildrenTotalList();
            boolean isMSearchEdtEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(mSearch_edt);
            boolean isMSearchTxvAvailableDaysEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(mSearch_txv_availableDays);
            boolean isMSearchTxvTypeEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(mSearch_txv_Type);
            boolean isSearchFeeAll = "all".equals(customerListSearchOption.getFeeOption());
            boolean isOwnerEmpty = customerListSearchOption.getOwnerList() == null || customerListSearchOption.getOwnerList().isEmpty();
            boolean isMarkListEmpty = markList == null || markList.isEmpty();
            boolean isChannelEmpty = channelTotalList == null || channelTotalList.isEmpty();
            boolean isDealerIdListEmpty = customerListSearchOption.getDealerIdLowerCaseList() == null || customerListSearchOption.getDealerIdLowerCaseList().isEmpty();
            if (isMSearchTxvAvailableDaysEmpty && isMSearchTxvTypeEmpty && isSearchFeeAll && isOwnerEmpty && isMarkListEmpty && isChannelEmpty && isMSearchEdtEmpty
                    && isDealerIdListEmpty) {
                return initialValues;
            } else {
                // The day count is parsed with a 0 default. With "3", only customers whose
                // unvisited count from the MS218 DAO is at least 3 are kept.
                int iAvailableDays = Utils.obj2int(mSearch_txv_availableDays, 0);
                StringBuilder sb = new StringBuilder();
                lastValues = new ArrayList<>();

                for (TodayVisitItemEntity value : initialValues) {
                    if (isMSearchTxvAvailableDaysEmpty
                            || MS218_CustomerVisitDateTimeEntity.DAO.getUnVisitCount(value.getCustomerID()) >= iAvailableDays) {
                        if (isMSearchTxvTypeEmpty
                                || !TextUtils.isEmptyOrOnlyWhiteSpace(value.getTypeKey()) && value.getTypeKey().equals(mSearch_txv_Type)) {
                            // The ternary binds looser than ||. "yes" keeps fee customers only,
                            // "no" keeps non-fee customers only, and any other value besides "all"
                            // keeps every customer. For example, with "no" and isFee true, both
                            // sides are false and the entity is dropped.
                            if (isSearchFeeAll || ("yes".equals(customerListSearchOption.getFeeOption()) ? value.isFee() : !"no".equals(customerListSearchOption.getFeeOption())
                                    || !value.isFee())) {
                                //按业务员筛选
                                if (!isOwnerEmpty && customerListSearchOption.getOwnerList() != null) {
                                    boolean isTheOwner = false;
                                    Iterator<String> resultIterator = customerListSearchOption.getOwnerList().iterator();
                                    while (resultIterator.hasNext()) {
                                        String theOwnerName = resultIterator.next();
                                        if (value.isTheOwnerRemoteMode(theOwnerName)) {
                                            isTheOwner = true;
                                            break;
                                        }
                                    }
                                    if (!isTheOwner) {
                                        continue;
                                    }
                                }
                                //按渠道筛选
                                if (isChannelEmpty || !TextUtils.isEmptyOrOnlyWhiteSpace(value.getCustomerChannelKey()) && channelTotalList.contains(value.getCustomerChannelKey())) {

                                    //按经销商筛选
                                    if (!isDealerIdListEmpty) {
                                        // With a dealer filter active, an entity without dealer
                                        // IDs is dropped. Otherwise it is kept if any selected ID
                                        // occurs in its own list.
                                        if (value.getDealerIdList().isEmpty()) {
                                            continue;
                                        }
                                        boolean findDealerId = false;
                                        Iterator<String> dealerIdListIterator = customerListSearchOption.getDealerIdLowerCaseList().iterator();
                                        while (dealerIdListIterator.hasNext()) {
                                            String theDealerId = dealerIdListIterator.next();
                                            if (value.getDealerIdList().contains(theDealerId)) {
                                                findDealerId = true;
                                                break;
                                            }
                                        }
                                        if (!findDealerId) {
                                            continue;
                                        }
                                    }
                                    if (isMSearchEdtEmpty) {
                                        //搜索文本为空时不按文本过滤
                                    } else {
                                        // Same concatenated fields as in performFiltering, but
                                        // here there is no pinyin fallback.
                                        sb.delete(0, sb.length());
                                        sb.append(value.getCustomerName());
                                        sb.append(value.getCustomerNumber());
                                        sb.append(value.getContactor());
                                        sb.append(value.getAddress());
                                        sb.append(value.getContactorTel());
                                        sb.append(value.getContactorPhone());
                                        if (!sb.toString().contains(mSearch_edt)) {
                                            continue;
                                        }
                                    }
                                    //按客户标记筛选
                                    if (isMarkListEmpty) {
                                        //如果markList是Empty,则不进行判断,直接添加
                                    } else {
                                        // Marks are read from field F12 as a comma-separated list.
                                        // For example, "A,B" with B selected is added. A customer
                                        // without marks is kept only when the selection contains
                                        // an empty mark. Every other case reaches the final
                                        // continue and is dropped.
                                        String customerMarks = value.getValue("F12");
                                        if (!TextUtils.isEmpty(customerMarks)) {
                                            String[] split = customerMarks.split(",");
                                            int length = split.length;
                                            boolean isMarkMatched = false;
                                            for (int i = 0; i < length; i++) {
                                                String customerMark = split[i];
                                                Iterator<String> iterator = markList.iterator();
                                                while (iterator.hasNext()) {
                                                    String selectedMark = iterator.next();
                                                    if (customerMark.equals(selectedMark)) {
                                                        isMarkMatched = true;
                                                        break;
                                                    }
                                                }
                                                if (isMarkMatched) {
                                                    break;
                                                }
                                            }
                                            if (isMarkMatched) {
                                                lastValues.add(value);
                                                continue;
                                            }
                                        } else {

                                            boolean hasBlankMark = false;
                                            Iterator<String> iterator = markList.iterator();
                                            while (iterator.hasNext()) {
                                                String markName = iterator.next();
                                                if (TextUtils.isEmpty(markName)) {
                                                    hasBlankMark = true;
                                                }
                                            }

                                            if (hasBlankMark) {
                                                lastValues.add(value);
                                                continue;
                                            }
                                        }
                                        continue;
                                    }
                                    // This line is reached only when no mark filter is set. A mark
                                    // match adds the entity earlier and moves on with continue.
                                    lastValues.add(value);
                                }
                            }
                        }
                    }
                }
                // A new list holding only the entities that passed every active check.
                return lastValues;
            }
        }
    }
}
