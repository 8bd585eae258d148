/*
 * Keeps the server host, port, company code and logo path in the preference-backed BaseState named
 * "ServerConfig", falling back to DebugInfo defaults when nothing is stored, and builds API URLs
 * from them. The instance getters feed getFullURLString and getFullURL, which put http, the host
 * and the port in front of a path. The static getWebServiceUrl methods turn an H5 page address
 * into a full URL that carries the logged-in domain, account and person IDs, reading both the
 * login entity and this config through VSfaConfig.
 */
package net.fentalio.vsfa.v001v.common;

import android.content.Context;
import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.DebugInfo;
import net.fentalio.vsfa.WebH5Manager;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;

public final class ServerConfig extends BaseState {

    private static final String SERVER_IP = "SERVER_IP";
    private static final String SERVER_PORT = "SERVER_PORT";
    private static final String COMPANY_CODE = "COMPANY_CODE";
    private static final String COMPANY_LOGO = "COMPANY_LOGO";

    /**
     * Defaults are read from DebugInfo once, when the instance is built.
     */
    private final String mDefaultServerHostIP = DebugInfo.getServerIp();
    private final int mDefaultServerHostPort = DebugInfo.getServerPort();
    /**
     * Fixed API paths; each is resolved against the stored host and port on every call, so a
     * changed server takes effect without a new instance.
     */
    private final String mLoginConnectURL = "/API/Api/Login.ashx";
    private final String mCancelConnectURL = "/API/Api/Cancel.ashx";
    private final String mTestConnectURL = "/API/Api/TestIsExist.ashx";
    private final String mChangePasswordURL = "/API/Api/ChangePassword.ashx";
    private final String mDefaultUpgradeUrl = "/API/Api/UpgradeValidate.ashx";

    public static String getWebServiceUrl(String webServiceUrl, String customerID) {
        try {
            String domainID = VSfaConfig.getLastLoginEntity().getDomainID();
            String fullUrl = webServiceUrl;
            // Only an address without a scheme is resolved against the configured server; an
            // absolute one is kept and just gets the parameters below.
            if (!Uri.parse(webServiceUrl).isAbsolute()) {
                fullUrl = VSfaConfig.getServerConfig().getFullURLString(webServiceUrl);
                // In dual-server mode, listed H5 pages take scheme and authority from WebUrl2
                // instead, and the domain value becomes DomainID2 followed by an OtherDomainID
                // parameter. For example, IDs D1 and D2 give "D2&OtherDomainID=D1", which goes
                // into the query string as an extra parameter. If this step throws, the warning is
                // logged and the primary-server URL is kept.
                if(VSfaConfig.getLastLoginEntity().isEnabledDualServerMode() && WebH5Manager.isTheH5InTheVsfaList(webServiceUrl)){
                    try {
                        Uri uri = Uri.parse(VSfaConfig.getLastLoginEntity().getWebUrl2());
                        fullUrl = String.format("%s://%s%s%s", uri.getScheme(), uri.getAuthority(), webServiceUrl.startsWith("/") ? "" : "/", webServiceUrl);
                        domainID = String.format("%s&OtherDomainID=%s", VSfaConfig.getLastLoginEntity().getDomainID2(), domainID);
                    }catch (Exception ex){
                        LogEx.w("双后台H5地址拼接异常","WebUrl2=", VSfaConfig.getLastLoginEntity().getWebUrl2()
                                ,"needJointUrl=",webServiceUrl, ex);
                    }
                }
            }
            // Only the four $...$ placeholders are replaced and nothing is appended, so a URL that
            // has "?" but no placeholders gets no IDs.
            if(fullUrl.contains("?")){
                //URL已带参数：替换其中的占位符
                fullUrl = fullUrl
                        .replace("$domain_id$", domainID)
                        .replace("$account_id$", VSfaConfig.getLastLoginEntity().getAccountID())
                        .replace("$person_id$", VSfaConfig.getLastLoginEntity().getPersonID())
                        .replace("$customer_id$", TextUtils.valueOfNoNull(customerID));
            }else {
                //URL未带参数：追加参数
                String accessUrl = String.format("%s?did=%s&aid=%s&pid=%s", fullUrl
                        , domainID
                        , VSfaConfig.getLastLoginEntity().getAccountID()
                        , VSfaConfig.getLastLoginEntity().getPersonID());
                fullUrl = String.format("%s&DomainID=%s&AccountID=%s&PersonID=%s&CustomerID=%s&MS27_ID=%s",
                        accessUrl,
                        domainID,
                        VSfaConfig.getLastLoginEntity().getAccountID(),
                        VSfaConfig.getLastLoginEntity().getPersonID(),
                        TextUtils.valueOfNoNull(customerID),
                        VSfaConfig.getCurrentVisitorTypeID());
            }
            return fullUrl;
        } catch (Exception e) {
            // Any exception shows a long toast and returns null, so callers must check for null.
            ToastEx.makeTextAndShowLong("待拼接的网址有误:"+webServiceUrl);
            LogEx.e("getWebServiceUrl", webServiceUrl, e);
            return null;
        }
    }

