package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 配送任务与提货单关系
 */
public class RS49_DeliveryTask_DeliveryOrderEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS49_DeliveryTask_DeliveryOrder";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public String getDeliveryTaskID() {
        return this.getValueNoNull("DeliveryTaskID");
    }

    public void setDeliveryTaskID(String deliveryTaskID) {
        this.setValue("DeliveryTaskID", deliveryTaskID);
    }

    public String getDeliveryOrderID() {
        return this.getValueNoNull("DeliveryOrderID");
    }

    public void setDeliveryOrderID(String deliveryOrderID) {
        this.setValue("DeliveryOrderID", deliveryOrderID);
    }

    public String getIsDelete() {
        return this.getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        this.setValue("IsDelete", isDelete);
    }

    public static class DAO extends BaseEntityDao<RS49_DeliveryTask_DeliveryOrderEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(List<RS49_DeliveryTask_DeliveryOrderEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
