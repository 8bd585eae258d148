/*
 * Stand-in back-end server (not the real back end): the web-API actions of customers, their approvals,
 * take-over/share, the nearby search by distance, the online download's search (终端搜索), the add screens'
 * duplicate check, an organisation's stores for the offline inspection, and the customer detail, answered from the synced
 * tables the server holds (MS07_Customer, RS07_Customer_User, MS206/TS84 close requests, MS258 comments)
 * and changing them as the app asks. WebApi.call hands an action here first; null = not handled here.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CustomerActions {
    private final ServerData data;

    CustomerActions(ServerData data) {
        this.data = data;
    }

    /** The Data of the action, or null when the action is not one of these. */
    JsonElement call(String action, JsonObject params, JsonObject envelope) {
        switch (action) {
            case "BaseData.Customer.CusSearch":
            case "BaseData.Customer.JMLSearch":
                return search(params);
            case "BaseData.Customer.CustomerList":
                return customerList(params);
            case "BaseData.Customer.CusOfflineSearch":
            case "BaseData.Customer.JMLOfflineSearch":
                return orgCustomers(params);
            case "BaseData.Customer.CusSearchSP":
            case "BaseData.Customer.JMLSearchSP":
                return personsCustomers(params);
            case "BaseData.Customer.SearchNew":
                return searchNew(params);
            case "BaseData.Customer.RepeatCheck":
            case "BaseData.Customer.RepeatCheckDynamic":
                return repeatCheck(params);
            case "BaseData.Customer.GetCustomerDetail":
                return customerDetail(params);
            case "BaseData.Customer.GetCustomerForCheck":
                return addedForCheck(params);
            case "BaseData.Customer.CheckCustomer":
            case "BaseData.Customer.CheckCustomerList":
                return checkAdded(params);
            case "BaseData.Customer.GetCloseCustomerList":
                return closeForCheck(params);
            case "BaseData.Customer.CheckCloseCustomerList":
                return checkClose(params, envelope);
            case "BaseData.Customer.CusTakeOver":
            case "BaseData.Customer.JMLTakeOver":
                return takeOver(params, envelope);
            case "VSFA.WorkDay.FinishDailyWork":
                return finishDailyWork(params, envelope);
            case "VehicleCall.VSFAData.GetTurnoverForPresale":
            case "VehicleCall.VSFAData.GetTurnoverForCarsale":
            case "Report.Personal.Visit":
                return homeFigures(envelope);
            case "BaseData.StateRegion.SeaarchChildNode": {   // the regions under the level-2 nodes asked for (SS16)
                JsonArray nodes = new JsonArray();
                for (JsonElement id : params.has("StateIDs") ? params.getAsJsonArray("StateIDs") : new JsonArray())
                    for (String tid : under("SS16_StateRegion", "ParentCode", id.getAsString()))
                        if (!tid.equalsIgnoreCase(id.getAsString()))
                            nodes.add(tableRow("SS16_StateRegion", row("SS16_StateRegion", tid)));
                JsonObject out = new JsonObject();
                out.addProperty("StateList", nodes.toString());
                return out;
            }
            case "VSFA.WorkTask.WorkTaskDetail": {   // the task's stores (records/VSFA.WorkTask.json) as MS07 holds them
                JsonArray items = new JsonArray();
                for (JsonObject link : data.records("VSFA.WorkTask")) {
                    Map<String, String> store = row("MS07_Customer", ServerData.str(link, "CustomerID"));
                    if (store == null || !ServerData.str(link, "WorkTaskID").equalsIgnoreCase(param(params, "WorkTaskID")))
                        continue;
                    JsonObject item = tableRow("MS07_Customer", store);
                    item.addProperty("WorkTaskID", ServerData.str(link, "WorkTaskID"));
                    item.addProperty("CustomerID", ServerData.str(link, "CustomerID"));
                    items.add(item);
                }
                JsonObject out = new JsonObject();
                out.add("WorkTaskItemList", items);
                return out;
            }
            case "AttendanceManage.LeaveAuditList.LeaveAuditList":
                return leaveList(params);
            case "AttendanceManage.LeaveAudit.LeaveAudit":
                return leaveAudit(params, envelope);
            default:
                return null;
        }
    }

    // ---------- rows of the synced tables ----------

    private List<Map<String, String>> rows(String table) {
        List<Map<String, String>> out = new ArrayList<>();
        ServerData.Table t = data.findTable(table);
        if (t != null)
            for (ServerData.Row r : t.rows)
                if (!"1".equals(r.values.get("IsDelete")))
                    out.add(r.values);
        return out;
    }

    private Map<String, String> row(String table, String tid) {
        for (Map<String, String> r : rows(table))
            if (tid != null && tid.equalsIgnoreCase(r.get("TID")))
                return r;
        return null;
    }

    private void put(String table, Map<String, String> row) {
        data.putRow(table, new LinkedHashMap<>(row));
    }

    private static String param(JsonObject params, String key) {
        return ServerData.str(params, key).trim();
    }

    private static JsonObject json(Map<String, String> row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : row.entrySet())
            o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    /** A row as the app's table holds it: the columns of its schema. */
    private JsonObject tableRow(String table, Map<String, String> row) {
        ServerData.Table t = data.findTable(table);
        if (t == null || t.columns.isEmpty())
            return json(row);
        JsonObject o = new JsonObject();
        for (String c : t.columns)
            o.addProperty(c, row.get(c));
        return o;
    }

    private static double num(String s, double dflt) {
        try {
            return s == null || s.trim().isEmpty() ? dflt : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Metres between two points (haversine); NaN when a point is unknown. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        if (Double.isNaN(lat1) || Double.isNaN(lat2)) return Double.NaN;
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static boolean enabled(Map<String, String> customer) {
        return !"0".equals(customer.get("IsEnabled"));
    }

    /** The enabled customers around the point, nearest first, within the range (metres) when one is given. */
    private List<Map<String, String>> nearby(double lat, double lng, double range, String name) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : rows("MS07_Customer")) {
            if (!enabled(c) || !name.isEmpty() && !String.valueOf(c.get("CustomerName")).contains(name))
                continue;
            double d = distance(lat, lng, num(c.get("LAT"), Double.NaN), num(c.get("LNG"), Double.NaN));
            if (range > 0 && !Double.isNaN(lat) && (Double.isNaN(d) || d > range))
                continue;
            out.add(c);
        }
        out.sort(Comparator.comparingDouble(c -> {
            double d = distance(lat, lng, num(c.get("LAT"), Double.NaN), num(c.get("LNG"), Double.NaN));
            return Double.isNaN(d) ? Double.MAX_VALUE : d;
        }));
        return out;
    }

    private String keyValue(String category, String key) {
        for (Map<String, String> k : rows("SCM04_LesseeKey"))
            if (category.equals(k.get("CodeCategory")) && key != null && key.equals(k.get("Key")))
                return k.get("Value");
        return "";
    }

    /** The rows of a table whose CustomerID is one of the customers, as JSON text. */
    private String ofCustomers(String table, Set<String> customerIds) {
        JsonArray out = new JsonArray();
        for (Map<String, String> r : rows(table))
            if (customerIds.contains(String.valueOf(r.get("CustomerID")).toLowerCase()))
                out.add(tableRow(table, r));
        return out.toString();
    }

    // ---------- nearby search (the download of customers around the rep) ----------

    private JsonObject search(JsonObject params) {
        double lat = num(param(params, "Latitude"), Double.NaN), lng = num(param(params, "Longitude"), Double.NaN);
        List<Map<String, String>> found = nearby(lat, lng, num(param(params, "DistanceRange"), 0), param(params, "CustomerName"));
        return searchResult(found);
    }

    private JsonObject searchResult(List<Map<String, String>> customers) {
        JsonArray list = new JsonArray();
        Set<String> ids = new HashSet<>();
        for (Map<String, String> c : customers) {
            list.add(tableRow("MS07_Customer", c));
            ids.add(String.valueOf(c.get("TID")).toLowerCase());
        }
        JsonObject out = new JsonObject();
        out.addProperty("Customers", list.toString());
        out.addProperty("Dealers", "[]");
        out.addProperty("FeeTags", "[]");
        out.addProperty("ProductCustomerGroup", "[]");
        out.addProperty("TS99s", "[]");
        out.addProperty("MS258s", ofCustomers("MS258_CusComment", ids));
        out.addProperty("OtherSysCustomersCanAddCount", 0);
        return out;
    }

    /** The offline download of an organisation (inspection, template 04): the stores of it and of the organisations under it (RS08, MS03 ParentID). */
    private JsonObject orgCustomers(JsonObject params) {
        Set<String> ids = orgStores(param(params, "OrgID"));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> link : rows("RS08_Org_Customer")) {
            Map<String, String> c = ids.contains(String.valueOf(link.get("CustomerID")).toLowerCase()) ? row("MS07_Customer", link.get("CustomerID")) : null;
            if (c != null && enabled(c) && !found.contains(c)) found.add(c);
        }
        return searchResult(found);
    }

    /** The ids (lower case) of the stores of the organisation and of those under it (RS08, MS03 ParentID). */
    private Set<String> orgStores(String orgId) {
        Set<String> orgs = under("MS03_Organization", "ParentID", orgId), ids = new HashSet<>();
        for (Map<String, String> link : rows("RS08_Org_Customer"))
            if (orgs.contains(String.valueOf(link.get("OrgID")).toLowerCase())) ids.add(String.valueOf(link.get("CustomerID")).toLowerCase());
        return ids;
    }

    /** The id (lower case) and the ids of every row under it in a tree table (its parent column). */
    private Set<String> under(String table, String parentColumn, String id) {
        Set<String> ids = new HashSet<>();
        ids.add(id.toLowerCase());
        for (int size = 0; size != ids.size(); ) {
            size = ids.size();
            for (Map<String, String> o : rows(table))
                if (ids.contains(String.valueOf(o.get(parentColumn)).toLowerCase())) ids.add(String.valueOf(o.get("TID")).toLowerCase());
        }
        return ids;
    }

    /**
     * The accompanied visit (template 05): the customers of the person chosen to go with (RS07 of their
     * account), only those of their plan for today (MS19) when IsOnlyPlan.
     */
    private JsonObject personsCustomers(JsonObject params) {
        String person = param(params, "PersonID");
        Set<String> ids = personsStores(person);
        if (Boolean.parseBoolean(param(params, "IsOnlyPlan")) || "1".equals(param(params, "IsOnlyPlan")))
            ids.retainAll(plannedToday(person));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> c : rows("MS07_Customer"))
            if (enabled(c) && ids.contains(String.valueOf(c.get("TID")).toLowerCase()))
                found.add(c);
        return searchResult(found);
    }

    /** The ids (lower case) of the stores linked to the person's account (RS07 of their MS01_Account). */
    private Set<String> personsStores(String person) {
        Map<String, String> account = null;
        for (Map<String, String> a : rows("MS01_Account"))
            if (person.equalsIgnoreCase(a.get("PersonID"))) account = a;
        Set<String> ids = new HashSet<>();
        for (Map<String, String> cu : rows("RS07_Customer_User"))
            if (account != null && String.valueOf(account.get("TID")).equalsIgnoreCase(cu.get("AccountID")))
                ids.add(String.valueOf(cu.get("CustomerID")).toLowerCase());
        return ids;
    }

    /** The stores linked to the account (RS07), as the app's table holds them (the van's download, VSFAData.Download). */
    JsonArray storesOf(String accountId) {
        JsonArray out = new JsonArray();
        for (Map<String, String> c : rows("MS07_Customer"))
            for (Map<String, String> cu : rows("RS07_Customer_User"))
                if (accountId.equalsIgnoreCase(cu.get("AccountID")) && String.valueOf(c.get("TID")).equalsIgnoreCase(cu.get("CustomerID"))) {
                    out.add(tableRow("MS07_Customer", c));
                    break;
                }
        return out;
    }

    /** The ids (lower case) of the stores in the person's plan for today (MS19). */
    private Set<String> plannedToday(String person) {
        String today = LocalDate.now(ServerData.ZONE.toZoneId()).toString();
        Set<String> planned = new HashSet<>();
        for (Map<String, String> plan : rows("MS19_VisitPlan"))
            if (person.equalsIgnoreCase(plan.get("PersonID")) && String.valueOf(plan.get("VisitDate")).replace("${today}", today).startsWith(today))
                planned.add(String.valueOf(plan.get("CustomerID")).toLowerCase());
        return planned;
    }

    /**
     * 终端搜索 (the online download): the enabled stores by the name typed, within the distance of the
     * point sent (none without a fix, 0,0), of the person chosen (RS07), only today's planned ones (MS19)
     * when IsOnlyPlan, of the organisation (RS08) and in the region (SS16), each as far as the request asks.
     */
    private JsonObject searchNew(JsonObject params) {
        double lat = num(param(params, "Latitude"), 0), lng = num(param(params, "Longitude"), 0);
        String person = param(params, "PersonID"), org = param(params, "OrgID"), region = param(params, "StateID");
        List<Map<String, String>> found = nearby(lat == 0 && lng == 0 ? Double.NaN : lat, lng, num(param(params, "DistanceRange"), 0), param(params, "CustomerName"));
        Set<String> persons = person.isEmpty() ? null : personsStores(person);
        if (persons != null && (Boolean.parseBoolean(param(params, "IsOnlyPlan")) || "1".equals(param(params, "IsOnlyPlan"))))
            persons.retainAll(plannedToday(person));
        Set<String> orgs = org.isEmpty() ? null : orgStores(org);
        Set<String> regions = region.isEmpty() ? null : under("SS16_StateRegion", "ParentCode", region);
        found.removeIf(c -> persons != null && !persons.contains(String.valueOf(c.get("TID")).toLowerCase())
                || orgs != null && !orgs.contains(String.valueOf(c.get("TID")).toLowerCase())
                || regions != null && !regions.contains(String.valueOf(c.get("StateRegionID")).toLowerCase()));
        return searchResult(found);
    }

    /**
     * The duplicate check of the add screens: Code 300 (refused, ResultMsg said) when a live store other
     * than the one sent (TID) holds the name or the phone typed; else Code 0 and no stores.
     */
    private JsonObject repeatCheck(JsonObject params) {
        String name = param(params, "CustomerName"), phone = param(params, "ContactorPhone");
        JsonObject out = new JsonObject();
        for (Map<String, String> c : rows("MS07_Customer"))
            if (enabled(c) && !String.valueOf(c.get("TID")).equalsIgnoreCase(param(params, "TID"))
                    && (!name.isEmpty() && name.equals(c.get("CustomerName")) || !phone.isEmpty() && phone.equals(c.get("ContactorPhone")))) {
                out.addProperty("Code", "300");
                out.addProperty("ResultMsg", (name.equals(c.get("CustomerName")) ? "已有同名门店: " : "已有门店使用此电话: ") + c.get("CustomerName"));
                out.addProperty("Customers", "[]");
                return out;
            }
        out.addProperty("Code", "0");
        out.addProperty("ResultMsg", "");
        out.addProperty("Customers", "[]");
        return out;
    }

    // ---------- the online store list (门店列表) and a store's detail ----------

    private JsonObject customerList(JsonObject params) {
        double lat = num(param(params, "Lat"), Double.NaN), lng = num(param(params, "Lng"), Double.NaN);
        double km = num(param(params, "Distance"), 0);   // the map's 搜索范围 in km; the list sends none, 全部 sends 20000: no range
        List<Map<String, String>> found = nearby(lat, lng, km > 0 && km < 20000 ? km * 1000 : 0, param(params, "CustomerName"));
        int size = (int) num(param(params, "PageSize"), 20), index = (int) num(param(params, "PageIndex"), 1);
        if (size <= 0) size = 20;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, index - 1) * size; i < found.size() && i < index * size; i++) {
            Map<String, String> c = found.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("CustomerID", c.get("TID"));
            for (String k : new String[]{"CustomerName", "Address", "Contactor", "ContactorPhone", "ContactorTel", "LAT", "LNG", "CustormerImage"})
                o.addProperty(k, c.getOrDefault(k, ""));
            o.addProperty("Channel", keyValue("C201", c.get("CustomerTypeKey")));
            o.addProperty("LastVisitTime", lastVisit(c.get("TID")));
            page.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("PageMax", (found.size() + size - 1) / size);
        out.add("Customers", page);
        return out;
    }

    private String lastVisit(String customerId) {
        String last = "";
        for (Map<String, String> w : rows("MS140_WorkRecord"))
            if (String.valueOf(customerId).equalsIgnoreCase(w.get("CustomerID")) && String.valueOf(w.get("StartDateTime")).compareTo(last) > 0)
                last = w.get("StartDateTime");
        return last;
    }

    private JsonObject customerDetail(JsonObject params) {
        String id = param(params, "CustomerID");
        Map<String, String> c = row("MS07_Customer", id);
        JsonArray info = new JsonArray();
        if (c != null) {
            JsonObject o = json(c);
            o.addProperty("Channel", keyValue("C201", c.get("CustomerTypeKey")));
            info.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("CustomerInfo", info);
        out.addProperty("SalesSum", String.valueOf(sum("MS30_Order", id, "TotalSum")));
        out.addProperty("ReturnSum", String.valueOf(sum("MS32_SalesReturn", id, "TotalSum")));
        out.addProperty("DisplaySum", String.valueOf(sum("MS174_FeeAgreement", id, "Amount")));
        JsonObject balance = new JsonObject();
        balance.addProperty("CustomerID", id);
        out.addProperty("Balance", ServerData.str(CustomerBalanceActions.call(data, "VehicleCall.VSFAData.GetCustomerBalance", balance), "CustomerBalance"));
        return out;
    }

    private double sum(String table, String customerId, String column) {
        double total = 0;
        for (Map<String, String> r : rows(table))
            if (String.valueOf(customerId).equalsIgnoreCase(r.get("CustomerID")))
                total += num(r.get(column), 0);
        return total;
    }

    // ---------- approval of added customers (MS07 StatusKey 01 pending, 02 passed, 03 rejected) ----------

    private static final Map<String, String> ADDED_STATUS = Map.of("01", "待审核", "02", "审核通过", "03", "审核不通过");

    private JsonObject addedForCheck(JsonObject params) {
        String status = param(params, "StatusKey");
        List<JsonObject> found = new ArrayList<>();
        for (Map<String, String> c : rows("MS07_Customer")) {
            String own = String.valueOf(c.get("StatusKey"));
            if (!ADDED_STATUS.containsKey(own) || !status.isEmpty() && !status.equals(own))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("TID", c.get("TID"));
            o.addProperty("CustomerName", c.get("CustomerName"));
            o.addProperty("ApplyDate", c.getOrDefault("CustomerAddDate", c.get("AddDate")));
            o.addProperty("Channel", c.get("CustomerTypeKey"));
            o.addProperty("ChannelName", keyValue("C201", c.get("CustomerTypeKey")));
            o.addProperty("StatusKey", own);
            o.addProperty("StatusName", ADDED_STATUS.get(own));
            o.addProperty("Address", c.get("Address"));
            o.add("listPhoto", photos("TS25_CustomerPic", "CustomerID", c.get("TID"), "PhotoURL"));
            o.addProperty("ApplyPersonName", c.get("AddPersonName"));
            found.add(o);
        }
        return paged(params, found, "Customers");
    }

    private JsonArray photos(String table, String key, String id, String column) {
        JsonArray out = new JsonArray();
        for (Map<String, String> r : rows(table))
            if (String.valueOf(id).equalsIgnoreCase(r.get(key)) && r.get(column) != null && !r.get(column).isEmpty())
                out.add(r.get(column));
        return out;
    }

    private static JsonObject paged(JsonObject params, List<JsonObject> found, String field) {
        int size = (int) num(param(params, "PageSize"), 0), index = (int) num(param(params, "PageIndex"), 1);
        JsonArray page = new JsonArray();
        for (int i = size > 0 ? Math.max(0, index - 1) * size : 0; i < found.size() && (size <= 0 || i < index * size); i++)
            page.add(found.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("PageIndex", Math.max(1, index));
        out.addProperty("PageSize", size);
        out.addProperty("TotalCount", found.size());
        out.addProperty("SearchDateTime", ServerData.now());
        out.add(field, page);
        return out;
    }

    /** Passes (02) or rejects (03) added customers: a passed one is its adder's (RS07), a rejected one goes invalid with the remark (MS295). */
    private JsonObject checkAdded(JsonObject params) {
        String status = param(params, "StatusKey");
        List<String> ids = new ArrayList<>();
        JsonElement idParam = params.get("CustomerID");
        if (idParam != null && idParam.isJsonArray())
            for (JsonElement e : idParam.getAsJsonArray())
                ids.add(e.getAsString());
        else
            ids.add(param(params, "CustomerID"));
        for (String id : ids) {
            Map<String, String> c = row("MS07_Customer", id);
            if (c == null)
                continue;
            Map<String, String> changed = new LinkedHashMap<>(c);
            changed.put("StatusKey", status);
            changed.put("IsEnabled", "03".equals(status) ? "0" : "1");
            put("MS07_Customer", changed);
            if ("03".equals(status)) {
                Map<String, String> audit = new LinkedHashMap<>();
                audit.put("TID", UUID.randomUUID().toString());
                audit.put("CustomerID", c.get("TID"));
                audit.put("AuditRemark", param(params, "AuditRemark"));
                audit.put("AuditDateTime", ServerData.now());
                audit.put("IsDelete", "0");
                put("MS295_AddCustomerAudit", audit);
            } else if ("02".equals(status)) {
                linkToAccount(c.get("TID"), c.get("AddAcountID"));
            }
        }
        return new JsonObject();
    }

    /** The customer becomes the account's (an RS07_Customer_User row), unless it already is. */
    private void linkToAccount(String customerId, String accountId) {
        if (accountId == null || accountId.isEmpty())
            return;
        for (Map<String, String> r : rows("RS07_Customer_User"))
            if (customerId.equalsIgnoreCase(r.get("CustomerID")) && accountId.equalsIgnoreCase(r.get("AccountID")))
                return;
        Map<String, String> link = new LinkedHashMap<>();
        link.put("TID", UUID.randomUUID().toString());
        link.put("CustomerID", customerId);
        link.put("AccountID", accountId);
        link.put("IsDelete", "0");
        put("RS07_Customer_User", link);
    }

    // ---------- approval of close requests (MS206 StatusKey 01 pending, 03 closed, 02 refused) ----------

    private static final String[] CLOSE_STATUS = {"01", "03", "02"};   // CheckType 0, 1, 2
    private static final String[] CLOSE_NAME = {"待审核", "审核通过", "审核不通过"};

    private JsonObject closeForCheck(JsonObject params) {
        String checkType = param(params, "CheckType");
        List<JsonObject> found = new ArrayList<>();
        for (Map<String, String> a : rows("MS206_DisableCustomerApply")) {
            int type = Arrays.asList(CLOSE_STATUS).indexOf(String.valueOf(a.get("StatusKey")));
            if (type < 0 || !checkType.isEmpty() && !checkType.equals(String.valueOf(type)))
                continue;
            Map<String, String> c = row("MS07_Customer", a.get("ApplyCustomerID"));
            JsonObject o = new JsonObject();
            o.addProperty("TID", a.get("TID"));
            o.addProperty("CustomerName", c == null ? "" : c.get("CustomerName"));
            o.addProperty("CustomerCode", c == null ? "" : c.get("CustomerNumber"));
            o.addProperty("ChannelName", c == null ? "" : keyValue("C201", c.get("CustomerTypeKey")));
            o.addProperty("Address", c == null ? "" : c.get("Address"));
            o.addProperty("CloseName", a.get("ApplyRemark"));
            o.addProperty("ApplyDate", a.get("ApplyDateTime"));
            o.addProperty("ApplyPersonName", personName(a.get("ApplyPersonID")));
            o.addProperty("StatusKey", type);
            o.addProperty("StatusName", CLOSE_NAME[type]);
            o.add("listPhoto", photos("TS84_DisableCustomerDetail", "ApplyID", a.get("TID"), "PhotoUrl"));
            found.add(o);
        }
        return paged(params, found, "Customers");
    }

    private String personName(String personId) {
        Map<String, String> person = row("MS02_Person", personId);
        return person == null ? "" : String.valueOf(person.get("PersonName"));
    }

    private JsonObject checkClose(JsonObject params, JsonObject envelope) {
        Map<String, String> apply = row("MS206_DisableCustomerApply", param(params, "CloseID"));
        int type = (int) num(param(params, "CheckType"), -1);
        if (apply != null && (type == 1 || type == 2)) {
            Map<String, String> changed = new LinkedHashMap<>(apply);
            changed.put("StatusKey", CLOSE_STATUS[type]);
            changed.put("AuditAccountID", ServerData.str(envelope, "AccountID"));
            changed.put("AuditPersonID", ServerData.str(envelope, "PersonID"));
            changed.put("AuditDateTime", ServerData.now());
            changed.put("AuditRemark", param(params, "Reason"));
            put("MS206_DisableCustomerApply", changed);
            Map<String, String> c = row("MS07_Customer", apply.get("ApplyCustomerID"));
            if (type == 1 && c != null) {
                Map<String, String> closed = new LinkedHashMap<>(c);
                closed.put("IsEnabled", "0");
                put("MS07_Customer", closed);
            }
        }
        return new JsonObject();
    }

    // ---------- take over / share a store ----------

    private JsonObject takeOver(JsonObject params, JsonObject envelope) {
        String id = param(params, "CustomerID");
        Map<String, String> c = row("MS07_Customer", id);
        List<Map<String, String>> customers = new ArrayList<>();
        if (c != null) {
            linkToAccount(c.get("TID"), ServerData.str(envelope, "AccountID"));
            customers.add(c);
        }
        return searchResult(customers);
    }

    // ---------- the rep's work days (MS173_PersonDayDim) ----------

    /** Each date sent becomes a finished work day of the caller: a record of the collection, and the day's MS173 row. */
    private JsonObject finishDailyWork(JsonObject params, JsonObject envelope) {
        String personId = ServerData.str(envelope, "PersonID");
        JsonElement dates = params.get("WorkDates");
        if (dates != null && dates.isJsonArray())
            for (JsonElement d : dates.getAsJsonArray()) {
                String date = d.getAsString();
                JsonObject record = new JsonObject();
                record.addProperty("TID", UUID.randomUUID().toString());
                record.addProperty("AccountID", ServerData.str(envelope, "AccountID"));
                record.addProperty("PersonID", personId);
                record.addProperty("WorkDate", date);
                record.addProperty("FinishDateTime", ServerData.now());
                data.records("VSFA.WorkDay").add(record);
                Map<String, String> day = null;
                for (Map<String, String> r : rows("MS173_PersonDayDim"))
                    if (personId.equalsIgnoreCase(r.get("PersonID")) && String.valueOf(r.get("WorkDate")).startsWith(date))
                        day = r;
                Map<String, String> finished = new LinkedHashMap<>();
                if (day != null)
                    finished.putAll(day);
                else {
                    finished.put("TID", UUID.randomUUID().toString());
                    finished.put("PersonID", personId);
                    finished.put("WorkDate", date);
                    finished.put("IsDelete", "0");
                }
                finished.put("IsFinished", "1");
                finished.put("FinishDateTime", ServerData.now());
                put("MS173_PersonDayDim", finished);
            }
        return new JsonObject();
    }

    // ---------- leave and business-trip requests (MS17, MS18) and their approval ----------

    private static final String[][] LEAVES = {{"MS17_VacationRecord", "VacationType"}, {"MS18_OfficeRecord", "OfficeType"}};
    private static final int LEAVE_PAGE = 10;

    /** The requests of the status ("" = all) and person name, newest first, a page of 10 at a time. */
    private JsonObject leaveList(JsonObject params) {
        String status = param(params, "ApprovalStatus"), name = param(params, "PersonName");
        List<JsonObject> found = new ArrayList<>();
        for (String[] leave : LEAVES)
            for (Map<String, String> r : rows(leave[0])) {
                String own = r.get("ApprovalStatus") == null || r.get("ApprovalStatus").isEmpty() ? "0" : r.get("ApprovalStatus");
                if (!status.isEmpty() && !status.equals(own) || !name.isEmpty() && !String.valueOf(r.get("PersonName")).contains(name))
                    continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"TID", "PersonName", "StartDateTime", "EndDateTime", "ApplyDateTime", "Remark"})
                    o.addProperty(k, r.get(k));
                o.addProperty("VacationType", systemKey(leave[1], r.get("VacationTypeKey")));
                o.addProperty("ApprovalStatus", own);
                found.add(o);
            }
        found.sort((a, b) -> ServerData.str(b, "ApplyDateTime").compareTo(ServerData.str(a, "ApplyDateTime")));
        JsonObject paging = params.deepCopy();
        paging.addProperty("PageSize", LEAVE_PAGE);
        JsonObject out = paged(paging, found, "LeaveAuditList");
        out.remove("PageSize");
        return out;
    }

    private String systemKey(String category, String key) {
        for (Map<String, String> k : rows("SCM03_SystemKey"))
            if (category.equals(k.get("CodeCategory")) && key != null && key.equals(k.get("Key")))
                return k.get("Value");
        return "";
    }

    /** The refusal of a leave approval: for a request the server doesn't hold, or one already passed or rejected; else null. */
    JsonObject refused(String action, JsonObject params) {
        if (!"AttendanceManage.LeaveAudit.LeaveAudit".equals(action))
            return null;
        for (String[] leave : LEAVES) {
            Map<String, String> r = row(leave[0], param(params, "ID"));
            if (r != null)
                return r.get("ApprovalStatus") == null || r.get("ApprovalStatus").isEmpty() || "0".equals(r.get("ApprovalStatus"))
                        ? null : WebApi.error(1, "该申请已审批, 不能再次审批");
        }
        return WebApi.error(1, "没有这个请假或出差申请");
    }

    /** Passes (1) or rejects (2) a request: its row keeps the status, the remark and who approved it when. */
    private JsonObject leaveAudit(JsonObject params, JsonObject envelope) {
        for (String[] leave : LEAVES) {
            Map<String, String> r = row(leave[0], param(params, "ID"));
            if (r == null)
                continue;
            Map<String, String> changed = new LinkedHashMap<>(r);
            changed.put("ApprovalStatus", param(params, "ApprovalStatus"));
            changed.put("ApprovalRemark", param(params, "ApprovalRemark"));
            changed.put("ApprovalPersonName", personName(ServerData.str(envelope, "PersonID")));
            changed.put("ApprovalDateTime", ServerData.now());
            put(leave[0], changed);
        }
        return new JsonObject();
    }

    // ---------- the main screen's figures of today ----------

    /** The caller's visits of today (MS140) against today's plan (MS19), and the orders taken on those visits (MS30, the visit's delivery orders MS92). */
    private JsonObject homeFigures(JsonObject envelope) {
        String personId = ServerData.str(envelope, "PersonID"), today = LocalDate.now(ServerData.ZONE.toZoneId()).toString();
        Set<String> visited = new HashSet<>(), visits = new HashSet<>();
        for (Map<String, String> w : rows("MS140_WorkRecord"))
            if (personId.equalsIgnoreCase(w.get("PersonID")) && String.valueOf(w.get("StartDateTime")).startsWith(today)) {
                visited.add(String.valueOf(w.get("CustomerID")).toLowerCase());
                visits.add(String.valueOf(w.get("TID")).toLowerCase());
            }
        Set<String> planned = new HashSet<>();
        for (Map<String, String> v : rows("MS19_VisitPlan"))
            if (personId.equalsIgnoreCase(v.get("PersonID"))
                    && String.valueOf(v.get("VisitDate")).replace("${today}", today).startsWith(today))
                planned.add(String.valueOf(v.get("CustomerID")).toLowerCase());
        int plannedVisited = 0;
        for (String c : planned)
            if (visited.contains(c))
                plannedVisited++;
        int orders = 0;
        BigDecimal amount = BigDecimal.ZERO;
        for (String[] orderTable : new String[][]{{"MS30_Order", "VisitRecordID"}, {"MS92_DeliveryOrder", "VisitID"}})
            for (Map<String, String> o : rows(orderTable[0]))
                if (visits.contains(String.valueOf(o.get(orderTable[1])).toLowerCase())) {
                    orders++;
                    amount = amount.add(new BigDecimal(String.valueOf(num(o.get("TotalSum"), 0))));
                }
        String rate = planned.isEmpty() ? "0" : String.valueOf((double) plannedVisited / planned.size());
        JsonObject out = new JsonObject();
        out.addProperty("TodayVisitRate", rate);
        out.addProperty("TodayVisits", String.valueOf(visited.size()));
        out.addProperty("VisitRate", rate);
        out.addProperty("TrueVisit", String.valueOf(visited.size()));
        out.addProperty("SurplusVisit", String.valueOf(planned.size() - plannedVisited));
        out.addProperty("OrderNum", String.valueOf(orders));
        out.addProperty("SumAmount", amount.toPlainString());
        return out;
    }
}
