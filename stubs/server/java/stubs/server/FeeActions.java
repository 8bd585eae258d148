/*
 * Stand-in back-end server: the fee-agreement reviews. FeeAgreement.Approval.FeeAgreement decides an
 * agreement of the collection FeeAgreement.GetFeeAgreement (the review lists and details read that
 * collection): level 1 decides an agreement that waits (01) with 03 (pass) or 02 (refused), level 2
 * decides one that level 1 passed (03) with 04 (pass) or 05 (refused). The decision is stored on the
 * agreement (FeeStatus, FeeStatusKey, who decided and when) and on its synced MS174_FeeAgreement row.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

final class FeeActions {

    private FeeActions() {
    }

    /** The response to a fee action, or null when the action is not one of these. */
    static JsonObject call(ServerData data, String action, JsonObject params, JsonObject envelope) {
        if (!"FeeAgreement.Approval.FeeAgreement".equalsIgnoreCase(action))
            return null;
        synchronized (data) {
            String id = ServerData.str(params, "AgreementID");
            String status = ServerData.str(params, "AgreementStatus");
            JsonObject agreement = null;
            for (JsonObject r : data.records("FeeAgreement.GetFeeAgreement"))
                if (id.equalsIgnoreCase(ServerData.str(r, "TID")) || id.equalsIgnoreCase(ServerData.str(r, "AgreementID")))
                    agreement = r;
            if (agreement == null)
                return answer(1, "费用协议不存在");
            String now = ServerData.str(agreement, "FeeStatus");
            boolean level1 = "01".equals(now) && (status.equals("02") || status.equals("03"));
            boolean level2 = "03".equals(now) && (status.equals("04") || status.equals("05"));
            if (!level1 && !level2)
                return answer(1, "该费用协议当前状态不能审核");
            String person = ServerData.str(envelope, "PersonID");
            String time = ServerData.now();
            agreement.addProperty("FeeStatus", status);
            agreement.addProperty("FeeStatusKey", status);
            agreement.addProperty(level1 ? "Audit01PersonID" : "Audit02PersonID", person);
            agreement.addProperty(level1 ? "Audit01DateTime" : "Audit02DateTime", time);
            JsonObject step = new JsonObject();
            step.addProperty("Level", level1 ? "1" : "2");
            step.addProperty("FeeStatus", status);
            step.addProperty("PersonID", person);
            step.addProperty("DateTime", time);
            if (!agreement.has("Approvals") || !agreement.get("Approvals").isJsonArray())
                agreement.add("Approvals", new JsonArray());
            agreement.getAsJsonArray("Approvals").add(step);
            ServerData.Table synced = data.findTable("MS174_FeeAgreement");
            if (synced != null)
                for (ServerData.Row row : synced.rows)
                    if (id.equalsIgnoreCase(row.values.get("TID"))) {
                        Map<String, String> values = new java.util.LinkedHashMap<>(row.values);
                        values.put("FeeStatus", status);
                        data.putRow("MS174_FeeAgreement", values);
                        break;
                    }
            return answer(0, "OK");
        }
    }

    private static JsonObject answer(int code, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("ResultCode", code);
        res.addProperty("Message", message);
        res.add("Data", new JsonObject());
        return res;
    }
}
