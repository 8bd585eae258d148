/*
 * Builds and stores one vehicle-sales delivery order from the data the superclass keeps for each
 * work step, found through the work step id read from the Bundle. save keeps only the ordered or
 * exchanged sub-items with a positive small-unit or large-unit count, makes a detail row for each
 * positive count, then stores a header row and the detail rows and queues both for upload through
 * SyncTaskManager. When VSfaConfig.isTheCheXiaoMode() is true it also stores one status row and
 * one status detail row for the same order. Every row id comes from the subclass's
 * RandomUtils_getFixedUUID, given the visit record id and an index, and the header id links all
 * the rows together.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.content.Context;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C051;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.MS93_DeliveryOrderStatusEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.MS94_DeliveryOrderStatusDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.TS34_DeliveryOrderDetailEntity;

/**
 * Keeps its save data per work step, so every read and write goes through a work step id taken
 * from the Bundle.
 */
public abstract class VehicleOrderBaseManager extends VehicleOrderBaseManager_MPU_Super<VehicleOrderBaseNeedSaveData> {
    public VehicleOrderBaseManager(String idPrefix) {
        super(idPrefix);
    }

    public VehicleOrderBaseManager(String idPrefix, String mManagerName) {
        super(idPrefix, mManagerName);
    }

    /**
     * Data is held per work step, so the single-value getter would be ambiguous; it throws so that
     * callers must use the overload that takes a work step id.
     */
    @Deprecated
    @Override
    public VehicleOrderBaseNeedSaveData getNeedSaveData() {
        throw new UnsupportedOperationException("Use getNeedSaveData(final String workStepId) instead!");
    }

    /**
     * Throws for the same reason as getNeedSaveData(): a value can only be stored against a work
     * step id.
     */
    @Deprecated
    @Override
    public void setNeedSaveData(VehicleOrderBaseNeedSaveData needSaveData) {
        throw new UnsupportedOperationException("Use setNeedSaveData(workStepId, value) instead!");
    }

    /**
     * Supplies every row id in this class: index 92 for the header, 93 for the status row, 94 for
     * the status detail row, and a running counter starting at 0 for the detail rows.
     */
    protected abstract String RandomUtils_getFixedUUID(final Bundle mTempByPass, final String visitId, final int index);

    /**
     * 获取所有的订购或换货数据
     */
    public List<OrderDetailProductEntity> getOrderAndExchangeDetailList(final Bundle bundle) {
        // Missing save data gives an empty list rather than null, so save can go straight to its
        // isEmpty test.
        if (getNeedSaveData(getWorkStepId(bundle)) == null) {
            return new ArrayList<>();
        }
        return getOrderAndExchangeDetailList(getNeedSaveData(getWorkStepId(bundle)).OrderDetailList);
    }

    /**
     * Replaces each product's sub-item list in place with the filtered one, so the caller's
     * product objects are changed as well. A sub-item with count "0" and large-unit count "2" is
     * kept, while one with both at 0 is dropped. The -1 fallback passed to obj2int is below the >
     * 0 test, so a sub-item whose counts both fall back that way is dropped too.
     */
    public List<OrderDetailProductEntity> getOrderAndExchangeDetailList(List<OrderDetailProductEntity> orderAndExchangeDetailList) {
        if (orderAndExchangeDetailList == null || orderAndExchangeDetailList.isEmpty()) {
            return new ArrayList<>();
        }
        List<OrderDetailProductEntity> tempOrderDetailList = new ArrayList<>(orderAndExchangeDetailList.size());
        for (OrderDetailProductEntity product : orderAndExchangeDetailList) {
            List<OrderUseTypeDetailProduct> orderUseTypeDetailProductList = product.getSubItems();
            if (orderUseTypeDetailProductList != null && !orderUseTypeDetailProductList.isEmpty()) {
                List<OrderUseTypeDetailProduct> tempOrderUseTypeDetailProductList = new ArrayList<>();
                for (OrderUseTypeDetailProduct subProduct : orderUseTypeDetailProductList) {
                    if (Utils.obj2int(subProduct.getProductCount(), -1) > 0 || Utils.obj2int(subProduct.getBigProductCount(), -1) > 0) {
                        //只保留小单位或大单位数量大于0的商品
                        tempOrderUseTypeDetailProductList.add(subProduct);
                    }
                }
                product.setSubItems(tempOrderUseTypeDetailProductList);
            }
            // A product is kept even when all its sub-items were filtered out or it had none;
            // save_getTS34List then makes no rows for it.
            tempOrderDetailList.add(product);
        }
        return tempOrderDetailList;

    }