    public static String getWebServiceUrl(Context mContext, String url) {
        try{
            // Builds with no customer through the two-argument form. Inside
            // WorkStepManagerActivity it then fills $MS137_ID$ from the template's TID, and fills
            // $CustomerID$ only when a customer entity is set; these placeholders differ from the
            // $customer_id$ handled above. Returns null on any failure.
            String webServiceUrl = getWebServiceUrl(url, null);
            if(webServiceUrl == null){
                return null;
            }
            if(mContext instanceof WorkStepManagerActivity){
                webServiceUrl = webServiceUrl.replace("$MS137_ID$", (((WorkStepManagerActivity) mContext).getMS137_WorkTemplateEntity().getTID()));
                if (((WorkStepManagerActivity) mContext).getCustomerEntity() != null) {
                    webServiceUrl = webServiceUrl.replace("$CustomerID$", (((WorkStepManagerActivity) mContext).getCustomerID()));
                }
            }
            LogEx.i("====getWebServiceUrl.URL====", webServiceUrl);
            return webServiceUrl;
        }catch (Exception ex){
            LogEx.w("====getWebServiceUrl.URL====", url, ex);
            return null;
        }
    }

    public ServerConfig(Context context) {
        // Stored values live under the preference name "ServerConfig" passed to BaseState.
        super(context, "ServerConfig");
    }

    public final String getDefaultServerHostIP() {
        return mDefaultServerHostIP;
    }

    public final int getDefaultServerHostPort() {
        return mDefaultServerHostPort;
    }

    public final String getServerHostIP() {
        return getString(SERVER_IP, getDefaultServerHostIP());
    }

    public final void setServerHostIP(String serverHostIP) {
        // Blank input removes the key instead of storing it, so getServerHostIP falls back to the
        // DebugInfo default.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(serverHostIP)) {
            remove(SERVER_IP)
                    .commit();
        } else {
            putString(SERVER_IP, serverHostIP)
                    .commit();
        }
    }

    public final int getServerHostPort() {
        return mPreferences.getInt(SERVER_PORT, getDefaultServerHostPort());
    }

    public final void setServerHostPort(int port) {
        // Ports outside 1..65535, such as 0 or 70000, clear the stored port so the default
        // applies.
        if (port < 1 || port > 65535) {
            remove(SERVER_PORT)
                    .commit();
        } else {
            putInt(SERVER_PORT, port)
                    .commit();
        }
    }

    /**
     * @param apiAbsolutePath 接口路径
     * @return 完整的URL字符串，包括scheme, ip, port和apiAbsolutePath
     */
    public final String getFullURLString(String apiAbsolutePath) {
        return String.format("http://%s:%d%s%s"
                , getServerHostIP()
                , getServerHostPort()
                , apiAbsolutePath.startsWith("/") ? "" : "/"
                // 把连续的多个'/'合并为一个
                , apiAbsolutePath.replaceAll("/+","/"));
    }

    public final URL getFullURL(String apiAbsolutePath) throws URISyntaxException, MalformedURLException {
        // Unlike getFullURLString, the multi-argument URI constructor quotes illegal path
        // characters, keeps repeated slashes, and throws URISyntaxException for a path that does
        // not start with '/'.
        return new URI("http", null, getServerHostIP(), getServerHostPort(),
                apiAbsolutePath, null, null).toURL();
    }

    public final URL getFullURL(int api) throws MalformedURLException, URISyntaxException {
        // Takes the path from a string resource ID.
        return getFullURL(mContext.getString(api));
    }

    public final URL getLoginConnectURL() throws NumberFormatException, MalformedURLException,
            URISyntaxException {
        return getFullURL(mLoginConnectURL);
    }

    public final URL getCancelConnectURL() throws NumberFormatException, MalformedURLException,
            URISyntaxException {
        return getFullURL(mCancelConnectURL);
    }

    public final URL getTestConnectURL(String ip, String port)
            throws NumberFormatException, MalformedURLException, URISyntaxException {
        // Uses the given ip and port instead of the stored ones, so a server can be tested before
        // it is saved; a non-numeric port throws NumberFormatException.
        return new URI("http", null, ip, Integer.parseInt(port),
                mTestConnectURL, null, null).toURL();
    }

    public Object getChangePasswordURL() throws NumberFormatException, MalformedURLException, URISyntaxException {
        return getFullURL(mChangePasswordURL);
    }

    public Object getUpgradeURl() throws NumberFormatException, MalformedURLException, URISyntaxException {
        return getFullURL(mDefaultUpgradeUrl);
    }

    public void resetServerConfig() {
        // Clears every stored key, including company code and logo path, so all getters return
        // their defaults.
        clear();
        commit();
    }

    public void resetServerHostIpAndPort() {
        // Removes only host and port, with one commit after both; company code and logo path are
        // kept.
        remove(SERVER_IP);
        remove(SERVER_PORT);
        commit();
    }

    public final String getCompanyCode() {
        // Falls back to DebugInfo's company code when none is stored.
        return getString(COMPANY_CODE, DebugInfo.getCompanyCode());
    }

    public final void setCompanyCode(final String companyCode) {
        putString(COMPANY_CODE, companyCode).commit();
    }

    public String getCompanyLogoPath() {
        return getString(COMPANY_LOGO, "");
    }

    public final void setCompanyLogoPath(final String companyLogoPath) {
        putString(COMPANY_LOGO, companyLogoPath).commit();
    }

    public String getResetPasswordURL() {
        // Built with getFullURLString, so the '#' route stays as written.
        return getFullURLString("/API/H5/ResetPassword/dist/#/pages/index");
    }
}
