package com.green.mainlibrary.app;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the main library: keeps the process-wide application context.
 */
public class BaseApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    public static Context getContext() {
        return mContext;
    }
}
