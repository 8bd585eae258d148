/*
 * Validates and saves a vehicle order whose products carry several pricing units, with each work
 * step's data kept separately and read through getNeedSaveData(workStepId). save marks the step as
 * saved, trims the order list down to units with a positive count, and builds one detail row per
 * remaining unit. It then writes the order header and its rows, registers each with
 * SyncTaskManager.createUploadData, and updates special-product sale records; in one config mode
 * it also writes a status row and a status detail row. Every id comes from the abstract
 * RandomUtils_getFixedUUID, keyed by the visit id and an index.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.content.Context;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C051;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.MS93_DeliveryOrderStatusEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.MS94_DeliveryOrderStatusDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.TS34_DeliveryOrderDetailEntity;
import net.fentalio.vsfa.v123v.special_product.MS321_SpecialProductSellLimitRuleEntity;
import net.fentalio.vsfa.v123v.special_product.TS139_SpecialProductSoldDetailEntity;
import net.fentalio.vsfa.v123v.special_product.TS140_SpecialProductSoldChangedDetailEntity;

/**
 * 多计价单位商品订单保存的工作管理基类。
 */
public abstract class VehicleOrderBaseManager_MPU extends VehicleOrderBaseManager_MPU_Super<VehicleOrderBaseNeedSaveData_MPU> {

    public VehicleOrderBaseManager_MPU(String workName) {
        super(workName);
    }

    public VehicleOrderBaseManager_MPU(String workName, String workStepId) {
        super(workName, workStepId);
    }

    /**
     * Returns null when the step has no stored data. Otherwise it returns a list of messages,
     * where an empty list means the check passed.
     */
    @Override
    public List<String> check(Context context, Bundle checkData) {
        VehicleOrderBaseNeedSaveData_MPU needSaveData = getNeedSaveData(getWorkStepId(checkData));
        if (needSaveData == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        // A missing delivery person counts as an error only when the lessee setting requires one.
        if (CM01_LesseeCM.isOrderNeedSelectDeliveryPersion() && (needSaveData.SelectedDeliveryAccount == null)) {
            result.add("请选择配送员");
        }
        return result;
    }

    /**
     * Step data is kept per work step id, so the id-less accessors throw rather than guess which
     * step is meant.
     */
    @Deprecated
    @Override
    public VehicleOrderBaseNeedSaveData_MPU getNeedSaveData() {
        throw new UnsupportedOperationException("Use getNeedSaveData(final String workStepId) instead!");
    }

    @Deprecated
    @Override
    public void setNeedSaveData(VehicleOrderBaseNeedSaveData_MPU needSaveData) {
        throw new UnsupportedOperationException("Use setNeedSaveData(workStepId, value) instead!");
    }

    /**
     * 从当前步骤的NeedSaveData中提取需要保存的商品信息。
     */
    @SuppressWarnings("unused")
    public List<OrderDetailProductEntity_MPU> getOrderAndExchangeDetailList(Bundle bundle) {
        // Resolves the step id from the bundle; with no step data it returns a new empty list
        // instead of null.
        VehicleOrderBaseNeedSaveData_MPU needSaveData = getNeedSaveData(getWorkStepId(bundle));
        if (needSaveData == null) {
            return new ArrayList<OrderDetailProductEntity_MPU>();
        }

        return getOrderAndExchangeDetailList(needSaveData.OrderDetailList);
    }

    /**
     * 去除数量为空或不大于0的单位，以及因此不再含有单位的使用类型和商品。
     * 此列表可能为NULL或空列表，此时返回空列表。
     */
    public List<OrderDetailProductEntity_MPU> getOrderAndExchangeDetailList(List<OrderDetailProductEntity_MPU> srcOrderDetailList) {
        // The source items are trimmed in place: setUnits and setSubItems replace the lists on the
        // same objects, so the stored order list loses the zero-count units as well.
        if ((srcOrderDetailList == null) || (srcOrderDetailList.isEmpty())) {
            return new ArrayList<OrderDetailProductEntity_MPU>();
        }
        List<OrderDetailProductEntity_MPU> resultDetailList = new ArrayList<OrderDetailProductEntity_MPU>(srcOrderDetailList.size());
        List<OrderUseTypeDetailProduct_MPU> useTypeList;
        List<OrderUseTypeDetailProduct_MPU> resultUseTypeList;
        List<ProductUnit> unitList;
        for (OrderDetailProductEntity_MPU orderDetailProductEntity : srcOrderDetailList) {
            useTypeList = orderDetailProductEntity.getSubItems();
            if ((useTypeList == null) || (useTypeList.isEmpty())) {
                continue;
            }
            resultUseTypeList = new ArrayList<OrderUseTypeDetailProduct_MPU>();
            for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct : useTypeList) {
                unitList = new ArrayList<ProductUnit>();
                // getUnits() is iterated directly, so every use type must carry a non-null unit
                // list.
                for (ProductUnit productUnit : orderUseTypeDetailProduct.getUnits()) {
                    // The fallback of -1 sends any count obj2int cannot convert into the drop
                    // branch, like "0" or "-2"; "3" is kept.
                    if (Utils.obj2int(productUnit.getProductCount(), -1) > 0)
                        unitList.add(productUnit);
                }
                // A use type left with no units is skipped, and a product left with no use types
                // is skipped at the next check.
                if (unitList.isEmpty())
                    continue;
                orderUseTypeDetailProduct.setUnits(unitList);
                resultUseTypeList.add(orderUseTypeDetailProduct);
            }
            if (resultUseTypeList.isEmpty())
                continue;

            orderDetailProductEntity.setSubItems(resultUseTypeList);
            resultDetailList.add(orderDetailProductEntity);
        }
        return resultDetailList;
    }

