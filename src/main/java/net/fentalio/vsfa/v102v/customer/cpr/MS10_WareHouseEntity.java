package net.fentalio.vsfa.v102v.customer.cpr;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 仓库（MS10_Warehouse）：新增客户时为客户建的仓库
 */
public class MS10_WareHouseEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS10_Warehouse";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getWarehouseName() {
        return getValue("WarehouseName");
    }

    public void setWarehouseName(String value) {
        setValue("WarehouseName", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getIsEnabled() {
        return getValue("IsEnabled");
    }

    public void setIsEnabled(String value) {
        setValue("IsEnabled", value);
    }

    public String getIsVehicle() {
        return getValue("IsVehicle");
    }

    public void setIsVehicle(String value) {
        setValue("IsVehicle", value);
    }

    public static class Dao extends BaseEntityDao<MS10_WareHouseEntity> {
        public Dao(Context context) {
            super(context);
        }

        public String save(MS10_WareHouseEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS10_WareHouseEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
