package net.fentalio.vsfa.v002v.entity;

import java.util.List;

import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

/**
 * 装车申请 (VehicleCall.LoadVehiclePlan.Apply / Modify): the warehouse, vehicle and product lines of a loading plan.
 */
public class VehicleApplyRequestParams extends AsyncGetInterface.RequestBaseParams {
    public LoadBillParams Parameters;

    public static class LoadBillParams {
        public String LoadVehiclePlanID;
        public String VehicleID;
        public String WarehouseID;
        public String WarehouseName;
        public List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> LoadVehiclePlanDetail;
    }
}
