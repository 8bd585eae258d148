/*
 * Shows one leave request passed in through the intent and lets the reviewer approve or reject it.
 * onCreate fills the read-only fields and hides the approval controls unless the request is
 * pending. Both decision buttons go through onClick into toApproval, which submits the decision to
 * the audit interface. On a result without error, toApproval returns RESULT_OK and closes, so a
 * caller that started it for a result can reload.
 */
package net.fentalio.vsfa.v101v.attendance.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

/**
 * 请假审核
 */
public class LeaveApprovalActivity extends VSfaBaseActivity implements View.OnClickListener {
    /**
     * Extra key for the LeaveApprovalEntity this screen shows; LeaveApprovalRecordListActivity
     * reads an extra under an identical string.
     */
    public static final String INTENT_APPROVAL_KEY = "INTENT_APPROVAL_KEY";
    protected LeaveApprovalEntity mApprovalEntity;
    private EditText edtApprovalRemark;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_leave_activity);
        // Precondition: the starting intent carries the entity under INTENT_APPROVAL_KEY, since
        // every field below and the request in toApproval read from it.
        mApprovalEntity = getIntent().getParcelableExtra(LeaveApprovalActivity.INTENT_APPROVAL_KEY);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {onBackPressed();}
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(getTitleStringRes());
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.title_leave_approval_record);
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Reuses this screen's own intent with a new target class, so the record list
                // receives the same entity extra and filters its records by this person's name.
                Intent intent = getIntent().setClass(mContext,LeaveApprovalRecordListActivity.class);
                startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.tvProsenName)).setText(mApprovalEntity.getPersonName());
        ((TextView) findViewById(R.id.tvVacationType)).setText(mApprovalEntity.getVacationType());
        ((TextView) findViewById(R.id.tvStartDateTime)).setText(mApprovalEntity.getStartDateTime());
        ((TextView) findViewById(R.id.tvEndDateTime)).setText(mApprovalEntity.getEndDateTime());
        ((TextView) findViewById(R.id.tvRemark)).setText(mApprovalEntity.getRemark());
        edtApprovalRemark=(EditText) findViewById(R.id.edtApprovalRemark);
        findViewById(R.id.btnPass).setOnClickListener(this);
        findViewById(R.id.btnNoPass).setOnClickListener(this);
        // Only a pending request, status "0", keeps the approval layout visible; any other status
        // makes the screen read-only.
        if(!mApprovalEntity.getApprovalStatus().equals("0")){
            findViewById(R.id.layoutApproval).setVisibility(View.GONE);
        }
     }

    protected String getInterfaceUrl(){
         return "AttendanceManage.LeaveAudit.LeaveAudit";
    }
    public int getTitleStringRes() {
        return R.string.title_leave_approval;
    }


    @Override
    public void onClick(View v) {
        // Pass and reject share this handler; the status code to submit is the clicked view's tag,
        // cast to String.
        String ApprovalS =(String)v.getTag();
        toApproval(ApprovalS);
    }
    public void toApproval(String ApprovalS){
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener listener = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>(){
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncBaseEntity response) throws Exception {
                // A null response is treated as a network failure and the screen stays open.
                if(response==null) { ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message); return; }
                ToastEx.makeTextAndShowShort(response.Message);
                // The server message is shown either way, but only a result without error reports
                // RESULT_OK and closes, which makes LeaveApprovalListActivity clear and reload.
                if(!response.isResultHadError()){
                    LeaveApprovalActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        };
        // Sends the request's TID as ID, with the name and dates, plus the typed remark and the
        // chosen status; setIsShowDialog(true) asks for a progress dialog while waiting.
        new AsyncGetInterface<AsyncBaseEntity>(mContext,getInterfaceUrl(), listener, AsyncBaseEntity.class)
                .addRequestParams("ID",mApprovalEntity.getTID())
                .addRequestParams("PersonName",mApprovalEntity.getPersonName())
                .addRequestParams("StartDateTime",mApprovalEntity.getStartDateTime())
                .addRequestParams("EndDateTime",mApprovalEntity.getEndDateTime())
                .addRequestParams("ApprovalRemark", TextUtils.valueOfNoNull(edtApprovalRemark.getText()))
                .addRequestParams("ApprovalStatus",ApprovalS)
                .setIsShowDialog(true)
                .execute();
    }
}
