/*
 * Simplest selection adapter: next to the common product info, each row has one checkbox that
 * mirrors whether the row's SKU-and-status key is in the shared list, and a tap on the box or
 * anywhere on the row toggles that key.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;

class SelectProductAdapter_MPU_Normal extends SelectProductAdapter_MPU_Base {
    @Override
    protected int getItemLayoutResId() {
        return R.layout.add_select_product_item_normal;
    }

    public SelectProductAdapter_MPU_Normal(Context context, List<ProductSKUStockEntity> dataArrayList) {
        super(context, dataArrayList);
    }

    @Override
    public void convertView_initOtherView(final ViewHolder viewHolder, final ProductSKUStockEntity entity) {
        // Listeners are set on every bind because row views are recycled. Each closure captures
        // this row's key, so a reused view never toggles an earlier item.
        final CheckBox cbSelectProduct = (CheckBox) viewHolder.getView(R.id.cbChoice);
        final String skuAndStatus = entity.getSKU()+entity.getStockStatus();
        cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
        cbSelectProduct.setOnClickListener(new View.OnClickListener() {//当用户手动点击复选框（非点击整个区域）时，将使用此监听触发改变商品选择的状态
            @Override
            public void onClick(View v) {
                if (mSelectedProductSkuAndStatusList.contains(skuAndStatus)) {
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus);
                } else {
                    mSelectedProductSkuAndStatusList.add(skuAndStatus);
                }
                // The checkbox has already flipped itself on click, and resetting it from the list
                // keeps the widget and the list in agreement.
                cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
            }
        });
        viewHolder.convertView.setOnClickListener(new View.OnClickListener() {//当用户手动点击整个区域时触发
            @Override
            public void onClick(View v) {
                // Going through performClick gives the row tap and the checkbox one shared toggle
                // path.
                cbSelectProduct.performClick();
            }
        });
    }

}