    @Override
    public Boolean save(Context context, final Bundle bundle) throws Exception {
        // Returns false without doing anything when this work step is already flagged as saved.
        if (getIsHadSaved(getWorkStepId(bundle))) {
            LogEx.d(getClass().getSimpleName(), "isHadSaved=", Boolean.TRUE, this);
            return false;
        }
        // The flag is set before the data checks below, so a call that ends early for missing or
        // empty data still marks the work step as saved.
        setIsHadSaved(getWorkStepId(bundle));

        if (getNeedSaveData(getWorkStepId(bundle)) == null) {
            return false;
        }

        //获取所有的订购或换货数据
        List<OrderDetailProductEntity> tempOrderAndExchangeDetailList = getOrderAndExchangeDetailList(bundle);
        if (tempOrderAndExchangeDetailList.isEmpty()) {//没有订购或换货的商品数据,不用保存拉...
            return false;
        }

        // This one id becomes the header's TID and the OrderID or DeliveryOrderID of every detail
        // and status row, tying them to a single order.
        String TS94ID = RandomUtils_getFixedUUID(bundle, getVisitRecordID(bundle), 92);

        //车销订单明细
        List<TS34_DeliveryOrderDetailEntity> entityTS34List = save_getTS34List(bundle, getVisitRecordID(bundle), tempOrderAndExchangeDetailList, TS94ID);
        // Products can survive the filter with no sub-items, so the product list may be non-empty
        // and still yield no detail rows; nothing is stored in that case.
        if (entityTS34List.isEmpty()) {
            return false;
        }

        //车销订单主表
        final MS92_DeliveryOrderEntity entityMS92 = save_getMS92(bundle, TS94ID);
        {
            // The header is stored and queued before its detail rows, and both are queued under
            // the visit record id with TID as the key column.
            new MS92_DeliveryOrderEntity.DAO(mContext).save(entityMS92);
            SyncTaskManager.createUploadData(getVisitRecordID(bundle), "MS92_DeliveryOrder", "TID", Collections.singletonList(entityMS92));
            new TS34_DeliveryOrderDetailEntity.DAO(mContext).sortSave(entityTS34List);
            SyncTaskManager.createUploadData(getVisitRecordID(bundle), "TS34_DeliveryOrderDetail", "TID", entityTS34List);
        }
        // Status rows exist only in this mode; in other modes the order consists of the header and
        // its detail rows alone.
        if (VSfaConfig.isTheCheXiaoMode()) {
            //车销订单状态表--创建
            MS93_DeliveryOrderStatusEntity entityMS93 = save_getMS93(bundle, getVisitRecordID(bundle), TS94ID);
            MS93_DeliveryOrderStatusEntity.Dao dao93 = new MS93_DeliveryOrderStatusEntity.Dao(mContext);
            dao93.save(entityMS93);
            // Status rows are queued by their single TID, not as an entity list like the header
            // and details.
            SyncTaskManager.createUploadData(getVisitRecordID(bundle), "MS93_DeliveryOrderStatus", entityMS93.getTID());

            //车销订单状态明细表--创建
            MS94_DeliveryOrderStatusDetailEntity entityMS94 = save_getMS94(bundle, getVisitRecordID(bundle), TS94ID);
            MS94_DeliveryOrderStatusDetailEntity.Dao dao = new MS94_DeliveryOrderStatusDetailEntity.Dao(mContext);
            dao.save(entityMS94);
            SyncTaskManager.createUploadData(getVisitRecordID(bundle), "MS94_DeliveryOrderStatusDetail", entityMS94.getTID());
        }
        return true;
    }

