package net.fentalio.vsfa.v112v.routemanage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v112v.routemanage.entity.RouteCustomerEntity;

/**
 * 可选客户的多选列表; 点一行切换其选中状态。按客户名称或地址筛选。
 */
public class SelectCustomerAdapter extends BaseAdapterEx3<RouteCustomerEntity.RouteCustomers> {

    public SelectCustomerAdapter(Context context, List<RouteCustomerEntity.RouteCustomers> list) {
        super(context, R.layout.route_select_customer_item, list);
    }

    @Override
    public void convertView(ViewHolder viewHolder, final RouteCustomerEntity.RouteCustomers item) {
        viewHolder.getTextView(R.id.txvCustomerName).setText(TextUtils.valueOfNoNull(item.getCustomerName()));
        viewHolder.getTextView(R.id.txvAddress).setText(TextUtils.valueOfNoNull(item.getAddress()));
        final CheckBox cbSelect = viewHolder.getCheckBox(R.id.cbSelect);
        cbSelect.setChecked(item.isSelected());
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(!item.isSelected());
                cbSelect.setChecked(item.isSelected());
            }
        });
    }
}
