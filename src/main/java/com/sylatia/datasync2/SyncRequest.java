/*
 * Holds the sync request that is sent as JSON ahead of each upload payload: identity ids, app and
 * schema versions, token and operation fields. objectToString serializes the whole object through
 * JsonUtils, getRequestByGson parses it back, and copyNewRequest builds a fresh request from an
 * existing one.
 */
package com.sylatia.datasync2;

import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;

public class SyncRequest
{
    private String AccountID;
    private String AppVersion;
    private String DomainID;
    /**
     * List of DownloadDataItem entries, read and written only through the plain accessors here.
     */
    private List<DownloadDataItem> DownloadTables;
    private String ModuleCode;
    private String OperationCode;
    private String PersonID;
    private String Platform;
    private String RequestID;
    private String SchemaVersion;
    private String Token;
    private String TransformType;
    private String UploadFiles;

    /**
     * Copies domain, person, account, app version and schema version and sets the token to "0000".
     * Module, operation, platform, request id, transform type, download tables and upload files
     * stay null, so callers set the ones they need, as the message upload does for request id and
     * transform type.
     */
    public static SyncRequest copyNewRequest(SyncRequest syncrequest) {
        SyncRequest request = new SyncRequest();
        request.setDomainID(syncrequest.getDomainID());
        request.setPersonID(syncrequest.getPersonID());
        request.setAccountID(syncrequest.getAccountID());
        request.setToken("0000");
        request.setAppVersion(syncrequest.getAppVersion());
        request.setSchemaVersion(syncrequest.getSchemaVersion());
        return request;
    }

    /**
     * Returns null without parsing when the string is empty; otherwise it delegates to
     * JsonUtils.fromJson.
     */
    public static SyncRequest getRequestByGson(String requetJson) {
        if (TextUtils.isEmpty(requetJson)) return null;
        return JsonUtils.fromJson(requetJson, SyncRequest.class);
    }

    public String getAccountID()
    {
        return AccountID;
    }

    public void setAccountID(String paramString)
    {
        AccountID = paramString;
    }

    public String getAppVersion()
    {
        return AppVersion;
    }

    public void setAppVersion(String paramString)
    {
        AppVersion = paramString;
    }

    public String getDomainID()
    {
        return DomainID;
    }

    public void setDomainID(String paramString)
    {
        DomainID = paramString;
    }

    public List<DownloadDataItem> getDownloadTables()
    {
        return DownloadTables;
    }

    public void setDownloadTables(List<DownloadDataItem> paramArrayList)
    {
        DownloadTables = paramArrayList;
    }

    public String getModuleCode()
    {
        return ModuleCode;
    }

    public void setModuleCode(String paramString)
    {
        ModuleCode = paramString;
    }

    public String getOperationCode()
    {
        return OperationCode;
    }

    public void setOperationCode(String paramString)
    {
        OperationCode = paramString;
    }

    public String getPersonID()
    {
        return PersonID;
    }

    public void setPersonID(String paramString) {
        PersonID = paramString;
    }

    public String getPlatform()
    {
        return Platform;
    }

    public void setPlatform(String paramString)
    {
        Platform = paramString;
    }

    public String getRequestID()
    {
        return RequestID;
    }

    public void setRequestID(String paramString)
    {
        RequestID = paramString;
    }

    public String getSchemaVersion()
    {
        return SchemaVersion;
    }

    public void setSchemaVersion(String paramString)
    {
        SchemaVersion = paramString;
    }

    public String getToken()
    {
        return Token;
    }

    public void setToken(String paramString)
    {
        // copyNewRequest always sets "0000" here; any other request keeps whatever was set last.
        Token = paramString;
    }

    public String getTransformType()
    {
        return TransformType;
    }

    public void setTransformType(String paramString)
    {
        TransformType = paramString;
    }
    public String getUploadFiles()
    {
        return UploadFiles;
    }

    public void setUploadFiles(String paramString)
    {
        UploadFiles = paramString;
    }
    /**
     * Serializes the object at call time, so the result reflects every setter that ran before;
     * both upload threads call it only after setting request id and schema version.
     */
    public String objectToString()
    {
         return JsonUtils.toJson(this);
    }
}
