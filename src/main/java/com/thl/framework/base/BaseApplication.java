package com.thl.framework.base;

/**
 * Application base of the framework: the login state of a user of type T.
 */
public abstract class BaseApplication<T> extends com.green.mainlibrary.app.BaseApplication {
    protected boolean isLogin;

    public abstract boolean isLogin();

    public abstract void setLoginOut();

    public abstract void setLoginIn(T user);
}
