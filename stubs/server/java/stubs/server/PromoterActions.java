/*
 * Stand-in back-end server (not the real back end): the promoters' week schedules (排班计划, plan headers
 * "MS301" kept as records of AttendanceManage.PromotionPlan, each with its Items: day, store, shift) and
 * their approval. Save keeps a sent week pending ("0"), or changes the plan it edits ("3" once it was
 * decided); PlanAudit passes ("1") or rejects ("2") a pending plan, and a passed one becomes the person's
 * synced plans (MS207_PromotionPlan rows, which the promoter's sign-in reads), replacing those of its days.
 * The lists, the detail and the calendar answer from the plans held. Seeded records may name their dates
 * as ${today}, ${today+N} or ${monday+N} (this week's Monday in the app's time zone, plus N days).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PromoterActions {
    private static final String PLANS = "AttendanceManage.PromotionPlan";
    private static final Pattern DAY = Pattern.compile("\\$\\{(today|monday)(?:\\+(\\d+))?}");

    private PromoterActions() {
    }

    /** The response to a schedule action, or null when the action is not one of these. */
    static JsonObject call(ServerData data, String action, JsonObject params, JsonObject envelope) {
        if (!action.startsWith(PLANS + "."))
            return null;
        synchronized (data) {
            List<JsonObject> plans = data.records(PLANS);
            for (JsonObject plan : plans)
                resolveDays(plan);
            switch (action.substring(PLANS.length() + 1)) {
                case "Save":
                    return save(data, plans, params, envelope);
                case "PlanAudit":
                    return audit(data, plans, params, envelope);
                case "PromotionPlanListApplyer":
                    return answer(list(plans, params, ServerData.str(envelope, "PersonID"), data));
                case "PromotionPlanList":
                    return answer(list(plans, params, null, data));
                case "PromotionPlanDetails":
                    return detail(data, plan(plans, ServerData.str(params, "Ms301Tid")));
                case "Calendar":
                    return answer(calendar(data, plans, params, ServerData.str(envelope, "PersonID")));
                default:
                    return null;
            }
        }
    }

    /** Keeps the sent week as a new pending plan, or as the new days of the plan it edits. */
    private static JsonObject save(ServerData data, List<JsonObject> plans, JsonObject params, JsonObject envelope) {
        JsonArray sent = params.has("NeedSavedList") && params.get("NeedSavedList").isJsonArray() ? params.getAsJsonArray("NeedSavedList") : new JsonArray();
        if (sent.size() == 0)
            return WebApi.error(1, "排班计划没有内容");
        Map<String, JsonObject> byDayAndStore = new LinkedHashMap<>();   // a store once a day (the app may send it twice)
        String first = null, last = null;
        for (JsonElement e : sent) {
            JsonObject s = e.getAsJsonObject(), item = new JsonObject();
            String day = day(ServerData.str(s, "PlanDate"));
            item.addProperty("PlanDate", day);
            item.addProperty("CustomerID", ServerData.str(s, "CustomerID"));
            item.addProperty("PromotionFlightID", ServerData.str(s, "PromotionFlightID"));
            byDayAndStore.put(day + ServerData.str(s, "CustomerID"), item);
            first = first == null || day.compareTo(first) < 0 ? day : first;
            last = last == null || day.compareTo(last) > 0 ? day : last;
        }
        JsonArray items = new JsonArray();
        byDayAndStore.values().forEach(items::add);
        String edited = ServerData.str(params, "EditMs301Tid");
        JsonObject plan = edited.isEmpty() ? null : plan(plans, edited);
        if (!edited.isEmpty() && plan == null)
            return WebApi.error(1, "没有这个排班计划");
        if (plan == null) {
            plan = new JsonObject();
            plan.addProperty("TID", UUID.randomUUID().toString());
            plan.addProperty("ApprovalStatus", "0");
            plans.add(plan);
        } else if ("1".equals(ServerData.str(plan, "ApprovalStatus")) || "2".equals(ServerData.str(plan, "ApprovalStatus"))) {
            plan.addProperty("ApprovalStatus", "3");
        }
        String personId = ServerData.str(envelope, "PersonID");
        plan.addProperty("AccountID", ServerData.str(envelope, "AccountID"));
        plan.addProperty("PersonID", personId);
        plan.addProperty("PersonName", personField(data, personId, "PersonName"));
        plan.addProperty("ApplyDateTime", ServerData.now());
        plan.addProperty("PlanStartDate", first);
        plan.addProperty("PlanEndDate", last);
        plan.add("Items", items);
        return answer(new JsonObject());
    }

    /** Passes or rejects a pending plan; a passed plan's days become the person's synced plans. */
    private static JsonObject audit(ServerData data, List<JsonObject> plans, JsonObject params, JsonObject envelope) {
        JsonObject plan = plan(plans, ServerData.str(params, "Ms301Tid"));
        if (plan == null)
            return WebApi.error(1, "没有这个排班计划");
        String status = ServerData.str(params, "ApprovalStatus");
        if (!"0".equals(ServerData.str(plan, "ApprovalStatus")) && !"3".equals(ServerData.str(plan, "ApprovalStatus")))
            return WebApi.error(1, "该排班计划已审核");
        if (!"1".equals(status) && !"2".equals(status))
            return WebApi.error(1, "审核状态不对");
        plan.addProperty("ApprovalStatus", status);
        plan.addProperty("ApprovalRemark", ServerData.str(params, "ApprovalRemark"));
        plan.addProperty("ApprovalPersonID", ServerData.str(params, "ApprovalPersonID"));
        plan.addProperty("ApprovalPersonName", ServerData.str(params, "ApprovalPersonName"));
        plan.addProperty("ApprovalDateTime", ServerData.now());
        if ("1".equals(status)) {
            String personId = ServerData.str(plan, "PersonID");
            Set<String> days = new LinkedHashSet<>();
            for (JsonElement e : plan.getAsJsonArray("Items"))
                days.add(ServerData.str(e.getAsJsonObject(), "PlanDate"));
            for (JsonObject old : data.liveRows("MS207_PromotionPlan", Map.of("PersonID", personId)))
                if (days.contains(day(ServerData.str(old, "PlanDate")))) {
                    Map<String, String> gone = ServerData.toStrings(old);
                    gone.put("IsDelete", "1");
                    data.putRow("MS207_PromotionPlan", gone);
                }
            for (JsonElement e : plan.getAsJsonArray("Items")) {
                JsonObject item = e.getAsJsonObject();
                Map<String, String> row = new LinkedHashMap<>();
                row.put("TID", UUID.randomUUID().toString());
                row.put("PersonID", personId);
                row.put("CustomerID", ServerData.str(item, "CustomerID"));
                row.put("PromotionFlightID", ServerData.str(item, "PromotionFlightID"));
                row.put("PlanDate", ServerData.str(item, "PlanDate") + " 00:00:00 000");   // the app's date-time form
                row.put("IsDelete", "0");
                data.putRow("MS207_PromotionPlan", row);
            }
        }
        return answer(new JsonObject());
    }

    /**
     * The plans of the person (applicant's list) or, for the approver, those of the status ("0,3" = either),
     * applied within BeginDate..EndDate, of the organisation (and those under it) and the person name; newest
     * first; a page of PageSize (0 = all on the first page).
     */
    private static JsonObject list(List<JsonObject> plans, JsonObject params, String personId, ServerData data) {
        List<String> statuses = new ArrayList<>();
        for (String s : ServerData.str(params, "ApprovalStatus").split(","))
            if (!s.trim().isEmpty())
                statuses.add(s.trim());
        String begin = ServerData.str(params, "BeginDate"), end = ServerData.str(params, "EndDate");
        String name = ServerData.str(params, "PersonName"), org = ServerData.str(params, "OrgID");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject plan : plans) {
            String applied = day(ServerData.str(plan, "ApplyDateTime"));
            if (personId != null ? !personId.equalsIgnoreCase(ServerData.str(plan, "PersonID"))
                    : !statuses.isEmpty() && !statuses.contains(ServerData.str(plan, "ApprovalStatus"))
                    || !begin.isEmpty() && applied.compareTo(day(begin)) < 0 || !end.isEmpty() && applied.compareTo(day(end)) > 0
                    || !ServerData.str(plan, "PersonName").contains(name)
                    || !org.isEmpty() && !under(data, personField(data, ServerData.str(plan, "PersonID"), "OrgID"), org))
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("ms301Tid", ServerData.str(plan, "TID"));
            for (String k : new String[]{"PersonName", "ApplyDateTime", "ApprovalDateTime", "ApprovalPersonName", "ApprovalStatus", "PlanStartDate", "PlanEndDate"})
                row.addProperty(k, ServerData.str(plan, k));
            found.add(row);
        }
        found.sort((a, b) -> personId != null ? ServerData.str(b, "PlanStartDate").compareTo(ServerData.str(a, "PlanStartDate"))
                : ServerData.str(b, "ApplyDateTime").compareTo(ServerData.str(a, "ApplyDateTime")));
        int size = (int) number(ServerData.str(params, "PageSize")), index = Math.max(1, (int) number(ServerData.str(params, "PageIndex")));
        JsonArray page = new JsonArray();
        for (int i = size > 0 ? (index - 1) * size : (index == 1 ? 0 : found.size()); i < found.size() && (size <= 0 || i < index * size); i++)
            page.add(found.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("Total", found.size());
        out.add("listData", page);
        return out;
    }

    /** The plan's days with their store and shift names, and its header. */
    private static JsonObject detail(ServerData data, JsonObject plan) {
        if (plan == null)
            return WebApi.error(1, "没有这个排班计划");
        JsonArray items = new JsonArray();
        for (JsonElement e : plan.getAsJsonArray("Items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("CustomerName", name(data, "MS07_Customer", ServerData.str(item, "CustomerID"), "CustomerName"));
            item.addProperty("FlightDesc", name(data, "MS208_PromotionFlight", ServerData.str(item, "PromotionFlightID"), "FlightDesc"));
            items.add(item);
        }
        JsonObject header = new JsonObject();
        for (String k : new String[]{"PlanStartDate", "ApprovalRemark", "PersonName", "ApplyDateTime", "ApprovalPersonName", "ApprovalDateTime", "ApprovalStatus"})
            header.addProperty(k, ServerData.str(plan, k));
        JsonObject out = new JsonObject();
        out.add("listData", items);
        out.add("Ms301Data", header);
        return answer(out);
    }

    /** The caller's planned days of the month (plans not rejected): each day with its shifts. */
    private static JsonObject calendar(ServerData data, List<JsonObject> plans, JsonObject params, String personId) {
        String month = String.format("%04d-%02d", (int) number(ServerData.str(params, "Year")), (int) number(ServerData.str(params, "Month")));
        Map<String, Set<String>> days = new TreeMap<>();
        for (JsonObject plan : plans)
            if (personId.equalsIgnoreCase(ServerData.str(plan, "PersonID")) && !"2".equals(ServerData.str(plan, "ApprovalStatus")))
                for (JsonElement e : plan.getAsJsonArray("Items")) {
                    String day = ServerData.str(e.getAsJsonObject(), "PlanDate");
                    if (day.startsWith(month))
                        days.computeIfAbsent(day, k -> new LinkedHashSet<>())
                                .add(name(data, "MS208_PromotionFlight", ServerData.str(e.getAsJsonObject(), "PromotionFlightID"), "FlightDesc"));
                }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Set<String>> d : days.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("date", d.getKey());
            o.addProperty("info", String.join("/", d.getValue()));
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("listData", list);
        return out;
    }

    // ---------- helpers ----------

    private static JsonObject plan(List<JsonObject> plans, String id) {
        for (JsonObject plan : plans)
            if (!id.isEmpty() && id.equalsIgnoreCase(ServerData.str(plan, "TID")))
                return plan;
        return null;
    }

    /** The date part (yyyy-MM-dd) of a date or date-time. */
    private static String day(String text) {
        return text.length() > 10 ? text.substring(0, 10) : text;
    }

    private static String personField(ServerData data, String personId, String field) {
        return name(data, "MS02_Person", personId, field);
    }

    private static String name(ServerData data, String table, String id, String field) {
        List<JsonObject> rows = data.rows(table, Map.of("TID", id));
        return rows.isEmpty() ? "" : ServerData.str(rows.get(0), field);
    }

    /** Whether the organisation is the given one or under it (MS03_Organization.ParentID). */
    private static boolean under(ServerData data, String orgId, String top) {
        for (int hops = 0; !orgId.isEmpty() && hops < 20; hops++) {
            if (orgId.equalsIgnoreCase(top))
                return true;
            orgId = name(data, "MS03_Organization", orgId, "ParentID");
        }
        return false;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A seeded plan's ${today+N} / ${monday+N} dates, once, as dates of the app's time zone. */
    private static void resolveDays(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject())
                resolveDays(v.getAsJsonObject());
            else if (v.isJsonArray())
                for (JsonElement each : v.getAsJsonArray()) {
                    if (each.isJsonObject())
                        resolveDays(each.getAsJsonObject());
                }
            else if (v.isJsonPrimitive() && v.getAsString().contains("${")) {
                LocalDate today = LocalDate.now(ServerData.ZONE.toZoneId());
                Matcher m = DAY.matcher(v.getAsString());
                StringBuilder out = new StringBuilder();
                while (m.find()) {
                    LocalDate base = m.group(1).equals("today") ? today : today.with(DayOfWeek.MONDAY);
                    m.appendReplacement(out, base.plusDays(m.group(2) == null ? 0 : Long.parseLong(m.group(2))).toString());
                }
                m.appendTail(out);
                e.setValue(new JsonPrimitive(out.toString()));
            }
        }
    }

    private static JsonObject answer(JsonObject data) {
        JsonObject res = new JsonObject();
        res.addProperty("ResultCode", 0);
        res.addProperty("Message", "OK");
        res.add("Data", data);
        return res;
    }
}
