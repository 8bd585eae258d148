/*
 * Fragment base that lets callers pass a result listener instead of overriding onActivityResult.
 * startActivityForResult with a listener asks the AvoidOnActivityResult helper for a request code
 * tied to that listener and starts the activity with it; onActivityResult forwards every result to
 * the helper. The helper's state is saved into and restored from the fragment's bundle so
 * listeners can be matched after recreation.
 */
package net.fentalio.framework;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 封装了AvoidOnActivityResult
 * 用法：
 * 1.继承该类
 * 2.使用 startActivityForResult(Intent, AvoidOnActivityResultListener)
 */
public abstract class BaseFragmentAvoidOnResult extends Fragment implements AvoidOnActivityResultStarter {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAvoidOnActivityResult.onActivityResult(requestCode, resultCode, data);
    }

    private final AvoidOnActivityResult mAvoidOnActivityResult = new AvoidOnActivityResult(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore is skipped for a null or empty bundle, which covers a first creation.
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            mAvoidOnActivityResult.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mAvoidOnActivityResult.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void startActivityForResult(Intent intent, AvoidOnActivityResultListener listener){
        startActivityForResult(intent, mAvoidOnActivityResult.startActivityForResult(listener));
    }
}
