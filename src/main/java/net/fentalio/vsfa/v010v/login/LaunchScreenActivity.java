/*
 * Splash screen that shows a launch image and then picks how to enter the app. With the
 * offline-login flag set, it opens the main screen after three seconds; with no saved user name or
 * password, it opens the login screen after three seconds; otherwise it logs in online
 * automatically. That online path gets a location fix, sends a LoginAsyncTask with the saved
 * credentials and device details, and on success starts a full data sync whose progress fills the
 * progress bar. The sync-finished broadcast then opens the main screen, or the login screen if not
 * all data synced; each handled failure falls back to LoginActivity.
 */
package net.fentalio.vsfa.v010v.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sylatia.datasync2.SyncMessageRecipientUploadThread;
import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;

public class LaunchScreenActivity extends Activity implements LocationReceivedListener, LoginAsyncTask.LoginAsyncInterface {

	private String lonitude;
	private String latitude;
	private String accuracy;
	/**
	 * Set just before the login task starts, so a second location callback cannot send a second
	 * login request.
	 */
	private boolean isStartLogin = false;//防止重复登陆
	private String address;
	/**
	 * Created once in beginGetLocation; closed when a usable fix arrives and again in onDestroy.
	 */
	private BaiduLocation mBaiduLocation;
	private static String TAG = LaunchScreenActivity.class.getSimpleName();
	private ProgressBar progress;
	private launchLoginSyncInitBroadCast mSyncInitBroadCast;
	private launchLoginSyncInitProgressBroadCast mLaunchLoginSyncInitProgressBroadCast;

	/**
	 * Created lazily, so registration and unregistration always use the same receiver instance.
	 */
	private launchLoginSyncInitBroadCast getSyncInitBroadCast() {
		if (mSyncInitBroadCast == null)
			mSyncInitBroadCast = new launchLoginSyncInitBroadCast();

		return mSyncInitBroadCast;
	}

