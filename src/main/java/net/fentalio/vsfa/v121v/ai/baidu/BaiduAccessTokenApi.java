/*
 * Gets an access token for an API key through a backend action and caches it per key, with an
 * expiry measured on the elapsed-realtime clock. Every entry point first asks
 * getLastValidAccessToken and returns the cached token while it is still valid. Otherwise it
 * checks the network, records the start time, sends the request from getRequestBuilder, and passes
 * the reply to onRequestSuccessThenProcessIt, which validates it, parses the Credentials JSON and
 * fills both maps. The async variants deliver the token to a callback, with or without a dialog.
 * The sync variant returns it and must run off the main thread. Failures show a toast or message
 * box.
 */
package net.fentalio.vsfa.v121v.ai.baidu;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduAccessTokenApi {
    private static final String TAG = "BaiduAccessTokenApi";
    /**
     * Token cache keyed by AK; written only after both expires_in and access_token have been read.
     */
    private static final Map<String, String> sLastGetAccessTokenMap = new HashMap<String, String>();//Key是AK value是AccessToken
    /**
     * Holds absolute elapsedRealtime deadlines in milliseconds, so the values do not survive a
     * reboot as meaningful times.
     */
    private static final Map<String, Long> sExpiresTimeMap = new HashMap<String, Long>();//Key是AK value是请求开始时间加上后台返回的ExpireTime

    /**
     * 清除Token缓存
     */
    public static void clearCache(){
        // Clearing both maps forces the next call for any key to go to the network.
        sLastGetAccessTokenMap.clear();
        sExpiresTimeMap.clear();
    }
    /**
     * 使用网络连接获取 并带有Dialog
     * **/
    public static void getAccessTokenOnlineWithApiKey(Context context, String apiKey, Runnable1<String> runnable){
        getAccessTokenWithApiKeyOnline(context, apiKey, true, runnable);
    }
    /**
     * 使用网络连接获取，不带有Dialog
     * **/
    public static void getAccessTokenOnlineWithApiKeyAndNoUI(Context context, String apiKey, Runnable1<String> runnable){
        getAccessTokenWithApiKeyOnline(context, apiKey, false, runnable);
    }
    /**
     * 使用网络连接获取, 无UI，无线程，请注意！！！请在子线程中调用此方法
     * **/
    public static String getAccessTokenOnlineWithApiKeySync(String apiKey) throws Exception {
        // A valid cached token is returned at once, with no network check and no request.
        String lastAccessToken = getLastValidAccessToken(apiKey);
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(lastAccessToken)) {
            return lastAccessToken;
        }
        if(!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance())) {
            LogEx.w(TAG, "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            // Returns null without sending a request, the same result a caller gets from a failed
            // reply.
            return null;
        }
        // Taken before the request, so the expiry counts from when the request started and runs
        // out slightly early rather than late.
        final long startTime = SystemClock.elapsedRealtime();
        GetAccessTokenResObj object = getRequestBuilder(apiKey).request(GetAccessTokenResObj.class);
        return onRequestSuccessThenProcessIt(apiKey, startTime, object);
    }
    /**
     * 使用网络连接获取，Key为MetaData中的
     * **/
    public static void getAccessTokenOnlineWithMetaKey(Context context, String metaKey, Runnable1<String> runnable){
        // The API key is read from the app metadata under metaKey, then handled exactly like a
        // direct key, with a dialog.
        getAccessTokenWithApiKeyOnline(context, Utils.getAppMetaData(context, metaKey), true, runnable);
    }
    private static void getAccessTokenWithApiKeyOnline(final Context context, final String apiKey, boolean IsShowDialog, final Runnable1<String> runnable){
        String lastAccessToken = getLastValidAccessToken(apiKey);
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(lastAccessToken)) {
            // On a cache hit the callback runs right away on the caller's thread, not
            // asynchronously.
            runnable.run(lastAccessToken);
            return;
        }
        if(!NetUtils.checkNetworkIsAvailable(context)) {
            LogEx.w(TAG, "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            // With no network, the callback is never run and the caller gets no signal apart from
            // the toast.
            return;
        }
        final long startTime = SystemClock.elapsedRealtime();
        AsyncGetInterface4.AsyncGetInterface4Api.Builder<GetAccessTokenResObj> builder =getRequestBuilder(apiKey).setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
            @Override
            public void onRequestError(Exception ex) {
                // Request errors show a message box and skip the callback.
                MessageUtils.showOkMessageBox(context, "信息", ex.getMessage());
            }
        }).setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<GetAccessTokenResObj>() {
            @Override
            public void onRequestSuccess(GetAccessTokenResObj object) {
                String accessToken = onRequestSuccessThenProcessIt(apiKey, startTime, object);
                // The callback runs only for a non-blank token; validation failures have already
                // shown their own toast.
                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(accessToken))
                    runnable.run(accessToken);
            }
        });
        if(IsShowDialog){
            builder.requestAsyncWithDialog(context, GetAccessTokenResObj.class);
        }else{
            builder.requestAsync(context, GetAccessTokenResObj.class);
        }
    }

    public static String getLastValidAccessToken(String apiKey) {
        String lastAccessToken = sLastGetAccessTokenMap.get(apiKey);
        Long expiresTime = sExpiresTimeMap.get(apiKey);
        // A missing expiry counts as 0, so a key that was never fetched always reads as expired.
        if(expiresTime == null) expiresTime =  0L;
        long currentTime = SystemClock.elapsedRealtime();
        // Example: an expiry of 5000 is valid at time 4999 and stale at 5000, because the
        // comparison is strict.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(lastAccessToken) && currentTime < expiresTime){
            return lastAccessToken;
        }else{
            return null;
        }
    }

    public static AsyncGetInterface4.AsyncGetInterface4Api.Builder<GetAccessTokenResObj> getRequestBuilder(String apiKey) {
        // Each call builds a fresh request carrying the stored user password and the AK; the
        // caching happens outside this builder.
        return new AsyncGetInterface4.AsyncGetInterface4Api.Builder<GetAccessTokenResObj>()
                .setActionName("BaiDu.API.GetAccessToken")
                .addRequestParams("PWD", VSfaConfig.getLastUserPassword())
                .addRequestParams("AK", apiKey);
    }

    /**
     * Returns null for a null reply, an error flag, blank Credentials or bad JSON, and caches only
     * on full success.
     */
    private static String onRequestSuccessThenProcessIt(String apiKey, long startTime, GetAccessTokenResObj object) {
        if (object == null) {
            ToastEx.makeTextAndShowLong("网络异常,请稍后重试");
            return null;
        }
        if (object.isResultHadError()) {
            ToastEx.makeTextAndShowLong(object.Message);
            return null;
        }
        if (object.Data == null || TextUtils.isEmptyOrOnlyWhiteSpace(object.Data.Credentials)) {
            LogEx.d("BaiDu.API.GetAccessToken", "后台返回的Data为空", "object=", JsonUtils.toJson(object));
            ToastEx.makeTextAndShowLong("服务器返回的数据为空");
            return null;
        }
        try {
            LogEx.i("BaiDu.API.GetAccessToken", "后台返回的Credentials", "object=", null);
            JSONObject credentials = new JSONObject(object.Data.Credentials);
            // Example: a start of 1000 ms and expires_in of 3600 give a deadline of 1000 + 3600000
            // = 3601000 ms.
            long ExpireTime = startTime + credentials.getLong("expires_in") * 1000;
            // The expiry is stored before access_token is read; if that key is missing, the token
            // map stays unset, so the cache still reads as empty.
            sExpiresTimeMap.put(apiKey, ExpireTime);
            String accessToken = credentials.getString("access_token");
            sLastGetAccessTokenMap.put(apiKey, accessToken);
            return accessToken;
        } catch (JSONException e) {
            LogEx.d("BaiDu.API.GetAccessToken", "后台返回的Credentials格式有误", "object=", JsonUtils.toJson(object), e);
            ToastEx.makeTextAndShowLong("服务器返回的数据格式有误");
            return null;
        }
    }

    public static class GetAccessTokenResObj extends AsyncBaseEntity<GetAccessTokenResObj> {
        /**
         * A JSON string that must contain expires_in in seconds and access_token.
         */
        String Credentials;
    }
}
