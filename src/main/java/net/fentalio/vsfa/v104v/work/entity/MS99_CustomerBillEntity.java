package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 客户单据（MS99_CustomerBill）：一次拜访的收款结算单
 */
public class MS99_CustomerBillEntity extends VisitBillBaseEntity {
    public static final String TABLE_NAME = "MS99_CustomerBill";

    public String getVehicleID() {
        return getValue("VehicleID");
    }

    public void setVehicleID(String value) {
        setValue("VehicleID", value);
    }

    public String getBillNumber() {
        return getValue("BillNumber");
    }

    public void setBillNumber(String value) {
        setValue("BillNumber", value);
    }

    public String getPaidMoney() {
        return getValue("PaidMoney");
    }

    public void setPaidMoney(String value) {
        setValue("PaidMoney", value);
    }

    public static class DAO extends BaseEntityDao<MS99_CustomerBillEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(MS99_CustomerBillEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS99_CustomerBillEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
