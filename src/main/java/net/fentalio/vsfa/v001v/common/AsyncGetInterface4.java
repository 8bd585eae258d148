/*
 * Builds and sends JSON requests to a named web action and parses the reply into a response class
 * chosen by the caller. A Builder collects parameters with addRequestParams, along with the action
 * name, an optional base address and listeners. request then posts synchronously and either
 * returns a response whose error flag is clear and whose Data is set, or throws, mostly as
 * KnownException with a message meant for display. The requestAsync methods run request inside a
 * ParallelAsyncTask, optionally behind a progress dialog, and route the outcome to the error or
 * success listener. In dual-server mode, actions found in the WebApiManager list go to the second
 * address and domain.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.WebApiManager;

/**
 * 根据输入参数获取WEB接口上的数据
 */
public abstract class AsyncGetInterface4 {
    /**
     * Marks failures whose message is meant to be shown as is; request rethrows it without
     * wrapping.
     */
    public static class KnownException extends Exception {
        public KnownException(String message) {
            super(message);
        }
    }
    public static class AsyncGetInterface4Api {
        public static class Builder<T extends AsyncBaseEntity> {
            /**
             * Starts as this file's RequestParams; setRequestParams may replace it with another
             * RequestBaseParams, after which addRequestParams stops adding anything.
             */
            private AsyncGetInterface.RequestBaseParams mRequestObj = new RequestParams();
            private String mActionName;
            private String mApiUrl;
            private OnRequestErrorListener mOnRequestErrorListener;
            private OnRequestSuccessListener mOnRequestSuccessListener;
            private OnRequestSuccessBeforePostExecuteListener<T> mOnRequestSuccessBeforePostExecuteListener;

            /**
             * Converts the value to JSON by its runtime type and stores it under property in
             * Parameters, which is created on first use; a repeated property replaces the earlier
             * value. Strings, characters, numbers and booleans become JSON primitives, a
             * JsonElement is added as given, and null becomes JSON null. For example, an Integer 5
             * is sent as the number 5, while a Long 5 inside a BaseEntity's values is sent as the
             * string "5".
             */
            public Builder<T> addRequestParams(String property, Object valueObj) {
                if (mRequestObj != null && mRequestObj instanceof RequestParams) {
                    RequestParams requestParams = ((RequestParams) mRequestObj);
                    if (requestParams.Parameters == null)
                        requestParams.Parameters = new JsonObject();
                    if (valueObj == null) {
                        requestParams.Parameters.add(property, JsonNull.INSTANCE);
                    } else if (valueObj instanceof String) {
                        requestParams.Parameters.addProperty(property, (String) valueObj);
                    } else if (valueObj instanceof JsonElement) {
                        requestParams.Parameters.add(property, (JsonElement) valueObj);
                    } else if (valueObj instanceof Character) {
                        requestParams.Parameters.addProperty(property, (Character) valueObj);
                    } else if (valueObj instanceof Number) {
                        requestParams.Parameters.addProperty(property, (Number) valueObj);
                    } else if (valueObj instanceof Boolean) {
                        requestParams.Parameters.addProperty(property, (Boolean) valueObj);
                    } else if (valueObj instanceof BaseEntity) {
                        JsonObject addObj = new JsonObject();
                        ContentValues cv = ((BaseEntity) valueObj).getValues();
                        for (String key : cv.keySet()) {
                            addObj.addProperty(key, cv.get(key) == null ? null : String.valueOf(cv.get(key)));
                        }
                        requestParams.Parameters.add(property, addObj);
                    } else if (valueObj instanceof List) {
                        List<?> values = (List<?>) valueObj;
                        if (values.size() == 0) {
                            requestParams.Parameters.add(property, new JsonArray());
                        } else {
                            JsonArray jsonArray = new JsonArray();
                            for (Object value : values) {
                                if (!(value instanceof BaseEntity))
                                    throw new RuntimeException("不支持子项类型不是BaseEntity的列表");
                                JsonObject addObj = new JsonObject();
                                ContentValues cv = ((BaseEntity) value).getValues();
                                for (String key : cv.keySet()) {
                                    addObj.addProperty(key, cv.get(key) == null ? null : String.valueOf(cv.get(key)));
                                }
                                jsonArray.add(addObj);
                            }
                            requestParams.Parameters.add(property, jsonArray);
                        }
                    } else {
                        // Other types, for example a Java array, are rejected.
                        throw new RuntimeException("addRequestParams 不支持此 Value 类型" + valueObj.getClass().toString());
                    }
                }
                return this;
            }

            public String getActionName() {
                return mActionName;
            }

            public Builder<T> setActionName(String actionName) {
                mActionName = actionName;
                return this;
            }

