// Stand-in for the FloatingView library (not served): one app-wide floating bubble that follows the visible
// activity (attach/detach put it into and out of the activity's content frame).
package com.imuxuan.floatingview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class FloatingView {
    private static volatile FloatingView sInstance;

    private EnFloatingView mEnFloatingView;
    private WeakReference<FrameLayout> mContainer;
    private MagnetViewListener mListener;

    public static FloatingView get() {
        if (sInstance == null) {
            synchronized (FloatingView.class) {
                if (sInstance == null) sInstance = new FloatingView();
            }
        }
        return sInstance;
    }

    private FloatingView() {
    }

    public FloatingView add() {
        synchronized (this) {
            if (mEnFloatingView != null) return this;
            FrameLayout container = getContainer();
            if (container == null) return this;
            mEnFloatingView = new EnFloatingView(container.getContext());
            mEnFloatingView.setMagnetViewListener(mListener);
            addViewToWindow(mEnFloatingView);
        }
        return this;
    }

    public FloatingView remove() {
        if (mEnFloatingView != null) {
            EnFloatingView view = mEnFloatingView;
            mEnFloatingView = null;
            view.onRemove();
            FrameLayout container = getContainer();
            if (container != null && view.getParent() == container) container.removeView(view);
        }
        return this;
    }

    public FloatingMagnetView getView() {
        return mEnFloatingView;
    }

    public FloatingView listener(MagnetViewListener listener) {
        mListener = listener;
        if (mEnFloatingView != null) mEnFloatingView.setMagnetViewListener(listener);
        return this;
    }

    public FloatingView attach(Activity activity) {
        return attach(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public FloatingView attach(FrameLayout container) {
        if (container == null || (mEnFloatingView != null && mEnFloatingView.getParent() == container)) {
            mContainer = container == null ? null : new WeakReference<>(container);
            return this;
        }
        if (mEnFloatingView != null && mEnFloatingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
        }
        mContainer = new WeakReference<>(container);
        if (mEnFloatingView != null) addViewToWindow(mEnFloatingView);
        return this;
    }

    public FloatingView detach(Activity activity) {
        FrameLayout container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (mEnFloatingView != null && container != null && mEnFloatingView.getParent() == container) {
            container.removeView(mEnFloatingView);
        }
        if (getContainer() == container) mContainer = null;
        return this;
    }

    private FrameLayout getContainer() {
        return mContainer == null ? null : mContainer.get();
    }

    private void addViewToWindow(FloatingMagnetView view) {
        FrameLayout container = getContainer();
        if (container == null) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        params.setMargins(13, params.topMargin, params.rightMargin, 56 * 3);
        container.addView(view, params);
    }
}
