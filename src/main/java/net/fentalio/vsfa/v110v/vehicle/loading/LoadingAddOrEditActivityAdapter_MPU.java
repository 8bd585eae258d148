package net.fentalio.vsfa.v110v.vehicle.loading;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity_MPU;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 装车确认的商品树(多单位模式): "SKU+库存状态" → 用途 → 单位, 在单位行录入实装数量。
 * 节点由 SelectedInfoModel 的已选内容生成; 删除商品或用途后重新生成。
 */
public class LoadingAddOrEditActivityAdapter_MPU extends NLevelRecyclerTreeView.NLevelTreeNodeAdapter {
    protected final LoadingBaseAddOrEditActivity_MPU.SelectedInfoModel mSelectedInfoModel;
    protected final boolean mIsEnableAutoFillCountAsStockCount;
    /** 全部 SKU(不受客户组限制), 只读 */
    protected final Map<String, ProductSKUEntity> mAllSkuAndEntityMapWithNoLimit;

    public LoadingAddOrEditActivityAdapter_MPU(Context context, LoadingBaseAddOrEditActivity_MPU.SelectedInfoModel selectedInfoModel, boolean isEnableAutoFillCountAsStockCount) {
        super(context, new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>());
        this.mSelectedInfoModel = selectedInfoModel;
        this.mIsEnableAutoFillCountAsStockCount = isEnableAutoFillCountAsStockCount;
        this.mAllSkuAndEntityMapWithNoLimit = selectedInfoModel.getAllSkuAndEntityMapWithNoLimit();
        setOriginalItems(buildTreeNodes());
    }

