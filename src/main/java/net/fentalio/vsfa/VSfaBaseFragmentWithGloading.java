/*
 * Gives fragments a Gloading loading state by wrapping their inflated view. The final onCreateView
 * hands the base class a WrapLayoutInflater whose inflate overloads pass each inflated view
 * through a callback. The callback wraps that view with the default Gloading, stores the holder in
 * mGloadingHolder, and returns the holder's wrapper, which is returned in place of the inflated
 * view. showWaitingView and hideWaitingView then switch that holder between the loading and
 * success statuses. The holder exists only after an inflate through this inflater.
 */
package net.fentalio.vsfa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.billy.android.loading.Gloading;

import net.fentalio.framework.BaseFragment;
import net.fentalio.framework.Callable1;

import org.xmlpull.v1.XmlPullParser;

public abstract class VSfaBaseFragmentWithGloading extends BaseFragment {

    protected Gloading.Holder mGloadingHolder;

    /**
     * Null until a view has been inflated through the wrapping inflater.
     */
    public Gloading.Holder getGloadingHolder(){
        return mGloadingHolder;
    }

    public void hideWaitingView() {
        try {
            if (mGloadingHolder == null)
                return;
            getGloadingHolder().showLoadSuccess();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final, so subclasses cannot skip the wrapping. Each inflate call rewraps its result and
        // replaces mGloadingHolder, so the newest inflate wins.
        return super.onCreateView(new WrapLayoutInflater(inflater, (onViewCreated)->(mGloadingHolder = Gloading.getDefault().wrap(onViewCreated)).getWrapper()), container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        hideWaitingView();
        super.onDestroy();
    }

    public void showWaitingView(int messageId) {
        showWaitingView(getString(messageId));
    }

    public void showWaitingView(CharSequence message) {
        getGloadingHolder().showLoading(message);
    }

    /**
     * Delegates everything to the real inflater, and routes only the results of inflate through
     * the callback.
     */
    private static class WrapLayoutInflater extends LayoutInflater {
        private final LayoutInflater mTheRealLayoutInflater;
        private final Callable1<View,View> mOnViewCreated;

        public WrapLayoutInflater(LayoutInflater theRealLayoutInflater, Callable1<View,View> onViewCreated) {
            // The superclass constructor needs a Context, which is taken from the real inflater.
            super(theRealLayoutInflater.getContext());
            this.mTheRealLayoutInflater = theRealLayoutInflater;
            this.mOnViewCreated = onViewCreated;
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            // The clone comes from the real inflater and is not wrapped, so views it inflates skip
            // the callback.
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
         * Holds the callback's result, which is the Gloading wrapper and not the raw inflated
         * view.
         */
        private View mInflatedView;
        public View getView(){
            return  mInflatedView;
        }

        @Override
        public View inflate(int resource, ViewGroup root) {
            return mInflatedView = mOnViewCreated.call(mTheRealLayoutInflater.inflate(resource, root));
        }

        @Override
        public View inflate(XmlPullParser parser, ViewGroup root) {
            return mInflatedView = mOnViewCreated.call(mTheRealLayoutInflater.inflate(parser, root));
        }

        @Override
        public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
            // With attachToRoot true, the real inflater returns root, so root is what gets
            // wrapped.
            return mInflatedView = mOnViewCreated.call(mTheRealLayoutInflater.inflate(resource, root, attachToRoot));
        }

        @Override
        public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
            return mInflatedView = mOnViewCreated.call(mTheRealLayoutInflater.inflate(parser, root, attachToRoot));
        }

        @Override
        public void setFactory(Factory factory) {
            // Set on the real inflater because it does the actual inflating.
            mTheRealLayoutInflater.setFactory(factory);
        }

        @Override
        public void setFactory2(Factory2 factory) {
            mTheRealLayoutInflater.setFactory2(factory);
        }
    }
}
