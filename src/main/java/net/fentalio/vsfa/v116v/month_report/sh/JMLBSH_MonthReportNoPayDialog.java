/*
 * Dialog that asks for a reason and submits one MS285 record as not to be paid. show() stores the
 * record TID and the dismiss listener before showing, so both are in place before the buttons set
 * up in onCreate can use them. The close button, button1 and the back key all go through the
 * overridden cancel(), which asks for confirmation only when a reason has been typed. Submitting
 * needs a non-blank reason and a second confirmation. The web call then receives a callback that
 * dismisses the dialog, which runs the caller's listener.
 */
package net.fentalio.vsfa.v116v.month_report.sh;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyWebApi;

class JMLBSH_MonthReportNoPayDialog extends BaseDialog {
    private String mMs285Tid;
    public static void show(Context context,String ms285Tid,DialogInterface.OnDismissListener onDismissListener){
        final JMLBSH_MonthReportNoPayDialog dialog = new JMLBSH_MonthReportNoPayDialog(context);
        dialog.mMs285Tid = ms285Tid;
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }
    public JMLBSH_MonthReportNoPayDialog(Context context) {
        super(context);
        // Touching outside cannot close the dialog, so an outside tap cannot skip the check in
        // cancel().
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void cancel() {
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtRemark).getText())){//已输入原因时，询问一次是否确认退出
            MessageUtils.showQuestionMessageBox(getContext(), R.string.info_ensure_exit,R.string.label_No,null,R.string.label_Yes,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls the superclass directly, because calling cancel() here would re-enter
                    // this override and ask again.
                    JMLBSH_MonthReportNoPayDialog.super.cancel();
                }
            });
        }else{
            super.cancel();
        }
    }
    protected String getMs285Tid() {
        return mMs285Tid;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jmlbsh_month_report_no_pay);

        getView(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        getView(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        getView(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is read once, at click time. The confirmation callback uses this
                // captured value, converted with valueOfNoNull.
                final CharSequence reason = getTextView(R.id.edtRemark).getText();
                if(TextUtils.isEmptyOrOnlyWhiteSpace(reason)){
                    ToastEx.show("请输入原因说明");
                    return;
                }
                MessageUtils.showQuestionMessageBox(mContext, R.string.info_ensure_to_confirm_no_pay, R.string.label_No, null, R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MS285_PaymentMonthlyWebApi.JiFenCoin.invokeNoPay(mContext, getMs285Tid(),TextUtils.valueOfNoNull(reason), new Runnable() {
                            @Override
                            public void run() {
                                // Dismissing only from this callback keeps the dialog open until
                                // the callback runs. The dismissal then fires the listener that
                                // reloads the detail screen.
                                JMLBSH_MonthReportNoPayDialog.this.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }
}
