/*
 * Stand-in back-end server: a customer's arrears (收欠款, 客户仓库 → 欠款): the sale notes the server holds
 * for the customer (MS31_SaleNote, seeded or uploaded with the visits) that are not paid in full, each with
 * what is still owed (Receivable less what was paid on it: its Verification and its share of what its visit's
 * collection step took in, MS38_CustomerTradeNote whose CustomerBillID is the visit), and their total
 * (BaseData.Customer.CustomerBalance);
 * paying one (BaseData.Customer.CustomerBalanceBill) adds the sum to the note's Verification and keeps the
 * collection (MS38_CustomerTradeNote, which the customer's balance subtracts). A payment above what the
 * note still owes, or of nothing, is refused.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class CustomerArrearsActions {
    private CustomerArrearsActions() {
    }

    /** The answer of the action, or null when it is not one of these. */
    static JsonObject call(ServerData data, String action, JsonObject params, JsonObject envelope) {
        if ("BaseData.Customer.CustomerBalance".equalsIgnoreCase(action)) {
            String customer = ServerData.str(params, "CustomerID");
            JsonArray list = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject note : data.liveRows("MS31_SaleNote", Map.of("Customer", customer))) {
                BigDecimal owed = owed(data, note);
                if (!customer.equalsIgnoreCase(ServerData.str(note, "Customer")) || owed.signum() <= 0)
                    continue;
                JsonObject row = new JsonObject();
                row.addProperty("TID", ServerData.str(note, "TID"));
                row.addProperty("SourceNumber", ServerData.str(note, "SaleNumber"));
                row.addProperty("DateTime", ServerData.str(note, "SaleDateTime"));
                row.addProperty("NoVerification", owed.toPlainString());
                list.add(row);
                total = total.add(owed);
            }
            JsonObject out = new JsonObject();
            out.add("list", list);
            out.addProperty("totalSum", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
            return VanSalesActions.ok(out);
        }
        if ("BaseData.Customer.CustomerBalanceBill".equalsIgnoreCase(action)) {
            List<JsonObject> notes = data.liveRows("MS31_SaleNote", Map.of("TID", ServerData.str(params, "ReceivableID")));
            if (notes.isEmpty())
                return WebApi.error(1, "单据不存在");
            JsonObject note = notes.get(0);
            BigDecimal sum = VanSalesActions.decimal(ServerData.str(params, "BillSum"));
            if (sum.signum() <= 0 || sum.compareTo(owed(data, note)) > 0)
                return WebApi.error(1, "收款金额不正确");
            Map<String, String> paid = new HashMap<>();
            paid.put("TID", ServerData.str(note, "TID"));
            paid.put("Verification", VanSalesActions.decimal(ServerData.str(note, "Verification")).add(sum).setScale(2, RoundingMode.HALF_UP).toPlainString());
            data.putRow("MS31_SaleNote", paid);
            Map<String, String> trade = new HashMap<>();
            trade.put("TID", UUID.randomUUID().toString());
            trade.put("CustomerID", ServerData.str(note, "Customer"));
            trade.put("CustomerBillID", ServerData.str(note, "TID"));
            trade.put("TradeSum", sum.setScale(2, RoundingMode.HALF_UP).toPlainString());
            trade.put("OptAccountID", ServerData.str(envelope, "AccountID"));
            trade.put("OptPersonID", ServerData.str(envelope, "PersonID"));
            trade.put("OptDate", ServerData.now());
            trade.put("IsDelete", "0");
            data.putRow("MS38_CustomerTradeNote", trade);
            return VanSalesActions.ok(new JsonObject());
        }
        return null;
    }

    /**
     * What a customer owes (客户仓库's balance, the collection step's 客户累计欠款, the store's detail): what its sale
     * notes still owe. A visit's collection pays that visit's notes, so what a visit collected for its reserve
     * (MS118 use type 06, paid with it) lowers no note.
     */
    static BigDecimal balance(ServerData data, String customer) {
        BigDecimal owed = BigDecimal.ZERO;
        for (JsonObject n : data.liveRows("MS31_SaleNote", Map.of("Customer", customer)))
            if (customer.equalsIgnoreCase(ServerData.str(n, "Customer")))
                owed = owed.add(owed(data, n));
        return owed;
    }

    /** What the note still owes: its receivable (else its total) less what was paid on it. */
    static BigDecimal owed(ServerData data, JsonObject note) {
        return receivable(note).subtract(paid(data, note));
    }

    /**
     * What was paid on the note: its Verification (arrears collected on it) and its share of what its visit's
     * collection step took in, which goes to the visit's notes in turn, each up to what it still owed.
     */
    static BigDecimal paid(ServerData data, JsonObject note) {
        BigDecimal verified = VanSalesActions.decimal(ServerData.str(note, "Verification"));
        String visit = ServerData.str(note, "Visit");
        if (visit.isEmpty())
            return verified;
        BigDecimal left = BigDecimal.ZERO;
        for (JsonObject trade : data.liveRows("MS38_CustomerTradeNote", Map.of("CustomerBillID", visit)))
            if (visit.equalsIgnoreCase(ServerData.str(trade, "CustomerBillID")))
                left = left.add(VanSalesActions.decimal(ServerData.str(trade, "TradeSum")));
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject n : data.liveRows("MS31_SaleNote", Map.of("Visit", visit)))
            if (visit.equalsIgnoreCase(ServerData.str(n, "Visit")))
                notes.add(n);
        notes.sort(Comparator.comparing(n -> ServerData.str(n, "TID")));
        for (JsonObject n : notes) {
            BigDecimal due = receivable(n).subtract(VanSalesActions.decimal(ServerData.str(n, "Verification"))).max(BigDecimal.ZERO);
            BigDecimal share = due.min(left);
            left = left.subtract(share);
            if (ServerData.str(n, "TID").equals(ServerData.str(note, "TID")))
                return verified.add(share);
        }
        return verified;
    }

    private static BigDecimal receivable(JsonObject note) {
        String receivable = ServerData.str(note, "Receivable").isEmpty() ? ServerData.str(note, "TotalSum") : ServerData.str(note, "Receivable");
        return VanSalesActions.decimal(receivable);
    }
}
