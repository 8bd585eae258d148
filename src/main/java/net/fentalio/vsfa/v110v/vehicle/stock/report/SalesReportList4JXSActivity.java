package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.content.Intent;

/**
 * 销量填报(仅经销商客户): 与 SalesReportListActivity 相同, 新增时只能选择经销商客户。
 */
public class SalesReportList4JXSActivity extends SalesReportListActivity {

    @Override
    protected void onAddClick() {
        Intent intent = new Intent(mContext, SalesReportActivity.class);
        intent.putExtra(BaseReportProductCountActivity.EXTRA_KEY_BOL_IS_JXS_ONLY, true);
        startActivityForResult(intent, 0);
    }
}
