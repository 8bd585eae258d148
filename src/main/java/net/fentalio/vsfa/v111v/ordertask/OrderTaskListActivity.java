/*
 * Shows the logged-in account's delivery tasks as a paged list, fetched from the server thirty
 * rows at a time, and opens the add-or-review screen for new or existing tasks. Each fetch appends
 * its page to one in-memory list that backs the adapter. A tap on the load-more footer asks for
 * the next page, and any page that fails is undone by stepping the page number back. A result of
 * OK from the add-or-review screen clears the list and reloads from page one. A null response
 * shows a blocking dialog that either retries or closes the screen.
 */
package net.fentalio.vsfa.v111v.ordertask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v111v.ordertask.adapter.OrderTaskListApater;
import net.fentalio.vsfa.v111v.ordertask.entity.DeliveryTaskListEntity;

/**
 *  FUNCTION：派送单列表
 */
public class OrderTaskListActivity  extends VSfaBaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private LinearLayout llLoadMore;
    private List<DeliveryTaskListEntity> mDeliveryTaskListEntityList = new ArrayList<>();
    private ListView lvTask;
    private OrderTaskListApater mOrderTaskListApater;
    /**
     * The status filter is sent to the server exactly as written, and nothing in this class
     * changes it.
     */
    private String State = "01,02,03,04";
    private String startDateTime = "";
    private String endDateTime = "";
    /**
     * Page numbers start at 1; load-more adds one before requesting, and error paths subtract one
     * again but never go below 1.
     */
    private int PageIndex = 1;//当前页码
    private int PageCount = 30;//每页条数
    /**
     * Set after each good page, so the footer is offered only when the last page came back full.
     */
    private boolean isShowLoadmore =false;//是否显示加载更多
    /**
     * Built once on first use and reused, so repeated network failures show the same dialog
     * instead of stacking new ones.
     */
    private AlertDialog mNetErrorDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, from a new task or a reviewed one, resets paging and empties the list, so
        // the reload starts again from page one.
        if(resultCode==RESULT_OK){
            PageIndex = 1;
            mDeliveryTaskListEntityList.clear();
            setAdapter();
            requestOrderTaskData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                Intent intent = new Intent(this, OrderTaskAddOrReviewActivity.class);
                intent.putExtra("EXTRA_KEY_BOL_IS_READ_ONLY_MODE", false);
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_load_more:
                    // The page number goes up before the request; if that request fails or returns
                    // nothing, the callback steps it back.
                    PageIndex++;
                    requestOrderTaskData();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_task_list_activity);
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_text_NewCreate);
        btnRight.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.txvTitle);
        tvTitle.setText(R.string.label_delivery_task_list);
        llLoadMore       = (LinearLayout) findViewById(R.id.ll_load_more);
        llLoadMore.setOnClickListener(this);
        lvTask = (ListView) findViewById(R.id.task_list);
        lvTask.setOnItemClickListener(this);
        lvTask.setEmptyView(findViewById(R.id.ll_vehicle_empty));
        lvTask.setOnScrollListener(this);
        requestOrderTaskData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the same list the adapter shows, and the task ID is passed with
        // read-only mode on.
        DeliveryTaskListEntity detail= mDeliveryTaskListEntityList.get(position);
        Intent intent = new Intent(this, OrderTaskAddOrReviewActivity.class);
        intent.putExtra("INTENT_DELIVERY_TASKID", detail.DeliveryTaskID);
        intent.putExtra("EXTRA_KEY_BOL_IS_READ_ONLY_MODE", true);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer shows only when the last row is visible, the list is not at its top, and a
        // full page came in last. For example, 30 rows with 10 visible: scrolled so that first is
        // 20, 20+10 equals 30, so it shows.
        if (firstVisibleItem==0){//处于顶端
            llLoadMore.setVisibility(View.GONE);
        }else if(firstVisibleItem + visibleItemCount == totalItemCount){//判断活动处于底部
            if(isShowLoadmore) {
                llLoadMore.setVisibility(View.VISIBLE);
            }else {
                llLoadMore.setVisibility(View.GONE);
            }
        }else{
            llLoadMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}


    /**
     * Builds the page query from the current paging fields and account, then handles the reply on
     * completion: it appends rows, updates the load-more flag, and refreshes the adapter.
     */
    private void requestOrderTaskData(){
        JsonObject args = new JsonObject();
        args.addProperty("PageIndex", PageIndex);
        args.addProperty("PageSize", PageCount);
        args.addProperty("StartDate", startDateTime);
        args.addProperty("EndDate", endDateTime);
        args.addProperty("State", State);
        args.addProperty("DeliveryAccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
        new AsyncGetInterface<AsyncResponseDeliveryStock>(this, "DeliveryTask.Task.GetDeliveryTaskList", args,
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseDeliveryStock>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseDeliveryStock response) {
                        // With a null response the page number is not stepped back, so Retry asks
                        // for the same page again.
                        if (response == null) {
                            showNetErrorDialog();
                            return;
                        }

                        if(response.isResultHadError()) {
                            ToastEx.makeTextAndShowLong(response.Message);
                            if (PageIndex > 1) PageIndex--;
                            return;
                        }

                        try{
                            //防空处理
                            if (TextUtils.isEmpty(response.Data.TaskList)) {
                                ToastEx.makeTextAndShowLong(getString(R.string.label_NotGetTaskData));
                                if (PageIndex > 1) PageIndex--;
                                return;
                            }

                            Type type = new TypeToken<ArrayList<DeliveryTaskListEntity>>(){}.getType();
                            List<DeliveryTaskListEntity> deliveryTaskListEntityList = JsonUtils.fromJson(response.Data.TaskList, type);
                            mDeliveryTaskListEntityList.addAll(deliveryTaskListEntityList);

                            // A short page means the server has no more rows: 12 rows against a
                            // page size of 30 hides load-more. Exactly 30 keeps it, even if the
                            // next page turns out to be empty.
                            if (deliveryTaskListEntityList.size()<PageCount){
                                ToastEx.makeTextAndShowShort(getString(R.string.label_LoadedAllOrder));
                                isShowLoadmore=false;
                            }else{
                                isShowLoadmore=true;
                            }
                            // The footer is hidden after each load and comes back only when the
                            // user scrolls to the bottom again.
                            llLoadMore.setVisibility(View.GONE);
                            setAdapter();
                        }
                        catch (Exception ex)
                        {
                            ToastEx.makeTextAndShowLong(getString(R.string.inf_error_json));
                            if (PageIndex > 1) PageIndex--;
                        }
                    }
                },
                AsyncResponseDeliveryStock.class).execute();
    }

    /**
     * TaskList holds a JSON array as a string, and the request callback parses it into task
     * entities.
     */
    public class ResonseDeliveryStock{
        private String Total;
        private String PageMax;
        private String TaskList;
    }


    public class AsyncResponseDeliveryStock extends AsyncBaseEntity<ResonseDeliveryStock> {
    }

    /**
     * The adapter is created and attached on the first call only; later calls ask it to refresh
     * after the list changes.
     */
    private void setAdapter() {
        if (mOrderTaskListApater == null) {
            mOrderTaskListApater = new OrderTaskListApater(this, mDeliveryTaskListEntityList);
            lvTask.setAdapter(mOrderTaskListApater);
        }else {
            mOrderTaskListApater.refresh();
        }
    }

    private void showNetErrorDialog() {
        if(mNetErrorDialog == null){
            mNetErrorDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.label_Net_error_info_message)
                    .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            // Retry calls the same request again with the current paging state;
                            // Cancel closes the screen.
                            requestOrderTaskData();
                        }
                    }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        }
        mNetErrorDialog.show();
    }
}
