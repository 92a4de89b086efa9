/*
 * Stand-in for UMeng's page and session statistics (com.umeng.analytics.MobclickAgent): the real
 * SDK does not load under Robolectric (see UMConfigure), so page views and sessions go nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