    /**
     * Fills the header from the logged-in user, the Bundle's customer and visit, and the work
     * step's save data. The maker fields copy the account and person just set, and the order date
     * and delivery order date both take the current clock time.
     */
    private MS92_DeliveryOrderEntity save_getMS92(final Bundle tempBundleData, final String TS94ID) {
        MS92_DeliveryOrderEntity entity = new MS92_DeliveryOrderEntity();
        entity.setTID(TS94ID);
        entity.setIsDelete("0");
        entity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        entity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        entity.setPersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());
        entity.setMakerAccountID(entity.getAccountID());
        entity.setMakerPersonName(entity.getPersonName());
        entity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setCustomerID(getCustomerId(tempBundleData));
        entity.setCustomerName(getCustomerName(tempBundleData));
        entity.setVisitID(getVisitRecordID(tempBundleData));
        entity.setOrderSource("01");
        entity.setOrderNumber(VSfaConfig.getSerialNumber());
        entity.setOrderDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setDeliveryOrderDate(VSfaInnerClock.getCurrentDateTime4DB());
        VehicleOrderBaseNeedSaveData neededSaveDataObj = getNeedSaveData(getWorkStepId(tempBundleData));
        // With no save data, remark, total, order type, requested delivery date, warehouse and
        // dealer stay unset.
        if (neededSaveDataObj != null) {
            entity.setRemark(neededSaveDataObj.Remark);
            entity.setTotalSum(NumberUtils.getPrice(neededSaveDataObj.TotalAmount));
            entity.setOrderType(neededSaveDataObj.OrderType);
            entity.setREQDeliverDate(neededSaveDataObj.ExpectedDeliveryDate);
            // The selected factory's key and value become the warehouse id and name; the dealer
            // keeps only its key.
            if (neededSaveDataObj.SelectedFactory != null) {
                entity.setWarehouseID(neededSaveDataObj.SelectedFactory.getKey());
                entity.setWarehouseName(neededSaveDataObj.SelectedFactory.getValue());
            }
            if (neededSaveDataObj.SelectedDealer != null) {
                entity.setDealerID(neededSaveDataObj.SelectedDealer.getKey());
            }
        }
        return entity;
    }

    /**
     * Creates the initial status row, which takes its status key from CM01_LesseeCM's default for
     * this table.
     */
    private MS93_DeliveryOrderStatusEntity save_getMS93(final Bundle tempBundleBaseData, final String VisitID, final String TS94ID) {
        MS93_DeliveryOrderStatusEntity entity = new MS93_DeliveryOrderStatusEntity();
        entity.setTID(RandomUtils_getFixedUUID(tempBundleBaseData, VisitID, 93));
        entity.setIsDelete("0");
        entity.setDeliveryOrderID(TS94ID);
        entity.setOrderStatusKey(CM01_LesseeCM.getDefaultStatus4Ms93());
        entity.setOperateDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        return entity;
    }

    /**
     * Creates the status detail row with key "07" and the display value that C051 returns for that
     * key. The failure fields are set to null and the remark to empty, and the operator name comes
     * from the logged-in user.
     */
    private MS94_DeliveryOrderStatusDetailEntity save_getMS94(final Bundle tempBundleBaseData, final String VisitID, final String TS94ID) {
        MS94_DeliveryOrderStatusDetailEntity entity = new MS94_DeliveryOrderStatusDetailEntity();
        entity.setTID(RandomUtils_getFixedUUID(tempBundleBaseData, VisitID, 94));
        entity.setIsDelete("0");
        entity.setDeliveryOrderID(TS94ID);
        entity.setOrderStatusKey("07");
        entity.setOrderStatusValue(C051.getOrderStatusValue("07"));
        entity.setOperateDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setOperatePersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());
        entity.setRemark("");
        entity.setFailedTypeKey(null);
        entity.setFailedTypeReason(null);
        return entity;
    }

    private List<TS34_DeliveryOrderDetailEntity> save_getTS34List(final Bundle tempBundleBaseData, final String VisitID, final List<OrderDetailProductEntity> tempOrderAndExchangeDetailList, final String TS94ID) {
        // Read once before the loop; it is needed only for the scanned-product test that sets each
        // row's source type.
        VehicleOrderBaseNeedSaveData neededSaveData = getNeedSaveData(getWorkStepId(tempBundleBaseData));
        List<TS34_DeliveryOrderDetailEntity> entityList = new ArrayList<>();
        // One counter is shared across all products and both units, so ids stay distinct within
        // the order. For example, sub-item A with count 3 and large count 1, then sub-item B with
        // count 2 and large count 0, gives indices 0 (A small), 1 (A large) and 2 (B small).
        int index = 0;
        for (OrderDetailProductEntity product : tempOrderAndExchangeDetailList) {
            List<OrderUseTypeDetailProduct> orderUseTypeDetailProductList = product.getSubItems();
            if (orderUseTypeDetailProductList != null && !orderUseTypeDetailProductList.isEmpty()) {
                for (OrderUseTypeDetailProduct entityProd : orderUseTypeDetailProductList) {
                    // A sub-item can produce two rows, one for its small-unit count here and one
                    // for its large-unit count below, each with that unit's id, name, unit and
                    // price.
                    if (Utils.obj2int(entityProd.getProductCount(), -1) > 0) {
                        final TS34_DeliveryOrderDetailEntity entityTS34 = new TS34_DeliveryOrderDetailEntity();
                        entityTS34.setTID(RandomUtils_getFixedUUID(tempBundleBaseData, VisitID, index++));
                        entityTS34.setProductUnit(entityProd.getProductUnit());
                        entityTS34.setProductID(entityProd.getProductID());
                        entityTS34.setPrice(entityProd.getProductPrice());
                        entityTS34.setSpec(product.getSpec());
                        entityTS34.setProductName(entityProd.getProductName());
                        entityTS34.setUseTypeKey(entityProd.getUseTypeKey());
                        entityTS34.setCount(entityProd.getProductCount());
                        entityTS34.setIsDelete("0");
                        // Sum is count times price, passed through NumberUtils.getPrice, only for
                        // sub-items with a valid price that are not gifts: count 3 at price 2.5
                        // gives getPrice(7.5). All other rows get a null sum.
                        if (entityProd.isHadValidPriceAndNotGiftType()) {
                            entityTS34.setSum(NumberUtils.getPrice(Utils.obj2int(entityProd.getProductCount(), 0) * Utils.obj2double(entityProd.getProductPrice(), 0.0)));
                        } else {
                            entityTS34.setSum(null);
                        }
                        entityTS34.setOrderID(TS94ID);
                        entityTS34.setStockSatus(entityProd.getStockSatus());
                        entityTS34.setRemark(entityProd.getRemark());
                        entityList.add(entityTS34);
                        // This is set after the row is added to the list, and it still reaches the
                        // stored row because the list holds the same object. The value is "1" when
                        // the scanned-SKU holder contains the sub-item's product id, and "0"
                        // otherwise or when there is no save data.
                        entityTS34.setSourceType(neededSaveData != null && neededSaveData.ScannedSkuHolder != null && neededSaveData.ScannedSkuHolder.contains(entityProd.getProductID()) ? "1" : "0");
                    }
                    // Built the same way as the small-unit row, but from the large-unit fields of
                    // the same sub-item.
                    if (Utils.obj2int(entityProd.getBigProductCount(), -1) > 0) {
                        final TS34_DeliveryOrderDetailEntity entityTS34 = new TS34_DeliveryOrderDetailEntity();
                        entityTS34.setTID(RandomUtils_getFixedUUID(tempBundleBaseData, VisitID, index++));
                        entityTS34.setProductUnit(entityProd.getBigProductUnit());
                        entityTS34.setProductID(entityProd.getBigProductID());
                        entityTS34.setPrice(entityProd.getBigProductPrice());
                        entityTS34.setSpec(product.getSpec());
                        entityTS34.setProductName(entityProd.getBigProductName());
                        entityTS34.setUseTypeKey(entityProd.getUseTypeKey());
                        entityTS34.setCount(entityProd.getBigProductCount());
                        entityTS34.setIsDelete("0");
                        if (entityProd.isHadValidPriceAndNotGiftType()) {
                            entityTS34.setSum(NumberUtils.getPrice(Utils.obj2int(entityProd.getBigProductCount(), 0) * Utils.obj2double(entityProd.getBigProductPrice(), 0.0)));
                        } else {
                            entityTS34.setSum(null);
                        }
                        entityTS34.setOrderID(TS94ID);
                        entityTS34.setStockSatus(entityProd.getStockSatus());
                        entityTS34.setRemark(entityProd.getRemark());
                        entityList.add(entityTS34);
                        entityTS34.setSourceType(neededSaveData != null && neededSaveData.ScannedSkuHolder != null && neededSaveData.ScannedSkuHolder.contains(entityProd.getProductID()) ? "1" : "0");
                    }
                }
            }
        }
        return entityList;
    }

}
