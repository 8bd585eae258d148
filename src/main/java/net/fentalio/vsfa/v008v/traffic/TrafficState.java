/*
 * Persists network traffic counters in a preference store named "Traffic": the last cumulative
 * received and transmitted byte counts, per-month received and transmitted totals, and the list of
 * months that have totals. Each setter commits at once, and each getter returns 0 when its key is
 * missing.
 */
package net.fentalio.vsfa.v008v.traffic;

import java.util.List;

import net.fentalio.framework.BaseState;

/**
 * 流量状态
 */
public class TrafficState extends BaseState {
    public TrafficState() {
        super("Traffic");
    }

    public long getLastReceivedBytes() {
        return mPreferences.getLong("lastReceived", 0);
    }

    public void setLastReceivedBytes(long value) {
        putLong("lastReceived", value).commit();
    }


    public long getLastTransmittedBytes() {
        return mPreferences.getLong("lastTransmitted", 0);
    }

    public void setLastTransmittedBytes(long value) {
        putLong("lastTransmitted", value).commit();
    }

    /**
     * Monthly keys are the month string with "Rx" or "Tx" appended, so a month's received and
     * transmitted totals sit under two separate keys.
     */
    public long getReceivedBytesByMonth(String yyyyMM) {

        return mPreferences.getLong(yyyyMM + "Rx", 0);
    }

    public long getTransmittedBytesByMonth(String yyyyMM) {
        return mPreferences.getLong(yyyyMM + "Tx", 0);
    }

    public List<String> getYearMonthList() {
        return getStringList("yearMonth");
    }

    public void setYearMonthList(List<String> values) {
        putStringList("yearMonth", values).commit();
    }


    public void setReceivedBytesByMonth(String yyyyMM, long value) {
        putLong(yyyyMM + "Rx", value).commit();
    }

    public void setTransmittedBytesByMonth(String yyyyMM, long value) {
        putLong(yyyyMM + "Tx", value).commit();
    }
}
