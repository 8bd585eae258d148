package net.fentalio.vsfa.v119v.competing;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS128_CompetingProductCusPic: a photo of a competing-product record (MS302).
 */
public class TS128_CompetingProductCusPicEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS128_CompetingProductCusPic";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getPhotoURL() { return this.getValueNoNull("PhotoURL"); }
    public void setCompetingProductCusID(String value) { this.setValue("CompetingProductCusID", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setPhotoURL(String value) { this.setValue("PhotoURL", value); }
    public void setSequence(String value) { this.setValue("Sequence", value); }

    public static class DAO extends BaseEntityDao<TS128_CompetingProductCusPicEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS128_CompetingProductCusPicEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS128_CompetingProductCusPicEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
