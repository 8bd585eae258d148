/*
 * Runs the login screen: it shows a splash image, may wait for a location fix, checks the typed
 * account against the one stored locally, posts a login request and turns the server's status code
 * into messages, upgrade prompts, a data wipe or the post-login sync. Login can be started from
 * onCreate, the login button, the Enter key on the password field, the location callback and the
 * callback given to SQLiteOldDataManager in onResumeNow, and every one of these goes through
 * startLogin. startLogin throttles the call, then checks the company code, the fields and the
 * location before startLoginOnline runs. LoginAsyncTask does cleanup and the network call off the
 * UI thread and sends UI work back through publishProgress. On success the stored login entity is
 * replaced, the dual-server sync state is reconciled, and startFullSync leads on to
 * MainManagerActivity, while an H5 URL opens WebActivity instead.
 */
package net.fentalio.vsfa.v010v.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sylatia.datasync.DualServerManager;
import com.sylatia.datasync2.SyncMessageRecipientUploadThread;
import com.sylatia.datasync2.SyncRequest;
import com.sylatia.datasync2.SyncTaskManager;

import java.net.URI;
import java.util.List;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.downloader.DownloadUtils;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.printer.PrintUtils;
import net.fentalio.framework.utils.DeviceIdUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ThrottleHelper;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.DebugInfo;
import net.fentalio.vsfa.DeviceUuidFactory;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.SQLiteOldDataManager;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.Cleaner;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV2;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v030v.main.ChangePasswordActivity;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DownDeliveryDialog;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;

public class LoginActivity extends VSfaBaseActivity implements TextWatcher, View.OnKeyListener
{
    private final static String TAG = LoginActivity.class.getSimpleName();
    /**
     * Last fix delivered by the location callback; null until one arrives. startLogin,
     * afterTextChanged and the request builder read it, and a longitude or latitude of 0 counts as
     * no fix.
     */
    private LocationEx mCurrentLocation;
    /**
     * Non-null only while a location request is in flight, so beginGetCurrentLocation returns
     * early instead of starting a second request; the callback closes it and sets it back to null.
     */
    private BaiduLocation mBaiduLocation;
    /**
     * Built once per activity and reused for later attempts, so device fields are filled only the
     * first time while credentials and location are rewritten on every attempt.
     */
    private RequestObj mRequestObj;
    /**
     * Set on any call to startLogin, even one that later fails validation, so a location fix
     * arriving afterwards does not start a second automatic login.
     */
    private boolean isAlreadyInvokeStartLogin = false;
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Push receivers are unregistered and this activity is bound before anything else, so push
        // handling during login runs against the login screen.
        VSfaPushManager.unregisterAllOnNeedOpenMenuReceiver();
        VSfaPushManager.bind(this);
        // requestWindowFeature must run before setContentView, which happens inside initView after
        // super.onCreate, or Android throws; the fullscreen flag is cleared again when the splash
        // is hidden.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        initView();

        // The location request starts before the splash is drawn, so the fix can arrive while the
        // splash is still showing.
        beginGetCurrentLocation();

        SplashScreen_ShowItNow();

        // Auto-login runs straight away only when the old-data migration has nothing to do, the
        // lessee does not require a location first and a saved password exists; when a location is
        // required, the location callback starts the login instead.
        if(SQLiteOldDataManager.isNoNeedToRun() && !CM01_LesseeCM.isMustTakeLocationBeforeLogin()
                && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(VSfaConfig.getLastUserPassword()))
        {
            startLogin("onCreate");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both calls are made after super.onDestroy, so the sync and the location cleanup still
        // run when the screen is closed by finish after a successful login.
        SyncFullService.startFullSyncWithDialogWhenOnDestroy();
        BaiduLocation.closeSilently(mBaiduLocation);
    }

    @Override
    protected void checkLoginSessionIsTimeOut()
    {
        //登录过程中不需要进行Session是否过期判定
    }

    private void SplashScreen_HideItDelayed()
    {
        // Goes through runOnUiThread so LoginAsyncTask can call it from its background thread; the
        // splash stays for 1500 ms after the call before SplashScreen_HideItNow removes it.
        runOnUiThread(()->getView(R.id.linearSplash).postDelayed(this::SplashScreen_HideItNow, 1500));
    }

