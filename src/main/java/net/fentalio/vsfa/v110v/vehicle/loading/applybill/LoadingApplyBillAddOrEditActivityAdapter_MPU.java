/*
 * Adapts the base multi-unit loading list for the replenishment (loading request) screen. Unit
 * rows reuse the apply-count field to show a unit price, and use-type rows hide their price text.
 * Each unit row reads its selected entity from mSelectedInfoModel by product ID, stock status and
 * unit.
 */
package net.fentalio.vsfa.v110v.vehicle.loading.applybill;

import android.content.Context;
import android.view.View;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity_MPU;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingAddOrEditActivityAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingBaseAddOrEditActivity_MPU;

/**
 * 补货单新增里面的商品列表Adapter
 */
public class LoadingApplyBillAddOrEditActivityAdapter_MPU extends LoadingAddOrEditActivityAdapter_MPU {
    public LoadingApplyBillAddOrEditActivityAdapter_MPU(Context context,
                                                        LoadingBaseAddOrEditActivity_MPU.SelectedInfoModel selectedInfoModel, boolean isHadValidPrice) {
        super(context, selectedInfoModel, isHadValidPrice);
    }

    @Override
    protected void convertView_Unit(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node) {
        // The base rendering runs first, and the label and text are then overwritten to show a
        // price.
        super.convertView_Unit(holder, node);
        // A unit node sits under a status node, which sits under the product node, so the
        // grandparent ID gives the product ID and the parent ID gives the stock status.
        String productID = node.getParentNode().getParentNode().getID().toString();
        String productStatus = node.getParentNode().getID().toString();
        ProductUnitEntity productUnitEntity = (ProductUnitEntity) node.getTag();
        VehicleProductDetailEntity_MPU selectedVehicleProductDetailEntity = mSelectedInfoModel.getSelectedVehicleProductDetailEntity(productID, productStatus, productUnitEntity);
        holder.getTextView(R.id.txvSmallApplyCountLabel).setText("单价：");
        // The unit's standard price is shown only when the entity has a valid price and is not a
        // gift; otherwise a price of 0 is formatted the same way.
        if (selectedVehicleProductDetailEntity.isHadValidPriceAndNotGiftType()) {
            holder.getTextView(R.id.txvSmallApplyCount).setText(String.format("%s元", NumberUtils.getPrice(productUnitEntity.getStandardPrice())));
        } else {
            holder.getTextView(R.id.txvSmallApplyCount).setText(String.format("%s元", NumberUtils.getPrice(0)));
        }
    }

    @Override
    protected void convertView_UseType(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node) {
        super.convertView_UseType(holder, node);
        // INVISIBLE keeps the space the base layout gives the price text but hides what the base
        // method set there.
        holder.getTextView(R.id.txvProductPrice).setVisibility(View.INVISIBLE);
    }
}
