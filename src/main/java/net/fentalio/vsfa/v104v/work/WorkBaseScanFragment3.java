/*
 * Builds a scan fragment whose data model is created off the main thread. onCreateViewEx inflates
 * the layout, shows a waiting view and calls initDefaultView for views that do not need the model.
 * It then starts an InnerAsyncTask on the thread pool with this fragment as its view. The model is
 * held through setDataModel and bound by subclasses in onModelReady, and onInitModelAsyncException
 * shows the load-failed state. onDestroy cancels the task, and saving state is passed to the model
 * once it exists.
 */
package net.fentalio.vsfa.v104v.work;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.IBaseView;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.IStateManager;

/**
 * 异步初始化Model的扫描基类Fragment
 */
public abstract class WorkBaseScanFragment3<ModelType extends IBaseModel, T extends IStateManager> extends WorkBaseScanFragment<T> implements IBaseView<ModelType> {
    /**
     * Null until setDataModel runs; getDataModel can return null, onSaveInstanceState checks for
     * it, and requireDataModel throws instead.
     */
    protected ModelType mModel;
    /**
     * Kept so onDestroy can cancel the task; it stays null if onCreateViewEx never ran.
     */
    protected VSfaBaseActivity3.InnerAsyncTask mInnerAsyncTask;

    /**
     * 如果使用onCreateViewEx进行初始化, 需要重新getLayoutResId方法返回Layout的资源ID
     */
    @Override
    public abstract int getLayoutResId();

    /**
     * 初始化界面上有默认值写在Layout的Layout中的View, 或者初始化一些跟Model无关的View
     */
    @Override
    public abstract void initDefaultView();

    /**
     * 当Model实例准备完成后从此方法执行View与Model的绑定, 以及初始化一些依赖于Model才能也使用的View
     */
    @Override
    public abstract void onModelReady();

    @Override
    public Bundle getArgs() {
        return BundleHelper.getArgs(this);
    }

    /**
     * 如果不使用requireDataModel方法, 则必须配置ModelType类型, 并且为避免空指针, 应该在onModelReady回调函数后工作
     * @return 由子类配置Model类型
     */
    @Override
    public ModelType getDataModel() {
        return mModel;
    }

    @Override
    public void setDataModel(ModelType model) {
        mModel = model;
    }

    protected void initModelAsync(final Bundle savedInstanceState) {
        mInnerAsyncTask = new VSfaBaseActivity3.InnerAsyncTask(this, savedInstanceState);
        // THREAD_POOL_EXECUTOR lets the task run in parallel rather than wait behind other
        // AsyncTasks on the default serial executor.
        mInnerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean isInvalid() {
        // True when the fragment is not attached or is being removed.
        return !isAdded() || isRemoving();
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(getLayoutResId(), container, false);
        // The waiting view is up before the task starts, so it shows for the whole load.
        showWaitingView("获取信息中……");
        initDefaultView();
        initModelAsync(savedInstanceState);
        return layout;
    }

    @Override
    public void onDestroy() {
        if(mInnerAsyncTask!= null) {
            // cancel(false) does not interrupt a running background step; AsyncTask then calls
            // onCancelled instead of onPostExecute.
            mInnerAsyncTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public void onInitModelAsyncException(Exception exception) {
        getGloadingHolder().showLoadFailed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The model writes its state first, and only if it has been set; before that, nothing from
        // the model is saved.
        if (getDataModel() != null) {
            getDataModel().onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /** 判断{@link #getDataModel()} 必须不为空, 否则如果不为空, 则直接返回这个Model, 否则抛出异常, 目的是为了每次都避免写判断空函数 */
    public ModelType requireDataModel() {
        if (getDataModel() == null) {
            throw new IllegalStateException(this.getClass().getSimpleName() + "必须配置Model类型并且在onModelReady函数回调后才能拿到Model实例");
        }
        return getDataModel();
    }
}
