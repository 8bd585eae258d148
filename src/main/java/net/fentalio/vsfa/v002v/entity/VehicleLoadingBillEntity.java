/*
 * Caches the header of a vehicle loading bill locally as JSON, using the same JsonUtils round trip
 * and key-based accessors as the return cache. It carries account, person, load plan, vehicle and
 * warehouse values.
 */
package net.fentalio.vsfa.v002v.entity;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.JsonUtils;

/**
 * 缓存装车单信息
 */
public class VehicleLoadingBillEntity extends BaseEntity {
    /**
     * The result can be turned back with ojson2Vehicle; both go through JsonUtils with this class
     * as the target type.
     */
    public static String jsonVehicle2Json(VehicleLoadingBillEntity vehicleEntity) {
        return JsonUtils.toJson(vehicleEntity);
    }

    public static VehicleLoadingBillEntity ojson2Vehicle(String jsonStr) {
        return JsonUtils.fromJson(jsonStr, VehicleLoadingBillEntity.class);
    }


    public String getAccountID() {
        // As in the return cache, getters use getValue, so unset keys are not replaced with a
        // non-null default.
        return getValue("AccountID");

    }

    public void setAccountID(String accountID) {
        setValue("AccountID", accountID);

    }

    /**
     * This class declares no setter for the load plan ID or number, so whatever fills them must
     * use these exact keys.
     */
    public String getLoadVehiclePlanID() {
        return getValue("LoadVehiclePlanID");

    }

    public String getLoadVehiclePlanNumber() {
        return getValue("LoadVehiclePlanNumber");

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
