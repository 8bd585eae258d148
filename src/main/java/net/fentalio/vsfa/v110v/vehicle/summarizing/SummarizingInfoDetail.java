package net.fentalio.vsfa.v110v.vehicle.summarizing;

import net.fentalio.vsfa.v110v.vehicle.hongchong.VehicleDataDetail;

/**
 * 车提货汇总明细(VehicleCall.VSFAData.DataDetails / DataDetails_MPU 的 Data): 一天的各分区。
 */
public class SummarizingInfoDetail extends VehicleDataDetail<SummarizingInfoDetail> {
}
