/*
 * Lets the user tick stock statuses for one product and returns them as keys made of the product
 * SKU followed by each check box's tag. show() builds the layout, then initDialog() restores the
 * boxes from the caller's keys. onCheckedChanged keeps that key list in step with every tick, and
 * only the save button hands the list to UseTypeChangeListener.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;

public class SelectStockSatusDialog extends Dialog implements View.OnClickListener, CheckBox.OnCheckedChangeListener {

    public interface UseTypeChangeListener {

        void changeSelectedProduct(ArrayList<String> selectedProducts);
    }

    private UseTypeChangeListener mUseTypeChangeListener;

    /**
     * Keys of other products passed in by the caller stay here untouched and go back to the
     * listener with the rest.
     */
    private ArrayList<String> mSelectedProducts = new ArrayList<>();

    private ProductV1Entity mProductEntity = new ProductV1Entity();

    public SelectStockSatusDialog(Activity context, UseTypeChangeListener changeListener) {
        super(context, R.style.return_sales_stocksatus_dialog_Style);
        mUseTypeChangeListener = changeListener;
    }

    /**
     * Shows the dialog at once, so constructing it is enough to display it.
     */
    public SelectStockSatusDialog(Context context, ProductV1Entity productEntity, ArrayList<String> selectedProducts, UseTypeChangeListener changeListener) {
        super(context, R.style.return_sales_stocksatus_dialog_Style);
        mProductEntity = productEntity;
        mSelectedProducts.addAll(selectedProducts);
        mUseTypeChangeListener = changeListener;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_product_stock_satus_dialog);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first display, which sets the layout, so initDialog() must
        // follow it for findViewById to find the views.
        super.show();
        initDialog();
    }

    private void initDialog() {
        ((TextView) findViewById(R.id.tvProductName)).setText(mProductEntity.getProductName());
        findViewById(R.id.tvClose).setOnClickListener(this);
        CheckBox cbNormal = ((CheckBox) findViewById(R.id.cbNormal));
        cbNormal.setOnCheckedChangeListener(this);
        CheckBox cbBroken = ((CheckBox) findViewById(R.id.cbBroken));
        cbBroken.setOnCheckedChangeListener(this);
        CheckBox cbExpiring = ((CheckBox) findViewById(R.id.cbExpiring));
        cbExpiring.setOnCheckedChangeListener(this);
        CheckBox cbOverdue = ((CheckBox) findViewById(R.id.cbOverdue));
        cbOverdue.setOnCheckedChangeListener(this);
        // 默认选中第一个
        String sku = mProductEntity.getSKU();
        // The check listeners are already set, so each setChecked that changes a box runs
        // onCheckedChanged and updates the list; with SKU "P1" and tag "X" the key looked up is
        // "P1X".
        cbNormal.setChecked(mSelectedProducts.contains(sku + cbNormal.getTag()));
        cbBroken.setChecked(mSelectedProducts.contains(sku + cbBroken.getTag()));
        cbExpiring.setChecked(mSelectedProducts.contains(sku + cbExpiring.getTag()));
        cbOverdue.setChecked(mSelectedProducts.contains(sku + cbOverdue.getTag()));
        if (!cbNormal.isChecked() && !cbBroken.isChecked() && !cbExpiring.isChecked() && !cbOverdue.isChecked()) {
            cbNormal.setChecked(true);
        }
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvClose:
                // Closing drops the selection and never calls the listener.
                mSelectedProducts.clear();
                dismiss();
                break;
            case R.id.btnSave:
                if (mUseTypeChangeListener != null) {
                    // Passes the dialog's own list, not a copy, so a later show(...) or close
                    // clears what the listener holds.
                    mUseTypeChangeListener.changeSelectedProduct(mSelectedProducts);
                }
                dismiss();
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String itemKey = mProductEntity.getSKU() + buttonView.getTag();
        if (!isChecked) {
            mSelectedProducts.remove(itemKey);
        } else {
            // The contains check keeps each key at most once, so the single remove() above drops
            // it fully.
            if (!mSelectedProducts.contains(itemKey)) {
                mSelectedProducts.add(itemKey);
            }
        }
    }

    public void show(ProductV1Entity productEntity, List<String> selectedProducts) {
        mProductEntity = productEntity;
        mSelectedProducts.clear();
        mSelectedProducts.addAll(selectedProducts);
        show();
    }
}
