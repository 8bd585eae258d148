/*
 * Lists delivery task orders with customer name, block, address, order number, volume and weight,
 * and lets the user toggle orders into a selection map keyed by order number. Tapping the row or
 * the checkbox flips the item's flag, the checkbox and the map entry together, then calls the
 * optional SelectOrderListener. On each bind the map, not the item's own flag, decides the checked
 * state. That lets selection survive view reuse and follow a map set through setSelectedOrderMap.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.DeliveryTaskOrderEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class DeliveryTaskOrderAdapter extends BaseAdapterEx3 <DeliveryTaskOrderEntity> {
    private SelectOrderListener mSelectOrderListener;
    /**
     * Only shows or hides the checkbox; a row tap still toggles selection while it is hidden.
     */
    private final boolean isCbSelectShow;

    public DeliveryTaskOrderAdapter(Context context,List<DeliveryTaskOrderEntity> datas, boolean showCB) {
        super(context,R.layout.deliverytask_order_item, datas);
        this.isCbSelectShow = showCB;
    }


    /**
     * Selected orders by order number. Orders that share a number share one entry, so deselecting
     * either removes it.
     */
    private Map<String, DeliveryTaskOrderEntity> mSelectedOrderMap = new HashMap<>();

    @Override
    public void convertView(final ViewHolder viewHolder, final DeliveryTaskOrderEntity item) {
        // Same toggle as the checkbox handler below. Both must update the flag, the checkbox and
        // the map together, or the map check at the end of this method would undo the change on
        // the next bind.
        viewHolder.getView(R.id.llRootLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isSelected()) {
                    viewHolder.getCheckBox(R.id.cbSelect).setChecked(false);
                    item.setSelected(false);
                    mSelectedOrderMap.remove(item.getOrderNumber());
                } else {
                    viewHolder.getCheckBox(R.id.cbSelect).setChecked(true);
                    item.setSelected(true);
                    mSelectedOrderMap.put(item.getOrderNumber(), item);
                }

                if (mSelectOrderListener != null) {
                    mSelectOrderListener.updateOrderList();
                }
            }
        });
        viewHolder.getTextView(R.id.txvCustomerName).setText(TextUtils.valueOfNoNull(item.getCustomerName()));
        viewHolder.getTextView(R.id.txvCustomerLocation).setText(TextUtils.valueOfNoNull(item.getBlockName()));
        viewHolder.getTextView(R.id.txvCustomerAddress).setText(TextUtils.valueOfNoNull(item.getAddress()));
        viewHolder.getTextView(R.id.txvOrderNumber).setText(TextUtils.valueOfNoNull(item.getOrderNumber()));
        // Formatted with NumberUtils.getPrice and suffixed with the unit: cubic metres here,
        // kilograms on the next line.
        viewHolder.getTextView(R.id.txvProductVolume).setText(NumberUtils.getPrice(Double.valueOf(item.getVolume())) + "m³");
        viewHolder.getTextView(R.id.txvProductWeight).setText(NumberUtils.getPrice(Double.valueOf(item.getWeight())) + "Kg");
        viewHolder.getCheckBox(R.id.cbSelect).setVisibility(isCbSelectShow?View.VISIBLE:View.GONE);

        viewHolder.getCheckBox(R.id.cbSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isSelected()) {
                    viewHolder.getCheckBox(R.id.cbSelect).setChecked(false);
                    item.setSelected(false);
                    mSelectedOrderMap.remove(item.getOrderNumber());
                } else {
                    viewHolder.getCheckBox(R.id.cbSelect).setChecked(true);
                    item.setSelected(true);
                    mSelectedOrderMap.put(item.getOrderNumber(), item);
                }

                if (mSelectOrderListener != null) {
                    mSelectOrderListener.updateOrderList();
                }
            }
        });

        // The map is the source of truth: the item's flag is overwritten from it on every bind, so
        // a reused view or a newly set map shows the right state.
        if (mSelectedOrderMap.get(item.getOrderNumber()) == null) {
            item.setSelected(false);
            viewHolder.getCheckBox(R.id.cbSelect).setChecked(false);
        } else {
            item.setSelected(true);
            viewHolder.getCheckBox(R.id.cbSelect).setChecked(true);
        }
    }

    public interface SelectOrderListener {
        void updateOrderList();
    }

    public SelectOrderListener getSelectOrderListener() {
        return mSelectOrderListener;
    }

    public void setSelectOrderListener(SelectOrderListener selectOrderListener) {
        this.mSelectOrderListener = selectOrderListener;
    }

    /**
     * Returns the live map, so callers see later toggles, and changes they make show on the next
     * bind.
     */
    public Map<String, DeliveryTaskOrderEntity> getSelectedOrderMap() {
        return mSelectedOrderMap;
    }

    public void setSelectedOrderMap(Map<String, DeliveryTaskOrderEntity> selectedOrderMap) {
        this.mSelectedOrderMap = selectedOrderMap;
    }
}
