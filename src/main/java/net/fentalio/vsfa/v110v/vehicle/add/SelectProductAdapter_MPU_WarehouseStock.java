/*
 * Selection adapter whose rows show a stock-count line, a stock-status badge and one checkbox that
 * toggles the row's SKU-and-status key in the shared selection list. The count text comes from an
 * overridable hook, which the online-cached subclasses replace with their own sources and labels.
 * By default the hook asks the StockOperationPresentation_MPU singleton for each unit's count.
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
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

class SelectProductAdapter_MPU_WarehouseStock extends SelectProductAdapter_MPU_Base {

    /**
     * 构造函数
     *
     * @param context       上下文
     * @param dataArrayList source data
     */
    public SelectProductAdapter_MPU_WarehouseStock(Context context, List<ProductSKUStockEntity> dataArrayList) {
        super(context, dataArrayList);
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.add_select_product_item_stock_count;
    }

    /**
     * For each unit of the SKU, appends the count for this SKU, stock status and unit product id,
     * then the unit name and a full-width space. A SKU with no units gives empty text.
     */
    protected CharSequence convertView_initStockCountTypeItem_getStockCount(ProductSKUStockEntity entity) {
        StringBuilder sb=new StringBuilder();
        String productSKUID = entity.getSKU();
        for (ProductUnitEntity unit : new ProductUnitEntity.Dao().getUnitList(productSKUID)) {
            sb.append(StockOperationPresentation_MPU.getInstance().getCount(productSKUID, entity.getStockStatus(), unit.getProductID()));
            sb.append(TextUtils.valueOfNoNull(unit.getUnit()));
            sb.append("　");
        }
        return sb;
    }


    @Override
    public void convertView_initOtherView(final BaseAdapterEx3.ViewHolder viewHolder, final ProductSKUStockEntity item) {
        TextView tvStockCount = (TextView) viewHolder.getView(R.id.tvStockCount);
        // The count text comes only from the hook, so a subclass changes its source without
        // touching the rest of the binding.
        tvStockCount.setText(convertView_initStockCountTypeItem_getStockCount(item));

        final TextView tvStockStatus = (TextView) viewHolder.getView(R.id.tvStockStatus);
        // Reset on every bind for recycled views. Product type key "03" hides the badge. Codes
        // "01" to "04" then set background levels 1 to 4, and any other code hides it.
        tvStockStatus.setVisibility("03".equals(item.getProductTypeKey())?View.GONE:View.VISIBLE);
        String stockStatus = TextUtils.valueOfNoNull(item.getStockStatus());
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
        final String skuAndStatus = item.getSKU()+item.getStockStatus();
        cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
        // Rebound on each bind with this row's key. It flips the key in the list and resyncs the
        // box, and a row tap takes the same path through performClick.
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

}
