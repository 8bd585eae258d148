package net.fentalio.vsfa.v109v.jmlb.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.Runnable1;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceModelv2;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeListActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.JMLCoinSettingActivity;
import net.fentalio.vsfa.v109v.jmlb.v1.JMLCoinPendingAmountDetailListActivity;
import net.fentalio.vsfa.v109v.jmlb.widget.NumAnim;
import net.fentalio.vsfa.v116v.month_report.JMLB_MonthReportListActivity;

/**
 * 积分币(v2)首页, 菜单 JMLB02: JML.CoinV2.HomeSummary 的余额、可用余额、昨日和上月收益,
 * 未收/欠款积分明细, 以及兑换、收支明细、月报和支付设置入口。
 */
public class JMLCoinV2HomeActivity extends VSfaBaseActivity {

    /**
     * 多积分类型(内部/外部兑换账户)只在 JMLMP 版本启用
     */
    public static boolean isEnableJMLMPMutiCoinType() {
        return BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS;
    }

    /**
     * @return 积分类型(HomeSummary 的 RecordType, 收支明细的 CoinType); 空为普通积分
     */
    protected String getCoinType() {
        return "";
    }

    protected CharSequence getTitleText() {
        return getString(R.string.label_work_jml_coin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jmlcoin_v2_home);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(getTitleText());
        getView(R.id.layoutExchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ExchangeListActivity.class));
            }
        });
        getView(R.id.layoutSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, JMLCoinSettingActivity.class));
            }
        });
        getView(R.id.layoutReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, JMLB_MonthReportListActivity.class));
            }
        });
        getView(R.id.layoutDailyRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JMLCoinDailyRecordListActivity.class);
                intent.putExtra(JMLCoinDailyRecordListActivity.EXTRA_KEY_STR_RECORD_DATE, VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
                intent.putExtra(JMLCoinDailyRecordListActivity.EXTRA_KEY_STR_COIN_TYPE, getCoinType());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResumeNow() {
        JMLCoinBalanceModelv2.getInstance().requestOnline(mContext, getCoinType(), new Runnable1<JMLCoinBalanceModelv2.JMLCoinBalanceData>() {
            @Override
            public void run(final JMLCoinBalanceModelv2.JMLCoinBalanceData result) {
                NumAnim.startAnim(getTextView(R.id.jmlcoin_income), result.getYesterdayProfit(), 1000);
                getTextView(R.id.jmlcoin_account_balance).setText(NumberFormatUtils.getPrice(result.getBalance()));
                getTextView(R.id.jmlcoin_account_balance_valid).setText(result.getAvailableBalance());
                getTextView(R.id.jmlcoin_month_income).setText(NumberFormatUtils.getPrice(result.getLastMonthProfit()));
                getTextView(R.id.jmlcoin_weishou).setText(NumberFormatUtils.getPrice(result.getWeiShouCoin()));
                getTextView(R.id.jmlcoin_qiankuan).setText(NumberFormatUtils.getPrice(result.getQianKuanCoin()));
                getView(R.id.layoutWeiShou).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JMLCoinPendingAmountDetailListActivity.start(JMLCoinV2HomeActivity.this, result.getWeiShouCode(), NumberFormatUtils.getPrice(result.getWeiShouCoin()));
                    }
                });
                getView(R.id.layoutQianKuan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JMLCoinPendingAmountDetailListActivity.start(JMLCoinV2HomeActivity.this, result.getQianKuanCode(), NumberFormatUtils.getPrice(result.getQianKuanCoin()));
                    }
                });
            }
        });
    }
}
