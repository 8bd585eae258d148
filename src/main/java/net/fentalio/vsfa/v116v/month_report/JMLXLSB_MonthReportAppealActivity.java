/*
 * Appeal screen for a monthly bill: it shows the bill's month and total, takes an actual amount
 * and a remark, and records an appeal. Submitting validates both fields and asks for confirmation,
 * then calls invokeHadReceived and, through its callback, invokeAppeal. The invokeAppeal callback
 * writes a new MS287 appeal row and queues it for upload. If the bill already has an appeal, the
 * screen shows the stored appeal read-only and back leaves without asking. The bill row is loaded
 * once through DAO_XLSB and cached.
 */
package net.fentalio.vsfa.v116v.month_report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;

/**
 * 简介: 费用明细申诉界面
 */
public class JMLXLSB_MonthReportAppealActivity extends VSfaBaseActivity {

    /**
     * Log tag used when saving fails.
     */
    private static final String TAG = "JMLXLSB_MonthReportAppealActivity";

    /**
     * Extra key shared by startActivity and getMs285Tid.
     */
    private static final String EXTRA_KEY_STR_MS285_TID = "MS285_TID";
    private MS285_PaymentMonthlyEntity mMS285_PaymentMonthlyEntity;

    /**
     * 启动此Activity
     */
    public static void startActivity(BaseActivity ctx, String ms285id){
        Intent intent = new Intent(ctx,JMLXLSB_MonthReportAppealActivity.class);
        intent.putExtra(EXTRA_KEY_STR_MS285_TID, ms285id);
        ctx.startActivity(intent);
    }

    /**
     * Lazy and cached, so every header value comes from this single read.
     */
    private MS285_PaymentMonthlyEntity getMs285Entity(){
        if(mMS285_PaymentMonthlyEntity == null)
            mMS285_PaymentMonthlyEntity = new MS285_PaymentMonthlyEntity.DAO_XLSB(mContext).getItemByTid(getMs285Tid());
        return mMS285_PaymentMonthlyEntity;
    }

