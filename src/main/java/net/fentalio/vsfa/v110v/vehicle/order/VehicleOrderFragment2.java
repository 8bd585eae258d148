package net.fentalio.vsfa.v110v.vehicle.order;

/**
 * 拜访步骤: 新增的订单(第二张及以后), 由 VehicleOrderManager2 保存。
 */
public class VehicleOrderFragment2 extends VehicleOrderBaseFragment<VehicleOrderManager2> {
}
