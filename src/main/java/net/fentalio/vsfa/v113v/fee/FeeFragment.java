/*
 * Shows the fee agreements of the current work page's customer in a swipe-to-refresh list, with an
 * add button and item taps that open FeeInitFactory's add and view screens. The list always comes
 * from local data through FeeInitFactory.getFeeAgreementList. A refresh first updates that data
 * through FeeManager, online or local depending on the customer, then reloads the adapter.
 * Refreshes run on swipe, on the first page selection while a network is present, and when a
 * started activity returns RESULT_OK. onResume only reloads local data.
 */
package net.fentalio.vsfa.v113v.fee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;

public class FeeFragment extends WorkBaseFragment {
    private BaseAdapterEx<MS174_FeeAgreementEntity> mAdapter;
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean isHadDownloaded = false;

    /**
     * The work template is parsed lazily from a JSON string in the fragment arguments and cached
     * after the first call.
     */
    public final MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        if (mMS137_WorkTemplateEntity == null) {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    /**
     * Always true here; the result sets the add button to VISIBLE or GONE.
     */
    protected boolean isEnabledAddFee() {
        return true;
    }

    private void initView_ListView() {
        getListView(android.R.id.list).setEmptyView(getView(R.id.swlouyout_empty));
        // mAdapter is assigned here, and updateAfterRefresh dereferences it. This method must
        // therefore run before onResume or any refresh callback.
        getListView(android.R.id.list).setAdapter(mAdapter = FeeInitFactory.getMS174_FeeAgreementListAdapter(mFragment, false, getVisitRecordID(), getMS137_WorkTemplateEntity().getWorkTypeKey()));
        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<MS174_FeeAgreementEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS174_FeeAgreementEntity item) {
                FeeInitFactory.startViewActivity(mFragment, getMS137_WorkTemplateEntity().getWorkTypeKey(), item.getTID());
            }
        });
        (mSwipeRefreshLayout = (SwipeRefreshLayout) getView(R.id.swipeRefreshLayout)).setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A null context skips the network check and refreshes anyway. With a
                        // context but no network, the spinner is stopped at once and nothing is
                        // fetched.
                        if (getContext() == null || NetUtils.checkNetworkIsAvailable(getContext())) {
                            refreshFeeAgreementInfo();
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(getListView(android.R.id.list), mSwipeRefreshLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads, whatever the request code was.
        if (resultCode == Activity.RESULT_OK) {
            refreshFeeAgreementInfo();
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.work_fee, container, false);
        initView_ListView();
        View btnAdd = view.findViewById(R.id.btnAdd);
        btnAdd.setVisibility(isEnabledAddFee() ? View.VISIBLE : View.GONE);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeeInitFactory.startAddActivity(mFragment, getMS137_WorkTemplateEntity().getWorkTypeKey(), getCustomerID(), getCustomerName());
            }
        });
        return view;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Fetches automatically only until a refresh callback has set isHadDownloaded. Later
        // selections do nothing, but a swipe still refreshes.
        if (!isHadDownloaded) {
            if (getContext() != null && NetUtils.checkNetworkIsAvailable(getContext())) {
                refreshFeeAgreementInfo();
            }
        }
    }

    @Override
    public void onSave() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list from local data without touching the network, so changes saved
        // elsewhere show on return.
        updateAfterRefresh();

    }

    private void refreshFeeAgreementInfo() {
        // Customers below the current user are refreshed from local data. All others are fetched
        // online by customer ID. Both paths set isHadDownloaded and reload the list in their
        // callback.
        boolean isCustomerBelowMe = CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerID());
        if (!isCustomerBelowMe) {
            FeeManager.refreshFeeAgreementInfoOnline(getActivity(), mSwipeRefreshLayout, getCustomerID(), new Runnable() {
                @Override
                public void run() {
                    isHadDownloaded = true;
                    updateAfterRefresh();
                }
            });
        } else {
            FeeManager.refreshFeeAgreementInfoLocal(getActivity(), mSwipeRefreshLayout, new Runnable() {
                @Override
                public void run() {
                    isHadDownloaded = true;
                    updateAfterRefresh();
                }
            });
        }
    }

    private void updateAfterRefresh() {
        // Replaces the adapter's items with the customer's locally stored agreements before
        // redrawing.
        mAdapter.setOriginalItems(FeeInitFactory.getFeeAgreementList(getCustomerID()));
        mAdapter.refresh();
    }
}
