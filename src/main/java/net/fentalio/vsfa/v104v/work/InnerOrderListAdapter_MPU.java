/*
 * Binds each order-line product to one list row. The row shows a stock-status badge, the product
 * name, an optional promotion popup, up to three unit price rows, a confirmed delete action and a
 * nested list of use-type sub-items. Tapping the name shows or hides the nested list. The map
 * keyed by product-status-use-type key records which use types a product has selected. The modify
 * popup adds or removes an entry in that map and in the item's sub-item list at the same time,
 * then refreshes the nested list. Total-amount changes from the nested adapters and from use-type
 * toggles, and delete requests, go to the single registered InnerOrderListListener.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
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
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v003v.component.UseTypeEntity;
import net.fentalio.vsfa.v003v.component.VehicleOrderUseTypePopupWindow;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * Implements the nested adapter's listener so amount changes raised inside a row's use-type list
 * reach this adapter's own listener through totalOrderAmount.
 */
public class InnerOrderListAdapter_MPU extends BaseAdapterEx3<OrderDetailProductEntity_MPU> implements InnerModifyUserTypeListAdapter_MPU.InnerModifyUserTypeListListener {
    /**
     * Keys come from OrderDetailProductEntity_MPU.getPidStatusUseTypeAsKey(item, useTypeKey), and
     * values are the same sub-item objects held in item.getSubItems(), so the toggle code changes
     * both together; each row's nested adapter is given this map.
     */
    private final Map<String, OrderUseTypeDetailProduct_MPU> mPidStatusUseTypeAndDetailMap;
    private final Activity mActivity;
    /**
     * Maps a use-type key to its display name; the keys define the popup's options and the names
     * go into newly created sub-items.
     */
    private final Map<String, String> mUseTypeMap;
    private final boolean mIsShowPromotion;
    private final String mProductPriceCustomerGroupdId;
    /**
     * Read when a row's nested adapter is created, so a change applies only to rows bound after
     * it.
     */
    private boolean isNeedCheckPrice=true;
    /**
     * Null until setOnInnerOrderListListener is called; every use checks for null first, so events
     * are dropped until then.
     */
    private InnerOrderListListener mListener;
    public InnerOrderListAdapter_MPU(Map<String, OrderUseTypeDetailProduct_MPU> pidStatusUseTypeAsKeyAndOrderDetailMap
            , Activity activity, List<OrderDetailProductEntity_MPU> data
            , Map<String,String> useTypeMap
            ,boolean isShowPromotion,String productPriceCustomerGroupdId){
        super(activity, R.layout.vehicle_order_fragment_list_item_new_mpu, data);
        mPidStatusUseTypeAndDetailMap = pidStatusUseTypeAsKeyAndOrderDetailMap;
        mActivity = activity;
        mUseTypeMap = useTypeMap;
        mIsShowPromotion=isShowPromotion;
        mProductPriceCustomerGroupdId=productPriceCustomerGroupdId;
    }
    @Override
    public void convertView(final ViewHolder holder, final OrderDetailProductEntity_MPU item) {
        // The separator is hidden on the first row; both branches set visibility so the result
        // does not depend on what an earlier bind of the same view left behind.
        if(holder.position == 0) {
            holder.getView(R.id.middleline).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.middleline).setVisibility(View.VISIBLE);
        }

        TextView txvProductStatus= holder.getTextView(R.id.tvProductStatus);
        // Made visible before the switch because only the default branch hides it.
        txvProductStatus.setVisibility(View.VISIBLE);
        // Switching on a null String throws, so the status goes through valueOfNoNull first.
        String status=TextUtils.valueOfNoNull(item.getStockStatus());

        switch (status) {
            case "01"://正常
                txvProductStatus.getBackground().setLevel(1);
                txvProductStatus.setText(TextUtils.getString(R.string.text_normal));
                break;
            case "02"://不良
                txvProductStatus.getBackground().setLevel(2);
                txvProductStatus.setText(TextUtils.getString(R.string.text_damaged));
                break;
            case "03"://临期
                txvProductStatus.getBackground().setLevel(3);
                txvProductStatus.setText(TextUtils.getString(R.string.text_Advent));
                break;
            case "04"://过期
                txvProductStatus.getBackground().setLevel(4);
                txvProductStatus.setText(TextUtils.getString(R.string.text_overdue));
                break;
            // Any status other than the four listed codes, including an empty one, hides the
            // badge.
            default:
                txvProductStatus.setVisibility(View.GONE);
                break;
        }

