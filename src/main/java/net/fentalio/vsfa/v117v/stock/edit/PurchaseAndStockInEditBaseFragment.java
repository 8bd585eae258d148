package net.fentalio.vsfa.v117v.stock.edit;

import android.os.Bundle;

import net.fentalio.vsfa.VSfaBaseFragment3;

/**
 * A step of the stock-in bill edit. The activity owns the model: it hands it over with
 * setDataModel, then calls onModelReady and hideWaitingView, so the step loads no model of its own.
 */
public abstract class PurchaseAndStockInEditBaseFragment extends VSfaBaseFragment3<PurchaseAndStockInEditModel> {
    @Override
    protected void initModelAsync(Bundle savedInstanceState) {
    }
}
