/*
 * Shows an order's details as an expandable list. Each group is an OrderDetail_MPU product, and
 * each child is one of its use types. A child can show up to three units, each in a fixed slot of
 * the child layout, plus a remark. A group row shows the stock status, the SKU name and a
 * BigDecimal total. The total adds count × price for every unit of those use types that C042
 * judges to have a valid price and not to be a gift.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseExpandableListAdapterEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.OrderDetail_MPU;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 订单列表的详细数据 Adapter
 */
public class OrderListDetailAdapter_MPU extends BaseExpandableListAdapterEx<OrderDetail_MPU, OrderDetail_MPU.UseType> {

    public OrderListDetailAdapter_MPU(Context context,
                                      Map<OrderDetail_MPU, List<OrderDetail_MPU.UseType>> orderDetailsEntityListMap) {
        // Uses the _mpu child layout, which holds the three unit slots and the use-type and remark
        // views.
        super(context, R.layout.order_detail_expand_list_group_item, R.layout.order_detail_expand_list_child_item_mpu,
            orderDetailsEntityListMap);
    }

    @Override
    public void getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent, OrderDetail_MPU.UseType useType) {
        // The use-type label is styled from the child's own use-type key.
        C042.setTextViewStyleByUseTypeKey(mContext, (TextView) convertView.findViewById(R.id.txvUseType), useType.getUseTypeKey());

        // There are exactly three slots, so a use type with more than three units shows only its
        // first three.
        View[] layoutProductUnitArray = new View[]{
            convertView.findViewById(R.id.layoutProductUnit0),
            convertView.findViewById(R.id.layoutProductUnit1),
            convertView.findViewById(R.id.layoutProductUnit2),
        };
        List<OrderDetail_MPU.Unit> units = useType.getUnits();
        // Each slot is shown when a unit exists for its index and hidden otherwise. For example, a
        // use type with 2 units shows slots 0 and 1 and hides slot 2.
        for(int i = 0, len =layoutProductUnitArray.length;i<len;i++){
            View layoutChildProductUnit = layoutProductUnitArray[i];
            if (units.size()>i) {
                layoutChildProductUnit.setVisibility(View.VISIBLE);
                getChildView_ShowProductInfo(layoutChildProductUnit, units.get(i));
            } else {
                layoutChildProductUnit.setVisibility(View.GONE);
            }
        }
        ((TextView)convertView.findViewById(R.id.txvRemark)).setText(useType.getRemark());
    }

    /**
     * Views are looked up inside the given slot, so each slot layout must reuse the same child
     * ids.
     */
    private void getChildView_ShowProductInfo(View layoutChildProductUnit, OrderDetail_MPU.Unit unit) {
        ((TextView)layoutChildProductUnit.findViewById(R.id.txvProductPrice)).setText(NumberUtils.getPrice(unit.getPrice()));
        ((TextView)layoutChildProductUnit.findViewById(R.id.txvCount)).setText(NumberUtils.getInt(unit.getCount()));
        ((TextView)layoutChildProductUnit.findViewById(R.id.txvUnit)).setText(TextUtils.valueOfNoNull(unit.getUnit()));
    }

    @Override
    public void getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent,
                             OrderDetail_MPU orderDetailsEntity) {
        // The first group has no divider. Both branches are set because group views may be
        // recycled.
        View divisionLine = convertView.findViewById(R.id.divisionLine);
        if (groupPosition == 0) {
            divisionLine.setVisibility(View.GONE);
        } else {
            divisionLine.setVisibility(View.VISIBLE);
        }

        TextView tvProductStatus = (TextView) convertView.findViewById(R.id.tvProductStatus);
        tvProductStatus.setVisibility(View.VISIBLE);//正常，破损，临期，过期
        // Status codes "01" to "04" each pick a background level and a label. Any other value
        // hides the label.
        switch (TextUtils.valueOfNoNull(orderDetailsEntity.getStockStatus())) {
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


        ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(TextUtils.valueOfNoNull(orderDetailsEntity.getSKUName()));

        // The total is kept in BigDecimal, so adding many prices keeps exact decimal sums. For
        // example, 3 × 2.50 plus 1 × 12.00 gives 19.50.
        BigDecimal total = BigDecimal.ZERO;
        for (OrderDetail_MPU.UseType useType : orderDetailsEntity.getUseTypes()) {
            // Whether a use type counts depends on its use-type key together with the group's
            // product type. Use types that fail this check add nothing.
            if(C042.isHadValidPriceAndNotGiftType(useType.getUseTypeKey(), orderDetailsEntity.getProductTypeKey())) {
                for (OrderDetail_MPU.Unit unit : useType.getUnits()) {
                    // Count and price are each converted to BigDecimal, with 0.0 as the fallback,
                    // before multiplying.
                    total = total.add(Utils.obj2BigDecimal(unit.getCount(), 0.0).multiply(Utils.obj2BigDecimal(unit.getPrice(), 0.0)));
                }
            }
        }

        ((TextView) convertView.findViewById(R.id.txv_account)).setText(NumberUtils.getPrice(total));
    }
}
