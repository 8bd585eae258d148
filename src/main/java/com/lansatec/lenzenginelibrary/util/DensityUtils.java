package com.lansatec.lenzenginelibrary.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.ViewConfiguration;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 有导航栏:系统配置显示导航栏,且没有实体菜单键
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean show = id > 0 && resources.getBoolean(id);
        return show && !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * 以触摸点为中心、边长为(宽高×coefficient)的区域,限制在[left,right]×[top,bottom]内,
     * 再换算为相机区域坐标(-1000~1000)
     */
    public static Rect getFocusRect(int width, int height, float coefficient, float x, float y,
                                    int left, int right, int top, int bottom) {
        int areaWidth = (int) (width * coefficient);
        int areaHeight = (int) (height * coefficient);
        int centerX = (int) x;
        int centerY = (int) y;
        int rectLeft = clamp(centerX - areaWidth / 2, left, right - areaWidth);
        int rectTop = clamp(centerY - areaHeight / 2, top, bottom - areaHeight);
        int viewWidth = Math.max(1, right - left);
        int viewHeight = Math.max(1, bottom - top);
        int l = (rectLeft - left) * 2000 / viewWidth - 1000;
        int t = (rectTop - top) * 2000 / viewHeight - 1000;
        int r = (rectLeft - left + areaWidth) * 2000 / viewWidth - 1000;
        int b = (rectTop - top + areaHeight) * 2000 / viewHeight - 1000;
        return new Rect(clamp(l, -1000, 1000), clamp(t, -1000, 1000), clamp(r, -1000, 1000), clamp(b, -1000, 1000));
    }

    private static int clamp(int value, int min, int max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }
}
