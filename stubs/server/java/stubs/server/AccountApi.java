/*
 * Stand-in back-end server: the fixed endpoints /API/Api/*.ashx (login, company check, version check,
 * password change, SMS code, logout), answered from the companies and users of data/company.json; and
 * the SMS code of a bank card's binding (web API BaseData.Pay.VerifyCode).
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

final class AccountApi {

    private final ServerData data;
    /** account id -> the last SMS code sent */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    AccountApi(ServerData data) {
        this.data = data;
    }

    void handle(HttpExchange ex, String name) throws IOException {
        JsonObject req = StandInServer.readJson(ex);
        JsonObject res;
        switch (name) {
            case "login.ashx":
                res = login(ex, req, false);
                break;
            case "sms.ashx":
                res = login(ex, req, true);
                break;
            case "testisexist.ashx":
                res = testIsExist(ex, req);
                break;
            case "upgradevalidate.ashx":
                res = upgradeValidate(ex, req);
                break;
            case "changepassword.ashx":
                res = changePassword(req);
                break;
            case "cancel.ashx":
                res = new JsonObject();
                res.addProperty("statusCode", 0);
                res.addProperty("message", "OK");
                res.addProperty("ResultCode", 0);
                res.addProperty("Message", "OK");
                break;
            default:
                res = new JsonObject();
                res.addProperty("statusCode", 8);
                res.addProperty("message", "未知的接口: " + name);
        }
        StandInServer.sendJson(ex, res);
    }

    /**
     * BaseData.Pay.VerifyCode (binding a bank card): a new code for each request, sent (printed, as the
     * login code is) to a phone that the server holds, a person's (MS02) or an identity's (TS115); the
     * phone compares it with what is typed. Null for any other action.
     */
    static JsonObject payCode(ServerData data, String action, JsonObject params) {
        if (!"BaseData.Pay.VerifyCode".equals(action))
            return null;
        String phone = ServerData.str(params, "phone");
        boolean held = false;
        for (JsonObject p : data.liveRows("MS02_Person", Map.of()))
            held |= !phone.isEmpty() && (phone.equals(ServerData.str(p, "Mobile")) || phone.equals(ServerData.str(p, "Phone")));
        for (JsonObject identity : data.liveRows("TS115_IdentityVerification", Map.of()))
            held |= !phone.isEmpty() && phone.equals(ServerData.str(identity, "PhoneNumber"));
        if (!held)
            return WebApi.error(1, "该手机号收不到验证码");
        String sent = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        System.out.println("stand-in server: SMS code for " + phone + " = " + sent);
        JsonObject out = new JsonObject();
        out.addProperty("Code", sent);
        return VanSalesActions.ok(out);
    }

    private JsonObject login(HttpExchange ex, JsonObject req, boolean sms) {
        JsonObject res = new JsonObject();
        JsonObject company = data.findCompany(ServerData.str(req, "DomainCode"));
        if (company == null)
            return status(res, 1, "企业编码不存在");
        if (company.has("enabled") && !company.get("enabled").getAsBoolean())
            return status(res, 12, "企业已停用");
        JsonObject user = data.findUser(company, ServerData.str(req, "AccountName"));
        if (user == null || !ServerData.passwordMd5(user).equalsIgnoreCase(ServerData.str(req, "Password")))
            return status(res, 2, "账号或密码错误");
        if (user.has("locked") && user.get("locked").getAsBoolean())
            return status(res, 3, "账号已锁定");
        if (user.has("enabled") && !user.get("enabled").getAsBoolean())
            return status(res, 9, "账号已停用");
        String accountID = ServerData.str(user, "accountID");
        if (sms) {
            String code = ServerData.str(req, "SMSVerificationCode");
            if (code.isEmpty()) {
                String sent = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
                smsCodes.put(accountID, sent);
                System.out.println("stand-in server: SMS code for " + ServerData.str(user, "account") + " = " + sent);
                return status(res, 0, "验证码已发送");
            }
            if (!code.equals(smsCodes.get(accountID)))
                return status(res, 16, "验证码错误");
            smsCodes.remove(accountID);
        }
        String base = StandInServer.baseUrl(ex);
        res.addProperty("statusCode", 0);
        res.addProperty("message", "OK");
        res.addProperty("serverDateTime", ServerData.now());
        res.addProperty("domainID", ServerData.str(company, "domainID"));
        res.addProperty("accountID", accountID);
        res.addProperty("personID", ServerData.str(user, "personID"));
        res.addProperty("personName", ServerData.str(user, "personName"));
        res.addProperty("orgID", ServerData.str(user, "orgID"));
        res.addProperty("roleID", ServerData.str(user, "roleID"));
        res.addProperty("CompanyName", ServerData.str(company, "name"));
        res.addProperty("apiUrl", base + "/API/Gateway.ashx");
        res.addProperty("syncUrl", base + "/API/Sync.ashx");
        // a login of the lessee's dual-server (van-sales) mode: the second server is this stand-in too
        boolean dual = user.has("dualServerMode") && user.get("dualServerMode").getAsBoolean();
        res.addProperty("isEnabledDualServerMode", dual);
        if (dual) {
            res.addProperty("domainID2", ServerData.str(company, "domainID"));
            res.addProperty("apiUrl2", base + "/API/Gateway.ashx");
            res.addProperty("syncUrl2", base + "/API/Sync.ashx");
            res.addProperty("webUrl2", base);
        }
        res.addProperty("h5ModeUrl", "");
        if (!ServerData.str(company, "madeInNumber").isEmpty())
            res.addProperty("MadeInNumber", ServerData.str(company, "madeInNumber"));
        JsonObject upgrade = upgradeFor(company, ServerData.str(req, "AppVersionCode"));
        if (upgrade != null && !sms) {
            boolean force = upgrade.has("force") && upgrade.get("force").getAsBoolean();
            res.addProperty("statusCode", force ? 7 : 6);
            res.addProperty("message", ServerData.str(upgrade, "message"));
            res.addProperty("appVersion", ServerData.str(upgrade, "versionCode"));
            res.addProperty("appVersionName", ServerData.str(upgrade, "versionName"));
            res.addProperty("downloadURL", base + "/API/Files/" + ServerData.str(upgrade, "apk"));
        }
        return res;
    }

    /** The company's upgrade when data/company.json offers a version newer than the app's; else null. */
    private static JsonObject upgradeFor(JsonObject company, String appVersionCode) {
        if (!company.has("upgrade"))
            return null;
        JsonObject upgrade = company.getAsJsonObject("upgrade");
        long offered = toLong(ServerData.str(upgrade, "versionCode"));
        return offered > 0 && offered > toLong(appVersionCode) ? upgrade : null;
    }

    private JsonObject testIsExist(HttpExchange ex, JsonObject req) {
        JsonObject company = data.findCompany(ServerData.str(req, "DomainCode"));
        JsonObject res = new JsonObject();
        res.addProperty("isExisted", company != null);
        res.addProperty("companyName", company == null ? "" : ServerData.str(company, "name"));
        res.addProperty("logoUrl", company == null ? "" : StandInServer.baseUrl(ex) + "/API/Files/logo.png");
        return res;
    }

    private JsonObject upgradeValidate(HttpExchange ex, JsonObject req) {
        JsonObject res = new JsonObject();
        JsonObject user = data.findUserByAccountID(ServerData.str(req, "AccountID"));
        JsonObject company = null;
        for (int i = 0; i < data.companies().size(); i++) {
            JsonObject c = data.companies().get(i).getAsJsonObject();
            if (ServerData.str(c, "domainID").equalsIgnoreCase(ServerData.str(req, "DomainID")))
                company = c;
        }
        if (company == null)
            return status(res, 3, "企业不存在");
        if (user == null)
            return status(res, 4, "账号不存在");
        if (user.has("locked") && user.get("locked").getAsBoolean())
            return status(res, 5, "账号已锁定");
        JsonObject upgrade = upgradeFor(company, ServerData.str(req, "AppVersionCode"));
        if (upgrade == null)
            return status(res, 2, "已是最新版本");
        boolean force = upgrade.has("force") && upgrade.get("force").getAsBoolean();
        status(res, force ? 1 : 0, ServerData.str(upgrade, "message"));
        res.addProperty("appVersion", ServerData.str(upgrade, "versionName"));
        res.addProperty("downloadURL", StandInServer.baseUrl(ex) + "/API/Files/" + ServerData.str(upgrade, "apk"));
        return res;
    }

    private JsonObject changePassword(JsonObject req) {
        JsonObject res = new JsonObject();
        String oldPwd = ServerData.str(req, "OldPassword");
        String newPwd = ServerData.str(req, "NewPassword");
        String code = ServerData.str(req, "DomainCode");
        int error;
        JsonObject company = code.isEmpty() ? null : data.findCompany(code);
        JsonObject user = company == null ? null : data.findUser(company, ServerData.str(req, "AccountName"));
        if (oldPwd.isEmpty())
            error = 1;
        else if (newPwd.isEmpty())
            error = 2;
        else if (code.isEmpty())
            error = 3;
        else if (company == null)
            error = 4;
        else if (ServerData.str(req, "AccountName").isEmpty())
            error = 5;
        else if (user == null)
            error = 6;
        else if (user.has("enabled") && !user.get("enabled").getAsBoolean())
            error = 7;
        else if (user.has("locked") && user.get("locked").getAsBoolean())
            error = 8;
        else if (!ServerData.passwordMd5(user).equalsIgnoreCase(oldPwd))
            error = 9;
        else {
            synchronized (data) {
                user.remove("password");
                user.addProperty("passwordMd5", newPwd.toLowerCase());
            }
            error = 0;
        }
        res.addProperty("ErrorCode", error);
        res.addProperty("ErrorInfo", error == 0 ? "OK" : "修改密码失败(" + error + ")");
        return res;
    }

    private static JsonObject status(JsonObject res, int code, String message) {
        res.addProperty("statusCode", code);
        res.addProperty("message", message);
        return res;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
