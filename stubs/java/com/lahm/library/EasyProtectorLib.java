// Stand-in for the EasyProtector library (not served): plain checks of the running environment through the
// platform APIs (debuggable flag, su binary, emulator build properties, Xposed classes, signing certificate).
package com.lahm.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public final class EasyProtectorLib {
    private EasyProtectorLib() {
    }

    public static boolean checkIsDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean checkIsRoot() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }

    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String info = "FINGERPRINT = " + Build.FINGERPRINT + "\nMODEL = " + Build.MODEL + "\nHARDWARE = " + Build.HARDWARE;
        boolean emulator = String.valueOf(Build.FINGERPRINT).startsWith("generic")
                || String.valueOf(Build.MODEL).contains("Emulator")
                || String.valueOf(Build.HARDWARE).contains("goldfish")
                || String.valueOf(Build.HARDWARE).contains("ranchu");
        if (callback != null) callback.findEmulator(info);
        return emulator;
    }

    /** Returns a non-empty text when the app runs inside a virtual-app host, else "". */
    public static String checkIsRunningInVirtualApk(Context context, String uniqueMsg, VirtualCheckCallback callback) {
        String dataDir = context.getApplicationInfo().dataDir;
        if (dataDir != null && !dataDir.contains(context.getPackageName())) {
            if (callback != null) callback.findSuspect();
            return dataDir;
        }
        return "";
    }

    public static boolean checkIsXposedExist() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static String checkSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            return info.signatures[0].toCharsString();
        } catch (Exception e) {
            return "";
        }
    }
}
