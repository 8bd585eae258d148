package net.fentalio.vsfa.v117v.stock.add;

import android.os.Bundle;

import net.fentalio.vsfa.VSfaBaseFragment3;

/**
 * A step of the stock-in bill. The activity owns the model: it hands it over with setDataModel,
 * then calls onModelReady and hideWaitingView, so the step loads no model of its own.
 */
public abstract class PurchaseAndStockInAddBaseFragment extends VSfaBaseFragment3<PurchaseAndStockInAddModel> {
    @Override
    protected void initModelAsync(Bundle savedInstanceState) {
    }
}
