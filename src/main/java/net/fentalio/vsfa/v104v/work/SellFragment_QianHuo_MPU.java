package net.fentalio.vsfa.v104v.work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.SellGroupEntity_MPU;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.RS53_CustomerWarehouseEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;

/**
 * 车销环节的“欠货清单”（多单位）：客户仓库里还存着的（订货时记入的）商品就是欠客户的货，
 * 每次进入车销页时按车上有的 SKU 重建该组，欠的数量记在各单位的计划数上；已填的还货数量保留
 */
public class SellFragment_QianHuo_MPU {
    private static final String USE_TYPE_KEY_07_还货 = "07";
    private final SellFragment_MPU mSellFragment;
    private final SellGroupEntity_MPU mOweListGroupEntity;

    public SellFragment_QianHuo_MPU(SellFragment_MPU sellFragment, SellGroupEntity_MPU oweListGroupEntity) {
        mSellFragment = sellFragment;
        mOweListGroupEntity = oweListGroupEntity;
    }

    public void updateAlsoProductDeliveryDetail() {
        Map<String, OrderDetailProductEntity_MPU> oldItems = new HashMap<>();
        if (mOweListGroupEntity.getSubItems() != null) {
            for (OrderDetailProductEntity_MPU item : mOweListGroupEntity.getSubItems()) {
                oldItems.put(item.getSKU() + item.getStockStatus(), item);
            }
        }
        String warehouseID = RS53_CustomerWarehouseEntity.DAO.getWarehouseID(mSellFragment.getCustomerID());
        Map<String, Integer> oweCountMap = new HashMap<>();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(warehouseID)) {
            for (StockEntity stock : new StockEntity.Dao(mSellFragment.getContext()).getSaleProductStockCount(warehouseID).values()) {
                int count = Utils.obj2int(stock.getCount(), 0);
                if (count > 0) oweCountMap.put(stock.getProductID() + stock.getStockSatus(), count);
            }
        }
        List<OrderDetailProductEntity_MPU> oweList = new ArrayList<>();
        if (!oweCountMap.isEmpty()) {
            for (ProductSKUStockEntity skuEntity : mSellFragment.getSkuStatusAndEtityMapInVehicle().values()) {
                String key = skuEntity.getSKU() + skuEntity.getStockStatus();
                OrderDetailProductEntity_MPU item = oldItems.get(key);
                if (item == null) {
                    item = OrderDetailProductEntity_MPU.newInstance(skuEntity, skuEntity.getStockStatus(),
                            mSellFragment.getCustomerID(), mSellFragment.getProductPriceCustomerGroupdIdFinal());
                }
                boolean isOwed = false;
                for (ProductUnit unit : item.getUnits()) {
                    Integer oweCount = oweCountMap.get(unit.getProductID() + skuEntity.getStockStatus());
                    unit.setProductPlanCount(oweCount == null ? null : NumberUtils.getInt(oweCount));
                    isOwed |= oweCount != null;
                }
                if (!isOwed) continue;
                if (item.getSubItems() == null || item.getSubItems().isEmpty()) {
                    OrderUseTypeDetailProduct_MPU useType = OrderUseTypeDetailProduct_MPU.newInstance(USE_TYPE_KEY_07_还货, item,
                            mSellFragment.getProductPriceCustomerGroupdIdFinal());
                    // 欠货已在订货时收过款，还货不再计价
                    for (ProductUnit unit : useType.getUnits()) {
                        unit.setProductPrice("0");
                    }
                    item.addSubItem(useType);
                }
                oweList.add(item);
            }
        }
        mOweListGroupEntity.setSubItems(oweList);
    }
}
