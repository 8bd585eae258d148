package com.lansatec.lenzenginelibrary.base.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * SDK界面的模板:设置布局后依次调用initInjector、initValues、initViews、bindListener、initData
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initInjector();
        initValues();
        initViews();
        bindListener();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initInjector();

    protected abstract void initValues();

    protected abstract void initViews();

    protected abstract void bindListener();

    protected abstract void initData();
}
