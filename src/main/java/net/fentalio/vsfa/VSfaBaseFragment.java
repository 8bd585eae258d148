/*
 * Adds a few helpers to the fragment base class: the logged-in account ID, hiding the soft
 * keyboard, and page-selection hooks. performPageSelected and performPageUnSelected call their
 * empty hooks only while the fragment is added and has a view. In any other state they log the
 * state and return false.
 */
package net.fentalio.vsfa;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.SoftKeyboardUtils;

public abstract class VSfaBaseFragment extends VSfaBaseFragmentWithGloading {
    protected String getAccountID(){
        // Read from the login entity held by the application singleton on each call.
        return VSfaApplication.getInstance().getLoginEntity().getAccountID();
    }

    protected void hideSoftKeyboard() {
        SoftKeyboardUtils.hide(this, getView());
    }

    /**
     *
     * @return 返回true表示正常处理，false表示生命周期正在变化中，可能是即将销毁，也可能是刚刚创建
     */
    public boolean performPageSelected(){
        // The hook runs only while both conditions hold, so it never sees a fragment that is still
        // being created or is already being torn down without its view.
        if(this.isAdded() && getView() != null) {
            LogEx.d("页面生命周期监测","id=",Integer.toHexString(hashCode()), this.getClass().getSimpleName(), "performPageSelected", "onPageSelected", "正常触发");
            onPageSelected();
            return true;
        }else{
            LogEx.d("页面生命周期监测","id=",Integer.toHexString(hashCode()), this.getClass().getSimpleName(), "performPageSelected", "onPageSelected", "触发异常", "isAdded()=", this.isAdded(), "getView()=", this.getView());
            return false;
        }
    }

    public boolean performPageUnSelected(){
        if(this.isAdded() && getView() != null) {
            LogEx.d("页面生命周期监测","id=",Integer.toHexString(hashCode()), this.getClass().getSimpleName(), "performPageUnSelected", "onPageUnSelected", "正常触发");
            onPageUnSelected();
            return true;
        }else{
            LogEx.d("页面生命周期监测","id=",Integer.toHexString(hashCode()), this.getClass().getSimpleName(), "performPageUnSelected", "onPageUnSelected", "触发异常", "isAdded()=", this.isAdded(), "getView()=", this.getView());
            return false;
        }
    }

    /**
     * Empty by default; subclasses override these to react when the page is shown or left.
     */
    protected void onPageSelected(){}

    protected void onPageUnSelected(){}
}
