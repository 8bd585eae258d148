/*
 * Shows customers near the device: it gets a GPS fix, downloads customers within a radius of that
 * point, or in offline mode uses a list already stored, and lists them ordered by visit status and
 * then distance. onCreate reads the work template from the intent extras, wires up the buttons and
 * the list, and in online mode opens the location picker. onLocateSuccess stores the coordinates
 * and then either downloads or only re-sorts. The download callback replaces mAdapterList and
 * starts the background sort, which refreshes the adapter given by the subclass when it finishes.
 * mAdapterList is shared by the UI thread and the sort task, and each write to it locks on the
 * list itself.
 */
package net.fentalio.vsfa.v102v.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.gps.ValidLocationPicker;
import net.fentalio.framework.gps.ValidLocationReceivedListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v102v.customer.cpr.CustomerDynamicAddActivity;
import net.fentalio.vsfa.v104v.work.WorkStepState;
import net.fentalio.vsfa.v104v.work.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;

public abstract class CustomerNearbyListAbsActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,ValidLocationReceivedListener{
    /**
     * Intent key for a boolean extra; when it is true, onCreate loads customers from the stored
     * download and switches to offline mode.
     */
    public static final String READ_FROM_SHARE = "是否从下载文件中读取客户列表";
    /**
     * Final, so the adapter built in getAdapter and the sort task always work on the same list
     * object.
     */
    protected final List<CustomerEntity> mAdapterList = new ArrayList<>();
    /**true在线；false 离线*/
    protected boolean isDownOnline = true;
    /**筛选项：距离范围，名称，客户类型，经度, 纬度 */
    protected Integer mDistanceRange;
    protected String mCustomerName;
    protected String mCustomerType;
    /**
     * Key for the work-step caches; null when no template could be parsed from the extras.
     */
    protected String mMS137_WorkTemplateEntity_TID;
    protected double mLongitude;
    /**
     * Latitude, despite the spelling; both coordinates stay 0.0 until the first successful fix.
     */
    protected double mLanitude;
    /**工作模版*/
    protected MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    protected ListView mListView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ScrollView mScrollView;
    protected BaseAdapterEx3 mInnerAdapter;
    /**是否已滚动到列表底部，判断是否允许新增操作**/
    protected boolean isScrollListView2Bottom = false;
    /**同步的图片广播器*/
    protected SyncDownImageCast mSyncDownBroadCast;

    /**
     * Priority: a radius already set, then the template's DefaultSearchRadius, then 200. Only the
     * template-derived value is cached. A missing template or config returns 200 without caching
     * it. Example: DefaultSearchRadius "500" gives 500 and stores it; a blank value gives 200. A
     * -1 from onActivityResult is not null, so it is returned as is.
     */
    private int getDefaultDistanceRange() {
        if (mDistanceRange != null) {
            return mDistanceRange;
        }
        if (mMS137_WorkTemplateEntity == null) {
            return 200;
        }
        MS137_WorkTemplateEntity.ConfigObject workTemplateConfig =
                mMS137_WorkTemplateEntity.getConfigObjectAsObject();
        if (workTemplateConfig == null) {
            return 200;
        }
        mDistanceRange = TextUtils.isEmptyOrOnlyWhiteSpace(workTemplateConfig.DefaultSearchRadius)?
                        200:
                        Utils.obj2int(workTemplateConfig.DefaultSearchRadius, 200);
        return mDistanceRange;
    }

    /**
     * Rebuilds the customer held in the visiting-step cache. Returns null when there is no
     * template, no TID or no parsable JSON.
     */
    protected CustomerEntity getLastCustomerVisit() {
        if (mMS137_WorkTemplateEntity == null) {
            return null;
        }

        WorkStepVisitingCustomerState stepState = getVisitingCustomerState();
        if (stepState == null) {
            return null;
        }
        CustomerEntity customerEntity = JsonUtils.fromJson(stepState.getCustomer(), CustomerEntity.class);
        if (customerEntity != null) {
            // Visit status 1 is the code the sort comparator puts first.
            customerEntity.setVisitStatusCodeString(String.valueOf(1));
        }
        return  customerEntity;
    }

