/*
 * Shows one day's coin income and spending records, starting from the yyyy-MM-dd date passed in
 * the RecordDate extra, with arrows that step one day back or forward. Each step updates
 * mCurrentRecordDate, resets both totals to zero and requests JML.Coin.QueryRecordDetail for that
 * date. The callback parses the DetailRecords JSON string into beans, sums positive coin amounts
 * as income and the rest as payout, and replaces the adapter's items. Tapping a record opens the
 * detail screen only when that record reports it has detail.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v109v.jmlb.adapter.DetailsAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.BillingDetailsResponse;

public class BillingDetailsActivity extends VSfaBaseActivity {


    /**
     * Intent extra key for the starting date; the value must parse as yyyy-MM-dd, or
     * showCurrentDateDetailInfo shows an error and loads nothing.
     */
    public static final String EXTRA_KEY_STR_RECORD_DATE = "RecordDate";

    /**
     * Day being shown; after each successful step it holds the re-formatted yyyy-MM-dd string, and
     * it is the state the arrows and the request share.
     */
    private String mCurrentRecordDate;

    private DetailsAdapter mAdapter;


    private void initData() {
        mCurrentRecordDate = this.getIntent().getStringExtra(EXTRA_KEY_STR_RECORD_DATE);
    }

    private void initView() {
        setContentView(R.layout.activity_billing_details);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("积分收支明细");

        getView(R.id.txvPreDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentDateDetailInfo(-1);
            }
        });
        getTextView(R.id.txvCurrentDate).setText(mCurrentRecordDate);
        getView(R.id.txvNextDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentDateDetailInfo(1);
            }
        });

        // Starts empty; only the web-api callback fills or clears its items.
        getListView(R.id.jmlcoin_detail_listview).setAdapter(mAdapter = new DetailsAdapter(this, new ArrayList<BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean>()));

        getListView(R.id.jmlcoin_detail_listview).setOnItemClickListener(new OnItemClickListenerEx<BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean item) {
                // Records with HasDetail 0 have no detail screen, so the tap is ignored.
                if (item.getHasDetail() == 0) return;
                Intent intent = new Intent(getApplicationContext(), RouteWorkAwardDetailActivity.class);
                intent.putExtra("RecordId", item.getRecordId());
                startActivity(intent);
            }
        });
    }

    /**
     * Checks the response in a fixed order: null, code 500, any other error, null Data, blank
     * records, unparsable records. Only a response that passes every check updates the totals and
     * the list.
     */
    private void invokeWebApi(String RecordDate) {
        new AsyncGetInterface<BillingDetailsResponse>(this, "JML.Coin.QueryRecordDetail", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<BillingDetailsResponse>() {

            @Override
            public void onAsyncGetInterfaceCompleted(BillingDetailsResponse result) throws Exception {
                if (result == null) {
                    ToastEx.makeTextAndShowLong("没有获取到相关信息.请稍后重试");
                    return;
                }
                // Tested before isResultHadError, so a 500 closes the screen instead of showing
                // the server message.
                if (result.ResultCode == 500) {
                    LogEx.w("JML.Coin.QueryRecordDetail", "ResultCode == 500", JsonUtils.toJson(result));
                    ToastEx.makeTextAndShowLong("服务器500错误!");
                    BillingDetailsActivity.this.finish();
                    return;
                }
                if (result.isResultHadError()) {
                    MessageUtils.showOkMessageBox(BillingDetailsActivity.this, "信息", result.Message);
                    return;
                }

                // Clears the list, while both totals keep the zero values set before the request.
                if (result.Data == null) {
                    LogEx.d("后台返回的Data为空");
                    ToastEx.makeTextAndShowLong("服务器返回的数据为空");
                    mAdapter.getOriginaItems().clear();
                    mAdapter.refresh();
                    return;
                }

                String RecordsStr = result.Data.getDetailRecords();

                // A blank records string is handled the same way as missing Data.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(RecordsStr)) {
                    LogEx.d("后台返回的Records集合为空");
                    ToastEx.makeTextAndShowLong("服务器返回的集合为空");
                    mAdapter.getOriginaItems().clear();
                    mAdapter.refresh();
                    return;
                }

                ArrayList<BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean> detailRecordsBeanArrayList = null;

                // A parse exception is only logged here, so the null check below handles both a
                // thrown exception and a null result.
                try {
                    detailRecordsBeanArrayList = JsonUtils.fromJson(RecordsStr, new TypeToken<ArrayList<BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean>>() {}.getType());
                } catch (Exception e) {
                    LogEx.e("后台返回的Records序列化异常", e);
                }

                // On this path the toast shows and the adapter keeps the items it already had.
                if (detailRecordsBeanArrayList == null) {
                    LogEx.d("后台返回的Records序列化结果为null", result.Data.getDetailRecords());
                    ToastEx.makeTextAndShowLong("服务器返回的结果无法识别!");
                    return;
                }

                //开始统计收入支出
                BigDecimal income = BigDecimal.ZERO;
                BigDecimal payout = BigDecimal.ZERO;
                for (BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean item : detailRecordsBeanArrayList) {
                    // Commas and spaces are removed before conversion, and text that does not
                    // convert falls back to 0.0; e.g. "1,250.50" becomes 1250.50 and counts as
                    // income, while "-30" counts as payout.
                    BigDecimal coin = Utils.obj2BigDecimal(TextUtils.valueOfNoNull(item.getCoin()).replaceAll(",", "").trim(), 0.0);
                    // Zero and negative amounts both go to payout, so the payout total is zero or
                    // negative, e.g. -30 plus -20 shows as -50.
                    if (coin.doubleValue() > 0) {
                        income = income.add(coin);
                    } else {
                        payout = payout.add(coin);
                    }
                }
                getTextView(R.id.txvIncome).setText(NumberFormatUtils.getPrice(income));
                getTextView(R.id.txvPayout).setText(NumberFormatUtils.getPrice(payout));
                mAdapter.getOriginaItems().clear();
                mAdapter.getOriginaItems().addAll(detailRecordsBeanArrayList);
                mAdapter.refresh();
            }
        }, BillingDetailsResponse.class)
                .addRequestParams("OperateDate", RecordDate)
                .setDialogMessage("获取数据中...")
                .execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();

        // A step of 0 re-formats the passed date and loads that day without moving it.
        showCurrentDateDetailInfo(0);
    }

    /**
     * Shifts the current day by direction days; Calendar rolls over month and year ends, so
     * stepping back from the first of a month lands on the last day of the previous month.
     */
    private void showCurrentDateDetailInfo(int direction) {
        try {
            Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", mCurrentRecordDate);
            calendar.add(Calendar.DATE, direction);
            mCurrentRecordDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd",calendar);
            getTextView(R.id.txvCurrentDate).setText(mCurrentRecordDate);
            getTextView(R.id.txvIncome).setText(NumberFormatUtils.getPrice(0));
            getTextView(R.id.txvPayout).setText(NumberFormatUtils.getPrice(0));

            invokeWebApi(mCurrentRecordDate);
        } catch (ParseException e) {
            LogEx.e("无法正常显示明细", "因为日期格式有误",mCurrentRecordDate, e);
            MessageUtils.showErrorMessageBox(this, "无法正常显示明细", "因为日期格式有误："+mCurrentRecordDate, false);
        }
    }
}
