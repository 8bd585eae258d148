package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.v104v.work.step.order.jml.DeliveryOrderDetailEntity_TS34;

/**
 * 提货单(订单)明细: the detail line of the visit's orders, with the line's source (typed or scanned).
 */
public class TS34_DeliveryOrderDetailEntity extends DeliveryOrderDetailEntity_TS34 {

    public String getSourceType() {
        return this.getValueNoNull("SourceType");
    }

    public void setSourceType(String sourceType) {
        this.setValue("SourceType", sourceType);
    }

    public static class DAO extends BaseEntityDao<TS34_DeliveryOrderDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(List<TS34_DeliveryOrderDetailEntity> list) throws Exception {
            new DeliveryOrderDetailEntity_TS34.DAO(getContext()).save(new ArrayList<DeliveryOrderDetailEntity_TS34>(list));
        }

        /**
         * Saves the lines with their list position as Sort.
         */
        public void sortSave(List<TS34_DeliveryOrderDetailEntity> list) throws Exception {
            new DeliveryOrderDetailEntity_TS34.DAO(getContext()).sortSave(new ArrayList<DeliveryOrderDetailEntity_TS34>(list));
        }
    }
}
