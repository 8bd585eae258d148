/*
 * Runs one POST to a web action in the background, turns the reply into the subclass's type
 * argument T, and hands it to onAsyncGetInterfaceSuccessful. Callers fill the body with
 * addProperty and call the setters before execute, because onPreExecute reads the dialog settings
 * and doInBackground reads the address and body. doInBackground wraps the properties in
 * RequestParams and checks the ResponseObj. On most failures it queues a Runnable through
 * publishProgress that shows a message when onProgressUpdate runs it, then returns null.
 * onPostExecute treats null as failure: it skips the callback and only dismisses the progress
 * dialog.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ReflectUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

/**
 * 功    能: 根据输入参数获取WEB接口上的数据<br>
 */
public abstract class AsyncGetInterface3<T> extends ParallelAsyncTask<Void, Runnable, T> {

    private final Context mContext;
    /**
     * Body properties sent as RequestParams.Parameters; addProperty writes here, and a repeated
     * property name replaces the earlier value.
     */
    private final JsonObject mRequestObj = new JsonObject();
    private final String mUrlAction;
    /**
     * Base address; when left blank, getRequestUrl fills it once from the login entity and reuses
     * it afterwards.
     */
    private String mApiUrl;
    private ProgressDialog mProgressDialog;
    private boolean isShowDialog = true;
    private String mDialogMessage = VSfaApplication.getInstance().getString(R.string.label_text_IsGettingInfo);
    /**
     * When false, onPostExecute leaves the dialog open, so the caller must close it through
     * getProgressDialog.
     */
    private boolean isNeedSelfDismiss = true;

    public AsyncGetInterface3(Context context, String urlAction) {
        mContext = context;
        mUrlAction = urlAction;
    }

    /**
     * Query suffix appended to the base address; for an action named X it yields
     * ?type=Product&action=X.
     */
    private static final String baseHeadType = "?type=Product&action=%s";

    public AsyncGetInterface3 addProperty(String property, String value) {
        mRequestObj.addProperty(property, value);
        return AsyncGetInterface3.this;
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            // With no network, an error box is queued and null is returned so onPostExecute skips
            // the callback.
            if (!NetUtils.checkNetworkIsAvailable(mContext)) {
                publishProgress(new Runnable[]{new Runnable() {
                    @Override
                    public void run() {
                        MessageUtils.showErrorMessageBox(mContext, mContext.getString(R.string.info_NoConnect), mContext.getString(R.string.info_NoConnectTip), false);
                    }
                }});
                return null;
            }
            ResponseObj responseObj =
                    NetUtils.postWithObjByJson(getRequestUrl(), new RequestParams(mRequestObj), ResponseObj.class, false);
            if (responseObj == null) {
                publishProgress(new Runnable[]{new Runnable() {
                    @Override
                    public void run() {
                        MessageUtils.showErrorMessageBox(mContext, null, mContext.getString(R.string.label_Net_error_info_message), false);
                    }
                }});
                return null;
            }

            if (responseObj.isResultHadError()) {
                publishProgress(new Runnable[]{new Runnable() {
                    @Override
                    public void run() {
                        MessageUtils.showOkMessageBox(mContext, "信息", responseObj.Message);
                    }
                }});
                return null;
            }
            if (null == responseObj.Data) {
                ToastEx.makeTextAndShowLong("获取到的数据为空!");
                return null;
            }
            // Each Data value is itself JSON text. Parsing every value into an object and writing
            // the map out again yields one JSON document whose fields hold real values rather than
            // quoted strings, and that document can then be read as T.
            Map<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, String> item : responseObj.Data.entrySet()) {
                map.put(item.getKey(), net.fentalio.framework.utils.JsonUtils.fromJson(item.getValue(), Object.class));
            }
            String json = net.fentalio.framework.utils.JsonUtils.toJson(map);

