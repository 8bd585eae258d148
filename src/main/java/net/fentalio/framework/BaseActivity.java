/*
 * Abstract base activity that layers lifecycle hooks, view lookup caching and keyboard helpers
 * over BaseActivityAvoidOnResult. onCreate registers with BaseApplication's whole-app finish
 * receiver. Unregistering happens once, in finish() or else in onDestroy, and a flag shared by
 * both keeps it from happening twice. Create, start, restart and stop are traced through
 * LaunchManager. Subclasses get onResumeNow, which runs after super.onResume, and
 * onWindowFirstShowed, which runs on the first focus gain. Typed view getters all funnel through
 * getView, which caches findViewById results in a SparseArray keyed by id.
 */
package net.fentalio.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;

import com.efs.sdk.launch.LaunchManager;

import net.fentalio.framework.exception.DefaultUncaughtExceptionHandler;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.SoftKeyboardUtils;

/**
 * 定义框架Activity基类，UI层需要继承的类。
 */
public abstract class BaseActivity extends BaseActivityAvoidOnResult {
    /**
     * Filled lazily by getView and never cleared here; an id that findViewById cannot find stores
     * null, so it is looked up again on every later call.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    /**
     * Set false on the first focus gain so that onWindowFirstShowed runs once per activity
     * instance.
     */
    private boolean isFirstShow = true;
    /**
     * Set by finish() after it unregisters, so onDestroy skips a second unregister.
     */
    private boolean isHadUnregisterFinishWholeAppBroadcastReceiver = false;
    /**
     * Becomes true on the first call to getSupportFragmentManager on this activity.
     */
    private boolean mIsHadFragment = false;
    /**
     * 提供2中最常用的方式访问本窗口对象.
     * 一是用简短的方式 mActivity
     * 二是用比较正式的方式  mContext
     */
    public BaseActivity mActivity = this;
    protected BaseActivity mContext = this;

    //region 系统默认的基类方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These three calls run before super.onCreate, so they happen before the superclass chain
        // handles savedInstanceState.
        LaunchManager.onTracePage(this, "page_onCreate", true);
        BaseApplication.registerFinishWholeAppBroadcastReceiver(this);
        DefaultUncaughtExceptionHandler.onCreate(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        LaunchManager.onTracePage(this, "page_onStart", true);
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        LaunchManager.onTracePage(this, "page_onReStart", true);
        super.onRestart();
    }

    /**
     * 覆盖UI业务实现方，为更加清晰的实现业务逻辑（即不要把业务逻辑方法嵌入在众多系统方法中），在onResume()完成后调用此方法
     */
    protected void onResumeNow(){}

    @Override
    protected void onResume() {
        DefaultUncaughtExceptionHandler.onResume(this);
        super.onResume();
        // Called last, so subclass logic runs on an activity that has completed super.onResume.
        onResumeNow();
    }

    @Override
    protected void onDestroy() {
        // An activity destroyed without finish(), as on a configuration change, still unregisters
        // through this path.
        if(!isHadUnregisterFinishWholeAppBroadcastReceiver)
            BaseApplication.unregisterFinishWholeAppBroadcastReceiver(this);
        super.onDestroy();
    }

