/*
 * Shows each product to verify for a delivery task with its name and one count text built from its
 * big-unit and small-unit counts.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.DeliveryTaskVerifyProductEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class DeliveryTaskProductAdapter extends BaseAdapterEx3<DeliveryTaskVerifyProductEntity> {

    public DeliveryTaskProductAdapter(Context context, List<DeliveryTaskVerifyProductEntity> datas) {
        super(context, R.layout.delivery_task_commodity_list_item, datas);
    }

    @Override
    public void convertView(ViewHolder viewHolder, DeliveryTaskVerifyProductEntity item) {
        viewHolder.getTextView(R.id.txvCustomerName).setText(TextUtils.valueOfNoNull(item.getProductName()));
        String bCount = NumberUtils.getInt(TextUtils.valueOfNoNull(item.getBigCount()));
        String sCount = NumberUtils.getInt(TextUtils.valueOfNoNull(item.getSmallCount()));
        // Zero parts are left out. Big 2 and small 0 gives "2" plus the big unit, big 0 and small
        // 5 gives "5" plus the small unit, and both zero gives empty text.
        String text = "";
        if (Integer.parseInt(bCount) > 0) {
            text = bCount + TextUtils.valueOfNoNull(item.getBigUnit());
        }
        if (Integer.parseInt(sCount) > 0) {
            text = text + sCount + TextUtils.valueOfNoNull(item.getSmallUnit());
        }
        viewHolder.getTextView(R.id.tv_count).setText(text);
    }
}
