/*
 * Stand-in back-end server: the coin wallet's summary and pending detail computed from the coin
 * entries the server holds (records of JML.Coin.Entry: per person a dated amount, settled "1" or still
 * pending "0", with its code) and the exchange applications the app made (JML.CoinV2: still pending,
 * StatusKey 01, their CostCoin is held back from the available balance); a month's bill lists the
 * person's days of entries (QueryMonthRecord), a day its entries (QueryRecordDetail).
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
            case "JML.Coin.QueryMonthRecord": {
                // the month's (MonthCode yyyyMM) days with entries of the person: income, payout and their net
                String month = ServerData.str(params, "MonthCode");
                month = month.length() >= 6 ? month.substring(0, 4) + "-" + month.substring(4, 6) : month;
                java.util.Map<String, BigDecimal[]> days = new java.util.TreeMap<>();
                for (JsonObject e : data.records(ENTRIES)) {
                    String date = ServerData.str(e, "RecordDate");
                    if (!ServerData.str(e, "PersonID").equals(person) || !date.startsWith(month))
                        continue;
                    BigDecimal coin = VanSalesActions.decimal(ServerData.str(e, "Coin"));
                    BigDecimal[] day = days.computeIfAbsent(date, d -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                    day[coin.signum() >= 0 ? 0 : 1] = day[coin.signum() >= 0 ? 0 : 1].add(coin.abs());
                }
                JsonArray rows = new JsonArray();
                for (java.util.Map.Entry<String, BigDecimal[]> day : days.entrySet()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("RecordDate", day.getKey());
                    r.addProperty("HasRecord", 1);
                    r.addProperty("Income", day.getValue()[0].toPlainString());
                    r.addProperty("Payout", day.getValue()[1].toPlainString());
                    r.addProperty("Total", day.getValue()[0].subtract(day.getValue()[1]).toPlainString());
                    rows.add(r);
                }
                JsonObject out = new JsonObject();
                out.addProperty("Records", rows.toString());
                return VanSalesActions.ok(out);
            }
            case "JML.Coin.QueryRecordDetail":
            case "JML.CoinV2.QueryRecordDetail": {
                // the person's entries of the day (OperateDate yyyy-MM-dd), each with the balance after it
                String day = ServerData.str(params, "OperateDate");
                BigDecimal after = BigDecimal.ZERO;
                JsonArray rows = new JsonArray();
                for (JsonObject e : data.records(ENTRIES)) {
                    if (!ServerData.str(e, "PersonID").equals(person) || ServerData.str(e, "RecordDate").compareTo(day) > 0)
                        continue;
                    after = after.add(VanSalesActions.decimal(ServerData.str(e, "Coin")));
                    if (!ServerData.str(e, "RecordDate").equals(day))
                        continue;
                    JsonObject r = new JsonObject();
                    r.addProperty("RecordId", ServerData.str(e, "TID"));
                    r.addProperty("RecordTime", ServerData.str(e, "RecordTime"));
                    r.addProperty("Coin", ServerData.str(e, "Coin"));
                    r.addProperty("AfterCoin", after.toPlainString());
                    r.addProperty("TypeName", ServerData.str(e, "TypeName"));
                    r.addProperty("Remark", ServerData.str(e, "Remark"));
                    r.addProperty("HasDetail", 0);
                    rows.add(r);
                }
                JsonObject out = new JsonObject();
                out.addProperty("DetailRecords", rows.toString());
                return VanSalesActions.ok(out);
            }
            default:
                return null;
        }
    }
}
