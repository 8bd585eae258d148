/*
 * Holds process-wide static location settings: an always-on flag with a scan span, and a switch
 * for simulated GPS that starts as true. Any caller can change these values at any time.
 */
package net.fentalio.framework.gps;

public class LocationManager
{
    private static boolean sIsAlwaysOnMode;
    private static int sAlwaysOnScanSpan = 3;

    public static int getAlwaysOnScanSpan() {
        // Returns 3 whenever the stored span is zero or negative.
        return sAlwaysOnScanSpan <= 0 ? 3 : sAlwaysOnScanSpan;
    }

    public static void setAlwaysOnScanSpan(int alwaysOnScanSpanInMilliSeconds) {
        // A non-positive span turns always-on mode off and keeps the previous span. A positive
        // span turns it on and stores the new value.
        if(alwaysOnScanSpanInMilliSeconds <= 0){
            setIsAlwaysOnMode(false);
        }else{
            setIsAlwaysOnMode(true);
            sAlwaysOnScanSpan = alwaysOnScanSpanInMilliSeconds;
        }
    }

    public static boolean getIsAlwaysOnMode() {
        return sIsAlwaysOnMode;
    }

    public static void setIsAlwaysOnMode(boolean isAlwaysOnMode) {
        sIsAlwaysOnMode = isAlwaysOnMode;
    }

    private static boolean sEnableSimulateGps = true;
    public static boolean isEnableSimulateGps() {
        return sEnableSimulateGps;
    }

    public static void setEnableSimulateGps(boolean enableSimulateGps) {
        sEnableSimulateGps = enableSimulateGps;
    }
}
