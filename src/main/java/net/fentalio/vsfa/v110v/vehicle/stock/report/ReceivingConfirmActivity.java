/*
 * Receiving-confirmation screen; it supplies only a title resource and a web API action name to
 * BaseReportProductCountActivity.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import net.fentalio.vsfa.R;

/**
 * 收货确认
 */
public class ReceivingConfirmActivity extends BaseReportProductCountActivity {

    @Override
    protected int getTitleName() {
        return R.string.label_ReceivingConfirm;
    }

    @Override
    protected String getWebApiActionName() {
        return "Delivery.DeliveredConfirm.CreateDelivered";
    }
}
