/*
 * Lets the user choose the receiving warehouse for a purchase stock-in entry, in the same way the
 * supplier fragment handles brands. Tapping the root view opens a single-choice dialog over the
 * model's warehouse list, with the model's current warehouse preselected. Entries are shown by
 * warehouse name and matched by TID, ignoring case. A non-null pick is stored in the model and the
 * label is refreshed. onModelReady repeats that refresh so a warehouse already held in the model
 * is displayed.
 */
package net.fentalio.vsfa.v117v.stock.add;

import android.view.View;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.R;

public class PurchaseAndStockInAdd2Fragment extends PurchaseAndStockInAddBaseFragment{
    @Override
    public void initDefaultView() {
        getTextView(R.id.txvLabel).setText("入库仓库:");
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored until the fragment is attached and has a model, so the
                // warehouse list is never read from a null model.
                if(getContext() == null || getDataModel() == null) return;
                MessageUtils.showSingleChoiceListDialog(getContext(), "请选择", getDataModel().getWareHouseList(), getDataModel().getSelectedWareHouse(),
                        new MessageUtils.OnItemDisplayListener<PurchaseAndStockInAddModel.Warehouse>() {
                            @Override
                            public CharSequence onItemDisplay(PurchaseAndStockInAddModel.Warehouse item) {
                                return item.getWarehouseName();
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<PurchaseAndStockInAddModel.Warehouse>() {
                            @Override
                            public boolean equals(PurchaseAndStockInAddModel.Warehouse o1, PurchaseAndStockInAddModel.Warehouse o2) {
                                // The match is by TID, ignoring case, not by object identity, so a
                                // selected warehouse that is a different object than the list
                                // entry still shows as checked.
                                return o1.getTID().equalsIgnoreCase(o2.getTID());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<PurchaseAndStockInAddModel.Warehouse>() {
                            @Override
                            public void OnSingleItemsSelected(PurchaseAndStockInAddModel.Warehouse selectedItem) {
                                // A dismissed dialog with no choice does not clear the existing
                                // selection.
                                if(selectedItem == null) return;
                                getDataModel().setSelectedWareHouse(selectedItem);
                                refreshCurrentSelected();
                            }
                        });
            }
        });
    }

    @Override
    public void onModelReady() {
        refreshCurrentSelected();
    }

    private void refreshCurrentSelected(){
        // Guards the refresh, which is reached both from onModelReady and from the selection
        // callback.
        if(getContext() == null || getDataModel() == null) return;
        PurchaseAndStockInAddModel.Warehouse selectedWareHouse = getDataModel().getSelectedWareHouse();
        // With no warehouse selected, the placeholder text is shown rather than a warehouse name.
        getTextView(R.id.txvName).setText(selectedWareHouse == null ? "无" : selectedWareHouse.getWarehouseName());
    }

    @Override
    public int getLayoutResId() {
        // This uses the same layout resource as the supplier fragment, so both fragments depend on
        // the txvLabel and txvName ids it provides.
        return R.layout.activity_purchase_stock_in_add1;
    }
}
