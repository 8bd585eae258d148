package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 车辆库存(配送数据下载)
 */
public class DeliveryVehicleStockEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS33_Stock";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public static class DeliveryVehicleStockEntityDao extends BaseEntityDao<DeliveryVehicleStockEntity> {
        public DeliveryVehicleStockEntityDao(Context context) {
            super(context);
        }

        public void save(List<DeliveryVehicleStockEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
