package com.thl.thl_advertlibrary.config;

import android.content.Context;
import android.text.TextUtils;

import com.green.mainlibrary.utils.MainPackageUtil;
import com.green.mainlibrary.utils.SPUtils;

/**
 * The build details the advert library reports: package, version and channel.
 */
public class AppBuildConfig {
    private static final AppBuildConfig instance = new AppBuildConfig();
    private String packageName;
    private String versionName;
    private int versionCode;
    private String channel;

    public static AppBuildConfig getInstance() {
        return instance;
    }

    public void init(String packageName, String versionName, int versionCode, String channel) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.channel = channel;
    }

    /** The user's id from the server, or, before there is one, the device's own UUID. */
    public String getCustomUUIDToId(Context context) {
        String userId = (String) SPUtils.get(context, "user_id", "");
        return TextUtils.isEmpty(userId) ? MainPackageUtil.getInstance().getCustomDeviceID(context) : userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }
}
