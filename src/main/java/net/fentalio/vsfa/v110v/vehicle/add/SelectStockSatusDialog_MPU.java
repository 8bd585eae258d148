/*
 * Lets the user tick stock statuses for one SKU and returns them as keys of the SKU followed by
 * each check box's tag. Either show(...) overload stores the SKU, name and given keys, shows the
 * dialog so its layout exists, then calls initDialog(). When setNeedShowOnlyHadStock(true) was
 * called beforehand, each box and the view beside it are hidden unless the stock check for that
 * SKU and tag succeeds. onCheckedChanged keeps the key list in step with the boxes, and only the
 * save button passes it to the listener.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

public class SelectStockSatusDialog_MPU extends Dialog implements CheckBox.OnCheckedChangeListener {
    private final OnProductStatusSelectedListener mListener;
    /**
     * When false, an empty selection stays empty instead of ticking the first box.
     */
    private final boolean mDefaultSelectOk;
    private final ArrayList<String> mSelectedSkuAndStatusList = new ArrayList<>();
    private String mSku;
    private String mSKUName;
    /**
     * Read only inside initDialog(), so it must be set before show(...) and stays in effect for
     * later shows of this instance.
     */
    private boolean isNeedShowOnlyHadStock;

    public SelectStockSatusDialog_MPU(Context context, OnProductStatusSelectedListener listener, boolean defaultSelectOk) {
        super(context, R.style.return_sales_stocksatus_dialog_Style);
        mListener = listener;
        mDefaultSelectOk = defaultSelectOk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_product_stock_satus_dialog);
    }

    public void setNeedShowOnlyHadStock(boolean needShowOnlyHadStock) {
        isNeedShowOnlyHadStock = needShowOnlyHadStock;
    }

    @Override
    @Deprecated
    public void show() {
        // Calling this alone shows the dialog without running initDialog(), so no SKU, selection
        // or listeners are bound; the show(...) overloads call it and then bind.
        super.show();
    }

    public void show(ProductSKUEntity entity, List<String> selectedSkuAndStatusList) {
        mSku = entity.getSKU();
        mSKUName = entity.getSKUName();
        // The list is cleared first so keys from a previous show do not carry over.
        mSelectedSkuAndStatusList.clear();
        mSelectedSkuAndStatusList.addAll(selectedSkuAndStatusList);
        show();
        initDialog();
    }

    public void show(String SKU, String SKUName, List<String> selectedSkuAndStatusList) {
        mSku = SKU;
        mSKUName = SKUName;
        mSelectedSkuAndStatusList.clear();
        mSelectedSkuAndStatusList.addAll(selectedSkuAndStatusList);
        show();
        initDialog();
    }

    private void initDialog() {
        ((TextView) findViewById(R.id.tvProductName)).setText(mSKUName);
        findViewById(R.id.tvClose).setOnClickListener(v -> {
            mSelectedSkuAndStatusList.clear();
            dismiss();
        });
        CheckBox cbNormal = findViewById(R.id.cbNormal);
        cbNormal.setOnCheckedChangeListener(this);
        // The box is visible unless stock-only mode is on and the stock check for this SKU and the
        // box's tag fails.
        cbNormal.setVisibility(!isNeedShowOnlyHadStock || StockOperationPresentation_MPU.getInstance().isHadStock(mSku, String.valueOf(cbNormal.getTag())) ? View.VISIBLE : View.GONE);
        bindItemsSeparatorLineVisibility(cbNormal);

        CheckBox cbBroken = findViewById(R.id.cbBroken);
        cbBroken.setOnCheckedChangeListener(this);
        cbBroken.setVisibility(!isNeedShowOnlyHadStock || StockOperationPresentation_MPU.getInstance().isHadStock(mSku, String.valueOf(cbBroken.getTag())) ? View.VISIBLE : View.GONE);
        bindItemsSeparatorLineVisibility(cbBroken);

        CheckBox cbExpiring = findViewById(R.id.cbExpiring);
        cbExpiring.setOnCheckedChangeListener(this);
        cbExpiring.setVisibility(!isNeedShowOnlyHadStock || StockOperationPresentation_MPU.getInstance().isHadStock(mSku, String.valueOf(cbExpiring.getTag())) ? View.VISIBLE : View.GONE);
        bindItemsSeparatorLineVisibility(cbExpiring);

        CheckBox cbOverdue = findViewById(R.id.cbOverdue);
        cbOverdue.setOnCheckedChangeListener(this);
        cbOverdue.setVisibility(!isNeedShowOnlyHadStock || StockOperationPresentation_MPU.getInstance().isHadStock(mSku, String.valueOf(cbOverdue.getTag())) ? View.VISIBLE : View.GONE);
        bindItemsSeparatorLineVisibility(cbOverdue);

        // 默认选中第一个
        cbNormal.setChecked(mSelectedSkuAndStatusList.contains(mSku + cbNormal.getTag()));
        cbBroken.setChecked(mSelectedSkuAndStatusList.contains(mSku + cbBroken.getTag()));
        cbExpiring.setChecked(mSelectedSkuAndStatusList.contains(mSku + cbExpiring.getTag()));
        cbOverdue.setChecked(mSelectedSkuAndStatusList.contains(mSku + cbOverdue.getTag()));
        // The first box is only defaulted when mDefaultSelectOk is set, it is shown and nothing is
        // selected yet.
        if (mDefaultSelectOk && cbNormal.getVisibility() == View.VISIBLE && !cbNormal.isChecked() && !cbBroken.isChecked() && !cbExpiring.isChecked() && !cbOverdue.isChecked()) {
            cbNormal.setChecked(true);
        }
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            if (null != mListener) {
                // Hands over the dialog's own list, not a copy, so a later show(...) or close
                // clears what the listener holds.
                mListener.onProductStatusSelected(mSelectedSkuAndStatusList);
            }
            dismiss();
        });
    }

    /****
     * 处理 选中框与下方边框线显示分割的方法
     * @param cbTarget 需要处理的选中框
     */
    private void bindItemsSeparatorLineVisibility(CheckBox cbTarget) {
        // Copies the box's visibility onto the view that ViewUtils.getSiblingView(cbTarget, 1)
        // returns, so that view hides and shows with its box; nothing happens when there is none
        // or it already matches.
        View siblingView = ViewUtils.getSiblingView(cbTarget,1);
        if(null == siblingView){
            return;
        }
        if (siblingView.getVisibility() == cbTarget.getVisibility()) {
            return;
        }
        siblingView.setVisibility(cbTarget.getVisibility());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String itemKey = mSku + buttonView.getTag();
        if (!isChecked) {
            mSelectedSkuAndStatusList.remove(itemKey);
        } else {
            // Keys are kept unique so the single remove() above clears a box's key fully.
            if (!mSelectedSkuAndStatusList.contains(itemKey)) {
                mSelectedSkuAndStatusList.add(itemKey);
            }
        }
    }

    public interface OnProductStatusSelectedListener {
        void onProductStatusSelected(List<String> skuAndStatusStringList);
    }
}
