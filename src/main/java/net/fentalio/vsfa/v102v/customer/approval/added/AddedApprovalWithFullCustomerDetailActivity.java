/*
 * Reuses the customer detail download screen to approve or reject one added customer, with its own
 * layout and the action bar hidden. The approval entity comes from the intent; it fills the
 * applicant name and apply date and supplies the TID for submission. Pass and NoPass are wired
 * only when the entity's status is "01"; otherwise the approval bar is hidden. A successful
 * CheckCustomer reply sets RESULT_OK and finishes, so the list screen reloads.
 */
package net.fentalio.vsfa.v102v.customer.approval.added;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v102v.customer.CustomerDetailDownloadActivity;

public class AddedApprovalWithFullCustomerDetailActivity extends CustomerDetailDownloadActivity {
    /**
     * The list screen uses this key to pass the approval entity.
     */
    public static final String INTENT_APPROVAL_CUSTOMER_KEY = "INTENT_APPROVAL_CUSTOMER_KEY";
	protected CustomerAddedApprovalEntity mApprovalEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.findViewById(R.id.layoutAction).setVisibility(View.GONE);
		// Read after super.onCreate; the entity is used directly, so the intent must carry it.
		mApprovalEntity = getIntent().getParcelableExtra(INTENT_APPROVAL_CUSTOMER_KEY);
		this.<TextView>findViewById(R.id.txvTitle).setText(R.string.title_customer_approval);
		this.<TextView>findViewById(R.id.txvMakerPersonName).setText(mApprovalEntity.getApplyPersonName());
		this.<TextView>findViewById(R.id.tvApplyTime).setText(mApprovalEntity.getApplyDate());
		if(mApprovalEntity.getStatusKey().equals("01")) {
			// Each button's tag supplies the operation code sent as StatusKey.
			this.findViewById(R.id.btnPass).setOnClickListener(view -> toApproval((String) view.getTag(), null));

			// The remark is submitted only when the reject-reason dialog is saved.
			this.findViewById(R.id.btnNoPass).setOnClickListener(view -> {
				new AddedApprovalNoPassDialog(mContext).setOnSaveListener(auditRemark ->
						toApproval((String)view.getTag(),auditRemark)).show();
			});
		}else{
			this.findViewById(R.id.layoutApproval).setVisibility(View.GONE);
		}
    }

    @Override
    public void setContentView(int layoutResID) {
        // The given layout id is ignored, so a call from the parent class inflates this screen's
        // layout.
        super.setContentView(R.layout.customer_added_approval_activity2);
    }

	public void toApproval(String strOPType, String strReason){
		new AsyncGetInterface<AsyncBaseEntity>(
				this.mContext,
				"BaseData.Customer.CheckCustomer",
				new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>() {
					@Override
					public void onAsyncGetInterfaceCompleted(AsyncBaseEntity result) throws Exception {
						if (result == null) {
							ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
						} else {
							ToastEx.makeTextAndShowShort(result.Message);
							// Only a reply without error sets RESULT_OK and closes the screen;
							// otherwise the user stays here with the message shown.
							if (!result.isResultHadError()) {
								setResult(RESULT_OK);
								finish();
							}
						}
					}
				},
				AsyncBaseEntity.class
		).addRequestParams("StatusKey", strOPType).addRequestParams("CustomerID", mApprovalEntity.getTID()).addRequestParams("AuditRemark", strReason)
				.setIsShowDialog(true)
				.execute();
	}
}
