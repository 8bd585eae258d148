package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 客户与客户组关系(配送数据下载)
 */
public class RS09_Customer_CustomerGroupEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS09_Customer_CustomerGroup";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public static class DeliveryCustomerGroupEntityDao extends BaseEntityDao<RS09_Customer_CustomerGroupEntity> {
        public DeliveryCustomerGroupEntityDao(Context context) {
            super(context);
        }

        public void save(List<RS09_Customer_CustomerGroupEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
