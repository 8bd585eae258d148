package net.fentalio.vsfa.v110v.vehicle.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 拜访步骤 06: 订单采集, 由 VehicleOrderManager_MPU 保存。
 * 宿主允许多订单时显示"新增订单", 在本步骤后插入一个新的订单步骤。
 */
public class VehicleOrderFragment_MPU extends VehicleOrderBaseFragment_MPU<VehicleOrderManager_MPU> {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return VehicleOrderFragment.bindAddNewOrder(super.initView(inflater, container), getActivity());
    }
}
