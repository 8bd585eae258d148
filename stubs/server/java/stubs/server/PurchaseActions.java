/*
 * Stand-in back-end server (not the real back end): purchase / stock-in bills (采购入库). A saved bill
 * (PurchaseNoteMess) becomes a record of Purchase.PurchaseNote with its product lines named from
 * MS06_Product, waiting for approval (LastStauts 4); the list and detail answer from those records;
 * the audit passes (1: the counts go into the warehouse's MS33_Stock), refuses (2) or un-approves
 * (3: back to 4, the counts taken out of the stock again).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class PurchaseActions {
    private static final String NOTES = "Purchase.PurchaseNote";

    private PurchaseActions() {
    }

    /** The answer to the action, or null when it is not one of these. */
    static JsonObject call(ServerData data, String action, JsonObject params, JsonObject envelope) {
        switch (action) {
            case "Purchase.PurchaseNote.PurchaseNoteSave":
                return save(data, params, envelope);
            case "Purchase.PurchaseNote.PurchaseNoteList":
                return list(data, params);
            case "Purchase.PurchaseNote.PurchaseNoteDetail": {
                JsonObject note = find(data, ServerData.str(params, "PurchaseNoteID"));
                if (note == null)
                    return ReportActions.answer(1, "单据不存在", new JsonObject());
                JsonObject out = new JsonObject();
                out.add("PurchaseNoteDetail", note.deepCopy());
                return ReportActions.answer(0, "OK", out);
            }
            case "Purchase.PurchaseNote.PurchaseNoteAudit":
                return audit(data, params, envelope);
            case "Purchase.PurchaseNote.GetBaseData": {
                // the suppliers the back office keeps (records/Purchase.Supplier.json) and the company's enabled warehouses (MS10)
                JsonArray brands = new JsonArray();
                for (JsonObject r : data.records("Purchase.Supplier"))
                    brands.add(r.deepCopy());
                JsonArray warehouses = new JsonArray();
                for (JsonObject w : data.liveRows("MS10_Warehouse", Map.of("DomainID", ServerData.str(envelope, "DomainID"), "IsEnabled", "1"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("TID", ServerData.str(w, "TID"));
                    row.addProperty("WarehouseName", ServerData.str(w, "WarehouseName"));
                    row.addProperty("IsVehicle", "1".equals(ServerData.str(w, "IsVehicle")) ? 1 : 0);
                    row.addProperty("IsDefault", "1".equals(ServerData.str(w, "IsDefault")) ? 1 : 0);
                    warehouses.add(row);
                }
                JsonObject out = new JsonObject();
                out.add("BrandList", brands);
                out.add("WarehouseList", warehouses);
                return ReportActions.answer(0, "OK", out);
            }
            default:
                return null;
        }
    }

    private static JsonObject save(ServerData data, JsonObject params, JsonObject envelope) {
        JsonElement mess = params.get("PurchaseNoteMess");
        if (mess == null || !mess.isJsonObject())
            return ReportActions.answer(1, "缺少单据内容", new JsonObject());
        JsonObject bill = mess.getAsJsonObject();
        JsonArray products = bill.has("ProductList") && bill.get("ProductList").isJsonArray() ? bill.getAsJsonArray("ProductList") : new JsonArray();
        if (products.size() == 0)
            return ReportActions.answer(1, "请添加产品", new JsonObject());
        String id = ServerData.str(bill, "TID");
        JsonObject note = id.isEmpty() ? null : find(data, id);
        if (note != null && !"4".equals(ServerData.str(note, "LastStauts")))
            return ReportActions.answer(1, "单据已审核,不能修改", new JsonObject());
        if (note == null) {
            note = new JsonObject();
            note.addProperty("TID", id.isEmpty() ? UUID.randomUUID().toString() : id);
            note.addProperty("PurchaseNumber", ServerData.str(bill, "InStoreNumber"));
            note.addProperty("MakerPersonName", personName(data, envelope));
            note.addProperty("MakerDateTime", ServerData.now());
            note.addProperty("PersonID", ServerData.str(envelope, "PersonID"));
            data.records(NOTES).add(note);
        }
        String type = ServerData.str(bill, "PurchaseNoteTypeKey");
        note.addProperty("PurchaseNoteTypeKey", type);
        note.addProperty("PurchaseNoteTypeName", "02".equals(type) ? "其他入库" : "采购入库");
        for (String f : new String[]{"WarehouseID", "WarehouseName", "SupplierID", "SupplierName", "Remark"})
            note.addProperty(f, ServerData.str(bill, f));
        note.addProperty("PurchaseDateTime", ServerData.str(bill, "PurchaseDate"));
        status(note, "4");
        JsonArray details = new JsonArray();
        for (JsonElement e : products) {
            JsonObject line = e.getAsJsonObject();
            Map<String, String> product = product(data, ServerData.str(line, "ProductID"));
            JsonObject d = new JsonObject();
            d.addProperty("TID", UUID.randomUUID().toString());
            d.addProperty("ProductID", ServerData.str(line, "ProductID"));
            d.addProperty("ProductName", product.get("ProductName"));
            d.addProperty("ProductNumber", product.get("ProductNumber"));
            d.addProperty("ProductTypeKey", product.get("ProductTypeKey"));
            d.addProperty("BarCode", product.get("BarCode"));
            d.addProperty("ProductUnitName", product.get("ProductUnit"));
            d.addProperty("Spec", product.get("Spec"));
            d.addProperty("Batch", ServerData.str(line, "Batch"));
            d.addProperty("ProductionDate", ServerData.str(line, "ProductionDate"));
            d.addProperty("InSum", ServerData.str(line, "InSum"));
            String price = ServerData.str(line, "InPrice");
            d.addProperty("InPrice", price.isEmpty() ? String.valueOf(product.getOrDefault("CostPrice", "0")) : price);
            details.add(d);
        }
        note.add("Details", details);
        return ReportActions.answer(0, "OK", new JsonObject());
    }

    private static JsonObject list(ServerData data, JsonObject params) {
        String status = ServerData.str(params, "Status");
        String number = ServerData.str(params, "Number");
        String inType = ServerData.str(params, "InType");
        JsonArray rows = new JsonArray();
        for (JsonObject note : data.records(NOTES)) {
            if (!status.isEmpty() && !status.equals(ServerData.str(note, "LastStauts")))
                continue;
            if (!inType.isEmpty() && !inType.equals(ServerData.str(note, "PurchaseNoteTypeKey")))
                continue;
            if (!number.isEmpty() && !ServerData.str(note, "PurchaseNumber").contains(number))
                continue;
            JsonObject row = note.deepCopy();
            row.remove("Details");
            rows.add(row);
        }
        int size = intOf(params, "PageSize", 0);
        if (size <= 0)
            size = Math.max(1, rows.size());   // no page size: the whole list
        int index = Math.max(1, intOf(params, "PageIndex", 1));
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; size > 0 && i < Math.min(rows.size(), index * size); i++)
            page.add(rows.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("PageIndex", index);
        out.addProperty("PageSize", size);
        out.addProperty("TotalCount", rows.size());
        out.add("PurchaseNoteList", page);
        return ReportActions.answer(0, "OK", out);
    }

    private static JsonObject audit(ServerData data, JsonObject params, JsonObject envelope) {
        JsonObject note = find(data, ServerData.str(params, "Ms29Tid"));
        if (note == null)
            return ReportActions.answer(1, "单据不存在", new JsonObject());
        String type = ServerData.str(params, "AuditType");
        String now = ServerData.str(note, "LastStauts");
        if (("1".equals(type) || "2".equals(type)) && !"4".equals(now) || "3".equals(type) && !"1".equals(now))
            return ReportActions.answer(1, "单据状态已变化,请刷新", new JsonObject());
        switch (type) {
            case "1":
                stock(data, note, BigDecimal.ONE);
                status(note, "1");
                break;
            case "2":
                status(note, "2");
                break;
            case "3":
                stock(data, note, BigDecimal.ONE.negate());
                status(note, "4");
                break;
            default:
                return ReportActions.answer(1, "未知的审核类型: " + type, new JsonObject());
        }
        note.addProperty("ApprovalPersonName", personName(data, envelope));
        note.addProperty("ApprovalDateTime", ServerData.now());
        return ReportActions.answer(0, "OK", new JsonObject());
    }

    /** Adds (or, with -1, takes out) the bill's counts in its warehouse's stock of good goods. */
    private static void stock(ServerData data, JsonObject note, BigDecimal sign) {
        String warehouse = ServerData.str(note, "WarehouseID");
        for (JsonElement e : note.getAsJsonArray("Details")) {
            String productId = ServerData.str(e.getAsJsonObject(), "ProductID");
            BigDecimal count = new BigDecimal(ServerData.str(e.getAsJsonObject(), "InSum").isEmpty() ? "0" : ServerData.str(e.getAsJsonObject(), "InSum"));
            Map<String, String> row = null;
            ServerData.Table t = data.table("MS33_Stock");
            for (ServerData.Row r : t.rows)
                if (warehouse.equalsIgnoreCase(String.valueOf(r.values.get("WarehouseID"))) && productId.equalsIgnoreCase(String.valueOf(r.values.get("ProductID")))
                        && !"02".equals(r.values.get("StockSatus")))
                    row = r.values;
            Map<String, String> changed = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            if (row != null)
                changed.putAll(row);
            else {
                changed.put("TID", UUID.randomUUID().toString());
                changed.put("WarehouseID", warehouse);
                changed.put("ProductID", productId);
                changed.put("StockSatus", "01");
                changed.put("IsDelete", "0");
            }
            String before = changed.getOrDefault("Count", "0");
            changed.put("Count", new BigDecimal(before == null || before.isEmpty() ? "0" : before).add(count.multiply(sign)).stripTrailingZeros().toPlainString());
            data.putRow("MS33_Stock", changed);
        }
    }

    private static void status(JsonObject note, String status) {
        note.addProperty("LastStauts", status);
        note.addProperty("LastStautsName", "1".equals(status) ? "已审核" : "2".equals(status) ? "审核不通过" : "待审核");
    }

    private static JsonObject find(ServerData data, String id) {
        for (JsonObject note : data.records(NOTES))
            if (ServerData.str(note, "TID").equalsIgnoreCase(id))
                return note;
        return null;
    }

    private static Map<String, String> product(ServerData data, String id) {
        ServerData.Table t = data.findTable("MS06_Product");
        if (t != null)
            for (ServerData.Row r : t.rows)
                if (id.equalsIgnoreCase(String.valueOf(r.values.get("TID"))))
                    return r.values;
        return new TreeMap<>();
    }

    private static String personName(ServerData data, JsonObject envelope) {
        JsonObject user = data.findUserByAccountID(ServerData.str(envelope, "AccountID"));
        return user == null ? "" : ServerData.str(user, "personName");
    }

    private static int intOf(JsonObject params, String key, int dflt) {
        try {
            String v = ServerData.str(params, key);
            return v.isEmpty() ? dflt : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
