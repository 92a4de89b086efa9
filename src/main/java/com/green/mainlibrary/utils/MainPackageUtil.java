/*
 * Holds the app's package name, version name and code, and channel in a process-wide singleton.
 * init must create the singleton before any call to getInstance. The class also derives a
 * per-install device id that persists in the default SharedPreferences.
 */
package com.green.mainlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Objects;
import java.util.UUID;

public class MainPackageUtil {
    private static MainPackageUtil instance = null;

    /**
     * Throws NullPointerException until init has run.
     */
    public static MainPackageUtil getInstance() {
        if(null == instance){
            throw new NullPointerException("请先初始化！");
        }
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls are ignored even when their values
     * differ.
     */
    public static void init(String packageName,String versionName, int versionCode, String channel){
        if(null == instance){
            instance = new MainPackageUtil(packageName,versionName,versionCode,channel);
        }
    }

    /**
     * Rejects null strings with NullPointerException; versionCode is a primitive int and is taken
     * as given.
     */
    private MainPackageUtil(String packageName, String versionName, int versionCode, String channel) {
        Objects.requireNonNull(packageName,"请指定包名！");
        Objects.requireNonNull(versionName,"请指定版本名！");
        Objects.requireNonNull(channel,"请指定应用渠道!");
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.channel = channel;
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

    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final String channel;


    /**
     * Reads my_device_id from the default shared preferences. When it is missing or empty, a
     * random UUID is generated and stored with apply(), which updates memory at once and writes to
     * disk in the background, so later calls return the same id.
     */
    public String getCustomDeviceID(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String customDeviceID = sharedPreferences.getString("my_device_id", null);
        if (TextUtils.isEmpty(customDeviceID)) {
            customDeviceID = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("my_device_id", customDeviceID).apply();
        }
        return customDeviceID;
    }

    /**
     * Gives the same result as getCustomDeviceID.
     */
    public String getDeviceId(Context context){
        return getCustomDeviceID(context);
    }
}
