/*
 * Picker over the stock list cached by the InterfaceGetWarehouseStock singleton; it drops items
 * the caller already selected and keeps the ticket tab hidden.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import java.util.Collection;

import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetWarehouseStock;

public class SelectProductActivity_MPU_WarehouseAndVehicleStockOnlineCached extends SelectProductActivity_MPU_Base {
    @Override
    protected SelectProductAdapter_MPU_Base initData_getAdapter() {
        // Built on mProductEntities after the base has filled it from the cache below.
        return new SelectProductAdapter_MPU_WarehouseAndVehicleStockOnlineCached(mContext,mProductEntities);
    }

    @Override
    protected Collection<ProductSKUStockEntity>  initData_getProductEntityList(){
        return InterfaceGetWarehouseStock.getInstance().getProductSKUStockEntityList();
    }

    @Override
    protected boolean initData_isNeedRemoveOldSelectedItemsAndOnlyReturnNewSelectedItems() {
        return true;
    }

}
