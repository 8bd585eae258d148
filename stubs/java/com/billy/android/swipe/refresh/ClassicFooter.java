// Stand-in for the SmartSwipe library (not served): a plain text footer shown below the content while loading more.
package com.billy.android.swipe.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.billy.android.swipe.SmartSwipeRefresh;

public class ClassicFooter extends TextView implements SmartSwipeRefresh.SmartSwipeRefreshFooter {
    protected boolean mNoMoreData;

    public ClassicFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onInit(boolean isPinContentView) {
    }

    @Override
    public void onStartDragging() {
        if (!mNoMoreData) setText("正在加载…");
    }

    @Override
    public void onReset() {
    }

    @Override
    public long onFinish(boolean success) {
        if (!mNoMoreData) setText(success ? "加载完成" : "加载失败");
        return 0;
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    public boolean isNoMoreData() {
        return mNoMoreData;
    }
}
