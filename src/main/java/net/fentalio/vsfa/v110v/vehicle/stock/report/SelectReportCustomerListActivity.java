/*
 * Lets the user pick a customer and returns its ID and name to the caller as the activity result.
 * The list is read once from CustomerEntity.CustomerDao, optionally limited by the intent flag,
 * and cached. If there is exactly one customer it is returned at once without building the screen.
 * Otherwise the adapter filters the list by the search box and a filter dialog, and the title
 * shows matched over total counts. On each resume and on the first valid location fix, the shared
 * list is sorted by distance in the background and the adapter is refiltered. A receiver
 * registered in onResumeNow and removed in onPause refilters on broadcasts from
 * SyncServiceDwonCustomerImage.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListAdapter;
import net.fentalio.vsfa.v102v.customer.list.CustomerListBaseAdapter;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchDialogV2;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchOptionsV2;

/**
 * 选择客户页面
 */
public class SelectReportCustomerListActivity extends VSfaBaseActivity implements LocationReceivedListener {
    private static final String TAG = SelectReportCustomerListActivity.class.getSimpleName();

    /**
     * Result-intent keys read by the caller after RESULT_OK.
     */
    public static final String INTENT_EXTRA_KEY_NAME_CUSTOMER_ID = "INTENT_EXTRA_KEY_NAME_CUSTOMER_ID";
    public static final String INTENT_EXTRA_KEY_NAME_CUSTOMER_NAME = "INTENT_EXTRA_KEY_NAME_CUSTOMER_NAME";
    /**
     * Optional input flag passed to CustomerDao.getList; false when absent.
     */
    public static final String EXTRA_KEY_BOL_IS_JXS_ONLY = "EXTRA_KEY_BOL_IS_JXS_ONLY";

    private BaiduLocation mBaiduLocation;
    /**
     * Null until a fix arrives, so the sort started from onResumeNow can run before any fix and
     * stamps whatever is stored here.
     */
    private LocationEx mLastValidLocation;
    private CustomerListBaseAdapter mAdapter;
    /**
     * One list instance serves as the adapter's original items, and the sort reorders it in place.
     */
    private List<CustomerEntity> mCustomerList;
    private CustomerListSearchDialogV2 mSearchDialog;

    /**
     * Reads from the DAO only on the first call; later calls return the same instance, including
     * any order the sort gave it.
     */
    protected List<CustomerEntity> getCustomerList() {
        if (mCustomerList == null) {
            mCustomerList = new CustomerEntity.CustomerDao(this).getList(
                    getIntent().getBooleanExtra(EXTRA_KEY_BOL_IS_JXS_ONLY, false));
        }
        return mCustomerList;
    }

