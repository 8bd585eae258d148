package net.fentalio.vsfa.v114v.jmlxlsb.sh2;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS299_SalePutAppeal: an appeal against a reviewed sales report.
 */
public class MS299_SalePutAppealEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS299_SalePutAppeal";

    public void setTID(String value) { this.setValue("TID", value); }
    public void setAppealDate(String value) { this.setValue("AppealDate", value); }
    public void setAppealPersonID(String value) { this.setValue("AppealPersonID", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setRemark(String value) { this.setValue("Remark", value); }
    public void setSalePutID(String value) { this.setValue("SalePutID", value); }

    public static class DAO extends BaseEntityDao<MS299_SalePutAppealEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(MS299_SalePutAppealEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS299_SalePutAppealEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
