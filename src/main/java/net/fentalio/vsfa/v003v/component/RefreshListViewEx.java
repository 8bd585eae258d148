package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载的列表: pulling down at the top asks for a refresh (onRefresh), and reaching the
 * footer (scrolling to the end or tapping it) asks for more (onLoadMore). The caller ends them with
 * stopRefresh / stopLoadMore / stopLoadMoreAndNoMore.
 */
public class RefreshListViewEx extends ListView implements AbsListView.OnScrollListener {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int PULL_REFRESH_DISTANCE_DP = 60;

    private IXListViewListener mListener;
    private final TextView mHeaderView;
    private final XListViewFooter mFooterView;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private boolean mNoMore = false;
    private String mRefreshTime;
    private float mDownY = -1;

    public RefreshListViewEx(Context context) {
        this(context, null);
    }

    public RefreshListViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(Color.GRAY);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        mHeaderView.setPadding(pad, pad, pad, pad);
        mHeaderView.setVisibility(GONE);
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        mFooterView.setOnClickListener(v -> startLoadMore());
        mFooterView.hide();
        addFooterView(mFooterView, null, false);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) mHeaderView.setVisibility(GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mNoMore = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        } else {
            mFooterView.hide();
        }
    }

    /** The time of the last refresh, shown in the header. */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderView.setVisibility(GONE);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        if (mEnablePullLoad) mFooterView.setState(XListViewFooter.STATE_NORMAL);
    }

    public void stopLoadMoreAndNoMore() {
        mPullLoading = false;
        mNoMore = true;
        if (mEnablePullLoad) mFooterView.setState(XListViewFooter.STATE_NO_MORE);
    }

    private void startRefresh() {
        if (mPullRefreshing || mListener == null) return;
        mPullRefreshing = true;
        mHeaderView.setText(mRefreshTime == null ? "正在刷新..." : "正在刷新... 上次更新:" + mRefreshTime);
        mHeaderView.setVisibility(VISIBLE);
        mListener.onRefresh();
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mNoMore || mPullRefreshing || mListener == null) return;
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        mListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float distance = mDownY < 0 ? 0 : ev.getRawY() - mDownY;
                mDownY = -1;
                float threshold = PULL_REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && distance > threshold) {
                    startRefresh();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
