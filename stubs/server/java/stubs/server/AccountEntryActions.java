/*
 * Stand-in back-end server (not the real back end): requests for a new sales account (人员账号申请).
 * A request (Apply) is kept as a record of Account.AccountEntry waiting for review (StatusKey 01),
 * with the names of its dealer (MS07), duty and role (Account.Duty, Account.Role) and of the one who applied, and its
 * three uploaded photos (PhotoUrls) as the detail reads them; the audit passes it (03) or refuses
 * it (04), once. The list and detail answer from these records through the generic store. A dealer is
 * JXC (进销存) when it keeps its stock on the server (a customer warehouse, RS53).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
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
            entry.addProperty("DutyName", "");   // the duty's and the role's names, as the pickers offered them
            for (JsonObject duty : data.records("Account.Duty"))
                if (ServerData.str(duty, "value").equals(ServerData.str(params, "Duty")))
                    entry.addProperty("DutyName", ServerData.str(duty, "text"));
            entry.addProperty("RoleName", "");
            for (JsonObject role : data.records("Account.Role"))
                if (ServerData.str(role, "value").equals(ServerData.str(params, "RoleID")))
                    entry.addProperty("RoleName", ServerData.str(role, "text"));
            JsonArray urls = params.has("PhotoUrls") ? params.getAsJsonArray("PhotoUrls") : new JsonArray();
            String[] photos = {"SCPhotoUrl", "IDCardPhotoUrl", "BankCardPhotoUrl"};   // PhotoUrls: handheld ID, ID front, bank card
            for (int i = 0; i < photos.length && i < urls.size(); i++)
                entry.addProperty(photos[i], urls.get(i).getAsString());
            data.records(ENTRIES).add(entry);
            return ReportActions.answer(0, "OK", new JsonObject());
        }
        if ("Account.Dealer.IsJXC".equals(action)) {   // a dealer (MS07 category 01) that keeps its stock here (RS53)
            String dealer = ServerData.str(params, "TID");
            if (dealer.isEmpty() || data.liveRows("MS07_Customer", Map.of("TID", dealer)).stream().noneMatch(c -> "01".equals(ServerData.str(c, "CustormerCategoryKey"))))
                return ReportActions.answer(1, "经销商不存在", new JsonObject());
            JsonObject out = new JsonObject();
            out.addProperty("Data", !data.liveRows("RS53_CustomerWarehouse", Map.of("CustomerID", dealer)).isEmpty());
            return ReportActions.answer(0, "OK", out);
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
