/*
 * Holds one WebLayout's page setup: the launch URL, the JavaScript bridge objects keyed by their
 * script-visible names, and the WebViewClient and WebChromeClient. It creates the default client
 * and bridge lazily when none has been set. Constructing it links it to the layout, and init then
 * pushes the bridges and clients into the layout's WebView. Bridges added or clients replaced
 * after init reach the WebView only if init is called again.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultStarter;

public class WebLayoutConfig {
    private static final String TAG="WebLayoutConfig";
    /**
     * The default bridge is stored, and exposed to page scripts, under this key.
     */
    public static final String DEFAULT_WEB_JAVASCRIPT_INTERFACE_NAME = "azyk";
    /**
     * Maps a script-visible name to its bridge object; registering a name again replaces the
     * earlier object.
     */
    protected final Map<String,Object> mWebJavascriptBridgeMap = new HashMap();
    protected String mLaunchUrl;
    protected WebViewClient mWebViewClient;
    protected WebChromeClient mWebChromeClient;
    protected AvoidOnActivityResultStarter mActivityResultStarter;
    protected final WebLayout mWebLayout;

    /**
     * Has a side effect: the layout's config becomes this instance, so the layout and the config
     * reference each other.
     */
    public WebLayoutConfig(AvoidOnActivityResultStarter activityResultStarter, WebLayout webLayout) {
        this.mActivityResultStarter = activityResultStarter;
        this.mWebLayout = webLayout;
        mWebLayout.setWebLayoutConfig(this);
    }
    public void addJavascriptInterface(Object javascriptBridge,String name)
    {
        mWebJavascriptBridgeMap.put(name,javascriptBridge);
    }
    public AvoidOnActivityResultStarter getActivityResultStarter() {
        return mActivityResultStarter;
    }

    public WebJavascriptBridge getDefaultWebJavascriptBridge() {
        // The cast requires that any object stored under the default name is a
        // WebJavascriptBridge; otherwise this throws ClassCastException. A missing entry is
        // created and stored, so repeated calls return the same bridge.
        WebJavascriptBridge webJavascriptBridge = (WebJavascriptBridge) mWebJavascriptBridgeMap.get(DEFAULT_WEB_JAVASCRIPT_INTERFACE_NAME);
        if(webJavascriptBridge==null)
        {
            webJavascriptBridge = new WebJavascriptBridge(getActivityResultStarter(),getWebLayout());
            setDefaultWebJavascriptBridge(webJavascriptBridge);
        }
        return webJavascriptBridge;

    }
    public WebLayoutConfig setDefaultWebJavascriptBridge(WebJavascriptBridge webJavascriptBridge) {
        mWebJavascriptBridgeMap.put(DEFAULT_WEB_JAVASCRIPT_INTERFACE_NAME,webJavascriptBridge);
        return this;
    }

    public String getLaunchUrl() {
        return mLaunchUrl;
    }

    public WebLayoutConfig setLaunchUrl(String launchUrl) {
        mLaunchUrl = launchUrl;
        return this;
    }

    public WebChromeClient getWebChromeClient() {
        // When no client has been set, a default client bound to this config's starter and layout
        // is created once and reused.
        if(mWebChromeClient==null) {
            mWebChromeClient = new WebLayoutDefaultWebChromeClient(getActivityResultStarter(),getWebLayout());
        }
        return mWebChromeClient;
    }

    public WebLayoutConfig setWebChromeClient(WebChromeClient webChromeClient) {
        mWebChromeClient = webChromeClient;
        return this;
    }

    public Map<String, Object> getWebJavascriptBridgeMap() {
        return mWebJavascriptBridgeMap;
    }

    public WebLayout getWebLayout() {
        return mWebLayout;
    }

    public WebViewClient getWebViewClient() {
        // When no client has been set, a default client that receives this config is created once
        // and reused.
        if(mWebViewClient==null) {
            mWebViewClient = new WebLayoutDefaultWebViewClient(this);
        }
        return mWebViewClient;
    }

    public WebLayoutConfig setWebViewClient(WebViewClient webViewClient) {
        mWebViewClient = webViewClient;
        return this;
    }

    public void init()
    {
        WebView webView = getWebLayout().getWebView();
        // The default bridge is added only when no bridge is registered at all; if only other
        // names were added, the default is not exposed to the page unless it was set beforehand.
        if(getWebJavascriptBridgeMap().isEmpty()) {
            setDefaultWebJavascriptBridge(new WebJavascriptBridge(getActivityResultStarter(),getWebLayout()));
        }
        for (Map.Entry<String, Object> entry : getWebJavascriptBridgeMap().entrySet()) {
            webView.addJavascriptInterface(entry.getValue(),entry.getKey());
        }
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(getWebChromeClient());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result only when the chrome client is a WebChromeClient4FileChooser. The
        // getter creates the default client if none has been set, and that default is one.
        if(getWebChromeClient()!=null&& getWebChromeClient() instanceof WebChromeClient4FileChooser) {
            ((WebChromeClient4FileChooser) getWebChromeClient()).onActivityResult(requestCode,resultCode,data);
        }
    }
}