            // The target class is the one ReflectUtils reports for type argument 0; if none is
            // found the task ends with null.
            Class type = ReflectUtils.getActualParameterizedType(this, 0);
            if (null == type)
                return null;
            return (T) net.fentalio.framework.utils.JsonUtils.fromJson(json, type);
        } catch (Exception ex) {
            // Known network exceptions get only a toast with their title; any other exception
            // falls into the branch below, which shows the action name and the exception text.
            if (!NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                @Override
                public void onHandledKnownNetworkException(Exception ex, CharSequence title, CharSequence message) {
                    ToastEx.makeTextAndShowLong(title);
                }
            }, ex)) {
                final Exception exfinal = ex;
                publishProgress(new Runnable[]{new Runnable() {
                    @Override
                    public void run() {
                        MessageUtils.showErrorMessageBox(mContext, "请求数据时发生未知异常", String.format("ErrorAction:%s\nErrorMessage:%s\nErrorDetail:%s", mUrlAction, exfinal.getMessage(), exfinal.toString()), false);
                    }
                }});
            }
            return null;
        }
    }

    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public String getRequestContext() {
        return JsonUtils.toJson(mRequestObj);
    }

    public String getRequestUrl() {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mApiUrl))
            mApiUrl = VSfaApplication.getInstance().getLoginEntity().getApiUrl();
        return mApiUrl + String.format(baseHeadType, mUrlAction);
    }

    @Override
    protected void onPostExecute(T result) {
        // Null means a failure that was already reported in the background, so only the dialog is
        // closed.
        if (result == null)
        {
            if(isShowDialog && isNeedSelfDismiss) {
                try{
                    mProgressDialog.dismiss();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            return;
        }
        try {
            onAsyncGetInterfaceSuccessful(result);
        } catch (Exception ex) {
            LogEx.e("AsyncGetInterface", ex);
            MessageUtils.showErrorMessageBox(this.mContext, ex.getMessage(), ex.toString(), false);
        } finally {
            // Runs after the callback even when the callback throws.
            if(isShowDialog && isNeedSelfDismiss) {
                try{
                    mProgressDialog.dismiss();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (isShowDialog) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle(null);
            mProgressDialog.setMessage(mDialogMessage);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();
        }
        super.onPreExecute();
    }
    /**
     * Runs the message Runnables queued by doInBackground, in order; null or empty batches are
     * ignored.
     */
    @Override
    protected void onProgressUpdate(Runnable... update) {
        if (update == null || update.length == 0)
            return;
        for (Runnable show : update) {
            show.run();
        }
    }

    public AsyncGetInterface3<T> setApiUrl(String apiUrl) {
        this.mApiUrl = apiUrl;
        return AsyncGetInterface3.this;
    }

    public abstract void onAsyncGetInterfaceSuccessful(T entityData) throws Exception;

    public AsyncGetInterface3<T> setDialogMessage(String dialogMessage) {
        mDialogMessage = dialogMessage;
        return AsyncGetInterface3.this;
    }
    public AsyncGetInterface3<T> setIsNeedSelfDismiss(boolean isNeedSelfDismiss) {
        this.isNeedSelfDismiss = isNeedSelfDismiss;
        return this;
    }
    public AsyncGetInterface3<T>setIsShowDialog(boolean isShowDialog){
        this.isShowDialog = isShowDialog;
        return AsyncGetInterface3.this;
    }

    /**
     * 接口要求的包裹参数实体类<br/>
     */
    public static class RequestParams {
        public String DomainID;
        public String Token;
        public String AccountID;
        public String PersonID;
        public String Locale;
        public JsonObject Parameters;

        public RequestParams() {
        }

        /**
         * Copies the domain, account and person ids from the current login entity; Token and
         * Locale stay unset.
         */
        public RequestParams(JsonObject parameters) {
            DomainID = VSfaApplication.getInstance().getLoginEntity().getDomainID();
            AccountID = VSfaApplication.getInstance().getLoginEntity().getAccountID();
            PersonID = VSfaApplication.getInstance().getLoginEntity().getPersonID();
            Parameters = parameters;
        }
    }

    public static class ResponseObj {
        public boolean isResultHadError() {
            // Counts as an error unless ResultCode is 0 and Message reads OK in any letter case. A
            // null Message becomes the text null and so counts as an error. For example,
            // ResultCode 0 with Message ok passes, while ResultCode 0 with a null Message fails.
            return ResultCode != 0 || !"OK".equals(String.valueOf(Message).toUpperCase());
        }

        public int ResultCode;
        public String Message;
        /**
         * Each value is JSON text, decoded in doInBackground.
         */
        public Map<String, String> Data;
    }
}
