/*
 * Forwards each broadcast to a wrapped receiver held only through a weak reference, so registering
 * this wrapper does not keep that receiver reachable; once it is collected, broadcasts are dropped
 * silently.
 */
package net.fentalio.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class WeakBroadcastReceiver extends BroadcastReceiver{
    private WeakReference<BroadcastReceiver> mWeakReference;
    public WeakBroadcastReceiver(BroadcastReceiver onChangedCallback){
        mWeakReference = new WeakReference<BroadcastReceiver>(onChangedCallback);
    }
    @Override
    public void onReceive(Context context, Intent intent){
        if(mWeakReference != null && mWeakReference.get() != null){
            mWeakReference.get().onReceive(context, intent);
        }
    }
}
