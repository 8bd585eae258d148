/*
 * Bill detail screen for the coin bill, built on JMLXLSB_MonthReportDetailActivity. It loads the
 * bill row through DAO_JiFenCoin, then fetches that month's daily coin records from the web API
 * and lists them. onCreate installs a BillAdapter and a click handler before starting the request,
 * because the response callback fills that adapter. The appeal and confirm-receipt checks read the
 * bill's current status columns straight from MS285_PaymentMonthly. They show a message box
 * whenever the action is refused.
 */
package net.fentalio.vsfa.v116v.month_report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v109v.jmlb.adapter.BillAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinRecordResponse;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinDailyRecordListActivity;

/**
 * 简介: 积分币账单
 */
public class JMLB_MonthReportDetailActivity extends JMLXLSB_MonthReportDetailActivity {
    /**
     * 启动此Activity
     */
    public static void startActivity(BaseActivity ctx, String ms285id) {
        Intent intent = new Intent(ctx, JMLB_MonthReportDetailActivity.class);
        intent.putExtra("MS285_TID", ms285id);
        ctx.startActivity(intent);
    }

    @Override
    protected MS285_PaymentMonthlyEntity getMs285Entity() {
        // Loaded once and cached in the inherited field. Later calls reuse that row even if the
        // database changes.
        if (mMS285_PaymentMonthlyEntity == null)
            mMS285_PaymentMonthlyEntity = new MS285_PaymentMonthlyEntity.DAO_JiFenCoin(mContext).getItemByTid(getMs285Tid());
        return mMS285_PaymentMonthlyEntity;
    }

    @Override
    protected List<TypeDetailViewModel> getTypeDetails() {
        // Supplies no type-detail rows for this bill kind.
        return null;
    }

    /**
     * Filled by the web API callback. It is null until onCreate assigns it.
     */
    private BillAdapter mAdapter;

    /**
     * 调用WebApi接口查询销售商每日积分账单数据
     */
    private void invokeWebApi_QueryCoinRecord() {
        // The callback checks, in order: no result, server code 500, a reported error, missing
        // Data, blank Records, then unparseable Records, and it stops at the first failure. Only a
        // fully parsed list reaches the adapter. The request's single parameter is the cached
        // bill's month code, so getMs285Entity must return a row here.
        new AsyncGetInterface<>(mActivity, "JML.Coin.QueryMonthRecord", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<JMLCoinRecordResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(JMLCoinRecordResponse result) {
                if (result == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    return;
                }
                // Checked before isResultHadError, so a 500 closes the screen instead of showing
                // the server's message.
                if (result.ResultCode == 500) {
                    ToastEx.makeTextAndShowLong("服务器500错误!");
                    finish();
                    return;
                }
                if (result.isResultHadError()) {
                    MessageUtils.showOkMessageBox(mContext, "信息", result.Message);
                    return;
                }
                if (result.Data == null) {
                    LogEx.d("后台返回的Data为空");
                    ToastEx.makeTextAndShowLong("服务器返回的数据为空");
                    return;
                }
                // Records arrives as JSON text rather than a list and is parsed below.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(result.Data.getRecords())) {
                    LogEx.d("后台返回的Records集合为空");
                    ToastEx.makeTextAndShowLong("服务器返回的集合为空");
                    return;
                }
                ArrayList<JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean> recordList = null;
                try {
                    // The TypeToken carries the generic element type, so the parser builds
                    // RecordsBean items.
                    recordList = JsonUtils.fromJson(result.Data.getRecords(), new TypeToken<ArrayList<JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean>>() {
                    }.getType());
                } catch (Exception e) {
                    // A parse failure is only logged. recordList stays null and the check below
                    // reports it to the user.
                    LogEx.e("后台返回的Records序列化异常", e);
                }
                if (recordList == null) {
                    LogEx.d("后台返回的Records序列化结果为null", result.Data.getRecords());
                    ToastEx.makeTextAndShowLong("服务器返回的结果无法识别!");
                    return;
                }
                mAdapter.setOriginalItems(recordList);
                mAdapter.refresh();
            }
        }, JMLCoinRecordResponse.class)
                .addRequestParams("MonthCode", getMs285Entity().getMonthCode())
                .execute();
    }

    /**
     * 检查当前账单状态是否允许进行申诉
     */
    @Override
    protected boolean isCanDoAppeal(String ms285Id) {
        // Reads the live status rather than the cached entity, and skips soft-deleted rows.
        String dbPayStatus = DBHelper.getStringByArgs("select PayStatusKey\n" +
                "from MS285_PaymentMonthly\n" +
                "where IsDelete = 0\n" +
                "  and TID = ?1\n", ms285Id);
        // Switching on a null String would throw, so the value passes through valueOfNoNull first
        // and a missing status falls to default.
        switch (TextUtils.valueOfNoNull(dbPayStatus)) {
            case "01":
            case "02":
                //01与02状态可以进行申诉
                return true;
            // Status 03 still allows the appeal. The user first sees the refuse remark, fetched by
            // a second query.
            case "03":
                MessageUtils.showOkMessageBox(mContext, "当前付款状态为:暂不支付", "暂不支付原因为:\n" + DBHelper.getStringByArgs("select RefuseRemark\n" +
                        "from MS285_PaymentMonthly\n" +
                        "where IsDelete = 0\n" +
                        "  and TID = ?1\n", ms285Id));
                return true;
            default:
                MessageUtils.showOkMessageBox(mContext, "无法进行申诉", "检测到经销商付款状态异常:PayStatusKey=" + dbPayStatus);
                return false;
        }
    }

    /**
     * 检查销售商是否可以对该账单进行确认收款
     */
    @Override
    protected boolean isCanDoConfirmHadReceived(String ms285Id) {
        String dbProofStatus = DBHelper.getStringByArgs("select ProofStatus\n" +
                "from MS285_PaymentMonthly\n" +
                "where IsDelete = 0\n" +
                "  and TID = ?1\n", ms285Id);
        // A missing or unparseable ProofStatus becomes the fallback 0 and ends in the default
        // branch.
        switch (Utils.obj2int(dbProofStatus, 0)) {
            case 1:
                MessageUtils.showOkMessageBox(mContext, "无法确认收款", "检测到经销商尚未进行付款举证,请等待其完成举证后再确认收款");
                return false;
            // Only proof status 2 permits confirming receipt.
            case 2:
                return true;
            case 3:
                MessageUtils.showOkMessageBox(mContext, "无法确认收款", "检测到经销商需要重新进行付款举证,请等待其完成举证后再确认收款");
                return false;
            default:
                MessageUtils.showOkMessageBox(mContext, "无法确认收款", "检测到经销商付款举证状态异常:ProofStatus=" + dbProofStatus);
                return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with null items and is filled when the web call returns.
        getListView(android.R.id.list).setAdapter(mAdapter = new BillAdapter(this, null));
        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean itemData) {
                // Null rows and rows whose HasRecord is not 1 show a toast instead of opening the
                // daily list.
                if (itemData != null && itemData.HasRecord == 1) {
                    Intent intent = new Intent(mContext, JMLCoinDailyRecordListActivity.class);
                    intent.putExtra("RecordDate", itemData.RecordDate);
                    startActivity(intent);
                } else {
                    ToastEx.show("没有详情可供查看!");
                }
            }
        });

        // Runs last, after mAdapter exists, because the callback writes into it.
        invokeWebApi_QueryCoinRecord();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores the requested layout ID and always applies the coin-bill detail layout, so any
        // setContentView call from the parent gets this layout.
        super.setContentView(R.layout.jmlb_month_report_detail);
    }
}