    @Override
    public Boolean save(Context context, Bundle saveData) throws Exception {
        // The saved flag is set before any data checks, so a save that returns false because the
        // list is empty still counts; a second call logs and returns false.
        if (getIsHadSaved(getWorkStepId(saveData))) {
            LogEx.d(getClass().getSimpleName(), "isHadSaved=", true, this);
            return false;
        }
        setIsHadSaved(getWorkStepId(saveData));
        VehicleOrderBaseNeedSaveData_MPU needSaveData = getNeedSaveData(getWorkStepId(saveData));
        if (needSaveData == null) {
            return false;
        }

        // Reads the step data again through the bundle and filters the stored OrderDetailList in
        // place.
        List<OrderDetailProductEntity_MPU> orderDetailList = getOrderAndExchangeDetailList(saveData);
        if (orderDetailList.isEmpty()) {
            return false;
        }

        String VisitID = getVisitRecordID(saveData);

        //保存系统收配单
        {
            // The header id uses fixed index 92 and the status rows use 93 and 94; the detail rows
            // draw their indices from 0 upward.
            String deliveryOrderId = RandomUtils_getFixedUUID(saveData, VisitID, 92);
            List<TS34_DeliveryOrderDetailEntity> tS34_DeliveryOrderDetailEntities = save_getTS34List(saveData, VisitID, orderDetailList, deliveryOrderId);
            // Returning here, before any database write, means no header is saved without rows.
            if (tS34_DeliveryOrderDetailEntities.isEmpty()) {
                return false;
            }
            //保存系统收配单
            MS92_DeliveryOrderEntity mS92_DeliveryOrderEntity = save_getMS92(saveData, deliveryOrderId);
            // Writes run in order: header, detail rows, special-product records, then status rows
            // in the config mode below.
            new MS92_DeliveryOrderEntity.DAO(mContext).save(mS92_DeliveryOrderEntity);

            SyncTaskManager.createUploadData(getVisitRecordID(saveData),
                    "MS92_DeliveryOrder", "TID", Collections.singletonList(mS92_DeliveryOrderEntity));

            //保存系统收配单明细表
            new TS34_DeliveryOrderDetailEntity.DAO(mContext).sortSave(tS34_DeliveryOrderDetailEntities);

            SyncTaskManager.createUploadData(getVisitRecordID(saveData),
                    "TS34_DeliveryOrderDetail", "TID", tS34_DeliveryOrderDetailEntities);

            //保存特殊品类到表里
            save_SpecialProduct(saveData, tS34_DeliveryOrderDetailEntities);

            //车销模式时：
            if (VSfaConfig.isTheCheXiaoMode()) {
                //保存系统收配单状态
                MS93_DeliveryOrderStatusEntity MS93_DeliveryOrderStatusEntity = save_getMS93(saveData, VisitID, deliveryOrderId);
                // The status and status detail rows are written only in this mode; otherwise the
                // order is left with no status rows.
                new MS93_DeliveryOrderStatusEntity.Dao(mContext).save(MS93_DeliveryOrderStatusEntity);

                // The status tables are registered by TID alone, while the header and rows above
                // pass the entity list.
                SyncTaskManager.createUploadData(getVisitRecordID(saveData),
                        "MS93_DeliveryOrderStatus", MS93_DeliveryOrderStatusEntity.getTID());

                //保存系统收配单状态明细
                MS94_DeliveryOrderStatusDetailEntity MS94_DeliveryOrderStatusDetailEntity = save_getMS94(saveData, VisitID, deliveryOrderId);
                new MS94_DeliveryOrderStatusDetailEntity.Dao(mContext).save(MS94_DeliveryOrderStatusDetailEntity);

                SyncTaskManager.createUploadData(getVisitRecordID(saveData),
                        "MS94_DeliveryOrderStatusDetail", MS94_DeliveryOrderStatusDetailEntity.getTID());
            }
        }
        return true;
    }

