/*
 * Lists customers near the user's position for one work template and lets the user pick one to
 * visit. The template comes as JSON in the fragment arguments. Customers come either from a saved
 * download (offline mode) or from a server query built from a GPS fix, the search radius and a
 * name filter. After each load, changeVisitState marks every customer as not visited, visited or
 * in progress and reorders the shared mAdapterList in place. A background sort then orders the
 * list by status and distance, and the adapter refilters. A visit is refused while a different
 * customer's visit is unfinished, and the chosen customer is stored as the in-progress visit.
 */
package net.fentalio.vsfa.v104v.work.type04;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.gps.ValidLocationPicker;
import net.fentalio.framework.gps.ValidLocationReceivedListener;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerNearbyListAdapter;
import net.fentalio.vsfa.v102v.customer.CustomerNearbyListSettingActivity;
import net.fentalio.vsfa.v102v.customer.map.CustomerMapActivity;
import net.fentalio.vsfa.v102v.customer.map.CustomerMapCallBack;
import net.fentalio.vsfa.v104v.work.WorkStepState;
import net.fentalio.vsfa.v104v.work.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v104v.work.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

public class WorkType04OnLineFragment extends VSfaBaseFragment implements AdapterView.OnItemClickListener, ValidLocationReceivedListener {

    /**
     * Backing list shared by the adapter, the sort task and the download callbacks; it is cleared
     * and refilled in place, never reassigned, so the adapter keeps reading the same list.
     */
    protected final List<CustomerEntity> mAdapterList = new ArrayList<>();

    protected ListView mListView;
    protected EditText edtSearch;
    protected ScrollView mEmptyView;
    protected TextView txvNoCustomerTip;
    protected CustomerNearbyListAdapter mInnerAdapter;
    /**
     * Set on the first onPageSelected, so the automatic location request runs only once for this
     * fragment instance.
     */
    protected boolean isHadShowed = false;
    /**
     * Cleared by initData when customers come from the saved file; onLocateSuccess then only sorts
     * the existing list instead of downloading.
     */
    protected boolean isDownloadOnline = true;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LocationEx mCurrentLocation;
    protected String mCustomerName;
    /**
     * Null until getDefaultDistanceRange resolves and caches a radius here; the settings screen
     * result overwrites it.
     */
    protected Integer mDistanceRange;
    /**
     * mLatitude and mLongitude are copied from the last successful fix and feed both the download
     * options and the location given to each customer before sorting.
     */
    protected double mLatitude;
    protected double mLongitude;
    protected String mCustomerType;
    protected MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    protected String mMS137_WorkTemplateEntity_TID;

    /**
     * True while a download by customer ID is running, which stops the first onPageSelected from
     * starting a location-based download.
     */
    private boolean isHadStartedDownloadByCustomerIdAsync = false;

