package net.fentalio.vsfa.v117v.stock.edit;

import android.content.Intent;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseActivity;
import net.fentalio.vsfa.IBaseModel4GrandchildrenOverride;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v117v.stock.add.PurchaseAndStockInAddActivity;

/**
 * Edits a stock-in bill under review: the entry screen over the bill's data
 * (PurchaseAndStockInEditModel, which saves under the bill's TID). It takes the detail screen's
 * extras (the bill's TID).
 */
public class PurchaseAndStockInEditActivity extends PurchaseAndStockInAddActivity implements IBaseModel4GrandchildrenOverride<PurchaseAndStockInEditModel> {

    public static void start(BaseActivity activity, Intent detailIntent, AvoidOnActivityResultListener listener) {
        Intent intent = new Intent(activity, PurchaseAndStockInEditActivity.class);
        if (detailIntent.getExtras() != null) {
            intent.putExtras(detailIntent.getExtras());
        }
        activity.startActivityForResult(intent, listener);
    }

    @Override
    public Class<PurchaseAndStockInEditModel> getOverrideDataModelClass() {
        return PurchaseAndStockInEditModel.class;
    }

    @Override
    public PurchaseAndStockInEditModel requireOverrideDataModel() {
        return (PurchaseAndStockInEditModel) requireDataModel();
    }

    @Override
    public void initDefaultView() {
        super.initDefaultView();
        getTextView(R.id.txvTitle).setText("修改采购入库");
    }
}
