/*
 * Adds an approve/reject panel to the account-add detail screen. Once the model is loaded, the
 * record's status key decides whether the panel is shown. Its two buttons each open a confirmation
 * dialog that posts a new status to the Account.AccountEntry.Audit action. On success the screen
 * sets RESULT_OK and closes; on error it shows the exception message in a message box.
 */
package net.fentalio.vsfa.v122v.account.approval;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v122v.account.add.AccountAddDetailActivity;

public class AccountAddApprovalDetailActivity extends AccountAddDetailActivity {
    @Override
    public void onModelReady() {
        super.onModelReady();
        // With no model there is no status to read, so the layout is left as it is and the buttons
        // get no listeners.
        if (getDataModel() == null) {
            return;
        }
        // Known keys map to 0 to 3, and any other key, including an empty one, leaves -1. For
        // example, "02" gives 1, which hides the panel.
        String statusKey = TextUtils.valueOfNoNull(getDataModel().getAccountAddDetailData().StatusKey);
        int status = -1;
        if ("04".equals(statusKey)) {
            status = 3;
        } else if ("02".equals(statusKey)) {
            status = 1;
        } else if ("03".equals(statusKey)) {
            status = 2;
        } else if ("01".equals(statusKey)) {
            status = 0;
        }
        // Only status 0 (key "01") shows the panel and hides the status text. Every other value,
        // including -1, hides the panel, so no record in another state can be audited from here.
        if (status!=0){

            getView(R.id.layoutApproval).setVisibility(View.GONE);
        }else{
            getView(R.id.txvStatus).setVisibility(View.GONE);
            getView(R.id.layoutApproval).setVisibility(View.VISIBLE);
            getView(R.id.btnPass).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPassClick();
                }
            });
            getView(R.id.btnNoPass).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNoPassClick();
                }
            });
        }
    }

    private void onNoPassClick() {
        // The negative button has no listener, so choosing it only dismisses the dialog; only the
        // positive button submits status "04".
        new AlertDialog.Builder(mActivity)
                .setCancelable(true)
                .setMessage("确认不通过？")
                .setNegativeButton(R.string.answer_no,null)
                .setPositiveButton("不通过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invokeAuditWebApi(mContext, "04");
                    }
                }).create().show();
    }

    private void onPassClick() {
        // Same confirmation flow as the reject path, but the positive button submits status "03".
        new AlertDialog.Builder(mActivity)
                .setCancelable(true)
                .setMessage("确认通过？")
                .setNegativeButton(R.string.answer_no,null)
                .setPositiveButton("通过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invokeAuditWebApi(mContext, "03");
                    }
                }).create().show();
    }

    /**
     * Sends the record's TID and the chosen status as request parameters, and the request shows a
     * dialog while it runs. If the model is gone, it returns without sending anything.
     */
    private void invokeAuditWebApi(final BaseActivity context, String status) {
        if (getDataModel() == null) {
            return;
        }
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                .setActionName("Account.AccountEntry.Audit")
                .addRequestParams("TID",getDataModel().getTID())
                .addRequestParams("Status",status)
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception ex) {
                        MessageUtils.showOkMessageBox(context,"",ex.getMessage());
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncBaseEntity>() {
                    @Override
                    public void onRequestSuccess(AsyncBaseEntity entity) {
                        ToastEx.show(R.string.info_commit_success);
                        // The result is set before finish so that it is delivered with the closing
                        // screen.
                        context.setResult(Activity.RESULT_OK);
                        context.finish();
                    }
                }).requestAsyncWithDialog(context, AsyncBaseEntity.class);
    }

    @Override
    public int getLayoutResId() {
        // This layout must contain layoutApproval, txvStatus, btnPass and btnNoPass, because
        // onModelReady looks them all up by id.
        return R.layout.activity_account_detail4approval;
    }
}
