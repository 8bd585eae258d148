/*
 * Shows the consent screen from policy_grant_activity and acts on the user's choice. Three views
 * open the terms, privacy policy and permission-detail URLs taken from app meta-data. Declining
 * saves false and closes the whole app. Accepting saves true, which also starts the analytics
 * init, and opens the real launcher activity.
 */
package net.fentalio.framework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;

public class AppPrivacyPolicyActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_grant_activity);
        findViewById(android.R.id.text1).setOnClickListener(v ->
                openUrl(AppPrivacyPolicyHelper.getAppServiceTermsUrl(this))
        );
        findViewById(android.R.id.text2).setOnClickListener(v ->
                openUrl(AppPrivacyPolicyHelper.getAppPrivacyPolicyUrl(this))
        );
        findViewById(android.R.id.button3).setOnClickListener(v ->
                openUrl(AppPrivacyPolicyHelper.getAppPermissionUseDetailUrl(this))
        );
        findViewById(android.R.id.closeButton).setOnClickListener(v -> {
            AppPrivacyPolicyHelper.savePolicyGrantedResult(this, false);
            BaseApplication.finishWholeApp(this);
            finish();
        });
        findViewById(android.R.id.button1).setOnClickListener(v -> {
            AppPrivacyPolicyHelper.savePolicyGrantedResult(this, true);
            // The grant is saved before launching, so the next screen already sees isPolicyGranted
            // as true.
            SystemLauncherFixerActivity.startTrueLauncherActivity(this);
            finish();
        });
    }

    private void openUrl(String url) {
        // A blank or whitespace-only URL opens nothing.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(url)) return;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            LogEx.w(this.toString(), "openUrl", url, ex);
        }
    }

}
