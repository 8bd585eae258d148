package net.fentalio.vsfa.v111v.ordertask.entity;

/**
 * 车辆库存的一行(车辆产品 JSON): 产品、库存状态和数量
 */
public class VehicleProductEntity {
    private String ProductID;
    private String StockSatus;
    private String Count;

    public String getProductID() {
        return ProductID;
    }

    public String getStockSatus() {
        return StockSatus;
    }

    public String getCount() {
        return Count;
    }
}
