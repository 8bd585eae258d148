/*
 * Stand-in back-end server (not the real back end): prize dispatches (有奖派发, JML.SendReward).
 * An application (SendRewardApply) is kept as a record of JML.SendReward waiting for approval (Status 01),
 * with its customer's and dealer's names (MS07), its range's name (SCM04 C284), its reward items
 * (CM01 C469) and photos; an approved one (Status 02) is carried out: photo batches (HuoDong/TiaoMa
 * pictures) are kept as its executions, and the finish stores the amount handed out and closes it (03).
 * The list (of the status asked, a page of PageSize: 0 = all on the first page), the detail and the execution
 * list answer from these records.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class SendRewardActions {
    private static final String DISPATCHES = "JML.SendReward";

    private SendRewardActions() {
    }

    /** The answer to the action, or null when it is not one of these. */
    static JsonObject call(ServerData data, String action, JsonObject params, JsonObject envelope) {
        if (!action.startsWith(DISPATCHES + "."))
            return null;
        String method = action.substring(DISPATCHES.length() + 1);
        if ("SendRewardCheck".equals(method)) {
            if (customerName(data, ServerData.str(params, "CustomerID")).isEmpty())
                return ReportActions.answer(1, "门店不存在", new JsonObject());
            for (JsonObject d : data.records(DISPATCHES))
                if (ServerData.str(d, "CustomerID").equalsIgnoreCase(ServerData.str(params, "CustomerID"))
                        && ("01".equals(ServerData.str(d, "Status")) || "02".equals(ServerData.str(d, "Status"))))
                    return ReportActions.answer(1, "该门店已有未完成的有奖派发", new JsonObject());
            return ReportActions.answer(0, "OK", new JsonObject());
        }
        if ("SendRewardApply".equals(method)) {
            JsonObject entity = params.getAsJsonObject("Entity");
            JsonObject d = entity.deepCopy();
            String tid = UUID.randomUUID().toString();
            d.addProperty("TID", tid);
            d.addProperty("RewardNumber", "YJPF" + tid.substring(0, 8).toUpperCase());
            d.addProperty("Status", "01");
            d.addProperty("StatusText", statusText("01"));
            d.addProperty("CustomerName", customerName(data, ServerData.str(entity, "CustomerID")));
            d.addProperty("DealerName", customerName(data, ServerData.str(entity, "DealerID")));
            d.addProperty("AreaRangeName", keyValue(data, "C284", ServerData.str(entity, "AreaRange")));
            d.addProperty("ApplyPersonName", personName(data, envelope));
            d.addProperty("ApplyDateTime", ServerData.now());
            JsonArray rewards = new JsonArray();
            for (String item : lesseeCM(data, "C469").split(",")) {
                String[] kv = item.split(":");
                if (kv.length == 2 && entity.has(kv[0])) {
                    JsonObject r = new JsonObject();
                    r.addProperty("key", kv[1]);
                    r.addProperty("value", entity.get(kv[0]).getAsInt());
                    rewards.add(r);
                }
            }
            d.add("RewardList", rewards);
            d.add("BingXiangPictureList", list(params, "BingXiangPictureList"));
            d.add("HaiBaoPictureList", list(params, "HaiBaoPictureList"));
            d.add("Executions", new JsonArray());
            data.records(DISPATCHES).add(d);
            return ReportActions.answer(0, "OK", new JsonObject());
        }
        if ("SendRewardList".equals(method)) {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject d : data.records(DISPATCHES)) {
                if (!ServerData.str(params, "Status").isEmpty() && !ServerData.str(params, "Status").equals(ServerData.str(d, "Status")))
                    continue;   // the tab's status
                JsonObject r = new JsonObject();
                for (String f : new String[]{"TID", "CustomerName", "CustomerNumber", "ApplyDateTime", "Status", "StatusText",
                        "RewardNumber", "ApprovalDateTime"})
                    if (d.has(f))
                        r.add(f, d.get(f));
                records.add(r);
            }
            JsonArray page = new JsonArray();
            if (ServerData.str(params, "PageIndex").matches("1?") || !ServerData.str(params, "PageSize").matches("0?"))   // page 1, or a page of a size given
                WebApi.page(records, params).forEach(page::add);
            JsonObject res = new JsonObject();
            res.add("Records", page);
            return ReportActions.answer(0, "OK", res);
        }
        JsonObject d = null;
        for (JsonObject r : data.records(DISPATCHES))
            if (ServerData.str(r, "TID").equalsIgnoreCase(ServerData.str(params, "TID")))
                d = r;
        if (d == null)
            return ReportActions.answer(1, "有奖派发不存在", new JsonObject());
        if ("SendRewardDetailV2".equals(method)) {
            JsonObject detail = d.deepCopy();
            detail.remove("BingXiangPictureList");
            detail.remove("HaiBaoPictureList");
            detail.remove("Executions");
            JsonObject res = new JsonObject();
            res.add("Detail", detail);
            res.add("BingXiangPictureList", d.get("BingXiangPictureList"));
            res.add("HaiBaoPictureList", d.get("HaiBaoPictureList"));
            return ReportActions.answer(0, "OK", res);
        }
        if ("SendRewardExecuteList".equals(method)) {
            JsonObject res = new JsonObject();
            res.add("Records", d.getAsJsonArray("Executions"));
            return ReportActions.answer(0, "OK", res);
        }
        boolean finish = "SendRewardExectFinish".equals(method);
        boolean huoDong = "SendRewardHuoDongPicture".equals(method);
        if (!finish && !huoDong && !"SendRewardTiaoMaPicture".equals(method))
            return null;
        if (!"02".equals(ServerData.str(d, "Status")))
            return ReportActions.answer(1, "该有奖派发不在执行中", new JsonObject());
        JsonObject execution = new JsonObject();
        execution.addProperty("ExecuteBatch", ServerData.str(params, "ExecuteBatch"));
        if (finish) {
            if (ServerData.str(params, "SendAmount").isEmpty() || Double.parseDouble(ServerData.str(params, "SendAmount")) <= 0)
                return ReportActions.answer(1, "派发数量必须>0", new JsonObject());
            d.addProperty("SendAmount", ServerData.str(params, "SendAmount"));
            d.addProperty("Status", "03");
            d.addProperty("StatusText", statusText("03"));
            d.addProperty("FinishDateTime", ServerData.now());
            return ReportActions.answer(0, "OK", new JsonObject());
        }
        JsonArray photos = list(params, huoDong ? "HuoDongPictureList" : "TiaoMaPictureList");
        if (photos.size() == 0)
            return ReportActions.answer(1, "请拍摄照片", new JsonObject());
        execution.addProperty("PhotoType", huoDong ? "01" : "02");
        execution.addProperty("PhotoTypeName", huoDong ? "派发活动照片" : "条码进店照片");
        execution.addProperty("ExecCount", String.valueOf(photos.size()));
        execution.add("PictureList", photos);
        d.getAsJsonArray("Executions").add(execution);
        return ReportActions.answer(0, "OK", new JsonObject());
    }

    private static String statusText(String status) {
        switch (status) {
            case "01": return "待审批";
            case "02": return "执行中";
            default: return "已完成";
        }
    }

    private static JsonArray list(JsonObject params, String name) {
        JsonElement e = params.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    private static String personName(ServerData data, JsonObject envelope) {
        JsonObject user = data.findUserByAccountID(ServerData.str(envelope, "AccountID"));
        return user == null ? "" : ServerData.str(user, "personName");
    }

    private static String customerName(ServerData data, String id) {
        return column(data, "MS07_Customer", "TID", id, "CustomerName");
    }

    private static String lesseeCM(ServerData data, String code) {
        return column(data, "CM01_LesseeCM", "Code", code, "Value");
    }

    private static String keyValue(ServerData data, String category, String key) {
        ServerData.Table t = data.findTable("SCM04_LesseeKey");
        if (t != null)
            for (ServerData.Row r : t.rows)
                if (category.equals(String.valueOf(r.values.get("CodeCategory"))) && key.equals(String.valueOf(r.values.get("Key"))))
                    return String.valueOf(r.values.get("Value"));
        return "";
    }

    private static String column(ServerData data, String table, String keyColumn, String key, String column) {
        ServerData.Table t = data.findTable(table);
        if (t != null)
            for (ServerData.Row r : t.rows)
                if (key.equalsIgnoreCase(String.valueOf(r.values.get(keyColumn))))
                    return String.valueOf(r.values.get(column));
        return "";
    }
}
