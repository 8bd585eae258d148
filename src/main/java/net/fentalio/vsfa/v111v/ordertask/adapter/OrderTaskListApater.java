/*
 * Binds delivery tasks to list rows: each row shows the task number, status, vehicle, order sum,
 * customer count and plan date, with the status text coloured by its key. Each row also holds a
 * nested list of load entries. The child views for those entries are reused between rows and are
 * only ever added, never removed. On each bind, every existing child is hidden, and then one child
 * is shown for each detail of the current task.
 */
package net.fentalio.vsfa.v111v.ordertask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v111v.ordertask.entity.DeliveryTaskListEntity;

/**
 * Row adapter over DeliveryTaskListEntity, inflating order_task_list_item for each row and filling
 * it in convertView.
 */
public class OrderTaskListApater extends BaseAdapterEx3<DeliveryTaskListEntity> {
    public OrderTaskListApater(Context context, List<DeliveryTaskListEntity> dataList) {
        super(context, R.layout.order_task_list_item, dataList);
    }

    /**
     * Fills one possibly recycled row, so every view it touches is set again, including the colour
     * and the visibility of the nested entries.
     */
    @Override
    public void convertView(ViewHolder holder, DeliveryTaskListEntity entity) {
        holder.getTextView(R.id.txvTaskNumber).setText(TextUtils.valueOfNoNull(entity.DeliveryTaskNumber));
        TextView tvStatus = holder.getTextView(R.id.tvStatus);
        tvStatus.setText(TextUtils.valueOfNoNull(entity.Status));
        // 根据状态设置文字颜色
        switch (TextUtils.valueOfNoNull(entity.StatusKey)){
            // Key "01" and any unknown or missing key both use the light black colour, so only
            // "02", "03" and "04" look different.
            case "01":
                tvStatus.setTextColor(ResourceUtils.getColor(R.color.text_color_light_black));
                break;
            case "02":
                tvStatus.setTextColor(ResourceUtils.getColor(R.color.primary_button_text_color_secondary));
                break;
            case "03":
                tvStatus.setTextColor(ResourceUtils.getColor(R.color.text_color_light_gray));
                break;
            case "04":
                tvStatus.setTextColor(ResourceUtils.getColor(R.color.text_color_dark_red));
                break;
            default:
                tvStatus.setTextColor(ResourceUtils.getColor(R.color.text_color_light_black));
                break;
        }
        holder.getTextView(R.id.tvVehicleNumber).setText(TextUtils.valueOfNoNull(entity.VehicleNumber));
        // A blank or whitespace-only sum shows an empty cell instead of a formatted zero.
        // Otherwise the formatted price is followed by the currency unit string.
        holder.getTextView(R.id.tvOrderSum).setText(TextUtils.isEmptyOrOnlyWhiteSpace(entity.OrderSum)?"":(NumberUtils.getPrice(entity.OrderSum)+""+mContext.getString(R.string.label_Money_unit)));
        holder.getTextView(R.id.tvCustomerNum).setText(TextUtils.valueOfNoNull(entity.CustomerNum));
        // The stored date time is reformatted to show only the year, month and day.
        holder.getTextView(R.id.tvPlanDateTime).setText(VSfaInnerClock.getNewPatternFromDBDateTime(TextUtils.valueOfNoNull(entity.PlanDateTime), "yyyy-MM-dd"));
        // 初始化装载单项布局
        ViewGroup layoutDeliveryItems = (ViewGroup) holder.getView(R.id.layoutDeliveryItems);
        // The holder may come from a row whose task had more details. For example, if the previous
        // task had 3 entries and this one has 1, the loop hides all 3, and the loop below re-shows
        // only the first.
        for (int i = 0; i < layoutDeliveryItems.getChildCount(); i++) {
            View view = layoutDeliveryItems.getChildAt(i);
            view.setVisibility(View.GONE);
        }
        // When there are no details, every nested entry stays hidden.
        if (entity.DeliveryTaskDetails == null || entity.DeliveryTaskDetails.isEmpty()) {
            return;
        }
        // Child i is reused if it exists. Otherwise a new one is inflated and appended, so the
        // container grows to the largest detail count bound so far.
        for (int i = 0; i < entity.DeliveryTaskDetails.size(); i++) {
            View detailView = layoutDeliveryItems.getChildAt(i);
            if (detailView == null) {
                detailView = mInflater.inflate(R.layout.order_task_list_item_load_item, null);
                layoutDeliveryItems.addView(detailView);
            }
            detailView.setVisibility(View.VISIBLE);
            DeliveryTaskListEntity.DeliveryTask deliveryTask = entity.DeliveryTaskDetails.get(i);
            ((TextView) detailView.findViewById(R.id.txvNumber)).setText(deliveryTask.PlanNumber);
            ((TextView) detailView.findViewById(R.id.txvWarehouseName)).setText(deliveryTask.WarehouseName);
            ((TextView) detailView.findViewById(R.id.txvLoadStatus)).setText(deliveryTask.LoadVehicleStatus);
        }
    }
}
