/*
 * Approval version of the schedule detail screen. It wraps the base model in an approval model
 * loaded from the activity arguments, then shows either pass/reject controls or the approval info,
 * depending on approval status. Passing asks for confirmation and sends status "1" with no remark.
 * Rejecting collects a remark in a dialog and sends status "2". Both go through one audit web
 * call, which on success closes the screen with RESULT_OK and on failure shows the error text.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class ScheduleApprovalDetailActivity extends ScheduleV2DetailActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.schedule_approval_detail;
    }

    @Override
    public void setDataModel(ScheduleV2AddModel model) {
        try {
            // The approval model is initialised from the launch arguments before the base class
            // receives it. Any failure is rethrown unchecked, so a load error stops the screen
            // instead of leaving it half filled.
            ScheduleApprovalDetailModel newModel = new ScheduleApprovalDetailModel(model);
            newModel.initModelAsync(BundleHelper.getArgs(mContext));
            super.setDataModel(newModel);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onModelReady() {
        super.onModelReady();
        getTextView(R.id.btnRight).setVisibility(View.GONE);
        getTextView(R.id.txvApplyInfo).setText(getDetailDataModel().getApplyInfo());
        // The decision buttons appear when the status text occurs inside "0,3", for example "0" or
        // "3". Any other status shows the read-only approval info instead.
        if ("0,3".contains(getDetailDataModel().getApprovalStatus())) {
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
            // The decision panel and the info panel are always shown one at a time, never both.
            getView(R.id.layoutApprovalInfo).setVisibility(View.GONE);
        } else {
            getView(R.id.layoutApproval).setVisibility(View.GONE);
            getView(R.id.layoutApprovalInfo).setVisibility(View.VISIBLE);
        }

    }

    private void onNoPassClick() {
        new ScheduleApprovalNoPassDialog(mContext)
                .setOnSaveListener(new Runnable1<String>() {
                    @Override
                    public void run(String s) {
                        // The remark typed in the reject dialog is sent as ApprovalRemark along
                        // with status "2".
                        invokeAuditWebApi(mContext, "2", s);
                    }
                })
                .show();
    }

    private void onPassClick() {
        new AlertDialog.Builder(mActivity)
                .setCancelable(true)
                .setMessage("确认通过？")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton("可以通过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the request. The negative button and
                        // cancelling just close the dialog.
                        invokeAuditWebApi(mContext, "1", null);
                    }
                })
                .create().show();
    }

    private void invokeAuditWebApi(final BaseActivity context, String ApprovalStatus, String ApprovalRemark) {
        // The plan TID is sent together with the account, person ID and name of the last logged-in
        // user as the approver.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<AsyncBaseEntity>()
                .setActionName("AttendanceManage.PromotionPlan.PlanAudit")
                .addRequestParams("Ms301Tid", getDetailDataModel().getMs301Tid())
                .addRequestParams("ApprovalStatus", ApprovalStatus)
                .addRequestParams("ApprovalAccountID", VSfaConfig.getLastLoginEntity().getAccountID())
                .addRequestParams("ApprovalPersonID", VSfaConfig.getLastLoginEntity().getPersonID())
                .addRequestParams("ApprovalPersonName", VSfaConfig.getLastLoginEntity().getPersonName())
                .addRequestParams("ApprovalRemark", ApprovalRemark)
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception ex) {
                        // The dialog has an empty title and shows the exception's message. The
                        // screen stays open so the user can retry.
                        MessageUtils.showOkMessageBox(context, "", ex.getMessage());
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncBaseEntity>() {
                    @Override
                    public void onRequestSuccess(AsyncBaseEntity result) {
                        ToastEx.show(R.string.info_commit_success);
                        // RESULT_OK tells the screen that started this one that the audit was
                        // saved, and then this screen closes.
                        context.setResult(RESULT_OK);
                        context.finish();
                    }
                })
                .requestAsyncWithDialog(context, AsyncBaseEntity.class);

    }
}
