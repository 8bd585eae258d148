/*
 * Shows the customer list for a work template and starts a visit when a customer is picked from
 * the list, the map or a search. The list in mAdapterList is filled in one of three ways: from a
 * saved list when the fragment is created (offline mode), by a nearby download after a valid GPS
 * fix, or by a download for one customer ID. Each fill then runs changeVisitState, which marks
 * visit states, and onReceivedValidLocationAndSort, which orders the list on a background task.
 * The location picker reports to onLocateSuccess, which downloads when isDownloadOnline is set and
 * otherwise only re-sorts. The host activity must be a WorkType04MainVisitActivity, because title
 * counts are cast to it.
 */
package net.fentalio.vsfa.v031v.worktemplate.type04;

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
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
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
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyAdapter;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbySearchSettingActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchDialogV2;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchOptionsV2;
import net.fentalio.vsfa.v102v.customer.list.OtherSysCustomersManager;
import net.fentalio.vsfa.v102v.customer.map.CustomerMapActivity;
import net.fentalio.vsfa.v102v.customer.map.CustomerMapCallBack;

/**
 * Handles list taps through onItemClick, and handles location picker results through
 * onLocateSuccess and onLocateFaild.
 */
public class WorkType04OnLineFragment extends VSfaBaseFragment implements AdapterView.OnItemClickListener, ValidLocationReceivedListener {
    /**
     * Stays null when the template JSON argument does not parse; getLastWorkStepState then returns
     * null, so no unfinished-visit check applies.
     */
    protected String mMS137_WorkTemplateEntity_TID;
    protected MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    protected CustomerListNearbyAdapter mInnerAdapter;
    /**
     * Final and changed only in place with clear and addAll, so the adapter built on it in
     * initView keeps working on this same list object.
     */
    protected final List<CustomerEntity> mAdapterList = new ArrayList<>();
    protected ListView mListView;
    protected ScrollView mEmptyView;
    protected EditText edtSearch;
    protected TextView txvNoCustomerTip;
    /**
     * Set by the last successful fix and 0 before any fix; both the download options and the sort
     * read these values.
     */
    protected double mLatitude;
    protected double mLongitude;
    /**
     * Null until getDefaultDistanceRange first resolves it, and replaced by the radius returned
     * from the search settings screen.
     */
    protected Integer mDistanceRange;
    /**
     * The name filter returned by the search settings screen, sent with each nearby download; it
     * is null until that screen returns OK.
     */
    protected String mCustomerName;
    protected String mCustomerType;
    protected WorkStepState mWorkStepState;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Lets onPageSelected start the location picker only on the first selection of this page.
     */
    protected boolean isHadShowed = false;
    /**
     * Cleared when the list is read from the saved file, so later fixes only re-sort it; accepting
     * the search settings sets it again.
     */
    protected boolean isDownloadOnline = true;
    /**防止多次，点击下载按钮 添加客户,启动定位时会调用到这里，不需要重复启动*/
    private boolean isHadStartedDownloadByCustomerIdAsync=false;
    /**
     * Holds the JSON of the last download options or customer ID; it is read only by the error log
     * in the sort task.
     */
    private String mDebugInfo_LastDownloadOptionsJson;

    /**
     * Used by the sort comparator for distances; while it is null every distance counts as
     * unknown.
     */
    protected LocationEx mCurrentLocation;

