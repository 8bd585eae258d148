/*
 * Renders order lines. Each row shows a stock-status badge, the product name, a promotion button,
 * big-unit and small-unit prices with main-warehouse stock counts, and a nested list of use-type
 * sub-items. A caller-owned map, keyed by product id plus stock status plus use-type key, records
 * which use types each line has. The popup toggles an entry in both this map and the item's
 * sub-item list, then asks the listener to recompute the order total. Stock counts come from a
 * second caller map keyed by product id plus stock status. Deleting a row is confirmed in a dialog
 * and handed to the listener.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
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
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v003v.component.UseTypeEntity;
import net.fentalio.vsfa.v003v.component.VehicleOrderUseTypePopupWindow;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class OrderProductListAdapter extends BaseAdapterEx3<OrderDetailProductEntity> implements InnerModifyUserTypeListAdapter.InnerModifyUserTypeListListener {

    public static final int LAYOUT_RES_ID = R.layout.vehicle_order_fragment_list_item_new;
    /**
     * Shared with the caller and with every nested adapter, and changed in place when use types
     * are toggled. A key looks like "P1" + "01" + "A" for product P1, status 01 and use type A.
     */
    private final Map<String, OrderUseTypeDetailProduct> mPidStatusUseTypeAndDetailMap;
    private InnerOrderListListener mListener;
    private final Activity mActivity;
    /**
     * Maps each use-type key to its display name, and drives both the popup choices and the names
     * of new sub-items.
     */
    private final Map<String, String> mUseTypeMap;
    /**
     * Maps a product id joined with a stock status to a count string. For example, "P1" + "01"
     * gives the key "P1" + "01".
     */
    private final Map<String, String> mProductStockCountMap;
    /**
     * Rows bound while this is true show a loading text instead of 0 for counts that are not yet
     * in the map.
     */
    private boolean isLoadingMainStock;

    public OrderProductListAdapter(Map<String, OrderUseTypeDetailProduct> mPidStatusUseTypeAndDetailMap,
                                   Activity activity, List<OrderDetailProductEntity> list,
                                   Map<String, String> useTypeMap, Map<String, String> productStockCountMap) {
        super(activity, LAYOUT_RES_ID, list);
        this.mPidStatusUseTypeAndDetailMap = mPidStatusUseTypeAndDetailMap;
        this.mActivity = activity;
        this.mUseTypeMap = useTypeMap;
        this.mProductStockCountMap = productStockCountMap;
    }

    @Override
    public void convertView(final ViewHolder viewHolder, final OrderDetailProductEntity item) {

        // mCurrentPosition is set by getView just before binding, so only the first row hides its
        // separator line.
        if (mCurrentPosition == 0) viewHolder.getView(R.id.middleline).setVisibility(View.GONE);
        else viewHolder.getView(R.id.middleline).setVisibility(View.VISIBLE);

        TextView tvStatus = viewHolder.getTextView(R.id.tvProductStatus);
        tvStatus.setVisibility(View.VISIBLE);
        // Status codes 01 to 04 each pick a drawable level and a label. Any other value hides the
        // badge.
        switch (TextUtils.valueOfNoNull(item.getStockSatus())) {
            case "01":
                tvStatus.getBackground().setLevel(1);
                tvStatus.setText(TextUtils.getString(R.string.text_normal));
                break;
            case "02":
                tvStatus.getBackground().setLevel(2);
                tvStatus.setText(TextUtils.getString(R.string.text_damaged));
                break;
            case "03":
                tvStatus.getBackground().setLevel(3);
                tvStatus.setText(TextUtils.getString(R.string.text_Advent));
                break;
            case "04":
                tvStatus.getBackground().setLevel(4);
                tvStatus.setText(TextUtils.getString(R.string.text_overdue));
                break;
            default:
                tvStatus.setVisibility(View.GONE);
                break;
        }

        TextView tvProductName = (TextView) viewHolder.getView(R.id.tvProductName);
        tvProductName.setText(TextUtils.valueOfNoNull(item.getProductName()));
        tvProductName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name toggles the nested use-type list for this row only.
                if (viewHolder.getView(R.id.lvUesrType).getVisibility() == View.VISIBLE) {
                    viewHolder.getView(R.id.lvUesrType).setVisibility(View.GONE);
                } else {
                    viewHolder.getView(R.id.lvUesrType).setVisibility(View.VISIBLE);
                }
            }
        });

        View tvProductPromotion = viewHolder.getView(R.id.tvProductPromotion);
        // The button is hidden first because row views are reused. It is shown again below only
        // when the promotion text is not blank.
        tvProductPromotion.setVisibility(View.GONE);
        tvProductPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    MessageUtils.showOkMessageBox(mContext, TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductName()) ? "" : item.getProductName(), !TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent()) ? item.getPromotionContent() : "");
            }
        });
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent())) {
            viewHolder.getView(R.id.tvProductPromotion).setVisibility(View.VISIBLE);
        }

        // The big-unit block is hidden when the line has no big-unit product id.
        viewHolder.getView(R.id.layoutBigProduct).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(item.getBigProductID()) ? View.GONE : View.VISIBLE);
        viewHolder.getTextView(R.id.tvBigStandardPrice).setText(NumberUtils.getPrice(item.getBigStandardPrice()));
        viewHolder.getTextView(R.id.tvBigUnitPrice).setText(mContext.getString(R.string.text_yuan_slash) + TextUtils.valueOfNoNull(item.getBigUnit()));
        viewHolder.getTextView(R.id.tvBigUnit).setText(item.getBigUnit());
        String countStr = mProductStockCountMap.get(item.getBigProductID() + item.getStockSatus());
        // While main stock is still loading, a missing count shows "获取中". Otherwise the count
        // string is formatted as an integer.
        if (isLoadingMainStock && TextUtils.isEmptyOrOnlyWhiteSpace(countStr)) {
            viewHolder.getTextView(R.id.tvBigStockCount).setText("获取中");
        } else {
            viewHolder.getTextView(R.id.tvBigStockCount).setText(NumberUtils.getInt(countStr));
        }
        // INVISIBLE keeps the layout space, so rows stay aligned when warehouse info is hidden.
        if (CM01_LesseeCM.isOrderNeedHideMainWarehouseInfo()) {
            viewHolder.getView(R.id.layoutBigStock).setVisibility(View.INVISIBLE);
        }
        viewHolder.getTextView(R.id.tvSmallStandardPrice).setText(NumberUtils.getPrice(item.getStandardPrice()));
        viewHolder.getTextView(R.id.tvSmallUnitPrice).setText(mContext.getString(R.string.text_yuan_slash) + TextUtils.valueOfNoNull(item.getUnit()));
        viewHolder.getTextView(R.id.tvSmallUnit).setText(item.getUnit());
        countStr = mProductStockCountMap.get(item.getProductID() + item.getStockSatus());
        if (isLoadingMainStock && TextUtils.isEmptyOrOnlyWhiteSpace(countStr)) {
            viewHolder.getTextView(R.id.tvSmallStockCount).setText("获取中");
        } else {
            viewHolder.getTextView(R.id.tvSmallStockCount).setText(NumberUtils.getInt(countStr));
        }
        if (CM01_LesseeCM.isOrderNeedHideMainWarehouseInfo()) {
            viewHolder.getView(R.id.layoutSmallStock).setVisibility(View.INVISIBLE);
        }
        viewHolder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete happens only after the user confirms, and only when a listener is
                // set.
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
                        }).show();
            }
        });
        convertView_UseType(viewHolder, item);
    }

    private void convertView_UseType(ViewHolder viewHolder, final OrderDetailProductEntity item) {
        final NestFullListView lvUesrType = (NestFullListView) viewHolder.getView(R.id.lvUesrType);
        // A reused row may still hold the adapter of another item, so it is detached and the list
        // refreshed before the new adapter is attached.
        if (lvUesrType.mAdapter != null) {
            lvUesrType.mAdapter = null;
            lvUesrType.updateUI();
        }
        // The nested adapter works on the same shared map and on this item's own sub-item list, so
        // its edits show here directly.
        InnerModifyUserTypeListAdapter adapter = new InnerModifyUserTypeListAdapter(mActivity, mPidStatusUseTypeAndDetailMap, item.getSubItems(), lvUesrType);
        adapter.setOnInnerModifyUserTypeListListener(this);
        adapter.setNeedCheckPrice(true);
        adapter.setShowRemark(true);
        lvUesrType.setAdapter(adapter);
        viewHolder.getView(R.id.ivModify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehicleOrderUseTypePopupWindow popupWindow = new VehicleOrderUseTypePopupWindow(v, OrderProductListAdapter.this.mActivity, getUseTypeList(item));
                popupWindow.setUseTypeChangeListener(new VehicleOrderUseTypePopupWindow.UseTypeChangeListener() {
                    @Override
                    public void useTypeChange(CompoundButton button, boolean isChecked) {
                        // The checkbox tag carries the use-type key. A key already present is
                        // removed from both the item and the map; a missing key gets a new
                        // sub-item inserted at the top.
                        String useTypekey = (String) button.getTag();
                        String useTypeProductKey = item.getProductID() + TextUtils.valueOfNoNull(item.getStockSatus()) + useTypekey;
                        if (mPidStatusUseTypeAndDetailMap.containsKey(useTypeProductKey)) {
                            item.getSubItems().remove(mPidStatusUseTypeAndDetailMap.get(useTypeProductKey));
                            mPidStatusUseTypeAndDetailMap.remove(useTypeProductKey);
                        } else {
                            OrderUseTypeDetailProduct useTypeDetailProduct = OrderUseTypeDetailProduct.newInstance(useTypekey, mUseTypeMap.get(useTypekey), item);
                            mPidStatusUseTypeAndDetailMap.put(useTypeProductKey, useTypeDetailProduct);
                            item.addSubItem(0, useTypeDetailProduct);
                        }
                        // The nested list is refreshed before the listener recomputes the totals,
                        // so both reflect the toggle.
                        lvUesrType.updateUI();
                        if (mListener != null) {
                            mListener.totalOrderAmount();
                        }
                    }
                });
            }
        });
    }

    private List<UseTypeEntity> getUseTypeList(OrderDetailProductEntity item) {
        List<UseTypeEntity> list = new ArrayList<>();
        // Builds one entry for each configured use type and checks it when the shared map already
        // holds that product, status and use-type key.
        for (String key : mUseTypeMap.keySet()) {
            UseTypeEntity useTypeEntity = new UseTypeEntity();
            if (mPidStatusUseTypeAndDetailMap.containsKey(item.getProductID() + TextUtils.valueOfNoNull(item.getStockSatus()) + key)) {
                useTypeEntity.setChecked(true);
            } else {
                useTypeEntity.setChecked(false);
            }
            useTypeEntity.setUseType(mUseTypeMap.get(key));
            useTypeEntity.setUseTypeKey(key);
            list.add(useTypeEntity);
        }
        Collections.sort(list, new Comparator<UseTypeEntity>() {
            @Override
            public int compare(UseTypeEntity item1, UseTypeEntity item2) {
                String useType1 = TextUtils.valueOfNoNull(item1.getUseType());
                String useType2 = TextUtils.valueOfNoNull(item2.getUseType());
                // The arguments are compared in reverse, so the list is sorted by display name in
                // descending order.
                return useType2.compareTo(useType1);
            }
        });
        return list;
    }

    /**
     * Holds the position of the row being bound, so it is valid only during a getView call.
     */
    private int mCurrentPosition = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent, OrderDetailProductEntity currentObject) {
        this.mCurrentPosition = position;
        return super.getView(position, convertView, parent, currentObject);
    }

    public void setLoadingMainStock(boolean loadingMainStock) {
        // Read during binding, so the change shows only in rows bound after this call.
        this.isLoadingMainStock = loadingMainStock;
    }

    public void setOnInnerOrderListListener(InnerOrderListListener listener) {
        this.mListener = listener;
    }

    @Override
    public void totalOrderAmount() {
        if (mListener != null) {
            mListener.totalOrderAmount();
        }
    }

    /**
     * Set by the owner of the list to handle confirmed deletions and to recompute the order total
     * after use-type or sub-item changes.
     */
    public interface InnerOrderListListener {
        void deleteProduct(OrderDetailProductEntity item);

        void totalOrderAmount();
    }
}
