package net.fentalio.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 封装了AvoidOnActivityResult
 * 用法：
 * 1.继承该类
 * 2.使用 startActivityForResult(Intent, AvoidOnActivityResultListener)
 */
public abstract class BaseActivityAvoidOnResult extends BaseActivityFixBusy implements AvoidOnActivityResultStarter {
    private final AvoidOnActivityResult mAvoidOnActivityResult = new AvoidOnActivityResult(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAvoidOnActivityResult.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            mAvoidOnActivityResult.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mAvoidOnActivityResult.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void startActivityForResult(Intent intent, AvoidOnActivityResultListener listener) {
        startActivityForResult(intent, mAvoidOnActivityResult.startActivityForResult(listener));
    }
}
