/*
 * Shows a paged list of orders from the "CXOrderManage.Order.GetOrderList" service, filtered by a
 * VehicleOrderFilter the activity holds. onCreate sets up the views and requests the first page.
 * Tapping the load-more footer raises PageIndex and appends the next page. A new filter, a newly
 * added order or an OK result from a detail screen resets PageIndex to 1 and replaces the list.
 * PageIndex, TotalSize and mOrdersList are shared by the request callback, the scroll listener and
 * the retry dialog, and a failed append steps PageIndex back so that a retry asks for the same
 * page.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.framework.widget.ImageButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderListDataEntity;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v110v.vehicle.adapter.OrderListAdapter;
import net.fentalio.vsfa.v110v.vehicle.stock.CustomerWarehouseListActivity;

public class VehicleOrderListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Intent extra key. It is set to true when the customer warehouse list is opened to start a
     * new order.
     */
    public static String ORDER_FOR_ADD_INTENT = "AddOrderInfo";

    private TextViewEx txvTitle;
    private ImageButtonEx btnLeft;
    private ButtonEx btnRight;
    private View ibtn_select_condition;
    private TextView txv_load_more;
    private LinearLayout ll_load_more;


    /**
     * Rows asked for per request. The requested page is offset by this amount, and setSelection
     * uses it to find where the new rows begin.
     */
    private final int PageSize = 100;
    /**
     * One-based page number of the latest request. Callers set it before calling executeOrderList.
     */
    private int PageIndex = 1;
    /**
     * Server total from the last successful response, parsed with 0 as the fallback argument.
     * Until then it holds 200. onScroll compares it with the loaded row count to decide whether
     * more pages remain.
     */
    private int TotalSize = 200;

    private ListView lv_order_list;
    private OrderListAdapter orderListAdapter;
    private List<OrderListDataEntity.Orders> mOrdersList = new ArrayList<>();
    private AlertDialog netErrorDialog;
    /**
     * Records whether the failed request was an append, so the retry dialog repeats the same kind
     * of load.
     */
    private boolean mRetryLoadMore;
    private VehicleOrderFilter mFilterData;

    /**
     * Sends PageIndex, PageSize and every filter field, then handles the reply asynchronously.
     * With isLoadMore true the page is appended to mOrdersList, and otherwise it replaces the
     * list. The caller must set PageIndex first: 1 for a fresh load, or already incremented for
     * load-more.
     */
    private void executeOrderList(final boolean isLoadMore) {

        JsonObject mParam = new JsonObject();
        mParam.addProperty("PageIndex", PageIndex);
        mParam.addProperty("PageSize", PageSize);
        mParam.addProperty("OrderStatusKey", getFilterData().OrderStatusKey);
        mParam.addProperty("OrderSourceKey", getFilterData().OrderSourceKey);
        mParam.addProperty("CustomerName", getFilterData().CustomerName);
        mParam.addProperty("PersonAccountId", getFilterData().PersonAccountId);
        mParam.addProperty("StartDateTime", getFilterData().StartDateTime);
        mParam.addProperty("EndDateTime", getFilterData().EndDateTime);
        new AsyncGetInterface<AsyncResponseOrderEntity>(this, "CXOrderManage.Order.GetOrderList", mParam,
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseOrderEntity>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseOrderEntity data) {
                        // Null means no response at all. The retry dialog repeats the same kind of
                        // request, a fresh load or an append of the next page.
                        if (data == null) {
                            // Undoes the increment made before an append, so PageIndex stays on
                            // the last page that loaded.
                            if (isLoadMore) PageIndex--;
                            mRetryLoadMore = isLoadMore;
                            showNetErrorDialog();
                        } else if (data.isResultHadError()) {
                            // A server-reported error also restores PageIndex. It shows the server
                            // message instead of the retry dialog.
                            if (isLoadMore) PageIndex--;
                            ToastEx.makeTextAndShowLong(data.Message);
                        } else {

                            if (TextUtils.isEmpty(data.Data.getOrders().toString())) {
                                ToastEx.makeTextAndShowLong(getString(R.string.label_NotGetOrderData));
                            } else {
                                // An empty page still runs the code below. An append adds nothing,
                                // and a fresh load empties the list so the empty view appears.
                                if (data.Data.getOrders().isEmpty()) {
                                    if (isLoadMore) {
                                        ToastEx.makeTextAndShowShort(getString(R.string.label_LoadedAllOrder));

                                    } else {
                                        ToastEx.makeTextAndShowShort(getString(R.string.label_NotGetOrderInfo));
                                    }
                                }
                                TotalSize = Utils.obj2int(data.Data.getTotal(), 0);
                                // An append keeps the earlier pages. A fresh load takes the
                                // server's list object as the new backing list.
                                if (isLoadMore && data.Data.getOrders() != null) {
                                    mOrdersList.addAll(data.Data.getOrders());
                                } else {
                                    mOrdersList = data.Data.getOrders();
                                }
                                // A new adapter is built for each response rather than notifying
                                // the old one. The calls below then set the scroll position.
                                orderListAdapter = new OrderListAdapter(mContext, R.layout.order_list_item, mOrdersList);
                                lv_order_list.setAdapter(orderListAdapter);
                                ll_load_more.setVisibility(View.GONE);
                                lv_order_list.smoothScrollToPosition(orderListAdapter.getCount());
                                // Jumps to the last row of the earlier pages so the new rows start
                                // just below it. For example, PageIndex 2 with PageSize 100
                                // selects position 99, the last row of page one.
                                lv_order_list.setSelection((PageIndex - 1) * PageSize - 1);
                            }

                        }
                    }

                }
                , AsyncResponseOrderEntity.class).execute();


    }

    /**
     * Creates a default filter on first use. This gives the request builder and the filter screen
     * a non-null object even before any filtering.
     */
    public VehicleOrderFilter getFilterData() {
        if (mFilterData == null)
            mFilterData = VehicleOrderFilter.newInstance();

        return mFilterData;
    }

    /**
     * Binds the generic response wrapper to OrderListDataEntity. Its class is given to
     * AsyncGetInterface so the reply parses into this concrete type.
     */
    private static class AsyncResponseOrderEntity extends AsyncBaseEntity<OrderListDataEntity> {
    }

    /**
     * Looks up the header, footer and list views and wires their listeners. It must run after
     * setContentView, and before any response arrives, because the callback uses lv_order_list and
     * ll_load_more.
     */
    private void initView() {
        btnRight = (ButtonEx) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_NewOrders);
        btnRight.setOnClickListener(this);
        // Hides the new-order button when VSfaConfig.isTheFangXiaoMode returns true.
        if (VSfaConfig.isTheFangXiaoMode()) {
            btnRight.setVisibility(View.GONE);
        }

        ibtn_select_condition = findViewById(R.id.ibtn_select_condition);
        ibtn_select_condition.setOnClickListener(this);
        btnLeft = (ImageButtonEx) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        txvTitle = (TextViewEx) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_manager_Order);

        txv_load_more = (TextView) findViewById(R.id.txv_load_more);
        ll_load_more = (LinearLayout) findViewById(R.id.ll_load_more);
        lv_order_list = (ListView) findViewById(R.id.lv_order_list);

        txv_load_more.setOnClickListener(this);
        ll_load_more.setOnClickListener(this);
        lv_order_list.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                this.onBackPressed();
                break;
            case R.id.btnRight:
                // Opens the warehouse list in add-order mode. An OK result reloads from the first
                // page so the new order appears.
                Intent intent = new Intent(mContext, CustomerWarehouseListActivity.class);
                intent.putExtra(ORDER_FOR_ADD_INTENT, true);
                this.startActivityForResult(intent, new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK) return;
                        PageIndex = 1;
                        executeOrderList(false);
                    }
                });
                break;
            case R.id.ibtn_select_condition:
                Intent filterIntent = new Intent(mContext, VehicleOrderFilterActivity.class);
                // Sends the current filter as JSON under this key. The filter screen returns the
                // edited filter under the same key, which then replaces mFilterData and triggers a
                // fresh load.
                filterIntent.putExtra("EXTRA_KEY_STR_OBJ_JSON", JsonUtils.toJson(getFilterData()));
                this.startActivityForResult(filterIntent, new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK) return;
                        mFilterData = JsonUtils.fromJson(data.getStringExtra("EXTRA_KEY_STR_OBJ_JSON"), VehicleOrderFilter.class);
                        PageIndex = 1;
                        executeOrderList(false);
                    }
                });
                break;
            case R.id.txv_load_more:
            case R.id.ll_load_more:
                // Raised before the request. The callback lowers it again if the append fails.
                PageIndex++;
                executeOrderList(true);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_activity);
        initData();
        initView();
        // Issues the first page request. The adapter set below shows the still empty mOrdersList
        // until the response callback installs its own adapter.
        executeOrderList(false);

        // The layout's ll_vehicle_order view is shown whenever the adapter has no rows.
        lv_order_list.setEmptyView(findViewById(R.id.ll_vehicle_order));
        lv_order_list.setOnItemClickListener(this);

        orderListAdapter = new OrderListAdapter(mContext, R.layout.order_list_item, mOrdersList);
        lv_order_list.setAdapter(orderListAdapter);

    }

    private void initData() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen is chosen by CM01_LesseeCM.isEnableMultiProductUnitsMode. Each row
        // field is passed as a string through valueOfNoNull, and an OK result reloads page one so
        // status changes show.
        Intent intent = new Intent(mContext, CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderDetailActivity_MPU.class : VehicleOrderDetailActivity.class);
        intent.putExtra("orderNumber", TextUtils.valueOfNoNull(orderListAdapter.getItem(position).getOrderNumber()));
        intent.putExtra("customeName", TextUtils.valueOfNoNull(orderListAdapter.getItem(position).getCustomerName()));
        intent.putExtra("orderCount", TextUtils.valueOfNoNull(orderListAdapter.getItem(position).getTotalSum()));
        intent.putExtra("orderDate", TextUtils.valueOfNoNull(orderListAdapter.getItem(position).getOrderDate()));
        intent.putExtra("orderRemark", TextUtils.valueOfNoNull(orderListAdapter.getItem(position).getRemark()));
        intent.putExtra("orderId", TextUtils.valueOfNoNull(orderListAdapter.getItem(position).getOrderID()));
        intent.putExtra("orderStatusKey", TextUtils.valueOfNoNull(orderListAdapter.getItem(position).getOrderStatusKey()));
        intent.putExtra("orderAccountID", TextUtils.valueOfNoNull(orderListAdapter.getItem(position).getAccountID()));
        startActivityForResult(intent, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) return;
                PageIndex = 1;
                executeOrderList(false);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The load-more footer appears only when three things hold: the list is scrolled away from the
     * top, the last row is visible, and the row count differs from TotalSize. For example, with
     * TotalSize 250 and 100 rows loaded, scrolling to the end shows the footer, and at 250 rows it
     * stays hidden. A list that fits on one screen never shows it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            ll_load_more.setVisibility(View.GONE);
        } else {
            if (firstVisibleItem + visibleItemCount == totalItemCount && TotalSize != totalItemCount) {
                ll_load_more.setVisibility(View.VISIBLE);
            } else {
                ll_load_more.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dialog is built once and reused, and it cannot be cancelled by tapping outside. Retry
     * reads mRetryLoadMore when clicked and re-raises PageIndex for an append, since the callback
     * lowered it. Cancel only dismisses, leaving PageIndex on the last page that loaded.
     */
    private void showNetErrorDialog() {
        if (netErrorDialog == null)
            netErrorDialog = (new AlertDialog.Builder(mContext)).setCancelable(false).setMessage(R.string.info_net_error_infomation)
                    .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mRetryLoadMore) PageIndex++;
                            executeOrderList(mRetryLoadMore);
                        }
                    }).setNegativeButton(R.string.label_cancel, null).create();
        netErrorDialog.show();
    }
}
