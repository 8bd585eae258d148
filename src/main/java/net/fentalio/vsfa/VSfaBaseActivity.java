/*
 * Base activity that applies the user's text-size theme at creation and keeps the system Resources
 * configuration reset to defaults. On each resume it runs login-session, GPS and network checks
 * before starting message refresh and timed-location services. onCreate stores the text size the
 * theme was built with, and onResume recreates the activity instead of running the checks when
 * that size has changed. The GPS and network dialogs end the whole app when the user answers No.
 */
package net.fentalio.vsfa;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;

import com.efs.sdk.launch.LaunchManager;

import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.PermissionUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.v001v.common.TextSizeConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v009v.float_helper.FloatHelper;
import net.fentalio.vsfa.v050v.timinglocate.TimingLocateService;
import net.fentalio.vsfa.v100v.message.MessageAutoRefreshService;

public abstract class VSfaBaseActivity extends VSfaBaseActivityWithGloading {
    /**
     * Filled by setToDefaults in the static block, shared by all instances, and pushed into
     * Resources whenever the configuration string changes.
     */
    private static final Configuration sDefaultConfiguration = new Configuration();
    static {
        sDefaultConfiguration.setToDefaults();
    }
    /**
     * Text size captured in onCreate and compared in onResume.
     */
    private int mLastConfigTextSize;
    @Override
    public Resources getResources() {
        Resources r = super.getResources();
        //间隔5秒以上才检查一次,避免过于频繁地更新配置
        if (SystemClock.elapsedRealtime() - mLastGetResourcesTime > DEFAULT_GET_RESOURCES_THRESHOLD) {
            mLastGetResourcesTime = SystemClock.elapsedRealtime();
            //利用配置字符串的hashCode判断配置是否有变化
            if((""+r.getConfiguration()).hashCode() != mLastConfigurationStringHashCode) {
                r.updateConfiguration(sDefaultConfiguration, r.getDisplayMetrics());
                mLastConfigurationStringHashCode=(""+r.getConfiguration()).hashCode();
            }
        }
        return r;
    }
    private int mLastConfigurationStringHashCode;

    private static final int DEFAULT_GET_RESOURCES_THRESHOLD = 5 * 1000;
    private long mLastGetResourcesTime = 0;
    protected String getAccountID() {
        // Throws NullPointerException when no login entity is stored.
        return VSfaApplication.getInstance().getLoginEntity().getAccountID();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Text size is read and the theme is set before super.onCreate, so the theme is in place
        // when the framework builds the activity.
        mLastConfigTextSize = TextSizeConfig.getCurrentTextSize();
        //初始化Activity的字体主题
        TextSizeConfig.setThemeByCurrentTextSize(this);
        //初始化处理全局意外错误的监听器
        VSfaUncaughtExceptionHandler.onCreateChild(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void onResume() {
        //字体大小配置变化时重建Activity
        if(mLastConfigTextSize != TextSizeConfig.getCurrentTextSize())
        {
            mLastConfigTextSize=TextSizeConfig.getCurrentTextSize();
            // super.onResume is still called before recreate, because Android requires it. The
            // checks and service starts are skipped on this pass and run when the recreated
            // activity resumes.
            super.onResume();
            recreate();
            LaunchManager.onTracePage(this,"page_onResume",false);
            return;
        }
        VSfaUncaughtExceptionHandler.onResumeChild(this);

        checkLoginSessionIsTimeOut();
        checkGPSStatus();
        checkNetworkStatus();

        PermissionUtils.requestAllManifestPermissionsIfNecessary(this);
        super.onResume();
        MessageAutoRefreshService.start(this);
        TimingLocateService.start(this);
        FloatHelper.autoShowWhenOnActivityResume();
        LaunchManager.onTracePage(this,"page_onResume",false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subclasses override this hook rather than onActivityResult, and it runs after the
        // framework's handling.
        onActivityResultNow(requestCode, resultCode, data);
    }

    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FloatHelper.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatHelper.onActivityStop(this);
    }

    protected void checkLoginSessionIsTimeOut() {
        VSfaInnerClock.checkLoginSessionIsTimeOutAndShowInfo(this);
    }

    private void checkGPSStatus() {
        // No check is made when the lessee setting does not require GPS.
        if(!CM01_LesseeCM.isNeedAlwaysOpenGPS()){
            return;
        }
        if(!LocationUtils.checkIfOpenGPS(this)){
            // Yes opens the GPS settings. No calls finishWholeApp, so refusing closes the entire
            // app, not just this screen.
            MessageUtils.showQuestionMessageBox(this,R.string.info_close_gps,
                    R.string.label_Yes, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LocationUtils.openGpsSetting(VSfaBaseActivity.this);
                        }
                    },R.string.label_No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VSfaApplication.finishWholeApp(VSfaBaseActivity.this);
                        }
                    });
        }
     }

    private void checkNetworkStatus() {
        // No check is made when the lessee setting does not require an always-on network.
        if(!CM01_LesseeCM.isNeedAlwaysOpenNetwork()){
            return;
        }
        if(!NetUtils.checkNetworkIsAvailable(this)){
            MessageUtils.showQuestionMessageBox(this,R.string.info_need_always_open_network,
                    R.string.label_Yes, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Opens the general settings screen. If no activity handles the
                                // action, a short toast is shown instead of crashing.
                                startActivity(new Intent("android.settings.SETTINGS"));
                            }catch(final ActivityNotFoundException e){
                                ToastEx.makeTextAndShowShort(R.string.info_need_always_open_network_error);
                            }
                        }
                    },R.string.label_No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing ends the whole app, as in the GPS check.
                            VSfaApplication.finishWholeApp(VSfaBaseActivity.this);
                        }
                    });
        }
    }
}
