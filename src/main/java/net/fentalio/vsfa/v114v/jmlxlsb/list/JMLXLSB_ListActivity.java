/*
 * Lists sale-put records and reloads them after a background download sync task named
 * "OnlyDownOrder" reports its outcome. onCreate wires the header buttons to the add, summary,
 * monthly-report and filter screens, binds InnerAdapter to the ListView and starts the first
 * reload. Swipe-to-refresh and any RESULT_OK return from a child screen run the same reload. One
 * filter-options object is created lazily and shared between the filter screen, which gets it as
 * ContentValues, and the list query. A reload shows a non-cancelable progress dialog and the swipe
 * indicator, and both are hidden when the task reports status "2" or "3", or when creating the
 * task throws.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.text.HtmlCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.math.BigDecimal;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.add.JMLXLSB_AddOrEditActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.huizong.JMLXLSB_HuiZongActivity;
import net.fentalio.vsfa.v116v.month_report.JMLXLSB_MonthReportListActivity;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyEntity;

public class JMLXLSB_ListActivity extends VSfaBaseActivity {
    /**
     * Request codes let onActivityResult tell which child screen returned; add and edit need no
     * handling beyond the shared reload.
     */
    protected static final int REQUEST_CODE_ADD = 7790;
    protected static final int REQUEST_CODE_EDIT = 7791;
    protected static final int REQUEST_CODE_FILTER = 7792;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected BaseAdapterEx3<MS214_SalePutEntity> mAdapter;

    /**
     * Stays null until the first getFilterOptions call.
     */
    private JMLXLSB_ListFilterOptions mFilterOptions;

    /**
     * Builds the options once with setDateRange(-7) as the default, then returns the same
     * instance, so values set by the filter screen last for the activity's lifetime.
     */
    protected JMLXLSB_ListFilterOptions getFilterOptions(){
        if(mFilterOptions == null){
            mFilterOptions = new JMLXLSB_ListFilterOptions();
            mFilterOptions.setDateRange(-7);
        }
        return mFilterOptions;
    }

    /**
     * Protected hooks let a subclass swap the data source; this one queries through the DAO with
     * mContext.
     */
    protected List<MS214_SalePutEntity> getListItemsByFilterOptions(JMLXLSB_ListFilterOptions filterOptions){
        return new MS214_SalePutEntity.DAO(mContext).getList(filterOptions);
    }

    /**
     * Decides whether txvState is shown after each successful reload.
     */
    protected boolean isHadUnConfirmPaymentMonthlyItem(){
        return MS285_PaymentMonthlyEntity.DAO_XLSB.isHadUnConfirmItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or failed child result returns here, so the list is not reloaded.
        if(resultCode != Activity.RESULT_OK)return;
        switch (requestCode) {
            case REQUEST_CODE_ADD:
            case REQUEST_CODE_EDIT:
                break;
            case REQUEST_CODE_FILTER:
                getFilterOptions().setValues((ContentValues) data.getParcelableExtra("EXTRA_KEY_STR_OBJ_JSON"));
                break;
        }
        // Every RESULT_OK result reaches this reload, including codes the switch does not match.
        updateNewOrderInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_xlsb_list);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_work_jml_xlsb);
        Button btnRight1;
        btnRight1 = (Button) findViewById(R.id.BtnRRight1);
        btnRight1.setText(R.string.label_add_new);
        btnRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), JMLXLSB_AddOrEditActivity.class),REQUEST_CODE_ADD);
            }
        });
        Button btnRight2 = (Button) findViewById(R.id.BtnRRight2);
        btnRight2.setText("汇总");
        btnRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JMLXLSB_HuiZongActivity.startForResult(mActivity,0);
            }
        });
        getView(R.id.layoutReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so returning from the report screen does not
                // trigger a reload.
                startActivity(new Intent(mContext, JMLXLSB_MonthReportListActivity.class));
            }
        });
        getView(R.id.layoutSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JMLXLSB_ListFilterActivity.class);
                // Sends the current options so the filter screen can show them; its result arrives
                // as REQUEST_CODE_FILTER.
                intent.putExtra("EXTRA_KEY_STR_OBJ_JSON", getFilterOptions().getValues());
                startActivityForResult(intent, REQUEST_CODE_FILTER);
            }
        });
        ListView listView = (ListView)findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        // The adapter is stored in the field as it is set, because the sync callback fills it
        // later; it starts with no items.
        listView.setAdapter(mAdapter = new InnerAdapter(JMLXLSB_ListActivity.this));
        listView.setOnItemClickListener(new OnItemClickListenerEx<MS214_SalePutEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS214_SalePutEntity clickItem) {
                @SuppressWarnings("all") Intent intent = new Intent(getApplicationContext(), JMLXLSB_ListItemDetailActivity.class );
                // The detail screen gets the record's TID under this extra key; using
                // REQUEST_CODE_EDIT means an OK return reloads the list.
                intent.putExtra("主表ID", clickItem.getTID());
                startActivityForResult(intent,REQUEST_CODE_EDIT);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateNewOrderInfo();
            }
        });
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(listView, mSwipeRefreshLayout);
        // The first reload runs only after every view is bound, since its callback uses mAdapter
        // and the text views.
        updateNewOrderInfo();
    }

    /**
     * Each call makes its own dialog and passes that instance to the listener, so each task hides
     * the dialog it opened; the task ID is a fresh random UUID.
     */
    private void updateNewOrderInfo() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        @SuppressWarnings("all") final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage("更新数据中...");
        // The user cannot dismiss the dialog, so it stays up until one of the
        // updateNewOrderInfo_hideWaiting calls runs.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.show();
        try {
            SyncTaskManager.createDownloadDataTask(this,
                    RandomUtils.getRrandomUUID(),
                    "OnlyDownOrder",
                    SyncTaskProcessModes.ASync,
                    new IProgressListener() {
                        @Override
                        public void notifyProcess(String taskID, int progress, int total) {
                            // Delegates with null task info, which the other overload ignores, so
                            // progress without task info changes nothing.
                            notifyProcess(taskID, progress,total, null);
                        }

                        @Override
                        public void notifyProcess(String taskID, int progress, int total, final SyncTaskInfo taskInfo) {
                            if(taskInfo == null)return;
                            // valueOfNoNull guards a null status; a status other than "3" or "2"
                            // leaves the dialog and the spinner showing.
                            switch (TextUtils.valueOfNoNull(taskInfo.getStatus()))
                            {
                                case "3":
                                    ToastEx.makeTextAndShowLong("更新数据失败!");
                                    updateNewOrderInfo_hideWaiting(progressDialog);
                                    break;
                                case "2":
                                    ToastEx.makeTextAndShowLong("更新数据完毕.");
                                    // With a null adapter, the list and labels are skipped, but
                                    // the dialog is still hidden below.
                                    if(mAdapter != null)
                                    {
                                        // The items are queried on the listener's thread. Setting
                                        // them, the view refresh and the label updates are posted
                                        // to the UI thread.
                                        final List<MS214_SalePutEntity> items = getListItemsByFilterOptions(getFilterOptions());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mAdapter.setOriginalItems(items);
                                                mAdapter.refresh();
                                                getTextView(R.id.txvState).setVisibility(isHadUnConfirmPaymentMonthlyItem() ? View.VISIBLE : View.GONE);
                                                getTextView(R.id.txvSearchOptions).setText(getFilterOptions().getDisplayString());
                                                // The total is summed over all original items, with
                                                // 0D passed to obj2BigDecimal as the fallback; for
                                                // example, sums 12.5 and 7.5 give 20, which is
                                                // formatted by getPrice inside the red ￥ markup.
                                                BigDecimal sumAmount = BigDecimal.ZERO;
                                                if(mAdapter.getOriginaItems() != null) {
                                                    for (MS214_SalePutEntity entity : mAdapter.getOriginaItems()) {
                                                        sumAmount = sumAmount.add(Utils.obj2BigDecimal(entity.getSumCoin(), 0D));
                                                    }
                                                }
                                                getTextView(R.id.txvTotalAmount).setText(HtmlCompat.fromHtml(String.format("<font color='red'>￥%s</font>", NumberFormatUtils.getPrice(sumAmount)), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                            }
                                        });
                                    }
                                    // Both the list update and the hide go through runOnUiThread,
                                    // so when the listener runs off the UI thread they run in the
                                    // order they are posted: the list first, then the dialog
                                    // closes.
                                    updateNewOrderInfo_hideWaiting(progressDialog);
                                    break;
                            }
                        }
                    });
        } catch (Exception e) {
            LogEx.e("JMLXLSBActivity", "createDownloadDataTask.Exception",e);
            ToastEx.makeTextAndShowLong("更新数据异常!");
            updateNewOrderInfo_hideWaiting(progressDialog);
        }
    }

    /**
     * Posts to the UI thread because its callers include the sync listener; it dismisses the given
     * dialog and stops the swipe indicator.
     */
    private void updateNewOrderInfo_hideWaiting(final ProgressDialog progressDialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Binds each record to jml_xlsb_list_item; static, so it holds no reference to the activity.
     */
    public static class InnerAdapter extends BaseAdapterEx3<MS214_SalePutEntity> {
        public InnerAdapter(Context context) {
            this(context, null);
        }

        public InnerAdapter(Context context, List<MS214_SalePutEntity> items) {
            super(context, R.layout.jml_xlsb_list_item, items);
        }

        @Override
        public CharSequence convertResultToStringEx(MS214_SalePutEntity resultValue) {
            // The string form of a row is its raw put date.
            return resultValue.getPutDate();
        }

        @Override
        public void convertView(ViewHolder viewHolder,final MS214_SalePutEntity model) {
            // The stored date-time is reformatted by VSfaInnerClock to the yyyy-MM-dd pattern for
            // the row title.
            viewHolder.getTextView(R.id.txvTitle).setText(VSfaInnerClock.getNewPatternFromDBDateTime(model.getPutDate(), "yyyy-MM-dd"));

            // The status key picks the badge background level and its label; "03" and "04" share
            // level 2, and any other key gets level 4 with the raw key appended, so "05" shows
            // 未知状态:05.
            switch (TextUtils.valueOfNoNull(model.getStatusKey())) {
                case "01":
                    viewHolder.getTextView(R.id.txvType).getBackground().setLevel(3);
                    viewHolder.getTextView(R.id.txvType).setText("待审核");
                    break;
                case "02":
                    viewHolder.getTextView(R.id.txvType).getBackground().setLevel(1);
                    viewHolder.getTextView(R.id.txvType).setText("审核通过");
                    break;
                case "03":
                    viewHolder.getTextView(R.id.txvType).getBackground().setLevel(2);
                    viewHolder.getTextView(R.id.txvType).setText("审核不通过");
                    break;
                case "04":
                    viewHolder.getTextView(R.id.txvType).getBackground().setLevel(2);
                    viewHolder.getTextView(R.id.txvType).setText("已取消");
                    break;
                default:
                    viewHolder.getTextView(R.id.txvType).getBackground().setLevel(4);
                    viewHolder.getTextView(R.id.txvType).setText(String.format("未知状态:%s",model.getStatusKey()));
                    break;
            }

            // Uses the same red ￥ markup and getPrice formatting as the total on the list screen.
            viewHolder.getTextView(R.id.txvAmount).setText(HtmlCompat.fromHtml(String.format("<font color='red'>￥%s</font>", NumberFormatUtils.getPrice(model.getSumCoin())), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }
}
