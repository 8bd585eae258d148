/*
 * Stand-in back-end server: the web API, POST {apiUrl}?type=Product&action=Area.Module.Method with the
 * envelope {DomainID, AccountID, PersonID, Parameters} -> {ResultCode, Message, Data}. A generic store:
 * actions that save, apply, create, modify, cancel, confirm, audit... keep or change a record of their
 * collection (Area.Module, or the "collection" that data/actions.json names); every other action answers
 * from the stored and seeded records of its collection, filtered by its parameters, in the Data shape
 * that data/actions.json gives (fields that hold a table travel as JSON text, as the app parses them).
 * An action that data/actions.json doesn't know is answered with an error. An action whose entry has a
 * "check" (parameter -> record field) passes only when stored records (or the rows of the synced "table"
 * it names) hold the values it was sent (a password, a phone, the customers to approve); it then answers
 * from, or writes to, those records, else
 * it answers its "errorCode" (1 when none is given) with its "error" message.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

final class WebApi {

    /** Methods (the last part of the action name) that store or change records. */
    private static final Pattern WRITE = Pattern.compile("(?i)^(Save|Apply|Create.*|NewCreate.*|Modify|Update|Cancel|SetPassword"
            + "|ApprovalOrder|InvalidVisit|RedDocument|CustomerBalanceBill"
            + "|SaveRoute|GetRouteAudit|.*TakeOver|Bind.*|.*Audit|.*Confirm|.*Del|.*Sign|.*Apply|.*Save|.*Finish|.*Picture|.*Opt"
            + "|.*Cancel|CreateDelivered|CreateReportStock)$");
    private static final Pattern DELETE = Pattern.compile("(?i).*Del$");
    /** Parameters that page, range or locate a query rather than match a field. */
    private static final Pattern NOT_A_FILTER = Pattern.compile("(?i)^(PageIndex|PageSize|Page|Row|Rows|Version|APIVersion|Term"
            + "|.*Begin.*|.*End.*|.*Start.*|.*Date.*|.*Time.*|Year|Month|Distance.*|Latitude|Longitude|Lat|Lng|LNG|LAT|Accuracy"
            + "|IsNeed.*|Need.*|IsOnlyPlan|From|ShowType|PromotionOnly|RptType|WorkTemplateID|PersonAccountId)$");
    private static final Pattern TABLE_CODE = Pattern.compile("^[A-Z]{2,3}\\d+[A-Za-z]?$");

    /** The envelope of the call being answered (who calls). */
    private static final ThreadLocal<JsonObject> CALLER = ThreadLocal.withInitial(JsonObject::new);
    /** http://host:port of this server as the caller addressed it (for the page URLs an answer carries). */
    private static final ThreadLocal<String> BASE = ThreadLocal.withInitial(() -> "");

    private final ServerData data;
    private final VanSalesActions vanSales;
    private final CustomerActions customers;

    WebApi(ServerData data) {
        this.data = data;
        this.vanSales = new VanSalesActions(data);
        this.customers = new CustomerActions(data);
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        JsonObject body = StandInServer.readJson(ex);
        BASE.set(StandInServer.baseUrl(ex));
        StandInServer.sendJson(ex, call(q.getOrDefault("action", ""), body));
    }

    static String base() {
        return BASE.get();
    }

    /** Runs one action on the envelope it was sent and returns the response envelope. */
    JsonObject call(String action, JsonObject envelope) {
        JsonObject res = new JsonObject();
        if (action.isEmpty()) {
            res.addProperty("ResultCode", 400);
            res.addProperty("Message", "缺少 action 参数");
            res.add("Data", new JsonObject());
            return res;
        }
        JsonObject params = parameters(envelope);
        CALLER.set(envelope);
        synchronized (data) {
            JsonObject own = ReportActions.call(data, action, params, envelope);   // area actions that compute their answer
            if (own == null)
                own = PurchaseActions.call(data, action, params, envelope);
            if (own == null)
                own = AccountEntryActions.call(data, action, params, envelope);
            if (own == null)
                own = FeeActions.call(data, action, params, envelope);
            if (own == null)
                own = SendRewardActions.call(data, action, params, envelope);
            if (own == null)
                own = AiRecognitionApi.call(data, action, params, envelope);
            if (own == null)
                own = PromoterActions.call(data, action, params, envelope);
            if (own == null)
                own = CustomerArrearsActions.call(data, action, params, envelope);
            if (own == null)
                own = AccountApi.payCode(data, action, params);
            if (own != null)
                return own;
        }
        JsonObject spec = spec(action);
        if (spec == null)
            return error(404, "没有这个接口: " + action);
        String collection = spec.has("collection") ? spec.get("collection").getAsString() : collectionOf(action);
        String method = action.substring(action.lastIndexOf('.') + 1);
        Shape shape = Shape.parse(spec.has("shape") ? spec.get("shape").getAsString() : null);
        List<JsonObject> found;
        synchronized (data) {
            List<JsonObject> checked = null;
            if (spec.has("check")) {
                checked = checked(checkedAgainst(spec, collection), spec.getAsJsonObject("check"), params, envelope);
                if (checked.isEmpty())
                    return error(spec.has("errorCode") ? spec.get("errorCode").getAsInt() : 1,
                            spec.has("error") ? spec.get("error").getAsString() : "没有找到对应的记录");
            }
            JsonObject refusal = customers.refused(action, params);   // a leave request unknown or decided already
            if (refusal != null)
                return refusal;
            JsonElement own = customers.call(action, params, envelope);   // customers, daily work (CustomerActions)
            if (own == null)
                own = CustomerBalanceActions.call(data, action, params);
            if (own != null) {
                res.addProperty("ResultCode", 0);
                res.addProperty("Message", "OK");
                res.add("Data", own);
                return res;
            }
            JsonObject refused = vanSales.before(action, params, envelope);   // van sales, delivery tasks, routes
            if (refused != null)
                return refused;
            if (WRITE.matcher(method).matches())
                found = write(collection, method, params, envelope, checked == null ? null : checked.get(0));
            else
                found = checked != null ? checked : query(collection, params);
            JsonElement dataOut = build(shape, found, params, collection, true);
            res.addProperty("ResultCode", 0);
            res.addProperty("Message", "OK");
            res.add("Data", dataOut == null || dataOut.isJsonNull() ? new JsonObject() : dataOut);
            vanSales.after(action, params, envelope, res);
        }
        return res;
    }

    /** The action's entry in data/actions.json, or null when the server doesn't know the action. */
    private JsonObject spec(String action) {
        JsonElement e = data.actions().get(action);
        if (e == null)
            for (Map.Entry<String, JsonElement> each : data.actions().entrySet())
                if (each.getKey().equalsIgnoreCase(action))
                    e = each.getValue();
        return e != null && e.isJsonObject() && !action.startsWith("_") ? e.getAsJsonObject() : null;
    }

    /** What a check reads: the rows of the synced table that the action's entry names ("table"), else the records of its collection. */
    private List<JsonObject> checkedAgainst(JsonObject spec, String collection) {
        if (!spec.has("table"))
            return data.records(collection);
        List<JsonObject> rows = new ArrayList<>();
        ServerData.Table table = data.findTableByCode(spec.get("table").getAsString());
        if (table != null)
            for (JsonElement row : data.rowsAsJson(table, new LinkedHashMap<>()))
                rows.add(row.getAsJsonObject());
        return rows;
    }

    static JsonObject error(int code, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("ResultCode", code);
        res.addProperty("Message", message);
        res.add("Data", new JsonObject());
        return res;
    }

    private static String collectionOf(String action) {
        int last = action.lastIndexOf('.');
        return last > 0 ? action.substring(0, last) : action;
    }

    /** The action's parameters: "Parameters", or the typed body itself without the envelope keys. */
    static JsonObject parameters(JsonObject envelope) {
        JsonElement p = envelope.get("Parameters");
        if (p != null && p.isJsonObject())
            return p.getAsJsonObject();
        if (p != null && p.isJsonPrimitive()) {
            JsonObject parsed = StandInServer.parseObject(p.getAsString());
            if (parsed.size() > 0)
                return parsed;
        }
        JsonObject copy = envelope.deepCopy();
        for (String k : new String[]{"Parameters", "DomainID", "AccountID", "PersonID", "OtherDomainID", "Token", "Locale"})
            copy.remove(k);
        return copy;
    }

    // ---------- store ----------

    /** Keeps or changes a record of the collection: the checked record when there is one, else the one the ids name, else a new one. */
    private List<JsonObject> write(String collection, String method, JsonObject params, JsonObject envelope, JsonObject checked) {
        List<JsonObject> records = data.records(collection);
        String ownID = collection.substring(collection.lastIndexOf('.') + 1) + "ID";
        // a new record (Create..., Apply) is found again only by its own id, not by the ids it refers to
        boolean creates = method.matches("(?i)(New)?Create.*|Apply");
        JsonObject target = checked;
        for (Map.Entry<String, JsonElement> p : params.entrySet()) {
            if (target != null)
                break;
            if (!p.getKey().matches("(?i).*(ID|Tid)$") || !p.getValue().isJsonPrimitive() || p.getValue().getAsString().isEmpty()
                    || creates && !p.getKey().matches("(?i)TID|ID|" + ownID))
                continue;
            target = findById(records, p.getKey(), p.getValue().getAsString());
            if (target != null)
                break;
        }
        if (target != null && DELETE.matcher(method).matches()) {
            records.remove(target);
            return new ArrayList<>(List.of(target));
        }
        String now = ServerData.now();
        if (target == null) {
            target = new JsonObject();
            String id = UUID.randomUUID().toString();
            for (Map.Entry<String, JsonElement> p : params.entrySet())
                if (p.getKey().matches("(?i)(TID|ID)") && p.getValue().isJsonPrimitive() && !p.getValue().getAsString().isEmpty())
                    id = p.getValue().getAsString();
            target.addProperty("TID", id);
            target.addProperty(ownID, id);
            target.addProperty("DomainID", ServerData.str(envelope, "DomainID"));
            target.addProperty("AccountID", ServerData.str(envelope, "AccountID"));
            target.addProperty("PersonID", ServerData.str(envelope, "PersonID"));
            target.addProperty("ApplyDateTime", now);
            target.addProperty("MakerDateTime", now);
            records.add(target);
        }
        for (Map.Entry<String, JsonElement> p : params.entrySet()) {
            JsonElement v = p.getValue();
            // JSON text in a string parameter (a list the app serialised itself) is kept as JSON
            if (v.isJsonPrimitive() && v.getAsString().trim().matches("(?s)^[\\[{].*")) {
                JsonObject probe = StandInServer.parseObject("{\"v\":" + v.getAsString() + "}");
                if (probe.has("v"))
                    v = probe.get("v");
            }
            target.add(p.getKey(), v);
        }
        target.addProperty("LastAction", method);
        target.addProperty("LastUpdateTime", now);
        if (method.matches("(?i).*Cancel"))
            target.addProperty("IsCancel", "1");
        return new ArrayList<>(List.of(target));
    }

    private static JsonObject findById(List<JsonObject> records, String key, String value) {
        for (JsonObject r : records) {
            String own = ServerData.str(r, key);
            if (own.isEmpty())
                own = ServerData.str(r, "TID");
            if (own.equalsIgnoreCase(value) || ServerData.str(r, "TID").equalsIgnoreCase(value) || ServerData.str(r, "ID").equalsIgnoreCase(value))
                return r;
        }
        return null;
    }

    private List<JsonObject> query(String collection, JsonObject params) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : data.records(collection))
            if (matches(r, params))
                out.add(r);
        return out;
    }

    /**
     * The stored records that a check names: each maps a parameter (or, when the parameters lack it, the
     * caller's envelope value, e.g. PersonID) to the record field that must hold the same value. A list
     * value (a JSON array, or its text) names one record per element. Empty when any value is missing
     * or no stored record holds it.
     */
    private static List<JsonObject> checked(List<JsonObject> records, JsonObject check, JsonObject params, JsonObject envelope) {
        Map<String, List<String>> wanted = new LinkedHashMap<>();
        int count = 1;
        for (Map.Entry<String, JsonElement> c : check.entrySet()) {
            JsonElement v = get(params, c.getKey());
            if (v == null || v.isJsonNull())
                v = get(envelope, c.getKey());
            if (v != null && v.isJsonPrimitive() && v.getAsString().trim().startsWith("["))
                v = StandInServer.parseObject("{\"v\":" + v.getAsString() + "}").get("v");
            List<String> values = new ArrayList<>();
            if (v != null && v.isJsonArray())
                for (JsonElement e : v.getAsJsonArray())
                    values.add(e.isJsonPrimitive() ? e.getAsString() : "");
            else if (v != null && v.isJsonPrimitive())
                values.add(v.getAsString());
            if (values.isEmpty() || values.contains(""))
                return new ArrayList<>();
            wanted.put(c.getValue().getAsString(), values);
            count = Math.max(count, values.size());
        }
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JsonObject match = null;
            for (JsonObject r : records) {
                boolean all = true;
                for (Map.Entry<String, List<String>> w : wanted.entrySet())
                    all &= ServerData.str(r, w.getKey()).equals(w.getValue().get(Math.min(i, w.getValue().size() - 1)));
                if (all) {
                    match = r;
                    break;
                }
            }
            if (match == null)
                return new ArrayList<>();
            out.add(match);
        }
        return out;
    }

    private static boolean matches(JsonObject record, JsonObject params) {
        for (Map.Entry<String, JsonElement> p : params.entrySet()) {
            if (NOT_A_FILTER.matcher(p.getKey()).matches() || !p.getValue().isJsonPrimitive())
                continue;
            String want = p.getValue().getAsString().trim();
            String key = p.getKey().equalsIgnoreCase("ID") && !has(record, "ID") ? "TID" : p.getKey();
            if (!has(record, key) && has(record, key + "Key"))   // Status against the record's StatusKey
                key += "Key";
            if (want.isEmpty() || !has(record, key))
                continue;
            String own = ServerData.str(record, key);
            boolean ok = p.getKey().toLowerCase(Locale.ROOT).endsWith("name") ? own.contains(want)
                    : p.getKey().toLowerCase(Locale.ROOT).endsWith("ids") ? want.toLowerCase().contains(own.toLowerCase())
                    : own.equalsIgnoreCase(want);
            if (!ok)
                return false;
        }
        return true;
    }

    private static boolean has(JsonObject o, String key) {
        for (String k : o.keySet())
            if (k.equalsIgnoreCase(key))
                return true;
        return false;
    }

    private static JsonElement get(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(key))
                return e.getValue();
        return null;
    }

    // ---------- Data in the action's shape ----------

    private JsonElement build(Shape shape, List<JsonObject> records, JsonObject params, String collection, boolean top) {
        switch (shape.kind) {
            case LIST:
                return list(shape.element, page(records, params), params, collection);
            case MAP:
                return records.isEmpty() ? new JsonObject() : records.get(0).deepCopy();
            case OBJECT:
                if (shape.open)
                    return records.isEmpty() ? new JsonObject() : records.get(0).deepCopy();
                return object(shape, records, params, collection);
            default:
                return records.isEmpty() ? JsonNull.INSTANCE : records.get(0).deepCopy();
        }
    }

    private JsonObject object(Shape shape, List<JsonObject> records, JsonObject params, String collection) {
        JsonObject out = new JsonObject();
        JsonObject first = records.isEmpty() ? null : records.get(0);
        boolean mainListUsed = false;
        for (Map.Entry<String, Shape> f : shape.fields.entrySet()) {
            String name = f.getKey();
            Shape type = f.getValue();
            JsonElement own = first == null ? null : get(first, name);
            JsonElement value;
            switch (type.kind) {
                case LIST:
                    if (own != null && own.isJsonArray())
                        value = list(type.element, toObjects(own.getAsJsonArray()), params, collection);
                    else if (data.hasRecords(collection + "." + name))
                        value = list(type.element, page(filter(data.records(collection + "." + name), params), params), params, collection);
                    else if (!mainListUsed) {
                        mainListUsed = true;
                        value = list(type.element, page(records, params), params, collection);
                    } else
                        value = new JsonArray();
                    break;
                case MAP:
                    value = own != null && own.isJsonObject() ? own : first != null ? flat(first) : new JsonObject();
                    break;
                case OBJECT:
                    if (own != null && own.isJsonObject())
                        value = build(type, List.of(own.getAsJsonObject()), params, collection, false);
                    else if (type.open)
                        value = first == null ? new JsonObject() : first.deepCopy();
                    else
                        value = object(type, records, params, collection);
                    break;
                case NUMBER:
                    value = number(name, own, records, params);
                    break;
                case BOOLEAN:
                    value = new JsonPrimitive(own != null && own.isJsonPrimitive() && (own.getAsString().equals("1") || own.getAsString().equalsIgnoreCase("true")));
                    break;
                case STRING:
                    value = string(name, own, first, records, params, collection);
                    break;
                default:
                    value = own == null ? new JsonPrimitive("") : own;
            }
            out.add(name, value);
        }
        return out;
    }

    private JsonArray list(Shape element, List<JsonObject> records, JsonObject params, String collection) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records) {
            if (element == null || element.kind != Shape.Kind.OBJECT || element.open)
                out.add(element != null && element.kind == Shape.Kind.MAP ? flat(r) : r.deepCopy());
            else {
                JsonObject item = object(element, List.of(r), params, collection);
                for (Map.Entry<String, JsonElement> e : r.entrySet())
                    if (!has(item, e.getKey()))
                        item.add(e.getKey(), e.getValue());
                out.add(item);
            }
        }
        return out;
    }

    private JsonElement number(String name, JsonElement own, List<JsonObject> records, JsonObject params) {
        if (own != null && own.isJsonPrimitive()) {
            try {
                return new JsonPrimitive(new BigDecimal(own.getAsString().trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        if (name.matches("(?i)PageIndex|PageSize") && params.has(name))
            return params.get(name);
        if (name.matches("(?i)Total|TotalCount|Count|.*Count"))
            return new JsonPrimitive(records.size());
        return new JsonPrimitive(0);
    }

    /** A String field: a table (JSON text of rows) when the name is one, else the record's value. */
    private JsonElement string(String name, JsonElement own, JsonObject first, List<JsonObject> records, JsonObject params, String collection) {
        JsonElement lines = own == null && first != null && name.endsWith("s") ? get(first, name.substring(0, name.length() - 1)) : null;
        if (lines != null && lines.isJsonArray())
            own = lines;  // the lines sent as XDetail, read as XDetails
        if (own != null && !own.isJsonNull())
            return new JsonPrimitive(own.isJsonPrimitive() ? own.getAsString() : own.toString());
        String table = tableFor(name);
        boolean one = table != null && table.endsWith(":one");
        if (one)
            table = table.substring(0, table.length() - 4);
        if (table != null && data.findTableByCode(table) != null) {
            Map<String, String> filter = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> p : params.entrySet())
                if (!NOT_A_FILTER.matcher(p.getKey()).matches() && p.getValue().isJsonPrimitive() && !p.getValue().getAsString().isEmpty())
                    filter.put(p.getKey(), p.getValue().getAsString());
            if (one) {
                // a single row (e.g. the caller's vehicle): the caller's own when the table names persons
                if (filter.isEmpty())
                    filter.put("PersonID", ServerData.str(CALLER.get(), "PersonID"));
                JsonArray rows = data.rowsAsJson(data.findTableByCode(table), filter);
                return new JsonPrimitive(rows.size() == 0 ? "" : rows.get(0).toString());
            }
            return new JsonPrimitive(data.rowsAsJson(data.findTableByCode(table), filter).toString());
        }
        if (data.hasRecords(collection + "." + name))
            return new JsonPrimitive(toArray(filter(data.records(collection + "." + name), params)).toString());
        if (name.matches("(?i)Total|TotalCount|Count|PageMax"))
            return new JsonPrimitive(String.valueOf(records.size()));
        if (isTableName(name))
            return new JsonPrimitive(toArray(page(records, params)).toString());
        if (first != null && name.matches("(?i).*(ID|Tid)$") && has(first, "TID"))
            return new JsonPrimitive(ServerData.str(first, "TID"));
        if (params.has(name) && params.get(name).isJsonPrimitive())
            return params.get(name);
        if (first != null && name.endsWith("Date") && has(first, "MakerDateTime"))
            return new JsonPrimitive(ServerData.str(first, "MakerDateTime"));
        return new JsonPrimitive("");
    }

    /** The synced table behind a String field: named in actions.json "_tables", or a table code like MS174. */
    private String tableFor(String field) {
        JsonElement aliases = data.actions().get("_tables");
        if (aliases != null && aliases.isJsonObject() && aliases.getAsJsonObject().has(field))
            return aliases.getAsJsonObject().get(field).getAsString();
        return TABLE_CODE.matcher(field).matches() ? field : null;
    }

    private static boolean isTableName(String field) {
        return field.matches(".*(s|List|Records|Details|Detail|Stocks|Plans|Data|Query|Info|Group|Return)$") && !field.matches("(?i).*(Status|Address|Rates?)$");
    }

    private static List<JsonObject> filter(List<JsonObject> records, JsonObject params) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records)
            if (matches(r, params))
                out.add(r);
        return out;
    }

    static List<JsonObject> page(List<JsonObject> records, JsonObject params) {
        int size = intParam(params, "PageSize", intParam(params, "Row", 0));
        if (size <= 0)
            return records;
        int index = intParam(params, "PageIndex", intParam(params, "Page", 1));
        int from = Math.max(0, index - 1) * size;
        return from >= records.size() ? new ArrayList<>() : records.subList(from, Math.min(records.size(), from + size));
    }

    private static int intParam(JsonObject params, String key, int dflt) {
        JsonElement e = get(params, key);
        try {
            return e != null && e.isJsonPrimitive() ? (int) Double.parseDouble(e.getAsString()) : dflt;
        } catch (NumberFormatException ex) {
            return dflt;
        }
    }

    private static List<JsonObject> toObjects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array)
            if (e.isJsonObject())
                out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray toArray(List<JsonObject> records) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records)
            out.add(flat(r));
        return out;
    }

    /** A record as a row of text values (the app's tables hold text). */
    private static JsonObject flat(JsonObject r) {
        JsonObject o = new JsonObject();
        for (Iterator<Map.Entry<String, JsonElement>> it = r.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, JsonElement> e = it.next();
            JsonElement v = e.getValue();
            o.addProperty(e.getKey(), v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return o;
    }
}
