/*
 * Binds each ordered product to a list row that shows a stock-status badge, the name, an optional
 * promotion button, up to three unit panels with price and stock count, a delete button and a
 * nested list of use-type sub-items. Sub-items are tracked in two places at once: the shared map
 * mPidStatusUseTypeAndDetailMap and each item's own sub-item list. The popup toggle adds to or
 * removes from both together, so they stay in step. Totals and deletions are passed to
 * InnerOrderListListener. The adapter also listens to each nested adapter and forwards its total
 * requests outward.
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
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v003v.component.UseTypeEntity;
import net.fentalio.vsfa.v003v.component.VehicleOrderUseTypePopupWindow;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * Renders OrderDetailProductEntity_MPU rows and acts as the listener for every nested use-type
 * adapter it creates, so sub-item edits reach the outer listener.
 */
public class OrderProductListAdapter_MPU extends BaseAdapterEx3<OrderDetailProductEntity_MPU> implements InnerModifyUserTypeListAdapter_MPU.InnerModifyUserTypeListListener{
    public final static int LAYOUT_RES_ID = R.layout.vehicle_order_fragment_list_item_new_mpu;
    /**
     * The constructor stores the caller's map reference and hands it to each nested adapter, so
     * all of them read and change the same entries. Keys come from getPidStatusUseTypeAsKey.
     */
    private Map<String, OrderUseTypeDetailProduct_MPU> mPidStatusUseTypeAndDetailMap;
    private Activity mActivity;
    /**
     * Maps each use-type key to its display name. Its key set decides which choices the popup
     * offers.
     */
    private final Map<String, String> mUseTypeMap;
    /**
     * Keyed by product ID followed directly by stock status. For example, ID "P1" with status "02"
     * looks up "P1" + "02".
     */
    private final Map<String, String> mProductStockCountMap;
    /**
     * Starts false. While true, a unit whose count is blank shows a fixed placeholder text instead
     * of a number.
     */
    private boolean isLoadingMainStock;
    /**
     * May be null, and every call site checks for that before calling it.
     */
    private InnerOrderListListener mListener;
    /**
     * Passed to OrderUseTypeDetailProduct_MPU.newInstance when the popup creates a new sub-item.
     */
    private final String mProductPriceCustomerGroupdId;

    /**
     * Callbacks to the owner. The adapter never removes a product or computes totals itself; it
     * leaves both to these methods.
     */
    public interface InnerOrderListListener {
        void totalOrderAmount();

        void deleteProduct(OrderDetailProductEntity_MPU item);
    }

    public void setOnInnerOrderListListener(InnerOrderListListener listener) {
        mListener = listener;
    }

    /**
     * The list goes to the base adapter. The maps are kept by reference, so later changes made by
     * the caller show up on the next bind.
     */
    public OrderProductListAdapter_MPU(Map<String, OrderUseTypeDetailProduct_MPU> pidStatusUseTypeAndDetailMap, Activity activity, List<OrderDetailProductEntity_MPU> tm02ProductEntityList, Map<String, String> useTypeMap, Map<String, String> productStockCountMap,String productPriceCustomerGroupdId) {
        super(activity, LAYOUT_RES_ID, tm02ProductEntityList);
        mPidStatusUseTypeAndDetailMap = pidStatusUseTypeAndDetailMap;
        mActivity = activity;
        mUseTypeMap = useTypeMap;
        mProductStockCountMap = productStockCountMap ;
        mProductPriceCustomerGroupdId = productPriceCustomerGroupdId;
    }

    @Override
    public void convertView(final ViewHolder holder, final OrderDetailProductEntity_MPU item) {
        // Rows are recycled, so both branches set the divider explicitly. The divider is hidden
        // only above the first row.
        if(holder.position == 0){
            holder.getView(R.id.middleline).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.middleline).setVisibility(View.VISIBLE);
        }
        TextView productStatusView =  holder.getTextView(R.id.tvProductStatus);
        // The badge is shown again first, because a recycled row may still be hidden from an
        // earlier item's unknown status.
        productStatusView.setVisibility(View.VISIBLE);
        String productStatus = TextUtils.valueOfNoNull(item.getStockStatus());
        // Only the codes "01" to "04" show the badge; any other value hides it.
        switch (productStatus){
            case "01":
                // The level picks the badge look from the background drawable. Each code gets its
                // own level, from 1 to 4.
                productStatusView.getBackground().setLevel(1);
                productStatusView.setText(TextUtils.getString(R.string.text_normal));
                break;
            case "02":
                productStatusView.getBackground().setLevel(2);
                productStatusView.setText(TextUtils.getString(R.string.text_damaged));
                break;
            case "03":
                productStatusView.getBackground().setLevel(3);
                productStatusView.setText(TextUtils.getString(R.string.text_Advent));
                break;
            case "04":
                productStatusView.getBackground().setLevel(4);
                productStatusView.setText(TextUtils.getString(R.string.text_overdue));
                break;
            default:
                productStatusView.setVisibility(View.GONE);
                break;
        }

