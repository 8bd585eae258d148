/*
 * Binds one order per list row: number, status, source, product count, total amount, customer,
 * date and operator name. The top divider line is hidden on the first row and shown on every other
 * row. Price formatting goes through NumberUtils.getPrice, and the other fields go through
 * TextUtils.valueOfNoNull.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.OrderListDataEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class OrderListAdapter extends BaseAdapterEx2<OrderListDataEntity.Orders> {
	/**
	 * The caller supplies the row layout, which must contain every view id looked up in getView.
	 */
	public OrderListAdapter(Context aContext, int aItemLayoutResId, List<OrderListDataEntity.Orders> dataList) {
		super(aContext, aItemLayoutResId, dataList);
	}
	@Override
	public View getView(int index, View convertView, ViewGroup parent, OrderListDataEntity.Orders data) {
		// Both branches set visibility explicitly because convertView may be a recycled row that
		// still carries the other state.
		if(0 == index){
			convertView.findViewById(R.id.itemTopLine).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.itemTopLine).setVisibility(View.VISIBLE);
		}
		((TextView)convertView.findViewById(R.id.order_id)).setText(TextUtils.valueOfNoNull(data.getOrderNumber()));
		((TextView)convertView.findViewById(R.id.order_statu)).setText(TextUtils.valueOfNoNull(data.getOrderStatus()));
		((TextView)convertView.findViewById(R.id.txvOrderSource)).setText(TextUtils.valueOfNoNull(data.getOrderSourceName()));
		((TextView)convertView.findViewById(R.id.order_type)).setText(TextUtils.valueOfNoNull(data.getProductCount()));
		((TextView)convertView.findViewById(R.id.order_acount)).setText(NumberUtils.getPrice(data.getTotalSum()));

		((TextView)convertView.findViewById(R.id.order_name)).setText(TextUtils.valueOfNoNull(data.getCustomerName()));
		((TextView)convertView.findViewById(R.id.order_time)).setText(TextUtils.valueOfNoNull(data.getOrderDate()));
		((TextView)convertView.findViewById(R.id.operater_name)).setText(TextUtils.valueOfNoNull(data.getPersonName()));
		// The same view that was passed in is returned, now filled for this order.
		return convertView;
	}

}
