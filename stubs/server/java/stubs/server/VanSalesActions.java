/*
 * Stand-in back-end server: the van-sales, delivery-task actions whose answers and
 * state changes the generic store (WebApi) can't compute: the caller's vehicle goes out and comes back
 * (MS09_Vehicle.StatusKey, kept for the next download) under a delivery task that this server issues;
 * loading and unloading move stock (MS33_Stock) between the warehouse and the vehicle, a stock-take sets
 * the counted quantities; stock rows carry their product's SKU, vehicle and customer lists the ids their
 * readers take. Route and coin-wallet actions go to RouteActions and CoinActions. Everything is computed
 * from what the server holds.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class VanSalesActions {

    private static final String TASKS = "VehicleCall.DeliveryTask";

    private final ServerData data;

    private final RouteActions routes;
    private final CoinActions coins;

    VanSalesActions(ServerData data) {
        this.data = data;
        this.routes = new RouteActions(data);
        this.coins = new CoinActions(data);
    }

    /**
     * Applies what the action changes before the generic store keeps and answers it; returns an error
     * envelope when the action is refused, the answer of a route or coin action (RouteActions, CoinActions),
     * else null.
     */
    JsonObject before(String action, JsonObject params, JsonObject envelope) {
        if (action.startsWith("Route.Route."))
            return routes.call(action, params, envelope);
        JsonObject coin = coins.call(action, params, envelope);
        if (coin != null)
            return coin;
        String person = ServerData.str(envelope, "PersonID");
        switch (action) {
            case "VehicleCall.VehicleInOrOut.OutConfirm": {
                JsonObject vehicle = vehicleOf(person);
                if (vehicle == null)
                    return WebApi.error(1, "当前人员没有车辆");
                if ("02".equals(ServerData.str(vehicle, "StatusKey")))
                    return WebApi.error(1, "车辆已出车");
                setVehicleStatus(vehicle, "02");
                JsonObject task = openTask(vehicle, person);
                task.addProperty("OutDateTime", ServerData.now());
                task.add("OutConfirm", params.deepCopy());
                return null;
            }
            case "VehicleCall.VehicleInOrOut.InConfirm": {
                JsonObject vehicle = vehicleOf(person);
                if (vehicle == null || !"02".equals(ServerData.str(vehicle, "StatusKey")))
                    return WebApi.error(1, "车辆尚未出车");
                setVehicleStatus(vehicle, "01");
                JsonObject task = openTask(vehicle, person);
                task.addProperty("InDateTime", ServerData.now());
                task.add("InConfirm", params.deepCopy());
                task.addProperty("StatusKey", "03");
                return null;
            }
            case "DeliveryTask.Task.CreateTask":
            case "DeliveryTask.Task.NewCreateTask":
                if (ServerData.str(params, "VehicleID").isEmpty())
                    return WebApi.error(1, "缺少关键参数vehicleID");
                if (!params.has("TID"))
                    params.addProperty("TID", UUID.randomUUID().toString());
                params.addProperty("DeliveryTaskID", ServerData.str(params, "TID"));
                return null;
            case "VehicleCall.LoadVehicle.Confirm":
            case "VehicleCall.UnloadVehicle.Confirm": {
                // the bill's vehicle, else the caller's; the warehouse the goods come from or go back to
                JsonObject vehicle = vehicleById(ServerData.str(params, "VehicleID"));
                if (vehicle == null)
                    vehicle = vehicleOf(person);
                if (vehicle == null)
                    return WebApi.error(1, "当前人员没有车辆");
                String vehicleWarehouse = ServerData.str(vehicle, "WarehouseID");
                String other = first(params, "WarehouseID", "TargetWarehouseID");
                if (other.isEmpty())
                    other = defaultWarehouse();
                boolean load = action.contains(".LoadVehicle.");
                for (JsonObject line : lines(params)) {
                    BigDecimal count = decimal(ServerData.str(line, "Count"));
                    String product = ServerData.str(line, "ProductID");
                    String status = ServerData.str(line, "StockSatus");
                    if (status.isEmpty())
                        status = "01";
                    if (product.isEmpty() || count.signum() == 0)
                        continue;
                    moveStock(load ? other : vehicleWarehouse, load ? vehicleWarehouse : other, product, status, count);
                }
                return null;
            }
            case "VehicleCall.StockCheck.Confirm": {
                // the counted quantity becomes the warehouse's stock
                String warehouse = ServerData.str(params, "WarehouseID");
                if (warehouse.isEmpty())
                    return WebApi.error(1, "缺少关键参数WarehouseID");
                for (JsonObject line : lines(params)) {
                    String product = ServerData.str(line, "ProductID");
                    if (product.isEmpty())
                        continue;
                    String status = ServerData.str(line, "StockSatus").isEmpty() ? "01" : ServerData.str(line, "StockSatus");
                    BigDecimal counted = decimal(ServerData.str(line, "CollectCount"));
                    addStock(warehouse, product, status, counted.subtract(stockCount(warehouse, product, status)));
                }
                return null;
            }
            default:
                return null;
        }
    }

    /** Completes the Data that the generic store built with what the reader takes. */
    void after(String action, JsonObject params, JsonObject envelope, JsonObject res) {
        String person = ServerData.str(envelope, "PersonID");
        JsonElement d = res.get("Data");
        JsonObject out = d != null && d.isJsonObject() ? d.getAsJsonObject() : null;
        if (out == null)
            return;
        switch (action) {
            case "VehicleCall.VehicleInOrOut.OutConfirm":
            case "VehicleCall.VehicleInOrOut.InConfirm": {
                JsonObject task = currentTask(person);
                out.addProperty("DeliveryTaskID", task == null ? "" : ServerData.str(task, "TID"));
                break;
            }
            case "VehicleCall.VSFAData.Download": {
                JsonObject vehicle = vehicleOf(person);
                JsonObject task = currentTask(person);
                out.addProperty("DeliveryTaskID", task == null ? "" : ServerData.str(task, "TID"));
                out.addProperty("Vehicle", vehicle == null ? "" : vehicle.toString());
                // MS33_Stock rows as the table holds them (the app saves them as they come)
                out.addProperty("VehicleStocks", vehicle == null ? "[]" : stockOf(ServerData.str(vehicle, "WarehouseID"), false).toString());
                break;
            }
            case "VehicleCall.VSFAData.GetVehicleStock": {
                JsonObject vehicle = vehicleOf(person);
                out.addProperty("VehicleStocks", vehicle == null ? "[]" : stockOf(ServerData.str(vehicle, "WarehouseID"), true).toString());
                if (vehicle != null) {
                    out.addProperty("Volume", ServerData.str(vehicle, "Volume"));
                    out.addProperty("Weight", ServerData.str(vehicle, "Weight"));
                }
                break;
            }
            case "VehicleCall.VSFAData.GetWarehouseStock": {
                String warehouse = first(params, "WarehouseID", "warehouseID");
                out.addProperty("Stocks", stockOf(warehouse.isEmpty() ? defaultWarehouse() : warehouse, true).toString());
                break;
            }
            case "VehicleCall.VSFAData.GetVehicle": {
                JsonObject vehicle = vehicleOf(person);
                out.addProperty("Vehicle", vehicle == null ? "" : vehicle.toString());
                break;
            }
            case "DeliveryTask.Vehicle.GetVehicleList":
            case "DeliveryTask.Vehicle.GetFreeVehicleList": {
                JsonArray vehicles = new JsonArray();
                for (JsonElement e : data.rowsAsJson(data.findTableByCode("MS09_Vehicle"), new HashMap<>())) {
                    JsonObject v = e.getAsJsonObject();
                    if (action.endsWith("GetFreeVehicleList") && "02".equals(ServerData.str(v, "StatusKey")))
                        continue;
                    v.addProperty("VehicleID", ServerData.str(v, "TID"));
                    v.addProperty("WarehouseName", warehouseName(ServerData.str(v, "WarehouseID")));
                    vehicles.add(v);
                }
                out.addProperty("VehicleList", vehicles.toString());
                break;
            }
            case "VehicleCall.VSFAData.GetCustomerStock": {
                JsonArray customers = new JsonArray();
                Map<String, String> mine = new HashMap<>();
                mine.put("AccountID", ServerData.str(envelope, "AccountID"));
                for (JsonElement link : data.rowsAsJson(data.findTableByCode("RS07_Customer_User"), mine)) {
                    String id = ServerData.str(link.getAsJsonObject(), "CustomerID");
                    Map<String, String> one = new HashMap<>();
                    one.put("TID", id);
                    for (JsonElement c : data.rowsAsJson(data.findTableByCode("MS07_Customer"), one)) {
                        JsonObject customer = c.getAsJsonObject();
                        JsonObject row = new JsonObject();
                        row.addProperty("CustomerID", id);
                        row.addProperty("CustomerName", ServerData.str(customer, "CustomerName"));
                        row.addProperty("CustomerNumber", ServerData.str(customer, "CustomerNumber"));
                        // the goods a customer holds are kept in a warehouse of its own, keyed by the customer
                        row.addProperty("WarehouseID", id);
                        row.addProperty("Balance", balanceOf(id).toPlainString());
                        customers.add(row);
                    }
                }
                out.addProperty("Customers", customers.toString());
                break;
            }
            case "VehicleCall.VSFAData.GetVehicleAndDeliveryPerson": {
                // the company's vehicles and the persons who drive them
                JsonArray vehicles = new JsonArray();
                JsonArray persons = new JsonArray();
                for (JsonElement e : data.rowsAsJson(data.findTableByCode("MS09_Vehicle"), new HashMap<>())) {
                    JsonObject v = e.getAsJsonObject();
                    v.addProperty("VehicleID", ServerData.str(v, "TID"));
                    vehicles.add(v);
                    for (JsonElement c : data.companies())
                        for (JsonElement u : c.getAsJsonObject().getAsJsonArray("users"))
                            if (ServerData.str(u.getAsJsonObject(), "personID").equals(ServerData.str(v, "PersonID"))) {
                                JsonObject p = new JsonObject();
                                p.addProperty("AccountID", ServerData.str(u.getAsJsonObject(), "accountID"));
                                p.addProperty("PersonID", ServerData.str(u.getAsJsonObject(), "personID"));
                                p.addProperty("PersonName", ServerData.str(u.getAsJsonObject(), "personName"));
                                persons.add(p);
                            }
                }
                JsonObject both = new JsonObject();
                both.add("Vehicles", vehicles);
                both.add("DeliveryPersons", persons);
                out.addProperty("VehicleAndDeliveryPerson", both.toString());
                break;
            }
            case "VehicleCall.VSFAData.GetCustomerStockDetail":
                out.addProperty("CustomerStocks", stockOf(first(params, "warehouseID", "WarehouseID"), true).toString());
                break;
            case "DeliveryTask.Task.CreateTask":
            case "DeliveryTask.Task.NewCreateTask":
                out.addProperty("DeliveryTaskID", ServerData.str(params, "TID"));
                break;
            default:
        }
    }

    // ---------- vehicles and delivery tasks ----------

    private JsonObject vehicleOf(String person) {
        Map<String, String> filter = new HashMap<>();
        filter.put("PersonID", person);
        ServerData.Table t = data.findTableByCode("MS09_Vehicle");
        JsonArray rows = t == null ? new JsonArray() : data.rowsAsJson(t, filter);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    private JsonObject vehicleById(String id) {
        if (id.isEmpty())
            return null;
        Map<String, String> filter = new HashMap<>();
        filter.put("TID", id);
        JsonArray rows = data.rowsAsJson(data.findTableByCode("MS09_Vehicle"), filter);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    private void setVehicleStatus(JsonObject vehicle, String status) {
        Map<String, String> row = new HashMap<>();
        row.put("TID", ServerData.str(vehicle, "TID"));
        row.put("StatusKey", status);
        data.putRow("MS09_Vehicle", row);
        vehicle.addProperty("StatusKey", status);
    }

    /** The caller's delivery task that is not closed yet, or null. */
    private JsonObject currentTask(String person) {
        JsonObject found = null;
        for (JsonObject t : data.records(TASKS))
            if (ServerData.str(t, "PersonID").equals(person) && !"03".equals(ServerData.str(t, "StatusKey")))
                found = t;
        if (found == null)
            for (JsonObject t : data.records(TASKS))
                if (ServerData.str(t, "PersonID").equals(person))
                    found = t;
        return found;
    }

    /** The caller's open task, issued now when there is none. */
    private JsonObject openTask(JsonObject vehicle, String person) {
        for (JsonObject t : data.records(TASKS))
            if (ServerData.str(t, "PersonID").equals(person) && !"03".equals(ServerData.str(t, "StatusKey")))
                return t;
        JsonObject task = new JsonObject();
        task.addProperty("TID", UUID.randomUUID().toString());
        task.addProperty("PersonID", person);
        task.addProperty("VehicleID", ServerData.str(vehicle, "TID"));
        task.addProperty("StatusKey", "02");
        task.addProperty("MakerDateTime", ServerData.now());
        data.records(TASKS).add(task);
        return task;
    }

    // ---------- stock ----------

    /** The stock rows of a warehouse, each (withProduct) with its product's SKU, name and unit. */
    private JsonArray stockOf(String warehouse, boolean withProduct) {
        JsonArray out = new JsonArray();
        ServerData.Table stock = data.findTableByCode("MS33_Stock");
        if (stock == null || warehouse.isEmpty())
            return out;
        Map<String, String> filter = new HashMap<>();
        filter.put("WarehouseID", warehouse);
        for (JsonElement e : data.rowsAsJson(stock, filter)) {
            JsonObject row = e.getAsJsonObject();
            if ("1".equals(ServerData.str(row, "IsDelete")))
                continue;
            JsonObject product = product(ServerData.str(row, "ProductID"));
            if (withProduct) {
                row.addProperty("SKU", product == null ? "" : ServerData.str(product, "SKU"));
                row.addProperty("ProductName", product == null ? "" : ServerData.str(product, "ProductName"));
                row.addProperty("ProductUnit", product == null ? "" : ServerData.str(product, "ProductUnit"));
            }
            out.add(row);
        }
        return out;
    }

    private void moveStock(String from, String to, String product, String status, BigDecimal count) {
        addStock(from, product, status, count.negate());
        addStock(to, product, status, count);
    }

    private void addStock(String warehouse, String product, String status, BigDecimal count) {
        ServerData.Table stock = data.findTableByCode("MS33_Stock");
        Map<String, String> filter = new HashMap<>();
        filter.put("WarehouseID", warehouse);
        filter.put("ProductID", product);
        filter.put("StockSatus", status);
        JsonArray rows = data.rowsAsJson(stock, filter);
        Map<String, String> row = new HashMap<>();
        if (rows.size() > 0) {
            JsonObject r = rows.get(0).getAsJsonObject();
            row.put("TID", ServerData.str(r, "TID"));
            row.put("Count", decimal(ServerData.str(r, "Count")).add(count).stripTrailingZeros().toPlainString());
        } else {
            row.put("TID", UUID.randomUUID().toString());
            row.put("WarehouseID", warehouse);
            row.put("ProductID", product);
            row.put("StockSatus", status);
            row.put("Count", count.stripTrailingZeros().toPlainString());
            row.put("IsDelete", "0");
        }
        data.putRow(stock.name, row);
    }

    private BigDecimal stockCount(String warehouse, String product, String status) {
        Map<String, String> filter = new HashMap<>();
        filter.put("WarehouseID", warehouse);
        filter.put("ProductID", product);
        filter.put("StockSatus", status);
        JsonArray rows = data.rowsAsJson(data.findTableByCode("MS33_Stock"), filter);
        return rows.size() == 0 ? BigDecimal.ZERO : decimal(ServerData.str(rows.get(0).getAsJsonObject(), "Count"));
    }

    private String defaultWarehouse() {
        for (JsonElement e : data.rowsAsJson(data.findTableByCode("MS10_Warehouse"), new HashMap<>()))
            if ("1".equals(ServerData.str(e.getAsJsonObject(), "IsDefault")))
                return ServerData.str(e.getAsJsonObject(), "TID");
        return "";
    }

    private String warehouseName(String id) {
        Map<String, String> filter = new HashMap<>();
        filter.put("TID", id);
        JsonArray rows = data.rowsAsJson(data.findTableByCode("MS10_Warehouse"), filter);
        return rows.size() == 0 ? "" : ServerData.str(rows.get(0).getAsJsonObject(), "WarehouseName");
    }

    private JsonObject product(String id) {
        Map<String, String> filter = new HashMap<>();
        filter.put("TID", id);
        JsonArray rows = data.rowsAsJson(data.findTableByCode("MS06_Product"), filter);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    /** What a customer owes: the sales notes kept for it less what it paid on them. */
    private BigDecimal balanceOf(String customer) {
        BigDecimal owed = BigDecimal.ZERO;
        ServerData.Table notes = data.findTableByCode("MS31_SaleNote");
        if (notes == null)
            return owed;
        Map<String, String> filter = new HashMap<>();
        filter.put("CustomerID", customer);
        for (JsonElement e : data.rowsAsJson(notes, filter)) {
            JsonObject n = e.getAsJsonObject();
            owed = owed.add(decimal(ServerData.str(n, "TotalSum")).subtract(decimal(ServerData.str(n, "ReceivedSum"))));
        }
        return owed;
    }

    // ---------- helpers ----------

    /** The lines of a load/unload confirm: the first array among its parameters (or JSON text of one). */
    private static List<JsonObject> lines(JsonObject params) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (Map.Entry<String, JsonElement> p : params.entrySet()) {
            JsonElement v = p.getValue();
            if (v.isJsonPrimitive() && v.getAsString().trim().startsWith("[")) {
                JsonObject probe = StandInServer.parseObject("{\"v\":" + v.getAsString() + "}");
                v = probe.has("v") ? probe.get("v") : v;
            }
            if (v.isJsonArray()) {
                for (JsonElement e : v.getAsJsonArray())
                    if (e.isJsonObject())
                        out.add(e.getAsJsonObject());
                if (!out.isEmpty())
                    return out;
            }
        }
        return out;
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys)
            if (!ServerData.str(o, k).isEmpty())
                return ServerData.str(o, k);
        return "";
    }

    static BigDecimal decimal(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** An answer with the given Data. */
    static JsonObject ok(JsonObject out) {
        JsonObject res = new JsonObject();
        res.addProperty("ResultCode", 0);
        res.addProperty("Message", "OK");
        res.add("Data", out);
        return res;
    }
}
