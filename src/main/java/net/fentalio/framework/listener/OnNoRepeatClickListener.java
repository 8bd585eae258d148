package net.fentalio.framework.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click and ignores the next ones for a short time
 * (a double tap opens a page once).
 */
public class OnNoRepeatClickListener implements View.OnClickListener {
    public static final int DEFAULT_MIN_CLICK_INTERVAL_MILLIS = 1000;
    private final View.OnClickListener mListener;
    private final int mMinClickIntervalMillis;
    private long mLastClickTime;

    public OnNoRepeatClickListener(View.OnClickListener listener) {
        this(DEFAULT_MIN_CLICK_INTERVAL_MILLIS, listener);
    }

    /**
     * @param minClickIntervalMillis the time after a click in which clicks are ignored (0 or less: the default)
     */
    public OnNoRepeatClickListener(int minClickIntervalMillis, View.OnClickListener listener) {
        mListener = listener;
        mMinClickIntervalMillis = minClickIntervalMillis > 0 ? minClickIntervalMillis : DEFAULT_MIN_CLICK_INTERVAL_MILLIS;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < mMinClickIntervalMillis) {
            return;
        }
        mLastClickTime = now;
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

    /**
     * The same for a listener written in place: override onClickEx.
     */
    public static abstract class OnClickListener extends OnNoRepeatClickListener {
        public OnClickListener() {
            super(null);
        }

        public OnClickListener(int minClickIntervalMillis) {
            super(minClickIntervalMillis, null);
        }

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (mLastClickTimeEx != 0 && now - mLastClickTimeEx < getMinClickIntervalMillis()) {
                return;
            }
            mLastClickTimeEx = now;
            onClickEx(v);
        }

        private long mLastClickTimeEx;

        public abstract void onClickEx(View v);
    }

    protected int getMinClickIntervalMillis() {
        return mMinClickIntervalMillis;
    }
}
