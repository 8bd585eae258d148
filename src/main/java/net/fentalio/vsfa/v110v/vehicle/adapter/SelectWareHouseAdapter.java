package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.WareHouseEntity;

/**
 * 仓库列表(仓库名称); 行视图的 tag 为该行的实体, 下拉输入框按名称筛选。
 */
public class SelectWareHouseAdapter extends BaseAdapterEx3<WareHouseEntity> {

    public SelectWareHouseAdapter(Context context, List<WareHouseEntity> list) {
        super(context, R.layout.vehicle_select_name_item, list);
    }

    @Override
    public void convertView(ViewHolder viewHolder, WareHouseEntity item) {
        viewHolder.getTextView(R.id.txvName).setText(TextUtils.valueOfNoNull(item.getWarehouseName()));
        viewHolder.getConvertView().setTag(item);
    }

    @Override
    public CharSequence convertResultToStringEx(WareHouseEntity item) {
        return item == null ? "" : TextUtils.valueOfNoNull(item.getWarehouseName());
    }
}
