package net.fentalio.vsfa.v110v.vehicle.delivery;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.DeliveryTaskOrderEntity;
import net.fentalio.vsfa.v002v.entity.DeliveryTaskVerifyProductEntity;
import net.fentalio.vsfa.v110v.vehicle.adapter.DeliveryTaskOrderAdapter;
import net.fentalio.vsfa.v110v.vehicle.adapter.DeliveryTaskProductAdapter;
import net.fentalio.vsfa.v111v.ordertask.entity.VehicleEntity;

/**
 * 配送任务(仓管员代建 isWarehouseOperator='1', 或业务员自建): 勾选待配送订单(DeliveryTask.Order.GetOrderList),
 * 查看所选订单的商品汇总(DeliveryTask.Order.GetOrderDetail), 选车辆(DeliveryTask.Vehicle.GetVehicleList),
 * 提交 DeliveryTask.Task.CreateTask。
 */
public class DeliveryTaskSelectOrderActivity extends VSfaBaseActivity implements DeliveryTaskOrderAdapter.SelectOrderListener {
    private final List<DeliveryTaskOrderEntity> mOrderList = new ArrayList<>();
    private final List<DeliveryTaskVerifyProductEntity> mProductList = new ArrayList<>();
    private final List<VehicleEntity> mVehicleList = new ArrayList<>();
    private DeliveryTaskOrderAdapter mOrderAdapter;
    private DeliveryTaskProductAdapter mProductAdapter;
    private VehicleEntity mSelectedVehicle;

