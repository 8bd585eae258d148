/*
 * Shows the step pages as child fragments of one layout; when the model is ready it passes it to
 * every child, cast to PurchaseAndStockInAddBaseFragment, then calls each child's onModelReady and
 * hides its waiting view.
 */
package net.fentalio.vsfa.v117v.stock.add;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.fentalio.vsfa.R;

public class PurchaseAndStockInAddAllInOneFragment extends PurchaseAndStockInAddBaseFragment {
    @Override
    public void initDefaultView() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_in_add_allinone;
    }

    @Override
    public void onModelReady() {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            ((PurchaseAndStockInAddBaseFragment)fragment).setDataModel(getDataModel());
            ((PurchaseAndStockInAddBaseFragment)fragment).onModelReady();
            ((PurchaseAndStockInAddBaseFragment)fragment).hideWaitingView();
        }
    }
}
