/*
 * Wraps one private SharedPreferences file, opened by init and written by setKeyValue.
 */
package com.thl.waterframe.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件 "preference_config"
 */
public class PreferenceConfig {
    public static final String NAME = "preference_config";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // init must come first: before it, preferences is null and setKeyValue throws a
        // NullPointerException.
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setKeyValue(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