        TextView productName = (TextView)holder.getView(R.id.tvProductName);
        productName.setText(TextUtils.valueOfNoNull(item.getSKUName()));
        // Tapping the name shows or hides this row's nested use-type list.
        productName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getView(R.id.lvUesrType).getVisibility() == View.VISIBLE) {
                    holder.getView(R.id.lvUesrType).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.lvUesrType).setVisibility(View.VISIBLE);
                }
            }
        });

        View promotionView = holder.getView(R.id.tvProductPromotion);
        // The button is hidden by default and shown only when the promotion content is not blank.
        // Resetting it here keeps a recycled row from keeping the previous item's button.
        promotionView.setVisibility(View.GONE);
        promotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank name or content becomes an empty string before the dialog is shown.
                String title = TextUtils.isEmptyOrOnlyWhiteSpace(item.getSKUName()) ? "" : item.getSKUName();
                String promotionContent = TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent()) ? "" : item.getPromotionContent();
                MessageUtils.showOkMessageBox(mContext, title, promotionContent);
            }
        });

        if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent())){
            holder.getView(R.id.tvProductPromotion).setVisibility(View.VISIBLE);
        }

        View layoutProductUnit0 = holder.getView(R.id.layoutProductUnit0);
        View layoutProductUnit1 = holder.getView(R.id.layoutProductUnit1);
        View layoutProductUnit2 = holder.getView(R.id.layoutProductUnit2);
        View[] productUnitViewArray = new View[]{layoutProductUnit0, layoutProductUnit1, layoutProductUnit2};

        List<ProductUnit> productUnitList = item.getUnits();
        // There are always three panels, one for each unit slot. An item with two units fills
        // slots 0 and 1 and hides slot 2; an item with none hides all three.
        for (int i = 0; i < productUnitViewArray.length; i++) {
            View productUnitView = productUnitViewArray[i];
            if (productUnitList.size() <= i) {
                productUnitView.setVisibility(View.GONE);
            } else {
                productUnitView.setVisibility(View.VISIBLE);
                ProductUnit productUnit = productUnitList.get(i);
                convertView_ShowProductInfo(productUnitView, item.getStockStatus(), productUnit);
            }
        }

        holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is handed to the listener only after the user confirms. Cancel does
                // nothing.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.label_warning_infomation)
                        .setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mListener != null) {
                                    mListener.deleteProduct(item);
                                }
                            }
                        })
                        .show();
            }
        });

        // The nested list is rebound last, after the fixed row fields are set.
        convertView_UseType(holder, item);
    }

    /**
     * Fills one unit panel with suggested price, price unit, unit name and the stock count for
     * this product and status.
     */
    private void convertView_ShowProductInfo(View layoutProductUnitView, String stockStatus, ProductUnit productUnit) {
        TextView txvProductPrice = (TextView) layoutProductUnitView.findViewById(R.id.txvProductPrice);
        txvProductPrice.setText(NumberUtils.getPrice(productUnit.getSuggestionPrice()));

        TextView txvUnit = (TextView) layoutProductUnitView.findViewById(R.id.txvUnit);
        txvUnit.setText(String.format("%s%s", mContext.getString(R.string.text_yuan_slash), productUnit.getProductUnit()));

        String stockCount = mProductStockCountMap.get(productUnit.getProductID()+stockStatus);
        // The placeholder shows only while stock is loading and the count is blank. Otherwise the
        // value goes through NumberUtils.getInt, even when it is blank.
        if (isLoadingMainStock && TextUtils.isEmptyOrOnlyWhiteSpace(stockCount)) {
            TextView txvStockCount = (TextView) layoutProductUnitView.findViewById(R.id.txvStockCount);
            txvStockCount.setText("获取中");
        } else {
            TextView txvStockCount = (TextView) layoutProductUnitView.findViewById(R.id.txvStockCount);
            txvStockCount.setText(NumberUtils.getInt(stockCount));
        }
        // INVISIBLE rather than GONE keeps the stock block's space in the layout when the lessee
        // setting asks to hide main-warehouse info.
        if(CM01_LesseeCM.isOrderNeedHideMainWarehouseInfo()){
            layoutProductUnitView.findViewById(R.id.layoutStockInfo).setVisibility(View.INVISIBLE);
        }

        TextView txvProductUnit = (TextView) layoutProductUnitView.findViewById(R.id.txvProductUnit);
        txvProductUnit.setText(productUnit.getProductUnit());
    }

    // 添加产品的类型
    private void convertView_UseType(final ViewHolder holder, final OrderDetailProductEntity_MPU item) {
        // A recycled row's list view may still hold the previous item's adapter. That adapter is
        // cleared and the view refreshed before a new one is attached.
        final NestFullListView useTypeListView = (NestFullListView) holder.getView(R.id.lvUesrType);
        if (useTypeListView.mAdapter != null) {
            useTypeListView.mAdapter = null;
            useTypeListView.updateUI();
        }
        // A fresh nested adapter is built on every bind. It shares the map and works directly on
        // this item's sub-item list.
        InnerModifyUserTypeListAdapter_MPU innerModelyUseTypeListAdapter = new InnerModifyUserTypeListAdapter_MPU(mContext, mPidStatusUseTypeAndDetailMap, item.getSubItems(), useTypeListView);
        innerModelyUseTypeListAdapter.setOnInnerModifyUserTypeListListener(this);
        // Every nested adapter here has price checking and remarks switched on.
        innerModelyUseTypeListAdapter.setNeedCheckPrice(true);
        innerModelyUseTypeListAdapter.setShowRemark(true);
        useTypeListView.setAdapter(innerModelyUseTypeListAdapter);
        holder.getView(R.id.ivModify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built from the map as it stands at tap time, so each use type
                // already present for this item opens checked.
                VehicleOrderUseTypePopupWindow popupWindow = new VehicleOrderUseTypePopupWindow(v, mActivity, getUseTypeList(item));
                popupWindow.setUseTypeChangeListener(new VehicleOrderUseTypePopupWindow.UseTypeChangeListener() {
                    @Override
                    public void useTypeChange(CompoundButton compoundButton, boolean isChecked) {
                        // The button tag is cast to String and used as the use type when building
                        // the key.
                        String status = (String) compoundButton.getTag();
                        String key = OrderDetailProductEntity_MPU.getPidStatusUseTypeAsKey(item, status);
                        // The toggle works by whether the key already exists. If it does, the
                        // sub-item is removed from both the item and the map. If it does not, a
                        // new one is created, recorded in the map and inserted at the front of the
                        // item's list, so the two stay matched.
                        if (mPidStatusUseTypeAndDetailMap.containsKey(key)) {
                            OrderUseTypeDetailProduct_MPU useTypeDetailEntity = mPidStatusUseTypeAndDetailMap.get(key);
                            item.getSubItems().remove(useTypeDetailEntity);
                            mPidStatusUseTypeAndDetailMap.remove(key);
                        } else {
                            OrderUseTypeDetailProduct_MPU useTypeDetailEntity = OrderUseTypeDetailProduct_MPU.newInstance((String) compoundButton.getTag(), item,mProductPriceCustomerGroupdId);
                            mPidStatusUseTypeAndDetailMap.put(key, useTypeDetailEntity);
                            item.addSubItem(0, useTypeDetailEntity);
                        }
                        // The nested list is refreshed and the total is recalculated after each
                        // toggle.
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
     * Builds one popup entry per use-type key. An entry is checked when the map already holds this
     * item's key for that use type.
     */
    private List<UseTypeEntity> getUseTypeList(OrderDetailProductEntity_MPU item) {
        List<UseTypeEntity> useTypeList = new ArrayList<>();
        for (String key: mUseTypeMap.keySet()) {
            UseTypeEntity useTypeEntity;
            useTypeEntity = new UseTypeEntity();
            if (mPidStatusUseTypeAndDetailMap.containsKey(OrderDetailProductEntity_MPU.getPidStatusUseTypeAsKey(item, key))) {
                useTypeEntity.setChecked(true);
            } else {
                useTypeEntity.setChecked(false);
            }
            useTypeEntity.setUseType(mUseTypeMap.get(key));
            useTypeEntity.setUseTypeKey(key);
            useTypeList.add(useTypeEntity);
        }
        // Sorts by display name in descending order. A null name is passed through valueOfNoNull
        // before comparing.
        Collections.sort(useTypeList, new Comparator<UseTypeEntity>() {
            @Override
            public int compare(UseTypeEntity o1, UseTypeEntity o2) {
                String name1 = TextUtils.valueOfNoNull(o1.getUseType());
                String name2 = TextUtils.valueOfNoNull(o2.getUseType());
                return name2.compareTo(name1);
            }
        });
        return useTypeList;
    }

    /**
     * Only rows bound after this call pick up the new loading state.
     */
    public void setLoadingMainStock(boolean isLoadingMainStock) {
        this.isLoadingMainStock = isLoadingMainStock;
    }

    @Override
    public void totalOrderAmount() {
        if (mListener != null) {
            mListener.totalOrderAmount();
        }
    }
}
