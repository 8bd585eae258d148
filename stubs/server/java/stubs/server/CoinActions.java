/*
 * Stand-in back-end server: the coin wallet's summary and pending detail computed from the coin
 * entries the server holds (records of JML.Coin.Entry: per person a dated amount, settled "1" or still
 * pending "0", with its code) and the exchange applications the app made (JML.CoinV2: still pending,
 * StatusKey 01, their CostCoin is held back from the available balance). The exchange applications:
 * cash ones kept as JML.CoinV2 records (JML.CoinV2.CoinApplySave, checked against the new account's
 * available coins), gift ones as the MS203_CoinApply rows the app uploads (the old account: the person's
 * MS146_CoinOwerBalance less its pending MS203 applications); their list, detail and cancel (pending 01
 * becomes 04); the identities a cash application may name with what each drew this month (their bank
 * cards' applications). Identity, bank-card and contract actions go to IdentityActions.
 * A month's bill lists the person's days of entries (QueryMonthRecord), the wallet's bill all of them a page at a time
 * (QueryRecordNew), a day its entries (QueryRecordDetail).
 * A passed pay-password check issues a new serial number (VerifyPassword); the personal tax of a cash
 * exchange is its Cash at the rate of the records JML.CoinV2.Tax (QueryTax).
 * An entry dated ${today} was booked today (the server's day); an entry of CoinType 05 is of the reserve fund (储备金),
 * which only its own home (HomeSummary RecordType 05) sums; the other actions take the coins (no CoinType).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class CoinActions {

    private static final String ENTRIES = "JML.Coin.Entry";
    private static final String APPLICATIONS = "JML.CoinV2";

    private static final String APPLICATION_ROWS = "MS203_CoinApply";

    private final ServerData data;
    private final IdentityActions identities;

    CoinActions(ServerData data) {
        this.data = data;
        this.identities = new IdentityActions(data);
    }

    /** The coin entries, with ${today} in their date and time as the server's day. */
    private List<JsonObject> entries() {
        String today = LocalDate.now(ZoneId.of("GMT+8")).toString();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : data.records(ENTRIES)) {
            JsonObject entry = e.deepCopy();
            for (String key : new String[]{"RecordDate", "RecordTime"})
                if (entry.has(key)) entry.addProperty(key, ServerData.str(entry, key).replace("${today}", today));
            out.add(entry);
        }
        return out;
    }

    /** The person's income of yesterday and of last month (the server's day): the settled entries of the coin type ("" the coins) that add coins. */
    private BigDecimal[] profits(String person, String coinType) {
        LocalDate today = LocalDate.now(ZoneId.of("GMT+8"));
        String yesterday = today.minusDays(1).toString();
        String lastMonth = today.minusMonths(1).toString().substring(0, 7);
        BigDecimal[] out = {BigDecimal.ZERO, BigDecimal.ZERO};
        for (JsonObject e : entries()) {
            BigDecimal coin = VanSalesActions.decimal(ServerData.str(e, "Coin"));
            if (!ServerData.str(e, "PersonID").equals(person) || !ServerData.str(e, "CoinType").equals(coinType)
                    || !"1".equals(ServerData.str(e, "Status")) || coin.signum() <= 0)
                continue;
            String date = ServerData.str(e, "RecordDate");
            if (date.equals(yesterday))
                out[0] = out[0].add(coin);
            if (date.startsWith(lastMonth))
                out[1] = out[1].add(coin);
        }
        return out;
    }

    /** The answer of a coin action, or null when the action is none of these. */
    JsonObject call(String action, JsonObject params, JsonObject envelope) {
        String person = ServerData.str(envelope, "PersonID");
        switch (action) {
            case "JML.CoinV2.HomeSummary": {
                BigDecimal balance = BigDecimal.ZERO, pending = BigDecimal.ZERO, owed = BigDecimal.ZERO;
                for (JsonObject e : entries()) {
                    // the wallet of the coin type asked for (RecordType 05 储备金; none: the coins)
                    if (!ServerData.str(e, "PersonID").equals(person) || !ServerData.str(e, "CoinType").equals(ServerData.str(params, "RecordType")))
                        continue;
                    BigDecimal coin = VanSalesActions.decimal(ServerData.str(e, "Coin"));
                    if (!"1".equals(ServerData.str(e, "Status"))) {
                        if (coin.signum() >= 0)
                            pending = pending.add(coin);
                        else
                            owed = owed.subtract(coin);
                        continue;
                    }
                    balance = balance.add(coin);
                }
                BigDecimal held = held(person);
                BigDecimal[] profits = profits(person, ServerData.str(params, "RecordType"));
                JsonObject out = new JsonObject();
                out.addProperty("Balance", balance);
                out.addProperty("AvailableBalance", balance.subtract(held));
                out.addProperty("YesterdayProfit", profits[0]);
                out.addProperty("LastMonthProfit", profits[1]);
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
                for (JsonObject e : entries())
                    if (ServerData.str(e, "PersonID").equals(person) && !"1".equals(ServerData.str(e, "Status"))
                            && (VanSalesActions.decimal(ServerData.str(e, "Coin")).signum() < 0) == owedOnes)
                        rows.add(e.deepCopy());
                JsonObject out = new JsonObject();
                out.addProperty("DetailRecords", rows.toString());
                return VanSalesActions.ok(out);
            }
            case "JML.Coin.QueryMonthRecord":
            case "JML.Coin.QueryRecordNew": {
                // the month's (MonthCode yyyyMM) days with entries of the person: income, payout and their net;
                // the bill (QueryRecordNew) all the days, the newest first, a page (Row, Page) at a time
                boolean bill = action.endsWith("QueryRecordNew");
                String month = bill ? "" : ServerData.str(params, "MonthCode");
                month = month.length() >= 6 ? month.substring(0, 4) + "-" + month.substring(4, 6) : month;
                Map<String, BigDecimal[]> days = bill ? new TreeMap<>(Comparator.reverseOrder()) : new TreeMap<>();
                for (JsonObject e : entries()) {
                    String date = ServerData.str(e, "RecordDate");
                    if (!ServerData.str(e, "PersonID").equals(person) || !date.startsWith(month) || !ServerData.str(e, "CoinType").isEmpty())
                        continue;
                    BigDecimal coin = VanSalesActions.decimal(ServerData.str(e, "Coin"));
                    BigDecimal[] day = days.computeIfAbsent(date, d -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                    day[coin.signum() >= 0 ? 0 : 1] = day[coin.signum() >= 0 ? 0 : 1].add(coin.abs());
                }
                JsonArray rows = new JsonArray();
                for (Map.Entry<String, BigDecimal[]> day : days.entrySet()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("RecordDate", day.getKey());
                    r.addProperty("HasRecord", 1);
                    r.addProperty("Income", day.getValue()[0].toPlainString());
                    r.addProperty("Payout", day.getValue()[1].toPlainString());
                    r.addProperty("Total", day.getValue()[0].subtract(day.getValue()[1]).toPlainString());
                    rows.add(r);
                }
                if (bill) {
                    int size = Math.max(1, VanSalesActions.decimal(ServerData.str(params, "Row")).intValue());
                    int from = (Math.max(1, VanSalesActions.decimal(ServerData.str(params, "Page")).intValue()) - 1) * size;
                    JsonArray page = new JsonArray();
                    for (int i = from; i < Math.min(rows.size(), from + size); i++)
                        page.add(rows.get(i));
                    rows = page;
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
                for (JsonObject e : entries()) {
                    if (!ServerData.str(e, "PersonID").equals(person) || ServerData.str(e, "RecordDate").compareTo(day) > 0
                            || !ServerData.str(e, "CoinType").equals(ServerData.str(params, "CoinType")))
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
            case "JML.Coin.QueryBalance": {
                // the old account (MS146 less its pending gift applications) and the new one (the settled entries less the pending cash applications), with the coins' income as HomeSummary's
                BigDecimal old = BigDecimal.ZERO, oldHeld = BigDecimal.ZERO, settled = BigDecimal.ZERO;
                for (JsonObject b : data.rows("MS146_CoinOwerBalance", Map.of("PersonID", person)))
                    old = old.add(VanSalesActions.decimal(ServerData.str(b, "Balance")));
                for (JsonObject a : data.rows(APPLICATION_ROWS, Map.of("PersonID", person)))
                    if ("01".equals(ServerData.str(a, "StatusKey")) && !"1".equals(ServerData.str(a, "IsDelete")))
                        oldHeld = oldHeld.add(VanSalesActions.decimal(ServerData.str(a, "CostCoin")));
                for (JsonObject e : entries())
                    if (ServerData.str(e, "PersonID").equals(person) && "1".equals(ServerData.str(e, "Status")) && ServerData.str(e, "CoinType").isEmpty())
                        settled = settled.add(VanSalesActions.decimal(ServerData.str(e, "Coin")));
                JsonObject out = new JsonObject();
                out.addProperty("Balance", old.add(settled));
                out.addProperty("BalanceOLD", old);
                out.addProperty("AvailableBalance", old.subtract(oldHeld));
                out.addProperty("BalanceNEW", settled);
                out.addProperty("AvailableBalanceNEW", settled.subtract(held(person)));
                BigDecimal[] profits = profits(person, "");
                out.addProperty("YesterdayProfit", profits[0]);
                out.addProperty("LastMonthProfit", profits[1]);
                return VanSalesActions.ok(out);
            }
            case "JML.Coin.VerifyPassword": {
                // the password passed its check (WebApi, against JML.Coin.PayPassword): a new serial number for the payment it allows
                String serial = "PAY" + ServerData.format(data.nextStamp()).replaceAll("\\D", "");
                for (JsonObject p : data.records("JML.Coin.PayPassword"))
                    if (ServerData.str(p, "PersonID").equals(person))
                        p.addProperty("SerialNumber", serial);
                JsonObject out = new JsonObject();
                out.addProperty("SerialNumber", serial);
                return VanSalesActions.ok(out);
            }
            case "JML.CoinV2.QueryTax": {
                // the personal tax of the cash asked for, at the rate the server holds (records JML.CoinV2.Tax)
                BigDecimal rate = BigDecimal.ZERO;
                for (JsonObject t : data.records("JML.CoinV2.Tax"))
                    rate = VanSalesActions.decimal(ServerData.str(t, "Rate"));
                JsonObject out = new JsonObject();
                out.addProperty("Tax", VanSalesActions.decimal(ServerData.str(params, "Cash")).multiply(rate).setScale(2, RoundingMode.HALF_UP));
                return VanSalesActions.ok(out);
            }
            case "JML.CoinV2.CheckCoinAccount": {
                for (JsonObject b : data.rows("MS275_CoinAccountBalance", Map.of("PersonID", person)))
                    if ("1".equals(ServerData.str(b, "IsFrozen")))
                        return WebApi.error(1, "您的积分账户已被冻结: " + ServerData.str(b, "FreezeRemark"));
                return VanSalesActions.ok(new JsonObject());
            }
            case "JML.Coin.QueryIDCardBalance": {
                // the person's identities in review or passed, with the cash applied for this month on their bank cards
                String month = LocalDate.now(ZoneId.of("GMT+8")).toString().substring(0, 7);
                JsonArray list = new JsonArray();
                for (JsonObject id : data.rows("TS115_IdentityVerification", Map.of("PersonID", person))) {
                    if ("1".equals(ServerData.str(id, "IsDelete")) || !ServerData.str(id, "StatusKey").matches("01|02"))
                        continue;
                    List<String> cards = new ArrayList<>();
                    for (JsonObject c : data.rows("TS116_IdentityBankCard", Map.of("TS115ID", ServerData.str(id, "TID"))))
                        if (!"1".equals(ServerData.str(c, "IsDelete")))
                            cards.add(ServerData.str(c, "BankCardNO"));
                    BigDecimal drawn = BigDecimal.ZERO;
                    for (JsonObject a : data.records(APPLICATIONS))
                        if (ServerData.str(a, "PersonID").equals(person) && cards.contains(ServerData.str(a, "BankCardNO"))
                                && ServerData.str(a, "ApplyDate").startsWith(month) && !"04".equals(ServerData.str(a, "StatusKey")))
                            drawn = drawn.add(VanSalesActions.decimal(ServerData.str(a, "Cash")));
                    JsonObject one = new JsonObject();
                    one.addProperty("IdCardTid", ServerData.str(id, "TID"));
                    one.addProperty("IdCardName", ServerData.str(id, "IDCardName"));
                    one.addProperty("IdCardNo", ServerData.str(id, "IDCardNumber"));
                    one.addProperty("Crashed", drawn.toPlainString());
                    list.add(one);
                }
                JsonObject out = new JsonObject();
                out.addProperty("Credentials", list.toString());
                return VanSalesActions.ok(out);
            }
            case "JML.CoinV2.CoinApplySave": {
                JsonObject apply = object(params.get("MS277"));
                if (apply == null || ServerData.str(apply, "TID").isEmpty())
                    return WebApi.error(1, "缺少兑换申请");
                BigDecimal cost = VanSalesActions.decimal(ServerData.str(apply, "CostCoin"));
                BigDecimal available = BigDecimal.ZERO;
                for (JsonObject e : entries())
                    if (ServerData.str(e, "PersonID").equals(person) && "1".equals(ServerData.str(e, "Status")) && ServerData.str(e, "CoinType").isEmpty())
                        available = available.add(VanSalesActions.decimal(ServerData.str(e, "Coin")));
                if (cost.signum() <= 0 || cost.compareTo(available.subtract(held(person))) > 0)
                    return WebApi.error(1, "可兑换余额不足");
                JsonObject record = apply.deepCopy();
                record.addProperty("ApplyID", ServerData.str(apply, "TID"));
                record.addProperty("PersonID", person);
                record.addProperty("StatusKey", "01");
                JsonArray pictures = new JsonArray();
                JsonElement pics = params.get("TS81s");
                if (pics != null && pics.isJsonPrimitive())
                    pics = StandInServer.parseObject("{\"v\":" + pics.getAsString() + "}").get("v");
                if (pics != null && pics.isJsonArray())
                    for (JsonElement p : pics.getAsJsonArray())
                        if (p.isJsonObject() && !ServerData.str(p.getAsJsonObject(), "ApplyPicURL").isEmpty())
                            pictures.add(ServerData.str(p.getAsJsonObject(), "ApplyPicURL"));
                record.add("Pictures", pictures);
                data.records(APPLICATIONS).add(record);
                return VanSalesActions.ok(new JsonObject());
            }
            case "JML.CoinV2.CoinApplyList": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject a : data.records(APPLICATIONS))
                    if (ServerData.str(a, "PersonID").equals(person))
                        mine.add(a);
                for (JsonObject a : data.rows(APPLICATION_ROWS, Map.of("PersonID", person)))
                    if (!"1".equals(ServerData.str(a, "IsDelete"))) {
                        a.addProperty("ApplyID", ServerData.str(a, "TID"));
                        mine.add(a);
                    }
                mine.sort((x, y) -> ServerData.str(y, "ApplyDate").compareTo(ServerData.str(x, "ApplyDate")));
                JsonArray list = new JsonArray();
                for (JsonObject a : mine) {
                    JsonObject item = new JsonObject();
                    for (String k : new String[]{"ApplyID", "ApplyType", "StatusKey", "ApplyDate", "ApplyRemark"})
                        item.addProperty(k, ServerData.str(a, k));
                    list.add(item);
                }
                JsonObject out = new JsonObject();
                out.add("CoinApplyList", list);
                return VanSalesActions.ok(out);
            }
            case "JML.CoinV2.CoinApplyDetail": {
                JsonObject a = application(person, ServerData.str(params, "ApplyID"));
                if (a == null)
                    return WebApi.error(401, "未找到对应的兑换申请");
                JsonObject detail = new JsonObject();
                for (String k : new String[]{"ApplyDate", "ApplyID", "ApplyRemark", "ApplySerialNumber", "AuditRemark", "BankCardNO", "Cash", "PhoneNumber", "StatusKey"})
                    detail.addProperty(k, ServerData.str(a, k));
                detail.add("Pictures", a.has("Pictures") && a.get("Pictures").isJsonArray() ? a.get("Pictures").deepCopy() : new JsonArray());
                JsonObject out = new JsonObject();
                out.add("CoinApplyDetail", detail);
                return VanSalesActions.ok(out);
            }
            case "JML.Coin.ExchangeCancel": {
                // only a pending (01) application can be cancelled; it becomes 04 and holds nothing back any more
                String id = ServerData.str(params, "ApplyID");
                if (id.isEmpty())
                    return WebApi.error(200, "ApplyID参数为空");
                JsonObject a = application(person, id);
                if (a != null && "01".equals(ServerData.str(a, "StatusKey"))) {
                    a.addProperty("StatusKey", "04");
                    a.addProperty("IsCancel", "1");
                    a.addProperty("LastUpdateTime", ServerData.now());
                    return VanSalesActions.ok(new JsonObject());
                }
                for (JsonObject r : data.rows(APPLICATION_ROWS, Map.of("TID", id, "PersonID", person)))
                    if ("01".equals(ServerData.str(r, "StatusKey"))) {
                        Map<String, String> row = ServerData.toStrings(r);
                        row.put("StatusKey", "04");
                        data.putRow(APPLICATION_ROWS, row);
                        return VanSalesActions.ok(new JsonObject());
                    }
                return WebApi.error(401, "未找到对应的兑换申请");
            }
            default:
                return identities.call(action, params, envelope);
        }
    }

    /** The coins of the person's cash applications still pending (held back from the new account). */
    private BigDecimal held(String person) {
        BigDecimal held = BigDecimal.ZERO;
        for (JsonObject a : data.records(APPLICATIONS))
            if (ServerData.str(a, "PersonID").equals(person) && "01".equals(ServerData.str(a, "StatusKey"))
                    && !"1".equals(ServerData.str(a, "IsCancel")))
                held = held.add(VanSalesActions.decimal(ServerData.str(a, "CostCoin")));
        return held;
    }

    /** The person's cash application (a JML.CoinV2 record) of that id, or null. */
    private JsonObject application(String person, String id) {
        for (JsonObject a : data.records(APPLICATIONS))
            if (ServerData.str(a, "PersonID").equals(person) && !id.isEmpty() && id.equals(ServerData.str(a, "ApplyID")))
                return a;
        return null;
    }

    /** A parameter that is an object, or the JSON text of one. */
    static JsonObject object(JsonElement e) {
        if (e != null && e.isJsonObject())
            return e.getAsJsonObject();
        if (e != null && e.isJsonPrimitive()) {
            JsonObject o = StandInServer.parseObject(e.getAsString());
            return o.size() > 0 ? o : null;
        }
        return null;
    }
}
