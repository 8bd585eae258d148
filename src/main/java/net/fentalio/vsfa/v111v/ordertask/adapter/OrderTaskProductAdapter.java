/*
 * Binds product rows that compare the verified delivery quantity with the stock quantity. A stock
 * status key picks one of four levels on the background drawable of a badge, and any other key
 * hides the badge. Both quantities are built as text: a big-unit part and a small-unit part, each
 * a count from NumberUtils.getInt followed by its unit name, joined with no separator.
 */
package net.fentalio.vsfa.v111v.ordertask.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.DeliveryTaskVerifyProductEntity;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class OrderTaskProductAdapter extends BaseAdapterEx3<DeliveryTaskVerifyProductEntity> {

    public OrderTaskProductAdapter(Context context, List<DeliveryTaskVerifyProductEntity> dataList) {
        super(context, R.layout.order_task_product_list_item, dataList);
    }

    /**
     * Lets a caller supply another layout. convertView looks up the same view IDs and casts two of
     * them to TextViewEx, so that layout must provide them with matching types.
     */
    public OrderTaskProductAdapter(Context context, int layoutResourceId, List<DeliveryTaskVerifyProductEntity> dataList) {
        super(context, layoutResourceId, dataList);
    }

    @Override
    public void convertView(ViewHolder holder, DeliveryTaskVerifyProductEntity entity) {
        TextView txvStatus = (TextView) holder.getView(R.id.txvProductStatus);// 01，02，03，04（库存状态）
        TextView txvProductName = (TextView) holder.getView(R.id.txvProductName);
        TextViewEx tvVehicleCount = (TextViewEx) holder.getView(R.id.tv_VehicleCount);
        TextViewEx tvDeliveryCount = (TextViewEx) holder.getView(R.id.tv_DeliveryCount);
        // The badge is made visible first because a recycled row may have hidden it for a product
        // with an unknown status.
        txvStatus.setVisibility(View.VISIBLE);
        switch (TextUtils.valueOfNoNull(entity.getStockSatus())) {
            case "01":
                // Levels 1 to 4 follow status keys "01" to "04" and select the badge look through
                // the background drawable's level.
                txvStatus.getBackground().setLevel(1);
                break;
            case "02":
                txvStatus.getBackground().setLevel(2);
                break;
            case "03":
                txvStatus.getBackground().setLevel(3);
                break;
            case "04":
                txvStatus.getBackground().setLevel(4);
                break;
            default:
                txvStatus.setVisibility(View.GONE);
                break;
        }
        txvProductName.setText(TextUtils.valueOfNoNull(entity.getProductName()));
        String bigCount = NumberUtils.getInt(TextUtils.valueOfNoNull(entity.getBigCount()));
        String smallCount = NumberUtils.getInt(TextUtils.valueOfNoNull(entity.getSmallCount()));
        String verifyDeliveryCount = "";
        // A part appears only when its count is above zero. For example, big "2" and small "0"
        // show just "2" plus the big unit, and if both are zero the cell is empty.
        if (entity.getBigCount() != null && Integer.parseInt(bigCount) > 0) {
            verifyDeliveryCount += bigCount + TextUtils.valueOfNoNull(entity.getBigUnit());
        }
        if (Integer.parseInt(smallCount) > 0) {
            verifyDeliveryCount += smallCount + TextUtils.valueOfNoNull(entity.getSmallUnit());
        }
        tvDeliveryCount.setText(verifyDeliveryCount);

        String bigStockCount = NumberUtils.getInt(TextUtils.valueOfNoNull(entity.getBigStockCount()));
        String smallStockCount = NumberUtils.getInt(TextUtils.valueOfNoNull(entity.getSmallStockCount()));
        String vehicleCount = "";
        // The big stock part is added whenever a big delivery count exists, even when the stock is
        // zero. For example, stock "0" and "5" shows "0" plus the big unit followed by "5" plus
        // the small unit.
        if (entity.getBigCount() != null) {
            vehicleCount += bigStockCount + TextUtils.valueOfNoNull(entity.getBigUnit());
        }
        // The small stock part is always appended, even when it is zero.
        vehicleCount += smallStockCount + TextUtils.valueOfNoNull(entity.getSmallUnit());
        tvVehicleCount.setText(vehicleCount);
    }
}