    /**
     * 获取工作缓存数据，若有则返回工作缓存数据，没有则返回null
     * @return 工作缓存数据
     */
    protected WorkStepState getLastWorkStepState() {
        if (TextUtils.isEmpty(mMS137_WorkTemplateEntity_TID)) {
            return null;
        }
        // Builds a new state object on each call, keyed only by the template TID.
        return new WorkStepState(mMS137_WorkTemplateEntity_TID);
    }

    /**
     * 获取工作状态缓存类，用于跟本次工作有关的缓存的存取
     * @return 工作状态缓存类
     */
    protected WorkStepVisitingCustomerState getVisitingCustomerState() {
        if (TextUtils.isEmpty(mMS137_WorkTemplateEntity_TID)) {
            return null;
        }
        return new WorkStepVisitingCustomerState(mMS137_WorkTemplateEntity_TID);
    }

    /**
     * Created once in onCreate; it is registered in onResumeNow and unregistered in onPause, both
     * only in online mode.
     */
    private void initBoradcast() {
        mSyncDownBroadCast = new SyncDownImageCast();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results rerun the download, using the last stored coordinates. The radius
        // defaults to -1 when the extra is missing, and data is dereferenced without a null check.
        if (resultCode == Activity.RESULT_OK) {
            mCustomerName = data.getStringExtra("搜索的名称");
            mDistanceRange = data.getIntExtra("选择的半径", -1);
            startDownloadAsync();
        }
    }

