package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 仓库 (MS10_Warehouse).
 */
public class WareHouseEntity extends BaseEntity {
    public String getWarehouseName() {
        return getValueNoNull("WarehouseName");
    }

    public String getIsVehicle() {
        return getValueNoNull("IsVehicle");
    }

    public static class WarehouseEntityDao extends BaseEntityDao<WareHouseEntity> {
        public WarehouseEntityDao(Context context) {
            super(context);
        }

        /** Every warehouse, vehicle warehouses included. */
        public List<WareHouseEntity> getWareHouseNameList() {
            return getListByArgs(R.string.sql_get_warehouse_list);
        }

        /** The warehouses that are not a vehicle's. */
        public List<WareHouseEntity> getWareHouseNameWithoutVehicleList() {
            return getListByArgs(R.string.sql_get_warehouse_list_without_vehicle);
        }
    }
}
