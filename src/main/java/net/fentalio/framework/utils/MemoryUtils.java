/*
 * Reports process heap and device memory figures as formatted size strings, using an Application
 * stored by init. Every other method reads that stored context, so init must run first. Device
 * figures come from an ActivityManager.MemoryInfo that is filled fresh on each call.
 */
package net.fentalio.framework.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.format.Formatter;

/**
 * 内存相关
 */
public class MemoryUtils
{
    private static Application mContext=null;

    /**
     * 初始化信息
     *
     * @param context
     */
    public static synchronized void init(Application context)
    {
        // Only the first call stores a context; later calls leave it unchanged.
        if (mContext != null)
        {
            return;
        }
        mContext = context;
    }

    /**
     * 获取系统当前的内存信息。
     *
     * @return 当前内存信息。
     */
    public static ActivityManager.MemoryInfo displayBriefMemory()
    {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        getActivityManager().getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    private static ActivityManager getActivityManager()
    {
        return (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static String getAppUseMemory()
    {
        // Stays -1 if reading the runtime throws, and that -1 is what gets formatted.
        long size = -1;
        try {
            Runtime rn = Runtime.getRuntime();
            long totalMemory = rn.totalMemory();//--总量
            long freeMemory = rn.freeMemory();//--空闲量

            // Heap allocated minus its free part gives the bytes in use; 64 MB total with 20 MB
            // free gives 44 MB.
            size = totalMemory - freeMemory;//--占用量
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Formatter.formatFileSize(mContext, size);
    }


    public static String getMaxMemory()
    {
        return Formatter.formatFileSize(mContext, Runtime.getRuntime().maxMemory());
    }
    public static String getFreeMemory()
    {
        return Formatter.formatFileSize(mContext, Runtime.getRuntime().freeMemory());
    }
    public static String getAvailMem()
    {
        return Formatter.formatFileSize(mContext,displayBriefMemory().availMem);
    }

    public static String getLowMemoryRunThreshold()
    {
        // threshold is the availMem level at which the system treats the device as low on memory.
        return Formatter.formatFileSize(mContext,displayBriefMemory().threshold);
    }

    public static boolean isInLowMemory()
    {
        return displayBriefMemory().lowMemory;
    }

}
