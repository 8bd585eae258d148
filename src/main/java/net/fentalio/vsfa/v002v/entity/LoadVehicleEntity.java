package net.fentalio.vsfa.v002v.entity;

/**
 * 装车车辆: a vehicle offered when loading (a row of the server's Vehicles list).
 */
public class LoadVehicleEntity {
    private String VehicleID;
    private String VehicleNumber;

    public String getVehicleID() {
        return VehicleID;
    }

    public String getVehicleNumber() {
        return VehicleNumber;
    }
}
