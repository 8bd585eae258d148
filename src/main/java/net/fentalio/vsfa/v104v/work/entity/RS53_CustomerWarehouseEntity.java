package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

/**
 * 客户与仓库的关联（RS53_CustomerWarehouse）
 */
public class RS53_CustomerWarehouseEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS53_CustomerWarehouse";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getWarehouseID() {
        return getValue("WarehouseID");
    }

    public void setWarehouseID(String value) {
        setValue("WarehouseID", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public static class DAO extends BaseEntityDao<RS53_CustomerWarehouseEntity> {
        public DAO(Context context) {
            super(context);
        }


        /**
         * 客户的仓库ID，没有时为空串
         */
        public static String getWarehouseID(String customerID) {
            return TextUtils.valueOfNoNull(DBHelper.getScalarByArgs(R.string.sql_get_rs53_warehouse_id_by_customer, customerID));
        }
    }
}
