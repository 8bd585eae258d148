/*
 * Drives a three-level expandable order list: group rows (TYPE_LEVEL_0) hold product rows
 * (TYPE_LEVEL_1), and product rows hold one row per use type (TYPE_USE_TYPE), all kept by the base
 * adapter in one flat data list. convert dispatches each bound row to a group, product or use-type
 * binder, and those binders attach click, focus and text listeners that change the entities in
 * place. Most edits go through StockOperationPresentation_MPU, so counts and deletions move
 * vehicle stock up and down. They then refresh rows through Handler posts rather than inside the
 * current callback. Subclasses must supply onGroupExpanded and onOrderDetailProductDeleted to
 * react to expansion and product removal.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.SellGroupEntity_MPU;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.PriceEditView;
import net.fentalio.vsfa.v003v.component.UseTypeEntity;
import net.fentalio.vsfa.v003v.component.VehicleOrderUseTypePopupWindow;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

/**
 * Abstract because the hosting screen must handle group expansion and product deletion; rows are
 * created lazily from the layout mapped to each item type.
 */
public abstract class SellAdapter_MPU extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>{

    /**
     * View-type keys that the constructor maps to layouts and that convert switches on; the
     * entities are expected to report the matching item type.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    public static final int TYPE_USE_TYPE = 2;
    /**
     * Owning fragment, used for string lookups, its activity for popups, and the customer-group id
     * passed to new use-type rows.
     */
    private final SellFragment_MPU mSellFragment;
    /**
     * Lazily filled cache of use-type key to display name, shared by every popup this adapter
     * opens.
     */
    private final Map<String,String> mUseTypeMap = new HashMap<>();

    /**
     * Starts with no data; the caller supplies the list later, and every item type used must be
     * registered here before binding or the base adapter has no layout for it.
     */
    public SellAdapter_MPU(SellFragment_MPU fragment) {
        super(null);
        mSellFragment = fragment;
        addItemType(TYPE_LEVEL_0, R.layout.new_work_sell_item_group);
        addItemType(TYPE_LEVEL_1, R.layout.sell_product_item_mpu);
        addItemType(TYPE_USE_TYPE,R.layout.vehicle_order_modify_list_usertype_item_mpu);
    }

    /**
     * Called after a group row is expanded by a click, including a group with no children that is
     * only marked expanded.
     */
    protected abstract void onGroupExpanded(SellGroupEntity_MPU groupEntityCanBeModified);

    /**
     * Collapses a group without animation; a null child list is left untouched, and an empty one
     * only has its expanded flag cleared because there are no flat rows to remove.
     */
    public void collapseGroupEntity(SellGroupEntity_MPU sellGroupEntity)
    {
        if(sellGroupEntity.getSubItems()==null)
        {
            return;
        }
        else if(sellGroupEntity.getSubItems().isEmpty())
        {
            if(sellGroupEntity.isExpanded())
            {
                sellGroupEntity.setExpanded(false);
            }
            return;
        }
        // The group must be in the flat list to collapse its children; -1 means it is not, so
        // nothing changes.
        int position = getParentPosition(sellGroupEntity);
        if(position==-1){return;}
        collapse(position, false, false);
    }

