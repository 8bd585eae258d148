/*
 * Stand-in back-end server: the van-sales order management (订单管理, CXOrderManage.Order.*), computed from the
 * orders the phones uploaded (MS92_DeliveryOrder with its lines TS34_DeliveryOrderDetail) and their status
 * (MS93_DeliveryOrderStatus; an order without one has the company's default status, CM01 DefaultStatus4Ms93,
 * else 07 待确认, as the app writes it in van-sales mode). The status keys and names are the app's C051
 * (SCM03): 01 待指派, 02 待指派配送, 03 待配送, 04 已配送 (the delivery step), 05 退单待审核, 06 已作废, 07 待确认.
 * The list filters by status, source, customer name, account and order day, paged; the detail gives the
 * lines by SKU, use type and unit; a new order (CreateOrder) is kept with its lines, waiting; an approval
 * passes a 待确认 order to 03 待配送 or voids it (06); an update replaces the lines of a 待确认 order. The
 * van-sales download hands the caller's 待配送 orders, and those a delivery task of the caller's van names, to the
 * van for the visit's delivery step, whose upload (MS93 04 已配送) the list then shows, the order's replaced lines
 * going with it as deleted. Delivery tasks
 * (配送任务, 派送任务: DeliveryTask.Order.*) are made of the 待配送 orders that no task (DeliveryTask.Task OrderIds)
 * names yet: their list and count, and the goods of the orders picked, by SKU and stock status. Nothing is
 * canned: every answer is read from what the server holds.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class VanSalesOrderActions {
    private static final String WAITING = "07";

    private final ServerData data;

    VanSalesOrderActions(ServerData data) {
        this.data = data;
    }

    /** The answer of a CXOrderManage.Order action. */
    JsonObject call(String action, JsonObject params, JsonObject envelope) {
        switch (action.substring(action.lastIndexOf('.') + 1)) {
            case "GetOrderList":
                return VanSalesActions.ok(list(params));
            case "GetOrderDetail_MPU":
            case "GetOrderDetail": {
                JsonObject order = order(ServerData.str(params, "OrderID"));
                return order == null ? WebApi.error(1, "订单不存在") : VanSalesActions.ok(detail(order));
            }
            case "ApprovalOrder": {
                JsonObject order = order(ServerData.str(params, "OrderID"));
                if (order == null)
                    return WebApi.error(1, "订单不存在");
                if (!WAITING.equals(status(order)))
                    return WebApi.error(1, "订单已审核");
                setStatus(order, "true".equalsIgnoreCase(ServerData.str(params, "IsThrough")) ? "03" : "06", envelope);
                return VanSalesActions.ok(new JsonObject());
            }
            case "CreateOrder": {
                // 订单管理 → 新建 (dual-server mode): a phone order (source 01) of the customer picked, waiting to be confirmed
                Map<String, String> head = new HashMap<>();
                String id = UUID.randomUUID().toString(), now = ServerData.now();
                head.put("TID", id);
                head.put("AccountID", ServerData.str(envelope, "AccountID"));
                head.put("PersonID", ServerData.str(envelope, "PersonID"));
                head.put("DomainID", ServerData.str(envelope, "DomainID"));
                for (String field : new String[]{"PersonName", "CustomerID", "CustomerName"})
                    head.put(field, ServerData.str(params, field));
                head.put("OrderDate", now);
                head.put("MakerDateTime", now);
                head.put("OrderNumber", "DD" + now.replaceAll("\\D", "").substring(0, 14));
                head.put("OrderSource", "01");
                head.put("IsDelete", "0");
                data.putRow("MS92_DeliveryOrder", head);
                update(order(id), params);
                return VanSalesActions.ok(new JsonObject());
            }
            case "UpdateOrder": {
                JsonObject order = order(ServerData.str(params, "OrderID"));
                if (order == null)
                    return WebApi.error(1, "订单不存在");
                if (!WAITING.equals(status(order)))
                    return WebApi.error(1, "订单已审核,不能修改");
                update(order, params);
                return VanSalesActions.ok(new JsonObject());
            }
            default:
                return WebApi.error(404, "没有这个接口: " + action);
        }
    }

    /**
     * The van-sales download's orders to deliver (VSFAData.Download): the orders approved for delivery (03 待配送)
     * that are the caller's or that a delivery task of the caller's van names, with their lines and each its status
     * row (one made from the order where none is held yet, as a back-office order has), which the visit's delivery
     * step (配送) hands over, and each under the caller's task (RS49, none without a task).
     */
    void toDeliver(String account, String vehicle, String taskId, JsonObject out) {
        List<String> onVan = new ArrayList<>();
        for (JsonObject task : data.records("DeliveryTask.Task"))
            if (!vehicle.isEmpty() && vehicle.equals(ServerData.str(task, "VehicleID")))
                onVan.addAll(keys(ServerData.str(task, "OrderIds")));
        JsonArray orders = new JsonArray(), statuses = new JsonArray(), lines = new JsonArray(), onTask = new JsonArray();
        for (JsonObject order : data.liveRows("MS92_DeliveryOrder", new HashMap<>())) {
            String id = ServerData.str(order, "TID");
            if (!account.equalsIgnoreCase(ServerData.str(order, "AccountID")) && !onVan.contains(id) || !"03".equals(status(order)))
                continue;
            JsonObject row = order.deepCopy();
            row.addProperty("OrderStatusKey", "03");
            row.addProperty("OrderDate", orderDate(order));
            orders.add(row);
            JsonObject statusRow = statusRow(id);
            if (statusRow == null) {
                Map<String, String> values = statusValues(order, "03");
                values.put("TID", UUID.nameUUIDFromBytes(id.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString());   // the same at each download
                statusRow = new JsonObject();
                values.forEach(statusRow::addProperty);
            }
            statuses.add(statusRow);
            if (!taskId.isEmpty()) {
                JsonObject link = new JsonObject();   // as the app reads it: IsDelete "true" or not
                link.addProperty("TID", UUID.nameUUIDFromBytes((taskId + id).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString());
                link.addProperty("DeliveryTaskID", taskId);
                link.addProperty("DeliveryOrderID", id);
                link.addProperty("IsDelete", "false");
                onTask.add(link);
            }
            // the lines replaced in 订单管理 go as deleted, so that the phone that took the order drops them
            for (JsonObject l : data.rows("TS34_DeliveryOrderDetail", Map.of("OrderID", ServerData.str(order, "TID"))))
                if (ServerData.str(order, "TID").equals(ServerData.str(l, "OrderID")))
                    lines.add(l);
        }
        out.addProperty("DeliveryOrders", orders.toString());
        out.addProperty("DeliveryOrdersStatus", statuses.toString());
        out.addProperty("DeliveryOrderDetails", lines.toString());
        out.addProperty("DeliveryTaskDeliveryOrders", onTask.toString());
    }

    /** The answer of a DeliveryTask.Order action (the orders delivery tasks are made of), or null when it is none. */
    JsonObject forTasks(String action, JsonObject params) {
        JsonObject out = new JsonObject();
        switch (action) {
            case "DeliveryTask.Order.GetOrderList":
                out.addProperty("Orders", taskOrders(unassigned(params)).toString());
                return VanSalesActions.ok(out);
            case "DeliveryTask.Order.GetUnAssginOrderCount":
                out.addProperty("Count", String.valueOf(unassigned(params).size()));
                return VanSalesActions.ok(out);
            case "DeliveryTask.Order.GetOrderDetail":
                out.addProperty("Products", taskProducts(keys(ServerData.str(params, "OrderIds"))).toString());
                return VanSalesActions.ok(out);
            default:
                return null;
        }
    }

    /** The ids of the 待配送 orders that no delivery task names, the caller's own unless a warehouse operator asks. */
    private List<String> unassigned(JsonObject params) {
        List<String> named = new ArrayList<>();
        for (JsonObject task : data.records("DeliveryTask.Task"))
            named.addAll(keys(ServerData.str(task, "OrderIds")));
        String account = "1".equals(ServerData.str(params, "IsWarehouseOperator")) ? "" : ServerData.str(params, "AccountID");
        List<String> out = new ArrayList<>();
        for (JsonObject order : data.liveRows("MS92_DeliveryOrder", new HashMap<>()))
            if ("03".equals(status(order)) && !named.contains(ServerData.str(order, "TID"))
                    && (account.isEmpty() || account.equalsIgnoreCase(ServerData.str(order, "AccountID"))))
                out.add(ServerData.str(order, "TID"));
        return out;
    }

    /** The orders as a delivery task lists them: number, customer and address, sum, and the volume and weight of their goods. */
    JsonArray taskOrders(List<String> ids) {
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject order = order(id);
            if (order == null)
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("DeliveryOrderID", id);
            for (String field : new String[]{"OrderNumber", "CustomerID", "CustomerName", "TotalSum"})
                row.addProperty(field, ServerData.str(order, field));
            for (JsonObject c : data.rows("MS07_Customer", Map.of("TID", ServerData.str(order, "CustomerID"))))
                row.addProperty("Address", ServerData.str(c, "Address"));
            BigDecimal volume = BigDecimal.ZERO, weight = BigDecimal.ZERO;
            for (JsonObject line : lines(id)) {
                JsonObject product = product(ServerData.str(line, "ProductID"));
                BigDecimal count = VanSalesActions.decimal(ServerData.str(line, "Count"));
                volume = volume.add(count.multiply(VanSalesActions.decimal(ServerData.str(product, "Volume"))));
                weight = weight.add(count.multiply(VanSalesActions.decimal(ServerData.str(product, "Weight"))));
            }
            row.addProperty("Volume", volume.toPlainString());
            row.addProperty("Weight", weight.toPlainString());
            out.add(row);
        }
        return out;
    }

    /** The goods of the orders, one row a SKU and stock status: the counts and sums of its base unit (small) and of its bigger packs. */
    JsonArray taskProducts(List<String> ids) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (String id : ids)
            for (JsonObject line : lines(id)) {
                JsonObject product = product(ServerData.str(line, "ProductID"));
                String sku = product == null || ServerData.str(product, "SKU").isEmpty() ? ServerData.str(line, "ProductID") : ServerData.str(product, "SKU");
                String status = ServerData.str(line, "StockSatus").isEmpty() ? "01" : ServerData.str(line, "StockSatus");
                JsonObject row = rows.get(sku + status);
                if (row == null) {
                    row = new JsonObject();
                    JsonObject base = product(sku);
                    row.addProperty("SKU", sku);
                    row.addProperty("ProductName", base == null ? ServerData.str(line, "ProductName") : ServerData.str(base, "ProductName"));
                    row.addProperty("StockSatus", status);
                    rows.put(sku + status, row);
                }
                String size = sku.equals(ServerData.str(line, "ProductID")) ? "Small" : "Big";
                row.addProperty(size + "Unit", ServerData.str(line, "ProductUnit"));
                row.addProperty(size + "Count", VanSalesActions.decimal(ServerData.str(row, size + "Count"))
                        .add(VanSalesActions.decimal(ServerData.str(line, "Count"))).stripTrailingZeros().toPlainString());
                row.addProperty(size + "TotalSum", VanSalesActions.decimal(ServerData.str(row, size + "TotalSum"))
                        .add(VanSalesActions.decimal(ServerData.str(line, "Sum"))).setScale(2, RoundingMode.HALF_UP).toPlainString());
            }
        JsonArray out = new JsonArray();
        rows.values().forEach(out::add);
        return out;
    }

    private JsonObject list(JsonObject params) {
        List<String> statuses = keys(ServerData.str(params, "OrderStatusKey"));
        List<String> sources = keys(ServerData.str(params, "OrderSourceKey"));
        String customer = ServerData.str(params, "CustomerName");
        String account = ServerData.str(params, "PersonAccountId");
        String from = ServerData.str(params, "StartDateTime"), to = ServerData.str(params, "EndDateTime");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : data.liveRows("MS92_DeliveryOrder", new HashMap<>())) {
            String day = orderDate(order);
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (!statuses.isEmpty() && !statuses.contains(status(order))
                    || !sources.isEmpty() && !sources.contains(ServerData.str(order, "OrderSource"))
                    || !customer.isEmpty() && !ServerData.str(order, "CustomerName").contains(customer)
                    || !account.isEmpty() && !account.equalsIgnoreCase(ServerData.str(order, "AccountID"))
                    || !from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0)
                continue;
            found.add(order);
        }
        found.sort((a, b) -> orderDate(b).compareTo(orderDate(a)));
        int size = Math.max(1, (int) VanSalesActions.decimal(ServerData.str(params, "PageSize")).intValue());
        JsonArray orders = new JsonArray();
        for (JsonObject order : WebApi.page(found, params)) {
            JsonObject row = new JsonObject();
            String id = ServerData.str(order, "TID");
            for (String field : new String[]{"AccountID", "CustomerID", "CustomerName", "DealerID", "DomainID",
                    "OrderNumber", "PersonName", "Remark"})
                row.addProperty(field, ServerData.str(order, field));
            row.addProperty("OrderDate", orderDate(order));
            row.addProperty("AccountName", ServerData.str(order, "PersonName"));
            row.addProperty("OrderID", id);
            row.addProperty("OrderSourceKey", ServerData.str(order, "OrderSource"));
            row.addProperty("OrderStatusKey", status(order));
            row.addProperty("OrderStatus", statusName(status(order)));
            row.addProperty("ProductCount", lines(id).stream().map(l -> ServerData.str(l, "ProductID")).distinct().count());
            row.addProperty("TotalSum", VanSalesActions.decimal(ServerData.str(order, "TotalSum")));
            orders.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("Orders", orders);
        out.addProperty("Total", found.size());
        out.addProperty("PageMax", (found.size() + size - 1) / size);
        return out;
    }

    /** The order with its lines grouped by SKU and stock status, then use type (the units of each). */
    private JsonObject detail(JsonObject order) {
        JsonObject out = new JsonObject();
        for (String field : new String[]{"CustomerID", "CustomerName", "OrderNumber", "OrderType", "PersonName",
                "REQDeliverDate", "Remark", "TotalSum"})
            out.addProperty(field, ServerData.str(order, field));
        out.addProperty("OrderDate", orderDate(order));
        Map<String, String> one = new HashMap<>();
        one.put("TID", ServerData.str(order, "CustomerID"));
        for (JsonObject c : data.rows("MS07_Customer", one)) {
            out.addProperty("CustomerAddress", ServerData.str(c, "Address"));
            out.addProperty("ContactsPerson", ServerData.str(c, "Contactor"));
            out.addProperty("ContactsPhone", ServerData.str(c, "ContactorPhone"));
        }
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject line : lines(ServerData.str(order, "TID"))) {
            JsonObject product = product(ServerData.str(line, "ProductID"));
            String sku = product == null || ServerData.str(product, "SKU").isEmpty() ? ServerData.str(line, "ProductID") : ServerData.str(product, "SKU");
            String status = ServerData.str(line, "StockSatus");
            JsonObject group = groups.get(sku + status);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("SKU", sku);
                group.addProperty("SKUName", product == null ? ServerData.str(line, "ProductName") : ServerData.str(product, "ProductName"));
                group.addProperty("ProductTypeKey", product == null ? "01" : ServerData.str(product, "ProductTypeKey"));
                group.addProperty("StockStatus", status);
                group.add("UseTypes", new JsonArray());
                groups.put(sku + status, group);
            }
            JsonObject useType = null;
            for (JsonElement u : group.getAsJsonArray("UseTypes"))
                if (ServerData.str(u.getAsJsonObject(), "UseTypeKey").equals(ServerData.str(line, "UseTypeKey")))
                    useType = u.getAsJsonObject();
            if (useType == null) {
                useType = new JsonObject();
                useType.addProperty("UseTypeKey", ServerData.str(line, "UseTypeKey"));
                useType.addProperty("Remark", ServerData.str(line, "Remark"));
                useType.add("Units", new JsonArray());
                group.getAsJsonArray("UseTypes").add(useType);
            }
            JsonObject unit = new JsonObject();
            unit.addProperty("ProductID", ServerData.str(line, "ProductID"));
            unit.addProperty("Unit", ServerData.str(line, "ProductUnit"));
            unit.addProperty("Count", ServerData.str(line, "Count"));
            unit.addProperty("Price", ServerData.str(line, "Price"));
            useType.getAsJsonArray("Units").add(unit);
        }
        JsonArray details = new JsonArray();
        groups.values().forEach(details::add);
        out.add("OrderDetails", details);
        return out;
    }

    private void update(JsonObject order, JsonObject params) {
        String id = ServerData.str(order, "TID");
        for (JsonObject old : lines(id)) {
            Map<String, String> gone = new HashMap<>();
            gone.put("TID", ServerData.str(old, "TID"));
            gone.put("IsDelete", "1");
            data.putRow("TS34_DeliveryOrderDetail", gone);
        }
        JsonObject probe = StandInServer.parseObject("{\"v\":" + (ServerData.str(params, "Details").isEmpty() ? "[]" : ServerData.str(params, "Details")) + "}");
        BigDecimal total = BigDecimal.ZERO;
        if (probe.has("v") && probe.get("v").isJsonArray())
            for (JsonElement e : probe.getAsJsonArray("v")) {
                Map<String, String> line = ServerData.toStrings(e.getAsJsonObject());
                line.put("TID", UUID.randomUUID().toString());
                line.put("OrderID", id);
                line.put("IsDelete", "0");
                if (!line.containsKey("Sum") || line.get("Sum").isEmpty())
                    line.put("Sum", VanSalesActions.decimal(line.getOrDefault("Count", "0")).multiply(VanSalesActions.decimal(line.getOrDefault("Price", "0"))).toPlainString());
                total = total.add(VanSalesActions.decimal(line.get("Sum")));
                data.putRow("TS34_DeliveryOrderDetail", line);
            }
        Map<String, String> head = new HashMap<>();
        head.put("TID", id);
        head.put("TotalSum", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        for (String field : new String[]{"OrderType", "Remark", "REQDeliverDate"})
            if (params.has(field))
                head.put(field, ServerData.str(params, field));
        data.putRow("MS92_DeliveryOrder", head);
    }

    // ---------- status ----------

    /** The order's status: its MS93 row's, else the order's own key, else the company's default for a new order. */
    String status(JsonObject order) {
        JsonObject row = statusRow(ServerData.str(order, "TID"));
        if (row != null && !ServerData.str(row, "OrderStatusKey").isEmpty())
            return ServerData.str(row, "OrderStatusKey");
        if (!ServerData.str(order, "OrderStatusKey").isEmpty())
            return ServerData.str(order, "OrderStatusKey");
        for (JsonObject cm : data.liveRows("CM01_LesseeCM", Map.of("Code", "DefaultStatus4Ms93")))
            if (!ServerData.str(cm, "Value").isEmpty())
                return ServerData.str(cm, "Value");
        return WAITING;
    }

    private JsonObject statusRow(String order) {
        JsonObject found = null;
        for (JsonObject r : data.liveRows("MS93_DeliveryOrderStatus", Map.of("DeliveryOrderID", order)))
            if (order.equals(ServerData.str(r, "DeliveryOrderID")))
                found = r;
        return found;
    }

    /** The order's status row (MS93) set to the key, and the change kept (MS94), as the phone's delivery writes them. */
    private void setStatus(JsonObject order, String key, JsonObject envelope) {
        Map<String, String> values = statusValues(order, key);
        JsonObject user = data.findUserByAccountID(ServerData.str(envelope, "AccountID"));
        values.put("OperatePersonName", user == null ? "" : ServerData.str(user, "personName"));
        values.put("OperateDateTime", ServerData.now());
        data.putRow("MS93_DeliveryOrderStatus", values);
        values.put("TID", UUID.randomUUID().toString());
        data.putRow("MS94_DeliveryOrderStatusDetail", values);
    }

    /** The order's status row (MS93) with the key: its held row's TID (else a new one) and the order's fields. */
    private Map<String, String> statusValues(JsonObject order, String key) {
        String id = ServerData.str(order, "TID");
        JsonObject row = statusRow(id);
        Map<String, String> values = new HashMap<>();
        values.put("TID", row == null ? UUID.randomUUID().toString() : ServerData.str(row, "TID"));
        for (String field : new String[]{"OrderNumber", "OrderType", "AccountID", "PersonID", "PersonName", "CustomerID",
                "CustomerName", "DealerID", "WarehouseID", "WarehouseName", "TotalSum", "VisitID"})
            values.put(field, ServerData.str(order, field));
        values.put("OrderDate", orderDate(order));
        values.put("DeliveryOrderID", id);
        values.put("OrderSource", ServerData.str(order, "OrderSource"));
        values.put("OrderStatusKey", key);
        values.put("OrderStatusValue", statusName(key));
        values.put("IsDelete", "0");
        return values;
    }

    private String statusName(String key) {
        for (JsonObject k : data.liveRows("SCM03_SystemKey", Map.of("CodeCategory", "C051", "Key", key)))
            return ServerData.str(k, "Value");
        return "";
    }

    // ---------- reads ----------

    private JsonObject order(String id) {
        if (id.isEmpty())
            return null;
        List<JsonObject> rows = data.liveRows("MS92_DeliveryOrder", Map.of("TID", id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The order's date, a seeded order's ${today} read as the server's day. */
    private static String orderDate(JsonObject order) {
        return ServerData.str(order, "OrderDate").replace("${today}", ServerData.now().substring(0, 10));
    }

    private List<JsonObject> lines(String order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : data.liveRows("TS34_DeliveryOrderDetail", Map.of("OrderID", order)))
            if (order.equals(ServerData.str(l, "OrderID")))
                out.add(l);
        return out;
    }

    private JsonObject product(String id) {
        List<JsonObject> rows = data.rows("MS06_Product", Map.of("TID", id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<String> keys(String joined) {
        List<String> out = new ArrayList<>();
        for (String k : Arrays.asList(joined.split(",")))
            if (!k.trim().isEmpty())
                out.add(k.trim());
        return out;
    }
}
