package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.RS53_CustomerWarehouseEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;

/**
 * 退货环节（非多单位）：暂存退货单头和退货商品，保存时写退货单（MS32/TS10），退回的商品入车仓；
 * 用途 02 的同时记入客户仓库
 */
public class ReturnSalesManager extends WorkBaseStateManager {
    private static final String SP_KEY_ID = "SP_KEY_ID";
    private static final String SP_KEY_CUSTOMER_ID = "SP_KEY_CUSTOMER_ID";
    private static final String SP_KEY_TOTAL_AMOUNT = "SP_KEY_TOTAL_AMOUNT";
    private static final String SP_KEY_MS32 = "SP_KEY_MS32";
    private static final String SP_KEY_DATA_DETAIL = "DATA_DETAIL";
    private static final String SP_KEY_ENABLE_RE_SALES = "SP_KEY_ENABLE_RE_SALES";

    public ReturnSalesManager(String visitRecordID) {
        super(visitRecordID, "ReturnSalesData");
    }

    public ReturnSalesManager() {
        super("ReturnSalesData");
    }

    public String getID() {
        return getString(SP_KEY_ID, "");
    }

    public void setID(String id) {
        putString(SP_KEY_ID, id).commit();
    }

    public String getCustomerID() {
        return getString(SP_KEY_CUSTOMER_ID, "");
    }

    public void setCustomerID(String customerID) {
        putString(SP_KEY_CUSTOMER_ID, customerID).commit();
    }

    public String getTotalAmount() {
        return NumberUtils.getPrice(getString(SP_KEY_TOTAL_AMOUNT, null));
    }

