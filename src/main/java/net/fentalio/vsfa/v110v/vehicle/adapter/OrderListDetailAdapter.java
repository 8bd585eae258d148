/*
 * Shows an order's details as an expandable list. Each group is a product, and its children are
 * that product's use-type lines, taken from a map from group to child list. A child can show a
 * big-unit section, taken from its attached big-unit entity, and a small-unit section, taken from
 * its own fields. Each section appears only when its count is above zero. A group row shows the
 * stock status, the product name and a total. The total is summed over the children that have a
 * valid price and are not gifts, and includes each child's big-unit part.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseExpandableListAdapterEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.OrderDetailsEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 订单列表的详细数据 Adapter
 */
public class OrderListDetailAdapter extends BaseExpandableListAdapterEx<OrderDetailsEntity, OrderDetailsEntity> {

    /**
     * Replaced by the constructor's map. getGroupView needs it to find a group's children, and
     * finds them by key lookup, so each group entity must be a key of this map.
     */
    private Map<OrderDetailsEntity, List<OrderDetailsEntity>> mOrderDetailsEntityListMap = new HashMap<>();

    /**
     * Used to read string resources and to style the use-type label.
     */
    private Context mContext;

    /**
     * @param context                   当前的Context
     * @param orderDetailsEntityListMap Map 键：一级列表 值：二级列表
     */
    public OrderListDetailAdapter(Context context, Map<OrderDetailsEntity, List<OrderDetailsEntity>> orderDetailsEntityListMap) {
        // Both row layouts and the map are passed to the base class, which builds groups and
        // children from the map.
        super(context, R.layout.order_detail_expand_list_group_item, R.layout.order_detail_expand_list_child_item,
                orderDetailsEntityListMap);
        mOrderDetailsEntityListMap = orderDetailsEntityListMap;
        mContext = context;
    }

