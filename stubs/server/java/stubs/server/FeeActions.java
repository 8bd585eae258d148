/*
 * Stand-in back-end server: the fee-agreement reviews. FeeAgreement.Approval.FeeAgreement decides an
 * agreement of the collection FeeAgreement.GetFeeAgreement (the review lists and details read that
 * collection): level 1 decides an agreement that waits (01) with 03 (pass) or 02 (refused), level 2
 * decides one that level 1 passed (03) with 04 (pass) or 05 (refused). The decision is stored on the
 * agreement (FeeStatus, FeeStatusKey, who decided and when) and on its synced MS174_FeeAgreement row.
 * The repeat checks of a payout (FeePlayRepeatCheck) and of a creative display (IdeaFeeCheck) are
 * answered from the synced agreements, payouts and displays.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class FeeActions {

    private FeeActions() {
    }

    /** The response to a fee action, or null when the action is not one of these. */
    static JsonObject call(ServerData data, String action, JsonObject params, JsonObject envelope) {
        if ("JML.FeeAgreement.FeePlayRepeatCheck".equals(action) || "FeeAgreement.FeePlay.FeePlayRepeatCheck".equals(action))
            return feePlayRepeatCheck(data, params);
        if ("JML.FeeAgreement.IdeaFeeCheck".equals(action))
            return ideaFeeCheck(data, params);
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
                        Map<String, String> values = new LinkedHashMap<>(row.values);
                        values.put("FeeStatus", status);
                        data.putRow("MS174_FeeAgreement", values);
                        break;
                    }
            return answer(0, "OK");
        }
    }

    /**
     * A payout (发放申请) may be asked for once a month per agreement: refused for an agreement that the
     * server doesn't hold (MS174), and for one that a live payout of the month (MonthId yyyyMM, else this
     * month) names already (MS311, or its lines TS132), other than the payout being edited (MS311Id).
     */
    private static JsonObject feePlayRepeatCheck(ServerData data, JsonObject params) {
        String id = ServerData.str(params, "FeeAgreementID");
        if (id.isEmpty() || data.liveRows("MS174_FeeAgreement", Map.of("TID", id)).isEmpty())
            return answer(1, "费用协议不存在");
        String month = ServerData.str(params, "MonthId");
        if (month.isEmpty())
            month = ServerData.now().substring(0, 7).replace("-", "");
        Set<String> payouts = new HashSet<>();
        for (JsonObject line : data.liveRows("TS132_FeePlayApplyFeeID", Map.of("FeeAgreementID", id)))
            payouts.add(ServerData.str(line, "FeePlayApplyID").toLowerCase());
        for (JsonObject payout : data.liveRows("MS311_FeePlayApply", Map.of("MonthID", month)))
            if ((payouts.contains(ServerData.str(payout, "TID").toLowerCase()) || id.equalsIgnoreCase(ServerData.str(payout, "FeeAgreementID")))
                    && !ServerData.str(payout, "TID").equalsIgnoreCase(ServerData.str(params, "MS311Id")))
                return answer(1, "此协议本月已举证费用发放申请！");
        return answer(0, "OK");
    }

    /** A creative display (创意堆头) for a store that the server holds (MS07), refused while the store has one (MS343) not refused (02, 05) nor ended. */
    private static JsonObject ideaFeeCheck(ServerData data, JsonObject params) {
        String customer = ServerData.str(params, "CustomerID");
        if (customer.isEmpty() || data.liveRows("MS07_Customer", Map.of("TID", customer)).isEmpty())
            return answer(1, "门店不存在");
        String today = ServerData.now().substring(0, 10);
        for (JsonObject fee : data.liveRows("MS343_IdeaFee", Map.of("CustomerID", customer))) {
            String end = ServerData.str(fee, "FactEndDate").isEmpty() ? ServerData.str(fee, "EndDate") : ServerData.str(fee, "FactEndDate");
            if (!ServerData.str(fee, "FeeStatus").matches("02|05") && (end.isEmpty() || end.substring(0, Math.min(10, end.length())).compareTo(today) >= 0))
                return answer(1, "该门店已有创意堆头协议(" + ServerData.str(fee, "FeeNumber") + ")");
        }
        return answer(0, "OK");
    }

    private static JsonObject answer(int code, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("ResultCode", code);
        res.addProperty("Message", message);
        res.add("Data", new JsonObject());
        return res;
    }
}
