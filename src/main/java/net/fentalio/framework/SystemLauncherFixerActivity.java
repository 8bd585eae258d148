/*
 * Acts as a relay entry screen that finishes itself once it has chosen where to go. It forwards to
 * a requested activity, carrying the caller's extras bundle, but only when a class name was
 * passed, the privacy policy is granted and isAllowedStartTarget accepts the target. Otherwise a
 * granted policy starts the real launcher and an ungranted one shows the policy screen.
 */
package net.fentalio.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SystemLauncherFixerActivity extends Activity
{
    public final static String INTENT_EXTRA_KEY_START_CLASS_NAME = "INTENT_EXTRA_KEY_START_CLASS_NAME";
    public final static String INTENT_EXTRA_KEY_START_INTENT_BUNDLE = "INTENT_EXTRA_KEY_START_INTENT_BUNDLE";
    /**
     * Starts whatever class BaseApplication.getTrueLauncherClassName names; FLAG_ACTIVITY_NEW_TASK
     * lets this be called from a non-Activity context.
     */
    public static void startTrueLauncherActivity(Context context)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(context, BaseApplication.getTrueLauncherClassName(context));

        context.startActivity(intent);
    }

    /**
     * The real launcher is accepted at once; any other class must be declared in this package and
     * exported, and a name that cannot be found is rejected.
     */
    private boolean isAllowedStartTarget(String className)
    {
        if(className.equals(BaseApplication.getTrueLauncherClassName(this)))
        {
            return true;
        }
        try
        {
            ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, className), 0);
            return info.exported;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String className = intent.getStringExtra(INTENT_EXTRA_KEY_START_CLASS_NAME);
        if(className != null && AppPrivacyPolicyHelper.isPolicyGranted(this) && isAllowedStartTarget(className))//继续跳转到指定的界面
        {
            Intent newIntent = new Intent();
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            newIntent.setClassName(this, className);
            Bundle bundle = intent.getBundleExtra(INTENT_EXTRA_KEY_START_INTENT_BUNDLE);
            // An absent or empty bundle is not copied onto the forwarded intent.
            if(bundle != null && bundle.size()>0)
            {
                newIntent.putExtras(bundle);
            }
            startActivity(newIntent);
            finish();
        }
        else
        {
            if(AppPrivacyPolicyHelper.isPolicyGranted(this))//用户已经同意了则直接启动程序
            {
                startTrueLauncherActivity(this);
            }
            else
            {
                AppPrivacyPolicyHelper.showPolicyGrantActivity(this);
            }
            finish();
        }
    }
}
