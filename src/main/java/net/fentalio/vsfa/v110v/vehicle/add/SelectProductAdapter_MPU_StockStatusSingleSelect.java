/*
 * Selection adapter that adds a stock-status badge to each row. The badge's background level is
 * set from the row's status code, and one checkbox, also driven by a row tap, toggles the row's
 * SKU-and-status key in the shared selection list.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;

class SelectProductAdapter_MPU_StockStatusSingleSelect extends SelectProductAdapter_MPU_Base {

    public SelectProductAdapter_MPU_StockStatusSingleSelect(Context context, List<ProductSKUStockEntity> dataArrayList) {
        super(context, dataArrayList);
    }

    @Override
    public  void convertView_initOtherView(final BaseAdapterEx3.ViewHolder viewHolder, final ProductSKUStockEntity item ) {
        TextView tvStockStatus = (TextView) viewHolder.getView(R.id.tvStockStatus);
        // Visibility is reset on every bind because views are recycled. A product type key of "03"
        // hides the badge, and the switch below never makes it visible again.
        tvStockStatus.setVisibility("03".equals(item.getProductTypeKey())?View.GONE:View.VISIBLE);
        String stockStatus = TextUtils.valueOfNoNull(item.getStockStatus());
        // Codes "01" to "04" set background levels 1 to 4, so the badge drawable shows its
        // matching state, e.g. "02" gives level 2. Any other code hides the badge.
        switch (stockStatus) {
            case "01":
                tvStockStatus.getBackground().setLevel(1);
                break;
            case "02":
                tvStockStatus.getBackground().setLevel(2);
                break;
            case "03":
                tvStockStatus.getBackground().setLevel(3);
                break;
            case "04":
                tvStockStatus.getBackground().setLevel(4);
                break;
            default:
                tvStockStatus.setVisibility(View.GONE);
        }

        final CheckBox cbSelectProduct = (CheckBox) viewHolder.getView(R.id.cbChoice);
        // The key uses the raw status, not the normalised one the switch reads, in the same way
        // the base filter builds its keys.
        final String skuAndStatus = item.getSKU()+item.getStockStatus();
        cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
        cbSelectProduct.setOnClickListener(new View.OnClickListener() {//当用户手动点击复选框（非点击整个区域）时，将使用此监听触发改变商品选择的状态
            @Override
            public void onClick(View v) {
                if (mSelectedProductSkuAndStatusList.contains(skuAndStatus)) {
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus);
                } else {
                    mSelectedProductSkuAndStatusList.add(skuAndStatus);
                }
                cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
            }
        });
        viewHolder.convertView.setOnClickListener(new View.OnClickListener() {//当用户手动点击整个区域时触发
            @Override
            public void onClick(View v) {
                cbSelectProduct.performClick();
            }
        });
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.add_select_product_item_stock_status_radio;
    }
}
