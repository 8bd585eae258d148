// Stand-in for the Gloading library (not served): wraps a page's content in a FrameLayout and shows a loading
// overlay (with an optional message), a failed overlay or the content. getDefault() needs no adapter here.
package com.billy.android.loading;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Gloading {
    private static final Gloading DEFAULT = new Gloading();

    public static Gloading getDefault() {
        return DEFAULT;
    }

    /** Wraps the activity's content view (the first child of android.R.id.content). */
    public Holder wrap(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View child = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (child == null) {
            FrameLayout wrapper = new FrameLayout(activity);
            content.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new Holder(activity, wrapper, null);
        }
        return wrap(child);
    }

    /** Wraps view in a FrameLayout that takes its place in its parent (if any). */
    public Holder wrap(View view) {
        Context context = view.getContext();
        FrameLayout wrapper = new FrameLayout(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) wrapper.setLayoutParams(lp);
        ViewGroup parent = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
        if (parent != null) {
            int index = parent.indexOfChild(view);
            parent.removeView(view);
            parent.addView(wrapper, index);
        }
        wrapper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(context, wrapper, view);
    }

    public static class Holder {
        public static final int STATUS_LOADING = 1;
        public static final int STATUS_LOAD_SUCCESS = 2;
        public static final int STATUS_LOAD_FAILED = 3;

        private final Context context;
        private final FrameLayout wrapper;
        private final View content;
        private View overlay;
        private TextView overlayText;
        private ProgressBar overlayProgress;
        private int status = STATUS_LOAD_SUCCESS;

        Holder(Context context, FrameLayout wrapper, View content) {
            this.context = context;
            this.wrapper = wrapper;
            this.content = content;
        }

        public View getWrapper() {
            return wrapper;
        }

        public int getStatus() {
            return status;
        }

        private void ensureOverlay() {
            if (overlay != null) return;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(Color.WHITE);
            layout.setClickable(true);
            overlayProgress = new ProgressBar(context);
            overlayText = new TextView(context);
            overlayText.setTextColor(Color.DKGRAY);
            overlayText.setGravity(Gravity.CENTER);
            layout.addView(overlayProgress);
            layout.addView(overlayText);
            overlay = layout;
            wrapper.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void showLoading() {
            showLoading(null);
        }

        public void showLoading(CharSequence message) {
            ensureOverlay();
            overlayProgress.setVisibility(View.VISIBLE);
            overlayText.setText(message == null ? "" : message);
            overlay.setVisibility(View.VISIBLE);
            overlay.bringToFront();
            status = STATUS_LOADING;
        }

        public void showLoadSuccess() {
            if (overlay != null) overlay.setVisibility(View.GONE);
            if (content != null) content.setVisibility(View.VISIBLE);
            status = STATUS_LOAD_SUCCESS;
        }

        public void showLoadFailed() {
            ensureOverlay();
            overlayProgress.setVisibility(View.GONE);
            overlayText.setText("加载失败");
            overlay.setVisibility(View.VISIBLE);
            overlay.bringToFront();
            status = STATUS_LOAD_FAILED;
        }
    }
}