    /**
     * Sets each entity's visit status in place: "2" by default, 3 when the database lists it as
     * visited under this template, and 1 for the customer being visited. Visited entities move to
     * the end, and the visiting one moves to or is inserted at index 0. Lookups go by TID, so with
     * duplicate TIDs the last entity wins. The final order comes from the later sort.
     */
    private void changeVisitState(List<CustomerEntity> mCustomerEntities) {
        Map<String, CustomerEntity> customerEntityHashMap = new HashMap<>(mCustomerEntities.size());
        for (CustomerEntity entity : mCustomerEntities) {
            customerEntityHashMap.put(entity.getTID(), entity);
            // Every entity is reset to "2" first, so marks from an earlier call do not stay behind
            // when onResume or the map callback calls this again.
            entity.setVisitStatusCodeString("2");
        }
        List<CustomerEntity> tempList = new ArrayList<>();
        List<CustomerEntity> addList = new ArrayList<>();
        // Example: list [A, B, C] with B in this result gives [A, C, B], with B marked 3.
        List<CustomerEntity> dBList = new CustomerEntity.CustomerDao(this.getContext()).getVisitedCustomerList(mMS137_WorkTemplateEntity.getTID());
        if (dBList.size() > 0) {
            for (CustomerEntity entity : dBList) {
                CustomerEntity customerEntity = customerEntityHashMap.get(entity.getTID());
                if (customerEntity == null) continue;
                customerEntity.setVisitStatusCodeString(String.valueOf(3));
                addList.add(customerEntity);
                // tempList is used for removal and skips repeats; addList keeps one entry per
                // database row.
                if (!tempList.contains(customerEntity)) tempList.add(customerEntity);
            }
        }
        // removeAll drops every occurrence of the visited entities before they are added again at
        // the tail.
        if (tempList.size() > 0) mCustomerEntities.removeAll(tempList);
        if (addList.size() > 0) mCustomerEntities.addAll(addList);

        CustomerEntity visitingCustomerEntity = WorkStepVisitingCustomerState.getVisitingCustomerEntityByMs137Id(mMS137_WorkTemplateEntity_TID);
        if (visitingCustomerEntity != null) {
            CustomerEntity customerEntityCurrent = customerEntityHashMap.get(visitingCustomerEntity.getTID());
            if (customerEntityCurrent != null) {
                customerEntityCurrent.setVisitStatusCodeString(String.valueOf(1));
                mCustomerEntities.remove(customerEntityCurrent);
                mCustomerEntities.add(0, customerEntityCurrent);
            } else {
                visitingCustomerEntity.setVisitStatusCodeString(String.valueOf(1));
                mCustomerEntities.add(0, visitingCustomerEntity);
            }
        }
    }

    /**
     * Resolves the radius in this order: the cached value, then the lessee default when there is
     * no template or config, then the config's DefaultSearchRadius. A blank value uses the lessee
     * default, which is also the fallback passed to obj2int. Example: "500" gives 500. The result
     * is cached in mDistanceRange.
     */
    private Integer getDefaultDistanceRange() {
        if (mDistanceRange != null) return mDistanceRange;
        if (mMS137_WorkTemplateEntity == null)
            return mDistanceRange = CM01_LesseeCM.getDefaultSearchRadius();

        MS137_WorkTemplateEntity.ConfigObject configObj = mMS137_WorkTemplateEntity.getConfigObjectAsObject();
        if (configObj == null) return mDistanceRange = CM01_LesseeCM.getDefaultSearchRadius();

        return mDistanceRange = TextUtils.isEmptyOrOnlyWhiteSpace(configObj.DefaultSearchRadius) ? CM01_LesseeCM.getDefaultSearchRadius()
                : Utils.obj2int(configObj.DefaultSearchRadius, CM01_LesseeCM.getDefaultSearchRadius());
    }

    /**
     * Created lazily and reused. Callers check for null before reading the last visit customer,
     * because without a template ID there is no state.
     */
    private WorkStepState getLastWorkStepState() {
        if (TextUtils.isEmpty(mMS137_WorkTemplateEntity_TID)) return null;
        if (mWorkStepState == null) mWorkStepState = new WorkStepState(mMS137_WorkTemplateEntity_TID);
        return mWorkStepState;
    }

    private void initData() {
        // Requires arguments to be set. If fromJson returns null, the template, its TID and
        // mCustomerType stay null.
        mMS137_WorkTemplateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        if (mMS137_WorkTemplateEntity != null) {
            mMS137_WorkTemplateEntity_TID = mMS137_WorkTemplateEntity.getTID();
            mCustomerType =  mMS137_WorkTemplateEntity.getCustormerCategoryKey();
        }
        // Offline mode loads the saved list and marks visit states before the view exists, then
        // turns off online download.
        if (getArguments().getBoolean("是否从下载文件中读取客户列表", false)) {
            mAdapterList.addAll(InterfaceDownCustomer.readCustomerListFromShare(this.getContext()));
            changeVisitState(mAdapterList);
            isDownloadOnline = false;
        }
    }

