/*
 * Lists customers near the device's position and sorts them for display. It reads work-template
 * JSON and an optional preload flag from the launch arguments, then gets a GPS fix through
 * ValidLocationPicker. With that fix it either downloads customers around the fix through
 * InterfaceDownCustomer, or re-sorts a list already loaded from the shared download file. Download
 * results replace mAdapterList in place, a background AsyncTask sorts the list, and the subclass's
 * adapter shows it. Subclasses supply the adapter, the title and item clicks. Swipe-to-refresh and
 * the search-settings screen both lead back into the locate-then-download path.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.gps.ValidLocationPicker;
import net.fentalio.framework.gps.ValidLocationReceivedListener;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v102v.customer.CustomerDynamicAddActivityOpenHelper;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public abstract class CustomerListNearbyAbsActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener, ValidLocationReceivedListener {
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ListView mListView;
    protected BaseAdapterEx3<?> mInnerAdapter;
    /**
     * Shared row list. Subclass adapters are built on this same instance, so it is only ever
     * changed in place (clear/addAll/sort), never reassigned. Sorting and replacing both lock on
     * it.
     */
    protected final List<CustomerEntity> mAdapterList = new ArrayList<>();

    //region 参数
    public static final String READ_FROM_SHARE = "是否从下载文件中读取客户列表";
    protected MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    protected String mMS137_WorkTemplateEntity_TID;
    /**
     * Null until the search screen returns a radius or getDefaultDistanceRange caches the
     * template's radius. Once set, it overrides everything else.
     */
    protected Integer mDistanceRange;
    protected String mCustomerName;
    protected String mCustomerType;
    //endregion

    protected int getDefaultDistanceRange(){
        if(mDistanceRange!=null){
            return mDistanceRange;
        }
        if(mMS137_WorkTemplateEntity==null){
            return CM01_LesseeCM.getDefaultSearchRadius();
        }
        MS137_WorkTemplateEntity.ConfigObject configObject = mMS137_WorkTemplateEntity.getConfigObjectAsObject();
        if(configObject==null){
            return CM01_LesseeCM.getDefaultSearchRadius();
        }
        // A blank DefaultSearchRadius gives the lessee default. Otherwise the value is parsed with
        // the lessee default as the fallback. Example: "500" caches 500, and every later call
        // returns 500 without touching the config.
        return mDistanceRange = TextUtils.isEmptyOrOnlyWhiteSpace(configObject.DefaultSearchRadius)?CM01_LesseeCM.getDefaultSearchRadius():Utils.obj2int(configObject.DefaultSearchRadius, CM01_LesseeCM.getDefaultSearchRadius());
    }

    protected WorkStepState getLastWorkStepState(){
        // With no template id there is no step state, and callers skip the unfinished-visit check.
        return TextUtils.isEmpty(mMS137_WorkTemplateEntity_TID) ? null : new WorkStepState(mMS137_WorkTemplateEntity_TID);
    }

    public abstract BaseAdapterEx3<?> getAdapter();

    public abstract String getTitleName();

    /**
     * Must run before initView, because getAdapter is bound to mAdapterList there and onCreate
     * reads isDownOnline afterwards. Without template JSON, the template id and customer type stay
     * null, and downloads are sent without them.
     */
    protected void initData() {
        mMS137_WorkTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        if (mMS137_WorkTemplateEntity != null) {
            mMS137_WorkTemplateEntity_TID = mMS137_WorkTemplateEntity.getTID();
            mCustomerType = mMS137_WorkTemplateEntity.getCustormerCategoryKey();
        }

        // When set, the list starts filled and isDownOnline is false. onCreate then shows no
        // picker, and onResumeNow sorts the list with no fix, which orders by visit status only. A
        // later fix from pull-to-refresh re-sorts this list instead of downloading.
        if(BundleHelper.getArgs(this).getBoolean(READ_FROM_SHARE, false)) {
            mAdapterList.addAll(InterfaceDownCustomer.readCustomerListFromShare(this));
            isDownOnline = false;
        }

    }

    /**
     * Subclasses may swap the layout. It must still contain every view id looked up in
     * initView_ListView and initView_TitleBar.
     */
    protected int initView_getLayoutResId(){
        return R.layout.work_by_download;
    }

    protected void initView() {
        setContentView(initView_getLayoutResId());
        initView_TitleBar();
        initView_ListView();
    }

    protected void initView_ListView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // Pull-to-refresh stops the spinner at once in every case. When offline it does nothing
        // more. Online, it asks for a new fix, and onLocateSuccess then downloads or re-sorts
        // according to isDownOnline.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
                if (!NetUtils.checkNetworkIsAvailable(mContext)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }

                showLocationPicker();
            }
        });
        mListView = (ListView) findViewById(R.id.listView);
        // This is the first getAdapter call, so a lazily built subclass adapter is created here
        // over the list initData may already have filled.
        mListView.setAdapter(getAdapter());
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(findViewById(android.R.id.empty));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Latches isScrollListView2Bottom the first time the last row is visible. Example:
                // 20 rows, first visible 12, 8 visible gives 12 + 8 = 20, so it latches. It is
                // only ever set to true here, and the add button checks it. An empty list never
                // latches.
                if(totalItemCount!=0 && !isScrollListView2Bottom) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        isScrollListView2Bottom = true;
                    }
                }
                // Called on every scroll event, whether or not the latch changed.
                WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(mSwipeRefreshLayout, view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    protected void initView_TitleBar() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(getTitleName());

        // Without add permission, the add button is hidden and the search button's right margin is
        // set to 0.
        if (MenuPermissionConfig.isCurrentRoleHadCustomerAddPermission()) {
            getImageButton(R.id.imgBtnAdd).setVisibility(View.VISIBLE);
            getImageButton(R.id.imgBtnAdd).setImageResource(R.drawable.ic_add_customer);
            getImageButton(R.id.imgBtnAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetUtils.checkNetworkIsAvailable(mContext)) {
                        ToastEx.makeTextAndShowLong("离线时不能进行门店新增操作");
                        return;
                    }
                    // Adding needs the network. If any customers are listed, the user must also
                    // have scrolled to the bottom at least once. An empty list allows adding
                    // straight away.
                    if (mAdapterList.size() > 0) {
                        if (!isScrollListView2Bottom) {
                            ToastEx.makeTextAndShowLong("请浏览所有门店后再新增");
                            return;
                        }
                    }
                    // The add screen gets the current radius, and this screen closes.
                    CustomerDynamicAddActivityOpenHelper.start(mContext, getDefaultDistanceRange());
                    finish();
                }
            });
        } else {
            getImageButton(R.id.imgBtnAdd).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getImageButton(R.id.imgBtnSearch).getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 0, layoutParams.bottomMargin);
            getImageButton(R.id.imgBtnSearch).setLayoutParams(layoutParams);
        }
        getImageButton(R.id.imgBtnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen receives every extra this activity was started with, plus
                // the current radius and search name, so its result can be applied with the same
                // template context.
                Intent intent = new Intent(mContext, CustomerListNearbySearchSettingActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("选择的半径", getDefaultDistanceRange());
                intent.putExtra("搜索的名称", mCustomerName);
                startActivityForResult(intent, new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, Intent data) {
                        switch (requestCode) {
                            case RESULT_OK:
                                mCustomerName = data.getStringExtra("搜索的名称");
                                // The new radius and name are used by the download that follows.
                                // That download reuses the last fix. Without any fix yet, a new
                                // location is asked for and the download follows it.
                                mDistanceRange = data.getIntExtra("选择的半径", CM01_LesseeCM.getDefaultSearchRadius());
                                if (mCurrentLocation == null) {
                                    isDownOnline = true;
                                    showLocationPicker();
                                } else {
                                    startDownloadAsync();
                                }
                                break;
                        }
                    }
                });
            }
        });
    }


    /**
     * initData must precede initView (see initData). A download starts only after a fix arrives,
     * and only when the list was not preloaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        if(isDownOnline) {
            showLocationPicker();
        }
    }

    @Override
    public void onLocateFaild(LocationEx loc) {
        // Only a toast: the list, the fix and isDownOnline are left as they were.
        ToastEx.makeTextAndShowShort("定位失败，无法搜索");
    }

    /**
     * Last successful fix. It stays null until the first onLocateSuccess, and while null the sort
     * treats every distance as unknown. startDownloadAsync is only reached after a fix exists, so
     * the coordinate fields it reads are set by then.
     */
    protected LocationEx mCurrentLocation;
    protected double mLongitude;
    protected double mLanitude;

    @Override
    public void onLocateSuccess(LocationEx loc) {
        mLongitude = loc.getLongitude();
        mLanitude = loc.getLatitude();
        mCurrentLocation = loc;
        if(isDownOnline) {
            startDownloadAsync();
        } else {
            onReceivedValidLocationAndSort();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the receiver registered in onResumeNow.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onPause();
    }

    /**
     * Gives every customer the current fix, then sorts the list in place on a background thread
     * while holding the list lock. Visit status 1 goes first and status 3 last; within a group,
     * rows go by distance with unknown distances last. Example: [status 3 at 100 m, status 2 at
     * 500 m, status 1 at 900 m, status 2 with no coordinates] becomes [1 at 900 m, 2 at 500 m, 2
     * unknown, 3 at 100 m].
     */
    protected void onReceivedValidLocationAndSort() {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    synchronized (mAdapterList) {
                        for (CustomerEntity customerEntity : mAdapterList) {
                            customerEntity.setCurrentLocation(mCurrentLocation);
                        }
                        // visit status 1 first, status 3 last, the rest by distance (unknown distance last)
                        Collections.sort(mAdapterList, new Comparator<CustomerEntity>() {
                            @Override
                            public int compare(CustomerEntity lhs, CustomerEntity rhs) {
                                if(lhs.getVisitStatusCode()==1 && rhs.getVisitStatusCode()!=1) return -1;
                                else if(rhs.getVisitStatusCode()==1 && lhs.getVisitStatusCode()!=1) return 1;
                                else if(lhs.getVisitStatusCode()==3 && rhs.getVisitStatusCode()!=3) return 1;
                                else if(rhs.getVisitStatusCode()==3 && lhs.getVisitStatusCode()!=3) return -1;
                                else {
                                    LocationEx lhsLoc = LocationUtils.newLocation(lhs.getLNG(), lhs.getLAT());
                                    // -1 marks an unknown distance, from missing coordinates or no
                                    // fix yet.
                                    double lhsDistance = (lhsLoc == null || mCurrentLocation == null) ? -1 : lhsLoc.distanceTo(mCurrentLocation);
                                    LocationEx rhsLoc = LocationUtils.newLocation(rhs.getLNG(), rhs.getLAT());
                                    double rhsDistance = (rhsLoc == null || mCurrentLocation == null) ? -1 : rhsLoc.distanceTo(mCurrentLocation);
                                    // Checked before the -1 mapping, so two unknown distances
                                    // compare equal (0) rather than by MAX_VALUE.
                                    if (lhsDistance == rhsDistance) return 0;
                                    // Mapping unknown to MAX_VALUE puts it after any real
                                    // distance.
                                    if (lhsDistance == -1) lhsDistance = +Double.MAX_VALUE;
                                    if (rhsDistance == -1) rhsDistance = +Double.MAX_VALUE;
                                    if (lhsDistance > rhsDistance) return 1;
                                    return -1;
                                }

                            }
                        });
                    }
                } catch (Exception ex) {
                    // The error is only logged. doInBackground still returns normally, so
                    // onPostExecute refreshes the adapter with whatever order the list is in.
                    LogEx.e("DownloadCustomerActivity", ex);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread after the sort, so the adapter sees the finished order.
                getAdapter().refresh();
            }
        };
        asyncTask.execute();
    }

    @Override
    protected void onResumeNow() {
        // Each broadcast from the customer-image sync redraws the rows. mInnerAdapter is checked
        // because it is only set by a subclass's getAdapter.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mInnerAdapter != null) {
                    mInnerAdapter.refresh();
                }
            }
        });
        // The lock is held only while the task is launched. The sort itself takes the lock again
        // inside doInBackground.
        synchronized (mAdapterList) {
            onReceivedValidLocationAndSort();
        }
    }

    /**
     * Replaces the contents in place so the adapter's reference stays valid. A null or empty input
     * leaves the list empty.
     */
    protected void replaceAllAdapterList(List<CustomerEntity> customerEntityList) {
        synchronized (mAdapterList) {
            mAdapterList.clear();
            if (customerEntityList != null && customerEntityList.size() > 0) {
                mAdapterList.addAll(customerEntityList);
            }
        }
    }
    private void showLocationPicker() {
        // This activity is the listener, so each result returns through onLocateSuccess or
        // onLocateFaild. Cancelling is allowed, GPS is required, and the accuracy threshold comes
        // from the GPS config's base precision.
        ValidLocationPicker validLocationPicker = new ValidLocationPicker(this);
        validLocationPicker.setLocationPickerListener(this);
        validLocationPicker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
        validLocationPicker.setIsForceNeedGps(true);
        validLocationPicker.setIsEnableCancel(true);
        validLocationPicker.setTimeOutInSeconds(-1);
        validLocationPicker.setValidAccuracy(VSfaConfig.getGPSConfig().getBasePrecision());
        validLocationPicker.show();
    }

    /**
     * True by default, so a fix triggers a download. initData sets it to false for a preloaded
     * list. The search-settings result sets it back to true only when no fix exists yet.
     */
    protected boolean isDownOnline = true;
    protected boolean isScrollListView2Bottom = false;

    /**
     * Sends the last fix, the resolved radius, the search name, the template's customer type and
     * the template id. The template's IsCheXiaoMode flag is passed when a template exists, and
     * false otherwise.
     */
    protected void startDownloadAsync() {
        InterfaceDownCustomer.DownloadOptions downloadOptions = new InterfaceDownCustomer.DownloadOptions();
        downloadOptions.From = "CustomerListNearby";
        downloadOptions.Latitude = String.valueOf(mLanitude);
        downloadOptions.Longitude = String.valueOf(mLongitude);
        downloadOptions.DistanceRange = String.valueOf(getDefaultDistanceRange());
        downloadOptions.CustomerName = mCustomerName;
        downloadOptions.CustomerType = mCustomerType;
        downloadOptions.WorkTemplateID = mMS137_WorkTemplateEntity_TID;
        InterfaceDownCustomer.startDownloadAsync(this, downloadOptions, mMS137_WorkTemplateEntity != null && mMS137_WorkTemplateEntity.IsCheXiaoMode(), new Runnable1<List<CustomerEntity>>() {
            @Override
            public void run(List<CustomerEntity> customerEntityList) {
                // A null or empty result hides the list and shows the empty view, while the swipe
                // layout stays visible. Any other result shows the list and hides the empty view.
                if(customerEntityList == null || customerEntityList.size() == 0){
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    getView(android.R.id.empty).setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    getView(android.R.id.empty).setVisibility(View.GONE);
                }
                // The replace is followed by a re-sort, whose onPostExecute refreshes the adapter
                // with the new rows.
                replaceAllAdapterList(customerEntityList);
                onReceivedValidLocationAndSort();
                OtherSysCustomersManager.showNotice(mContext);
            }
        });
    }
}
