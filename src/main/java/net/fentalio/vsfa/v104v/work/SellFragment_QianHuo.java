package net.fentalio.vsfa.v104v.work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v002v.entity.SellGroupEntity;
import net.fentalio.vsfa.v002v.entity.UseTypeHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.RS53_CustomerWarehouseEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;

/**
 * 车销环节的“欠货清单”（非多单位）：客户仓库里还存着的（订货时记入的）商品就是欠客户的货，
 * 每次进入车销页时按车上有的商品重建该组；已填的还货数量保留
 */
public class SellFragment_QianHuo {
    private static final String USE_TYPE_KEY_07_还货 = "07";
    private final SellFragment mSellFragment;
    private final SellGroupEntity mOweListGroupEntity;

    public SellFragment_QianHuo(SellFragment sellFragment, SellGroupEntity oweListGroupEntity) {
        mSellFragment = sellFragment;
        mOweListGroupEntity = oweListGroupEntity;
    }

    public void updateAlsoProductDeliveryDetail() {
        // 已有的还货行按 产品ID+库存状态 记下，重建后保留已填的数量
        Map<String, OrderDetailProductEntity> oldItems = new HashMap<>();
        if (mOweListGroupEntity.getSubItems() != null) {
            for (OrderDetailProductEntity item : mOweListGroupEntity.getSubItems()) {
                oldItems.put(item.getProductID() + item.getStockSatus(), item);
            }
        }
        // 车上的商品，按小包装和大包装的产品ID+库存状态都能找到
        Map<String, ProductV1Entity> vehicleProducts = new HashMap<>();
        for (ProductV1Entity product : mSellFragment.getSkuStatusAndEtityMapInVehicle().values()) {
            vehicleProducts.put(product.getProductID() + product.getStockSatus(), product);
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(product.getBigProductID())) {
                vehicleProducts.put(product.getBigProductID() + product.getStockSatus(), product);
            }
        }
        Map<String, OrderDetailProductEntity> oweItems = new HashMap<>();
        List<OrderDetailProductEntity> oweList = new ArrayList<>();
        String warehouseID = RS53_CustomerWarehouseEntity.DAO.getWarehouseID(mSellFragment.getCustomerID());
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(warehouseID)) {
            for (StockEntity stock : new StockEntity.Dao(mSellFragment.getContext()).getSaleProductStockCount(warehouseID).values()) {
                int oweCount = Utils.obj2int(stock.getCount(), 0);
                if (oweCount <= 0) continue;
                ProductV1Entity product = vehicleProducts.get(stock.getProductID() + stock.getStockSatus());
                if (product == null) continue;
                String key = product.getProductID() + stock.getStockSatus();
                OrderDetailProductEntity item = oweItems.get(key);
                if (item == null) {
                    item = oldItems.get(key);
                    if (item == null) {
                        item = OrderDetailProductEntity.newEntity(product, null, null, stock.getStockSatus());
                        OrderUseTypeDetailProduct useType = OrderUseTypeDetailProduct.newInstance(USE_TYPE_KEY_07_还货, UseTypeHelper.getUseTypeLongName(USE_TYPE_KEY_07_还货), item);
                        // 欠货已在订货时收过款，还货不再计价
                        useType.setProductPrice("0");
                        useType.setBigProductPrice("0");
                        item.addSubItem(useType);
                    }
                    item.setPlanCount(null);
                    item.setPlanBigCount(null);
                    oweItems.put(key, item);
                    oweList.add(item);
                }
                if (stock.getProductID().equals(product.getBigProductID())) {
                    item.setPlanBigCount(NumberUtils.getInt(Utils.obj2int(item.getPlanBigCount(), 0) + oweCount));
                } else {
                    item.setPlanCount(NumberUtils.getInt(Utils.obj2int(item.getPlanCount(), 0) + oweCount));
                }
            }
        }
        mOweListGroupEntity.setSubItems(oweList);
    }
}
