/*
 * Performs one login request off the UI thread and turns the server's status code into UI feedback
 * or stored session data. doInBackground posts the RequestObj as JSON, syncs the inner clock from
 * the server time and dispatches on the status code. It never touches views directly: every
 * message goes through publishProgress, and onProgressUpdate picks a toast, message box or upgrade
 * dialog by how many values arrive. Success stores the returned entity, credentials and FTP
 * settings, and onPostExecute reports to the LoginAsyncInterface, which must be set before
 * execute. The upgrade dialog's buttons come back to onClick, which can finish the login itself.
 */
package net.fentalio.vsfa.v010v.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.List;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.downloader.DownloadUtils;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.Cleaner;
import net.fentalio.vsfa.v001v.common.FtpConfig;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v030v.main.ChangePasswordActivity;

/**
 * 异步执行登录
 */
public class LoginAsyncTask extends AsyncTask<Void, CharSequence, Boolean> implements NetUtils.OnHandledKnownNetworkExceptionHanlder, DialogInterface.OnClickListener {
    private final static String TAG = LoginAsyncTask.class.getSimpleName();
    private final Context mContext;
    private final RequestObj mRequestObj;
    private final String mURL;
    /**
     * When true, a login under a different account than the last stored user name resets the app
     * before the new session is saved.
     */
    private final boolean mAllowDelete;
    private ProgressDialog mProgressDialog;
    /**
     * Written by doInBackground and read again on the UI thread by loginSuccessed (from onClick)
     * and by the log line in isReallyLoginSuccess.
     */
    private LoginEntity returnObj;
    private LoginAsyncInterface mLoginAsyncInterface;
    /**
     * Set by showUpgradeBox on the worker thread, together with downloadURL, and read by onClick
     * once the upgrade dialog is tapped.
     */
    private boolean isForceUpgrade = false;
    private String downloadURL;
    /**
     * Must be set before execute; when false mProgressDialog stays null, so every dismiss below is
     * guarded by this flag.
     */
    private boolean isShowDialog = true;
    /**
     * When false, both upgrade status codes end the login with a toast and a false result instead
     * of showing the upgrade dialog.
     */
    private boolean mIsNeedUpgrad = true;


    /**
     * Receives true only when the stored login data passes isReallyLoginSuccess, false on failure,
     * and null after the account-unenabled wipe.
     */
    public interface LoginAsyncInterface {
        void loginResult(Boolean result);
    }

    /**
     * Values compared against the status code in doInBackground; any code not listed here falls
     * into the default branch, which shows the raw code.
     */
    public static final class LoginStatusCode {
        public static final int AllOk = 0;
        public static final int DomainCodeError = 1;
        public static final int AccountNameOrPswError = 2;
        public static final int Locked = 3;
        public static final int PhoneVerificationFailed = 4;
        public static final int SIMVerificationFailed = 5;
        public static final int OptionalUpgrade = 6;
        public static final int ForceUpgrade = 7;
        public static final int ServerError = 8;
        public static final int AccountUnenabled = 9;
        public static final int ChangePassword = 10;
        public static final int NotAPPAccount = 11;
        public static final int DomainUnEnabled = 12;
        public static final int IsSingleSignOn = 13;
    }

    /**
     * Sent whole as the login post body; only AccountName and Password are read again here, to
     * store the session user and credentials. Platform defaults to "01".
     */
    public static final class RequestObj {
        String AccountName;
        String Password;
        String PhoneNumber;
        String IMEI;
        String DomainCode;
        String IMSI;
        String LNG;
        String LAT;
        String Accuracy;
        String Location;
        String PhoneModel;
        String AppVersionCode;
        String AppVersionName;
        String PhoneSystemVersion;
        String Platform = "01";
    }

    public LoginAsyncTask(Context context, String url, RequestObj requestObj, boolean allowDelete) {
        mContext = context;
        mURL = url;
        mRequestObj = requestObj;
        mAllowDelete = allowDelete;
    }

