/*
 * Warehouse-stock variant with its own layout whose stock text shows vehicle stock. It gives the
 * vehicle-stock label, then for each unit of the SKU the count that the InterfaceGetVehicleStock
 * singleton returns for this SKU, stock status and unit product id, then the unit name and a
 * full-width space.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetVehicleStock;

class SelectProductAdapter_MPU_VehicleStockOnlineCached extends SelectProductAdapter_MPU_WarehouseStock {
    /**
     * 构造函数
     *
     * @param context     上下文
     * @param dataArrayList source data
     */
    public SelectProductAdapter_MPU_VehicleStockOnlineCached(Context context, List<ProductSKUStockEntity> dataArrayList) {
        super(context, dataArrayList);
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.add_select_product_item_stock_count_online;
    }

    @Override
    protected CharSequence convertView_initStockCountTypeItem_getStockCount(ProductSKUStockEntity entity) {
        // With two units, the text is the label, then the first unit's count and name and a
        // full-width space, then the same for the second unit.
        StringBuilder sb=new StringBuilder();
        sb.append("车存：");
        String productSKUID = entity.getSKU();
        for (ProductUnitEntity unit : new ProductUnitEntity.Dao().getUnitList(productSKUID)) {
            sb.append(InterfaceGetVehicleStock.getInstance().getVehicleCount(productSKUID,entity.getStockStatus(),unit.getProductID()));
            sb.append(TextUtils.valueOfNoNull(unit.getUnit()));
            sb.append("　");
        }
        return sb;
    }

}
