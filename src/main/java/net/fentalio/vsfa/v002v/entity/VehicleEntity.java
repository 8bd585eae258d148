package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * 车辆 (MS09_Vehicle): the van of the logged-in salesman with its warehouse. StatusKey "01" = in the depot,
 * "02" = out (出车).
 */
public class VehicleEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS09_Vehicle";

    public String getVehicleNumber() {
        return getValueNoNull("VehicleNumber");
    }

    public String getWarehouseID() {
        return getValueNoNull("WarehouseID");
    }

    public String getWarehouseName() {
        return getValueNoNull("WarehouseName");
    }

    public String getStatusKey() {
        return getValue("StatusKey");
    }

    public static class VehicleDao extends BaseEntityDao<VehicleEntity> {
        public VehicleDao(Context context) {
            super(context);
        }

        /** The vehicle of the logged-in person, or null. */
        public VehicleEntity getVehicle() {
            List<VehicleEntity> list = getListByArgs(R.string.sql_get_vehicle_by_person_id,
                    TextUtils.valueOfNoNull(VSfaConfig.getLastLoginEntity().getPersonID()));
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        /** The vehicle of the logged-in person with its state, for the main screen's vehicle bar; or null. */
        public VehicleEntity getVehicleDetails() {
            return getVehicle();
        }

        /** The status key of the logged-in person's vehicle, or "" when there is none. */
        public String getVehicleStatusKey() {
            VehicleEntity vehicle = getVehicle();
            return vehicle == null ? "" : TextUtils.valueOfNoNull(vehicle.getStatusKey());
        }
    }
}