    public void setTotalAmount(String totalAmount) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(totalAmount)) {
            remove(SP_KEY_TOTAL_AMOUNT).commit();
        } else {
            putString(SP_KEY_TOTAL_AMOUNT, NumberUtils.getPrice(totalAmount)).commit();
        }
    }

    /**
     * 退回的商品是否可以再销售（车销环节可把退货中“折现”的商品加入销售）
     */
    public boolean isEnableReSales() {
        return getBoolean(SP_KEY_ENABLE_RE_SALES, false);
    }

    public void setEnableReSales(boolean enableReSales) {
        putBoolean(SP_KEY_ENABLE_RE_SALES, enableReSales).commit();
    }

    public MS32_SalesReturnEntity getMs32() {
        return JsonUtils.fromJson(getString(SP_KEY_MS32, null), MS32_SalesReturnEntity.class);
    }

    /**
     * 退货商品，没有时为空表
     */
    public List<OrderDetailProductEntity> getNewSmallList() {
        String json = getString(SP_KEY_DATA_DETAIL, null);
        List<OrderDetailProductEntity> list = TextUtils.isEmptyOrOnlyWhiteSpace(json) ? null
                : JsonUtils.<List<OrderDetailProductEntity>>fromJson(json, new TypeToken<ArrayList<OrderDetailProductEntity>>() {
        }.getType());
        return list == null ? new ArrayList<OrderDetailProductEntity>() : list;
    }

    public void setNewDataAndList(MS32_SalesReturnEntity ms32, List<OrderDetailProductEntity> list) {
        putString(SP_KEY_MS32, JsonUtils.toJson(ms32));
        if (list == null || list.isEmpty()) {
            remove(SP_KEY_DATA_DETAIL);
        } else {
            putString(SP_KEY_DATA_DETAIL, JsonUtils.toJson(list));
        }
        commit();
    }

    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        MS32_SalesReturnEntity ms32 = getMs32();
        List<OrderDetailProductEntity> detailList = getNewSmallList();
        if (ms32 == null || detailList.isEmpty()) return null;
        List<TS10_SalesReturnDetailEntity> ts10List = save_getTS10List(ms32.getTID(), detailList);
        if (ts10List.isEmpty()) return null;
        String visitRecordID = getVisitRecordID(bundle);

        // 退回的商品入车仓
        String warehouseId = VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance());
        ms32.setWarehouseID(warehouseId);
        Map<String, StockEntity> stockEntityMap = new StockEntity.Dao(context).getSaleProductStockCount(warehouseId);
        List<StockEntity> saveList = new ArrayList<>(ts10List.size());
        for (TS10_SalesReturnDetailEntity ts10 : ts10List) {
            StockEntity item = save_getStockEntity(stockEntityMap, ts10.getProductID(), ts10.getBatch(), ts10.getStockSatus());
            if (!saveList.contains(item)) saveList.add(item);
            item.setCount(NumberUtils.getInt(Utils.obj2int(item.getCount(), 0) + Utils.obj2int(ts10.getReturnNum(), 0)));
        }
        new MS32_SalesReturnEntity.DAO(context).save(ms32);
        new TS10_SalesReturnDetailEntity.DAO(context).sortSave(ts10List);
        new StockEntity.Dao(context).save(saveList);
        SyncTaskManager.createUploadData(visitRecordID, "MS32_SalesReturn", ms32.getTID());
        SyncTaskManager.createUploadData(visitRecordID, "TS10_SalesReturnDetail", "TID", ts10List);

        // 用途 02 的退货同时记入客户仓库（状态 01）
        String customerWarehouseId = RS53_CustomerWarehouseEntity.DAO.getWarehouseID(ms32.getCustomerID());
        Map<String, StockEntity> customerStockMap = new StockEntity.Dao(context).getSaleProductStockCount(customerWarehouseId);
        List<StockEntity> customerSaveList = new ArrayList<>();
        for (TS10_SalesReturnDetailEntity ts10 : ts10List) {
            if ("02".equals(ts10.getReturnTypeKey())) {
                StockEntity item = save_getStockEntity(customerStockMap, ts10.getProductID(), ts10.getBatch(), "01");
                item.setWarehouseID(customerWarehouseId);
                if (!customerSaveList.contains(item)) customerSaveList.add(item);
                item.setCount(NumberUtils.getInt(Utils.obj2int(item.getCount(), 0) + Utils.obj2int(ts10.getReturnNum(), 0)));
            }
        }
        new StockEntity.Dao(context).save(customerSaveList);
        return true;
    }

    private StockEntity save_getStockEntity(Map<String, StockEntity> stockEntityMap, String productID, String batch, String stockStatus) {
        String key = productID + batch + stockStatus;
        StockEntity stockItem = stockEntityMap.get(key);
        if (stockItem == null) {
            stockItem = StockEntity.getEntity();
            stockItem.setProductID(productID);
            stockItem.setBatch(batch);
            stockItem.setStockSatus(stockStatus);
            stockEntityMap.put(key, stockItem);
        }
        return stockItem;
    }

    /**
     * 每个用途的小包装、大包装各一行（数量不为 0 的）
     */
    private List<TS10_SalesReturnDetailEntity> save_getTS10List(String salesReturnID, List<OrderDetailProductEntity> detailList) {
        List<TS10_SalesReturnDetailEntity> ts10List = new ArrayList<>();
        int index = 0;
        for (OrderDetailProductEntity e : detailList) {
            if (e.getSubItems() == null || e.getSubItems().isEmpty()) continue;
            for (OrderUseTypeDetailProduct u : e.getSubItems()) {
                int count = Utils.obj2int(u.getProductCount(), 0);
                if (count != 0) {
                    ts10List.add(save_newTS10(salesReturnID, index++, u, e.getProductID(), e.getProductName(), u.getProductUnit(),
                            e.getBarCode(), e.getSpec(), e.getCostPrice(), count, u.getProductPrice()));
                }
                int bigCount = Utils.obj2int(u.getBigProductCount(), 0);
                if (bigCount != 0) {
                    ts10List.add(save_newTS10(salesReturnID, index++, u, e.getBigProductID(), e.getBigProductName(), u.getBigProductUnit(),
                            e.getBigBarCode(), e.getBigSpec(), e.getBigCostPrice(), bigCount, u.getBigProductPrice()));
                }
            }
        }
        return ts10List;
    }

    private TS10_SalesReturnDetailEntity save_newTS10(String salesReturnID, int index, OrderUseTypeDetailProduct u, String productID, String productName,
                                                      String unit, String barCode, String spec, String costPrice, int count, String price) {
        TS10_SalesReturnDetailEntity ts10 = new TS10_SalesReturnDetailEntity();
        ts10.setTID(RandomUtils.getFixedUUID(salesReturnID, index));
        ts10.setIsDelete(false);
        ts10.setSalesReturnID(salesReturnID);
        ts10.setProductID(productID);
        ts10.setProductName(productName);
        ts10.setUnitName(unit);
        ts10.setBarCode(barCode);
        ts10.setSpec(spec);
        ts10.setBatch("");
        ts10.setReturnNum(NumberUtils.getInt(count));
        // 用途 02 的不计价
        ts10.setReturnPice("02".equals(u.getUseTypeKey()) ? "0" : NumberUtils.getPrice(price));
        ts10.setAmount(NumberUtils.getPrice(Utils.obj2BigDecimal(ts10.getReturnNum(), 0d)
                .multiply(Utils.obj2BigDecimal(ts10.getReturnPice(), 0d))));
        ts10.setCostPrice(costPrice);
        ts10.setStockSatus(u.getStockSatus());
        ts10.setReturnTypeKey(u.getUseTypeKey());
        return ts10;
    }
}
