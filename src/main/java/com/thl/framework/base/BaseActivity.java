package com.thl.framework.base;

/**
 * Activity base of the framework: the login questions its screens answer.
 */
public abstract class BaseActivity extends com.green.mainlibrary.app.BaseActivity {

    public abstract boolean isLogin();

    public abstract boolean isMustLogin();
}
