package net.fentalio.vsfa.v002v.entity;

import java.util.List;

import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

/**
 * 卸车(退库)申请 (VehicleCall.UnloadVehiclePlan.Apply / Modify): the target warehouse and product lines of an unloading plan.
 */
public class VehicleGiveBackRequestParams extends AsyncGetInterface.RequestBaseParams {
    public LoadBillParams Parameters;

    public static class LoadBillParams {
        public String UnloadVehiclePlanID;
        public String WarehouseID;
        public String WarehouseName;
        public List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> UnloadVehiclePlanDetail;
    }
}
