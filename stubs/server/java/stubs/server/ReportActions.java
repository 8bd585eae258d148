/*
 * Stand-in back-end server (not the real back end): the JML sales-report actions. The audit of a
 * sales report or daily coin report changes the synced MS214_SalePut row that the app uploaded;
 * the income report (提成金) is computed from the person's uploaded sales reports (MS214 with their
 * TS87 lines, at the organisation's MS211 rates) and other incomes (MS298), and the paid part from
 * the person's paid monthly bills (MS285). A monthly bill (MS285) is confirmed as received, appealed,
 * proven paid or refused as its holder or payer does it (PaymentMonthlyOpt).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

final class ReportActions {
    private ReportActions() {
    }

    /** The answer to the action, or null when it is not one of these. */
    static JsonObject call(ServerData data, String action, JsonObject params, JsonObject envelope) {
        switch (action) {
            case "JinMaiLang.SalePut.Audit":
            case "JML.SalePut.Audit":
            case "JML.DayCoin.Audit":
                return audit(data, params, envelope);
            case "JML.SalePut.PaymentMonthlyOpt":
                return paymentMonthlyOpt(data, params);
            case "JML.SalePut.IncomeMonth":
                return incomeMonth(data, ServerData.str(params, "PersonID"));
            case "JML.SalePut.IncomeDay":
                return incomeDay(data, ServerData.str(params, "PersonID"), ServerData.str(params, "MonthCode"));
            case "JML.SalePut.IncomeDtl":
                return incomeDtl(data, ServerData.str(params, "PersonID"), ServerData.str(params, "DayDate"));
            default:
                return null;
        }
    }

    private static JsonObject audit(ServerData data, JsonObject params, JsonObject envelope) {
        String id = ServerData.str(params, "SalePut");
        Map<String, String> row = row(data, "MS214_SalePut", id);
        if (row == null)
            return answer(1, "单据不存在: " + id, new JsonObject());
        if (!"01".equals(row.get("StatusKey")))
            return answer(1, "单据已审核", new JsonObject());
        JsonObject user = data.findUserByAccountID(ServerData.str(envelope, "AccountID"));
        Map<String, String> changed = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        changed.putAll(row);
        changed.put("StatusKey", ServerData.str(params, "Status"));
        changed.put("AuditRemark", ServerData.str(params, "Remark"));
        changed.put("AuditDate", ServerData.now());
        changed.put("AuditAccountID", ServerData.str(envelope, "AccountID"));
        changed.put("AuditPersonID", ServerData.str(envelope, "PersonID"));
        changed.put("AuditPersonName", user == null ? "" : ServerData.str(user, "personName"));
        data.putRow("MS214_SalePut", changed);
        return answer(0, "OK", new JsonObject());
    }

    /** OptType 01 received (ConfirmStatus 3), 04 appealed (2), 03 proof of payment (ProofStatus 2, awaiting audit), 02 refused (PayStatusKey 03). */
    private static JsonObject paymentMonthlyOpt(ServerData data, JsonObject params) {
        String id = ServerData.str(params, "MS285ID");
        Map<String, String> row = row(data, "MS285_PaymentMonthly", id);
        if (row == null)
            return answer(1, "账单不存在: " + id, new JsonObject());
        Map<String, String> changed = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        changed.putAll(row);
        String opt = ServerData.str(params, "OptType");
        switch (opt) {
            case "01":
            case "04":
                if ("01".equals(opt) ? "3".equals(row.get("ConfirmStatus")) : "2".equals(row.get("ConfirmStatus")))
                    return answer(1, "01".equals(opt) ? "账单已确认" : "账单已申诉", new JsonObject());
                changed.put("ConfirmStatus", "01".equals(opt) ? "3" : "2");
                changed.put("ConfirmDateTime", ServerData.now());
                break;
            case "03":
                changed.put("ProofStatus", "2");   // proven, the payment waits for the back end's audit (PayStatusKey stays)
                break;
            case "02":
                changed.put("PayStatusKey", "03");
                changed.put("RefuseRemark", ServerData.str(params, "Remark"));
                changed.put("LastPayStatusTime", ServerData.now());
                break;
            default:
                return answer(1, "未知的操作: " + opt, new JsonObject());
        }
        data.putRow("MS285_PaymentMonthly", changed);
        return answer(0, "OK", new JsonObject());
    }

    // ---------- income (提成金) ----------

    /** Yesterday's and this month's income; the paid part is the month's paid bills (MS285 PayStatusKey 02). */
    private static JsonObject incomeMonth(ServerData data, String personId) {
        String today = ServerData.now().substring(0, 10);
        String yesterday = ServerData.format(ServerData.parseTime(today + " 00:00:00 000") - 86_400_000L).substring(0, 10);
        Map<String, BigDecimal[]> days = days(data, personId, today.substring(0, 7));
        BigDecimal month = BigDecimal.ZERO;
        for (BigDecimal[] d : days.values())
            month = month.add(d[0]).add(d[1]);
        BigDecimal[] y = days(data, personId, yesterday.substring(0, 7)).getOrDefault(yesterday, new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
        BigDecimal paid = paid(data, personId, today.substring(0, 7));
        JsonObject out = new JsonObject();
        out.addProperty("Yesterday", price(y[0].add(y[1])));
        out.addProperty("MonthTotal", price(month));
        out.addProperty("JiFeng", price(BigDecimal.ZERO));
        out.addProperty("YiFa", price(paid));
        out.addProperty("WeiFa", price(month.subtract(paid)));
        return answer(0, "OK", out);
    }

    /** One row per day of the month (MonthCode yyyyMM) that has income. */
    private static JsonObject incomeDay(ServerData data, String personId, String monthCode) {
        String month = monthCode.length() >= 6 ? monthCode.substring(0, 4) + "-" + monthCode.substring(4, 6) : "";
        BigDecimal total = BigDecimal.ZERO;
        JsonArray records = new JsonArray();
        for (Map.Entry<String, BigDecimal[]> d : days(data, personId, month).entrySet()) {
            BigDecimal sum = d.getValue()[0].add(d.getValue()[1]);
            total = total.add(sum);
            JsonObject r = new JsonObject();
            r.addProperty("DayDate", d.getKey());
            r.addProperty("DayStr", d.getKey().substring(5).replace('-', '月') + "日");
            r.addProperty("Total", price(sum));
            r.addProperty("JiFeng", price(BigDecimal.ZERO));
            r.addProperty("YiFa", price(BigDecimal.ZERO));
            r.addProperty("WeiFa", price(sum));
            records.add(r);
        }
        BigDecimal paid = paid(data, personId, month);
        JsonObject out = new JsonObject();
        out.addProperty("MonthTotal", price(total));
        out.addProperty("YiFa", price(paid));
        out.addProperty("WeiFa", price(total.subtract(paid)));
        out.addProperty("JiFeng", price(BigDecimal.ZERO));
        out.addProperty("DayRecords", records.toString());
        return answer(0, "OK", out);
    }

    /** The day's commission lines (TS87 of the day's reports), other incomes (MS298) and totals. */
    private static JsonObject incomeDtl(ServerData data, String personId, String day) {
        JsonArray tiCheng = new JsonArray();
        BigDecimal standard = BigDecimal.ZERO;
        BigDecimal fact = BigDecimal.ZERO;
        for (Map<String, String> put : rows(data, "MS214_SalePut")) {
            if (!counts(put, "PutPersonID", personId) || !day(put.get("PutDate")).equals(day))
                continue;
            for (Map<String, String> line : rows(data, "TS87_SalePutProduct")) {
                if (!put.get("TID").equalsIgnoreCase(String.valueOf(line.get("SalePutID"))) || "1".equals(line.get("IsDelete")))
                    continue;
                BigDecimal coin = number(line.get("Count")).multiply(rate(data, put.get("OrgID"), line.get("ProductID")));
                JsonObject r = new JsonObject();
                r.addProperty("ProductName", line.get("ProductName"));
                r.addProperty("Count", line.get("Count"));
                r.addProperty("SumCoin", price(coin));
                r.addProperty("BiaoZhun", price(coin));
                r.addProperty("FactCoin", price(coin));
                tiCheng.add(r);
                standard = standard.add(coin);
            }
            fact = fact.add(coin(put));
        }
        JsonArray qiTa = new JsonArray();
        BigDecimal other = BigDecimal.ZERO;
        for (Map<String, String> income : rows(data, "MS298_OtherIncomePut")) {
            if (!counts(income, "PersonID", personId) || !day(income.get("PutDate")).equals(day))
                continue;
            JsonObject r = new JsonObject();
            r.addProperty("Remark", income.get("Remark"));
            r.addProperty("IsCash", "1".equals(income.get("IsCash")));
            r.addProperty("Coin", price(number(income.get("Coin"))));
            qiTa.add(r);
            other = other.add(number(income.get("Coin")));
        }
        JsonObject out = new JsonObject();
        out.addProperty("BiaoZhun", price(standard));
        out.addProperty("ShiJi", price(fact));
        out.addProperty("TiChengRecords", tiCheng.toString());
        out.addProperty("JiFengRecords", "[]");
        out.addProperty("QiTaRecords", qiTa.toString());
        out.addProperty("Total", price(fact.add(other)));
        return answer(0, "OK", out);
    }

    /** Day (yyyy-MM-dd) → {sales-report coins, other income} of the person's month (yyyy-MM). */
    private static Map<String, BigDecimal[]> days(ServerData data, String personId, String month) {
        Map<String, BigDecimal[]> days = new TreeMap<>();
        for (Map<String, String> put : rows(data, "MS214_SalePut"))
            if (counts(put, "PutPersonID", personId) && day(put.get("PutDate")).startsWith(month))
                add(days, day(put.get("PutDate")), 0, coin(put));
        for (Map<String, String> income : rows(data, "MS298_OtherIncomePut"))
            if (counts(income, "PersonID", personId) && day(income.get("PutDate")).startsWith(month))
                add(days, day(income.get("PutDate")), 1, number(income.get("Coin")));
        return days;
    }

    private static void add(Map<String, BigDecimal[]> days, String day, int which, BigDecimal amount) {
        BigDecimal[] d = days.computeIfAbsent(day, k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
        d[which] = d[which].add(amount);
    }

    private static BigDecimal paid(ServerData data, String personId, String month) {
        BigDecimal paid = BigDecimal.ZERO;
        for (Map<String, String> bill : rows(data, "MS285_PaymentMonthly"))
            if (counts(bill, "PersonID", personId) && "02".equals(bill.get("PayStatusKey"))
                    && (String.valueOf(bill.get("YearCode")) + "-" + String.valueOf(bill.get("MonthCode"))).equals(month))
                paid = paid.add(number(bill.get("TotalCoin")));
        return paid;
    }

    /** A row of the person's that is not deleted, refused (03) or cancelled (04). */
    private static boolean counts(Map<String, String> row, String personColumn, String personId) {
        return personId.equalsIgnoreCase(String.valueOf(row.get(personColumn))) && !"1".equals(row.get("IsDelete"))
                && !"03".equals(row.get("StatusKey")) && !"04".equals(row.get("StatusKey"));
    }

    /** A report's coins: the audited amount where there is one, else what was reported. */
    private static BigDecimal coin(Map<String, String> put) {
        String factCoin = put.get("FactCoin");
        return number(factCoin != null && !factCoin.trim().isEmpty() ? factCoin : put.get("SumCoin"));
    }

    private static BigDecimal rate(ServerData data, String orgId, String productId) {
        for (Map<String, String> r : rows(data, "MS211_SalePutRate"))
            if (String.valueOf(r.get("OrgID")).equalsIgnoreCase(orgId) && String.valueOf(r.get("ProductID")).equalsIgnoreCase(productId)
                    && !"1".equals(r.get("IsDelete")))
                return number(r.get("Rate"));
        return BigDecimal.ZERO;
    }

    private static String day(String dateTime) {
        return dateTime == null || dateTime.length() < 10 ? "" : dateTime.substring(0, 10);
    }

    private static BigDecimal number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String price(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private static java.util.List<Map<String, String>> rows(ServerData data, String table) {
        return rows(data, table, Map.of());
    }

    /** The table's rows that match the filter (ServerData.rows), each as column -> value (the columns it holds). */
    private static java.util.List<Map<String, String>> rows(ServerData data, String table, Map<String, String> filter) {
        java.util.List<Map<String, String>> out = new java.util.ArrayList<>();
        for (JsonObject r : data.rows(table, filter)) {
            Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            r.entrySet().forEach(e -> {
                if (!e.getValue().isJsonNull())
                    values.put(e.getKey(), e.getValue().getAsString());
            });
            out.add(values);
        }
        return out;
    }

    private static Map<String, String> row(ServerData data, String table, String id) {
        java.util.List<Map<String, String>> found = rows(data, table, Map.of("TID", id));
        return found.isEmpty() ? null : found.get(0);
    }

    static JsonObject answer(int code, String message, JsonObject dataOut) {
        JsonObject res = new JsonObject();
        res.addProperty("ResultCode", code);
        res.addProperty("Message", message);
        res.add("Data", dataOut);
        return res;
    }
}