    private class SyncDownImageCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the rows when a "down_image_cast" local broadcast arrives.
            mInnerAdapter.refresh();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.imgBtnAdd:
                if (!NetUtils.checkNetworkIsAvailable(this)) {
                    ToastEx.makeTextAndShowLong("离线时不能进行门店新增操作");
                    return;
                }
                // An empty list lets the user add at once; otherwise every row must have been
                // scrolled past first.
                if (mAdapterList.size() > 0 && (!isScrollListView2Bottom)) {
                    ToastEx.makeTextAndShowLong("请浏览所有门店后再新增");
                    return;
                }
                Intent intent = new Intent(this, CustomerDynamicAddActivity.class);
                // Forwards this screen's extras so the add screen gets the same template; finish
                // removes the list from the back stack.
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
                break;
            case R.id.imgBtnSearch:
                Intent searchIntent = new Intent(this,CustomerNearbyListSettingActivity.class);
                // Seeds the settings screen with the current radius and name; its answer returns
                // through onActivityResult under request code 1.
                searchIntent.putExtra("选择的半径", getDefaultDistanceRange());
                searchIntent.putExtra("搜索的名称" ,mCustomerName);
                searchIntent.putExtras(getIntent());
                startActivityForResult(searchIntent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle myBundle = getIntent().getExtras();
        if (myBundle != null) {
            // The template JSON comes from the extras; the TID and customer category are set only
            // when it parses.
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(
                    myBundle.getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
            if (mMS137_WorkTemplateEntity != null) {
                mMS137_WorkTemplateEntity_TID = mMS137_WorkTemplateEntity.getTID();
                mCustomerType = mMS137_WorkTemplateEntity.getCustormerCategoryKey();
            }
            boolean isReadCustomerListFromShare = myBundle.getBoolean(READ_FROM_SHARE,false);
            // Offline mode: the stored list is shown as is, no fix is requested at startup and the
            // image receiver is never registered.
            if (isReadCustomerListFromShare) {
                mAdapterList.addAll(InterfaceDownCustomer.readCustomerListFromShare(this));
                isDownOnline = false;
            }
        }

        // The layout is set only after the extras are read and before any findViewById call.
        setContentView(R.layout.work_by_download);

        findViewById(R.id.btnLeft).setOnClickListener(this);
        getTextView(R.id.txvTitle).setText(getTitleName());

        getImageButton(R.id.imgBtnAdd).setOnClickListener(this);
        getImageButton(R.id.imgBtnAdd).setImageResource(R.drawable.ic_add_customer);
        //////////////////////////////////////////////////////////////////////////
        // 根据新增权限决定是否显示新增按钮
        if (MenuPermissionConfig.getSystemMenuIsHaveOperationKey("MD01", "01")) {
            getImageButton(R.id.imgBtnAdd).setVisibility(View.VISIBLE);
        } else {
            //调整自动居右
            getImageButton(R.id.imgBtnAdd).setVisibility(View.GONE);
            // With the add button hidden, the search button's right margin is set to 0 so it sits
            // at the edge.
            ViewGroup.MarginLayoutParams searchLayoutParams = (ViewGroup.MarginLayoutParams)getImageButton(R.id.imgBtnSearch).getLayoutParams();
            searchLayoutParams.setMargins(searchLayoutParams.leftMargin,  searchLayoutParams.topMargin,
                    0, searchLayoutParams.bottomMargin);
            getImageButton(R.id.imgBtnSearch).setLayoutParams(searchLayoutParams);
        }
        //////////////////////////////////////////////////////////////////////////
        getImageButton(R.id.imgBtnSearch).setOnClickListener(this);
        // The android.R.id.empty scroll view is shown instead of the list when a download finds no
        // customers.
        mScrollView = (ScrollView)findViewById(android.R.id.empty);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once because the location picker dialog shows progress.
                // Without a network the refresh ends here; otherwise a new fix leads to a download
                // or a sort through onLocateSuccess.
                mSwipeRefreshLayout.setRefreshing(false);
                if (!NetUtils.checkNetworkIsAvailable(mContext)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                showLocationPicker();
            }
        });

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(getAdapter());
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped when the list is empty so that an empty list never counts as viewed.
                // Example: first 10, visible 5, total 15 gives 10 + 5 = 15, so the bottom is
                // reached.
                if (totalItemCount != 0 && (!isScrollListView2Bottom)) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {//ListView滚动到底部
                        isScrollListView2Bottom = true;
                    }
                }
                WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(
                        mSwipeRefreshLayout, view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        initBoradcast();
        // Offline lists are not located here; they are sorted in onResumeNow, with no location
        // until a refresh gives one.
        if (isDownOnline) {
            showLocationPicker();
        }
    }

    @Override
    public void onLocateFaild(LocationEx locationEx) {
        ToastEx.makeTextAndShowShort("定位失败，无法搜索");
    }

    @Override
    public void onLocateSuccess(LocationEx locationEx) {
        // The coordinates feed the download request; mCurrentLocation feeds the distance sort.
        mLongitude = locationEx.getLongitude();
        mLanitude = locationEx.getLatitude();
        mCurrentLocation = locationEx;
        // Online, the list is downloaded again around the new point and the sort runs in the
        // callback; offline, the stored list is only re-sorted by the new distances.
        if (isDownOnline) {
            startDownloadAsync();
        } else {
            onReceivedValidLocationAndSort();
        }
    }

    @Override
    protected void onPause() {
        // Matches the conditional registration in onResumeNow.
        if (isDownOnline)
            LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
        super.onPause();
    }

    protected LocationEx mCurrentLocation;
    /**
     * In the background it gives each entity the current location and sorts the list in place
     * while holding its lock. onPostExecute then refreshes the adapter on the UI thread. An
     * exception is only logged, and the refresh still runs.
     */
    protected void onReceivedValidLocationAndSort() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    synchronized (mAdapterList) {
//计算出当前点与门店的距离
                        for (CustomerEntity entity : mAdapterList) {
                            entity.setCurrentLocation(mCurrentLocation);
                        }
//进行排序，默认按距离排序
                        Collections.sort(mAdapterList, new Comparator<CustomerEntity>() {//距离由近到远排序
                            @Override
                            public int compare(CustomerEntity lhs, CustomerEntity rhs) {
                                //状态码是正在拜访的放前面
                                if (lhs.getVisitStatusCode() == 1 && rhs.getVisitStatusCode() != 1) {
                                    return -1;
                                } else if (rhs.getVisitStatusCode() == 1 && lhs.getVisitStatusCode() != 1) {
                                    return 1;
                                //状态码是拜访完成的放后面
                                } else if (lhs.getVisitStatusCode() == 3 && rhs.getVisitStatusCode() != 3) {
                                    return 1;
                                } else if (rhs.getVisitStatusCode() == 3 && lhs.getVisitStatusCode() != 3) {
                                    return -1;
                                }
                                //根据与当前GPS坐标的距离进行排序
                                double d1 = LocationUtils.newLocation(lhs.getLNG(), lhs.getLAT()) == null || mCurrentLocation == null ? -1 : LocationUtils.newLocation(lhs.getLNG(), lhs.getLAT()).distanceTo(mCurrentLocation);
                                double d2 = LocationUtils.newLocation(rhs.getLNG(), rhs.getLAT()) == null || mCurrentLocation == null ? -1 : LocationUtils.newLocation(rhs.getLNG(), rhs.getLAT()).distanceTo(mCurrentLocation);
                                if (d1 == d2) {
                                    return 0;
                                }
                                // -1 is treated as Double.MAX_VALUE, so customers without a
                                // distance go last. Example: d1 = 120, d2 = -1 compares 120 with
                                // MAX and returns -1, so lhs comes first.
                                return (d1 == -1 ? Double.MAX_VALUE : d1) > (d2 == -1 ? Double.MAX_VALUE : d2) ? 1 : -1;
                            }
                        });
                    }
                } catch (Exception ex) {
                    LogEx.e("DownloadCustomerActivity", ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Goes through getAdapter, so any extra work the subclass does there runs on every
                // refresh.
                getAdapter().refresh();
            }
        }.execute();
    }

    @Override
    protected void onResumeNow() {
        if (isDownOnline)
            LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast, new IntentFilter("down_image_cast"));
        synchronized (mAdapterList) {
            // Re-sorts on every resume with the last fix. Before any fix, mCurrentLocation is
            // null, so every distance is -1 and only the status order applies.
            onReceivedValidLocationAndSort();
        }
        super.onResumeNow();
    }

    /**
     * Clears and refills the list in place under its lock; a null or empty result leaves it empty.
     */
    protected void replaceAllAdapterList(List<CustomerEntity> result){
        synchronized (mAdapterList) {
            mAdapterList.clear();
            if (result != null && result.size() > 0) {
                mAdapterList.addAll(result);
            }
        }
    }

    private void showLocationPicker(){
        //试图取一个GPS点
        ValidLocationPicker picker = new ValidLocationPicker(this);
        picker.setLocationPickerListener(this);
        picker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
        // Requires GPS, lets the user cancel, never times out, and accepts only fixes within the
        // configured base precision.
        picker.setIsForceNeedGps(true);
        picker.setIsEnableCancel(true);
        picker.setTimeOutInSeconds(-1);//不超时，直到定位成功
        picker.setValidAccuracy(VSfaConfig.getGPSConfig().getBasePrecision());
        picker.show();
    }

    /**
     * Sends the last stored coordinates, the radius from getDefaultDistanceRange, the search name,
     * the template's customer category and the TID.
     */
    private void startDownloadAsync(){
        InterfaceDownCustomer.DownloadOptions options = new InterfaceDownCustomer.DownloadOptions();
        options.Latitude = String.valueOf(mLanitude);
        options.Longitude = String.valueOf(mLongitude);
        options.DistanceRange = String.valueOf(getDefaultDistanceRange());
        options.CustomerName = mCustomerName;
        options.CustomerType =  mCustomerType;
        options.WorkTemplateID = mMS137_WorkTemplateEntity_TID;
        InterfaceDownCustomer.startDownloadAsync(this,options, false, new Runnable1<List<CustomerEntity>>() {
            @Override
            public void run(List<CustomerEntity> result) {
                // An empty result shows the empty scroll view inside the swipe layout, so pulling
                // down can retry.
                if (result == null || result.size() == 0 ) {//搜索不到最近客户
                    //当拉不到最近门店的时候，此时可以进入下拉刷新，主动上拉
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.GONE);
                }
                // The list is replaced before the sort starts; the sort then refreshes the adapter
                // itself.
                replaceAllAdapterList(result);
                onReceivedValidLocationAndSort();
            }
        });
    }

    public abstract String getTitleName();

    /**
     * Called in onCreate and after every sort; it should keep returning the one adapter bound to
     * mAdapterList.
     */
    public abstract BaseAdapterEx3 getAdapter();

    /**
     * Does nothing by default; subclasses decide what a tap does.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
}
