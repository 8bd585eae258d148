/*
 * Builds the settings screen: onCreate loads each stored preference from VSfaConfig,
 * TextSizeConfig, the default SharedPreferences or the route-dialog state into its widget, then
 * attaches a listener that writes the value back when the widget changes. For most checkbox rows,
 * clicking the row only flips the checkbox, and the checkbox's change listener does the saving.
 * Rows are hidden, or disabled and marked incompatible, according to lessee flags and device
 * camera/SDK support. refreshAiCameraModeVisibility is shared by the built-in camera and AI camera
 * listeners so both AI rows track the stored camera flags. onActivityResult refreshes the device
 * names after the scanner or printer picker returns.
 */
package net.fentalio.vsfa.v030v.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.ai.baidu.BaiduCameraStartHelper;
import net.fentalio.ai.lenz.LenzCameraStartHelper;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.CameraUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.printer.BtConfig;
import net.fentalio.printer.BtConfigActivity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.TextSizeConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.BuiltInCameraStartHelper;
import net.fentalio.vsfa.v006v.scan.BluetoothScannerConfig;
import net.fentalio.vsfa.v006v.scan.BluetoothScannerConfigActivity;
import net.fentalio.vsfa.v007v.print.PrintTypeListActivity;
import net.fentalio.vsfa.v009v.float_helper.FloatHelper;
import net.fentalio.vsfa.v009v.float_helper.SpeechHelper;
import net.fentalio.vsfa.v009v.float_helper.TipData;
import net.fentalio.vsfa.v009v.float_helper.TtsConfig4AudioFiles;
import net.fentalio.vsfa.v020v.sync.SyncCheckVersionAsyncTask;
import net.fentalio.vsfa.v020v.sync.TimeSyncUploadService;
import net.fentalio.vsfa.v031v.worktemplate.type02.WorkBySelectRouteDetailActivity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduOcrWithPreOcrModeTestActivity;
import net.sourceforge.opencamera.PreferenceKeys;

/**
 * 说明：设置界面Activity
 */
public class SettingActivity extends VSfaBaseActivity implements View.OnClickListener {
    /**
     * Log tag passed to every LogEx.d call in this screen.
     */
    private static final String TAG = "SettingActivity";
    /**
     * Smallest sync-reminder interval; the seek bar's zero position maps to this value.
     */
    private static final int minRemindTime = 15;

    /**
     * Seek bar range for the reminder, so reported values run from 15 (progress 0) to 120
     * (progress 105).
     */
    private static final int maxSeekBarProgress = 120-minRemindTime;
    
