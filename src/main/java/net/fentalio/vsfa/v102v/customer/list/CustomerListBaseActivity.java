/*
 * Shared screen logic for the customer lists; subclasses supply the rows through
 * getNewCustomerList and may replace the adapter or the first-start step. onCreate builds the
 * title bar, search bar and list, starts a location request, then runs a first refresh. Every
 * refresh goes through CustomerListRefreshAsyncTask with the current sort type and the last known
 * location. A location that arrives after a refresh triggers another refresh, so the list is
 * rebuilt with it. Pull-to-refresh downloads customer data before reloading, and onResumeNow and
 * onPause start and stop the location request and the image-download receiver as a pair.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerDetailOpenHelper;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public abstract class CustomerListBaseActivity extends VSfaBaseActivity implements LocationReceivedListener,CustomerListRefreshAsyncTask.GetNewCustomerListListener {
    /**
     * Created in initView_ListView and null until then, hence the null checks in the search and
     * receiver callbacks.
     */
    protected CustomerListAdapter mAdapter;
    protected SmartSwipeRefresh mSmartSwipeRefresh;
    /**
     * Last valid fix; it stays null until the first location arrives, so refreshes before that
     * pass null.
     */
    protected LocationEx mCurrentLocation;
    /**
     * Sort choice passed to every refresh; it is replaced by the item picked in the sort dialog.
     */
    protected String mCurrentSortType = "Default";
    /**
     * True once a load has been requested since the last pull-to-refresh; it decides whether a
     * late location fix triggers a reload.
     */
    protected boolean isHadRefresh = false;
    protected BaiduLocation mBaiduLocation;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected static final String TAG="InvalidCustomerListActivity";
    /**
     * Built on the first tap of the filter button and then reused, so the dialog instance persists
     * between openings.
     */
    protected CustomerListSearchDialogV2 mSearchDialog;


    protected CharSequence getDisplayTitle() {
        return MenuItem.getMenuNameFromArgs(this, R.string.label_Customer);
    }

    protected void initView()
    {
        setContentView(R.layout.customer_list);
        initView_TitleBar();
        initView_SearchBar();
        initView_ListView();
    }

    protected void initView_ListView() {
        // The ListView shows this view whenever the adapter has no rows.
        getListView(android.R.id.list).setEmptyView(getView(R.id.swlouyout_empty));
        getListView(android.R.id.list).setAdapter(mAdapter = newInstanceAdapter());
        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<CustomerEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, CustomerEntity item) {
                CustomerDetailOpenHelper.startForResult(mContext,item.getTID());
            }
        });
        // Keeps the title count in step with filtering: 25 customers with 10 matching shows
        // "Title(10/25)", and all 25 shown gives "Title(25)".
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int totalCount = mAdapter.getOriginaItems() == null ? 0 : mAdapter.getOriginaItems().size();
                int shownCount = mAdapter.getCount();
                if (shownCount == totalCount) {
                    getTextView(R.id.txvTitle).setText(String.format("%s(%s)", getDisplayTitle(), totalCount));
                } else {
                    getTextView(R.id.txvTitle).setText(String.format("%s(%s/%s)", getDisplayTitle(), shownCount, totalCount));
                }
            }

            @Override
            public void onInvalidated()
            {
                // Invalidation is handled like a change, so the title is recounted then too.
                onChanged();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(getListView(android.R.id.list), mSwipeRefreshLayout);
    }

    protected void initView_SearchBar() {
        getEditText(R.id.edtSearch).setHint("可输入名称快速搜索");
        // The debounced watcher filters with options built from the typed text alone.
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                if (mAdapter != null) {
                    mAdapter.filter(new CustomerListSearchOptionsV2(s.toString()));
                }
            }
        });
        getImageButton(R.id.imgBtnMap).setVisibility(View.VISIBLE);
        getImageButton(R.id.imgBtnMap).setImageResource(R.drawable.ic_sort);
        getImageButton(R.id.imgBtnMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerListRefreshAsyncTask.showSortTypeChoiceDialog(mContext, mCurrentSortType, new MessageUtils.OnSingleItemsSelectedListener<String>() {
                    @Override
                    public void OnSingleItemsSelected(String selectedItem) {
                        mCurrentSortType = selectedItem;
                        // Reruns the refresh so the list is rebuilt in the new order.
                        onRefreshCompleted();
                    }
                });
            }
        });

        getImageButton(R.id.imgBtnFiltrate).setImageResource(R.drawable.ic_filtrate_dark);
        getImageButton(R.id.imgBtnFiltrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSearchDialog == null){
                    // The dialog's callback sends its chosen options to the adapter's filter.
                    mSearchDialog = new CustomerListSearchDialogV2(mContext, options -> {
                        if (mAdapter != null) {
                            mAdapter.filter(options);
                        }
                    });
                }
                mSearchDialog.show();
            }
        });
    }

    protected void initView_TitleBar() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerListBaseActivity.this.onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(getDisplayTitle());
        // Hidden here; CustomerListActivity turns it back on after super.onCreate for permitted
        // roles.
        getTextView(R.id.btnRight).setVisibility(View.GONE);
    }

    /**
     * Subclasses override this to return an adapter with a different row layout.
     */
    protected CustomerListAdapter newInstanceAdapter() {
        return new CustomerListAdapter(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the opened screen reports RESULT_OK and the swipe helper has been
        // set.
        if(resultCode== Activity.RESULT_OK && mSmartSwipeRefresh != null) {
            mSmartSwipeRefresh.startRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views and mAdapter must exist before the first refresh, because the refresh is
        // handed mAdapter.
        initView();
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(true);
        // Requests a fix at the configured base precision; results arrive in
        // onReceivedValidLocation.
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);

        // Runs the first load right away without waiting for a location; subclasses may replace
        // this step.
        onCreateFirstStart();
    }

    protected void onCreateFirstStart() {
        onRefreshCompleted();
    }

    @Override
    protected void onPause()
    {
        // Stops location and the download receiver while the screen is hidden; onResumeNow
        // restarts both.
        BaiduLocation.closeSilently(mBaiduLocation);
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onPause();
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        mCurrentLocation = location;
        // One fix is enough, so updates stop after the first valid location.
        BaiduLocation.closeSilently(mBaiduLocation);
        // Skipped before any load has run and during a pull-to-refresh download, so a fix alone
        // never loads the list early; the download callback reloads with it instead.
        if(isHadRefresh){
            onRefreshCompleted();
        }
    }

    protected void onRefreshCompleted()
    {
        // Marks that a load has been requested, so a later location fix reloads with the position.
        isHadRefresh = true;
        CustomerListRefreshAsyncTask.refreshAsyncNow(this, mAdapter, mCurrentSortType, mCurrentLocation, this);
    }

    @Override
    protected void onResumeNow()
    {
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);

        // When the image download service broadcasts, the adapter rebinds its rows so newly saved
        // photos replace placeholders.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapter != null) {
                    mAdapter.refresh();
                }
            }
        });
    }

    protected void startRefresh() {
        // Cleared so that a fix arriving mid-download does not reload the old local data; the
        // download callback reloads instead.
        isHadRefresh = false;
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
                onRefreshCompleted();
            }
        };
        // The same runnable handles both success and failure, so the spinner always stops and the
        // list reloads from whatever data is stored.
        SyncTaskManager.startDownloadModuleData(mContext, "CustomerStores", runnable, runnable);
    }
}
