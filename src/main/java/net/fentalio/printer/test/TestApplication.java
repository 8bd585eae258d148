package net.fentalio.printer.test;

import android.content.Context;

import net.fentalio.framework.BaseApplication;

/**
 * Adds nothing to BaseApplication; it only gives the test package its own Application type.
 */
public class TestApplication extends BaseApplication {
    @Override
    protected void attachBaseContextNow(Context base) {
    }

    @Override
    protected void onCreateNowOnlyInAppMainProcess(long startTime) {
    }
}
