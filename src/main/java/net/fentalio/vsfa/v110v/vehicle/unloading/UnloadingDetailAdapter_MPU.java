package net.fentalio.vsfa.v110v.vehicle.unloading;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity_MPU;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 还货单明细(多单位模式, 只读): 商品 → 用途, 用途行显示各单位的申请和实际数量。
 */
public class UnloadingDetailAdapter_MPU extends NLevelRecyclerTreeView.NLevelTreeNodeAdapter {
    private final List<VehicleProductDetailEntity_MPU> mDetailList;

    public UnloadingDetailAdapter_MPU(Context context, List<VehicleProductDetailEntity_MPU> detailList) {
        super(context, new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>());
        this.mDetailList = detailList;
        setOriginalItems(VehicleProductDetailEntity_MPU.convertEntityList2TreeNodeList(mDetailList));
    }

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node, int viewType) {
        switch (node.getLevel()) {
            case 0: {
                VehicleProductDetailEntity_MPU detail = node.getTag();
                holder.getTextView(R.id.txvProductName).setText(TextUtils.valueOfNoNull(detail.getProductName()));
                holder.getTextView(R.id.tvProductStatus).setText(StockStatusEnum.getStockStatusDisplayName(TextUtils.valueOfNoNull(detail.getStockSatus())));
                break;
            }
            case 1: {
                VehicleProductDetailEntity_MPU detail = node.getTag();
                C042.setTextViewStyleByUseTypeKey(mContext, holder.getTextView(R.id.tvUseType), detail.getUseTypeKey());
                StringBuilder planned = new StringBuilder();
                StringBuilder actual = new StringBuilder();
                for (NLevelRecyclerTreeView.NLevelTreeNode item : node.getChilds()) {
                    VehicleProductDetailEntity_MPU child = item.getTag();
                    planned.append(NumberUtils.getInt(child.getCount())).append(child.getProductUnit()).append(' ');
                    actual.append(NumberUtils.getInt(child.getActualCount())).append(child.getProductUnit()).append(' ');
                }
                holder.getTextView(R.id.tv_big_unit).setText(String.format("申请:%s", planned));
                holder.getTextView(R.id.tv_small_unit).setText(String.format("实际:%s", actual));
                holder.getView(R.id.amountview_productNum).setVisibility(View.GONE);   // read-only: the apply bill's counters
                holder.getView(R.id.amountview_productNum2).setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
        holder.getView(R.id.ivModify).setVisibility(View.GONE);   // read-only: no 修改/删除 on any row
        holder.getView(R.id.ivDelete).setVisibility(View.GONE);
    }

    @Override
    protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode node) {
        switch (node.getLevel()) {
            case 0:
                return R.layout.vehicle_loading_item;
            case 1:
                return R.layout.vehicle_loading_item_usetype_apply;
            default:
                return -1;
        }
    }

    @Override
    public void refresh() {
        setOriginalItems(VehicleProductDetailEntity_MPU.convertEntityList2TreeNodeList(mDetailList));
        super.refresh();
    }
}
