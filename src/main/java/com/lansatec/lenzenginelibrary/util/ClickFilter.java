package com.lansatec.lenzenginelibrary.util;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * 防止重复点击:距上一次放行不足interval毫秒的点击算快速点击。不带id的调用共用一个计时。
 * 计时用开机后的时长(SystemClock.uptimeMillis);时间早于上一次(计时被重置)时不算快速点击
 */
public class ClickFilter {
    private static long sLastClickTime;
    private static final SparseArray<Long> sLastClickTimes = new SparseArray<>();

    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.uptimeMillis();
        if (sLastClickTime != 0 && now >= sLastClickTime && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static synchronized boolean isFastClick(int id, long interval) {
        long now = SystemClock.uptimeMillis();
        Long last = sLastClickTimes.get(id);
        if (last != null && now >= last && now - last < interval) {
            return true;
        }
        sLastClickTimes.put(id, now);
        return false;
    }
}
