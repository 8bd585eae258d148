package net.fentalio.vsfa.v110v.vehicle.hongchong;

/**
 * 单据红冲明细(VehicleCall.VSFAData.SalesDetails / SalesDetails_MPU 的 Data): 一次拜访的各分区。
 */
public class HongChongInfoDetail extends VehicleDataDetail<HongChongInfoDetail> {
}
