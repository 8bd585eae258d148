/*
 * Receiving-confirmation list: it reuses the stock report list, retitles it, opens
 * ReceivingConfirmActivity for new entries, and limits results to report type "02".
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.content.Intent;

import net.fentalio.vsfa.R;

/**
 * 收货确认
 */
public class ReceivingConfirmListActivity extends ReportProductStockListActivity {
    @Override
    public void initDefaultView() {
        super.initDefaultView();
        getTextView(R.id.txvTitle).setText("收货确认列表");
    }

    @Override
    protected void onAddClick() {
        startActivityForResult(new Intent(mContext,ReceivingConfirmActivity.class),0);
    }

    @Override
    public void onModelReady() {
        // The type is set before the refresh starts, so the very first load is already filtered.
        getDataModel().getCurrentSearchOptions().setRptType("02");
        mSmartSwipeRefresh.startRefresh();
    }
}