    private void SplashScreen_HideItNow()
    {
        // Hides the splash and brings back the status bar. It is also called directly on every
        // error path so the login form appears at once, and the null checks skip the work when the
        // window or the splash view is not there.
        if(getWindow() != null && getView(R.id.linearSplash) != null)
        {
            getView(R.id.linearSplash).setVisibility(View.GONE);
            //显示状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void SplashScreen_ShowItNow()
    {
        //优先使用数据库中配置的启动图片，否则使用APP内置的图片
        Bitmap bitmap = null;
        try
        {
            // The launch picture name is looked up with the current date-time as the query
            // argument. The database is closed straight after, before this screen's later queries
            // run.
            String companyPicFileName = DBHelper.getStringByArgs(R.string.sql_get_launch_pic,
                    new String[]{VSfaInnerClock.getCurrentDateTime4DB()});
            DBHelper.closeDatabase();
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(companyPicFileName))
            {
                // The image is scaled to the larger screen side; on a 1080 x 2340 screen it is
                // resized to 2340, so the same bitmap fits portrait or landscape.
                bitmap = ImageUtils.getResizedImage(VSfaConfig.getImageSDFile(companyPicFileName).getAbsolutePath(),
                        Math.max(ScreenUtils.getHeightPixels(), ScreenUtils.getWidthPixels()));
            }
        }catch (Exception e)
        {
            LogEx.e("SplashScreen_ShowItNow", "从数据库读取启动图片出现未知异常", e);
        }
        // Falls back to the start.png asset when the database has no picture or loading it failed.
        // If both fail, the bitmap stays null and the ImageView is simply cleared.
        if(bitmap == null)
        {
            try
            {
                try (java.io.InputStream startStream = getAssets().open("start.png"))
                {
                    bitmap = BitmapFactory.decodeStream(startStream);
                }
            }catch (Exception e)
            {
                LogEx.e("SplashScreen_ShowItNow", "理论上读取APP内置的图片不会出异常", e);
            }
        }
        getImageView(R.id.imgSplash).setImageBitmap(bitmap);
        getView(R.id.linearSplash).setVisibility(View.VISIBLE);
        // The splash is hidden again after the fixed delay whatever happens, even when no login
        // starts.
        SplashScreen_HideItDelayed();
    }

    /**
     * 开始获取当前位置，GPS未打开时提示用户并恢复登录按钮
     */
    private void beginGetCurrentLocation()
    {
        // While a location is required, the login button is disabled and relabelled with the
        // GPS-collecting text until the callback re-enables it.
        if(CM01_LesseeCM.isMustTakeLocationBeforeLogin()) {
            changeLoginButtonState(getString(R.string.info_collect_gps), false);
        }

        if(mBaiduLocation != null){
            return;
        }

        // With GPS off no request is made, and the button is restored so the user is not stuck;
        // startLogin calls this method again on the next attempt.
        if(!LocationUtils.checkIfOpenGPS(LoginActivity.this))
        {
            ToastEx.show(R.string.info_NeedOpenGPS);
            changeLoginButtonState(getString(R.string.label_login), true);
            return;
        }

        mBaiduLocation = new BaiduLocation(mContext);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(true);
        mBaiduLocation.setIsNeedAddress(true);
        // The requested precision comes from the stored GPS configuration. The callback receives
        // each delivered location and ends the request after the first one, so the request runs
        // once.
        mBaiduLocation.beginGetLocation(new GPSConfigEntity.DAO(this).getGPSConfig().getBasePrecision(),
                (sender, location) -> {
            // Closing and clearing the field first lets a later beginGetCurrentLocation start a
            // fresh request instead of returning early.
            BaiduLocation.closeSilently(mBaiduLocation);
            mBaiduLocation = null;
            mCurrentLocation = location;
            if(CM01_LesseeCM.isMustTakeLocationBeforeLogin())
            {
                changeLoginButtonState(getString(R.string.label_login), true);
            }
            //已保存密码且尚未发起登录时，自动登录
            if(SQLiteOldDataManager.isNoNeedToRun()
                    && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(VSfaConfig.getLastUserPassword())
                    && !isAlreadyInvokeStartLogin)
            {
                // Covers the case where onCreate skipped auto-login because a location was
                // required; isAlreadyInvokeStartLogin stops a second login when the user or
                // onCreate already started one.
                startLogin("onReceivedValidLocation");
            }
        });
    }

    private void changeLoginButtonState(String text, boolean enable)
    {
        // Returns early when the login button cannot be found, so the text and enabled state are
        // set only when the view exists.
        if (getView(R.id.btnLogin) == null)
        {
            return;
        }
        getTextView(R.id.btnLogin).setText(text);
        getView(R.id.btnLogin).setEnabled(enable);
    }

    private boolean checkLcationIsAvaliable()
    {
        if(!LocationUtils.checkIfOpenGPS(LoginActivity.this))
        {
            ToastEx.show(R.string.info_NeedOpenGPS);
            return false;
        }

        // A fix with longitude or latitude exactly 0 is treated the same as no fix and shows the
        // no-GPS-collected toast.
        if (mCurrentLocation == null || mCurrentLocation.getLongitude() == 0 || mCurrentLocation.getLatitude() == 0)
        {
            ToastEx.show(R.string.info_CollecttedNoGps);
            return false;
        }

        return true;
    }

    private void initView()
    {
        setContentView(R.layout.login);
        initView_QuickSwitchTestAccountButton();
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(VSfaConfig.getCompanyName()))
        {
            getTextView(R.id.txvCompanyName).setText(VSfaConfig.getCompanyName());
        }

        getTextView(R.id.edtUserName).setText(VSfaConfig.getLastUserName());
        getTextView(R.id.edtUserName).addTextChangedListener(this);
        // When focus leaves the user name field and the trimmed text no longer matches the last
        // stored user name, the password field is cleared, because the saved password belongs to
        // the previous account.
        getTextView(R.id.edtUserName).setOnFocusChangeListener((v, hasFocus)->
        {
            if(!hasFocus && !VSfaConfig.getLastUserName().equals(getTextView(R.id.edtUserName).getText().toString().trim()))
            {
                getTextView(R.id.edtPSW).setText("");
            }
        });
        // Both fields share this activity as TextWatcher, so any edit re-evaluates whether the
        // login button is enabled.
        getTextView(R.id.edtPSW).addTextChangedListener(this);
        getTextView(R.id.edtPSW).setOnKeyListener(this);
        // The saved password is put back after the listeners are attached. It is the value stored
        // by loginSuccessed, which is already hashed.
        getTextView(R.id.edtPSW).setText(VSfaConfig.getLastUserPassword());
        initView_ResetPassword();

        getView(R.id.btnLogin).setOnClickListener((view)->startLogin("btnLogin"));

        findViewById(R.id.txvSetting).setOnClickListener((view) -> startActivityForResult(new Intent(LoginActivity.this, ServerSettingActivity.class), 1));
        findViewById(R.id.txvRegister).setOnClickListener((view) -> startActivity(new Intent(LoginActivity.this, RegisterActivity.class)));
        ((TextView)findViewById(R.id.tv_companyPhone)).setOnClickListener((view)-> Utils.makeDial(getString(R.string.company_helptel)));
        ((TextView)findViewById(R.id.txvVersion)).setText(Utils.getVersionName(LoginActivity.this));


    }

