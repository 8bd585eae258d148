/*
 * Shows the nearby-customer selection list with a second tab that displays a web page. A radio
 * group switches between the native list inside swipeRefreshLayout and a WebLayout. The web page
 * is loaded the first time its tab is chosen, and its title replaces the label of that tab's
 * button. Activity results are passed on to the WebLayout so the embedded page can receive them.
 */
package net.fentalio.vsfa.v124v.chuangyiduitou;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v003v.component.WebLayoutDefaultWebChromeClient;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyFromSelectModeActivity;

public class ChuangYiDuiTouSelectNearbyCustomerActivity extends CustomerListNearbyFromSelectModeActivity{
    private WebLayout mWebLayout;

    /**
     * Starts this screen through the result-capturing starter, so the picked customer is delivered
     * to the given listener instead of onActivityResult.
     */
    public static void startActivityForResult(final AvoidOnActivityResultStarter context, OnActivityResultListener onActivityResultListener) {
        context.startActivityForResult(new Intent(context.getContext(), ChuangYiDuiTouSelectNearbyCustomerActivity.class), onActivityResultListener);
    }

    @Override
    protected void initView() {
        super.initView();
        mWebLayout = (WebLayout) getView(R.id.webLayout);
        // Only a non-blank page title replaces the btnOther label; an empty title leaves the
        // previous label in place.
        new WebLayoutConfig(this, mWebLayout)
                .setWebChromeClient(new WebLayoutDefaultWebChromeClient(this, mWebLayout){
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(title)) {
                            ChuangYiDuiTouSelectNearbyCustomerActivity.this.getTextView(R.id.btnOther).setText(title);
                        }
                    }
                })
                .init()
        ;
        // The two tabs toggle visibility only, so the native list keeps its data and scroll
        // position while the web page is shown.
        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.btnOnLine) {
                getView(R.id.swipeRefreshLayout).setVisibility(View.VISIBLE);
                mWebLayout.setVisibility(View.GONE);
            } else if (checkedId == R.id.btnOther) {
                getView(R.id.swipeRefreshLayout).setVisibility(View.GONE);
                mWebLayout.setVisibility(View.VISIBLE);
                // Loading only when the default URL has not been loaded yet keeps the page's
                // navigation state when the user switches tabs back and forth.
                if(!mWebLayout.isHadLoadedDefaultUrl()) {
                    mWebLayout.loadUrl(ServerConfig.getWebServiceUrl("/H5/Module/ChuangYiDuiTou/ChuangYiDuiTou.dist/#/pages/index/index", null));
                }
            }
        });
    }

    @Override
    public void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        // mWebLayout is assigned only in initView; the guard skips forwarding when that has not
        // happened yet.
        if(mWebLayout != null){
            mWebLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The returned layout must contain webLayout, radioGroup, btnOnLine, btnOther and
     * swipeRefreshLayout, since initView looks up each of these ids.
     */
    @Override
    protected int initView_getLayoutResId() {
        return R.layout.work_by_download4chuangyiduitou;
    }
}
