package net.fentalio.vsfa.v117v.stock.approval;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillDetailActivity;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillListActivity;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillListModel;

/**
 * The stock-in bills to review (menu CGRK01_SH): the bill list without "add", whose rows open the
 * approval detail; the list reloads when a bill was decided.
 */
public class PurchaseAndStockInBillApprovalListActivity extends PurchaseAndStockInBillListActivity {
    @Override
    public void initDefaultView() {
        super.initDefaultView();
        getTextView(R.id.btnRight).setVisibility(View.GONE);
    }

    @Override
    protected void onPurchaseNoteItemClick(PurchaseAndStockInBillListModel.PurchaseNote item) {
        Intent intent = new Intent(mContext, PurchaseAndStockInBillApprovalDetailActivity.class);
        intent.putExtra(PurchaseAndStockInBillDetailActivity.EXTRA_KEY_STR_TABLE_TID, item.TID);
        startActivityForResult(intent, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && mSmartSwipeRefresh != null) {
                    mSmartSwipeRefresh.startRefresh();
                }
            }
        });
    }
}
