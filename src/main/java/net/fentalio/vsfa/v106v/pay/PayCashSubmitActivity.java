/*
 * Shows one payment detail record, found by a TID from the intent, and lets the user submit an
 * actual cash amount against it. onCreate fills the header fields from that record and, when
 * earlier submissions exist for the same TID, lists them with amount, date and review status. save
 * checks the entered amount, writes a new submission row under a fresh UUID, queues that row for
 * upload, starts the sync service and closes the screen. Leaving by the back key or the left title
 * button first asks for confirmation.
 */
package net.fentalio.vsfa.v106v.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v106v.pay.entity.PayMoneySubmitDetail_Entity;
import net.fentalio.vsfa.v106v.pay.entity.TS28_PayDetail_Entity;

public class PayCashSubmitActivity extends VSfaBaseActivity implements View.OnClickListener {
    private TextView tv_costName, tv_cost, tv_starttime, tv_endtime, tv_costType;
    private EditText ed_payNumber_true;
    private String TID;
    private TS28_PayDetail_Entity myPayDetail;

    public static final String INTENT_EXTRA_KEY_CUSTOMER_ID = "CUSTOMER_ID";

    /**
     * Reads a database timestamp in "yyyy-MM-dd HH:mm:ss SSS" form and rewrites it in the given
     * style; null input gives "", and so does a parse failure, after logging it. It is static so
     * the static list adapter can call it.
     */
    private static String getTime(String myDateTime, String style) {
        if (myDateTime == null) return "";
        Calendar calendar;
        try {
            calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", myDateTime);
        } catch (ParseException e) {
            LogEx.e("CostManagementList", e);
            return "";
        }
        return DateTimeUtils.getFormatedDateTime(style, calendar);
    }

    private List<PayMoneySubmitDetail_Entity> getPayCashList() {
        return new PayMoneySubmitDetail_Entity.Dao(this).getPayCashList(TID);
    }

    /**
     * Allows 1 to 8 integer digits and an optional 1 or 2 decimal digits: "12345678.9" and "5.25"
     * pass, while "1.234", ".5", "-1" and "123456789" fail.
     */
    private final boolean isConformCost(String number) {
        Pattern pattern = Pattern.compile("^\\d{1,8}(\\.\\d{1,2})?$");
        Matcher m = pattern.matcher(number);
        return m.matches();
    }

