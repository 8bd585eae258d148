package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 装车单(配送数据下载, 列随下载的 JSON)
 */
public class DeliveryLoadVehiclesEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS13_LoadVehicle";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public static class DeliveryLoadVehiclesEntityDao extends BaseEntityDao<DeliveryLoadVehiclesEntity> {
        public DeliveryLoadVehiclesEntityDao(Context context) {
            super(context);
        }

        public void save(List<DeliveryLoadVehiclesEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
