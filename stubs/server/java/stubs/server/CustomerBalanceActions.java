/*
 * Stand-in back-end server (not the real back end): the customer's balance that the visit's
 * collect-payment step and its begin step ask for (VehicleCall.VSFAData.GetCustomerBalance), computed
 * from the rows the server holds: what the customer's sale notes left to be paid (MS31_SaleNote
 * Receivable, seeded or uploaded) less what the collections took in (MS38_CustomerTradeNote TradeSum,
 * uploaded with the visits).
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class CustomerBalanceActions {
    private CustomerBalanceActions() {
    }

    /** The Data of the action, or null when the action is not one of these. */
    static JsonObject call(ServerData data, String action, JsonObject params) {
        if (!"VehicleCall.VSFAData.GetCustomerBalance".equalsIgnoreCase(action))
            return null;
        String customer = ServerData.str(params, "CustomerID");
        BigDecimal balance = sum(data, "MS31_SaleNote", "Customer", customer, "Receivable")
                .subtract(sum(data, "MS38_CustomerTradeNote", "CustomerID", customer, "TradeSum"));
        JsonObject out = new JsonObject();
        out.addProperty("CustomerBalance", balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return out;
    }

    private static BigDecimal sum(ServerData data, String table, String customerColumn, String customer, String amountColumn) {
        BigDecimal total = BigDecimal.ZERO;
        ServerData.Table t = data.findTable(table);
        if (t == null)
            return total;
        for (ServerData.Row r : t.rows) {
            if (!customer.equalsIgnoreCase(String.valueOf(r.values.get(customerColumn))) || "1".equals(r.values.get("IsDelete")))
                continue;
            try {
                total = total.add(new BigDecimal(String.valueOf(r.values.get(amountColumn)).trim()));
            } catch (NumberFormatException ignored) {
                // a row without an amount adds nothing
            }
        }
        return total;
    }
}
