/*
 * Sends a customer take-over request to the server and reports the outcome to the user.
 * getAsyncGetInterface builds the request with CustomerID and RouteID and a completion handler.
 * invokeAsync either executes it at once or, when the tenant setting
 * ShowTakeOverOrShareCustomerSetting is on, hands it to CustomerTakeOverOrShareSettingDialog,
 * which adds more parameters before executing it.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitedDownLoadCustomerState;

public class CustomerTakeOverOrShareModel {
    /**
     * The action name is fixed at class load by a build flag; both choices are sent with the same
     * parameters.
     */
    private static final String API_ACTION_URL = BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao ? "BaseData.Customer.JMLTakeOver" : "BaseData.Customer.CusTakeOver";

    private static AsyncGetInterface<InterfaceDownCustomer.SearchResponseChild> getAsyncGetInterface(Context mContext, final String customerId, String mWorkFollowType, final Runnable run) {
        final AsyncGetInterface<InterfaceDownCustomer.SearchResponseChild> api;
        api = new AsyncGetInterface<InterfaceDownCustomer.SearchResponseChild>(mContext, API_ACTION_URL, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceDownCustomer.SearchResponseChild>() {
            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceDownCustomer.SearchResponseChild result) throws Exception {
                // Three outcomes: a null result shows the network error toast, a server-side error
                // shows result.Message in a dialog, and only a success runs the caller's callback.
                if (result == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                } else if (result.isResultHadError()) {
                    MessageUtils.showOkMessageBox(mContext, "", result.Message);
                } else {
                    WorkStepVisitedDownLoadCustomerState state = new WorkStepVisitedDownLoadCustomerState();
                    state.setGoldCustomerId(customerId);
                    ToastEx.show("操作成功");
                    // run is optional and executes only after a successful response, after the
                    // success toast.
                    if (run != null) {
                        run.run();
                    }
                }
            }
        }, InterfaceDownCustomer.SearchResponseChild.class)
                .addRequestParams("CustomerID", customerId)
                .addRequestParams("RouteID", mWorkFollowType)
                .setDialogMessage("操作中...");
        return api;
    }

    public static void invokeAsync(final Context mContext, final String customerId, final String mWorkFollowType, final Runnable run){
        final AsyncGetInterface<InterfaceDownCustomer.SearchResponseChild> api = getAsyncGetInterface(mContext, customerId, mWorkFollowType, run);
        // The request is built first so the dialog receives it with CustomerID and RouteID already
        // set; the setting is read from the second server first, then the main one, and defaults
        // to false.
        if(CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("ShowTakeOverOrShareCustomerSetting", false)){
            MessageUtils.showDialogSafely(new CustomerTakeOverOrShareSettingDialog(mContext, api));
        }else {
            api.execute();
        }
    }
}
