/*
 * Spaces calls out across threads so that successive callers proceed at least intervalTime
 * milliseconds apart. A single static timestamp, measured with elapsedRealtime, is shared by every
 * caller, and zero means no call has happened yet.
 */
package net.fentalio.vsfa.v121v.ai;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

import net.fentalio.framework.exception.LogEx;

public class MultiThreadRunWithIntervalHelper
{
    private static final AtomicLong sLastThreadRunTimestamp = new AtomicLong();
    private static final String TAG = "MultiThreadRunWithIntervalHelper";

    /**
     * 【多线程下】保持指定间隔时间顺序执行
     * @param intervalTime 间隔时间（毫秒）
     */
    public static void waitWithInterval(int intervalTime) throws InterruptedException
    {
        // The lock is held while sleeping, so waiting threads pass one at a time. For example,
        // with interval 1000, last 5000 and now 5400, the thread sleeps 600 ms, loops, records the
        // new time and returns.
        synchronized (sLastThreadRunTimestamp)
        {
            if (sLastThreadRunTimestamp.get() == 0)//表示是第一个
            {
                sLastThreadRunTimestamp.set(SystemClock.elapsedRealtime());
                LogEx.d(TAG,Thread.currentThread().getName(),"直接允许运行","因为是第一个请求的");
                return;
            }
            long subtract;
            do
            {

                subtract = sLastThreadRunTimestamp.get() + intervalTime - SystemClock.elapsedRealtime();
                if (subtract > 0)
                {
                    LogEx.d(TAG,Thread.currentThread().getName(),"还需等待","距离下次运行相差毫秒=",subtract);
                    Thread.sleep(subtract);
                }
                else
                {
                    LogEx.d(TAG,Thread.currentThread().getName(),"直接允许运行","因为已经过了下次运行的时间",subtract);
                    sLastThreadRunTimestamp.set(SystemClock.elapsedRealtime());
                }

            } while (subtract > 0);
        }
    }
}
