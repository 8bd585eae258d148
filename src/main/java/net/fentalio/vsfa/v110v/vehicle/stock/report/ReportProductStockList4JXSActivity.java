package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.content.Intent;

/**
 * 客户库存上报(仅经销商客户): 与 ReportProductStockListActivity 相同, 新增时只能选择经销商客户。
 */
public class ReportProductStockList4JXSActivity extends ReportProductStockListActivity {

    @Override
    protected void onAddClick() {
        Intent intent = new Intent(mContext, ReportProductStockActivity.class);
        intent.putExtra(BaseReportProductCountActivity.EXTRA_KEY_BOL_IS_JXS_ONLY, true);
        startActivityForResult(intent, 0);
    }
}
