/*
 * Makes a SwipeRefreshLayout accept the pull gesture only when its ListView is empty or scrolled
 * fully to the top, so scrolling up inside the list does not trigger a refresh. The first method
 * installs a scroll listener that reruns the check on every scroll event; the second does the
 * check and can also be called from other scroll listeners.
 */
package net.fentalio.framework.widget;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class WidgetUtils {
    public static void fixScrollIssueWhenListViewInSwipeRefreshLayout(final ListView lv, final SwipeRefreshLayout swipeRefreshLayout){
        // Replaces any scroll listener already on the list, since AbsListView keeps only one.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                fixScrollIssueWhenListViewInSwipeRefreshLayout(swipeRefreshLayout, view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public static void fixScrollIssueWhenListViewInSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout, AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The position arguments are ignored; the list is read directly. With first position 0, a
        // top padding of 8 and a first child top of 8, refresh is enabled; a child top of -5
        // disables it.
        swipeRefreshLayout.setEnabled(view.getCount() == 0 || (
                        view.getFirstVisiblePosition() == 0 && (
                                (view.getChildAt(0) == null) || view.getChildAt(0).getTop() >= view.getPaddingTop())
                )
        );
    }
}
