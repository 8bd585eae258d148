package net.fentalio.vsfa.v114v.jmlxlsb.add;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS284_SalePutFeeType: a type of the "other fee" lines of a sales report.
 */
public class MS284_SalePutFeeTypeEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS284_SalePutFeeType";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getKey() { return this.getValueNoNull("Key"); }
    public String getName() { return this.getValueNoNull("Name"); }
    public String getOperation() { return this.getValueNoNull("Operation"); }
    public void setKey(String value) { this.setValue("Key", value); }
    public void setName(String value) { this.setValue("Name", value); }
    public void setOperation(String value) { this.setValue("Operation", value); }

    public static class DAO extends BaseEntityDao<MS284_SalePutFeeTypeEntity> {
        public DAO(Context context) {
            super(context);
        }

        public List<MS284_SalePutFeeTypeEntity> getList() {
            return getListByArgs("SELECT * FROM MS284_SalePutFeeType WHERE IsDelete = 0 AND IsEnabled = 1 ORDER BY `Key`");
        }

        public void save(MS284_SalePutFeeTypeEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS284_SalePutFeeTypeEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
