// Stand-in for the SmartSwipe library (not served): a plain text header shown above the content while refreshing.
package com.billy.android.swipe.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.billy.android.swipe.SmartSwipeRefresh;

public class ClassicHeader extends TextView implements SmartSwipeRefresh.SmartSwipeRefreshHeader {
    public ClassicHeader(Context context) {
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
        setText("正在刷新…");
    }

    @Override
    public void onReset() {
    }

    @Override
    public long onFinish(boolean success) {
        setText(success ? "刷新完成" : "刷新失败");
        return 0;
    }
}
