// Stand-in for the SmartSwipe library (not served): pull-to-refresh for a content view. The content is wrapped
// in a vertical layout with a header (shown while refreshing) and a footer (shown while loading more or when
// there is no more data). startRefresh() calls the loader's onRefresh at once; reaching the end of the content
// while scrolling calls onLoadMore; finished(success) ends either.
package com.billy.android.swipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.billy.android.swipe.consumer.SlidingConsumer;
import com.billy.android.swipe.refresh.ClassicFooter;
import com.billy.android.swipe.refresh.ClassicHeader;

public class SmartSwipeRefresh {
    private static SmartSwipeRefreshViewCreator sDefaultRefreshViewCreator;

    private final View mContentView;
    private final boolean mHorizontal;
    private final SlidingConsumer mSwipeConsumer = new SlidingConsumer();
    private SmartSwipeRefreshHeader mHeader;
    private SmartSwipeRefreshFooter mFooter;
    private SmartSwipeRefreshDataLoader mDataLoader;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mNoMoreData;

    public static void setDefaultRefreshViewCreator(SmartSwipeRefreshViewCreator creator) {
        sDefaultRefreshViewCreator = creator;
    }

    public static SmartSwipeRefresh scaleMode(View contentView, boolean horizontal) {
        return new SmartSwipeRefresh(contentView, horizontal);
    }

    private SmartSwipeRefresh(View contentView, boolean horizontal) {
        mContentView = contentView;
        mHorizontal = horizontal;
        Context context = contentView.getContext();
        if (sDefaultRefreshViewCreator != null) {
            mHeader = sDefaultRefreshViewCreator.createRefreshHeader(context);
            mFooter = sDefaultRefreshViewCreator.createRefreshFooter(context);
        }
        if (mHeader == null) mHeader = new ClassicHeader(context);
        if (mFooter == null) mFooter = new ClassicFooter(context);
        mHeader.onInit(false);
        mFooter.onInit(false);
        mHeader.onReset();
        mFooter.onReset();
        wrapContent();
        contentView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                boolean atEnd = mHorizontal ? !mContentView.canScrollHorizontally(1) : !mContentView.canScrollVertically(1);
                if (atEnd) startLoadMore();
            }
        });
    }

    private void wrapContent() {
        if (!(mContentView.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        LinearLayout wrapper = new LinearLayout(mContentView.getContext());
        wrapper.setOrientation(mHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int index = parent.indexOfChild(mContentView);
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        parent.removeView(mContentView);
        if (lp != null) {
            parent.addView(wrapper, index, lp);
        } else {
            parent.addView(wrapper, index);
        }
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        wrapper.addView(mHeader.getView(), mHorizontal ? new LinearLayout.LayoutParams(wrap, match) : new LinearLayout.LayoutParams(match, wrap));
        wrapper.addView(mContentView, mHorizontal ? new LinearLayout.LayoutParams(0, match, 1) : new LinearLayout.LayoutParams(match, 0, 1));
        wrapper.addView(mFooter.getView(), mHorizontal ? new LinearLayout.LayoutParams(wrap, match) : new LinearLayout.LayoutParams(match, wrap));
        mHeader.getView().setVisibility(View.GONE);
        mFooter.getView().setVisibility(View.GONE);
    }

    public SmartSwipeRefresh setDataLoader(SmartSwipeRefreshDataLoader dataLoader) {
        mDataLoader = dataLoader;
        return this;
    }

    public SwipeConsumer getSwipeConsumer() {
        return mSwipeConsumer;
    }

    public SmartSwipeRefreshHeader getHeader() {
        return mHeader;
    }

    public SmartSwipeRefreshFooter getFooter() {
        return mFooter;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void startRefresh() {
        if (mRefreshing || mLoadingMore) return;
        mRefreshing = true;
        mHeader.getView().setVisibility(View.VISIBLE);
        mHeader.onStartDragging();
        if (mDataLoader != null) mDataLoader.onRefresh(this);
    }

    public void startLoadMore() {
        if (mRefreshing || mLoadingMore || mNoMoreData) return;
        mLoadingMore = true;
        mFooter.getView().setVisibility(View.VISIBLE);
        mFooter.onStartDragging();
        if (mDataLoader != null) mDataLoader.onLoadMore(this);
    }

    public void finished(boolean success) {
        if (mRefreshing) {
            mHeader.onFinish(success);
            mHeader.onReset();
            mHeader.getView().setVisibility(View.GONE);
        }
        if (mLoadingMore) {
            mFooter.onFinish(success);
            mFooter.onReset();
        }
        mFooter.getView().setVisibility(mNoMoreData ? View.VISIBLE : View.GONE);
        mRefreshing = false;
        mLoadingMore = false;
    }

    public SmartSwipeRefresh setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        mFooter.setNoMoreData(noMoreData);
        if (!mLoadingMore) mFooter.getView().setVisibility(noMoreData ? View.VISIBLE : View.GONE);
        return this;
    }

    public interface SmartSwipeRefreshDataLoader {
        void onRefresh(SmartSwipeRefresh ssr);

        void onLoadMore(SmartSwipeRefresh ssr);
    }

    public interface SmartSwipeRefreshViewCreator {
        SmartSwipeRefreshHeader createRefreshHeader(Context context);

        SmartSwipeRefreshFooter createRefreshFooter(Context context);
    }

    public interface SmartSwipeRefreshHeader {
        View getView();

        void onInit(boolean isPinContentView);

        void onStartDragging();

        void onReset();

        long onFinish(boolean success);
    }

    public interface SmartSwipeRefreshFooter extends SmartSwipeRefreshHeader {
        void setNoMoreData(boolean noMoreData);
    }
}
