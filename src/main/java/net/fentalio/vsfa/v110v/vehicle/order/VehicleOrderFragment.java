package net.fentalio.vsfa.v110v.vehicle.order;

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
        View rootView = super.initView(inflater, container);
        View btnAddNewOrder = rootView.findViewById(R.id.btnAddNewOrder);
        if (getActivity() instanceof IAddNewOrderStep && ((IAddNewOrderStep) getActivity()).addNewOrder_isEnabled()) {
            btnAddNewOrder.setVisibility(View.VISIBLE);
            btnAddNewOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IAddNewOrderStep) getActivity()).addNewOrder();
                }
            });
        } else {
            btnAddNewOrder.setVisibility(View.GONE);
        }
        return rootView;
    }
}
