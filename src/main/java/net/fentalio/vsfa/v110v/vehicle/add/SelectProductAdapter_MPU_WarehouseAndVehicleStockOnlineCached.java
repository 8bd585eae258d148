/*
 * Warehouse-stock variant whose stock text holds two parts, warehouse stock and then vehicle
 * stock. Both come from the InterfaceGetWarehouseStock singleton for each unit of the SKU at the
 * row's stock status.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetWarehouseStock;

class SelectProductAdapter_MPU_WarehouseAndVehicleStockOnlineCached extends SelectProductAdapter_MPU_WarehouseStock {
    /**
     * 构造函数
     *
     * @param context       上下文
     * @param dataArrayList source data
     */
    public SelectProductAdapter_MPU_WarehouseAndVehicleStockOnlineCached(Context context, List<ProductSKUStockEntity> dataArrayList) {
        super(context, dataArrayList);
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.add_select_product_item_stock_count_online;
    }

    @Override
    protected CharSequence convertView_initStockCountTypeItem_getStockCount(ProductSKUStockEntity entity) {
        StringBuilder sb=new StringBuilder();
        sb.append("库存：");
        // Kept in its own builder because the vehicle part must follow the whole warehouse part.
        StringBuilder sbVehicle=new StringBuilder();
        sbVehicle.append("车存：");
        String productSKUID = entity.getSKU();
        // One pass over the units fills both builders, so both parts list the units in the same
        // order.
        for (ProductUnitEntity unit : new ProductUnitEntity.Dao().getUnitList(productSKUID)) {
            sb.append(InterfaceGetWarehouseStock.getInstance().getCount(productSKUID, entity.getStockStatus(), unit.getProductID()));
            sb.append(TextUtils.valueOfNoNull(unit.getUnit()));
            sb.append("　");
            sbVehicle.append(InterfaceGetWarehouseStock.getInstance().getVehicleCount(productSKUID,entity.getStockStatus(),unit.getProductID()));
            sbVehicle.append(TextUtils.valueOfNoNull(unit.getUnit()));
            sbVehicle.append("　");
        }
        // Joined by two newlines: the stock label and counts, a blank line, then the vehicle label
        // and counts.
        return sb.append("\n\n").append(sbVehicle);
    }

}
