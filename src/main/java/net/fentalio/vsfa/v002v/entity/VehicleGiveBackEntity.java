/*
 * Holds the data of a vehicle return that is cached locally as JSON. The static pair turns an
 * entity into a JSON string and back through JsonUtils, and the accessors read and write named
 * values in the BaseEntity store. The values cover account, person, unload plan, vehicle and
 * warehouse IDs with their names or numbers.
 */
package net.fentalio.vsfa.v002v.entity;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.JsonUtils;

/**
 * 归还时缓存到本地的对象
 */
public class VehicleGiveBackEntity extends BaseEntity {
    /**
     * Serializes with JsonUtils; ojson2Vehicle is the reverse and should be given strings produced
     * here so that the same keys come back.
     */
    public static String jsonVehicle2Json(VehicleGiveBackEntity vehicleEntity) {
        return JsonUtils.toJson(vehicleEntity);
    }

    public static VehicleGiveBackEntity ojson2Vehicle(String jsonStr) {
        return JsonUtils.fromJson(jsonStr, VehicleGiveBackEntity.class);
    }

    public String getAccountID() {
        // Uses getValue, not getValueNoNull as the table entities do, so an unset key is returned
        // as getValue reports it rather than being replaced.
        return getValue("AccountID");

    }

    public void setAccountID(String accountID) {
        setValue("AccountID", accountID);

    }

    public String getPersonID() {
        return getValue("PersonID");

    }

    public void setPersonID(String personID) {
        setValue("PersonID", personID);

    }

    public String getPersonName() {
        return getValue("PersonName");

    }

    public void setPersonName(String personName) {
        setValue("PersonName", personName);

    }

    public String getUnloadVehiclePlanID() {
        return getValue("UnloadVehiclePlanID");

    }

    public void setUnloadVehiclePlanID(String LoadVehiclePlanID) {
        // The parameter is named LoadVehiclePlanID, but the value is stored under the
        // UnloadVehiclePlanID key, the same key the getter reads.
        setValue("UnloadVehiclePlanID", LoadVehiclePlanID);

    }

    public String getUnloadVehiclePlanNumber() {
        return getValue("UnloadVehiclePlanNumber");

    }

    public void setUnloadVehiclePlanNumber(String LoadVehiclePlanNumber) {
        setValue("UnloadVehiclePlanNumber", LoadVehiclePlanNumber);

    }

    public String getVehicleID() {
        return getValue("VehicleID");

    }

    public void setVehicleID(String VehicleID) {
        setValue("VehicleID", VehicleID);

    }

    public String getVehicleNumber() {
        return getValue("VehicleNumber");

    }

    public void setVehicleNumber(String VehicleNumber) {
        setValue("VehicleNumber", VehicleNumber);

    }

    public String getWarehouseID() {
        return getValue("WarehouseID");

    }

    public void setWarehouseID(String WarehouseID) {
        setValue("WarehouseID", WarehouseID);

    }

    public String getWarehouseName() {
        return getValue("WarehouseName");

    }

    public void setWarehouseName(String WarehouseName) {
        setValue("WarehouseName", WarehouseName);

    }
}
