/*
 * Shows a loading bill's details read-only, as a tree whose nodes are built from the detail list
 * by VehicleProductDetailEntity_MPU.convertEntityList2TreeNodeList. Level-0 nodes draw a product
 * row, and level-1 nodes draw a use-type row. That row sums up its level-2 children's unit prices,
 * planned counts and actual counts. Level-2 nodes draw nothing of their own. The detail list is
 * kept so that refresh rebuilds the tree from it. The batch button opens the batch screen
 * read-only, passing the list stored for that product in the public map. Nothing here writes to
 * that map, and the hosting activity receives the result.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity_MPU;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingBaseAddOrEditActivity_MPU;
import net.fentalio.vsfa.v110v.vehicle.loading.applybill.LoadingApplyBillAddOrEditBatchActivity;
import net.fentalio.vsfa.v110v.vehicle.loading.applybill.LoadingApplyBillAddOrEditBatchItem;

/**
 * 装车单明细(只读)：按产品、UseType、单位三级树形显示
 */
public class LoadingBillDetailAdapter_MPU extends NLevelRecyclerTreeView.NLevelTreeNodeAdapter {

    private static final String TAG = "LoadingBillDetailAdapter";
    /**
     * The caller's list is kept by reference, so changes the caller makes to it appear after the
     * next refresh().
     */
    private final List<VehicleProductDetailEntity_MPU> mDetailList;
    /**
     * Kept as an activity, not a plain Context, because startActivityForResult must be called on
     * the activity that will receive the result.
     */
    private final VSfaBaseActivity mStarter;
    /**
     * 该Map用于保存：产品ID - 批号列表
     */
    public final HashMap<String, ArrayList<LoadingApplyBillAddOrEditBatchItem>> mLargestProductIDAndBatchItemListMap = new HashMap<>();

    //<editor-fold desc="###构造方法 LoadingBillDetailAdapter" >
    public LoadingBillDetailAdapter_MPU(VSfaBaseActivity context, List<VehicleProductDetailEntity_MPU> detailList) {
        // Starts with an empty node list; the real nodes are set right after, once the fields are
        // assigned.
        super(context, new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>());
        mStarter = context;
        this.mDetailList = detailList;
        setOriginalItems(VehicleProductDetailEntity_MPU.convertEntityList2TreeNodeList(mDetailList));
    }
    //</editor-fold>

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node, int viewType) {
        // viewType is the layout id returned by getItemViewLayoutResourceId, so each case here
        // must match a value returned there.
        switch (viewType) {
            // Level-2 unit nodes map to -1 and get no binding; their data is shown by their
            // level-1 parent.
            case -1:
                break;
            case R.layout.vehicle_loading_item:
                convertView_Info(holder, node);
                break;
            case R.layout.vehicle_loading_item_usetype_apply:
                convertView_UseType(holder, node);
                break;
            default:
                // Any layout id not handled above throws, so a new tree level needs a case here as
                // well.
                throw new RuntimeException();
        }
    }

//<editor-fold desc="###convertView_Info" >
    private void convertView_Info(BaseAdapterEx3.ViewHolder holder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
        // Each node's tag holds the entity it was built from, so the cast relies on the tree being
        // built only from VehicleProductDetailEntity_MPU.
        VehicleProductDetailEntity_MPU detail = (VehicleProductDetailEntity_MPU) node.getTag();
        TextView tvProductStatus = holder.getTextView(R.id.tvProductStatus);//正常，破损，临期，过期
        tvProductStatus.setVisibility(View.VISIBLE);
        // Status codes "01" to "04" each set a label and a background drawable level (1 to 4). Any
        // other value hides the status label entirely.
        switch (TextUtils.valueOfNoNull(detail.getStockSatus())) {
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
        }
        holder.getTextView(R.id.txvProductName).setText(detail.getProductName());

        // The batch button is set up only when the lessee setting for batch info on loading apply
        // bills is on.
        if (CM01_LesseeCM.isEnableLoadingApplyBillAddBatchInfo()) {
            holder.getTextView(R.id.btnAdd).setText("查看批号");

            holder.getView(R.id.btnAdd).setVisibility(View.VISIBLE);
            holder.getView(R.id.btnAdd).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
                @Override
                public void onClickEx(View v) {
                    // The node ID is turned into a string, and its last two characters are dropped
                    // to form the largest product ID. For example, an ID of 123401 becomes "1234".
                    // IDs with fewer than two characters would make substring throw.
                    String id = String.valueOf(node.getID());
                    id = id.substring(0, id.length() - 2);
                    onAddBatchClick(id);
                }
            });
        }
        // The row is read-only, so the modify and delete icons and both stock counts are hidden.
        holder.getView(R.id.ivModify).setVisibility(View.GONE);
        holder.getTextView(R.id.txvStockCount).setVisibility(View.GONE);
        holder.getTextView(R.id.txvVehicleStockCount).setVisibility(View.GONE);
        holder.getView(R.id.ivDelete).setVisibility(View.GONE);
    }
//</editor-fold>

