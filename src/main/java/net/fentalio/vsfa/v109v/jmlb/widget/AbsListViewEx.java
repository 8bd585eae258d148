package net.fentalio.vsfa.v109v.jmlb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的 ListView。
 * 在顶部下拉超过一段距离时刷新(onRefresh); 滚动到底部或点底部提示时加载下一页(onLoadMore)。
 */
public class AbsListViewEx extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int PULL_DISTANCE = 120;

    private IXListViewListener mListener;
    private final TextView mHeaderView;
    private final TextView mFooterView;
    private boolean mEnablePullRefresh;
    private boolean mEnablePullLoad;
    private boolean mIsRefreshing;
    private boolean mIsLoadingMore;
    private boolean mIsNoMore;
    private String mRefreshTime = "";
    private float mDownY = -1;

    public AbsListViewEx(Context context) {
        this(context, null);
    }

    public AbsListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = new TextView(context);
        mHeaderView.setPadding(0, 20, 0, 20);
        mHeaderView.setGravity(android.view.Gravity.CENTER);
        mHeaderView.setVisibility(View.GONE);
        addHeaderView(mHeaderView, null, false);

        mFooterView = new TextView(context);
        mFooterView.setPadding(0, 20, 0, 20);
        mFooterView.setGravity(android.view.Gravity.CENTER);
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mIsNoMore = false;
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
        mFooterView.setText("点击加载更多");
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time == null ? "" : time;
    }

    /**
     * Shows the refreshing header and asks the listener for the first page.
     */
    public void startRefresh() {
        if (mIsRefreshing) return;
        mIsRefreshing = true;
        mIsNoMore = false;
        mHeaderView.setText("正在刷新...");
        mHeaderView.setVisibility(View.VISIBLE);
        if (mEnablePullLoad) mFooterView.setText("点击加载更多");
        if (mListener != null) mListener.onRefresh();
    }

    public void stopRefresh() {
        mIsRefreshing = false;
        mHeaderView.setVisibility(View.GONE);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mIsLoadingMore || mIsRefreshing || mIsNoMore) return;
        mIsLoadingMore = true;
        mFooterView.setText("正在加载...");
        if (mListener != null) mListener.onLoadMore();
    }

    public void stopLoadMore() {
        mIsLoadingMore = false;
        if (!mIsNoMore) mFooterView.setText("点击加载更多");
    }

    public void stopLoadMoreAndNoMore() {
        mIsLoadingMore = false;
        mIsNoMore = true;
        mFooterView.setText("没有更多的数据了");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEnablePullRefresh && !mIsRefreshing && getFirstVisiblePosition() == 0 && mDownY >= 0
                        && ev.getRawY() - mDownY > 0) {
                    mHeaderView.setVisibility(View.VISIBLE);
                    mHeaderView.setText((ev.getRawY() - mDownY > PULL_DISTANCE ? "松开刷新" : "下拉刷新")
                            + (mRefreshTime.length() > 0 ? "  上次更新: " + mRefreshTime : ""));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mEnablePullRefresh && !mIsRefreshing && getFirstVisiblePosition() == 0 && mDownY >= 0) {
                    if (ev.getRawY() - mDownY > PULL_DISTANCE) {
                        startRefresh();
                    } else {
                        mHeaderView.setVisibility(View.GONE);
                    }
                }
                mDownY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
