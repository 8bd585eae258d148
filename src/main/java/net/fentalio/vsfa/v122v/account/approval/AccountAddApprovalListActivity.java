/*
 * Reuses the account-add list with an approval list model, and opens the approval detail screen
 * for a tapped row, passing the row's TID.
 */
package net.fentalio.vsfa.v122v.account.approval;

import android.content.Intent;

import net.fentalio.vsfa.v122v.account.add.AccountAddListActivity;
import net.fentalio.vsfa.v122v.account.add.AccountAddReviewData;

public class AccountAddApprovalListActivity extends AccountAddListActivity {
    @Override
    protected void onApiResponseDataItemClick(AccountAddReviewData entity) {
        Intent intent = new Intent(mContext, AccountAddApprovalDetailActivity.class);
        intent.putExtra("TID", entity.TID);
        startActivity(intent);
    }

    @Override
    public void onModelReady() {
        // The model is installed before super.onModelReady runs, so the parent sets up with the
        // approval model.
        setDataModel(new AccountAddApprovalListModel());
        super.onModelReady();
    }
}
