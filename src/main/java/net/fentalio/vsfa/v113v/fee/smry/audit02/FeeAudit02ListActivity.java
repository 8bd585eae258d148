package net.fentalio.vsfa.v113v.fee.smry.audit02;

import android.content.Intent;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v113v.fee.FeeStatusSMRY;
import net.fentalio.vsfa.v113v.fee.smry.audit01.FeeAudit01ListActivity;

/**
 * The second audit level of SMRY agreements (menu FEE_Audit02): the agreements that passed the
 * first level (03), with tabs for those passed (04) and refused (05) here.
 */
public class FeeAudit02ListActivity extends FeeAudit01ListActivity {
    @Override
    protected void initDefaultView_Status() {
        getView(R.id.btn0).setTag(FeeStatusSMRY.FeeStatus_03_一级审核通过);
        getView(R.id.btn1).setTag(FeeStatusSMRY.FeeStatus_04_二级审核通过);
        getView(R.id.btn2).setTag(FeeStatusSMRY.FeeStatus_05_二级审核不通过);
    }

    @Override
    public void onModelReady() {
        getDataModel().getDefaultSearchOptions().setStatus(FeeStatusSMRY.FeeStatus_03_一级审核通过);
        mSmartSwipeRefresh.startRefresh();
    }

    @Override
    protected void openAuditViewActivity() {
        mContext.startActivityForResult(new Intent(mContext, FeeAudit02ViewActivity.class), 0);
    }
}
