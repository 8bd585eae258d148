/*
 * Routes a request to close a customer's store by build flavour: some builds open a full-screen
 * activity, and the others show a reason dialog after a shared eligibility check.
 */
package net.fentalio.vsfa.v102v.customer.close;

import android.app.Activity;
import android.content.Intent;

import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v102v.customer.jml.close.CloseCustomerActivity;

public class CustomerCloseHelper {
    public static boolean isCanDoIt(String customerID) {
        return CloseCustomerActivity.isCanDoIt(customerID);
    }
    /**
     * 显示：申请闭店
     *
     */
    public static void start(Activity context, String customerID, String customerName, String customerCode){
        // For any of these four build flags, the customer's ID, name and code go to the activity
        // as extras under fixed string keys that the activity must read back, and no eligibility
        // check is made here.
        if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLMF) {
            Intent intent = new Intent(context, CloseCustomerActivity.class);
            intent.putExtra("申请闭店的客户ID",customerID);
            intent.putExtra("申请闭店的客户名称",customerName);
            intent.putExtra("申请闭店的客户编码",customerCode);
            context.startActivity(intent);
        }
        else{
            // The dialog opens only when isCanNotDoItAndShowErrorInfo returns false, and it
            // receives only the ID.
            if (!CloseCustomerActivity.isCanNotDoItAndShowErrorInfo(customerID)){
                new CustomerCloseReasonDialog(context, customerID);
            }
        }
    }
}
