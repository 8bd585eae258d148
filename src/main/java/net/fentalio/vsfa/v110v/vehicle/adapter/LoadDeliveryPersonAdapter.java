package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.LoadDeliveryEntity;

/**
 * 送货人员列表(姓名); 行视图的 tag 为该行的实体, 下拉输入框按名称筛选。
 */
public class LoadDeliveryPersonAdapter extends BaseAdapterEx3<LoadDeliveryEntity> {

    public LoadDeliveryPersonAdapter(Context context, List<LoadDeliveryEntity> list) {
        super(context, R.layout.vehicle_select_name_item, list);
    }

    @Override
    public void convertView(ViewHolder viewHolder, LoadDeliveryEntity item) {
        viewHolder.getTextView(R.id.txvName).setText(TextUtils.valueOfNoNull(item.getPersonName()));
        viewHolder.getConvertView().setTag(item);
    }

    @Override
    public CharSequence convertResultToStringEx(LoadDeliveryEntity item) {
        return item == null ? "" : TextUtils.valueOfNoNull(item.getPersonName());
    }
}
