package net.fentalio.vsfa.v123v.special_product;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS140_SpecialProductSoldChangedDetail: a change of the product sold under a sell-limit rule, with its reason.
 */
public class TS140_SpecialProductSoldChangedDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS140_SpecialProductSoldChangedDetail";

    public void setTID(String value) { this.setValue("TID", value); }

    public static class DAO extends BaseEntityDao<TS140_SpecialProductSoldChangedDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS140_SpecialProductSoldChangedDetailEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS140_SpecialProductSoldChangedDetailEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
