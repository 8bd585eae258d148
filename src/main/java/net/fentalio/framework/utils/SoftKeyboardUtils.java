/*
 * Shows and hides the soft keyboard and reports, per Activity, when it appears or disappears. init
 * registers lifecycle callbacks that, when an Activity with registered listeners resumes, attach a
 * layout listener to its android.R.id.content view and detach it again on pause. That listener
 * compares the window's visible height with the first height it saw and sends a local broadcast
 * whose action is the show or hide constant followed by the Activity's hashCode, carrying the
 * height difference on show. The add methods register receivers for those actions and cache them
 * under the same hashCode so onActivityDestroyed can unregister them.
 */
package net.fentalio.framework.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.WeakRunnable;
import net.fentalio.framework.exception.LogEx;

/**
 * 软键盘相关功能<br>
 * <p>
 * 按 Activity 监听软键盘的显示与隐藏（通过本地广播回调），
 * 并在 Activity 销毁时自动注销已注册的监听
 */
public class SoftKeyboardUtils {
    private static final String TAG = SoftKeyboardUtils.class.getSimpleName();
    /**
     * Held weakly; while it is set, later calls return it whatever instance they pass.
     */
    private static WeakReference<InputMethodManager> mInputMethodManager;
    private static Context mContext;

    /**
     * These are prefixes only: each broadcast action appends an Activity hashCode, for example
     * KeyboardShow12345, so each Activity hears only its own events.
     */
    public static final String ACTION_KEYBOARD_SHOW = "KeyboardShow";
    public static final String ACTION_KEYBOARD_HIDE = "KeyboardHide";
    public static final String EXTRA_KEY_INT_POSSIBLE_KEYBOARD_HEIGHT = "PossibleKeyboardHeight";

    public static InputMethodManager getInputMethodManager(Object instance) {
        // While a manager is cached, instance is not inspected; otherwise it is turned into an
        // application context, and any other type yields null.
        if (mInputMethodManager == null || mInputMethodManager.get() == null) {
            final Context context;
            if (instance instanceof Application) {
                context = (Application) instance;
            } else if (instance instanceof Dialog) {
                context = ((Dialog) instance).getContext().getApplicationContext();
            } else if (instance instanceof Activity) {
                context = ((Activity) instance).getApplicationContext();
            } else if (instance instanceof Fragment) {
                context = ((Fragment) instance).getActivity().getApplicationContext();
            } else if (instance instanceof Context) {
                context = ((Context) instance).getApplicationContext();
            } else
                return null;

            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // A null service leaves the cache empty, so the next call tries again.
            if (inputManager == null) return null;
            mInputMethodManager = new WeakReference<>(inputManager);
        }

        return mInputMethodManager.get();
    }

    /**
     * @param view 输入框控件
     */
    public static void show(Object instance, View view) {
        if (view == null) return;
        try {
            InputMethodManager inputManager = getInputMethodManager(instance);
            if (inputManager == null) return;
            // Any exception from either call is logged as a warning and swallowed, as in hide and
            // hideAndClearFocus.
            inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogEx.w("SoftKeyboardUtils.show", e);
        }
    }

    public static void hide(Object instance, View view) {
        if (view == null) return;
        try {
            InputMethodManager inputManager = getInputMethodManager(instance);
            if (inputManager == null) return;
            // Flag 0 hides the keyboard whether it was shown explicitly or implicitly; the view
            // only supplies its window token.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            LogEx.w("SoftKeyboardUtils.Hide", e);
        }
    }

    public static void hideAndClearFocus(Object instance, View view) {
        if (view == null) return;
        try {
            InputMethodManager inputManager = getInputMethodManager(instance);
            if (inputManager == null) return;
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        } catch (Exception e) {
            LogEx.w("SoftKeyboardUtils.hideAndClearFoucs", e);
        }
    }

    /**
     * Receivers keyed by Activity hashCode, shared by show and hide listeners; a non-empty list is
     * what makes onActivityResumed attach a layout listener, and the entry lives until
     * onActivityDestroyed unregisters and removes it.
     */
    private static SparseArray<ArrayList<BroadcastReceiver>> mCachedOnKeyboardShowOrHideListener = new SparseArray<>();

    private static void addCachedOnKeyboardShowOrHideListener(Activity activity, BroadcastReceiver broadcastReceiver) {
        int activityHashCode = activity.hashCode();
        ArrayList<BroadcastReceiver> broadcastReceiverList = mCachedOnKeyboardShowOrHideListener.get(activityHashCode);
        if (broadcastReceiverList == null) {
            // The first listener for an Activity creates its list and later ones are appended, so
            // registering the same callback twice makes it run twice per event.
            mCachedOnKeyboardShowOrHideListener.append(activityHashCode, broadcastReceiverList = new ArrayList<BroadcastReceiver>());
        }
        broadcastReceiverList.add(broadcastReceiver);
    }