    @Deprecated
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data may be null, for example on a cancelled result, so extras are read only when data
        // exists.
        Bundle extras = data == null ? null : data.getExtras();
        // resultCode is logged as "OK" for RESULT_OK, "CANCELED" for RESULT_CANCELED, otherwise as
        // the number, so a result of 5 logs 5; data.size logs null when there are no extras.
        LogEx.d("页面生命周期监测","id=", Integer.toHexString(hashCode()), getClass().getSimpleName(), "onActivityResult", "requestCode=", requestCode, "resultCode=", resultCode== Activity.RESULT_OK?"OK":resultCode== Activity.RESULT_CANCELED?"CANCELED":Integer.valueOf(resultCode), "data.size=", extras==null?null:Integer.valueOf(extras.size()));
        // Passes the result on unchanged so the superclass can route it to any registered result
        // listener.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop() {
        LaunchManager.onTracePage(this, "page_onStop", true);
        super.onStop();
    }

    @Override
    public void finish() {
        // A repeated finish() call takes the else branch, which logs a warning, and super.finish()
        // still runs either way.
        if(!isHadUnregisterFinishWholeAppBroadcastReceiver){
            BaseApplication.unregisterFinishWholeAppBroadcastReceiver(this);
            isHadUnregisterFinishWholeAppBroadcastReceiver = true;
        }else{
            LogEx.w("BaseActivity", "finish", "isHadUnregisterFinishWholeAppBroadcastReceiver居然等于true了", this);
        }
        super.finish();
    }

    protected final void finishWholeApp(){
        // final, so every subclass ends the whole app through the same BaseApplication path with
        // this activity as the caller.
        BaseApplication.finishWholeApp(this);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Records that fragments were used before handing back the real manager.
        mIsHadFragment = true;
        return super.getSupportFragmentManager();
    }

    //endregion

    //region 【增加】需要1次性显示UI的方法
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Later focus gains, such as after a dialog closes, skip the hook; it runs before
        // super.onWindowFocusChanged.
        if (isFirstShow && hasFocus) { //只在第一次显示时调用
            isFirstShow = false;
            onWindowFirstShowed();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 在第一次显示窗口时调用
     */
    protected void onWindowFirstShowed() {
    }
    //endregion

    //region 【增加】快速获取View的方法

    //region onUIGetViewXXX 获取View的方法
    //region 原生
    protected final <T extends View> T getView(int viewID) {
        // A cache hit returns the stored View without searching the hierarchy; the first call must
        // follow setContentView, or a null is stored and retried later.
        View viewObj = views.get(viewID);
        if (viewObj == null) {
            viewObj = findViewById(viewID);
            views.put(viewID, viewObj);
        }
        // The cast is unchecked, so a wrong type fails with ClassCastException in the typed getter
        // or caller, not here.
        return (T) viewObj;
    }

    /**
     * Each typed getter lets Java infer T from its return type and relies on getView for caching
     * and casting.
     */
    protected final Button getButton(int viewID) {
        return getView(viewID);
    }

    protected final CheckBox getCheckBox(int viewID) {
        return getView(viewID);
    }

    protected final EditText getEditText(int viewID) {
        return getView(viewID);
    }


    protected final HorizontalScrollView getHorizontalScrollView(int viewID) {
        return getView(viewID);
    }


    protected final ImageButton getImageButton(int viewID) {
        return getView(viewID);
    }

    protected final ImageView getImageView(int viewID) {
        return getView(viewID);
    }


    protected final ListView getListView(int viewID) {
        return getView(viewID);
    }

    protected final LinearLayout getLinearLayout(int viewID) {
        return getView(viewID);
    }

    protected final RadioButton getRadioButton(int viewID) {
        return getView(viewID);
    }

    protected final RadioGroup getRadioGroup(int viewID) {
        return getView(viewID);
    }

    protected final RelativeLayout getRelativeLayout(int viewID) {
        return getView(viewID);
    }

    protected final ScrollView getScrollView(int viewID) {
        return getView(viewID);
    }

    protected final TextView getTextView(int viewID) {
        return getView(viewID);
    }

    protected final ProgressBar getProgressBar(int viewID) {
        return getView(viewID);
    }

    /**
     * Works for any layout container, since all of them are ViewGroups.
     */
    protected final ViewGroup getViewGroup(int viewID) {
        return getView(viewID);
    }

    protected final Switch getSwitch(int viewID) {
        return getView(viewID);
    }

    protected final CalendarView getCalendarView(int viewID) {
        return getView(viewID);
    }

    protected final CheckedTextView getCheckedTextView(int viewID) {
        return getView(viewID);
    }

    protected final FrameLayout getFrameLayout(int viewID) {
        return getView(viewID);
    }

    protected final Space getSpace(int viewID) {
        return getView(viewID);
    }

    protected final GridLayout getGridLayout(int viewID) {
        return getView(viewID);
    }

    protected final GridView getGridView(int viewID) {
        return getView(viewID);
    }

    protected final RatingBar getRatingBar(int viewID) {
        return getView(viewID);
    }

    protected final SeekBar getSeekBar(int viewID) {
        return getView(viewID);
    }

    protected final ToggleButton getToggleButton(int viewID) {
        return getView(viewID);
    }
    //endregion
    //endregion
    //endregion

    //region 【显示】显示或隐藏软键盘
    /**
     * 隐藏软件盘
     *
     */
    protected void hideSoftKeyboard() {
        // With nothing focused, the window's decor view is passed to SoftKeyboardUtils in place of
        // a focused view.
        if (this.getCurrentFocus() == null) {
            SoftKeyboardUtils.hide(this,getWindow().getDecorView());
        } else {
            SoftKeyboardUtils.hide(this,this.getCurrentFocus());
        }
    }

    /**
     * 隐藏软件盘，并且清除焦点
     *
     */
    protected void hideSoftKeyboardAndClearFocus() {
        // Same fallback to the decor view as hideSoftKeyboard, but calls hideAndClearFocus instead
        // of hide.
        if (this.getCurrentFocus() == null) {
            SoftKeyboardUtils.hideAndClearFocus(this,getWindow().getDecorView());
        } else {
            SoftKeyboardUtils.hideAndClearFocus(this,this.getCurrentFocus());
        }
    }
    //endregion

}
