/*
 * Lists customers from the local DAO, either all of them or the category "01" dealers, and sorts
 * them by distance to the latest location fix. The search dialog filters the adapter, and every
 * adapter change reports the visible and total counts to the host activity. A tapped row forwards
 * the host's own intent to the activity class named in its extras, adding the customer's TID and
 * name, and then finishes the host. The bottom tool bar is shown or hidden by scroll position.
 */
package net.fentalio.vsfa.v105v.dailywork;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListBaseAdapter;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemLocationBar;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchDialogV2;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchOptionsV2;

/**
 * 日常工作的客户选择列表Fragment
 * @see CustomerSelectActivity#getStepFragmentClasses()
 */
@Deprecated
public class CustomerSelectListFragment_All  extends VSfaBaseFragment implements  AdapterView.OnItemClickListener{
    private ListView listView;
    private CustomerAdapter listAdadpter;
    /**
     * The host activity's intent extras, not this fragment's arguments.
     */
    private Bundle mBundle;
    /** 当前上下文 */
    private Context mContext;
    protected boolean isAutoHide = true;
    private LinearLayout mToolsBarLayLinear;
    /** 列表数据源 */
    private List<CustomerEntity> listdata;
    private CustomerListSearchDialogV2 mSearchDialog;
    /**
     * Last fix accepted, applied again to the freshly loaded list on each resume; it is null until
     * a fix arrives.
     */
    private LocationEx mLastValidLocation;

    protected List<CustomerEntity> getListEntity() {
        if(mBundle!=null&& mBundle.getInt(
             CustomerSelectActivity.EXTRA_KEY_STR_LIST_TYPE)== 2) {
            CustomerEntity.CustomerDao dao = new CustomerEntity.CustomerDao(getActivity());
            //选择经销商
            return dao.getDifferentTypeCustomers("01");
        }
        else {
            CustomerEntity.CustomerDao dao = new CustomerEntity.CustomerDao(getActivity());
            return dao.getList();
        }
    }


    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        mBundle = getActivity().getIntent().getExtras();
        View view = inflater.inflate(R.layout.dailywork_today_visit_list_view, container, false);

        //查找View
        listView = (ListView) view.findViewById(R.id.todayvisit_lv);

        listdata = getListEntity();
        //加载列表
        listAdadpter = new CustomerAdapter(getActivity(), listdata);

        listView.setAdapter(listAdadpter);
        listView.setOnItemClickListener(this);

        // Any notify from the adapter, including filtering and refresh, recomputes the tab counts;
        // invalidation is handled the same way.
        listAdadpter.registerDataSetObserver(new DataSetObserver() {
            @Override            public void onChanged() {
                reportCustomerCount();
            }

            @Override            public void onInvalidated() {
                onChanged();
            }
        });


