package net.fentalio.vsfa.v113v.fee.lh;

import android.content.Intent;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v113v.fee.jmlmp.MS311_FeePlayApplyEntity;

/**
 * The fee agreements of the visited customer (visit step, fee mode LH): as in JXPJ, with the LH
 * screens; a payout of the month already recorded is opened for editing.
 */
public class FeeFragment extends net.fentalio.vsfa.v113v.fee.jxpj.FeeFragment {
    private String getCurrentFeePayTid(String ms174Id) {
        return MS311_FeePlayApplyEntity.DAO.getCurrentFeePayTid4LH(ms174Id, VSfaInnerClock.getCurrentDateTime("yyyyMM"));
    }

    @Override
    protected boolean isFeePaidThisMonth(String ms174Id) {
        return TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getCurrentFeePayTid(ms174Id));
    }

    @Override
    protected void startAddActivity() {
        FeeAddActivity.startActivityForResult(mFragment, getCustomerID(), getCustomerName(), getCustomerNumber(), getContactorPhoneOrTel(), getAddress(), getDistance());
    }

    @Override
    protected void startViewActivity(String ms174Id) {
        FeeViewActivity.startActivity(getContext(), getCustomerID(), getCustomerName(), getCustomerNumber(), getContactorPhoneOrTel(), getAddress(), getDistance(), ms174Id);
    }

    @Override
    protected void startFeePayActivity(String ms174Id) {
        Intent intent = new Intent(getContext(), FeePayAddActivity.class);
        intent.putExtra(FeePayAddModel.EXTRA_KEY_STR_MS174_ID, ms174Id);
        intent.putExtra(FeePayAddModel.EXTRA_KEY_STR_WORK_RECORD_ID, getVisitRecordID());
        startActivityForResult(intent, 0);
    }

    @Override
    protected void startFeePayDetailActivity(String ms174Id) {
        Intent intent = new Intent(getContext(), FeePayDetailActivity.class);
        intent.putExtra(FeePayDetailActivity.EXTRA_KEY_STR_MS174_ID, ms174Id);
        startActivityForResult(intent, 0);
    }
}
