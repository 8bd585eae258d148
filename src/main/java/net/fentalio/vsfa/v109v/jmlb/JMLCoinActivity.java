/*
 * Shows the user's coin account: a balance summary requested once at creation and a paged bill
 * list loaded from the JML.Coin.QueryRecordNew API. A pull refresh resets curPageNum to 1 and
 * replaces mRecordsBeanList. A load more advances curPageNum before the request and appends the
 * result, and the callback rolls the page back unless records arrived. The adapter is built over
 * mRecordsBeanList itself, so the list is changed in place and mAdapter.refresh() redraws it.
 * Header buttons open the exchange, payment-management and monthly-report screens, and each resume
 * toggles a pending-confirmation badge.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v109v.jmlb.adapter.BillAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceResponse;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinRecordResponse;
import net.fentalio.vsfa.v109v.jmlb.widget.AbsListViewEx;
import net.fentalio.vsfa.v109v.jmlb.widget.NumAnim;
import net.fentalio.vsfa.v116v.month_report.JMLB_MonthReportListActivity;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyEntity;

public class JMLCoinActivity extends VSfaBaseActivity {
    /**
     * Request modes passed to invokeWebApi_QueryCoinRecord; in the callback they decide whether
     * the list indicators are stopped and whether rows are replaced or appended.
     */
    private static final int REQUEST_STATUS_FIRST = 0;    //刚进来请求状态
    private static final int REQUEST_STATUS_REFRESH = 1; //刷新请求
    private static final int REQUEST_STATUS_LOADMORE = 2;   //加载更多
    /**
     * Sent as the Row parameter, the number of records asked for per page.
     */
    private static final int PAGERSIZE = 15;    //获取记录的条数
    private BillAdapter mAdapter;
    /**
     * Shared with mAdapter by reference and never reassigned, only cleared and filled inside the
     * request callback, so the adapter always sees the current rows.
     */
    private final List<JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean> mRecordsBeanList = new ArrayList<>();
    /**
     * 1-based page sent with the next request. Example: after a refresh it is 1; a load more makes
     * it 2 for the request, and it stays 2 only if page 2 had records, otherwise it drops back to
     * 1.
     */
    private int curPageNum = 1;
    private AbsListViewEx jmlcoin_bill_listview;

    /**
     * Fetches one page of records and merges it according to currentRequestMode. The Page
     * parameter reads curPageNum at call time, so callers must set it first. Each failure path
     * shows a toast or message box and leaves the current rows unchanged.
     */
    private void invokeWebApi_QueryCoinRecord(final int currentRequestMode) {
        new AsyncGetInterface<JMLCoinRecordResponse>(this.getApplicationContext(), "JML.Coin.QueryRecordNew",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<JMLCoinRecordResponse>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(JMLCoinRecordResponse result) throws Exception {
                        // The refresh and load-more indicators are stopped for the refresh and
                        // load-more modes; the first-load mode leaves them alone.
                        if (currentRequestMode != REQUEST_STATUS_FIRST) {
                            jmlcoin_bill_listview.stopRefresh();
                            jmlcoin_bill_listview.stopLoadMore();
                            jmlcoin_bill_listview.setRefreshTime("刚刚");
                        }
                        // The page advanced by load more is kept only when it returns records.
                        if (currentRequestMode == REQUEST_STATUS_LOADMORE) {
                            // This runs before any early return, so a null, failed or unparseable
                            // load-more response also rolls the page back.
                            curPageNum--;
                        }
                        if (result == null) {
                            ToastEx.makeTextAndShowLong("没有获取到相关信息.请稍后重试");
                            return;
                        }
                        // A 500 result code closes the whole screen instead of only reporting the
                        // error.
                        if (result.ResultCode == 500) {
                            LogEx.w("JML.Coin.QueryRecord", "ResultCode == 500", JsonUtils.toJson(result));
                            ToastEx.makeTextAndShowLong("服务器500错误!");
                            JMLCoinActivity.this.finish();
                            return;
                        }
                        if (result.isResultHadError()) {
                            MessageUtils.showOkMessageBox(JMLCoinActivity.this, "信息", result.Message);
                            return;
                        }

                        if (result.Data == null) {
                            LogEx.d("后台返回的Data为空");
                            ToastEx.makeTextAndShowLong("服务器返回的数据为空");
                            return;
                        }

                        // Records arrives as JSON text, so it is checked for blank text before it
                        // is parsed into a list.
                        if (TextUtils.isEmptyOrOnlyWhiteSpace(result.Data.getRecords())) {
                            LogEx.d("后台返回的Records集合为空");
                            ToastEx.makeTextAndShowLong("服务器返回的集合为空");
                            return;
                        }

                        ArrayList<JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean> recordsBeanList = null;
                        // A parse exception is only logged; recordsBeanList then stays null and
                        // the check below reports it.
                        try {
                            recordsBeanList = JsonUtils.fromJson(result.Data.getRecords(), new TypeToken<ArrayList<JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean>>() {
                            }.getType());
                        } catch (Exception ex) {
                            LogEx.e("后台返回的Records序列化异常", ex);
                        }

                        if (recordsBeanList == null) {
                            LogEx.d("后台返回的Records序列化结果为null", result.Data.getRecords());
                            ToastEx.makeTextAndShowLong("服务器返回的结果无法识别!");
                            return;
                        }

                        switch (currentRequestMode) {
                            case REQUEST_STATUS_FIRST:
                            case REQUEST_STATUS_REFRESH: {//刷新
                                // An empty first or refresh page keeps the rows already on screen
                                // and only warns.
                                if (recordsBeanList.size() == 0) {
                                    ToastEx.makeTextAndShowLong("服务器返回的数据集合为0!");
                                } else {
                                    // Clearing and refilling, rather than assigning a new list,
                                    // keeps the adapter pointed at the same list object.
                                    mRecordsBeanList.clear();
                                    mRecordsBeanList.addAll(recordsBeanList);
                                    mAdapter.refresh();
                                }
                            }
                            break;
                            case REQUEST_STATUS_LOADMORE: {
                                if (recordsBeanList.size() == 0) {
                                    // An empty page tells the list there is no more data and
                                    // leaves the existing rows in place.
                                    jmlcoin_bill_listview.stopLoadMoreAndNoMore();
                                    ToastEx.show("没有更多的数据了!");
                                } else {
                                    mRecordsBeanList.addAll(recordsBeanList);
                                    mAdapter.refresh();
                                    // Re-applies the page step that the earlier decrement undid,
                                    // so the next load more asks for the page after this one.
                                    curPageNum++;
                                }
                            }
                            break;
                        }
                    }
                }, JMLCoinRecordResponse.class)
                .addRequestParams("Row", PAGERSIZE)
                .addRequestParams("Page",curPageNum)
                .setIsShowDialog(false)
                .execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network the screen closes before any layout, listener or request is set up.
        if(!NetUtils.checkNetworkIsAvailable(this)){
            ToastEx.show(R.string.info_NoNetAvailable);
            finish();
            return;
        }
        setContentView(R.layout.activity_jmlcoin);




            getImageButton(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            getTextView(R.id.txvTitle).setText(R.string.jmlcoin_main_title);
            getButton(R.id.BtnRRight1).setText(R.string.jmlcoin_main_exchange);
            // Widens the exchange button to 64dp, converted to pixels.
            getButton(R.id.BtnRRight1).getLayoutParams().width = ScreenUtils.dip2px(64);
            getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(JMLCoinActivity.this, ExchangeListActivity.class);
                    JMLCoinActivity.this.startActivityForResult(intent, 1000);
                }
            });

            getButton(R.id.BtnRRight2).setText(R.string.jmlcoin_manager);

            getButton(R.id.BtnRRight2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(JMLCoinActivity.this, JMLCoinManagerActivity.class);
                    JMLCoinActivity.this.startActivityForResult(intent, 1000);
                }
            });
            getView(R.id.layoutReport).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, JMLB_MonthReportListActivity.class));
                }
            });
            jmlcoin_bill_listview = (AbsListViewEx) findViewById(R.id.jmlcoin_bill_listview);
            mAdapter = new BillAdapter(this, mRecordsBeanList);
            jmlcoin_bill_listview.setAdapter(mAdapter);
            jmlcoin_bill_listview.setPullRefreshEnable(true);
            jmlcoin_bill_listview.setPullLoadEnable(true);
            // Refresh restarts from page 1; load more raises the page before requesting, and the
            // callback later keeps or undoes that step.
            jmlcoin_bill_listview.setXListViewListener(new AbsListViewEx.IXListViewListener() {
                @Override
                public void onLoadMore() {
                    curPageNum++;
                    invokeWebApi_QueryCoinRecord(REQUEST_STATUS_LOADMORE);
                }

                @Override
                public void onRefresh() {
                    curPageNum = 1;
                    invokeWebApi_QueryCoinRecord(REQUEST_STATUS_REFRESH);
                }
            });
            jmlcoin_bill_listview.setOnItemClickListener(new OnItemClickListenerEx<JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean>() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id, JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean dataNow) {
                    // Only rows whose HasRecord equals 1 open the detail screen, keyed by their
                    // RecordDate; null rows and all other rows show a toast.
                    if (dataNow != null && dataNow.HasRecord == 1) {
                        Intent intent = new Intent(JMLCoinActivity.this, BillingDetailsActivity.class);
                        intent.putExtra("RecordDate", dataNow.RecordDate);
                        JMLCoinActivity.this.startActivity(intent);
                    }else{
                        ToastEx.show("没有详情可供查看!");
                    }
                }
            });
            //Online请求数据
            JMLCoinBalanceModel.getInstance().requestOnline(mContext, new Runnable1<JMLCoinBalanceResponse.JMLCoinBalanceDate>() {
                @Override
                public void run(JMLCoinBalanceResponse.JMLCoinBalanceDate result) {
                    // Fills the summary: yesterday's profit is animated into its view, while the
                    // balance, available balance and last month's profit are formatted as prices.
                    NumAnim.startAnim(getTextView(R.id.jmlcoin_income), result.getYesterdayProfit(), 1000);
                    getTextView(R.id.jmlcoin_account_balance).setText(NumberFormatUtils.getPrice(result.getBalance()));
                    getTextView(R.id.jmlcoin_account_balance_valid).setText(NumberFormatUtils.getPrice(result.getAvailableBalance()));
                    getTextView(R.id.jmlcoin_month_income).setText(NumberFormatUtils.getPrice(result.getLastMonthProfit()));
                }
            });
            // Called after the list listener is attached, so any refresh callback it fires goes
            // through onRefresh and loads page 1.
            jmlcoin_bill_listview.startRefresh();
    }

        /**
         * Runs on every resume, so the badge follows confirmations made in other screens.
         */
        @Override
        protected void onResumeNow() {
            super.onResumeNow();
            //如果有待确认的，把消息栏中的View改为显示出来，如果没有则把View隐藏
            getTextView(R.id.txvState).setVisibility(MS285_PaymentMonthlyEntity.DAO_JiFenCoin.isHadUnConfirmItem() ? View.VISIBLE : View.GONE);
    }
}