    /**
     * Kept only so the sort's error log can report the request behind the current list.
     */
    private String mDebugInfo_LastDownloadOptionsJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout= inflater.inflate(R.layout.work_type_04_on_line_visit, container, false);
        // initData must run before initView, because the adapter is built over mAdapterList, the
        // list's emptiness decides initial visibility, and the radius text depends on the template
        // read here.
        initData();
        initView(layout);
        return layout;
    }

    protected WorkStepState mWorkStepState;
    /**
     * Lazily creates one WorkStepState for the template TID and reuses it; returns null without a
     * TID, which every caller treats as no unfinished visit.
     */
    private WorkStepState getLastWorkStepState(){
        if(TextUtils.isEmpty(mMS137_WorkTemplateEntity_TID)) {
            return null;
        }
        if(mWorkStepState == null)
        {
            mWorkStepState=new WorkStepState(mMS137_WorkTemplateEntity_TID);
        }
        return mWorkStepState;
    }

    private void initData() {
        // Missing or unparseable template JSON leaves the template and its TID null, so the
        // step-state lookups below return null.
        mMS137_WorkTemplateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        if(mMS137_WorkTemplateEntity != null)
        {
            mMS137_WorkTemplateEntity_TID = mMS137_WorkTemplateEntity.getTID();
            mCustomerType = mMS137_WorkTemplateEntity.getCustormerCategoryKey();
        }
        boolean isOffLine = getArguments().getBoolean("是否从下载文件中读取客户列表", false);
        if(isOffLine) {
            mAdapterList.addAll(InterfaceDownCustomer.readCustomerListFromShare(getContext()));
            // Saved customers get their visit states before the adapter exists, so the first
            // render already shows visited and in-progress customers in place.
            changeVisitState(mAdapterList);

            isDownloadOnline = false;
        }
    }

    /**
     * Rewrites visit codes in place: every customer gets "2", customers in this template's visited
     * list get "3" plus their max score and move to the end, and the customer of an unsubmitted
     * visit gets "1" at index 0. Example: [A,B,C] with B visited and C in progress becomes
     * [A,C,B], then [C,A,B] with codes 1,2,3.
     */
    private void changeVisitState(List<CustomerEntity> customerEntities){
        // Indexed by TID because visited and in-progress records are separate objects that must be
        // mapped back onto the list entries; with duplicate TIDs the later entry wins.
        Map<String, CustomerEntity> hashMap = new HashMap<>(customerEntities.size());
        //TODO:想办法优化，不用for循环
        for (CustomerEntity customerEntity : customerEntities) {
            hashMap.put(customerEntity.getTID(), customerEntity);
            customerEntity.setVisitStatusCodeString("2");
        }
        List<CustomerEntity> customer2Remove = new ArrayList<>();
        List<CustomerEntity> customer2Add = new ArrayList<>();
        List<CustomerEntity> visitedCustomer = new CustomerEntity.CustomerDao(getContext()).getVisitedCustomerList(mMS137_WorkTemplateEntity.getTID());
        if (0 < visitedCustomer.size()) {
            for (CustomerEntity visitedC : visitedCustomer) {
                CustomerEntity customerEntity = hashMap.get(visitedC.getTID());
                // Visited customers missing from the current list are ignored, unlike the
                // in-progress customer below, which is inserted even if absent.
                if(customerEntity == null) continue;
                customerEntity.setMaxScore(visitedC.getMaxScore());
                customerEntity.setVisitStatusCodeString("3");
                customer2Add.add(customerEntity);
                if(!customer2Remove.contains(customerEntity)) customer2Remove.add(customerEntity);
            }
        }
        //已拜访的客户先移除，再追加到列表末尾
        if(customer2Remove.size()>0) customerEntities.removeAll(customer2Remove);
        if(customer2Add.size()>0)customerEntities.addAll(customer2Add);

          CustomerEntity lastVisitCustomer = getLastCustomerVisit();
          //如果离开最后一次拜访客户没有提交，需要把客户展示到列表。
          if(lastVisitCustomer != null){
              CustomerEntity  customerInList = hashMap.get(lastVisitCustomer.getTID());
              if(customerInList!=null){//列表中已有该客户，则移到最前面
                  customerInList.setVisitStatusCodeString(String.valueOf(1));
                  customerEntities.remove(customerInList);
                  customerEntities.add(0,customerInList);
              }else{//否则，直接把这个客户加入进来
                  lastVisitCustomer.setVisitStatusCodeString(String.valueOf(1));
                  customerEntities.add(0,lastVisitCustomer);
              }

          }
    }
    /**
     * Rebuilds the in-progress customer from the JSON that startVisit stored; returns null when
     * there is no template, no TID or no parseable customer.
     */
    private CustomerEntity getLastCustomerVisit(){
        if(mMS137_WorkTemplateEntity == null) return null;
        WorkStepVisitingCustomerState workStepVisitingCustomerState = getVisitingCustomerState();
        if(workStepVisitingCustomerState == null) return null;
        CustomerEntity lastVisitCustomer = JsonUtils.fromJson(workStepVisitingCustomerState.getCustomer(), CustomerEntity.class);
        if(lastVisitCustomer==null) return null;

        lastVisitCustomer.setVisitStatusCodeString("1");
        return lastVisitCustomer;
    }

    private WorkStepVisitingCustomerState getVisitingCustomerState(){
        if(TextUtils.isEmpty(mMS137_WorkTemplateEntity_TID)) {
            return null;
        }
        // A new state object is made on each call, keyed only by the template TID.
        return new WorkStepVisitingCustomerState(mMS137_WorkTemplateEntity_TID);
    }

    private void initView(View layout) {
        edtSearch= (EditText) layout.findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                // Filtering runs on the adapter's own view of the list; the match count is passed
                // with 1 to the host activity's changeTitleBarCount.
                mInnerAdapter.filter(s.toString(), new android.widget.Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        // The activity may be gone when filtering finishes; the cast assumes the
                        // host is WorkType04MainVisitActivity.
                        if (getActivity() != null) {
                            ((WorkType04MainVisitActivity) getActivity()).changeTitleBarCount(1, count);
                        }
                    }
                });
            }
        });
        edtSearch.setHint("请输入客户名称/编号/地址/联系人");

        ImageButton btnMenu= (ImageButton) layout.findViewById(R.id.imgBtnOne);
        btnMenu.setImageResource(R.drawable.ic_setting1);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Search settings are locked while a visit is unfinished; otherwise the settings
                // screen receives the current radius, name and all fragment arguments.
                if(getLastWorkStepState() != null && !TextUtils.isEmpty(getLastWorkStepState().getLastVisitCustomerID())){
                    AlertDialogActivity.showOkMessageBox(getActivity(), R.string.info_ExistUnFinishedVisitTitle,getString(R.string.info_ExistUnFinishedWorkMsg,getLastWorkStepState().getLastVisitCustomerName()));
                } else {
                    Intent intent=new Intent(getContext(), CustomerNearbyListSettingActivity.class);
                    intent.putExtra("选择的半径", getDefaultDistanceRange());
                    intent.putExtra("搜索的名称", mCustomerName);
                    intent.putExtras(getArguments());
                    startActivityForResult(intent, new AvoidOnActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            // A cancelled settings screen keeps the current radius and name and
                            // starts no new search.
                            if(Activity.RESULT_OK!=resultCode) return;
                            mCustomerName=data.getStringExtra("搜索的名称");
                            // A result without a radius sets 200, the same value
                            // getDefaultDistanceRange falls back to.
                            mDistanceRange=data.getIntExtra("选择的半径", 200);
                            txvNoCustomerTip.setText(String.format("附近%s米没有门店", getDefaultDistanceRange()));
                            // The new fix flows through onLocateSuccess, which downloads with the
                            // new radius and name or, offline, only re-sorts.
                            showLocationPicker();
                        }
                    });
                }
            }
        });
        ImageButton btnMap = (ImageButton) layout.findViewById(R.id.imgBtnTwo);
        btnMap.setImageResource(R.drawable.ic_map_mode);
        btnMap.setVisibility(View.VISIBLE);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerMapActivity.start(getContext(), mInnerAdapter.getItems(), new CustomerMapCallBack() {
                    @Override
                    public void onCustomerClick(CustomerEntity customer) {
                        startVisit(customer);
                    }
                    @Override
                    public List<CustomerEntity> onCustomerListNeedRefresh() {
                        // Re-applies visit states to mAdapterList so a visit started from the map
                        // shows as in progress, then returns the adapter's current items to the
                        // map.
                        changeVisitState(mAdapterList);
                        return mInnerAdapter.getItems();
                    }
                });
            }
        });

        txvNoCustomerTip= (TextView) layout.findViewById(R.id.txvNoCustomerTip);
        txvNoCustomerTip.setText(String.format("附近%s米没有门店", getDefaultDistanceRange()) );

        mEmptyView=(ScrollView) layout.findViewById(R.id.sclEmp);
        mSwipeRefreshLayout= (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
        if(Build.VERSION.SDK_INT>=9) {
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(Build.VERSION.SDK_INT>=9) {
                        // The indicator is dismissed before any check, so a refresh that is
                        // refused or handed to the location picker never leaves it spinning.
                        mSwipeRefreshLayout.setRefreshing(false);
                        if(!NetUtils.checkNetworkIsAvailable(getActivity())){//如果断网
                            mSwipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        // Same lock as the settings button: while a visit is unfinished, a refresh
                        // only shows the message.
                        if(getLastWorkStepState() != null && !TextUtils.isEmpty(getLastWorkStepState().getLastVisitCustomerID())){
                            AlertDialogActivity.showOkMessageBox(getActivity(), R.string.info_ExistUnFinishedVisitTitle,getString(R.string.info_ExistUnFinishedWorkMsg,getLastWorkStepState().getLastVisitCustomerName()));
                        } else {
                            showLocationPicker();
                        }
                    }
                }
            });
        }

        mListView= (ListView) layout.findViewById(R.id.listview);
        mInnerAdapter=new CustomerNearbyListAdapter(getContext(), mAdapterList);
        mListView.setAdapter(mInnerAdapter);
        mListView.setOnItemClickListener(this);
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(mListView, mSwipeRefreshLayout);
        // Offline data loaded by initData is shown at once; otherwise visibility stays as the
        // layout sets it until refreshEmptyViewState runs.
        if(!mAdapterList.isEmpty()) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        // Image sync broadcasts redraw the list so newly downloaded customer images appear;
        // onDestroy removes the receiver.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mInnerAdapter.refresh();
            }
        });
    }



    @Override
    public void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * Runs on an AsyncTask: each customer first receives the current position, then mAdapterList
     * is sorted in place, and onPostExecute refilters the adapter on the UI thread so the filtered
     * view picks up the new order.
     */
    protected void onReceivedValidLocationAndSort() {

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                // 计算经纬度并排序
                try {
                    // Every run of this task locks the same class object, so two overlapping sorts
                    // never reorder mAdapterList at the same time.
                    synchronized (Collections.class)
                    {
                        //先设置mCurrentLocation， 才有资格Sort
                        for (CustomerEntity customer : mAdapterList) {
                                customer.setCurrentLocation(LocationUtils.newLocation(mLongitude, mLatitude));
                        }

                        //只有1个元素时无需排序
                        if(mAdapterList.size() == 1) return null;
                        // Order: status 1 (visiting) first, status 3 (visited) last, everyone else
                        // by ascending distance from mCurrentLocation.
                        Collections.sort(mAdapterList, new Comparator<CustomerEntity>() {
                            public int compare(CustomerEntity customer1, CustomerEntity customer2) {
                                //拜访中的排在最前面，已拜访的排在后面
                                if(customer1.getVisitStatusCode() == 1 && customer2.getVisitStatusCode() != 1) return -1;
                                if(customer2.getVisitStatusCode() == 1 && customer1.getVisitStatusCode() != 1) return 1;

                                if(customer1.getVisitStatusCode() == 3 && customer2.getVisitStatusCode() != 3) return 1;
                                if(customer2.getVisitStatusCode() == 3 && customer1.getVisitStatusCode() != 3) return -1;
                                // -1 marks a missing distance, either because the customer's
                                // coordinates give no location or because there is no current fix.
                                double distance1 = -1;
                                double distance2 = -1;
                                LocationEx location2 = LocationUtils.newLocation(customer1.getLNG(),customer1.getLAT());
                                if(location2 != null && mCurrentLocation!= null){
                                    distance1 = location2.distanceTo(mCurrentLocation);
                                }
                                LocationEx location3 = LocationUtils.newLocation(customer2.getLNG(),customer2.getLAT());

                                if(location3 != null && mCurrentLocation!= null){
                                    distance2 = location3.distanceTo(mCurrentLocation);
                                }

                                // Two customers without a distance compare equal; one without a
                                // distance sorts after one with it, e.g. distance1=-1,
                                // distance2=500 turns distance1 into MAX_VALUE and returns 1.
                                if (distance1 == distance2)
                                    return 0;
                                if(distance1 == -1) distance1 = Double.MAX_VALUE;
                                if(distance2 == -1) distance2 = Double.MAX_VALUE;
                                return distance1 > distance2 ? 1 : -1;
                            }
                        });
                    }
                }catch (Exception e){
                    // Any failure is logged with list size, domain and account IDs and the last
                    // request JSON; onPostExecute still refilters with whatever order the list
                    // has.
                    LogEx.e("DownloadCustomerActivity","size=",mAdapterList.size(), "DID=",VSfaApplication.getInstance().getLoginEntity().getDomainID(), "AID=", VSfaApplication.getInstance().getLoginEntity().getAccountID(), "Options=",mDebugInfo_LastDownloadOptionsJson, e);

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mInnerAdapter.refilter();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter, which may be filtered, so the position is never
        // applied to mAdapterList directly.
        CustomerEntity customer = (CustomerEntity) parent.getAdapter().getItem(position);
        startVisit(customer);
    }

    @Override
    public void onLocateFaild(LocationEx location) {
        // A failed fix only shows a message; the list and the previous position stay unchanged.
        ToastEx.makeTextAndShowShort("当前定位失败，搜索失败!");
    }
    @Override
    public void onLocateSuccess(LocationEx location) {
        mLongitude = location.getLongitude();
        mLatitude = location.getLatitude();
        mCurrentLocation = location;
        // Online mode fetches a new list for this position; offline mode re-sorts the saved list
        // by distance from it.
        if (isDownloadOnline)
            startDownloadAsync();
        else
            onReceivedValidLocationAndSort();
    }

    @Override
    public void onPageSelected() {
        if (isHadShowed) return;
        isHadShowed = true;
        // A scan download already running replaces the location search on first display.
        if(isDownloadOnline && !isHadStartedDownloadByCustomerIdAsync)
        {
            showLocationPicker();
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to this fragment, so a visit started in the next screen and left
        // unsubmitted shows up first with status 1 when the user comes back.
        refreshOffline();
        super.onResume();
    }

    private void refreshEmptyViewState() {
        if(mAdapterList.size()==0){
            // The swipe layout is forced visible when empty so pull to refresh stays reachable
            // over the empty view.
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void refreshOffline() {
        changeVisitState(mAdapterList);
        mInnerAdapter.refilter();
        refreshEmptyViewState();
    }

    public void startDownloadByCustomerIdAsync(String customerId)
    {
        // The customer ID is recorded in place of the download options so the sort's error log
        // names this request.
        mDebugInfo_LastDownloadOptionsJson = JsonUtils.toJson(customerId);
        isHadStartedDownloadByCustomerIdAsync = true;
        // The template is read again from the arguments through BundleHelper rather than from
        // mMS137_WorkTemplateEntity.
        MS137_WorkTemplateEntity workTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(mFragment).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        InterfaceDownCustomer.startDownloadByCustomerIdAsync(getContext(),workTemplateEntity.getTID(),
                customerId,
                new Runnable() {
            @Override
            public void run() {
                // Both callbacks clear the flag once the request ends, whether it failed or
                // succeeded.
                isHadStartedDownloadByCustomerIdAsync = false;
                ToastEx.makeTextAndShowLong("扫一扫下载门店失败,请稍后重试.");
            }
        }, new Runnable1<List<CustomerEntity>>() {
            @Override
            public void run(List<CustomerEntity> data) {
                isHadStartedDownloadByCustomerIdAsync = false;
                // A null or empty result still clears the list and shows the empty view; visit
                // states and sorting run only when data arrived.
                mAdapterList.clear();
                if (null != data && data.size() > 0) mAdapterList.addAll(data);
                refreshEmptyViewState();
                if(null != data && data.size() > 0) {
                    changeVisitState(mAdapterList);
                    onReceivedValidLocationAndSort();
                }
                // The title count uses the downloaded size, before changeVisitState may add the
                // in-progress customer to the list.
                if (getActivity() != null) {
                    ((WorkType04MainVisitActivity) getActivity()).changeTitleBarCount(1, null == data ? 0 : data.size());
                }
            }
        });
    }

    /**
     * Opens a non-cancelable location picker with address lookup and a 10 second timeout, passing
     * the search radius as its valid accuracy. The results come back through onLocateSuccess or
     * onLocateFaild on this fragment.
     */
    private void showLocationPicker() {
        ValidLocationPicker validLocationPicker = new ValidLocationPicker(getContext());
        validLocationPicker.setLocationPickerListener(this);
        validLocationPicker.setIsNeedAddress(true);
        validLocationPicker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
        validLocationPicker.setIsEnableCancel(false);
        validLocationPicker.setTimeOutInSeconds(10);
        validLocationPicker.setValidAccuracy(getDefaultDistanceRange());
        validLocationPicker.show();
    }

    /**
     * Resolves the radius once and caches it in mDistanceRange: 200 without a template, config
     * object or non-blank DefaultSearchRadius, otherwise that value converted with 200 as
     * fallback. Example: "500" gives 500 on this and every later call, until the settings screen
     * replaces it.
     */
    private Integer getDefaultDistanceRange()
    {
        if(mDistanceRange != null) return mDistanceRange;

        if(mMS137_WorkTemplateEntity == null) return mDistanceRange = 200;
        MS137_WorkTemplateEntity.ConfigObject configObject = mMS137_WorkTemplateEntity.getConfigObjectAsObject();
        if(configObject == null) return mDistanceRange = 200;
        return mDistanceRange = TextUtils.isEmptyOrOnlyWhiteSpace(configObject.DefaultSearchRadius)
                ?200
                :Utils.obj2int(configObject.DefaultSearchRadius,200);
    }
    private void startDownloadAsync() {
        // The request combines the last fix, the radius, the optional name filter and the
        // template's customer type and TID.
        InterfaceDownCustomer.DownloadOptions options = new InterfaceDownCustomer.DownloadOptions();
        options.Latitude = String.valueOf(mLatitude);
        options.Longitude = String.valueOf(mLongitude);
        options.DistanceRange = String.valueOf(getDefaultDistanceRange());
        options.CustomerName = mCustomerName;
        options.CustomerType = mCustomerType;
        options.WorkTemplateID = mMS137_WorkTemplateEntity_TID;
        mDebugInfo_LastDownloadOptionsJson = JsonUtils.toJson(options);
        InterfaceDownCustomer.startDownloadAsync(getContext(), options, new Runnable1<List<CustomerEntity>>() {
            @Override
            public void run(List<CustomerEntity> data) {
                mAdapterList.clear();
                // The list is replaced, not merged, so customers from an earlier radius or name
                // filter disappear.
                if (null != data && data.size() > 0) mAdapterList.addAll(data);
                refreshEmptyViewState();
                if(null != data && data.size() > 0) {
                    // Visit states are set on mAdapterList, which may also gain the unsubmitted
                    // visit's customer, and the sort below orders mAdapterList by those states.
                    changeVisitState(mAdapterList);
                    onReceivedValidLocationAndSort();
                }
                if (getActivity() != null) {
                    ((WorkType04MainVisitActivity) getActivity()).changeTitleBarCount(1, null == data ? 0 : data.size());
                }
            }
        });
    }

    private void startVisit(CustomerEntity customer) {

        if(getLastWorkStepState()!= null && !TextUtils.isEmpty(getLastWorkStepState().getLastVisitCustomerID())
                && !customer.getTID().equals(getLastWorkStepState().getLastVisitCustomerID())){
            AlertDialogActivity.showOkMessageBox(getActivity(), R.string.info_ExistUnFinishedVisitTitle,getString(R.string.info_ExistUnFinishedWorkMsg,getLastWorkStepState().getLastVisitCustomerName()));
            return;
        }

        // The host activity's own intent is reused and retargeted, so its existing extras go to
        // the next screen together with the two added below.
        Intent intent = getActivity().getIntent();
        String className = getArguments().getString("选择一个客户之后需要跳转到下一个Activity的Class.getName()");
        try{
            intent.setClass(getContext(), Class.forName(className));
        } catch (ClassNotFoundException e) {
            // A wrong class name in the arguments ends in an unchecked exception instead of being
            // ignored.
            throw new RuntimeException(e);
        }
        intent.putExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)", JsonUtils.toJson(WorkCustomerEntity.changeCustomer2WorkCustomerEntity(customer)));
        intent.putExtra("通过搜索下载客户的中的工作客户组id", customer.getWorkCustomerGroupID());
        WorkStepVisitingCustomerState workStepVisitingCustomerState = getVisitingCustomerState();
        if(workStepVisitingCustomerState != null) {
            // Stored before the next screen starts; getLastCustomerVisit reads it back, so on
            // return changeVisitState puts this customer first with status 1.
            workStepVisitingCustomerState.setCustomer(JsonUtils.toJson(customer));//用来保存在途拜访客户
        }
        startActivity(intent);
    }
}
