/*
 * Holds the values of a login result and their getters. Most getters return fields directly.
 * Person ID, person name and both org IDs are looked up in the local database and cached in
 * WhenFullInitSyncThenAutoClearCache under fixed keys, so a first result stays until that cache is
 * cleared. The keys are not tied to an instance, so every LoginEntity object sees the same cached
 * values. getPersonID resolves the stored account for accountID. getOrgID and
 * getOrgID4SecondServer then query the person's org with "MAIN" or "SECOND" and that person ID.
 */
package net.fentalio.vsfa.v010v.login;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v020v.sync.WhenFullInitSyncThenAutoClearCache;
import net.fentalio.vsfa.v030v.main.AccountEntity;

public class LoginEntity {
    public String domainID;
    public String domainID2;
    public String personID;
    public String accountID;
    public String downloadURL;
    private String apiUrl;
    private String webUrl2;
    private String apiUrl2;
    private String syncUrl;
    private String syncUrl2;
    private String appVersion;
    private String appVersionName;
    private String message;
    private String h5ModeUrl;
    private String personName;
    private String orgID;
    private String roleID;
    private String CompanyName;
    private String serverDateTime;
    private String PushMessageJson;
    private int statusCode;
    private boolean isEnabledDualServerMode;
    private String MadeInNumber;

    public String getAccountID() {
        return this.accountID;
    }

    public String getDomainID() {
        return this.domainID;
    }

    public String getDomainID2() {
        return this.domainID2;
    }

    public String getH5ModeUrl() {
        return this.h5ModeUrl;
    }

    public String getMessage() {
        return this.message;
    }

    public String getOrgID() {
        String cacheKey = "LoginEntity.getOrgID";
        if (WhenFullInitSyncThenAutoClearCache.containsKey(cacheKey))
            return (String) WhenFullInitSyncThenAutoClearCache.get(cacheKey);
        // The org for "MAIN" comes from the database first; an empty result falls back to orgID
        // from the login result.
        String queryOrgID = DBHelper.getStringByArgs(R.string.sql_get_person_org_v201126, new String[]{"MAIN", this.getPersonID()});
        if (!TextUtils.isEmpty(queryOrgID))
            return WhenFullInitSyncThenAutoClearCache.put(cacheKey, queryOrgID);
        return WhenFullInitSyncThenAutoClearCache.put(cacheKey, this.orgID);
    }

    public String getOrgID4SecondServer() {
        String cacheKey = "LoginEntity.getOrgID4SecondServer";
        if (WhenFullInitSyncThenAutoClearCache.containsKey(cacheKey))
            return (String) WhenFullInitSyncThenAutoClearCache.get(cacheKey);
        // Unlike getOrgID, there is no fallback here: an empty query result is cached as it is.
        String queryOrgID = DBHelper.getStringByArgs(R.string.sql_get_person_org_v201126, new String[]{"SECOND", this.getPersonID()});
        return WhenFullInitSyncThenAutoClearCache.put(cacheKey, queryOrgID);
    }

    public String getPersonID() {
        String cacheKey = "LoginEntity.getPersonID";
        if (WhenFullInitSyncThenAutoClearCache.containsKey(cacheKey))
            return (String) WhenFullInitSyncThenAutoClearCache.get(cacheKey);
        // A stored account for accountID wins. Without one, the personID from the login result is
        // used and cached.
        AccountEntity account = new AccountEntity.Dao(VSfaApplication.getInstance()).getAccount(this.getAccountID());
        return WhenFullInitSyncThenAutoClearCache.put(cacheKey, account == null ? this.personID : account.getPersonID());
    }

    public String getPersonName() {
        String cacheKey = "LoginEntity.getPersonName";
        if (WhenFullInitSyncThenAutoClearCache.containsKey(cacheKey))
            return (String) WhenFullInitSyncThenAutoClearCache.get(cacheKey);
        // Same lookup as getPersonID, falling back to personName when no account row exists.
        AccountEntity account = new AccountEntity.Dao(VSfaApplication.getInstance()).getAccount(this.getAccountID());
        return WhenFullInitSyncThenAutoClearCache.put(cacheKey, account == null ? this.personName : account.getPersonName());
    }

    public String getPushMessageJson() {
        return this.PushMessageJson;
    }

    public String getRoleID() {
        return this.roleID;
    }

    public String getServerDateTime() {
        return this.serverDateTime;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getSyncURL() {
        return this.syncUrl;
    }

    public String getSyncURL2() {
        return this.syncUrl2;
    }

    public String getWebUrl2() {
        return this.webUrl2;
    }

    public String getApiUrl2() {
        return this.apiUrl2;
    }

    public boolean isFranchiserAccountType() {
        // Compares AccountTypeKey with "03". The query has no WHERE clause, so the value comes
        // from whichever MS01_Account row getScalar takes. A null result simply gives false.
        return "03".equals(DBHelper.getScalar("SELECT MS01.AccountTypeKey FROM MS01_Account AS MS01"));
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppVersionName() {
        // A blank or null appVersionName falls back to appVersion.
        return TextUtils.isEmptyOrOnlyWhiteSpace(appVersionName)?getAppVersion():appVersionName;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public boolean isMadeForBrandsSMRY() {
        // The match ignores case, and a null MadeInNumber gives false.
        return "SMRY".equalsIgnoreCase(MadeInNumber);
    }

    public boolean isEnabledDualServerMode() {
        return isEnabledDualServerMode;
    }

    public String getCompanyName() {
        return CompanyName;
    }
}
