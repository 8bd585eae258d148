/*
 * Stand-in back-end server (not the real back end): the JML sales-report actions. The audit of a
 * sales report or daily coin report changes the synced MS214_SalePut row that the app uploaded;
 * the income report (提成金) is computed from the person's uploaded sales reports (MS214 with their
 * TS87 lines, at the organisation's MS211 rates) and other incomes (MS298), and the paid part from
 * the person's paid monthly bills (MS285). A monthly bill (MS285) is confirmed as received, appealed,
 * proven paid or refused as its holder or payer does it (PaymentMonthlyOpt). A daily coin report's lines
 * earn the rate of the person's day-coin rule (TS117); the points (积分, JiFeng) are the reports' fee lines
 * (TS121) added or taken off as their type says (MS284); what was paid (YiFa) is the paid bills and what
 * was paid in cash (cash other incomes and fee lines). The report cards (报表: the team's visits,
 * deliveries, attendance and sales, the person's sales, receipts and customers' balance) and the outlet
 * home (我的指标) are computed from the synced visits, plans, orders, sale notes, collections, sign-ins
 * and stores of the person asking or of the team under the orgs the person manages (RS01); the month's
 * sales targets are the records ReportForMN.Person.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
            case "Report.Manager.Visit":
            case "Report.Manager.Delivery":
            case "Report.Manager.Attendance":
            case "ReportForMN.Person.ManagerSale":
                return answer(0, "OK", figures(data, action, team(data, ServerData.str(envelope, "PersonID")), ServerData.str(envelope, "PersonID")));
            case "Report.Personal.CustomerBill":
            case "Report.Personal.GetCustomerBalance":
            case "ReportForMN.Person.PersonalSale":
            case "Report.CustomerVisits.CustomerVisitResult":
                return answer(0, "OK", figures(data, action, List.of(ServerData.str(envelope, "PersonID")), ServerData.str(envelope, "PersonID")));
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
        BigDecimal paid = paid(data, personId, today.substring(0, 7)).add(cash(data, personId, today.substring(0, 7)));
        JsonObject out = new JsonObject();
        out.addProperty("Yesterday", price(y[0].add(y[1])));
        out.addProperty("MonthTotal", price(month));
        out.addProperty("JiFeng", price(points(data, personId, today.substring(0, 7), null)));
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
            r.addProperty("JiFeng", price(points(data, personId, d.getKey(), null)));
            r.addProperty("YiFa", price(cash(data, personId, d.getKey())));
            r.addProperty("WeiFa", price(sum.subtract(cash(data, personId, d.getKey()))));
            records.add(r);
        }
        BigDecimal paid = paid(data, personId, month).add(cash(data, personId, month));
        JsonObject out = new JsonObject();
        out.addProperty("MonthTotal", price(total));
        out.addProperty("YiFa", price(paid));
        out.addProperty("WeiFa", price(total.subtract(paid)));
        out.addProperty("JiFeng", price(points(data, personId, month, null)));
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
                BigDecimal coin = number(line.get("Count")).multiply(rate(data, put, line.get("ProductID")));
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
        JsonArray jiFeng = new JsonArray();
        points(data, personId, day, jiFeng);
        out.addProperty("JiFengRecords", jiFeng.toString());
        out.addProperty("QiTaRecords", qiTa.toString());
        out.addProperty("Total", price(fact.add(other)));
        return answer(0, "OK", out);
    }

    // ---------- the report cards (报表) and the outlet home (我的指标) ----------

    /** The persons of the orgs that the person manages (RS01 PersonTypeKey 1, with the orgs under them, MS03), else the person alone. */
    private static List<String> team(ServerData data, String personId) {
        Set<String> orgs = new HashSet<>();
        for (Map<String, String> r : rows(data, "RS01_Person_Org"))
            if (personId.equalsIgnoreCase(r.get("PersonID")) && "1".equals(r.get("PersonTypeKey")) && !"1".equals(r.get("IsDelete")))
                orgs.add(String.valueOf(r.get("OrgID")).toLowerCase());
        for (int size = -1; size != orgs.size(); ) {
            size = orgs.size();
            for (Map<String, String> o : rows(data, "MS03_Organization"))
                if (orgs.contains(String.valueOf(o.get("ParentID")).toLowerCase()) && !"1".equals(o.get("IsDelete")))
                    orgs.add(String.valueOf(o.get("TID")).toLowerCase());
        }
        List<String> team = new ArrayList<>();
        for (Map<String, String> p : rows(data, "MS02_Person"))
            if (orgs.contains(String.valueOf(p.get("OrgID")).toLowerCase()) && !"1".equals(p.get("IsDelete")) && !personId.equalsIgnoreCase(p.get("TID")))
                team.add(p.get("TID"));
        return orgs.isEmpty() ? List.of(personId) : team;
    }

    /**
     * The card's figures for the persons, today and this month (China time): visits (MS140) against the
     * plans (MS19) and those with an order (MS30, MS92); orders (MS92) and those delivered (a sale note,
     * MS31, names them); sign-ins (MS16, AttendanceType 0: 05 on time, 01 late); order amounts against the
     * month's targets (records ReportForMN.Person); sale notes' receivables (MS31) and collections (MS38);
     * the balance of the customers linked to the person (RS07); stores added (MS07 AddPersonID).
     */
    private static JsonObject figures(ServerData data, String action, List<String> persons, String caller) {
        String today = LocalDate.now(ServerData.ZONE.toZoneId()).toString(), month = today.substring(0, 7);
        Set<String> who = new HashSet<>();
        persons.forEach(p -> who.add(p.toLowerCase()));
        Set<String> ordered = new HashSet<>();
        Map<String, String[]> orders = new TreeMap<>();   // order TID -> {date, amount, person}
        for (String[] t : new String[][]{{"MS30_Order", "VisitRecordID"}, {"MS92_DeliveryOrder", "VisitID"}})
            for (Map<String, String> o : live(data, t[0]))
                if (who.contains(String.valueOf(o.get("PersonID")).toLowerCase())) {
                    ordered.add(String.valueOf(o.get(t[1])).toLowerCase());
                    orders.put(o.get("TID"), new String[]{day(o.get("OrderDate")), o.get("TotalSum"), o.get("PersonID"), t[0]});
                }
        int[] visits = new int[4];   // today, month, today with an order, month with an order
        Set<String> visited = new HashSet<>();
        for (Map<String, String> w : live(data, "MS140_WorkRecord"))
            if (who.contains(String.valueOf(w.get("PersonID")).toLowerCase()) && day(w.get("StartDateTime")).startsWith(month)) {
                boolean now = day(w.get("StartDateTime")).equals(today), deal = ordered.contains(String.valueOf(w.get("TID")).toLowerCase());
                visits[0] += now ? 1 : 0;
                visits[1]++;
                visits[2] += now && deal ? 1 : 0;
                visits[3] += deal ? 1 : 0;
                visited.add((w.get("PersonID") + "|" + w.get("CustomerID") + "|" + day(w.get("StartDateTime"))).toLowerCase());
            }
        int[] plans = new int[4];   // today, today visited, month to today, month visited
        for (Map<String, String> v : live(data, "MS19_VisitPlan")) {
            String date = day(String.valueOf(v.get("VisitDate")).replace("${today}", today));
            if (!who.contains(String.valueOf(v.get("PersonID")).toLowerCase()) || !date.startsWith(month) || date.compareTo(today) > 0)
                continue;
            boolean done = visited.contains((v.get("PersonID") + "|" + v.get("CustomerID") + "|" + date).toLowerCase());
            plans[0] += date.equals(today) ? 1 : 0;
            plans[1] += date.equals(today) && done ? 1 : 0;
            plans[2]++;
            plans[3] += done ? 1 : 0;
        }
        JsonObject out = new JsonObject();
        switch (action) {
            case "Report.Manager.Visit":
                out.addProperty("TodayVisits", String.valueOf(visits[0]));
                out.addProperty("TodayVisitRate", rate(plans[1], plans[0]));
                out.addProperty("TodayDealRate", rate(visits[2], visits[0]));
                out.addProperty("MonthVisits", String.valueOf(visits[1]));
                out.addProperty("MonthVisitRate", rate(plans[3], plans[2]));
                out.addProperty("MonthDealRate", rate(visits[3], visits[1]));
                break;
            case "Report.CustomerVisits.CustomerVisitResult": {
                int added = 0;
                for (Map<String, String> c : live(data, "MS07_Customer"))
                    added += caller.equalsIgnoreCase(c.get("AddPersonID")) && day(c.get("AddDate")).equals(today) ? 1 : 0;
                out.addProperty("TodayVisits", String.valueOf(visits[0]));
                out.addProperty("MonthVisits", String.valueOf(visits[1]));
                out.addProperty("AddCustomer", String.valueOf(added));
                out.addProperty("CountCustomer", String.valueOf(customers(data, caller).size()));
                break;
            }
            case "Report.Manager.Delivery": {
                Set<String> delivered = new HashSet<>();
                for (Map<String, String> n : live(data, "MS31_SaleNote"))
                    delivered.add(String.valueOf(n.get("DeliveryOrderID")).toLowerCase());
                int[] d = new int[4];   // orders today, delivered today, orders this month, delivered this month
                for (Map.Entry<String, String[]> o : orders.entrySet())
                    if (o.getValue()[3].startsWith("MS92") && o.getValue()[0].startsWith(month)) {
                        boolean now = o.getValue()[0].equals(today), done = delivered.contains(o.getKey().toLowerCase());
                        d[0] += now ? 1 : 0;
                        d[1] += now && done ? 1 : 0;
                        d[2]++;
                        d[3] += done ? 1 : 0;
                    }
                out.addProperty("TodayOrderNum", String.valueOf(d[0]));
                out.addProperty("TodayDeliveryNum", String.valueOf(d[1]));
                out.addProperty("TodayDeliveryRate", rate(d[1], d[0]));
                out.addProperty("MonthOrderNum", String.valueOf(d[2]));
                out.addProperty("MonthDeliveryNum", String.valueOf(d[3]));
                out.addProperty("MonthDeliveryRate", rate(d[3], d[2]));
                break;
            }
            case "Report.Manager.Attendance": {
                Map<String, String> todays = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);   // person -> today's sign-in status
                Set<String> days = new HashSet<>();   // person|day signed in on time or late
                for (Map<String, String> a : live(data, "MS16_Attendance"))
                    if (who.contains(String.valueOf(a.get("PersonID")).toLowerCase()) && "0".equals(a.get("AttendanceType"))
                            && day(a.get("AttendanceDateTime")).startsWith(month)) {
                        if (day(a.get("AttendanceDateTime")).equals(today))
                            todays.putIfAbsent(a.get("PersonID"), String.valueOf(a.get("StatusKey")));
                        if (String.valueOf(a.get("StatusKey")).matches("05|01"))
                            days.add((a.get("PersonID") + "|" + day(a.get("AttendanceDateTime"))).toLowerCase());
                    }
                int normal = Collections.frequency(todays.values(), "05"), late = Collections.frequency(todays.values(), "01");
                out.addProperty("NormalCount", String.valueOf(normal));
                out.addProperty("LateCount", String.valueOf(late));
                out.addProperty("AbsenteCount", String.valueOf(persons.size() - normal - late));
                out.addProperty("TodayCount", String.valueOf(todays.size()));
                out.addProperty("TotalPerson", String.valueOf(persons.size()));
                out.addProperty("TodayAttendanceRate", rate(normal + late, persons.size()));
                out.addProperty("MonthAttendanceRate", rate(days.size(), persons.size() * Integer.parseInt(today.substring(8))));
                break;
            }
            case "ReportForMN.Person.ManagerSale":
            case "ReportForMN.Person.PersonalSale": {
                boolean manager = action.endsWith("ManagerSale");
                Map<String, BigDecimal> monthly = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);   // person -> this month's sales
                BigDecimal todaySales = BigDecimal.ZERO, target = BigDecimal.ZERO;
                for (String[] o : orders.values())
                    if (o[0].startsWith(month)) {
                        monthly.merge(o[2], number(o[1]), BigDecimal::add);
                        todaySales = todaySales.add(o[0].equals(today) ? number(o[1]) : BigDecimal.ZERO);
                    }
                BigDecimal monthSales = monthly.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
                for (JsonObject t : data.records("ReportForMN.Person"))
                    if (who.contains(ServerData.str(t, "PersonID").toLowerCase()))
                        target = target.add(number(ServerData.str(t, "TargetSale")));
                BigDecimal scale = manager ? new BigDecimal(10000) : BigDecimal.ONE;   // the team's card shows 万元
                out.addProperty("TodaySales", todaySales.divide(scale, 4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                out.addProperty("MonthSales", monthSales.divide(scale, 4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                out.addProperty("TargetSale", target.divide(scale, 4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                String percent = target.signum() == 0 ? "0.00" : price(monthSales.multiply(new BigDecimal(100)).divide(target, 4, RoundingMode.HALF_UP));
                out.addProperty("Rate", manager ? percent : percent + "%");
                if (!manager) {   // the place of the person's month among the persons of the same org
                    int ranking = 1;
                    for (String peer : team(data, orgManagerOf(data, caller)))
                        ranking += !peer.equalsIgnoreCase(caller) && sales(data, peer, month).compareTo(monthSales) > 0 ? 1 : 0;
                    out.addProperty("Ranking", String.valueOf(ranking));
                }
                break;
            }
            case "Report.Personal.CustomerBill": {
                BigDecimal receivable = BigDecimal.ZERO, collected = BigDecimal.ZERO;
                for (Map<String, String> n : live(data, "MS31_SaleNote"))
                    if (caller.equalsIgnoreCase(n.get("PersonID")) && day(n.get("SaleDate")).equals(today))
                        receivable = receivable.add(number(n.get("Receivable")));
                for (Map<String, String> c : live(data, "MS38_CustomerTradeNote"))
                    if (caller.equalsIgnoreCase(c.get("OptPersonID")) && day(c.get("OptDate")).equals(today))
                        collected = collected.add(number(c.get("TradeSum")));
                out.addProperty("Receivable", price(receivable));
                out.addProperty("TradeNote", price(collected));
                out.addProperty("Rate", receivable.signum() == 0 ? "0" : collected.divide(receivable, 4, RoundingMode.HALF_UP).toPlainString());
                break;
            }
            default: {   // Report.Personal.GetCustomerBalance: what the sale notes left to pay less the collections
                Set<String> mine = customers(data, caller);
                BigDecimal balance = BigDecimal.ZERO;
                for (Map<String, String> n : live(data, "MS31_SaleNote"))
                    if (mine.contains(String.valueOf(n.get("Customer")).toLowerCase()))
                        balance = balance.add(number(n.get("Receivable")));
                for (Map<String, String> c : live(data, "MS38_CustomerTradeNote"))
                    if (mine.contains(String.valueOf(c.get("CustomerID")).toLowerCase()))
                        balance = balance.subtract(number(c.get("TradeSum")));
                out.addProperty("Balance", price(balance));
            }
        }
        return out;
    }

    /** A person of the org above the person's that manages it, so that the org's persons are the person's peers; the person when none. */
    private static String orgManagerOf(ServerData data, String personId) {
        String org = "";
        for (Map<String, String> p : live(data, "MS02_Person"))
            if (personId.equalsIgnoreCase(p.get("TID")))
                org = String.valueOf(p.get("OrgID"));
        for (Map<String, String> r : live(data, "RS01_Person_Org"))
            if (org.equalsIgnoreCase(r.get("OrgID")) && "1".equals(r.get("PersonTypeKey")))
                return r.get("PersonID");
        for (Map<String, String> o : live(data, "MS03_Organization"))
            if (org.equalsIgnoreCase(o.get("TID")))
                for (Map<String, String> r : live(data, "RS01_Person_Org"))
                    if (String.valueOf(o.get("ParentID")).equalsIgnoreCase(r.get("OrgID")) && "1".equals(r.get("PersonTypeKey")))
                        return r.get("PersonID");
        return personId;
    }

    /** The person's order amounts (MS30, MS92) of the month. */
    private static BigDecimal sales(ServerData data, String personId, String month) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String table : new String[]{"MS30_Order", "MS92_DeliveryOrder"})
            for (Map<String, String> o : live(data, table))
                if (personId.equalsIgnoreCase(o.get("PersonID")) && day(o.get("OrderDate")).startsWith(month))
                    sum = sum.add(number(o.get("TotalSum")));
        return sum;
    }

    /** The live stores linked to the person's account (RS07). */
    private static Set<String> customers(ServerData data, String personId) {
        String account = "";
        for (Map<String, String> p : live(data, "MS02_Person"))
            if (personId.equalsIgnoreCase(p.get("TID")))
                account = String.valueOf(p.get("AccountID"));
        Set<String> out = new HashSet<>();
        for (Map<String, String> r : live(data, "RS07_Customer_User"))
            if (account.equalsIgnoreCase(r.get("AccountID")))
                out.add(String.valueOf(r.get("CustomerID")).toLowerCase());
        return out;
    }

    private static String rate(int part, int whole) {
        return whole == 0 ? "0" : new BigDecimal(part).divide(new BigDecimal(whole), 4, RoundingMode.HALF_UP).toPlainString();
    }

    private static List<Map<String, String>> live(ServerData data, String table) {
        List<Map<String, String>> out = rows(data, table);
        out.removeIf(r -> "1".equals(r.get("IsDelete")));
        return out;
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

    /**
     * The points (积分) of the person's reports of the day or month (a prefix of yyyy-MM-dd): their fee lines
     * (TS121), each added or taken off as its type (MS284 Key) says (Operation 1 or -1); each line also
     * goes to the records, when given, as {Name, Direction, Coin}.
     */
    private static BigDecimal points(ServerData data, String personId, String when, JsonArray records) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> line : feeLines(data, personId, when)) {
            BigDecimal coin = number(line.get("Coin"));
            sum = sum.add(coin.multiply(new BigDecimal(line.get("Direction"))));
            if (records != null) {
                JsonObject r = new JsonObject();
                r.addProperty("Name", line.get("Name"));
                r.addProperty("Direction", Integer.parseInt(line.get("Direction")));
                r.addProperty("Coin", price(coin));
                records.add(r);
            }
        }
        return sum;
    }

    /** What was paid out in cash on the day or in the month: the cash other incomes (MS298 IsCash 1) and the cash fee lines of the reports. */
    private static BigDecimal cash(ServerData data, String personId, String when) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> income : rows(data, "MS298_OtherIncomePut"))
            if (counts(income, "PersonID", personId) && day(income.get("PutDate")).startsWith(when) && "1".equals(income.get("IsCash")))
                sum = sum.add(number(income.get("Coin")));
        for (Map<String, String> line : feeLines(data, personId, when))
            if ("1".equals(line.get("IsCash")))
                sum = sum.add(number(line.get("Coin")).multiply(new BigDecimal(line.get("Direction"))));
        return sum;
    }

    /** The live fee lines (TS121) of the person's reports of the day or month, with their type's Name and Direction (MS284). */
    private static List<Map<String, String>> feeLines(ServerData data, String personId, String when) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> put : rows(data, "MS214_SalePut")) {
            if (!counts(put, "PutPersonID", personId) || !day(put.get("PutDate")).startsWith(when))
                continue;
            for (Map<String, String> line : rows(data, "TS121_SalePutFeeDetail", Map.of("MS214ID", put.get("TID")))) {
                if ("1".equals(line.get("IsDelete")))
                    continue;
                line.put("Name", "");
                line.put("Direction", "1");
                for (Map<String, String> type : rows(data, "MS284_SalePutFeeType", Map.of("Key", String.valueOf(line.get("SalePutFeeTypeKey")))))
                    if (!"1".equals(type.get("IsDelete"))) {
                        line.put("Name", type.get("Name"));
                        line.put("Direction", "-1".equals(type.get("Operation")) ? "-1" : "1");
                    }
                out.add(line);
            }
        }
        return out;
    }

    /**
     * The rate of a report's line: a daily coin report (日销上报: every line a product of the day-coin rule
     * that the person owns, RS115 → MS281 → TS117) earns the rule's rate, any other report its
     * organisation's sales-report rate (MS211).
     */
    private static BigDecimal rate(ServerData data, Map<String, String> put, String productId) {
        Map<String, BigDecimal> dayRates = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map<String, String> owner : rows(data, "RS115_DayCoinRules_Ower", Map.of("OwerID", String.valueOf(put.get("PutPersonID")))))
            for (Map<String, String> rule : rows(data, "MS281_DayCoinRules", Map.of("TID", String.valueOf(owner.get("DayCoinRulesID")))))
                if (!"1".equals(owner.get("IsDelete")) && !"1".equals(rule.get("IsDelete")))
                    for (Map<String, String> config : rows(data, "TS117_DayCoinConfig", Map.of("MS281ID", rule.get("TID"))))
                        if (!"1".equals(config.get("IsDelete")))
                            dayRates.put(config.get("ProductID"), number(config.get("Rate")));
        boolean dayReport = !dayRates.isEmpty();
        for (Map<String, String> line : rows(data, "TS87_SalePutProduct", Map.of("SalePutID", put.get("TID"))))
            dayReport &= "1".equals(line.get("IsDelete")) || dayRates.containsKey(String.valueOf(line.get("ProductID")));
        return dayReport ? dayRates.get(productId) : rate(data, put.get("OrgID"), productId);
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
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static List<Map<String, String>> rows(ServerData data, String table) {
        return rows(data, table, Map.of());
    }

    /** The table's rows that match the filter (ServerData.rows), each as column -> value (the columns it holds). */
    private static List<Map<String, String>> rows(ServerData data, String table, Map<String, String> filter) {
        List<Map<String, String>> out = new ArrayList<>();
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
        List<Map<String, String>> found = rows(data, table, Map.of("TID", id));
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
