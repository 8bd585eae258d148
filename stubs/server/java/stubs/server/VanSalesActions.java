/*
 * Stand-in back-end server: the van-sales, delivery-task actions whose answers and
 * state changes the generic store (WebApi) can't compute: the caller's vehicle goes out and comes back
 * (MS09_Vehicle.StatusKey, kept for the next download) under a delivery task that this server issues;
 * a dispatched task's detail names its van, warehouse and delivery orders with their goods, the task list
 * (待配送任务) each task's number, state, sum and customers;
 * loading and unloading move stock (MS33_Stock) between the warehouse and the vehicle, a stock-take sets
 * the counted quantities; stock rows carry their product's SKU, vehicle and customer lists the ids their
 * readers take. The sales summary (车提货汇总) and the visits to void (单据红冲) are computed from the sale
 * notes (MS31_SaleNote, TS09_SaleNoteDetail) the server holds, what was paid on them counting their visits'
 * collections (CustomerArrearsActions.paid), each line under its own use type; the lines of an uploaded sale note take their
 * goods off the vehicle (sold), a void deletes the visit's notes and puts their goods back on the vehicle; a
 * return application (还货申请) waits, and unloading moves the counts its confirm's lines carry; a confirm whose count of a product exceeds
 * what its source (the warehouse for loading, the vehicle for unloading) holds is refused whole, nothing moved. A load or return plan gets its number, names and status here
 * (01 waiting, 02 loaded or unloaded by its confirm, 03 cancelled), and its lines their product's SKU. Route, coin-wallet and order-management actions,
 * and the orders that delivery tasks are made of, go to RouteActions, CoinActions and VanSalesOrderActions. Everything is computed
 * from what the server holds.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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
        if (action.startsWith("CXOrderManage.Order."))
            return new VanSalesOrderActions(data).call(action, params, envelope);
        if (action.startsWith("DeliveryTask.Order."))
            return new VanSalesOrderActions(data).forTasks(action, params);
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
                params.addProperty("DeliveryTaskNumber", number("PS", "DeliveryTask.Task"));
                return null;
            case "DeliveryTask.Task.GetDeliveryTaskList":
                return ok(taskList(params));
            case "VehicleCall.LoadVehiclePlan.Apply":
                billOf(params, person, envelope, "ZC");   // 补货单: a load plan waiting (01) to be loaded
                return null;
            case "StockMgt.ReportStock.CreateReportStock":
            case "Delivery.DeliveredConfirm.CreateDelivered":
            case "Sales.ReportSalesVolume.CreateSalesVolume": {
                // 库存填报 (01) and 收货确认 (02) share one list; each report is dated now and valued from its lines
                if (!action.startsWith("Sales."))
                    params.addProperty("RptType", action.startsWith("Delivery.") ? "02" : "01");
                params.addProperty("ReportDateTime", ServerData.now().substring(0, 19));
                params.addProperty("ReportDate", ServerData.now().substring(0, 10));
                BigDecimal total = BigDecimal.ZERO;
                for (JsonObject line : lines(params))
                    total = total.add(decimal(ServerData.str(line, "ProductCountBig")).multiply(decimal(ServerData.str(line, "ProductPriceBig"))))
                            .add(decimal(ServerData.str(line, "ProductCountSmall")).multiply(decimal(ServerData.str(line, "ProductPriceSmall"))));
                params.addProperty("TotalAmount", total.toPlainString());
                return null;
            }
            case "VehicleCall.LoadVehiclePlan.Cancel":
            case "VehicleCall.UnloadVehiclePlan.Cancel":
                params.addProperty("Status", "03");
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
                // a count above what the source holds refuses the whole confirm, before anything moves
                Map<String, BigDecimal> wanted = new HashMap<>();
                for (JsonObject line : lines(params))
                    if (!ServerData.str(line, "ProductID").isEmpty())
                        wanted.merge(ServerData.str(line, "ProductID") + "|" + stockStatus(ServerData.str(line, "StockSatus")), decimal(ServerData.str(line, "Count")), BigDecimal::add);
                for (Map.Entry<String, BigDecimal> w : wanted.entrySet()) {
                    String[] key = w.getKey().split("\\|");
                    BigDecimal held = stockCount(load ? other : vehicleWarehouse, key[0], key[1]);
                    if (w.getValue().compareTo(held) > 0) {
                        JsonObject p = product(key[0]);
                        return WebApi.error(1, (p == null ? key[0] : ServerData.str(p, "ProductName")) + (load ? "仓库" : "车上") + "库存不足: 现有"
                                + held.stripTrailingZeros().toPlainString() + ", " + (load ? "装车" : "卸车") + w.getValue().stripTrailingZeros().toPlainString());
                    }
                }
                // the plan the goods were loaded or unloaded by leaves the waiting list (02), each of its lines with the count
                // confirmed of its product, stock status and use type (the unload's lines name no use type): ActualCount
                for (JsonObject plan : data.records(load ? "VehicleCall.LoadVehiclePlan" : "VehicleCall.UnloadVehiclePlan"))
                    if (ServerData.str(plan, "TID").equals(first(params, "LoadVehiclePlanID", "UnloadVehiclePlanID"))) {
                        plan.addProperty("Status", "02");
                        for (JsonObject planLine : lines(plan)) {
                            BigDecimal actual = BigDecimal.ZERO;
                            for (JsonObject line : lines(params))
                                if (ServerData.str(line, "ProductID").equals(ServerData.str(planLine, "ProductID"))
                                        && stockStatus(ServerData.str(line, "StockSatus")).equals(stockStatus(ServerData.str(planLine, "StockSatus")))
                                        && (ServerData.str(line, "UseTypeKey").isEmpty() || ServerData.str(line, "UseTypeKey").equals(ServerData.str(planLine, "UseTypeKey"))))
                                    actual = actual.add(decimal(ServerData.str(line, "Count")));
                            planLine.addProperty("ActualCount", actual.toPlainString());
                        }
                    }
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
            case "VehicleCall.UnloadVehiclePlan.Apply": {
                // 还货申请 of the caller's vehicle
                if (vehicleOf(person) == null)
                    return WebApi.error(1, "当前人员没有车辆");
                billOf(params, person, envelope, "HH");   // 还货单: waiting (01) to be unloaded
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
                    String status = stockStatus(ServerData.str(line, "StockSatus"));
                    BigDecimal counted = decimal(ServerData.str(line, "CollectCount"));
                    addStock(warehouse, product, status, counted.subtract(stockCount(warehouse, product, status)));
                }
                return null;
            }
            case "VehicleCall.RedDocument.RedDocument": {
                List<JsonObject> notes = notes(person, "Visit", ServerData.str(params, "VisitID"));
                if (notes.isEmpty())
                    return WebApi.error(1, "单据不存在或已红冲");
                JsonObject vehicle = vehicleOf(person);
                for (JsonObject note : notes) {
                    Map<String, String> row = new HashMap<>();
                    row.put("TID", ServerData.str(note, "TID"));
                    row.put("IsDelete", "1");
                    data.putRow("MS31_SaleNote", row);
                    for (JsonObject line : noteLines(ServerData.str(note, "TID")))
                        if (vehicle != null)
                            addStock(ServerData.str(vehicle, "WarehouseID"), ServerData.str(line, "ProductID"),
                                    stockStatus(ServerData.str(line, "StockSatus")),
                                    decimal(ServerData.str(line, "Count")));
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
                new VanSalesOrderActions(data).toDeliver(ServerData.str(envelope, "AccountID"), vehicle == null ? "" : ServerData.str(vehicle, "TID"),
                        ServerData.str(out, "DeliveryTaskID"), out);   // the orders to deliver, on the task
                out.addProperty("Customers", new CustomerActions(data).storesOf(ServerData.str(envelope, "AccountID")).toString());   // the van's stores (RS07)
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
                JsonArray stocks = stockOf(warehouse.isEmpty() ? defaultWarehouse() : warehouse, true);
                // each row with what the caller's vehicle holds of it (the loading screens read VehicleCount) and its MS06 price (the single-unit forms' 单价)
                JsonObject vehicle = vehicleOf(person);
                for (JsonElement e : stocks) {
                    JsonObject row = e.getAsJsonObject();
                    row.addProperty("VehicleCount", vehicle == null ? "0" : stockCount(ServerData.str(vehicle, "WarehouseID"),
                            ServerData.str(row, "ProductID"), ServerData.str(row, "StockSatus")).toPlainString());
                    row.addProperty("StandardPrice", ServerData.str(product(ServerData.str(row, "ProductID")), "StandardPrice"));
                }
                out.addProperty("Stocks", stocks.toString());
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
            case "DeliveryTask.Task.GetTaskDetail": {
                // the task's van and warehouse, the delivery orders that its OrderIds name and their goods
                JsonObject task = null;
                for (JsonObject t : data.records("DeliveryTask.Task"))
                    if (ServerData.str(t, "TID").equals(ServerData.str(params, "DeliveryTaskID")))
                        task = t;
                if (task == null)
                    break;
                List<String> ids = Arrays.asList(ServerData.str(task, "OrderIds").split(","));
                VanSalesOrderActions orders = new VanSalesOrderActions(data);
                out.addProperty("Orders", orders.taskOrders(ids).toString());
                out.addProperty("Products", orders.taskProducts(ids).toString());
                JsonObject vehicle = vehicleById(ServerData.str(task, "VehicleID"));
                for (String field : new String[]{"Volume", "Weight"})
                    out.addProperty(field, vehicle == null ? "" : ServerData.str(vehicle, field));
                String warehouse = ServerData.str(task, "WarehouseID").isEmpty() && vehicle != null ? ServerData.str(vehicle, "WarehouseID") : ServerData.str(task, "WarehouseID");
                out.addProperty("WareHouseID", warehouse);
                out.addProperty("WareHouseName", warehouseName(warehouse));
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
                        row.addProperty("WarehouseID", customerWarehouse(id));
                        row.addProperty("Balance", CustomerArrearsActions.balance(data, id).toPlainString());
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
            case "DeliveryTask.DeliveryPerson.GetDeliveryPersonList":   // the company's van-sales accounts (role type 02)
            case "BaseData.Account.AccountList":                        // the company's accounts
            case "BaseData.Account.GetPartnerList": {                   // the caller's colleagues who may ride along
                JsonArray list = new JsonArray();
                for (JsonObject a : data.liveRows("MS01_Account", Map.of("DomainID", ServerData.str(envelope, "DomainID"), "IsEnabled", "1"))) {
                    if (action.endsWith("GetDeliveryPersonList") && data.liveRows("MS04_Role", Map.of("TID", ServerData.str(a, "RoleID"), "RoleTypeKey", "02")).isEmpty()
                            || action.endsWith("GetPartnerList") && ServerData.str(a, "TID").equals(ServerData.str(envelope, "AccountID")))
                        continue;
                    String name = "";
                    for (JsonObject p : data.liveRows("MS02_Person", Map.of("TID", ServerData.str(a, "PersonID"))))
                        name = ServerData.str(p, "PersonName");
                    JsonObject row = new JsonObject();
                    row.addProperty(action.endsWith("GetPartnerList") ? "ID" : action.endsWith("AccountList") ? "TID" : "AccountID", ServerData.str(a, "TID"));
                    row.addProperty(action.endsWith("GetPartnerList") ? "Name" : "PersonName", name);
                    list.add(row);
                }
                out.add(action.endsWith("AccountList") ? "AccountList" : "PersonList", list);
                break;
            }
            case "VehicleCall.VSFAData.GetloadVehiclePlanDetail":
            case "VehicleCall.VSFAData.GetUnloadVehiclePlanDetail": {
                // each line of the plan with its product's SKU, name and unit (the bill's tree is built by SKU)
                String key = action.contains("Unload") ? "UnloadVehiclePlanDetails" : "LoadVehiclePlanDetails";
                JsonObject probe = StandInServer.parseObject("{\"v\":" + (ServerData.str(out, key).isEmpty() ? "[]" : ServerData.str(out, key)) + "}");
                if (!probe.has("v") || !probe.get("v").isJsonArray())
                    break;
                for (JsonElement e : probe.getAsJsonArray("v")) {
                    JsonObject line = e.getAsJsonObject();
                    JsonObject product = product(ServerData.str(line, "ProductID"));
                    for (String field : new String[]{"SKU", "ProductName", "ProductUnit"})
                        if (product != null && ServerData.str(line, field).isEmpty())
                            line.addProperty(field, ServerData.str(product, field));
                }
                out.addProperty(key, probe.get("v").toString());
                break;
            }
            case "StockMgt.ReportStock.ReportStockList": {
                // the reports of the type asked for (01 库存填报 when none is named)
                String type = ServerData.str(params, "RptType").isEmpty() ? "01" : ServerData.str(params, "RptType");
                JsonArray kept = new JsonArray();
                if (out.has("ReportStockList") && out.get("ReportStockList").isJsonArray())
                    for (JsonElement e : out.getAsJsonArray("ReportStockList"))
                        if (type.equals(ServerData.str(e.getAsJsonObject(), "RptType").isEmpty() ? "01" : ServerData.str(e.getAsJsonObject(), "RptType")))
                            kept.add(e);
                out.add("ReportStockList", kept);
                out.addProperty("TotalCount", kept.size());
                break;
            }
            case "VehicleCall.VSFAData.GetCustomerStockDetail":
                out.addProperty("CustomerStocks", stockOf(first(params, "warehouseID", "WarehouseID"), true).toString());
                break;
            case "DeliveryTask.Task.CreateTask":
            case "DeliveryTask.Task.NewCreateTask":
                out.addProperty("DeliveryTaskID", ServerData.str(params, "TID"));
                break;
            case "VehicleCall.VSFAData.TabulatedData":
            case "VehicleCall.VSFAData.VisitList": {
                // one row a day (summary) or a visit (void list) of the term's notes
                boolean byDay = action.endsWith("TabulatedData");
                Map<String, JsonObject> rows = new TreeMap<>(Comparator.reverseOrder());
                for (JsonObject note : notes(person, null, null)) {
                    String day = ServerData.str(note, "SaleDateTime");
                    day = day.length() >= 10 ? day.substring(0, 10) : day;
                    if (!inTerm(day, ServerData.str(params, "Term")))
                        continue;
                    String key = byDay ? day : ServerData.str(note, "Visit");
                    JsonObject row = rows.get(key);
                    if (row == null) {
                        row = new JsonObject();
                        if (byDay) {
                            row.addProperty("OptDateTime", day);
                            row.addProperty("ReceivableMoney", 0);
                        } else {
                            row.addProperty("TID", key);
                            row.addProperty("StartDateTime", ServerData.str(note, "SaleDateTime"));
                            row.addProperty("CustomerInfoName", ServerData.str(note, "CustomerName"));
                        }
                        row.addProperty("PaidMoney", 0);
                        rows.put(key, row);
                    }
                    BigDecimal paid = decimal(ServerData.str(row, "PaidMoney")).add(CustomerArrearsActions.paid(data, note));
                    row.addProperty("PaidMoney", paid);
                    if (byDay) {
                        BigDecimal due = decimal(ServerData.str(row, "ReceivableMoney")).add(receivable(note));
                        row.addProperty("ReceivableMoney", due);
                        row.addProperty("CurrentArrears", paid.subtract(due));
                    }
                }
                JsonArray list = new JsonArray();
                rows.values().forEach(list::add);
                out.addProperty(byDay ? "TabulatedQuery" : "ListDate", list.toString());
                break;
            }
            case "VehicleCall.VSFAData.DataDetails":
            case "VehicleCall.VSFAData.DataDetails_MPU":
            case "VehicleCall.VSFAData.SalesDetails":
            case "VehicleCall.VSFAData.SalesDetails_MPU": {
                // the day's (summary) or the visit's (void) notes: their lines, sums and what was paid
                boolean byDay = action.contains(".DataDetails");
                String day = ServerData.str(params, "datetime");
                day = day.length() >= 10 ? day.substring(0, 10) : day;
                List<JsonObject> notes = byDay ? notes(person, null, null) : notes(person, "Visit", ServerData.str(params, "visitID"));
                JsonArray sales = new JsonArray();
                BigDecimal total = BigDecimal.ZERO, paid = BigDecimal.ZERO, privilege = BigDecimal.ZERO, due = BigDecimal.ZERO;
                for (JsonObject note : notes) {
                    if (byDay && !ServerData.str(note, "SaleDateTime").startsWith(day))
                        continue;
                    total = total.add(decimal(ServerData.str(note, "TotalSum")));
                    paid = paid.add(CustomerArrearsActions.paid(data, note));
                    privilege = privilege.add(decimal(ServerData.str(note, "Privilege")));
                    due = due.add(receivable(note));
                    for (JsonObject line : noteLines(ServerData.str(note, "TID"))) {
                        JsonObject p = product(ServerData.str(line, "ProductID"));
                        JsonObject row = new JsonObject();
                        row.addProperty("ProductName", p == null ? ServerData.str(line, "Product") : ServerData.str(p, "ProductName"));
                        String status = "01".equals(ServerData.str(line, "StockSatus")) || ServerData.str(line, "StockSatus").isEmpty() ? "正常" : "临期";
                        row.addProperty("StockSatusName", status);
                        row.addProperty("StockStatusName", status);
                        row.addProperty("UseTypeDesc", useTypeName(ServerData.str(line, "UseTypeKey")));
                        // the line as the one-unit readers take it, and as its units (multi-unit readers)
                        row.addProperty("CountText", ServerData.str(line, "Count") + ServerData.str(line, "Unit"));
                        row.addProperty("SalesMoney", decimal(ServerData.str(line, "Amount")));
                        row.addProperty("BigPack", ServerData.str(line, "Unit"));
                        row.addProperty("BigPackNum", ServerData.str(line, "Count"));
                        row.addProperty("BigPrice", ServerData.str(line, "Price"));
                        row.addProperty("BigMoney", ServerData.str(line, "Amount"));
                        JsonObject unit = new JsonObject();
                        unit.addProperty("Count", ServerData.str(line, "Count"));
                        unit.addProperty("ProductUnit", ServerData.str(line, "Unit"));
                        unit.addProperty("Price", ServerData.str(line, "Price"));
                        unit.addProperty("Amount", ServerData.str(line, "Amount"));
                        JsonArray units = new JsonArray();
                        units.add(unit);
                        row.add("Units", units);
                        sales.add(row);
                    }
                }
                JsonObject vehicle = vehicleOf(person);
                out.addProperty("VehicleNumber", "[{\"VehicleNumber\":\"" + ServerData.str(vehicle, "VehicleNumber") + "\"}]");
                out.addProperty("DetailsQuerySales", sales.toString());
                out.addProperty("salesTotalSum", "[{\"salesTotalSum\":" + total + ",\"Privilege\":" + privilege + "}]");
                out.addProperty("DetailsQueryBill", notes.isEmpty() ? "[]" : "[{\"ReceivableMoney\":" + due + ",\"PaidMoney\":" + paid
                        + ",\"CurrentArrears\":" + paid.subtract(due) + ",\"Privilege\":" + privilege + ",\"ChargeAgainstSum\":0,\"NoChargeAgainstSum\":0}]");
                break;
            }
            default:
        }
    }

    /** The goods of sale-note lines just uploaded leave the stock they were sold from: the note's warehouse, else its seller's vehicle's. */
    void sold(List<Map<String, String>> lines) {
        for (Map<String, String> line : lines) {
            List<JsonObject> notes = data.rows("MS31_SaleNote", Map.of("TID", String.valueOf(line.get("SaleNoteID"))));
            if (notes.isEmpty() || "1".equals(String.valueOf(line.get("IsDelete"))))
                continue;
            String warehouse = ServerData.str(notes.get(0), "WarehouseID");
            JsonObject vehicle = vehicleOf(ServerData.str(notes.get(0), "PersonID"));
            if (warehouse.isEmpty() && vehicle != null)
                warehouse = ServerData.str(vehicle, "WarehouseID");
            String status = stockStatus(line.get("StockSatus"));
            if (!warehouse.isEmpty() && line.get("ProductID") != null)
                addStock(warehouse, line.get("ProductID"), status, decimal(String.valueOf(line.get("Count"))).negate());
        }
    }

    /**
     * The lines of an uploaded reserve (MS118 use type 06) go into the customer's warehouse, those of a give-back
     * (07) come out of it.
     */
    void reserved(List<Map<String, String>> lines) {
        for (Map<String, String> line : lines) {
            List<JsonObject> notes = data.rows("MS118_OrderGoods", Map.of("TID", String.valueOf(line.get("OrderGoodsID"))));
            if (notes.isEmpty() || "1".equals(String.valueOf(line.get("IsDelete"))) || line.get("ProductID") == null)
                continue;
            String type = ServerData.str(notes.get(0), "UseTypeKey");
            String status = stockStatus(line.get("StockSatus"));
            BigDecimal count = decimal(String.valueOf(line.get("Count")));
            if ("06".equals(type) || "07".equals(type))
                addStock(customerWarehouse(ServerData.str(notes.get(0), "CustomerID")), line.get("ProductID"), status, "06".equals(type) ? count : count.negate());
        }
    }

    /** The warehouse of the customer's own goods (RS53), else one keyed by the customer. */
    private String customerWarehouse(String customer) {
        for (JsonObject link : data.liveRows("RS53_CustomerWarehouse", Map.of("CustomerID", customer)))
            if (customer.equalsIgnoreCase(ServerData.str(link, "CustomerID")) && !ServerData.str(link, "WarehouseID").isEmpty())
                return ServerData.str(link, "WarehouseID");
        return customer;
    }

    /** A new load or return plan: waiting (01), with the number this server gives it and the names its lists show. */
    private void billOf(JsonObject params, String person, JsonObject envelope, String prefix) {
        String kind = prefix.equals("ZC") ? "LoadVehiclePlan" : "UnloadVehiclePlan";
        params.addProperty("Status", "01");
        params.addProperty(kind + "Number", number(prefix, "VehicleCall." + kind));
        params.addProperty("PersonID", person);
        params.addProperty("PersonName", personName(person));
        params.addProperty("AccountID", ServerData.str(envelope, "AccountID"));
        JsonObject vehicle = vehicleById(ServerData.str(params, "VehicleID"));
        if (vehicle == null)
            vehicle = vehicleOf(person);
        if (vehicle != null) {
            params.addProperty("VehicleID", ServerData.str(vehicle, "TID"));
            params.addProperty("VehicleNumber", ServerData.str(vehicle, "VehicleNumber"));
        }
        if (ServerData.str(params, "WarehouseName").isEmpty())
            params.addProperty("WarehouseName", warehouseName(ServerData.str(params, "WarehouseID")));
    }

    /** The next number of the records' kind: the prefix, today's date and the count of those records plus one. */
    private String number(String prefix, String records) {
        return prefix + ServerData.now().replaceAll("\\D", "").substring(0, 8) + String.format("%03d", data.records(records).size() + 1);
    }

    private String personName(String person) {
        return user(person, "personName");
    }

    private String accountOf(String person) {
        return user(person, "accountID");
    }

    /** A field of the person's user in the company file, else "". */
    private String user(String person, String field) {
        for (JsonElement c : data.companies())
            for (JsonElement u : c.getAsJsonObject().getAsJsonArray("users"))
                if (ServerData.str(u.getAsJsonObject(), "personID").equals(person))
                    return ServerData.str(u.getAsJsonObject(), field);
        return "";
    }

    // ---------- sale notes ----------

    /** The caller's sale notes that are not deleted, those whose column holds the value when one is given. */
    private List<JsonObject> notes(String person, String column, String value) {
        List<JsonObject> out = new ArrayList<>();
        if (column != null && value.isEmpty())
            return out;
        for (JsonObject n : data.liveRows("MS31_SaleNote", Map.of("PersonID", person)))
            if (column == null || value.equals(ServerData.str(n, column)))   // a note without the column is none of the visit's
                out.add(n);
        return out;
    }

    private List<JsonObject> noteLines(String note) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : data.liveRows("TS09_SaleNoteDetail", Map.of()))
            if (note.equals(ServerData.str(l, "SaleNoteID")))
                out.add(l);
        return out;
    }

    private static BigDecimal receivable(JsonObject note) {
        String r = ServerData.str(note, "Receivable");
        return decimal(r.isEmpty() ? ServerData.str(note, "TotalSum") : r);
    }

    /** Whether the day (yyyy-MM-dd) falls in the term: 01 today, 02 this month, 03 last month. */
    private static boolean inTerm(String day, String term) {
        LocalDate today = LocalDate.parse(ServerData.now().substring(0, 10));   // the server's day
        switch (term) {
            case "02":
                return day.startsWith(today.toString().substring(0, 7));
            case "03":
                return day.startsWith(today.minusMonths(1).toString().substring(0, 7));
            default:
                return day.equals(today.toString());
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

    /**
     * 待配送任务: the delivery tasks for the account asking (DeliveryAccountID: the driver of the task's van, else
     * the one who made it) in the states (State) and plan days (StartDate, EndDate) asked, newest first, paged; each
     * with the sum and the customers of its orders. Its state: 03 配送完成 once each order is delivered (04), 02 配送中
     * while its van is out, else 01 待配送.
     */
    private JsonObject taskList(JsonObject params) {
        List<String> states = Arrays.asList(ServerData.str(params, "State").split(","));
        String account = ServerData.str(params, "DeliveryAccountID");
        String from = ServerData.str(params, "StartDate"), to = ServerData.str(params, "EndDate");
        VanSalesOrderActions orders = new VanSalesOrderActions(data);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject task : data.records("DeliveryTask.Task")) {
            JsonObject vehicle = vehicleById(ServerData.str(task, "VehicleID"));
            String driver = vehicle == null ? "" : accountOf(ServerData.str(vehicle, "PersonID"));
            String day = first(task, "PlanDateTime", "MakerDateTime");
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (!account.isEmpty() && !account.equalsIgnoreCase(driver.isEmpty() ? ServerData.str(task, "AccountID") : driver)
                    || !from.isEmpty() && day.compareTo(from.substring(0, Math.min(10, from.length()))) < 0
                    || !to.isEmpty() && day.compareTo(to.substring(0, Math.min(10, to.length()))) > 0)
                continue;
            BigDecimal sum = BigDecimal.ZERO;
            java.util.Set<String> customers = new java.util.HashSet<>();
            boolean delivered = true;
            for (String id : ServerData.str(task, "OrderIds").split(","))
                for (JsonObject order : data.liveRows("MS92_DeliveryOrder", Map.of("TID", id.trim()))) {
                    sum = sum.add(decimal(ServerData.str(order, "TotalSum")));
                    customers.add(ServerData.str(order, "CustomerID"));
                    delivered &= "04".equals(orders.status(order));
                }
            String state = delivered && !customers.isEmpty() ? "03" : vehicle != null && "02".equals(ServerData.str(vehicle, "StatusKey")) ? "02" : "01";
            if (!states.contains(state) && !ServerData.str(params, "State").isEmpty())
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("DeliveryTaskID", ServerData.str(task, "TID"));
            row.addProperty("DeliveryTaskNumber", ServerData.str(task, "DeliveryTaskNumber"));
            row.addProperty("StatusKey", state);
            row.addProperty("Status", state.equals("03") ? "配送完成" : state.equals("02") ? "配送中" : "待配送");
            row.addProperty("VehicleNumber", vehicle == null ? ServerData.str(task, "VehicleNumber") : ServerData.str(vehicle, "VehicleNumber"));
            row.addProperty("OrderSum", sum.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
            row.addProperty("CustomerNum", String.valueOf(customers.size()));
            row.addProperty("PlanDateTime", first(task, "PlanDateTime", "MakerDateTime"));
            found.add(row);
        }
        found.sort((a, b) -> ServerData.str(b, "PlanDateTime").compareTo(ServerData.str(a, "PlanDateTime")));
        int size = Math.max(1, decimal(ServerData.str(params, "PageSize")).intValue());
        JsonArray list = new JsonArray();
        WebApi.page(found, params).forEach(list::add);
        JsonObject out = new JsonObject();
        out.addProperty("Total", String.valueOf(found.size()));
        out.addProperty("PageMax", String.valueOf((found.size() + size - 1) / size));
        out.addProperty("TaskList", list.toString());
        return out;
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
                row.addProperty("ProductUnit_Text", product == null ? "" : ServerData.str(product, "ProductUnit"));   // as the customer's stock (库存) reads it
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

    /** The name of a line's use type, as the app's C042 names it (01 销售 when the line has none). */
    private static String useTypeName(String key) {
        String[] names = {"销售", "赠送", "陈列", "返利", "兑换", "订单", "还货", "调换", "特价"};
        int i = key.isEmpty() ? 1 : (int) decimal(key).intValue();
        return i >= 1 && i <= names.length ? names[i - 1] : key;
    }

    // ---------- helpers ----------

    /** The lines of a load/unload confirm: the first array among its parameters (or JSON text of one). */
    private static List<JsonObject> lines(JsonObject params) {
        List<JsonObject> out = new ArrayList<>();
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

    /** A line's stock status: 01 (正常) where it names none. */
    private static String stockStatus(String status) {
        return status == null || status.isEmpty() ? "01" : status;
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
