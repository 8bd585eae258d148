/*
 * Adds this app's network usage to per-month totals, using the platform's per-UID byte counters,
 * and stores the totals in one shared TrafficState. init must run before the methods that read or
 * write that state, because they use the static instance it creates. initLastTrafficBytesState
 * sets the baseline. Each calcCurrentMonthTrafficBytes call adds the bytes counted since that
 * baseline to the current month and moves the baseline forward. It also formats byte counts for
 * display.
 */
package net.fentalio.vsfa.v008v.traffic;

import android.content.Context;
import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class TrafficUtils {
    private static TrafficState mTrafficState;

    public synchronized static void init(Context context) {
        // Repeated calls keep the first instance, so the baseline and the totals stay in one
        // store.
        if (mTrafficState != null) return;
        mTrafficState = new TrafficState();
    }

    public static void initLastTrafficBytesState() {
        mTrafficState.setLastReceivedBytes(getReceivedBytes());
        mTrafficState.setLastTransmittedBytes(getTransmittedBytes());
    }

    public static void calcCurrentMonthTrafficBytes() {
        String monthKey = getCurrentMonthKey();

        long received = getReceivedBytes();
        // Example: a month total of 1000, a stored baseline of 5000 and a current counter of 5600
        // give 1000 + 600 = 1600 for the month, and 5600 becomes the new baseline.
        long monthReceived = mTrafficState.getReceivedBytesByMonth(monthKey) + (received - mTrafficState.getLastReceivedBytes());
        mTrafficState.setReceivedBytesByMonth(monthKey, monthReceived);
        mTrafficState.setLastReceivedBytes(received);

        long transmitted = getTransmittedBytes();
        long monthTransmitted = mTrafficState.getTransmittedBytesByMonth(monthKey) + (transmitted - mTrafficState.getLastTransmittedBytes());
        mTrafficState.setTransmittedBytesByMonth(monthKey,monthTransmitted);
        mTrafficState.setLastTransmittedBytes(transmitted);

        List<String> ids = mTrafficState.getYearMonthList();
        if (ids == null) {
            ids = new ArrayList<>();
        }
        // A month is added to the list only the first time it is seen, so the list holds each
        // month key once.
        if (!ids.contains(monthKey)) {
            ids.add(monthKey);
            mTrafficState.setYearMonthList(ids);
        }
    }

    public static String getCurrentMonthKey() {
        return VSfaInnerClock.getCurrentDateTime("yyyyMM");
    }

    /**
     * Uses binary units: 1536 bytes gives "1.50 KB", 1048576 gives "1.00 MB" and 500 gives "500
     * B".
     */
    public static String getFriendlySizeString(long bytes) {
        if(bytes >= MB_IN_BYTES){
            return String.format(Locale.getDefault(),"%.2f MB", bytes / MB_IN_BYTES);
        }
        if(bytes >= KB_IN_BYTES){
            return String.format(Locale.getDefault(),"%.2f KB", bytes / KB_IN_BYTES);
        }
        return bytes + " B";
    }

    /**
     * 得到本应用接收的总字节数,不可用时返回0
     */
    public static long getReceivedBytes() {
        long bytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        // TrafficStats returns -1 when the statistic is unsupported; that value is reported as 0.
        if (bytes == -1) bytes = 0;
        return bytes;
    }

    public static long getTransmittedBytes() {
        long bytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        if (bytes == -1) bytes = 0;
        return bytes;
    }

    private static final double KB_IN_BYTES = 1024.0;
    private static final double MB_IN_BYTES = 1048576.0;
}
