/*
 * Screen that lists every locally stored fee agreement. Roles with the right permission get an add
 * action, and tapping a row opens that agreement. The list is reloaded from the database on each
 * resume, so agreements added or changed in the opened screens show up when the user comes back.
 */
package net.fentalio.vsfa.v113v.fee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSelectModeActivity;

public class FeeManagerListActivity extends VSfaBaseActivity {
    private BaseAdapterEx<MS174_FeeAgreementEntity> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_fee_manager);

        getTextView(R.id.txvTitle).setText("费用列表");

        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The add button is hidden entirely for roles without fee-add permission.
        getTextView(R.id.btnRight).setVisibility(MenuPermissionConfig.isCurrentRoleHadFeeAddPermission() ? View.VISIBLE : View.GONE);
        getTextView(R.id.btnRight).setText(R.string.label_add);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding takes two steps: the user picks a customer first, then the add screen
                // opens for that customer; a cancelled pick returns without opening anything.
                CustomerListSelectModeActivity.start(mContext, new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if(resultCode != RESULT_OK) return;
                        String customerId = data.getStringExtra("CustomerId");
                        String customerName = data.getStringExtra("CustomerName");
                        FeeInitFactory.startAddActivity(mContext, null, customerId, customerName);
                    }
                });
            }
        });

        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(android.R.id.empty));
        // The adapter is kept in mAdapter so refreshList can swap its items later.
        listView.setAdapter(mAdapter = FeeInitFactory.getMS174_FeeAgreementListAdapter(mContext, true));
        listView.setOnItemClickListener(new OnItemClickListenerEx<MS174_FeeAgreementEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS174_FeeAgreementEntity item) {
                FeeInitFactory.startViewActivity(mContext, null, item.getTID());
            }
        });
    }

    @Override
    protected void onResumeNow() {
        refreshList();
    }

    private void refreshList(){
        // Replaces the adapter's source items with all MS174 rows, then refresh redraws the list.
        mAdapter.setOriginalItems(new MS174_FeeAgreementEntity.DAO(mContext).getALLList());
        mAdapter.refresh();
    }
}
