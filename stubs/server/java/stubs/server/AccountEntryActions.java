/*
 * Stand-in back-end server (not the real back end): requests for a new sales account (人员账号申请).
 * A request (Apply) is kept as a record of Account.AccountEntry waiting for review (StatusKey 01),
 * with the names of its dealer (MS07) and of the one who applied; the audit passes it (03) or refuses
 * it (04), once. The list and detail answer from these records through the generic store.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.UUID;

final class AccountEntryActions {
    private static final String ENTRIES = "Account.AccountEntry";

    private AccountEntryActions() {
    }

    /** The answer to the action, or null when it is not one of these. */
    static JsonObject call(ServerData data, String action, JsonObject params, JsonObject envelope) {
        if ("Account.AccountEntry.Apply".equals(action)) {
            JsonObject entry = params.deepCopy();
            entry.addProperty("TID", UUID.randomUUID().toString());
            entry.addProperty("StatusKey", "01");
            entry.addProperty("OperationName", "新增");
            entry.addProperty("MakerDateTime", ServerData.now());
            entry.addProperty("MakerPersonName", personName(data, envelope));
            entry.addProperty("DealerName", dealerName(data, ServerData.str(params, "DealerID")));
            data.records(ENTRIES).add(entry);
            return ReportActions.answer(0, "OK", new JsonObject());
        }
        if ("Account.AccountEntry.Audit".equals(action)) {
            String status = ServerData.str(params, "Status");
            for (JsonObject entry : data.records(ENTRIES)) {
                if (!ServerData.str(entry, "TID").equalsIgnoreCase(ServerData.str(params, "TID")))
                    continue;
                if (!"01".equals(ServerData.str(entry, "StatusKey")))
                    return ReportActions.answer(1, "该申请已审核", new JsonObject());
                if (!"03".equals(status) && !"04".equals(status))
                    return ReportActions.answer(1, "未知的审核结果: " + status, new JsonObject());
                entry.addProperty("StatusKey", status);
                entry.addProperty("ApprovalPersonName", personName(data, envelope));
                entry.addProperty("ApprovalDateTime", ServerData.now());
                return ReportActions.answer(0, "OK", new JsonObject());
            }
            return ReportActions.answer(1, "申请不存在", new JsonObject());
        }
        return null;
    }

    private static String personName(ServerData data, JsonObject envelope) {
        JsonObject user = data.findUserByAccountID(ServerData.str(envelope, "AccountID"));
        return user == null ? "" : ServerData.str(user, "personName");
    }

    private static String dealerName(ServerData data, String dealerId) {
        ServerData.Table t = data.findTable("MS07_Customer");
        if (t != null)
            for (ServerData.Row r : t.rows)
                if (dealerId.equalsIgnoreCase(String.valueOf(r.values.get("TID"))))
                    return String.valueOf(r.values.get("CustomerName"));
        return "";
    }
}
