/*
 * Registers header and footer factories for SmartSwipeRefresh, so refresh views that ask for the
 * default creator after init get classic header and footer subclasses with a themed background.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.Application;
import android.content.Context;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.billy.android.swipe.refresh.ClassicFooter;
import com.billy.android.swipe.refresh.ClassicHeader;

import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.vsfa.R;

public class SmartSwipeRefreshHelper {
    public static void init(Application application) {
        SmartSwipeRefresh.setDefaultRefreshViewCreator(new SmartSwipeRefresh.SmartSwipeRefreshViewCreator() {
            @Override
            public SmartSwipeRefresh.SmartSwipeRefreshFooter createRefreshFooter(Context context) {

                return new MyFooter(context);
            }

            @Override
            public SmartSwipeRefresh.SmartSwipeRefreshHeader createRefreshHeader(Context context) {
                return new MyHeader(context);
            }
        });
    }

    //region MyHeader
    private static class MyHeader extends ClassicHeader {

        public MyHeader(Context context) {
            super(context);
        }

        @Override
        public void onInit(boolean isPinContentView) {
            super.onInit(isPinContentView);
            setBackgroundColor(ResourceUtils.getColor(R.color.groups_separator_line_color));
        }

        /**
         * Restores the pulling prompt after each reset, replacing whatever text the previous
         * refresh left behind.
         */
        @Override
        public void onReset() {
            super.onReset();
            setText(R.string.ssr_header_pulling);
        }
    }
    //endregion

    //region MyFooter
    private static class MyFooter extends ClassicFooter {

        public MyFooter(Context context) {
            super(context);
        }

        @Override
        public void onInit(boolean isPinContentView) {
            super.onInit(isPinContentView);
            setBackgroundColor(ResourceUtils.getColor(R.color.groups_separator_line_color));
        }

        /**
         * Stores the inherited flag directly without calling the ClassicFooter version. Only true
         * changes the text, so clearing the flag leaves the current text in place.
         */
        @Override
        public void setNoMoreData(boolean noMoreData) {
            mNoMoreData = noMoreData;
            if (noMoreData) {
                setText(R.string.ssr_footer_no_more_data);
            }
        }
    }
    //endregion
}
