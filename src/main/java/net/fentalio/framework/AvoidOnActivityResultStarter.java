/*
 * Contract for an object that supplies a Context and starts activities whose results go to a
 * per-call listener.
 */
package net.fentalio.framework;

import android.content.Context;
import android.content.Intent;

public interface AvoidOnActivityResultStarter {
    Context getContext();
    void startActivityForResult(Intent intent, AvoidOnActivityResultListener avoidOnActivityResultListener);
}
