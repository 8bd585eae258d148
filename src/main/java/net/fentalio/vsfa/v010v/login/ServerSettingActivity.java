/*
 * Lets the user edit, check, test and save the server host, port and company code. Saving and
 * testing both start with checkIsHadError, so each acts only on input that passes the same checks.
 * Saving does nothing if the values equal the stored config. If they differ and unuploaded tasks
 * or local accounts exist, it asks for confirmation first, then writes the config and resets and
 * restarts the app. Testing runs CheckTestCennectionAsyncTask, which posts the company code to a
 * URL built from the unsaved fields, may download a company logo to external storage, and reports
 * through a progress dialog, toast or message box.
 */
package net.fentalio.vsfa.v010v.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLEncoder;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.QuietlyCloseUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.CleanableEditText;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.Cleaner;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v030v.main.DiagnosisActivity;

public class ServerSettingActivity extends VSfaBaseActivity implements View.OnClickListener, View.OnKeyListener {
    private static final String TAG = "ServerSettingActivity";
    private CleanableEditText edtHostIP;
    private CleanableEditText edtHostPort;
    private CleanableEditText edtCompanyCode;

    /**
     * 判断手动配置的服务IP、端口等是否出错，如server,port为空，端口号范围是1-65535
     *
     * @param strHostIP      服务IP
     * @param strHostPort    服务端口号
     * @param strCompanyCode 公司域名码
     * @return true：错误; false：正确
     */
    private boolean checkIsHadError(String strHostIP, String strHostPort, String strCompanyCode) {
        // Host and port are checked before the company code and each check returns at once, so a
        // single call shows at most one toast.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(strHostIP) || TextUtils.isEmptyOrOnlyWhiteSpace(strHostPort)) {
            ToastEx.show(R.string.info_ServicesConfigIsEmpty);
            return true;
        }

