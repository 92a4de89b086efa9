package com.thl.thl_advertlibrary.config;

import android.content.Context;
import android.text.TextUtils;

import com.green.mainlibrary.utils.MainPackageUtil;
import com.green.mainlibrary.utils.SPUtils;

/**
 * The build details the advert library reports, as given once at start-up to MainPackageUtil.
 */
public class AppBuildConfig {
    private static final AppBuildConfig instance = new AppBuildConfig();

    public static AppBuildConfig getInstance() {
        return instance;
    }

    /** The user's id from the server, or, before there is one, the device's own UUID. */
    public String getCustomUUIDToId(Context context) {
        String userId = (String) SPUtils.get(context, "user_id", "");
        return TextUtils.isEmpty(userId) ? MainPackageUtil.getInstance().getCustomDeviceID(context) : userId;
    }

    public String getPackageName() {
        return MainPackageUtil.getInstance().getPackageName();
    }

    public int getVersionCode() {
        return MainPackageUtil.getInstance().getVersionCode();
    }

    public String getChannel() {
        return MainPackageUtil.getInstance().getChannel();
    }
}
