/*
 * Sends GET, HEAD, POST and PUT requests through one private http method built on
 * HttpURLConnection, and turns network failures into NetException codes or into user-facing titles
 * and tips. Before each request http checks connectivity, may swap the host for an IP fetched over
 * HTTP and cached in sHostAndIpMap, sizes its timeouts from sRetryCount, and treats a final host
 * that differs from the requested one as a WiFi login page. handleAllKnownException classifies
 * thrown exceptions for a callback. While doing so it raises sRetryCount on timeouts and sets
 * isNeed2TryHttpDns on unknown hosts, so its results steer later requests. MultipartUtility builds
 * a multipart/form-data upload that the caller fills part by part and ends with getResult. All of
 * this static state is shared by every caller, and only the DNS cache is accessed under a lock.
 */
package net.fentalio.framework.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.ProgressListener;
import net.fentalio.framework.ProgressTickHandler;
import net.fentalio.framework.R;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;

import org.apache.http.conn.ConnectTimeoutException;

public class NetUtils {
    private static final String TAG = "NetUtils";
    /**
     * Enables verbose request and response logging in http, getIpByHost and postWithString;
     * changed by setDebugMode and by the tap gesture set up in initDebugBackDoor.
     */
    private static boolean DEBUG_MODE = false;

    /**
     * 检测网络是否连接上
     */
    public static boolean checkNetworkIsAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Counts as available only when an active network exists and reports both available and
        // connected; a null active network, as with no link at all, gives false.
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * 是不是数据开关打开着?
     */
    public static boolean checkNetworkIsTurnOn(Context context) {
        // Uses the application context when there is one, so the services fetched below are not
        // taken from a short-lived context; otherwise keeps the one passed in.
        context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // An enabled WiFi radio counts as turned on even when it is not joined to any network;
            // an error here is logged and falls through to the mobile data checks.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                return true;
            }
        } catch (Exception ex) {
            LogEx.e(TAG, "WifiManager.getWifiState", ex);
        }
        // From API 26 the data switch of the default data subscription decides the result, true or
        // false, whenever a TelephonyManager is present, and the reflective check below is then
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
                if (telephonyManager != null)
                    return telephonyManager.createForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId()).isDataEnabled();
            } catch (Exception ex) {
                LogEx.e(TAG, "TelephonyManager.isDataEnabled", ex);
            }
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Older path: calls the hidden getMobileDataEnabled through reflection; any failure,
            // including the method not existing, is logged and treated as data off.
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            //noinspection ConstantConditions
            boolean isEnabled = (boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
            if (isEnabled) return true;
        } catch (Exception ex) {
            LogEx.e(TAG, "Reflection.ConnectivityManager.getMobileDataEnabled", ex);
        }
        // Reached when WiFi is not enabled and no data check reported enabled.
        return false;
    }

    /**
     * 清除内置DNS缓存
     */
    public static void clearInnerDnsCache() {
        // Locks on the map as every other access does; after clearing, the next getIpByHost call
        // for each host asks the resolver again.
        synchronized (sHostAndIpMap) {
            sHostAndIpMap.clear();
        }
    }

    /**
     * No progress listener; the request headers are passed through unchanged.
     */
    public static byte[] get(String urlString, String[]... requestHeaders) throws Exception {
        return get(urlString, null, requestHeaders);
    }

    /**
     * GET sends no body, so the gzip flag passed to http has no effect.
     */
    public static byte[] get(String urlString, ProgressListener listener, String[]... requestHeaders) throws Exception {
        return http("GET", urlString, null, false, listener, requestHeaders);
    }

    public static boolean getDebugMode() {
        return DEBUG_MODE;
    }

    public static void setDebugMode(boolean mode) {
        DEBUG_MODE = mode;
    }

    /**
     * Host name to IP cache filled only by successful getIpByHost lookups and emptied only by
     * clearInnerDnsCache; http and getNetException also read it to map an IP back to its host name
     * when they compare response hosts.
     */
    private static HashMap<String, String> sHostAndIpMap = new HashMap<>();

    /**
     * 根据域名获取ip(HttpDNS)
     *
     * @param host 域名
     * @return IP
     */
    public static String getIpByHost(String host) {
        // Blank input is returned as given rather than looked up.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(host)) {
            return host;
        }

        try {
            // Anything that URL parsing does not read back as exactly this host is returned
            // unchanged; for example "a.com:8080" parses to host "a.com", so no lookup is made.
            if (!new URL("http://" + host).getHost().equals(host))//非法域名
                return host;
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
            return host;
        }

        if (host.matches("^[\\d\\.]+$")) {//ip
            return host;
        }

        // A cache hit returns without network access; the lock is released before the lookup
        // below, so two threads can query the same host and the later put overwrites the earlier
        // one with the same kind of value.
        synchronized (sHostAndIpMap) {
            if (sHostAndIpMap.containsKey(host)) {
                return sHostAndIpMap.get(host);
            }
        }

        HttpURLConnection con = null;
        try {
            // Asks a fixed HTTP resolver address for the host through the dn parameter, waiting at
            // most 5 seconds to connect and 5 seconds to read.
            con = (HttpURLConnection) new URL("http://119.29.29.29/d?dn=" + host).openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestProperty("Connection", "Close");
            con.connect();

            // A non-200 answer returns null without caching, so the next call for this host tries
            // again.
            if (con.getResponseCode() != 200) {
                if (DEBUG_MODE)
                    LogEx.d(TAG, "getIpByHost con.getResponseCode() != 200", con.getResponseCode());
                return null;
            } else {
                String Get = StreamUtils.readAllBytesAsString(con.getInputStream(), "UTF-8");
                if (DEBUG_MODE) LogEx.d(TAG, "getIpByHost Get=", Get);
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(Get)) {
                    String[] Results = Get.split(";");
                    if (Results.length != 0) {
                        if (DEBUG_MODE) LogEx.d(TAG, "getIpByHost Result=", Results[0]);
                        synchronized (sHostAndIpMap) {
                            sHostAndIpMap.put(host, Results[0]);
                        }
                        return Results[0];
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is swallowed and gives null, which makes http fall back to the original
            // host.
            if (DEBUG_MODE) LogEx.d(TAG, "getIpByHost Exception=", host, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    /**
     * Builds the exception for a finished connection: first the host check for a WiFi login
     * redirect, then a message chosen by HTTP status code.
     */
    public static NetException getNetException(URL url, HttpURLConnection con) throws IOException {
        String requestHost = url.getHost();
        String responseHost = con.getURL().getHost();
        synchronized (sHostAndIpMap) {
            if (sHostAndIpMap.containsKey(requestHost)) {
                responseHost = responseHost.replace(sHostAndIpMap.get(requestHost), requestHost);
            }
        }
        if (!isInRedirectedWhiteList(url.toString()) && !requestHost.equalsIgnoreCase(responseHost)) {
            //最终响应的主机与请求的主机不同,视为被重定向到了WiFi登录页面
            return new NetException(-1, "WiFi没有登录！");
        }
        int code = con.getResponseCode();

        switch (code) {
            // getResponseCode returns -1 when no valid status line was read; that case is reported
            // as code -3.
            case -1:
                LogEx.e(TAG, new RuntimeException("No Valid Status Code[-1]"));
                return new NetException(-3, "无法正常发起网络连接" + code);
            //重定向问题
            case 302:
            // Redirects reach here only when the connection was set not to follow them.
            case 303:
            case 307:
                return new NetException(code, "网络无法正常连接服务器。" + code);
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                // URLs containing "oss" get a message parsed from the error body instead of the
                // fixed text.
                if (url.toString().toLowerCase().contains("oss"))
                    return getNetException4OSS(con);
                else
                    return new NetException(code, "网络不通。" + code);
            case HttpURLConnection.HTTP_NOT_FOUND://404
                if (url.toString().toLowerCase().contains("oss"))
                    return getNetException4OSS(con);
                else
                    return new NetException(code, "服务器设置错误！" + code);
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                return new NetException(code, "请求超时。" + code);
            case 450:
                return new NetException(code, "服务器接收到的数据不完整,请重试！" + code);
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                LogEx.w(TAG, code, con.getResponseMessage(), con.getErrorStream());
                return new NetException(code, "服务器内部异常。" + code);
            case HttpURLConnection.HTTP_BAD_GATEWAY:
                return new NetException(code, "网关异常。" + code);
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                return new NetException(code, "网关超时。" + code);
            case HttpURLConnection.HTTP_UNAVAILABLE:
                return new NetException(code, "服务器暂时不可用,请稍后重试！" + code);
            case 705:
                return new NetException(code, "连接网络服务提供商(SP)失败。" + code);
            case 706:
                return new NetException(code, "连接网络服务提供商(SP)超时。" + code);
            // Any other code is logged and falls through to a NetException carrying the server's
            // reason phrase.
            default:
                LogEx.e(TAG, "其它状态码", code, con.getResponseMessage(), con.getErrorStream());
                break;
        }
        return new NetException(code, con.getResponseMessage());
    }

    private static NetException getNetException4OSS(HttpURLConnection con) throws IOException {
        int code = con.getResponseCode();
        // String.valueOf keeps the regex input non-null even if the read gives null, turning it
        // into the text "null".
        String message = String.valueOf(StreamUtils.readAllBytesAsString(con.getErrorStream(), "UTF-8"));
        LogEx.d(TAG, "OSS特定日志", code, con.getResponseMessage(), message);

        // Takes the text of the first <Message>...</Message> pair on one line; the pattern has
        // exactly one group, so group(1) is used, and with no match the whole error body stays as
        // the message.
        Pattern pattern = Pattern.compile("<Message>(.+)</Message>");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            if (matcher.groupCount() == 1) {
                message = matcher.group(1);
            } else {
                message = matcher.group();
            }
        }

        // 403 adds the parsed message, 404 uses fixed text, and 400, 401 or anything else is
        // labelled unknown with the parsed message.
        if (code == HttpURLConnection.HTTP_FORBIDDEN)
            return new NetException(code, "OSS权限异常:" + message);
        else if (code == HttpURLConnection.HTTP_NOT_FOUND)
            return new NetException(code, "OSS找不到指定的文件");
        else {
            return new NetException(code, "OSS未知异常:" + message);
        }
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 under the same
     * conditions in which checkNetworkIsAvailable gives false.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected()) {
            return activeInfo.getType();
        } else {
            return -1;
        }
    }

    /**
     * 自动格式化并显示一些网络异常错误提示
     *
     * @param ex last exception
     */
    public static boolean handleAllKnownException(OnHandledKnownNetworkExceptionHanlder handler, Throwable ex) {
        // The default variant logs any exception it cannot classify.
        return handleAllKnownException(handler, ex, true);
    }

    /**
     * 自动格式化并显示一些网络异常错误提示
     *
     * @param ex last exception
     */
    public static boolean handleAllKnownException(OnHandledKnownNetworkExceptionHanlder handler, Throwable ex, boolean rethrowUnknownException) {
        // Order matters where types overlap: ConnectException from http is a SocketException and
        // is handled there, and the general InterruptedIOException test comes after its more
        // specific subclasses, such as SocketTimeoutException, so those keep their own messages.
        if (ex instanceof NetException) {
            handleKnownException(handler, (NetException) ex);
        } else if (ex instanceof SocketException) {
            handleKnownException(handler, (SocketException) ex);
        } else if (ex instanceof UnknownHostException) {
            handleKnownException(handler, (UnknownHostException) ex);
        } else if (ex instanceof ConnectTimeoutException) {
            handleKnownException(handler, (ConnectTimeoutException) ex);
        } else if (ex instanceof SSLPeerUnverifiedException) {
            handleKnownException(handler, (SSLPeerUnverifiedException) ex);
        } else if (ex instanceof SocketTimeoutException) {
            handleKnownException(handler, (SocketTimeoutException) ex);
        } else if (ex instanceof ProtocolException) {
            handleKnownException(handler, (ProtocolException) ex);
        } else if (ex instanceof InterruptedException) {
            handleKnownException(handler, (InterruptedException) ex);
        } else if (ex instanceof EOFException) {
            handleKnownException(handler, (EOFException) ex);
        } else if (ex instanceof IllegalArgumentException && ex.getMessage() != null && ex.getMessage().contains("Host") && ex.getMessage().contains("null")) {
            handleKnownException(handler, (IllegalArgumentException) ex);
        } else if (ex instanceof InterruptedIOException) {
            handleKnownException(handler, (InterruptedIOException) ex);
        } else {
            // For an unknown type, the cause found by LogHelper is classified recursively with
            // logging off, and a match there ends the search with true.
            Throwable cause = LogHelper.getCauseException(ex);
            if (cause != null && cause != ex) {
                if (handleAllKnownException(handler, cause, false))
                    return true;
            }

            // Failing that, the cause message is matched against system error names, for example
            // "ECONNRESET" as a timeout or "EACCES" as missing permission.
            if (cause != null) {
                //noinspection ConstantConditions
                String causeMessage = cause.getMessage();
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(causeMessage)) {
                    if (causeMessage.contains("Circular")) {
                        LogEx.e(TAG, "Circular", ex);
                        handler_onHandledKnownNetworkException(handler, null
                                , TextUtils.getString(R.string.info_WlanError)
                                , TextUtils.getString(R.string.info_WlanErrorTip));
                        return true;
                    } else if (causeMessage.contains("ETIMEDOUT") || causeMessage.contains("ECONNRESET")) {
                        // Counts toward longer timeouts in later requests, like the other timeout
                        // branches.
                        sRetryCount++;
                        handler_onHandledKnownNetworkException(handler, null, TextUtils.getString(R.string.info_ConnectingTimeOut)
                                , TextUtils.getString(R.string.info_ConnectingTimeOutTip));
                        return true;
                    } else if (causeMessage.contains("EAI_NODATA")) {
                        // Rewrapped so the unknown host path runs, which also turns on HTTP DNS
                        // for later requests.
                        handleKnownException(handler, new UnknownHostException(causeMessage));
                        return true;
                    } else if (causeMessage.contains("EPIPE")
                            || causeMessage.contains("ENETUNREACH")
                            || causeMessage.contains("EHOSTUNREACH")
                            || causeMessage.contains("ECONNREFUSED")) {
                        handleKnownException(handler, new SocketException(causeMessage));
                        return true;
                    } else if (causeMessage.contains("EACCES")) {
                        handler_onHandledKnownNetworkException(handler, null
                                , TextUtils.getString(R.string.info_NoConnectPermission)
                                , TextUtils.getString(R.string.info_NoConnectPermissionTip));
                        return true;
                    }
                }
            }

            // The flag only decides whether the exception is logged; nothing is rethrown, and
            // false tells the caller it was not handled.
            if (rethrowUnknownException)
                LogEx.e(TAG, "unKnownException", ex);
            return false;
        }
        return true;
    }

    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, InterruptedException ex) {
        handler_onHandledKnownNetworkException(handler, ex
                , TextUtils.getString(R.string.info_ThreadInterrupted)
                , TextUtils.getString(R.string.info_ThreadInterruptedTip));
    }

    /**
     * Raised by every timeout-like exception handled here and never lowered in this class; http
     * maps it to timeouts of 1 minute for 0, 2 minutes for 1 to 2, 3 minutes for 3 to 4, and 5
     * minutes for 5 or more.
     */
    private static int sRetryCount = 0;//超时异常累计次数,用于加大连接和读取的超时时间

    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, ConnectTimeoutException e) {
        sRetryCount++;
        handler_onHandledKnownNetworkException(handler, e
                , TextUtils.getString(R.string.info_ConnectingTimeOut)
                , TextUtils.getString(R.string.info_ConnectingTimeOutTip));
    }

    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, ProtocolException ex) {
        //protocol error
        handler_onHandledKnownNetworkException(handler, ex
                , TextUtils.getString(R.string.info_ProtocolException)
                , TextUtils.getString(R.string.info_ProtocolExceptionTip));
    }

    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, EOFException ex) {
        handler_onHandledKnownNetworkException(handler, ex
                , TextUtils.getString(R.string.info_EOFException)
                , TextUtils.getString(R.string.info_EOFExceptionTip));
    }

    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, IllegalArgumentException ex) {
        handler_onHandledKnownNetworkException(handler, ex
                , TextUtils.getString(R.string.info_ServerSettingError)
                , TextUtils.getString(R.string.info_ServerSettingErrorTip));
    }

    /**
     * The title is formatted with the NetException status code and message, such as -1 for the
     * WiFi login case.
     */
    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, NetException ex) {
        handler_onHandledKnownNetworkException(handler, ex
                , TextUtils.getString(R.string.info_HttpResponseException, ex.getStatusCode(), ex.getMessage())
                , TextUtils.getString(R.string.info_HttpResponseExceptionTip));
    }

    /**
     * Uses fixed strings rather than string resources, unlike the other handlers.
     */
    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, InterruptedIOException ex) {
        handler_onHandledKnownNetworkException(handler, ex
                , "请求线程被终止"
                , "thread interrupted");
    }

    /**
     * A null message is treated as empty and so reaches the generic branch.
     */
    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, SocketException e) {
        String message = e.getMessage() != null ? e.getMessage() : "";
        // Tests run in order, so a timeout wins: "connect timed out" is a timeout, "No route to
        // host" counts as refused, "Network is unreachable" (from http's ConnectException) means
        // no connection, and "permission" is matched case-insensitively.
        if (message.contains("timed out") || message.contains("超时")) {
            sRetryCount++;
            handler_onHandledKnownNetworkException(handler, e
                    , TextUtils.getString(R.string.info_ConnectingTimeOut)
                    , TextUtils.getString(R.string.info_ConnectingTimeOutTip));
        } else if (message.contains("refused") || message.contains("route")) {
            handler_onHandledKnownNetworkException(handler, e
                    , TextUtils.getString(R.string.info_ConnectionRefused)
                    , TextUtils.getString(R.string.info_ConnectionRefusedTip));
        } else if (message.contains("unreachable")) {
            handler_onHandledKnownNetworkException(handler, e
                    , TextUtils.getString(R.string.info_NoConnect)
                    , TextUtils.getString(R.string.info_NoConnectTip));
        } else if (message.toLowerCase().contains("permission")) {
            handler_onHandledKnownNetworkException(handler, e
                    , TextUtils.getString(R.string.info_NoConnectPermission)
                    , TextUtils.getString(R.string.info_NoConnectPermissionTip));
        } else {
            LogEx.w(TAG, "SocketException", e);
            handler_onHandledKnownNetworkException(handler, e
                    , TextUtils.getString(R.string.info_CanNotConnectingServer)
                    , TextUtils.getString(R.string.info_CanNotConnectingServerTip, message));
        }
    }

    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, SocketTimeoutException e) {
        sRetryCount++;
        handler_onHandledKnownNetworkException(handler, e
                , TextUtils.getString(R.string.info_ConnectingTimeOut)
                , TextUtils.getString(R.string.info_ConnectingTimeOutTip));
    }

    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, SSLPeerUnverifiedException e) {
        handler_onHandledKnownNetworkException(handler, e
                , TextUtils.getString(R.string.info_SSLError)
                , TextUtils.getString(R.string.info_SSLErrorTip));
    }

    /**
     * Turns on isNeed2TryHttpDns, which stays on until setIsEnableInnerDns(false), so each later
     * http call tries an HTTP lookup of its host first.
     */
    private static void handleKnownException(OnHandledKnownNetworkExceptionHanlder handler, UnknownHostException ex) {
        //未知主机,之后的请求尝试使用HttpDNS解析
        isNeed2TryHttpDns = true;
        handler_onHandledKnownNetworkException(handler, ex
                , TextUtils.getString(R.string.info_UnknownHostError)
                , TextUtils.getString(R.string.info_UnknownHostErrorTip));
    }

    /**
     * Title and content are always logged; a null handler skips only the callback.
     */
    private static void handler_onHandledKnownNetworkException(OnHandledKnownNetworkExceptionHanlder handler, Exception ex, CharSequence title, CharSequence content) {
        LogEx.d("handler_onHandledKnownNetworkException", title, content);
        if (handler == null) return;
        handler.onHandledKnownNetworkException(ex, title, content);
    }

    /**
     * Returns whatever body bytes http reads; a HEAD response carries no body under HTTP, so this
     * is normally empty.
     */
    public static byte[] head(String urlString, String[]... requestHeaders) throws Exception {
        return head(urlString, null, requestHeaders);
    }

    public static byte[] head(String urlString, ProgressListener listener, String[]... requestHeaders) throws Exception {
        return http("HEAD", urlString, null, false, listener, requestHeaders);
    }

    /**
     * Shared request path for the public verbs; postData may be null, and the requestHeaders array
     * must not be null because it is iterated directly.
     */
    private static byte[] http(String method, String urlString, byte[] postData, boolean autoGzip, ProgressListener listener, String[]... requestHeaders) throws Exception {
        long start = SystemClock.elapsedRealtime();
        if (DEBUG_MODE) {
            LogEx.i(TAG, "请求method=", method);
            LogEx.i(TAG, "请求url=", urlString);
            LogEx.i(TAG, "请求autoGzip=", autoGzip);
            LogEx.i(TAG, "请求requestHeaders=", LogHelper.getDebugString((Object[]) requestHeaders));
            LogEx.i(TAG, "请求postData length=", postData == null ? -1 : postData.length);
        }
        // Checked only once the application instance exists; ConnectException is a
        // SocketException, so handleAllKnownException reports it through its "unreachable"
        // message.
        if (BaseApplication.getInstance() != null && !checkNetworkIsAvailable(BaseApplication.getInstance())) {
            throw new ConnectException("Network is unreachable");//模拟一个标准的没有网络异常
        }

        URL url = new URL(urlString);
        HttpURLConnection con = null;
        OutputStream os = null;
        InputStream is = null;
        int contentLength;
        // A progress ticker exists only with a listener, and the finally block finishes it.
        ProgressTickHandler progressTickHandler = (listener != null) ? new ProgressTickHandler(listener) : null;
        // An empty array is treated like null: no output stream is opened and no length is fixed.
        boolean needRequestBody = postData != null && postData.length > 0;
        String originalHost = url.getHost();
        try {
            // The HTTP lookup runs only after the flag is on; a null result falls back to normal
            // resolution of the original URL.
            String ipGot = isNeed2TryHttpDns ? getIpByHost(originalHost) : null;
            if (ipGot != null) {
                String url_replaced = urlString.replaceFirst(originalHost, ipGot);
                con = (HttpURLConnection) (new URL(url_replaced)).openConnection();
            } else {
                con = (HttpURLConnection) url.openConnection();
            }

            final String host = originalHost;
            // The Host header always carries the original name, so the server sees the name even
            // when connected by IP.
            con.setRequestProperty("Host", originalHost);
            // For HTTPS the certificate is checked against the original host name, since the
            // connection host may now be an IP.
            if (con instanceof HttpsURLConnection) {
                ((HttpsURLConnection) con).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        //按原始域名校验证书,连接地址可能已被替换为IP
                        return hv.verify(host, session);
                    }
                });
            }

            con.setRequestMethod(method);
            // The tier number is held in minutes at first; with sRetryCount at 3, the value is 3,
            // which the next step turns into 180000 ms.
            if (sRetryCount >= 5) {
                contentLength = 5;
                LogEx.d(TAG, "检测到5次以上的超时异常，将网络连接和读取的超时时间加大到5分钟", "sRetryCount=", sRetryCount);
            } else if (sRetryCount >= 3) {
                contentLength = 3;
                LogEx.d(TAG, "检测到3次以上的超时异常，将网络连接和读取的超时时间加大到3分钟", "sRetryCount=", sRetryCount);
            } else if (sRetryCount >= 1) {
                contentLength = 2;
                LogEx.d(TAG, "检测到1次以上的超时异常，将网络连接和读取的超时时间加大到2分钟", "sRetryCount=", sRetryCount);
            } else {
                contentLength = 1;
            }
            // The same millisecond value is used for both the connect and read timeouts.
            contentLength = contentLength * 60 * 1000;
            con.setConnectTimeout(contentLength);
            con.setReadTimeout(contentLength);

            // Asking for identity means responses usually arrive uncompressed; a gzip
            // Content-Encoding is still decoded further down.
            con.setRequestProperty("Accept-Encoding", "identity");//取消gzip
            //每次请求完毕后关闭网络连接，禁用长连接
            con.setRequestProperty("Connection", "Close");
            // Redirects are followed only for white-listed URLs; others hand the 3xx status to
            // getNetException.
            con.setInstanceFollowRedirects(isInRedirectedWhiteList(urlString));//302的问题
            con.setDefaultUseCaches(false);//不取默认的Cache数据
            con.setUseCaches(false);

            // Each header pair uses elements 0 and 1, so each must have at least two;
            // addRequestProperty adds values beside the ones set above instead of replacing them.
            for (String[] headerPair : requestHeaders) {
                con.addRequestProperty(headerPair[0], headerPair[1]);
            }
            if (needRequestBody) {
                con.setDoOutput(true);

                // The gzip form is kept only when smaller; a 100-byte body that compresses to 120
                // bytes is sent raw and without the header.
                if (autoGzip) {
                    byte[] gzipBytes = GZIP.compress(postData);
                    if (gzipBytes.length < postData.length) {
                        con.setRequestProperty("Content-Encoding", "gzip");
                        postData = gzipBytes;
                    }
                }

                // Fixed-length streaming must be set before connect and must equal the bytes
                // written, which is why it uses the final, possibly compressed, length.
                con.setFixedLengthStreamingMode(postData.length);
            }
            con.connect();

            // The body is written only after connect and before any response is read.
            if (needRequestBody) {
                os = con.getOutputStream();
                os.write(postData);
                os.flush();
            }

            is = con.getInputStream();

            // The final host, after any followed redirect, is compared with the original name,
            // mapping a cached IP back to its name first.
            String con_url = con.getURL().getHost();
            synchronized (sHostAndIpMap) {
                if (sHostAndIpMap.containsKey(originalHost)) {
                    con_url = con_url.replace(sHostAndIpMap.get(originalHost), originalHost);
                }
            }
            // White-listed URLs skip the host check, since their redirects are expected.
            boolean isRedirected = isInRedirectedWhiteList(urlString);
            if (!isRedirected && !originalHost.equalsIgnoreCase(con_url)) {
                //如果网址最终跳转到的网址与自己不同,就认为是跳转到Wifi管理界面了
                throw new NetException(-2, "WiFi没有登录！");
            }

            long end = SystemClock.elapsedRealtime();
            long diff = (end - start);
            // Slow requests over 40 seconds are logged even when debug mode is off.
            if (diff > 40000 || DEBUG_MODE)
                LogEx.w(TAG, "网络请求响应时间=", diff, "请求url=", urlString);

            // getInputStream has already thrown for error statuses; codes that still reach this
            // line, such as 204 or an unfollowed 302, are converted here.
            if (con.getResponseCode() != 200) {
                throw getNetException(url, con);
            } else {
                // getContentLength gives -1 when the server sends no length, and that value is
                // passed on as the maximum.
                if (listener != null)
                    progressTickHandler.setProgressMaxValue(con.getContentLength());

                byte[] responseBody;
                // Decompresses when the server sends gzip despite the identity request.
                if ("gzip".equalsIgnoreCase(con.getHeaderField("Content-Encoding"))) {
                    responseBody = GZIP.decompress(is, progressTickHandler);
                } else
                    responseBody = StreamUtils.readAllBytes(is, true, con.getContentLength(), progressTickHandler);

                return responseBody;
            }
        } catch (NetException ex) {
            // Passed on unchanged, so the general catch below cannot rewrap it.
            throw ex;
        } catch (FileNotFoundException | EOFException ex) {
            //EOFException 特指使用中断开连接,或服务器在某点中断
            if (ex instanceof FileNotFoundException) {//忽略FileNotFoundException异常.
                // HttpURLConnection reports 404-style statuses from getInputStream as
                // FileNotFoundException, so the status is read back and converted into a
                // NetException.
                LogEx.w(TAG, "ignore", ex);
                throw getNetException(url, con);
            } else if (ex instanceof EOFException) {
                // A stream that ends early becomes code -1 with a retry message.
                throw new NetException(-1, "网络请求错误，请重试！EOF");
            }
            throw ex;
        } catch (Exception ex) {
            String message;// EPIPE问题
            // Messages carrying these system error names are rewrapped as SocketException so the
            // known-exception handler maps them.
            if (ex != null && (message = ex.getMessage()) != null && (message.contains("EPIPE") || message.contains("ENETUNREACH") || message.contains("EHOSTUNREACH") || message.contains("ECONNREFUSED"))) {
                Log.w(TAG, "libcore", ex);
                throw new SocketException(message);
            }

            throw ex;
        } finally {
            // Runs on every path: closes both streams quietly, drops the connection to match
            // Connection: Close, and ends progress reporting.
            QuietlyCloseUtils.close(os);
            QuietlyCloseUtils.close(is);
            if (con != null) {
                con.disconnect();
            }
            if (listener != null) {
                progressTickHandler.finish();
            }
        }
    }

    /**
     * Off until an UnknownHostException is handled or setIsEnableInnerDns(true) is called; read by
     * http to decide on HTTP lookups.
     */
    private static boolean isNeed2TryHttpDns = false;

    /**
     * Wires a hidden toggle onto a view: a long press turns debug mode off, and taps on the view
     * lead to a passphrase dialog that turns it on.
     */
    public static void initDebugBackDoor(Context mContext, View mWlanStatusTextView) {
        mWlanStatusTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getDebugMode()) {
                    setDebugMode(false);
                    ToastEx.show("网络调试模式:已关闭");
                    LogEx.w(TAG, "网络调试模式:已关闭");
                }
                return true;
            }
        });
        mWlanStatusTextView.setOnClickListener(new View.OnClickListener() {
            // Tap counter kept in this listener instance; it is reset only by a correct
            // passphrase.
            int ClickedCount = 0;

            @Override
            public void onClick(View v) {
                if (getDebugMode()) {
                    ToastEx.show("网络调试模式:已启动");
                    LogEx.w(TAG, "网络调试模式:已启动");
                    return;
                }
                // The second tap shows a hint and the third does nothing; from the fourth tap on,
                // each tap opens the dialog until the passphrase matches.
                ClickedCount++;
                if (ClickedCount == 2) {
                    ToastEx.show("网络调试模式:需再点2次方可启动");
                    LogEx.w(TAG, "网络调试模式:需再点2次方可启动");
                    return;
                }
                if (ClickedCount < 4)
                    return;
                final EditText editText = new EditText(mContext);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(mContext).setView(editText).setTitle("请输入暗号:").setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The MD5 hex digest of the entered text is compared case-insensitively
                        // with a stored digest; after a wrong entry the counter stays at four or
                        // more, so the next tap reopens the dialog.
                        if (Utils.computeMd5(editText.getText().toString()).equalsIgnoreCase("930ed50dfe48078593ff730ef70c3500")) {
                            ClickedCount = 0;
                            setDebugMode(true);
                            ToastEx.show("网络调试模式:已启动");
                            LogEx.w(TAG, "网络调试模式:已启动");
                        } else {
                            LogEx.w(TAG, "呵呵,你我无缘啊");
                            ToastEx.show("呵呵,你我无缘啊");
                        }
                    }
                });
                inputDialog.show();
            }
        });
    }

    public static boolean isEnableInnerDns() {
        return isNeed2TryHttpDns;
    }

    /**
     * 最终重定向到的网址与相关地址需要强制进行指定,所以为开启重定向
     */
    private static boolean isInRedirectedWhiteList(String urlString) {
        // True for any URL containing "oss" anywhere, path and query included, case-sensitive;
        // http and getNetException use it to allow redirects and skip the host check.
        return urlString.contains("oss");
    }

    public static byte[] post(String urlString, byte[] postData, boolean autoGzip, String[]... requestHeaders) throws Exception {
        return http("POST", urlString, postData, autoGzip, null, requestHeaders);
    }

    public static byte[] post(String urlString, byte[] postData, boolean autoGzip, ProgressListener listener, String[]... requestHeaders) throws Exception {
        return http("POST", urlString, postData, autoGzip, listener, requestHeaders);
    }

    /**
     * Serialises obj to JSON, posts it as a UTF-8 string, and parses the reply into type with
     * JsonUtils.
     */
    public static <T> T postWithObjByJson(String urlString, Object obj, Class<T> type, boolean autoGzip, String[]... requestHeaders) throws Exception {
        return JsonUtils.fromJson(postWithString(urlString, JsonUtils.toJson(obj), autoGzip, requestHeaders), type);
    }

    /**
     * 发送String请求,返回String响应
     *
     * @param urlString      目标地址
     * @param postString     POST的 String 内容
     * @param autoGzip       是否自动GZIP(仅当GZIP后尺寸变小才生效)
     * @param requestHeaders 请求头列表
     * @return 返回值 String
     */
    public static String postWithString(String urlString, String postString, boolean autoGzip, String[]... requestHeaders) throws Exception {
        // postString must not be null; it is encoded as UTF-8, and the reply is decoded the same
        // way.
        if (DEBUG_MODE) LogEx.i(TAG, "postWithString", "请求值", "字符串长度=", postString.length(), "字符串=", postString);
        byte[] response = post(urlString, postString.getBytes("UTF-8"), autoGzip, requestHeaders);
        String responseString = new String(response, "UTF-8");
        if (DEBUG_MODE) LogEx.i(TAG, "postWithString", "返回值", "Bytes长度=", response.length, "字符串长度=", responseString.length(), "字符串=", responseString);
        return responseString;
    }

    public static byte[] put(String urlString, byte[] postData, boolean autoGzip, String[]... requestHeaders) throws Exception {
        return http("PUT", urlString, postData, autoGzip, null, requestHeaders);
    }

    public static byte[] put(String urlString, byte[] postData, boolean autoGzip, ProgressListener listener, String[]... requestHeaders) throws Exception {
        return http("PUT", urlString, postData, autoGzip, listener, requestHeaders);
    }

    public static void setIsEnableInnerDns(boolean isenable) {
        isNeed2TryHttpDns = isenable;
    }

    /**
     * Call order: the constructor opens the connection and body stream; addFormField,
     * addHeaderField and addFilePart then write parts; getResult ends the body and reads the
     * reply; disconnect comes last. The writer and the raw stream share one body, so the writer is
     * flushed before raw bytes go out.
     */
    public static class MultipartUtility {
        private final String boundary;
        private static final String LINE_FEED = "\r\n";
        private final HttpURLConnection httpConn;
        private final String charset;
        private final OutputStream outputStream;
        private final PrintWriter writer;

        /**
         * This constructor initializes a new HTTP POST request with content type
         * is set to multipart/form-data
         */
        public MultipartUtility(String requestURL, String charset, String[]... requestHeaders) throws IOException {
            this.charset = charset;

            // creates a unique boundary based on time stamp
            boundary = "===" + System.currentTimeMillis() + "===";

            URL url = new URL(requestURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);    // indicates POST method
            httpConn.setDoInput(true);
            httpConn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);
            for (String[] headerPair : requestHeaders) {
                httpConn.addRequestProperty(headerPair[0], headerPair[1]);
            }

            // getOutputStream connects, so every request header must be set before this call.
            outputStream = httpConn.getOutputStream();
            // Autoflush acts only on println, which is why each append sequence ends with an
            // explicit flush.
            writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
        }

        public void addFormField(String name, String value) {
            writer.append("--").append(boundary).append(LINE_FEED);
            writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
            writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
            writer.append(LINE_FEED);
            writer.append(value).append(LINE_FEED);
            writer.flush();
        }

        /**
         * Writes a raw header line at the current body position, so it belongs after a boundary
         * and before that part's blank line.
         */
        public void addHeaderField(String name, String value) {
            writer.append(name).append(": ").append(value).append(LINE_FEED);
            writer.flush();
        }

        public void addFilePart(String fieldName, File uploadFile) throws IOException {
            String fileName = uploadFile.getName();
            writer.append("--").append(boundary).append(LINE_FEED);
            writer.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
            String contentType = URLConnection.guessContentTypeFromName(fileName);
            // The type is guessed from the file name's extension, falling back to
            // application/octet-stream when unknown.
            writer.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_FEED);
            writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
            writer.append(LINE_FEED);
            writer.flush();

            // File bytes are copied in 4 KB chunks straight to the raw stream, bypassing the
            // writer's charset; the file is closed even if the copy fails.
            FileInputStream inputStream = new FileInputStream(uploadFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            } finally {
                inputStream.close();
            }

            // Ends the part with CRLF before the next boundary or the closing delimiter.
            writer.append(LINE_FEED);
            writer.flush();
        }

        public void disconnect() {
            if (httpConn != null)
                httpConn.disconnect();
        }

        public String getResult() throws IOException {
            // Writes the closing "--boundary--" line, then closes the writer, which closes the
            // body stream before the status is read.
            writer.append(LINE_FEED).flush();
            writer.append("--").append(boundary).append("--");
            writer.append(LINE_FEED);
            writer.close();

            int status = httpConn.getResponseCode();
            // Only 200 returns the body, read with the same charset; any other status throws
            // IOException carrying the code.
            if (status == HttpURLConnection.HTTP_OK) {
                return StreamUtils.readAllBytesAsString(httpConn.getInputStream(), charset);
            } else {
                throw new IOException("Server returned non-OK status: " + status);
            }
        }
    }

    /**
     * Carries the HTTP status code, or a negative internal code: -1 for the WiFi login case in
     * getNetException or an early end of stream, -2 for the host mismatch found in http, and -3
     * for a missing status line.
     */
    public static class NetException extends Exception {
        private static final long serialVersionUID = -8429715221153115002L;
        private final int statusCode;

        public NetException(int statusCode, String msg) {
            super(msg);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * 已处理的已知网络异常提示
     *
     * @param ex      内部Exception,可能为null
     * @param title   错误标题
     * @param content 错误内容
     */
    public interface OnHandledKnownNetworkExceptionHanlder {
        /**
         * Called once per handled exception with a title and content; ex is null for the Circular,
         * ETIMEDOUT/ECONNRESET and EACCES cause matches.
         */
        void onHandledKnownNetworkException(Exception ex, CharSequence title, CharSequence content);
    }
}