    /**
     * "No" only closes the dialog; "Yes" finishes the activity.
     */
    @Override
    public void onBackPressed() {
        MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_exit, R.string.label_No,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PayCashSubmitActivity.this.finish();
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                this.onBackPressed();
                break;
            case R.id.btnRight:
                save();
                break;
        }
    }

    private ListView lvPayCash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_cash_submit);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_string_cash_submit);
        ((TextView) findViewById(R.id.btnRight)).setText(R.string.label_string_cash_submit);
        findViewById(R.id.btnRight).setOnClickListener(this);

        //XiDuoDuo显示”费用名称”
        if (VSfaConfig.isXiDuoDuoDomain())
            ((TextView) findViewById(R.id.stxvCostName)).setText("费用名称");

        // The payment detail TID comes from the "CostManageMent_TID" extra, and the CUSTOMER_ID
        // extra is read into the same field when that one is absent.
        TID = getIntent().getStringExtra("CostManageMent_TID");
        if (TID == null) TID = getIntent().getStringExtra(PayCashSubmitActivity.INTENT_EXTRA_KEY_CUSTOMER_ID);
        myPayDetail = new TS28_PayDetail_Entity.Dao(this).getCostManagementInfoByTID(TID);
        // With no record the views stay unbound and ed_payNumber_true stays null, so save only
        // shows the enter-amount toast.
        if (myPayDetail == null) {
            return;
        }
        tv_costName = (TextView) findViewById(R.id.tv_costName);
        tv_costName.setText(myPayDetail.getPayName());
        tv_cost = (TextView) findViewById(R.id.tv_cost);
        tv_cost.setText(NumberFormatUtils.getPrice(myPayDetail.getPayNum()));
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_starttime.setText(getTime(myPayDetail.getStartTime(), "yyyy年MM月dd日"));
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_endtime.setText(getTime(myPayDetail.getEndTime(), "yyyy年MM月dd日"));
        tv_costType = (TextView) findViewById(R.id.tv_costtype);
        tv_costType.setText(myPayDetail.getPayTypeValue());
        ed_payNumber_true = (EditText) findViewById(R.id.ed_payNumber_true);
        List<PayMoneySubmitDetail_Entity> list = getPayCashList();
        // The history list and its table header become visible only when at least one earlier
        // submission exists.
        if(list!=null&&!list.isEmpty()){
            lvPayCash = (ListView)findViewById(R.id.lvPayCash);
            mGvAdapater adapter=new mGvAdapater(this,R.layout.pay_cash_submit_item,getPayCashList());
            lvPayCash.setAdapter(adapter);

            ((LinearLayout)findViewById(R.id.linTableTitle)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each row shows the amount, the submit date in "yyyy-M-d" form and a status text, where "0"
     * is unreviewed, "1" is approved and any other value, including null, is shown as rejected.
     */
    private static class mGvAdapater extends BaseAdapterEx<PayMoneySubmitDetail_Entity> {

        public mGvAdapater(Context context, int resource, List<PayMoneySubmitDetail_Entity> data) {
            super(context, resource, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, PayMoneySubmitDetail_Entity entity) {
            ((TextView) convertView.findViewById(R.id.txvPayNum)).setText(entity.getMoney());
            ((TextView) convertView.findViewById(R.id.txvSubmitTime)).setText(getTime(entity.getSubmitDateTime(),"yyyy-M-d"));
            ((TextView) convertView.findViewById(R.id.txvStatus)).setText("0".equals(entity.getCheckStauts()) ? "未审核" : "1".equals(entity.getCheckStauts()) ? "审核通过" : "审核不通过");
            return convertView;
        }

        @Override
        protected List<PayMoneySubmitDetail_Entity> performFiltering(List<PayMoneySubmitDetail_Entity> data, CharSequence constraint, Object... params) {
            return null;
        }
    }

    /**
     * The length check runs on the untrimmed text, so input of only spaces passes it, then trims
     * to "" and fails the pattern with the incorrect-amount toast.
     */
    private void save() {
        if (ed_payNumber_true == null || ed_payNumber_true.getText().length() == 0) {
            ToastEx.makeTextAndShowLong("请输入实际金额");
            return;
        }
        String TrueNum = ed_payNumber_true.getText().toString().trim();
        if (!isConformCost(TrueNum)) {
            ToastEx.makeTextAndShowLong("实际金额输入不正确");
            return;
        }
        PayMoneySubmitDetail_Entity payEntity = new PayMoneySubmitDetail_Entity();
        // The one UUID serves as the row TID, the upload data key and the sync service argument,
        // which ties the saved row to its upload task.
        String RrandomUUID = RandomUtils.getRrandomUUID();
        payEntity.setValue("TID", RrandomUUID);
        payEntity.setValue("IsDelete", "0");
        payEntity.setValue("SubmitAccountID", VSfaConfig.getLastLoginEntity().getAccountID());
        payEntity.setValue("SubmitPersonID", VSfaConfig.getLastLoginEntity().getPersonID());
        payEntity.setValue("SubmitDateTime", VSfaInnerClock.getCurrentDateTime4DB());
        payEntity.setValue("PayDetailID", TID);
        // The stored amount is the entered text passed through getPrice, not the raw input.
        payEntity.setValue("Money", NumberFormatUtils.getPrice(TrueNum));
        // A new submission starts as "0", which the history list shows as unreviewed.
        payEntity.setValue("CheckStauts", "0");

        PayMoneySubmitDetail_Entity.Dao mddao = new PayMoneySubmitDetail_Entity.Dao(this);
        mddao.save(payEntity);

        // The row is queued for upload, the service is started, and the screen closes without
        // waiting for the upload to finish.
        SyncTaskManager.createUploadData(RrandomUUID, "BAIXIANG02_PayMoneysubmitDetail", RrandomUUID);
        SyncService.startUploadDataService(this, "PayMoneySubmit", RrandomUUID);
        finish();
    }

}