    /**
     * Runs only when the lessee switch is on and the customer has rules. For each rule matched by
     * a sold SKU, it compares that SKU with the last recorded one. If they match, nothing changes.
     * If they differ, the old record is flagged deleted and a change record is written. A new sold
     * record follows unless the SKU matched.
     */
    private void save_SpecialProduct(Bundle saveData, List<TS34_DeliveryOrderDetailEntity> tS34_DeliveryOrderDetailEntities) {
        //判断开关
        if (!CM01_LesseeCM.isEnableSpecialProductSellLimit()) {
            return;
        }
        //SKU 和 规则id 的对应关系
        Map<String, String> strings = MS321_SpecialProductSellLimitRuleEntity.DAO.getSkuAndRuleIdMap(getCustomerId(saveData));
        if (strings.isEmpty()) {
            return;
        }
        //规则id 和 指定销售商品的原因
        Map<String, KeyValueEntity> ruleSoldDetailEntityMap = new HashMap<>();
        //记录销售的商品对应的规则
        for (TS34_DeliveryOrderDetailEntity entity : tS34_DeliveryOrderDetailEntities) {
            // Each row's product id is turned into a SKU, and that SKU is what gets stored and
            // compared as the product id.
            String sku = ProductSKUEntity.Dao.getSkuByTid(entity.getProductID());
            if (strings.containsKey(sku)) {
                String ruleId = strings.get(sku);
                // If two rows hit the same rule, the later row wins: rows A then B under rule R
                // leave R holding B's SKU and remark.
                ruleSoldDetailEntityMap.put(ruleId, new KeyValueEntity(sku, entity.getRemark()));
            }
        }
        if (ruleSoldDetailEntityMap.isEmpty()) {
            return;
        }
        // One counter feeds the ids of both tables and rises after each write. A changed rule uses
        // 0 for its change record and 1 for its new record; the next rule with no history gets 2.
        int count = 0;//用来给tid 一个序号
        TS139_SpecialProductSoldDetailEntity.DAO soldDetailDao = new TS139_SpecialProductSoldDetailEntity.DAO(VSfaApplication.getInstance());
        TS140_SpecialProductSoldChangedDetailEntity.DAO changedDetailDao = new TS140_SpecialProductSoldChangedDetailEntity.DAO(VSfaApplication.getInstance());
        for (Map.Entry<String, KeyValueEntity> entry : ruleSoldDetailEntityMap.entrySet()) {
            String ruleId = entry.getKey();
            String realSaleProductId = entry.getValue().getKey();//实销的指定商品
            String reason = entry.getValue().getValue();//指定的原因

            //数据库里已存在的值
            TS139_SpecialProductSoldDetailEntity lastSoldDetailEntity = soldDetailDao.getLastSoldDetailInfo(getCustomerId(saveData), ruleId);
            if (lastSoldDetailEntity != null) {
                String ruleProductId = lastSoldDetailEntity.getProductID();//原来记录的商品ID
                // An unchanged product writes nothing for this rule, not even a new sold record.
                if (ruleProductId.equals(realSaleProductId)) {//一样就不需要操作
                    continue;
                }
                //设置删除状态
                lastSoldDetailEntity.setIsDelete("1");
                //覆盖保存
                soldDetailDao.save(lastSoldDetailEntity);
                //上传数据
                SyncTaskManager.createUploadData(getVisitRecordID(saveData),
                        "TS139_SpecialProductSoldDetail", lastSoldDetailEntity.getTID());


                //不一样就保存一条变更记录到表里
                TS140_SpecialProductSoldChangedDetailEntity changedDetailEntity = new TS140_SpecialProductSoldChangedDetailEntity();
                changedDetailEntity.setTID(RandomUtils_getFixedUUID(saveData, getVisitRecordID(saveData), count));
                changedDetailEntity.setIsDelete("0");
                changedDetailEntity.setCustomerID(getCustomerId(saveData));
                changedDetailEntity.setRuleID(ruleId);
                changedDetailEntity.setLastProductID(ruleProductId);
                changedDetailEntity.setCurrentProductID(realSaleProductId);
                changedDetailEntity.setWorkRecordID(getVisitRecordID(saveData));
                changedDetailEntity.setReason(reason);
                changedDetailDao.save(changedDetailEntity);
                //上传数据
                SyncTaskManager.createUploadData(getVisitRecordID(saveData),
                        "TS140_SpecialProductSoldChangedDetail", changedDetailEntity.getTID());
                count++;
            }

            //保存一份新纪录
            TS139_SpecialProductSoldDetailEntity tS139_SpecialProductSoldDetailEntity = new TS139_SpecialProductSoldDetailEntity();
            tS139_SpecialProductSoldDetailEntity.setTID(RandomUtils_getFixedUUID(saveData, getVisitRecordID(saveData), count));
            tS139_SpecialProductSoldDetailEntity.setIsDelete("0");
            tS139_SpecialProductSoldDetailEntity.setCustomerID(getCustomerId(saveData));
            tS139_SpecialProductSoldDetailEntity.setRuleID(ruleId);
            tS139_SpecialProductSoldDetailEntity.setProductID(realSaleProductId);
            soldDetailDao.save(tS139_SpecialProductSoldDetailEntity);
            //上传数据
            SyncTaskManager.createUploadData(getVisitRecordID(saveData),
                    "TS139_SpecialProductSoldDetail", tS139_SpecialProductSoldDetailEntity.getTID());
            count++;
        }
    }

