/*
 * Sets the static instance and initialises LitePal, then runs the frame library's start-up. After
 * that it passes the package name, version name, version code and the fixed channel to the package
 * helper, then loads the water data.
 */
package com.solverio.spbj.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.green.mainlibrary.utils.MainPackageUtil;
import com.solverio.spbj.bean.response.UserVo;
import com.thl.waterframe.FrameApplication;

import org.litepal.LitePal;

/**
 * The app's application: the current user, the tab switches asked for by other screens, and the
 * start-up of the libraries.
 */
public class MainApplication extends FrameApplication {
    public static final String CHANNEL = "huawei";
    public static UserVo userInfo;
    public static boolean isShouldSwitchHomeTab;
    public static boolean isShouldSwitchPersonalTab;
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set first, so anything called during library start-up can already reach the application
        // through getInstance.
        instance = this;
        // LitePal is initialised before super.onCreate, so it is ready before the superclass
        // start-up runs.
        LitePal.initialize(this);
        super.onCreate();
        String versionName;
        int versionCode;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this only signals a broken state; it
            // is rethrown unchecked to stop start-up.
            throw new IllegalStateException(e);
        }
        MainPackageUtil.init(getPackageName(), versionName, versionCode, CHANNEL);
        initWaterData();
    }
}
