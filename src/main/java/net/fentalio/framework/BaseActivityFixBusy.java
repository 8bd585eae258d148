/*
 * Blocks new page launches from this activity while an earlier launch is still pending, and shows
 * a short "busy" toast instead. Each guarded start method first sets a busy flag and registers an
 * application-wide lifecycle callback. After the launch succeeds, it records the target class
 * name. The flag clears when any activity next resumes. The flag and the name both clear when this
 * activity resumes, receives a result, or a launch throws. onDestroy unregisters the callback.
 */
package net.fentalio.framework;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;

/**
 * 用于处理：“快速点击，导致手机正忙，请稍候”的问题
 *
 * 在上一次跳转的页面还未显示(onResume)之前，拦截新的跳转请求，并提示“手机正忙,请稍候”
 */
public abstract class BaseActivityFixBusy extends FragmentActivity
{
    private static final String TAG="BaseActivityFixBusy";
    /**
     * Fully qualified class name of the last launched target, read from the intent's explicit
     * component. Null or blank means no target is tracked.
     */
    private String mLastStartActivityClassName;
    /**
     * 是否已经发起跳转且新页面尚未显示
     */
    protected boolean isHadStartActivity = false;
    /**
     * Returns true only when the intent has an explicit component whose class name equals the
     * tracked one. A null intent, an implicit intent or no tracked name gives false, so such
     * launches are held back by the busy flag alone.
     */
    public boolean isTheSameActivity(Intent intent){
        if(intent==null || TextUtils.isEmptyOrOnlyWhiteSpace(mLastStartActivityClassName)){
            return false;
        }

        ComponentName componentName = intent.getComponent();
        if(componentName == null){
            return false;
        }

        boolean result = mLastStartActivityClassName.equals(componentName.getClassName());
        if(result){ LogEx.w(TAG, "手机正忙,请稍候", "检测到2次打开是相同的页面", mLastStartActivityClassName);}
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned result means the launched page has finished, so the flag and the name are
        // both cleared before subclasses handle the result.
        setHadStartActivityWhenAIsOk();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The name is cleared here rather than in the lifecycle callback. That keeps a repeated
        // tap on the same target refused until this activity itself is back in front.
        setHadStartActivityWhenAIsOk();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback so the application no longer holds the anonymous listener,
        // which references this activity.
        setHadStartActivity(false);
        super.onDestroy();
    }