//<editor-fold desc="###convertView_UseType" >
    private void convertView_UseType(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node) {
        VehicleProductDetailEntity_MPU detail = (VehicleProductDetailEntity_MPU) node.getTag();

        holder.getView(R.id.topLine).setVisibility(View.VISIBLE);

        ((View)holder.getView(R.id.tvUseType).getParent()).setVisibility(CM01_LesseeCM.is装车申请是否需要显示UseType() ? View.VISIBLE : View.GONE);
        C042.setTextViewStyleByUseTypeKey(mContext, holder.getTextView(R.id.tvUseType), detail.getUseTypeKey());
        // Prices are listed only when the detail has a valid price and is not a gift.
        if (detail.isHadValidPriceAndNotGiftType()) {//如果是赠品，就不显示价格，如果价格为0，也不显示价格
            StringBuilder productPriceAndUnitBuilder = new StringBuilder();
            productPriceAndUnitBuilder.append("单价：");
            // Each child contributes one unit price, looked up by the child's product ID from the
            // product's standard price rather than from the detail. With two children, for example
            // a box and a bottle, the text becomes "单价：", then the box price, "元/箱 ", then the
            // bottle price and "元/瓶 ".
            for (NLevelRecyclerTreeView.NLevelTreeNode item : node.getChilds()) {
                VehicleProductDetailEntity_MPU child = (VehicleProductDetailEntity_MPU) item.getTag();
                productPriceAndUnitBuilder.append(NumberUtils.getPrice(ProductEntity.ProductEntityDao.getStandardPrice(child.getProductID())))
                        .append("元/").append(child.getProductUnit()).append(" ");
            }
            holder.getTextView(R.id.txvProductPrice).setText(productPriceAndUnitBuilder.toString());
        } else {
            // The text is cleared explicitly because the holder may be recycled and still show an
            // earlier row's prices.
            holder.getTextView(R.id.txvProductPrice).setText(null);
        }

        holder.getView(R.id.linear_small_count).setVisibility(View.VISIBLE);
        holder.getView(R.id.amountview_productNum).setVisibility(View.GONE);
        holder.getView(R.id.amountview_productNum2).setVisibility(View.GONE);
        holder.getView(R.id.ivModify).setVisibility(View.GONE);
        holder.getView(R.id.ivDelete).setVisibility(View.GONE);

        // Both lines list one count per child unit, for example "计划:2箱 3瓶 " and "实际:2箱 1瓶 ".
        holder.getTextView(R.id.tv_big_unit).setText(String.format("计划:%s", convertView_UseType_getPlanedCount(node)));
        holder.getTextView(R.id.tv_small_unit).setText(String.format("实际:%s", convertView_UseType_getActualCount(node)));
    }

    /**
     * Returns Object, but the result is only used through %s in String.format, so its toString
     * text is what is shown.
     */
    private Object convertView_UseType_getActualCount(NLevelRecyclerTreeView.NLevelTreeNode node) {
        StringBuilder builder = new StringBuilder();
        for (NLevelRecyclerTreeView.NLevelTreeNode item : node.getChilds()) {
            VehicleProductDetailEntity_MPU child = (VehicleProductDetailEntity_MPU) item.getTag();
            // Uses the actual count, while the planned-count method below uses getCount().
            // Otherwise the two methods build their strings identically.
            builder.append(NumberUtils.getInt(child.getActualCount()));
            builder.append(child.getProductUnit());
            builder.append(" ");
        }
        return builder.toString();
    }

    private String convertView_UseType_getPlanedCount(NLevelRecyclerTreeView.NLevelTreeNode node) {
        StringBuilder builder = new StringBuilder();
        for (NLevelRecyclerTreeView.NLevelTreeNode item : node.getChilds()) {
            VehicleProductDetailEntity_MPU child = (VehicleProductDetailEntity_MPU) item.getTag();
            builder.append(NumberUtils.getInt(child.getCount()));
            builder.append(child.getProductUnit());
            builder.append(" ");
        }
        return builder.toString();
    }
//</editor-fold>


    @Override
    protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode node) {
        // The node level selects the row layout. Levels deeper than 2 throw here, before
        // convertView is ever reached.
        switch (node.getLevel()) {
            case 0:
                return R.layout.vehicle_loading_item;
            case 1:
                return R.layout.vehicle_loading_item_usetype_apply;
            case 2:
                // -1 is a marker, not a real layout; convertView ignores it.
                return -1;
            default:
                throw new RuntimeException();
        }
    }
//<editor-fold desc="###onAddBatchClick">
    private void onAddBatchClick(String largestProductID) {
        // The largest product ID from the clicked row is mapped to the final product ID. That
        // final ID is used both as the extra and as the key into the batch map.
        String productId = LoadingBaseAddOrEditActivity_MPU.SelectedInfoModel.getFinalProductID(largestProductID);
        Intent intent = new Intent(mContext, LoadingApplyBillAddOrEditBatchActivity.class);
        intent.putExtra("ReadOnlyMode", true);
        intent.putExtra("ProductId", productId);
        // If the map has no entry for this product ID, the extra is null.
        intent.putExtra("ResultList", mLargestProductIDAndBatchItemListMap.get(productId));
        mStarter.startActivityForResult(intent, 77901);//OnActivityResult在外部的Activity中
    }
//</editor-fold>

    @Override
    public void refresh() {
        // The nodes are rebuilt from mDetailList before the base refresh, so any edits to the list
        // show up in the tree.
        setOriginalItems(VehicleProductDetailEntity_MPU.convertEntityList2TreeNodeList(mDetailList));
        super.refresh();
    }
}
