package net.fentalio.vsfa.v002v.entity;

import java.util.List;

import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

/**
 * 盘点 (VehicleCall.StockCheck.Confirm): the warehouse and, per product and stock status, the book and counted quantity.
 */
public class VehicleInventoryRequestParams extends AsyncGetInterface.RequestBaseParams {
    public InventoryParams Parameters;

    public static class InventoryParams {
        public String WarehouseID;
        public String WarehouseName;
        public List<InventoryDetailParams> StockCheckDetail;
    }

    public static class InventoryDetailParams {
        public String ProductID;
        public String StockSatus;
        public String Batch;
        /** The quantity in stock. */
        public String StockCount;
        /** The quantity counted. */
        public String CollectCount;
    }
}