    private String getIsWarehouseOperator() {
        return getIntent().getCharExtra("isWarehouseOperator", '0') == '1' ? "1" : "0";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_task_select_order_activity);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_delivery_task_list);
        getTextView(R.id.btnRight).setText(R.string.label_text_NewTask);
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                onCreateTaskClick();
            }
        });
        getView(R.id.llPickVehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickVehicleClick();
            }
        });
        mOrderAdapter = new DeliveryTaskOrderAdapter(this, mOrderList, true);
        mOrderAdapter.setSelectOrderListener(this);
        getListView(R.id.lvOrder).setAdapter(mOrderAdapter);
        mProductAdapter = new DeliveryTaskProductAdapter(this, mProductList);
        getListView(R.id.lvProduct).setAdapter(mProductAdapter);
        ((RadioGroup) getView(R.id.rgTab)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean isOrderTab = checkedId == R.id.rbtnOrder;
                getView(R.id.lvOrder).setVisibility(isOrderTab ? View.VISIBLE : View.GONE);
                getView(R.id.lvProduct).setVisibility(isOrderTab ? View.GONE : View.VISIBLE);
            }
        });
        requestOrderList();
        requestVehicleList();
    }

    private void requestOrderList() {
        new AsyncGetInterface<>(this, "DeliveryTask.Order.GetOrderList",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseOrders>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseOrders response) {
                        if (response == null) {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                            return;
                        }
                        if (response.isResultHadError()) {
                            ToastEx.makeTextAndShowLong(response.Message);
                            return;
                        }
                        mOrderList.clear();
                        if (response.Data != null && !TextUtils.isEmptyOrOnlyWhiteSpace(response.Data.Orders)) {
                            mOrderList.addAll(JsonUtils.fromJSONArray(response.Data.Orders, DeliveryTaskOrderEntity.class));
                        }
                        if (mOrderList.isEmpty()) {
                            ToastEx.makeTextAndShowShort(R.string.label_NotGetOrderData);
                        }
                        mOrderAdapter.setOriginalItems(mOrderList);
                        mOrderAdapter.refresh();
                    }
                }, AsyncResponseOrders.class)
                .addRequestParams("IsWarehouseOperator", getIsWarehouseOperator())
                .addRequestParams("AccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID())
                .execute();
    }

    private void requestVehicleList() {
        new AsyncGetInterface<>(this, "DeliveryTask.Vehicle.GetVehicleList",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseVehicles>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseVehicles response) {
                        if (response == null || response.isResultHadError() || response.Data == null) {
                            return;
                        }
                        List<VehicleEntity> list = JsonUtils.fromJson(response.Data.VehicleList, new TypeToken<ArrayList<VehicleEntity>>() {
                        }.getType());
                        mVehicleList.clear();
                        if (list != null) mVehicleList.addAll(list);
                        if (mVehicleList.size() == 1) onVehicleSelected(mVehicleList.get(0));
                    }
                }, AsyncResponseVehicles.class).execute();
    }

    private void onPickVehicleClick() {
        if (mVehicleList.isEmpty()) {
            ToastEx.showLong(R.string.label_text_NoFreeVehicelInfo);
            return;
        }
        MessageUtils.showSingleChoiceListDialog(mContext, getString(R.string.label_select_vehicle), mVehicleList, mSelectedVehicle,
                new MessageUtils.OnItemEqualsListener<VehicleEntity>() {
                    @Override
                    public boolean equals(VehicleEntity item, VehicleEntity selectedItem) {
                        return item.getVehicleID().equals(selectedItem.getVehicleID());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<VehicleEntity>() {
                    @Override
                    public void OnSingleItemsSelected(VehicleEntity selectedItem) {
                        if (selectedItem != null) onVehicleSelected(selectedItem);
                    }
                });
    }

    private void onVehicleSelected(VehicleEntity vehicle) {
        mSelectedVehicle = vehicle;
        getTextView(R.id.edtPickVehicle).setText(vehicle.getVehicleNumber());
    }

    /**
     * The order selection changed: the product tab is reloaded for the selected orders.
     */
    @Override
    public void updateOrderList() {
        getTextView(R.id.rbtnOrder).setText(String.format(getString(R.string.label_text_distriOrders2), mOrderAdapter.getSelectedOrderMap().size()));
        if (mOrderAdapter.getSelectedOrderMap().isEmpty()) {
            mProductList.clear();
            mProductAdapter.refresh();
            getTextView(R.id.rbtnProduct).setText(String.format(getString(R.string.label_text_distriProducts2), 0));
            return;
        }
        new AsyncGetInterface<>(this, "DeliveryTask.Order.GetOrderDetail",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseOrderDetail>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseOrderDetail response) {
                        if (response == null || response.isResultHadError() || response.Data == null) {
                            ToastEx.makeTextAndShowShort(R.string.info_DidntGetRelevantDistributionTaskCommodityData);
                            return;
                        }
                        List<DeliveryTaskVerifyProductEntity> list = JsonUtils.fromJson(response.Data.Products, new TypeToken<ArrayList<DeliveryTaskVerifyProductEntity>>() {
                        }.getType());
                        mProductList.clear();
                        if (list != null) mProductList.addAll(list);
                        mProductAdapter.setOriginalItems(mProductList);
                        mProductAdapter.refresh();
                        getTextView(R.id.rbtnProduct).setText(String.format(getString(R.string.label_text_distriProducts2), mProductList.size()));
                    }
                }, AsyncResponseOrderDetail.class)
                .addRequestParams("OrderIds", getSelectedOrderIds())
                .execute();
    }

    private String getSelectedOrderIds() {
        List<String> ids = new ArrayList<>();
        for (DeliveryTaskOrderEntity order : mOrderAdapter.getSelectedOrderMap().values()) {
            ids.add(order.getDeliveryOrderID());
        }
        return TextUtils.join(",", ids);
    }

    private void onCreateTaskClick() {
        if (mOrderAdapter.getSelectedOrderMap().isEmpty()) {
            ToastEx.show(R.string.info_OrderListCannotBeEmpty);
            return;
        }
        if (mSelectedVehicle == null) {
            ToastEx.show(R.string.label_text_NeedSelectedVehicle);
            return;
        }
        new AsyncGetInterface<>(this, "DeliveryTask.Task.CreateTask",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncBaseEntity response) {
                        if (response == null) {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                        } else if (response.isResultHadError()) {
                            MessageUtils.showErrorMessageBox(mContext, null, response.Message, false);
                        } else {
                            ToastEx.show(R.string.label_Submitted_successfully);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }, AsyncBaseEntity.class)
                .addRequestParams("OrderIds", getSelectedOrderIds())
                .addRequestParams("VehicleID", mSelectedVehicle.getVehicleID())
                .addRequestParams("VehicleNumber", mSelectedVehicle.getVehicleNumber())
                .addRequestParams("IsWarehouseOperator", getIsWarehouseOperator())
                .execute();
    }

    public static class AsyncResponseOrders extends AsyncBaseEntity<ResponseOrders> {
    }

    public static class ResponseOrders {
        public String Orders;
    }

    public static class AsyncResponseVehicles extends AsyncBaseEntity<ResponseVehicles> {
    }

    public static class ResponseVehicles {
        public String VehicleList;
    }

    public static class AsyncResponseOrderDetail extends AsyncBaseEntity<ResponseOrderDetail> {
    }

    public static class ResponseOrderDetail {
        public String Products;
    }
}
