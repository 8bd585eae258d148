/*
 * Screen for searching the current account's customers of the work template's category and
 * starting a visit with one. onCreate loads the list, binds it to an InnerAdapter and starts a
 * location request; a valid fix stamps every customer with the position, sorts them by distance in
 * the background and refreshes the list. Text in the search box filters the adapter, and an empty
 * box restores the full list. Picking a customer is refused while another visit is unfinished;
 * otherwise, unless already visited, the incoming intent is forwarded to WorkStepManagerActivity
 * and this screen closes.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

public class CustomerLocalSearchActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,TextWatcher ,LocationReceivedListener {

    private CustomerListPlanRouteActivity.InnerAdapter mAdapter;

    private EditText ed_string;

    private ListView mListView;

    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;

    private WorkStepState mLastVisitState;

    private BaiduLocation mBaiduLocation;

    /**
     * Set when a fix could not be applied because the adapter or list was null; it is never reset,
     * so the location request then stays open until onDestroy.
     */
    private boolean isUnFinishedUpdateCurrentLocation = false;

    /**
     * Full customer list, used by the search reset, the location stamping and the distance sort;
     * the stamping and sorting synchronize on it.
     */
    private ArrayList<WorkCustomerEntity> mAllCustomer;

    @Override
    public void afterTextChanged(Editable s) {

        String str = s.toString();
            //过滤掉可能存在的两侧空格

            str = str.trim();

            // Emptiness is tested on the untrimmed text, so a box holding only spaces goes to
            // filter with an empty string instead of restoring the list.
            if (TextUtils.isEmpty(s)){
                mAdapter.setOriginalItems(mAllCustomer);
                mAdapter.refresh();
            }else {
                mAdapter.filter(str);
            }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private Bundle getExtraBundle() {
        return getIntent().getExtras();
    }

    /**
     * Parses the template JSON from the intent extras once and caches it; returns null when the
     * extra is absent.
     */
    protected MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        if (mMS137_WorkTemplateEntity == null) {
            if (getExtraBundle().containsKey("当前工作模版Entity对应的JSON")) {
                mMS137_WorkTemplateEntity = JsonUtils.fromJson(getExtraBundle().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
            }
        }
        return mMS137_WorkTemplateEntity;
    }


    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.customer_search);

        // Tracks the last unfinished visit for this template's TID, read in onItemClick.
        mLastVisitState = new WorkStepState(getMS137_WorkTemplateEntity().getTID());

        mAllCustomer = (ArrayList<WorkCustomerEntity>) WorkCustomerEntity.DAO().getCurrentAccountCustomerList(getMS137_WorkTemplateEntity().getCustormerCategoryKey());
        getTextView(R.id.txvTitle).setText("搜索我的门店");

        View v = findViewById(R.id.btnLeft);
        v.setOnClickListener(this);

        ed_string = (EditText) findViewById(R.id.edtSearch);

        ed_string.addTextChangedListener(this);

        mListView = (ListView) findViewById(R.id.lv_review_product);

        // mAdapter is assigned before the location request below starts, so a fix handled
        // afterwards finds it set.
        mListView.setAdapter(mAdapter = new CustomerListPlanRouteActivity.InnerAdapter(this, mAllCustomer));

        mListView.setOnItemClickListener(this);

        mBaiduLocation = new BaiduLocation(this);

        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());

        mBaiduLocation.beginGetLocation(VSfaConfig.getGPSConfig().getBasePrecision(), this);
    }

    @Override
    protected void onDestroy() {
        // Closes the location request when the screen goes away.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkCustomerEntity selectedItem = (WorkCustomerEntity) parent.getAdapter().getItem(position);
        String lastVisitCustomerID = mLastVisitState.getLastVisitCustomerID();
        boolean isOutLine = mLastVisitState.getLastVisitCustomerIsOutLine();
        // A different customer is refused while another visit is recorded as unfinished; the
        // message names that customer and whether its visit was out of line.
        if (!TextUtils.isEmpty(lastVisitCustomerID)
                && !selectedItem.getCustomerID().equals(lastVisitCustomerID)) {
            AlertDialogActivity.showOkMessageBox(CustomerLocalSearchActivity.this,
                    R.string.info_ExistUnFinishedVisitTitle,
                    getString(R.string.info_ExistUnFinishedVisitMsg, mLastVisitState.getLastVisitCustomerName(),
                            isOutLine ? "线外" : "线内"));
            return;
        }
        // The toast reports status code 3 as already visited, and nothing else happens.
        if (selectedItem.getVisitStatusCode() == 3) {
            Toast.makeText(CustomerLocalSearchActivity.this, "客户已拜访", Toast.LENGTH_SHORT).show();
        } else {
            // Reuses the incoming intent so its extras, including the template JSON, travel on to
            // WorkStepManagerActivity along with the chosen customer and its out-of-line flag.
            Intent intent = getIntent();
            intent.setClass(CustomerLocalSearchActivity.this, WorkStepManagerActivity.class);
            intent.putExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)",
                    JsonUtils.toJson(selectedItem));
            intent.putExtra("是否是计划外的拜访", selectedItem.isOutLine());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onReceivedValidLocation(Object source, LocationEx value) {

        if (VSfaConfig.getIsGpsDetail()) {
            ToastEx.show(R.string.info_refresh_current_location);
        }

        // If the list could not be updated, the flag is set and the request is kept open.
        if (!onReceivedValidLocation(value)) {
            isUnFinishedUpdateCurrentLocation = true;
        }

        // The request is closed once a fix has been applied and no earlier fix failed.
        if (!isUnFinishedUpdateCurrentLocation) {
            BaiduLocation.closeSilently(mBaiduLocation);
        }
    }

    /**
     * Returns false only when the adapter or list is null; an exception while updating is logged
     * and still counts as handled, returning true.
     */
    public boolean onReceivedValidLocation(LocationEx locationEx) {
        if (mAdapter != null && mAllCustomer != null) {
            try {
                synchronized (mAllCustomer) {
                    for (WorkCustomerEntity item : mAllCustomer) {
                        item.setCurrentLocation(locationEx);
                    }
                    // Starts the background sort, then refreshes at once with distances set but in
                    // the old order; the sorted order appears with the refresh in onPostExecute.
                    onReceivedValidLocationAndSort(mAllCustomer, mAdapter);
                    mAdapter.refresh();
                }
            } catch (Exception ex) {
                LogEx.e("onReceivedValidLocation", ex);
            }
            return true;
        }
        return false;
    }

    private void onReceivedValidLocationAndSort(final ArrayList<WorkCustomerEntity> entitys, final CustomerListPlanRouteActivity.InnerAdapter innerAdapter) {
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<WorkCustomerEntity> sorted;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    synchronized (entitys) {
                        // Sorts a copy under the lock, so the shared list is only rewritten in
                        // onPostExecute on the UI thread.
                        sorted = new ArrayList<WorkCustomerEntity>(entitys);
                        // 按距离升序排列，无距离(-1)的排在最后
                        Collections.sort(sorted, new Comparator<WorkCustomerEntity>() {
                            @Override
                            public int compare(WorkCustomerEntity lhs, WorkCustomerEntity rhs) {
                                double lhsDistance = lhs.getDistance();
                                double rhsDistance = rhs.getDistance();
                                // A distance of -1 means none and counts as Double.MAX_VALUE so it
                                // sorts last; equal raw distances give 0. Example: distances 5,
                                // -1, 2 sort to 2, 5, -1.
                                return lhsDistance == rhsDistance ? 0 : (lhsDistance == -1 ? Double.MAX_VALUE : lhsDistance) > (rhsDistance == -1 ? Double.MAX_VALUE : rhsDistance) ? 1 : -1;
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
                // sorted stays null if the copy or sort threw, which leaves the list order
                // unchanged.
                if (sorted != null) {
                    synchronized (entitys) {
                        // Replaces the contents in place, so anything holding this list sees the
                        // new order.
                        entitys.clear();
                        entitys.addAll(sorted);
                    }
                }
                innerAdapter.refresh();

            }
        }.execute();
    }

}
