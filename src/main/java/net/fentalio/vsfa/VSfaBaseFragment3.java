/*
 * Fragment version of the view–model split. onCreateViewEx inflates the layout, shows the Gloading
 * loading status, calls initDefaultView and starts VSfaBaseActivity3.InnerAsyncTask with this
 * fragment as the view. The task builds the model and then calls hideWaitingView followed by
 * onModelReady, or onInitModelAsyncException, which here shows Gloading's failed state. Model
 * state is saved in onSaveInstanceState, and onDestroy cancels the task.
 */
package net.fentalio.vsfa;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fentalio.framework.utils.BundleHelper;

/**
 *   可等待加载显示
 *   自动实现视图和Model数据分离
 */
public abstract class VSfaBaseFragment3<ModelType extends IBaseModel> extends VSfaBaseFragment
        implements IBaseView<ModelType>
{

    protected ModelType mModel;

    @Override
    public abstract int getLayoutResId();

    @Override
    public abstract void initDefaultView();

    @Override
    public abstract void onModelReady();

    protected VSfaBaseActivity3.InnerAsyncTask mInnerAsyncTask;

    @Override
    public void onInitModelAsyncException(Exception ex){
        // Shows the failed status on the holder created during inflation; the exception itself is
        // not displayed.
        getGloadingHolder().showLoadFailed();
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

    public ModelType requireDataModel(){
        ModelType modelType = getDataModel();
        if(modelType == null){
            throw new IllegalStateException(getClass().getSimpleName()+"必须配置Model类型并且在onModelReady函数回调后才能拿到Model实例");
        }
        return modelType;
    }

    @Override
    public boolean isInvalid() {
        // Invalid once the fragment is detached or being removed, so the task skips its callbacks
        // from then on.
        return !this.isAdded() || this.isRemoving();
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(getLayoutResId(), container, false);
        // showWaitingView dereferences mGloadingHolder, which the parent's wrapping inflater sets
        // during inflate, so this must follow the inflate above.
        showWaitingView("获取信息中……");
        initDefaultView();
        // The saved state reaches the model's onRestoreInstanceStateAsync on the worker thread.
        initModelAsync(savedInstanceState);
        return fragmentView;
    }

    protected void initModelAsync(Bundle savedInstanceState) {
        mInnerAsyncTask = new VSfaBaseActivity3.InnerAsyncTask(this, savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mInnerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else {
            mInnerAsyncTask.execute(new Void[]{});
        }
    }

    @Override
    public void onDestroy() {
        if(mInnerAsyncTask != null)
            mInnerAsyncTask.cancel(false);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The model writes into the Bundle that later comes back as savedInstanceState to
        // onCreateViewEx.
        if(getDataModel() != null)
            getDataModel().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
