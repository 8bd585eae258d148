/*
 * Lets the user enter an extra income record: an amount, a remark and one of two account-type
 * radio buttons. Pressing save runs checkIsHadError and then asks for confirmation. onSave then
 * stores an MS298 entity, queues it for upload, starts the sync service and finishes with
 * RESULT_OK. Leaving the screen asks for confirmation whenever either text field has content.
 */
package net.fentalio.vsfa.v118v.money_report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;

public class MoneyReportOtherIncomeActivity extends VSfaBaseActivity3<MoneyReportModel> {
    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_other_income);

        getTextView(R.id.btnRight).setText(R.string.label_save);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking only when both the amount and the remark are blank. Otherwise
        // Cancel just dismisses the dialog, and Sure calls finish() directly.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtPrice).getText())
                && TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtRemark).getText())) {
            super.onBackPressed();
        } else {
            MessageUtils.showQuestionMessageBox(this, R.string.label_sure_back, R.string.label_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, R.string.label_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MoneyReportOtherIncomeActivity.this.finish();
                }
            });
        }
    }

    private boolean checkIsHadError() {
        // An amount that cannot be read as a number becomes 0. The formatted value is written back
        // into the field before any check runs, so the field is normalized even when validation
        // then fails.
        double price = Utils.obj2double(getTextView(R.id.edtPrice), 0);
        String strPrice = NumberFormatUtils.getPrice(price);
        getEditText(R.id.edtPrice).setText(strPrice);
        getEditText(R.id.edtPrice).clearFocus();
        // Checks run in a fixed order: blank amount, zero amount, no account type, blank remark.
        // The first one that fails shows its toast and returns true. For example, a non-numeric
        // amount parses to 0 and reaches the zero check unless its formatted text is blank.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(strPrice)) {
            ToastEx.show("金额不能为空。");
            return true;
        } else
        if (price==0) {
            ToastEx.show("金额不能为0。");
            return true;
        } else
        if(getSelectedAmountType() == null){
            ToastEx.show("请选择账户类型");
            return true;
        } else
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtRemark))) {
            ToastEx.show("备注不能为空。");
            return true;
        }
        return false;
    }
    /**
     * Returns the tag of the checked button as a string, trying btn0 first. It returns null when
     * neither button is checked.
     */
    private String getSelectedAmountType(){
        if(getRadioButton(R.id.btn0).isChecked()){
            return String.valueOf(getRadioButton(R.id.btn0).getTag());
        }
        if(getRadioButton(R.id.btn1).isChecked()){
            return String.valueOf(getRadioButton(R.id.btn1).getTag());
        }
        return null;
    }
    private void onSaveClick() {
        if (checkIsHadError()) {
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.info_ensure_save).setCancelable(true)
                .setNegativeButton(R.string.label_No, null)
                .setPositiveButton(R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSave();
                    }
                })
                .show();
    }

    private void onSave(){
        MS298_OtherIncomePutEntity entity = new MS298_OtherIncomePutEntity();
        // Each confirmed save uses a fresh random UUID, so saving twice creates two separate
        // records.
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");

        entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setPutDate(VSfaInnerClock.getCurrentDateTime4DB());

        // IsCash is "1" only when the selected tag is exactly "Cash". Any other tag gives "0".
        entity.setIsCash("Cash".equals(getSelectedAmountType())?"1":"0");
        entity.setSalePutFeeTypeKey(null);

        // Re-reads the amount field, which checkIsHadError has already rewritten in its formatted
        // form.
        entity.setCoin(NumberFormatUtils.getPrice(getTextView(R.id.edtPrice)));
        entity.setRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));

        // The record is stored first. Then an upload task is created under its TID, and then the
        // upload service is started for that same TID.
        new MS298_OtherIncomePutEntity.DAO(mContext).save(entity);
        SyncTaskManager.createUploadData(entity.getTID(),"MS298_OtherIncomePut",entity.getTID());
        SyncService.startUploadDataService(this,"TiChengJi",entity.getTID());

        ToastEx.show(R.string.info_save_success);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Nothing to bind; the screen does not use the model's data.
     */
    @Override
    public void onModelReady() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_money_report_other_income;
    }
}