    /**
     * Every row binds through here; an unregistered view type falls to default and the row stays
     * unbound.
     */
    @Override
    protected void convert(final BaseViewHolder holder, final MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_0:
                convertGroup(holder,item);
                break;
            case TYPE_LEVEL_1:
                convertProductDetail(holder,item);
                break;
            case TYPE_USE_TYPE:
                convertUseTypeDetail(holder,item);
                break;
            default:
                break;
        }
    }

    /**
     * Binds a group header: the arrow shows only when the group has children, and its drawable
     * follows the expanded flag.
     */
    private void convertGroup(final BaseViewHolder holder, final MultiItemEntity item) {
        final SellGroupEntity_MPU groupEntity =(SellGroupEntity_MPU) item;

        holder.setText(R.id.tv_sell_title, groupEntity.getSubTitle());
        holder.setVisible(R.id.iv_groupshow, groupEntity.getSubItems() != null && !groupEntity.getSubItems().isEmpty());
        holder.setImageResource(R.id.iv_groupshow, groupEntity.isExpanded() ? R.drawable.ic_expand_up : R.drawable.ic_expand_down);
        // The position is read at click time, not bind time, because rows above may have been
        // inserted or removed since this row was bound.
        holder.itemView.setOnClickListener((clickedItemView)->{
            final int pos = holder.getAdapterPosition();
            if (groupEntity.isExpanded()) {
                collapse(pos, false,false);
            } else {
                // A group with no children cannot be expanded by the base adapter, so only its
                // flag is set; onGroupExpanded still runs so the subclass can fill it.
                if (groupEntity.hasSubItem()) {
                    expandAll(pos, false,false);
                } else {
                    groupEntity.setExpanded(true);
                }
                onGroupExpanded(groupEntity);
            }

            // Collapse and expand run with notification off, so one posted full refresh redraws
            // the arrow and the new or removed child rows.
            notifyDataSetChangedSafety();
        });
    }


    /**
     * Binds a product row; its group is found by looking up the parent position in the flat list,
     * and all group-dependent behaviour (promotion tag, use-type button, price or owed count) keys
     * off that group's subtitle.
     */
    private void convertProductDetail(BaseViewHolder holder, MultiItemEntity productDetailEntity) {
        SellGroupEntity_MPU groupEntity = (SellGroupEntity_MPU) getItem(getParentPosition(productDetailEntity));
        final OrderDetailProductEntity_MPU detailEntity = (OrderDetailProductEntity_MPU)productDetailEntity;
        final int curPPos = holder.getAdapterPosition();
        // The separator line is hidden only for the first child: if the group sits at 4, the
        // product at 5 hides it and one at 6 shows it.
        holder.getView(R.id.upline).setVisibility(curPPos==(getParentPosition(productDetailEntity)+1) ? View.GONE : View.VISIBLE);

        TextView tvStockStatus = (TextView)holder.getView(R.id.tvProductStatus);
        tvStockStatus.setVisibility(View.VISIBLE);
        String stockStatus = TextUtils.valueOfNoNull(detailEntity.getStockStatus());
        // Stock status codes 01 to 04 pick a background drawable level and label (normal, damaged,
        // near expiry, expired); any other value, including null turned into text, hides the
        // badge.
        switch (stockStatus) {
            case "01":{
                tvStockStatus.getBackground().setLevel(1);
                tvStockStatus.setText("正常");
            }break;
            case "02":{
                tvStockStatus.getBackground().setLevel(2);
                tvStockStatus.setText("破损");
            }break;
            case "03":{
                tvStockStatus.getBackground().setLevel(3);
                tvStockStatus.setText("临期");
            }break;
            case "04":{
                tvStockStatus.getBackground().setLevel(4);
                tvStockStatus.setText("过期");
            }break;
            default:
                tvStockStatus.setVisibility(View.GONE);
                break;
        }

        holder.setText(R.id.tvProductName, TextUtils.valueOfNoNull(detailEntity.getSKUName()));
        holder.setOnClickListener(R.id.tvProductPromotion, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MessageUtils.showOkMessageBox(mContext, detailEntity.getSKUName(), TextUtils.valueOfNoNull(detailEntity.getPromotionContent()));
            }
        });
        //只在“销售”组中显示促销标签
        if (SellGroupEntity_MPU.GROUP_TAG_SELL.equals(groupEntity.getSubTitle()) && !TextUtils.isEmptyOrOnlyWhiteSpace(detailEntity.getPromotionContent())) {
            holder.setVisible(R.id.tvProductPromotion, true);
        } else {
            holder.setVisible(R.id.tvProductPromotion, false);
        }

        // The product row's child wiring, delete button, info list and production date are bound
        // in this order; showProductInfoAsList decides which delete icon stays visible.
        convertProductDetail_UseType(holder, groupEntity, detailEntity);

        holder.getView(R.id.imgDelete).setOnClickListener((thisView) -> convertProductDetail_onDeleteClick(groupEntity,detailEntity));

        showProductInfoAsList(holder,groupEntity,detailEntity);
        convertProductDetail_ProductionDate(holder, detailEntity);
        // Tapping the product row toggles its use-type children, with notification on so the base
        // adapter updates the rows itself.
        holder.itemView.setOnClickListener(view -> {
            final int pos = holder.getAdapterPosition();
            if (detailEntity.isExpanded()) {
                collapse(pos, false,true);
            } else {
                expandAll(pos, false,true);
            }
        });
    }

    /**
     * Binds the production-date picker; an empty date is written back to the entity as today's
     * date, so binding alone fills this field.
     */
    private void convertProductDetail_ProductionDate(BaseViewHolder holder, OrderDetailProductEntity_MPU detailEntity) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(detailEntity.getProductionDate())){
            detailEntity.setProductionDate(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar()));
        }

        // Both the separator and the date field follow the same tenant setting, so they are shown
        // or hidden together.
        holder.getView(R.id.items_separator_line).setVisibility(CM01_LesseeCM.isPrintProductionDate() ? View.VISIBLE : View.GONE);
        holder.getView(R.id.viewProductionDate).setVisibility(CM01_LesseeCM.isPrintProductionDate() ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tvProductionDate,detailEntity.getProductionDate());
        // The picker saves the chosen value straight into the entity and the visible text; a
        // cancelled or unchanged pick leaves both alone.
        holder.setOnClickListener(R.id.viewProductionDate, view -> {
            final DateTimePickerDialog dialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                @Override
                public void onValueChanged(String oldValue, String newValue) {
                    detailEntity.setProductionDate(newValue);
                    holder.setText(R.id.tvProductionDate,detailEntity.getProductionDate());
                }

                @Override
                public void onValueNoChanged(String value) {
                }
            });
            // The fallback to today only matters if the date was cleared after binding, since
            // binding already filled an empty value.
            dialog.setCurrentValue(TextUtils.isEmpty(detailEntity.getProductionDate()) ? DateTimeUtils.getFormatedDateTime("yyyy-MM-dd",VSfaInnerClock.getCurrentCalendar()) : detailEntity.getProductionDate());
            dialog.setPickerType(DateTimePicker.PickerType.Date);
            dialog.show();
            // Button styling is applied after show, once the dialog is on screen.
            dialog.setCancelBackground(R.drawable.btn_stroke_red, mContext.getResources().getColor(R.color.text_color_light_red));
            dialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print,mContext.getResources().getColor(R.color.text_color_white));
        });
    }

    /**
     * Fills the AI-recognised count per unit slot; slots past the product's unit count are hidden,
     * so with two units the third slot is gone.
     */
    private void convertProductDetail_AiInfo(View[] units, OrderDetailProductEntity_MPU detailEntity) {
        List<ProductUnit> productUnits = detailEntity.getUnits();
        for (int unitIndex = 0, size = units.length; unitIndex < size; unitIndex++) {
            View unitView = units[unitIndex];
            // Same slot rule as the other unit binders: the view array fixes the maximum of three
            // slots, and the unit list decides how many appear.
            if(productUnits.size() <= unitIndex){
                unitView.setVisibility(View.GONE);
            }else{
                unitView.setVisibility(View.VISIBLE);
                ProductUnit productUnit = productUnits.get(unitIndex);
                // The AI block shows only when the product carries any AI count; the count is
                // looked up by each unit's product id.
                unitView.findViewById(R.id.layoutAI).setVisibility(detailEntity.isHadAiOcrCount() ? View.VISIBLE : View.GONE);
                ((TextView) unitView.findViewById(R.id.txvAiCount)).setText(NumberUtils.getInt(detailEntity.getProductUnitIdAndAiOcrCount(productUnit.getProductID())));
                ((TextView) unitView.findViewById(R.id.txvUnit3)).setText(TextUtils.valueOfNoNull(productUnit.getProductUnit()));
            }
        }
    }

    /**
     * In the sell group a slot shows the suggested retail price per unit when the tenant enables
     * it; in any other group it always shows the owed (planned) count.
     */
    private void convertProductDetail_ProductInfo(View[] units, SellGroupEntity_MPU groupEntity, OrderDetailProductEntity_MPU detailEntity) {
        List<ProductUnit> productUnits = detailEntity.getUnits();
        for (int unitIndex = 0, size = units.length; unitIndex < size; unitIndex++) {
            View unitView = units[unitIndex];
            if(productUnits.size() <= unitIndex){
                unitView.setVisibility(View.GONE);
            }else{
                unitView.setVisibility(View.VISIBLE);
                ProductUnit productUnit = productUnits.get(unitIndex);
                if(SellGroupEntity_MPU.GROUP_TAG_SELL.equals(groupEntity.getSubTitle())) {
                    unitView.findViewById(R.id.linearLayout_PriceInfo).setVisibility(CM01_LesseeCM.isNeedShowRecommendedRetailPrice() ? View.VISIBLE : View.GONE);
                    ((TextView) unitView.findViewById(R.id.txvPriceInfo)).setText(R.string.label_text_SuggestionPrice);
                    ((TextView) unitView.findViewById(R.id.txvPrice)).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(productUnit.getSuggestionPrice())));
                    ((TextView) unitView.findViewById(R.id.txvUnit1)).setText(String.format("%s%s", mSellFragment.getString(R.string.text_yuan_slash), TextUtils.valueOfNoNull(productUnit.getProductUnit())));
                }else {
                    // Non-sell groups always show this block, because the owed count is the main
                    // figure there.
                    unitView.findViewById(R.id.linearLayout_PriceInfo).setVisibility(View.VISIBLE);
                    ((TextView) unitView.findViewById(R.id.txvPriceInfo)).setText(R.string.label_text_OweGoods);
                    ((TextView) unitView.findViewById(R.id.txvPrice)).setText(NumberUtils.getInt(productUnit.getProductPlanCount()));
                    ((TextView) unitView.findViewById(R.id.txvUnit1)).setText(TextUtils.valueOfNoNull(productUnit.getProductUnit()));
                }
            }
        }
    }
    /**
     * Shows the vehicle stock for each unit slot, read live from the stock presenter by SKU, stock
     * status and unit product id.
     */
    private void convertProductDetail_StockInfo(View[] units, OrderDetailProductEntity_MPU detailEntity) {
        List<ProductUnit> productUnits = detailEntity.getUnits();
        for (int unitIndex = 0, size = units.length; unitIndex < size; unitIndex++) {
            View unitView = units[unitIndex];
            if(productUnits.size() <= unitIndex){
                unitView.setVisibility(View.GONE);
            }else{
                ProductUnit productUnit = productUnits.get(unitIndex);
                unitView.setVisibility(View.VISIBLE);
                // When stock simulation is on, real stock numbers are hidden, though the slot
                // itself stays visible.
                unitView.findViewById(R.id.layoutStockInfo).setVisibility(CM01_LesseeCM.isEnableStockSimulate() ? View.GONE : View.VISIBLE);
                ((TextView) unitView.findViewById(R.id.txvCount)).setText(NumberUtils.getInt(StockOperationPresentation_MPU.getInstance().getCount(detailEntity.getSKU(), detailEntity.getStockStatus(), productUnit.getProductID())));
                ((TextView) unitView.findViewById(R.id.txvUnit2)).setText(TextUtils.valueOfNoNull(productUnit.getProductUnit()));
            }
        }
    }

    /**
     * Deletion differs by group: in the owe group the product row stays and only its counts are
     * returned to stock, while other groups remove the product entirely.
     */
    private void convertProductDetail_onDeleteClick(SellGroupEntity_MPU groupEntity, OrderDetailProductEntity_MPU detailEntity) {
        // Clearing the flag lets the use-type popup auto-open again on the next qualifying bind
        // after a delete.
        isUseTypeAutoShowOnce = false;
        // An owe-group product is expected to carry exactly one use-type row; any other count is
        // logged and nothing happens.
        if(SellGroupEntity_MPU.GROUP_TAG_OWE.equals(groupEntity.getSubTitle())){
            List<OrderUseTypeDetailProduct_MPU> useTypeDetails = detailEntity.getSubItems();
            if (useTypeDetails == null || useTypeDetails.size() != 1) {
                LogEx.e(TAG, "欠货组点击删除按钮时,理论上不会出现找不到UseTypeDetail的情况! size", useTypeDetails == null ? "[null]" : useTypeDetails.size());
                return;
            }
            final OrderUseTypeDetailProduct_MPU useTypeDetail = useTypeDetails.get(0);
            // A row that already has no count has been returned before, so a toast is shown
            // instead of a second confirmation.
            if(useTypeDetail.isHadNoCount())//说明已经被移除过一次了，不再弹窗
            {
                ToastEx.show(mSellFragment.getString(R.string.label_NotReallyReturnCount));
                return;
            }
            new AlertDialog.Builder(mContext).setTitle(R.string.label_warning_infomation)
                    .setMessage(String.format("%s ( %s ) %s",
                            mSellFragment.getString(R.string.label_IsDeleteGoodsMsg),
                            detailEntity.getSKUName(),
                            mSellFragment.getString(R.string.label_AlsoGoodCount)))
                    .setNegativeButton(R.string.label_cancel, null)
                    .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the stock count is restored; the row remains in the list and is
                            // redrawn by the posted refresh.
                            useTypeDetail.restoreStockCount();
                            notifyDataSetChangedSafety();
                        }
                    }).show();
        }
        else
        {
            // Non-owe groups ask for a plain confirmation before the product and all its children
            // are removed.
            new AlertDialog.Builder(mContext).setTitle(R.string.label_warning_infomation)
                    .setMessage(R.string.label_info_DeleteEnsure)
                    .setNegativeButton(R.string.label_cancel, null)
                    .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            convertProductDetail_onDeleteClick_DeleteIt(groupEntity, detailEntity);
                        }
                    }).show();
        }
    }

    /**
     * Removes one product and its use-type rows from the flat list and its group, returning their
     * counts to stock first.
     */
    private void convertProductDetail_onDeleteClick_DeleteIt(SellGroupEntity_MPU groupEntity, OrderDetailProductEntity_MPU detailEntity) {
        List<OrderUseTypeDetailProduct_MPU> subItems = detailEntity.getSubItems();
        if(subItems!=null && !subItems.isEmpty()){
            // Child rows live in the flat data too, so they must be removed there or they would
            // stay visible without a parent.
            getData().removeAll(subItems);
            // Stock is restored only when children exist, since the counts are held on the
            // use-type rows.
            detailEntity.restoreStockCount();
        }
        // The product is removed from both the flat list and its group so later parent-position
        // lookups stay consistent.
        getData().remove(detailEntity);
        groupEntity.removeSubItem(detailEntity);
        onOrderDetailProductDeleted(detailEntity);
        notifyDataSetChangedSafety();
    }
    /**
     * Removes every product of a group with the same steps as a single delete, calling the
     * subclass once per product.
     */
    public void convertProductDetail_onDeleteClick_DeleteItAll(SellGroupEntity_MPU groupEntity){
        if(groupEntity.getSubItems()==null || groupEntity.getSubItems().isEmpty()) return;
        // Iterates a copy because removeSubItem shrinks the group's own child list during the
        // loop.
        for(OrderDetailProductEntity_MPU detailEntity:new ArrayList<>(groupEntity.getSubItems())) {
            List<OrderUseTypeDetailProduct_MPU> subItems = detailEntity.getSubItems();
            if(subItems!=null && !subItems.isEmpty()){
                getData().removeAll(subItems);
                detailEntity.restoreStockCount();
            }
            getData().remove(detailEntity);
            groupEntity.removeSubItem(detailEntity);
            onOrderDetailProductDeleted(detailEntity);
        }
        // Refreshes at once rather than through a post, unlike the single-product delete.
        notifyDataSetChanged();
    }

    /**
     * Called once for each product removed, after it has left both the flat list and its group.
     */
    protected abstract void onOrderDetailProductDeleted(OrderDetailProductEntity_MPU detailEntity);

    /**
     * Ensures the use-type popup auto-opens at most once until a delete resets it; shared across
     * all rows of this adapter.
     */
    private boolean isUseTypeAutoShowOnce = false;
    /**
     * Binds the modify button that opens the use-type popup; ticking a type adds a use-type row
     * and unticking removes it.
     */
    private void convertProductDetail_UseType(BaseViewHolder holder, final SellGroupEntity_MPU groupEntity, final OrderDetailProductEntity_MPU detailEntity) {
        //非"销售"组隐藏"修改用途"按钮
        final ImageView ivModify = holder.getView(R.id.ivModify);
        // INVISIBLE rather than GONE keeps the row layout the same width outside the sell group.
        ivModify.setVisibility(SellGroupEntity_MPU.GROUP_TAG_SELL.equals(groupEntity.getSubTitle()) ? View.VISIBLE : View.INVISIBLE);
        ivModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View anchor) {
                // The popup needs a host activity; if the fragment has been detached the click
                // does nothing.
                if(mSellFragment.getActivity()==null){return;}
                // The popup gets every configured use type, with the types this product already
                // has pre-checked.
                final VehicleOrderUseTypePopupWindow popupWindow = new VehicleOrderUseTypePopupWindow(anchor, mSellFragment.getActivity(), getHadUseTypeList(detailEntity));
                popupWindow.setUseTypeChangeListener(new VehicleOrderUseTypePopupWindow.UseTypeChangeListener() {
                    @Override
                    public void useTypeChange(final CompoundButton compoundButton, final boolean isChecked) {
                        // The popup closes on the first toggle, so each opening changes at most
                        // one use type.
                        popupWindow.close();
                        final String useTypeKey = (String)compoundButton.getTag();
                        // The button's tag carries the use-type key set by the popup for that
                        // entry.
                        if(isChecked)
                        {
                            // The new row takes its name from the cached map and its pricing
                            // context from the fragment's customer group.
                            final OrderUseTypeDetailProduct_MPU newUseTypeDetail = OrderUseTypeDetailProduct_MPU.newInstance(useTypeKey,
                                    getUseTypeKeyAndNameMap().get(useTypeKey),
                                    detailEntity,
                                    mSellFragment.getProductPriceCustomerGroupdIdFinal());
                            // Inserted at index 0, so the newest use type appears first under the
                            // product.
                            detailEntity.addSubItem(0,newUseTypeDetail);
                            // An expanded product must be collapsed and expanded again so the new
                            // child enters the flat list. The position is looked up now because
                            // rows above may have moved since bind time.
                            final int pos = getData().indexOf(detailEntity);
                            if(detailEntity.isExpanded() && pos!=-1)
                            {
                                collapse(pos,false,false);
                                expandAll(pos, false,false);
                            }
                            notifyDataSetChangedSafety();
                        }
                        else
                        {
                            // Unticking removes the existing row with that key and returns its
                            // count to stock.
                            deleteUseTypeDetail(detailEntity,useTypeKey);
                        }
                    }
                });
            }
        });
        // Auto-open fires only for a visible button, when the tenant enables it and it has not
        // fired yet.
        if(ivModify.getVisibility()==View.VISIBLE&&CM01_LesseeCM.isEnableUseTypeAutoShowOnce()&&!isUseTypeAutoShowOnce)
        {
            // The flag is set before posting, so other rows bound within the 500 ms delay do not
            // queue their own clicks.
            isUseTypeAutoShowOnce = true;
            //首次自动弹出用途选择
            ivModify.postDelayed(ivModify::performClick,500);
        }
    }

    /**
     * Binds a use-type row; it walks up the flat list to find its product, then that product's
     * group.
     */
    private void convertUseTypeDetail(BaseViewHolder holder,final MultiItemEntity productDetailEntity) {
        final OrderUseTypeDetailProduct_MPU useTypeDetail = (OrderUseTypeDetailProduct_MPU)productDetailEntity;
        // getParentPosition is used twice: first to reach the product from the use-type row, then
        // the group from the product.
        final OrderDetailProductEntity_MPU detailEntity = (OrderDetailProductEntity_MPU)getItem(getParentPosition(productDetailEntity));
        SellGroupEntity_MPU groupEntity =(SellGroupEntity_MPU) getItem(getParentPosition(detailEntity));

        // The top line is hidden for the first use-type row directly under its product.
        holder.setVisible(R.id.topLine,holder.getAdapterPosition()!=(getParentPosition(productDetailEntity)+1));

        //用途
        convertUseTypeDetail_UseType(holder,useTypeDetail,detailEntity,groupEntity);

        //3个单位
        convertUseTypeDetail_Units(holder, useTypeDetail, detailEntity, groupEntity);

        //备注
        convertUseTypeDetail_Remark(holder, useTypeDetail);
    }

    /**
     * Binds the remark box, shown only when the tenant setting asks for remarks on sell details.
     */
    private void convertUseTypeDetail_Remark(BaseViewHolder holder, OrderUseTypeDetailProduct_MPU useTypeDetail) {
        if(!CM01_LesseeCM.isNeedShowRemark4SellDetail())
        {
            holder.getView(R.id.layoutRemark).setVisibility(View.GONE);
            return;
        }
        holder.getView(R.id.layoutRemark).setVisibility(View.VISIBLE);
        final TextView txtRemark = (TextView) holder.getView(R.id.etRemark);
        // The active watcher is kept in the view's tag so a recycled view can drop it; otherwise
        // setting this row's text would write into the previously bound row's remark.
        TextWatcher oldRemarkListener = (TextWatcher )txtRemark.getTag();
        if(oldRemarkListener!=null){
            txtRemark.removeTextChangedListener(oldRemarkListener);
        }
        // The old watcher is removed before this setText, so loading the text does not echo back
        // into the entity.
        txtRemark.setText(useTypeDetail.getRemark());
        TextWatcher remarkListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                useTypeDetail.setRemark(s.toString());
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void afterTextChanged(Editable s) {}
        };
        // Each remark keystroke saves straight into the use-type entity; there is no separate
        // commit step.
        txtRemark.setTag(remarkListener);
        txtRemark.addTextChangedListener(remarkListener);
    }

    /**
     * Shows up to three unit slots for a use-type row; a row with one unit binds slot 0 and hides
     * slots 1 and 2.
     */
    private void convertUseTypeDetail_Units(final BaseViewHolder holder, final OrderUseTypeDetailProduct_MPU useTypeDetail, OrderDetailProductEntity_MPU detailEntity, SellGroupEntity_MPU groupEntity) {
        final View[] units = new View[]{
                holder.getView(R.id.layoutProductUnit0),
                holder.getView(R.id.layoutProductUnit1),
                holder.getView(R.id.layoutProductUnit2),
        };
        for(int unitDataIndex=0;unitDataIndex<units.length;unitDataIndex++) {
            View unit = units[unitDataIndex];
            // Each slot is bound before being made visible, so it never shows values left from a
            // recycled row.
            if(useTypeDetail.getUnits().size() > unitDataIndex){
                convertUseTypeDetail_Unit(holder, unit, detailEntity,groupEntity,useTypeDetail, useTypeDetail.getUnits().get(unitDataIndex));
                unit.setVisibility(View.VISIBLE);
            }else{
                unit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one unit's price, optional cost and profit, and count editor; every listener writes
     * directly into the unit.
     */
    private void convertUseTypeDetail_Unit(final BaseViewHolder holder, final View view, OrderDetailProductEntity_MPU detailEntity, SellGroupEntity_MPU groupEntity, final OrderUseTypeDetailProduct_MPU useTypeDetail, final ProductUnit unit) {
        ((TextView)view.findViewById(R.id.txvUnit)).setText(String.format("%s:",TextUtils.valueOfNoNull(unit.getProductUnit())));

        ((TextView)view.findViewById(R.id.txvLabel1)).setText("售价:");
        // Price limits apply only when the unit has them enabled, the row has a valid non-gift
        // price, and it is not a special-price type that skips control.
        PriceEditView edtPrice = (PriceEditView)view.findViewById(R.id.edtPrice);
        edtPrice.setEnablePriceLimit(unit.isEnablePriceLimits() && useTypeDetail.isHadValidPriceAndNotGiftType() && useTypeDetail.isNotTeJiaAndNeedCtrlPrice());//是否进行限价控制
        // Missing min or max prices fall back to 0 through obj2double.
        edtPrice.setMaxPrice(Utils.obj2double(unit.getMaxPrice(), 0));
        edtPrice.setMinPrice(Utils.obj2double(unit.getMinPrice(), 0));
        edtPrice.setProductName(unit.getProductName());
        // Rewritten on each bind so the listener always targets the unit now shown in this
        // recycled view.
        edtPrice.setOnPriceChangeListener(new PriceEditView.onPriceChangeListener() {
            @Override
            public void onPriceChanged(final double newPrice) {
                unit.setProductPrice(NumberUtils.getPrice(newPrice));
                ((TextView) view.findViewById(R.id.txvInfo3)).setText(convertUseTypeDetail_Unit_getProfit(unit));
                // All rows except this one are refreshed, so the price field the user is typing in
                // keeps focus and cursor.
                notifyDataSetChangedExceptMe(holder.getAdapterPosition());
            }
        });
        // Gift rows, or rows without a valid price, show 0 and are locked; the NoNotify setter
        // keeps binding from firing the price listener.
        if (useTypeDetail.isHadValidPriceAndNotGiftType()) {
            edtPrice.setEnabled(true);
            edtPrice.setPriceTextNoNotify(NumberUtils.getPrice(TextUtils.valueOfNoNull(unit.getProductPrice())));
        }else{
            edtPrice.setPriceTextNoNotify("0");
            edtPrice.setEnabled(false);
        }
        // Cost price and profit appear only in builds with this flag; the cost has no lower limit
        // but shares the sale price's maximum.
        if(BuildConfig.IS_DEV_FOR_JMLMF){
            //成本价
            view.findViewById(R.id.layoutInfo2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txvLabel2)).setText("成本:");
            PriceEditView edtPrice2 = (PriceEditView) view.findViewById(R.id.edtPrice2);
            edtPrice2.setEnablePriceLimit(unit.isEnablePriceLimits() && useTypeDetail.isHadValidPriceAndNotGiftType() && useTypeDetail.isNotTeJiaAndNeedCtrlPrice());//是否进行限价控制
            edtPrice2.setMaxPrice(Utils.obj2double(unit.getMaxPrice(), 0));
            edtPrice2.setMinPrice(0);
            edtPrice2.setProductName(unit.getProductName());
            edtPrice2.setOnPriceChangeListener(new PriceEditView.onPriceChangeListener() {
                @Override
                public void onPriceChanged(final double newPrice) {
                    unit.setCostPrice(NumberUtils.getPrice(newPrice));
                    ((TextView) view.findViewById(R.id.txvInfo3)).setText(convertUseTypeDetail_Unit_getProfit(unit));
                    notifyDataSetChangedExceptMe(holder.getAdapterPosition());
                }
            });
            if (useTypeDetail.isHadValidPriceAndNotGiftType()) {
                edtPrice2.setEnabled(true);
                edtPrice2.setPriceTextNoNotify(NumberUtils.getPrice(TextUtils.valueOfNoNull(unit.getCostPrice())));
            } else {
                edtPrice2.setPriceTextNoNotify("0");
                edtPrice2.setEnabled(false);
            }
        }

        // Profit is shown in that build variant only and is recomputed by both price listeners as
        // they change.
        if(BuildConfig.IS_DEV_FOR_JMLMF){
            view.findViewById(R.id.layoutInfo3).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txvLabel3)).setText("利润:");
            ((TextView) view.findViewById(R.id.txvInfo3)).setText(convertUseTypeDetail_Unit_getProfit(unit));
        }

        // Listeners are cleared before setting the count; otherwise loading the stored value would
        // run the stock check and change stock use during binding.
        final EditTextEx2 edtCount = (EditTextEx2) view.findViewById(R.id.edtCount);
        // The tag is a key built from product, status and use type, giving each count field a
        // stable identity per row.
        edtCount.setTag(OrderUseTypeDetailProduct_MPU.getPidStatusUseTypeAsKey(useTypeDetail));
        edtCount.clearAllTextChangedListener();
        edtCount.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(unit.getProductCount())));
        edtCount.addTextChangedListener(convertUseTypeDetail_getCountTextWatcher(holder, detailEntity, groupEntity, useTypeDetail, unit, edtCount));
        // On gaining focus a zero or unparsable count is cleared so the user can type a new one
        // without deleting the 0 first.
        edtCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                final EditTextEx2 editText = (EditTextEx2) v;
                if (Utils.obj2int(editText.getText().toString().trim(), 0) == 0) {
                    editText.setText("");
                }
            }
        });

        // Minus never goes below 0; setting the text triggers the count watcher, which does the
        // stock check.
        view.findViewById(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The keyboard and focus are cleared first so any field being typed in elsewhere
                // in the row lets go before the count changes.
                SoftKeyboardUtils.hideAndClearFocus(mContext, holder.getConvertView());
                int count = Utils.obj2int(edtCount, 0);
                if (count > 0) {
                    edtCount.setText(String.valueOf(count - 1));
                    edtCount.setSelection(edtCount.getText().toString().length());
                }
            }
        });


        // Plus has no upper bound here; the count watcher rejects a value that stock or the owed
        // limit cannot cover.
        view.findViewById(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SoftKeyboardUtils.hideAndClearFocus(mContext, holder.getConvertView());
                int count = Utils.obj2int(edtCount, 0);
                edtCount.setText(String.valueOf(count + 1));
                edtCount.setSelection(edtCount.getText().toString().length());
            }
        });
    }

    /**
     * Profit is sale price minus cost price, formatted as a price: 12.50 sold against 10.00 cost
     * gives 2.50.
     */
    private CharSequence convertUseTypeDetail_Unit_getProfit(ProductUnit unit) {
        return NumberUtils.getPrice(MathUtils.subtract(unit.getProductPrice(), unit.getCostPrice()));
    }

    /**
     * Builds the count watcher: each change is checked against stock and, outside the sell group,
     * against the planned owed count.
     */
    private TextWatcher convertUseTypeDetail_getCountTextWatcher(final BaseViewHolder holder, final OrderDetailProductEntity_MPU detailEntity, final SellGroupEntity_MPU groupEntity, final OrderUseTypeDetailProduct_MPU useTypeDetail, final ProductUnit unit, final EditTextEx2 edtCount) {
        return new TextWatcher() {
            // Asks the stock presenter to move usage from the unit's current count to the new one;
            // only on success is the new count saved to the unit.
            private void checkProductStock(int newCount) {
                if (StockOperationPresentation_MPU.getInstance().changeUseCount(useTypeDetail.getSKU(), useTypeDetail.getStockStatus(), unit.getProductID(), unit.getProductCountAsInt(), newCount)) {
                    unit.setProductCount(String.valueOf(newCount));
                } else {
                    // On refusal the stored count is put back with listeners detached, so the
                    // revert does not re-enter this check; the same watcher is then reattached.
                    edtCount.clearAllTextChangedListener();
                    edtCount.setText(unit.getProductCount());
                    edtCount.setSelection(edtCount.getText().toString().length());
                    edtCount.addTextChangedListener(this);
                    ToastEx.show(mSellFragment.getString(R.string.label_InputOweGoodCountMore));
                }
                // Other rows are refreshed and this row's one-line info text is rebuilt in place
                // so stock figures stay current without rebinding the edited field.
                notifyDataSetChangedExceptMe(holder.getAdapterPosition());
                ((TextView) holder.getView(R.id.txvInfo)).setText(
                        CM01_LesseeCM.getProductOtherInfoDisplayMode4Sell() != 2 ?
                        null : showProductInfoAsOneLineTextBesideUseType(useTypeDetail,detailEntity,groupEntity));
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Empty or non-numeric text counts as 0, which releases this unit's stock use.
                int newCount = Utils.obj2int(s.toString(), 0);
                // Sell rows are limited only by stock; owed rows must also stay within the planned
                // count, so a plan of 5 accepts 5 but reverts an entry of 6.
                if (SellGroupEntity_MPU.GROUP_TAG_SELL.equals(groupEntity.getSubTitle())) {
                    checkProductStock(newCount);
                } else {
                    //欠货数量不能超过计划数量
                    if (Utils.obj2int(unit.getProductPlanCount(), 0) >= newCount) {
                        checkProductStock(newCount);
                    } else {
                        edtCount.clearAllTextChangedListener();
                        edtCount.setText(unit.getProductCount());
                        edtCount.setSelection(edtCount.getText().toString().length());
                        edtCount.addTextChangedListener(this);
                        ToastEx.show(mSellFragment.getString(R.string.label_info_ExceedGuantityGoods));
                    }
                }
            }
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
        };
    }

    /**
     * Binds the use-type label, styled by key; in the sell group tapping it offers to delete that
     * use-type row.
     */
    private void convertUseTypeDetail_UseType(BaseViewHolder holder,final OrderUseTypeDetailProduct_MPU useTypeEntity, final OrderDetailProductEntity_MPU detailEntity, final SellGroupEntity_MPU groupEntity) {
        final TextView tvUseType  = (TextView)holder.getView(R.id.tvUseType);
        C042.setTextViewStyleByUseTypeKey(mContext,tvUseType,useTypeEntity.getUseTypeKey());
        // The click listener is cleared first because a recycled view may carry one from a
        // sell-group row.
        tvUseType.setOnClickListener(null);
        // Only sell-group rows can drop a use type from the label; other groups keep the label
        // read-only.
        if(SellGroupEntity_MPU.GROUP_TAG_SELL.equals(groupEntity.getSubTitle())) {
            tvUseType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.label_warning_infomation)
                            .setMessage(R.string.label_info_DeleteEnsure)
                            .setNegativeButton(R.string.label_cancel, null)
                            .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteUseTypeDetail(detailEntity, useTypeEntity.getUseTypeKey());
                                }
                            }).show();
                }
            });
        }

        ((TextView) holder.getView(R.id.txvInfo)).setText(
                CM01_LesseeCM.getProductOtherInfoDisplayMode4Sell() != 2 ?
                        null : showProductInfoAsOneLineTextBesideUseType(useTypeEntity,detailEntity,groupEntity));
    }

    /**
     * Deletes the first child whose use-type key matches, returning its count to stock; if no key
     * matches nothing changes.
     */
    private void deleteUseTypeDetail(OrderDetailProductEntity_MPU detailEntity, final String useTypeKey) {
        List<OrderUseTypeDetailProduct_MPU> useTypeDetails = detailEntity.getSubItems();
        if(useTypeDetails!=null && useTypeDetails.size()>0){
            for(OrderUseTypeDetailProduct_MPU item:useTypeDetails){
                // The framework's TextUtils.equals treats two nulls as equal, so a null key
                // matches a child with a null key.
                if(android.text.TextUtils.equals(useTypeKey,item.getUseTypeKey())){
                    item.restoreStockCount();
                    detailEntity.removeSubItem(item);
                    getData().remove(item);
                    notifyDataSetChangedSafety();
                    return;
                }
            }
        }
    }

    /**
     * Returns every configured use type, marking those the product already has, for use as the
     * popup's checkbox state.
     */
    private List<UseTypeEntity> getHadUseTypeList(OrderDetailProductEntity_MPU detailEntity){
        List<String> hadUseTypeKeyList = new ArrayList<>();
        List<OrderUseTypeDetailProduct_MPU> useTypeDetails = detailEntity.getSubItems();
        if(useTypeDetails!=null && useTypeDetails.size()>0){
            for(OrderUseTypeDetailProduct_MPU item:useTypeDetails){
                hadUseTypeKeyList.add(item.getUseTypeKey());
            }
        }
        // Order follows the cached HashMap's iteration, not the order of the tenant's key list.
        List<UseTypeEntity> allList = new ArrayList<>();
        for(Map.Entry<String,String> usetype:getUseTypeKeyAndNameMap().entrySet()){
            UseTypeEntity entity = new UseTypeEntity();
            entity.setChecked(hadUseTypeKeyList.contains(usetype.getKey()));
            entity.setUseType(usetype.getValue());
            entity.setUseTypeKey(usetype.getKey());
            allList.add(entity);
        }
        return allList;
    }

    /**
     * Fills the key-to-name map from the tenant's sell use-type keys on first use and reuses it
     * afterwards.
     */
    private Map<String,String> getUseTypeKeyAndNameMap(){
        // An empty config leaves the map empty, so the lookup is retried on each call.
        if(mUseTypeMap.isEmpty()){
            for(String useTypeKey:CM01_LesseeCM.getUseTypeKeyList4Sell()){
                mUseTypeMap.put(useTypeKey, C042.getUseTypeLongName(useTypeKey));
            }
        }
        return mUseTypeMap;
    }


    /**
     * Set when the adapter is attached; used only to skip partial refreshes before attachment.
     */
    private RecyclerView mRecyclerView;

    /**
     * Posts a refresh of every row except meIndex: with 10 rows and meIndex 3 it refreshes rows 0
     * to 2 and then 4 to 9.
     */
    protected void notifyDataSetChangedExceptMe(final int meIndex) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // A -1 position means the row has already left the adapter, so nothing is
                // refreshed.
                if(mRecyclerView!=null && meIndex!=-1) {
                    //局部刷新,除去当前正在修改的EditText
                    notifyItemRangeChanged(0, meIndex);
                    // At meIndex 0 the first range is empty, and at the last row the second range
                    // is empty.
                    notifyItemRangeChanged(meIndex + 1, getItemCount() - (meIndex + 1));
                }
            }
        });
    }

    /**
     * The RecyclerView is stored before the base adapter handles the attachment.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The full refresh is deferred to a later message on the calling thread's looper, so it does
     * not run inside the current click, bind or text callback.
     */
    protected void notifyDataSetChangedSafety() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                    notifyDataSetChanged();
            }
        });
    }

    /**
     * Log tag used when an owe-group product does not have exactly one use-type row.
     */
    private static final String TAG = SellAdapter_MPU.class.getSimpleName();

    /**
     * Display mode 1 shows per-unit price, stock and AI figures under the product and moves the
     * delete action into that list; any other mode hides the list and keeps the row's own delete
     * icon.
     */
    private void showProductInfoAsList(BaseViewHolder holder, final SellGroupEntity_MPU groupEntity, final OrderDetailProductEntity_MPU detailEntity) {
        if(CM01_LesseeCM.getProductOtherInfoDisplayMode4Sell()!=1) {
            holder.getView(R.id.layoutInfo1).setVisibility(View.GONE);
            holder.getView(R.id.imgDelete).setVisibility(View.VISIBLE);
            return;
        }else{
            holder.getView(R.id.layoutInfo1).setVisibility(View.VISIBLE);
            holder.getView(R.id.imgDelete).setVisibility(View.GONE);
        }

        // The same three slot views are passed to all three binders, each filling its own part of
        // every slot.
        final View[] units = new View[]{
                holder.getView(R.id.layoutProductUnit0),
                holder.getView(R.id.layoutProductUnit1),
                holder.getView(R.id.layoutProductUnit2),
        };

        convertProductDetail_ProductInfo(units, groupEntity, detailEntity);
        convertProductDetail_StockInfo(units, detailEntity);
        convertProductDetail_AiInfo(units, detailEntity);
        // In list mode this inner delete icon replaces the hidden one and runs the same delete
        // flow.
        holder.getView(R.id.ivDelete).setOnClickListener((thisView) -> convertProductDetail_onDeleteClick(groupEntity,detailEntity));
    }

    /**
     * Builds the one-line HTML summary shown beside a use-type row in display mode 2: stock per
     * unit, then the price or owed section, then optional AI counts.
     */
    private CharSequence showProductInfoAsOneLineTextBesideUseType(final OrderUseTypeDetailProduct_MPU useTypeEntity, final OrderDetailProductEntity_MPU detailEntity,final SellGroupEntity_MPU groupEntity) {
        // Suggested prices appear only for valid non-gift rows and only when the tenant shows
        // recommended retail prices.
        boolean showPriceInfo = useTypeEntity.isHadValidPriceAndNotGiftType() && CM01_LesseeCM.isNeedShowRecommendedRetailPrice();
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=\"#787878\">");
        // The sell group's label appears only when prices show; other groups always get the owed
        // label.
        sb.append(SellGroupEntity_MPU.GROUP_TAG_SELL.equals(groupEntity.getSubTitle()) ?
                (showPriceInfo ? TextUtils.getString(R.string.label_text_SuggestionPrice) : "")
                :TextUtils.getString(R.string.label_text_OweGoods));
        sb.append("</font>");

        StringBuilder sbForAi = new StringBuilder();
        boolean isShowAi =  detailEntity.isHadAiOcrCount();

        // The stock section is built separately so it can be placed first or dropped entirely.
        StringBuilder sbForStock = new StringBuilder();
        sbForStock.append("<font color=\"#787878\">");
        sbForStock.append("车存").append(":");
        sbForStock.append("</font>");

        // The AI label is added once, before the loop appends each unit's count.
        if (isShowAi){
            sbForAi .append("<font color=\"red\">");
            sbForAi.append("AI");
            sbForAi.append("</font>");

            sbForAi.append("<font color=\"#787878\">");
            sbForAi.append("数量").append(":");
            sbForAi.append("</font>");
        }

        List<ProductUnit> productUnits = detailEntity.getUnits();
        // Every unit is visited, so with units box and bottle the text can read stock 3 box 12
        // bottle.
        for (int unitDataIndex=0;unitDataIndex<productUnits.size();unitDataIndex++) {
            ProductUnit productUnit = productUnits.get(unitDataIndex);

            // 车存
            final int count = StockOperationPresentation_MPU.getInstance().getCount(detailEntity.getSKU(), detailEntity.getStockStatus(), productUnit.getProductID());
            // Units with zero stock are left out, so stock of 3 boxes and 0 bottles shows only 3
            // box.
            if (count != 0)
            {
                sbForStock.append("<font color=\"#323232\">");
                sbForStock.append(NumberUtils.getInt(count));
                sbForStock.append("</font>");

                sbForStock.append("<font color=\"#787878\">");
                sbForStock.append(TextUtils.valueOfNoNull(productUnit.getProductUnit()));
                sbForStock.append("</font>");
            }

            // 金额
            if(SellGroupEntity_MPU.GROUP_TAG_SELL.equals(groupEntity.getSubTitle()))
            {
                // Each unit's suggested price is followed by the yuan label.
                if(showPriceInfo)
                {
                    sb.append("<font color=\"#323232\">");
                    sb.append(NumberUtils.getPrice(productUnit.getSuggestionPrice()));
                    sb.append("</font>");

                    sb.append("<font color=\"#787878\">");
                    sb.append("元");
                    sb.append("</font>");
                }

                // 开单时展示对应单位的 AI 数量
                if (isShowAi){
                    // AI counts are listed per unit only in the sell group, looked up by unit
                    // product id.
                    sbForAi.append("<font color=\"#323232\">");
                    sbForAi.append(NumberUtils.getInt(detailEntity.getProductUnitIdAndAiOcrCount(productUnit.getProductID())));
                    sbForAi.append("</font>");

                    sbForAi.append("<font color=\"#787878\">");
                    sbForAi.append(TextUtils.valueOfNoNull(productUnit.getProductUnit()));
                    sbForAi.append("</font>");
                }
            }
            else
            {
                //欠货数量
                sb.append("<font color=\"#323232\">");
                // Outside the sell group each unit shows its planned owed count with its unit
                // name.
                sb.append(NumberUtils.getInt(productUnit.getProductPlanCount()));
                sb.append("</font>");

                sb.append("<font color=\"#787878\">");
                sb.append(TextUtils.valueOfNoNull(productUnit.getProductUnit()));
                sb.append("</font>");
            }
        }

        // AI figures join the main text only when enabled.
        if (isShowAi && sbForAi.length() > 0){
            if (sb.length() > 0){
                sb.append("　"); //全角空格, 主要用于区别 多单位 和 多 AI值
            }
            sb.append(sbForAi);
        }

        // With stock simulation on, real stock is not shown, so only the price or owed and AI text
        // is returned.
        if(CM01_LesseeCM.isEnableStockSimulate())
        {
            // Html.fromHtml turns the font tags into coloured spans for the TextView.
            return Html.fromHtml(sb.toString());
        }
        else
        {
            sbForStock.append("　"); //全角空格分隔车存与后面的信息
            sbForStock.append(sb);
            return Html.fromHtml(sbForStock.toString());
        }
    }
}
