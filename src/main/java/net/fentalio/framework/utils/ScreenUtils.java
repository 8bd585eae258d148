/*
 * Converts between dp and pixels and reports the screen's width and height in pixels. Density
 * comes from the system DisplayMetrics, held through a weak reference and fetched again once
 * cleared. Real width and height share one path: below API 17 they read the context's
 * DisplayMetrics, from API 30 the current window bounds are read on every call, and in between the
 * display's real size is fetched once per orientation and kept in mRealSizes. init must run first,
 * since getHeightPixels, getWidthPixels and any null context fall back to mContext.
 */
package net.fentalio.framework.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import net.fentalio.framework.exception.LogEx;

/**
 * 屏幕参数获取工具类
 * 获取屏幕的宽高,屏幕密度等
 */
public final class ScreenUtils {

    private static final String TAG = ScreenUtils.class.getSimpleName();

    /**
     * One cached Point per orientation is shared by getScreenRealWidth and getScreenRealHeight.
     * Whichever runs first in an orientation fills its entry, and the other then reads the same entry.
     */
    private static final Point[] mRealSizes = new Point[2];
    private static final int PORTRAIT = 0;//竖屏
    private static final int LANDSCAPE = 1;//横屏

    private static Context mContext;
    private static WeakReference<DisplayMetrics> mDisplayMetrics;

    private static volatile boolean mHasCheckAllScreen = false;//手机是否已经判断是否全面屏
    private static volatile boolean mIsAllScreenDevice = false;//手机是否全面屏

    public static int dip2px(float dpValue) {
        final float scale = getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
        // 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics()
    {
        // Covers both a reference never set and one whose target was collected; either way the
        // system metrics are read again.
        if(mDisplayMetrics == null || mDisplayMetrics.get() == null)
        {
            mDisplayMetrics = new WeakReference<>(Resources.getSystem().getDisplayMetrics());
        }
        return mDisplayMetrics.get();
    }

    public static int getHeightPixels() {
        // Passes mContext, so the height follows the Application's configuration and orientation.
        return getScreenRealHeight(mContext);
    }

    public static int getWidthPixels() {

        final int widthPiexl1 = getDisplayMetrics().widthPixels;
        final int widthPiexl2 = ScreenUtils.getScreenRealWidth(null);
        // A mismatch is only logged, with both widths and both heights; the real width is returned
        // either way.
        if(widthPiexl1 != widthPiexl2)
        {
            LogEx.e(TAG, "屏幕宽度获取的值不一致异常",
                    "getDisplayMetrics().widthPixels=",widthPiexl1,getDisplayMetrics().heightPixels,
                    "ScreenUtils.getWidthPixels=",widthPiexl2,ScreenUtils.getScreenRealHeight(null));
        }

        return ScreenUtils.getScreenRealWidth(null);
    }

    /**
     * 得到屏幕的真实宽高
     */
    private static int getScreenRealHeight(Context context) {
        // A null context falls back to the Application stored by init.
        Context finalContext = context != null ? context : mContext;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return finalContext.getResources().getDisplayMetrics().heightPixels;
        } else {
            // Landscape maps to slot 1; every other orientation value, including undefined, shares
            // the portrait slot 0.
            final int orientation = finalContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
            if (mRealSizes[orientation] == null) {
                WindowManager wm;
                if (context != null) {
                    wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                } else {
                    wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                }
                // Without a WindowManager the metrics height is returned and nothing is cached, so
                // the lookup is tried again on the next call.
                if (wm == null) {
                    return finalContext.getResources().getDisplayMetrics().heightPixels;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    // From API 30 the result is returned straight away and never stored, so
                    // mRealSizes stays empty and each call asks the WindowManager again.
                    return wm.getCurrentWindowMetrics().getBounds().height();
                }
                else
                {
                    final Display display = wm.getDefaultDisplay();
                    final Point res = new Point();
                    display.getRealSize(res);
                    // The cached Point is never refreshed, so it keeps the size seen on the first
                    // lookup in that orientation for the life of the process.
                    mRealSizes[orientation] = res;
                }

            }
            return mRealSizes[orientation].y;
        }
    }

    /**
     * Mirrors getScreenRealHeight step for step but reads x and widthPixels; since both fill the
     * same mRealSizes slots, a change to the orientation or caching logic of one must be made in
     * the other too.
     */
    private static int getScreenRealWidth(Context context) {
        Context finalContext = context != null ? context : mContext;
        Resources resources = finalContext.getResources();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return resources.getDisplayMetrics().widthPixels;
        } else {
            final int orientation = resources.getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
            if (mRealSizes[orientation] == null) {
                WindowManager wm;
                if (context != null) {
                    wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                } else {
                    wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                }
                if (wm == null) {
                    return resources.getDisplayMetrics().widthPixels;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    return wm.getCurrentWindowMetrics().getBounds().width();
                }
                else
                {
                    final Display display = wm.getDefaultDisplay();
                    final Point res = new Point();
                    display.getRealSize(res);
                    mRealSizes[orientation] = res;
                }

            }
            return mRealSizes[orientation].x;
        }
    }

    public static int px2dip(float pxValue) {
        // Reads density from system resources directly rather than through getDisplayMetrics;
        // 100px at density 3 gives 33.33 + 0.5, truncated to 33.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 要在Application中先执行此方法
     */
    public static synchronized void init(Application context) {
        // First call wins; later calls leave the stored Application unchanged.
        if (mContext != null) return;
        mContext = context;
    }
}
