package net.fentalio.vsfa.v113v.fee.lh;

import android.content.Context;
import android.content.Intent;

/**
 * An LH fee agreement, read only (opened after it is saved): the agreement view of the fee
 * module, for the agreement's TID.
 */
public class FeeViewActivity extends net.fentalio.vsfa.v113v.fee.bx.FeeViewActivity {
    public static void startActivity(Context context, String customerId, String customerName, String customerNumber,
                                     String customerPhone, String customerAddress, String distance, String ms174Tid) {
        Intent intent = new Intent(context, FeeViewActivity.class);
        intent.putExtra("CustomerId", customerId);
        intent.putExtra("CustomerName", customerName);
        intent.putExtra("CustomerNumber", customerNumber);
        intent.putExtra("CustomerPhone", customerPhone);
        intent.putExtra("CustomerAddress", customerAddress);
        intent.putExtra("CustomerDistance", distance);
        intent.putExtra("MS_FEE_ID", ms174Tid);
        context.startActivity(intent);
    }
}