        if (TextUtils.isEmptyOrOnlyWhiteSpace(strCompanyCode)) {
            ToastEx.show(R.string.info_ServicesCode);
            return true;
        }
        // A port that gives the fallback 0 falls outside 1..65535 and is rejected by the range
        // check; "8080" passes, "70000" does not.
        int port = Utils.obj2int(strHostPort, 0);
        if (port < 1 || port > 65535) {
            ToastEx.show(R.string.info_ServicesErrorPort);
            return true;
        }
        // The URI is built only to test the host: if the constructor throws, the host is reported
        // as badly formed.
        try {
            URI uri = new URI("http", null, strHostIP, port, null, null, null);
        } catch (Exception e) {
            ToastEx.show(R.string.info_ServicesConfigIsError);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReset:
                reset();
                break;
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnDiagnosis:
                startActivity(new Intent(this, DiagnosisActivity.class));
                break;
            case R.id.btnRight:
                // Values are trimmed before validation and saving, so stored values carry no
                // surrounding spaces.
                String strHostIP = edtHostIP.getText().toString().trim();
                String strHostPort = edtHostPort.getText().toString().trim();
                String strCompanyCode = edtCompanyCode.getText().toString().trim();

                if (!checkIsHadError(strHostIP, strHostPort, strCompanyCode)) {
                    save(strHostIP, strHostPort, strCompanyCode);
                }
                break;
            case R.id.btnTest:
                testConnect();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_setting);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnTest).setOnClickListener(this);
        findViewById(R.id.btnDiagnosis).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.title_serverSetting);

        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_save);
        btnRight.setOnClickListener(this);
        edtHostIP = (CleanableEditText) findViewById(R.id.edtHostIP);
        edtHostIP.setText(VSfaConfig.getServerConfig().getServerHostIP());
        edtHostIP.setOnKeyListener(this);
        edtHostPort = (CleanableEditText) findViewById(R.id.edtHostPort);
        edtHostPort.setText(String.valueOf(VSfaConfig.getServerConfig().getServerHostPort()));
        edtHostPort.setOnKeyListener(this);
        // In this build variant the port field starts disabled.
        if(BuildConfig.IS_DEV_FOR_LH) {
            edtHostPort.setEnabled(false);
            // 长按重置按钮3次后才允许修改端口
            findViewById(R.id.btnReset).setOnLongClickListener(new View.OnLongClickListener() {
                // The counter lives in the listener object, so it keeps counting for the life of
                // this activity; the third long press enables the port and later presses keep it
                // enabled.
                int ClickedCount = 0;
                @Override
                public boolean onLongClick(View v) {
                    if (++ClickedCount >= 3) {
                        edtHostPort.setEnabled(true);
                    }
                    // Returning true marks the long press as consumed.
                    return true;
                }
            });
        }
        edtCompanyCode = (CleanableEditText) findViewById(R.id.edtCompanyCode);
        edtCompanyCode.setText(VSfaConfig.getServerConfig().getCompanyCode());
        edtCompanyCode.setOnKeyListener(this);

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Runs on every key event of the three fields: an empty field gets the "must add" error,
        // and returning false lets the key still reach the field.
        final String errorText=getString(R.string.info_must_add);
        EditText edit = (EditText) view;
        String text = edit.getText().toString();
        if (text != null && text.length() <= 0) {
            edit.setError(errorText);
            return false;
        }
        if (view.getId() == R.id.edtCompanyCode) {
            // Both key-down and key-up reach this listener, so filtering on ACTION_UP makes one
            // Enter press start one test.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                testConnect();
            }
        }
        return false;
    }

    /**
     * Host and port go back to their defaults, but the company code is reloaded from the stored
     * value rather than a default; stale errors are cleared, then re-set on the code if it is
     * blank.
     */
    private void reset() {
        edtHostIP.setText(VSfaConfig.getServerConfig().getDefaultServerHostIP());
        edtHostPort.setText(String.valueOf(VSfaConfig.getServerConfig().getDefaultServerHostPort()));
        edtCompanyCode.setText(VSfaConfig.getServerConfig().getCompanyCode());

        edtHostIP.setError(null);
        edtHostPort.setError(null);
        edtCompanyCode.setError(null);

        if (TextUtils.isEmptyOrOnlyWhiteSpace(edtCompanyCode.getText().toString())) {
            final String errorText = getString(R.string.info_must_add);
            edtCompanyCode.setError(errorText);
        }

    }

    private void save(final String strHostIP, final String strHostPort, final String strCompanyCode) {
        // Ports are compared as text against the stored int: "080" becomes a change because the
        // stored 80 prints as "80".
        if (strHostIP.equals(VSfaConfig.getServerConfig().getServerHostIP()) && strHostPort.equals(String.valueOf(VSfaConfig.getServerConfig().getServerHostPort()))
                && strCompanyCode.equals(VSfaConfig.getServerConfig().getCompanyCode())) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // With unuploaded tasks, "no" keeps the old settings, shows a tip and closes; "yes" saves
        // and resets the app.
        if (VSfaConfig.hasUnUploadedTask()) {
            MessageUtils.showQuestionMessageBox(this, R.string.info_IsSure2DeleteOtherUsersUnuploadedData, R.string.answer_no, (dialog, which) -> {
                            ToastEx.showLong(R.string.info_IsSure2DeleteOtherUsersUnuploadedDataTip);
                            setResult(RESULT_OK);
                            finish();

            } , R.string.answer_yes, (dialog, which) -> saveServerConfig(strHostIP, strHostPort, strCompanyCode, true));

        } else {

            // Any row in MS01_Account means existing user data, so the user must confirm before
            // the reset that follows the save.
            final int currAccountCount = DBHelper.getIntByArgs("SELECT COUNT(0) FROM MS01_Account", new String[0]);
            if (currAccountCount > 0) {
                MessageUtils.showQuestionMessageBox(this, getString(R.string.info_IsSure2DeleteOtherUsersData), "算了", (dialog, which) -> {
                                    setResult(RESULT_OK);
                                    finish();
                    }, "继续切换", (dialog, which) -> saveServerConfig(strHostIP, strHostPort, strCompanyCode, true));
            }else{
                // No tasks and no accounts: the new settings are saved without an app reset.
                saveServerConfig(strHostIP, strHostPort, strCompanyCode,false);
            }

        }
    }

    private void saveServerConfig(String strHostIP, String strHostPort, String strCompanyCode,boolean isNeedToReset) {
        try {
            // Both dates are zeroed on every save, whether or not a reset follows.
            VSfaConfig.setLastFullInitSyncDate(0);
            VSfaConfig.setLastOpenAppDate(0);
            VSfaConfig.getServerConfig().setCompanyCode(strCompanyCode);
            VSfaConfig.getServerConfig().setServerHostIP(strHostIP);
            // The port was already validated, so the default port is only a fallback for the
            // parse.
            VSfaConfig.getServerConfig().setServerHostPort(Utils.obj2int(strHostPort, VSfaConfig.getServerConfig().getDefaultServerHostPort()));
            ToastEx.show(R.string.info_save_success);
            LogEx.i(TAG, "HostIP", VSfaConfig.getServerConfig().getServerHostIP());
            LogEx.i(TAG, "HostPort", VSfaConfig.getServerConfig().getServerHostPort());
            LogEx.i(TAG, "CompanyCode", VSfaConfig.getServerConfig().getCompanyCode());
            LogEx.i(TAG, "ServerSetting", getString(R.string.info_save_success));

            // finish() does not stop this method, so the reset below still runs after the result
            // is set.
            setResult(RESULT_OK);
            finish();

            if(isNeedToReset) {
                Cleaner.resetAllAndRestartWholeApp(mContext,"ChangeServerSetting");
            }

        } catch (Exception e) {
            // Failures are only logged; no toast appears and the screen stays open if the failure
            // came before finish().
            LogEx.e(TAG, e);
        }
    }

    public void testConnect() {
        String strHostIP = edtHostIP.getText().toString().trim();
        String strHostPort = edtHostPort.getText().toString().trim();
        String strCompanyCode = edtCompanyCode.getText().toString().trim();
        if (checkIsHadError(strHostIP, strHostPort, strCompanyCode)) {
            return;
        }
        // Network availability is checked only after the fields pass validation.
        if (!NetUtils.checkNetworkIsAvailable(this)) {
            MessageUtils.showOkMessageBox(this, R.string.title_Warming, R.string.info_NoNetAvailable);
            return;
        }

        try {
            // The URL comes from the unsaved field values, so a test never changes the stored
            // settings; the two arguments arrive as param[0] and param[1]. An exception while
            // building the URL is shown as a long toast with its message.
            new CheckTestCennectionAsyncTask().execute(VSfaConfig.getServerConfig().getTestConnectURL(strHostIP, strHostPort).toString(), strCompanyCode);
        } catch (Exception e) {
            LogEx.e("testConnect", e);
            ToastEx.showLong(e.getMessage());
        }
    }

    @Override
    protected void checkLoginSessionIsTimeOut() {

    }

    /**
     * A non-empty result is a success text shown as a toast; an empty result means failure, with
     * any details left in title and msg.
     */
    class CheckTestCennectionAsyncTask extends ParallelAsyncTask<String, String, String> implements NetUtils.OnHandledKnownNetworkExceptionHanlder {
        /**
         * title and msg are written by the exception callback on the background thread and read in
         * onPostExecute.
         */
        private ProgressDialog waitingProgress;
        CharSequence title = null;
        CharSequence msg = null;

        @Override
        protected String doInBackground(String... param) {
            try {
                String strURL = param[0];
                String strDomainCode = param[1];
                ResponseObj responeObj = NetUtils.postWithObjByJson(strURL, new RequestObj(strDomainCode), ResponseObj.class, false);
                // A null response or isExisted false falls through to "", with title and msg
                // unset, so onPostExecute shows the generic error toast.
                if (responeObj != null && responeObj.isExisted) {
                    // Without a logo URL the test succeeds at once and the company name is not
                    // stored.
                    if (TextUtils.isEmpty(responeObj.logoUrl)) {
                        return TextUtils.getString(R.string.info_TestConnectTrue);
                    }

                    VSfaConfig.setCompanyName(responeObj.companyName);
                    // Changes the dialog title to the success text and its message to the logo
                    // download notice.
                    publishProgress(TextUtils.getString(R.string.info_TestConnectTrue), getString(R.string.info_LogoDownloading));

                    if (downLogo(responeObj.logoUrl)) {
                        return getString(R.string.info_TestConnectionIsSuccessful);
                    } else {
                        return getString(R.string.info_TestConnectionIsSuccessfulDownloadLogoFail);
                    }

                }
            } catch (Exception exception) {
                // If the shared handler does not recognise the exception, a generic title with no
                // message is stored, which onPostExecute shows as a long toast.
                if (!NetUtils.handleAllKnownException(this, exception)) {
                    onHandledKnownNetworkException(exception, TextUtils.getString(R.string.info_TestUnkonwExeption), null);
                }
            }
            return "";
        }

        class ResponseObj {
            boolean isExisted;
            String logoUrl;
            String companyName;
        }

        class RequestObj {
            String DomainCode;

            public RequestObj(String strDomainCode) {
                DomainCode = strDomainCode;
            }
        }

        /**
         * Saves the logo under the temp folder on external storage, named by the last path segment
         * of the URL. Only that segment is URL-encoded before download: ".../img/a b.png" yields
         * "a b.png", fetched as "a+b.png".
         */
        public boolean downLogo(String url) {
            try {
                if (!Utils.checkIsHasSdcard()) {

                    ToastEx.makeTextAndShowLong(R.string.info_sdcard_unmouonted);
                    LogEx.w(this.getClass().getSimpleName(), "downLogo", "No SDcard", "Environment.getExternalStorageState()=", Environment.getExternalStorageState());
                    return false;
                }
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                byte[] imageByte = NetUtils.get(url.replace(fileName, URLEncoder.encode(fileName, "utf-8")));
                File saveToFile = new File(Environment.getExternalStorageDirectory(), VSfaConfig.getSdCardTempDirName() + "/" + fileName);
                // Missing parent folders are created; if creation fails a toast is shown and false
                // returned.
                if (!saveToFile.getParentFile().exists()) {
                    if (!saveToFile.getParentFile().mkdirs()) {
                        ToastEx.makeTextAndShowLong(R.string.info_sdcard_folder_create_fail);
                        return false;
                    }
                }
                FileOutputStream fos = null;
                try {
                    saveToFile.createNewFile();
                    fos = new FileOutputStream(saveToFile);
                    // A null download still leaves an empty file, whose path is saved below.
                    if (imageByte != null) {
                        fos.write(imageByte);
                    }
                    fos.flush();
                } catch (Exception e) {
                    LogEx.e("ServerSetting", "saveBmpToSd", e);
                    return false;
                } finally {
                    QuietlyCloseUtils.close(fos);
                }
                // The stored logo path is set only after the file has been written and flushed.
                VSfaConfig.getServerConfig().setCompanyLogoPath(saveToFile.getAbsolutePath());
                return true;
            } catch (Exception e) {
                // The callback is empty, so error details are dropped; the caller only sees false
                // and reports success with a failed logo.
                NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                    @Override
                    public void onHandledKnownNetworkException(Exception exception, CharSequence title, CharSequence msg) {

                    }
                }, e);
                return false;
            }
        }

        @Override
        public void onHandledKnownNetworkException(Exception exception, CharSequence title, CharSequence msg) {
            // Keeps the reported error title and message for onPostExecute.
            this.title = title;
            this.msg = msg;
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed first, whatever the outcome.
            waitingProgress.dismiss();
            if (!TextUtils.isEmpty(result)) {
                ToastEx.show(result);
                return;
            }
            // A message wins and shows a box with the title; a title alone shows a long toast;
            // neither gives the generic error toast. Focus then returns to the company code for
            // correction.
            if (this.msg != null) {
                MessageUtils.showOkMessageBox(ServerSettingActivity.this, this.title, this.msg);
            } else if (this.title != null) {
                ToastEx.showLong(this.title);
            } else {
                ToastEx.show(R.string.info_TestErrorCode);
            }
            edtCompanyCode.requestFocus();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so it stays until onPostExecute
            // dismisses it.
            waitingProgress = ProgressDialog.show(ServerSettingActivity.this, "", getString(R.string.info_TestConnectService), true, false);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the new title and values[1] the new message, in the order passed to
            // publishProgress.
            waitingProgress.setTitle(values[0]);
            waitingProgress.setMessage(values[1]);

        }
    }
}
