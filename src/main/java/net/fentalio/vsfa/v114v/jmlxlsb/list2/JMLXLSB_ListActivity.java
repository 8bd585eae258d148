/*
 * Shows a list of sale-put records with header totals. Each refresh starts an asynchronous
 * download sync task. When the task reports status "2", the code queries the local list with the
 * current filter options and pushes the items and totals to the views on the UI thread. The add,
 * detail and filter screens are started for a result, and any OK result triggers another refresh.
 * A filter result first replaces the filter values. A non-cancellable progress dialog and the
 * swipe spinner stay up until the task reports "2" or "3", or until starting the task throws.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.list2;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.math.BigDecimal;
import java.util.Collections;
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
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListFilterOptions;
import net.fentalio.vsfa.v116v.month_report.JMLXLSB_MonthReportListActivity;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListFilterActivity;

public class JMLXLSB_ListActivity extends VSfaBaseActivity {
    /**
     * These request codes only tell results apart in onActivityResult. Only REQUEST_CODE_FILTER
     * gets its own handling; add and edit results just trigger the common refresh.
     */
    protected static final int REQUEST_CODE_ADD = 7790;
    protected static final int REQUEST_CODE_EDIT = 7791;
    protected static final int REQUEST_CODE_FILTER = 7792;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected BaseAdapterEx3<MS214_SalePutEntity> mAdapter;

    private JMLXLSB_ListFilterOptions mFilterOptions;
    /**
     * The options are created on first use and then shared by the filter screen, the list query
     * and the search summary text, so all three see the same values.
     */
    protected JMLXLSB_ListFilterOptions getFilterOptions() {
        if (mFilterOptions == null) {
            this.mFilterOptions = new JMLXLSB_ListFilterOptions();
            this.mFilterOptions.setDateRange(-7);
            // two state keys packed into one quoted value
            this.mFilterOptions.setStateKeys(Collections.singletonList("01','02"));
        }
        return mFilterOptions;
    }

    /**
     * This hook is overridable, so a subclass can change where the rows come from without touching
     * the refresh flow.
     */
    protected List<MS214_SalePutEntity> getListItemsByFilterOptions(JMLXLSB_ListFilterOptions filterOptions){
        return new MS214_SalePutEntity.DAO(mContext).getList(filterOptions);
    }

    /**
     * Only the UI runnable of a successful refresh calls this, to decide whether txvState is
     * visible.
     */
    protected boolean isHadUnConfirmPaymentMonthlyItem(){
        return MS285_PaymentMonthlyEntity.DAO_XLSB.isHadUnConfirmItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results skip both the filter update and the refresh.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_CODE_FILTER) {
            // The extra key matches the one used when the search layout starts the filter screen,
            // so the ContentValues make a round trip through that screen.
            getFilterOptions().setValues((ContentValues) data.getParcelableExtra("EXTRA_KEY_STR_OBJ_JSON"));
        }
        // Add, edit and filter results all reach this point, so saving a record or changing the
        // filter reloads the list.
        updateNewOrderInfo();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_xlsb_list_v191230);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_work_jml_tcck);

        Button btnAdd = (Button)findViewById(R.id.BtnRRight1);
        btnAdd.setText(R.string.label_add_new);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), JMLXLSB_AddOrEditActivity.class), REQUEST_CODE_ADD);
            }
        });

        ((Button)findViewById(R.id.BtnRRight2)).setVisibility(View.GONE);
        getView(R.id.layoutReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, JMLXLSB_MonthReportListActivity.class));
            }
        });
        getView(R.id.layoutSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JMLXLSB_ListFilterActivity.class);
                // The current values are sent so the filter screen opens showing the active filter
                // rather than defaults.
                intent.putExtra("EXTRA_KEY_STR_OBJ_JSON", getFilterOptions().getValues());
                startActivityForResult(intent, REQUEST_CODE_FILTER);
            }
        });

        ListView listView = ((ListView) findViewById(android.R.id.list));
        // The empty view shows whenever the adapter has no items, which includes the time before
        // the first sync finishes.
        listView.setEmptyView(findViewById(android.R.id.empty));
        mAdapter = new InnerAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new OnItemClickListenerEx<MS214_SalePutEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS214_SalePutEntity itemObj) {
                Intent intent = new Intent(getApplicationContext(),JMLXLSB_ListItemDetailActivity.class);
                // The record's TID is the only data passed. The detail screen reads it under this
                // exact key, and an OK result from that screen refreshes the list.
                intent.putExtra("主表ID", itemObj.getTID());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateNewOrderInfo();
            }
        });

        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(listView, mSwipeRefreshLayout);

        // Every creation of the activity starts a download before anything is listed, because the
        // adapter starts with no items.
        updateNewOrderInfo();
    }

    /**
     * Each call creates its own dialog and hands it to the callback, so overlapping refreshes, for
     * example a swipe during a result refresh, each dismiss only their own dialog.
     */
    private void updateNewOrderInfo() {
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(true);
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage("更新数据中...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(null);
        mProgressDialog.show();
        try {
            // A random UUID gives each task a distinct id. In ASync mode this call returns before
            // the download ends, and the outcome arrives only through the listener.
            SyncTaskManager.createDownloadDataTask(this, RandomUtils.getRrandomUUID(), "OnlyDownOrder", SyncTaskProcessModes.ASync, new IProgressListener() {
                @Override
                public void notifyProcess(String processTitle, int current, int maximum) {
                    // The short overload forwards a null info, which the long overload ignores, so
                    // only reports that carry a SyncTaskInfo can end the wait.
                    notifyProcess(processTitle, current, maximum, null);
                }

                @Override
                public void notifyProcess(String processTitle, int current, int maximum, SyncTaskInfo info) {
                    if (info == null) return;
                    // A Java switch on a null String throws NullPointerException, so the status
                    // goes through valueOfNoNull first. Any status other than "2" or "3" does
                    // nothing and leaves the dialog showing.
                    switch (TextUtils.valueOfNoNull(info.getStatus())) {
                        case "2":
                            ToastEx.makeTextAndShowLong("更新数据完毕.");
                            // If the adapter is null, the list is not reloaded, but the dialog is
                            // still hidden below.
                            if (mAdapter != null){
                                // The list query runs in this callback, before the switch to the
                                // UI thread; setting the items and the view updates are posted
                                // through runOnUiThread.
                                final List<MS214_SalePutEntity> items = getListItemsByFilterOptions(getFilterOptions());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.setOriginalItems(items);
                                        mAdapter.refresh();
                                        getTextView(R.id.txvState).setVisibility(isHadUnConfirmPaymentMonthlyItem()?View.VISIBLE:View.GONE);
                                        getTextView(R.id.txvSearchOptions).setText(getFilterOptions().getDisplayString());
                                        // BigDecimal keeps the money totals exact. For example,
                                        // adding 0.1 and 0.2 gives 0.3 exactly, where double would
                                        // give 0.30000000000000004.
                                        BigDecimal count = BigDecimal.ZERO,
                                                sum = BigDecimal.ZERO,
                                                fact = BigDecimal.ZERO;
                                        // The totals come from the original items, the full list
                                        // just set on the adapter, not from whatever the adapter
                                        // currently displays.
                                        if (mAdapter.getOriginaItems() != null) {
                                            for (MS214_SalePutEntity itemObj : mAdapter.getOriginaItems()){
                                                count = count.add(Utils.obj2BigDecimal(itemObj.getProductCount(), 0.0));
                                                sum = sum.add(Utils.obj2BigDecimal(itemObj.getSumCoin(), 0.0));
                                                fact = fact.add(Utils.obj2BigDecimal(itemObj.getFactCoin(), 0.0));
                                            }
                                        }
                                        getTextView(R.id.txvCount).setText(NumberFormatUtils.getInt(count) + "箱");
                                        // HtmlCompat with flag 0 (legacy mode) turns the font tag
                                        // into a red span, so only the amount text is coloured.
                                        getTextView(R.id.txvTotalAmount).setText(androidx.core.text.HtmlCompat.fromHtml(String.format("<font color='red'>￥%s</font>", NumberFormatUtils.getPrice(sum)), 0));
                                        getTextView(R.id.txvAmount).setText(androidx.core.text.HtmlCompat.fromHtml(String.format("<font color='red'>￥%s</font>", NumberFormatUtils.getPrice(fact)), 0));
                                    }
                                });
                            }
                            // Both this and the list update go through runOnUiThread from the same
                            // thread, so the list runnable is queued first and the dialog closes
                            // after the data is shown.
                            updateNewOrderInfo_hideWaiting(mProgressDialog);
                            break;
                        case "3":
                            ToastEx.makeTextAndShowLong("更新数据失败!");
                            updateNewOrderInfo_hideWaiting(mProgressDialog);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // This catch only covers failures while creating the task. Failures during the
            // download arrive as status "3" instead.
            LogEx.e("JMLXLSBActivity", "createDownloadDataTask.Exception", e);
            ToastEx.makeTextAndShowLong("更新数据异常!");
            updateNewOrderInfo_hideWaiting(mProgressDialog);
        }
    }

    /**
     * The callback may run off the UI thread, so dismissing the dialog and stopping the spinner
     * started in updateNewOrderInfo are both posted to it.
     */
    private void updateNewOrderInfo_hideWaiting(final ProgressDialog mProgressDialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The class is static, so the adapter holds only the Context it is given and not the enclosing
     * activity. Each row uses the list-item layout.
     */
    public static class InnerAdapter extends BaseAdapterEx3<MS214_SalePutEntity> {

        public InnerAdapter(Context context){
            // The items start as null. The activity supplies them later through setOriginalItems
            // after a successful sync.
            this(context, null);
        }
        public InnerAdapter(Context context, List<MS214_SalePutEntity> items) {
            super(context, R.layout.jml_xlsb_list_item_v191230, items);
        }

        @Override
        public CharSequence convertResultToStringEx(MS214_SalePutEntity result) {
            return result.getPutDate();
        }

        @Override
        public void convertView(ViewHolder holder, MS214_SalePutEntity itemObj) {
            // The stored date-time is reformatted to yyyy-MM-dd, so the time part is dropped from
            // the title.
            holder.getTextView(R.id.txvTitle).setText(VSfaInnerClock.getNewPatternFromDBDateTime(itemObj.getPutDate(), "yyyy-MM-dd"));

            // The status key picks both the label and the background drawable level. Keys 03 and
            // 04 share level 2. Any other key uses level 4 and shows the raw key, so a key of 05
            // is shown as 未知状态:05.
            switch (TextUtils.valueOfNoNull(itemObj.getStatusKey())) {
                case "01":
                    holder.getTextView(R.id.txvType).getBackground().setLevel(3);
                    holder.getTextView(R.id.txvType).setText("待审核");
                    break;
                case "02":
                    holder.getTextView(R.id.txvType).getBackground().setLevel(1);
                    holder.getTextView(R.id.txvType).setText("审核通过");
                    break;
                case "03":
                    holder.getTextView(R.id.txvType).getBackground().setLevel(2);
                    holder.getTextView(R.id.txvType).setText("审核不通过");
                    break;
                case "04":
                    holder.getTextView(R.id.txvType).getBackground().setLevel(2);
                    holder.getTextView(R.id.txvType).setText("已取消");
                    break;
                default:
                    holder.getTextView(R.id.txvType).getBackground().setLevel(4);
                    holder.getTextView(R.id.txvType).setText(String.format("未知状态:%s", itemObj.getStatusKey()));
                    break;
            }

            // Row amounts use the same red-price format as the header totals, so each row matches
            // the summary style.
            holder.getTextView(R.id.txvTotalAmount).setText(androidx.core.text.HtmlCompat.fromHtml(String.format("<font color='red'>￥%s</font>", NumberFormatUtils.getPrice(itemObj.getSumCoin())), 0));
            holder.getTextView(R.id.txvAmount).setText(androidx.core.text.HtmlCompat.fromHtml(String.format("<font color='red'>￥%s</font>", NumberFormatUtils.getPrice(itemObj.getFactCoin())), 0));
            // The count is joined as it is with the 箱 suffix, unlike the header count, which goes
            // through NumberFormatUtils.getInt.
            holder.getTextView(R.id.txvCount).setText(itemObj.getProductCount() + "箱");
        }
    }
}
