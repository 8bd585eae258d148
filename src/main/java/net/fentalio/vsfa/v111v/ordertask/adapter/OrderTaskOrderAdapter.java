/*
 * Shows delivery orders with a checkbox and keeps the user's choices in a map keyed by delivery
 * order ID. The map, not the view, holds the selection, so it survives scrolling, view recycling
 * and filtering. Tapping the row or the checkbox toggles the entity's flag, the checkbox and the
 * map entry together, then runs an optional change callback. Each bind re-reads the map to set the
 * flag and the checkbox. The filter matches the search text against the order number, the order
 * ID, the customer name, or a pinyin match on the name.
 */
package net.fentalio.vsfa.v111v.ordertask.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.DeliveryTaskOrderEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class OrderTaskOrderAdapter extends BaseAdapterEx3<DeliveryTaskOrderEntity> {

    /**
     * Selected orders keyed by delivery order ID, so two entities with the same ID share one entry
     * and one selection state.
     */
    private Map<String, DeliveryTaskOrderEntity> mSelectedOrderMap = new HashMap<>();

    public OrderTaskOrderAdapter(Context context, List<DeliveryTaskOrderEntity> dataList) {
        super(context, R.layout.order_task_item, dataList);
    }

    /**
     * Rebinds a recycled row. Both listeners are replaced on every bind so that they capture the
     * current item and holder rather than those of an earlier row.
     */
    @Override
    public void convertView(final ViewHolder viewHolder, final DeliveryTaskOrderEntity item) {
        viewHolder.getView(R.id.llRootLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles based on the entity's flag, not on the checkbox, and keeps the flag, the
                // checkbox and the map in step.
                if (item.isSelected()) {
                    viewHolder.getCheckBox(R.id.cbSelect).setChecked(false);
                    item.setSelected(false);
                    mSelectedOrderMap.remove(item.getDeliveryOrderID());
                } else {
                    viewHolder.getCheckBox(R.id.cbSelect).setChecked(true);
                    item.setSelected(true);
                    mSelectedOrderMap.put(item.getDeliveryOrderID(), item);
                }
                // 执行接口回调
                if (mSelectedOrderOnChangedListener != null) {
                    mSelectedOrderOnChangedListener.run();
                }
            }
        });
        viewHolder.getTextView(R.id.txvCustomerName).setText(TextUtils.valueOfNoNull(item.getCustomerName()));
        viewHolder.getTextView(R.id.txvCustomerLocation).setText(TextUtils.valueOfNoNull(item.getBlockName()));
        viewHolder.getTextView(R.id.txvCustomerAddress).setText(TextUtils.valueOfNoNull(item.getAddress()));

        viewHolder.getTextView(R.id.txvOrderNumber).setText(TextUtils.valueOfNoNull(item.getOrderNumber()));
        // Total, volume and weight are formatted as prices and followed by a fixed unit: yuan,
        // cubic metres and kilograms.
        viewHolder.getTextView(R.id.txvOrderTotal).setText(NumberUtils.getPrice(Double.valueOf(item.getTotalSum())) + "元");
        viewHolder.getTextView(R.id.txvProductVolume).setText(NumberUtils.getPrice(Double.valueOf(item.getVolume())) + "m³");
        viewHolder.getTextView(R.id.txvProductWeight).setText(NumberUtils.getPrice(Double.valueOf(item.getWeight())) + "Kg");
        // Does the same toggle as the row click, so a direct tap on the checkbox and a tap
        // elsewhere on the row give the same result.
        viewHolder.getCheckBox(R.id.cbSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isSelected()) {
                    viewHolder.getCheckBox(R.id.cbSelect).setChecked(false);
                    item.setSelected(false);
                    mSelectedOrderMap.remove(item.getDeliveryOrderID());
                } else {
                    viewHolder.getCheckBox(R.id.cbSelect).setChecked(true);
                    item.setSelected(true);
                    mSelectedOrderMap.put(item.getDeliveryOrderID(), item);
                }
                // 执行接口回调
                if (mSelectedOrderOnChangedListener != null) {
                    mSelectedOrderOnChangedListener.run();
                }
            }
        });
        // The map is the source of truth. Each bind resets the entity flag and the checkbox from
        // it, so a stale flag on a reused entity or view is corrected here.
        if (mSelectedOrderMap.get(item.getDeliveryOrderID()) == null) {
            item.setSelected(false);
            viewHolder.getCheckBox(R.id.cbSelect).setChecked(false);
        } else {
            item.setSelected(true);
            viewHolder.getCheckBox(R.id.cbSelect).setChecked(true);
        }
    }

    /**
     * Returns the live map itself, so changes made by the caller affect what the adapter shows as
     * selected.
     */
    public Map<String, DeliveryTaskOrderEntity> getSelectedOrderMap() {
        return mSelectedOrderMap;
    }

    /**
     * Replaces the map reference, which lets a caller restore a selection. Rows reflect it on
     * their next bind.
     */
    public void setSelectedOrderMap(Map<String, DeliveryTaskOrderEntity> selectedOrderMap) {
        mSelectedOrderMap = selectedOrderMap;
    }

    /**
     * A blank or whitespace-only constraint returns the original list object unchanged. Otherwise
     * a new list is built.
     */
    @Override
    protected List<DeliveryTaskOrderEntity> performFiltering(List<DeliveryTaskOrderEntity> originalData, CharSequence constraint, Object... prefixParams) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(constraint)) return originalData;
        List<DeliveryTaskOrderEntity> filteredData = new ArrayList<>();
        String filterString = TextUtils.valueOfNoNull(constraint);
        for (DeliveryTaskOrderEntity item : originalData) {
            String orderNumber = TextUtils.valueOfNoNull(item.getOrderNumber());
            String customerName = TextUtils.valueOfNoNull(item.getCustomerName());
            String orderId = TextUtils.valueOfNoNull(item.getDeliveryOrderID());
            // Order number and ID use case-sensitive substring matching, while the customer name
            // is matched case-insensitively or through its pinyin.
            if (orderNumber.contains(filterString)
                    || orderId.contains(filterString)
                    || TextUtils.containsIgnoreCase(customerName, filterString)|| HanziToPinyinUtils.matchKeyWord2PinYin(customerName,filterString,7)) {
                filteredData.add(item);
            }
        }
        return filteredData;
    }

    /**
     * Optional callback run after each toggle, for example to refresh a selected count. Null means
     * nothing is called.
     */
    private Runnable mSelectedOrderOnChangedListener;

    public void setOnSelectedOrderChangedListener(Runnable onSelectedOrderChangedListener) {
        mSelectedOrderOnChangedListener = onSelectedOrderChangedListener;
    }
}
