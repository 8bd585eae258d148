/*
 * Stand-in back-end server: the route actions (Route.Route.*) computed from what the server holds: the
 * caller's route cycle (MS22_RouteCycle by account), its routes (MS20_Route) with their customers
 * (RS14_Route_Customer), the caller's customers (RS07_Customer_User, MS07_Customer), and the route
 * changes the app applies for (SaveRoute, kept as records of Route.RouteChange, status 01 pending)
 * until a manager audits them (GetRouteAudit: 02 passes and writes the route and its customers,
 * 03 refuses); an audited change leaves the pending list.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class RouteActions {

    private static final String CHANGES = "Route.RouteChange";

    private final ServerData data;

    RouteActions(ServerData data) {
        this.data = data;
    }

    /** The answer of a route action, or null when the action is none of these. */
    JsonObject call(String action, JsonObject params, JsonObject envelope) {
        String account = ServerData.str(envelope, "AccountID");
        switch (action) {
            case "Route.Route.GetRouteList": {
                String cycle = cycleOf(account);
                JsonArray routes = new JsonArray();
                for (JsonObject r : rows("MS20_Route", "CycleID", cycle)) {
                    JsonObject pending = pendingChange(ServerData.str(r, "TID"));
                    JsonObject item = new JsonObject();
                    item.addProperty("RouteID", ServerData.str(r, "TID"));
                    item.addProperty("RouteChangeID", pending == null ? "" : ServerData.str(pending, "TID"));
                    item.addProperty("RouteName", ServerData.str(r, "RouteName"));
                    item.addProperty("Status", pending == null ? "02" : "01");
                    item.addProperty("StatusName", pending == null ? "审核通过" : "待审核");
                    item.addProperty("PersonName", personName(account));
                    item.addProperty("CustomerCount", String.valueOf(rows("RS14_Route_Customer", "RouteID", ServerData.str(r, "TID")).size()));
                    item.addProperty("ApplyDateTime", "");
                    routes.add(item);
                }
                for (JsonObject c : data.records(CHANGES))
                    if (ServerData.str(c, "AccountID").equals(account) && ServerData.str(c, "RouteID").isEmpty())
                        routes.add(listItem(c));
                JsonObject out = new JsonObject();
                out.addProperty("CycleID", cycle);
                out.add("Routes", routes);
                return VanSalesActions.ok(out);
            }
            case "Route.Route.GetCustomerList": {
                JsonObject change = change(ServerData.str(params, "RouteChangeID"));
                JsonArray used = new JsonArray();
                if (change != null)
                    for (JsonElement id : change.getAsJsonArray("CustomerIDs"))
                        used.add(customer(id.getAsString()));
                else
                    for (JsonObject link : rows("RS14_Route_Customer", "RouteID", ServerData.str(params, "RouteID")))
                        if (!ServerData.str(params, "RouteID").isEmpty())
                            used.add(customer(ServerData.str(link, "CustomerID")));
                JsonArray all = new JsonArray();
                for (JsonObject link : rows("RS07_Customer_User", "AccountID", account))
                    all.add(customer(ServerData.str(link, "CustomerID")));
                JsonObject out = new JsonObject();
                out.add("UseCustomers", used);
                out.add("Customers", all);
                return VanSalesActions.ok(out);
            }
            case "Route.Route.SaveRoute": {
                if (ServerData.str(params, "RouteName").isEmpty())
                    return WebApi.error(1, "路线名称不能为空");
                JsonObject change = change(ServerData.str(params, "RouteChangeID"));
                if (change == null) {
                    change = new JsonObject();
                    change.addProperty("TID", UUID.randomUUID().toString());
                    data.records(CHANGES).add(change);
                }
                change.addProperty("RouteID", ServerData.str(params, "RouteID"));
                change.addProperty("CycleID", ServerData.str(params, "CycleID"));
                change.addProperty("RouteName", ServerData.str(params, "RouteName"));
                change.add("CustomerIDs", params.has("CustomerIDs") && params.get("CustomerIDs").isJsonArray()
                        ? params.getAsJsonArray("CustomerIDs") : new JsonArray());
                change.addProperty("AccountID", account);
                change.addProperty("PersonID", ServerData.str(envelope, "PersonID"));
                change.addProperty("PersonName", personName(account));
                change.addProperty("Status", "01");
                change.addProperty("ApplyDateTime", ServerData.now());
                return VanSalesActions.ok(new JsonObject());
            }
            case "Route.Route.GetRouteAuditList": {
                String status = ServerData.str(params, "Status");
                JsonArray list = new JsonArray();
                for (JsonObject c : data.records(CHANGES))
                    if (status.isEmpty() || status.equals(ServerData.str(c, "Status")))
                        list.add(listItem(c));
                JsonObject out = new JsonObject();
                out.add("RoutesAuditList", list);
                return VanSalesActions.ok(out);
            }
            case "Route.Route.GetRouteAudit": {
                JsonObject change = change(ServerData.str(params, "RouteChangeID"));
                if (change == null)
                    return WebApi.error(1, "路线申请不存在");
                if (!"01".equals(ServerData.str(change, "Status")))
                    return WebApi.error(1, "该路线申请已审核");
                String status = ServerData.str(params, "Status");
                change.addProperty("Status", status);
                change.addProperty("AuditRemark", ServerData.str(params, "Remark"));
                change.addProperty("AuditPersonID", ServerData.str(envelope, "PersonID"));
                change.addProperty("AuditDateTime", ServerData.now());
                if ("02".equals(status))
                    apply(change);
                return VanSalesActions.ok(new JsonObject());
            }
            default:
                return null;
        }
    }

    /** A passed change becomes the route: its name and cycle, and its customers in their order. */
    private void apply(JsonObject change) {
        String routeID = ServerData.str(change, "RouteID");
        if (routeID.isEmpty()) {
            routeID = UUID.randomUUID().toString();
            change.addProperty("RouteID", routeID);
        }
        Map<String, String> route = new HashMap<>();
        route.put("TID", routeID);
        route.put("RouteName", ServerData.str(change, "RouteName"));
        route.put("RouteType", "01");
        route.put("CycleID", ServerData.str(change, "CycleID"));
        route.put("IsDelete", "0");
        data.putRow("MS20_Route", route);
        for (JsonObject link : rows("RS14_Route_Customer", "RouteID", routeID)) {
            Map<String, String> gone = new HashMap<>();
            gone.put("TID", ServerData.str(link, "TID"));
            gone.put("IsDelete", "1");
            data.putRow("RS14_Route_Customer", gone);
        }
        int order = 1;
        for (JsonElement id : change.getAsJsonArray("CustomerIDs")) {
            Map<String, String> link = new HashMap<>();
            link.put("TID", UUID.randomUUID().toString());
            link.put("RouteID", routeID);
            link.put("CustomerID", id.getAsString());
            link.put("Order", String.valueOf(order++));
            link.put("IsDelete", "0");
            data.putRow("RS14_Route_Customer", link);
        }
    }

    private JsonObject listItem(JsonObject change) {
        JsonObject item = new JsonObject();
        item.addProperty("RouteID", ServerData.str(change, "RouteID"));
        item.addProperty("RouteChangeID", ServerData.str(change, "TID"));
        item.addProperty("RouteName", ServerData.str(change, "RouteName"));
        String status = ServerData.str(change, "Status");
        item.addProperty("Status", status);
        item.addProperty("StatusName", "01".equals(status) ? "待审核" : "02".equals(status) ? "审核通过" : "审核不通过");
        item.addProperty("PersonName", ServerData.str(change, "PersonName"));
        item.addProperty("CustomerCount", String.valueOf(change.getAsJsonArray("CustomerIDs").size()));
        item.addProperty("ApplyDateTime", ServerData.str(change, "ApplyDateTime"));
        return item;
    }

    private JsonObject change(String id) {
        for (JsonObject c : data.records(CHANGES))
            if (!id.isEmpty() && ServerData.str(c, "TID").equals(id))
                return c;
        return null;
    }

    private JsonObject pendingChange(String routeID) {
        for (JsonObject c : data.records(CHANGES))
            if (ServerData.str(c, "RouteID").equals(routeID) && "01".equals(ServerData.str(c, "Status")))
                return c;
        return null;
    }

    private String cycleOf(String account) {
        List<JsonObject> cycles = rows("MS22_RouteCycle", "AccountID", account);
        return cycles.isEmpty() ? "" : ServerData.str(cycles.get(0), "TID");
    }

    private JsonObject customer(String id) {
        JsonObject out = new JsonObject();
        out.addProperty("CustomerID", id);
        for (JsonObject c : rows("MS07_Customer", "TID", id)) {
            out.addProperty("CustomerName", ServerData.str(c, "CustomerName"));
            out.addProperty("Address", ServerData.str(c, "Address"));
            out.addProperty("LNG", ServerData.str(c, "LNG"));
            out.addProperty("LAT", ServerData.str(c, "LAT"));
        }
        return out;
    }

    private String personName(String account) {
        JsonObject user = data.findUserByAccountID(account);
        return user == null ? "" : ServerData.str(user, "personName");
    }

    /** The rows of a table whose column holds the value, without deleted ones. */
    private List<JsonObject> rows(String table, String column, String value) {
        return value.isEmpty() ? new ArrayList<>() : data.liveRows(table, Map.of(column, value));
    }
}
