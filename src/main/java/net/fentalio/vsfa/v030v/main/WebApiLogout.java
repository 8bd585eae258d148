package net.fentalio.vsfa.v030v.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v010v.login.LoginActivity;
import net.fentalio.vsfa.v010v.login.LoginEntity;

/**
 * Logging out: posts the last login request to the server's Cancel.ashx, marks that no sync has
 * run since the logout, forgets the saved password and restarts the app at the login screen.
 */
public class WebApiLogout {
    private static final String TAG = "WebApiLogout";

    /** Asked by the user (More tab, H5 page): confirms first, then logs out. */
    public static void logoutByUser(final Context context) {
        MessageUtils.showQuestionMessageBox(context, R.string.info_ensure_exit, R.string.label_cancel, null, R.string.label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executGetCancel(context);
            }
        });
    }

    public static void executGetCancel(Context context) {
        if (!NetUtils.checkNetworkIsAvailable(context)) {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return;
        }
        new InnerAsyncTask(context).execute();
    }

    private static class InnerAsyncTask extends ParallelAsyncTask<Void, CharSequence, Boolean> implements NetUtils.OnHandledKnownNetworkExceptionHanlder {
        private final Context mContext;
        private ProgressDialog mProgressDialog;

        InnerAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("正在注销……");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                final LoginActivity.RequestObj request = VSfaConfig.getLastLoginRequestInfo();
                LoginEntity response = NetUtils.postWithObjByJson(VSfaConfig.getServerConfig().getCancelConnectURL().toString(), request, LoginEntity.class, false);
                if (response.getStatusCode() == 0) return true;
                LogEx.d(TAG, "StatusCode=", response.getStatusCode(), "Message=", response.getMessage());
                ToastEx.makeTextAndShowLong(response.getMessage());
            } catch (IllegalStateException illegalStateException) {
                onHandledKnownNetworkException(illegalStateException, TextUtils.getString(R.string.info_NoConnect), TextUtils.getString(R.string.info_NoConnectTip));
            } catch (Exception ex) {
                if (!NetUtils.handleAllKnownException(this, ex)) {
                    onHandledKnownNetworkException(ex, TextUtils.getString(R.string.info_UnKnownCancelError), LogHelper.getDebugString(ex));
                }
            }
            return false;
        }

        @Override
        public void onHandledKnownNetworkException(Exception ex, CharSequence title, CharSequence info) {
            ToastEx.makeTextAndShowLong(title);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressDialog.dismiss();
            if (isSuccess) {
                VSfaConfig.setIsHadSyncSuccessAfterLogout(false);
                VSfaConfig.setLastUserPassword("");
                BaseApplication.restartWholeApp(mContext);
            }
        }
    }
}