        TextView tvProductName = (TextView) holder.getView(R.id.tvProductName);
        tvProductName.setText(TextUtils.valueOfNoNull(item.getSKUName()));
        // Tapping the name flips the nested use-type list between VISIBLE and GONE.
        tvProductName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(holder.getView(R.id.lvUesrType).getVisibility()==View.VISIBLE) {
                    holder.getView(R.id.lvUesrType).setVisibility(View.GONE);
                }else{
                    holder.getView(R.id.lvUesrType).setVisibility(View.VISIBLE);
                }
            }
        });
        View productPromotionView = holder.getView(R.id.tvProductPromotion);
        // Hidden by default; shown below only when the promotion text is not blank and the adapter
        // was built with isShowPromotion true.
        productPromotionView.setVisibility(View.GONE);
        productPromotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name or blank promotion text is shown as an empty string.
                MessageUtils.showOkMessageBox(mContext,
                        TextUtils.isEmptyOrOnlyWhiteSpace(item.getSKUName()) ? "" : item.getSKUName(),
                        TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent()) ? "" : item.getPromotionContent());
            }
        });

        if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent())&&mIsShowPromotion)
           holder.getView(R.id.tvProductPromotion).setVisibility(View.VISIBLE);
        //ProductUnit
        View[] layoutProductUnits;
        layoutProductUnits = new View[]{
            holder.getView(R.id.layoutProductUnit0),
            holder.getView(R.id.layoutProductUnit1),
            holder.getView(R.id.layoutProductUnit2)};
        List<ProductUnit> units = item.getUnits();
        // Slot i shows unit i while i < units.size(), otherwise it is hidden; with two units,
        // slots 0 and 1 are shown and slot 2 is gone, and units past the third are never shown.
        for (int i = 0; i < 3; i++) {
            View productUnitView = layoutProductUnits[i];
            if(units.size() > i){
                productUnitView.setVisibility(View.VISIBLE);
                convertView_ShowProductInfo(productUnitView, item.getStockStatus(), units.get(i));
            }else {
                productUnitView.setVisibility(View.GONE);
            }
        }

        holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until OK is pressed; Cancel does nothing, and the item is not
                // removed here but handed to deleteProduct.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.label_warning_infomation)
                        .setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(mListener != null){
                                    mListener.deleteProduct(item);
                                }
                            }
                        })
                        .show();
            }
        });
        convertView_UseType(holder, item);
    }

    //显示商品单位信息：建议价格与单位，隐藏库存信息
    private void convertView_ShowProductInfo(View holder,String ProductStatus ,ProductUnit item) {
        ((TextView) holder.findViewById(R.id.txvProductPrice)).setText(NumberUtils.getPrice(item.getSuggestionPrice()));
        ((TextView) holder.findViewById(R.id.txvUnit)).setText(String.format("%s%s", mContext.getString(R.string.text_yuan_slash), item.getProductUnit()));
        // INVISIBLE rather than GONE keeps the stock area's space in the layout while hiding its
        // content.
        holder.findViewById(R.id.layoutStockInfo).setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a fresh nested adapter on every bind over item.getSubItems() and the shared map, with
     * remarks hidden and the current price-check flag.
     */
    private void convertView_UseType(final ViewHolder holder, final OrderDetailProductEntity_MPU item) {
        final NestFullListView useTypeListView = (NestFullListView) holder.getView(R.id.lvUesrType);
        // An adapter left from an earlier bind is cleared and the view refreshed before the new
        // one is attached.
        if (useTypeListView.mAdapter != null) {
            useTypeListView.mAdapter = null;
            useTypeListView.updateUI();
        }
        InnerModifyUserTypeListAdapter_MPU adapter=new InnerModifyUserTypeListAdapter_MPU(mContext,mPidStatusUseTypeAndDetailMap, item.getSubItems(),useTypeListView);
        adapter.setOnInnerModifyUserTypeListListener(this);
        adapter.setNeedCheckPrice(isNeedCheckPrice());
        adapter.setShowRemark(false);
        useTypeListView.setAdapter(adapter);
        holder.getView(R.id.ivModify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup lists one entry per use type, pre-checked from the shared map by
                // getUseTypeList.
                VehicleOrderUseTypePopupWindow menuWindow = new VehicleOrderUseTypePopupWindow(v, mActivity, getUseTypeList(item));
                menuWindow.setUseTypeChangeListener(new VehicleOrderUseTypePopupWindow.UseTypeChangeListener() {
                    @Override
                    public void useTypeChange(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox tag holds the use-type key; whether the product already has
                        // that key in the map decides between removing and adding, and isChecked
                        // is not consulted.
                        String key = (String) buttonView.getTag();
                        String statusUseTypeKey = OrderDetailProductEntity_MPU.getPidStatusUseTypeAsKey(item, key);
                        if (mPidStatusUseTypeAndDetailMap.containsKey(statusUseTypeKey)) {
                            // The map's value is the same object stored in the sub-item list, so
                            // it is removed from the list before its map entry is dropped.
                            item.getSubItems().remove(mPidStatusUseTypeAndDetailMap.get(statusUseTypeKey));
                            mPidStatusUseTypeAndDetailMap.remove(statusUseTypeKey);
                        } else {
                            // The new sub-item goes in at index 0, so it appears first in the
                            // nested list.
                            OrderUseTypeDetailProduct_MPU newUseType = OrderUseTypeDetailProduct_MPU.newInstance(key, mUseTypeMap.get(key), item, mProductPriceCustomerGroupdId);
                            mPidStatusUseTypeAndDetailMap.put(statusUseTypeKey, newUseType);
                            item.addSubItem(0, newUseType);
                        }
                        // Refreshes the nested list first, then lets the listener recompute the
                        // order total.
                        useTypeListView.updateUI();
                        if (mListener != null) {
                            mListener.totalOrderAmount();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds one entry for each key in mUseTypeMap, checked when this product already has that use
     * type in the shared map. The entries are then sorted by display name in descending order,
     * with null names treated through valueOfNoNull; names "A" and "B" come out as "B", "A".
     */
    private List<UseTypeEntity> getUseTypeList(OrderDetailProductEntity_MPU item) {
        List<UseTypeEntity> useTypeEntityList = new ArrayList<>();
        for(String key:mUseTypeMap.keySet()){
            UseTypeEntity entity = new UseTypeEntity();
            if(mPidStatusUseTypeAndDetailMap.containsKey(OrderDetailProductEntity_MPU.getPidStatusUseTypeAsKey(item,key))){
                entity.setChecked(true);
            }else {
                entity.setChecked(false);
            }
            entity.setUseType(mUseTypeMap.get(key));
            entity.setUseTypeKey(key);
            useTypeEntityList.add(entity);
        }
        Collections.sort(useTypeEntityList, new Comparator<UseTypeEntity>() {
            @Override
            public int compare(UseTypeEntity o1, UseTypeEntity o2) {
                String s1 = TextUtils.valueOfNoNull(o1.getUseType());
                String s2 = TextUtils.valueOfNoNull(o2.getUseType());
                return s2.compareTo(s1);
            }
        });
        return useTypeEntityList;
    }

    public boolean isNeedCheckPrice() {
        return isNeedCheckPrice;
    }

    /**
     * Affects only rows bound after the call, since the value is copied into each nested adapter
     * at bind time.
     */
    public void setNeedCheckPrice(boolean needCheckPrice) {
        isNeedCheckPrice = needCheckPrice;
    }

    public void setOnInnerOrderListListener(InnerOrderListListener listener){
        mListener = listener;
    }
    @Override
    public void totalOrderAmount() {
        if(mListener != null){
            mListener.totalOrderAmount();
        }
    }

    /**
     * Implemented by the screen that owns this adapter: totalOrderAmount recomputes the order
     * total, and deleteProduct removes a confirmed item.
     */
    public interface InnerOrderListListener {
        void totalOrderAmount();

        void deleteProduct(OrderDetailProductEntity_MPU item);
    }
}
