/*
 * Shows a loading bill's product details as a read-only two-level tree. The entity list becomes
 * tree nodes through VehicleProductDetailEntity.convertEntityList2TreeNodeList. Level 0 nodes get
 * the product info layout and level 1 nodes the use-type layout. getItemViewLayoutResourceId
 * returns those layout ids, and they are the same values convertView switches on. refresh rebuilds
 * the nodes from the kept list before the base refresh runs, so changes to that list show up.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.UseTypeHelper;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class LoadingBillDetailAdapter extends NLevelRecyclerTreeView.NLevelTreeNodeAdapter {
    private static final String TAG = "LoadingBillDetailAdapter";
    /**
     * Kept so refresh can rebuild the tree from the same list.
     */
    private final List<VehicleProductDetailEntity> mDetailList;

    public LoadingBillDetailAdapter(Context context, List<VehicleProductDetailEntity> datas) {
        // The base class starts with an empty list; the real nodes arrive through setOriginalItems
        // on the next line.
        super(context, new ArrayList());
        mDetailList = datas;
        setOriginalItems(VehicleProductDetailEntity.convertEntityList2TreeNodeList(datas));
    }

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder viewHolder, NLevelRecyclerTreeView.NLevelTreeNode item, int viewType) {
        // The view type is a layout id from getItemViewLayoutResourceId, so any other value fails
        // at once.
        switch (viewType) {
            case R.layout.vehicle_loading_item:
                convertView_Info(viewHolder, item);
                break;
            case R.layout.vehicle_loading_item_usetype_apply:
                convertView_UseType(viewHolder, item);
                break;
            default:
                throw new RuntimeException();
        }
    }

    private void convertView_Info(BaseAdapterEx3.ViewHolder viewHolder, NLevelRecyclerTreeView.NLevelTreeNode item) {
        VehicleProductDetailEntity vehicleProduct = (VehicleProductDetailEntity) item.getTag();
        final TextView tvProductStatus = viewHolder.getTextView(R.id.tvProductStatus);
        tvProductStatus.setVisibility(View.VISIBLE);
        // Stock status codes 01 to 04 each set the badge background to level 1 to 4 with a
        // matching label; any other code, including a missing one, hides the badge.
        switch (TextUtils.valueOfNoNull(vehicleProduct.getStockSatus())) {
            case "01":
                tvProductStatus.getBackground().setLevel(1);
                tvProductStatus.setText("正常");
                break;
            case "02":
                tvProductStatus.getBackground().setLevel(2);
                tvProductStatus.setText("破损");
                break;
            case "03":
                tvProductStatus.getBackground().setLevel(3);
                tvProductStatus.setText("临期");
                break;
            case "04":
                tvProductStatus.getBackground().setLevel(4);
                tvProductStatus.setText("过期");
                break;
            default:
                tvProductStatus.setVisibility(View.GONE);
                break;
        }

        viewHolder.getTextView(R.id.txvProductName).setText(vehicleProduct.getProductName());

        // Edit, delete and both stock-count views are hidden, leaving the row display-only.
        viewHolder.getView(R.id.ivModify).setVisibility(View.GONE);
        viewHolder.getTextView(R.id.txvStockCount).setVisibility(View.GONE);
        viewHolder.getTextView(R.id.txvVehicleStockCount).setVisibility(View.GONE);
        viewHolder.getView(R.id.ivDelete).setVisibility(View.GONE);

    }

    private void convertView_UseType(BaseAdapterEx3.ViewHolder viewHolder, NLevelRecyclerTreeView.NLevelTreeNode item) {
        VehicleProductDetailEntity vehicleProduct = (VehicleProductDetailEntity) item.getTag();
        // Null when the product has no big-pack entry; then the price, plan and actual texts show
        // only the small-unit part.
        VehicleProductDetailEntity vehicleBigProduct = vehicleProduct.getBigPackEntity();
        viewHolder.getView(R.id.topLine).setVisibility(View.VISIBLE);
        ((View) viewHolder.getView(R.id.tvUseType).getParent()).setVisibility(!CM01_LesseeCM.is装车申请是否需要显示UseType() ? View.GONE : View.VISIBLE);
        UseTypeHelper.setTextViewStyleByUseTypeKey(mContext, viewHolder.getTextView(R.id.tvUseType), vehicleProduct.getUseTypeKey());
        // Products without a valid price, or of gift type, get no price line; the text is cleared
        // so a reused row keeps no old price.
        if (vehicleProduct.isHadValidPriceAndNotGiftType()) {
            StringBuilder sbProductPrice = new StringBuilder();
            sbProductPrice.append("单价：");
            // With a big pack the line reads big price/big unit, a full-width space, then small
            // price/small unit. Each price is the standard price looked up by product ID.
            if (vehicleBigProduct != null)
                sbProductPrice.append(NumberUtils.getPrice(ProductEntity.ProductEntityDao.getStandardPrice(vehicleBigProduct.getProductID()))).append("/").append(vehicleBigProduct.getProductUnit()).append("　");
            sbProductPrice.append(NumberUtils.getPrice(ProductEntity.ProductEntityDao.getStandardPrice(vehicleProduct.getProductID()))).append("/").append(vehicleProduct.getProductUnit());

            viewHolder.getTextView(R.id.txvProductPrice).setText(sbProductPrice.toString());
        } else {
            viewHolder.getTextView(R.id.txvProductPrice).setText(null);
        }
        viewHolder.getView(R.id.linear_small_count).setVisibility(View.VISIBLE);
        // Both amount editors are hidden and the plain count texts are shown, since nothing is
        // edited here.
        viewHolder.getView(R.id.amountview_productNum).setVisibility(View.GONE);
        viewHolder.getView(R.id.amountview_productNum2).setVisibility(View.GONE);
        viewHolder.getView(R.id.ivModify).setVisibility(View.GONE);
        viewHolder.getView(R.id.ivDelete).setVisibility(View.GONE);

        // Big count 2 and small count 3 give the plan label followed by 2, the big unit, 3 and the
        // small unit. Without a big pack, only the small count and unit follow.
        viewHolder.getTextView(R.id.tv_big_unit).setText(String.format("计划:%s", convertView_UseType_getPlanedCount(vehicleProduct, vehicleBigProduct)));
        viewHolder.getTextView(R.id.tv_small_unit).setText(String.format("实际:%s", convertView_UseType_getActualCount(vehicleProduct, vehicleBigProduct)));
    }

    private Object convertView_UseType_getActualCount(VehicleProductDetailEntity vehicleProduct, VehicleProductDetailEntity vehicleBigProduct) {
        // Built the same way as the planned text below, but from the actual counts.
        return (vehicleBigProduct == null ? "" : NumberUtils.getInt(vehicleBigProduct.getActualCount()) + vehicleBigProduct.getProductUnit()) +
                NumberUtils.getInt(vehicleProduct.getActualCount()) + vehicleProduct.getProductUnit();
    }

    private String convertView_UseType_getPlanedCount(VehicleProductDetailEntity vehicleProduct, VehicleProductDetailEntity vehicleBigProduct) {
        return (vehicleBigProduct == null ? "" : NumberUtils.getInt(vehicleBigProduct.getCount()) + vehicleBigProduct.getProductUnit()) +
                NumberUtils.getInt(vehicleProduct.getCount()) + vehicleProduct.getProductUnit();
    }

    @Override
    protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode item) {
        // Only two levels are supported; a deeper node throws.
        switch (item.getLevel()) {
            case 0:
                return R.layout.vehicle_loading_item;
            case 1:
                return R.layout.vehicle_loading_item_usetype_apply;
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public void refresh() {
        // The nodes are rebuilt from mDetailList first, and the base refresh runs after that.
        setOriginalItems(VehicleProductDetailEntity.convertEntityList2TreeNodeList(mDetailList));
        super.refresh();
    }
}
