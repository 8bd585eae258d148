package com.sylatia.datasync2;

import android.content.Context;

import com.sylatia.datasync.DataSyncTableMetaDataManager;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.db.DBHelper;

/**
 * Test host: the framework's application base with the app database and the sync metadata, as the
 * app's own Application sets them up at start.
 */
public class SyncTestApplication extends BaseApplication {
    @Override
    protected void attachBaseContextNow(Context base) {
    }

    @Override
    protected void onCreateNowOnlyInAppMainProcess(long startTime) {
        DBHelper.init(this, "VSFA", 1);
        DataSyncTableMetaDataManager.initSyncTaskTable(this, true);
    }
}
