package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.content.Intent;

/**
 * 收货确认(仅经销商客户): 与 ReceivingConfirmListActivity 相同, 新增时只能选择经销商客户。
 */
public class ReceivingConfirmList4JXSActivity extends ReceivingConfirmListActivity {

    @Override
    protected void onAddClick() {
        Intent intent = new Intent(mContext, ReceivingConfirmActivity.class);
        intent.putExtra(BaseReportProductCountActivity.EXTRA_KEY_BOL_IS_JXS_ONLY, true);
        startActivityForResult(intent, 0);
    }
}