    @Override
    public void getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent, OrderDetailsEntity orderDetailEntity) {
        LinearLayout linear_small_unit = (LinearLayout) convertView.findViewById(R.id.ll_small);
        LinearLayout linear_big_unit = (LinearLayout) convertView.findViewById(R.id.ll_big);
        // Both unit sections are first made visible, so that a recycled row is reset; each is then
        // hidden below if its count is not positive.
        linear_small_unit.setVisibility(View.VISIBLE);
        linear_big_unit.setVisibility(View.VISIBLE);

        // The status label's style is set from the child's use-type key.
        C042.setTextViewStyleByUseTypeKey(mContext, ((TextView)convertView.findViewById(R.id.tv_product_status)), orderDetailEntity.getUseTypeKey());

        // The big-unit section needs both an attached big-unit entity and a count above zero, with
        // 0 as the fallback when the count cannot be read.
        if (orderDetailEntity.getBigOrderDetailsEntity() != null
                && Utils.obj2int(orderDetailEntity.getBigOrderDetailsEntity().getCount() , 0) > 0) {
            TextView tv_big_unit_price = (TextView) convertView.findViewById(R.id.tv_big_price);
            TextView tv_big_unit_number = (TextView) convertView.findViewById(R.id.tv_big_number);
            TextView tv_big_unit_big_unit = (TextView) convertView.findViewById(R.id.tv_big_unit);
            TextView tv_big_unit_small_unit = (TextView) convertView.findViewById(R.id.tv_big_price_unit);
            tv_big_unit_price.setText(TextUtils.valueOfNoNull(NumberUtils.getPrice(orderDetailEntity.getBigOrderDetailsEntity().getPrice())));
            // The price-unit label joins the text_yuan_slash string with the big unit's name.
            tv_big_unit_small_unit.setText(mContext.getString(R.string.text_yuan_slash) + TextUtils.valueOfNoNull(orderDetailEntity.getBigOrderDetailsEntity().getProductUnit()));
            tv_big_unit_number.setText(TextUtils.valueOfNoNull(NumberUtils.getInt(orderDetailEntity.getBigOrderDetailsEntity().getCount())));
            tv_big_unit_big_unit.setText(TextUtils.valueOfNoNull(orderDetailEntity.getBigOrderDetailsEntity().getProductUnit()));
        } else {
            linear_big_unit.setVisibility(View.GONE);
        }

        // The small-unit section uses this entity's own count, price and unit.
        if (Utils.obj2int(orderDetailEntity.getCount(), 0) > 0) {
            TextView tv_small_unit_price = (TextView) convertView.findViewById(R.id.tv_small_price);
            TextView tv_small_unit_number = (TextView) convertView.findViewById(R.id.tv_number);
            TextView tv_small_unit_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            TextView tv_small_unit_small_unit = (TextView) convertView.findViewById(R.id.tv_small_price_unit);
            tv_small_unit_price.setText(TextUtils.valueOfNoNull(NumberUtils.getPrice(orderDetailEntity.getPrice())));
            tv_small_unit_small_unit.setText(mContext.getString(R.string.text_yuan_slash) + TextUtils.valueOfNoNull(orderDetailEntity.getProductUnit()));
            tv_small_unit_number.setText(TextUtils.valueOfNoNull(NumberUtils.getInt(orderDetailEntity.getCount())));
            tv_small_unit_unit.setText(TextUtils.valueOfNoNull(orderDetailEntity.getProductUnit()));
        } else {
            linear_small_unit.setVisibility(View.GONE);
        }

        TextView tv_remark = (TextView) convertView.findViewById(R.id.tvRemark);
        // The remark is taken from the big-unit entity when one is attached, and otherwise from
        // this entity.
        if (orderDetailEntity.getBigOrderDetailsEntity() != null) {
            tv_remark.setText(orderDetailEntity.getBigOrderDetailsEntity().getRemark());
        } else {
            tv_remark.setText(orderDetailEntity.getRemark());
        }
    }

    @Override
    public void getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, OrderDetailsEntity orderDetailsEntity) {
        View divisionLine = convertView.findViewById(R.id.divisionLine);
        // The first group has no divider above it. Visibility is set in both branches because
        // group views may be recycled.
        if (groupPosition == 0) {
            divisionLine.setVisibility(View.GONE);
        } else {
            divisionLine.setVisibility(View.VISIBLE);
        }

        TextView tvProductStatus = (TextView) convertView.findViewById(R.id.tvProductStatus);
        tvProductStatus.setVisibility(View.VISIBLE);//正常，破损，临期，过期
        // Status codes "01" to "04" each pick a background level and a string resource. Any other
        // value hides the label.
        switch (TextUtils.valueOfNoNull(orderDetailsEntity.getStockSatus())) {
            case "01":
                tvProductStatus.getBackground().setLevel(1);
                tvProductStatus.setText(R.string.text_normal);
                break;
            case "02":
                tvProductStatus.getBackground().setLevel(2);
                tvProductStatus.setText(R.string.text_damaged);
                break;
            case "03":
                tvProductStatus.getBackground().setLevel(3);
                tvProductStatus.setText(R.string.text_Advent);
                break;
            case "04":
                tvProductStatus.getBackground().setLevel(4);
                tvProductStatus.setText(R.string.text_overdue);
                break;
            default:
                tvProductStatus.setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(TextUtils.valueOfNoNull(orderDetailsEntity.getProductName()));

        // For example, a child with 10 small units at 1.5 and a big unit of 2 at 18 adds 15 + 36 =
        // 51 to the total.
        double total = 0.00;
        // Needs the group to be present in the map; the loop runs over the list returned for it.
        for (OrderDetailsEntity orderDetailsEntity2 : mOrderDetailsEntityListMap.get(orderDetailsEntity)) {
            // Children that are gifts or have no valid price add nothing to the total, including
            // their big-unit part.
            if(orderDetailsEntity2.isHadValidPriceAndNotGiftType()) {
                // Counts are converted with obj2int before multiplying, so a fractional count
                // loses its fraction. Prices go through obj2double, with 0 as the fallback for
                // both.
                total += Utils.obj2int(orderDetailsEntity2.getCount(), 0) * Utils.obj2double(orderDetailsEntity2.getPrice(), 0.00);
                if (orderDetailsEntity2.getBigOrderDetailsEntity() != null) {
                    total += Utils.obj2int(orderDetailsEntity2.getBigOrderDetailsEntity().getCount(), 0) * Utils.obj2double(orderDetailsEntity2.getBigOrderDetailsEntity().getPrice(), 0.00);
                }
            }
        }

        ((TextView) convertView.findViewById(R.id.txv_account)).setText(NumberUtils.getPrice(total));
    }
}
