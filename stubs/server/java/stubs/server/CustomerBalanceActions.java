/*
 * Stand-in back-end server (not the real back end): the customer's balance that the visit's
 * collect-payment step and its begin step ask for (VehicleCall.VSFAData.GetCustomerBalance): what the
 * customer owes as 收欠款 and 客户仓库 count it (CustomerArrearsActions.balance), what its sale notes
 * (MS31_SaleNote) still owe after what was paid on them and what their visits collected.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.math.RoundingMode;

final class CustomerBalanceActions {
    private CustomerBalanceActions() {
    }

    /** The Data of the action, or null when the action is not one of these. */
    static JsonObject call(ServerData data, String action, JsonObject params) {
        if (!"VehicleCall.VSFAData.GetCustomerBalance".equalsIgnoreCase(action))
            return null;
        JsonObject out = new JsonObject();
        out.addProperty("CustomerBalance", CustomerArrearsActions.balance(data, ServerData.str(params, "CustomerID"))
                .setScale(2, RoundingMode.HALF_UP).toPlainString());
        return out;
    }
}
