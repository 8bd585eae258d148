package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS118_OrderGoodsEntity;
import net.fentalio.vsfa.v104v.work.entity.TS44_OrderGoodsDetailEntity;
import net.fentalio.vsfa.v104v.work.entity.TS44_OrderGoodsDetailEntity_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;

/**
 * 订货环节（多单位）：暂存订货的商品，保存时写订货单（MS118，用途 06）及每个单位一行的明细（TS44），
 * 订下的商品记入客户仓库
 */
public class ReserveManager_MPU extends ReserveManager {
    private static final String SP_KEY_DATA_DETAIL = "DATA_DETAIL";

    public ReserveManager_MPU(String visitRecordID) {
        super(visitRecordID, "ReserveData_MPU");
    }

    public ReserveManager_MPU() {
        super(null, "ReserveData_MPU");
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
        List<StockEntity> stockEntities = save_prepareOrderAndStocks(context, bundle, visitRecordID, orderGoodsEntity, details);
        new MS118_OrderGoodsEntity.DAO(context).save(orderGoodsEntity);
        new TS44_OrderGoodsDetailEntity_MPU.DAO(context).save(details);
        new StockEntity.Dao(context).save(stockEntities);
        SyncTaskManager.createUploadData(visitRecordID, "MS118_OrderGoods", orderGoodsEntity.getTID());
        SyncTaskManager.createUploadData(visitRecordID, "TS44_OrderGoodsDetail", "TID", details);
        return true;
    }
}
