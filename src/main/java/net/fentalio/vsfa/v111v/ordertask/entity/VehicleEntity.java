/*
 * Holds one vehicle's ID, number, volume and weight as strings. The ID and number getters pass
 * through TextUtils.valueOfNoNull, and toString shows the vehicle number.
 */
package net.fentalio.vsfa.v111v.ordertask.entity;

import net.fentalio.framework.utils.TextUtils;

public class VehicleEntity {
    public VehicleEntity()
    {
        super();
    }
    public VehicleEntity(String vehicleID,String vehicleNumber, String volume, String weight) {
        super();
        VehicleID = vehicleID;
        VehicleNumber = vehicleNumber;
        Volume = volume;
        Weight = weight;
    }
    private String VehicleID;
    public String getVehicleID() { return TextUtils.valueOfNoNull(VehicleID);}
    private String VehicleNumber;
    public String getVehicleNumber() { return TextUtils.valueOfNoNull(VehicleNumber);}
    private String Volume;
    /**
     * Volume and weight come back exactly as stored, without the valueOfNoNull pass that the ID
     * and number getters apply.
     */
    public String getVolume() { return Volume;}
    private String Weight;
    public String getWeight() { return Weight;}
    @Override
    public String toString() {
        return getVehicleNumber();
    }
}
