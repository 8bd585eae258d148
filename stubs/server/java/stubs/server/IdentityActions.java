/*
 * Stand-in back-end server: identity verification (实名认证), bank cards and the e-contract, kept in the
 * synced tables TS115_IdentityVerification and TS116_IdentityBankCard (so the next sync carries them to
 * the phone): the person's identities and cards listed from them, a signed identity (ContractSign) or a
 * saved card added, an identity or card deleted (IsDelete 1; an identity takes its cards along), a card
 * number or ID number that a live record already holds refused (also when an identity is checked before
 * it is added, PersonValid), and the contract signing page of an
 * identity (a page of this server) answered for signing it again.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class IdentityActions {

    private static final String IDENTITIES = "TS115_IdentityVerification";
    private static final String CARDS = "TS116_IdentityBankCard";

    private final ServerData data;

    IdentityActions(ServerData data) {
        this.data = data;
    }

    /** The person's live identity of that id, or null. */
    private JsonObject identity(String person, String id) {
        List<JsonObject> found = id.isEmpty() ? List.of() : data.liveRows(IDENTITIES, Map.of("TID", id, "PersonID", person));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject page(String identityID) {
        JsonObject out = new JsonObject();
        out.addProperty("PageUrl", WebApi.base() + "/H5/Module/Contract/sign.html?TS115=" + identityID);
        return out;
    }

    private void delete(String table, JsonObject row) {
        Map<String, String> values = ServerData.toStrings(row);
        values.put("IsDelete", "1");
        data.putRow(table, values);
    }

    /** The answer of an identity, bank-card or contract action, or null when the action is none of these. */
    JsonObject call(String action, JsonObject params, JsonObject envelope) {
        String person = ServerData.str(envelope, "PersonID");
        switch (action) {
            case "Contract.IdentityManage.IdentityList": {
                JsonArray list = new JsonArray();
                for (JsonObject r : data.liveRows(IDENTITIES, Map.of("PersonID", person)))
                    list.add(r);
                JsonObject out = new JsonObject();
                out.addProperty("Records", list.toString());
                return VanSalesActions.ok(out);
            }
            case "Contract.IdentityManage.PersonValid":   // the check before adding one, as the signing makes it
            case "Contract.ContractManage.ContractSign": {
                String number = ServerData.str(params, "IDCardNumber");
                if (ServerData.str(params, "IDCardName").isEmpty() || number.isEmpty())
                    return WebApi.error(1, "缺少姓名或身份证号");
                for (JsonObject r : data.liveRows(IDENTITIES, Map.of("IDCardNumber", number)))
                    if (ServerData.str(r, "StatusKey").matches("01|02"))
                        return WebApi.error(1, "此身份证已经存在实名认证信息");
                if (action.endsWith("PersonValid"))
                    return VanSalesActions.ok(new JsonObject());
                Map<String, String> row = new LinkedHashMap<>();
                String id = UUID.randomUUID().toString();
                row.put("TID", id);
                row.put("PersonID", person);
                for (String k : new String[]{"IDCardName", "IDCardNumber", "PhoneNumber", "Address", "IDCardZM", "IDCardFM", "IDCardSC", "StatusKey"})
                    row.put(k, ServerData.str(params, k));
                row.put("VerifiedDateTime", ServerData.now());
                row.put("IsDelete", "0");
                data.putRow(IDENTITIES, row);
                return VanSalesActions.ok(page(id));
            }
            case "Contract.ContractManage.ContractReSign": {
                String id = ServerData.str(params, "IdentityID");
                if (identity(person, id) == null)
                    return WebApi.error(1, "没有找到该实名认证信息");
                return VanSalesActions.ok(page(id));
            }
            case "Contract.IdentityManage.IdentityDel": {
                JsonObject found = identity(person, ServerData.str(params, "IdentityID"));
                if (found == null)
                    return WebApi.error(1, "没有找到该实名认证信息");
                delete(IDENTITIES, found);
                for (JsonObject card : data.liveRows(CARDS, Map.of("TS115ID", ServerData.str(found, "TID"))))
                    delete(CARDS, card);
                return VanSalesActions.ok(new JsonObject());
            }
            case "Person.BankCardManage.BankCardList": {
                JsonArray list = new JsonArray();
                for (JsonObject id : data.liveRows(IDENTITIES, Map.of("PersonID", person)))
                    for (JsonObject card : data.liveRows(CARDS, Map.of("TS115ID", ServerData.str(id, "TID")))) {
                        JsonObject one = new JsonObject();
                        one.addProperty("BankCardID", ServerData.str(card, "TID"));
                        one.addProperty("BankName", ServerData.str(card, "BankName"));
                        one.addProperty("BankCardNO", ServerData.str(card, "BankCardNO"));
                        one.addProperty("IDCardID", ServerData.str(id, "TID"));
                        one.addProperty("IDCardName", ServerData.str(id, "IDCardName"));
                        list.add(one);
                    }
                JsonObject out = new JsonObject();
                out.add("BankCardList", list);
                return VanSalesActions.ok(out);
            }
            case "JML.CoinV2.BankCardNOVerification": {
                String number = ServerData.str(params, "BankCardNO");
                if (number.isEmpty())
                    return WebApi.error(1, "银行卡号不能为空");
                if (!data.liveRows(CARDS, Map.of("BankCardNO", number)).isEmpty())
                    return WebApi.error(1, "该银行卡已被绑定");
                return VanSalesActions.ok(new JsonObject());
            }
            case "Person.BankCardManage.BankCardSave": {
                String owner = ServerData.str(params, "TS115ID");
                String number = ServerData.str(params, "BankCardNO");
                if (identity(person, owner) == null)
                    return WebApi.error(1, "请先完成实名认证");
                if (number.isEmpty() || !data.liveRows(CARDS, Map.of("BankCardNO", number)).isEmpty())
                    return WebApi.error(1, "该银行卡已被绑定");
                Map<String, String> row = new LinkedHashMap<>();
                row.put("TID", UUID.randomUUID().toString());
                for (String k : new String[]{"TS115ID", "BankName", "BankCardNO", "BindPhoneNO", "BankCardZM", "BankCardFM", "BankCardSC"})
                    row.put(k, ServerData.str(params, k));
                row.put("IsDelete", "0");
                data.putRow(CARDS, row);
                return VanSalesActions.ok(new JsonObject());
            }
            case "Person.BankCardManage.BankCardDel": {
                String id = ServerData.str(params, "BankCardID");
                for (JsonObject card : data.liveRows(CARDS, Map.of("TID", id)))
                    if (identity(person, ServerData.str(card, "TS115ID")) != null) {
                        delete(CARDS, card);
                        return VanSalesActions.ok(new JsonObject());
                    }
                return WebApi.error(1, "没有找到该银行卡");
            }
            default:
                return null;
        }
    }
}
