package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 装车单明细(配送数据下载)
 */
public class DeliveryLoadVehicleDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS03_LoadVehicleDetail";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public static class DeliveryLoadVehicleDetailEntityDao extends BaseEntityDao<DeliveryLoadVehicleDetailEntity> {
        public DeliveryLoadVehicleDetailEntityDao(Context context) {
            super(context);
        }

        public void save(List<DeliveryLoadVehicleDetailEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
