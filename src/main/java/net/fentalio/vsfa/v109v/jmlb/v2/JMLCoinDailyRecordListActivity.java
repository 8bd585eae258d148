/*
 * Shows the coin income and payout records for one day and lets the user step one day back or
 * forward. The day arrives as a yyyy-MM-dd extra and is kept in mCurrentRecordDate. Each step
 * reparses it, shifts it, shows it, resets both totals to zero and calls invokeWebApi. The reply's
 * DetailRecords JSON string is parsed into DetailRecordsBean items, which are summed into income
 * and payout and replace the adapter's contents. The CoinType extra chooses which interface is
 * called and is also sent as a request parameter.
 */
package net.fentalio.vsfa.v109v.jmlb.v2;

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
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v109v.jmlb.adapter.DetailsAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.BillingDetailsResponse;
import net.fentalio.vsfa.v109v.jmlb.v1.JMLCoinDailyRecordDetailActivity;

/**
 * 获取积分每天收支明细接口数据
 */
public class JMLCoinDailyRecordListActivity extends VSfaBaseActivity {

    /**
     * Public keys, so callers can put the start day and coin type into the launching intent.
     */
    public static final String EXTRA_KEY_STR_RECORD_DATE = "RecordDate";
    public static final String EXTRA_KEY_STR_COIN_TYPE = "CoinType";

    /**
     * The day currently shown, as yyyy-MM-dd text. Both the date label and each request read it,
     * and only showCurrentDateDetailInfo changes it after startup.
     */
    private String mCurrentRecordDate;
    private DetailsAdapter mAdapter;

