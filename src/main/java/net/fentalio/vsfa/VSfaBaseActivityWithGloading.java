/*
 * Gives activities a loading state through Gloading. The first showWaitingView wraps the activity
 * with the default Gloading and shows the loading status with the message. hideWaitingView
 * switches that holder to the success status.
 */
package net.fentalio.vsfa;

import com.billy.android.loading.Gloading;

import net.fentalio.framework.BaseActivity;

public abstract class VSfaBaseActivityWithGloading extends BaseActivity {
    protected Gloading.Holder mGloadingHolder;

    protected Gloading.Holder getGloadingHolder(){
        if(mGloadingHolder == null) {
            mGloadingHolder = Gloading.getDefault().wrap(this);
        }
        return mGloadingHolder;
    }

    protected void hideWaitingView() {
        try {
            // With no holder yet, hiding does nothing, rather than wrapping the activity just to
            // hide a state that was never shown.
            if (mGloadingHolder == null)
                return;
            getGloadingHolder().showLoadSuccess();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        hideWaitingView();
        super.onDestroy();
    }

    protected void showWaitingView(int messageId) {
        showWaitingView(getString(messageId));
    }

    protected void showWaitingView(CharSequence message) {
        getGloadingHolder().showLoading(message);
    }
}
