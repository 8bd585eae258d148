/*
 * One step of the stock-in edit flow where the user picks the supplier. Tapping the whole fragment
 * opens a single-choice dialog over the model's brand list, with the current selection
 * preselected. A pick is stored in the shared edit model and the label is refreshed. onModelReady
 * runs the same refresh so the loaded bill's supplier shows at start.
 */
package net.fentalio.vsfa.v117v.stock.edit;

import android.view.View;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v117v.stock.add.PurchaseAndStockInAddModel;

public class PurchaseAndStockInEdit1Fragment extends PurchaseAndStockInEditBaseFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_in_add1;
    }

    @Override
    public void initDefaultView() {
        getTextView(R.id.txvLabel).setText("供应商:");
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may not be attached yet, or the model may not be loaded, when a tap
                // arrives. In both cases the tap is ignored.
                if (getContext() == null || getDataModel() == null) {
                    return;
                }

                MessageUtils.showSingleChoiceListDialog(
                        getContext(), "请选择",
                        getDataModel().getBrandList(),
                        getDataModel().getSelectedBrand(),
                        new MessageUtils.OnItemDisplayListener<PurchaseAndStockInAddModel.Brand>() {
                            @Override
                            public CharSequence onItemDisplay(PurchaseAndStockInAddModel.Brand item) {
                                return item.getSupplierName();
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<PurchaseAndStockInAddModel.Brand>() {
                            @Override
                            public boolean equals(PurchaseAndStockInAddModel.Brand lhs, PurchaseAndStockInAddModel.Brand rhs) {
                                return lhs.getTID().equalsIgnoreCase(rhs.getTID());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<PurchaseAndStockInAddModel.Brand>() {
                            @Override
                            public void OnSingleItemsSelected(PurchaseAndStockInAddModel.Brand value) {
                                // A null result means nothing was picked, so the stored supplier
                                // stays as it was.
                                if (value == null) {
                                    return;
                                }
                                getDataModel().setSelectedBrand(value);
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
     * Shows the selected supplier's name, or 无 when there is none, after the same attachment and
     * model checks as the click handler.
     */
    private void refreshCurrentSelected() {
        if (getContext() == null || getDataModel() == null) {
            return;
        }

        PurchaseAndStockInAddModel.Brand selectedBrand = getDataModel().getSelectedBrand();
        getTextView(R.id.txvName).setText(selectedBrand == null ? "无" : selectedBrand.getSupplierName());
    }
}
