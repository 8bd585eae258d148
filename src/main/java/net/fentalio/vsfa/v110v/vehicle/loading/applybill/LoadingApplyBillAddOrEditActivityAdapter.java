/*
 * Shows a loading request's products as a two-level tree. Level 0 is a product row with stock
 * figures and delete and use-type controls. Level 1 is one use-type row with editable big-unit and
 * small-unit counts. The tree is rebuilt from the shared mDetailList. Every add or remove made
 * from the tree is reported through OnDeleteUseTypeDetailListener, so the owner can keep that list
 * in step. Counts typed into the amount views are written straight into the detail entities, and
 * stock and price lines come from a product map keyed by product ID plus stock status.
 */
package net.fentalio.vsfa.v110v.vehicle.loading.applybill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;
import net.fentalio.vsfa.v003v.component.AmountView;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.UseTypeEntity;
import net.fentalio.vsfa.v003v.component.VehicleOrderUseTypePopupWindow;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class LoadingApplyBillAddOrEditActivityAdapter extends NLevelRecyclerTreeView.NLevelTreeNodeAdapter {
    /**
     * This is the same list object the activity owns, so edits made here through the listener or
     * through the count fields are seen by the activity when it saves.
     */
    private final List<VehicleProductDetailEntity> mDetailList;
    private Map<String, ProductEntity> mProductIdAndEntityMap;
    private OnDeleteUseTypeDetailListener mOnDeleteUseTypeDetailListener;
    /**
     * Upper bound passed to each AmountView through setGoods_storage.
     */
    private static final int MAX_COUNT = 99999;

    public LoadingApplyBillAddOrEditActivityAdapter(Context context, List<VehicleProductDetailEntity> detailList, Map<String, ProductEntity> productIdAndEntityMap) {
        // The base class starts with an empty node list, and the real nodes are then set from
        // mDetailList.
        super(context, new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>());
        mProductIdAndEntityMap = productIdAndEntityMap;
        mDetailList = detailList;
        setOriginalItems(VehicleProductDetailEntity.convertEntityList2TreeNodeList(mDetailList));
    }

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node, int layoutResourceId) {
        // The layout ID comes from getItemViewLayoutResourceId, so it tells product rows from
        // use-type rows; any other layout throws.
        switch (layoutResourceId) {
            case R.layout.vehicle_loading_item_usetype_apply:
                convertView_UseType(holder, node);
                break;
            case R.layout.vehicle_loading_item:
                convertView_Info(holder, node);
                break;
            default:
                throw new RuntimeException();
        }
    }

    public void convertView_Info(final BaseAdapterEx3.ViewHolder holder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
        @SuppressWarnings("unchecked")
        final VehicleProductDetailEntity vehicleProductDetailEntity = ((VehicleProductDetailEntity) node.getTag());
        VehicleProductDetailEntity bigPackProduct = vehicleProductDetailEntity.getBigPackEntity();
        // The map key is the product ID joined with the stock status string, e.g. ID "P1" with
        // status "02" gives "P1" + "02" = "P102", so each status of a product has its own stock
        // entry.
        ProductEntity smallUnitProduct = mProductIdAndEntityMap.get(vehicleProductDetailEntity.getProductID() + vehicleProductDetailEntity.getStockSatus()); //小单位
        // The big-pack lookup uses the big-pack product ID but the small row's stock status; with
        // no big pack this stays null and only the small unit is shown.
        ProductEntity bigUnitProduct = bigPackProduct == null ? null : mProductIdAndEntityMap.get(vehicleProductDetailEntity.getBigPackEntity().getProductID() + vehicleProductDetailEntity.getStockSatus()); //大包装单位,可能没有
        TextView txvProductStatus = holder.getTextView(R.id.tvProductStatus);
        txvProductStatus.setVisibility(View.VISIBLE);
        // Status codes "01" to "04" each set a background drawable level of 1 to 4 and a label; a
        // null status becomes a non-null value here, and any unknown code hides the label.
        switch (TextUtils.valueOfNoNull(vehicleProductDetailEntity.getStockSatus())) {
            case "01":
                txvProductStatus.getBackground().setLevel(1);
                txvProductStatus.setText("正常");
                break;
            case "02":
                txvProductStatus.getBackground().setLevel(2);
                txvProductStatus.setText("破损");
                break;
            case "03":
                txvProductStatus.getBackground().setLevel(3);
                txvProductStatus.setText("临期");
                break;
            case "04":
                txvProductStatus.getBackground().setLevel(4);
                txvProductStatus.setText("过期");
                break;
            default:
                txvProductStatus.setVisibility(View.GONE);
        }
        holder.getTextView(R.id.txvProductName).setText(vehicleProductDetailEntity.getProductName());
        // The use-type edit button is shown only when the lessee setting enables use types for
        // loading requests.
        holder.getView(R.id.ivModify).setVisibility(CM01_LesseeCM.is装车申请是否需要显示UseType() ? View.VISIBLE : View.GONE);
        holder.getView(R.id.ivModify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup lists every configured use type and pre-checks those that already have
                // a child row under this product.
                final VehicleOrderUseTypePopupWindow popupWindow = new VehicleOrderUseTypePopupWindow(v, (Activity) mContext,getHadUseTypeList(node));
                popupWindow.setUseTypeChangeListener(new VehicleOrderUseTypePopupWindow.UseTypeChangeListener() {
                    @Override
                    public void useTypeChange(CompoundButton view, boolean isChecked) {
                        // The popup closes on any toggle; with no listener set, nothing else
                        // changes, so the tree and mDetailList never differ.
                        popupWindow.close();
                        if (mOnDeleteUseTypeDetailListener == null) {
                            return;
                        }
                        String useTypeKey = (String) view.getTag();
                        if (isChecked) {
                            // A JSON round trip makes a separate copy of the product row's entity,
                            // so the new use-type row can get its own key and counts without
                            // changing the original.
                            VehicleProductDetailEntity vehicleProductDetailEntity1 = JsonUtils.fromJson(JsonUtils.toJson(vehicleProductDetailEntity), VehicleProductDetailEntity.class);
                            vehicleProductDetailEntity1.setUseTypeKey(useTypeKey);
                            vehicleProductDetailEntity1.setCount("0");
                            vehicleProductDetailEntity1.setFactLoadCount("0");
                            // A big-pack entity, if present, is reset as well, so both unit counts
                            // of the new row start at zero.
                            if (vehicleProductDetailEntity1.getBigPackEntity() != null) {
                                vehicleProductDetailEntity1.getBigPackEntity().setUseTypeKey(useTypeKey);
                                vehicleProductDetailEntity1.getBigPackEntity().setCount("0");
                                vehicleProductDetailEntity1.getBigPackEntity().setFactLoadCount("0");
                            }
                            mOnDeleteUseTypeDetailListener.onUseTypeAdd(vehicleProductDetailEntity1);
                            node.addChild(VehicleProductDetailEntity.convertEntityList2TreeNodeList_getChildNode(vehicleProductDetailEntity1));
                            // Calls the base refresh directly; this class's own refresh would
                            // rebuild the tree from mDetailList instead of redrawing the tree just
                            // edited.
                            LoadingApplyBillAddOrEditActivityAdapter.super.refresh();
                        } else {
                            // Unchecking looks up the child by its use-type key, reports that
                            // entity for removal, then removes the node.
                            mOnDeleteUseTypeDetailListener.onUseTypeDelete((VehicleProductDetailEntity) node.getChild(useTypeKey).getTag());
                            node.removeChild(useTypeKey);
                            if (node.getChilds().size() == 0) {
                                // A product left with no use-type rows is removed from the tree
                                // entirely.
                                getOriginaItems().remove(node);
                            }
                            LoadingApplyBillAddOrEditActivityAdapter.super.refresh();
                        }
                    }
                });
            }

            /**
             * 根据已有的详情找到已有的用途Key并封装到list中
             */
            private List<UseTypeEntity> getHadUseTypeList(NLevelRecyclerTreeView.NLevelTreeNode currLevel0Node) {
                List<String> needFilterUseTypeKeyList = new ArrayList<>(currLevel0Node.getChilds().size());
                for (NLevelRecyclerTreeView.NLevelTreeNode childNode : currLevel0Node.getChilds()) {
                    // Child node IDs are compared as strings, so they match the string keys from
                    // the configuration.
                    needFilterUseTypeKeyList.add(String.valueOf(childNode.getID()));
                }
                List<UseTypeEntity> useTypeEntityList = new ArrayList<>();
                // A LinkedHashMap keeps the popup entries in the order of the configured key list.
                for (Map.Entry<String, String> stringEntry : getUseTypeKeyAndNameMap().entrySet()) {
                    UseTypeEntity useTypeEntity = new UseTypeEntity();
                    useTypeEntity.setChecked((needFilterUseTypeKeyList.contains(stringEntry.getKey())));
                    useTypeEntity.setUseType(stringEntry.getValue());
                    useTypeEntity.setUseTypeKey(stringEntry.getKey());
                    useTypeEntityList.add(useTypeEntity);
                }
                return useTypeEntityList;
            }

            private Map<String, String> getUseTypeKeyAndNameMap() {
                Map<String, String> useTypeKeyAndNameMap = new LinkedHashMap<>();
                List<String> useType_Real_List = CM01_LesseeCM.getUseTypeKeyList4Loading();
                for (String useTypeKey : useType_Real_List) {
                    useTypeKeyAndNameMap.put(useTypeKey, C042.getUseTypeLongName(useTypeKey));
                }
                return useTypeKeyAndNameMap;
            }
        });
        StringBuilder stockString = new StringBuilder();
        StringBuilder vehicleStockString = new StringBuilder();
        if (bigUnitProduct != null) {
            // The big unit comes first and is followed by a space, e.g. counts 3 and 5 give "3" +
            // big unit + " " + "5" + small unit; each missing unit is simply left out.
            stockString.append(NumberUtils.getInt(bigUnitProduct.getCount()));
            stockString.append(bigUnitProduct.getProductUnit());
            stockString.append(" ");
            vehicleStockString.append(NumberUtils.getInt(bigUnitProduct.getVehicleCount()));
            vehicleStockString.append(bigUnitProduct.getProductUnit());
            vehicleStockString.append(" ");
        }
        if (smallUnitProduct != null) {
            stockString.append(NumberUtils.getInt(smallUnitProduct.getCount()));
            stockString.append(smallUnitProduct.getProductUnit());
            vehicleStockString.append(NumberUtils.getInt(smallUnitProduct.getVehicleCount()));
            vehicleStockString.append(smallUnitProduct.getProductUnit());
        }
        holder.getTextView(R.id.txvStockCount).setText(mContext.getString(R.string.label_sell_stock_count, stockString));
        holder.getTextView(R.id.txvVehicleStockCount).setText(String.format("%s%s", mContext.getString(R.string.label_VehicelStock), vehicleStockString));
        holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showQuestionMessageBox(mContext, R.string.info_ensure_delete, R.string.answer_no, null,
                        R.string.answer_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if(mOnDeleteUseTypeDetailListener==null){
                                    return;
                                }
                                // Every use-type row of the product is reported for removal before
                                // the product node is dropped, so mDetailList loses all of them.
                                for(NLevelRecyclerTreeView.NLevelTreeNode childNode : node.getChilds()){
                                    mOnDeleteUseTypeDetailListener.onUseTypeDelete((VehicleProductDetailEntity)childNode.getTag());
                                }
                                getOriginaItems().remove(node);
                                // Base refresh again, so the tree is redrawn as edited.
                                LoadingApplyBillAddOrEditActivityAdapter.super.refresh();
                            }
                        });
            }
        });
    }

    // 用于UseType的布局的显示
    private void convertView_UseType(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node) {
        @SuppressWarnings("unchecked")
        final VehicleProductDetailEntity vehicleProductDetailEntity = ((VehicleProductDetailEntity) node.getTag());
        VehicleProductDetailEntity bigPackProduct = vehicleProductDetailEntity.getBigPackEntity();
        ProductEntity smallUnitProduct = mProductIdAndEntityMap.get(vehicleProductDetailEntity.getProductID() + vehicleProductDetailEntity.getStockSatus());
        ProductEntity bigUnitProduct = bigPackProduct == null ? null : mProductIdAndEntityMap.get(vehicleProductDetailEntity.getBigPackEntity().getProductID() + vehicleProductDetailEntity.getStockSatus());
        // Use-type rows reuse the product-row layout but hide the edit and delete buttons; tapping
        // the use-type label is how one row is deleted.
        holder.getView(R.id.topLine).setVisibility(View.VISIBLE);
        holder.getView(R.id.ivModify).setVisibility(View.GONE);
        holder.getView(R.id.ivDelete).setVisibility(View.GONE);
        ((View) holder.getView(R.id.tvUseType).getParent()).setVisibility(CM01_LesseeCM.is装车申请是否需要显示UseType() ? View.VISIBLE : View.GONE);
        C042.setTextViewStyleByUseTypeKey(mContext, holder.getTextView(R.id.tvUseType), vehicleProductDetailEntity.getUseTypeKey());
        holder.getTextView(R.id.tvUseType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.label_warning_infomation)
                        .setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(mOnDeleteUseTypeDetailListener==null){
                                    return;
                                }
                                // Only this one use-type entity is removed; its parent product
                                // stays unless it now has no children.
                                mOnDeleteUseTypeDetailListener.onUseTypeDelete(vehicleProductDetailEntity);
                                node.getParentNode().removeChild(node);
                                if (node.getParentNode().getChilds().size() == 0) {
                                    getOriginaItems().remove(node.getParentNode());
                                }
                                LoadingApplyBillAddOrEditActivityAdapter.super.refresh();
                            }
                        })
                        .show();
            }
        });
        // The price line is cleared in the else branch as well, so a reused view never keeps
        // another row's price.
        if(vehicleProductDetailEntity.isHadValidPriceAndNotGiftType()) {
            StringBuilder unitPrice = new StringBuilder();
            unitPrice.append("单价：");
            if (bigUnitProduct != null) {
                unitPrice.append(NumberUtils.getPrice(bigUnitProduct.getNewPrice()) + "/" + bigUnitProduct.getProductUnit());
                unitPrice.append("　");
            }
            if (smallUnitProduct != null) {
                unitPrice.append(NumberUtils.getPrice(smallUnitProduct.getNewPrice()) + "/" + smallUnitProduct.getProductUnit());
            }
            holder.getTextView(R.id.txvProductPrice).setText(unitPrice.toString());
        }else{
            holder.getTextView(R.id.txvProductPrice).setText(null);
        }
        if (bigPackProduct == null) {
            // INVISIBLE rather than GONE keeps the space, so the small-unit count stays in the
            // same place on every row.
            holder.getView(R.id.layoutBigProduct).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.layoutBigProduct).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_big_unit).setText(bigPackProduct.getProductUnit());
            ((AmountView) holder.getView(R.id.amountview_productNum)).setOnAmountChangeListener(null);
            ((AmountView) holder.getView(R.id.amountview_productNum)).setGoods_storage(MAX_COUNT);
            ((AmountView) holder.getView(R.id.amountview_productNum)).setText(NumberUtils.getInt(bigPackProduct.getFactLoadCount()));
            final VehicleProductDetailEntity bigPackProductFinal = bigPackProduct;
            ((AmountView) holder.getView(R.id.amountview_productNum)).setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                @Override
                public void onAmountChange(View view, int amount) {
                    // Counts are written straight into the shared entity, so no separate save of
                    // this row is needed.
                    bigPackProductFinal.setFactLoadCount(NumberUtils.getInt(amount));
                }
            });
        }
        holder.getTextView(R.id.tv_small_unit).setText(vehicleProductDetailEntity.getProductUnit());
        ((AmountView) holder.getView(R.id.amountview_productNum2)).setOnAmountChangeListener(null);
        ((AmountView) holder.getView(R.id.amountview_productNum2)).setGoods_storage(MAX_COUNT);
        ((AmountView) holder.getView(R.id.amountview_productNum2)).setText(NumberUtils.getInt(vehicleProductDetailEntity.getFactLoadCount()));
        ((AmountView) holder.getView(R.id.amountview_productNum2)).setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                vehicleProductDetailEntity.setFactLoadCount(NumberUtils.getInt(amount));
            }
        });
    }

    @Override
    protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode node) {
        // The node level sets the layout: 0 for a product row, 1 for a use-type row; deeper levels
        // throw.
        switch (node.getLevel()) {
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
        // Rebuilds the whole tree from mDetailList, so changes the owner made to the list show up;
        // the handlers above call the base refresh to avoid this rebuild.
        setOriginalItems(VehicleProductDetailEntity.convertEntityList2TreeNodeList(mDetailList));
        super.refresh();
    }

    public void setOnDeleteUseTypeDetailListener(OnDeleteUseTypeDetailListener onDeleteUseTypeDetailListener) {
        mOnDeleteUseTypeDetailListener = onDeleteUseTypeDetailListener;
    }

    public interface OnDeleteUseTypeDetailListener{
        void onUseTypeAdd(VehicleProductDetailEntity detailEntity);
        void onUseTypeDelete(VehicleProductDetailEntity detailEntity);
    }
}
