package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntityDao;

/**
 * 提货单(订单)状态变更明细: 与 MS93 提货单状态同列, 另存一表
 */
public class MS94_DeliveryOrderStatusDetailEntity extends MS93_DeliveryOrderStatusEntity {
    public static final String TABLE_NAME = "MS94_DeliveryOrderStatusDetail";

    public static class Dao extends BaseEntityDao<MS94_DeliveryOrderStatusDetailEntity> {
        public Dao(Context context) {
            super(context);
        }

        public void save(MS94_DeliveryOrderStatusDetailEntity entity) {
            super.save(TABLE_NAME, entity);
        }
    }
}
