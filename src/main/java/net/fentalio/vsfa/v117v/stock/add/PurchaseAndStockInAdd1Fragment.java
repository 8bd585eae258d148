/*
 * Lets the user choose the supplier for a purchase stock-in entry and shows the current choice.
 * Tapping the fragment's root view opens a single-choice dialog over the model's brand list, with
 * the model's selected brand preselected. Each entry is labeled by its supplier name, and entries
 * are matched by TID. A non-null pick is written back to the model and the name label is
 * refreshed. onModelReady runs the same refresh once the model is available, so the label also
 * shows a selection restored from the model.
 */
package net.fentalio.vsfa.v117v.stock.add;

import android.view.View;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.R;

public class PurchaseAndStockInAdd1Fragment extends PurchaseAndStockInAddBaseFragment{
    @Override
    public void initDefaultView() {
        getTextView(R.id.txvLabel).setText("供应商:");
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before the fragment has a context or a model are ignored, so
                // the dialog never reads the brand list from a missing model.
                if(getContext() == null || getDataModel() == null) return;
                MessageUtils.showSingleChoiceListDialog(getContext(), "请选择", getDataModel().getBrandList(), getDataModel().getSelectedBrand(),
                        new MessageUtils.OnItemDisplayListener<PurchaseAndStockInAddModel.Brand>() {
                            @Override
                            public CharSequence onItemDisplay(PurchaseAndStockInAddModel.Brand item) {
                                return item.getSupplierName();
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<PurchaseAndStockInAddModel.Brand>() {
                            @Override
                            public boolean equals(PurchaseAndStockInAddModel.Brand o1, PurchaseAndStockInAddModel.Brand o2) {
                                // The preselected brand is compared with list entries by TID,
                                // ignoring case, so it can differ in object identity from the list
                                // entry and still show as checked; for example, TIDs "ab1" and
                                // "AB1" count as the same item here.
                                return o1.getTID().equalsIgnoreCase(o2.getTID());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<PurchaseAndStockInAddModel.Brand>() {
                            @Override
                            public void OnSingleItemsSelected(PurchaseAndStockInAddModel.Brand selectedItem) {
                                // Closing the dialog with no choice leaves the model's current
                                // brand untouched.
                                if(selectedItem == null) return;
                                getDataModel().setSelectedBrand(selectedItem);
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
        // The same guard as the click handler, because this also runs from onModelReady and after
        // each selection.
        if(getContext() == null || getDataModel() == null) return;
        PurchaseAndStockInAddModel.Brand selectedBrand = getDataModel().getSelectedBrand();
        // When no brand has been selected yet, the placeholder text is shown instead of a supplier
        // name.
        getTextView(R.id.txvName).setText(selectedBrand == null ? "无" : selectedBrand.getSupplierName());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_in_add1;
    }
}
