/*
 * Carries a vehicle unload request: Parameters identifies the vehicle, target warehouse and plan,
 * and lists one detail per product line. Every value is a public String, including counts and
 * flags.
 */
package net.fentalio.vsfa.v002v.entity;

import java.util.List;

import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

public class VehicleUninstallRequestParams extends AsyncGetInterface.RequestBaseParams {
    public UninstallParams Parameters;

    public static class UninstallParams {
        public String BelongPersonName;
        public String VehicleID;
        public String VehicleNumber;
        public String TargetWarehouseID;
        public String UnloadVehiclePlanID;
        /**
         * Each detail uses the same field names as the detail entities' keys (ProductID, Count,
         * IsGood, StockSatus, Batch, Barcode).
         */
        public List<UninstallDetailParams> UnloadVehicleDetail;
    }

    public static class UninstallDetailParams {
        public String ProductID;
        public String ProductName;
        public String Count;
        public String IsGood;
        public String StockSatus;
        public String Batch;
        public String Barcode;
    }
}
