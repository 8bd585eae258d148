package net.fentalio.vsfa.v110v.vehicle.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fentalio.vsfa.R;

/**
 * 拜访步骤 06: 订单采集, 由 VehicleOrderManager 保存。
 * 宿主允许多订单时显示"新增订单", 在本步骤后插入一个新的订单步骤。
 */
public class VehicleOrderFragment extends VehicleOrderBaseFragment<VehicleOrderManager> {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return bindAddNewOrder(super.initView(inflater, container), getActivity());
    }

    /** Shows "新增订单" when the host allows more orders (also for VehicleOrderFragment_MPU). */
    static View bindAddNewOrder(View rootView, final Activity activity) {
        View btnAddNewOrder = rootView.findViewById(R.id.btnAddNewOrder);
        if (activity instanceof IAddNewOrderStep && ((IAddNewOrderStep) activity).addNewOrder_isEnabled()) {
            btnAddNewOrder.setVisibility(View.VISIBLE);
            btnAddNewOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IAddNewOrderStep) activity).addNewOrder();
                }
            });
        } else {
            btnAddNewOrder.setVisibility(View.GONE);
        }
        return rootView;
    }
}
