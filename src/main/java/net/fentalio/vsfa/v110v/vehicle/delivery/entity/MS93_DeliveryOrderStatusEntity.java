package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C051;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;

/**
 * 提货单(订单)状态
 */
public class MS93_DeliveryOrderStatusEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS93_DeliveryOrderStatus";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public String getDeliveryOrderID() {
        return this.getValueNoNull("DeliveryOrderID");
    }

    public void setDeliveryOrderID(String deliveryOrderID) {
        this.setValue("DeliveryOrderID", deliveryOrderID);
    }

    public String getOrderNumber() {
        return this.getValueNoNull("OrderNumber");
    }

    public void setOrderNumber(String orderNumber) {
        this.setValue("OrderNumber", orderNumber);
    }

    public String getOrderDate() {
        return this.getValueNoNull("OrderDate");
    }

    public void setOrderDate(String orderDate) {
        this.setValue("OrderDate", orderDate);
    }

    public String getOrderType() {
        return this.getValueNoNull("OrderType");
    }

    public void setOrderType(String orderType) {
        this.setValue("OrderType", orderType);
    }

    public String getOrderSource() {
        return this.getValueNoNull("OrderSource");
    }

    public void setOrderSource(String orderSource) {
        this.setValue("OrderSource", orderSource);
    }

    public String getOrderStatusKey() {
        return this.getValueNoNull("OrderStatusKey");
    }

    public void setOrderStatusKey(String orderStatusKey) {
        this.setValue("OrderStatusKey", orderStatusKey);
    }

    public String getOrderStatusValue() {
        return this.getValueNoNull("OrderStatusValue");
    }

    public void setOrderStatusValue(String orderStatusValue) {
        this.setValue("OrderStatusValue", orderStatusValue);
    }

    public String getAccountID() {
        return this.getValueNoNull("AccountID");
    }

    public void setAccountID(String accountID) {
        this.setValue("AccountID", accountID);
    }

    public String getPersonID() {
        return this.getValueNoNull("PersonID");
    }

    public void setPersonID(String personID) {
        this.setValue("PersonID", personID);
    }

    public String getPersonName() {
        return this.getValueNoNull("PersonName");
    }

    public void setPersonName(String personName) {
        this.setValue("PersonName", personName);
    }

    public String getCustomerID() {
        return this.getValueNoNull("CustomerID");
    }

    public void setCustomerID(String customerID) {
        this.setValue("CustomerID", customerID);
    }

    public String getCustomerName() {
        return this.getValueNoNull("CustomerName");
    }

    public void setCustomerName(String customerName) {
        this.setValue("CustomerName", customerName);
    }

    public String getDealerID() {
        return this.getValueNoNull("DealerID");
    }

    public void setDealerID(String dealerID) {
        this.setValue("DealerID", dealerID);
    }

    public String getWarehouseID() {
        return this.getValueNoNull("WarehouseID");
    }

    public void setWarehouseID(String warehouseID) {
        this.setValue("WarehouseID", warehouseID);
    }

    public String getWarehouseName() {
        return this.getValueNoNull("WarehouseName");
    }

    public void setWarehouseName(String warehouseName) {
        this.setValue("WarehouseName", warehouseName);
    }

    public String getDeliveryOrderDate() {
        return this.getValueNoNull("DeliveryOrderDate");
    }

    public void setDeliveryOrderDate(String deliveryOrderDate) {
        this.setValue("DeliveryOrderDate", deliveryOrderDate);
    }

    public String getREQDeliverDate() {
        return this.getValueNoNull("REQDeliverDate");
    }

    public void setREQDeliverDate(String rEQDeliverDate) {
        this.setValue("REQDeliverDate", rEQDeliverDate);
    }

    public String getTotalSum() {
        return this.getValueNoNull("TotalSum");
    }

    public void setTotalSum(String totalSum) {
        this.setValue("TotalSum", totalSum);
    }

    public String getRemark() {
        return this.getValueNoNull("Remark");
    }

    public void setRemark(String remark) {
        this.setValue("Remark", remark);
    }

    public String getFailedTypeKey() {
        return this.getValueNoNull("FailedTypeKey");
    }

    public void setFailedTypeKey(String failedTypeKey) {
        this.setValue("FailedTypeKey", failedTypeKey);
    }

    public String getFailedTypeReason() {
        return this.getValueNoNull("FailedTypeReason");
    }

    public void setFailedTypeReason(String failedTypeReason) {
        this.setValue("FailedTypeReason", failedTypeReason);
    }

    public String getVisitID() {
        return this.getValueNoNull("VisitID");
    }

    public void setVisitID(String visitID) {
        this.setValue("VisitID", visitID);
    }

    public String getMakerAccountID() {
        return this.getValueNoNull("MakerAccountID");
    }

    public void setMakerAccountID(String makerAccountID) {
        this.setValue("MakerAccountID", makerAccountID);
    }

    public String getMakerPersonName() {
        return this.getValueNoNull("MakerPersonName");
    }

    public void setMakerPersonName(String makerPersonName) {
        this.setValue("MakerPersonName", makerPersonName);
    }

    public String getMakerDateTime() {
        return this.getValueNoNull("MakerDateTime");
    }

    public void setMakerDateTime(String makerDateTime) {
        this.setValue("MakerDateTime", makerDateTime);
    }

    public String getOperatePersonName() {
        return this.getValueNoNull("OperatePersonName");
    }

    public void setOperatePersonName(String operatePersonName) {
        this.setValue("OperatePersonName", operatePersonName);
    }

    public String getOperateDateTime() {
        return this.getValueNoNull("OperateDateTime");
    }

    public void setOperateDateTime(String operateDateTime) {
        this.setValue("OperateDateTime", operateDateTime);
    }

    public String getIsDelete() {
        return this.getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        this.setValue("IsDelete", isDelete);
    }

    public static class Dao extends BaseEntityDao<MS93_DeliveryOrderStatusEntity> {
        public Dao(Context context) {
            super(context);
        }

        public void save(MS93_DeliveryOrderStatusEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS93_DeliveryOrderStatusEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }

        /**
         * Writes the order's current status, with a return's reason (C226) and remark, into its
         * status row and queues that row for upload under the visit.
         */
        public void changeDeliveryOrderStatusAndUploadData(MS92_DeliveryOrderEntity order, String visitRecordID) {
            MS93_DeliveryOrderStatusEntity entity = getItemByArgs("select * from MS93_DeliveryOrderStatus where DeliveryOrderID = ?;", order.getTID());
            if (entity == null) {
                return;
            }
            entity.setOrderStatusKey(order.getOrderStatusKey());
            entity.setOrderStatusValue(C051.getOrderStatusValue(order.getOrderStatusKey()));
            entity.setFailedTypeKey(order.getFailedTypeKey());
            entity.setFailedTypeReason(SCM04_LesseeKey.getLesseeValueByCodeCategoryAndKey("C226", order.getFailedTypeKey()));
            entity.setRemark(order.getSingleBackRemark());
            entity.setVisitID(visitRecordID);
            entity.setOperatePersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());
            entity.setOperateDateTime(VSfaInnerClock.getCurrentDateTime4DB());
            save(entity);
            SyncTaskManager.createUploadData(visitRecordID, TABLE_NAME, entity.getTID());
        }
    }
}
