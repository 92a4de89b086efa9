/*
 * Stand-in for the ad network's loader (com.sqm.advert_helper): no ad service can be had here, so
 * the express ad at a location is reported as skipped.
 */
package com.sqm.advert_helper.adv;

import android.app.Activity;
import android.util.Log;

public class CommonAdvertLoadHelper {

    public static void showExpressAdv(Activity activity, String location, TTExpressAdvHelper.TTExpressAdvListener listener) {
        Log.i("CommonAdvertLoadHelper", "no ad service: express ad \"" + location + "\" skipped");
        listener.onSkip();
    }
}
