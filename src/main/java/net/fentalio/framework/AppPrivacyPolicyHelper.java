/*
 * Keeps the user's privacy-policy consent and reacts to it. The flag lives in a state store named
 * AppPrivacyState under PolicyGranted and is cached in a static Boolean after the first read.
 * Saving updates the cache, commits the store and reports the choice to UMConfigure; a grant also
 * triggers the full analytics init in AppAnalyticsHelper. The URL getters feed the consent
 * activity. A deprecated dialog path offers the same choice inline.
 */
package net.fentalio.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.umeng.commonsdk.UMConfigure;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;

@SuppressWarnings("unused")
public class AppPrivacyPolicyHelper {
    //region Policy
    public static void showPolicyGrantActivity(Context context) {
        Intent intent = new Intent(context, AppPrivacyPolicyActivity.class);
        // Needed because the context may not be an Activity, such as an Application, and starting
        // an activity from such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getAppPermissionUseDetailUrl(Context context) {
        // Each URL getter reads a manifest meta-data entry through Utils.getAppMetaData and passes
        // it through valueOfNoNull before the activity opens it.
        return  TextUtils.valueOfNoNull(Utils.getAppMetaData(context, "APP_PERMISSION_USE_DETAIL_URL"));
    }

    public static String getAppPrivacyPolicyUrl(Context context) {
        return TextUtils.valueOfNoNull(Utils.getAppMetaData(context, "APP_PRIVACY_POLICY_URL"));
    }

    public static String getAppServiceTermsUrl(Context context) {
        return TextUtils.valueOfNoNull(Utils.getAppMetaData(context, "APP_SERVICE_TERMS_URL"));
    }

    @Deprecated
    private static void showPolicyGrantActivityIfNeed(final Context context, final Runnable runnable) {
        // Already granted: the continuation runs at once and no dialog is shown.
        if(isPolicyGranted(context)) {
            runnable.run();
            return;
        }
        showPolicyGrantDialog(context, new Runnable() {
                 @Override
                 public void run() {
                     savePolicyGrantedResult(context, true);
                     UMConfigure.submitPolicyGrantResult(context, true);
                     AppAnalyticsHelper.finalInitAsync();
                     runnable.run();
                 }
        }, new Runnable() {
            @Override
            public void run() {
                UMConfigure.submitPolicyGrantResult(context, false);
                BaseApplication.finishWholeApp(context);
            }
        });
    }

    @Deprecated
    private static void showPolicyGrantDialog(Context context, final Runnable onAgree, final Runnable onDisagree) {
        try {
            View contentView = LayoutInflater.from(context).inflate(R.layout.policy_grant_activity, null, false);
            // Not cancelable, so only the two buttons can close it.
            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setView(contentView).create();
            contentView.findViewById(android.R.id.button1).setOnClickListener(v -> {
                alertDialog.dismiss();
                onDisagree.run();
            });
            contentView.findViewById(android.R.id.button2).setOnClickListener(v -> {
                alertDialog.dismiss();
                onAgree.run();
            });
            MessageUtils.showDialogSafely(alertDialog);
            try {
                // Looked up after showing, once the dialog's custom panel exists. A failure here
                // only leaves the default background.
                alertDialog.findViewById(android.R.id.custom).setBackgroundResource(android.R.color.transparent);
                ((View)alertDialog.findViewById(android.R.id.custom).getParent()).setBackgroundResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }catch (Exception ex){
            // Any failure building or showing the dialog falls back to a plain alert with the
            // exception text, and that fallback is itself guarded.
            LogEx.e("showPolicyGrantDialog1", ex);
            try {
                MessageUtils.showDialogSafely(new AlertDialog.Builder(context)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(LogHelper.any2String(ex))
                        .setNegativeButton(android.R.string.ok, null)
                        .create());
            }catch (Exception ex2){
                LogEx.e("showPolicyGrantDialog2", ex2);
            }
        }
    }

    /**
     * null means not loaded yet. After the first read or save, the cached value is returned
     * without touching storage.
     */
    private static Boolean isPolicyGranted;
    public static boolean isPolicyGranted(Context context) {
        if(isPolicyGranted == null) return isPolicyGranted = new InnerState(context).getBoolean("PolicyGranted", false);
        return isPolicyGranted;
    }

    public static void savePolicyGrantedResult(Context context, boolean isGranted) {
        // The cache is set first, so isPolicyGranted reflects the choice even before the store is
        // written.
        isPolicyGranted = isGranted;
        new InnerState(context).putBoolean("PolicyGranted", isGranted).commit();
        UMConfigure.submitPolicyGrantResult(context, isGranted);

        // Only a grant starts the full analytics init. Each call with true starts another init
        // thread, while a refusal just records and reports the choice.
        if(isPolicyGranted){
            AppAnalyticsHelper.finalInitAsync();
        }
    }
    /**
     * State store named AppPrivacyState that holds the PolicyGranted flag.
     */
    private static class InnerState extends BaseState {

        public InnerState(Context context) {
            super(context, "AppPrivacyState");
        }
    }
    //endregion
}
