/*
 * A HashMap that tells registered DataSetObservers about changes, with the notices throttled
 * through a Handler. Each overridden mutator changes the map at once and then posts a delayed
 * message. clear sends an invalidated notice, and put, putAll, remove, replace and replaceAll send
 * a changed notice. Observers therefore hear about a burst of edits once, shortly after the last
 * one, on the thread whose Looper built the Handler.
 */
package net.fentalio.vsfa.v001v.common;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class HashMapObservable<K,V> extends HashMap<K,V>
{
    private static final int KEY_Throttle_Time = 60;
    private static final int KEY_what_notifyChanged = 0;
    private static final int KEY_what_notifyInvalidated = 1;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * Created with only a callback, so the Handler binds to the Looper of the thread that
     * constructs the map. The callback returns true, marking each message as handled.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case KEY_what_notifyChanged:{
                    mDataSetObservable.notifyChanged();
                    break;
                }
                case KEY_what_notifyInvalidated:{
                    mDataSetObservable.notifyInvalidated();
                    break;
                }
                default:break;
            }
            return true;
        }
    });

    public HashMapObservable(){
        super();
    }
    public HashMapObservable(Map<? extends K, ? extends V> m) {
        super(m);
    }

    public HashMapObservable(int initialCapacity, float loadFactor){
        super(initialCapacity,loadFactor);
    }

    public HashMapObservable(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public void clear(){
        super.clear();
        notifyInvalidated();
    }

    private void notifyChanged(){
        // Dropping any pending message before posting a new one sets up the throttle. Three puts
        // 20 ms apart give a single notifyChanged about 60 ms after the third put, not three
        // notices.
        mHandler.removeMessages(KEY_what_notifyChanged);
        mHandler.sendEmptyMessageDelayed(KEY_what_notifyChanged,KEY_Throttle_Time);
    }

    private void notifyInvalidated(){
        mHandler.removeMessages(KEY_what_notifyInvalidated);
        mHandler.sendEmptyMessageDelayed(KEY_what_notifyInvalidated,KEY_Throttle_Time);
    }

    @Override
    public V put(K key, V value) {
        V previousValue = super.put(key, value);
        notifyChanged();
        return previousValue;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        super.putAll(m);
        notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    /**
     * The notice is posted whether or not the key was present.
     */
    @Override
    public V remove(Object key) {
        V removedValue = super.remove(key);
        notifyChanged();
        return removedValue;
    }

    /**
     * The notice goes out even when replace returns false and the map is unchanged.
     */
    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        boolean replace = super.replace(key, oldValue, newValue);
        notifyChanged();
        return replace;
    }

    @Override
    public void replaceAll(BiFunction<? super K, ? super V, ? extends V> function) {
        super.replaceAll(function);
        notifyChanged();
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
}