    /**
     * The content view is set here rather than in onCreate, so the single-customer path never
     * inflates a layout.
     */
    protected void initView() {
        setContentView(R.layout.customer);
        findViewById(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        // The adapter is created further down in this method, so the null guard covers text
        // changes made before that. Each debounced change filters with options built from the
        // whole search text.
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                if (mAdapter == null) return;
                mAdapter.filter(new CustomerListSearchOptionsV2(s.toString()));
            }
        });
        findViewById(R.id.imgBtnMap).setVisibility(View.GONE);

        getImageButton(R.id.imgBtnFiltrate).setImageResource(R.drawable.ic_filtrate_dark);
        getImageButton(R.id.imgBtnFiltrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused for later taps.
                if (mSearchDialog == null) {
                    mSearchDialog = new CustomerListSearchDialogV2(mContext, new CustomerListSearchDialogV2.InterfaceForDialog() {
                        @Override
                        public void onSure(final CustomerListSearchOptionsV2 customerListSearchOptions) {
                            if (mAdapter == null) return;
                            mAdapter.filter(customerListSearchOptions);
                        }
                    });
                }
                mSearchDialog.show();
            }
        });

        mAdapter = new CustomerListAdapter(this);
        mAdapter.setOriginalItems(getCustomerList());
        // Keeps the title count in step with filtering: when every customer matches it shows the
        // total, otherwise matched/total, for example 40 of 120 gives "40/120". onInvalidated
        // reuses the same logic.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                //搜索后客户的数量
                int originalCount = mAdapter.getOriginaItems() == null ? 0 : mAdapter.getOriginaItems().size();
                int currentCount = mAdapter.getCount();
                if (currentCount == originalCount) {
                    getTextView(R.id.txvTitle).setText(TextUtils.getString(R.string.label_customer_list, originalCount));
                } else {
                    getTextView(R.id.txvTitle).setText(TextUtils.getString(R.string.label_customer_list, currentCount + "/" + originalCount));
                }
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new OnItemClickListenerEx<CustomerEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, final CustomerEntity customerEntity) {
                onItemSelected(customerEntity);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With exactly one customer, the result is returned and the activity finishes before
        // initView and the location client are set up.
        if (getCustomerList().size() == 1) {
            ToastEx.makeTextAndShowLong("只有一个门店已自动选择");
            onItemSelected(mCustomerList.get(0));
            return;
        }
        initView();
        mBaiduLocation = new BaiduLocation(this);
        // Error toasts follow the GPS-detail setting, and GPS is disabled for this client.
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);
    }

    @Override
    protected void onDestroy() {
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    /**
     * 返回数据
     */
    private void onItemSelected(CustomerEntity customerEntity) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_KEY_NAME_CUSTOMER_ID, customerEntity.getTID());
        intent.putExtra(INTENT_EXTRA_KEY_NAME_CUSTOMER_NAME, customerEntity.getCustomerName());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResumeNow, so the receiver is only active while the
        // screen is in the foreground.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onPause();
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        if (mAdapter.getOriginaItems() == null || (mAdapter == null) || (mAdapter.isEmpty())) return;
        // The client is closed once a fix is accepted, so only the first usable fix drives sorting
        // until the next onResumeNow starts a new request.
        BaiduLocation.closeSilently(mBaiduLocation);
        mLastValidLocation = location;
        // Refilters at once with the current order, then sorts again with the new location and
        // refilters when the sort is done.
        mAdapter.refilter();
        onReceivedValidLocationAndSort(getCustomerList(), mAdapter);
    }

    /**
     * Stamps the current location on every entity, sorts a copy of the shared list by distance,
     * then copies the new order back and refilters the adapter on the UI thread.
     */
    protected void onReceivedValidLocationAndSort(final List<CustomerEntity> mEntitys, final CustomerListBaseAdapter mInnerAdapter) {
        // The copy lets the background thread sort without touching the list the adapter reads;
        // the shared list changes only in onPostExecute on the UI thread.
        final List<CustomerEntity> mSortedEntitys = new ArrayList<>(mEntitys);
        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    for (CustomerEntity entity : mSortedEntitys) {
                        entity.setCurrentLocation(mLastValidLocation);
                    }
                    // A distance of -1 counts as Double.MAX_VALUE, so customers without a distance
                    // go last. Equal raw distances return 0. For example, 120, -1 and 30 sort to
                    // 30, 120, -1.
                    Collections.sort(mSortedEntitys, new Comparator<CustomerEntity>() {
                        @Override
                        public int compare(CustomerEntity customer1, CustomerEntity customer2) {
                            double distance1 = customer1.getDistance();
                            double distance2 = customer2.getDistance();
                            if (distance1 == distance2) return 0;
                            if (distance1 == -1) distance1 = Double.MAX_VALUE;
                            if (distance2 == -1) distance2 = Double.MAX_VALUE;
                            return distance1 > distance2 ? 1 : -1;
                        }
                    });
                } catch (Exception ex) {
                    LogEx.e(TAG, ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mEntitys.clear();
                mEntitys.addAll(mSortedEntitys);
                mInnerAdapter.refilter();
            }
        }.execute();
    }

    @Override
    protected void onResumeNow() {
        // A new receiver is registered on every resume, matching the unregister in onPause.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapter != null) mAdapter.refilter();
            }
        });
        // Resets the originals to the cached list, refilters, starts a sort with the last stored
        // location, then asks for a new fix at the base precision from GPSConfigEntity, which is
        // delivered to onReceivedValidLocation.
        mAdapter.setOriginalItems(getCustomerList());
        mAdapter.refilter();
        onReceivedValidLocationAndSort(getCustomerList(), mAdapter);
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
    }
}