    /**
     * 获取一条
     * <p/>
     * 系统收配单
     */
    private MS92_DeliveryOrderEntity save_getMS92(Bundle saveData, String DeliveryOrderID) {
        // The account, person and name come from the logged-in user, and the customer and visit
        // come from the bundle.
        MS92_DeliveryOrderEntity mS92_DeliveryOrderEntity = new MS92_DeliveryOrderEntity();
        mS92_DeliveryOrderEntity.setTID(DeliveryOrderID);
        mS92_DeliveryOrderEntity.setIsDelete("0");
        mS92_DeliveryOrderEntity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        mS92_DeliveryOrderEntity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        mS92_DeliveryOrderEntity.setPersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());
        // The maker fields copy values set just above, so they must stay after setAccountID and
        // setPersonName.
        mS92_DeliveryOrderEntity.setMakerAccountID(mS92_DeliveryOrderEntity.getAccountID());
        mS92_DeliveryOrderEntity.setMakerPersonName(mS92_DeliveryOrderEntity.getPersonName());
        mS92_DeliveryOrderEntity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        mS92_DeliveryOrderEntity.setCustomerID(getCustomerId(saveData));
        mS92_DeliveryOrderEntity.setCustomerName(getCustomerName(saveData));
        mS92_DeliveryOrderEntity.setVisitID(getVisitRecordID(saveData));
        mS92_DeliveryOrderEntity.setOrderSource("01");//订单来源
        mS92_DeliveryOrderEntity.setOrderNumber(VSfaConfig.getSerialNumber());
        mS92_DeliveryOrderEntity.setOrderDate(VSfaInnerClock.getCurrentDateTime4DB());
        mS92_DeliveryOrderEntity.setDeliveryOrderDate(VSfaInnerClock.getCurrentDateTime4DB());

