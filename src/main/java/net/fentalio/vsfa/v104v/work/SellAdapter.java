package net.fentalio.vsfa.v104v.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.SellGroupEntity;
import net.fentalio.vsfa.v002v.entity.UseTypeHelper;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.PriceEditView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;

/**
 * 销售环节的清单（非多单位）：分组（销售清单/欠货清单）→ 商品 → 用途行（大、小包装的数量和价格）。
 * 销售组改数量时占用车存，删除时退回车存；欠货组的数量不能超过欠货数量
 */
public abstract class SellAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    public static final int TYPE_USE_TYPE = 2;

    public SellAdapter(Context context) {
        super(null);
        mContext = context;
        addItemType(TYPE_LEVEL_0, R.layout.new_work_sell_item_group);
        addItemType(TYPE_LEVEL_1, R.layout.sell_product_item);
        addItemType(TYPE_USE_TYPE, R.layout.vehicle_order_modify_list_usertype_item);
    }

    protected abstract void onGroupExpanded(SellGroupEntity groupEntity);

    protected abstract void onOrderDetailProductDeleted(OrderDetailProductEntity product);

    public void collapseGroupEntity(SellGroupEntity sellGroupEntity) {
        if (sellGroupEntity.getSubItems() == null) {
            return;
        } else if (sellGroupEntity.getSubItems().isEmpty()) {
            if (sellGroupEntity.isExpanded()) {
                sellGroupEntity.setExpanded(false);
            }
            return;
        }
        int position = getParentPosition(sellGroupEntity);
        if (position == -1) {
            return;
        }
        collapse(position, false, false);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_0:
                convertGroup(holder, item);
                break;
            case TYPE_LEVEL_1:
                convertProductDetail(holder, item);
                break;
            case TYPE_USE_TYPE:
                convertUseTypeDetail(holder, item);
                break;
            default:
                break;
        }
    }

    private void convertGroup(final BaseViewHolder holder, final MultiItemEntity item) {
        final SellGroupEntity groupEntity = (SellGroupEntity) item;
        holder.setText(R.id.tv_sell_title, groupEntity.getSubTitle());
        holder.setVisible(R.id.iv_groupshow, groupEntity.getSubItems() != null && !groupEntity.getSubItems().isEmpty());
        holder.setImageResource(R.id.iv_groupshow, groupEntity.isExpanded() ? R.drawable.ic_expand_up : R.drawable.ic_expand_down);
        holder.itemView.setOnClickListener(view -> {
            final int pos = holder.getAdapterPosition();
            if (groupEntity.isExpanded()) {
                collapse(pos, false, false);
            } else {
                if (groupEntity.hasSubItem()) {
                    expandAll(pos, false, false);
                } else {
                    groupEntity.setExpanded(true);
                }
                onGroupExpanded(groupEntity);
            }
            notifyDataSetChangedSafety();
        });
    }

    private void convertProductDetail(final BaseViewHolder holder, final MultiItemEntity item) {
        final SellGroupEntity groupEntity = (SellGroupEntity) getItem(getParentPosition(item));
        final OrderDetailProductEntity detailEntity = (OrderDetailProductEntity) item;
        holder.getView(R.id.upline).setVisibility(holder.getAdapterPosition() == (getParentPosition(item) + 1) ? View.GONE : View.VISIBLE);

        TextView tvStockStatus = (TextView) holder.getView(R.id.tvProductStatus);
        String stockStatus = TextUtils.valueOfNoNull(detailEntity.getStockSatus());
        tvStockStatus.setVisibility(View.VISIBLE);
        switch (stockStatus) {
            case "01":
                tvStockStatus.setText("正常");
                break;
            case "02":
                tvStockStatus.setText("破损");
                break;
            case "03":
                tvStockStatus.setText("临期");
                break;
            case "04":
                tvStockStatus.setText("过期");
                break;
            default:
                tvStockStatus.setVisibility(View.GONE);
                break;
        }

        holder.setText(R.id.tvProductName, TextUtils.valueOfNoNull(detailEntity.getProductName()));
        holder.setOnClickListener(R.id.tvProductPromotion, v -> MessageUtils.showOkMessageBox(mContext,
                detailEntity.getProductName(), TextUtils.valueOfNoNull(detailEntity.getPromotionContent())));
        //只在“销售”组中显示促销标签
        holder.setVisible(R.id.tvProductPromotion, SellGroupEntity.GROUP_TAG_SELL.equals(groupEntity.getSubTitle())
                && !TextUtils.isEmptyOrOnlyWhiteSpace(detailEntity.getPromotionContent()));

        holder.getView(R.id.imgDelete).setOnClickListener(view -> convertProductDetail_onDeleteClick(groupEntity, detailEntity));
        holder.itemView.setOnClickListener(view -> {
            final int pos = holder.getAdapterPosition();
            if (detailEntity.isExpanded()) {
                collapse(pos, false, true);
            } else {
                expandAll(pos, false, true);
            }
        });
    }

    private void convertProductDetail_onDeleteClick(final SellGroupEntity groupEntity, final OrderDetailProductEntity detailEntity) {
        new AlertDialog.Builder(mContext).setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.label_info_DeleteEnsure)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<OrderUseTypeDetailProduct> subItems = detailEntity.getSubItems();
                        if (subItems != null && !subItems.isEmpty()) {
                            getData().removeAll(subItems);
                            if (SellGroupEntity.GROUP_TAG_SELL.equals(groupEntity.getSubTitle())) {
                                for (OrderUseTypeDetailProduct useTypeDetail : new ArrayList<>(subItems)) {
                                    restoreStockCount(useTypeDetail);
                                }
                            }
                        }
                        getData().remove(detailEntity);
                        groupEntity.removeSubItem(detailEntity);
                        onOrderDetailProductDeleted(detailEntity);
                        notifyDataSetChangedSafety();
                    }
                }).show();
    }

    private void restoreStockCount(OrderUseTypeDetailProduct useTypeDetail) {
        StockOperationPresentation.getInstance().InventoryDataRecovery(false, useTypeDetail.getProductID(), useTypeDetail.getStockSatus(),
                Utils.obj2int(useTypeDetail.getBigProductCount(), 0), Utils.obj2int(useTypeDetail.getProductCount(), 0));
    }

    private void convertUseTypeDetail(final BaseViewHolder holder, final MultiItemEntity item) {
        final OrderUseTypeDetailProduct useTypeDetail = (OrderUseTypeDetailProduct) item;
        final OrderDetailProductEntity detailEntity = (OrderDetailProductEntity) getItem(getParentPosition(item));
        final SellGroupEntity groupEntity = (SellGroupEntity) getItem(getParentPosition(detailEntity));
        holder.setVisible(R.id.topLine, holder.getAdapterPosition() != (getParentPosition(item) + 1));

        TextView tvUseType = (TextView) holder.getView(R.id.tvUseType);
        UseTypeHelper.setTextViewStyleByUseTypeKey(mContext, tvUseType, useTypeDetail.getUseTypeKey());
        tvUseType.setText(useTypeDetail.getUseType());

        convertUseTypeDetail_Unit(holder, useTypeDetail, groupEntity, false);
        convertUseTypeDetail_Unit(holder, useTypeDetail, groupEntity, true);
        convertUseTypeDetail_Remark(holder, useTypeDetail);
    }

    private void convertUseTypeDetail_Unit(final BaseViewHolder holder, final OrderUseTypeDetailProduct item, final SellGroupEntity groupEntity, final boolean isBig) {
        View layoutUnit = holder.getView(isBig ? R.id.layoutBigUnit : R.id.layoutSmallUnit);
        String unitName = isBig ? item.getBigProductUnit() : item.getProductUnit();
        if (isBig && TextUtils.isEmptyOrOnlyWhiteSpace(unitName)) {
            layoutUnit.setVisibility(View.GONE);
            return;
        }
        layoutUnit.setVisibility(View.VISIBLE);
        ((TextView) layoutUnit.findViewById(R.id.txvUnit)).setText(String.format("%s:", TextUtils.valueOfNoNull(unitName)));
        final boolean isSellGroup = SellGroupEntity.GROUP_TAG_SELL.equals(groupEntity.getSubTitle());

        final PriceEditView edtPrice = layoutUnit.findViewById(R.id.edtPrice);
        // 赠品（用途 02）和欠货不计价
        if (!item.isHadValidPriceAndNotGiftType() || !isSellGroup) {
            edtPrice.setPriceTextNoNotify(NumberUtils.getPrice(TextUtils.valueOfNoNull(isBig ? item.getBigProductPrice() : item.getProductPrice())));
            edtPrice.setEnabled(false);
        } else {
            edtPrice.setEnabled(true);
            edtPrice.setPriceTextNoNotify(NumberUtils.getPrice(TextUtils.valueOfNoNull(isBig ? item.getBigProductPrice() : item.getProductPrice())));
            edtPrice.setOnPriceChangeListener(new PriceEditView.onPriceChangeListener() {
                @Override
                public void onPriceChanged(double price) {
                    if (isBig) item.setBigProductPrice(NumberUtils.getPrice(price));
                    else item.setProductPrice(NumberUtils.getPrice(price));
                    notifyDataSetChangedExceptMe(holder.getAdapterPosition());
                }
            });
        }

        final EditTextEx2 edtCount = (EditTextEx2) layoutUnit.findViewById(R.id.edtCount);
        edtCount.clearAllTextChangedListener();
        edtCount.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(isBig ? item.getBigProductCount() : item.getProductCount())));
        edtCount.setSelection(edtCount.getText().length());
        edtCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int oldBig = Utils.obj2int(item.getBigProductCount(), 0);
                int oldSmall = Utils.obj2int(item.getProductCount(), 0);
                int newCount = Utils.obj2int(s.toString(), 0);
                int newBig = isBig ? newCount : oldBig;
                int newSmall = isBig ? oldSmall : newCount;
                boolean accepted;
                if (isSellGroup) {
                    accepted = StockOperationPresentation.getInstance().changeUseStockProductCount(true, item.getProductID(), item.getStockSatus(),
                            oldBig, oldSmall, newBig, newSmall);
                } else {
                    //欠货数量不能超过计划数量
                    accepted = Utils.obj2int(isBig ? item.getBigProductPlanCount() : item.getProductPlanCount(), 0) >= newCount;
                    if (!accepted) ToastEx.show(mContext.getString(R.string.label_info_ExceedGuantityGoods));
                }
                if (accepted) {
                    if (isBig) item.setBigProductCount(newCount);
                    else item.setProductCount(newCount);
                    notifyDataSetChangedExceptMe(holder.getAdapterPosition());
                } else {
                    edtCount.clearAllTextChangedListener();
                    edtCount.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(isBig ? item.getBigProductCount() : item.getProductCount())));
                    edtCount.setSelection(edtCount.getText().length());
                    edtCount.addTextChangedListener(this);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        layoutUnit.findViewById(R.id.btnMinus).setOnClickListener(v -> {
            int count = Utils.obj2int(edtCount.getText().toString(), 0) - 1;
            if (count < 0) return;
            edtCount.setText(NumberUtils.getInt(count));
        });
        layoutUnit.findViewById(R.id.btnPlus).setOnClickListener(v ->
                edtCount.setText(NumberUtils.getInt(Utils.obj2int(edtCount.getText().toString(), 0) + 1)));
    }

    private void convertUseTypeDetail_Remark(BaseViewHolder holder, final OrderUseTypeDetailProduct useTypeDetail) {
        if (!CM01_LesseeCM.isNeedShowRemark4SellDetail()) {
            holder.getView(R.id.layoutRemark).setVisibility(View.GONE);
            return;
        }
        holder.getView(R.id.layoutRemark).setVisibility(View.VISIBLE);
        final TextView txtRemark = (TextView) holder.getView(R.id.etRemark);
        TextWatcher oldRemarkListener = (TextWatcher) txtRemark.getTag();
        if (oldRemarkListener != null) {
            txtRemark.removeTextChangedListener(oldRemarkListener);
        }
        txtRemark.setText(useTypeDetail.getRemark());
        TextWatcher remarkListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                useTypeDetail.setRemark(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        txtRemark.setTag(remarkListener);
        txtRemark.addTextChangedListener(remarkListener);
    }

    protected void notifyDataSetChangedExceptMe(final int meIndex) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (meIndex != -1) {
                    //局部刷新,除去当前正在修改的EditText
                    notifyItemRangeChanged(0, meIndex);
                    notifyItemRangeChanged(meIndex + 1, getItemCount() - (meIndex + 1));
                }
            }
        });
    }

    protected void notifyDataSetChangedSafety() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
