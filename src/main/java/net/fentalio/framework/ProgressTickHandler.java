package net.fentalio.framework;

import android.os.SystemClock;

/**
 * Counts the bytes of a transfer and passes the progress to a ProgressListener, at most about
 * every 200 ms (and once more when it finishes).
 */
public class ProgressTickHandler {
    private static final long TICK_INTERVAL_MILLIS = 200;
    private final ProgressListener mListener;
    private int mProgressMaxValue = -1;
    private int mProgress;
    private long mLastTickTime;

    public ProgressTickHandler(ProgressListener listener) {
        mListener = listener;
    }

    public void setProgressMaxValue(int progressMaxValue) {
        mProgressMaxValue = progressMaxValue;
    }

    public int getProgressMaxValue() {
        return mProgressMaxValue;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Adds the count just transferred.
     */
    public void tick(int count) {
        mProgress += count;
        long now = SystemClock.elapsedRealtime();
        if (now - mLastTickTime >= TICK_INTERVAL_MILLIS) {
            mLastTickTime = now;
            notifyListener();
        }
    }

    public void finish() {
        if (mProgressMaxValue < mProgress) {
            mProgressMaxValue = mProgress;
        }
        notifyListener();
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onProgressUpdate(mProgress, mProgressMaxValue, null);
        }
    }
}
