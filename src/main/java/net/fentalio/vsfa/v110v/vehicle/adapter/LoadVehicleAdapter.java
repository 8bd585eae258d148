package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.LoadVehicleEntity;

/**
 * 车辆列表(车牌号); 行视图的 tag 为该行的实体, 下拉输入框按名称筛选。
 */
public class LoadVehicleAdapter extends BaseAdapterEx3<LoadVehicleEntity> {

    public LoadVehicleAdapter(Context context, List<LoadVehicleEntity> list) {
        super(context, R.layout.vehicle_select_name_item, list);
    }

    @Override
    public void convertView(ViewHolder viewHolder, LoadVehicleEntity item) {
        viewHolder.getTextView(R.id.txvName).setText(TextUtils.valueOfNoNull(item.getVehicleNumber()));
        viewHolder.getConvertView().setTag(item);
    }

    @Override
    public CharSequence convertResultToStringEx(LoadVehicleEntity item) {
        return item == null ? "" : TextUtils.valueOfNoNull(item.getVehicleNumber());
    }
}