            /**
             * The chosen address is cached in mApiUrl, and the dual-server choice depends on the
             * action name, so setActionName should be called before the first call.
             */
            public String getRequestUrl() {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(mApiUrl)) {
                    mApiUrl = VSfaApplication.getInstance().getLoginEntity().getApiUrl();
                    if(VSfaConfig.getLastLoginEntity().isEnabledDualServerMode() && WebApiManager.isTheApiActionNameInTheVsfaList(getActionName())){
                        mApiUrl = VSfaApplication.getInstance().getLoginEntity().getApiUrl2();
                    }
                }
                return mApiUrl + String.format("?type=Product&action=%s", mActionName);
            }

            /**
             * Blocks for the whole exchange. Once the parsed response has a clear error flag and
             * non-null Data, the before-post-execute listener runs on the calling thread and the
             * response is returned.
             */
            public <E extends T> E request(Class<E> tClass) throws Exception {
                String resultStr = null;
                try {
                    if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance())) {
                        throw new KnownException(TextUtils.getString(R.string.info_NoConnect));
                    }
                    // In dual-server mode the request moves to the second domain and carries the
                    // primary domain as OtherDomainID. This changes mRequestObj itself, so later
                    // calls on the same builder keep the swap.
                    if(VSfaConfig.getLastLoginEntity().isEnabledDualServerMode() && WebApiManager.isTheApiActionNameInTheVsfaList(getActionName())){
                        mRequestObj.DomainID = VSfaConfig.getLastLoginEntity().getDomainID2();
                        mRequestObj.OtherDomainID = VSfaConfig.getLastLoginEntity().getDomainID();
                    }
                    resultStr = NetUtils.postWithString(getRequestUrl(), JsonUtils.toJson(mRequestObj), false);
                    // A null parse result, an error flag or missing Data each log the exchange and
                    // end in KnownException; for an error flag the server's Message becomes the
                    // exception text.
                    E responseObj = JsonUtils.fromJson(resultStr, tClass);
                    if (responseObj == null) {
                        writeLogWhenHadException(resultStr);
                        throw new KnownException(TextUtils.getString(R.string.label_Net_error_info_message));
                    }
                    if (responseObj.isResultHadError()) {
                        writeLogWhenHadException(resultStr);
                        throw new KnownException(responseObj.Message);
                    }
                    if (null == responseObj.Data) {
                        writeLogWhenHadException(resultStr);
                        throw new KnownException("接口返回的Data字段==null!");
                    }
                    if(mOnRequestSuccessBeforePostExecuteListener != null){
                        mOnRequestSuccessBeforePostExecuteListener.onRequestSuccessBeforePostExecute(responseObj);
                    }
                    return responseObj;
                } catch (KnownException ex) {
                    throw ex;
                } catch (Exception ex) {
                    // For a known network exception the handler throws a RuntimeException whose
                    // cause is a KnownException with the title, so that case leaves here
                    // unchecked; the next throw is reached only if the handler returns normally.
                    if (NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                        @Override
                        public void onHandledKnownNetworkException(Exception ex, CharSequence title, CharSequence message) {
                            throw new RuntimeException(new KnownException(String.valueOf(title)));
                        }
                    }, ex)) {
                        throw new RuntimeException("理论上不会抛出此异常");
                    }
                    // Anything else, including exceptions from the before-post-execute listener,
                    // is logged with the raw reply and reported as a KnownException naming the
                    // action. The raw reply is null when the post itself failed.
                    writeLogWhenHadException(resultStr);
                    throw new KnownException(String.format("处理接口数据时发生未知异常\n\n接口名称:%s\n\n异常信息:%s", getActionName(), ex.getMessage()));
                }
            }
            public void requestAsync(Context context, final Class<? extends T> tClass) {
                requestAsyncWithDialog(context, tClass, false, null);
            }
            public void requestAsyncWithDialog(Context context, final Class<? extends T> tClass) {
                requestAsyncWithDialog(context, tClass, true, null);
            }
            public void requestAsyncWithDialog(Context context, final Class<? extends T> tClass, String customWaitingDialogMessage) {
                requestAsyncWithDialog(context, tClass, true, customWaitingDialogMessage);
            }
            /**
             * Runs request in the background and keeps its result or exception for onPostExecute.
             */
            private void requestAsyncWithDialog(final Context activity, final Class<? extends T> tClass, final boolean isNeedShowDialog, final String customWaitingDialogMessage) {
                new ParallelAsyncTask<Void, Void, Exception>() {
                    private T result;
                    private ProgressDialog mProgressDialog;
                    @Override
                    protected Exception doInBackground(Void[] params) {
                        try {
                            result = request(tClass);
                            return null;
                        } catch (Exception ex) {
                            return ex;
                        }
                    }
                    @Override
                    protected void onPreExecute() {
                        if (isNeedShowDialog) {
                            mProgressDialog = new ProgressDialog(activity);
                            mProgressDialog.setTitle(null);
                            mProgressDialog.setMessage(getWaitingDialogMessage());
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setOnCancelListener(null);
                            mProgressDialog.show();
                        }
                    }
                    // A custom message wins. Otherwise, an empty request or an action name
                    // containing get, list or detail in any case gives the requesting text; a name
                    // containing save gives the saving text; anything else gives the generic text.
                    // For example, SaveOrderList contains list, which is checked first, so it
                    // shows the requesting text.
                    private CharSequence getWaitingDialogMessage() {
                        if (customWaitingDialogMessage != null) {
                            return customWaitingDialogMessage;
                        }else if(
                                (
                                        mRequestObj instanceof RequestParams && (((RequestParams) mRequestObj).Parameters == null || ((RequestParams) mRequestObj).Parameters.size() == 0)
                                ) ||
                                        TextUtils.containsIgnoreCase(mActionName, "get") ||
                                        TextUtils.containsIgnoreCase(mActionName, "list") ||
                                        TextUtils.containsIgnoreCase(mActionName, "detail")
                                ){
                            return "请求中……";
                        }else if(TextUtils.containsIgnoreCase(mActionName, "save")){
                            return "保存中……";
                        }else{
                            return "操作中……";
                        }
                    }
                    // An exception goes only to the error listener. With no error listener set it
                    // is dropped, since result stays null and the success branch is skipped.
                    @Override
                    protected void onPostExecute(Exception ex) {
                        try {
                            if (ex != null && mOnRequestErrorListener != null) {
                                mOnRequestErrorListener.onRequestError(ex);
                                return;
                            }
                            if (result != null && mOnRequestSuccessListener != null) {
                                mOnRequestSuccessListener.onRequestSuccess(result);
                                return;
                            }
                        } catch (Exception ex2) {
                            // An exception thrown by a listener is logged and passed to the error
                            // listener, which may then receive an exception it threw itself; the
                            // dialog is closed in finally either way.
                            LogEx.e("AsyncGetInterface4", ex2);
                            if (mOnRequestErrorListener != null) {
                                mOnRequestErrorListener.onRequestError(ex2);
                            }
                        } finally {
                            if (isNeedShowDialog) {
                                if (mProgressDialog != null) {
                                    try {
                                        mProgressDialog.dismiss();
                                    } catch (Exception ex3) {
                                        ex3.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }.execute();
            }
            public Builder<T> setApiUrl(String apiUrl) {
                mApiUrl = apiUrl;
                return this;
            }
            public Builder<T> setRequestParams(AsyncGetInterface.RequestBaseParams requestParams) {
                mRequestObj = requestParams;
                return this;
            }

            /**
             * Logs the address, request body and raw reply; calling getRequestUrl here also fills
             * the cached address if it is still blank.
             */
            private void writeLogWhenHadException(String resultStr) {
                LogEx.w("NetUtils", "网络请求异常监测", "请求地址=", getRequestUrl());
                LogEx.w("NetUtils", "网络请求异常监测", "请求内容=", JsonUtils.toJson(mRequestObj));
                LogEx.w("NetUtils", "网络请求异常监测", "请求结果=", resultStr);
            }

            public Builder<T> setOnError(OnRequestErrorListener onRequestErrorListener) {
                mOnRequestErrorListener = onRequestErrorListener;
                return this;
            }
            /**
             * The listener is stored without a type argument, so it receives the parsed response
             * as whatever subclass request produced.
             */
            public Builder<T> setOnSuccess(OnRequestSuccessListener<? extends T> onRequestSuccessListener) {
                mOnRequestSuccessListener = onRequestSuccessListener;
                return this;
            }
            public Builder<T> setOnSuccessBeforePostExecute(OnRequestSuccessBeforePostExecuteListener<T> onRequestSuccessListener) {
                mOnRequestSuccessBeforePostExecuteListener = onRequestSuccessListener;
                return this;
            }
        }


        /**
         * Adds the parameters object to the shared base fields; the no-argument form leaves
         * Parameters null until addRequestParams creates it.
         */
        public static class RequestParams extends AsyncGetInterface.RequestBaseParams{
            public JsonObject Parameters;

            public RequestParams(JsonObject parameters) {
                Parameters = parameters;
            }

            public RequestParams() {
            }
        }
    }
    public static interface OnRequestErrorListener {
        public void onRequestError(Exception ex);
    }

    public static interface OnRequestSuccessListener<T> {
        public void onRequestSuccess(T responseObj);
    }

    /**
     * Called inside request before it returns, so in the async path it runs in the background
     * task, and exceptions it throws are handled like other failures in request.
     */
    public static interface OnRequestSuccessBeforePostExecuteListener<T> {
        public void onRequestSuccessBeforePostExecute(T responseObj) throws Exception;
    }
}
