/*
 * Checks the server for a newer app version and drives the upgrade prompt. onPreExecute may show a
 * spinner, doInBackground posts the request entity as JSON to the upgrade URL and keeps the parsed
 * reply in mResultObj, and onPostExecute closes the spinner and branches on the reply's status
 * code. Codes 0 and 1 open a dialog whose buttons call back into onClick, which downloads the APK
 * or, for a forced upgrade, clears the offline login config and restarts the app. Request errors
 * reach the UI thread through publishProgress and onProgressUpdate, and only when isShowDialog is
 * set.
 */
package net.fentalio.vsfa.v020v.sync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.downloader.DownloadUtils;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.Cleaner;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class SyncCheckVersionAsyncTask extends ParallelAsyncTask<Void, CharSequence, Void> implements NetUtils.OnHandledKnownNetworkExceptionHanlder, DialogInterface.OnClickListener
{
    private final Context mContext;
    private final CheckVersionRequestEntity mRequestObj;
    /**
     * Holds the reply, parsed into the same entity type as the request; it stays null when the
     * post throws, and onPostExecute then returns without showing anything.
     */
    private       CheckVersionRequestEntity mResultObj;
    private ProgressDialog waitingProgress = null;
    /**
     * Set in onPostExecute before the dialog is shown and read later in onClick, so the button
     * handler knows whether declining is allowed.
     */
    private boolean isForceUpgrade = false;
    /**
     * When false the check is silent: no spinner, no error dialogs and no toasts for codes 2 to 7,
     * but the update dialog for codes 0 and 1 still appears.
     */
    private boolean isShowDialog = false;


    public SyncCheckVersionAsyncTask(CheckVersionRequestEntity versionRequestEntity, Context context, boolean isShow) {
        mRequestObj = versionRequestEntity;
        mContext = context;
        isShowDialog = isShow;
    }

    @Override
    protected Void doInBackground(Void... Void) {

        try {
            // Runs off the UI thread; every exception is caught here, so the task always reaches
            // onPostExecute, with mResultObj null after a failure.
            mResultObj = NetUtils.postWithObjByJson(VSfaConfig.getServerConfig().getUpgradeURl().toString(), mRequestObj, CheckVersionRequestEntity.class,false);


        }catch (Exception ex){
            // If handleAllKnownException returns false, the exception is reported through this
            // class's own handler, with a generic title and the exception's debug string as the
            // body.
            if(!NetUtils.handleAllKnownException(this, ex)) {
                onHandledKnownNetworkException(ex, mContext.getString(R.string.info_unknownAbnormal), LogHelper.getDebugString(ex));
            }
        }
        return null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which){

            case DialogInterface.BUTTON_NEGATIVE:
                // An optional upgrade just closes the dialog; declining a forced upgrade shows a
                // toast, clears the offline login config and restarts the whole app.
                if(isForceUpgrade){
                    ToastEx.show(R.string.info_FoundNewVersionForceUpgradeLater);
                    Cleaner.cleanOfflineLoginConfig();
                    VSfaApplication.restartWholeApp(mContext);//重启
                }
                break;

            case DialogInterface.BUTTON_POSITIVE:
                // mResultObj is non-null here, because the dialog that calls back is only built
                // after onPostExecute's null check.
                DownloadUtils.startDownloadApkAndIntall(mContext,mResultObj.getDownloadURL());
                break;
        }

    }

    @Override
    public void onHandledKnownNetworkException(Exception ex, CharSequence infoForTitle, CharSequence infoForMainText) {
        // Called from doInBackground; the two values make onProgressUpdate show a message box
        // titled with infoForTitle.
        if(isShowDialog)publishProgress(infoForTitle,infoForMainText);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Closed before the null check, so the spinner also goes away when the request failed.
        if(waitingProgress!=null)
        waitingProgress.dismiss();
        if (mResultObj==null)return;
        switch (mResultObj.getStatusCode()) {
            case 0:
            case 1://0:非强制升级；1：强制升级
                // Codes 0 and 1 share one dialog; only code 1 marks the upgrade as forced.
                if(mResultObj.getStatusCode() == 1){
                    isForceUpgrade = true;
                }
                // The dialog cannot be cancelled, so it only closes through one of its two
                // buttons, both handled in onClick.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.info_available_update)
                        .setCancelable(false)
                        .setNegativeButton(R.string.label_FoundNewVersionUpgradeLater, this)
                        .setPositiveButton(R.string.label_FoundNewVersionUpgradeNow , this)
                        .create().show();
                break;
            // Codes 2 to 7 only show a short toast, and only when isShowDialog is set; any other
            // code is ignored.
            case 2:if(isShowDialog)ToastEx.makeTextAndShowShort(R.string.info_NoFoundNewVersion);break;//2:已经是最新的版本号
            case 3:if(isShowDialog)ToastEx.makeTextAndShowShort(R.string.info_DomainDoesNotExistCannotUpgrade);break;//3:域名不存在
            case 4:if(isShowDialog)ToastEx.makeTextAndShowShort(R.string.info_AccountDoesNotExistCannotUpgrade);break;//4:账号不存在
            case 5:if(isShowDialog)ToastEx.makeTextAndShowShort(R.string.info_AccountLockedCannotUpgrade);break;//5:账号锁定
            case 6:if(isShowDialog)ToastEx.makeTextAndShowShort(R.string.info_AccountCannotUpgradeIsNotAvailable);break;//6:账号不可用
            case 7:if(isShowDialog)ToastEx.makeTextAndShowShort(mResultObj.getMessage());break;//7:服务器返回其他错误信息Message
            default:break;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The spinner is indeterminate and cannot be cancelled by the user; it stays until
        // onPostExecute dismisses it.
        if(isShowDialog)
        waitingProgress = ProgressDialog.show(mContext, "", mContext.getString(R.string.info_checkversion), true, false);
    }

    @Override
    protected void onProgressUpdate(CharSequence... values) {
        // The number of values picks the display: one gives a long toast, two give a message box
        // with values[0] as its title, and any other count throws.
        switch (values.length)
        {
            case 1:ToastEx.showLong(values[0]);break;
            case 2:MessageUtils.showOkMessageBox(mContext,values[0],values[1]);break;
            default:throw new RuntimeException("LoginActivity.onProgressUpdate.values传递了" + values.length + "个值！");
        }
    }

    /**
     * Serves both as the posted JSON body and as the type the reply is parsed into, so it carries
     * the request fields as well as downloadURL, message and statusCode, which onPostExecute and
     * onClick read back.
     */
    public static class CheckVersionRequestEntity{

        private String DomainID;
        private String AccountID;
        private String Platform         = "01";
        private String AppVersionCode ;
        private String appVersion ; //CLIENT客户端版本号，自由格式字符串
        private String downloadURL;
        private String message;
        private int statusCode;

        public String getAccountID() {
            return AccountID;
        }

        public void setAccountID(String accountID) {
            AccountID = accountID;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getAppVersionCode() {
            return AppVersionCode;
        }

        public void setAppVersionCode(String appVersionCode) {
            AppVersionCode = appVersionCode;
        }

        public String getDomainID() {
            return DomainID;
        }

        public void setDomainID(String domainID) {
            DomainID = domainID;
        }



        public String getDownloadURL() {
            return downloadURL;
        }

        public void setDownloadURL(String downloadURL) {
            this.downloadURL = downloadURL;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getPlatform() {
            return Platform;
        }

        public void setPlatform(String platform) {
            Platform = platform;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
    }

}
