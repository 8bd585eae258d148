package net.fentalio.vsfa.v110v.vehicle.order;

/**
 * 拜访步骤: 新增的订单(第二张及以后), 由 VehicleOrderManager2_MPU 保存。
 */
public class VehicleOrderFragment2_MPU extends VehicleOrderBaseFragment_MPU<VehicleOrderManager2_MPU> {
}