    private void initView_ResetPassword()
    {
        if(CM01_LesseeCM.isEnableResetPassword())
        {
            getView(R.id.txvForgetPassword).setVisibility(View.VISIBLE);
            getView(R.id.txvForgetPassword).setOnClickListener(v -> {
                // The company code is checked before the account, so with both missing the user is
                // sent to the server settings first.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getServerConfig().getCompanyCode().trim())) {
                    ToastEx.show(R.string.info_ServicesCode);
                    startActivity(new Intent(mContext, ServerSettingActivity.class));
                }else if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtUserName).getText())) {
                    ToastEx.show("帐号不能为空");
                }else{
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("是否启用H5容器模式", true);

                    // Both query values are trimmed and passed through Uri.encode, so an account
                    // name such as "a b" is sent as AccountName=a%20b.
                    intent.putExtra("url", String.format("%s?DomainCode=%s&AccountName=%s",
                            VSfaConfig.getServerConfig().getResetPasswordURL(),
                            Uri.encode(VSfaConfig.getServerConfig().getCompanyCode().trim()),
                            Uri.encode(getTextView(R.id.edtUserName).getText().toString().trim())));
                    startActivity(intent);
                }
            });
        }
    }

    private void initView_QuickSwitchTestAccountButton()
    {
    }

    /**
     * 调试用：选择测试帐号后切换服务器配置并重启应用
     */
    private void showQuickSwitchTestAccountDialog(View view)
    {
        // Each entry is labelled as company code, user name and company name joined by " - ". The
        // selected item is matched by comparing toString values, and a null choice does nothing.
        MessageUtils.showSingleChoiceListDialog(mContext, "选择测试帐号", DebugInfo.DebugInfoList, null,
                (d) -> String.format("%s - %s - %s", d.CompanyCode, d.UserName, d.CompanyName), (d, item) -> d.toString().equals(item.toString()),
                (debugInfo) -> {
                    if(debugInfo == null) return;
                    DebugInfo.setSelectedDebugInfo(debugInfo);
                    // The server address, company and credentials are overwritten before
                    // resetAllAndRestartWholeApp, so the restarted app comes up already pointed at
                    // the chosen test account.
                    VSfaConfig.getServerConfig().setServerHostIP(debugInfo.ServerIp);
                    VSfaConfig.getServerConfig().setServerHostPort(debugInfo.ServerPort);
                    VSfaConfig.getServerConfig().setCompanyCode(debugInfo.CompanyCode);
                    VSfaConfig.setCompanyName(debugInfo.CompanyName);
                    VSfaConfig.setLastUserName(debugInfo.UserName);
                    VSfaConfig.setLastUserPassword(debugInfo.UserPsw);

                    Cleaner.resetAllAndRestartWholeApp(mContext, "Login.DebugUserNameSwitcher");
                });
    }

    private boolean isLoginEnabled()
    {
        // Both fields must contain at least one non-whitespace character; this rule gates both the
        // button state and startLogin.
        return TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getTextView(R.id.edtUserName).getText())
                && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getTextView(R.id.edtPSW).getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // While a location is required and no valid fix exists, edits leave the button state
        // alone, so typing cannot enable a button that beginGetCurrentLocation disabled.
        if(CM01_LesseeCM.isMustTakeLocationBeforeLogin()){
            if(mCurrentLocation == null || mCurrentLocation.getLongitude() == 0 || mCurrentLocation.getLatitude() == 0){
                return;
            }
        }
        getView(R.id.btnLogin).setEnabled(isLoginEnabled());
    }

    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResultNow(requestCode, resultCode, data);

        switch (resultCode)
        {
            // RESULT_OK comes back from the server settings screen, so the company name and logo
            // are refreshed from the settings that were just saved.
            case Activity.RESULT_OK:
                if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(VSfaConfig.getCompanyName()))
                {
                    getTextView(R.id.txvCompanyName).setText(VSfaConfig.getCompanyName());
                }
                ImageUtils.setImageViewBitmap(getImageView(R.id.imgLogo), VSfaConfig.getServerConfig().getCompanyLogoPath());
                break;
            case Activity.RESULT_CANCELED:
                break;
            case 2:
                break;
        }
    }

    @Override
    protected void onWindowFirstShowed()
    {
        super.onWindowFirstShowed();
        ImageUtils.setImageViewBitmap(getImageView(R.id.imgLogo), VSfaConfig.getServerConfig().getCompanyLogoPath());
    }

    @Override
    protected void onResumeNow()
    {
        // Waits until the decor view has a size, then lets SQLiteOldDataManager run with
        // startLogin as its callback, so a login can follow the migration step.
        ViewUtils.runOnSizeReady(getWindow().getDecorView(), ()-> {
            SQLiteOldDataManager.RunIt(mContext, () -> startLogin("SQLiteOldDataManager"));
            return true;
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only the key-up event is acted on, so one Enter press, which sends both a down and an up
        // event, starts the login once.
        if(event.getAction() != KeyEvent.ACTION_UP){
            return false;
        }
        switch (v.getId()){
            case R.id.edtPSW:
                switch (keyCode){
                    case KeyEvent.KEYCODE_ENTER:
                        // Returning true consumes the Enter key so the field does not also handle
                        // it.
                        startLogin("onKey=Enter");
                        return true;
                }
                return false;
        }
        return false;
    }

    private void startLogin(String from){
        isAlreadyInvokeStartLogin = true;
        LogEx.i(TAG, "startLogin", "from=", from);
        // The first pass hands the call to ThrottleHelper under the TAG/startLogin key with 1000,
        // and the callback re-enters with from set to "ThrottleHelper" so the second pass gets
        // past this check. Callers such as onCreate and the location callback therefore all pass
        // through the same key.
        if(!"ThrottleHelper".equals(from))
        {
            ThrottleHelper.invoke(TAG, "startLogin", 1000, ()-> startLogin("ThrottleHelper"));
            return;
        }
        // Missing company code is checked first because the login URL and the request's DomainCode
        // both depend on it; the settings screen is opened with request code 1, so
        // onActivityResultNow refreshes the header.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getServerConfig().getCompanyCode().trim())) {
            SplashScreen_HideItNow();
            ToastEx.show(R.string.info_ServicesCode);
            LogEx.i(TAG, "startLogin", getString(R.string.info_ServicesCode));
            startActivityForResult(new Intent(LoginActivity.this, ServerSettingActivity.class), 1);
            return;
        }

        if(!isLoginEnabled()){
            SplashScreen_HideItNow();
            ToastEx.show(R.string.info_accountOrPasswordIsEmpty);
            return;
        }

        // When a location is required and no valid fix exists, a new request is started and this
        // attempt ends; the location callback does not retry here because
        // isAlreadyInvokeStartLogin is already true.
        if(CM01_LesseeCM.isMustTakeLocationBeforeLogin())
        {
            if(!checkLcationIsAvaliable())
            {
                beginGetCurrentLocation();
                return;
            }
        }
        LogEx.i(TAG,"UserName", getTextView(R.id.edtUserName).getText());
        startLoginOnline();
    }

    private void startDownloadStateRegionOnline(){
        // With this build flag set, the region download is skipped and the main screen opens at
        // once.
        if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao){
            startMainManagerActivityNow();
            return;
        }

        // The region IDs to fetch are taken from the database and the current fix, which may still
        // be null if no location was required.
        List<String> stateRegionLimitList = StateRegionTreeEntityV2.getStateRegionLevel2IdsFromDbAndLocation(mCurrentLocation);
        //当前登录成功,开始在线同步行政层级数据
        StateRegionTreeEntityV2.downloadStateRegionOnline(mActivity, stateRegionLimitList, isFailed-> {
            // The main screen opens whether the download failed or not; only the toast differs.
            if(isFailed){
                ToastEx.makeTextAndShowLong("在线获取行政区域数据失败!");
            }else{
                ToastEx.show("在线获取行政区域数据完毕.");
            }
            startMainManagerActivityNow();
        });
    }

    private void startMainManagerActivityNow()
    {
        ToastEx.show(getString(R.string.info_loginSuccessful));
        startActivity(new Intent(mActivity, MainManagerActivity.class));
        //登录成功后尝试批量消息状态同步
        SyncMessageRecipientUploadThread.beginSyncMessageRecipientUpload(mActivity, null);
        // The login activity finishes after starting the main screen, so Back does not return to
        // it.
        finish();
    }

    private static SyncRequest getCommonRequest()
    {
        // The IDs come from the application's current login entity. This request and the config
        // from getDataSyncConfig are passed together to SyncTaskManager.init.
        SyncRequest commonRequest = new SyncRequest();
        commonRequest.setDomainID(VSfaApplication.getInstance().getLoginEntity().getDomainID());
        commonRequest.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        commonRequest.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        commonRequest.setToken("0000");
        commonRequest.setAppVersion(TextUtils.valueOfNoNull(Utils.getVersionCode(VSfaApplication.getInstance())));
        commonRequest.setSchemaVersion(String.valueOf(DualServerManager.getCurrentSyncSchemaVersion(VSfaApplication.getInstance(), "MAIN")));
        commonRequest.setPlatform(Utils.getPhoneModel());
        return commonRequest;
    }

    /**
     * 获取数据同步配置实体
     *
     * @return 信息
     */
    private static com.sylatia.datasync2.config.DataSyncConfigInfo getDataSyncConfig()
    {
        com.sylatia.datasync2.config.DataSyncConfigInfo dataSyncConfig = new com.sylatia.datasync2.config.DataSyncConfigInfo();
        // Reads the entity that loginSuccessed stored, so the sync URLs and dual-server settings
        // are those of the login that just finished.
        dataSyncConfig.setDataSyncUrl(VSfaConfig.getLastLoginEntity().getSyncURL());
        dataSyncConfig.setIsEnabledDualServerMode(VSfaConfig.getLastLoginEntity().isEnabledDualServerMode());
        dataSyncConfig.setDataSyncUrl2(VSfaConfig.getLastLoginEntity().getSyncURL2());
        dataSyncConfig.setDomainID2(VSfaConfig.getLastLoginEntity().getDomainID2());
        //上传图片地址：将同步地址的最后一段替换为FileUploadHandler.ashx
        String uplodFileUrlString = VSfaConfig.getLastLoginEntity().getSyncURL();
        // Everything after the last '/' of the sync URL is replaced, so ".../api/Sync" becomes
        // ".../api/FileUploadHandler.ashx"; a URL without '/' gives lastIndexOf -1 and leaves just
        // "FileUploadHandler.ashx".
        dataSyncConfig.setUploadImageUrl(uplodFileUrlString.substring(0, uplodFileUrlString.lastIndexOf("/") + 1) + "FileUploadHandler.ashx");
        dataSyncConfig.setLocaStorageEnvironmentPath(Environment.getExternalStorageDirectory() + "/" + VSfaConfig.getSdCardTempDirName() + "/");
        return dataSyncConfig;
    }

    public void startFullSync(Context context)
    {
        // Any location request still open is closed before syncing. SyncTaskManager must be
        // initialised before the full sync starts.
        BaiduLocation.closeSilently(mBaiduLocation);
        SyncTaskManager.init(this, getCommonRequest(), getDataSyncConfig(), VSfaApplication.getInstance().getLoginEntity().getApiUrl());

        if(VSfaConfig.isNeedStartFullSync())
        {
            // On a false result only the splash is hidden and the user stays on the login screen;
            // on true, users of the role checked by isCurrentRoleWasCheXiaoYuan get the delivery
            // download dialog first, and either of its outcomes continues to the region download.
            SyncFullService.startFullSyncWithDialog(context, (result)->{
                SplashScreen_HideItNow();
                if(result) {
                    if (MenuPermissionConfig.isCurrentRoleWasCheXiaoYuan()) {
                        DownDeliveryDialog downDeliveryDialog = new DownDeliveryDialog(mContext, new DownDeliveryDialog.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess() {
                                startDownloadStateRegionOnline();
                            }

                            @Override
                            public void onDownloadFaild() {
                                startDownloadStateRegionOnline();
                            }
                        });
                        downDeliveryDialog.show();
                    } else {
                        startDownloadStateRegionOnline();
                    }
                }
            });
        }
        else
        {
            startMainManagerActivityNow();
        }
    }

    private void startLoginOnline()
    {
        // Without a network the attempt ends with a long toast and the splash hidden; nothing is
        // retried here.
        if(!NetUtils.checkNetworkIsAvailable(this))
        {
            LogEx.i(TAG, "LoginOnline", getString(R.string.info_NoConnect));
            ToastEx.makeTextAndShowLong(R.string.info_NoConnect);
            SplashScreen_HideItNow();
            return;
        }

        // An empty stored user name means no earlier login, so the request goes straight out with
        // no account consistency checks.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getLastUserName()))
        {
            if(VSfaConfig.getLastUserName().equals(getTextView(R.id.edtUserName).getText().toString().trim())){
                //判断客户数据库合法性
                startLoginOnline_FixItWhenHadError();

                startLoginOnline_JustDoItNow();
            }
            else
            {
                //输入的帐号与上次登录的帐号不一致时，询问是否清除原帐号数据
                SplashScreen_HideItNow();
                // Used when the user declines to switch accounts: it puts the stored user name
                // back, empties the password and moves focus there. It also resets the last full
                // init sync date to 0.
                Runnable runnable = () -> {
                    VSfaConfig.setLastFullInitSyncDate(0);
                    getTextView(R.id.edtUserName).setText(VSfaConfig.getLastUserName());
                    getTextView(R.id.edtPSW).setText(null);
                    getTextView(R.id.edtPSW).requestFocus();
                };

                // With unuploaded tasks the warning is about losing them. In both dialogs,
                // confirming saves the new user name before the whole app is wiped and restarted,
                // so the restart starts with the new account.
                if(VSfaConfig.hasUnUploadedTask())
                {
                    MessageUtils.showQuestionMessageBox(this,
                            R.string.info_IsSure2DeleteOtherUsersUnuploadedData,
                            R.string.answer_no,
                            (dialog, which) -> {
                                runnable.run();
                                ToastEx.showLong(R.string.info_IsSure2DeleteOtherUsersUnuploadedDataTip);
                            },
                            R.string.answer_yes,
                            (dialog, which) -> {
                                VSfaConfig.setLastUserName(getTextView(R.id.edtUserName).getText().toString().trim());
                                Cleaner.resetAllAndRestartWholeApp(mContext, "Login.DiffUser.ForceDeleteUnUploadData");
                            });
                }
                else
                {
                    MessageUtils.showQuestionMessageBox(this,
                            getString(R.string.info_IsSure2DeleteOtherUsersData),
                            "算了",
                            (dialog, which) -> runnable.run(),
                            "继续切换",
                            (dialog, which) -> {
                                VSfaConfig.setLastUserName(getTextView(R.id.edtUserName).getText().toString().trim());
                                Cleaner.resetAllAndRestartWholeApp(mContext, "Login.DiffUser.ForceDeleteData");
                            });
                }
            }
        }
        else
        {
            startLoginOnline_JustDoItNow();
        }
    }

    private void startLoginOnline_FixItWhenHadError()
    {
        //数据库中的帐号与上次登录的帐号不符或存在多个帐号时，重置数据并重新初始化
        String lastName = DBHelper.getString("SELECT AccountName FROM MS01_Account", new Object[]{});
        // An empty account table forces a full init sync by resetting its date to 0.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(lastName))
        {
            LogEx.w(this.getClass().getSimpleName(), "既然连MS01_Account都没有数据,那么至少需要初始化同步才能正常获取全部数据.(理论上不会出现此情况.)");
            VSfaConfig.setLastFullInitSyncDate(0);
        }
        else
        {
            // Stays -1 when the names differ, so the log shows -1 for the mismatch case instead of
            // a real count.
            int accountCount = -1;
            if(VSfaConfig.getLastUserName().equalsIgnoreCase(lastName))
            {
                accountCount =  Utils.obj2int(DBHelper.getString("SELECT Count(AccountName) FROM MS01_Account", new Object[]{}), 0);
                // The only case that skips the repair is a matching name with at most one account
                // row. For example, rows "u1" and "u2" with stored user "u1" give a count of 2, so
                // the app data is reset.
                if(accountCount <= 1)
                {
                    return;
                }
            }

            try
            {
                LogEx.w(this.getClass().getSimpleName(), "触发了换帐号已经出错的情况下的修正逻辑",
                        "getLastUserName=" , VSfaConfig.getLastUserName(),
                        "lastName=" , lastName,
                        "accountCount=" , accountCount
                );
                // The reset is followed by a full init sync date of 0 so the next sync pulls
                // everything again. A failure here is only logged, and the login goes ahead.
                Cleaner.resetAndInitApp(mContext);
                VSfaConfig.setLastFullInitSyncDate(0);
            }
            catch (Exception e)
            {
                LogEx.e(this.getClass().getSimpleName(), "当换帐号已经出错的情况下的修正逻辑", "出现未知异常", e);
            }
        }
    }

    private void startLoginOnline_JustDoItNow()
    {
        try
        {
            // Building the URL happens inside the try, so a bad server configuration shows up in
            // the error box below instead of crashing.
            String requestUrl = VSfaConfig.getServerConfig().getLoginConnectURL().toString();

            if(mRequestObj == null)
            {
                mRequestObj = new RequestObj();
                mRequestObj.AppVersionCode = TextUtils.valueOfNoNull(Utils.getVersionCode(this));
                mRequestObj.AppVersionName = TextUtils.valueOfNoNull(Utils.getVersionName(this));
                mRequestObj.IMEI = DeviceIdUtils.getUTDID();
                mRequestObj.IMSI = Utils.getIMSI(this);
                DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
                mRequestObj.DeviceId = deviceUuidFactory.getDeviceUuid().toString();
                mRequestObj.PhoneNumber = Utils.getPhoneNumber(LoginActivity.this);
                mRequestObj.PhoneModel = Utils.getPhoneModel();
                mRequestObj.PhoneSystemVersion = Utils.getPhoneSystemVersion();
            }

            // Credentials and the domain code are reread and trimmed on every attempt because the
            // reused request object may hold values from an earlier try.
            mRequestObj.DomainCode = VSfaConfig.getServerConfig().getCompanyCode().trim();
            mRequestObj.AccountName = getTextView(R.id.edtUserName).getText().toString().trim();
            mRequestObj.Password = getTextView(R.id.edtPSW).getText().toString().trim();
            //不是32位MD5值的密码先计算MD5
            if(mRequestObj.Password.length() != 32)
            {
                mRequestObj.Password = Utils.computeMd5(mRequestObj.Password);
            }

            // Location fields are set only when a fix exists; otherwise they keep whatever an
            // earlier attempt left in the reused object, or null.
            if(mCurrentLocation != null)
            {
                mRequestObj.LNG = TextUtils.valueOfNoNull(mCurrentLocation.getLongitude());
                mRequestObj.LAT = TextUtils.valueOfNoNull(mCurrentLocation.getLatitude());
                mRequestObj.Accuracy = String.valueOf(mCurrentLocation.getAccuracy());
                mRequestObj.Location = mCurrentLocation.getAddress();
            }

            // The task receives this activity as its Context and the shared request object, which
            // loginSuccessed later saves as the last request info.
            new LoginAsyncTask(this, requestUrl, mRequestObj).execute();

        }
        catch (Exception e)
        {
            SplashScreen_HideItNow();
            LogEx.e(this.getClass().getName(), "startLogin", e);
            MessageUtils.showErrorMessageBox(this, e.getMessage(), e.toString(), false);
        }
    }

    /**
     * Status codes compared with LoginEntity.getStatusCode in LoginAsyncTask; codes without a case
     * of their own fall to the default branch there.
     */
    public static final class LoginStatusCode
    {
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
        public static final int NeedSMSVerificationPhoneNo = 14;
        public static final int NeedSMSVerificationCode = 15;
        public static final int SMSVerificationError = 16;
    }

    /**
     * Posted by NetUtils.postWithObjByJson as the JSON body of the login request; device fields
     * are filled once, and DomainCode, AccountName and Password on each attempt.
     */
    public static final class RequestObj
    {
        public String AppVersionCode;
        public String AppVersionName;
        public String IMEI;
        public String IMSI;
        public String DeviceId;
        public String LNG;
        public String LAT;
        public String Accuracy;
        public String Location;
        public String PhoneNumber;
        public String SMSVerificationCode;
        public String PhoneModel;
        public String PhoneSystemVersion;
        public String Platform = "01";

        //region NotifyFlag
        public String DomainCode;
        public String AccountName;
        public String Password;
        //endregion
    }

    /**
     * Returns TRUE for a plain successful login, FALSE for success with an H5 URL or for any
     * failure, and null when the account is disabled; onPostExecute branches on these three.
     */
    public final class LoginAsyncTask extends ParallelAsyncTask<Void, CharSequence, Boolean> implements NetUtils.OnHandledKnownNetworkExceptionHanlder
    {
        private final Context mContext;
        private final String mURL;
        private final RequestObj mRequestObj;
        private ProgressDialog mProgressDialog;
        /**
         * The parsed server response. It is null until the post returns, and loginSuccessed throws
         * if it is still null.
         */
        private LoginEntity returnObj;

        public LoginAsyncTask(Context context, String url, RequestObj requestObj)
        {
            mContext = context;
            mURL = url;
            mRequestObj = requestObj;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                // Housekeeping runs before the network call, so it runs on every attempt whatever
                // the login result.
                Cleaner.whenOnDailyFirstTimeOpen(mContext);
                Cleaner.deleteExpiredAndUploadedImage();
                Cleaner.deleteExpiredMessageDownloadRecords();
                AI_OCR_StateManager.cleanExpiredCache();

                // A thrown exception skips the whole switch and is handled by the catch blocks
                // below, which end with a false result.
                returnObj = NetUtils.postWithObjByJson(mURL, mRequestObj, LoginEntity.class, false);

                if(!TextUtils.isEmptyOrOnlyWhiteSpace(returnObj.getServerDateTime()))
                {
                    // The inner clock is set from the server time before any status check, so
                    // isReallyLoginSuccess later compares the local time against this value.
                    VSfaInnerClock.setCurrentDateTime(returnObj.getServerDateTime());
                }

                LogEx.i(TAG, "LoginOnline-StatusCode", returnObj.getStatusCode());

                if(returnObj.getStatusCode() != LoginStatusCode.AllOk)
                {
                    // Any non-success code schedules the splash to hide, so messages published
                    // below are not covered by it.
                    SplashScreen_HideItDelayed();
                }
                switch (returnObj.getStatusCode())
                {
                    case LoginStatusCode.AllOk:
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(returnObj.getPushMessageJson()))
                        {
                            VSfaPushManager.whenOnReceiveCommand(LoginActivity.TAG, returnObj.getPushMessageJson());
                        }
                        // Saves the response and credentials before returning, so both the normal
                        // route and the H5 route start from the stored login entity.
                        loginSuccessed();
                        //有H5模式地址时返回false，由onPostExecute跳转到H5页面
                        return TextUtils.isEmptyOrOnlyWhiteSpace(returnObj.getH5ModeUrl());
                    case LoginStatusCode.IsSingleSignOn:
                        showMessageBox(null, returnObj.getMessage());
                        break;
                    case LoginStatusCode.DomainCodeError:
                        showToast(net.fentalio.framework.utils.TextUtils.getString(R.string.info_DomainCodeError));
                        break;
                    case LoginStatusCode.AccountNameOrPswError:
                        showToast(net.fentalio.framework.utils.TextUtils.getString(R.string.info_AccountNameOrPswError));
                        break;
                    case LoginStatusCode.Locked:
                        showToast(net.fentalio.framework.utils.TextUtils.getString(R.string.info_Locked));
                        break;
                    case LoginStatusCode.PhoneVerificationFailed:
                        showToast(net.fentalio.framework.utils.TextUtils.getString(R.string.info_PhoneVerificationFailed));
                        break;
                    case LoginStatusCode.SIMVerificationFailed:
                        showToast(net.fentalio.framework.utils.TextUtils.getString(R.string.info_SIMVerificationFailed));
                        break;
                    case LoginStatusCode.DomainUnEnabled:
                        showToast(net.fentalio.framework.utils.TextUtils.getString(R.string.info_DomainUnEnabled));
                        break;
                    case LoginStatusCode.ServerError:
                        SplashScreen_HideItDelayed();
                        showMessageBox(net.fentalio.framework.utils.TextUtils.getString(R.string.info_LoginServerError), returnObj.getMessage());
                        break;
                    case LoginStatusCode.NotAPPAccount:
                        showToast(net.fentalio.framework.utils.TextUtils.getString(R.string.info_NotAPPAccountError));
                        break;
                    case LoginStatusCode.ChangePassword:
                        ChangePasswordActivity.start(mRequestObj.AccountName);
                        break;
                    case LoginStatusCode.AccountUnenabled:
                        // Server IP, port and company code are captured before the wipe and
                        // written back after clearSharedPreferences, so the user does not have to
                        // enter the server settings again.
                        String currentIP = VSfaConfig.getServerConfig().getServerHostIP();
                        int currentPort = VSfaConfig.getServerConfig().getServerHostPort();
                        String companyCode = VSfaConfig.getServerConfig().getCompanyCode();
                        Cleaner.deleteSdCardDataDir();
                        Cleaner.deletePackageFile(mContext);
                        VSfaConfig.clearSharedPreferences();
                        VSfaConfig.getServerConfig().setServerHostIP(currentIP);
                        VSfaConfig.getServerConfig().setCompanyCode(companyCode);
                        VSfaConfig.getServerConfig().setServerHostPort(currentPort);
                        LogEx.w(TAG, "AccountUnenabled.DeleteAllData");
                        // Null is the only signal for a disabled account; onPostExecute shows the
                        // disabled dialog and restarts the app.
                        return null;
                    case LoginStatusCode.OptionalUpgrade:
                    case LoginStatusCode.ForceUpgrade:
                        // Optional and forced upgrades share one dialog; the last argument marks a
                        // forced one, and the download URL is stored for the dialog buttons.
                        showUpgradeBox(returnObj.getAppVersionName(), returnObj.getMessage(), returnObj.downloadURL, returnObj.getStatusCode() == LoginStatusCode.ForceUpgrade);
                        break;
                    default:
                        SplashScreen_HideItDelayed();
                        showMessageBox(net.fentalio.framework.utils.TextUtils.getString(R.string.info_LoginServerError), String.format(mContext.getString(R.string.info_ErrorCause), returnObj.getMessage()));
                }
            }catch (IllegalStateException e)
            {
                // An IllegalStateException during the request is treated as no connection.
                onHandledKnownNetworkException(e, net.fentalio.framework.utils.TextUtils.getString(R.string.info_NoConnect), net.fentalio.framework.utils.TextUtils.getString(R.string.info_NoConnectTip));
            }catch (Exception e)
            {
                // Exceptions that NetUtils recognises are reported by it through this task's
                // handler; anything else is shown as an unknown login error with debug details.
                if(!NetUtils.handleAllKnownException(this, e))
                {
                    onHandledKnownNetworkException(e, net.fentalio.framework.utils.TextUtils.getString(R.string.info_UnKnownLoginError), LogHelper.getDebugString(e));
                }
            }
            return false;
        }

        private boolean checkUrlIsAvailable(String url)
        {
            // Blank URLs are rejected before parsing.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(url)){
                return false;
            }

            try
            {
                //new URI()能否加载成功，取决于文件名是否包含中文，URL是否包含空格等的检查
                new URI(url);
            }catch (Exception e){
                LogEx.e("下载更新Url格式有误,Url：" + url, e);
                return false;
            }

            return true;
        }

        @Override
        public void onHandledKnownNetworkException(Exception e, CharSequence errorMessage, CharSequence debugMessage)
        {
            // Called from the background thread, which is safe because the splash hide goes
            // through runOnUiThread and the message box through publishProgress.
            SplashScreen_HideItDelayed();
            showMessageBox(errorMessage, debugMessage);
        }

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle(null);
            mProgressDialog.setMessage(mContext.getString(R.string.info_Logining));
            // The dialog cannot be cancelled, so the user cannot start a second attempt while this
            // one runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                mProgressDialog.dismiss();
                // A null result comes only from the AccountUnenabled branch; the dialog's single
                // button restarts the whole app, whose data was already wiped in the background.
                if(result == null)
                {
                    MessageUtils.showDialogSafely(new AlertDialog.Builder(mContext)
                            .setTitle(R.string.info_DisableAccounts)
                            .setCancelable(false)
                            .setMessage(R.string.info_AccountUnEnabled)
                            .setNeutralButton("确定", (dialog, which) ->
                            {
                                VSfaApplication.restartWholeApp(mContext);
                            }).create());
                    return;
                }
                else if (result && isReallyLoginSuccess())
                {
                    // Even with a true result, isReallyLoginSuccess can still block the sync when
                    // the stored IDs are blank or the clock differs from the server's.
                    startFullSync(mContext);
                }
                else
                {
                    SplashScreen_HideItNow();
                    // Success with an H5 URL is the only false result that leaves the login
                    // screen; other false results just hide the splash and keep the form.
                    if(returnObj != null
                            && returnObj.getStatusCode() == LoginStatusCode.AllOk
                            && !TextUtils.isEmptyOrOnlyWhiteSpace(returnObj.getH5ModeUrl()))
                    {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("url", ServerConfig.getWebServiceUrl(returnObj.getH5ModeUrl(), null));
                        intent.putExtra("title", "");
                        intent.putExtra("是否启用H5容器模式", true);
                        intent.putExtra("是否启用全屏", false);
                        intent.putExtra("是否隐藏标题栏", true);
                        intent.putExtra("是否使用横屏显示", false);
                        startActivity(intent);
                        ToastEx.show(getString(R.string.info_loginSuccessful));
                        LoginActivity.this.finish();
                    }
                }
            }catch (IllegalArgumentException e){
                LogEx.w(getClass().getSimpleName(), e);
            }
        }

        @Override
        protected void onProgressUpdate(CharSequence[] values)
        {
            // The number of values picks the UI: 1 from showToast gives a toast, 2 from
            // showMessageBox give an OK box with title and message, and 3 or 4 from showUpgradeBox
            // give the upgrade dialog. Any other count throws.
            if(1 == values.length)
            {
                ToastEx.showLong(values[0]);
            }
            else if(2 == values.length)
            {
                MessageUtils.showOkMessageBox(mContext, values[0], values[1]);
            }
            else if(3 == values.length || 4 == values.length)
            {
                MessageUtils.showDialogSafely(new AlertDialog.Builder(mContext)
                        .setTitle(values[0])
                        .setCancelable(false)
                        .setMessage(values[1])
                        .setNegativeButton(R.string.label_FoundNewVersionUpgradeLater, (dialog, which) ->
                        {
                            // The forced flag is read from the field set by showUpgradeBox, not
                            // from the value count. Choosing later on a forced upgrade only shows
                            // a toast and never continues the login.
                            if(isForceUpgrade)
                            {
                                ToastEx.show(R.string.info_FoundNewVersionForceUpgradeLater);
                                return;
                            }
                            try
                            {
                                // An optional upgrade that is postponed finishes the login by
                                // hand: the response is saved, then onPostExecute(true) runs the
                                // same success route. If saving throws, the progress dialog is
                                // dismissed and the route stops.
                                loginSuccessed();
                            }
                            catch (Exception e)
                            {
                                ToastEx.makeTextAndShowLong(R.string.info_loginFailed);
                                LogEx.e("可选升级登录失败", e);
                                mProgressDialog.dismiss();
                                return;
                            }
                            onPostExecute(true);

                        })
                        .setPositiveButton(R.string.label_FoundNewVersionUpgradeNow, (dialog, which) ->
                        {
                            // A null download URL becomes a string before the check, so a missing
                            // URL shows the invalid-URL toast instead of opening the download
                            // choice.
                            if(checkUrlIsAvailable(net.fentalio.framework.utils.TextUtils.valueOfNoNull(downloadURL)))
                            {
                                DownloadUtils.showDownloadMothodSelectionDialog(mContext, downloadURL);
                            }
                            else
                            {
                                ToastEx.show(mContext.getString(R.string.info_ErrorDownloadUrl));
                            }
                        }).create());
            }
            else
            {
                throw new RuntimeException(TAG + "onProgressUpdate.values传递了" + values.length + "个值！");
            }
        }

        private void showToast(CharSequence message)
        {
            // Publishing one value makes onProgressUpdate show a long toast on the UI thread.
            this.publishProgress(message);
        }

        private void showMessageBox(CharSequence title, CharSequence message)
        {
            // Publishing two values makes onProgressUpdate show an OK message box; the title can
            // be null, as in the single sign-on case.
            this.publishProgress(title, message);
        }

        private boolean isReallyLoginSuccess()
        {
            // Checks the entity saved by loginSuccessed, not returnObj directly, so it confirms
            // what was actually stored.
            LoginEntity lastLoginEntity = VSfaConfig.getLastLoginEntity();

            if(lastLoginEntity == null
                    || TextUtils.isEmptyOrOnlyWhiteSpace(lastLoginEntity.accountID)
                    || TextUtils.isEmptyOrOnlyWhiteSpace(lastLoginEntity.personID)
                    || TextUtils.isEmptyOrOnlyWhiteSpace(lastLoginEntity.domainID))
            {
                LogEx.e("服务器返回的登录信息异常", returnObj);
                ToastEx.makeTextAndShowLong(R.string.info_loginFailed);
                return false;
            }

            // A clock difference from the server blocks the login and shows a warning dialog; the
            // server time was already applied to the inner clock in doInBackground.
            if(VSfaInnerClock.isLocalDateTimeVsServerHadDiff())
            {
                LogEx.i(TAG, "checkLoginSessionIsTimeOut: InnerClock.isInvalid=true");
                InnerClock.showLocalDateTimeVsServerIsDiffWarningDialog(mContext);
                return false;
            }

            return true;
        }

        private void loginSuccessed()
        {
            if(returnObj == null) {
                throw new RuntimeException("理论上不会出现returnObj == null");
            }
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(returnObj.getCompanyName())) {
                VSfaConfig.setCompanyName(returnObj.getCompanyName());
            }

            // The previous entity is read before it is overwritten, because the dual-server check
            // compares old against new.
            LoginEntity preLoginEntity = VSfaConfig.getLastLoginEntity();
            VSfaConfig.setLastLoginEntity(returnObj);
            VSfaConfig.setLastUserName(mRequestObj.AccountName);
            // This is the hashed password from the request, so the next prefill is a 32-character
            // value that startLoginOnline_JustDoItNow sends without hashing again.
            VSfaConfig.setLastUserPassword(mRequestObj.Password);
            VSfaConfig.setLastLoginRequestInfo(mRequestObj);
            VSfaPushManager.rebind();

            loginSuccessed_fixDualServerModeIssue(preLoginEntity);
        }

        private void loginSuccessed_fixDualServerModeIssue(LoginEntity preLoginEntity)
        {
            // On a first login there is no earlier entity, so there is nothing to reconcile.
            if(null == preLoginEntity)
            {
                return;
            }

            int changeType = loginSuccessed_fixDualServerModeIssue_isNeed2Fix(preLoginEntity);
            if(0 != changeType)
            {
                LogEx.w("双后台状态变更",
                        "type=", changeType,
                        "lastLoginEntity=", preLoginEntity.isEnabledDualServerMode(), preLoginEntity.getDomainID2(),
                        "currentLoginEntity=",VSfaConfig.getLastLoginEntity().isEnabledDualServerMode(), VSfaConfig.getLastLoginEntity().getDomainID2());
                int count, count0;
                String SQL_GET_ALL_TABLE_HAS_LOCALUPDATEDTIME = "select name\n" +
                        "from sqlite_master\n" +
                        "where type = 'table'\n" +
                        "  and name not in ('t_table_metadata', 't_sync_table_time', 't_sync_object_sql_template')\n" +
                        "  and sql like '%f_server_type%';";
                String SQL_SYNC_TABLE_TIME = "select f_table_name\n"+
                        "from t_sync_table_time\n" +
                        "where f_server_type='SECOND'\n" +
                        "and f_last_sync_time!='1900-01-01';\n";
                String SQL_RESET_TABLE_SYNC_TIME = "update t_sync_table_time\n" +
                        "set f_last_sync_time='1900-01-01'\n" +
                        "where f_server_type = 'SECOND'\n" +
                        "  and f_last_sync_time != '1900-01-01'\n" +
                        "  and f_table_name = ?1";
                // Lists the tables whose schema mentions f_server_type, leaving out the three sync
                // bookkeeping tables.
                List<String> ids = DBHelper.getStringList(DBHelper.getCursorByArgs(SQL_GET_ALL_TABLE_HAS_LOCALUPDATEDTIME, new String[]{}));
                // Lists the tables with a SECOND-server sync time that has not been reset yet.
                List<String> tabelNames = DBHelper.getStringList(DBHelper.getCursorByArgs(SQL_SYNC_TABLE_TIME, new String[]{}));
                for(String tableName: tabelNames){
                    // Tables that have the f_server_type column update only their SECOND-server
                    // rows; others update every row. Either way, IsDelete is set to 2.
                    if(ids.contains(tableName)) {
                        count0 = DBHelper.execSQL("update %s set IsDelete = 2 where f_server_type = 'SECOND'", new Object[]{tableName});
                    }
                    else {
                        count0 = DBHelper.execSQL("update %s set IsDelete = 2", new Object[]{tableName});
                    }
                    // Resets that table's SECOND-server sync time, so the next sync fetches the
                    // second server's rows again.
                    count = DBHelper.execSQLByArgs(SQL_RESET_TABLE_SYNC_TIME, new Object[]{tableName});
                    LogEx.w("双后台状态变更", "更新时间戳的数量=", count, "删除的行数量=", PrintUtils.padLeft(String.valueOf(count0), 4), "表名=", tableName);
                }
            }
        }

        /**
         * @param preLoginEntity
         * @return 0，无需任何操作；1，启用了双后台；2，禁用了双后台；3，双后台的DomainID2改变了
         */
        private int loginSuccessed_fixDualServerModeIssue_isNeed2Fix(LoginEntity preLoginEntity)
        {
            // The checks run in order and the first match wins: turned on gives 1, turned off
            // gives 2, and still on with a different DomainID2 gives 3. Both off, or the same
            // DomainID2, gives 0.
            if(!preLoginEntity.isEnabledDualServerMode()
                    && VSfaConfig.getLastLoginEntity().isEnabledDualServerMode())
            {
                return 1;
            }

            if(preLoginEntity.isEnabledDualServerMode()
                    && !VSfaConfig.getLastLoginEntity().isEnabledDualServerMode())
            {
                return 2;
            }

            if(preLoginEntity.isEnabledDualServerMode()
                    && VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()
                    && !android.text.TextUtils.equals(preLoginEntity.getDomainID2(), VSfaConfig.getLastLoginEntity().getDomainID2())
                    )
            {
                return 3;
            }
            return 0;
        }

        private String downloadURL;
        private boolean isForceUpgrade = false;

        private void showUpgradeBox(String versionName, String versionNote, String targetDownloadUrl,boolean isForceUpgrade)
        {
            // Both fields are stored before publishing, because the dialog buttons built in
            // onProgressUpdate read them later on the UI thread.
            this.isForceUpgrade = isForceUpgrade;
            this.downloadURL = targetDownloadUrl;

            String title, message;

            if(isForceUpgrade)
            {
                title = net.fentalio.framework.utils.TextUtils.getString(R.string.info_FoundNewVersionTitleForceUpgrade);
            }
            else
            {
                title = net.fentalio.framework.utils.TextUtils.getString(R.string.info_FoundNewVersionTitle);
            }

            if(TextUtils.isEmptyOrOnlyWhiteSpace(versionNote))
            {
                message = net.fentalio.framework.utils.TextUtils.getString(R.string.info_FoundNewVersionVersionCode, versionName);
            }
            else
            {
                // With a note, the version line and the note text are concatenated; without one,
                // only the version line is shown.
                message = net.fentalio.framework.utils.TextUtils.getString(R.string.info_FoundNewVersionVersionCode, versionName) +
                        net.fentalio.framework.utils.TextUtils.getString(R.string.info_FoundNewVersionVersionNote, versionNote);

            }

            if(isForceUpgrade)
            {
                // The extra marker makes 4 values instead of 3. onProgressUpdate treats both
                // counts alike, so the forced case is actually decided by the isForceUpgrade
                // field.
                this.publishProgress(title, message, targetDownloadUrl, "ForceUpgrade");
            }
            else
            {
                this.publishProgress(title, message, targetDownloadUrl);
            }
        }

    }

}
