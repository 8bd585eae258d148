/*
 * Splits a screen into a view and a model object that is built off the main thread. onCreate sets
 * the layout, shows a waiting dialog, calls initDefaultView and starts InnerAsyncTask. The task
 * picks the model class, constructs it, lets it load from the screen's arguments and restore from
 * the saved Bundle, and then stores it with setDataModel. Back on the main thread, it hides the
 * waiting view and calls either onModelReady or onInitModelAsyncException. The model writes its
 * own state in onSaveInstanceState, and onDestroy cancels the task.
 */
package net.fentalio.vsfa;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ReflectUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

/**
 *   可等待加载显示
 *   自动实现视图和Model数据分离
 */
public abstract class VSfaBaseActivity3<ModelType extends IBaseModel> extends VSfaBaseActivity
        implements IBaseView<ModelType>
{
    protected static final String TAG = "VSfaBaseActivity3";

    /**
     * Typed on IBaseView rather than on this activity, so VSfaBaseFragment3 starts the same task.
     */
    public static class InnerAsyncTask extends AsyncTask<Void, Void, Exception>
    {
        private final WeakReference<IBaseView> mWindowViewWeakReference;
        /**
         * The Bundle given to onCreate, which is null on a fresh start; it is passed to the
         * model's onRestoreInstanceStateAsync.
         */
        private final Bundle mSavedInstanceState;

        @SuppressWarnings("unchecked")
        public InnerAsyncTask(IBaseView windowView, Bundle savedInstanceState) {
            this.mWindowViewWeakReference = new WeakReference(windowView);
            this.mSavedInstanceState = savedInstanceState;
        }

        @Override
        protected Exception doInBackground(Void[] params) {
            if(isCancelled())//如果已经被取消了,则直接退出
                return null;

            IBaseView windowView = mWindowViewWeakReference.get();
            if(windowView == null || windowView.isInvalid())
                return null;

            try {
                Class dataModelClass = null;
                // A view that implements IBaseModel4GrandchildrenOverride names its model class
                // itself. Otherwise the class is resolved by reflection from the view's generic
                // parameters, bounded by IBaseModel.
                if (windowView instanceof IBaseModel4GrandchildrenOverride) {
                    dataModelClass = ((IBaseModel4GrandchildrenOverride) windowView).getOverrideDataModelClass();
                    if (dataModelClass == null)
                        throw new AsyncGetInterface4.KnownException("孙子类重载了,但是没有返回正常值");
                } else {
                    dataModelClass = ReflectUtils.getActualParameterizedType(windowView, IBaseModel.class);
                    if (dataModelClass == null)
                        throw new AsyncGetInterface4.KnownException("No ModelClass");
                }
                // setAccessible lets a non-public no-argument constructor be used. A model class
                // without one throws here, and the generic catch below hands that exception to
                // onInitModelAsyncException.
                Constructor modelTypeConstructor = dataModelClass.getDeclaredConstructor();
                modelTypeConstructor.setAccessible(true);
                IBaseModel theModel = (IBaseModel) modelTypeConstructor.newInstance();
                if (isCancelled())//如果已经被取消了,则直接退出
                    return null;
                // Both model hooks run on this worker thread, load first and restore second, with
                // a cancellation check after each.
                theModel.initModelAsync(windowView.getArgs());
                if (isCancelled())//如果已经被取消了,则直接退出
                    return null;

                theModel.onRestoreInstanceStateAsync(mSavedInstanceState);
                if (isCancelled())//如果已经被取消了,则直接退出
                    return null;

                // Set here on the worker thread, so mModel is in place before onModelReady runs on
                // the main thread.
                windowView.setDataModel(theModel);
            } catch (AsyncGetInterface4.KnownException kex) {
                // When the message is blank, the exception itself is logged instead.
                LogEx.w(TAG, "doInBackground.KnownException", TextUtils.isEmptyOrOnlyWhiteSpace(kex.getMessage())? kex: kex.getMessage(), this);
                return kex;
            } catch (Exception ex) {
                LogEx.w(TAG, "doInBackground", ex);
                return ex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            if(isCancelled())//如果已经被取消了,则直接退出
                return;

            IBaseView windowView = mWindowViewWeakReference.get();
            if(windowView == null || windowView.isInvalid())
                return;
            // Called for both outcomes, before the result is handled.
            windowView.hideWaitingView();
            if(result != null)
            {

                if(isCancelled())//如果已经被取消了,则直接退出
                    return;
                windowView = mWindowViewWeakReference.get();
                if(windowView == null || windowView.isInvalid())
                    return;

                windowView.onInitModelAsyncException(result);
            }else {

                if(isCancelled())//如果已经被取消了,则直接退出
                    return;
                windowView = mWindowViewWeakReference.get();
                if(windowView == null || windowView.isInvalid())
                    return;

                windowView.onModelReady();
            }

        }
    }

    /**
     * Created by the first showWaitingView and reused after that.
     */
    protected ProgressDialog mWaitingDialog = null;

    /**
     * Stays null until the task calls setDataModel.
     */
    protected ModelType mModel;

    protected InnerAsyncTask mInnerAsyncTask;

    @Override
    public abstract int getLayoutResId();

    @Override
    public abstract void initDefaultView();

    @Override
    public abstract void onModelReady();

    @Override
    public void onInitModelAsyncException(Exception ex){
        // Shows the exception's message, which may be null for exceptions thrown without one.
        MessageUtils.showErrorMessageBox(mContext, "", ex.getMessage(), true);
    }

    @Override
    public Bundle getArgs() {
        return BundleHelper.getArgs(this);
    }

    @Override
    public ModelType getDataModel() {
        return mModel;
    }

    @Override
    public void setDataModel(ModelType dataModel) {
        mModel = dataModel;
    }

    /**
     * Throws instead of returning null when no model type resolved or when called before the task
     * stored the model.
     */
    public ModelType requireDataModel(){
        ModelType modelType = getDataModel();
        if(modelType == null){
            throw new IllegalStateException(getClass().getSimpleName()+"必须配置Model类型并且在onModelReady函数回调后才能拿到Model实例");
        }
        return modelType;
    }

    @Override
    public void hideWaitingView() {
        if (mWaitingDialog == null)
            return;

        try {
            mWaitingDialog.dismiss();
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean isInvalid() {
        // A finishing activity counts as invalid, so the task skips its callbacks.
        return isFinishing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initDefaultView so that the subclass can find its views there.
        setContentView(getLayoutResId());
        showWaitingView("获取信息中……");
        initDefaultView();

        mInnerAsyncTask = new InnerAsyncTask(this, savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mInnerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else {
            mInnerAsyncTask.execute(new Void[]{});
        }
    }

    @Override
    protected void onDestroy() {
        if(mInnerAsyncTask != null)
            mInnerAsyncTask.cancel(false);
        hideWaitingView();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The model writes into the same Bundle that a later onCreate receives and passes to
        // onRestoreInstanceStateAsync.
        if(getDataModel() != null)
            getDataModel().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showWaitingView(CharSequence message) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setTitle(null);
            mWaitingDialog.setCancelable(false);
            mWaitingDialog.setOnCancelListener(null);
        }
        mWaitingDialog.setMessage(message);
        // Shown directly, without the MessageUtils wrapper used by VSfaBaseActivity2.
        mWaitingDialog.show();
    }

    @Override
    public void showWaitingView(int messageId) {
        showWaitingView(getString(messageId));
    }

}