        //设置查询条件按钮
        //设置底部界面是否在滑动时候消失
        mToolsBarLayLinear = (LinearLayout) view.findViewById(R.id.ToolsBarLinearLayout);
            mToolsBarLayLinear.setOnClickListener(new View.OnClickListener() {
                @Override                public void onClick(View view) {
                    showSearchDialog();
                }
            });
            mToolsBarLayLinear.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
                @Override                public void onClick(View view) {
                    showSearchDialog();
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override                public void onScrollStateChanged(AbsListView absListView, int i) {
                    // do nothing
                }
                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(isAutoHide) {
                        // Auto-hide hides the bar at the top or when the last row is visible.
                        // Example: first 10, visible 8, total 18 hides it; first 3 shows it.
                        if (firstVisibleItem == 0 || firstVisibleItem + visibleItemCount == totalItemCount) {
                            mToolsBarLayLinear.setVisibility(View.INVISIBLE);
                        }else{
                            mToolsBarLayLinear.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // Otherwise the bar hides only at the bottom of a list longer than the
                        // screen. Example: visible 8, total 8 keeps it shown.
                        if (firstVisibleItem + visibleItemCount == totalItemCount && visibleItemCount != totalItemCount) {
                            mToolsBarLayLinear.setVisibility(View.INVISIBLE);
                        }else{
                            mToolsBarLayLinear.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        if(listdata!=null&&!listdata.isEmpty()) {
            setHasOptionsMenu(true);
        }

        return view;
    }

    @Override    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter so the position maps to the filtered, sorted order, not to
        // listdata.
        CustomerEntity customer = (CustomerEntity)listAdadpter.getItem(position);
        //设置存储选择的客户信息
        Intent intent = getActivity().getIntent();


        // Reuses the host's intent so all its extras carry over; an unknown class name ends in a
        // RuntimeException.
        String nextActivityClassName = intent.getStringExtra(CustomerSelectActivity.EXTRA_KEY_STR_NEXT_ACTIVITY_CLASS_NAME);
        try {
            intent.setClass(getActivity(), Class.forName(nextActivityClassName));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        intent.putExtra(CustomerSelectActivity.EXTRA_KEY_STR_CUSTOMER_ID, customer.getTID());
        intent.putExtra(CustomerSelectActivity.EXTRA_KEY_STR_CUSTOMER_NAME, customer.getCustomerName());

        startActivity(intent);
        // Finishing the host removes the picker from the back stack.
        getActivity().finish();
    }

    /**
     * Returns false before onCreateViewEx has built the list and adapter, which tells the host to
     * keep the location request open.
     */
    public boolean onReceivedValidLocation(Object source,LocationEx location) {
        if(listdata!= null && listAdadpter!=null) {
            mLastValidLocation = location;
            for (CustomerEntity c : listdata) {
                c.setCurrentLocation(location);
            }
            onReceivedValidLocationAndSort(listdata, listAdadpter);
            // Refreshes at once with the new distances; the sorted order arrives later with a
            // second refresh.
            listAdadpter.refresh();
            return true;
        }
        return false;
    }

    /**
     * 收到最新位置后所做的事情
     */
    protected void onReceivedValidLocationAndSort(final List<CustomerEntity> mEntitys, final CustomerAdapter mInnerAdapter) {
        // Sorting runs off the main thread on a copy. onPostExecute copies the new order back and
        // refreshes the adapter again.
        final List<CustomerEntity> mSortedEntitys = new ArrayList<>(mEntitys);
        new AsyncTask<Void, Void, Void>(){
            @Override            protected Void doInBackground(Void... voids) {
                try {
                    Collections.sort(mSortedEntitys, new Comparator<CustomerEntity>() {
                        //distance
                        @Override            public int compare(CustomerEntity o1, CustomerEntity o2) {
                            double d1 = o1.getDistance();
                            double d2 = o2.getDistance();
                            if (d1 == d2) return 0;
                            if (d1 == -1) d1 = Double.MAX_VALUE;
                            if (d2 == -1) d2 = Double.MAX_VALUE;
                            return d1 > d2 ? 1 : -1;
                        }
                    });
                } catch (Exception ex) {
                    // A failed sort is only logged; onPostExecute still copies mSortedEntitys
                    // back.
                    LogEx.e("CustomerSelectListFragment_All", ex);
                }
                return null;
            }
            @Override            protected void onPostExecute(Void aVoid) {
                // Writes into the caller's list in place, so holders of that list see the new
                // order.
                mEntitys.clear();
                mEntitys.addAll(mSortedEntitys);
                mInnerAdapter.refresh();
            }
        }.execute();
    }


    @Override    public void onResume() {
        // Reloads from the database on each resume, then reapplies the last fix and sorts;
        // setOriginalItems rebuilds the filter value lists.
        listdata = getListEntity();
//        在onResume中，给所有的customer，传入最近一次Valid的位置mLastValidLocation。然后排序
        for (CustomerEntity c : listdata) {
            c.setCurrentLocation(mLastValidLocation);
        }
        //重新加载列表
        onReceivedValidLocationAndSort(listdata, listAdadpter);
        listAdadpter.setOriginalItems(listdata);
        listAdadpter.refresh();
        super.onResume();
    }

    private final void reportCustomerCount() {
       CustomerSelectActivity activity = (CustomerSelectActivity) getActivity();
        if(activity!=null) {
            // count is the adapter's visible rows after filtering, and totalCount is the full
            // loaded list.
            activity.reportCustomerCount(this, listAdadpter.getCount(), listdata.size());
        }
    }

    /**
     * 显示搜索对话框
     */
    private final void showSearchDialog() {
        // The dialog is built once and reused on later opens.
        if (mSearchDialog == null) {
            mSearchDialog = new CustomerListSearchDialogV2(mContext, new CustomerListSearchDialogV2.InterfaceForDialog() {
                @Override
                public void onSure(CustomerListSearchOptionsV2 options) {
                    if (listAdadpter != null) {
                        listAdadpter.filter(options);
                    }
                }
            });
        }
        mSearchDialog.show();
    }

    public static final class CustomerAdapter extends CustomerListBaseAdapter {
        /**
         * Distinct non-blank type, level and channel names in first-seen order, collected again
         * whenever the items are set. getExtraData returns them in that order.
         */
        final LinkedList<String> typeSet = new LinkedList<>();
        final LinkedList<String> levelSet = new LinkedList<>();
        final LinkedList<String> ChannelSet = new LinkedList<>();
        /**
         * Collects the distinct filter values right away from the initial items.
         */
        public CustomerAdapter(Context context, List<CustomerEntity> items) {
            super(context,R.layout.dailywork_customer_item,items);
            setOriginalItems(items);
        }

        @Override
        public void setOriginalItems(List<CustomerEntity> items) {
            super.setOriginalItems(items);
            typeSet.clear();
            levelSet.clear();
            ChannelSet.clear();
            // Example: type names "A", " ", "B", "A" give [A, B]; blank and repeated names are
            // skipped.
            for(CustomerEntity entity : getOriginaItems()) {
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getTypeName())
                        && !typeSet.contains(entity.getTypeName())) {
                    typeSet.add(entity.getTypeName());
                }
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getLevelName())
                        && !levelSet.contains(entity.getLevelName())) {
                    levelSet.add(entity.getLevelName());
                }
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getCustomerChannelName())
                        && !ChannelSet.contains(entity.getCustomerChannelName())) {
                    ChannelSet.add(entity.getCustomerChannelName());
                }
            }
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holder, CustomerEntity object) {
            TextView CustomerName = holder.getTextView(R.id.txvCustomerName);
            TextView  CustomerHead = holder.getTextView(R.id.txvCustomerHead);
            TextView  CustomerAddress = holder.getTextView(R.id.tv_adress);
            TextView  isDealer = holder.getTextView(R.id.tv_IsDealer);
            TextView  CustomerPhone = holder.getTextView(R.id.txvCustomerHeadPhone);
            TextView  CustomerDistance=holder.getTextView(R.id.tv_distance);
            TextView pay=holder.getTextView(R.id.tv_pay);
            CustomerName.setText(object.getCustomerName());

            CustomerHead.setText(object.getContactor());//联系人
            CustomerPhone.setText(object.getContactorPhoneOrTel());//#联系人电话
            // Distance text is hidden when the lessee configuration hides GPS; otherwise it
            // combines distance and direction.
            if(CM01_LesseeCM.getGPSIsHidden()){
                CustomerDistance.setVisibility(View.INVISIBLE);
            }else {
                String strDistance = CustomerListItemLocationBar.getDistanceDisplayString(object.getDistance(), object.getDirection());
                CustomerDistance.setText(strDistance);
            }
            CustomerAddress.setText(object.getAddress());

            // Categories "01", "03" and "04" show the dealer tag; it is INVISIBLE rather than GONE
            // so the row layout keeps its space.
            if("01".equals(object.getCustormerCategoryKey()) ||
                   "03".equals(object.getCustormerCategoryKey()) ||
                    "04".equals(object.getCustormerCategoryKey())){
                isDealer.setVisibility(View.VISIBLE);
            }else{
                isDealer.setVisibility(View.INVISIBLE);
            }
            if(object.isFee())
                pay.setVisibility(View.VISIBLE);
            else
                pay.setVisibility(View.INVISIBLE);
        }

        @Override
        public Object getExtraData() {
            // Array order is type, level, channel.
            return new Object[]{typeSet,levelSet,ChannelSet};
        }
    }

}
