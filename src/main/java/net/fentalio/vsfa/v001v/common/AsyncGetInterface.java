/*
 * Runs one API call as a background task. It posts the request object as JSON to a URL made from
 * the login's API address and the action name, reads the reply into the result class, and passes
 * it to the listener on the UI thread. Setters configure the progress dialog, URL and extra
 * parameters, and they must be called before execute because onPreExecute and doInBackground read
 * them. When dual-server mode is on and the action is listed in WebApiManager, both the domain IDs
 * in the request and the base URL switch to the second server.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.WebApiManager;
import net.fentalio.vsfa.v010v.login.LoginEntity;

public class AsyncGetInterface<T extends AsyncBaseEntity> extends ParallelAsyncTask<Void, Void, T>
    implements NetUtils.OnHandledKnownNetworkExceptionHanlder {

    /**
     * Query part appended to the base URL; String.format inserts the action without URL encoding.
     */
    private static final String baseHeadType = "?type=Product&action=%s";

    private boolean isShowDialog = true;
    private boolean isNeedSelfDismiss = true;
    private ProgressDialog mProgressDialog;
    private final String mUrlAction;

    private String mDialogMessage;
    private final Context mContext;
    private final RequestBaseParams mRequestObj;
    private final OnAsyncGetInterfaceCompletedListener<T> mListener;
    private final Class<T> mResultClass;

    public AsyncGetInterface(Context context, String urlAction, JsonObject paramObj, OnAsyncGetInterfaceCompletedListener<T> listener, Class<T> resultClass) {
        this(context, urlAction, new RequestWithJsonObjectParams(paramObj), listener, resultClass);
    }

    public AsyncGetInterface(Context context, String urlAction, OnAsyncGetInterfaceCompletedListener<T> listener, Class<T> resultClass) {
        this(context, urlAction, new RequestWithJsonObjectParams(), listener, resultClass);
    }

    public AsyncGetInterface(Context context, String urlAction, RequestBaseParams request, OnAsyncGetInterfaceCompletedListener<T> listener, Class<T> resultClass) {
        this.mContext = context;
        this.mUrlAction = urlAction;
        this.mRequestObj = request;
        this.mListener = listener;
        mResultClass = resultClass;
    }

    /**
     * Adds a named value to the Parameters object, creating that object if it is null. Strings,
     * JSON elements, characters, numbers and booleans are stored as JSON values, null becomes a
     * JSON null, and any other type throws. It also throws when the request was built from a plain
     * RequestBaseParams. A repeated name replaces the earlier value, and the method returns this
     * for chaining.
     */
    public AsyncGetInterface<T> addRequestParams(String name, Object value) {
        if (mRequestObj instanceof RequestWithJsonObjectParams) {
            RequestWithJsonObjectParams requestObj = (RequestWithJsonObjectParams) mRequestObj;
            if (requestObj.Parameters == null) {
                requestObj.Parameters = new JsonObject();
            }
            if (value == null) {
                requestObj.Parameters.add(name, JsonNull.INSTANCE);
            } else if (value instanceof String) {
                requestObj.Parameters.addProperty(name, (String) value);
            } else if (value instanceof JsonElement) {
                requestObj.Parameters.add(name, (JsonElement) value);
            } else if (value instanceof Character) {
                requestObj.Parameters.addProperty(name, (Character) value);
            } else if (value instanceof Number) {
                requestObj.Parameters.addProperty(name, (Number) value);
            } else if (value instanceof Boolean) {
                requestObj.Parameters.addProperty(name, (Boolean) value);
            } else {
                throw new RuntimeException("addRequestParams 不支持此 Value 类型" + value.getClass().toString());
            }
        } else {
            throw new RuntimeException("构造函数调用有误!需使用新版本构造函数方可使用addRequestParams函数!");
        }
        return this;
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            // Without a network the task returns null at once, so the listener still runs, with a
            // null result.
            if (!NetUtils.checkNetworkIsAvailable(mContext)) {
                LogEx.w(getClass().getSimpleName(), "检测到没有可用的网络连接 为了规避网络异常 主动停止");
                ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
                return null;
            }

            // In dual-server mode for listed actions, the request sends the second domain ID as
            // DomainID and keeps the login's own domain ID in OtherDomainID.
            if (VSfaConfig.getLastLoginEntity() != null && VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()
                    && WebApiManager.isTheApiActionNameInTheVsfaList(mUrlAction)) {
                mRequestObj.DomainID = VSfaConfig.getLastLoginEntity().getDomainID2();
                mRequestObj.OtherDomainID = VSfaConfig.getLastLoginEntity().getDomainID();
            }

            return NetUtils.postWithObjByJson(getRequestUrl(), mRequestObj, mResultClass, false);
        } catch (Exception ex) {
            // Exceptions that NetUtils does not handle go to the same toast handler with a generic
            // prefix; either way the task returns null.
            if (!NetUtils.handleAllKnownException(this, ex)) {
                onHandledKnownNetworkException(ex, "未知异常" + ex.getMessage(), "");
            }
            return null;
        }
    }

    private String mApiUrl;

    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public String getRequestContext() {
        return JsonUtils.toJson(mRequestObj);
    }

    /**
     * Resolves the base URL once and caches it in mApiUrl; a non-blank value given through
     * setApiUrl skips the login lookup. With base X and action A.B the result is
     * X?type=Product&action=A.B.
     */
    public String getRequestUrl() {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mApiUrl)) {
            mApiUrl = VSfaApplication.getInstance().getLoginEntity().getApiUrl();

            if (VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()
                    && WebApiManager.isTheApiActionNameInTheVsfaList(mUrlAction)) {
                mApiUrl = VSfaApplication.getInstance().getLoginEntity().getApiUrl2();
            }
        }

        return mApiUrl + String.format(baseHeadType, mUrlAction);
    }

    @Override
    public void onHandledKnownNetworkException(Exception ex, CharSequence message, CharSequence stackTrace) {
        ToastEx.makeTextAndShowLong(message);
    }

    @Override
    protected void onPostExecute(T result) {
        try {
            try {

                // Failed or empty results are logged with the URL, request body and result, but
                // the listener is still called with them. It must therefore check for null and for
                // isResultHadError itself.
                if (result == null || result.isResultHadError()) {

                    LogEx.d("网络请求异常监测", "请求地址=", getRequestUrl());
                    LogEx.d("网络请求异常监测", "请求内容=", getRequestContext());
                    LogEx.d("网络请求异常监测", "请求结果=", JsonUtils.toJson(result));

                }

                if (this.mListener != null) {
                    this.mListener.onAsyncGetInterfaceCompleted(result);
                }
            } catch (Exception e) {
                LogEx.e("AsyncGetInterface", e);
            }
        } finally {
            // The dialog is dismissed here only when both flags are true. With self-dismiss off,
            // the caller must close it through getProgressDialog.
            if (isShowDialog && isNeedSelfDismiss) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        if (isShowDialog) {
            // The dialog cannot be cancelled by the user, so it stays open until code dismisses
            // it.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle(null);
            mProgressDialog.setMessage(mDialogMessage == null ? VSfaApplication.getInstance().getString(R.string.label_text_IsGettingInfo) : mDialogMessage);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();
        }
        super.onPreExecute();
    }

    public AsyncGetInterface<T> setApiUrl(String apiUrl) {
        mApiUrl = apiUrl;
        return this;
    }

    public AsyncGetInterface<T> setDialogMessage(String message) {
        mDialogMessage = message;
        return this;
    }

    public AsyncGetInterface<T> setIsNeedSelfDismiss(boolean isNeedSelfDismiss) {
        this.isNeedSelfDismiss = isNeedSelfDismiss;
        return this;
    }

    public AsyncGetInterface<T> setIsShowDialog(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
        return this;
    }

    public interface OnAsyncGetInterfaceCompletedListener<T> {
        void onAsyncGetInterfaceCompleted(T result) throws Exception;
    }

    /**
     * Common request fields, filled from the last stored login when the object is created. A
     * request built before login carries fixed constant IDs instead. getRequestContext serializes
     * these fields for logging.
     */
    public static class RequestBaseParams {
        public String DomainID;
        //开启双服务器模式且接口属于大服务器时，带上原来的DomainID
        public String OtherDomainID;
        public String PersonID;
        public String AccountID;
        public String Locale;
        public String Token;

        public RequestBaseParams() {
            LoginEntity loginEntity = VSfaConfig.getLastLoginEntity();
            if (loginEntity == null) {
                this.DomainID = "00000000-0000-0000-0000-000000000000";
                this.AccountID = "00000000-0000-0000-0000-000000000000";
                this.PersonID = "00000000-0000-0000-0000-000000000000";
            } else {
                this.DomainID = loginEntity.getDomainID();
                this.AccountID = loginEntity.getAccountID();
                this.PersonID = loginEntity.getPersonID();
            }
        }
    }

    public static class RequestWithJsonObjectParams extends RequestBaseParams {
        public JsonObject Parameters;

        public RequestWithJsonObjectParams() {
        }

        public RequestWithJsonObjectParams(JsonObject JsonObj) {
            super();
            Parameters = JsonObj;
        }
    }
}