    /**
     * Level 0: SKU + stock status (ID), level 1: use type key, level 2: unit (tag ProductUnitEntity).
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> buildTreeNodes() {
        List<NLevelRecyclerTreeView.NLevelTreeNode> nodes = new ArrayList<>();
        for (String skuStatus : mSelectedInfoModel.mSelectedSKUStatusList) {
            String sku = skuStatus.substring(0, skuStatus.length() - 2);
            ProductSKUEntity skuEntity = mAllSkuAndEntityMapWithNoLimit.get(sku);
            NLevelRecyclerTreeView.NLevelTreeNode skuNode = new NLevelRecyclerTreeView.NLevelTreeNode(0, skuStatus, skuEntity == null ? sku : skuEntity.getSKUName());
            skuNode.setTag(skuEntity);
            skuNode.setIsExpanded(true);
            List<ProductUnitEntity> units = new ProductUnitEntity.Dao().getUnitList(sku);
            for (String useType : mSelectedInfoModel.getUseTypeList(skuStatus)) {
                NLevelRecyclerTreeView.NLevelTreeNode useTypeNode = new NLevelRecyclerTreeView.NLevelTreeNode(skuNode, 1, useType, C042.getUseTypeLongName(useType));
                useTypeNode.setIsExpanded(true);
                skuNode.addChild(useTypeNode);
                for (ProductUnitEntity unit : units) {
                    NLevelRecyclerTreeView.NLevelTreeNode unitNode = new NLevelRecyclerTreeView.NLevelTreeNode(useTypeNode, 2, unit.getProductID(), unit.getUnit());
                    unitNode.setTag(unit);
                    useTypeNode.addChild(unitNode);
                }
            }
            nodes.add(skuNode);
        }
        return nodes;
    }

    @Override
    public void refresh() {
        setOriginalItems(buildTreeNodes());
        super.refresh();
    }

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder viewHolder, NLevelRecyclerTreeView.NLevelTreeNode node, int itemViewType) {
        switch (node.getLevel()) {
            case 0:
                convertView_Info(viewHolder, node);
                break;
            case 1:
                convertView_UseType(viewHolder, node);
                break;
            default:
                convertView_Unit(viewHolder, node);
                break;
        }
    }

    protected void convertView_Info(BaseAdapterEx3.ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
        final String skuStatus = String.valueOf(node.getID());
        viewHolder.getTextView(R.id.txvProductName).setText(node.getName());
        viewHolder.getTextView(R.id.tvProductStatus).setText(StockStatusEnum.getStockStatusDisplayName(skuStatus.substring(skuStatus.length() - 2)));
        viewHolder.getView(R.id.btnAdd).setVisibility(View.GONE);
        for (int id : new int[]{R.id.ivModify, R.id.txvStockCount, R.id.txvVehicleStockCount, R.id.topLine, R.id.txvProductPrice, R.id.layoutBigProduct,
                R.id.tv_big_unit, R.id.amountview_productNum, R.id.tv_small_unit, R.id.amountview_productNum2, R.id.linear_small_count})
            viewHolder.getView(id).setVisibility(View.GONE);   // the apply bill's and the bill detail's fields and counters: the count is typed on the unit rows
        viewHolder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAllRemoved = true;
                for (String useType : new ArrayList<>(mSelectedInfoModel.getUseTypeList(skuStatus))) {
                    isAllRemoved &= mSelectedInfoModel.removeUseType(skuStatus, useType);
                }
                // A product that came with the bill keeps its row, with its counts set to 0.
                if (isAllRemoved) {
                    mSelectedInfoModel.mSelectedSKUStatusList.remove(skuStatus);
                }
                refresh();
            }
        });
    }

    protected void convertView_UseType(BaseAdapterEx3.ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
        final String useType = String.valueOf(node.getID());
        C042.setTextViewStyleByUseTypeKey(mContext, viewHolder.getTextView(R.id.tvUseType), useType);
        viewHolder.getTextView(R.id.txvProductPrice).setText(null);
        for (int id : new int[]{R.id.tvProductStatus, R.id.txvProductName, R.id.ivModify, R.id.txvStockCount, R.id.txvVehicleStockCount, R.id.ivDelete, R.id.topLine,
                R.id.layoutBigProduct, R.id.tv_big_unit, R.id.amountview_productNum, R.id.tv_small_unit, R.id.amountview_productNum2, R.id.btnAdd, R.id.linear_small_count})
            viewHolder.getView(id).setVisibility(View.GONE);
    }

    protected void convertView_Unit(BaseAdapterEx3.ViewHolder viewHolder, NLevelRecyclerTreeView.NLevelTreeNode node) {
        String skuStatus = String.valueOf(node.getParentNode().getParentNode().getID());
        String useType = String.valueOf(node.getParentNode().getID());
        ProductUnitEntity unit = (ProductUnitEntity) node.getTag();
        final VehicleProductDetailEntity_MPU entity = mSelectedInfoModel.getSelectedVehicleProductDetailEntity(skuStatus, useType, unit);
        viewHolder.getTextView(R.id.txvUnitName).setText(TextUtils.valueOfNoNull(unit.getUnit()));
        viewHolder.getTextView(R.id.txvSmallApplyCountLabel).setText("申请：");
        viewHolder.getTextView(R.id.txvSmallApplyCount).setText(NumberUtils.getInt(entity.getCount()));
        EditText edtCount = viewHolder.getEditText(R.id.edtCount);
        Object oldWatcher = edtCount.getTag();
        if (oldWatcher instanceof DebounceHelper.TextWatcherEx) {
            edtCount.removeTextChangedListener((DebounceHelper.TextWatcherEx) oldWatcher);
        }
        edtCount.setText(TextUtils.valueOfNoNull(entity.getFactLoadCount()));
        DebounceHelper.TextWatcherEx watcher = new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                entity.setFactLoadCount(s.toString().trim());
            }
        };
        edtCount.addTextChangedListener(watcher);
        edtCount.setTag(watcher);
    }

    @Override
    protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode node) {
        switch (node.getLevel()) {
            case 0:
                return R.layout.vehicle_loading_item;
            case 1:
                return R.layout.vehicle_loading_item_usetype_apply;
            default:
                return R.layout.vehicle_loading_item_unit_input;
        }
    }
}
