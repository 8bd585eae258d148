package net.fentalio.framework;

import android.content.Context;

/**
 * The framework's Application chain for tests, until the app's own Application is in the build.
 */
public class TestFrameworkApplication extends BaseApplication {
    @Override
    protected void attachBaseContextNow(Context base) {
    }

    @Override
    protected void onCreateNowOnlyInAppMainProcess(long startTime) {
    }
}