	/**
	 * Must not run before onCreate assigns progress, because the receiver keeps the ProgressBar
	 * reference it was built with.
	 */
	public launchLoginSyncInitProgressBroadCast getLaunchLoginSyncInitProgressBroadCast() {
		if (mLaunchLoginSyncInitProgressBroadCast == null)
			mLaunchLoginSyncInitProgressBroadCast = new launchLoginSyncInitProgressBroadCast(progress);
		return this.mLaunchLoginSyncInitProgressBroadCast;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏并隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch_screen);
		ImageView iv_launch_pic = (ImageView) findViewById(R.id.iv_launch_pic);
		progress = (ProgressBar) findViewById(R.id.progress);
		// The splash path comes from a database query keyed by the current date; backslashes
		// become slashes and the result is placed under the image directory.
		String imagePath = VSfaConfig.getImageSDFile("").getAbsolutePath() +
				"/" + getSplashImage().replace("\\", "/");
		// If no path is configured or the file is missing, the first PNG in assets is used; if
		// there is none, the login screen opens at once with no delay.
		if (getSplashImage().equals("") || !new File(imagePath).exists()) {
			Bitmap picAssetsFile = getLaunchPicFromAssetsFile();
			if (picAssetsFile == null) startLoginActivity();
			else {
				iv_launch_pic.setImageBitmap(picAssetsFile);
				delayStartActivity();
			}
		} else {
			ImageUtils.setImageViewBitmap(iv_launch_pic, imagePath);
			delayStartActivity();
		}
	}

	private void delayStartActivity() {
		// Checked first, ahead of the saved-credential check.
		if (VSfaConfig.getIsOfflineLogin()) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					LogEx.i(TAG, "LoginOffline");
					startActivity(new Intent(LaunchScreenActivity.this, MainManagerActivity.class));
					LaunchScreenActivity.this.finish();
				}
			}, 3000);
			return;
		}
		if (TextUtils.isEmpty(VSfaConfig.getLastUserName())
				|| TextUtils.isEmpty(VSfaConfig.getLastUserPassword())) {
			//三秒停留
			new Handler().postDelayed(new Runnable() {
				public void run() {
					startLoginActivity();
				}
			}, 3000);
			return;
		}
		// Only with saved credentials and no offline flag does the splash wait for a location fix
		// instead of a timer.
		beginGetLocation();
	}

	private void beginGetLocation() {
		if (mBaiduLocation != null) return;
		// Without GPS switched on, automatic login is dropped in favour of manual login.
		if (!LocationUtils.checkIfOpenGPS(LaunchScreenActivity.this)) {
			ToastEx.show(R.string.info_NeedOpenGPS);
			startLoginActivity();
			return;
		}
		mBaiduLocation = new BaiduLocation(this);
		mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
		mBaiduLocation.setEnableGps(true);
		mBaiduLocation.setIsNeedAddress(true);
		// The base precision from the GPS config is passed to the locator, and the fix arrives in
		// onReceivedValidLocation.
		mBaiduLocation.beginGetLocation(VSfaConfig.getGPSConfig().getBasePrecision(), this);
		LogEx.i(TAG, "启动页开始定位");
	}

	@Override
	public void onReceivedValidLocation(Object provider, LocationEx location) {
		lonitude = String.valueOf(location.getLongitude());
		latitude = String.valueOf(location.getLatitude());
		accuracy = TextUtils.valueOfNoNull(location.getAccuracy());
		address = location.getAddress();

		LogEx.i(TAG, "启动页定位结束", lonitude, latitude);
		// Empty coordinate strings send the user to manual login, and onDestroy then closes the
		// locator.
		if (TextUtils.isEmpty(lonitude) || TextUtils.isEmpty(latitude)) {
			startLoginActivity();
		} else {
			BaiduLocation.closeSilently(mBaiduLocation);
			startLoginOnline();
		}
	}

	private String getSplashImage() {

		return TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_get_launch_pic, new String[]{VSfaInnerClock.getCurrentDateTime4DB()}));
	}

	private Bitmap getLaunchPicFromAssetsFile() {
		try {
			String[] files = LaunchScreenActivity.this.getAssets().list("launchimg");
			String name = "";
			for (int i = 0; i < files.length; i++) {
				name = files[i];
				// Only names ending in .png, compared case-insensitively, are decoded, and the
				// first match is returned; the stream is closed in finally even when decoding
				// fails. Any exception is logged and gives null, which sends onCreate to the login
				// screen.
				if (name != null && !"".equalsIgnoreCase(name) && name.toLowerCase(Locale.getDefault()).endsWith(".png")) {
					InputStream is = LaunchScreenActivity.this.getAssets().open(
							"launchimg/" + name);
					try {
						return BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
				}
			}
		} catch (Exception e) {
			LogEx.w("LaunchScreenActivity", e);
		}
		return null;
	}

	private void startLoginOnline() {
		// Returns unless a location is present and no login has started yet.
		if (TextUtils.isEmpty(lonitude) || TextUtils.isEmpty(latitude)) {
			return;
		}
		if (isStartLogin) {
			return;
		}
		if (!NetUtils.checkNetworkIsAvailable(LaunchScreenActivity.this)) {
			ToastEx.makeTextAndShowLong(R.string.info_NoConnect);
			startLoginActivity();
		} else {
			LogEx.i(TAG, "启动页账号登陆验证开始");
			try {

				isStartLogin = true;
				ServerConfig mServerConfig = new ServerConfig(LaunchScreenActivity.this);
				String loginURL = mServerConfig
						.getLoginConnectURL();

				// The request carries the app version, device identifiers and model, the company
				// code, the saved user name and password, and the location fields from the fix.
				LoginAsyncTask.RequestObj mRequestObj = new LoginAsyncTask.RequestObj();
				mRequestObj.AppVersionCode = TextUtils

						.valueOfNoNull(Utils.getVersionCode(this));
				mRequestObj.AppVersionName = TextUtils

						.valueOfNoNull(Utils.getVersionName(this));
				mRequestObj.IMEI = Utils.getIMEI(this);
				mRequestObj.IMSI = Utils.getIMSI(this);
				mRequestObj.PhoneNumber=Utils.getPhoneNumber(this);
				mRequestObj.PhoneModel=Utils.getPhoneModel();
				mRequestObj.PhoneSystemVersion=Utils.getPhoneSystemVersion();
				mRequestObj.DomainCode = mServerConfig

						.getCompanyCode().trim();
				mRequestObj.AccountName = VSfaConfig
						.getLastUserName();
				mRequestObj.Password = VSfaConfig
						.getLastUserPassword();
				mRequestObj.LNG = lonitude;
				mRequestObj.LAT = latitude;
				mRequestObj.Accuracy = accuracy;
				mRequestObj.Location = address;
				LoginAsyncTask mAsyncTask = new LoginAsyncTask(this, loginURL,
						mRequestObj, false);
				mAsyncTask.setLoginAsyncInterface(this);
				mAsyncTask.setIsShowProgressDialog(false);
				mAsyncTask.setCheckUpgrad(false);
				// The result comes back through loginResult, which was registered as the task's
				// interface above.
				mAsyncTask.execute();

			} catch (Exception e) {
				// Any exception while building or starting the task shows an error box and falls
				// back to manual login; isStartLogin stays true, so this activity does not retry.
				LogEx.e(TAG,
						"LaunchScreen startLogin", e);
				MessageUtils.showErrorMessageBox(this,
						e.getMessage(), e.toString(), false);
				startLoginActivity();
			}

		}
	}

	//登陆结束
	@Override
	public void loginResult(Boolean isOnLineLogin) {
		LogEx.i(TAG, "启动页账号登陆验证结束", isOnLineLogin);
		// A null result counts as failure, the same as false.
		if (null != isOnLineLogin && isOnLineLogin) {
			// Setting the offline-login flag here makes later launches take the three-second path
			// in delayStartActivity.
			VSfaConfig.setIsOfflineLogin(true);
			SyncTaskManager
					.init(LaunchScreenActivity.this,
							LoginActivity
									.getCommonRequest(),
							LoginActivity
									.getDataSyncConfig(),
							VSfaApplication
									.getInstance()
									.getLoginEntity()
									.getApiUrl());
			// Both receivers are registered on the local broadcast channel before the full sync
			// starts, so its "SyncInit" and "dialogProgress" broadcasts can reach them.
			LocalBroadcastUtils.registerReceiver(getSyncInitBroadCast(), new IntentFilter("SyncInit"));
			LocalBroadcastUtils.registerReceiver(getLaunchLoginSyncInitProgressBroadCast(), new IntentFilter("dialogProgress"));
			SyncFullService.startFullSync(this);
			LogEx.i(TAG,"启动页登陆验证同步开始");
		} else {
			startLoginActivity();
		}
	}

	/**
	 * Opens the main screen, starts the message recipient upload with a null argument, and closes
	 * the splash.
	 */
	private void goStartActivity() {
		startActivity(new Intent(LaunchScreenActivity.this,
				MainManagerActivity.class));
		SyncMessageRecipientUploadThread
				.beginSyncMessageRecipientUpload(LaunchScreenActivity.this,
						null);
		LaunchScreenActivity.this.finish();
	}

	private void startLoginActivity() {
		// Several paths can reach this, including delayed runnables; once the activity is
		// finishing, no second LoginActivity is started.
		if (LaunchScreenActivity.this.isFinishing()) {
			return;
		}
		Intent mIntent = new Intent(this, LoginActivity.class);
		startActivity(mIntent);
		LaunchScreenActivity.this.finish();
	}

	/**
	 * Handles the sync-finished broadcast. It first unregisters both receivers so later broadcasts
	 * are ignored, then reads the all-synced flag, which defaults to false, to choose between the
	 * main screen and login.
	 */
	public class launchLoginSyncInitBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LocalBroadcastUtils.unregisterReceiver(getSyncInitBroadCast());
			LocalBroadcastUtils.unregisterReceiver(getLaunchLoginSyncInitProgressBroadCast());
			boolean isAllSyncOver = intent.getBooleanExtra("是否全部同步完毕", false);
			LogEx.i(TAG, "启动页登陆验证同步结束",isAllSyncOver);
			if (isAllSyncOver)
				goStartActivity();
			else
				startLoginActivity();
		}
	}

	@Override
	protected void onDestroy() {
		BaiduLocation.closeSilently(mBaiduLocation);
		// Unregisters only receivers that were created, because calling the getters here would
		// create new ones just to unregister them.
		if (mSyncInitBroadCast != null)
			LocalBroadcastUtils.unregisterReceiver(mSyncInitBroadCast);
		if (mLaunchLoginSyncInitProgressBroadCast != null)
			LocalBroadcastUtils.unregisterReceiver(mLaunchLoginSyncInitProgressBroadCast);
		super.onDestroy();
	}

	/**
	 * Turns sync progress broadcasts into ProgressBar updates. Broadcasts only change the fields.
	 * The first broadcast after a reset starts a handler loop that copies progress and max to the
	 * bar every 500 ms until the bar is no longer shown.
	 */
	public class launchLoginSyncInitProgressBroadCast extends BroadcastReceiver {
		private ProgressBar mProgressBar;
		private int progress = 0;
		private int MaxProgress = 0;
		private boolean haveReceiver = false;
		private int countProcess = 0;

		public launchLoginSyncInitProgressBroadCast(ProgressBar mProgressBar) {
			this.mProgressBar = mProgressBar;
		}

		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Stopping when the bar is hidden is the only way out of this self-rescheduling
				// loop.
				if (!mProgressBar.isShown()) {
					return;
				}
				// A max of 0 means none has been received yet, so the bar keeps its current max.
				if (MaxProgress != 0) {
					mProgressBar.setMax(MaxProgress);
				}
				mProgressBar.setIndeterminate(false);
				mProgressBar.setProgress(progress);
				handler.sendEmptyMessageDelayed(0, 500);
			}
		};

		@Override
		public void onReceive(Context context, Intent intent) {

			//上传单据完成
			if (intent.getBooleanExtra("task-upload-over", false)) {
				// An upload-finished broadcast resets the counters and lets the next progress
				// broadcast start the handler loop again.
				countProcess = 0;
				progress = 0;
				haveReceiver = false;
				return;
			}
			countProcess++;
			progress = intent.getIntExtra("进度dilog进度值", -1);
			// Without an explicit value, the count of broadcasts is used: three broadcasts with no
			// value give progress 3.
			if (progress == -1) progress = countProcess;
			int maxProgress = intent.getIntExtra("进度dilog进度最大值", -1);
			if (maxProgress != -1) {
				MaxProgress = maxProgress;
			}
			// Only the first broadcast after a reset sends a message; later ones just update the
			// fields the loop reads.
			if (haveReceiver) {
				//第二次就返回,防止多次触发
				return;
			}

			handler.sendEmptyMessage(0);

			haveReceiver = true;
		}
	}
}
