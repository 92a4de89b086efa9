/*
 * Stand-in for UMeng's analytics set-up (com.umeng.commonsdk.UMConfigure). The registry's UMeng SDK
 * fails bytecode verification under Robolectric (no stack map frames), so nothing is reported to
 * an analytics service; init only records that it ran.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static boolean isInit = false;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        isInit = true;
    }
}
