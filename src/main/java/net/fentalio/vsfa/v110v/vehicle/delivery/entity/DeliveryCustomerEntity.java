package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 配送客户(配送数据下载)
 */
public class DeliveryCustomerEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS07_Customer";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public static class DeliveryCustomerEntityDao extends BaseEntityDao<DeliveryCustomerEntity> {
        public DeliveryCustomerEntityDao(Context context) {
            super(context);
        }

        public void save(List<DeliveryCustomerEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
