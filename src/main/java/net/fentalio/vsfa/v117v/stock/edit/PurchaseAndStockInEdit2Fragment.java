/*
 * One step of the stock-in edit flow where the user picks the destination warehouse. Tapping the
 * fragment opens a single-choice dialog over the model's warehouse list, with the model's current
 * warehouse preselected. The chosen warehouse is written to the shared edit model and the name
 * label is redrawn. onModelReady uses the same refresh to show the warehouse already on the bill.
 */
package net.fentalio.vsfa.v117v.stock.edit;

import android.view.View;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v117v.stock.add.PurchaseAndStockInAddModel;

public class PurchaseAndStockInEdit2Fragment extends PurchaseAndStockInEditBaseFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_in_add1;
    }

    @Override
    public void initDefaultView() {
        getTextView(R.id.txvLabel).setText("入库仓库:");
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come before the fragment has a context or before the edit
                // model is loaded.
                if (getContext() == null || getDataModel() == null) {
                    return;
                }

                MessageUtils.showSingleChoiceListDialog(
                        getContext(), "请选择",
                        getDataModel().getWareHouseList(),
                        getDataModel().getSelectedWareHouse(),
                        new MessageUtils.OnItemDisplayListener<PurchaseAndStockInAddModel.Warehouse>() {
                            @Override
                            public CharSequence onItemDisplay(PurchaseAndStockInAddModel.Warehouse item) {
                                return item.getWarehouseName();
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<PurchaseAndStockInAddModel.Warehouse>() {
                            @Override
                            public boolean equals(PurchaseAndStockInAddModel.Warehouse lhs, PurchaseAndStockInAddModel.Warehouse rhs) {
                                return lhs.getTID().equalsIgnoreCase(rhs.getTID());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<PurchaseAndStockInAddModel.Warehouse>() {
                            @Override
                            public void OnSingleItemsSelected(PurchaseAndStockInAddModel.Warehouse value) {
                                // Leaves the stored warehouse unchanged when the dialog returns no
                                // selection.
                                if (value == null) {
                                    return;
                                }
                                getDataModel().setSelectedWareHouse(value);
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

    /**
     * Writes the selected warehouse name, or 无 if none, into txvName. It has the same guards
     * because it also runs from onModelReady.
     */
    private void refreshCurrentSelected() {
        if (getContext() == null || getDataModel() == null) {
            return;
        }

        PurchaseAndStockInAddModel.Warehouse selectedWareHouse = getDataModel().getSelectedWareHouse();
        getTextView(R.id.txvName).setText(selectedWareHouse == null ? "无" : selectedWareHouse.getWarehouseName());
    }
}
