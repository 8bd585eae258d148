/*
 * Chrome client for a WebLayout, built on the file-chooser base. A window.close from the page
 * closes the default bridge. Console messages are logged at a level that matches their severity,
 * each distinct message once. Geolocation is granted automatically, and remembered, for the launch
 * URL's origin; any other origin must be approved by the user in a dialog. Page load progress
 * drives the layout's progress bar.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;

public class WebLayoutDefaultWebChromeClient extends WebChromeClient4FileChooser {
    protected static final String TAG = "WebLayoutDefaultWebChromeClient";
    protected final WebLayout mWebLayout;
    /**
     * Holds the hash codes of the JSON form of each console message already logged, so identical
     * messages are logged once; contains is a linear search over this list.
     */
    protected final List<Integer> mCacheHadLogedConsoleMessageHashCodeList = new ArrayList<>();
    public WebLayoutDefaultWebChromeClient(AvoidOnActivityResultStarter activityResultStarter, WebLayout webLayout) {
        super(activityResultStarter);
        this.mWebLayout = webLayout;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        LogEx.i(TAG, "onCloseWindow", "onCloseWindow");
        if (mWebLayout.getWebLayoutConfig() != null) {
            // The bridge getter creates a default bridge if none exists, so this call always has a
            // bridge to close.
            mWebLayout.getWebLayoutConfig().getDefaultWebJavascriptBridge().close();
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // ERROR and WARNING are logged as warnings, TIP and LOG as info, and DEBUG as debug. The
        // result of super is always returned, whether or not the message was logged.
        String jsonConsoleMessage = JsonUtils.toJson(consoleMessage);
        if (!mCacheHadLogedConsoleMessageHashCodeList.contains(jsonConsoleMessage.hashCode())) {
            mCacheHadLogedConsoleMessageHashCodeList.add(jsonConsoleMessage.hashCode());
            switch (consoleMessage.messageLevel()) {
                default:
                    break;
                case ERROR:
                case WARNING:
                    LogEx.w(TAG, "onConsoleMessage", jsonConsoleMessage);
                    break;
                case TIP:
                case LOG:
                    LogEx.i(TAG, "onConsoleMessage", jsonConsoleMessage);
                    break;
                case DEBUG:
                    LogEx.d(TAG, "onConsoleMessage", jsonConsoleMessage);
                    break;
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        LogEx.i(TAG, "onGeolocationPermissionsShowPrompt", "origin", origin);
        // The launch URL's origin is granted with retain set to true. For other origins, Allow
        // grants the permission without retaining it, while Deny, cancelling the dialog or a
        // failure to show it all refuse, so the callback is always invoked.
        if (isLaunchUrlOrigin(origin)) {
            callback.invoke(origin, true, true);
            return;
        }
        try {
            MessageUtils.showDialogSafely(new AlertDialog.Builder(mWebLayout.getContext())
                    .setMessage(origin + " 请求获取您的位置信息，是否允许？")
                    .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                    .create());
        } catch (Exception e) {
            LogEx.w(TAG, "onGeolocationPermissionsShowPrompt", e);
            callback.invoke(origin, false, false);
        }
    }

    private boolean isLaunchUrlOrigin(String origin) {
        if (origin == null || mWebLayout.getWebLayoutConfig() == null) {
            return false;
        }
        String launchUrl = mWebLayout.getWebLayoutConfig().getLaunchUrl();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(launchUrl)) {
            return false;
        }
        Uri launchUri = Uri.parse(launchUrl);
        Uri originUri = Uri.parse(origin);
        return launchUri.getScheme() != null && launchUri.getScheme().equalsIgnoreCase(originUri.getScheme())
                && launchUri.getHost() != null && launchUri.getHost().equalsIgnoreCase(originUri.getHost())
                && launchUri.getPort() == originUri.getPort();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Does nothing if the layout has no progress bar yet.
        if(mWebLayout.mProgressBar == null) {
            return;
        }
        // At 100 the bar is hidden. For other values it is shown if hidden, is indeterminate at 0,
        // and otherwise shows the value; for example, 35 makes it determinate at 35.
        if (newProgress == 100) {
            mWebLayout.mProgressBar.setVisibility(View.GONE);//加载完毕后让进度条消失
        } else {
            if (View.GONE == mWebLayout.mProgressBar.getVisibility()) {//开始加载网页时显示进度条
                mWebLayout.mProgressBar.setVisibility(View.VISIBLE);
            }
            if (newProgress == 0) {
                mWebLayout.mProgressBar.setIndeterminate(true);
            } else {
                mWebLayout.mProgressBar.setIndeterminate(false);
                mWebLayout.mProgressBar.setProgress(newProgress);//更新进度条
            }
        }
    }
}
