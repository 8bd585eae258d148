/*
 * Sends SMS login requests from a background task. Both entry points check the network and then
 * run InnerAsyncTask, which takes the last login request, fills in the phone number and, when
 * verifying, the code. It posts the request as JSON to the SMS endpoint and treats status code 0
 * as success. A non-cancelable progress dialog covers the call, and on success the optional
 * callback runs on the UI side.
 */
package net.fentalio.vsfa.v010v.login;

import android.app.ProgressDialog;
import android.content.Context;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class WebApiSMS {
    private static final String TAG = "WebApiSMS";

    /**
     * Passes a null code and callback, so the request carries only the phone number, and nothing
     * runs after success.
     */
    public static void requestSendSMS(final Context context, String phoneNumber) {
        if (!NetUtils.checkNetworkIsAvailable(context)) {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return;
        }
        try {
            InnerAsyncTask asyncTack = new InnerAsyncTask(context, phoneNumber, null, null);
            asyncTack.execute();
        } catch (Exception e) {
            LogEx.e(TAG, "requestSendSMS", e);
            MessageUtils.showErrorMessageBox(context, e.getMessage(), e.toString(), false);
        }
    }

    /**
     * The callback runs only when the server returns status code 0.
     */
    public static void verifySMSCode(Context context, String phoneNumber, String smsVerificationCode, Runnable onSuccessCallback) {
        if (!NetUtils.checkNetworkIsAvailable(context)) {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return;
        }
        try {
            InnerAsyncTask asyncTack = new InnerAsyncTask(context, phoneNumber, smsVerificationCode, onSuccessCallback);
            asyncTack.execute();
        } catch (Exception e) {
            LogEx.e(TAG, "requestVerifySMSCode", e);
            MessageUtils.showErrorMessageBox(context, e.getMessage(), e.toString(), false);
        }
    }

    /**
     * Any failure, whether a non-zero status or an exception, ends by returning false after
     * showing a toast.
     */
    public static class InnerAsyncTask extends ParallelAsyncTask<Void, CharSequence, Boolean> implements NetUtils.OnHandledKnownNetworkExceptionHanlder {
        private final String mPhoneNo;
        private final String mSMSCode;
        private final Runnable mOnSuccessCallback;
        private final Context mContext;
        private ProgressDialog mProgressDialog;

        public InnerAsyncTask(Context context, String phoneNo, String smsCode, Runnable onSuccessCallback) {
            mContext = context;
            mPhoneNo = phoneNo;
            mSMSCode = smsCode;
            mOnSuccessCallback = onSuccessCallback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                final LoginActivity.RequestObj request = VSfaConfig.getLastLoginRequestInfo();
                // Blank or whitespace-only values are sent as null rather than as empty strings.
                request.PhoneNumber = TextUtils.isEmptyOrOnlyWhiteSpace(mPhoneNo) ? null : mPhoneNo;
                request.SMSVerificationCode = TextUtils.isEmptyOrOnlyWhiteSpace(mSMSCode) ? null : mSMSCode;
                LoginEntity response = NetUtils.postWithObjByJson(VSfaConfig.getServerConfig().getFullURLString("/API/Api/SMS.ashx"), request, LoginEntity.class, false);
                // Any non-zero status shows the server's message as a toast and falls through to
                // return false.
                if(response.getStatusCode()==0) return true;
                LogEx.d(TAG, "StatusCode=", response.getStatusCode(), "Message=", response.getMessage());
                ToastEx.makeTextAndShowLong(response.getMessage());
            } catch (IllegalStateException illegalStateException) {
                onHandledKnownNetworkException(illegalStateException,TextUtils.getString(R.string.info_NoConnect), TextUtils.getString(R.string.info_NoConnectTip));
            } catch (Exception ex) {
                // Exceptions that NetUtils does not recognise still produce a toast with a generic
                // title.
                if (!NetUtils.handleAllKnownException(this, ex)) {
                    onHandledKnownNetworkException(ex,TextUtils.getString(R.string.info_UnKnownCancelError), LogHelper.getDebugString(ex));
                }
            }
            return false;
        }


        @Override
        public void onHandledKnownNetworkException(Exception ex, CharSequence title, CharSequence info) {
            // Only the title is shown; info is not used.
            ToastEx.makeTextAndShowLong(title);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // The dialog is created in onPreExecute, which runs before this.
            mProgressDialog.dismiss();
            if (isSuccess) {
                if(mOnSuccessCallback!=null){
                    mOnSuccessCallback.run();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle(null);
            mProgressDialog.setMessage("正在操作中……");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();
        }

    }
}
