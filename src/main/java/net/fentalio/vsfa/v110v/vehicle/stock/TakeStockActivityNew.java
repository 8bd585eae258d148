package net.fentalio.vsfa.v110v.vehicle.stock;

/**
 * 盘点(默认入口, 服务器参数 EnableTakeStockActivityNew): 由仓库选择界面带目标仓库进入,
 * 按库存状态盘点商品并提交 VehicleCall.StockCheck.Confirm(TakeStockActivity)。
 */
public class TakeStockActivityNew extends TakeStockActivity {
}