	/**
	 * Both pickers return here: the printer picker uses request code 0 and the scanner picker uses
	 * 1. The request code is not checked, so any RESULT_OK re-reads both stored names from fresh
	 * BluetoothScannerConfig and BtConfig objects.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			((TextView)findViewById(R.id.setting_bluetooth_scanner_select_device_name)).setText(new BluetoothScannerConfig().getName());
			((TextView)findViewById(R.id.setting_bluetooth_print_select_device_name)).setText(new BtConfig().getName());
		}
	}

    /**
     * Handles every view that registered this activity as listener. Checkbox rows only invert
     * their checkbox here; persistence happens in the listeners attached in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.layout_setting_check_new_version:
                // With no network, a long toast is shown and the version check task is never
                // built.
                if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext()))
                {
                    ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
                    return;
                }
                //手动检查新版本
				SyncCheckVersionAsyncTask.CheckVersionRequestEntity versionRequestEntity = new SyncCheckVersionAsyncTask.CheckVersionRequestEntity();
				// The request carries the logged-in account and domain IDs plus this app's version
				// code as a non-null string; the task then runs asynchronously.
				versionRequestEntity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
				versionRequestEntity.setAppVersionCode(TextUtils.valueOfNoNull(Utils.getVersionCode(this)));
				versionRequestEntity.setDomainID(VSfaApplication.getInstance().getLoginEntity().getDomainID());
                SyncCheckVersionAsyncTask asyncTask = new SyncCheckVersionAsyncTask(versionRequestEntity, this
                ,true);
				asyncTask.execute();
                break;
            case R.id.layout_setting_diagnosis:
                startActivity(new Intent(this, DiagnosisActivity.class));
                break;

			case R.id.layout_setting_bluetooth_print:
				Intent intent = new Intent(this, BtConfigActivity.class);
				// Selectable printer models come from a SQL query stored as a string resource and
				// are passed to the picker as a string array list extra.
				List<String> list = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_print_drives));
				intent.putStringArrayListExtra(BtConfigActivity.INTENT_OPTIONAL_PRINT_DEVICE_MODELS, (ArrayList<String>) list);

				// Request code 0 makes onActivityResult refresh the printer name shown on this
				// screen.
				startActivityForResult(intent, 0);
				break;

			case  R.id.layout_setting_bluetooth_print_record:
				startActivity(new Intent(this, PrintTypeListActivity.class));
				break;
            case R.id.layout_setting_push:
                this.getCheckBox(R.id.ckb_setting_push).setChecked(!this.getCheckBox(R.id.ckb_setting_push).isChecked());
                break;
            case R.id.layout_setting_gps_detail:
                this.getCheckBox(R.id.ckb_setting_gps_detail).setChecked(!this.getCheckBox(R.id.ckb_setting_gps_detail).isChecked());
                break;
            case R.id.layout_setting_select_route_and_ensure:
                this.getCheckBox(R.id.ckb_setting_select_route_and_ensure).setChecked(!this.getCheckBox(R.id.ckb_setting_select_route_and_ensure).isChecked());
                break;
            case R.id.layout_setting_select_last_order_product:
                this.getCheckBox(R.id.ckb_setting_select_last_order_product_ensure).setChecked(!this.getCheckBox(R.id.ckb_setting_select_last_order_product_ensure).isChecked());
                break;
            case R.id.layout_setting_camera2_mode:
                this.getCheckBox(R.id.ckb_setting_camera2_mode).setChecked(!this.getCheckBox(R.id.ckb_setting_camera2_mode).isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Each widget is given its stored value before its change listener is attached, so loading
     * values does not write them back, reopen dialogs or restart the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        this.getTextView(R.id.txvTitle).setText(R.string.label_Setting);
        this.findViewById(R.id.btnLeft).setOnClickListener(this);

        // The AI row starts hidden. A click opens the Baidu OCR activity, and a long press starts
        // AI_OCR_Manager.startAutoOrder with fixed IDs and only logs the result.
        this.getView(R.id.layout_setting_ai_test).setVisibility(View.GONE);
		this.getView(R.id.layout_setting_ai_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, BaiduOcrWithPreOcrModeTestActivity.class));
			}
		});
        // AI识别测试
        this.getView(R.id.layout_setting_ai_test).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AI_OCR_Manager.startAutoOrder(mContext, "TEST_VISIT_ID", "TES","", new OnAiOcrSuccessListener(){
                    @Override
                    public void onAiOcrSuccess(AI_OCR_Result ocrResult) {
                        LogEx.w("AI_OCR_Manager","layout_setting_ai_test.onAiOcrSuccess",ocrResult);
                    }
                });
                return true;
            }
        });

		this.findViewById(R.id.layout_setting_check_new_version).setOnClickListener(this);
		this.findViewById(R.id.layout_setting_diagnosis).setOnClickListener(this);
        {
            // The label shows the stored minutes, and the bar position is that value minus
            // minRemindTime. For example, a stored 60 puts the bar at 45.
            getTextView(R.id.txv_setting_time_remind).setText(String.valueOf(VSfaConfig.getTimeRemind()));
            SeekBar skbSetting = (SeekBar)findViewById(R.id.skb_setting_time_remind);
            skbSetting.setMax(maxSeekBarProgress);
            skbSetting.setProgress(VSfaConfig.getTimeRemind() - minRemindTime);

            skbSetting.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Starts at the stored value, so if the user touches the bar without moving it,
                // the same value is saved again.
                private int changedTime = VSfaConfig.getTimeRemind();

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {//返回的是移动值
                    // Progress 0 gives 15, which equals 0 + minRemindTime, so both branches follow
                    // the same mapping. For example, progress 105 shows 120.
                    if(progress == 0){
                        changedTime = 15;
                    }else {
                        changedTime = progress + minRemindTime;
                    }
                    getTextView(R.id.txv_setting_time_remind).setText(String.valueOf(changedTime));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value is saved only when the drag ends, not on every step. After saving,
                    // the upload alarm is rebuilt so the new interval takes effect.
                    LogEx.d(TAG, "同步提醒间隔设置changedTime=", changedTime);
                    VSfaConfig.setTimeRemind(changedTime);
                    TimeSyncUploadService.initTimeAlarmUpload(SettingActivity.this);
                }
            });
        }

		//选择扫码枪
		findViewById(R.id.layout_setting_bluetooth_scanner).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
			@Override
			public void onClickEx(View v) {
				// Request code 1 makes onActivityResult refresh the scanner name.
				startActivityForResult(new Intent(mContext, BluetoothScannerConfigActivity.class),1);
			}
		});
		((TextView)findViewById(R.id.setting_bluetooth_scanner_select_device_name)).setText(new BluetoothScannerConfig().getName());
		//选择打印机
		findViewById(R.id.layout_setting_bluetooth_print).setOnClickListener(this);
		findViewById(R.id.layout_setting_bluetooth_print_record).setOnClickListener(this);
		((TextView)findViewById(R.id.setting_bluetooth_print_select_device_name)).setText(new BtConfig().getName());

        //消息推送
        findViewById(R.id.layout_setting_push).setOnClickListener(this);
        // Push setting is loaded first, then each change is written straight to VSfaConfig.
        this.getCheckBox(R.id.ckb_setting_push).setChecked(VSfaConfig.getIsEnablePush());
        this.getCheckBox(R.id.ckb_setting_push).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogEx.d(TAG, "消息推送=", isChecked);
                VSfaConfig.setIsEnablePush(isChecked);
            }
        });

        // The voice-tip row and the view just before it are made visible only when the lessee
        // enables both the float helper and its spoken tips. Otherwise they keep their layout
        // visibility and get no listeners.
        if(CM01_LesseeCM.isEnableFloatHelper()) {
            if(CM01_LesseeCM.isEnableFloatHelperSpeakTip()) {
                ViewUtils.getSiblingView(this.getView(R.id.layout_setting_float_helper_voice),-1).setVisibility(View.VISIBLE);
                this.getView(R.id.layout_setting_float_helper_voice).setVisibility(View.VISIBLE);
                this.getView(R.id.layout_setting_float_helper_voice).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCheckBox(R.id.ckb_setting_float_helper_voice).setChecked(!getCheckBox(R.id.ckb_setting_float_helper_voice).isChecked());
                    }
                }));

                // Each long press reads testCount and then increments it. The press that sees 0
                // shows nothing, those seeing 1 to 4 show sample tips with audio, and the one
                // seeing 5 closes the helper and resets the counter to 0. Presses 1 to 6 then
                // repeat as a cycle.
                this.getView(R.id.layout_setting_float_helper_voice).setOnLongClickListener(new View.OnLongClickListener() {
                    int testCount = 0;
                    @Override
                    public boolean onLongClick(View v) {
                        switch (testCount++) {
                            case 1:
                                FloatHelper.showFloatHelper(
                                        new TipData(
                                                "你好 Friend?Hello 朋友?", new TtsConfig4AudioFiles("hello1")));
                                break;
                            case 2:
                                // The spoken sample depends first on device speech support and
                                // then on the user's own voice setting. Each case produces a
                                // different text-only or voiced tip.
                                if(SpeechHelper.isNoSupport()) {
                                    FloatHelper.showFloatHelper(new TipData("您的手机暂不支持语音提示"));
                                }else if(VSfaConfig.isUserEnableSpeakFloatHelperTip()) {
                                    FloatHelper.showFloatHelper(
                                            new TipData(
                                            "我的声音好听吗?",
                                            new TtsConfig4AudioFiles("loveme")));
                                }else{
                                    FloatHelper.showFloatHelper(new TipData("您为啥不让我说话呢?"));
                                }
                                break;
                            case 3:
                                FloatHelper.showFloatHelper(
                                        new TipData(
                                        "点击可以让我消失哦~", new TtsConfig4AudioFiles("byeTip")));
                                break;
                            case 4:
                                FloatHelper.showFloatHelper(
                                        new TipData(
                                        String.format("%s,这条线路有%d家无效店，加把劲儿！这次争取把它们拿下！",
                                                "小姐姐", 5),
                                        new TtsConfig4AudioFiles(
                                                "小姐姐",
                                                "RouteSelected1",
                                                String.valueOf(5),
                                                "RouteSelected2Male")));
                                break;
                            case 5:
                                FloatHelper.closeFloatHelper();
                                testCount = 0;
                                break;
                        }
                        return true;
                    }
                });
                // Reflects and saves the user's own voice-tip preference, which is separate from
                // the lessee-level flags checked above.
                this.getCheckBox(R.id.ckb_setting_float_helper_voice).setChecked(VSfaConfig.isUserEnableSpeakFloatHelperTip());
                this.getCheckBox(R.id.ckb_setting_float_helper_voice).setOnCheckedChangeListener((buttonView, isChecked) -> {
                    VSfaConfig.setUserEnableSpeakFloatHelperTip(isChecked);
                    LogEx.d(TAG, "全局小助手自动提醒机器人语音提示=", isChecked);
                });
            }
        }

        // When the lessee hides GPS, both the row and its separator are gone and no listeners are
        // attached, so the stored GPS-detail value cannot change from here.
        if (CM01_LesseeCM.getGPSIsHidden()){
            this.findViewById(R.id.line_setting_gps_detail).setVisibility(View.GONE);
            this.findViewById(R.id.layout_setting_gps_detail).setVisibility(View.GONE);
        }else{
            this.findViewById(R.id.line_setting_gps_detail).setVisibility(View.VISIBLE);
            this.findViewById(R.id.layout_setting_gps_detail).setVisibility(View.VISIBLE);
            this.findViewById(R.id.layout_setting_gps_detail).setOnClickListener(this);
            this.getCheckBox(R.id.ckb_setting_gps_detail).setChecked(VSfaConfig.getIsGpsDetail());
            this.getCheckBox(R.id.ckb_setting_gps_detail).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogEx.d(TAG, "GPS详情设置=", isChecked);
                    VSfaConfig.setIsGpsDetail(isChecked);
                }
            });
        }

        // When OpenCamera can be used, the built-in camera checkbox works normally and a long
        // press on its row toggles CameraUtils.DEBUG. Otherwise the checkbox is disabled,
        // unchecked, relabelled and stripped of its drawables.
        if(BuiltInCameraStartHelper.isCanUseOpenCamera()) {
            this.getCheckBox(R.id.ckb_setting_take_photo_mode).setEnabled(true);
            findViewById(R.id.layout_setting_take_photo_mode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCheckBox(R.id.ckb_setting_take_photo_mode).setChecked(!getCheckBox(R.id.ckb_setting_take_photo_mode).isChecked());
                }
            });
            findViewById(R.id.layout_setting_take_photo_mode).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CameraUtils.DEBUG = !CameraUtils.DEBUG;
                    ToastEx.show("内置相机调试模式:"+(CameraUtils.DEBUG?"已打开":"已关闭"));
                    return true;
                }
            });
            getCheckBox(R.id.ckb_setting_take_photo_mode).setChecked(VSfaConfig.getTakePhotoIsUseBuiltInCamera());
            this.getCheckBox(R.id.ckb_setting_take_photo_mode).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogEx.d(TAG, "APP内置相机=", isChecked);
                    VSfaConfig.setTakePhotoIsUseBuiltInCamera(isChecked);
                    // Turning the built-in camera on or off also shows or hides the camera2 row.
                    // It then recomputes both AI rows, because they require the built-in camera.
                    findViewById(R.id.layout_setting_camera2_mode).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    SettingActivity.this.refreshAiCameraModeVisibility();
                }
            });
        } else {
            this.getCheckBox(R.id.ckb_setting_take_photo_mode).setEnabled(false);
            this.getCheckBox(R.id.ckb_setting_take_photo_mode).setChecked(false);
            this.getCheckBox(R.id.ckb_setting_take_photo_mode).setText("手机不兼容");
            this.getCheckBox(R.id.ckb_setting_take_photo_mode).setCompoundDrawables(null, null, null, null);
        }

        // The camera2 value lives in the default SharedPreferences under OpenCamera's own key,
        // read here with a default of true, rather than in VSfaConfig.
        if(BuiltInCameraStartHelper.isCanUseOpenCameraAndSupportsCamera2(this)) {
            findViewById(R.id.layout_setting_camera2_mode).setOnClickListener(this);
            getCheckBox(R.id.ckb_setting_camera2_mode)
                    .setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PreferenceKeys.getUseCamera2PreferenceKey(), true));
            this.getCheckBox(R.id.ckb_setting_camera2_mode).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change first shows a message box describing the effect of enabling or
                    // disabling, then saves the new value with apply().
                    MessageUtils.showOkMessageBox(mContext
                            ,isChecked?"启用":"禁用"
                            ,isChecked
                            ?"启用APP内置相机的实验性功能后，部分厂家的手机 使用APP内置相机拍照时 原本有声音的，现在将变成静音。\n假如启用后出现拍照黑屏无响应的情况，可将此功能关闭后重启APP再使用."
                            :"禁用APP内置相机的实验性功能后，部分厂家的手机 使用APP内置相机拍照时 可能会有声音。");
                    LogEx.d(TAG, "APP内置相机的实验性功能后=", isChecked);
                    PreferenceManager.getDefaultSharedPreferences(mContext)
                            .edit()
                            .putBoolean(PreferenceKeys.getUseCamera2PreferenceKey(), isChecked)
                            .apply();
                }
            });
        }else{
            this.getCheckBox(R.id.ckb_setting_camera2_mode).setEnabled(false);
            this.getCheckBox(R.id.ckb_setting_camera2_mode).setChecked(false);
            this.getCheckBox(R.id.ckb_setting_camera2_mode).setText("手机不兼容");
            this.getCheckBox(R.id.ckb_setting_camera2_mode).setCompoundDrawables(null, null, null, null);
        }

        // The camera2 row is hidden at start whenever the built-in camera setting is off, whether
        // or not camera2 is supported.
        if(!VSfaConfig.getTakePhotoIsUseBuiltInCamera()) {
            findViewById(R.id.layout_setting_camera2_mode).setVisibility(View.GONE);
        }

        // The AI rows are wired up only if at least one of the Lenz or Baidu camera SDKs is
        // usable. Otherwise only the main AI checkbox is disabled and marked incompatible.
        if(LenzCameraStartHelper.isCanUse()
        || BaiduCameraStartHelper.isCanUse()) {
            findViewById(R.id.layout_setting_ai_camera_mode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCheckBox(R.id.ckb_setting_ai_camera_mode).setChecked(!getCheckBox(R.id.ckb_setting_ai_camera_mode).isChecked());
                }
            });
            // The box is checked if any usable SDK has its camera flag stored as on. Flags of
            // unusable SDKs are ignored here.
            getCheckBox(R.id.ckb_setting_ai_camera_mode).setChecked(LenzCameraStartHelper.isCanUse() && VSfaConfig.getTakePhotoIsUseLenzCamera()
                    || BaiduCameraStartHelper.isCanUse() && VSfaConfig.getTakePhotoIsUseBaiduCamera());
            this.getCheckBox(R.id.ckb_setting_ai_camera_mode).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogEx.d(TAG, "启用APP内置相机的校验功能+AI公司SDK相机=", isChecked);
                    // When both SDKs are usable, turning on writes only the Lenz setting and
                    // turning off clears both.
                    if(LenzCameraStartHelper.isCanUse()){
                        VSfaConfig.setTakePhotoIsUseLenzCamera(isChecked);
                    }
                    if(BaiduCameraStartHelper.isCanUse() && (!isChecked || !LenzCameraStartHelper.isCanUse())) {
                        VSfaConfig.setTakePhotoIsUseBaiduCamera(isChecked);
                    }
                    SettingActivity.this.refreshAiCameraModeVisibility();
                }
            });

            findViewById(R.id.layout_setting_ai_camera_mode_photomosaic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCheckBox(R.id.ckb_setting_ai_camera_mode_photomosaic).setChecked(!getCheckBox(R.id.ckb_setting_ai_camera_mode_photomosaic).isChecked());
                }
            });
            // The photomosaic toggle uses the same rules as the AI camera checkbox: the initial
            // state is checked if either usable SDK's flag is on, and when both SDKs are usable,
            // enabling writes only the Lenz flag.
            getCheckBox(R.id.ckb_setting_ai_camera_mode_photomosaic).setChecked(LenzCameraStartHelper.isCanUse() && VSfaConfig.getTakePhotoIsUseLenzCameraPhotomosaic()
                    || BaiduCameraStartHelper.isCanUse() && VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic());
            this.getCheckBox(R.id.ckb_setting_ai_camera_mode_photomosaic).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogEx.d(TAG, "启用AI公司SDK相机的AI拼接相机=", isChecked);
                    if(LenzCameraStartHelper.isCanUse()){
                        VSfaConfig.setTakePhotoIsUseLenzCameraPhotomosaic(isChecked);
                    }
                    if(BaiduCameraStartHelper.isCanUse() && (!isChecked || !LenzCameraStartHelper.isCanUse())) {
                        VSfaConfig.setTakePhotoIsUseBaiduCameraPhotomosaic(isChecked);
                    }
                }
            });
            // The threshold is a percentage from 0 to 100, shown with a percent sign. For example,
            // a stored 80 shows "80%".
            getTextView(R.id.txv_setting_ai_threshold).setText(String.format("%d%%",VSfaConfig.getAiPhotomosaicModeThreshold()));
            SeekBar skbAiThreshold = (SeekBar)findViewById(R.id.skb_setting_ai_threshold);
            skbAiThreshold.setMax(100);
            skbAiThreshold.setProgress(VSfaConfig.getAiPhotomosaicModeThreshold());

            skbAiThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                private int mProgress = VSfaConfig.getAiPhotomosaicModeThreshold();

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {//返回的是移动值
                    mProgress = progress;
                    getTextView(R.id.txv_setting_ai_threshold).setText(String.format("%d%%",progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release, the threshold is saved and pushed to both SDK helpers, even if
                    // only one of them is usable.
                    LogEx.d(TAG, "启用AI公司SDK相机的AI拼接相机重合度阀值=", mProgress);
                    VSfaConfig.setAiPhotomosaicModeThreshold(mProgress);
                    BaiduCameraStartHelper.setAiPhotomosaicModeThreshold(mProgress);
                    LenzCameraStartHelper.setAiPhotomosaicModeThreshold(mProgress);
                }
            });
        } else {
            // Only the main AI checkbox is disabled here. The photomosaic row's visibility is
            // still decided by refreshAiCameraModeVisibility below.
            this.getCheckBox(R.id.ckb_setting_ai_camera_mode).setEnabled(false);
            this.getCheckBox(R.id.ckb_setting_ai_camera_mode).setChecked(false);
            this.getCheckBox(R.id.ckb_setting_ai_camera_mode).setText("手机不兼容");
            this.getCheckBox(R.id.ckb_setting_ai_camera_mode).setCompoundDrawables(null, null, null, null);
        }
        // Called after all camera widgets are set up, so the initial AI row visibility matches the
        // stored flags.
        this.refreshAiCameraModeVisibility();

		//工作模板
        this.findViewById(R.id.layout_setting_select_route_and_ensure).setOnClickListener(this);
        // These two preferences are read and written through new DialogShowState instances each
        // time, rather than through VSfaConfig.
        this.getCheckBox(R.id.ckb_setting_select_route_and_ensure).setChecked((new WorkBySelectRouteDetailActivity.DialogShowState()).getIsShowEnsureAlertDialog());
        this.getCheckBox(R.id.ckb_setting_select_route_and_ensure).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogEx.d(TAG, "工作模版 - 选择路线 时 是否显示确认对话框=", isChecked);
                (new WorkBySelectRouteDetailActivity.DialogShowState()).setIsShowEnsureAlertDialog(isChecked);
            }
        });
        this.findViewById(R.id.layout_setting_select_last_order_product).setOnClickListener(this);
        this.getCheckBox(R.id.ckb_setting_select_last_order_product_ensure).setChecked((new WorkBySelectRouteDetailActivity.DialogShowState()).getIsLoadLastOrderProduct());
        this.getCheckBox(R.id.ckb_setting_select_last_order_product_ensure).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogEx.d(TAG, "订单采集- 是否带入最近一次订单的产品=", isChecked);
                (new WorkBySelectRouteDetailActivity.DialogShowState()).setIsLoadLastOrderProduct(isChecked);
            }
        });

        // 字体大小设置
        switch (TextSizeConfig.getCurrentTextSize()) {
            // The radio button is checked before the group listener is attached, so this initial
            // selection does not trigger a recreate. An unknown stored size leaves no button
            // checked.
            case TextSizeConfig.SIZE_SMALL:
                ((RadioGroup) getView(R.id.setting_text_size_group)).check(R.id.setting_text_size_small);
                break;
            case TextSizeConfig.SIZE_NORMAL:
                ((RadioGroup) getView(R.id.setting_text_size_group)).check(R.id.setting_text_size_normal);
                break;
            case TextSizeConfig.SIZE_BIG:
                ((RadioGroup) getView(R.id.setting_text_size_group)).check(R.id.setting_text_size_big);
                break;
            case TextSizeConfig.SIZE_BIGGER:
                ((RadioGroup) getView(R.id.setting_text_size_group)).check(R.id.setting_text_size_bigger);
                break;
            default:
                break;
        }

        ((RadioGroup) getView(R.id.setting_text_size_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Saves the chosen size constant; an unrecognised checked ID saves nothing.
                switch (checkedId) {
                    case R.id.setting_text_size_small:
                        LogEx.d(TAG, "字体大小设置=", "SIZE_SMALL");
                        TextSizeConfig.setCurrentTextSize(TextSizeConfig.SIZE_SMALL);
                        break;
                    case R.id.setting_text_size_normal:
                        LogEx.d(TAG, "字体大小设置=", "SIZE_NORMAL");
                        TextSizeConfig.setCurrentTextSize(TextSizeConfig.SIZE_NORMAL);
                        break;
                    case R.id.setting_text_size_big:
                        LogEx.d(TAG, "字体大小设置=", "SIZE_BIG");
                        TextSizeConfig.setCurrentTextSize(TextSizeConfig.SIZE_BIG);
                        break;
                    case R.id.setting_text_size_bigger:
                        LogEx.d(TAG, "字体大小设置=", "SIZE_BIGGER");
                        TextSizeConfig.setCurrentTextSize(TextSizeConfig.SIZE_BIGGER);
                        break;
                    default:
                        break;
                }

                // The activity is recreated after every change, so onCreate runs again and lays
                // the screen out with the size just saved.
                mActivity.recreate();
            }
        });
    }

    /**
     * The AI camera row needs AI OCR enabled and the built-in camera on. The photomosaic row also
     * needs the stored Lenz or Baidu camera flag on. These flags are read as stored, without
     * checking whether each SDK is usable.
     */
    private void refreshAiCameraModeVisibility() {
        final boolean contains = AI_OCR_Manager.isEnableAiOcr();
        findViewById(R.id.layout_setting_ai_camera_mode).setVisibility(contains && VSfaConfig.getTakePhotoIsUseBuiltInCamera() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_setting_ai_camera_mode_photomosaic).setVisibility(contains
                && VSfaConfig.getTakePhotoIsUseBuiltInCamera()
                && (VSfaConfig.getTakePhotoIsUseLenzCamera() || VSfaConfig.getTakePhotoIsUseBaiduCamera())
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a confirmation dialog listing the two preference groups that will be reset.
     */
    private void resetAppSettingDialog()
    {
        final AlertDialog.Builder aDialog =
                new AlertDialog.Builder(this);
        aDialog.setTitle("要重置应用偏好设置吗？");
        aDialog.setMessage("此操作将会重置以下全部偏好设置：\n\n"
                + "1.系统相机设置\n"
                + "2.选择线路确认对话框设置\n");
        aDialog.setPositiveButton(
                "重置应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton){
                        // Reset clears the stored camera state and the route-selection dialog
                        // state, then shows a short toast. Cancel just dismisses the dialog.
                        CameraUtils.CameraState.clearAll(SettingActivity.this);
                        WorkBySelectRouteDetailActivity.DialogShowState.clearAll(SettingActivity.this);
                        Toast.makeText(SettingActivity.this, "重置应用偏好设置成功", Toast.LENGTH_SHORT).show();
                    }
                }
        ).setNegativeButton(
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                    }
                }
        );
        aDialog.show();
    }


}
