/*
 * Extends ArrayList so that mutating calls also schedule a DataSetObservable notification.
 * Additions, single removals, set, replaceAll, removeIf and retainAll schedule a change, while
 * clear and removeAll schedule an invalidation. Each notification goes through a Handler after a
 * short delay, and any pending message of the same kind is dropped first, so a burst of edits
 * produces one callback. Observers are added and removed through the register and unregister
 * methods and run on the Handler's thread.
 */
package net.fentalio.vsfa.v001v.common;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * 数据变动时发送通知
 */
public class ArrayListObservable<K> extends ArrayList<K> {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * Created with the Handler constructor that takes no Looper, so it binds to the Looper of the
     * thread that constructs the list. That thread needs a Looper, and observer callbacks run on
     * it whichever thread edits the list.
     */
    private final Handler mHandler;
    private static final int KEY_what_notifyChanged = 0;
    private static final int KEY_what_notifyInvalidated = 1;
    /**
     * Delay in milliseconds before a scheduled notification fires; every new edit of the same kind
     * restarts it.
     */
    private static final int KEY_Throttle_Time = 60;

    public ArrayListObservable() {
        super();
        // Maps each message code to the matching DataSetObservable call; every constructor
        // installs the same callback.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case KEY_what_notifyChanged:
                        ArrayListObservable.this.mDataSetObservable.notifyChanged();
                        break;
                    case KEY_what_notifyInvalidated:
                        ArrayListObservable.this.mDataSetObservable.notifyInvalidated();
                        break;
                }
                return true;
            }
        });
    }

    public ArrayListObservable(int capacity) {
        super(capacity);
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case KEY_what_notifyChanged:
                        ArrayListObservable.this.mDataSetObservable.notifyChanged();
                        break;
                    case KEY_what_notifyInvalidated:
                        ArrayListObservable.this.mDataSetObservable.notifyInvalidated();
                        break;
                }
                return true;
            }
        });
    }

    public ArrayListObservable(Collection<? extends K> c) {
        super(c);
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case KEY_what_notifyChanged:
                        ArrayListObservable.this.mDataSetObservable.notifyChanged();
                        break;
                    case KEY_what_notifyInvalidated:
                        ArrayListObservable.this.mDataSetObservable.notifyInvalidated();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public boolean add(K k) {
        boolean res = super.add(k);
        notifyChanged();
        return res;
    }

    @Override
    public void add(int index, K element) {
        super.add(index, element);
        notifyChanged();
    }

    @Override
    public boolean addAll(Collection<? extends K> c) {
        boolean res = super.addAll(c);
        notifyChanged();
        return res;
    }

    @Override
    public boolean addAll(int index, Collection<? extends K> c) {
        boolean res = super.addAll(index, c);
        notifyChanged();
        return res;
    }

    @Override
    public void clear() {
        super.clear();
        notifyInvalidated();
    }

    private void notifyChanged() {
        // Removing the pending message before sending a new one is what merges edits: three adds
        // 10 ms apart leave one message, which fires 60 ms after the third add. Change and
        // invalidation messages are tracked separately, so clear followed by add yields both
        // callbacks.
        mHandler.removeMessages(KEY_what_notifyChanged);
        mHandler.sendEmptyMessageDelayed(KEY_what_notifyChanged, KEY_Throttle_Time);
    }

    private void notifyInvalidated() {
        mHandler.removeMessages(KEY_what_notifyInvalidated);
        mHandler.sendEmptyMessageDelayed(KEY_what_notifyInvalidated, KEY_Throttle_Time);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public K remove(int index) {
        K res = super.remove(index);
        notifyChanged();
        return res;
    }

    @Override
    public boolean remove(Object o) {
        // The notification is scheduled even when nothing was removed and the method returns
        // false.
        boolean res = super.remove(o);
        notifyChanged();
        return res;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean res = super.removeAll(c);
        notifyInvalidated();
        return res;
    }

    @Override
    public boolean removeIf(Predicate<? super K> filter) {
        boolean res = super.removeIf(filter);
        notifyChanged();
        return res;
    }

    @Override
    public void replaceAll(UnaryOperator<K> operator) {
        super.replaceAll(operator);
        notifyChanged();
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean res = super.retainAll(c);
        notifyChanged();
        return res;
    }

    @Override
    public K set(int index, K element) {
        K res = super.set(index, element);
        notifyChanged();
        return res;
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
}
