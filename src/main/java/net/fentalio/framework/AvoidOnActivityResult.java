package net.fentalio.framework;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * Issues a request code for each startActivityForResult and hands the result back to the
 * listener that was given for it (with the result code as the listener's first argument).
 */
public class AvoidOnActivityResult {
    private static final String KEY_NEXT_REQUEST_CODE = "AvoidOnActivityResult.NextRequestCode";
    private static final int FIRST_REQUEST_CODE = 0x1000;
    private final AvoidOnActivityResultStarter mStarter;
    private final SparseArray<AvoidOnActivityResultListener> mListeners = new SparseArray<>();
    private int mNextRequestCode = FIRST_REQUEST_CODE;

    public AvoidOnActivityResult(AvoidOnActivityResultStarter starter) {
        mStarter = starter;
    }

    /**
     * @return the request code to start the activity with
     */
    public int startActivityForResult(AvoidOnActivityResultListener listener) {
        int requestCode = mNextRequestCode++;
        if (mNextRequestCode > 0xFFFF) {
            mNextRequestCode = FIRST_REQUEST_CODE;
        }
        mListeners.put(requestCode, listener);
        return requestCode;
    }

    /**
     * @return true when the request code was one of ours
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        AvoidOnActivityResultListener listener = mListeners.get(requestCode);
        if (listener == null) {
            return false;
        }
        mListeners.remove(requestCode);
        listener.onActivityResult(resultCode, data);
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_NEXT_REQUEST_CODE, mNextRequestCode);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mNextRequestCode = savedInstanceState.getInt(KEY_NEXT_REQUEST_CODE, mNextRequestCode);
    }
}
