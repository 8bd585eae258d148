package net.fentalio.framework.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * An item click listener that lets through one click and ignores the next ones for a short time.
 */
public class OnNoRepeatItemClickListener implements AdapterView.OnItemClickListener {
    private final AdapterView.OnItemClickListener mListener;
    private final int mMinClickIntervalMillis;
    private long mLastClickTime;

    public OnNoRepeatItemClickListener(AdapterView.OnItemClickListener listener) {
        this(OnNoRepeatClickListener.DEFAULT_MIN_CLICK_INTERVAL_MILLIS, listener);
    }

    /**
     * @param minClickIntervalMillis the time after a click in which clicks are ignored (0 or less: the default)
     */
    public OnNoRepeatItemClickListener(int minClickIntervalMillis, AdapterView.OnItemClickListener listener) {
        mListener = listener;
        mMinClickIntervalMillis = minClickIntervalMillis > 0 ? minClickIntervalMillis : OnNoRepeatClickListener.DEFAULT_MIN_CLICK_INTERVAL_MILLIS;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < mMinClickIntervalMillis) {
            return;
        }
        mLastClickTime = now;
        if (mListener != null) {
            mListener.onItemClick(parent, view, position, id);
        }
    }
}
