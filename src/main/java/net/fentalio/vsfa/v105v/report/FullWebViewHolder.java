/*
 * Card that fills with a web page for a menu URL. The superclass constructor inflates the layout
 * and runs initChildView, so mWebView is already set when this constructor loads the URL and then
 * applies WebLayoutConfig with the fragment. The data and detail hooks do nothing.
 */
package net.fentalio.vsfa.v105v.report;

import android.view.ViewGroup;

import net.fentalio.framework.BaseFragment;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;

public class FullWebViewHolder extends BaseReportCardViewHolder {

    /**
     * Has no initializer, so the value assigned by initChildView during the superclass constructor
     * survives.
     */
    private WebLayout mWebView;

    public FullWebViewHolder(BaseFragment fragment, ViewGroup parentContainer, String url) {
        super(fragment.getContext(), parentContainer);
        mWebView.loadUrl(ServerConfig.getWebServiceUrl(url, null));
        new WebLayoutConfig(fragment, mWebView).init();

    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.card_full_web_view;
    }

    @Override
    public void initChildView() {
        mWebView = (WebLayout)findViewById(R.id.webLayout);
    }
    @Override
    public void loadData() { }

    @Override
    public void refreshViewData() { }

    @Override
    public void toJumpDetails() { }
}
