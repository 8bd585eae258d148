/*
 * Base class for report cards. Its constructor inflates the subclass's layout as a detached view,
 * then calls the subclass hooks in a fixed order: onCreate, getContentViewLayoutResId,
 * initChildView, loadData. All of this runs inside the superclass constructor. A subclass field
 * set in these hooks must therefore have no initializer, because the initializer runs afterwards
 * and would overwrite it. The inflated view is not attached; the owner adds getContentView() to a
 * container.
 */
package net.fentalio.vsfa.v105v.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.ServerConfig;

public abstract class BaseReportCardViewHolder {
    private LayoutInflater mInflater;
    protected Context mContext;
    private ViewGroup mParentContainer;
    private ViewGroup contentView;
    public void onCreate(){

    }


    public abstract int getContentViewLayoutResId();
    public abstract void initChildView();
    public abstract void loadData();
    public abstract void refreshViewData();
    public abstract void toJumpDetails();
    /**
     * Builds the full service URL via ServerConfig.getWebServiceUrl with a null second argument.
     */
    public static String getJointUrl(Context context, String url){
        return ServerConfig.getWebServiceUrl(url, null);
    }


    /**
     * Returns true only if the result is non-null, reports no error and carries non-blank Data,
     * checked in that order. The error case toasts the header plus the server message; the
     * empty-Data case toasts a fixed label; a null result is only logged.
     */
    protected boolean checkGetInterfaceResultIsValid(String errorInfoHeader, AsyncBaseEntity object){
        if(object == null){
            LogEx.w(errorInfoHeader, "object == null");
            return false;
        }
        if(object.isResultHadError()){
            LogEx.w(errorInfoHeader, object);
            ToastEx.makeTextAndShowLong(errorInfoHeader + object.Message);
            return false;
        }
        if(object.Data == null || TextUtils.isEmptyOrOnlyWhiteSpace(object.Data.toString())){
            LogEx.w(errorInfoHeader,"object.Data isEmpty");
            ToastEx.makeTextAndShowShort(R.string.label_info_NotGetCustomerInfo);
            return false;
        }
        return true;
    }

    /**
     * Usable only once init has inflated contentView, which is from initChildView onward.
     */
    public View findViewById(int resId){
        return contentView.findViewById(resId);
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public BaseReportCardViewHolder(Context context, ViewGroup parentContainer)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mParentContainer = parentContainer;
        init();
    }

    public ViewGroup getParentContainer() {
        return mParentContainer;
    }

    private void init(){
        onCreate();

        int contentViewLayoutResId = getContentViewLayoutResId();
        // With attachToRoot set to false, the container supplies layout params but the view is not
        // added, so CardViewAdapter can add and remove it itself.
        contentView = (ViewGroup) mInflater.inflate(contentViewLayoutResId, mParentContainer, false);

        initChildView();
        loadData();
    }

    public void setVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }
}
