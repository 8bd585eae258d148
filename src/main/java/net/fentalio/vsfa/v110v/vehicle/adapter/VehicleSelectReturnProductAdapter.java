package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;

import java.util.List;

import net.fentalio.vsfa.v002v.entity.OrderProductEntity;

/**
 * 退货商品选择: 与订货商品选择相同的行(勾选框、价格、促销)和筛选, 选中按"产品ID+库存状态"记录。
 */
public class VehicleSelectReturnProductAdapter extends VehicleSelectOrderProductAdapter {

    public VehicleSelectReturnProductAdapter(Context context, List<OrderProductEntity> list) {
        super(context, list);
    }
}
