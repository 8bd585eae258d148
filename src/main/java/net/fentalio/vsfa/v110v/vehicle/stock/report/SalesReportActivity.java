package net.fentalio.vsfa.v110v.vehicle.stock.report;

import net.fentalio.vsfa.R;

/**
 * 销量填报: 选客户后按商品录入销量, 提交 Sales.ReportSalesVolume.CreateSalesVolume。
 */
public class SalesReportActivity extends BaseReportProductCountActivity {

    @Override
    protected int getTitleName() {
        return R.string.label_SalesReport;
    }

    @Override
    protected String getWebApiActionName() {
        return "Sales.ReportSalesVolume.CreateSalesVolume";
    }
}
