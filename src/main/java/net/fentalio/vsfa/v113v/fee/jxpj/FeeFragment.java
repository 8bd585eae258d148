package net.fentalio.vsfa.v113v.fee.jxpj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkBaseFragment;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v113v.fee.FeeInitFactory;
import net.fentalio.vsfa.v113v.fee.FeeManager;
import net.fentalio.vsfa.v113v.fee.FeeStatusJXPJ;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.MS311_FeePlayApplyEntity;

/**
 * The fee agreements of the visited customer (visit step, fee mode JXPJ): "add" signs a new one,
 * a row opens it; an approved agreement (03) gets its payout of the month recorded (费用发放), or
 * shown once recorded.
 */
public class FeeFragment extends WorkBaseFragment {
    private BaseAdapterEx3<MS174_FeeAgreementEntity> mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean isHadDownloaded = false;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.work_fee, container, false);
        getListView(android.R.id.list).setEmptyView(getView(R.id.swlouyout_empty));
        getListView(android.R.id.list).setAdapter(mAdapter = new BaseAdapterEx3<MS174_FeeAgreementEntity>(getContext(), R.layout.work_fee_listitem_jxpj, null) {
            @Override
            public void convertView(ViewHolder holder, final MS174_FeeAgreementEntity item) {
                holder.getTextView(R.id.txvFeeNumber).setText(item.getFeeNumber());
                holder.getTextView(R.id.txvFeeDate).setText(String.format("%s 至 %s", VSfaInnerClock.getNewPatternFromDBDateTime(item.getStartDate(), "yyyy-MM-dd"),
                        VSfaInnerClock.getNewPatternFromDBDateTime(item.getEndDate(), "yyyy-MM-dd")));
                holder.getTextView(R.id.txvFeeState).setText(item.getFeeStatusDisplayName());
                boolean isApproved = FeeStatusJXPJ.FeeStatus_03_审核通过.equals(item.getFeeStatus());
                boolean isPaid = isFeePaidThisMonth(item.getTID());
                holder.getView(R.id.btnPay).setVisibility(isApproved && !isPaid ? View.VISIBLE : View.GONE);
                holder.getView(R.id.btnPayDetail).setVisibility(isPaid ? View.VISIBLE : View.GONE);
                holder.getView(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFeePayActivity(item.getTID());
                    }
                });
                holder.getView(R.id.btnPayDetail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFeePayDetailActivity(item.getTID());
                    }
                });
            }
        });
        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<MS174_FeeAgreementEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id, MS174_FeeAgreementEntity item) {
                startViewActivity(item.getTID());
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getContext() != null && !NetUtils.checkNetworkIsAvailable(getContext())) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                refreshFeeAgreementInfo();
            }
        });
        view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddActivity();
            }
        });
        return view;
    }

    protected boolean isFeePaidThisMonth(String ms174Id) {
        return MS311_FeePlayApplyEntity.DAO.getCurrentFeePayCount4JXPJ(ms174Id) > 0;
    }

    protected void startAddActivity() {
        FeeAddActivity.startActivityForResult(mFragment, getCustomerID(), getCustomerName(), getCustomerNumber(), getContactorPhoneOrTel(), getAddress(), getDistance());
    }

    protected void startViewActivity(String ms174Id) {
        FeeViewActivity.startActivity(getContext(), getCustomerID(), getCustomerName(), getCustomerNumber(), getContactorPhoneOrTel(), getAddress(), getDistance(), ms174Id);
    }

    protected void startFeePayActivity(String ms174Id) {
        Intent intent = new Intent(getContext(), FeePayActivity.class);
        intent.putExtra(FeePayActivity.EXTRA_KEY_STR_MS174_ID, ms174Id);
        intent.putExtra(FeePayActivity.EXTRA_KEY_STR_WORK_RECORD_ID, getVisitRecordID());
        startActivityForResult(intent, 0);
    }

    protected void startFeePayDetailActivity(String ms174Id) {
        Intent intent = new Intent(getContext(), FeePayDetailActivity.class);
        intent.putExtra(FeePayDetailActivity.EXTRA_KEY_STR_MS174_ID, ms174Id);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            refreshFeeAgreementInfo();
        }
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        if (!isHadDownloaded && getContext() != null && NetUtils.checkNetworkIsAvailable(getContext())) {
            refreshFeeAgreementInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAfterRefresh();
    }

    /** Nothing to save; agreements and payouts are saved by their own screens. */
    @Override
    public void onSave() {
    }

    private void refreshFeeAgreementInfo() {
        Runnable onDone = new Runnable() {
            @Override
            public void run() {
                isHadDownloaded = true;
                updateAfterRefresh();
            }
        };
        if (!CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerID())) {
            FeeManager.refreshFeeAgreementInfoOnline(getActivity(), mSwipeRefreshLayout, getCustomerID(), onDone);
        } else {
            FeeManager.refreshFeeAgreementInfoLocal(getActivity(), mSwipeRefreshLayout, onDone);
        }
    }

    private void updateAfterRefresh() {
        if (mAdapter == null) return;
        mAdapter.setOriginalItems(FeeInitFactory.getFeeAgreementList(getCustomerID()));
        mAdapter.refresh();
    }
}