        // If the step data is gone, the header is saved without remark, total, type, dates,
        // warehouse, dealer or delivery account.
        VehicleOrderBaseNeedSaveData_MPU needSaveData = getNeedSaveData(getWorkStepId(saveData));
        if (needSaveData != null) {
            mS92_DeliveryOrderEntity.setRemark(needSaveData.Remark);//备注
            mS92_DeliveryOrderEntity.setTotalSum(NumberUtils.getPrice(needSaveData.TotalAmount));//总金额
            mS92_DeliveryOrderEntity.setOrderType(needSaveData.OrderType);//订单类型
            mS92_DeliveryOrderEntity.setREQDeliverDate(needSaveData.ExpectedDeliveryDate);//期望送货日期
            // The factory's key becomes the warehouse id and its value becomes the warehouse name.
            if (needSaveData.SelectedFactory != null) {
                mS92_DeliveryOrderEntity.setWarehouseID(needSaveData.SelectedFactory.getKey());
                mS92_DeliveryOrderEntity.setWarehouseName(needSaveData.SelectedFactory.getValue());
            }

            if (needSaveData.SelectedDealer != null) {
                mS92_DeliveryOrderEntity.setDealerID(needSaveData.SelectedDealer.getKey());//经销商ID
            }
            if (needSaveData.SelectedDeliveryAccount != null){
                mS92_DeliveryOrderEntity.setDeliveryAccountID(needSaveData.SelectedDeliveryAccount.getKey());
            }
        }

