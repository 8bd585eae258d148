/*
 * Fragment hosting a WebLayout for a work step; it exposes the step's parameters to page script
 * and forwards host events to the page. When its view is created, it builds a WebLayoutConfig with
 * the launch URL from the fragment arguments and a JavaScript bridge. That bridge's extra
 * getWorkStepParameterInfo maps a key to one of the step's getters. Activity results go to the
 * layout, a back press steps back through WebView history, and onSave broadcasts an onAppSave
 * event to the page.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.vsfa.v001v.common.WorkSuperBaseFragment;

//Web独立组件的界面基类,此类中定义了所有从WorkSubBase中可能用到的JS方法,目的是为了在JS中能统一调用这些方法
public class WebWorkStepFragment extends WorkSuperBaseFragment<IStateManager> {
    /**
     * Fragment-argument key holding the URL the WebLayout loads at launch.
     */
    public static final String EXTRA_KEY_STR_URL = "url";
    protected WebLayout mWebLayout;

    protected void initWebView()
    {
        mWebLayout = (WebLayout) getView(R.id.webLayout);
        new net.fentalio.vsfa.v003v.component.WebLayoutConfig(this, mWebLayout)
                .setLaunchUrl(BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_URL))
                .setDefaultWebJavascriptBridge(new net.fentalio.vsfa.v003v.component.WebJavascriptBridge(this, mWebLayout){
                    // Callable from page script through @JavascriptInterface; for example, passing
                    // "CustomerID" returns getCustomerID() of the enclosing fragment.
                    @JavascriptInterface
                    public String getWorkStepParameterInfo(String key){
                        switch (TextUtils.valueOfNoNull(key)){
                            case "ContactorPhoneOrTel":return WebWorkStepFragment.this.getContactorPhoneOrTel();
                            case "CustomerID":return WebWorkStepFragment.this.getCustomerID();
                            case "ProductCustomerGroupdIdFinal":return WebWorkStepFragment.this.getProductCustomerGroupdIdFinal();
                            case "ProductCustomerGroupIdDownloaded":return WebWorkStepFragment.this.getProductCustomerGroupIdDownloaded();
                            case "CustomerName":return WebWorkStepFragment.this.getCustomerName();
                            case "CustomerPaymentType":return WebWorkStepFragment.this.getCustomerPaymentType();
                            case "WorkStepId":return WebWorkStepFragment.this.getWorkStepId();
                            case "CustomerLevelKey":return WebWorkStepFragment.this.getCustomerLevelKey();
                            case "WorkStepTitle":return WebWorkStepFragment.this.getWorkStepTitle();
                            case "Address":return WebWorkStepFragment.this.getAddress();
                            case "ProductPriceCustomerGroupdIdFinal":return WebWorkStepFragment.this.getProductPriceCustomerGroupdIdFinal();
                            case "VisitRecordID":return WebWorkStepFragment.this.getVisitRecordID();
                            case "CustomerNumber":return WebWorkStepFragment.this.getCustomerNumber();
                        }
                        // An unknown key returns a marker instead of null: "Foo" gives
                        // "InvalidKey:Foo", and a null key gives "InvalidKey:null".
                        return "InvalidKey:" + key;
                    };
                }).init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The guard covers results that arrive while mWebLayout has not been assigned.
        if(mWebLayout != null){
            mWebLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onBackPressed()
    {
        // Returns true when the press was consumed by going back one page in WebView history;
        // false leaves the back press to the caller.
        if (mWebLayout.getWebView().canGoBack())
        {
            mWebLayout.getWebView().goBack();
            return true;
        } else
            return false;
    }

    @Override
    public View onCreateViewEx (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.web_fragment, container, false);
        initWebView();
        return v;
    }

    @Override
    public void onSave(){
        if(mWebLayout != null){
            // Fires a window event named onAppSave, so a page saves by listening for that event
            // rather than through a direct call.
            mWebLayout.executeJavascript("(function(){window.dispatchEvent(new Event('onAppSave'))})()");
        }
    }
}
