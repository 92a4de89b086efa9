package com.thl.thl_advertlibrary.utils;

import android.content.Context;

import com.green.mainlibrary.utils.SPUtils;

/**
 * Whether the user has accepted the user agreement and privacy policy.
 */
public class UserAgreementHelper {
    private static final String KEY = "user_agreement_accepted";

    public static boolean isAcceptedUserAgreement(Context context) {
        return (Boolean) SPUtils.get(context, KEY, false);
    }

    public static void setAcceptedUserAgreement(Context context, boolean accepted) {
        SPUtils.put(context, KEY, accepted);
    }
}
