package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS118_OrderGoodsEntity;
import net.fentalio.vsfa.v104v.work.entity.RS53_CustomerWarehouseEntity;
import net.fentalio.vsfa.v104v.work.entity.TS44_OrderGoodsDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;

/**
 * 订货环节（非多单位）：暂存订货的商品（小包装一行，大包装挂在 BigPackEntity 上），
 * 保存时写订货单（MS118，用途 06）及明细（TS44），订下的商品记入客户仓库，之后在车销环节“还货”时出库
 */
public class ReserveManager extends WorkBaseStateManager {
    private static final String SP_KEY_SMALL_LIST = "SP_KEY_SMALL_LIST";
    private static final String SP_KEY_TOTAL_AMOUNT = "SP_KEY_TOTAL_AMOUNT";
    private static final String SP_KEY_CUSTOMER_NAME = "SP_KEY_CUSTOMER_NAME";
    private static final String USE_TYPE_KEY_06_订货 = "06";

    public ReserveManager(String visitRecordID) {
        super(visitRecordID, "ReserveData");
    }

    public ReserveManager() {
        super("ReserveData");
    }

    protected ReserveManager(String visitRecordID, String fileName) {
        super(visitRecordID, fileName);
    }

    public List<TS44_OrderGoodsDetailEntity> getSmallList() {
        String json = getString(SP_KEY_SMALL_LIST, null);
        List<TS44_OrderGoodsDetailEntity> list = TextUtils.isEmptyOrOnlyWhiteSpace(json) ? null
                : JsonUtils.<List<TS44_OrderGoodsDetailEntity>>fromJson(json, new TypeToken<ArrayList<TS44_OrderGoodsDetailEntity>>() {
        }.getType());
        return list == null ? new ArrayList<TS44_OrderGoodsDetailEntity>() : list;
    }

    public void setSmallList(List<TS44_OrderGoodsDetailEntity> smallList) {
        if (smallList == null || smallList.isEmpty()) {
            remove(SP_KEY_SMALL_LIST);
        } else {
            putString(SP_KEY_SMALL_LIST, JsonUtils.toJson(smallList));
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
        String visitRecordID = getVisitRecordID(bundle);
        List<TS44_OrderGoodsDetailEntity> details = new ArrayList<>();
        int detailIndex = TS44_OrderGoodsDetailEntity.FIXED_TID_START_INDEX_USE_TYPE_KEY_06_Ding;
        for (TS44_OrderGoodsDetailEntity small : getSmallList()) {
            TS44_OrderGoodsDetailEntity big = small.getBigPackEntity();
            small.setBigPackEntity(null);
            if (Utils.obj2int(small.getCount(), 0) != 0) {
                details.add(save_prepare(small, visitRecordID, ++detailIndex));
            }
            if (big != null && Utils.obj2int(big.getCount(), 0) != 0) {
                details.add(save_prepare(big, visitRecordID, ++detailIndex));
            }
        }
        if (details.isEmpty()) return null;

        MS118_OrderGoodsEntity orderGoodsEntity = MS118_OrderGoodsEntity.getEntity(visitRecordID, TS44_OrderGoodsDetailEntity.FIXED_TID_START_INDEX_USE_TYPE_KEY_06_Ding);
        for (TS44_OrderGoodsDetailEntity detail : details) {
            detail.setOrderGoodsID(orderGoodsEntity.getTID());
        }
        List<StockEntity> stockEntities = save_prepareOrderAndStocks(context, bundle, visitRecordID, orderGoodsEntity, details);
        new MS118_OrderGoodsEntity.DAO(context).save(orderGoodsEntity);
        new TS44_OrderGoodsDetailEntity.DAO(context).save(details);
        new StockEntity.Dao(context).save(stockEntities);
        SyncTaskManager.createUploadData(visitRecordID, "MS118_OrderGoods", orderGoodsEntity.getTID());
        SyncTaskManager.createUploadData(visitRecordID, "TS44_OrderGoodsDetail", "TID", details);
        return true;
    }

    /**
     * Fills the 订货 header (MS118) and adds each detail's count to the customer warehouse stock;
     * returns the stocks changed.
     */
    protected List<StockEntity> save_prepareOrderAndStocks(Context context, Bundle bundle, String visitRecordID,
                                                           MS118_OrderGoodsEntity orderGoodsEntity, List<? extends BaseEntity> details) {
        orderGoodsEntity.setUseTypeKey(USE_TYPE_KEY_06_订货);
        orderGoodsEntity.setCustomerID(getCustomerId(bundle));
        orderGoodsEntity.setCustomerName(getCustomerName());
        orderGoodsEntity.setVisitID(visitRecordID);
        orderGoodsEntity.setTotalSum(getTotalAmount());
        orderGoodsEntity.setVehicleID(VSfaConfig.getVehicleID(VSfaApplication.getInstance()));

        String customerWarehouseID = RS53_CustomerWarehouseEntity.DAO.getWarehouseID(orderGoodsEntity.getCustomerID());
        Map<String, StockEntity> stockMap = new StockEntity.Dao(context).getSaleProductStockCount(customerWarehouseID);
        List<StockEntity> stockEntities = new ArrayList<>();
        for (BaseEntity detail : details) {
            String key = detail.getValueNoNull("ProductID") + detail.getValueNoNull("Batch") + detail.getValueNoNull("StockSatus");
            StockEntity stockEntity = stockMap.get(key);
            if (stockEntity == null) {
                stockEntity = StockEntity.getEntity();
                stockEntity.setProductID(detail.getValueNoNull("ProductID"));
                stockEntity.setBatch(detail.getValueNoNull("Batch"));
                stockEntity.setStockSatus(detail.getValueNoNull("StockSatus"));
                stockEntity.setWarehouseID(customerWarehouseID);
                stockMap.put(key, stockEntity);
            }
            if (!stockEntities.contains(stockEntity)) stockEntities.add(stockEntity);
            //订下的商品记入客户仓库
            stockEntity.setCount(NumberUtils.getInt(Utils.obj2int(stockEntity.getCount(), 0) + Utils.obj2int(detail.getValueNoNull("Count"), 0)));
        }
        return stockEntities;
    }

    private TS44_OrderGoodsDetailEntity save_prepare(TS44_OrderGoodsDetailEntity detail, String visitRecordID, int index) {
        TS44_OrderGoodsDetailEntity entity = TS44_OrderGoodsDetailEntity.getEntity(visitRecordID, index);
        entity.setUseTypeKey(detail.getUseTypeKey());
        entity.setProductID(detail.getProductID());
        entity.setProductName(detail.getProductName());
        entity.setUnit(detail.getUnit());
        entity.setSpec(detail.getSpec());
        entity.setBarCode(detail.getBarCode());
        entity.setStockSatus(detail.getStockSatus());
        entity.setAwardTypeKey(detail.getAwardTypeKey());
        entity.setBatch(TextUtils.valueOfNoNull(detail.getBatch()));
        entity.setCount(NumberUtils.getInt(detail.getCount()));
        entity.setPrice(NumberUtils.getPrice(detail.getPrice()));
        return entity;
    }
}