    /**
     * 软键盘显示时回调，参数为估算的软键盘高度（取不到时为 -1）
     */
    public static void addOnKeyboardShowListener(final Activity activity, final Runnable1<Integer> runnable) {
        try {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // A broadcast without the height extra passes -1; exceptions from the
                        // callback are logged so they do not escape onReceive.
                        if (runnable != null)
                            runnable.run(intent.getIntExtra(EXTRA_KEY_INT_POSSIBLE_KEYBOARD_HEIGHT, -1));
                    } catch (Exception e) {
                        LogEx.e(TAG, e);
                    }
                }
            };
            // The filter action is the show prefix plus this Activity's hashCode, matching what
            // OnGlobalLayoutListenerEx sends for it.
            LocalBroadcastUtils.registerReceiver(broadcastReceiver, new IntentFilter(ACTION_KEYBOARD_SHOW + activity.hashCode()));
            // Cached so onActivityDestroyed can unregister it; as with hide listeners, adding it
            // after onResume means no layout listener is attached until the next resume.
            addCachedOnKeyboardShowOrHideListener(activity, broadcastReceiver);
        } catch (Exception e) {
            LogEx.e(TAG, e);
        }
    }

    /**
     * Same registration as the Runnable1 overload, but the callback ignores the height extra.
     */
    public static void addOnKeyboardShowListener(final Activity activity, final Runnable runnable) {
        try {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (runnable != null) runnable.run();
                    } catch (Exception e) {
                        LogEx.e(TAG, e);
                    }
                }
            };
            LocalBroadcastUtils.registerReceiver(broadcastReceiver, new IntentFilter(ACTION_KEYBOARD_SHOW + activity.hashCode()));
            addCachedOnKeyboardShowOrHideListener(activity, broadcastReceiver);
        } catch (Exception e) {
            LogEx.e(TAG, e);
        }
    }

    /**
     * 应在 Activity 的 onResume() 之前调用，否则本次 onResume() 时不会启用布局监听
     *
     * @param activity 当前Activity
     * @param runnable 软键盘隐藏时执行的句柄
     */
    public static void addOnKeyboardHideListener(final Activity activity, final WeakRunnable<?> runnable) {
        try {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (runnable != null) runnable.run();
                    } catch (Exception e) {
                        LogEx.e(TAG, e);
                    }
                }
            };
            // Hide broadcasts carry no extra, so this receiver only triggers the callback.
            LocalBroadcastUtils.registerReceiver(broadcastReceiver, new IntentFilter(ACTION_KEYBOARD_HIDE + activity.hashCode()));
            addCachedOnKeyboardShowOrHideListener(activity, broadcastReceiver);
        } catch (Exception e) {
            LogEx.e(TAG, e);
        }
    }

    /**
     * 在Application的 onCreate() 函数中执行此函数<br>
     * <p>
     * 启用全局软键盘显示/隐藏监听功能
     */
    public static synchronized void init(Application context) {
        // Only the first call stores the context and registers callbacks, so repeated init calls
        // do not stack duplicate callbacks.
        if (mContext != null) return;
        mContext = context;

        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // One layout listener per Activity hashCode, kept across pause and resume so the
            // baseline height recorded first stays in use for the Activity's life.
            private SparseArray<OnGlobalLayoutListenerEx> mCachedOnGlobalLayoutListener = new SparseArray<>();

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                try {
                    int activityHashCode = activity.hashCode();
                    // The layout listener was already detached in onActivityPaused, which precedes
                    // destroy; here only the cache entry is dropped.
                    mCachedOnGlobalLayoutListener.remove(activityHashCode);
                    ArrayList<BroadcastReceiver> broadcastReceiverList = mCachedOnKeyboardShowOrHideListener.get(activityHashCode);
                    if (broadcastReceiverList != null) {
                        for (BroadcastReceiver broadcastReceiver : broadcastReceiverList) {
                            // Every receiver registered for this Activity is unregistered before
                            // its list and entry are dropped.
                            LocalBroadcastUtils.unregisterReceiver(broadcastReceiver);
                        }
                        broadcastReceiverList.clear();
                    }
                    mCachedOnKeyboardShowOrHideListener.remove(activityHashCode);
                } catch (Exception e) {
                    LogEx.e(TAG, e);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                try {
                    int activityHashCode = activity.hashCode();
                    OnGlobalLayoutListenerEx globalLayoutListenerEx = mCachedOnGlobalLayoutListener.get(activityHashCode);
                    if (globalLayoutListenerEx == null) return; //可能此Activity之前没有注册过软键盘监听，因此缓存中没有此项
                    View mContentView = globalLayoutListenerEx.mWeakContentViewReference.get(); //直接从缓存中拿 Content View
                    if (mContentView == null) {
                        LogEx.e(TAG, "onActivityPaused", "OnGlobalLayoutListenerEx 里持有了一个 ContentView 弱引用，Activity没有被 Destroyed 时理论上不应该拿到Null值");
                        // When the weak reference is empty, the content view is looked up again so
                        // the listener can still be removed.
                        mContentView = activity.findViewById(android.R.id.content);
                        if (mContentView == null) {
                            LogEx.e(TAG, "onActivityPaused", "通过activity居然拿不到 android.R.id.content 控件!",
                                    "activity=", activity.getClass().getSimpleName());
                            return;
                        }
                    }
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListenerEx);//activity暂停时移除监听
                    } else {
                        mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListenerEx);//activity暂停时移除监听
                    }
                } catch (Exception e) {
                    LogEx.e(TAG, e);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    int activityHashCode = activity.hashCode();
                    ArrayList<BroadcastReceiver> broadcastReceiverList = mCachedOnKeyboardShowOrHideListener.get(activityHashCode);
                    if (broadcastReceiverList == null || broadcastReceiverList.size() <= 0)
                        return;//如果此Activity之前没有注册过软键盘监听，则不执行任何操作

                    OnGlobalLayoutListenerEx globalLayoutListenerEx = mCachedOnGlobalLayoutListener.get(activityHashCode);
                    View mContentView;
                    if (globalLayoutListenerEx == null) {
                        mContentView = activity.findViewById(android.R.id.content);
                        if (mContentView == null) {
                            LogEx.e(TAG, "onActivityCreated", "通过activity居然拿不到 android.R.id.content 控件!",
                                    "activity=", activity.getClass().getSimpleName());
                            return;
                        }
                        // Created on the first resume that has listeners; it holds the content
                        // view weakly and refers to the Activity only by hashCode.
                        globalLayoutListenerEx = new OnGlobalLayoutListenerEx(activityHashCode, mContentView);
                        mCachedOnGlobalLayoutListener.put(activityHashCode, globalLayoutListenerEx);
                    } else { //如果是之前的 Activity 恢复执行
                        mContentView = globalLayoutListenerEx.mWeakContentViewReference.get(); //直接从缓存中拿 Content View
                        if (mContentView == null) {
                            LogEx.e(TAG, "onActivityResumed", "OnGlobalLayoutListenerEx 里持有了一个 ContentView 弱引用，Activity没有被 Destroyed 时理论上不应该拿到Null值");
                            mContentView = activity.findViewById(android.R.id.content);
                            if (mContentView == null) {
                                LogEx.e(TAG, "onActivityResumed", "通过activity居然拿不到 android.R.id.content 控件!",
                                        "activity=", activity.getClass().getSimpleName());
                                return;
                            }
                        }
                    }
                    //启动Activity全局布局监听
                    mContentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListenerEx);
                } catch (Exception e) {
                    LogEx.e(TAG, e);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    /**
     * Activity的View全局布局监听器
     * 根据可视区域高度相对首次高度的变化，广播软键盘的显示或隐藏
     */
    private static class OnGlobalLayoutListenerEx implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Appended to both broadcast actions so only receivers registered for this Activity get
         * the events.
         */
        private final int mActivityHashCode;
        /**
         * Baseline visible height, taken on the first layout callback and kept while this listener
         * lives.
         */
        private int mFirstVisibleHeight;
        /**
         * Last visible height seen; 0 means no baseline has been recorded yet.
         */
        private int mVisibleHeight;
        private WeakReference<View> mWeakContentViewReference;

        public OnGlobalLayoutListenerEx(int activityHashCode, View contentView) {
            this.mActivityHashCode = activityHashCode;
            this.mWeakContentViewReference = new WeakReference<>(contentView);
        }

        @Override
        public void onGlobalLayout() {
            try {
                View mContentView = mWeakContentViewReference.get();
                if (mContentView == null) return;

                Rect r = new Rect();
                mContentView.getWindowVisibleDisplayFrame(r);//计算可视区域
                int curVisibleHeight = r.height();//计算可视区域高度
                // If the first frame reports height 0, this check stays true and the baseline is
                // taken at the next layout instead.
                if (mVisibleHeight == 0) {//第一次时记录初始可视高度
                    mVisibleHeight = curVisibleHeight;
                    mFirstVisibleHeight = mVisibleHeight;
                    return;
                } else if (mVisibleHeight == curVisibleHeight) {
                    return;//没有变化，继续等待
                }
                mVisibleHeight = curVisibleHeight;

                // Visible below the baseline counts as shown: with baseline 1920, a layout at 1200
                // sends show with height 720, and a return to 1920 sends hide.
                boolean mKeyboardIsShown = mVisibleHeight < mFirstVisibleHeight;

                if (mKeyboardIsShown) {
                    // Each further change while below the baseline sends another show, so going
                    // from 1200 to 1100 reports 820 and calls listeners again.
                    int possibleKeyboardHeight = Math.abs(mVisibleHeight - mFirstVisibleHeight);
                    Intent intent = new Intent();
                    intent.setAction(ACTION_KEYBOARD_SHOW + mActivityHashCode);
                    intent.putExtra(EXTRA_KEY_INT_POSSIBLE_KEYBOARD_HEIGHT, possibleKeyboardHeight);
                    LocalBroadcastUtils.sendBroadcast(intent);
                } else {//如果键盘隐藏
                    Intent intent = new Intent();
                    intent.setAction(ACTION_KEYBOARD_HIDE + mActivityHashCode);
                    // Any change to a height at or above the baseline sends hide, including growth
                    // past it, such as 1920 to 2000.
                    LocalBroadcastUtils.sendBroadcast(intent);
                }
            } catch (Exception e) {
                LogEx.e(TAG, e);
            }
        }
    }
}
