/*
 * Shows a WebLayout inside a fragment. onCreateViewEx inflates the layout and configures it with
 * the URL taken from the fragment arguments. Activity results are forwarded to the layout, and
 * onBackPressed steps back through the WebView history before leaving Back to the caller.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;

public class WebFragment extends VSfaBaseFragment {
    public static final String  EXTRA_KEY_STR_URL = "url";
    protected WebLayout mWebLayout;

    protected void initWebView() {
        mWebLayout = (WebLayout) getView(R.id.webLayout);
        new WebLayoutConfig(this, mWebLayout)
                .setLaunchUrl(BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_URL))
                .init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive before initWebView has assigned the layout; in that case it is
        // dropped.
        if (mWebLayout == null) return;
        mWebLayout.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onBackPressed() {
        if (mWebLayout.getWebView().canGoBack()) {
            mWebLayout.getWebView().goBack();
            // true means the press was used for history navigation; false leaves Back to the
            // caller.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_fragment, container, false);
        initWebView();
        return view;
    }
}
