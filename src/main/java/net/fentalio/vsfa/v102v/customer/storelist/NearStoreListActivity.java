/*
 * Shows the customer stores near the user's current position in a paged, pull-to-refresh list
 * sorted by distance. On resume a location request starts. The first valid fix closes the locator
 * and stores the position. If the page index is still 1, it also requests the first page. Refresh
 * resets the page index and replaces the list, while load-more appends the next page. Both go
 * through requesetCustomerList, which posts the coordinates and paging values to the customer-list
 * interface. On success it re-sorts every loaded customer by distance, advances the page index and
 * refreshes the adapter. The search box filters the adapter, and the title tracks shown and total
 * counts through adapter change notifications.
 */
package net.fentalio.vsfa.v102v.customer.storelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.framework.widget.ImageButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v003v.component.RefreshListViewEx;
import net.fentalio.vsfa.v003v.component.TextViewEx;

/**
 * 最近门店列表
 */
public class NearStoreListActivity extends VSfaBaseActivity implements View.OnClickListener, LocationReceivedListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshListViewEx.IXListViewListener {

    private static  final  String TAG = "NearStoreListActivity";
    /**
     * Interface name sent by AsyncGetInterface for both the refresh and the load-more requests.
     */
    private static final String URL_GET_CUSTOMER_LIST = "BaseData.Customer.CustomerList";
    private ImageButtonEx btnLeft;
    private TextViewEx txvTitle;
    private ButtonEx btnRight;
    private EditText edtSearch;
    private LinearLayout llEmptyData;
    /**
     * Backing list for the adapter. A refresh replaces the field with the server's list, so the
     * adapter must be handed the new reference through setOriginalItems. Load-more appends to this
     * list, and clearing the search box puts it back into the adapter.
     */
    private List<CustomersMapListEntity.CustomersEntity> showCustomerList = new ArrayList<>();
    private CustomerInfoAdapter mCustomerInfoAdapter;
    private BaiduLocation mBaiduLocation;
    /**
     * Last valid position. It stays null until a fix arrives, and while it is null every request
     * is refused with a toast.
     */
    private LocationEx currentUserLocatoin;
    /**
     * Start and latest touch coordinates, used to detect vertical swipes on the empty-data layout.
     */
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;
    private SwipeRefreshLayout mEmptySwipeRefreshLayout;
    private RefreshListViewEx mlvCustomer;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * mPageIndex is the next page to ask for. It starts at 1, grows only after a successful
     * non-empty response, and returns to 1 on refresh. For example, after a refresh loads page 1,
     * load-more asks for page 2 with 30 rows per page.
     */
    private int mPageSize = 30;
    private int mPageIndex = 1;
    private AlertDialog netErrorDialog;
    /**
     * Request type that the retry button of the network-error dialog replays: 0 for load-more, 1
     * for refresh.
     */
    private int mNetErrorType;
    private View llLoad_more;

    /**
     * Returns Integer.MAX_VALUE when there is no position yet, when either coordinate parses to 0,
     * or when no location can be built. Customers without usable coordinates therefore sort after
     * all others. newLocation takes longitude before latitude.
     */
    private double getDistance(LocationEx currentUserLocatoin, String latitude, String longitude) {
        if (currentUserLocatoin == null || Utils.obj2double(latitude, 0) == 0 || Utils.obj2double(longitude, 0) == 0)
            return Integer.MAX_VALUE;
        LocationEx locationTo = LocationUtils.newLocation(longitude, latitude);
        if (locationTo == null) return Integer.MAX_VALUE;
        return currentUserLocatoin.distanceTo(locationTo);
    }

    private void gotoCustomerDetailPage(CustomersMapListEntity.CustomersEntity customersEntity) {
        Intent intent = new Intent(NearStoreListActivity.this, StoreInfoViewActivity.class);
        intent.putExtra("CUSTOMER_ID", customersEntity.getCustomerID());
        startActivity(intent);
    }

    private void  gotoCustomerMapPage() {
        Intent intent = new Intent(NearStoreListActivity.this, StoreWebMapActivity.class);
        startActivity(intent);
    }