    private void initView(View view) {
        edtSearch = view.findViewById(R.id.edtSearch);
        // mInnerAdapter is created further down this method; the watcher only fires on later
        // typing, after the adapter exists.
        edtSearch.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                mInnerAdapter.filter(new CustomerListSearchOptionsV2(s.toString()));
            }
        });
        edtSearch.setHint(R.string.label_customer_name_number);

        ImageButton imgBtnDownload = view.findViewById(R.id.imgBtnTwo);
        imgBtnDownload.setImageResource(R.drawable.ic_download_dark);
        imgBtnDownload.setVisibility(View.VISIBLE);
        imgBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored last-visit customer ID means a visit is unfinished, so a new search is
                // refused and the user is told which customer it is.
                if (getLastWorkStepState() != null && !TextUtils.isEmpty(getLastWorkStepState().getLastVisitCustomerID())) {
                    AlertDialogActivity.showOkMessageBox(getActivity(), R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedWorkMsg, getLastWorkStepState().getLastVisitCustomerName()));
                    return;
                }
                Intent intent = new Intent(getContext(), CustomerListNearbySearchSettingActivity.class);
                intent.putExtra("选择的半径", getDefaultDistanceRange());
                intent.putExtra("搜索的名称", mCustomerName);
                // All fragment arguments are forwarded as well, next to the current radius and
                // name.
                intent.putExtras(getArguments());
                WorkType04OnLineFragment.this.startActivityForResult(intent, new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // Only OK is handled: it switches to online mode, keeps the chosen name
                        // and radius, updates the tip, and starts a fix. The download itself
                        // starts in onLocateSuccess.
                        if (resultCode != Activity.RESULT_OK) return;
                        isDownloadOnline = true;
                        mCustomerName = data.getStringExtra("搜索的名称");
                        mDistanceRange = data.getIntExtra("选择的半径", CM01_LesseeCM.getDefaultSearchRadius());
                        txvNoCustomerTip.setText(String.format("附近%s米没有门店", getDefaultDistanceRange()));
                        showLocationPicker();
                    }
                });
            }
        });

        ImageButton imgBtnMap = view.findViewById(R.id.imgBtnOne);
        imgBtnMap.setImageResource(R.drawable.ic_baidumap_dark);
        imgBtnMap.setVisibility(View.VISIBLE);
        imgBtnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map gets the adapter's current items. Its refresh callback marks visit
                // states again on mAdapterList and returns the adapter's items, and a tap on the
                // map goes through the same startVisit check as the list.
                CustomerMapActivity.start(getContext(), mInnerAdapter.getItems(), new CustomerMapCallBack() {
                    @Override
                    public List<CustomerEntity> onCustomerListNeedRefresh() {
                        changeVisitState(mAdapterList);
                        return mInnerAdapter.getItems();
                    }

                    @Override
                    public void onCustomerClick(CustomerEntity customerEntity) {
                        startVisit(customerEntity);
                    }
                });

            }
        });

        ImageButton imgBtnSearch = view.findViewById(R.id.imgBtnThree);
        imgBtnSearch.setImageResource(R.drawable.ic_filtrate_dark);
        imgBtnSearch.setVisibility(View.VISIBLE);
        imgBtnSearch.setOnClickListener(new View.OnClickListener() {

            // Built on the first click and reused, so options chosen earlier remain in the dialog.
            private CustomerListSearchDialogV2 mCustomerListSearchOptionDialog;

            @Override
            public void onClick(View v) {
                if (mCustomerListSearchOptionDialog == null)
                    mCustomerListSearchOptionDialog = new CustomerListSearchDialogV2(getContext(),
                            new CustomerListSearchDialogV2.InterfaceForDialog() {
                                @Override
                                public void onSure(CustomerListSearchOptionsV2 searchOptions) {
                                    if (mInnerAdapter != null) mInnerAdapter.filter(searchOptions);
                                }
                            });
                if (mInnerAdapter != null)
                    mCustomerListSearchOptionDialog.show(mInnerAdapter.getOriginaItems());
            }
        });

        txvNoCustomerTip = view.findViewById(R.id.txvNoCustomerTip);
        // The tip shows the resolved radius, for example "附近500米没有门店" for 500.
        txvNoCustomerTip.setText(String.format("附近%s米没有门店", getDefaultDistanceRange()));
        mEmptyView = view.findViewById(R.id.sclEmp);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                //重新下载客户资料
                                mSwipeRefreshLayout.setRefreshing(false);
                                if (!NetUtils.checkNetworkIsAvailable(getActivity())) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    return;
                                }
                                // A pull refresh is refused while a visit is unfinished, the same
                                // way as the download button.
                                if (getLastWorkStepState() != null && !TextUtils.isEmpty(getLastWorkStepState().getLastVisitCustomerID())) {
                                    AlertDialogActivity.showOkMessageBox(getActivity(), R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedWorkMsg, getLastWorkStepState().getLastVisitCustomerName()));
                                    return;
                                }
                                // In offline mode the fix that results only re-sorts the current
                                // list, because isDownloadOnline stays false.
                                showLocationPicker();
                            }
                        }
                    });
        }
        mListView = view.findViewById(R.id.listView);
        // The adapter subclass hides the tag view for every row.
        mInnerAdapter = new CustomerListNearbyAdapter(this.getContext(), mAdapterList) {
            @Override
            protected void convertView_initStatus2(CustomerEntity item, TextView txvTag) {
                txvTag.setVisibility(View.GONE);
            }
        };
        mListView.setAdapter(mInnerAdapter);
        mListView.setOnItemClickListener(this);
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(mListView, mSwipeRefreshLayout);

        // After each filter, the host title shows the filtered count; the cast requires a
        // WorkType04MainVisitActivity host.
        mInnerAdapter.setFilterListener(new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null) {
                    WorkType04MainVisitActivity workType04MainVisitActivity = (WorkType04MainVisitActivity) fragmentActivity;
                    workType04MainVisitActivity.changeTitleBarCount(0, count);
                }
            }
        });

        // Covers a list that was preloaded in offline mode; otherwise the layout's default
        // visibility stays until refreshEmptyViewState runs.
        if (!mAdapterList.isEmpty()) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
        // Redraws rows when the customer image sync broadcasts; onDestroy unregisters this
        // receiver.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mInnerAdapter.refresh();
            }
        });
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.work_type_04_on_line_visit, container, false);
        // initData must run before initView, because initView reads mAdapterList and the
        // template's radius.
        initData();
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter by position, so the position counts within the
        // filtered rows.
        CustomerEntity entity = (CustomerEntity) parent.getAdapter().getItem(position);
        startVisit(entity);
    }

    @Override
    public void onLocateFaild(LocationEx location) {
        // A failed fix only shows a toast; the list and the download state stay as they are.
        ToastEx.makeTextAndShowShort("当前定位失败，搜索失败!");
    }

    @Override
    public void onLocateSuccess(LocationEx location) {
        // The fix is stored before branching, because both the download options and the sort read
        // it.
        mLongitude = location.getLongitude();
        mLatitude = location.getLatitude();
        mCurrentLocation = location;
        //在线模式按当前位置下载客户，否则只按距离重新排序
        if (isDownloadOnline) {
            startDownloadAsync();
        } else {
            onReceivedValidLocationAndSort();
        }
    }

    @Override
    public void onPageSelected() {
        if(isHadShowed)return;
        isHadShowed = true;
        // 扫码下载进行中时不再启动定位
        if (isDownloadOnline&& !isHadStartedDownloadByCustomerIdAsync)
            showLocationPicker();
    }

    protected void onReceivedValidLocationAndSort() {
        // The copy is taken on the UI thread, before the background task starts.
        final List<CustomerEntity> sortedList = new ArrayList<>(mAdapterList);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try
                {
                    // The sort runs off the UI thread on a copy of mAdapterList. The copy is written
                    // back on the UI thread, in onPostExecute, only if the list still holds the same
                    // items; the adapter is re-filtered there afterwards.
                    synchronized (Collections.class) {
                        for (CustomerEntity entity : sortedList)
                            entity.setCurrentLocation(LocationUtils.newLocation(mLongitude, mLatitude));
                        // A single item needs no sort. Returning here skips only the sort;
                        // onPostExecute still runs.
                        if (sortedList.size() == 1) return null;
                        Collections.sort(sortedList, new Comparator<CustomerEntity>() {
                            @Override
                            public int compare(CustomerEntity lhs, CustomerEntity rhs) {
                                // Order: status 1 first, status 3 last, and the rest by ascending
                                // distance. Example: 120 m against 80 m returns 1, so the 80 m
                                // customer comes first.
                                if (lhs.getVisitStatusCode() == 1 && rhs.getVisitStatusCode() != 1) {
                                    return -1;
                                }
                                if (rhs.getVisitStatusCode() == 1 && lhs.getVisitStatusCode() != 1) {
                                    return 1;
                                }

                                if (lhs.getVisitStatusCode() == 3 && rhs.getVisitStatusCode() != 3) {
                                    return 1;
                                }
                                if (rhs.getVisitStatusCode() == 3 && lhs.getVisitStatusCode() != 3) {
                                    return -1;
                                }
                                double lhsDistance = -1, rhsDistance = -1;
                                LocationEx lhsLocation = LocationUtils.newLocation(lhs.getLNG(), lhs.getLAT());
                                if (lhsLocation != null && mCurrentLocation != null) {
                                    lhsDistance = lhsLocation.distanceTo(mCurrentLocation);
                                }
                                LocationEx rhsLocation = LocationUtils.newLocation(rhs.getLNG(), rhs.getLAT());
                                if (rhsLocation != null && mCurrentLocation != null) {
                                    rhsDistance = rhsLocation.distanceTo(mCurrentLocation);
                                }
                                // Unknown distances are compared while still -1, so two unknown
                                // distances are equal (0) before either becomes Double.MAX_VALUE.
                                if (lhsDistance == rhsDistance) {
                                    return 0;
                                }
                                // An unknown distance, from missing coordinates or no fix, becomes
                                // Double.MAX_VALUE and sorts after every known distance in its
                                // group.
                                lhsDistance = lhsDistance == -1 ? Double.MAX_VALUE : lhsDistance;
                                rhsDistance = rhsDistance == -1 ? Double.MAX_VALUE : rhsDistance;
                                return lhsDistance > rhsDistance ? 1 : -1;
                            }
                        });
                    }
                }
                catch(Exception ex)
                {
                    // The log records the list size, the login domain and account IDs, and the
                    // last download options.
                    LogEx.e("DownloadCustomerActivity"
                            , "size=", mAdapterList.size(), "DID=", VSfaApplication.getInstance().getLoginEntity().getDomainID(),"AID=",VSfaApplication.getInstance().getLoginEntity().getAccountID()
                            , "Options=", mDebugInfo_LastDownloadOptionsJson, ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // If a newer download replaced the list while sorting, the sorted copy is dropped;
                // the refilter below still runs.
                if (mAdapterList.size() == sortedList.size() && mAdapterList.containsAll(sortedList)) {
                    mAdapterList.clear();
                    mAdapterList.addAll(sortedList);
                }
                mInnerAdapter.refilter();
            }
        }.execute();

    }

    @Override
    public void onResume() {
        // Runs on every resume, so a visit finished in another screen is marked again and the
        // empty view is updated.
        refreshOffline();
        super.onResume();
    }


    /**
     * An empty list keeps the swipe layout visible, so a pull refresh can still start a new
     * search.
     */
    private void refreshEmptyViewState() {
        if (mAdapterList.size() == 0) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void refreshOffline() {
        changeVisitState(mAdapterList);
        mInnerAdapter.refilter();
        refreshEmptyViewState();
    }

    /**
     * The user cannot cancel the picker, which times out after 10 seconds. The accuracy limit
     * passed to it equals the search radius.
     */
    private void showLocationPicker() {
        ValidLocationPicker picker = new ValidLocationPicker(getContext());
        picker.setLocationPickerListener(this);
        picker.setIsNeedAddress(true);
        picker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
        picker.setIsEnableCancel(false);
        picker.setTimeOutInSeconds(10);  //超时时间10秒
        picker.setValidAccuracy(getDefaultDistanceRange());
        picker.show();
    }

    /**
     * Builds the nearby download request from the last fix. For example, latitude 31.2 is sent as
     * the string "31.2".
     */
    private void startDownloadAsync() {
        InterfaceDownCustomer.DownloadOptions downloadOptions = new InterfaceDownCustomer.DownloadOptions();
        downloadOptions.From="WorkTemplateType04";
        downloadOptions.Latitude = String.valueOf(mLatitude);
        downloadOptions.Longitude = String.valueOf(mLongitude);
        downloadOptions.DistanceRange = String.valueOf(getDefaultDistanceRange());
        downloadOptions.CustomerName = mCustomerName;
        downloadOptions.CustomerType = mCustomerType;
        downloadOptions.WorkTemplateID = mMS137_WorkTemplateEntity_TID;
        mDebugInfo_LastDownloadOptionsJson = JsonUtils.toJson(downloadOptions);
        // mMS137_WorkTemplateEntity must be non-null here, because its mode flag is read for the
        // download.
        InterfaceDownCustomer.startDownloadAsync(this.getContext(), downloadOptions, mMS137_WorkTemplateEntity.IsCheXiaoMode(), new Runnable1<List<CustomerEntity>>() {
            @Override
            public void run(List<CustomerEntity> customerEntities) {
                // The list is cleared even when nothing comes back, so an empty result shows the
                // empty view in place of the old customers.
                mAdapterList.clear();
                if (customerEntities != null && customerEntities.size() > 0) {
                    mAdapterList.addAll(customerEntities);
                }
                refreshEmptyViewState();
                if (customerEntities != null && customerEntities.size() > 0) {
                    changeVisitState(mAdapterList);
                    onReceivedValidLocationAndSort();
                }
                // Only this nearby path binds the other-system notice to the tips view.
                OtherSysCustomersManager.bindNotice2TextView((TextView) getView(R.id.txvTips));
                if (getActivity() != null) {
                    ((WorkType04MainVisitActivity) getActivity()).changeTitleBarCount(0, customerEntities == null ? 0 : customerEntities.size());
                }
            }
        });
    }

    /**
     * A public entry that downloads one customer by ID. The flag stops onPageSelected starting a
     * picker during this download, and both callbacks clear it.
     */
    public void startDownloadByCustomerIdAsync(String customerId) {
        mDebugInfo_LastDownloadOptionsJson = JsonUtils.toJson(customerId);
        isHadStartedDownloadByCustomerIdAsync=true;
        // The template is parsed again from the arguments here, rather than taken from
        // mMS137_WorkTemplateEntity.
        MS137_WorkTemplateEntity templateEntity = JsonUtils.fromJson(BundleHelper.getArgs(mFragment).getString("当前工作模版Entity对应的JSON"),
                MS137_WorkTemplateEntity.class);
        InterfaceDownCustomer.startDownloadByCustomerIdAsync(this.getContext(),
                templateEntity,
                customerId,
                new Runnable() {
                    @Override
                    public void run() {
                        isHadStartedDownloadByCustomerIdAsync=false;
                        ToastEx.makeTextAndShowLong("扫一扫下载门店失败,请稍后重试.");
                    }
                },
                new Runnable1<List<CustomerEntity>>() {
                    @Override
                    public void run(List<CustomerEntity> customerEntities) {
                        isHadStartedDownloadByCustomerIdAsync=false;
                        // Handles the result the same way as the nearby download: clear the list,
                        // refresh the empty view, mark states and sort, and then update the title
                        // count.
                        mAdapterList.clear();
                        if (customerEntities != null && customerEntities.size() > 0) {
                            mAdapterList.addAll(customerEntities);
                        }
                        refreshEmptyViewState();
                        if (customerEntities != null && customerEntities.size() > 0) {
                            changeVisitState(mAdapterList);
                            onReceivedValidLocationAndSort();
                        }
                        if (getActivity() != null) {
                            ((WorkType04MainVisitActivity) getActivity()).changeTitleBarCount(0, customerEntities == null ? 0 : customerEntities.size());
                        }
                    }
                });
    }

    private void startVisit(CustomerEntity customerEntity) {
        // Example: with an unfinished visit to customer X, tapping X opens it again, while tapping
        // any other customer shows the unfinished-visit message.
        if (getLastWorkStepState() != null && !TextUtils.isEmpty(getLastWorkStepState().getLastVisitCustomerID()) && !customerEntity.getTID().equals(getLastWorkStepState().getLastVisitCustomerID())) {
            AlertDialogActivity.showOkMessageBox(getActivity(), R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedWorkMsg, getLastWorkStepState().getLastVisitCustomerName()));
        } else {
            WorkStepManagerActivity.start(getContext(), getArguments(), mMS137_WorkTemplateEntity_TID, customerEntity);
        }
    }
}
