/*
 * Default WebViewClient for WebLayout, which controls page navigation, injects script after each
 * load and answers favicon requests locally. When a page finishes, it patches window.open and
 * window.close through the config's JavaScript bridge. If the azyk object exists, a new window
 * becomes a same-page navigation tagged #newWindows, and shouldOverrideUrlLoading strips that tag
 * and opens the URL through the bridge. Connection failures load a bundled retry page, SSL errors
 * cancel the load, and favicon requests get an empty image response. All collaborators come from
 * the WebLayoutConfig passed in.
 */
package net.fentalio.vsfa.v003v.component;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;

/**
 * WebLayout 默认WebViewClient
 */
public class WebLayoutDefaultWebViewClient extends WebViewClient
{
    private static final String TAG = WebLayoutDefaultWebViewClient.class.getSimpleName();
    /**
     * Source of the JavaScript bridge, the WebLayout and the activity-result starter used by the
     * callbacks below.
     */
    protected final WebLayoutConfig mWebLayoutConfig;
    protected String mLastLoadedUrl;

    public WebLayoutDefaultWebViewClient(WebLayoutConfig webLayoutConfig) {
        mWebLayoutConfig = webLayoutConfig;
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url)
    {
        // The script returns early when open_bak already exists, so repeated onPageFinished calls
        // patch only once. It also leaves window.open alone when its source text lacks 'native',
        // because the page has replaced it itself. When azyk is undefined, both patched functions
        // fall back to the saved originals.
        mWebLayoutConfig.getDefaultWebJavascriptBridge().executeJavascript(
                ""
                +"(function(){"
                +"var w=window;"
                +"if(w.open_bak)return;"
                +"if(w.open.toString().indexOf('native')==-1){"
                +"console.error('window.open已被内容页重载,所以放弃重写!'+w.open.toString().substr(0,50));"
                +"return;}"
                +"w.open_bak=w.open;"
                +"w.open=function(url,wName,wFeatures){"
                +"console.log('window.open args',url,wName,wFeatures);"
                +"if(typeof azyk=='undefined')w.open_bak(url,wName,wFeatures);"
                +"else w.location.href=url+'#newWindows'"
                +"};"
                +"w.close_bak=w.close;"
                +"w.close=function(){if(typeof azyk=='undefined')"
                +"w.close_bak();else azyk.close()}"
                +"})();"
        );
        // Passes the body's scroll height to azyk.resize; the && chain skips the call while there
        // is no document.body.
        mWebLayoutConfig.getDefaultWebJavascriptBridge().executeJavascript("document.body&&azyk&&azyk.resize(document.body.scrollHeight)");
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon)
    {
        // With auto-resize on, the view shrinks to 1 pixel when a load starts, so the previous
        // page's height does not carry over to the new content.
        if (mWebLayoutConfig.getWebLayout().isNeedAutoResize()) ViewUtils.setHeight(view, 1);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        LogEx.w(TAG, "onReceivedError", "errorCode", errorCode, "description", description, "failingUrl", failingUrl);
        // Only timeout, connect and host-lookup failures swap in the local retry page; every other
        // error is only logged.
        if(errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP)
            mWebLayoutConfig.getDefaultWebJavascriptBridge().loadUrl("file:///android_asset/html/error_retry.html");//虽然页面变空白，但是可以在画面提示错误信息
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // The request object is read only from Lollipop on; below that, favicon errors are logged
        // like any other HTTP error.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            String path = request.getUrl().getPath();
            if(path != null && path.toLowerCase().endsWith("/favicon.ico")){
                return;
            }
        }
        LogEx.w(TAG, "onReceivedHttpError", "request", JsonUtils.toJson(request), "WebResourceResponse", JsonUtils.toJson(errorResponse));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        LogEx.w(TAG, "onReceivedSslError", "SslError", JsonUtils.toJson(error));
        // Cancelling means a page with a certificate problem never loads; the error is only
        // logged.
        handler.cancel();
    }


    @Override@SuppressWarnings({"deprecation"})
    public WebResourceResponse shouldInterceptRequest (final WebView view, String url)
    {
        try {
            // Older String-based callback: a URL ending in /favicon.ico gets an empty image/png
            // response with null encoding and data, so no network fetch is made. Returning null
            // lets the WebView load the request normally.
            if (url.toLowerCase().endsWith("/favicon.ico")) {
                return new WebResourceResponse("image/png", null, null);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest (android.webkit.WebView view, android.webkit.WebResourceRequest request) {
        try{
            // The same favicon rule, matched on the URL path, so a query string such as
            // "/favicon.ico?v=2" still matches.
            String path = request.getUrl().getPath();
            if(path != null && path.toLowerCase().endsWith("/favicon.ico")){
                return new WebResourceResponse("image/png", null, null);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    @Override@SuppressWarnings({"deprecation"})
    public boolean shouldOverrideUrlLoading (final android.webkit.WebView view, String url)
    {
        // "ext:check" opens system settings through the config's result starter with no callback,
        // and "ext:refresh" reloads the current page; both are consumed.
        if ("ext:check".equals(url))
        {
            mWebLayoutConfig.getActivityResultStarter().startActivityForResult(new Intent(Settings.ACTION_SETTINGS), null);
            return true;
        }
        if("ext:refresh".equals(url)){
            view.reload();
            return true;
        }
        String[] urls = url.split(":");
        if (urls.length == 2) {
            switch (urls[0].toLowerCase()) {
                case "http":
                case "https"://禁止访问普通浏览器
                    break;
                case "tel":
                    Utils.makeDial(urls[1]);
                    return true;
                // Any other single-colon scheme is consumed, so the WebView never tries to load
                // it.
                default:
                    return true;
            }
        }
        // Only http and https URLs can load in place; anything else reaching here, such as a
        // multi-colon custom URL, is consumed.
        if (url.startsWith("http://") || url.startsWith("https://"))
        {
            // The #newWindows tag comes from the patched window.open. Its 11 characters are
            // removed and the bare URL goes to the bridge's open instead of loading in this view.
            if(url.endsWith("#newWindows")) {
                mWebLayoutConfig.getDefaultWebJavascriptBridge().open(url.substring(0, url.length() - "#newWindows".length()));
                return true;
            }
            // Returning false lets this WebView load the URL itself.
            return false;
        }
        return true;
    }

    @Override@SuppressWarnings({"deprecation"})
    public boolean shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request)
    {
        // 重定向请求交给WebView自行处理
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && request.isRedirect()) return false;
        // A request that is not a redirect goes to the base implementation, which passes the
        // request's URL string to the String overload above.
        return super.shouldOverrideUrlLoading(view, request);
    }

}
