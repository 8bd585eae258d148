/*
 * Service base that keeps the whole-app finish broadcast receiver registered for its lifetime and
 * returns no binder from onBind.
 */
package net.fentalio.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service{
    @Override
    public void onCreate() {
        super.onCreate();
        BaseApplication.registerFinishWholeAppBroadcastReceiver(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, the reverse of registration after super.onCreate.
        BaseApplication.unregisterFinishWholeAppBroadcastReceiver(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
