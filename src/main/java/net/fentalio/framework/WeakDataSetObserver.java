/*
 * Runs a weakly held Runnable whenever the observed data set reports a change; after the Runnable
 * is garbage-collected, change notifications do nothing.
 */
package net.fentalio.framework;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;

public class WeakDataSetObserver extends DataSetObserver{
    private WeakReference<Runnable> mWeakReference;
    public WeakDataSetObserver(Runnable onChangedCallback){
        mWeakReference = new WeakReference<Runnable>(onChangedCallback);
    }
    @Override
    public final void onChanged() {
        if(mWeakReference != null && mWeakReference.get() != null){
            mWeakReference.get().run();
        }
    }
}
