package com.lansatec.lenzenginelibrary.activity.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.base.activity.BaseActivity;

/**
 * 网页(帮助说明):标题取INTENT_WEB_TITLE,地址取web_link
 */
public class WebLinkActivity extends BaseActivity {
    private WebView mWebView;
    private TextView mTvTitle;
    private View mIvBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_link;
    }

    @Override
    protected void initInjector() {
    }

    @Override
    protected void initValues() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = findViewById(R.id.iv_back);
    }

    @Override
    protected void initViews() {
        mTvTitle.setText(getIntent().getStringExtra("INTENT_WEB_TITLE"));
        mWebView.setWebViewClient(new WebViewClient());
        String link = getIntent().getStringExtra("web_link");
        if (link != null) {
            mWebView.loadUrl(link);
        }
    }

    @Override
    protected void bindListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
