/*
 * Lets one product row select several stock statuses at once. Four checkboxes each toggle their
 * own key in the shared list, built from the SKU and that checkbox's tag rather than the row's own
 * stock status. A corner image shows whenever any of the SKU's keys for codes 01 to 04 is
 * selected. Each bind resets the box states, the listeners and the corner from the list, since row
 * views are recycled.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;

class SelectProductAdapter_MPU_StockStatusMultSelect extends SelectProductAdapter_MPU_Base {

    public SelectProductAdapter_MPU_StockStatusMultSelect(Context context, List<ProductSKUStockEntity> dataArrayList) {
        super(context, dataArrayList);
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.add_select_product_item_stock_status_multi_select;
    }

    @Override
    public  void convertView_initOtherView(final ViewHolder viewHolder, final ProductSKUStockEntity item ) {
        viewHolder.setTag(item);
        final ImageView ivCorner=(ImageView)viewHolder.getView(R.id.ivCorner);

        final CheckBox btnNormal=(CheckBox)viewHolder.getView(R.id.cbNormal);
        // The tag joins the SKU by string concatenation, so the key is the SKU followed by the
        // tag's string form. The corner check counts only keys that end in "01" to "04".
        final String skuAndStatus_normal=item.getSKU()+btnNormal.getTag();
        btnNormal.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_normal));
        btnNormal.setOnClickListener(new View.OnClickListener() {//当用户手动点击复选框（非点击整个区域）时，将使用此监听触发改变商品选择的状态
            @Override
            public void onClick(View v) {
                // Same toggle as the other three boxes: the key is added if absent and removed if
                // present, then the box is resynced from the list.
                if (mSelectedProductSkuAndStatusList.contains(skuAndStatus_normal)) {
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus_normal);
                } else {
                    mSelectedProductSkuAndStatusList.add(skuAndStatus_normal);
                }
                btnNormal.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_normal));
                // The corner is refreshed after each toggle so it reflects every selected status
                // of the SKU, not only this box.
                refreshRightCornerVisibility(ivCorner, item);
            }
        });

        final CheckBox btnExpiring=(CheckBox)viewHolder.getView(R.id.cbExpiring);
        final String skuAndStatus_expiring=item.getSKU()+btnExpiring.getTag();
        btnExpiring.setChecked(mSelectedProductSkuAndStatusList.contains(item.getSKU()+btnExpiring.getTag()));
        btnExpiring.setOnClickListener(new View.OnClickListener() {//当用户手动点击复选框（非点击整个区域）时，将使用此监听触发改变商品选择的状态
            @Override
            public void onClick(View v) {
                if (mSelectedProductSkuAndStatusList.contains(skuAndStatus_expiring)) {
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus_expiring);
                } else {
                    mSelectedProductSkuAndStatusList.add(skuAndStatus_expiring);
                }
                btnExpiring.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_expiring));
                refreshRightCornerVisibility(ivCorner, item);
            }
        });


        final CheckBox btnBroken=(CheckBox)viewHolder.getView(R.id.cbBroken);
        final String skuAndStatus_broken=item.getSKU()+btnBroken.getTag();
        btnBroken.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_broken));
        btnBroken.setOnClickListener(new View.OnClickListener() {//当用户手动点击复选框（非点击整个区域）时，将使用此监听触发改变商品选择的状态
            @Override
            public void onClick(View v) {
                if (mSelectedProductSkuAndStatusList.contains(skuAndStatus_broken)) {
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus_broken);
                } else {
                    mSelectedProductSkuAndStatusList.add(skuAndStatus_broken);
                }
                btnBroken.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_broken));
                refreshRightCornerVisibility(ivCorner, item);
            }
        });

        final CheckBox btnOverdue=(CheckBox)viewHolder.getView(R.id.cbOverdue);
        final String skuAndStatus_overdue=item.getSKU()+btnOverdue.getTag();
        btnOverdue.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_overdue));
        btnOverdue.setOnClickListener(new View.OnClickListener() {//当用户手动点击复选框（非点击整个区域）时，将使用此监听触发改变商品选择的状态
            @Override
            public void onClick(View v) {
                if (mSelectedProductSkuAndStatusList.contains(skuAndStatus_overdue)) {
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus_overdue);
                } else {
                    mSelectedProductSkuAndStatusList.add(skuAndStatus_overdue);
                }
                btnOverdue.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_overdue));
                refreshRightCornerVisibility(ivCorner, item);
            }
        });

        viewHolder.convertView.setOnClickListener(new View.OnClickListener() {//当用户手动点击整个区域时触发
            @Override
            public void onClick(View v) {
                // A row tap toggles only the first checkbox's status, and the other three change
                // only when tapped directly.
                btnNormal.performClick();
            }
        });

        // Runs once per bind so a recycled row does not keep the previous item's corner state.
        refreshRightCornerVisibility(ivCorner, item);



    }

    //只要该商品的任一库存状态（01~04）被选中，就显示右上角
    protected void refreshRightCornerVisibility(ImageView imageCorner,ProductSKUStockEntity item){
        // Checks SKU+"01" through SKU+"04" and stops at the first hit. For SKU "A1" it tries
        // "A101", "A102", "A103" and "A104".
        boolean isCornerVisible = false;
        for (int i = 1; i <=4; i++) {
            if(mSelectedProductSkuAndStatusList.contains(item.getSKU()+"0"+i)){
                isCornerVisible = true;
                break;
            }
        }
        if(isCornerVisible){
            imageCorner.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the image's space in the layout, so the row does
            // not shift when the corner toggles.
            imageCorner.setVisibility(View.INVISIBLE);
        }
    }

}
