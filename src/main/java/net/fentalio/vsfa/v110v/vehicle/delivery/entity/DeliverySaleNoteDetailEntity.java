package net.fentalio.vsfa.v110v.vehicle.delivery.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 销售单明细(配送数据下载)
 */
public class DeliverySaleNoteDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS09_SaleNoteDetail";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public static class DeliverySaleNoteDetailEntityDao extends BaseEntityDao<DeliverySaleNoteDetailEntity> {
        public DeliverySaleNoteDetailEntityDao(Context context) {
            super(context);
        }

        public void save(List<DeliverySaleNoteDetailEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