    private void initLocation() {
        mBaiduLocation = new BaiduLocation(this);
        // Locator error toasts appear only when the GPS-detail setting is on.
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);
    }

    private void initView() {
        txvTitle = (TextViewEx) findViewById(R.id.txvTitle);
        // The title starts with a count of 0 until the adapter reports its first data change.
        txvTitle.setText( TextUtils.getString(R.string.label_customer_list, 0));
        btnLeft = (ImageButtonEx) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnRight = (ButtonEx) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.GONE);
        btnRight.setOnClickListener(this);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        // Adds a 10dp left margin, converted to pixels, to the search box.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) edtSearch.getLayoutParams();
        lp.setMargins(ScreenUtils.dip2px(10), 0, 0, 0);
        edtSearch.setLayoutParams(lp);
        getImageButton(R.id.imgBtnMap).setImageResource(R.drawable.ic_baidumap_dark);
        getImageButton(R.id.imgBtnMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCustomerMapPage();
            }
        });
        findViewById(R.id.imgBtnFiltrate).setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // This second refresh layout becomes the list's empty view (see setEmptyView below), so
        // pull-to-refresh still works when there are no rows.
        mEmptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swlouyout_empty);
        mEmptySwipeRefreshLayout.setOnRefreshListener(this);
        mCustomerInfoAdapter = new CustomerInfoAdapter(this, showCustomerList);
        // Keeps the title in step with the adapter. When a filter shows fewer rows than the full
        // list, the title reads shown/total, so 5 of 30 gives "5/30". When nothing is filtered
        // out, it shows just the total.
        mCustomerInfoAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int size = mCustomerInfoAdapter.getOriginaItems().size();
                int currentSize = mCustomerInfoAdapter.getCount();
                if (currentSize == size) {
                    txvTitle.setText(TextUtils.getString(R.string.label_customer_list, size));
                } else {
                    txvTitle.setText(TextUtils.getString(R.string.label_customer_list, currentSize + "/" + size));
                }
            }
            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
        llEmptyData = (LinearLayout) findViewById(R.id.ll_emptyData);
        setGestureListener(llEmptyData);
        llLoad_more = getLayoutInflater().inflate(R.layout.load_more_view, null);
        llLoad_more.findViewById(R.id.ll_load_more).setOnClickListener(this);
        mlvCustomer = (RefreshListViewEx) findViewById(R.id.listView);
        mlvCustomer.setEmptyView(mEmptySwipeRefreshLayout);
        mlvCustomer.setAdapter(mCustomerInfoAdapter);
        mlvCustomer.setOnItemClickListener(this);
        // Any scroll hides the keyboard. The swipe refresh is enabled only while the first row is
        // visible, so a downward drag in mid-list scrolls instead of refreshing.
        mlvCustomer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                NearStoreListActivity.this.hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                    mEmptySwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        // During a move, refresh is enabled only when the first row sits fully at the top of the
        // list, that is, its top is not above the list padding. Returning false lets the list keep
        // handling the scroll itself.
        mlvCustomer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    if (mlvCustomer.getFirstVisiblePosition() == 0 && mlvCustomer.getChildAt(0).getTop() >= mlvCustomer.getListPaddingTop()) {
                        mSwipeRefreshLayout.setEnabled(true);
                        mEmptySwipeRefreshLayout.setEnabled(true);
                    }else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                }
                return false;
            }
        });
        // The list's own pull-down refresh is off because refresh comes from the
        // SwipeRefreshLayouts. Pull-up load-more stays on until the last page arrives.
        mlvCustomer.setXListViewListener(this);
        mlvCustomer.setPullLoadEnable(true);
        mlvCustomer.setPullRefreshEnable(false);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is acted on, and btnRight is hidden in initView.
        switch (view.getId()) {
            case R.id.btnLeft :
                onBackPressed();
                break;
            default: break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        initView();
        initLocation();
        // The emptiness check uses the raw text, but the filter receives the trimmed text. So
        // input of only spaces calls filter("") rather than restoring the full list.
        edtSearch.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                String name = s.toString().trim();
                if (TextUtils.isEmpty(s)) {
                    mCustomerInfoAdapter.setOriginalItems(showCustomerList);
                    mCustomerInfoAdapter.refresh();
                }else {
                    mCustomerInfoAdapter.filter(name);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter, not from showCustomerList, so the position matches
        // the filtered rows.
        CustomersMapListEntity.CustomersEntity customersEntity = (CustomersMapListEntity.CustomersEntity) parent.getAdapter().getItem(position);
        if (customersEntity == null) return;
        gotoCustomerDetailPage(customersEntity);
    }

    @Override
    public void onLoadMore() {
        // Appends the page at the current mPageIndex.
        requesetCustomerList(0);
    }

    @Override
    protected void onPause() {
        // Stops locating while paused. onResumeNow starts it again.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onPause();
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx locationEx) {
        // One fix is enough, so the locator is closed at once. Only while mPageIndex is 1 does a
        // fix trigger a load. A fix that arrives after pages have loaded only changes the position
        // used by the adapter and by the next sort.
        BaiduLocation.closeSilently(mBaiduLocation);
        currentUserLocatoin = locationEx;
        mCustomerInfoAdapter.setCurrentUserLocatoin(locationEx);
        if (mPageIndex == 1) requesetCustomerList(0);
    }

    @Override
    public void onRefresh() {
        // Load-more is re-enabled because reaching the last page earlier turned it off.
        mlvCustomer.setPullLoadEnable(true);
        mPageIndex = 1;
        requesetCustomerList(1);
    }

    @Override
    protected void onResumeNow() {
        // startLocation does nothing when the lessee setting hides GPS. In that case
        // currentUserLocatoin stays null and requests end with the not-located toast.
        startLocation(mBaiduLocation);
    }

    /**
     *type: 0-加载更多  1- 刷新
     */
    private void requesetCustomerList(final int type) {
        // Without a network, the spinners stop and the error dialog is shown. Its retry repeats
        // the same request type.
        if (!NetUtils.checkNetworkIsAvailable(NearStoreListActivity.this)) {
            stopRefreshing();
            showNetErrorDialog(type);
            return ;
        }
        if (currentUserLocatoin == null) {
            stopRefreshing();
            ToastEx.show(R.string.label_info_NotGotLocation);
            return;
        }
        // Request body with the user's coordinates, page size, page index and ShowType "01".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Lng", currentUserLocatoin.getLongitude());
        jsonObject.addProperty("Lat", currentUserLocatoin.getLatitude());
        jsonObject.addProperty("PageSize", mPageSize);
        jsonObject.addProperty("PageIndex", mPageIndex);
        jsonObject.addProperty("ShowType", "01");
        AsyncGetInterface<StoreWebMapActivity.AsyncResponseDetail> getCustomerInfoAsync = new AsyncGetInterface<StoreWebMapActivity.AsyncResponseDetail>(
                this, URL_GET_CUSTOMER_LIST, jsonObject,
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<StoreWebMapActivity.AsyncResponseDetail>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(StoreWebMapActivity.AsyncResponseDetail responseJson) throws Exception {
                        // The spinners stop first, whatever the outcome below.
                        stopRefreshing();
                        if (responseJson == null) {
                            showNetErrorDialog(type);
                            return ;
                        }
                        if (responseJson.isResultHadError()) {
                            MessageUtils.showErrorMessageBox(NearStoreListActivity.this,
                                    NearStoreListActivity.this.getString(R.string.label_warning_infomation), responseJson.Message, true);
                            return;
                        }
                        if (TextUtils.isEmpty(responseJson.Data.toString())) {
                            ToastEx.makeTextAndShowShort(R.string.label_info_NotGetCustomerInfo);
                            return;
                        }
                        List<CustomersMapListEntity.CustomersEntity> customersEntityList = responseJson.Data.getCustomers();
                        // Type 0 appends the new page. Type 1 swaps in the server's list and hands
                        // it to the adapter.
                        switch (type) {
                            case 0 : {//加载更多
                                showCustomerList.addAll(customersEntityList);
                                break;
                            }
                            case 1 : {//刷新
                                showCustomerList.clear();
                                showCustomerList = customersEntityList;
                                mCustomerInfoAdapter.setOriginalItems(showCustomerList);
                                break;
                            }
                        }
                        // An empty result still refreshes the adapter, so a refresh that returns
                        // nothing clears the old rows. The page index is not advanced here, so the
                        // next load-more asks for the same page.
                        if (showCustomerList == null || showCustomerList.isEmpty()) {
                            if (showCustomerList != null) mCustomerInfoAdapter.refresh();
                            ToastEx.makeTextAndShowShort(R.string.label_info_NotGetCustomerInfo);
                            return;
                        }

                        // The whole list is re-sorted in ascending distance after each page.
                        // Appended customers therefore merge into distance order rather than
                        // staying at the end. Distances are recomputed for each comparison from
                        // the current position.
                        Collections.sort(showCustomerList, new Comparator<CustomersMapListEntity.CustomersEntity>() {
                            @Override
                            public int compare(CustomersMapListEntity.CustomersEntity o1, CustomersMapListEntity.CustomersEntity o2) {
                                double distance1 = getDistance(currentUserLocatoin, o1.getLAT(), o1.getLNG());
                                double distance2 = getDistance(currentUserLocatoin, o2.getLAT(), o2.getLNG());
                                if (distance1 > distance2) return 1;
                                if (distance1 < distance2) return -1;
                                return 0;
                            }
                        });

                        // Equality with the server's page count marks the last page. For example,
                        // with PageMax 3, loading page 3 shows the no-more hint and turns
                        // load-more off until the next refresh.
                        if (responseJson.Data.getPageMax() == mPageIndex) {
                            ToastEx.makeTextAndShowShort(R.string.xlistview_footer_hint_nomore);
                            mlvCustomer.setPullLoadEnable(false);
                        }
                        // Advanced only after a successful, non-empty response, so a failed
                        // request retries the same page.
                        mPageIndex++;
                        mEmptySwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        mlvCustomer.stopLoadMore();
                        mCustomerInfoAdapter.refresh();
                    }
                }, StoreWebMapActivity.AsyncResponseDetail.class);
        getCustomerInfoAsync.execute();
    }

    /**
     * Detects swipes on the empty-data layout. On release, a downward move of more than 25 pixels
     * starts a refresh unless one is already running. An upward move of more than 25 pixels only
     * hides the spinner. Returning true consumes every touch on this view.
     */
    private void setGestureListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mCurPosY - mPosY > 0
                                && (Math.abs(mCurPosY - mPosY) > 25)) {
                            //向下滑动
                            mEmptySwipeRefreshLayout.setEnabled(true);
                            if (!mEmptySwipeRefreshLayout.isRefreshing()) {
                                mEmptySwipeRefreshLayout.setRefreshing(true);
                                onRefresh();
                            }
                        } else if (mCurPosY - mPosY < 0
                                && (Math.abs(mCurPosY - mPosY) > 25)) {
                            //向上滑动
                            if (mEmptySwipeRefreshLayout.isRefreshing()) {
                                mEmptySwipeRefreshLayout.setRefreshing(false);
                            }

                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Ends all three loading indicators: both swipe spinners and the list's load-more footer.
     */
    private void stopRefreshing() {
        mEmptySwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setRefreshing(false);
        mlvCustomer.stopLoadMore();
    }

    private void showNetErrorDialog(final int type) {
        // The dialog is built only once; its Retry button uses the type from the latest call.
        mNetErrorType = type;
        // The dialog cannot be cancelled. Its negative button leaves the screen through
        // onBackPressed.
        if (netErrorDialog == null) netErrorDialog  = new AlertDialog.Builder(this)
                .setTitle(R.string.label_warning_infomation)
                .setCancelable(false)
                .setMessage(R.string.label_Net_error_info_message)
                .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requesetCustomerList(mNetErrorType);
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NearStoreListActivity.this.onBackPressed();
                    }
                })
                .create();
        netErrorDialog.show();
    }

    private void startLocation(BaiduLocation baiduLocation) {
        if (baiduLocation != null && !CM01_LesseeCM.getGPSIsHidden()) {
            // Uses the base precision of a new GPSConfigEntity, with this activity receiving the
            // location callbacks.
            baiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
        }
    }
}
