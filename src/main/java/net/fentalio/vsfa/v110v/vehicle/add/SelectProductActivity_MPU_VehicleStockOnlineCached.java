/*
 * Picker over the vehicle stock list cached by the InterfaceGetVehicleStock singleton. It shows
 * the ticket tab and drops items the caller already selected, so Save returns only new picks.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import java.util.Collection;

import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetVehicleStock;

public class SelectProductActivity_MPU_VehicleStockOnlineCached extends SelectProductActivity_MPU_Base {
    @Override
    protected SelectProductAdapter_MPU_Base initData_getAdapter() {
        return new SelectProductAdapter_MPU_VehicleStockOnlineCached(mContext,mProductEntities);
    }

    @Override
    protected Collection<ProductSKUStockEntity>  initData_getProductEntityList(){
        // The base's initData adds this cached list into mProductEntities.
        return InterfaceGetVehicleStock.getInstance().getProductSKUStockEntityList();
    }

    @Override
    protected boolean initData_isNeedRemoveOldSelectedItemsAndOnlyReturnNewSelectedItems() {
        return true;
    }

    @Override
    protected boolean initView_isNeedShowType03TicketProductTabView() {
        return true;
    }

}
