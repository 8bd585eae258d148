/*
 * Shows a checklist of phone settings that help the app keep running in the background, each row
 * with an explanation, a status and an open button that runs the row's action. getItems rebuilds
 * every row from live checks each time it is called, and refresh hands those rows to the adapter.
 * onResume calls refresh, so statuses update after the user comes back from a settings screen. A
 * row whose action is null shows neither status nor button. Four rows are built with a fixed false
 * status because no check exists for them.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.judemanutd.autostarter.AutoStartPermissionHelper;
import com.ycbjie.notificationlib.NotificationUtils;

import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v050v.timinglocate.BaiduTraceManager;
import net.fentalio.vsfa.v050v.timinglocate.TimingLocateService;

public class DiagnosisSystemPermissionActivity extends BaseActivity {

    /**
     * Created in onCreate; refresh returns early while it is still null.
     */
    private BaseAdapterEx3<PermissionItem> mAdapter;

    /**
     * One checklist row. getItems builds new instances on every refresh, so a status lives only
     * until the next rebuild.
     */
    private static class PermissionItem {
        private final String mTitle;
        private final String mInfo;
        private boolean mOk;
        private final Runnable mAction;

        public PermissionItem(String title, String info, boolean ok, Runnable action) {
            this.mTitle = title;
            this.mInfo = info;
            this.mOk = ok;
            this.mAction = action;
        }

        public Runnable getAction() {
            return mAction;
        }

        public CharSequence getInfo() {
            return mInfo;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        /**
         * Only call this when getAction is non-null. The list shows the open button only in that
         * case, so a click never reaches a null action.
         */
        public void invokeAction() {
            mAction.run();
        }

        public boolean isOk() {
            return mOk;
        }

        public void setOk(boolean mOk) {
            this.mOk = mOk;
        }
    }

    /**
     * Builds the seven rows in a fixed display order. Each status is read from the system at the
     * moment of the call, not cached.
     */
    private List<PermissionItem> getItems(){
        // Opens this app's system details page. The new-task flag is added, and
        // startActivitySafely logs a failure instead of letting it crash the screen.
        Runnable openSystemAppSetting = new Runnable() {
            @Override
            public void run() {
                Intent appSettingsIntent = new Intent();
                appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                appSettingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivitySafely(appSettingsIntent);
            }
        };
        Runnable autoStartAction = new Runnable() {
            @Override
            public void run() {
                // If the helper reports failure, the app details page is opened as a fallback, so
                // the user still lands on a settings screen.
                boolean isSuccess = AutoStartPermissionHelper.getAutoStartPermission(mContext);
                if (!isSuccess){
                    openSystemAppSetting.run();
                }
            }
        };

        // Arrays.asList returns a fixed-size list, and the adapter receives a fresh one on each
        // refresh.
        return Arrays.asList(
                new PermissionItem(
                        "尽量不开启【省电模式】",
                        "如果您的手机系统开启了【省电模式】，在手机锁屏后，本应用会有很大可能被手机系统杀掉,导致您帐号掉线。",
                        false, null

                ),
                new PermissionItem(
                        "关闭【电池优化打盹模式】",
                        Build.VERSION.SDK_INT<Build.VERSION_CODES.M?
                                "您的手机系统没有此模式，无需额外操作.":
                                "如果您的手机系统开启了此模式，则当本应用在后台或手机锁屏时，本应用会有很大可能被手机系统强制为休眠打盹的状态，将无法继续为您拉取最新的消息和通知，记录轨迹信息等。",
                        (Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
                                || ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).
                                                    isIgnoringBatteryOptimizations(getPackageName()),
                        Build.VERSION.SDK_INT<Build.VERSION_CODES.M?
                                null:
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Below API 23 (M) this mode does not exist, so the row
                                        // counts as done with a null action and is shown as text
                                        // only. On newer versions it counts as done only when the
                                        // package is already exempt from battery optimization.
                                        BaiduTraceManager.requestIgnoringBatteryOptimizations(mContext);
                                    }
                                }

                ),
                new PermissionItem(
                        "通知权限",
                        "如果您“不允许”本应用显示【通知】，将会导致所有页面的提示语无法正常闪现，您将无法感知到各种操作是否执行成功！",
                        NotificationUtils.checkIsEnabled(this),
                        openSystemAppSetting
                ),
                new PermissionItem(
                        "通知栏常驻",
                                Build.VERSION.SDK_INT<Build.VERSION_CODES.M?
                        "您的手机系统不支持，无需额外操作.":
                                "设置后，当本应用在后台或手机锁屏时，可以尽可能的减少本应用被手机系统杀掉的可能！",
                        (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) || TimingLocateService.checkIsHadOngoingNotification(this),
                        (Build.VERSION.SDK_INT<Build.VERSION_CODES.M?null:
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Refreshing right away makes the row show as done
                                            // without waiting for the next onResume.
                                            TimingLocateService.startOngoingNotification(mContext);
                                            refresh();
                                        }
                                    })
                ),
                new PermissionItem(
                        "在“最近使用的应用”列表加锁",
                        "加锁后，当本应用在后台或手机锁屏时，可以尽可能的减少本应用被手机系统杀掉的可能",
                        false,
                        new Runnable() {
                            @Override
                            public void run() {
                                // No status check exists for this row, so it always offers the
                                // button. The button opens a web search inside the app instead of
                                // a system screen.
                                Intent intent = new Intent(mContext, WebActivity.class);
                                intent.putExtra("是否启用H5容器模式", true);
                                intent.putExtra("是否启用内置缩放控件", true);
                                // The query is built from the device brand. For example, a brand
                                // of "Xiaomi" puts that word in front of the fixed search phrase.
                                intent.putExtra("url", String.format("https://m.baidu.com/s?wd=%s手机应用添加白名单", Build.BRAND));
                                mContext.startActivity(intent);
                            }
                        }
                        ),
                new PermissionItem(
                        "自启动",
                        "如果您“不允许”本应用“自启动”，则当本应用被手机系统杀掉后，将无法继续为您拉取最新的消息和通知，记录轨迹信息等。",
                        false,
                        autoStartAction
                ),
                new PermissionItem(
                        "始终允许获取定位",
                        "如果您的定位权限不设置为“始终允许”，则当本应用在后台或手机锁屏时，无法正常获取您的位置，这将导致您的轨迹异常,记录缺失。",
                        false,
                        openSystemAppSetting
                )
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnosis_system_permission);

        getView(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));

        getTextView(R.id.txvTitle).setText("设置手机系统权限");

        // The adapter starts with no items. onResume runs after onCreate and fills it through
        // refresh.
        getListView(R.id.listView).setAdapter(mAdapter = new BaseAdapterEx3<PermissionItem>(this,
                R.layout.diagnosis_system_permission_item,
                null
        ) {
            @Override
            public void convertView(ViewHolder viewHolder, final PermissionItem item) {
                viewHolder.getTextView(R.id.txvName).setText(item.getTitle());
                viewHolder.getTextView(R.id.txvTips).setText(item.getInfo());
                // Status text appears only for a row that is done and has an action. For example,
                // notifications enabled with the app settings action gives a visible "set" label
                // with the on radio and a hidden button, while the first row shows neither.
                viewHolder.getTextView(R.id.txvStatus).setVisibility(item.isOk() && item.getAction() != null ? View.VISIBLE : View.GONE);
                viewHolder.getTextView(R.id.txvStatus).setText(item.isOk() ? "已设置" : "未设置");
                viewHolder.getTextView(R.id.txvStatus).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    item.isOk() ? R.drawable.btn_radio_on : R.drawable.btn_radio_off, 0);
                // This is the exact opposite of the status rule, so an actionable row shows either
                // its status or its button, never both.
                viewHolder.getView(R.id.btnOpen).setVisibility(!item.isOk() && item.getAction() != null ? View.VISIBLE : View.GONE);

                // The listener is set again on every bind because row views are reused, and `item`
                // must point at the row now being shown.
                viewHolder.getView(R.id.btnOpen).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.invokeAction();
                    }
                }));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds statuses so changes the user made in system settings appear on return.
        refresh();
    }

    private void refresh(){
        if(mAdapter == null){
            return;
        }
        // The rows are replaced before the redraw, so the list shows the new statuses.
        mAdapter.setOriginalItems(getItems());
        mAdapter.refresh();
    }

    /**
     * Catches any exception, for example when no activity handles the intent, and logs it as a
     * warning under this class's simple name.
     */
    private void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogEx.w(getClass().getSimpleName(), e);
        }
    }
}