        return mS92_DeliveryOrderEntity;
    }

    /**
     * 获取一条
     * <p/>
     * 系统收配单状态
     */
    private MS93_DeliveryOrderStatusEntity save_getMS93(Bundle saveData, String VisitID, String DeliveryOrderID) {
        MS93_DeliveryOrderStatusEntity MS93_DeliveryOrderStatusEntity = new MS93_DeliveryOrderStatusEntity();
        // Fixed index 93 for the id; the status key is the lessee's configured default.
        MS93_DeliveryOrderStatusEntity.setTID(RandomUtils_getFixedUUID(saveData, VisitID, 93));
        MS93_DeliveryOrderStatusEntity.setIsDelete("0");
        MS93_DeliveryOrderStatusEntity.setDeliveryOrderID(DeliveryOrderID);
        MS93_DeliveryOrderStatusEntity.setOrderStatusKey(CM01_LesseeCM.getDefaultStatus4Ms93());
        MS93_DeliveryOrderStatusEntity.setOperateDateTime(VSfaInnerClock.getCurrentDateTime4DB());

        return MS93_DeliveryOrderStatusEntity;
    }

    /**
     * 获取一条
     * <p/>
     * 系统收配单状态明细
     */
    private MS94_DeliveryOrderStatusDetailEntity save_getMS94(Bundle saveData, String VisitID, String DeliveryOrderID) {

        MS94_DeliveryOrderStatusDetailEntity MS94_DeliveryOrderStatusDetailEntity = new MS94_DeliveryOrderStatusDetailEntity();
        MS94_DeliveryOrderStatusDetailEntity.setTID(RandomUtils_getFixedUUID(saveData, VisitID, 94));
        MS94_DeliveryOrderStatusDetailEntity.setIsDelete("0");
        MS94_DeliveryOrderStatusDetailEntity.setDeliveryOrderID(DeliveryOrderID);
        // Fixed key "07", which does not depend on the configured default used for the MS93 row,
        // so the two rows may hold different keys.
        MS94_DeliveryOrderStatusDetailEntity.setOrderStatusKey("07");//状态对应的key
        MS94_DeliveryOrderStatusDetailEntity.setOrderStatusValue(C051.getOrderStatusValue("07"));//状态对应的值
        MS94_DeliveryOrderStatusDetailEntity.setOperateDateTime(VSfaInnerClock.getCurrentDateTime4DB());//状态变为现在状态的时间
        MS94_DeliveryOrderStatusDetailEntity.setOperatePersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());//操作人
        MS94_DeliveryOrderStatusDetailEntity.setRemark("");//备注
        // A new status carries no failure type or reason, so both are set to null.
        MS94_DeliveryOrderStatusDetailEntity.setFailedTypeKey(null);
        MS94_DeliveryOrderStatusDetailEntity.setFailedTypeReason(null);

        return MS94_DeliveryOrderStatusDetailEntity;
    }

    /**
     * 获取TS34_DeliveryOrderDetailEntity的一个集合
     * <p/>
     * 系统收配单明细表
     *
     * @return 非NULL的集合，只包含数量大于0的单位
     */
    private List<TS34_DeliveryOrderDetailEntity> save_getTS34List(Bundle saveData, String VisitID, List<OrderDetailProductEntity_MPU> orderDetailList, String DeliveryOrderID) {
        // Makes one row per unit with a positive count, repeating the filter so unfiltered input
        // is handled too. recordId increases per row, so three kept units get indices 0, 1 and 2.
        List<TS34_DeliveryOrderDetailEntity> tS34_DeliveryOrderDetailEntities = new ArrayList<>();

        int recordId = 0;

        VehicleOrderBaseNeedSaveData_MPU needSaveData = getNeedSaveData(getWorkStepId(saveData));

        for (OrderDetailProductEntity_MPU orderDetailProductEntity : orderDetailList) {

            List<OrderUseTypeDetailProduct_MPU> detailProductList = orderDetailProductEntity.getSubItems();
            if ((detailProductList == null) || (detailProductList.isEmpty())) {
                continue;
            }

            List<ProductUnit> productList;

            for (OrderUseTypeDetailProduct_MPU useTypeDetailProduct : detailProductList) {
                productList = useTypeDetailProduct.getUnits();
                for (ProductUnit productUnit : productList) {
                    if (Utils.obj2int(productUnit.getProductCount(), -1) > 0) {
                        TS34_DeliveryOrderDetailEntity tS34_DeliveryOrderDetailEntity = new TS34_DeliveryOrderDetailEntity();
                        // The row is added before its fields are filled; it is the same object, so
                        // the list sees every setter.
                        tS34_DeliveryOrderDetailEntities.add(tS34_DeliveryOrderDetailEntity);
                        tS34_DeliveryOrderDetailEntity.setTID(RandomUtils_getFixedUUID(saveData, VisitID, recordId++));
                        tS34_DeliveryOrderDetailEntity.setIsDelete("0");
                        tS34_DeliveryOrderDetailEntity.setOrderID(DeliveryOrderID);
                        tS34_DeliveryOrderDetailEntity.setRemark(useTypeDetailProduct.getRemark());//备注

                        tS34_DeliveryOrderDetailEntity.setUseTypeKey(useTypeDetailProduct.getUseTypeKey());//使用对应的key
                        tS34_DeliveryOrderDetailEntity.setStockSatus(useTypeDetailProduct.getStockStatus());//供货状态对应的key
                        tS34_DeliveryOrderDetailEntity.setSpec(productUnit.getSpec());

                        tS34_DeliveryOrderDetailEntity.setProductID(productUnit.getProductID());
                        tS34_DeliveryOrderDetailEntity.setProductUnit(productUnit.getProductUnit());//商品单位key
                        tS34_DeliveryOrderDetailEntity.setProductName(productUnit.getProductName());//商品名称
                        tS34_DeliveryOrderDetailEntity.setCount(productUnit.getProductCount());//数量
                        tS34_DeliveryOrderDetailEntity.setPrice(productUnit.getProductPrice());//价格
                        // Sum is null when the use type is a gift or lacks a valid price.
                        // Otherwise it is count times price, with unparsable values taken as 0.0:
                        // count "3" and price "2.50" give 7.50, then pass through
                        // NumberUtils.getPrice.
                        tS34_DeliveryOrderDetailEntity.setSum(!useTypeDetailProduct.isHadValidPriceAndNotGiftType() ? null :
                                NumberUtils.getPrice(Utils.obj2BigDecimal(productUnit.getProductCount(), 0.0).multiply(Utils.obj2BigDecimal(productUnit.getProductPrice(), 0.0))));//总价
                        // The value is "1" only when a scanned-SKU holder exists and contains this
                        // unit's SKU; missing step data or a missing holder gives "0".
                        tS34_DeliveryOrderDetailEntity.setSourceType((needSaveData == null || needSaveData.ScannedSkuHolder == null || !needSaveData.ScannedSkuHolder.contains(productUnit.getSKU())) ? "0" : "1");//来源类型：0-手动录入，1-扫码录入
                    }
                }
            }
        }
        return tS34_DeliveryOrderDetailEntities;
    }

    /**
     * Subclasses build each id from the bundle, the visit id and an index; callers here pass 92,
     * 93, 94 and counters starting at 0.
     */
    protected abstract String RandomUtils_getFixedUUID(Bundle saveData, String VisitID, int index);
}
