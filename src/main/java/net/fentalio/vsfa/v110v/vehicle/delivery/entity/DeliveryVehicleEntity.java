package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 车辆(配送数据下载)
 */
public class DeliveryVehicleEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS09_Vehicle";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public static class DeliveryVehicleEntityDao extends BaseEntityDao<DeliveryVehicleEntity> {
        public DeliveryVehicleEntityDao(Context context) {
            super(context);
        }

        public void save(DeliveryVehicleEntity entity) {
            super.save(TABLE_NAME, entity);
        }
    }
}
