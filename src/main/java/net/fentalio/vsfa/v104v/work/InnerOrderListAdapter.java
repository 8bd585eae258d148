/*
 * Shows one row per product with a stock-status badge, big-unit and small-unit prices, and a
 * nested NestFullListView of that product's use-type entries. Each nested list is backed by
 * item.getSubItems() together with allProductMap, whose keys join product ID, stock status and
 * use-type key. The modify button opens a popup listing every use type from mUseTypeMap, checked
 * when the map holds its key. Toggling a use type adds or removes the entry in both the map and
 * the sub-item list. Total-amount requests from nested adapters come through this adapter and go
 * on to the outer listener, as do confirmed product deletions.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v003v.component.UseTypeEntity;
import net.fentalio.vsfa.v003v.component.VehicleOrderUseTypePopupWindow;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class InnerOrderListAdapter extends BaseAdapterEx3<OrderDetailProductEntity> implements InnerModifyUserTypeListAdapter.InnerModifyUserTypeListListener{
    /**
     * Maps use-type key to its display name. getUseTypeList uses the keys as popup keys and the
     * values as popup labels.
     */
    private Map<String,String> mUseTypeMap;
    /**
     * Shared with the caller and the nested adapters. Keys are productID + stock status (through
     * valueOfNoNull) + use-type key, and the same concatenation is used in every place this file
     * reads or writes the map.
     */
    private Map<String,OrderUseTypeDetailProduct> allProductMap;
    private InnerOrderListListener listener;
    private Activity context;
    private boolean isNeedCheckPrice = true;
    private boolean isShowPromotion;
    /**
     * Set in getView just before super.getView, so convertView can tell which row it is binding.
     */
    private int currentPosition = 0;
    public InnerOrderListAdapter(Map<String, OrderUseTypeDetailProduct> allProductMap,Activity context, List<OrderDetailProductEntity> datas,Map<String,String> useTypeMap,boolean isShowPromotion) {
        super(context, R.layout.vehicle_order_fragment_list_item_new, datas);
        this.allProductMap = allProductMap;
        this.context = context;
        this.mUseTypeMap = useTypeMap;
        this.isShowPromotion=isShowPromotion;
    }

    @Override
    public void convertView(ViewHolder viewHolder, final OrderDetailProductEntity item) {
        final NestFullListView UseTypeList = viewHolder.getView(R.id.lvUesrType);
        // A recycled row may still hold the previous product's nested adapter. It is dropped and
        // the list refreshed before a new adapter is set further down.
        if(UseTypeList.mAdapter !=null) {
            UseTypeList.mAdapter=null;
        }
        UseTypeList.updateUI();
        // The first product row hides its separator line.
        if(currentPosition ==0){
            viewHolder.getView(R.id.middleline).setVisibility(View.GONE);
        }else {
            viewHolder.getView(R.id.middleline).setVisibility(View.VISIBLE);
        }
        final TextView productNameView=(TextView) viewHolder.getView(R.id.tvProductName);
        productNameView.setText(TextUtils.valueOfNoNull(item.getProductName()));
        productNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the product name toggles the nested use-type list between visible and
                // gone.
                if(UseTypeList.getVisibility()==View.VISIBLE){UseTypeList.setVisibility(View.GONE);}
                else{ UseTypeList.setVisibility(View.VISIBLE);}
            }
        });
        View tvProductPromotion=viewHolder.getView(R.id.tvProductPromotion);
        // The promotion button starts hidden. It is shown only when promotion content is not blank
        // and promotions are enabled.
        tvProductPromotion.setVisibility(View.GONE);
        tvProductPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageUtils.showOkMessageBox(context,(TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductName())?"":item.getProductName()),(TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent())?"":item.getPromotionContent()));
            }
        });
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent()) && isShowPromotion) viewHolder.getView(R.id.tvProductPromotion).setVisibility(View.VISIBLE);
         TextView textView = viewHolder.getTextView(R.id.tvProductStatus);
        textView.setVisibility(View.VISIBLE);
        // Each known status code sets the badge's background level and label. For example, "03"
        // gives level 3 and the text_Advent string. Any other value hides the badge.
        switch (TextUtils.valueOfNoNull(item.getStockSatus())){
            case "01":
                textView.getBackground().setLevel(1);
                textView.setText(context.getString(R.string.text_normal));
                break;
            case "02":
                textView.getBackground().setLevel(2);
                textView.setText(context.getString(R.string.text_damaged));
                break;
            case "03":
                textView.getBackground().setLevel(3);
                textView.setText(context.getString(R.string.text_Advent));
                break;
            case "04":
                textView.getBackground().setLevel(4);
                textView.setText(context.getString(R.string.text_overdue));
                break;
            default:
                textView.setVisibility(View.GONE);
                break;
        }
        // Both stock layouts are set invisible, not gone, so they still take up their space.
        viewHolder.getView(R.id.layoutBigStock).setVisibility(View.INVISIBLE);
        viewHolder.getView(R.id.layoutSmallStock).setVisibility(View.INVISIBLE);
        String smallPrice;
        viewHolder.getView(R.id.layoutBigProduct).setVisibility(View.VISIBLE);
        // The big-unit price block is hidden when the product has no big product ID.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(item.getBigProductID())) {
            viewHolder.getView(R.id.layoutBigProduct).setVisibility(View.GONE);
        }
        // smallPrice is reused as a scratch string for the big-unit values as well.
        smallPrice = NumberUtils.getPrice(TextUtils.valueOfNoNull(item.getBigStandardPrice()));
        ((TextView) viewHolder.getView(R.id.tvBigStandardPrice)).setText(smallPrice);
        // The unit label is the text_yuan_slash string followed by the unit name.
        smallPrice =  context.getString(R.string.text_yuan_slash) + TextUtils.valueOfNoNull(item.getBigUnit());
        TextView smallUnitPrice = (TextView) viewHolder.getView(R.id.tvBigUnitPrice);
        smallUnitPrice.setVisibility(View.VISIBLE);
        smallUnitPrice.setText(smallPrice);
        smallPrice = NumberUtils.getPrice(TextUtils.valueOfNoNull(item.getStandardPrice()));
        ((TextView)viewHolder.getView(R.id.tvSmallStandardPrice)).setText(smallPrice);
        smallPrice =  context.getString(R.string.text_yuan_slash) + TextUtils.valueOfNoNull(item.getUnit());
        smallUnitPrice = (TextView) viewHolder.getView(R.id.tvSmallUnitPrice);
        smallUnitPrice.setVisibility(View.VISIBLE);
        smallUnitPrice.setText(smallPrice);
        // A new nested adapter is built on every bind. It is given the shared map and the item's
        // own sub-item list, so its edits and deletions change this product directly.
        InnerModifyUserTypeListAdapter adapter = new InnerModifyUserTypeListAdapter(context,allProductMap,item.getSubItems(), UseTypeList);
        adapter.setOnInnerModifyUserTypeListListener(this);
        // The price-check flag is copied at bind time, so changing it later affects only rows
        // bound afterwards.
        adapter.setNeedCheckPrice(isNeedCheckPrice());
        UseTypeList.setAdapter(adapter);
        viewHolder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product is passed to the outer listener only after the user confirms.
                new AlertDialog.Builder(context).setTitle(R.string.label_warning_infomation)
                        .setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.deleteProduct(item);
                                }
                            }
                        }).show();
            }
        });
        ((ImageView)viewHolder.getView(R.id.ivModify)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The option list is rebuilt from the map on each click, so checked states match
                // the current entries.
                VehicleOrderUseTypePopupWindow useTypePopupWindow = new VehicleOrderUseTypePopupWindow(view,context,getUseTypeList(item));
                useTypePopupWindow.setUseTypeChangeListener(new VehicleOrderUseTypePopupWindow.UseTypeChangeListener() {
                    @Override
                    public void useTypeChange(CompoundButton buttonView, boolean isChecked) {
                        // The button's tag carries the use-type key. Whether to add or remove is
                        // decided by the map, and isChecked is not read.
                        String useType = (String) buttonView.getTag();
                        if (allProductMap.containsKey(item.getProductID() + TextUtils.valueOfNoNull(item.getStockSatus()) + useType)) {
                            // Removing a use type drops its entry from both the sub-item list and
                            // the map, then refreshes the nested list and totals.
                            item.getSubItems().remove(allProductMap.get(item.getProductID() + TextUtils.valueOfNoNull(item.getStockSatus()) + useType));
                            allProductMap.remove(item.getProductID() + TextUtils.valueOfNoNull(item.getStockSatus()) + useType);
                            UseTypeList.updateUI();
                            if (listener != null) {
                                listener.totalOrderAmount();
                            }

                        } else {
                            // The new entry takes its display name from mUseTypeMap and is
                            // inserted at index 0, so it appears first in the nested list.
                            OrderUseTypeDetailProduct entity = OrderUseTypeDetailProduct.newInstance(useType, mUseTypeMap.get(useType), item);
                            allProductMap.put(item.getProductID() + TextUtils.valueOfNoNull(item.getStockSatus()) + useType, entity);
                            item.addSubItem(0, entity);
                            UseTypeList.updateUI();
                            if (listener != null) {
                                listener.totalOrderAmount();
                            }
                        }
                    }
                });
            }
        });
    }
    private List<UseTypeEntity> getUseTypeList(OrderDetailProductEntity item){
        List<UseTypeEntity> useTypeList = new ArrayList<>();
        // Builds one option per known use type, checked when the product already has an entry
        // under that key.
        for (String key : mUseTypeMap.keySet()) {
            UseTypeEntity entity = new UseTypeEntity();
            if(allProductMap.containsKey(item.getProductID()+TextUtils.valueOfNoNull(item.getStockSatus())+key)){
                entity.setChecked(true);
            }else{
                entity.setChecked(false);
            }
            entity.setUseType(mUseTypeMap.get(key));
            entity.setUseTypeKey(key);
            useTypeList.add(entity);
        }
        Collections.sort(useTypeList, new Comparator<UseTypeEntity>() {
            @Override
            public int compare(UseTypeEntity o1, UseTypeEntity o2) {
                String name1= TextUtils.valueOfNoNull(o1.getUseType());
                String name2= TextUtils.valueOfNoNull(o2.getUseType());
                // Comparing name2 to name1 sorts by display name in descending order. For example,
                // "B" comes before "A".
                return name2.compareTo(name1);
            }
        });
        return useTypeList;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent, OrderDetailProductEntity item) {
        // Records the row position before binding, because convertView has no position parameter.
        this.currentPosition = position;
        return super.getView(position, convertView, parent, item);
    }

    public boolean isNeedCheckPrice() {
        return isNeedCheckPrice;
    }

    public void setNeedCheckPrice(boolean needCheckPrice) {
        isNeedCheckPrice = needCheckPrice;
    }

    public void setOnInnerOrderListListener( InnerOrderListListener listener) {
        this.listener = listener;
    }


    /**
     * Called by each nested adapter and passed on to the outer listener, if one is set.
     */
    @Override
    public void totalOrderAmount() {
        if(listener!=null)
        listener.totalOrderAmount();
    }

    /**
     * Implemented by the owner of this list to remove a product and to recompute the order total.
     */
    public interface InnerOrderListListener {
        void deleteProduct(OrderDetailProductEntity item);
        void totalOrderAmount();
    }
}
