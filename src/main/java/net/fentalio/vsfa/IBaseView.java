/*
 * Screen contract tied to an IBaseModel: layout id, model holder, callbacks for model ready or
 * init failure, and a waiting indicator.
 */
package net.fentalio.vsfa;

import android.os.Bundle;

public interface IBaseView<TModel extends IBaseModel>
{
    int getLayoutResId();
    TModel getDataModel();
    void setDataModel(TModel model);
    void initDefaultView();
    void onModelReady();
    void onInitModelAsyncException(Exception ex);
    boolean isInvalid();
    void showWaitingView(CharSequence msg);
    void showWaitingView(int resId);
    void hideWaitingView();
    Bundle getArgs();
}