    private void setHadStartActivity(boolean isHadStartActivity){
        this.isHadStartActivity = isHadStartActivity;
        // Only guarded launch paths pass true, and each checks isHadStartActivity first, so at
        // most one callback is registered at a time.
        if(isHadStartActivity) {
            getApplication().registerActivityLifecycleCallbacks(mNewActivityOnResumeLifecycleCallbacks=new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {}

                @Override
                public void onActivityResumed(Activity activity){
                    // Fires for any activity in the process, including this one, and clears only
                    // the flag. Example: launching DetailActivity sets the flag and the name. When
                    // DetailActivity resumes, the flag drops and the callback is unregistered, but
                    // the name stays. A second queued tap for DetailActivity is still refused,
                    // while a tap for another page goes through.
                    setHadStartActivityWhenBIsOk();
                }

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {}
            });
        }else{
            // The null check lets clearing run repeatedly, for example on an onResume with no
            // launch pending.
            if(mNewActivityOnResumeLifecycleCallbacks != null){
                getApplication().unregisterActivityLifecycleCallbacks(mNewActivityOnResumeLifecycleCallbacks);
                mNewActivityOnResumeLifecycleCallbacks = null;
            }
        }
    }
    private Application.ActivityLifecycleCallbacks mNewActivityOnResumeLifecycleCallbacks;

    private void setHadStartActivityWhenAIsOk() {
        setHadStartActivity(false);
        mLastStartActivityClassName=null;
    }

    private void setHadStartActivityWhenBIsOk() {
        setHadStartActivity(false);
    }

    public void setLastStartActivityClassName(Intent intent){
        // Intents with no explicit component leave the previously tracked name unchanged.
        if(intent==null){return;}
        ComponentName componentName = intent.getComponent();
        if(componentName == null){
            return;
        }
        mLastStartActivityClassName = componentName.getClassName();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // The same-target check applies only to a single-intent array. Longer or null arrays are
        // held back by the busy flag alone, and no name is recorded for them.
        if(!isHadStartActivity && !((intents != null && intents.length == 1) && (isTheSameActivity(intents[0])))) {
            setHadStartActivity(true);
            try {
                super.startActivities(intents, options);

                if (intents != null && intents.length == 1) {
                    setLastStartActivityClassName(intents[0]);
                }
            }catch (Throwable e){
                // Clearing on failure keeps a launch that threw from leaving the activity refusing
                // every later start; the exception is then rethrown unchanged.
                setHadStartActivityWhenAIsOk();
                throw e;
            }
        }else{
            whenIsHadStartActivity("startActivities", intents, options);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if(!isHadStartActivity && !isTheSameActivity(intent)) {
            try {
                setHadStartActivity(true);
                super.startActivityForResult(intent, requestCode, options);
                // The name is recorded only after super returns, so a launch that throws never
                // leaves a stale target behind.
                setLastStartActivityClassName(intent);
            }catch (Throwable e){
                setHadStartActivityWhenAIsOk();
                throw e;
            }
        }else{
            whenIsHadStartActivity("startActivityForResult", intent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        if(!isHadStartActivity && !isTheSameActivity(intent)) {
            try {
                setHadStartActivity(true);
                super.startActivityFromChild(child, intent, requestCode, options);
                setLastStartActivityClassName(intent);
            }catch (Throwable e){
                setHadStartActivityWhenAIsOk();
                throw e;
            }
        }else{
            whenIsHadStartActivity("startActivityFromChild", child, intent, requestCode, options);
        }
    }

    @Override
    @Deprecated
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(androidx.fragment.app.Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(androidx.fragment.app.Fragment fragment, Intent intent, int requestCode, Bundle options) {
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        if(!isHadStartActivity && !isTheSameActivity(intent)) {
            try {
                setHadStartActivity(true);
                boolean result = super.startActivityIfNeeded(intent, requestCode, options);
                // A false result means nothing was launched. The flag is dropped and the callback
                // unregistered, but no name is recorded.
                if(!result){ setHadStartActivity(false); return false; }
                setLastStartActivityClassName(intent);
                return result;
            }catch (Throwable e){
                setHadStartActivityWhenAIsOk();
                throw e;
            }
        }else{
            whenIsHadStartActivity("startActivityIfNeeded", intent, requestCode, options);
            return false;
        }
    }

    @Override
    public void startIntentSenderFromFragment(androidx.fragment.app.Fragment fragment, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        // isTheSameActivity(null) is always false and setLastStartActivityClassName(null) returns
        // at once, so an IntentSender launch is refused only by the busy flag.
        if(!isHadStartActivity && !isTheSameActivity(null)) {
            try {
                setHadStartActivity(true);
                super.startIntentSenderFromFragment(fragment, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
                setLastStartActivityClassName(null);
            }catch (Throwable e){
                setHadStartActivityWhenAIsOk();
                throw e;
            }
        }else{
            whenIsHadStartActivity("startIntentSenderFromFragment", fragment.getClass().getSimpleName(), intent, requestCode, options);
        }
    }


    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        if(!isHadStartActivity && !isTheSameActivity(intent)) {
            try {
                setHadStartActivity(true);
                boolean result = super.startNextMatchingActivity(intent, options);
                // As in startActivityIfNeeded, a false result clears the flag without recording a
                // target name.
                if(!result){ setHadStartActivity(false); return false; }
                setLastStartActivityClassName(intent);
                return result;
            }catch (Throwable e){
                setHadStartActivityWhenAIsOk();
                throw e;
            }
        }else{
            whenIsHadStartActivity("startNextMatchingActivity", intent, options);
            return false;
        }
    }

    /**
     * Shows the toast and logs the refused call's method name and arguments. Any exception here is
     * logged and swallowed, so a refused launch never throws to its caller.
     */
    private void whenIsHadStartActivity(String methodName, Object...args){
        try {
            ToastEx.makeTextAndShowShort("手机正忙,请稍候");
            LogEx.w(TAG, "手机正忙,请稍候", methodName);
            // The cast passes the whole argument array as one logged value instead of spreading it
            // into separate varargs.
            LogEx.w(TAG, "手机正忙,请稍候", (Object) args);
        }catch (Throwable e) { LogEx.w(TAG, "手机正忙,请稍候", methodName, "出现未知异常", e); e.printStackTrace(); }
    }
}
