package net.fentalio.vsfa.v123v.special_product;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS139_SpecialProductSoldDetail: the product of a sell-limit rule last sold to a customer.
 */
public class TS139_SpecialProductSoldDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS139_SpecialProductSoldDetail";

    public void setTID(String value) { this.setValue("TID", value); }

    public static class DAO extends BaseEntityDao<TS139_SpecialProductSoldDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS139_SpecialProductSoldDetailEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS139_SpecialProductSoldDetailEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