    /**
     * 将查到的第一个同步任务手动置为成功
     */
    public static void checkAllTaskValidity() {
        // Only element 0 of the query result is rewritten, with status "2", the inner clock's
        // current time and a fixed message, then saved; an empty result leaves the store
        // unchanged.
        SyncTaskInfoDAO syncTaskInfoDAO = new SyncTaskInfoDAO();
        List<SyncTaskInfo> allSyncTaskList = syncTaskInfoDAO.getTaskList(R.string.sql_check_data_all_sync_task);
        if (allSyncTaskList.isEmpty()) {
            return;
        }
        SyncTaskInfo syncTaskInfo = allSyncTaskList.get(0);
        syncTaskInfo.setStatus("2");
        syncTaskInfo.setf_last_update_time(VSfaInnerClock.getPATTERN_YMDHMS());
        syncTaskInfo.setf_response_message("该任务手动置为成功，因为该任务已经隔天失去有效性。");
        syncTaskInfoDAO.saveOrUpdate(syncTaskInfo);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // A network failure throws here, skips the switch and lands in one of the catch
            // blocks, which show a message box and end with false.
            returnObj = NetUtils.postWithObjByJson(mURL, mRequestObj, LoginEntity.class, false);
            // The server time is applied first so later clock checks such as isReallyLoginSuccess
            // compare against it; a blank value leaves the clock untouched.
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(returnObj.getServerDateTime())) {
                VSfaInnerClock.setCurrentDateTime(returnObj.getServerDateTime());
            }
            LogEx.i(TAG, "LoginOnline-StatusCode", returnObj.getStatusCode());
            // Only AllOk returns true; most other codes queue a message and fall through to the
            // final return false.
            switch (returnObj.getStatusCode()) {
                case LoginStatusCode.AllOk: //全部正确，直接登录
                    // If storing the session throws, the generic catch below reports it and the
                    // result becomes false.
                    loginSuccessed();
                    return true;
                case LoginStatusCode.DomainCodeError:
                    showToast(TextUtils.getString(R.string.info_DomainCodeError));
                    break;
                case LoginStatusCode.AccountNameOrPswError:
                    showToast(TextUtils.getString(R.string.info_AccountNameOrPswError));
                    break;
                case LoginStatusCode.Locked:
                    showToast(TextUtils.getString(R.string.info_Locked));
                    break;
                case LoginStatusCode.PhoneVerificationFailed:
                    showToast(returnObj.getMessage());
                    break;
                case LoginStatusCode.SIMVerificationFailed:
                    showToast(TextUtils.getString(R.string.info_SIMVerificationFailed));
                    break;
                case LoginStatusCode.OptionalUpgrade://发现新版本（可选升级）
                    // With the check enabled the task still returns false, so the listener first
                    // gets false and may later get true from onClick's negative button.
                    if (mIsNeedUpgrad) {
                        showUpgradeBox(returnObj.getAppVersion(), returnObj.getMessage(), returnObj.downloadURL, false);
                    } else {
                        showToast(TextUtils.getString(R.string.info_FoundNewVersionNeedLoginAgain));//不检查升级时直接提示，而不升级
                        return false;
                    }
                    break;
                case LoginStatusCode.ForceUpgrade://强制升级
                    if (mIsNeedUpgrad) {
                        showUpgradeBox(returnObj.getAppVersion(), returnObj.getMessage(), returnObj.downloadURL, true);
                    } else {
                        showToast(TextUtils.getString(R.string.info_FoundNewVersionNeedLoginAgain));//不检查升级时直接提示，而不升级
                        return false;
                    }
                    break;
                case LoginStatusCode.ServerError:
                    showMessageBox(TextUtils.getString(R.string.info_LoginServerError), returnObj.getMessage());
                    break;
                case LoginStatusCode.AccountUnenabled:
                    // The server address, port and company code are read before the wipe and
                    // written back after it, so the device still points at the same server once
                    // files and shared preferences are cleared.
                    ServerConfig serverConfig = new ServerConfig(mContext);
                    String serverIP = serverConfig.getServerHostIP();
                    int serverPort = serverConfig.getServerHostPort();
                    String dominCode = serverConfig.getCompanyCode();
                    Cleaner.deleteSdCardDataDir();
                    Cleaner.deletePackageFile(mContext);
                    VSfaConfig.clearSharedPreferences();
                    serverConfig.setServerHostIP(serverIP);
                    serverConfig.setCompanyCode(dominCode);
                    serverConfig.setServerHostPort(serverPort);
                    LogEx.w(TAG, "AccountUnenabled.DeleteAllData");
                    return null;//不执行任何后续操作，直接返回
                case LoginStatusCode.ChangePassword:
                    // Opens the change-password screen for this account, yet the task still ends
                    // with false.
                    ChangePasswordActivity.start(mRequestObj.AccountName);
                    break;
                case LoginStatusCode.NotAPPAccount:
                    showToast(TextUtils.getString(R.string.info_NotAPPAccountError));
                    break;
                case LoginStatusCode.DomainUnEnabled:
                    showToast(TextUtils.getString(R.string.info_DomainUnEnabled));
                    break;
                case LoginStatusCode.IsSingleSignOn:
                    showMessageBox(null,returnObj.getMessage());
                    break;
                default:
                    // For example, status 42 with message "x" shows "状态码：42" and "字符串：x" on two
                    // lines.
                    showMessageBox(TextUtils.getString(R.string.info_LoginServerError), String.format("状态码：%1$s\n字符串：%2$s", returnObj.getStatusCode(), returnObj.getMessage()));
                    break;
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the request is reported as having no connection.
            onHandledKnownNetworkException(e, TextUtils.getString(R.string.info_NoConnect), TextUtils.getString(R.string.info_NoConnectTip));
        } catch (Exception e) {
            // The known-exception handler gets this object and may call
            // onHandledKnownNetworkException itself; only when it returns false is the generic
            // error with debug details shown.
            if (!NetUtils.handleAllKnownException(this, e)) {
                onHandledKnownNetworkException(e, TextUtils.getString(R.string.info_UnKnownLoginError), LogHelper.getDebugString(e));
            }
        }
        return false;
    }

    /**
     * 判断登录状态是不是真的成功了
     */
    private boolean isReallyLoginSuccess() {
        // Checks the entity saved by loginSuccessed; missing account, person or domain IDs, or a
        // local clock flagged as differing from the server, make it false and show a warning.
        LoginEntity loginEntity = VSfaConfig.getLastLoginEntity();
        if (loginEntity == null
                || TextUtils.isEmptyOrOnlyWhiteSpace(loginEntity.accountID)
                || TextUtils.isEmptyOrOnlyWhiteSpace(loginEntity.personID)
                || TextUtils.isEmptyOrOnlyWhiteSpace(loginEntity.domainID)) {
            LogEx.e("服务器返回的登录信息异常", returnObj);
            ToastEx.makeTextAndShowLong("服务器返回的登录信息异常");
            return false;
        }
        if (InnerClock.isLocalDateTimeVsServerHadDiff()) {
            LogEx.i(TAG, "checkLoginSessionIsTimeOut: InnerClock.isInvalid=true");
            InnerClock.showLocalDateTimeVsServerIsDiffWarningDialog(mContext);
            return false;
        } else {
            return true;
        }
    }

    private void loginSuccessed() throws Exception {
        // The reset runs only when a previous user name exists, differs from the new one and
        // deletion is allowed, and it runs before any new session value is written below.
        if (!TextUtils.isEmpty(VSfaConfig.getLastUserName()) && !VSfaConfig.getLastUserName().equals(mRequestObj.AccountName)) {
            if (mAllowDelete) {
                Cleaner.resetAndInitApp(mContext);
            }
        }
        VSfaConfig.setLastLoginEntity(returnObj);                  //服务器返回的整个对象都保存下来
        VSfaConfig.setLastUserName(mRequestObj.AccountName);       //当前登录用户
        VSfaConfig.setLastUserPassword(mRequestObj.Password);      //当前登录用户密码
        FtpConfig.setFtpIP(returnObj.getFtpIP());                  //FTP服务器地址
        FtpConfig.setFtpPort(returnObj.getFtpPort());              //FTP服务器端口
        FtpConfig.setFtpUserName(returnObj.getFtpUserName());      //FTP服务器用户名
        FtpConfig.setFtpUserPwd(returnObj.getFtpPassword());       //FTP服务器用户密码
    }

    /**
     * Static, so the ten-second window is shared by every instance; -1 means no earlier tap in
     * this process.
     */
    private static long mLastOpenBrowserAppTime = -1;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Example: previous tap at 100000 ms and this one at 104000 ms gives 4000, not
                // above 10000, so the browser path runs; a tap at 120000 ms gives 16000 and shows
                // the selection dialog.
                if ((SystemClock.elapsedRealtime() - mLastOpenBrowserAppTime) > (10 * 1000)) {
                    DownloadUtils.showDownloadMothodSelectionDialog(mContext, downloadURL);
                } else {
                    Utils.openBySystemBrowserApp(String.format("javascript:void(function(){window.open('%s');})();", downloadURL));
                }
                // Recorded after either path, so each tap restarts the window.
                mLastOpenBrowserAppTime = SystemClock.elapsedRealtime();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                //直接重启应用程序
                VSfaApplication.restartWholeApp(mContext);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // A forced upgrade cannot be postponed into a login: the dialog is not cancelable
                // and "later" only shows a toast.
                if (isForceUpgrade) {
                    ToastEx.show(R.string.info_FoundNewVersionForceUpgradeLater);
                } else {
                    try {
                        // Completes the optional-upgrade login from the saved returnObj, then
                        // calls onPostExecute(true) directly on the UI thread, which re-validates,
                        // notifies the listener and dismisses the progress dialog.
                        loginSuccessed();
                    } catch (Exception e) {
                        ToastEx.makeTextAndShowShort("登录出现未知异常");
                        LogEx.e("可选升级登录失败", e);
                        // mProgressDialog is null when no dialog was shown, so dismiss is reached
                        // only when one exists.
                        if (!isShowDialog) {
                            break;
                        }
                        mProgressDialog.dismiss();
                        break;
                    }
                    onPostExecute(true);
                }
                break;
        }
    }

    @Override
    public void onHandledKnownNetworkException(Exception exception, CharSequence title, CharSequence message) {
        // Called from doInBackground and from the known-exception handler; publishProgress carries
        // the title and message to the UI thread as a two-value message box.
        showMessageBox(title, message);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            // A true result is checked again against the stored data; false and null go to the
            // listener unchanged.
            if (result != null && result) {
                mLoginAsyncInterface.loginResult(isReallyLoginSuccess());
            } else {
                mLoginAsyncInterface.loginResult(result);
            }
            if (!isShowDialog) {
                return;
            }
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            LogEx.w(getClass().getSimpleName(), e);
        }
    }

    @Override
    protected void onPreExecute() {
        if (!isShowDialog) {
            return;
        }
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(mContext.getString(R.string.info_Logining));
        // Not cancelable, with no cancel listener, so it stays up until onPostExecute or the
        // failure path in onClick dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(null);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(CharSequence... values) {
        // The number of values selects the UI: one from showToast, two from showMessageBox, three
        // or four from showUpgradeBox, where four marks a forced upgrade; any other count throws.
        switch (values.length) {
            case 1:
                ToastEx.showLong(values[0]);
                break;
            case 2:
                MessageUtils.showOkMessageBox(mContext, values[0], values[1]);
                break;
            case 3:
            case 4:
                //升级提醒
                new AlertDialog.Builder(mContext)
                        .setTitle(values[0])                //标题
                        .setCancelable(false)               //禁止取消
                        .setMessage(values[1])              //消息
                        .setNegativeButton(R.string.label_FoundNewVersionUpgradeLater, this)//稍后升级
                        .setPositiveButton(R.string.label_FoundNewVersionUpgradeNow, this)  //立即更新
                        .create().show();
                break;
            default:
                throw new RuntimeException("LoginActivity.onProgressUpdate.values传递了" + values.length + "个值！");
        }
    }

    /**
     * Must be called before execute to affect how upgrade codes are handled.
     */
    public void setCheckUpgrad(boolean mIsNeedUpgrad) {
        this.mIsNeedUpgrad = mIsNeedUpgrad;
    }

    /**
     * 设置是否显示对话框
     *
     * @param show false为不显示，true为显示
     */
    public void setIsShowProgressDialog(boolean show) {
        isShowDialog = show;
    }

    public void setLoginAsyncInterface(LoginAsyncInterface mLoginAsyncInterface) {
        this.mLoginAsyncInterface = mLoginAsyncInterface;
    }

    private void showMessageBox(CharSequence title, CharSequence message) {
        // The two-value form that onProgressUpdate turns into a message box; the title may be
        // null.
        publishProgress(title, message);
    }

    private void showToast(CharSequence message) {
        // The single-value form that onProgressUpdate shows as a long toast.
        publishProgress(message);
    }

    private void showUpgradeBox(String version, String versionNote, String downloadURL, boolean isForceUpgrade) {
        // Both fields are kept for onClick, which runs after this worker-thread call once the
        // dialog is tapped.
        this.isForceUpgrade = isForceUpgrade;
        this.downloadURL = downloadURL;
        String title = isForceUpgrade ? TextUtils.getString(R.string.info_FoundNewVersionTitleForceUpgrade) : TextUtils.getString(R.string.info_FoundNewVersionTitle);
        String message;
        // The message is the version line alone, or that line followed by the note line when the
        // note is not blank.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(versionNote)) {
            message = TextUtils.getString(R.string.info_FoundNewVersionVersionCode, version);
        } else {
            message = TextUtils.getString(R.string.info_FoundNewVersionVersionCode, version) + TextUtils.getString(R.string.info_FoundNewVersionVersionNote, versionNote);
        }
        if (isForceUpgrade) {
            // The extra fourth value only changes the count that onProgressUpdate sees; both
            // counts build the same dialog.
            publishProgress(title, message, downloadURL, "ForceUpgrade");
        } else {
            publishProgress(title, message, downloadURL);
        }
    }
}
