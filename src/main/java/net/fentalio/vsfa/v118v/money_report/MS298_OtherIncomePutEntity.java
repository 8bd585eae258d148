package net.fentalio.vsfa.v118v.money_report;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS298_OtherIncomePut: an other income reported by a salesman.
 */
public class MS298_OtherIncomePutEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS298_OtherIncomePut";

    public void setTID(String value) { this.setValue("TID", value); }
    public void setAccountID(String value) { this.setValue("AccountID", value); }
    public void setCoin(String value) { this.setValue("Coin", value); }
    public void setIsCash(String value) { this.setValue("IsCash", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setPersonID(String value) { this.setValue("PersonID", value); }
    public void setPutDate(String value) { this.setValue("PutDate", value); }
    public void setRemark(String value) { this.setValue("Remark", value); }
    public void setSalePutFeeTypeKey(String value) { this.setValue("SalePutFeeTypeKey", value); }

    public static class DAO extends BaseEntityDao<MS298_OtherIncomePutEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(MS298_OtherIncomePutEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS298_OtherIncomePutEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
