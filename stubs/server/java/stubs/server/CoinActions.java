/*
 * Stand-in back-end server: the coin wallet's summary and pending detail computed from the coin
 * entries the server holds (records of JML.Coin.Entry: per person a dated amount, settled "1" or still
 * pending "0", with its code) and the exchange applications the app made (JML.CoinV2: still pending,
 * StatusKey 01, their CostCoin is held back from the available balance).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;

final class CoinActions {

    private static final String ENTRIES = "JML.Coin.Entry";
    private static final String APPLICATIONS = "JML.CoinV2";

    private final ServerData data;

    CoinActions(ServerData data) {
        this.data = data;
    }

    /** The answer of a coin action, or null when the action is none of these. */
    JsonObject call(String action, JsonObject params, JsonObject envelope) {
        String person = ServerData.str(envelope, "PersonID");
        switch (action) {
            case "JML.CoinV2.HomeSummary": {
                LocalDate today = LocalDate.now(ZoneId.of("GMT+8"));
                String yesterday = today.minusDays(1).toString();
                String lastMonth = today.minusMonths(1).toString().substring(0, 7);
                BigDecimal balance = BigDecimal.ZERO, pending = BigDecimal.ZERO, owed = BigDecimal.ZERO;
                BigDecimal yesterdayProfit = BigDecimal.ZERO, lastMonthProfit = BigDecimal.ZERO;
                for (JsonObject e : data.records(ENTRIES)) {
                    if (!ServerData.str(e, "PersonID").equals(person))
                        continue;
                    BigDecimal coin = VanSalesActions.decimal(ServerData.str(e, "Coin"));
                    String date = ServerData.str(e, "RecordDate");
                    if (!"1".equals(ServerData.str(e, "Status"))) {
                        if (coin.signum() >= 0)
                            pending = pending.add(coin);
                        else
                            owed = owed.subtract(coin);
                        continue;
                    }
                    balance = balance.add(coin);
                    if (coin.signum() > 0 && date.equals(yesterday))
                        yesterdayProfit = yesterdayProfit.add(coin);
                    if (coin.signum() > 0 && date.startsWith(lastMonth))
                        lastMonthProfit = lastMonthProfit.add(coin);
                }
                BigDecimal held = BigDecimal.ZERO;
                for (JsonObject a : data.records(APPLICATIONS))
                    if (ServerData.str(a, "PersonID").equals(person) && "01".equals(ServerData.str(a, "StatusKey"))
                            && !"1".equals(ServerData.str(a, "IsCancel")))
                        held = held.add(VanSalesActions.decimal(ServerData.str(a, "CostCoin")));
                JsonObject out = new JsonObject();
                out.addProperty("Balance", balance);
                out.addProperty("AvailableBalance", balance.subtract(held));
                out.addProperty("YesterdayProfit", yesterdayProfit);
                out.addProperty("LastMonthProfit", lastMonthProfit);
                out.addProperty("WeiShouCode", "未收");
                out.addProperty("WeiShouCoin", pending);
                out.addProperty("QianKuanCode", "欠款");
                out.addProperty("QianKuanCoin", owed);
                return VanSalesActions.ok(out);
            }
            case "JML.Coin.QueryRecordDelayPay": {
                // the entries still pending: 未收 the coins not yet received, 欠款 the ones owed (the code is also the name shown)
                boolean owedOnes = "欠款".equals(ServerData.str(params, "Code"));
                JsonArray rows = new JsonArray();
                for (JsonObject e : data.records(ENTRIES))
                    if (ServerData.str(e, "PersonID").equals(person) && !"1".equals(ServerData.str(e, "Status"))
                            && (VanSalesActions.decimal(ServerData.str(e, "Coin")).signum() < 0) == owedOnes)
                        rows.add(e.deepCopy());
                JsonObject out = new JsonObject();
                out.addProperty("DetailRecords", rows.toString());
                return VanSalesActions.ok(out);
            }
            default:
                return null;
        }
    }
}
