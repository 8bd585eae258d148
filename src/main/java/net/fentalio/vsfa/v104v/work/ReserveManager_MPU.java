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
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS118_OrderGoodsEntity;
import net.fentalio.vsfa.v104v.work.entity.RS53_CustomerWarehouseEntity;
import net.fentalio.vsfa.v104v.work.entity.TS44_OrderGoodsDetailEntity;
import net.fentalio.vsfa.v104v.work.entity.TS44_OrderGoodsDetailEntity_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;

/**
 * 订货环节（多单位）：暂存订货的商品，保存时写订货单（MS118，用途 06）及每个单位一行的明细（TS44），
 * 订下的商品记入客户仓库
 */
public class ReserveManager_MPU extends WorkBaseStateManager {
    private static final String SP_KEY_DATA_DETAIL = "DATA_DETAIL";
    private static final String SP_KEY_TOTAL_AMOUNT = "SP_KEY_TOTAL_AMOUNT";
    private static final String SP_KEY_CUSTOMER_NAME = "SP_KEY_CUSTOMER_NAME";
    private static final String USE_TYPE_KEY_06_订货 = "06";

    public ReserveManager_MPU(String visitRecordID) {
        super(visitRecordID, "ReserveData_MPU");
    }

    public ReserveManager_MPU() {
        super("ReserveData_MPU");
    }

    /**
     * 没有订货商品时为 null
     */
    public List<OrderDetailProductEntity_MPU> getDetailList() {
        String json = getString(SP_KEY_DATA_DETAIL, null);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
            return null;
        }
        List<OrderDetailProductEntity_MPU> list = JsonUtils.fromJson(json, new TypeToken<ArrayList<OrderDetailProductEntity_MPU>>() {
        }.getType());
        return list == null || list.isEmpty() ? null : list;
    }

    public void setDetailList(List<OrderDetailProductEntity_MPU> detailList) {
        if (detailList == null || detailList.isEmpty()) {
            remove(SP_KEY_DATA_DETAIL);
        } else {
            putString(SP_KEY_DATA_DETAIL, JsonUtils.toJson(detailList));
        }
        commit();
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

    public String getCustomerName() {
        return getString(SP_KEY_CUSTOMER_NAME, "");
    }

    public void setCustomerName(String customerName) {
        putString(SP_KEY_CUSTOMER_NAME, customerName).commit();
    }

    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        List<OrderDetailProductEntity_MPU> detailList = getDetailList();
        if (detailList == null) return null;
        String visitRecordID = getVisitRecordID(bundle);
        MS118_OrderGoodsEntity orderGoodsEntity = MS118_OrderGoodsEntity.getEntity(visitRecordID, TS44_OrderGoodsDetailEntity.FIXED_TID_START_INDEX_USE_TYPE_KEY_06_Ding);
        List<TS44_OrderGoodsDetailEntity_MPU> details = new ArrayList<>();
        int index = TS44_OrderGoodsDetailEntity.FIXED_TID_START_INDEX_USE_TYPE_KEY_06_Ding;
        for (OrderDetailProductEntity_MPU detailProduct : detailList) {
            List<OrderUseTypeDetailProduct_MPU> subItems = detailProduct.getSubItems();
            if (subItems == null || subItems.isEmpty()) continue;
            for (OrderUseTypeDetailProduct_MPU productUse : subItems) {
                for (ProductUnit unit : productUse.getUnits()) {
                    if (Utils.obj2int(unit.getProductCount(), 0) < 1) continue;
                    TS44_OrderGoodsDetailEntity_MPU detail = TS44_OrderGoodsDetailEntity_MPU.getEntity();
                    detail.setTID(RandomUtils.getFixedUUID(visitRecordID, ++index));
                    detail.setIsDelete("0");
                    detail.setOrderGoodsID(orderGoodsEntity.getTID());
                    detail.setUseTypeKey(productUse.getUseTypeKey());
                    detail.setProductID(unit.getProductID());
                    detail.setProductName(unit.getProductName());
                    detail.setUnit(unit.getProductUnit());
                    detail.setSpec(unit.getSpec());
                    detail.setBarCode(unit.getBarCode());
                    detail.setBatch("");
                    detail.setStockSatus(detailProduct.getStockStatus());
                    detail.setCount(NumberUtils.getInt(unit.getProductCount()));
                    detail.setPrice("02".equals(productUse.getUseTypeKey()) ? "0" : NumberUtils.getPrice(unit.getProductPrice()));
                    details.add(detail);
                }
            }
        }
        if (details.isEmpty()) return null;
        orderGoodsEntity.setUseTypeKey(USE_TYPE_KEY_06_订货);
        orderGoodsEntity.setCustomerID(getCustomerId(bundle));
        orderGoodsEntity.setCustomerName(getCustomerName());
        orderGoodsEntity.setVisitID(visitRecordID);
        orderGoodsEntity.setTotalSum(getTotalAmount());
        orderGoodsEntity.setVehicleID(VSfaConfig.getVehicleID(VSfaApplication.getInstance()));

        String customerWarehouseID = RS53_CustomerWarehouseEntity.DAO.getWarehouseID(orderGoodsEntity.getCustomerID());
        Map<String, StockEntity> stockMap = new StockEntity.Dao(context).getSaleProductStockCount(customerWarehouseID);
        List<StockEntity> stockEntities = new ArrayList<>();
        for (TS44_OrderGoodsDetailEntity_MPU detail : details) {
            String key = detail.getProductID() + detail.getBatch() + detail.getStockSatus();
            StockEntity stockEntity = stockMap.get(key);
            if (stockEntity == null) {
                stockEntity = StockEntity.getEntity();
                stockEntity.setProductID(detail.getProductID());
                stockEntity.setBatch(detail.getBatch());
                stockEntity.setStockSatus(detail.getStockSatus());
                stockEntity.setWarehouseID(customerWarehouseID);
                stockMap.put(key, stockEntity);
            }
            if (!stockEntities.contains(stockEntity)) stockEntities.add(stockEntity);
            //订下的商品记入客户仓库
            stockEntity.setCount(NumberUtils.getInt(Utils.obj2int(stockEntity.getCount(), 0) + Utils.obj2int(detail.getCount(), 0)));
        }
        new MS118_OrderGoodsEntity.DAO(context).save(orderGoodsEntity);
        new TS44_OrderGoodsDetailEntity_MPU.DAO(context).save(details);
        new StockEntity.Dao(context).save(stockEntities);
        SyncTaskManager.createUploadData(visitRecordID, "MS118_OrderGoods", orderGoodsEntity.getTID());
        SyncTaskManager.createUploadData(visitRecordID, "TS44_OrderGoodsDetail", "TID", details);
        return true;
    }
}