    /**
     * Read on every request rather than cached. A missing or blank value selects the first-version
     * interface.
     */
    private String getCoinType() {
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_COIN_TYPE);
    }

    /**
     * Must run before initView, which copies mCurrentRecordDate into the date label.
     */
    private void initData() {
        Intent it = getIntent();
        mCurrentRecordDate = it.getStringExtra(EXTRA_KEY_STR_RECORD_DATE);
    }

    private void initView() {
        setContentView(R.layout.activity_billing_details);

        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("积分收支明细");

        // The previous and next buttons shift the day by minus one and plus one days, and each
        // press triggers a new request.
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
                showCurrentDateDetailInfo(+1);
            }
        });

        // Starts with an empty list. invokeWebApi later clears and refills the adapter's original
        // items in place.
        getListView(R.id.jmlcoin_detail_listview).setAdapter(mAdapter = new DetailsAdapter(this, new ArrayList<BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean>()));

        getListView(R.id.jmlcoin_detail_listview).setOnItemClickListener(new OnItemClickListenerEx<BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean itemBean) {
                // Records whose HasDetail is 0 ignore taps. The others open the detail screen with
                // their RecordId.
                if (itemBean.getHasDetail() == 0) return;
                Intent intent = new Intent(getApplicationContext(), JMLCoinDailyRecordDetailActivity.class);
                intent.putExtra("RecordId", itemBean.getRecordId());
                startActivity(intent);
            }
        });
    }

    private void invokeWebApi(String operateDate) {
        // With a blank coin type the interface name is JML.Coin.QueryRecordDetail; otherwise it is
        // JML.CoinV2.QueryRecordDetail.
        new AsyncGetInterface<BillingDetailsResponse>(this, TextUtils.isEmptyOrOnlyWhiteSpace(getCoinType()) ? "JML.Coin.QueryRecordDetail" : "JML.CoinV2.QueryRecordDetail", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<BillingDetailsResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(BillingDetailsResponse entity) throws Exception {
                // Checks run in order, and the first match wins. A 500 closes the screen, and a
                // reported error shows the server message. Missing Data or blank records clear the
                // list so the previous day's rows are not left showing.
                if (entity == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                } else if (entity.ResultCode == 500) {
                    LogEx.w("JML.Coin.QueryRecordDetail", "ResultCode == 500", JsonUtils.toJson(entity));
                    ToastEx.makeTextAndShowLong("服务器500错误!");
                    finish();
                } else if (entity.isResultHadError()) {
                    MessageUtils.showOkMessageBox(mContext, "信息", entity.Message);
                } else if (entity.Data == null) {
                    LogEx.d("后台返回的Data为空");
                    ToastEx.makeTextAndShowLong("服务器返回的数据为空");
                    mAdapter.getOriginaItems().clear();
                    mAdapter.refresh();
                } else if (TextUtils.isEmptyOrOnlyWhiteSpace(entity.Data.getDetailRecords())) {
                    LogEx.d("后台返回的Records集合为空");
                    ToastEx.makeTextAndShowLong("服务器返回的集合为空");
                    mAdapter.getOriginaItems().clear();
                    mAdapter.refresh();
                } else {
                    ArrayList<BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean> detailList = null;
                    try {
                        // DetailRecords is itself a JSON array string and is parsed a second time.
                        // A parse exception is only logged and leaves detailList null.
                        detailList = JsonUtils.fromJson(entity.Data.getDetailRecords(), new TypeToken<ArrayList<BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean>>() {
                        }.getType());
                    } catch (Exception ex) {
                        LogEx.e("后台返回的Records序列化异常", ex);
                    }
                    if (detailList == null) {
                        LogEx.d("后台返回的Records序列化结果为null", entity.Data.getDetailRecords());
                        ToastEx.makeTextAndShowLong("服务器返回的结果无法识别!");
                    } else {
                        //正数计入收入，其余计入支出
                        BigDecimal income = BigDecimal.ZERO;
                        BigDecimal payout = BigDecimal.ZERO;
                        for (BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean item : detailList) {
                            // Thousands separators are removed before conversion, and a value that
                            // cannot be read falls back to 0.0. For example, "1,200.50" becomes
                            // 1200.50.
                            String coinTest = TextUtils.valueOfNoNull(item.getCoin()).replaceAll(",", "").trim();
                            BigDecimal coin = Utils.obj2BigDecimal(coinTest, 0.0);
                            // Positive amounts add to income. Zero and negative amounts add to
                            // payout, so payout stays a negative sum: coins of 1200.50, -30 and 0
                            // give income 1200.50 and payout -30.
                            if (coin.doubleValue() > 0) {
                                income = income.add(coin);
                            } else {
                                payout = payout.add(coin);
                            }
                        }
                        getTextView(R.id.txvIncome).setText(NumberUtils.getPrice(income));
                        getTextView(R.id.txvPayout).setText(NumberUtils.getPrice(payout));
                        // The backing list is cleared and refilled in place, and refresh then
                        // redraws the view.
                        mAdapter.getOriginaItems().clear();
                        mAdapter.getOriginaItems().addAll(detailList);
                        mAdapter.refresh();
                    }
                }
            }
        }, BillingDetailsResponse.class).addRequestParams("OperateDate", operateDate).addRequestParams("CoinType", getCoinType()).setDialogMessage("获取数据中...").execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the date must be loaded before the views use it, and the views must exist
        // before the first request fills them.
        initData();
        initView();
        // A shift of zero reuses the stepping path, so the first load also checks the date format
        // and resets the totals.
        showCurrentDateDetailInfo(0);

    }

    /**
     * Parses the current day, adds addDateCount days and stores the result back. Calendar handles
     * month and year rollover, so stepping back from the first of a month gives the last day of
     * the previous month.
     */
    private void showCurrentDateDetailInfo(int addDateCount) {
        try {
            Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", mCurrentRecordDate);
            calendar.add(Calendar.DATE, addDateCount);
            mCurrentRecordDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar);
            getTextView(R.id.txvCurrentDate).setText(mCurrentRecordDate);
            // The totals are reset to zero before the request, so a failed reply does not leave
            // the previous day's figures on screen.
            getTextView(R.id.txvIncome).setText(NumberUtils.getPrice(Integer.valueOf(0)));
            getTextView(R.id.txvPayout).setText(NumberUtils.getPrice(Integer.valueOf(0)));
            this.invokeWebApi(mCurrentRecordDate);
        } catch (ParseException e) {
            // If the stored day does not match yyyy-MM-dd, no request is sent; the error is logged
            // and shown in a dialog instead.
            LogEx.e("无法正常显示明细", "因为日期格式有误", mCurrentRecordDate, e);
            MessageUtils.showErrorMessageBox(this, "无法正常显示明细", "因为日期格式有误：" + mCurrentRecordDate, false);
        }
    }
}
