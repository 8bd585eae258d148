/*
 * Stand-in for the UC crash SDK's CrashApi: a plain no-op, so no run reaches its servers.
 */
package com.uc.crashsdk.export;

import android.os.Bundle;

public class CrashApi {
    private static final CrashApi sInstance = new CrashApi();

    public static CrashApi getInstance() {
        return sInstance;
    }

    public void updateCustomInfo(Bundle info) {
    }
}
