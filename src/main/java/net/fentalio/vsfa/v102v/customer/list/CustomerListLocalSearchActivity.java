/*
 * Lets the user search the current account's customers for one work template and pick one to start
 * a visit. onCreate reads the template from a JSON intent extra, loads the customers into
 * CustomerListWithStatusAdapter2 and starts a Baidu location request with this activity as
 * listener. Each location fix is stamped onto every customer, and the list is re-sorted by
 * distance on an AsyncTask with unknown distances last. Typed text and the filter dialog both feed
 * CustomerListSearchOptionsV2 filters into the adapter. Tapping a customer is refused while a
 * different customer's visit is unfinished or when the customer is already visited; otherwise
 * WorkStepManagerActivity starts and this screen finishes.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;

public class CustomerListLocalSearchActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LocationReceivedListener {
    /**
     * Filled lazily from the intent extras by getMS137_WorkTemplateEntity.
     */
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    private CustomerListWithStatusAdapter2 mAdapter;
    private BaiduLocation mBaiduLocation;
    private LocationEx mCurrentLocation;
    private CustomerListSearchDialogV2 mSearchDialog;
    /**
     * Set when a fix arrives before the adapter can take it. While true, the location client is
     * kept open so later fixes are still delivered.
     */
    private boolean isUnFinishedUpdateCurrentLocation = false;
    private WorkStepState mLastVisitState;

    private ArrayList<WorkCustomerEntity> getCurrentAccountCustomerList() {
        // The cast needs the DAO to return an ArrayList; any other List type throws
        // ClassCastException here.
        return (ArrayList<WorkCustomerEntity>) WorkCustomerEntity.DAO().getCurrentAccountCustomerList(getMS137_WorkTemplateEntity().getCustormerCategoryKey());
    }

    private Bundle getExtraBundle()
    {
        return getIntent().getExtras();
    }

    protected MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        // Returns null when the extra is absent. onCreate calls getTID on the result at once, so
        // the intent must carry this key.
        if(mMS137_WorkTemplateEntity == null && getExtraBundle().containsKey("当前工作模版Entity对应的JSON"))
        {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getExtraBundle().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_search);
        // Tracks the last visit started under this template; onItemClick reads it to block
        // starting a second visit.
        mLastVisitState = new WorkStepState(getMS137_WorkTemplateEntity().getTID());

        getTextView(R.id.txvTitle).setText("搜索我的门店");
        findViewById(R.id.btnLeft).setOnClickListener(this);
        initView_SearchBar();

        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter is stored as it is attached, because the search bar, reload and location
        // callbacks all go through mAdapter.
        listView.setAdapter(mAdapter = new CustomerListWithStatusAdapter2(this, getCurrentAccountCustomerList()));
        listView.setOnItemClickListener(this);

        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        // This activity receives the fixes in onReceivedValidLocation(Object, LocationEx).
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
    }

    @Override
    protected void onDestroy() {
        // Closing here stops fixes from arriving after the activity is gone, in case one-shot
        // closing never happened.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }


    private void initView_SearchBar() {
        ((EditText) findViewById(R.id.edtSearch)).addTextChangedListener(new DebounceHelper.TextWatcherEx(){
            @Override
            public void afterTextChangedEx(Editable s) {
                // DebounceHelper.TextWatcherEx calls afterTextChangedEx, so the adapter refilters
                // per debounced change rather than per keystroke.
                String searchText = s.toString().trim();
                if (TextUtils.isEmpty(s)) {
                    mAdapter.clearFilter();
                } else {
                    mAdapter.filter(new CustomerListSearchOptionsV2(searchText));
                }
            }
        });

        findViewById(R.id.imgBtnMap).setVisibility(View.GONE);
        getImageButton(R.id.imgBtnFiltrate).setImageResource(R.drawable.ic_filtrate_dark);
        getImageButton(R.id.imgBtnFiltrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built on the first tap and reused afterwards. Its callback applies
                // the chosen options to the adapter.
                if (mSearchDialog == null) {
                    mSearchDialog = new CustomerListSearchDialogV2(getContext(),
                        searchOptions -> {
                            if(mAdapter!=null) mAdapter.filter(searchOptions);
                        });
                }
                mSearchDialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btnLeft is registered with this listener, so any click here means "back".
        onBackPressed();
    }

    @Override
    protected void onResumeNow() {
        reload();
    }

    private void reload() {
        if(mAdapter != null){
            mAdapter.setOriginalItems(getCurrentAccountCustomerList());
            // Reapplies the last stored fix so the freshly loaded items get distances and are
            // sorted. Before the first fix, mCurrentLocation is still null.
            onReceivedValidLocation(mCurrentLocation);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkCustomerEntity entity = ((WorkCustomerEntity) parent.getAdapter().getItem(position));
        String selectedCustomerID = mLastVisitState.getLastVisitCustomerID();
        // Blocks the tap when a last-visit customer is recorded and differs from the tapped one.
        // Tapping that same customer again falls through to the checks below.
        if (!TextUtils.isEmpty(selectedCustomerID) && !entity.getCustomerID().equals(selectedCustomerID)) {
            //如果选择了非当前的拜访客户还没有提交时
            AlertDialogActivity.showOkMessageBox(this, R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedVisitMsg, mLastVisitState.getLastVisitCustomerName(),mLastVisitState.getLastVisitCustomerIsOutLine()?"线外":"线内"));
        }else if(entity.getVisitStatusCode() == 3)
        {
            // Status code 3 is treated as already visited and only shows a toast.
            Toast.makeText(this, "客户已拜访", Toast.LENGTH_SHORT).show();
        } else {
            //进入拜访状态
            WorkStepManagerActivity.start(this, getExtraBundle(), getMS137_WorkTemplateEntity().getTID(), entity);
            // The extras bundle is passed on unchanged, and finishing keeps Back from returning to
            // this list.
            finish();
        }
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        if(VSfaConfig.getIsGpsDetail()) ToastEx.show(R.string.info_refresh_current_location);
        mCurrentLocation = location;
        // The method below returns false only when the adapter or its original list is null, which
        // marks the update as unfinished.
        if(!onReceivedValidLocation(location))
        {
            isUnFinishedUpdateCurrentLocation = true;
        }
        if(!isUnFinishedUpdateCurrentLocation)
        {
            // When the fix was applied, the client is closed, so a successful update stops further
            // location updates.
            BaiduLocation.closeSilently(mBaiduLocation);
        }
    }

    public boolean onReceivedValidLocation(LocationEx location) {
        if(mAdapter == null
                || mAdapter.getOriginaItems() == null
                ){
            return false;
        }
        try {
            // Locking the original list uses the same lock the background sort takes, so the
            // stamping loop and the copy for sorting don't overlap.
            synchronized (mAdapter.getOriginaItems()) {
                for (WorkCustomerEntity item : mAdapter.getOriginaItems()) {
                    item.setCurrentLocation(location);
                }
                // The sort runs asynchronously. The refresh right after shows the new distances in
                // the old order, and onPostExecute refreshes again once the order changes.
                onReceivedValidLocationAndSort(mAdapter.getOriginaItems(), mAdapter);
                mAdapter.refresh();
            }
        }catch (Exception ex)
        {
            // Exceptions are only logged and true is still returned, so the caller closes the
            // location client even after a failure.
            LogEx.e("onReceivedValidLocation", ex);
        }
        return true;
    }

    private void onReceivedValidLocationAndSort(final List<WorkCustomerEntity> entities, final CustomerListWithStatusAdapter2 innerAdapter) {
        new AsyncTask<Void, Void, Void>(){
            private ArrayList<WorkCustomerEntity> sorted;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // 获得当前的位置后，排序
                    synchronized (entities) {
                        // The sort works on a copy, so the shared list is rewritten only in
                        // onPostExecute on the main thread.
                        sorted = new ArrayList<WorkCustomerEntity>(entities);
                        Collections.sort(sorted, new Comparator<WorkCustomerEntity>() {
                            @Override
                            public int compare(WorkCustomerEntity lhs, WorkCustomerEntity rhs) {
                                double lhs_d = lhs.getDistance();
                                double rhs_d = rhs.getDistance();
                                // Unknown distances (-1) become Double.MAX_VALUE, so 500, -1 and
                                // 200 sort as 200, 500, -1, and two unknowns compare equal.
                                if (lhs_d == rhs_d) {
                                    return 0;
                                } else {
                                    // 未知距离排在最后
                                    if (lhs_d == -1) lhs_d = Double.MAX_VALUE;
                                    if (rhs_d == -1) rhs_d = Double.MAX_VALUE;
                                    return lhs_d > rhs_d ? 1 : -1;
                                }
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
                // sorted stays null when sorting threw before assignment. The list then keeps its
                // order, but the refresh still runs.
                if (sorted != null) {
                    synchronized (entities) {
                        // Refilling the same list in place keeps the adapter's reference to its
                        // original items valid.
                        entities.clear();
                        entities.addAll(sorted);
                    }
                }
                innerAdapter.refresh();
            }
        }.execute();
    }
}
