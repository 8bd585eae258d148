/*
 * Van-sales stock report screen; it gives BaseReportProductCountActivity only its title resource
 * and its web API action name.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import net.fentalio.vsfa.R;

/**
 * 车销：库存上报
 */
public class ReportProductStockActivity extends BaseReportProductCountActivity {

    @Override
    protected int getTitleName()
    {
        return R.string.label_CustomerStockReport;
    }

    @Override
    protected String getWebApiActionName() {
        return "StockMgt.ReportStock.CreateReportStock";
    }
}
