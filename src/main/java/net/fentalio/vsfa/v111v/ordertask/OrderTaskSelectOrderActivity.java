package net.fentalio.vsfa.v111v.ordertask;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.DeliveryTaskOrderEntity;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.vsfa.v111v.ordertask.adapter.OrderTaskOrderAdapter;

/**
 * 选择尚未分配派送任务的订单(DeliveryTask.Order.GetOrderList)。
 * 传入已选订单(selectedOrderList)和搜索文字(selectedOrderNumber);
 * 确定后返回选中的订单(selectedOrderList)和待分配订单总数(TotalOrderCount)。
 */
public class OrderTaskSelectOrderActivity extends VSfaBaseActivity implements View.OnClickListener {
    private final List<DeliveryTaskOrderEntity> mOrderList = new ArrayList<>();
    private OrderTaskOrderAdapter mAdapter;
    private int mTotalOrderCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_task_select_order_activity);
        getView(R.id.btnLeft).setOnClickListener(this);
        getTextView(R.id.txvTitle).setText(R.string.label_select_order);
        getButton(R.id.btnRight).setText(R.string.label_ok);
        getButton(R.id.btnRight).setOnClickListener(this);

        mAdapter = new OrderTaskOrderAdapter(this, mOrderList);
        Map<String, DeliveryTaskOrderEntity> selectedOrderMap = new HashMap<>();
        List<DeliveryTaskOrderEntity> selectedOrderList = getIntent().getParcelableArrayListExtra("selectedOrderList");
        if (selectedOrderList != null) {
            for (DeliveryTaskOrderEntity order : selectedOrderList) {
                selectedOrderMap.put(order.getDeliveryOrderID(), order);
            }
        }
        mAdapter.setSelectedOrderMap(selectedOrderMap);
        mAdapter.setOnSelectedOrderChangedListener(new Runnable() {
            @Override
            public void run() {
                getTextView(R.id.txvSelectedCount).setText(String.valueOf(mAdapter.getSelectedOrderMap().size()));
            }
        });
        getListView(R.id.lvOrder).setAdapter(mAdapter);
        getTextView(R.id.txvSelectedCount).setText(String.valueOf(selectedOrderMap.size()));

        getEditText(R.id.edSearch).setText(getIntent().getStringExtra("selectedOrderNumber"));
        getEditText(R.id.edSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                mAdapter.filter(s);
            }
        });
        requestOrderList();
    }

    private void requestOrderList() {
        new AsyncGetInterface<AsyncResponseOrderList>(this, "DeliveryTask.Order.GetOrderList",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseOrderList>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseOrderList response) throws Exception {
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
                        mTotalOrderCount = mOrderList.size();
                        for (DeliveryTaskOrderEntity order : mOrderList) {
                            order.setSelected(mAdapter.getSelectedOrderMap().containsKey(order.getDeliveryOrderID()));
                        }
                        mAdapter.setOriginalItems(mOrderList);
                        mAdapter.filter(getEditText(R.id.edSearch).getText());
                    }
                }, AsyncResponseOrderList.class).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedOrderList", new ArrayList<>(mAdapter.getSelectedOrderMap().values()));
                data.putExtra("TotalOrderCount", mTotalOrderCount);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    public static class AsyncResponseOrderList extends AsyncBaseEntity<OrderList> {
    }

    public static class OrderList {
        /** 订单 JSON 数组文本 */
        public String Orders;
    }
}
