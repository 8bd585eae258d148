/*
 * Fragment base class that intercepts view inflation so subclasses can fetch their widgets by id
 * without holding the root view. onCreateView wraps the supplied inflater in WrapLayoutInflater
 * and hands it to onCreateViewEx, which subclasses override to inflate their layout; the wrapper
 * records the view returned by the last inflate call. getView looks ids up under that recorded
 * view and caches each result in a SparseArray, and the typed getters are casts over it. Lookups
 * before onCreateView has run throw, and onResume and onPause report page start and end to the
 * analytics helper under the concrete class name.
 */
package net.fentalio.framework;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseFragment extends BaseFragmentAvoidOnResult{
    /**
     * Delegates every call to the inflater it wraps; the only added behaviour is remembering the
     * view returned by the most recent inflate call so getRootView and getView can search it.
     */
    private static class WrapLayoutInflater extends LayoutInflater {
        private final LayoutInflater mTheRealLayoutInflater;
        private View mInflatedView;
        public WrapLayoutInflater(LayoutInflater src) {
            super(src.getContext());
            mTheRealLayoutInflater = src;
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            // Clones come from the wrapped inflater, so inflation through a clone is not recorded
            // in mInflatedView.
            return mTheRealLayoutInflater.cloneInContext(newContext);
        }

        @Override
        public Context getContext() {
            return mTheRealLayoutInflater.getContext();
        }

        @Override
        public Filter getFilter() {
            return mTheRealLayoutInflater.getFilter();
        }

        @Override
        public void setFilter(Filter filter) {
            mTheRealLayoutInflater.setFilter(filter);
        }

        /**
         * Null until an inflate overload has run. When a root is given and attached, the inflater
         * returns that root, so this then holds the container rather than the layout's own top
         * view.
         */
        public View getView(){
            return mInflatedView;
        }
        @Override
        public View inflate(int resource, ViewGroup root) {
            // Each overload stores its result before returning it, so if a subclass inflates more
            // than once, the last inflation is the one searched.
            return mInflatedView = mTheRealLayoutInflater.inflate(resource, root);
        }

        @Override
        public View inflate(XmlPullParser parser, ViewGroup root) {
            return mInflatedView = mTheRealLayoutInflater.inflate(parser, root);
        }

        @Override
        public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
            return mInflatedView = mTheRealLayoutInflater.inflate(resource, root, attachToRoot);
        }

        @Override
        public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
            return mInflatedView = mTheRealLayoutInflater.inflate(parser, root, attachToRoot);
        }

        @Override
        public void setFactory(Factory factory) {
            mTheRealLayoutInflater.setFactory(factory);
        }

        @Override
        public void setFactory2(Factory2 factory) {
            mTheRealLayoutInflater.setFactory2(factory);
        }
    }

    /**
     * 缓存 操作过的 view
     */
    private final SparseArray<View> views = new SparseArray<>();

    /**
     * Refers to this instance, for use inside inner or anonymous classes where this names
     * something else.
     */
    protected BaseFragment mFragment = this;

    /**
     * Each typed getter is a cast over getView; asking for the wrong widget type for an id throws
     * ClassCastException here.
     */
    protected final Button getButton(final int viewId){  return getView(viewId); }

    protected final CalendarView getCalendarView(final int viewId){  return getView(viewId); }

    protected final CheckBox getCheckBox(final int viewId){  return getView(viewId); }

    protected final CheckedTextView getCheckedTextView(final int viewId){  return getView(viewId); }

    protected final EditText getEditText(final int viewId){  return getView(viewId); }

    protected final FrameLayout getFrameLayout(final int viewId){  return getView(viewId); }

    protected final GridLayout getGridLayout(final int viewId){  return getView(viewId); }

    protected final GridView getGridView(final int viewId){  return getView(viewId); }

    protected final HorizontalScrollView getHorizontalScrollView(final int viewId){  return getView(viewId); }

    protected final ImageButton getImageButton(final int viewId){  return getView(viewId); }

    protected final ImageView getImageView(final int viewId){  return getView(viewId); }

    protected final LinearLayout getLinearLayout(final int viewId){  return getView(viewId); }

    protected final ListView getListView(final int viewId){  return getView(viewId); }

    protected final ProgressBar getProgressBar(final int viewId){  return getView(viewId); }

    protected final RadioButton getRadioButton(final int viewId){  return getView(viewId); }

    protected final RadioGroup getRadioGroup(final int viewId){  return getView(viewId); }

    protected final RatingBar getRatingBar(final int viewId){  return getView(viewId); }

    protected final RelativeLayout getRelativeLayout(final int viewId){  return getView(viewId); }

    /**
     * Returns whatever the last inflate through the wrapper returned, which is null if
     * onCreateViewEx never inflated; throws if onCreateView has not yet run on this instance.
     */
    protected final View getRootView() {
        if (mWrapLayoutInflater == null) {
            throw new RuntimeException("只有将默认的 onCreateView 函数替换为自定义的bonCreateViewEx函数 方可正常使用 getRootView 函数");
        } else {
            return mWrapLayoutInflater.getView();
        }
    }

    protected final ScrollView getScrollView(final int viewId){  return getView(viewId); }

    protected final SeekBar getSeekBar(final int viewId){  return getView(viewId); }

    protected final Space getSpace(final int viewId){  return getView(viewId); }

    protected final Switch getSwitch(final int viewId){  return getView(viewId); }

    protected final TextView getTextView(final int viewId){  return getView(viewId); }

    protected final ToggleButton getToggleButton(final int viewId){  return getView(viewId); }

    /**
     * 获取控件，并缓存到 views 中，若 views 中存在则返回缓存的控件
     *
     * @param viewId 控件的id
     * @return View 控件实例
     */
    @SuppressWarnings("unchecked")
    protected final <T extends View> T getView(final int viewId) {
        if (mWrapLayoutInflater == null) {
            throw new RuntimeException("只有将默认的 onCreateView 函数替换为自定义的bonCreateViewEx函数 方可正常使用 getView(final int " +
                    "viewId) 函数");
        }
        // A cache hit skips findViewById, so fetching the same id twice searches the hierarchy
        // once. A missing id is stored as null, which reads back as null, so it is searched again
        // on the next call.
        View view = views.get(viewId);
        if (view == null) {
            // Throws NullPointerException if nothing has been inflated through the wrapper yet,
            // because the wrapper's getView then returns null.
            view = mWrapLayoutInflater.getView().findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    protected final ViewGroup getViewGroup(final int viewId){  return getView(viewId); }

    //region onCreateView
    private WrapLayoutInflater mWrapLayoutInflater;
    /**
     * 判断当前Fragment的状态是无效的，应该避免操作任何的对应Activity的UI
     * @return 异常的Fragment
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isInvalidState() {
        // Used as a guard before touching the activity's UI: any one of no context, no activity,
        // not visible, detached or being removed makes the state invalid.
        return getContext() == null | getActivity() == null || !isVisible() || isDetached() || isRemoving();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper is stored before onCreateViewEx runs, so subclasses can call getView as soon
        // as they have inflated with the inflater they are given. Each call replaces the wrapper
        // and clears the view cache.
        views.clear();
        return onCreateViewEx(mWrapLayoutInflater = new WrapLayoutInflater(inflater), container, savedInstanceState);
    }
    /**
     * @see BaseFragment#getRootView()
     */
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default defers to Fragment, which returns null unless a layout id was given to the
        // Fragment constructor; in that case it inflates through the wrapper, so the view is still
        // recorded.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    //endregion

    //region onPause /onResume

    @Override
    public void onPause() {
        super.onPause();
        // The page name is the runtime class name, so each subclass is tracked separately, and
        // this end event pairs with the start event sent from onResume.
        AppAnalyticsHelper.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AppAnalyticsHelper.onPageStart(getClass().getName());
    }

    //endregion
}