    private String getMs285Tid(){
        // Read anew from the launch arguments on each call.
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_MS285_TID);
    }

    private CharSequence getTotalAmount(){
        return NumberFormatUtils.getPrice(getMs285Entity().getTotalCoin());
    }

    private CharSequence getYearAndMonth(){
        return getMs285Entity().getMonthName();
    }

    @Override
    public void onBackPressed() {
        // An existing appeal leaves the fields read-only, so there is no input to lose and no
        // prompt.
        if(MS285_PaymentMonthlyEntity.DAO_XLSB.isHadAppeal(getMs285Tid())) {
            super.onBackPressed();
            return;
        }
        // Text in either field triggers a confirm dialog. No has a null listener and keeps the
        // screen open, while Yes finishes it.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtAmount)) || !TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtRemark))){
            MessageUtils.showQuestionMessageBox(JMLXLSB_MonthReportAppealActivity.this,R.string.info_ensure_exit,R.string.label_No,null,R.string.label_Yes,new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.jml_xlsb_month_report_appeal);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the title-bar button gets the same unsaved-input
                // prompt as the system back key.
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("申诉");
        getTextView(R.id.btnRight).setText("提交申诉");
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank before the confirmation dialog appears.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtAmount))){
                    ToastEx.show("请输入实收金额");
                    return;
                }
                if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtRemark))){
                    ToastEx.show("请输入备注信息");
                    return;
                }
                MessageUtils.showQuestionMessageBox(JMLXLSB_MonthReportAppealActivity.this.mContext, R.string.info_ensure_to_confirm_appeal, R.string.label_No, null, R.string.label_Yes,new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,int which)
                    {
                        // onSave runs only as this call's callback, so the appeal request is
                        // chained after the received-payment request.
                        MS285_PaymentMonthlyWebApi.invokeHadReceived(mActivity, getMs285Tid(), new Runnable() {
                            @Override
                            public void run() {
                                onSave();
                            }
                        });
                    }
                });
            }
        });
        getTextView(R.id.txvDate).setText(String.format("%s 账单总额",getYearAndMonth()));
        getTextView(R.id.txvAmount).setText(String.format("￥%s",getTotalAmount()));

        // Already appealed: submission is hidden, and the stored appeal fills the fields, which
        // are then disabled.
        if(MS285_PaymentMonthlyEntity.DAO_XLSB.isHadAppeal(getMs285Tid())){
            getTextView(R.id.btnRight).setVisibility(View.GONE);
            // Expects an MS287 row to exist whenever isHadAppeal is true, because the result is
            // used directly.
            MS287_PaymentMonthlyAppealEntity ms287Entity = new MS287_PaymentMonthlyAppealEntity.DAO(mContext).getItemByMS285Id(getMs285Tid());
            getTextView(R.id.edtAmount).setText(NumberFormatUtils.getPrice(ms287Entity.getCoin()));
            getTextView(R.id.edtAmount).setEnabled(false);
            getTextView(R.id.edtRemark).setText(ms287Entity.getAppealRemark());
            getTextView(R.id.edtRemark).setEnabled(false);
        }
    }

    private void onSave(){
        // Captured as final so the nested callbacks can use it.
        final String ms285Tid = getMs285Tid();
        MS285_PaymentMonthlyWebApi.invokeAppeal(mContext, ms285Tid, new Runnable() {
            @Override
            public void run() {
                try {
                    // Writing the appeal row, queuing its upload and starting the sync service all
                    // happen in one transaction callback. An exception from any step skips the
                    // success path below.
                    DBHelper.runInTransaction(new DBHelper.TransactionRunnable() {
                        @Override
                        public Object runInTransaction(Object... args) {

                            MS287_PaymentMonthlyAppealEntity ms287PaymentMonthlyAppealEntity = new MS287_PaymentMonthlyAppealEntity();
                            // The fresh UUID serves as the row key and as both identifiers of the
                            // upload task.
                            ms287PaymentMonthlyAppealEntity.setTID(RandomUtils.getRrandomUUID());
                            ms287PaymentMonthlyAppealEntity.setIsDelete("0");
                            ms287PaymentMonthlyAppealEntity.setMS285ID(ms285Tid);
                            ms287PaymentMonthlyAppealEntity.setAppealPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
                            ms287PaymentMonthlyAppealEntity.setAppealDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                            // The amount and remark are read from the form when this callback
                            // runs, after both web calls, not when submit was pressed.
                            ms287PaymentMonthlyAppealEntity.setCoin(NumberFormatUtils.getPrice(getTextView(R.id.edtAmount).getText()));
                            ms287PaymentMonthlyAppealEntity.setAppealRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));
                            // A new appeal starts at status 1, with every audit field empty.
                            ms287PaymentMonthlyAppealEntity.setAppealStatus("1");
                            ms287PaymentMonthlyAppealEntity.setAuditAccountID(null);
                            ms287PaymentMonthlyAppealEntity.setAuditPersonID(null);//审核人员工ID
                            ms287PaymentMonthlyAppealEntity.setAuditPersonName(null);//审核人姓名
                            ms287PaymentMonthlyAppealEntity.setAuditDate(null);//审核时间
                            ms287PaymentMonthlyAppealEntity.setAuditRemark(null);

                            new MS287_PaymentMonthlyAppealEntity.DAO(mContext)
                                    .save(ms287PaymentMonthlyAppealEntity);

                            // Queues the row for upload under the MS287_PaymentMonthlyAppeal table
                            // name, and the next line starts the sync service for it.
                            SyncTaskManager.createUploadData(ms287PaymentMonthlyAppealEntity.getTID(),"MS287_PaymentMonthlyAppeal",ms287PaymentMonthlyAppealEntity.getTID());
                            SyncService.startUploadDataService(mContext,"Appeal",ms287PaymentMonthlyAppealEntity.getTID());

                            return null;
                        }
                    });
                    ToastEx.show("提交成功");
                    // RESULT_OK tells a caller that started this screen for a result that an
                    // appeal was saved.
                    setResult(RESULT_OK);
                    finish();
                }catch (Exception e){
                    // On failure the screen stays open with the form intact, so the user can
                    // submit again.
                    ToastEx.show(String.format("保存申诉信息时出现未知异常:%s",e.getMessage()));
                    LogEx.e(TAG, "ms285Tid=", ms285Tid,e);
                }
            }
        });
    }
}
