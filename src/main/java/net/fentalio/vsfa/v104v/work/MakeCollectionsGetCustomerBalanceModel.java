/*
 * Wraps one remote call that fetches a customer's balance, typing its reply as an AsyncBaseEntity
 * carrying a response with the balance.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

public class MakeCollectionsGetCustomerBalanceModel {
    public static class AsyncResponseChild extends AsyncBaseEntity<GetCustomerBalanceResponse>{}
    public static class GetCustomerBalanceResponse {
        /**
         * Held as text, not as a number.
         */
        public String CustomerBalance;
    }

    /**
     * Starts the request with the customer ID as its only parameter and a progress message taken
     * from resources. The result arrives through the listener, not as a return value.
     */
    public static void executeGetCustomerBalance(Context context, String customerID, AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseChild> onAsyncGetInterfaceCompletedListener){
        new AsyncGetInterface<AsyncResponseChild>(
                context,
                "VehicleCall.VSFAData.GetCustomerBalance",
                onAsyncGetInterfaceCompletedListener,
                AsyncResponseChild.class)
                .addRequestParams(
                        "CustomerID", customerID
                )
                .setDialogMessage(context.getString(R.string.info_IsAccessToTerminalBalance))
                .execute();
    }
}
